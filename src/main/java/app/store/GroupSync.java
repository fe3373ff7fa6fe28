/*
 * Creates, changes and reads the user's groups on the realtime database and copies them into
 * DataManager's local store. Group creation writes to the server first: createAndSyncGroup writes
 * the group node, then the groupsByUser index entry for each member, then reads the group back
 * through fetchAndCreateGroup, so the local copy is built from server data. Member and photo
 * changes are sent as group events or info updates. syncGroupInfo matches a stored group to fresh
 * snapshots and loads the profiles of members not stored yet. Every method is static and reports
 * back later through one of the nested callback interfaces.
 */
package app.store;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.StorageReference;
import com.obrador.masolo.model.realms.GroupEvent;
import com.obrador.masolo.model.realms.User;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.messaging.BroadcastRepository;
import app.messaging.GroupRepository;
import events.GroupUpdateEvent;
import io.reactivex.Observable;
import org.greenrobot.eventbus.EventBus;
import store.DataManager;

/**
 * Keeps the user's groups in step with the server: groups/&lt;gid&gt;/{info, users/{uid: isAdmin}},
 * groupsByUser/&lt;uid&gt;/&lt;gid&gt; = true and groupEvents/&lt;gid&gt;, as GroupRepository reads them.
 */
public class GroupSync {

    /**
     * Gets only a success flag; updateGroup and exitGroup pass the outcome of their server write
     * through it.
     */
    public interface GroupFetchCallback {
        void onResult(boolean success);
    }

    /**
     * Gets the group id once the group was read and stored, or null when the read failed or found
     * no group.
     */
    public interface GroupCreatedCallback {
        void onGroupCreated(String groupId);
    }

    /**
     * The second argument is the id of the created list, passed on from GroupManager.createGroup.
     */
    public interface BroadcastCallback {
        void onCreated(boolean success, String uid);
    }

    /**
     * groupId is null whenever success is false; every failure path in createAndSyncGroup passes
     * null.
     */
    public interface SyncCallback {
        void onSynced(boolean success, String groupId);
    }

    /** Stores every group and broadcast the current user belongs to. */
    public static void fetchUserGroups(final GroupFetchCallback callback) {
        // merge subscribes to both sources at once, and toList waits for both to complete. The
        // callback therefore fires once: true after both streams finish, false on the first error
        // from either. The collected list itself is not used.
        Observable.merge(new GroupRepository().getUserGroups(),
                new BroadcastRepository().getUserBroadcasts(FirebaseUsers.currentUid()))
                .toList()
                .subscribe(groups -> callback.onResult(true), error -> callback.onResult(false));
    }

    /** Reads one group from the server and stores it; the callback gets its id, or null on failure. */
    public static void fetchAndCreateGroup(Context context, final String groupId, boolean notify,
                                           final GroupCreatedCallback callback) {
        // toList collects whatever getGroup emits. An empty list, where no group was found, is
        // reported as null just like an error, so callers need only a null check.
        new GroupRepository().getGroup(groupId)
                .toList()
                .subscribe(groups -> {
                    // The callback may be null, and then the result is dropped.
                    if (callback != null) callback.onGroupCreated(groups.isEmpty() ? null : groupId);
                }, error -> {
                    if (callback != null) callback.onGroupCreated(null);
                });
    }

    /** Publishes a group event (member added or left, photo changed) to the group's events. */
    public static void updateGroup(Context context, String groupId, GroupEvent event,
                                   final GroupFetchCallback callback) {
        // push() creates the key on the client without a network round trip. The same key is
        // stored inside the event as eventId, so a reader of one event knows which node it sits
        // under.
        String eventId = FirebaseRefs.groupsEventsRef.child(groupId).push().getKey();
        Map<String, Object> map = new HashMap<>();
        map.put("contextStart", event.getContextStart());
        map.put("eventType", event.getEventType());
        map.put("contextEnd", event.getContextEnd());
        map.put("eventId", eventId);
        // ServerValue.TIMESTAMP is replaced by the server's clock on write, so the order of events
        // does not depend on the device's clock.
        map.put("timestamp", ServerValue.TIMESTAMP);
        // setValue writes only this event's own child, so no other event of the group is touched.
        FirebaseRefs.groupsEventsRef.child(groupId).child(eventId).setValue(map)
                .addOnCompleteListener(task -> {
                    if (callback != null) callback.onResult(task.isSuccessful());
                });
    }

