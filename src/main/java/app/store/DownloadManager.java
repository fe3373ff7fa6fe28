/*
 * Starts, tracks and cancels Firebase Storage transfers for chat messages, keyed by message id in
 * three shared static maps. transfer picks the path: files are uploaded, text-like or forwarded
 * outgoing messages go straight to saveRemote, and incoming messages are downloaded. Progress
 * listeners update progressMap and post EventBus progress events. On completion each path posts a
 * finished event, clears that message's tracking, writes a numeric state and file data through
 * DataManager, and reports to the optional ResultCallback. The cancel methods stop a tracked task
 * and clear its tracking before its completion listener runs.
 */
package app.store;

import org.greenrobot.eventbus.EventBus;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageException;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.obrador.masolo.job.NetworkJobService;
import com.obrador.masolo.model.realms.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import events.TransferFinishedEvent;
import events.TransferProgressEvent;
import constants.MessageTypes;
import progress.TransferProgress;
import store.DataManager;
import store.IdGenerator;

public class DownloadManager {

    /**
     * Filled by trackDownload when a download starts. Entries are removed by a cancel or by that
     * task's own completion listener.
     */
    public static HashMap<String,FileDownloadTask> downloadTasks = new HashMap<>(); //messageId : task
    /**
     * Filled by trackUpload. Entries are removed by a cancel or by dropTasks once the upload
     * completes.
     */
    public static HashMap<String,UploadTask> uploadTasks = new HashMap<>(); //messageId : task
    /**
     * Latest percentage per message, with its chat id, taken from the progress listeners and
     * cleared on completion or cancel.
     */
    public static HashMap<String,TransferProgress> progressMap = new HashMap<>(); //messageId : progress


    /**
     * Receives true on success and also when a transfer was cancelled, and false for other
     * failures.
     */
    public interface ResultCallback{
        void onResult(boolean result);
    }


    /**
     * Each id goes through the String overloads, so each message is also set to state 4 and has
     * its progress cleared.
     */
    public static void cancelAll(){
        // iterate over copies, cancelling removes the entries
        for (String msgId:new ArrayList<>(downloadTasks.keySet())){
            cancelDownload(msgId);
        }

        for (String msgId:new ArrayList<>(uploadTasks.keySet())){
            cancelUpload(msgId);
        }
    }

    /**
     * The task entry is removed here, so the cancelled task's later completion finds nothing to
     * remove. Progress removal and state 4 apply even when no task was tracked.
     */
    public static void cancelDownload(Message message){
        String messageId = message.getMessageId();

        if (downloadTasks.containsKey(messageId)){
            downloadTasks.get(messageId).cancel();
            downloadTasks.remove(messageId);
            // Removes the partly written target file at the message's local path.
            FileCopier.deleteFile(message.getLocalPath());
        }

        removeProgress(messageId);
        DataManager.getInstance().updateMessagesState(messageId, 4);

        if (FileUtils.isOreoOrLater())
            NetworkJobService.cancelNotification(messageId);
    }

    /**
     * Looks up the stored message only to get its local path for the file delete; otherwise the
     * steps match the Message overload.
     */
    public static void cancelDownload(String msgId){
        Message message = DataManager.getInstance().findMessageById(msgId);

        if (downloadTasks.containsKey(msgId)){
            downloadTasks.get(msgId).cancel();
            downloadTasks.remove(msgId);
            FileCopier.deleteFile(message.getLocalPath());
        }

        removeProgress(msgId);
        DataManager.getInstance().updateMessagesState(msgId, 4);

        if (FileUtils.isOreoOrLater())
            NetworkJobService.cancelNotification(msgId);
    }

    /**
     * Unlike a download cancel, no file is deleted, because the local path holds the source being
     * sent.
     */
    public static void cancelUpload(Message message){
        String messageId = message.getMessageId();

        if (uploadTasks.containsKey(messageId)){
            uploadTasks.get(messageId).cancel();
            uploadTasks.remove(messageId);
        }

        removeProgress(messageId);
        DataManager.getInstance().updateMessagesState(messageId, 4);

        if (FileUtils.isOreoOrLater())
            NetworkJobService.cancelNotification(messageId);
    }


    public static void cancelUpload(String msgId){
        if (uploadTasks.containsKey(msgId)){
            uploadTasks.get(msgId).cancel();
            uploadTasks.remove(msgId);
        }

        removeProgress(msgId);
        DataManager.getInstance().updateMessagesState(msgId, 4);

        if (FileUtils.isOreoOrLater())
            NetworkJobService.cancelNotification(msgId);
    }


