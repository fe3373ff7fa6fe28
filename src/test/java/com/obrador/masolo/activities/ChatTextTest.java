/*
 * Covers text in a chat in both directions: sending to the peer, the typing flag, presence and
 * receipts written by the peer, an incoming message marked read, and texts refused before sending.
 * An outgoing message is stored locally at once but reaches the database only after
 * ChatTestSupport.runJobs runs the scheduled network jobs, so database checks wait with
 * Await.until after it. Peer-side changes go through ChatTestSupport.write, which idles the main
 * looper so the open chat has reacted before the checks.
 */
package com.obrador.masolo.activities;

import static com.obrador.masolo.activities.ChatTestSupport.PEER_UID;
import static com.obrador.masolo.activities.ChatTestSupport.me;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obrador.masolo.R;
import com.obrador.masolo.model.realms.Message;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import app.store.FirebaseRefs;
import constants.MessageTypes;
import store.DataManager;
import testsupport.Await;

/** Chat with text: send, typing, presence, receipts. */
@RunWith(RobolectricTestRunner.class)
public class ChatTextTest {

    @Before
    public void setUp() {
        ChatTestSupport.setUp();
    }

    @Test
    public void textReachesThePeerAndHisTypingPresenceAndReceiptsShowHere() {
        ChatActivity chat = ChatTestSupport.open();
        EditText input = chat.findViewById(R.id.et_message);
        input.setText("Hello Bob");
        // Typing alone sets the typing status path to 1 before anything is sent.
        assertEquals(1L, ChatTestSupport.read("typingStat/" + me + "/" + PEER_UID));
        chat.findViewById(R.id.record_button).performClick();

        Message sent = DataManager.getInstance().getMessagesOfChat(PEER_UID).get(0);
        assertEquals("Hello Bob", sent.getContent());
        // The input is emptied once the message is stored.
        assertEquals("", input.getText().toString());
        // The copy under messages, keyed by this user and the message id, appears only after the
        // network job runs.
        ChatTestSupport.runJobs();
        Await.until(() -> ChatTestSupport.read("messages/" + me + "/" + sent.getMessageId()) != null);
        assertEquals("Hello Bob", ((Map<?, ?>) ChatTestSupport.read("messages/" + me + "/" + sent.getMessageId())).get("content"));

        // Paths for the peer's state are keyed peer first, then this user, the reverse of this
        // user's own typing path.
        ChatTestSupport.write("typingStat/" + PEER_UID + "/" + me, 1);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.tv_typing_stat_toolbar).getVisibility());
        ChatTestSupport.write("presence/" + PEER_UID, "Online");
        assertEquals(chat.getString(R.string.online),
                ((TextView) chat.findViewById(R.id.available_stat_toolbar)).getText().toString());
        // A receipt stat written by the peer is copied into the local message.
        ChatTestSupport.write("messageStat/" + PEER_UID + "/" + sent.getMessageId(), 3);
        assertEquals(3, DataManager.getInstance().findMessageById(sent.getMessageId()).getMessageStat());
    }

    @Test
    public void aMessageFromThePeerShowsAndIsMarkedRead() {
        ChatActivity chat = ChatTestSupport.open();
        // Seeded after the chat is open, so the row appears through the screen's own update, which
        // is awaited.
        ChatTestSupport.message("in1", MessageTypes.RECEIVED_TEXT, "Hi there", false, System.currentTimeMillis());
        Await.until(() -> ChatTestSupport.row(chat, 0) != null);
        assertEquals("Hi there", ((TextView) ChatTestSupport.row(chat, 0).itemView
                .findViewById(R.id.tv_message_content)).getText().toString());
        // runJobs runs inside the wait so each retry gives newly scheduled jobs a chance; the read
        // receipt must end as 3 under messageStat for this user and in1.
        Await.until(() -> {
            ChatTestSupport.runJobs();
            return Long.valueOf(3).equals(ChatTestSupport.read("messageStat/" + me + "/in1"));
        });
    }

    @Test
    public void emptyTooLongAndBlockedTextsAreNotSent() {
        ChatActivity chat = ChatTestSupport.open();
        EditText input = chat.findViewById(R.id.et_message);
        // A whitespace-only text stores nothing.
        input.setText("   ");
        chat.findViewById(R.id.record_button).performClick();
        StringBuilder tooLong = new StringBuilder();
        // The loop runs maxMessageBytes + 1 times, so the text is one byte over the limit: a limit
        // of 10 would give 11 letters.
        for (int i = 0; i <= FirebaseRefs.maxMessageBytes; i++) tooLong.append('a');
        input.setText(tooLong);
        chat.findViewById(R.id.record_button).performClick();
        assertEquals(chat.getString(R.string.message_is_too_long), ShadowToast.getTextOfLatestToast());

        // Blocking is set straight in the store; sending then opens a dialog titled
        // user_is_blocked, found through appcompat's alertTitle id.
        DataManager.getInstance().setUserBlocked(DataManager.getInstance().findUserByUid(PEER_UID), true);
        input.setText("Hello");
        chat.findViewById(R.id.record_button).performClick();
        assertEquals(chat.getString(R.string.user_is_blocked), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // None of the three attempts stored a message.
        assertTrue(DataManager.getInstance().getMessagesOfChat(PEER_UID).isEmpty());
    }
}
