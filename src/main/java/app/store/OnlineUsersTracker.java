/*
 * Tracks which other users are present in a room by listening to the room's children in the
 * Firebase database. Each key is a user id and each value an integer role. A non-zero role is
 * stored as a Presence with an increasing position, and a role of 0 removes the user. After each
 * change the listener hears a role and the user with the highest position, or hears that the room
 * became empty. Construction attaches the database listener at once, and stopListening detaches
 * it.
 */
package app.store;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.obrador.masolo.model.realms.User;

import java.util.HashMap;
import java.util.List;

public class OnlineUsersTracker {
    ChildEventListener childListener;
    /**
     * Present users by uid. The entry with the largest position is the one that most recently
     * joined or changed role.
     */
    private HashMap<String, Presence> sessions;
    private String roomId;
    Listener listener;
    private List<User> users;

    public OnlineUsersTracker(List<User> users, String roomId, final Listener listener) {
        this.users = users;
        this.roomId = roomId;
        this.listener = listener;

        this.sessions = new HashMap<>();

        childListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // Added and changed children are handled the same way. Removals and moves are
                // ignored, so a user leaves only when their value is set to 0.
                handleChange(dataSnapshot, listener, roomId);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                handleChange(dataSnapshot, listener, roomId);
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {}
            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {}
            @Override
            public void onCancelled(DatabaseError databaseError) {}
        };

        FirebaseRefs.rooms.child(roomId).addChildEventListener(childListener);
    }

    /**
     * Assigns a position based on the current active sessions.
     */
    private int nextPosition() {
        // Positions grow without reuse: with positions 0 and 2 stored the next is 3, and an empty
        // map restarts at 0.
        int position = 0;

        if (sessions.isEmpty()) {
            return position;
        }

        for (String id : sessions.keySet()) {
            Presence presence = sessions.get(id);
            if (presence.position > position) {
                position = presence.position;
            }
        }

        position++;

        return position;
    }

    private User findTopUser() {
        User topUser = null;
        int highestPosition = 0;

        for (String id : sessions.keySet()) {
            Presence presence = sessions.get(id);
            // The size check lets a single entry win even at position 0, which the strict
            // comparison would skip. Ids not found in the user list yield no user, so the result
            // can be null.
            if (presence.position > highestPosition || sessions.size() == 1) {
                highestPosition = presence.position;
                int index = UserLists.indexOfUser(id, users);
                if (index != -1) {
                    topUser = users.get(index);
                }
            }
        }
        return topUser;
    }

    private void handleChange(DataSnapshot dataSnapshot, Listener listener, String roomId) {
        if (dataSnapshot.getValue() == null) {
            return;
        }
        // Values for the current user never enter the map.
        if (dataSnapshot.getKey().equals(FirebaseUsers.currentUid())) {
            return;
        }

        int role = dataSnapshot.getValue(Integer.class);
        String uid = dataSnapshot.getKey();

        // it is the current user
        if (dataSnapshot.getKey().equals(FirebaseUsers.currentUid())) {
            return;
        }

        if (role == 0) {
            sessions.remove(uid);

            if (sessions.isEmpty()) {
                listener.onUserLeft(roomId);

            } else {
                User topUser = findTopUser();
                if (topUser != null) {
                    // Looked up again by uid to report the remaining top user's stored role.
                    Presence presence = sessions.get(topUser.getUid());
                    if (presence == null) return;
                    listener.onUserUpdated(presence.role, roomId, topUser);
                }
            }

        } else {
            // A user already present moves to a new highest position, so a changed role makes that
            // user the top one.
            sessions.put(uid, new Presence(role, nextPosition()));

            listener.onUserUpdated(
                    role,
                    roomId,
                    findTopUser()
            );
        }
    }

    public void stopListening() {
        FirebaseRefs.rooms.child(roomId).removeEventListener(childListener);
    }

    private class Presence {
        public int position;
        public int role;

        public Presence(int role, int position) {
            this.role = role;
            this.position = position;
        }
    }

    public interface Listener {
        void onUserUpdated(int role, String roomId, User user);
        void onUserLeft(String roomId);
    }
}
