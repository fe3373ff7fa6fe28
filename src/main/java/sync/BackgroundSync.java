/*
 * Keeps one child listener on the signed-in user's groupsByUser entry. For each group key it
 * reports, it asks ServiceLauncher to fetch and create the group when DataManager finds no user
 * with that key. The two static fields hold the uid being followed and its listener, so start can
 * be called again: a call for the same uid does nothing, and a call for another uid first detaches
 * the old listener.
 */
package sync;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.obrador.masolo.utils.MyApp;

import app.store.FirebaseRefs;
import app.store.FirebaseUsers;
import app.store.ServiceLauncher;
import store.DataManager;

/**
 * Follows the signed-in user's groups (groupsByUser/&lt;uid&gt;) while the app runs: a group the
 * user is added to and that is not stored yet is fetched and stored with its chat.
 */
public class BackgroundSync {

    private static String followedUid;
    private static ChildEventListener followedListener;

    public static void start() {
        String uid = FirebaseUsers.currentUid();
        // Returns when nobody is signed in or this uid is already followed, so repeated calls
        // never stack listeners.
        if (uid == null || uid.equals(followedUid)) return;
        if (followedUid != null && followedListener != null) {
            FirebaseRefs.groupsByUser.child(followedUid).removeEventListener(followedListener);
        }
        followedUid = uid;
        followedListener = FirebaseRefs.groupsByUser.child(uid).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
                // onChildAdded fires once for each child already present when the listener is
                // attached, then for each new one; the lookup stops groups that are already stored
                // from being fetched again.
                if (DataManager.getInstance().findUserByUid(snapshot.getKey()) == null) {
                    ServiceLauncher.fetchAndCreateGroup(MyApp.getContext(), snapshot.getKey());
                }
            }

            @Override
            public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
            }

            @Override
            public void onChildRemoved(DataSnapshot snapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }
}
