package app.store;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

public class ConnectionMonitor {
    // Presence: track this user's online/last-seen state against the Realtime Database connection.
    DatabaseReference userStatusRef;
    DatabaseReference connectedRef;
    ValueEventListener connectionListener;

    public ConnectionMonitor() {
        registerPresence();
    }

    /**
     * Track this user's online/last-seen state against the Realtime Database connection: mark online
     * while connected, mark last-seen when not.
     */
    private void registerPresence() {
        // Needs a signed-in user, since currentUid() becomes a path segment.
        userStatusRef = FirebaseRefs.USERS.child(FirebaseUsers.currentUid());
        connectedRef = FirebaseDatabase.getInstance().getReference(".info/connected");
        connectionListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Unboxing throws if the snapshot holds no boolean.
                boolean connected = snapshot.getValue(Boolean.class);
                if (connected) {
                    FirebaseUsers.setOnlineStatus();
                } else {
                    FirebaseUsers.setLastSeenTimestamp();
                }
            }
            @Override public void onCancelled(DatabaseError error) {
            }
        };
        // Stores the server timestamp through the user's reference.
        userStatusRef.onDisconnect().setValue(ServerValue.TIMESTAMP);
    }

    public void stopMonitoring()
    {
        // Detaches the connection listener before writing last-seen, so that write does not
        // retrigger the listener.
        connectedRef.removeEventListener(connectionListener);
        // Record an explicit last-seen time.
        FirebaseUsers.setLastSeenTimestamp();
    }

    public void startMonitoring()
    {
        // Marks the user online before listening, so status shows at once, before the first
        // connection event.
        FirebaseUsers.setOnlineStatus();
        connectedRef.addValueEventListener(connectionListener);
    }
}
