/*
 * Drives the chat screen's long-press message menu and its toolbar menu through Robolectric, then
 * checks the effects in the local store and the database. Each test resets shared state, seeds
 * messages into the chat with the peer and only then opens ChatActivity, so the list already holds
 * them when it is built. Rows are addressed by adapter position, so the timestamps given to seeded
 * messages decide which row is which. Dialogs are reached as the latest AlertDialog, and results
 * of started activities are fed back with receiveResult, so every step must come right after the
 * click that opened its dialog or activity.
 */
package com.obrador.masolo.activities;

import static com.obrador.masolo.activities.ChatTestSupport.PEER_UID;
import static com.obrador.masolo.activities.ChatTestSupport.me;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;

import com.obrador.masolo.R;
import com.obrador.masolo.model.realms.Message;
import com.obrador.masolo.model.realms.User;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import constants.MessageTypes;
import store.DataManager;
import testsupport.Await;

/** Message actions and chat menu: reply, copy, forward, share, delete, clear, search, mute, block. */
@RunWith(RobolectricTestRunner.class)
public class ChatActionsTest {
    /**
     * One clock reading taken when the test instance is built, so every seeded timestamp in a test
     * is an offset from the same instant and their order is fixed.
     */
    private final long now = System.currentTimeMillis();

    @Before
    public void setUp() {
        // Wipes the store, the database and pending jobs and signs in again, so no test sees
        // messages left by another.
        ChatTestSupport.setUp();
    }

