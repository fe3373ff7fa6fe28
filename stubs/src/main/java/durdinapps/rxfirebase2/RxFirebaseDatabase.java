// Stand-in for RxFirebase's durdinapps.rxfirebase2.RxFirebaseDatabase (com.github.FrangSierra:RxFirebase,
// not on Central): written from this app's callers over the served RxJava 2 and the Firebase
// database stand-in.
package durdinapps.rxfirebase2;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import io.reactivex.Maybe;
import io.reactivex.MaybeEmitter;
import io.reactivex.MaybeOnSubscribe;

public final class RxFirebaseDatabase {

    private RxFirebaseDatabase() {
    }

    /** Reads the query once: emits the snapshot when it exists, completes empty when not, errors when cancelled. */
    public static Maybe<DataSnapshot> observeSingleValueEvent(final Query query) {
        return Maybe.create(new MaybeOnSubscribe<DataSnapshot>() {
            @Override
            public void subscribe(final MaybeEmitter<DataSnapshot> emitter) {
                query.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            emitter.onSuccess(dataSnapshot);
                        } else {
                            emitter.onComplete();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        emitter.tryOnError(error.toException());
                    }
                });
            }
        });
    }
}
