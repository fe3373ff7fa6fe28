/*
 * Drives the group and broadcast screens under Robolectric against a shared test backend, and
 * checks both the local store read through DataManager and the Firebase paths those screens write.
 * Each test starts from setUp, which leaves me signed in with dan and eve as contacts. Helpers
 * build one activity at a time and read results back through list rows, started intents and
 * database reads. To act as another member, a test clears the session and signs in again, so later
 * checks see only what that account can load from the server and pushes.
 */
package com.obrador.masolo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.obrador.masolo.R;
import com.obrador.masolo.job.SyncContactsJobTest;
import com.obrador.masolo.model.realms.GroupEvent;
import com.obrador.masolo.model.realms.User;
import com.theartofdev.edmodo.cropper.CropImage;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.store.FirebaseRefs;
import app.store.GroupManager;
import app.store.JobSchedulerHolder;
import app.store.ServiceLauncher;
import app.store.UserSession;
import app.widgets.InviteSheet;
import backend.PushRelay;
import store.CoreFixture;
import store.DataManager;
import testsupport.Await;
import testsupport.Backend;

/**
 * New group and broadcast list from the picker, whose messages reach the other members, and the group's row in
 * their chat lists before anyone writes; a group's invite link, opened by another user, joins them; an admin adds
 * a contact found by contact sync; an open group chat follows the group's changes, and a group photo chosen in the
 * app loads.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    /**
     * As a class rule, one Backend serves every test in the class; it is set up once before the
     * first test and torn down after the last.
     */
    @ClassRule
    public static Backend backend = new Backend();

    /**
     * As a plain rule, a new PushRelay wraps each test method.
     */
    @Rule
    public PushRelay push = new PushRelay();

    /**
     * Uids returned by sign-in; me is reassigned in adminAddsMemberMakesAdminAndLeaves after
     * another account has signed in.
     */
    private String me, dan, eve;

    @Before
    public void setUp() {
        // Runs before any sign-in so each test's accounts start from the same state.
        Messenger.clear();
        dan = Messenger.signIn("+243810000402");
        eve = Messenger.signIn("+243810000403");
        // me signs in last, so the session the tests act in is me's; the earlier sign-ins only
        // supply uids for dan and eve.
        me = Messenger.signIn("+243810000401");
        // These two contacts are the picker's rows 0 and 1 that create clicks.
        Messenger.contact(dan, "Dan", "+243810000402");
        Messenger.contact(eve, "Eve", "+243810000403");
    }

    /** Picks both contacts, names the list and returns the uid of the chat that opens. */
    private String create(boolean isBroadcast, String title) {
        // The isBroadcast extra picks the flow; newGroupAndNewBroadcastAreStoredAsTheirKind shows
        // false stores a group and true a broadcast list.
        Intent intent = new Intent().putExtra("isBroadcast", isBroadcast);
        NewGroupActivity picker = Robolectric.buildActivity(NewGroupActivity.class, intent).setup().get();
        // Clicks rows 0 and 1, which are both contacts from setUp.
        for (int i = 0; i < 2; i++) {
            Messenger.row(picker.findViewById(R.id.rv_group), i).findViewById(R.id.container_layout).performClick();
        }
        // fab_next opens the title dialog, which is reached as the latest dialog because no other
        // dialog is shown in between.
        picker.findViewById(R.id.fab_next).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_group_title)).setText(title);
        // After confirming, the picker's next started activity must be ChatActivity, and its uid
        // extra is the new group or list id returned to the caller.
        Messenger.confirm();
        Intent chat = Messenger.next(picker);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        return chat.getStringExtra("uid");
    }

    /**
     * Opens the chat for uid, types text and clicks record_button, which sends when text is
     * present, then runs pending jobs so the send work has finished before the caller checks
     * anything.
     */
    private static ChatActivity send(String uid, String text) {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("uid", uid)).setup().get();
        ((EditText) chat.findViewById(R.id.et_message)).setText(text);
        chat.findViewById(R.id.record_button).performClick();
        ChatTestSupport.runJobs();
        return chat;
    }

    private static String lastText(ChatActivity chat) {
        // The last row is at itemCount - 1; with three messages that is row 2.
        RecyclerView.ViewHolder row = ChatTestSupport.row(chat, chat.<RecyclerView>findViewById(R.id.recycler_chat).getAdapter().getItemCount() - 1);
        return ((TextView) row.itemView.findViewById(R.id.tv_message_content)).getText().toString();
    }

    /** Taps the Friends group's avatar in the chat list, lets its photo dialog load, then opens the group's chat. */
    private static ChatActivity chatAfterPhoto(MainActivity main, String gid) {
        // Matches rows by their shown name, so the group is found whatever its position in the
        // list.
        RecyclerView chats = main.findViewById(R.id.rv_chats);
        for (int i = 0; i < chats.getAdapter().getItemCount(); i++) {
            View row = Messenger.row(chats, i);
            if ("Friends".contentEquals(((TextView) row.findViewById(R.id.tv_name)).getText())) row.findViewById(R.id.user_photo).performClick();
        }
        // The avatar click's started intent is reused to build ProfilePhotoDialog, so the photo
        // dialog runs its load before the chat is opened.
        Robolectric.buildActivity(ProfilePhotoDialog.class, Messenger.next(main)).setup();
        return Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("uid", gid)).setup().get();
    }

    /** The given text of every row in the chat list. */
    private static Set<String> rowTexts(RecyclerView chats, int textId) {
        // A set, so equal texts collapse and order is lost; callers only test membership.
        Set<String> texts = new HashSet<>();
        for (int i = 0; i < chats.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) Messenger.row(chats, i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private static boolean photoMenuOffersEdit(String uid) {
        // The edit item's visibility shows whether the signed-in user may change this uid's photo:
        // true for a group me created, false for another user or for a group seen by a plain
        // member.
        ProfilePhotoActivity photo = Robolectric.buildActivity(ProfilePhotoActivity.class, new Intent().putExtra("uid", uid)).setup().get();
        return shadowOf(photo).getOptionsMenu().findItem(R.id.edit_profile_item).isVisible();
    }

    @Test
    public void newGroupAndNewBroadcastAreStoredAsTheirKind() {
        String gid = create(false, "Friends");
        // A group keeps 3 users locally: me plus the two picked contacts.
        assertTrue(DataManager.getInstance().findUserByUid(gid).isGroupBool());
        assertEquals("Friends", Messenger.read(FirebaseRefs.groupsRef.child(gid + "/info/name")));
        // The creator is stored as true under the group's users, while members that join or are
        // added show false in the other tests.
        assertEquals(Boolean.TRUE, Messenger.read(FirebaseRefs.groupsRef.child(gid + "/users/" + me)));
        assertEquals(Boolean.TRUE, Messenger.read(FirebaseRefs.groupsByUser.child(eve + "/" + gid)));
        assertEquals(3, DataManager.getInstance().findUserByUid(gid).getGroup().getUsers().size());

        // A broadcast list holds only the 2 picked contacts, is named under broadcastsRef and
        // leaves nothing under groupsRef for its id.
        String bid = create(true, "News");
        User list = DataManager.getInstance().findUserByUid(bid);
        assertTrue(list.isBroadcastBool());
        assertFalse(list.isGroupBool());
        assertEquals(2, list.getBroadcast().listUsers().size());
        assertEquals("News", Messenger.read(FirebaseRefs.broadcastsRef.child(bid + "/info/name")));
        assertNull(Messenger.read(FirebaseRefs.groupsRef.child(bid)));
    }

    /** A contact picked, then taken out of the picked strip while a search shows only the other contact: nobody stays picked. */
    @Test
    public void pickedContactIsTakenOutOfTheStripDuringASearch() {
        // Built without extras, so the picker runs in its default mode.
        NewGroupActivity picker = Robolectric.buildActivity(NewGroupActivity.class).setup().get();
        // Picks contact 1, then searches for contact 0's name, so the list shows only the unpicked
        // contact while the strip still shows the picked one at position 0.
        Messenger.row(picker.findViewById(R.id.rv_group), 1).findViewById(R.id.container_layout).performClick();
        picker.onQueryChanged(((TextView) Messenger.row(picker.findViewById(R.id.rv_group), 0).findViewById(R.id.tv_name)).getText().toString());
        RecyclerView strip = picker.findViewById(R.id.rv_selected_users_new_group);
        // Deleting from the strip must unpick the contact even though it is not in the filtered
        // list; the strip then has 0 items.
        Messenger.row(strip, 0).findViewById(R.id.delete_selected_user_group_layout).performClick();
        assertEquals(0, strip.getAdapter().getItemCount());
    }

    @Test
    public void groupMessageAndBroadcastReachTheOtherMembers() {
        // Gives me a name and phone under users before anything is sent.
        FirebaseRefs.users.child(me).setValue(Map.of("name", "Ann", "phone", "+243810000401"));
        String gid = create(false, "Friends");
        assertTrue(photoMenuOffersEdit(gid));
        send(gid, "Hi all");
        send(create(true, "News"), "Read the news");
        // me's own copy of the group chat ends with the group message after the photo dialog has
        // loaded.
        assertEquals("Hi all", lastText(chatAfterPhoto(Robolectric.buildActivity(MainActivity.class).setup().get(), gid)));

        // Switches to dan, who must get both messages from the server and pushes.
        Messenger.clear();
        Messenger.signIn("+243810000402");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView chats = main.findViewById(R.id.rv_chats);
        // Waits until dan's chat list shows both texts as last messages, one from the group row
        // and one from the broadcast.
        Await.until(() -> rowTexts(chats, R.id.tv_last_message).containsAll(Set.of("Hi all", "Read the news")));
        assertEquals("Friends", DataManager.getInstance().findUserByUid(gid).getUserName());
        // dan is a plain member, so the group's photo edit item is hidden for him.
        assertFalse(photoMenuOffersEdit(gid));
        assertEquals("Hi all", lastText(chatAfterPhoto(main, gid)));
        // The broadcast reaches dan as a one-to-one chat with me, keyed by me's uid.
        assertEquals("Read the news", lastText(Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("uid", me)).setup().get()));
    }

    @Test
    public void inviteLinkOpenedByAnotherUserJoinsTheGroup() {
        // Writes gClub directly to the server, with the true and false member values the app
        // writes for creator and plain member.
        FirebaseRefs.groupsRef.child("gClub").setValue(Map.of("info", Map.of("name", "Club", "createdBy", "+243810000401"),
                "users", Map.of(me, true, dan, false)));
        // Stores the same group locally so ShareGroupLinkActivity can find it.
        Messenger.group("gClub", "Club", Collections.singletonList(DataManager.getInstance().findUserByUid(dan)), me);
        ShareGroupLinkActivity share = Robolectric.buildActivity(ShareGroupLinkActivity.class,
                new Intent().putExtra("extra-group-id", "gClub")).setup().get();
        TextView link = share.findViewById(R.id.tv_group_link);
        Await.until(() -> link.getText().toString().startsWith("http://"));

        // Switches to a fourth account that is in no group.
        Messenger.clear();
        String joiner = Messenger.signIn("+243810000404");
        // Opens the link as a VIEW intent on MainActivity, which shows an invite sheet tagged
        // "invite".
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link.getText().toString()))).setup().get();
        // The sheet and its dialog may not exist yet, so each poll null-checks both before reading
        // the group name.
        Await.until(() -> {
            InviteSheet sheet = (InviteSheet) main.getSupportFragmentManager().findFragmentByTag("invite");
            TextView name = sheet == null || sheet.getDialog() == null ? null : sheet.getDialog().findViewById(R.id.tv_group_name);
            return name != null && "Club".contentEquals(name.getText());
        });
        ((InviteSheet) main.getSupportFragmentManager().findFragmentByTag("invite")).getDialog()
                .findViewById(R.id.btn_join_group).performClick();
        Intent chat = Messenger.next(main);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("gClub", chat.getStringExtra("uid"));
        // The joiner is stored as a plain member (false) under the group, and the group is listed
        // under the joiner in groupsByUser.
        assertEquals(Boolean.FALSE, Messenger.read(FirebaseRefs.groupsRef.child("gClub/users/" + joiner)));
        assertEquals(Boolean.TRUE, Messenger.read(FirebaseRefs.groupsByUser.child(joiner + "/gClub")));
        assertTrue(DataManager.getInstance().findUserByUid("gClub").isGroupBool());
    }

    @Test
    public void adminAddsMemberMakesAdminAndLeaves() throws Exception {
        // Bob, in my address book, set up the app on his phone; contact sync finds him.
        String bob = Messenger.signIn("+243810000002");
        // Completes setup as Bob so that a Bob user exists on the server for contact sync to find.
        Activity setup = Robolectric.buildActivity(com.obrador.masolo.activities.setup.SetupUserActivity.class).setup().get();
        ((EditText) setup.findViewById(R.id.usernameInput)).setText("bob");
        ((EditText) setup.findViewById(R.id.displayNameInput)).setText("Bob");
        setup.findViewById(R.id.nextButton).performClick();
        // Waits for setup to finish before switching back to me.
        Await.until(UserSession::isUserSetupDone);
        me = Messenger.signIn("+243810000401");
        // Installs the test contacts provider, and cancels scheduled jobs so that only the jobs
        // queued by syncContacts run.
        Robolectric.setupContentProvider(SyncContactsJobTest.Contacts.class, ContactsContract.AUTHORITY);
        JobSchedulerHolder.getScheduler().cancelAll();
        ServiceLauncher.syncContacts(setup);
        CoreFixture.runJobs();
        // me as true and dan as false on the server match the local group stored next.
        FirebaseRefs.groupsRef.child("gTeam").updateChildren(Map.of("users/" + me, true, "users/" + dan, false));
        Robolectric.buildActivity(ProfilePhotoDialog.class, new Intent().putExtra("uid", bob)).setup();
        Messenger.group("gTeam", "Team", Collections.singletonList(DataManager.getInstance().findUserByUid(dan)), me);
        // me created gTeam, so the edit item shows for it but not for the plain user dan.
        assertTrue(photoMenuOffersEdit("gTeam"));
        assertFalse(photoMenuOffersEdit(dan));

        UserDetailsActivity screen = Robolectric.buildActivity(UserDetailsActivity.class,
                new Intent().putExtra("uid", "gTeam")).setup().get();
        shadowOf(screen).clickMenuItem(R.id.add_participants_item);
        // The add-participants item must start the picker with the group id as its uid extra.
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals("gTeam", pick.getStringExtra("uid"));
        NewGroupActivity picker = Robolectric.buildActivity(NewGroupActivity.class, pick).setup().get();
        // Row 0 is the only contact picked; the later check on Bob's entry shows it is Bob.
        Messenger.row(picker.findViewById(R.id.rv_group), 0).findViewById(R.id.container_layout).performClick();
        picker.findViewById(R.id.fab_next).performClick();
        // Robolectric does not deliver results by itself, so the picker's result intent is handed
        // back to the details screen here.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // Waits for the local member list to reach 2 after the add.
        Await.until(() -> DataManager.getInstance().findUserByUid("gTeam").getGroup().getUsers().size() == 2);
        assertEquals(Boolean.FALSE, Messenger.read(FirebaseRefs.groupsRef.child("gTeam/users").child(bob)));
        // The group's last message is an add event whose text, resolved against the group's users,
        // ends with the added member's name "Bob".
        assertTrue(GroupEvent.extractString(
                DataManager.getInstance().findChat("gTeam").getLastMessage().getContent(),
                DataManager.getInstance().findUserByUid("gTeam").getGroup().getUsers()).endsWith("Bob"));

        // A long press on participant row 0 opens a list dialog, and item 0 makes that participant
        // an admin.
        Messenger.row(screen.findViewById(R.id.rv_participants_user_details), 0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Tags reaching 2 means a second admin; the uid at index 1 must now be true on the server.
        Await.until(() -> DataManager.getInstance().findUserByUid("gTeam").getGroup().getTags().size() == 2);
        assertEquals(Boolean.TRUE, Messenger.read(FirebaseRefs.groupsRef.child("gTeam/users").child(
                DataManager.getInstance().findUserByUid("gTeam").getGroup().getTags().get(1))));

        // Leaving finishes the screen and removes me's entry from the group's users.
        shadowOf(screen).clickMenuItem(R.id.exit_group_item);
        Await.until(screen::isFinishing);
        assertNull(Messenger.read(FirebaseRefs.groupsRef.child("gTeam/users").child(me)));
    }

    @Test
    public void newGroupHasItsRowInTheOtherMembersListBeforeAnyoneWrites() {
        // Creates the group as me, then switches to dan, who has sent and received nothing in it.
        String gid = create(false, "Picnic");
        Messenger.clear();
        Messenger.signIn("+243810000402");
        RecyclerView chats = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.rv_chats);
        // Runs jobs on every poll so the work that adds the group's row can complete while
        // waiting.
        Await.until(() -> {
            ChatTestSupport.runJobs();
            return rowTexts(chats, R.id.tv_name).contains("Picnic");
        });
        assertEquals("Hi", lastText(send(gid, "Hi")));
    }

    @Test
    public void openGroupChatFollowsRemovalAndRenameMadeWhileAway() {
        String gid = create(false, "Friends");
        // Renames the group and removes me on the server before the chat opens, so the screen must
        // catch up on load.
        FirebaseRefs.groupsRef.child(gid).child("info/name").setValue("Book club");
        FirebaseRefs.groupsRef.child(gid).child("users").child(me).removeValue();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("uid", gid)).setup().get();
        TextView cantSend = chat.findViewById(R.id.tv_cant_send_messages);
        TextView name = chat.findViewById(R.id.user_name_toolbar_chat_activity);
        Await.until(() -> "Book club".contentEquals(name.getText()));
        // Having been removed, me sees the can't-send notice and loses the typing area.
        assertEquals(View.VISIBLE, cantSend.getVisibility());
        assertEquals(chat.getString(R.string.you_cant_send_messages_to_group), cantSend.getText().toString());
        assertEquals(View.GONE, chat.findViewById(R.id.typing_layout_container).getVisibility());
    }

    /** A broadcast list loaded from the server holds the member fetched from it as well as the one stored here. */
    @Test
    public void broadcastListLoadedFromTheServerHoldsEveryMember() {
        // Carl exists only on the server, not as a local contact.
        FirebaseRefs.users.child("-Ncarl").setValue(Map.of("name", "Carl", "phone", "+243810000404"));
        FirebaseRefs.broadcastsRef.child("list1").setValue(Map.of("info", Map.of("name", "Family", "timestamp", 1L),
                "users", Map.of("-Ncarl", true, eve, true, me, true)));
        // A one-element array so the callback lambda can set the flag.
        boolean[] loaded = {false};
        GroupManager.loadGroup("list1", (success, groupId) -> loaded[0] = true);
        Await.until(() -> loaded[0]);
        // Idles the main looper so work posted after the load callback finishes before the count
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Two members, Carl and eve: me is not counted in its own list, as in the broadcast
        // created through the picker.
        assertEquals(2, DataManager.getInstance().findUserByUid("list1").getBroadcast().listUsers().size());
    }

    @Test
    public void groupPhotoChosenInTheAppLoadsInItsDialogAndScreen() throws Exception {
        String gid = create(false, "Friends");
        // A 32x32 PNG in the cache stands as the cropper's output file.
        File cropped = new File(RuntimeEnvironment.getApplication().getCacheDir(), "group.png");
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ProfilePhotoActivity photo = Robolectric.buildActivity(ProfilePhotoActivity.class, new Intent().putExtra("uid", gid)).setup().get();
        // The edit item starts the cropper; its result is fed back with the same file as both the
        // original and cropped uri.
        shadowOf(photo).clickMenuItem(R.id.edit_profile_item);
        shadowOf(photo).receiveResult(shadowOf(photo).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra(
                CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(Uri.fromFile(cropped), Uri.fromFile(cropped), null)));
        // The image_changed toast marks the end of the upload.
        Await.until(() -> photo.getString(R.string.image_changed).equals(ShadowToast.getTextOfLatestToast()));

        ImageView dialogView = Robolectric.buildActivity(ProfilePhotoDialog.class, new Intent().putExtra("uid", gid)).setup().get()
                .findViewById(R.id.image_view_user_profile_dialog);
        ImageView screenView = Robolectric.buildActivity(ProfilePhotoActivity.class, new Intent().putExtra("uid", gid)).setup().get()
                .findViewById(R.id.profile_full_screen);
        // Both views load their image asynchronously, so the test waits until each has a drawable.
        Await.until(() -> dialogView.getDrawable() != null && screenView.getDrawable() != null);
    }
}
