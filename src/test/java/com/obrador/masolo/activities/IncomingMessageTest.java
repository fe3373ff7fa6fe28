package com.obrador.masolo.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.obrador.masolo.R;
import com.obrador.masolo.model.realms.ChatGroup;
import com.obrador.masolo.model.realms.Message;
import com.obrador.masolo.model.realms.Place2;
import com.obrador.masolo.model.realms.Token;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import backend.PushRelay;
import constants.MessageTypes;
import store.DataManager;
import testsupport.Await;
import testsupport.Backend;

/**
 * A message the other user's app writes reaches this device as a push: it shows in the chat list and the chat, whose
 * reading clears the list's unread badge; a shared contact card is listed too; a place, a document and a voice note are
 * listed with their previews and shown in the chat, and the notification's "Mark as read" clears the badge.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingMessageTest {

    @ClassRule
    public static Backend backend = new Backend();

    @Rule
    public PushRelay push = new PushRelay();

    /** Carl's app sends a message as it saves any message: its record under his uid, addressed to me. */
    private static void carlSends(String id, int type, String content, Consumer<Message> details, String me) {
        Message sent = new Message();
        sent.setMessageId(id);
        sent.setFromId("peerIn");
        sent.setToId(me);
        sent.setChatId(me);
        sent.setType(type);
        sent.setContent(content);
        details.accept(sent);
        FirebaseDatabase.getInstance().getReference("messages/peerIn")
                .updateChildren(Collections.singletonMap(id, sent.toMap()));
    }

    @Test
    public void messageFromThePeerShowsInTheChatListAndTheChat() {
        Messenger.clear();
        FirebaseDatabase.getInstance().getReference().removeValue();
        String me = Messenger.signIn("+243810000501");
        Messenger.contact("peerIn", "Carl", "+243810000502");
        DataManager.getInstance().updateUserThumb("peerIn", "AAAA");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        carlSends("mCarl1", MessageTypes.SENT_TEXT, "Hello from Carl", m -> { }, me);
        View row = Messenger.row(main.findViewById(R.id.rv_chats), 0);
        // The chat opened by his first message keeps the contact as stored, with its picture.
        assertEquals("AAAA", DataManager.getInstance().findUserByUid("peerIn").getThumbImg());
        assertEquals("Hello from Carl", ((TextView) row.findViewById(R.id.tv_last_message)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.count_unread_badge)).getText().toString());

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("uid", "peerIn")).setup().get();
        Await.until(() -> ChatTestSupport.row(chat, 0) != null);
        assertEquals("Hello from Carl", ((TextView) ChatTestSupport.row(chat, 0).itemView
                .findViewById(R.id.tv_message_content)).getText().toString());
        // The chat was read: the list shows no unread badge.
        Await.until(() -> Messenger.row(main.findViewById(R.id.rv_chats), 0)
                .findViewById(R.id.count_unread_badge).getVisibility() == View.GONE);

        // A contact card Carl shares is listed by the contact's name, and shown in the chat.
        carlSends("mCarl2", MessageTypes.SENT_CONTACT, "Dan", m -> m.setContact(new ChatGroup("Dan", new ArrayList<>(List.of(new Token("+243810000509"))))), me);
        Await.until(() -> "Dan".contentEquals(((TextView) Messenger.row(main.findViewById(R.id.rv_chats), 0)
                .findViewById(R.id.tv_last_message)).getText()));
        Await.until(() -> ChatTestSupport.row(chat, 1) != null);
        assertEquals("+243810000509", DataManager.getInstance().findMessageById("mCarl2").getContact().getMembers().get(0).getValue());
        assertEquals("Dan", ((TextView) ChatTestSupport.row(chat, 1).itemView.findViewById(R.id.tv_contact_name)).getText().toString());

        // A day row is shown in the chat like the other rows.
        carlSends("mDay", MessageTypes.DAY_ROW, "", m -> { }, me);
        Await.until(() -> ChatTestSupport.row(chat, 2) != null);

        // Money Carl sent shows in the chat; its text ends with the transfer's transaction id.
        carlSends("mMoney", MessageTypes.SENT_MONEY, "Argent Envoy\u00e9 25 USD TX0001", m -> { }, me);
        Await.until(() -> ChatTestSupport.row(chat, 3) != null);
        assertEquals(MessageTypes.RECEIVED_MONEY, ChatTestSupport.row(chat, 3).getItemViewType());

        // Carl asks for money: his request offers the send button, and the money row bound next on that holder does not.
        carlSends("mAsk", MessageTypes.SENT_MONEY, "Quick-moi 5 USD", m -> m.setTag("money_tag_req"), me);
        Await.until(() -> ChatTestSupport.row(chat, 4) != null);
        RecyclerView list = chat.findViewById(R.id.recycler_chat);
        RecyclerView.ViewHolder reused = list.getAdapter().createViewHolder(list, MessageTypes.RECEIVED_MONEY);
        list.getAdapter().bindViewHolder(reused, 4);
        assertEquals(View.VISIBLE, reused.itemView.findViewById(R.id.totalPricecV).getVisibility());
        list.getAdapter().bindViewHolder(reused, 3);
        assertEquals(View.GONE, reused.itemView.findViewById(R.id.totalPricecV).getVisibility());
    }

    private static String lastMessage(MainActivity main) {
        return ((TextView) Messenger.row(main.findViewById(R.id.rv_chats), 0).findViewById(R.id.tv_last_message)).getText().toString();
    }

    @Test
    public void placeDocumentAndVoiceNoteAreListedAndOpenAndMarkAsReadClearsTheBadge() throws Exception {
        Messenger.clear();
        FirebaseDatabase.getInstance().getReference().removeValue();
        String me = Messenger.signIn("+243810000511");
        Messenger.contact("peerIn", "Carl", "+243810000512");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        carlSends("mPlace", MessageTypes.SENT_LOCATION, "Stade des Martyrs", m -> m.setLocation(new Place2(-4.33, 15.29, "Av. de la Justice", "Stade des Martyrs")), me);
        Await.until(() -> lastMessage(main).equals("Stade des Martyrs"));
        carlSends("mDoc", MessageTypes.SENT_FILE, "http://files.example/menu.pdf", m -> { m.setMetadata("menu.pdf"); m.setFileSize("14 KB"); }, me);
        carlSends("mVoice", MessageTypes.SENT_VOICE_MESSAGE, "http://files.example/v.wav", m -> m.setMediaDuration("00:05"), me);
        Await.until(() -> lastMessage(main).equals("00:05"));

        // "Mark as read" on the notification clears the list's unread badge.
        Notification n = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        n.actions[1].actionIntent.send();
        Await.until(() -> Messenger.row(main.findViewById(R.id.rv_chats), 0)
                .findViewById(R.id.count_unread_badge).getVisibility() == View.GONE);

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("uid", "peerIn")).setup().get();
        Await.until(() -> ChatTestSupport.row(chat, 2) != null);
        assertEquals("Stade des Martyrs", ((TextView) ChatTestSupport.row(chat, 0).itemView.findViewById(R.id.place_name)).getText().toString());
        assertEquals("menu.pdf", ((TextView) ChatTestSupport.row(chat, 1).itemView.findViewById(R.id.tv_file_name)).getText().toString());
        assertEquals("00:05", ((TextView) ChatTestSupport.row(chat, 2).itemView.findViewById(R.id.tv_duration)).getText().toString());
    }
}
