package com.obrador.masolo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrador.masolo.R;
import com.obrador.masolo.model.realms.Group3;
import com.obrador.masolo.model.realms.User;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import app.store.FirebaseRefs;
import io.realm.RealmList;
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
        RecyclerView list = picker.findViewById(R.id.rv_group);
        for (int i = 0; i < 2; i++) {
            list.measure(0, 0);
            list.layout(0, 0, 1000, 1000);
            list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.container_layout).performClick();
        }
        picker.findViewById(R.id.fab_next).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_group_title)).setText(title);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] next = new Intent[1];
        Await.until(() -> (next[0] = shadowOf(picker).getNextStartedActivity()) != null);
        assertEquals(ChatActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0].getStringExtra("uid");
    }

    @Test
    public void groupAndBroadcastAreCreatedAsTheirKind() {
        String groupId = create(false, "Family");
        User group = DataManager.getInstance().findUserByUid(groupId);
        assertTrue(group.isGroupBool());
        assertEquals("Family", Messenger.read(FirebaseRefs.groupsRef.child(groupId).child("info").child("name")));
        assertEquals(Boolean.TRUE, Messenger.read(FirebaseRefs.groupsRef.child(groupId).child("users").child(me)));
        assertEquals(3, group.getGroup().getUsers().size());

        String broadcastId = create(true, "News");
        User broadcast = DataManager.getInstance().findUserByUid(broadcastId);
        assertTrue(broadcast.isBroadcastBool());
        assertEquals("News", Messenger.read(FirebaseRefs.broadcastsRef.child(broadcastId).child("info").child("name")));
    }

    @Test
    public void inviteLinkIsSharedAndJoinsAnotherUser() {
        Map<String, Object> info = new HashMap<>();
        info.put("name", "Club");
        info.put("createdBy", me);
        info.put("timestamp", System.currentTimeMillis());
        FirebaseRefs.groupsRef.child("gClub").child("info").setValue(info);
        FirebaseRefs.groupsRef.child("gClub").child("users").child(me).setValue(true);
        FirebaseRefs.users.child(me).child("name").setValue("Owner");
        User club = new User();
        club.setUid("gClub");
        club.setUserName("Club");
        club.setGroupBool(true);
        Group3 details = new Group3();
        details.setGroupId("gClub");
        details.setActive(true);
        details.setUsers(new RealmList<>());
        club.setGroup(details);
        DataManager.getInstance().saveRecord(club);

        ShareGroupLinkActivity share = Robolectric.buildActivity(ShareGroupLinkActivity.class,
                new Intent().putExtra("extra-group-id", "gClub")).setup().get();
        TextView linkView = share.findViewById(R.id.tv_group_link);
        Await.until(() -> linkView.getText().toString().startsWith("http://"));
        String link = linkView.getText().toString();
        share.findViewById(R.id.tv_copy_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        Messenger.clear();
        String joiner = Messenger.signIn("+243810000404");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        Await.until(() -> main.getSupportFragmentManager().findFragmentByTag("invite") != null
                && main.getSupportFragmentManager().findFragmentByTag("invite").getView() != null
                && "Club".equals(((TextView) main.getSupportFragmentManager().findFragmentByTag("invite")
                .getView().findViewById(R.id.tv_group_name)).getText().toString()));
        main.getSupportFragmentManager().findFragmentByTag("invite").getView()
                .findViewById(R.id.btn_join_group).performClick();
        Intent[] next = new Intent[1];
        Await.until(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals("gClub", next[0].getStringExtra("uid"));
        assertEquals(Boolean.FALSE, Messenger.read(FirebaseRefs.groupsRef.child("gClub").child("users").child(joiner)));
        assertTrue(DataManager.getInstance().findUserByUid("gClub").isGroupBool());
    }

    @Test
    public void adminAddsMemberMakesAdminAndLeaves() {
        FirebaseRefs.groupsRef.child("gTeam").child("users").child(me).setValue(true);
        FirebaseRefs.groupsRef.child("gTeam").child("users").child("peerG1").setValue(false);
        User team = new User();
        team.setUid("gTeam");
        team.setUserName("Team");
        team.setGroupBool(true);
        Group3 details = new Group3();
        details.setGroupId("gTeam");
        details.setActive(true);
        details.setUsers(java.util.Collections.singletonList(DataManager.getInstance().findUserByUid("peerG1")));
        RealmList<String> admins = new RealmList<>();
        admins.add(me);
        details.setTags(admins);
        team.setGroup(details);
        DataManager.getInstance().saveRecord(team);
        DataManager.getInstance().createChatForUser(DataManager.getInstance().findUserByUid("gTeam"));

        UserDetailsActivity screen = Robolectric.buildActivity(UserDetailsActivity.class,
                new Intent().putExtra("uid", "gTeam")).setup().get();
        shadowOf(screen).clickMenuItem(R.id.add_participants_item);
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals("gTeam", pick.getStringExtra("uid"));
        java.util.ArrayList<User> picked = new java.util.ArrayList<>();
        picked.add(DataManager.getInstance().findUserByUid("peerG2"));
        shadowOf(screen).receiveResult(pick, android.app.Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("extra-selected-users", picked));
        Await.until(() -> DataManager.getInstance().findUserByUid("gTeam").getGroup().getUsers().size() == 2);
        assertEquals(Boolean.FALSE, Messenger.read(FirebaseRefs.groupsRef.child("gTeam/users/peerG2")));
        assertTrue(com.obrador.masolo.model.realms.GroupEvent.extractString(
                DataManager.getInstance().findChat("gTeam").getLastMessage().getContent(),
                DataManager.getInstance().findUserByUid("gTeam").getGroup().getUsers()).endsWith("Eve"));

        RecyclerView members = screen.findViewById(R.id.rv_participants_user_details);
        members.measure(0, 0);
        members.layout(0, 0, 1000, 1000);
        members.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        androidx.appcompat.app.AlertDialog actions = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        actions.getListView().performItemClick(null, 0, 0);
        Await.until(() -> DataManager.getInstance().findUserByUid("gTeam").getGroup().getTags().size() == 2);
        assertEquals(Boolean.TRUE, Messenger.read(FirebaseRefs.groupsRef.child("gTeam/users").child(
                DataManager.getInstance().findUserByUid("gTeam").getGroup().getTags().get(1))));

        shadowOf(screen).clickMenuItem(R.id.exit_group_item);
        Await.until(screen::isFinishing);
        assertEquals(null, Messenger.read(FirebaseRefs.groupsRef.child("gTeam/users").child(me)));
    }
}
