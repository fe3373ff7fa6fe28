package app.messaging;

import app.store.FirebaseUsers;
import com.obrador.masolo.model.realms.User;
import com.obrador.masolo.utils.MyApp;

import io.reactivex.Maybe;

/**
 * The signed-in user as the messaging repositories see it, and user records read from the server.
 */
public class Session {

    public static String getUid() {
        return FirebaseUsers.currentUid();
    }

    public static String getPhoneNumber() {
        return FirebaseUsers.getPhoneNumber();
    }

    /** The user's record, stored locally once read; empty when the server has none. */
    public static Maybe<User> fetchUser(final String uid) {
        return Maybe.create(emitter -> FirebaseUsers.loadUserDetails(MyApp.getContext(), uid,
                new FirebaseUsers.UserCallback() {
                    @Override
                    public void onFound(User user) {
                        emitter.onSuccess(user);
                    }

                    @Override
                    public void onNotFound() {
                        emitter.onComplete();
                    }
                }));
    }
}
