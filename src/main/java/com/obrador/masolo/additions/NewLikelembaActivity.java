/*
 * Lets the user pick contacts for a new group (saved as a likelemba), a new broadcast, or
 * additions to an existing one, using ForwardActivity's selectedUsers list and search.
 * SelectableUserAdapter lists the contacts and reports taps to onSelectionChanged. That method
 * copies accepted picks into selectedUsers2 for the horizontal strip and updates the header and
 * the button. With a "uid" extra, the button returns selectedUsers2 as the activity result.
 * Without one, it asks for a title and creates a broadcast through GroupManager or a group through
 * GroupSync, then opens ChatActivity or CreateLikelembaActivity. Search swaps in a new adapter
 * over the matching users that shares the same selection lists.
 */
package com.obrador.masolo.additions;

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
import com.obrador.masolo.activities.ChatActivity;
import com.obrador.masolo.activities.ForwardActivity;
import com.obrador.masolo.activities.NewGroupActivity;
import com.obrador.masolo.model.realms.User;

import store.DataManager;
import app.store.GroupManager;
import app.store.GroupSync;
import app.store.NetworkUtils;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import app.widgets.GroupTitleDialog;

public class NewLikelembaActivity extends ForwardActivity implements ForwardContactsAdapter.ForwardSelectionListener, SelectedUserAdapter.SelectedUserListener, ForwardActivity.SearchCallback {
    private RecyclerView groupList;
    private RecyclerView selectedUsersList;
    private TextView addParticipantsText, titleText;
    private FloatingActionButton fab;
    /**
     * Users accepted into the strip, in the order they were picked; this list is what gets
     * returned or passed on.
     */
    List<User> selectedUsers2;
    SelectedUserAdapter selectedAdapter;
    /**
     * Registered contacts loaded in init; shown whenever the search query is blank or search
     * closes.
     */
    RealmResults<User> allUsers;
    SelectableUserAdapter userAdapter;
    /**
     * Members already in the broadcast or group named by the uid extra; it stays null when no uid
     * is given and is passed to every adapter built here.
     */
    List<User> existingMembers;

