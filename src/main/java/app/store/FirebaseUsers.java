/*
 * Static helpers around Firebase for the signed-in user and for other users and groups. They read
 * records from Realtime Database and keep the local copies in DataManager up to date. They also
 * download profile photos from Storage, upload the user's own photo, and write status, flag,
 * presence and chat-state values. Most calls finish asynchronously and report through the callback
 * interfaces declared here. A cancelled read is either mapped to a fixed answer or silently
 * dropped, and none passes the DatabaseError on. Both photo downloads share the static
 * downloadingKeys list, which marks a uid or group key as in flight so that overlapping requests
 * for it are dropped.
 */
package app.store;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.obrador.masolo.model.realms.Message;
import com.obrador.masolo.model.realms.User;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import events.PhotoDownloadedEvent;
import types.PresenceState;
import store.DataManager;
import constants.MessageTypes;

public class FirebaseUsers {
    /**
     * Tag used only by the logging in uploadFile.
     */
    private static String logTag = "le.s";
    /**
     * Keys (uid or group key) whose photo download is in progress. Both download methods return
     * early while a key is present. They add it before starting and remove it on completion or
     * failure. Because the list is static, the guard spans every caller in the process.
     */
    private static List<String> downloadingKeys = new ArrayList<>();
    /**
     * containsForbiddenChar checks a phone number against these before it becomes a child key, so
     * such input ends in onNotFound instead of reaching a database path.
     */
    private static String[] forbiddenChars = {".", "#", "$", "[", "]"};

    public interface TimeCallback {
        void onTime(long time);
        /** Callers that only act on a received time need not handle a failure. */
        default void onTimeFailed() { }
    }

    /**
     * Used by loadUserByPhone and loadUserDetails. Failed and cancelled reads also arrive as
     * onNotFound, so a caller cannot tell an absent user from an error.
     */
    public interface UserCallback {
        void onNotFound();
        void onFound(User user);
    }

    public interface BooleanCallback {
        void onResult(boolean value);
    }

    public interface SuccessCallback {
        void onSuccess(boolean success);
    }

    public interface LocalPathCallback {
        void onDownloaded(String localPath);
    }

    /**
     * Used by syncUserPhoto: onThumbnailChanged carries the new thumbImg string, and
     * onPhotoChanged carries the path of the freshly downloaded local file.
     */
    public interface PhotoCallback {
        void onThumbnailChanged(String thumbnail);
        void onPhotoChanged(String photo);
    }

    public interface ThumbCallback {
        void onThumbLoaded(String thumbnail);
    }

    public interface MembershipCallback {
        void onMembership(boolean isMember);
    }

    public interface ProfileImageCallback {
        void onImageChanged(String thumbImg);
    }

    /**
     * Yields null when nobody is signed in. Most writes below put this value straight into a
     * database path, for example users/<uid>/status, so they depend on a signed-in user.
     */
    public static String currentUid() {
        return FirebaseAuth.getInstance().getCurrentUser() != null ? FirebaseAuth.getInstance().getCurrentUser().getUid() : null;
    }

    // Characters that are not allowed in a database key
    private static boolean containsForbiddenChar(String key) {
        // Returns true at the first forbidden character found, so "12.34" is caught by the "."
        // entry. An empty key contains none of them and passes.
        for (String ch : forbiddenChars) {
            if (key.contains(ch)) return true;
        }
        return false;
    }

