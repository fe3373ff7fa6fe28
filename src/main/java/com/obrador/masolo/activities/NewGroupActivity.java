/*
 * Lets the user pick contacts for a new group or broadcast, or for adding to an existing one when
 * the launching intent carries a "uid". onCreate binds the views and reads that group's or
 * broadcast's current members. It then builds two lists: a searchable list of registered contacts
 * and a horizontal strip of the picks. Selection callbacks from both adapters flow into
 * onSelectionChanged, which keeps newMembers, the strip and the counter text in step and enforces
 * the member limit. The next button either returns the picks as a result or asks for a title,
 * creates the group or broadcast online and opens its chat.
 */
package com.obrador.masolo.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.ForwardContactsAdapter;
import app.adapters.SelectableUserAdapter;
import app.adapters.SelectedUserAdapter;

import com.devlomi.hidely.hidelyviews.HidelyImageView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obrador.masolo.R;
import com.obrador.masolo.model.realms.User;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import store.DataManager;
import app.store.GroupManager;
import app.store.GroupSync;
import app.store.NetworkUtils;

import app.widgets.GroupTitleDialog;

public class NewGroupActivity extends ForwardActivity  implements ForwardContactsAdapter.ForwardSelectionListener, SelectedUserAdapter.SelectedUserListener, ForwardActivity.SearchCallback {


    /**
     * Users picked on this screen, in pick order. This list backs the selected-users strip and is
     * what gets created or returned, so its positions are the ones notified to
     * selectedUsersAdapter.
     */
    List<User> newMembers;
    /**
     * Replaced by a new instance on every query change and when search closes, so code that needs
     * the current list reads this field rather than keeping an older instance.
     */
    SelectableUserAdapter groupAdapter;
    SelectedUserAdapter selectedUsersAdapter;


    private RecyclerView groupRecycler;
    private RecyclerView selectedUsersRecycler;
    private Toolbar toolbar;
    private FloatingActionButton nextFab;
    private boolean isBroadcast;
    private TextView toolbarTitle;
    private TextView addParticipantsText;

    /**
     * All registered contacts, loaded once in init and reused whenever the search text is blank or
     * search is closed.
     */
    RealmResults<User> allUsers;

    //在普通的群中取默认值0
    private int existingMemberCount = 0;

    //针对广播和群组
    List<User> existingMembers;
    private String logTag = NewGroupActivity.class.getName();


