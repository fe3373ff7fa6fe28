package tracking;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import app.store.FirebaseUsers;
import store.DataManager;

/**
 * Tells a status's owner that the current user viewed it: the viewer's uid is written under
 * statusSeen/&lt;owner uid&gt;/&lt;status id&gt;, and the status is marked locally so it is sent once.
 */
public class StatusViewTracker {

    public static DatabaseReference seenRef(String userId, String statusId) {
        return FirebaseDatabase.getInstance().getReference("statusSeen").child(userId).child(statusId);
    }

    public static void updateSeenCount(String userId, final String statusId) {
        seenRef(userId, statusId).child(FirebaseUsers.currentUid()).setValue(true)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        DataManager.getInstance().markSeenCountSent(statusId);
                    }
                });
    }
}
