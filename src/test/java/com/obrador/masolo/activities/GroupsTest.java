package com.obrador.masolo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obrador.masolo.R;
import com.obrador.masolo.model.realms.GroupEvent;
import com.obrador.masolo.model.realms.User;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import app.store.FirebaseRefs;
import app.widgets.InviteSheet;
import store.DataManager;
import testsupport.Await;
import testsupport.Backend;

/** New group and broadcast list from the picker; a group's invite link, opened by another user, joins them. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    @ClassRule
    public static Backend backend = new Backend();

    private String me;

    @Before
    public void setUp() {
        Messenger.clear();
        me = Messenger.signIn("+243810000401");
        Messenger.contact("peerG1", "Dan", "+243810000402");
        Messenger.contact("peerG2", "Eve", "+243810000403");
    }

    /** Picks both contacts, names the list and returns the uid of the chat that opens. */
    private String create(boolean isBroadcast, String title) {
        Intent intent = new Intent().putExtra("isBroadcast", isBroadcast);
        NewGroupActivity picker = Robolectric.buildActivity(NewGroupActivity.class, intent).setup().get();
        for (int i = 0; i < 2; i++) {
            Messenger.row(picker.findViewById(R.id.rv_group), i).findViewById(R.id.container_layout).performClick();
        }
        picker.findViewById(R.id.fab_next).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_group_title)).setText(title);
        Messenger.confirm();
        Intent chat = Messenger.next(picker);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        return chat.getStringExtra("uid");
    }

    @Test
    public void newGroupAndNewBroadcastAreStoredAsTheirKind() {
        String gid = create(false, "Friends");
        assertTrue(DataManager.getInstance().findUserByUid(gid).isGroupBool());
        assertEquals("Friends", Messenger.read(FirebaseRefs.groupsRef.child(gid + "/info/name")));
        assertEquals(Boolean.TRUE, Messenger.read(FirebaseRefs.groupsRef.child(gid + "/users/" + me)));
        assertEquals(Boolean.TRUE, Messenger.read(FirebaseRefs.groupsByUser.child("peerG2/" + gid)));
        assertEquals(3, DataManager.getInstance().findUserByUid(gid).getGroup().getUsers().size());

        String bid = create(true, "News");
        User list = DataManager.getInstance().findUserByUid(bid);
        assertTrue(list.isBroadcastBool());
        assertFalse(list.isGroupBool());
        assertEquals(2, list.getBroadcast().listUsers().size());
        assertEquals("News", Messenger.read(FirebaseRefs.broadcastsRef.child(bid + "/info/name")));
        assertNull(Messenger.read(FirebaseRefs.groupsRef.child(bid)));
    }

    @Test
    public void inviteLinkOpenedByAnotherUserJoinsTheGroup() {
        FirebaseRefs.groupsRef.child("gClub").setValue(Map.of("info", Map.of("name", "Club", "createdBy", "+243810000401"),
                "users", Map.of(me, true, "peerG1", false)));
        Messenger.group("gClub", "Club", Collections.singletonList(DataManager.getInstance().findUserByUid("peerG1")), me);
        ShareGroupLinkActivity share = Robolectric.buildActivity(ShareGroupLinkActivity.class,
                new Intent().putExtra("extra-group-id", "gClub")).setup().get();
        TextView link = share.findViewById(R.id.tv_group_link);
        Await.until(() -> link.getText().toString().startsWith("http://"));

        Messenger.clear();
        String joiner = Messenger.signIn("+243810000404");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link.getText().toString()))).setup().get();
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
        assertEquals(Boolean.FALSE, Messenger.read(FirebaseRefs.groupsRef.child("gClub/users/" + joiner)));
        assertEquals(Boolean.TRUE, Messenger.read(FirebaseRefs.groupsByUser.child(joiner + "/gClub")));
        assertTrue(DataManager.getInstance().findUserByUid("gClub").isGroupBool());
    }

    @Test
    public void adminAddsMemberMakesAdminAndLeaves() {
        FirebaseRefs.groupsRef.child("gTeam/users").updateChildren(Map.of(me, true, "peerG1", false));
        Messenger.group("gTeam", "Team", Collections.singletonList(DataManager.getInstance().findUserByUid("peerG1")), me);

        UserDetailsActivity screen = Robolectric.buildActivity(UserDetailsActivity.class,
                new Intent().putExtra("uid", "gTeam")).setup().get();
        shadowOf(screen).clickMenuItem(R.id.add_participants_item);
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals("gTeam", pick.getStringExtra("uid"));
        ArrayList<User> picked = new ArrayList<>();
        picked.add(DataManager.getInstance().findUserByUid("peerG2"));
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("extra-selected-users", picked));
        Await.until(() -> DataManager.getInstance().findUserByUid("gTeam").getGroup().getUsers().size() == 2);
        assertEquals(Boolean.FALSE, Messenger.read(FirebaseRefs.groupsRef.child("gTeam/users/peerG2")));
        assertTrue(GroupEvent.extractString(
                DataManager.getInstance().findChat("gTeam").getLastMessage().getContent(),
                DataManager.getInstance().findUserByUid("gTeam").getGroup().getUsers()).endsWith("Eve"));

        Messenger.row(screen.findViewById(R.id.rv_participants_user_details), 0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Await.until(() -> DataManager.getInstance().findUserByUid("gTeam").getGroup().getTags().size() == 2);
        assertEquals(Boolean.TRUE, Messenger.read(FirebaseRefs.groupsRef.child("gTeam/users").child(
                DataManager.getInstance().findUserByUid("gTeam").getGroup().getTags().get(1))));

        shadowOf(screen).clickMenuItem(R.id.exit_group_item);
        Await.until(screen::isFinishing);
        assertNull(Messenger.read(FirebaseRefs.groupsRef.child("gTeam/users").child(me)));
    }
}
