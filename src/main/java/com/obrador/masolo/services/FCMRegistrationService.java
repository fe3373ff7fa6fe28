package com.obrador.masolo.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.obrador.masolo.R;
import com.obrador.masolo.model.realms.Chat;
import com.obrador.masolo.model.realms.ChatGroup;
import com.obrador.masolo.model.realms.Message;
import com.obrador.masolo.model.realms.RealmMessage;
import com.obrador.masolo.model.realms.Token;
import com.obrador.masolo.receivers.HandleReplyReceiver;
import com.obrador.masolo.receivers.MarkAsReadReceiver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.store.GroupSync;
import app.store.JsonParser;
import app.store.ServiceLauncher;
import constants.MessageTypes;
import store.DataManager;
import store.TokenUploader;

/**
 * The push service: a new token is saved under the user; an incoming message push (data: messageId,
 * fromId, fromPhone, type as sent, content, timestamp, groupId for a group message, contact for a
 * shared contact: its numbers as a JSON object) is stored in its chat as unread and shown as a
 * notification with reply and mark-as-read actions.
 * Started by the app itself (before Oreo) it saves the "fcm-token" extra, or the current token.
 */
public class FCMRegistrationService extends FirebaseMessagingService {
    private static final String CHANNEL = "messages";

    @Override
    public void onNewToken(String token) {
        ServiceLauncher.saveFcmToken(this, token);
    }

    @Override
    protected Intent getStartCommandIntent(Intent intent) {
        return intent != null && intent.getAction() == null ? intent : super.getStartCommandIntent(intent);
    }

    @Override
    public void handleIntent(Intent intent) {
        if (intent.getAction() == null) {
            new TokenUploader(success -> { }).saveToken(intent.getStringExtra("fcm-token"));
            return;
        }
        super.handleIntent(intent);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String messageId = data.get("messageId");
        DataManager store = DataManager.getInstance();
        if (messageId == null || store.messageExists(messageId)) return;

        String groupId = data.get("groupId");
        boolean isGroup = groupId != null;
        String chatId = isGroup ? groupId : data.get("fromId");
        // A group with no chat here yet (the push came before the group sync) is read from the
        // server and given its chat first, so that the message lands in the group's chat.
        if (isGroup && store.findChat(groupId) == null) {
            GroupSync.fetchAndCreateGroup(this, groupId, false, id -> {
                if (id == null) return;
                store.createChatForUser(store.findUserByUid(id));
                onMessageReceived(remoteMessage);
            });
            return;
        }

        Message message = new Message();
        message.setMessageId(messageId);
        message.setFromId(data.get("fromId"));
        message.setFromPhone(data.get("fromPhone"));
        message.setToId(chatId);
        message.setChatId(chatId);
        message.setType(MessageTypes.toReceivedType(Integer.parseInt(data.get("type"))));
        message.setContent(data.get("content"));
        message.setTimestamp(data.get("timestamp"));
        message.setMessageStat(2);
        message.setGroup(isGroup);
        if (data.get("contact") != null) message.setContact(sharedContact(data.get("content"), data.get("contact")));
        if (data.get("location") != null) message.setLocation(JsonParser.parseLocation(data.get("location")));
        message.setTag(data.get("tag"));
        message.setMetadata(data.get("metadata"));
        message.setFileSize(data.get("fileSize"));
        message.setMediaDuration(data.get("mediaDuration"));
        message.setThumb(data.get("thumb"));
        Message quoted = data.get("quotedMessageId") == null ? null : store.findMessageById(data.get("quotedMessageId"));
        if (quoted != null) message.setQuotedMessage(RealmMessage.fromMessage(quoted));

        store.insertMessageWithChat(this, message, data.get("fromPhone"));
        store.addMessageToChat(messageId, chatId);
        notifyMessage(store.findChat(chatId), message, isGroup);
    }

    /** A shared contact comes as its name (the content) and its numbers, the keys of a JSON object. */
    private static ChatGroup sharedContact(String name, String numbers) {
        ArrayList<Token> tokens = new ArrayList<>();
        try {
            for (Iterator<String> it = new JSONObject(numbers).keys(); it.hasNext(); ) tokens.add(new Token(it.next()));
        } catch (JSONException e) {
            // Numbers that are no JSON object leave the card with its name only.
        }
        return new ChatGroup(name, tokens);
    }

    private void notifyMessage(Chat chat, Message message, boolean isGroup) {
        if (chat == null || chat.isMuted()) return;
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    getString(R.string.notification_channel_messages), NotificationManager.IMPORTANCE_HIGH));
        }
        String chatId = chat.getChatId();
        int id = chat.getNotificationId();
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;

        // The chat screen is named, not linked, so the push service does not pull the screens into its build.
        Intent open = new Intent().setClassName(this, "com.obrador.masolo.activities.ChatActivity").putExtra("uid", chatId);
        Intent reply = new Intent(this, HandleReplyReceiver.class).setAction("intent-action-handle-reply")
                .putExtra("uid", chatId).putExtra("extra-chat-id", chatId);
        Intent read = new Intent(this, MarkAsReadReceiver.class).setAction("intent-action-mark-as-read")
                .putExtra("extra-chat-id", chatId).putExtra("isGroup", isGroup);

        NotificationCompat.Action replyAction = new NotificationCompat.Action.Builder(R.drawable.ic_launcher_pay,
                getString(R.string.notification_reply), PendingIntent.getBroadcast(this, id, reply, flags))
                .addRemoteInput(new RemoteInput.Builder("KEY_TEXT_REPLY")
                        .setLabel(getString(R.string.notification_reply)).build())
                .build();
        NotificationCompat.Action readAction = new NotificationCompat.Action.Builder(R.drawable.ic_done_all,
                getString(R.string.notification_mark_as_read), PendingIntent.getBroadcast(this, -id - 1, read, flags))
                .build();

        String text = MessageTypes.isTextType(message.getType()) ? message.getContent()
                : getString(R.string.notification_new_message);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(R.drawable.ic_launcher_pay)
                .setContentTitle(chat.getUser() != null ? chat.getUser().getProperUserName() : message.getFromPhone())
                .setContentText(text)
                .setNumber(chat.getUnReadCount())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, id, open, flags))
                .addAction(replyAction)
                .addAction(readAction);
        manager.notify(id, builder.build());
    }
}
