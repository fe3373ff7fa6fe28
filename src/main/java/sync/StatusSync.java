/*
 * Follows each status passed to onStatusAdded, and a static set of ids stops a second set of
 * listeners for the same status. For the signed-in user's own status, two listeners are attached:
 * one counts the children under the status's seen reference and stores that count through
 * DataManager; the other waits for the status node to vanish, then detaches both and forgets the
 * id. For anyone else's status, a single listener waits for the node to vanish, then detaches
 * itself, forgets the id and deletes the status from DataManager.
 */
package sync;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.HashSet;
import java.util.Set;

import app.store.FirebaseRefs;
import app.store.FirebaseUsers;
import store.DataManager;
import tracking.StatusViewTracker;

/**
 * Keeps a stored status in step with the server once it is added: for one's own status the
 * number of viewers (written by StatusViewTracker) is followed; a contact's status is dropped
 * locally when its owner deletes it.
 */
public class StatusSync {

    /**
     * Ids of statuses that currently have listeners; an id is removed once its node is gone, so
     * the same id can be followed again later.
     */
    private static final Set<String> followed = new HashSet<>();

    public static void onStatusAdded(final String uid, final String statusId) {
        // Set.add returns false for an id already present, so a duplicate call attaches nothing.
        if (!followed.add(statusId)) return;
        if (uid.equals(FirebaseUsers.currentUid())) {
            final ValueEventListener seenListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    int viewers = 0;
                    // Each child is one viewer, so three children store a count of 3 and an empty
                    // or missing node stores 0.
                    for (DataSnapshot ignored : snapshot.getChildren()) viewers++;
                    DataManager.getInstance().updateStatusSeenCount(statusId, viewers);
                }

                @Override
                public void onCancelled(DatabaseError error) {
                }
            };
            StatusViewTracker.seenRef(uid, statusId).addValueEventListener(seenListener);
            FirebaseRefs.statusRef.child(uid).child(statusId).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    // A null value means the status node is gone; the listener removes itself by
                    // passing this to a reference rebuilt on the same path.
                    if (snapshot.getValue() == null) {
                        FirebaseRefs.statusRef.child(uid).child(statusId).removeEventListener(this);
                        StatusViewTracker.seenRef(uid, statusId).removeEventListener(seenListener);
                        followed.remove(statusId);
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                }
            });
        } else {
            FirebaseRefs.statusRef.child(uid).child(statusId).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    if (snapshot.getValue() == null) {
                        FirebaseRefs.statusRef.child(uid).child(statusId).removeEventListener(this);
                        followed.remove(statusId);
                        DataManager.getInstance().deleteStatus(uid, statusId);
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                }
            });
        }
    }
}
