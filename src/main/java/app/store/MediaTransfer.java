/*
 * Moves status media between the device and Firebase storage and keeps the realtime database and
 * local store in step. downloadMedia fetches a storage file into a local File, deduplicates by key
 * and records the local path. uploadStatus builds a Status from the file, uploads it and sets the
 * status content. It then writes the status map under its id, and only after that adds it to
 * DataManager and tells StatusSync. deleteStatus removes the database entry and then the local
 * copy, with results reported through three callback interfaces.
 */
package app.store;

import android.net.Uri;

import com.obrador.masolo.model.realms.Status;
import sync.StatusSync;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import store.DataManager;

public class MediaTransfer {
    /**
     * Keys of downloads in flight. The static field is shared by all callers and cleared in each
     * completion listener.
     */
    private static List<String> pendingDownloads = new ArrayList<>();

    public static void downloadMedia(final String key,
                                     String filePath,
                                     final File file,
                                     final FileCallback callback) {
        // A repeated request for a key that is already downloading returns at once, and its
        // callback is never called.
        if (pendingDownloads.contains(key)) return;
        pendingDownloads.add(key);

        FirebaseRefs.storage
                .child(filePath)
                .getFile(file)
                .addOnCompleteListener(task -> {
                    // The key is removed before the callback runs, so a callback may start a new
                    // download for the same key.
                    if (pendingDownloads.contains(key)) {
                        pendingDownloads.remove(key);
                    }

                    if (task.isSuccessful()) {
                        // Only successful downloads are recorded in the store; a failure passes
                        // null to the callback.
                        DataManager.getInstance()
                                .setStatusLocalPath(key, file.getPath());

                        if (callback != null) {
                            callback.onResult(file.getPath());
                        }

                    } else if (callback != null) {
                        callback.onResult(null);
                    }
                });
    }

    /**
     * isStoryMedia picks both the Status factory and how the content reference is taken after the
     * upload.
     */
    public static void uploadStatus(String filePath, boolean isStoryMedia, final ResultCallback callback) {
        String fileName = MediaUtils.fileName(filePath);

        Status status = isStoryMedia
                ? StatusFactory.createTimedStatus(filePath)
                : StatusFactory.createStatus(filePath);

        FirebaseUsers.storageRefForType(8888, fileName)
                .putFile(Uri.fromFile(new File(filePath)))
                .addOnCompleteListener(uploadTask -> {
                    if (uploadTask.isSuccessful()) {

                        if (isStoryMedia) {
                            // Story media stores the storage object's path, not a download URL, as
                            // the status content.
                            String mediaUrl = uploadTask.getResult()
                                    .getStorage()
                                    .getPath();
                            status.setContent(mediaUrl + "");

                            FirebaseRefs.statuses()
                                    .child(status.getStatusId())
                                    .updateChildren(status.toMap())
                                    .addOnCompleteListener(task -> {
                                        if (task.isSuccessful()) {
                                            DataManager.getInstance()
                                                    .addStatus(FirebaseUsers.currentUid(), status);
                                            StatusSync.onStatusAdded(status.getUserId(), status.getStatusId());
                                        }
                                        // A null callback skips notification, as in the
                                        // upload-failure branch.
                                        if (callback != null) callback.onResult(task.isSuccessful());
                                    });

                        } else {
                            // Other media needs a second request for the download URL.
                            // normalizeScheme lower-cases the scheme before the URL is stored as
                            // content.
                            uploadTask.getResult()
                                    .getStorage()
                                    .getDownloadUrl()
                                    .addOnCompleteListener(uriTask -> {
                                        if (uriTask.isSuccessful()) {
                                            Uri downloadUri = uriTask.getResult().normalizeScheme();
                                            status.setContent(downloadUri + "");

                                            // The local store and StatusSync are updated only
                                            // after the database write succeeds, and the callback
                                            // gets that write's result.
                                            FirebaseRefs.statuses()
                                                    .child(status.getStatusId())
                                                    .updateChildren(status.toMap())
                                                    .addOnCompleteListener(task -> {
                                                        if (task.isSuccessful()) {
                                                            DataManager.getInstance()
                                                                    .addStatus(FirebaseUsers.currentUid(), status);
                                                            StatusSync.onStatusAdded(status.getUserId(), status.getStatusId());
                                                        }
                                                        if (callback != null) callback.onResult(task.isSuccessful());
                                                    });
                                        } else if (callback != null) {
                                            callback.onResult(false);
                                        }
                                    });
                        }

                    } else if (callback != null) {
                        callback.onResult(false);
                    }
                });
    }

    public static void deleteStatus(final String statusId, final DeleteCallback callback) {
        FirebaseRefs.statuses()
                .child(statusId)
                .removeValue()
                .addOnCompleteListener(task -> {
                    // The callback runs before the local delete, so a caller reading DataManager
                    // inside it may still see the status.
                    if (callback != null) callback.onResult(task.isSuccessful(), statusId);
                    if (task.isSuccessful()) DataManager
                            .getInstance()
                            .deleteStatus(FirebaseUsers.currentUid(), statusId);
                });
    }

    public interface ResultCallback {
        void onResult(boolean success);
    }

    public interface DeleteCallback {
        void onResult(boolean success, String statusId);
    }

    public interface FileCallback {
        void onResult(String path);
    }
}