    /**
     * Two reads: phone to uid, then uid to user record. An invalid phone, a missing entry, a map
     * value or a cancelled read all report not found.
     */
    public static void loadUserByPhone(String phone, UserCallback callback) {
        if (containsForbiddenChar(phone)) { callback.onNotFound(); return; }
        FirebaseRefs.uidsByPhone.child(phone).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() == null) { callback.onNotFound(); return; }
                // A phone node that holds children instead of a single uid string is rejected
                // here, before getValue(String.class) would have to convert a map.
                if (dataSnapshot.getValue() instanceof Map) { callback.onNotFound(); return; }
                String uid = dataSnapshot.getValue(String.class);
                FirebaseRefs.users.child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot ds) {
                        if (ds.getValue() == null) { callback.onNotFound(); return; }
                        User user = ds.getValue(User.class);
                        // The record's key is the uid. getValue maps only the child fields, so the
                        // uid is copied from the snapshot key.
                        user.setUid(ds.getRef().getKey());
                        callback.onFound(user);
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        callback.onNotFound();
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError error) {
                callback.onNotFound();
            }
        });
    }

    public static void syncUserPhoto(User user, PhotoCallback callback) {
        if (user == null) return;
        // Groups keep their photo fields under groups/<uid>/info and users directly under
        // users/<uid>. loadThumb and downloadPhotoForUser repeat the same choice.
        DatabaseReference ref = user.isGroupBool() ? FirebaseRefs.groups.child(user.getUid()).child("info") : FirebaseRefs.users.child(user.getUid());
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapShot) {
                // A missing record, like a cancelled read, ends here without calling the callback.
                if (dataSnapShot.getValue() == null) return;
                String foundPhoto = dataSnapShot.child("photo").getValue(String.class);
                String foundThumb = dataSnapShot.child("thumbImg").getValue(String.class);

                // The thumbnail is stored and reported when the local one is null or differs from
                // the remote one. For example, local "a" with remote "b" updates to "b", and local
                // "a" with remote "a" does nothing. A null local value is replaced even when the
                // remote value is null too.
                if (user.getThumbImg() == null) {
                    DataManager.getInstance().updateUserThumb(user.getUid(), foundThumb);
                    if (callback != null) callback.onThumbnailChanged(foundThumb);
                } else if (user.getThumbImg() != null && !user.getThumbImg().equals(foundThumb)) {
                    DataManager.getInstance().updateUserThumb(user.getUid(), foundThumb);
                    if (callback != null) callback.onThumbnailChanged(foundThumb);
                }

                // A value starting with the task class name is a stringified task, not a URL
                if (foundPhoto == null || foundPhoto.isEmpty() || foundPhoto.startsWith("com.google.android.gms.tasks.zzu")) return;
                // A download needs either a changed URL or a missing local file. A null local URL
                // never counts as changed, so when getPhoto() is null the file is fetched only if
                // getUserLocalPhoto() does not exist on disk.
                boolean photoChanged = user.getPhoto() != null && !(foundPhoto.equals(user.getPhoto()));
                boolean photoMissing = !FileUtils.fileExists(user.getUserLocalPhoto());
                if (photoChanged || photoMissing) {
                    Log.e("FILEManager ", user.getPhoto() + " ===== " + user.getUserLocalPhoto());
                    // The download goes to a new file, and the callback gets that file's path.
                    // getUserLocalPhoto() is passed on only as the localPath argument to
                    // DataManager.updateUserPhoto. Nothing is reported if the key is already
                    // downloading or the download fails.
                    downloadPhotoFile(foundPhoto, user.getUid(), user.getUserLocalPhoto(), new LocalPathCallback() {
                        @Override
                        public void onDownloaded(String localPath) {
                            if (callback != null) callback.onPhotoChanged(localPath);
                        }
                    });
                }
            }
            // A cancelled read is ignored and the callback is not called.
            @Override
            public void onCancelled(DatabaseError databaseError) { }
        });
    }

    public static void loadThumb(User user, ThumbCallback callback) {
        if (user == null) return;
        DatabaseReference ref = user.isGroupBool() ? FirebaseRefs.groups.child(user.getUid()).child("info") : FirebaseRefs.users.child(user.getUid());
        // Reads only the thumbImg child. The store and callback rules match syncUserPhoto: update
        // when the local value is null or different, otherwise stay silent.
        ref.child("thumbImg").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapShot) {
                // With no thumbnail on the server, the local value is left untouched and nothing
                // is reported.
                if (dataSnapShot.getValue() == null) return;
                String thumb = dataSnapShot.getValue(String.class);
                if (user.getThumbImg() == null) {
                    DataManager.getInstance().updateUserThumb(user.getUid(), thumb);
                    if (callback != null) callback.onThumbLoaded(thumb);
                } else if (user.getThumbImg() != null && !user.getThumbImg().equals(thumb)) {
                    DataManager.getInstance().updateUserThumb(user.getUid(), thumb);
                    if (callback != null) callback.onThumbLoaded(thumb);
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) { }
        });
    }

    /**
     * Refreshes the stored thumbnail like loadThumb and reports a changed one as an image change.
     */
    public static void loadProfileImage(User user, ProfileImageCallback callback) {
        loadThumb(user, new ThumbCallback() {
            @Override
            public void onThumbLoaded(String thumbnail) {
                if (callback != null) callback.onImageChanged(thumbnail);
            }
        });
    }

    public static void downloadPhotoFile(String photo, final String key, String localPath, LocalPathCallback callback) {
        // The checks run in this order: null URL, key already downloading, then an empty or
        // stringified-task URL. Returning at any of them calls no callback, so a caller cannot
        // tell a skip from a pending download.
        if (photo == null) return;
        if (downloadingKeys.contains(key)) return;
        if (photo.isEmpty() || photo.startsWith("com.google.android.gms.tasks.zzu")) return;
        // getReferenceFromUrl accepts only Firebase Storage URLs and throws for anything else.
        // This happens before the key is added to downloadingKeys, so such a throw leaves no key
        // marked.
        StorageReference ref = FirebaseStorage.getInstance().getReferenceFromUrl(photo);
        final File localFile = MediaFiles.createProfilePhotoFile();
        downloadingKeys.add(key);
            ref.getFile(localFile).addOnCompleteListener(new OnCompleteListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onComplete(Task<FileDownloadTask.TaskSnapshot> task) {
                    // The key is released before the result is checked, so after either success or
                    // failure a later call can download the same key again.
                    downloadingKeys.remove(key);
                    if (task.isSuccessful()) {
                        // Success is published three ways: an event bus post with the new file
                        // path, a DataManager update with the remote URL and both paths, and the
                        // callback. A failed download produces none of these.
                        postUserEvent(localFile.getPath());
                        DataManager.getInstance().updateUserPhoto(key, photo, localFile.getPath(), localPath);
                        if (callback != null) callback.onDownloaded(localFile.getPath());
                    }
                }
            });
    }

    public static void downloadPhotoForUser(final String key, String localPath, final boolean isGroup, LocalPathCallback callback) {
        // The key is claimed before the database read, not just before the download. A second call
        // for the same key during either step returns at once without a callback.
        if (downloadingKeys.contains(key)) return;
        downloadingKeys.add(key);
        DatabaseReference ref = isGroup ? FirebaseRefs.groups.child(key).child("info") : FirebaseRefs.users.child(key);
        ref.child("photo").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                String photo = snapshot.getValue(String.class);
                // A missing photo reads as no photo. The key is cleared from the in-flight list
                // before returning, so later calls for the same key can try again.
                if (photo == null || photo.isEmpty() || photo.startsWith("com.google.android.gms.tasks.zzu")) { downloadingKeys.remove(key); return; }
                StorageReference objRef = null;
                try { objRef = FirebaseStorage.getInstance().getReferenceFromUrl(photo); } catch (Exception e) { e.printStackTrace(); }
                final File localFile = MediaFiles.createProfilePhotoFile();
                objRef.getFile(localFile).addOnCompleteListener(new OnCompleteListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onComplete(Task<FileDownloadTask.TaskSnapshot> task) {
                        // Released on every completion, as in downloadPhotoFile.
                        downloadingKeys.remove(key);
                        if (task.isSuccessful()) {
                            postUserEvent(localFile.getPath());
                            DataManager.getInstance().updateUserPhoto(key, photo, localFile.getPath(), localPath);
                            if (callback != null) callback.onDownloaded(localFile.getPath());
                        }
                    }
                });
            }
            @Override
            public void onCancelled(DatabaseError databaseError) { downloadingKeys.remove(key); }
        });
    }

    /**
     * Picks the storage folder by message type with a random UUID name. For example, type 2 and
     * "a/b.jpg" give a child named like "<uuid>.jpg" under imageMessageFiles. Unknown types go to
     * otherFiles.
     */
    public static StorageReference storageRefForType(int type, String filePath) {
        StorageReference ref;
        // A fresh random UUID on each call gives every upload its own object name, even when the
        // same file is sent twice.
        String stamp = UUID.randomUUID().toString();
        String ext = MediaUtils.fileExtension(filePath);
        switch (type) {
            case MessageTypes.SENT_IMAGE:
                ref = FirebaseRefs.imageMessageFiles.child(stamp + "." + ext);
                break;
            case MessageTypes.SENT_VIDEO:
                ref = FirebaseRefs.videoMessageFiles.child(stamp + "." + ext);
                break;
            case MessageTypes.SENT_VOICE_MESSAGE:
                ref = FirebaseRefs.voiceMessageFiles.child(stamp + "." + ext);
                break;
            case MessageTypes.SENT_AUDIO:
                ref = FirebaseRefs.audioMessageFiles.child(stamp + "." + ext);
                break;
            case 8888:
                ref = FirebaseRefs.statusFiles.child(stamp + "." + ext);
                break;
            default:
                ref = FirebaseRefs.otherFiles.child(stamp + "." + ext);
                break;
        }
        return ref;
    }

    public static void fetchServerTime(TimeCallback callback) {
        // Calls the callable function named getTime with no payload. The listener runs once the
        // function returns or fails.
        FirebaseFunctions.getInstance().getHttpsCallable("getTime").call().addOnCompleteListener(new OnCompleteListener<HttpsCallableResult>() {
            @Override
            public void onComplete(Task<HttpsCallableResult> task) {
                if (task.isSuccessful()) {
                    // The function's data is cast to Long and unboxed before it is handed to
                    // onTime.
                    long time = (Long) task.getResult().getData();
                    if (callback != null) callback.onTime(time);
                } else {
                    // Failures go to onTimeFailed, which does nothing unless the callback
                    // overrides it.
                    if (callback != null) callback.onTimeFailed();
                }
            }
        });
    }

    public static void markUserFlag(String key, String flagKey, FirebaseUsers.SuccessCallback callback) {
        // Writes true at markedFlags/<key>/<flagKey> and reports whether the write succeeded.
        // Unlike setUserFlag, this method has no way to clear the flag.
        FirebaseRefs.markedFlags.child(key).child(flagKey).setValue(true).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (callback != null) callback.onSuccess(task.isSuccessful());
            }
        });
    }

    /**
     * Uploads to profilePhotos, then fetches the download URL. The name is the UUID, a dot and
     * the extension. On success it stores the thumbnail and
     * path in the session.
     */
    public static void uploadFile(String filePath, FirebaseUsers.SuccessCallback callback) {
        final String stamp = UUID.randomUUID().toString();
        final String fileName = stamp + "." + MediaUtils.fileExtension(filePath);
        final StorageReference picRef = FirebaseRefs.profilePhotos.child(fileName);
        // The upload starts at once. The continuation below runs when it finishes.
        UploadTask uploadTask = picRef.putFile(Uri.fromFile(new File(filePath)));
        uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>> () {
            @Override
            public Task<Uri> then(Task<UploadTask.TaskSnapshot> task) throws Exception {
                // Rethrowing the upload error fails the continued task. The completion listener
                // then sees an unsuccessful task and reports false, without asking for a download
                // URL.
                if (!task.isSuccessful()) {
                    throw task.getException();
                }
                Log.e(logTag, "File Up " + picRef.getDownloadUrl().toString());
                return picRef.getDownloadUrl();
            }
        }).addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(Task<Uri> task) {
                if (task.isSuccessful()) {
                    Uri downloadUri = task.getResult();
                    Map<String, Object> uploadedFileDetails = new HashMap<>();
                    // The thumbnail is built from the local file, not from the uploaded copy. The
                    // bitmap is loaded with its rotation applied, shrunk and encoded to a string.
                    // That string is then both cached in the session and written to the database.
                    String profThumb = ImageUtils.encodeThumb(ImageUtils.shrinkBitmap(ImageUtils.loadRotatedBitmap(filePath)));
                    // The session is updated before the database write, so it holds the new
                    // thumbnail and path even if updateChildren later fails and the callback
                    // reports false.
                    UserSession.setThumbImg(profThumb);
                    UserSession.setProfilePhotoPath(filePath);
                    Log.e(logTag, "File onComplete downloadUri " + downloadUri.toString());
                    uploadedFileDetails.put("photo", downloadUri.toString());
                    uploadedFileDetails.put("thumbImg", profThumb);
                    // The new photo and thumbnail go to the user's record, where others read them.
                    FirebaseRefs.users.child(currentUid()).updateChildren(uploadedFileDetails).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> saveTask) {
                            // The reported result is the database write's, so a successful upload
                            // followed by a failed write reports false.
                            if (callback != null) callback.onSuccess(saveTask.isSuccessful());
                        }
                    });
                } else if (callback != null) {
                    // Reached when either the upload or the download URL request failed.
                    callback.onSuccess(false);
                }
            }
        });
    }

    public static void checkUserJoined(String key, FirebaseUsers.BooleanCallback callback) {
        // Reads userFlags/<key>/<currentUid>, the node that setUserFlag writes when the current
        // uid is passed as flagKey.
        FirebaseRefs.userFlags.child(key).child(currentUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Any stored value, even false, counts as joined. Only an absent node gives false.
                if (dataSnapshot.getValue() == null) { callback.onResult(false); return; }
                callback.onResult(true);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) { callback.onResult(true); }
        });
    }

    public static void checkGroupMember(String key, String memberKey, FirebaseUsers.MembershipCallback callback) {
        // Reads memberEntries/<currentUid>/<key>/<memberKey>, the same node setGroupMember writes
        // true to. A stored value of any kind means member.
        FirebaseRefs.memberEntries.child(currentUid()).child(key).child(memberKey).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read reports membership as true.
                if (callback != null) callback.onMembership(true);
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() == null) {
                    if (callback != null) callback.onMembership(false);
                } else {
                    if (callback != null) callback.onMembership(true);
                }
            }
        });
    }

    public static boolean isSignedIn() {
        return FirebaseAuth.getInstance().getCurrentUser() != null;
    }

    public static String getPhoneNumber() {
        // Dereferences the current user directly, so it must only be called while isSignedIn()
        // returns true.
        return FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber();
    }

    public static boolean listContains(String key, List<String> users) {
        return users.contains(key);
    }

    public static boolean currentUserInList(List<String> users) {
        // While signed out, currentUid() is null, so this reports whether the list holds a null
        // entry.
        return users.contains(currentUid());
    }

    public static void loadUserDetails(final Context context, String key, final UserCallback callback) {
        DatabaseReference ref = FirebaseRefs.users.child(key);
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null) {
                    User user = dataSnapshot.getValue(User.class);
                    user.setUid(dataSnapshot.getRef().getKey());
                    // The record's name is replaced by what ContactSync finds for the phone on
                    // this device, and the contact flag is set the same way. Both happen before
                    // the user is saved and returned.
                    user.setUserName(ContactSync.lookupDisplayName(context, user.getPhone()));
                    user.setStoredInContacts(ContactSync.hasContactForNumber(context, user.getPhone()));
                    // The record is saved locally before the callback, so code run from onFound
                    // already sees it stored.
                    DataManager.getInstance().saveRecord(user);
                    callback.onFound(user);
                } else {
                    callback.onNotFound();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) { callback.onNotFound(); }
        });
    }

    public static void refreshUserName(final Context context, final String key) {
        if (key == null) return;
        // The key is used as a phone number here: it goes to loadUserByPhone and to the contact
        // name lookup. A null key returns early, and a user that cannot be found changes nothing.
        FirebaseUsers.loadUserByPhone(key, new FirebaseUsers.UserCallback() {
            @Override
            public void onFound(User user) {
                user.setUserName(ContactSync.lookupDisplayName(context, key));
                user.setStoredInContacts(ContactSync.hasContactForNumber(context, user.getPhone()));
                DataManager.getInstance().saveRecord(user);
            }

            @Override
            public void onNotFound() { }
        });
    }

    public static void setUserStatus(String status, SuccessCallback callback) {
        // Writes users/<currentUid>/status and reports whether the write succeeded.
        FirebaseRefs.users.child(currentUid()).child("status").setValue(status).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (callback != null) callback.onSuccess(task.isSuccessful());
            }
        });
    }

    public static void setGroupMember(String key, String contactKey) {
        // Writes true with no completion listener, so a failure is not reported. checkGroupMember
        // reads this node.
        FirebaseRefs.memberEntries.child(currentUid()).child(key).child(contactKey).setValue(true);
    }

    /**
     * Package-level entry to postEvent. The string becomes the payload of a PhotoDownloadedEvent;
     * both download methods pass the local file path, not the key.
     */
    static void postUserEvent(String key) {
        postEvent(key);
    }

    private static void postEvent(String key) {
        EventBus.getDefault().post(new PhotoDownloadedEvent(key));
    }

    public static void setUserFlag(String key, String flagKey, boolean flag, SuccessCallback callback) {
        OnCompleteListener<Void> listener = new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (callback != null) callback.onSuccess(task.isSuccessful());
            }
        };
        // true is stored, but false deletes the node instead of storing false, so readers such as
        // checkUserJoined then see an absent value.
        if (flag) FirebaseRefs.userFlags.child(key).child(flagKey).setValue(true).addOnCompleteListener(listener);
        else FirebaseRefs.userFlags.child(key).child(flagKey).removeValue().addOnCompleteListener(listener);
    }

    /**
     * Nothing is written for blocked chats. Group states are kept per member under the group;
     * one-to-one states sit under the writer's uid, then the peer's (typingStat/<me>/<peer>, the
     * path ChatActivity and ChatsFragment read from the peer's side).
     */
    public static void setChatStatus(String uid, int status, boolean isGroup, boolean isBlocked) {
        if (isBlocked) return;
        if (isGroup) FirebaseRefs.groupChatStates.child(uid).child(currentUid()).setValue(status);
        else FirebaseRefs.chatStates.child(currentUid()).child(uid).setValue(status);
    }

    public static void notifyGroupMembers(Context context, String key) {
        // Makes one ServiceLauncher.updateMessageState call for each message returned by
        // getOwnedMessages(key). Each call passes the current uid, the key and the fixed state
        // value 3. An empty list does nothing.
        for (Message msg : DataManager.getInstance().getOwnedMessages(key)) {
            ServiceLauncher.updateMessageState(context, msg.getMessageId(), currentUid(), key, 3);
        }
    }

    public static void setUserInt(String key, String intKey, int value, SuccessCallback callback) {
        // Stores the int at userInts/<key>/<intKey> and reports whether the write succeeded.
        FirebaseRefs.userInts.child(key).child(intKey).setValue(value).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (callback != null) callback.onSuccess(task.isSuccessful());
            }
        });
    }

    public static void setUserName(String userName, SuccessCallback callback) {
        // Writes the name only to the remote record. When loadUserDetails reads that record, it
        // replaces this name with the local contact name.
        FirebaseRefs.users.child(currentUid()).child("name").setValue(userName).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (callback != null) callback.onSuccess(task.isSuccessful());
            }
        });
    }

    public static void setLastSeenTimestamp() {
        // The database server fills in ServerValue.TIMESTAMP with its own epoch milliseconds, so
        // the last-seen value does not depend on the device clock.
        FirebaseRefs.presence.child(currentUid()).setValue(ServerValue.TIMESTAMP).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // The session's presence changes only after the write succeeds. A failed write
                // leaves it as it was.
                UserSession.setPresence(PresenceState.LAST_SEEN);
            }
        });
    }

    public static void setOnlineStatus() {
        // Overwrites any timestamp at the same node, so the presence node holds either a number or
        // this string.
        FirebaseRefs.presence.child(currentUid()).setValue("Online").addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                UserSession.setPresence(PresenceState.ONLINE);
            }
        });
    }
}
