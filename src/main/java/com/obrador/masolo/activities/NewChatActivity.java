package com.obrador.masolo.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrador.masolo.R;
import com.obrador.masolo.model.realms.User;

import app.adapters.UserAdapter;
import store.DataManager;

/**
 * The contacts on the app: a row opens the chat with that contact, its photo opens the contact's
 * photo dialog.
 */
public class NewChatActivity extends BaseActivity implements UserAdapter.OnUserClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_chat);
        Toolbar toolbar = findViewById(R.id.toolbar_new_chat);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.select_contact);
        RecyclerView recyclerView = findViewById(R.id.rv_new_chat);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new UserAdapter(DataManager.getInstance().getRegisteredContacts(), true, this));
    }

    @Override
    public void onUserClick(User user) {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("uid", user.getUid());
        startActivity(intent);
        finish();
    }

    @Override
    public void onUserAction(User user) {
        Intent intent = new Intent(this, ProfilePhotoDialog.class);
        intent.putExtra("uid", user.getUid());
        startActivity(intent);
    }

    @Override
    boolean shouldTrackSession() {
        return true;
    }
}
