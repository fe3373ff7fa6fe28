/*
 * Hands background work to services through static calls that keep no state. Each network action
 * is sent one of two ways: when MediaUtils.isOreoOrLater() is true, an action string and ids are
 * packed into a PersistableBundle through JobPayload and scheduled on NetworkJobService under a
 * job key; otherwise NetworkService is started with the same action string as the intent action
 * and the values as extras. Contact sync and FCM token saving follow the same split with their own
 * job classes and services. Audio commands go to AudioService as intents; only playback start
 * switches to a foreground start on the newer branch.
 */
package app.store;

import android.content.Context;
import android.content.Intent;
import android.os.PersistableBundle;

import com.obrador.masolo.job.NetworkJobService;
import com.obrador.masolo.job.SaveTokenJob;
import com.obrador.masolo.job.SyncContactsJob;
import com.obrador.masolo.model.realms.GroupEvent;
import com.obrador.masolo.model.realms.User;
import com.obrador.masolo.services.AudioService;
import com.obrador.masolo.services.FCMRegistrationService;
import com.obrador.masolo.services.NetworkService;
import com.obrador.masolo.services.SyncContactsService;

import java.util.UUID;
import store.DataManager;
import constants.MessageTypes;

public class ServiceLauncher {

    /**
     * First-launch work: the address book is matched against the app's users and the groups and
     * broadcasts the user already belongs to are fetched; then the launch is recorded.
     */
    public static void start(Context context) {
        // Contact sync is requested before the group fetch, and the launch flag is set once both
        // requests are issued, without waiting for either to finish.
        syncContacts(context);
        fetchUserGroups(context);
        UserSession.setServiceLaunched(true);
    }

    public static void fetchAndCreateGroup(final Context context, final String groupId) {
        // The group id serves as both the job key and the payload's group id, and the payload's
        // action string matches the intent action used on the other branch.
        if (MediaUtils.isOreoOrLater()) {
            final PersistableBundle b = new JobPayload.PayloadBuilder(groupId)
                    .setActionType("intent-action-fetch-and-create-group")
                    .setGroupId(groupId)
                    .build().toBundle();

            NetworkJobService.scheduleJob(context, groupId, b);
        } else {
            Intent intent = new Intent(context, NetworkService.class);
            intent.setAction("intent-action-fetch-and-create-group");
            intent.putExtra("extra-group-id", groupId);
            context.startService(intent);
        }
    }

    public static void fetchUserGroups(Context context) {
        if (MediaUtils.isOreoOrLater()) {
            // A fresh random UUID is made for the payload id and another for the job key, so each
            // call gets its own keys rather than a fixed one.
            final PersistableBundle bundle = new JobPayload.PayloadBuilder(UUID.randomUUID().toString())
                    .setActionType("intent-action-fetch-user-groups")
                    .build().toBundle();

            NetworkJobService.scheduleJob(context, UUID.randomUUID().toString(), bundle);
        } else {
            Intent intent = new Intent(context, NetworkService.class);
            intent.setAction("intent-action-fetch-user-groups");
            context.startService(intent);
        }

    }

    /**
     * Returns without sending anything when no user matches uid.
     */
    public static void sendReply(final Context context, String uid, final String chatId, String data) {
        final DataManager store = DataManager.getInstance();
        User user = store.findUserByUid(uid);
        if (user == null) return;

        // The reply is built as a SENT_TEXT message with data as its content, and only its
        // generated id is kept; the background work receives that id and the chat id, not the
        // text.
        final String messageId = new MessageFactory.MessageBuilder(user, MessageTypes.SENT_TEXT, "")
                .withContent(data)
                .build()
                .getMessageId();

        if (MediaUtils.isOreoOrLater()) {
            final PersistableBundle b = new JobPayload.PayloadBuilder(messageId)
                    .setActionType("intent-action-handle-reply")
                    .setMessageId(messageId)
                    .setChatId(chatId)
                    .build().toBundle();

            NetworkJobService.scheduleJob(context, messageId, b);
        } else {
            Intent intent = new Intent(context, NetworkService.class);
            intent.setAction("intent-action-handle-reply");
            intent.putExtra("messageId", messageId);
            intent.putExtra("extra-chat-id", chatId);
            context.startService(intent);
        }
    }

    /**
     * The new headset state goes in the "headsetstate_changed" extra, with no intent action set.
     */
    public static void notifyHeadsetState(final Context context, int state) {
        context.startService(new Intent(context, AudioService.class)
                .putExtra("headsetstate_changed", state));
    }

    public static void startPlayback(Context context, String id, String url, int pos, int progress) {
        Intent intent = new Intent(context, AudioService.class);
        intent.setAction("start_play");
        intent.putExtra("id", id).putExtra("url", url).putExtra("pos", pos).putExtra("progress", progress);
        // On the newer branch playback is started as a foreground service, while the other audio
        // calls here use a plain startService.
        if (MediaUtils.isOreoOrLater()) context.startForegroundService(intent);
        else context.startService(intent);
    }