    /** Removes the user from the group's members and the group from the user's groups. */
    public static void exitGroup(final String groupId, final String uid, final GroupFetchCallback callback) {
        // The member entry is removed first. continueWithTask runs the second removal only if the
        // first succeeded, and rethrows the first exception otherwise. If the first step fails,
        // the groupsByUser entry stays in place and the callback gets false.
        FirebaseRefs.groupsRef.child(groupId).child("users").child(uid).removeValue()
                .continueWithTask(task -> {
                    if (!task.isSuccessful()) throw task.getException();
                    return FirebaseRefs.groupsByUser.child(uid).child(groupId).removeValue();
                })
                .addOnCompleteListener(task -> {
                    if (callback != null) callback.onResult(task.isSuccessful());
                });
    }

    /**
     * Brings the stored group in line with its info and members on the server; members not stored
     * yet are fetched. Null snapshots are read from the server first.
     */
    public static void syncGroupInfo(final Context context, final String groupId, DataSnapshot info,
                                     DataSnapshot users) {
        // If either snapshot is missing, the whole group node is read once. The method then calls
        // itself with the node's info and users children. child() returns a non-null snapshot even
        // for an absent path, so the recursion ends after one read.
        if (info == null || users == null) {
            FirebaseRefs.groupsRef.child(groupId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    // If the group no longer exists on the server, the local copy is left as it
                    // is.
                    if (snapshot.exists()) {
                        syncGroupInfo(context, groupId, snapshot.child("info"), snapshot.child("users"));
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                }
            });
            return;
        }
        // syncGroup returns the uids that still need a stored user. On null the method stops,
        // before posting the update event or loading any member.
        List<String> missing = DataManager.getInstance().syncGroup(groupId, info, users);
        if (missing == null) return;
        // This is posted before the member lookups below finish, so members that addUserToGroup
        // adds later arrive after this event.
        EventBus.getDefault().post(new GroupUpdateEvent(groupId));
        // Each missing member is loaded on its own; a member that is not found is skipped, and the
        // others are still added.
        for (String uid : missing) {
            FirebaseUsers.loadUserDetails(context, uid, new FirebaseUsers.UserCallback() {
                @Override
                public void onFound(User user) {
                    DataManager.getInstance().addUserToGroup(groupId, user);
                }

                @Override
                public void onNotFound() {
                }
            });
        }
    }

    /** Uploads a new group photo, writes its URL and thumbnail to the group's info and stores them. */
    public static void updateGroupPhoto(final String path, final String groupId,
                                        final FirebaseUsers.SuccessCallback callback) {
        // A random UUID file name gives each upload a new object, so an upload never overwrites an
        // earlier photo.
        final StorageReference ref = FirebaseRefs.profilePhotos.child(UUID.randomUUID().toString() + ".jpg");
        // The upload and the download-URL request are chained. A failed upload throws inside
        // continueWithTask, so the listener below sees one failed task whichever step failed.
        ref.putFile(Uri.fromFile(new File(path)))
                .continueWithTask(task -> {
                    if (!task.isSuccessful()) throw task.getException();
                    return ref.getDownloadUrl();
                })
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        callback.onSuccess(false);
                        return;
                    }
                    final String url = task.getResult().toString();
                    Map<String, Object> photo = new HashMap<>();
                    photo.put("photo", url);
                    // The thumbnail is built from the local file: turned upright, scaled to at
                    // most 100 pixels on its longer side, then encoded as Base64 JPEG. For
                    // example, a 4000x3000 photo gets ratio min(100/4000, 100/3000) = 0.025 and
                    // becomes 100x75.
                    photo.put("thumbImg", ImageUtils.encodeThumb(ImageUtils.shrinkBitmap(ImageUtils.loadRotatedBitmap(path))));
                    // updateChildren replaces only photo and thumbImg under info; name, createdBy
                    // and the other info fields stay as they are.
                    FirebaseRefs.groupsRef.child(groupId).child("info").updateChildren(photo)
                            .addOnCompleteListener(write -> {
                                // The local copies change only after the server write succeeds, so
                                // the stored group never shows a photo the server does not have.
                                if (write.isSuccessful()) {
                                    DataManager.getInstance().updateUserThumb(groupId, (String) photo.get("thumbImg"));
                                    DataManager.getInstance().updateUserPhoto(groupId, url, path, null);
                                }
                                callback.onSuccess(write.isSuccessful());
                            });
                });
    }

    /** A broadcast list is GroupManager's list: members under broadcasts/&lt;id&gt;, kept as a broadcast user. */
    public static void createBroadcast(Context context, String title, List<User> users,
                                       final BroadcastCallback callback) {
        // The broadcastsByUser flag is written without waiting for the write to finish, so the
        // callback reports only whether the group creation succeeded.
        GroupManager.createGroup(title, users, (success, groupId) -> {
            if (success) {
                FirebaseRefs.broadcastsByUser.child(FirebaseUsers.currentUid()).child(groupId).setValue(true);
            }
            callback.onCreated(success, groupId);
        });
    }

    /**
     * Creates a group with the current user as its admin, records it for every member, then reads
     * it back so it is stored locally with its chat.
     */
    public static void createAndSyncGroup(final Context context, String name, List<User> users,
                                          final SyncCallback callback) {
        // The key is made locally before any write, so one id names the group node, every member's
        // index entry and the final read-back.
        final String groupId = FirebaseRefs.groupsRef.push().getKey();
        Map<String, Object> info = new HashMap<>();
        info.put("name", name);
        // The creator's number: the group's readers (invite sheet, likelemba and chat payments)
        // take it as the group's MSISDN.
        info.put("createdBy", FirebaseUsers.getPhoneNumber());
        info.put("timestamp", ServerValue.TIMESTAMP);
        // A new group lets every member post.
        info.put("onlyAdminsCanPost", false);
        Map<String, Object> group = new HashMap<>();
        group.put("info", info);
        group.put("users", User.toMap(users, true));

        final List<String> members = new ArrayList<>();
        for (User user : users) members.add(user.getUid());
        // The creator is added last, so the groupsByUser index also lists the group for the
        // current user.
        members.add(FirebaseUsers.currentUid());

        FirebaseRefs.groupsRef.child(groupId).setValue(group).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (!task.isSuccessful()) {
                    callback.onSynced(false, null);
                    return;
                }
                Map<String, Object> byUser = new HashMap<>();
                // Keys that contain a slash are paths, so a single updateChildren call writes
                // groupsByUser/uid/gid = true for all members at once and leaves each user's other
                // groups alone. For example, members a, b and me with group g give a/g, b/g and
                // me/g.
                for (String uid : members) byUser.put(uid + "/" + groupId, true);
                FirebaseRefs.groupsByUser.updateChildren(byUser).addOnCompleteListener(written -> {
                    if (!written.isSuccessful()) {
                        callback.onSynced(false, null);
                        return;
                    }
                    // The group is read back only after both writes succeed, so the local copy
                    // matches what the server holds; notify is passed as false.
                    fetchAndCreateGroup(context, groupId, false, id -> {
                        if (id != null) DataManager.getInstance().createChatForUser(DataManager.getInstance().findUserByUid(id));
                        // A failed read-back reports false with a null id, even though the group
                        // was already written to the server.
                        callback.onSynced(id != null, id);
                    });
                });
            }
        });
    }
}