    private boolean isBroadcast;
    /**
     * Counts existing members toward the cap in onSelectionChanged; it stays 0 when creating
     * something new.
     */
    private int existingCount = 0;
    private Toolbar toolbar;
    private String logTag = NewGroupActivity.class.getName();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a progress dialog the user cannot cancel; it is dismissed both in the callback and in
     * the offline branch, so it never stays up. On success the new broadcast's chat opens and this
     * screen closes.
     */
    private void createBroadcast(String Name) {
        final ProgressDialog mDialog = new ProgressDialog(this);
        mDialog.setMessage(getResources().getString(R.string.loading));
        mDialog.setCancelable(false);
        mDialog.show();

        // When offline, no create call is made; the user only sees a toast.
        if (NetworkUtils.isOnline(this)) {
            GroupManager.createGroup(Name, selectedUsers2, new GroupManager.CreateCallback() {
                @Override
                public void onCreated(boolean success, String groupId) {
                    mDialog.dismiss();
                    if (!success) {
                        Toast.makeText(NewLikelembaActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(NewLikelembaActivity.this, ChatActivity.class);
                        intent.putExtra("uid", groupId);
                        startActivity(intent);
                        finish();
                    }
                }
            });
        } else {
            mDialog.dismiss();
            Toast.makeText(NewLikelembaActivity.this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses the same dialog pattern through GroupSync; on success it passes the new id, the name
     * (the caller has already added "-Likelemba") and the picked users to CreateLikelembaActivity.
     */
    private void createGroup(String Name) {
        final ProgressDialog mDialog = new ProgressDialog(this);
        mDialog.setMessage(getResources().getString(R.string.loading));
        mDialog.setCancelable(false);
        mDialog.show();

        if (NetworkUtils.isOnline(this)) {
            GroupSync.createAndSyncGroup(this, Name, selectedUsers2, new GroupSync.SyncCallback() {
                @Override
                public void onSynced(boolean success, String groupId) {
                    mDialog.dismiss();
                    if (!success) {
                        Toast.makeText(NewLikelembaActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(NewLikelembaActivity.this, CreateLikelembaActivity.class);
                        intent.putExtra("uid", groupId);
                        intent.putExtra("groupname", Name);
                        // The cast holds because init creates selectedUsers2 as an ArrayList; the
                        // users travel as Parcelable extras.
                        intent.putParcelableArrayListExtra("usergrp", (ArrayList<? extends android.os.Parcelable>) selectedUsers2);
                        startActivity(intent);
                        finish();
                    }
                }
            });
        } else {
            mDialog.dismiss();
            Toast.makeText(NewLikelembaActivity.this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fixed cap of 100, used both by the cap check and by the header text.
     */
    private int getMaxUsers() {
        return 100;
    }

    /**
     * Must run after init and after onCreate has set existingMembers and isBroadcast, because both
     * adapters receive them when built. The user adapter shares selectedUsers with this activity,
     * so a change made by either side is seen by both.
     */
    private void setupAdapters() {
        userAdapter = new SelectableUserAdapter(allUsers, selectedUsers, existingMembers, isBroadcast, true, this, this);
        groupList.setLayoutManager(new LinearLayoutManager(this));
        groupList.setAdapter(userAdapter);

        selectedAdapter = new SelectedUserAdapter(selectedUsers2, this, this);
        selectedUsersList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        selectedUsersList.setAdapter(selectedAdapter);
    }

    /**
     * With no picks the strip and button are hidden; otherwise both are shown and the header
     * reads, for example, "3 of 100" for three picks.
     */
    private void updateHeader(int userCount) {
        if (userCount == 0) {
            addParticipantsText.setText(getResources().getString(R.string.add_participants));
            selectedUsersList.setVisibility(View.GONE);

            if (fab.getVisibility() == View.VISIBLE)
                fab.hide();
        } else {
            if (fab.getVisibility() != View.VISIBLE)
                fab.show();

            if (selectedUsersList.getVisibility() != View.VISIBLE)
                selectedUsersList.setVisibility(View.VISIBLE);

            addParticipantsText.setText(userCount + " of " + getMaxUsers());
        }
    }

    /**
     * Must run before setupAdapters, since it creates selectedUsers2 and loads allUsers.
     * setSupportActionBar here is what makes getSupportActionBar usable in onCreate.
     */
    private void init() {
        toolbar = findViewById(R.id.toolbar_forward);
        selectedUsersList = findViewById(R.id.rv_selected_users_new_group);
        groupList = findViewById(R.id.rv_group);
        fab = findViewById(R.id.fab_next);
        titleText = findViewById(R.id.toolbar_title);
        addParticipantsText = findViewById(R.id.tv_add_participants_tv_toolbar);

        setSupportActionBar(toolbar);

        allUsers = DataManager.getInstance().getRegisteredContacts();
        selectedUsers2 = new ArrayList<>();
    }

    @Override
    public void onSelectionChanged(final User user, boolean added) {
        final int userCount = selectedUsers.size();
        // indexOf is taken before the add or remove; the removal notify call uses that value.
        final int indexOf = selectedUsers2.indexOf(user);

        if (added) {
            Log.e(logTag, 100  + " - " + existingCount + " - " + getMaxUsers());
            // Existing members plus the current selection must not pass getMaxUsers(); past it,
            // the user is unselected and not put in the strip.
            if (existingCount + userCount > getMaxUsers()) {
                Toast.makeText(this, R.string.max_number_of_users_reached, Toast.LENGTH_SHORT).show();
                // Taking the user back out of selectedUsers and redrawing the whole list clears
                // the row's check mark.
                selectedUsers.remove(user);
                userAdapter.notifyDataSetChanged();
            } else {
                selectedUsers2.add(user);
                // New picks are appended, so the inserted position is always the last index.
                selectedAdapter.notifyItemInserted(selectedUsers2.size() - 1);
            }
        } else {
            selectedUsers2.remove(user);
            selectedAdapter.notifyItemRemoved(indexOf);
        }

        // The header counts selectedUsers after any rollback above, so a rejected pick is not
        // counted.
        updateHeader(selectedUsers.size());
    }

    /**
     * Rebuilds the adapter over all contacts; picks made during search are kept because the
     * selection lists are shared.
     */
    @Override
    public void onSearchClosed() {
        userAdapter = new SelectableUserAdapter(allUsers, selectedUsers, existingMembers, isBroadcast, true, this, this);
        groupList.setAdapter(userAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_likelemba);
        init();

        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A uid means the selection is added to that existing broadcast or group rather than
        // creating a new one.
        String likelembaId = getIntent().getStringExtra("uid");
        isBroadcast = getIntent().getBooleanExtra("isBroadcast", false);
        if (isBroadcast) {
            if (likelembaId != null) {
                titleText.setText(getResources().getString(R.string.add_recipients));
                titleText.setText(R.string.add_recipients);
                User user = DataManager.getInstance().findUserByUid(likelembaId);
                existingMembers = user.getBroadcast().listUsers();
                // existingCount is set from the size of existingMembers, and it feeds the cap
                // check.
                existingCount = existingMembers.size();
                addParticipantsText.setVisibility(View.GONE);
            } else {
                titleText.setText(getResources().getString(R.string.new_broadcast));
            }
        } else {
            if (likelembaId != null) {
                User user = DataManager.getInstance().findUserByUid(likelembaId);
                // For a group, the existing members come from the group's user list instead of the
                // broadcast's.
                existingMembers = user.getGroup().getUsers();
                existingCount = existingMembers.size();
                titleText.setText(R.string.add_membre);
                addParticipantsText.setVisibility(View.GONE);
            }
        }

        setupAdapters();

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When adding to an existing chat, the picks go back to the caller as
                // extra-selected-users with RESULT_OK, and nothing is created here.
                if (getIntent().hasExtra("uid")) {
                    Intent intent = new Intent();
                    intent.putExtra("extra-selected-users", (ArrayList<? extends android.os.Parcelable>) selectedUsers2);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    final GroupTitleDialog dialog = new GroupTitleDialog(NewLikelembaActivity.this, "");
                    if (isBroadcast) {
                        dialog.setCustomTitle(getResources().getString(R.string.broadcast_name));
                        dialog.setHint(getResources().getString(R.string.broadcast_name));
                    }
                    dialog.setListener(new GroupTitleDialog.TitleListener() {
                        @Override
                        public void onTitleEntered(String title) {
                            if (isBroadcast)
                                createBroadcast(title);
                            else
                                createGroup(title + "-Likelemba");

                        }
                    });
                    dialog.show();
                }
            }
        });

        // Registers this activity for onQueryChanged and onSearchClosed.
        setSearchCallback(this);

    }

    /**
     * Called when a user is removed from the strip. If that user's row is on screen, its check
     * mark is hidden. The user is then removed from selectedUsers, and onSelectionChanged with
     * added false updates the strip and the header.
     */
    @Override
    public void onUserRemoved(User user) {
        RecyclerView.ViewHolder viewHolder = groupList.findViewHolderForAdapterPosition(userAdapter.getData().indexOf(user));
        // findViewHolderForAdapterPosition gives null when the row is off screen or the index is
        // -1, so those cases skip straight to the list update.
        if (viewHolder != null) {
            HidelyImageView imageView = viewHolder.itemView.findViewById(R.id.img_selected);
            if (imageView != null)
                imageView.hide();
        }
        selectedUsers.remove(user);
        onSelectionChanged(user, false);
    }

    @Override
    public void onQueryChanged(String query) {
        // A query that is empty or only whitespace shows all contacts again; anything else shows
        // the searchUsers results in a new adapter.
        if (!query.trim().isEmpty()) {
            RealmResults<User> users = DataManager.getInstance().searchUsers(query, false);
            userAdapter = new SelectableUserAdapter(users, selectedUsers, existingMembers, isBroadcast, true, this, this);
            groupList.setAdapter(userAdapter);
        } else {
            userAdapter = new SelectableUserAdapter(allUsers, selectedUsers, existingMembers, isBroadcast, true, this, this);
            groupList.setAdapter(userAdapter);
        }
    }

}