    /**
     * Seeds a received text older than a sent image, so the text is row 0 and the image row 1,
     * then runs copy, reply, forward and share in turn; each action is preceded by a fresh
     * long-press on its row, which opens the menu the click goes to.
     */
    @Test
    public void replyCopyForwardAndShareTheSelectedMessage() throws Exception {
        ChatTestSupport.message("in1", MessageTypes.RECEIVED_TEXT, "Hi there", false, now - 1000);
        Message photo = ChatTestSupport.message("img1", MessageTypes.SENT_IMAGE, null, true, now);
        java.io.File file = ChatTestSupport.jpeg("p.jpg");
        // Gives the image message a local file path, with the same stat value 2 that
        // ChatTestSupport.message presets, so the share step has a real file to stream.
        DataManager.getInstance().updateChatMessages("img1", 2, file.getPath());
        ChatActivity chat = ChatTestSupport.open();

        ChatTestSupport.row(chat, 0).itemView.performLongClick();
        shadowOf(chat).clickMenuItem(R.id.menu_item_copy);
        ClipboardManager clipboard = chat.getSystemService(ClipboardManager.class);
        // The clip holds the content followed by a newline, not the bare text.
        assertEquals("Hi there\n", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        ChatTestSupport.row(chat, 0).itemView.performLongClick();
        shadowOf(chat).clickMenuItem(R.id.menu_item_reply);
        ((EditText) chat.findViewById(R.id.et_message)).setText("Yes");
        // With text in the input, the record button sends instead of recording; here it sends
        // "Yes" as a reply quoting the selected row.
        chat.findViewById(R.id.record_button).performClick();
        // The reply is the chat's last stored message because it was sent after both seeded ones.
        Message reply = DataManager.getInstance().getMessagesOfChat(PEER_UID).get(DataManager.getInstance().getMessagesOfChat(PEER_UID).size() - 1);
        assertEquals("Hi there", reply.getQuotedMessage().getContent());

        ChatTestSupport.row(chat, 0).itemView.performLongClick();
        shadowOf(chat).clickMenuItem(R.id.menu_item_forward);
        Intent pick = shadowOf(chat).getNextStartedActivity();
        assertEquals(ForwardActivity.class.getName(), pick.getComponent().getClassName());
        User carol = Messenger.contact("carol000000000000000000000c0", "Carol", "+243810000103");
        ArrayList<User> picked = new ArrayList<>();
        picked.add(carol);
        // Hands back the picked contacts under "data" with RESULT_OK, the same shape
        // ForwardActivity returns in ChatScreensTest; the forwarded copy is then the first message
        // of the new contact's chat.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("data", picked));
        Message forwarded = DataManager.getInstance().getMessagesOfChat(carol.getUid()).get(0);
        assertEquals("Hi there", forwarded.getContent());
        assertTrue(forwarded.isForwarded());

        // Row 1 is still the image: the reply sent above is newer and sits after it.
        ChatTestSupport.row(chat, 1).itemView.performLongClick();
        shadowOf(chat).clickMenuItem(R.id.menu_item_share);
        Intent shared = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        // The photo leaves the app as a content:// link that reads back the file.
        Uri stream = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // Reading the whole stream back and comparing its length with the file's checks that the
        // link resolves to that same file.
        assertEquals(file.length(), chat.getContentResolver().openInputStream(stream).readAllBytes().length);
    }

    @Test
    public void deleteForEveryoneOnlyWithinTheWindow() {
        // One sent message twenty minutes old and one sent now; only the recent one is expected to
        // offer deleting for everyone.
        ChatTestSupport.message("old", MessageTypes.SENT_TEXT, "old", true, now - 20 * 60 * 1000);
        ChatTestSupport.message("new", MessageTypes.SENT_TEXT, "new", true, now);
        ChatActivity chat = ChatTestSupport.open();

        ChatTestSupport.row(chat, 1).itemView.performLongClick();
        shadowOf(chat).clickMenuItem(R.id.menu_item_delete);
        ShadowAlertDialog options = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // In the recent message's dialog, the delete-for-everyone entry is the third item, index
        // 2.
        assertEquals(chat.getString(R.string.delete_for_everyone), options.getItems()[2].toString());
        options.clickOnItem(2);
        // Deleting for everyone completes asynchronously, so the test waits until the message has
        // become a deleted-message type rather than vanishing.
        Await.until(() -> DataManager.getInstance().findMessageById("new").getType() == MessageTypes.SENT_DELETED_MESSAGE);
        // The deletion is also recorded in the database under deletedMessages, keyed by the peer's
        // uid and the message id.
        assertEquals(true, ChatTestSupport.read("deletedMessages/users/" + PEER_UID + "/new"));

        ChatTestSupport.row(chat, 0).itemView.performLongClick();
        shadowOf(chat).clickMenuItem(R.id.menu_item_delete);
        AlertDialog forMe = ShadowAlertDialog.getLatestAlertDialog();
        // The old message's dialog has no item list, only buttons, so deleting for this user is
        // the sole choice.
        assertNull(forMe.getListView());
        forMe.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so any work the button posted has run before the store is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Deleting just for this user removes the message from the store instead of converting it.
        assertNull(DataManager.getInstance().findMessageById("old"));
    }

    /** Messages stored out of time order (one arriving late): deleting the chat's last leaves the newest remaining one last. */
    @Test
    public void deletingTheLastMessageLeavesTheNewestRemainingOneLast() {
        // Stored in the order b, a, c, late, but their timestamps order them late, a, b, c, so the
        // message stored last is the oldest.
        ChatTestSupport.message("b", MessageTypes.SENT_TEXT, "b", false, now - 2000);
        ChatTestSupport.message("a", MessageTypes.SENT_TEXT, "a", true, now - 3000);
        ChatTestSupport.message("c", MessageTypes.SENT_TEXT, "c", false, now - 1000);
        ChatTestSupport.message("late", MessageTypes.SENT_TEXT, "late", false, now - 4000);
        // With "late" gone, "c" is both the newest and the last stored, so the chat's last message
        // is "c".
        DataManager.getInstance().deleteMessage(PEER_UID, "late", false);
        assertEquals("c", DataManager.getInstance().findChat(PEER_UID).getLastMessage().getMessageId());
        // Removing "c" leaves b and a; storage order would pick "a", but "b" is newer by timestamp
        // and is the one expected.
        DataManager.getInstance().deleteMessage(PEER_UID, "c", false);
        assertEquals("b", DataManager.getInstance().findChat(PEER_UID).getLastMessage().getMessageId());
    }

    @Test
    public void searchMuteBlockAndClearFromTheMenu() {
        ChatTestSupport.message("in1", MessageTypes.RECEIVED_TEXT, "Hi there", false, now);
        ChatActivity chat = ChatTestSupport.open();

        // Searches for "there", which the single message contains, then presses the down arrow;
        // with only one message the test expects the not-found toast.
        shadowOf(chat).clickMenuItem(R.id.search_item);
        ((SearchView) chat.findViewById(R.id.search_view_toolbar)).setQuery("there", true);
        chat.findViewById(R.id.down_arrow_search_toolbar).performClick();
        assertEquals(chat.getString(R.string.not_found), ShadowToast.getTextOfLatestToast());
        // Back leaves search mode before the toolbar menu is used again.
        chat.onBackPressed();

        shadowOf(chat).clickMenuItem(R.id.mute_item);
        assertTrue(DataManager.getInstance().findChat(PEER_UID).isMuted());

        // Block is a toggle: the first click blocks and writes true under blockedUsers, keyed by
        // this user then the peer, and the second click on the same item unblocks; both states are
        // awaited because they land asynchronously.
        shadowOf(chat).clickMenuItem(R.id.block_contact);
        Await.until(() -> DataManager.getInstance().findUserByUid(PEER_UID).isBlocked());
        assertEquals(true, ChatTestSupport.read("blockedUsers/" + me + "/" + PEER_UID));
        shadowOf(chat).clickMenuItem(R.id.block_contact);
        Await.until(() -> !DataManager.getInstance().findUserByUid(PEER_UID).isBlocked());

        shadowOf(chat).clickMenuItem(R.id.clear_chat_item);
        // Clearing asks for confirmation; only after the positive button and the idle below is the
        // chat's message list empty.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DataManager.getInstance().getMessagesOfChat(PEER_UID).isEmpty());
    }
}
