/*
 * Checks MainActivity's pager tabs, new-chat button, menu items and chat list, including search,
 * selection, mute and delete. setUp signs in me, stores Alice as contact peerMain and builds the
 * screen, keeping its controller so a test can pause and resume it. Messages reach the list either
 * through a push handed to FCMRegistrationService or through chats created directly in
 * DataManager, with Realm timestamps setting their order.
 */
package com.obrador.masolo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.RemoteMessage;
import com.obrador.masolo.R;
import com.obrador.masolo.services.FCMRegistrationService;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.adapters.TabsPagerAdapter;
import app.fragments.StatusFragment;
import app.fragments.TransactionsFragment;
import app.store.FirebaseRefs;
import app.store.UserSession;
import io.realm.Realm;
import store.DataManager;
import testsupport.Await;
import testsupport.Backend;

/** The main screen: its tabs (statuses and transactions both reachable), buttons and menu; the chat list. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * One Backend is shared by every test in the class and set up once.
     */
    @ClassRule
    public static Backend backend = new Backend();

    /**
     * Kept besides main so a test can drive lifecycle steps such as pause and resume.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private String me;

    @Before
    public void setUp() {
        Messenger.clear();
        me = Messenger.signIn("+243810000201");
        Messenger.contact("peerMain", "Alice", "+243810000202");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    /**
     * Looked up again on every call because the list rebinds its rows as data changes.
     */
    private View firstRow() {
        return Messenger.row(main.findViewById(R.id.rv_chats), 0);
    }

    @Test
    public void tabsButtonsAndMenuOpenTheirScreens() {
        ViewPager pager = main.findViewById(R.id.view_pager);
        TabsPagerAdapter tabs = (TabsPagerAdapter) pager.getAdapter();
        // Four tabs, with transactions at index 1 and statuses at index 3.
        assertEquals(4, tabs.getCount());
        assertTrue(tabs.getItem(1) instanceof TransactionsFragment);
        assertTrue(tabs.getItem(3) instanceof StatusFragment);

        // On the first tab the button starts a new chat.
        main.findViewById(R.id.open_new_chat_fab).performClick();
        assertEquals(NewChatActivity.class.getName(), Messenger.next(main).getComponent().getClassName());

        // The button is hidden on the transactions tab and shown again on the statuses tab, where
        // it opens the camera with isStatus set.
        pager.setCurrentItem(1);
        Await.until(() -> main.findViewById(R.id.open_new_chat_fab).getVisibility() == View.GONE);
        pager.setCurrentItem(3);
        Await.until(() -> main.findViewById(R.id.open_new_chat_fab).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.open_new_chat_fab).performClick();
        Intent camera = Messenger.next(main);
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertTrue(camera.getBooleanExtra("isStatus", false));

        // The broadcast item opens the picker with isBroadcast true, and the group item opens the
        // same picker.
        shadowOf(main).clickMenuItem(R.id.new_broadcast_item);
        Intent broadcast = Messenger.next(main);
        assertEquals(NewGroupActivity.class.getName(), broadcast.getComponent().getClassName());
        assertTrue(broadcast.getBooleanExtra("isBroadcast", false));
        shadowOf(main).clickMenuItem(R.id.new_group_item);
        assertEquals(NewGroupActivity.class.getName(), Messenger.next(main).getComponent().getClassName());
    }

    @Test
    public void incomingMessageIsListedThenMutedAndDeleted() {
        // The data fields of an incoming text push from Alice, carrying the current time as its
        // timestamp.
        RemoteMessage push = new RemoteMessage.Builder("app")
                .addData("messageId", "m-main-1").addData("fromId", "peerMain")
                .addData("fromPhone", "+243810000202").addData("type", "1")
                .addData("content", "Hello from Alice").addData("timestamp", "" + System.currentTimeMillis())
                .build();
        // The push is handed straight to the service's handler, as if it had been delivered.
        Robolectric.setupService(FCMRegistrationService.class).onMessageReceived(push);

        View row = firstRow();
        // The sender is the stored contact, named as contact sync stored it.
        assertEquals("Alice", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Hello from Alice", ((TextView) row.findViewById(R.id.tv_last_message)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.count_unread_badge)).getText().toString());

        // The other user types: the row says so instead of the last message.
        controller.pause().resume();
        // After the pause and resume above, a state of 1 at chatStates/peerMain/me makes Alice's
        // row show the typing text.
        FirebaseRefs.chatStates.child("peerMain").child(me).setValue(1);
        TextView typing = firstRow().findViewById(R.id.tv_typing_stat);
        Await.until(() -> typing.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.typing), typing.getText().toString());

        SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.search_item).getActionView();
        // Search filters the list by name: "Bob" leaves 0 rows, the prefix "Ali" leaves 1, and an
        // empty query restores the list for the steps below.
        search.setQuery("Bob", false);
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.rv_chats)).getAdapter().getItemCount());
        search.setQuery("Ali", false);
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.rv_chats)).getAdapter().getItemCount());
        search.setQuery("", false);

        // A long press enters selection mode, and mute then marks the stored chat as muted.
        firstRow().findViewById(R.id.container_layout).performLongClick();
        assertTrue(main.isInSelectionMode());
        shadowOf(main).clickMenuItem(R.id.menu_item_mute);
        assertTrue(DataManager.getInstance().findChat("peerMain").isMuted());

        firstRow().findViewById(R.id.container_layout).performLongClick();
        shadowOf(main).clickMenuItem(R.id.menu_item_delete);
        // Deleting asks for confirmation, and the chat is removed asynchronously.
        Messenger.confirm();
        Await.until(() -> DataManager.getInstance().findChat("peerMain") == null);
    }

    @Test
    public void chatLongPressedInSearchResultsIsTheOneDeleted() {
        Messenger.contact("peerBob", "Bob", "+243810000203");
        DataManager.getInstance().createChatForUser(DataManager.getInstance().findUserByUid("peerMain"));
        // Both chats exist locally, so the full list has two rows.
        DataManager.getInstance().createChatForUser(DataManager.getInstance().findUserByUid("peerBob"));
        // Bob's chat is the newer one, so it comes first in the full list.
        Realm realm = Realm.getDefaultInstance();
        // Timestamps are set inside a Realm write transaction because managed objects can only be
        // changed in one; Bob's later "2000" puts him first.
        realm.beginTransaction();
        DataManager.getInstance().findChat("peerMain").setLastMessageTimestamp("1000");
        DataManager.getInstance().findChat("peerBob").setLastMessageTimestamp("2000");
        realm.commitTransaction();

        SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.search_item).getActionView();
        // Filtered to Alice, the single row 0 is Alice's, although row 0 of the full list is
        // Bob's.
        search.setQuery("Alice", false);
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.rv_chats)).getAdapter().getItemCount());
        firstRow().findViewById(R.id.container_layout).performLongClick();
        shadowOf(main).clickMenuItem(R.id.menu_item_delete);
        Messenger.confirm();
        // Waits for either chat to go, then checks Bob's remains, so the deleted chat is the row
        // shown in the search results.
        Await.until(() -> DataManager.getInstance().findChat("peerMain") == null
                || DataManager.getInstance().findChat("peerBob") == null);
        assertNotNull(DataManager.getInstance().findChat("peerBob"));
    }

    /** A user yet to subscribe, whose main screen is opened with extras of another kind, gets the screen and the subscription offer. */
    @Test
    public void unsubscribedUserOpenedWithOtherExtrasIsOfferedTheSubscription() {
        // Stores both session values before main is built with a uid extra instead of a link.
        UserSession.putValue("codeidd", "C1PR");
        UserSession.putValue("partyid", "P1");
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("uid", "peerMain")).setup();
        // The subscription offer is recognized as a shown dialog holding R.id.ivName.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(R.id.ivName) != null));
    }
}