    /**
     * On the newer branch the token goes to SaveTokenJob and the method returns early; otherwise
     * it reaches FCMRegistrationService as the "fcm-token" extra.
     */
    public static void saveFcmToken(final Context context, String token) {
        if (MediaUtils.isOreoOrLater()) {
            SaveTokenJob.scheduleSaveToken(context, token);
            return;
        }
        Intent intent = new Intent(context, FCMRegistrationService.class);
        intent.putExtra("fcm-token", token);
        context.startService(intent);
    }

    /**
     * The url is sent under the "id" extra and the target position under "progress", the same keys
     * startPlayback uses for its id and progress.
     */
    public static void seekAudio(Context context, String url, int pos) {
        Intent intent = new Intent(context, AudioService.class);
        intent.setAction("seek_to");
        intent.putExtra("id", url);
        intent.putExtra("progress", pos);
        context.startService(intent);
    }

    /**
     * The message id is used as both the job key and the payload's message id; the chat id travels
     * alongside it in both branches.
     */
    public static void sendNetworkRequest(Context context, String messageId, String chatId) {
        if (MediaUtils.isOreoOrLater()) {
            final PersistableBundle b = new JobPayload.PayloadBuilder(messageId)
                    .setActionType("intent-action-network-request")
                    .setMessageId(messageId)
                    .setChatId(chatId)
                    .build().toBundle();

            NetworkJobService.scheduleJob(context, messageId, b);
        } else {
            Intent intent = new Intent(context, NetworkService.class);
            intent.setAction("intent-action-network-request");
            intent.putExtra("messageId", messageId);
            intent.putExtra("extra-chat-id", chatId);
            context.startService(intent);
        }
    }

    /**
     * The job branch returns early, so SyncContactsService is started only on the older branch.
     */
    public static void syncContacts(Context context) {
        if (MediaUtils.isOreoOrLater()) {
            SyncContactsJob.scheduleContactsSync(context);
            return;
        }
        Intent intent = new Intent(context, SyncContactsService.class);
        intent.setAction("intent-action-sync-contacts");
        context.startService(intent);
    }

    /**
     * sender is sent as the "my_uid" value and successMessageState as "stat" in both branches,
     * together with the message id, which also keys the job.
     */
    public static void updateMessageState(Context context, String messageId, String sender,
                                          String chatID, int successMessageState) {
        if (MediaUtils.isOreoOrLater()) {
            final PersistableBundle b = new JobPayload.PayloadBuilder(messageId)
                    .setActionType("intent-action-update-message-state")
                    .setMessageId(messageId)
                    .setMyUid(sender)
                    .setChatId(chatID)
                    .setStat(successMessageState)
                    .build().toBundle();

            NetworkJobService.scheduleJob(context, messageId, b);
            return;
        }

        Intent intent = new Intent(context, NetworkService.class);
        intent.setAction("intent-action-update-message-state");
        intent.putExtra("messageId", messageId);
        intent.putExtra("extra-chat-id", chatID);
        intent.putExtra("my_uid", sender);
        intent.putExtra("stat", successMessageState);
        context.startService(intent);
    }

    /**
     * Carries the message id, chat id and sender as "my_uid" like updateMessageState, but no state
     * number is passed.
     */
    public static void updateVoiceMessageState(Context context, String messageId, String chatID, String sender) {
        if (MediaUtils.isOreoOrLater()) {
            final PersistableBundle b = new JobPayload.PayloadBuilder(messageId)
                    .setActionType("intent-action-update-voice-message-state")
                    .setMessageId(messageId)
                    .setMyUid(sender)
                    .setChatId(chatID)
                    .build().toBundle();

            NetworkJobService.scheduleJob(context, messageId, b);
            return;
        }

        Intent intent = new Intent(context, NetworkService.class);
        intent.setAction("intent-action-update-voice-message-state");
        intent.putExtra("messageId", messageId);
        intent.putExtra("my_uid", sender);
        intent.putExtra("extra-chat-id", chatID);
        context.startService(intent);
    }

    /**
     * A bare "stop_audio" action with no extras.
     */
    public static void stopAudio(Context context) {
        Intent intent = new Intent(context, AudioService.class);
        intent.setAction("stop_audio");
        context.startService(intent);
    }

    /**
     * The group id is used as the job key and as the payload's group id in both branches. The event
     * goes in as a payload field or as the "extra-group-event" extra.
     */
    public static void updateGroup(Context context, String groupId, GroupEvent event) {
        if (MediaUtils.isOreoOrLater()) {
            final PersistableBundle b = new JobPayload.PayloadBuilder(groupId)
                    .setActionType("intent-action-update-group")
                    .setGroupId(groupId)
                    .setGroupEvent(event)
                    .build().toBundle();

            NetworkJobService.scheduleJob(context, groupId, b);
        } else {
            Intent intent = new Intent(context, NetworkService.class);
            intent.setAction("intent-action-update-group");
            intent.putExtra("extra-group-id", groupId);
            // This call resolves to one of Intent's putExtra overloads, so GroupEvent must be a
            // type an Intent can carry, such as Parcelable or Serializable.
            intent.putExtra("extra-group-event", event);
            context.startService(intent);
        }
    }
}