    //Create the chat group
    private void createGroup(String title){


        // Not cancelable, so the user cannot act again while the create request is pending. It is
        // dismissed both on the offline path and inside the callback.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The online check runs after the dialog is shown, so the offline branch has to dismiss
        // the dialog itself.
        if (NetworkUtils.isOnline(this)){

            GroupSync.createAndSyncGroup(this, title, newMembers, new GroupSync.SyncCallback() {
                @Override
                public void onSynced(boolean success, String uid) {
                    progressDialog.dismiss();
                    if (!success){
                        Toast.makeText(NewGroupActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                    }else {
                        Intent i = new Intent(NewGroupActivity.this, ChatActivity.class);
                        i.putExtra("uid", uid);
                        startActivity(i);
                        // Finishing here means Back from the new chat does not return to the
                        // picker.
                        NewGroupActivity.this.finish();

                    }
                }
            });

        }else {
            progressDialog.dismiss();
            Toast.makeText(this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Same flow as createGroup but through GroupSync.createBroadcast; on success it likewise opens
     * the new chat by its uid and closes this screen.
     */
    private void createBroadcast(String title){


        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);
        progressDialog.show();

        if (NetworkUtils.isOnline(this)){

            GroupSync.createBroadcast(this, title, newMembers, new GroupSync.BroadcastCallback() {
                @Override
                public void onCreated(boolean success, String uid) {
                    progressDialog.dismiss();
                    if (!success){
                        Toast.makeText(NewGroupActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                    }else {
                        Intent i = new Intent(NewGroupActivity.this, ChatActivity.class);
                        i.putExtra("uid", uid);
                        startActivity(i);
                        NewGroupActivity.this.finish();

                    }
                }
            });

        }else {
            progressDialog.dismiss();
            Toast.makeText(NewGroupActivity.this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
        }


    }

    //设置用户选择列表
    private void setupRecyclers() {
        //设置普通群的initial recycler
        groupAdapter = new SelectableUserAdapter(allUsers, selectedUsers, existingMembers, isBroadcast, true, this, this);
        // The adapter above receives existingMembers, which is still null for a brand-new group or
        // broadcast. The selectedUsers field is passed to every SelectableUserAdapter built here
        // and during search, so ticks carry across result lists.
        groupRecycler.setLayoutManager(new LinearLayoutManager(this));
        groupRecycler.setAdapter(groupAdapter);
        //设置选择联系人显示面板的recycler
        selectedUsersAdapter = new SelectedUserAdapter(newMembers, this, this);
        // Horizontal strip bound to newMembers, so the insert and remove notifications in
        // onSelectionChanged match its positions.
        selectedUsersRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        selectedUsersRecycler.setAdapter(selectedUsersAdapter);

    }



    /**
     * Caps existing members plus picks, and is also shown as the denominator in the counter text.
     */
    private int getMaxUsers() {
        // 写死的群组人数上限
        return 100;
    }

    //筛选之后的显示
    private void updateSelectionUi(int selectedUsersCount) {
        // With zero picks the strip and the next button are hidden, so nothing can be submitted
        // without a selection.
        if (selectedUsersCount == 0) {
            //Set add participants number text
            //如果没有选择的用户显示添加成员，隐藏成员预览界面
            addParticipantsText.setText(getResources().getString(R.string.add_participants));
            selectedUsersRecycler.setVisibility(View.GONE);
            if (nextFab.getVisibility() == View.VISIBLE) nextFab.hide();
        } else {
            if (nextFab.getVisibility() != View.VISIBLE) nextFab.show();
            if (selectedUsersRecycler.getVisibility() != View.VISIBLE)
                selectedUsersRecycler.setVisibility(View.VISIBLE);

            // Example: 3 picks gives "3 of 100". Existing members are not part of this number.
            addParticipantsText.setText(selectedUsersCount + " of " + getMaxUsers());
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_group);

        // Must run first: it installs the toolbar as the action bar configured on the next lines,
        // and it creates allUsers and newMembers, which setupRecyclers uses.
        init();


        //设置ToolBar
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // 建立新的广播或群组的入口
        final String uid = getIntent().getStringExtra("uid");
        // A missing extra defaults to a group.
        isBroadcast = getIntent().getBooleanExtra("isBroadcast", false);


        // 为了广播添加成员
        if (isBroadcast) {
            //Establishing A Broadcast, add recipients
            if (uid != null) {
                toolbarTitle.setText(getResources().getString(R.string.add_recipients));
                toolbarTitle.setText(R.string.add_recipients);

                //Set existing Broadcast Users
                User broadcast = DataManager.getInstance().findUserByUid(uid);
                // Existing recipients are handed to the list adapter and counted toward the member
                // limit.
                existingMembers = broadcast.getBroadcast().listUsers();
                //Existing members count
                existingMemberCount = existingMembers.size();


                //Remove add participants text
                addParticipantsText.setVisibility(View.GONE);

            } else {
                //New Broadcast
                toolbarTitle.setText(getResources().getString(R.string.new_broadcast));
            }
        } else {
            //群组
            if (uid != null) {
                //添加参与者到现有组
                //获取现有的 Group Members

                User group = DataManager.getInstance().findUserByUid(uid);
                existingMembers = group.getGroup().getUsers();
                //Existing members count
                existingMemberCount = existingMembers.size();
                //Sets toolbar title
                toolbarTitle.setText(R.string.add_participants);
                //Removing the add participants text
                addParticipantsText.setVisibility(View.GONE);

            }

        }

        // Must follow the branch above so the adapter receives existingMembers when adding to an
        // existing group or broadcast.
        setupRecyclers();

        nextFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Adding participants to group이면 결과 전송 및 종료
                if (getIntent().hasExtra("uid")) {

                    Intent i = new Intent();
                    // The cast holds because init creates newMembers as an ArrayList. The list is
                    // returned with RESULT_OK under "extra-selected-users".
                    i.putExtra("extra-selected-users", (ArrayList<User>) newMembers);
                    setResult(RESULT_OK, i);
                    finish();

                }else {
                    //新建群组或广播，先输入名称
                    final GroupTitleDialog groupDialog = new GroupTitleDialog(NewGroupActivity.this, "");
                    // Only broadcasts change the dialog's title and hint; groups keep the dialog's
                    // own defaults.
                    if (isBroadcast){

                        groupDialog.setCustomTitle(getResources().getString(R.string.broadcast_name));
                        groupDialog.setHint(getResources().getString(R.string.broadcast_name));

                    }
                    groupDialog.setListener(new GroupTitleDialog.TitleListener() {
                        @Override
                        public void onTitleEntered(String title) {
                            if (isBroadcast){
                                createBroadcast(title);
                            }else {
                                createGroup(title);
                            }
                        }
                    });
                    groupDialog.show();


                }

            }
        });

        //查询更改回调为搜索视图设置
        setSearchCallback(this);

    }

    private void init() {

        toolbar = findViewById(R.id.toolbar_forward);
        selectedUsersRecycler = findViewById(R.id.rv_selected_users_new_group);
        groupRecycler = findViewById(R.id.rv_group);
        nextFab = findViewById(R.id.fab_next);
        toolbarTitle = findViewById(R.id.toolbar_title);
        addParticipantsText = findViewById(R.id.tv_add_participants_tv_toolbar);

        setSupportActionBar(toolbar);

        //return all Registered contacts by default
        allUsers = DataManager.getInstance().getRegisteredContacts();
        newMembers = new ArrayList<>();
    }

    @Override
    public void onSelectionChanged(User user, boolean isAdded) {
        // Read from selectedUsers, not newMembers. The same value drives both the limit check and
        // the counter text.
        int selectedUsersCount = selectedUsers.size();
        // Captured before any change, so on removal notifyItemRemoved gets the position the user
        // held in the strip.
        int index = newMembers.indexOf(user);

        if (isAdded) {
            Log.e(logTag, "100 - " + existingMemberCount + " - " + getMaxUsers());
            //已有成员数加上已选成员数不能超过上限
            if ((selectedUsersCount + existingMemberCount) > getMaxUsers()) {
                Toast.makeText(this, R.string.max_number_of_users_reached, Toast.LENGTH_SHORT).show();
            } else {
                newMembers.add(user);
                selectedUsersAdapter.notifyItemInserted(newMembers.size() - 1);
            }

        } else {
            // 移除取消选择的用户
            newMembers.remove(user);
            selectedUsersAdapter.notifyItemRemoved(index);
        }

        updateSelectionUi(selectedUsersCount);

    }

    @Override
    public void onSearchClosed() {
        // Rebuilds the list over all contacts, dropping any search results while keeping the
        // current selection.
        groupAdapter = new SelectableUserAdapter(allUsers, selectedUsers, existingMembers, isBroadcast, true, this, this);
        groupRecycler.setAdapter(groupAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onUserRemoved(User user) {
        // The row may be off screen. In that case no view holder exists, the tick icon is not
        // touched and only the data is updated.
        RecyclerView.ViewHolder viewHolder = groupRecycler.findViewHolderForAdapterPosition(groupAdapter.getData().indexOf(user));
        HidelyImageView imageView = viewHolder == null ? null : viewHolder.itemView.findViewById(R.id.img_selected);
        if (imageView != null) {
            imageView.hide();
        }
        // Removes the user from the shared selection and redraws the list so the row's tick
        // clears. It then goes through onSelectionChanged, so newMembers, the strip and the
        // counter update the same way as a deselect in the list.
        selectedUsers.remove(user);
        groupAdapter.notifyDataSetChanged();
        onSelectionChanged(user, false);
    }

    @Override
    public void onQueryChanged(String newText) {
        // Whitespace-only text counts as empty and restores the full contact list. Any other text
        // runs a fresh search and a new adapter.
        if (!newText.trim().isEmpty()) {
            RealmResults<User> users = DataManager.getInstance().searchUsers(newText, false);
            groupAdapter = new SelectableUserAdapter(users, selectedUsers, existingMembers, isBroadcast, true, this, this);
            groupRecycler.setAdapter(groupAdapter);
        } else {
            groupAdapter = new SelectableUserAdapter(allUsers, selectedUsers, existingMembers, isBroadcast, true, this, this);
            groupRecycler.setAdapter(groupAdapter);
        }
    }
}
