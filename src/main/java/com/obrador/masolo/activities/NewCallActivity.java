package com.obrador.masolo.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrador.masolo.R;
import com.obrador.masolo.model.realms.User;

import app.adapters.NewCallAdapter;
import app.store.CallStarter;
import store.DataManager;

/**
 * The contacts to call: each row starts a voice or a video call through CallStarter.
 */
public class NewCallActivity extends BaseActivity implements NewCallAdapter.CallListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_call);
        Toolbar toolbar = findViewById(R.id.toolbar_new_call);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.select_contact);
        RecyclerView recyclerView = findViewById(R.id.rv_new_call);
        NewCallAdapter adapter = new NewCallAdapter(DataManager.getInstance().getRegisteredContacts(), true, this);
        adapter.setCallListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCallClicked(View view, User user, boolean isVideo) {
        new CallStarter(this).startCall(isVideo, user.getUid());
    }

    @Override
    boolean shouldTrackSession() {
        return true;
    }
}
