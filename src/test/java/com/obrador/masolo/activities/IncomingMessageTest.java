package com.obrador.masolo.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.obrador.masolo.R;
import com.obrador.masolo.model.realms.Message;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import backend.PushRelay;
import testsupport.Await;
import testsupport.Backend;

/** A message the other user's app writes reaches this device as a push: it shows in the chat list and the chat. */
@RunWith(RobolectricTestRunner.class)
public class IncomingMessageTest {

    @ClassRule
    public static Backend backend = new Backend();

    @Rule
    public PushRelay push = new PushRelay();

    @Test
    public void messageFromThePeerShowsInTheChatListAndTheChat() {
        Messenger.clear();
        FirebaseDatabase.getInstance().getReference().removeValue();
        String me = Messenger.signIn("+243810000501");
        Messenger.contact("peerIn", "Carl", "+243810000502");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Carl's app sends a text as it saves any message: its record under his uid, addressed to me.
        Message sent = new Message();
        sent.setMessageId("mCarl1");
        sent.setFromId("peerIn");
        sent.setToId(me);
        sent.setChatId(me);
        sent.setType(1);
        sent.setContent("Hello from Carl");
        FirebaseDatabase.getInstance().getReference("messages/peerIn")
                .updateChildren(Collections.singletonMap("mCarl1", sent.toMap()));

        View row = Messenger.row(main.findViewById(R.id.rv_chats), 0);
        assertEquals("Hello from Carl", ((TextView) row.findViewById(R.id.tv_last_message)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.count_unread_badge)).getText().toString());

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("uid", "peerIn")).setup().get();
        Await.until(() -> ChatTestSupport.row(chat, 0) != null);
        assertEquals("Hello from Carl", ((TextView) ChatTestSupport.row(chat, 0).itemView
                .findViewById(R.id.tv_message_content)).getText().toString());
    }
}