    /**
     * Chooses the target file by type: a received file keeps the remote file name, received audio
     * keeps the remote extension, and other types get a new media file for that type.
     */
    public static void startDownload(final Message message, final ResultCallback resultCallback){
        final int type = message.getType();
        final String url = message.getContent();
        final String messageId = message.getMessageId();
        final String fromId = message.getFromId();


        // Returns before any tracking or callback when the content is null or empty.
        if (url == null || url.equals("")) return;

        File localFile = null;
        if (type == MessageTypes.RECEIVED_FILE){
            localFile = MediaFiles.getFileForName(type, FileUtils.fileName(url));
        }else if (type == MessageTypes.RECEIVED_AUDIO){
            localFile = MediaFiles.getMediaFile(type, FileUtils.fileExtension(url));
        }else {
            localFile = MediaFiles.getMediaFileForType(type);
        }

        // The message content is used as a path under the AppSession.storage root.
        final StorageReference ref = AppSession.storage.child(url);
        updateContent(url, message);

        final FileDownloadTask task = ref.getFile(localFile);
        // Registered before the listeners are attached, so a cancel can reach the task straight
        // away.
        trackDownload(messageId, task);
        // Kept for the identity check in the completion listener.
        final FileDownloadTask trackedTask = task;
        final File finalLocalFile = localFile;
        task.addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onProgress(FileDownloadTask.TaskSnapshot taskSnapshot) {
                // Uses double arithmetic; 512 of 2048 bytes gives 25.
                int progress = (int) ((100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount());
                updateProgress(messageId, fromId, progress);
                postProgress(messageId, progress);
            }
        }).addOnCompleteListener(new OnCompleteListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onComplete(Task<FileDownloadTask.TaskSnapshot> task) {
                // Tracking of this task and progress are cleared on every outcome, success or
                // failure, before the result is handled.
                postFinished(messageId);
                // Removes the entry only if it still holds this task, so a newer download stored
                // under the same id stays tracked.
                if (downloadTasks.get(messageId) == trackedTask) downloadTasks.remove(messageId);
                dropProgress(messageId);

                // A successful download of a message that is not displayable takes the else
                // branch.
                if (task.isSuccessful() && message.isDisplayable()){

                    if (MessageTypes.hasThumbnail(type)){
                        // For types with thumbnails, a blurred thumbnail of the downloaded file is
                        // stored as the message text.
                        String blur = ImageUtils.blurredThumbnail(finalLocalFile.getPath());

                        DataManager.getInstance().updateMessageText(messageId, message.getFromId(), blur);
                    }
                    // Records state 2 together with the downloaded file's path.
                    DataManager.getInstance().updateChatMessages(messageId, 2, finalLocalFile.getPath());

                    notifyResult(true, resultCallback);

                }else {
                    // ERROR_CANCELED is treated like success: the state is not set to 3 and the
                    // callback receives true.
                    StorageException e = (StorageException) task.getException();
                    // A null exception, as after a successful download of a non-displayable
                    // message, also takes the true branch.
                    if (e != null && e.getErrorCode() != StorageException.ERROR_CANCELED){
                        DataManager.getInstance().updateMessagesState(messageId, 3);
                        notifyResult(false, resultCallback);
                    }else {

                        notifyResult(true, resultCallback);
                    }

                    // The target file is deleted on every outcome handled in this branch,
                    // including a cancel.
                    FileCopier.deleteFile(finalLocalFile.getPath());
                }
            }
        });

    }


    /**
     * chatId receives the sender id for downloads and the recipient id for uploads.
     */
    private static void updateProgress(String messageId, String chatId, int progress) {
        TransferProgress progressEvent = new TransferProgress(progress, chatId, messageId);
        progressMap.put(messageId, progressEvent);
    }

    private static void removeProgress(String messageId){
        if (progressMap.containsKey(messageId))
            progressMap.remove(messageId);
    }

    /**
     * Clears both maps for the id, with no check of which task is stored.
     */
    private static void removeTasks(String messageId){
        if (uploadTasks.containsKey(messageId))
            uploadTasks.remove(messageId);

        if (downloadTasks.containsKey(messageId))
            downloadTasks.remove(messageId);
    }


    /**
     * Outgoing text, contact, location and money messages have no file and are only saved. Other
     * outgoing types are uploaded unless they are forwarded. Every incoming message is downloaded.
     */
    public static void transfer(Message message, ResultCallback resultCallback){
        int type = message.getType();

        if (MessageTypes.isOutgoing(type)){
            if (type != MessageTypes.SENT_TEXT && type != MessageTypes.SENT_CONTACT && type != MessageTypes.SENT_LOCATION && type != MessageTypes.SENT_MONEY){

                if (message.isForwarded()){
                    saveRemote(message, resultCallback);
                }else {
                    startUpload(message, resultCallback);
                }
            }else {
                saveRemote(message, resultCallback);
            }
        }else {
            startDownload(message, resultCallback);
        }
    }

    /**
     * Wraps the message map under its id, so updateChildren sets only that child at the chosen
     * location and leaves its siblings alone. The callback receives the write's success.
     */
    public static void saveRemote(final Message message, final ResultCallback callback){
        final String messageId = message.getMessageId();
        Map<String,Object> saved = message.toMap();
        Map<String,Object> all = new HashMap<>();
        all.put(messageId, saved);
        Log.e("DLManager", all.toString());

        AppSession.messagesRef(message.isGroupMessage(), message.isIncoming(), message.getFromId()).updateChildren(all).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {

                if (task.isSuccessful()){
                    if (message.isIncoming())
                        for (Message msg : DataManager.getInstance().getMessagesById(message.getMessageId())){
                            DataManager.getInstance().updateMessageStateInChat(msg.getMessageId(),msg.getFromId(),1);
                        }
                    else
                        DataManager.getInstance().updateMessageState(messageId, 1);
                }


                notifyResult(task.isSuccessful(), callback);
            }
        });
    }


    /**
     * If the setter throws IllegalStateException, the content is still saved through DataManager,
     * even though the in-memory object keeps its old value.
     */
    private static void updateContent(String content, Message message){
        try {
            message.setContent(content);
            DataManager.getInstance().updateMessageContent(message.getMessageId(), content);
        }catch (IllegalStateException e){
            e.printStackTrace();
            DataManager.getInstance().updateMessageContent(message.getMessageId(), content);
        }
    }

    /**
     * Uploads the file at the message's local path to a storage reference built from its type and
     * file name. Progress is recorded against the recipient id.
     */
    private static void startUpload(final Message message, final ResultCallback resultCallback){
        String localPath = message.getLocalPath();
        final String messageId = message.getMessageId();
        final String fileName = FileUtils.fileName(localPath);
        final String chatId = message.getToId();

        StorageReference ref = IdGenerator.storageRefForType(message.getType(), fileName);
        final UploadTask uploadTask = ref.putFile(Uri.fromFile(new File(localPath)));
        // Tracked before the listeners are attached, as for downloads.
        trackUpload(messageId, uploadTask);
        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                try {
                    // The product is computed in long before the cast, so large files do not
                    // overflow, and a zero total throws; such events are dropped by the catch.
                    int progress = (int) (taskSnapshot.getBytesTransferred() * 100 / taskSnapshot.getTotalByteCount());
                    updateProgress(messageId, chatId, progress);
                    postProgress(messageId, progress);
                }catch (Exception ignored){}
            }
        }).addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onComplete(Task<UploadTask.TaskSnapshot> task) {

                // Runs on every outcome, before the result is handled. dropTasks clears both maps
                // for this id.
                postFinished(messageId);
                dropProgress(messageId);
                dropTasks(messageId);

                if (task.isSuccessful() && message.isDisplayable()){
                    // getPath gives the object's path within the bucket, not a download URL, and
                    // that path becomes the message content.
                    String downloadUrl = task.getResult().getStorage().getPath();
                    updateContent(downloadUrl, message);
                    Map<String,Object> saved = message.toMap();
                    Map<String,Object> all = new HashMap<>();
                    all.put(messageId, saved);

                    // Writes the message as saveRemote does, then sets state 2 if the write
                    // succeeds and 3 if it fails.
                    AppSession.messagesRef(message.isGroupMessage(), message.isIncoming(), message.getFromId()).updateChildren(all).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {

                            DataManager.getInstance().updateChatMessagesState(messageId, task.isSuccessful()? 2 : 3);
                            notifyResult(task.isSuccessful(), resultCallback);
                        }
                    });
                }else {
                    // Cancels and failures are handled as for downloads, except that the local
                    // source file is kept.
                    StorageException e = (StorageException) task.getException();
                    if (e != null && e.getErrorCode() != StorageException.ERROR_CANCELED){
                        DataManager.getInstance().updateMessagesState(messageId, 3);

                        notifyResult(false, resultCallback);
                    }else {
                        notifyResult(true, resultCallback);
                    }
                }

            }
        });
    }


    /**
     * Package-visible entry point to removeTasks.
     */
    static void dropTasks(String messageId) {
        removeTasks(messageId);
    }

    static void dropProgress(String messageId) {
        removeProgress(messageId);
    }

    /**
     * put replaces any earlier task stored under the same id without cancelling it.
     */
    private static void trackDownload(String messageId, FileDownloadTask downloadTask){
        downloadTasks.put(messageId, downloadTask);
    }

    private static void trackUpload(String messageId, UploadTask uploadTask){
        uploadTasks.put(messageId, uploadTask);
    }

    /**
     * Posted on every completion, before any state update or callback.
     */
    private static void postFinished(final String messageId){
        EventBus.getDefault().post(new TransferFinishedEvent(messageId));
    }


    /**
     * A null callback is skipped, so callers may pass null.
     */
    private static void notifyResult(boolean result, ResultCallback callback){
        if (callback != null){
            callback.onResult(result);
        }
    }

    private static void postProgress(final String messageId, final int progress){
        EventBus.getDefault().post(new TransferProgressEvent(messageId, progress));
    }

}
