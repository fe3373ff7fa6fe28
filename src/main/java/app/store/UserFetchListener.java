package app.store;

import com.obrador.masolo.model.realms.User;
import io.realm.RealmList;
import store.DataManager;

/**
 * Handles one fetched member: it saves the user locally, adds it to the shared group list and, once
 * the list holds every member, saves the group and reports it.
 */
class UserFetchListener implements FirebaseUsers.UserCallback {

    final GroupSnapshotListener outer;
    final DataManager chatStore;
    final RealmList<User> users;
    final int memberCount;
    final String groupName;
    final long timestamp;

    @Override
    public void onNotFound() {

    }

    UserFetchListener(GroupSnapshotListener outer, DataManager chatStore, RealmList<User> users, int memberCount, String groupName, long timestamp) {
        this.outer = outer;
        this.chatStore = chatStore;
        this.users = users;
        this.memberCount = memberCount;
        this.groupName = groupName;
        this.timestamp = timestamp;
    }

    @Override
    public void onFound(User realmUser) {
        // The user is saved before being added to the list, so the group saved next refers to a
        // stored record.
        chatStore.saveRecord(realmUser);
        users.add(realmUser);
        if (users.size() == memberCount) {
            GroupManager.saveGroupLocally(groupName, users, outer.groupId, timestamp);
            if (outer.callback != null) {
                outer.callback.onResult(true, outer.groupId);
            }
        }
    }
}
