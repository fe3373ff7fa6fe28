/*
 * Keeps broadcast groups in the Firebase Realtime Database in step with the local store. Each
 * write method changes a node under the broadcasts reference and, only when the task succeeds,
 * applies the same change through DataManager and reports the outcome to the caller. A new group
 * gets a pushed key holding an info child (name, creator, server timestamp) and a users child, and
 * saveGroupLocally mirrors it as a User record that carries a Group2. Reads go through loadGroup,
 * whose GroupSnapshotListener resolves every member before saving, and verifyMembership runs
 * loadGroup for each group the user is marked in.
 */
package app.store;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.obrador.masolo.model.realms.Group2;
import com.obrador.masolo.model.realms.User;
import config.ApiConfig;
import io.realm.RealmList;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import store.DataManager;

public class GroupManager {


    public static void addUsersToGroup(final String uid, final ArrayList<User> users, final ResultCallback callback) {
        // Each member is keyed by uid with the value false; a uid listed twice collapses to one
        // key here, though the local loop below still runs once per list entry.
        HashMap<String, Object> map = new HashMap<>();
        for (User user : users) {
            map.put(user.getUid(), false);
        }
        // updateChildren merges these keys into the existing users node, so current members are
        // kept rather than replaced.
        FirebaseRefs.broadcastsRef.child(uid)
                .child("users")
                .updateChildren(map)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // The local store is touched only after the server write succeeds, so a
                        // failed write leaves both sides unchanged.
                        if (task.isSuccessful()) {
                            for (User user : users) {
                                DataManager.getInstance().addUserToBroadcast(uid, user);
                            }
                        }
                        if (callback != null) {
                            callback.onComplete(task.isSuccessful());
                        }
                    }
                });

    }


    // The group is stored locally as a user that carries the broadcast data.
    static void saveGroupLocally(String name, List<User> users, String id, long timestamp) {
        User localUser = new User();
        localUser.setUserName(name);
        localUser.setStatus("");
        localUser.setPhone("");
        RealmList<User> usersRealmList = new RealmList<>();
        usersRealmList.addAll(users);
        Group2 group = new Group2();
        // The title holds the group id and the thread id holds the current user's id; the record's
        // uid is also set to the id so later lookups by group id find it.
        group.changeTitle(id);
        group.changeUsers(usersRealmList);
        group.setTimestamp(timestamp);
        group.changeThreadId(UserSession.getUserId());
        localUser.setBroadcast(group);
        localUser.setBroadcastBool(true);
        localUser.setUid(id);

        // The record is saved first, then a chat is created for it.
        DataManager.getInstance().saveRecord(localUser);
        DataManager.getInstance().createChatForUser(localUser);
    }

    public interface CreateCallback {
        void onCreated(boolean success, String groupId);
    }


    public static void createGroup(final String name, final List<User> users, final CreateCallback callback) {
        // push() makes a unique child key on the client, so the id is known before the write
        // completes and is reused as the local uid.
        String uid = FirebaseRefs.broadcastsRef.push().getKey();
        Map<String, Object> finalMap = new HashMap<>();
        Map<String, Object> infoMap = new HashMap<>();
        // ServerValue.TIMESTAMP is a placeholder the server replaces with its own time, while the
        // local copy below uses the device clock instead.
        infoMap.put(ApiConfig.TIMESTAMP_KEY, ServerValue.TIMESTAMP);
        infoMap.put("createdBy", UserSession.getUserId());
        Map<String, Object> userMap = User.toMap(users, true);
        infoMap.put("name", name);
        finalMap.put("info", infoMap);
        finalMap.put("users", userMap);
        FirebaseRefs.broadcastsRef
                .child(uid)
                .setValue(finalMap)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            // callback is called here without a null check, so callers must pass a
                            // non-null CreateCallback.
                            saveGroupLocally(name, users, uid, new Date().getTime());
                            callback.onCreated(true, uid);
                        } else {
                            callback.onCreated(false, null);
                        }
                    }
                });

    }

    /**
     * Collects the child keys of a users node, skipping the signed-in user; for children a, b and
     * the current uid the result is [a, b].
     */
    static List<String> getMemberIds(DataSnapshot snapshot) {
        List<String> ids = new ArrayList<>();

        for (DataSnapshot child : snapshot.getChildren()) {
            String key = child.getKey();
            if (key.equals(FirebaseUsers.currentUid())) {
                continue;
            }
            ids.add(key);
        }
        return ids;
    }

    /**
     * Walks every child and keeps the final key, giving the key that iteration order puts last.
     */
    private static String getLastKey(DataSnapshot snapshot) {
        String lastKey = "";
        for (DataSnapshot child : snapshot.getChildren()) {
            lastKey = child.getKey();
        }
        return lastKey;
    }


    public interface ResultCallback {
        void onComplete(boolean success);
    }

    public static void updateGroupName(final String uid, final String name, ResultCallback callback) {
        FirebaseRefs.broadcastsRef.child(uid)
                .child("info")
                .child("name")
                .setValue(name)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // Unlike the other writes, the caller is told before the local name is
                        // updated.
                        if (callback != null) {
                            callback.onComplete(task.isSuccessful());
                        }
                        if (task.isSuccessful()) {
                            DataManager.getInstance().updateUserName(uid, name);
                        }
                    }
                });
    }

    public static void deleteGroup(final String uid, ResultCallback callback) {
        FirebaseRefs.broadcastsRef
                .child(uid)
                .removeValue()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            // Local chat and user are removed before the caller is notified, so
                            // the callback sees the local state already cleared.
                            DataManager.getInstance().deleteChatAndUser(uid);
                        }
                        if (callback != null) {
                            callback.onComplete(task.isSuccessful());
                        }
                    }
                });
    }


    public interface GroupCallback {
        void onResult(boolean success, String groupId);
    }


    public static void loadGroup(final String groupId, final GroupCallback callback) {
        FirebaseRefs.broadcastsRef.child(groupId)
                .addListenerForSingleValueEvent(new GroupSnapshotListener(callback, groupId));
    }

    public static void verifyMembership(String uid, final ResultCallback callback) {
        // Reads only the groups whose value under this user is true, as a single read rather than
        // a lasting listener.
        FirebaseRefs.broadcastsByUser.child(uid)
                .orderByValue()
                .equalTo(true)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // A user with no such groups has nothing to check, so the result is
                        // success.
                        if (!dataSnapshot.hasChildren()) {
                            if (callback != null) {
                                callback.onComplete(true);
                            }
                            return;
                        }
                        // The key compared against each group's reported id to decide which result
                        // goes to the caller.
                        final String lastKey = getLastKey(dataSnapshot);
                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                            String key = child.getKey();

                            // Only the result for the last group is reported to the caller.
                            loadGroup(key, new GroupCallback() {
                                @Override
                                public void onResult(boolean success, String groupId) {
                                    if (lastKey.equals(groupId)) {
                                        if (callback != null) {
                                            callback.onComplete(success);
                                        }
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        if (callback != null) {
                            callback.onComplete(false);
                        }
                    }
                });
    }

    /**
     * Returns the final element of the list, or the empty string when the list is empty.
     */
    static String lastItem(List<String> result) {
        String last = "";
        for (String s : result) {
            last = s;
        }
        return last;
    }


    public static void removeUserFromGroup(final String id, final String uidToDelete, ResultCallback callback) {
        FirebaseRefs.broadcastsRef.child(id)
                .child("users")
                .child(uidToDelete)
                .removeValue()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            DataManager.getInstance().removeUserFromBroadcast(id, uidToDelete);
                        }
                        if (callback != null) {
                            callback.onComplete(task.isSuccessful());
                        }
                    }
                });
    }



}
