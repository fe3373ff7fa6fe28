/*
 * Handles a single read of one group node: it takes the name and timestamp from info and the
 * member ids from users, then fills a shared member list from the local store or by fetching each
 * missing user. Whichever addition brings the list up to the member count, here or in a
 * UserFetchListener, saves the group locally and reports its id through the GroupCallback.
 */
package app.store;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.obrador.masolo.model.realms.User;
import com.obrador.masolo.utils.MyApp;
import io.realm.RealmList;

import java.util.List;
import store.DataManager;

class GroupSnapshotListener implements ValueEventListener {

    /**
     * Both fields are read by UserFetchListener through its outer reference to finish the same
     * group.
     */
    final GroupManager.GroupCallback callback;
    final String groupId;

    @Override
    public void onCancelled(DatabaseError databaseError) {
        if (callback != null) {
            callback.onResult(false, "");
        }
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // A missing group node is reported as success with an empty id, which the id comparison in
        // verifyMembership does not match against a real key.
        if (dataSnapshot.getValue() == null) {
            if (callback != null) {
                callback.onResult(true, "");
            }
            return;
        }

        DataSnapshot info = dataSnapshot.child("info");
        DataSnapshot users = dataSnapshot.child("users");

        String name = info.child("name").getValue(String.class);
        long tms = info.child("timestamp").getValue(Long.class);
        List<String> ids = GroupManager.getMemberIds(users);
        // The group is saved and reported once every member is in the list, whether stored
        // locally or fetched.

        RealmList<User> userList = new RealmList<>();
        DataManager chatStore = DataManager.getInstance();
        // With no other members this loop does not run and nothing is saved or reported.
        for (String tId : ids) {
            User realmUser = chatStore.findUserByUid(tId);
            if (realmUser != null) {
                userList.add(realmUser);
                // The same size check runs after each fetched user is added; with ids [a, b], a
                // found locally and b fetched, a brings the size to 1 and b's fetch brings it to
                // 2, which saves the group.
                if (userList.size() == ids.size()) {
                    GroupManager.saveGroupLocally(name, userList, groupId, tms);
                    if (callback != null) {
                        callback.onResult(true, groupId);
                    }
                }
                continue;
            }

            FirebaseUsers.loadUserDetails(
                    MyApp.getContext(),
                    tId,
                    new UserFetchListener(this, chatStore, userList, ids.size(), name, tms)
            );
        }
    }

    GroupSnapshotListener(GroupManager.GroupCallback callback, String groupId) {
        this.callback = callback;
        this.groupId = groupId;
    }

}
