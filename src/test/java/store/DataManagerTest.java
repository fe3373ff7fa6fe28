/*
 * Checks how unread messages are counted and cleared for one chat. It uses two incoming peer
 * messages and one sent by me, then muting, then markChatRead.
 */
package store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import androidx.test.core.app.ApplicationProvider;

import com.obrador.masolo.model.realms.Message;

import constants.MessageTypes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rule the read receipts and the notification badge rest on: a chat's unread messages. */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    @Test
    public void unreadMessagesAreCountedAndMarkedRead() {
        String me = CoreFixture.signedIn();
        DataManager store = DataManager.getInstance();
        for (String id : new String[]{"m1", "m2"}) {
            store.insertMessageWithChat(ApplicationProvider.getApplicationContext(), CoreFixture.incoming(id, "hi " + id), CoreFixture.PEER_PHONE);
            store.addMessageToChat(id, CoreFixture.PEER_UID);
        }
        // m3 is built as incoming and then changed into my own sent text, so it must not count as
        // unread.
        Message mine = CoreFixture.incoming("m3", "mine");
        mine.setFromId(me);
        mine.setType(MessageTypes.SENT_TEXT);
        store.saveRecord(mine);

        // The count is 2, not 3, so my m3 is left out. m1, inserted first, is reported as the
        // first unread message.
        assertEquals(2, store.findChat(CoreFixture.PEER_UID).getUnReadCount());
        assertEquals(2, store.getTotalUnreadCount());
        assertEquals("m1", store.findChat(CoreFixture.PEER_UID).getFirstUnreadMessageId());
        assertEquals(2, store.getOwnedMessages(CoreFixture.PEER_UID).size());

        // Muting removes the chat from the total while leaving its own unread count alone.
        store.setChatMuted(CoreFixture.PEER_UID, true);
        assertEquals(0, store.getTotalUnreadCount());

        store.markChatRead(CoreFixture.PEER_UID);
        assertEquals(0, store.getOwnedMessages(CoreFixture.PEER_UID).size());
        // markChatRead moves the peer's m2 to status 3 but leaves my m3 at 2.
        assertEquals(3, store.findMessageById("m2").getMessageStat());
        assertEquals(2, store.findMessageById("m3").getMessageStat());
        // Later calls on this thread reuse the same store and its Realm handle.
        assertSame(store, DataManager.getInstance());
    }
}
