package com.obrador.masolo.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.devlomi.hidely.hidelyviews.HidelyImageView;
import com.obrador.masolo.R;
import com.obrador.masolo.model.realms.Status;
import com.obrador.masolo.model.realms.UserStatuses;

import java.util.ArrayList;
import java.util.List;

import app.adapters.MyStatusAdapter;
import app.store.FirebaseUsers;
import app.store.MediaTransfer;
import store.DataManager;

/**
 * The current user's own statuses with their view counts. Statuses are selected to be deleted;
 * a tap outside selection plays them.
 */
public class MyStatusActivity extends BaseActivity implements MyStatusAdapter.StatusListener {

    private final List<Status> selectedStatuses = new ArrayList<>();
    private MyStatusAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_status);
        Toolbar toolbar = findViewById(R.id.toolbar_my_status);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.my_status);
        UserStatuses myStatuses = DataManager.getInstance().findUserStatuses(FirebaseUsers.currentUid());
        if (myStatuses == null) {
            finish();
            return;
        }
        RecyclerView recyclerView = findViewById(R.id.rv_my_status);
        adapter = new MyStatusAdapter(myStatuses.getFilteredStatuses(), selectedStatuses, this);
        adapter.setStatusListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_my_status, menu);
        menu.findItem(R.id.menu_item_delete_status).setVisible(!selectedStatuses.isEmpty());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_delete_status) {
            confirmDelete();
        }
        return super.onOptionsItemSelected(item);
    }

    private void confirmDelete() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.delete_status_confirmation)
                .setNegativeButton(R.string.no, null)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (Status status : new ArrayList<>(selectedStatuses)) {
                            MediaTransfer.deleteStatus(status.getStatusId(), new MediaTransfer.DeleteCallback() {
                                @Override
                                public void onResult(boolean success, String statusId) {
                                    if (!success) {
                                        Toast.makeText(MyStatusActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                        selectedStatuses.clear();
                        invalidateOptionsMenu();
                    }
                })
                .show();
    }

    /**
     * The adapter reports a long press here: it selects or unselects the status.
     */
    @Override
    public void onStatusClick(View view, HidelyImageView hidelyImageView, Status status) {
        if (selectedStatuses.contains(status)) {
            selectedStatuses.remove(status);
        } else {
            selectedStatuses.add(status);
        }
        adapter.notifyDataSetChanged();
        invalidateOptionsMenu();
    }

    /**
     * The adapter reports a tap here: while selecting it toggles the status, otherwise it plays
     * the own statuses.
     */
    @Override
    public void onStatusLongClick(View view, HidelyImageView hidelyImageView, Status status) {
        if (!selectedStatuses.isEmpty()) {
            onStatusClick(view, hidelyImageView, status);
            return;
        }
        Intent intent = new Intent(this, ViewStatusActivity.class);
        intent.putExtra("uid", FirebaseUsers.currentUid());
        startActivity(intent);
    }

    @Override
    boolean shouldTrackSession() {
        return true;
    }
}
