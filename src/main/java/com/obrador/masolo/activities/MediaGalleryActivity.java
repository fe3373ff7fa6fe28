package com.obrador.masolo.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.GalleryAdapter;
import app.widgets.DeleteMessagesDialog;
import app.widgets.GridSpacingDecoration;

import com.obrador.masolo.R;
import com.obrador.masolo.model.realms.Message;
import com.obrador.masolo.model.realms.User;

import java.util.List;

import store.DataManager;

/**
 * All images and videos of one chat ("uid") in a grid. A long press starts selection; the
 * selected items can be deleted.
 */
public class MediaGalleryActivity extends AppCompatActivity {

    private User user;
    private boolean selectionMode = false;
    private GalleryAdapter adapter;
    private RecyclerView recycler;
    private TextView selectedCountText;
    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_gallery);
        Toolbar toolbar = findViewById(R.id.toolbar_media_gallery);
        recycler = findViewById(R.id.rv_media_gallery);
        selectedCountText = findViewById(R.id.tv_selected_count_gallery);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        user = DataManager.getInstance().findUserByUid(getIntent().getStringExtra("uid"));
        getSupportActionBar().setTitle(user.getUserName());
        recycler.setLayoutManager(new GridLayoutManager(this, 3));
        recycler.addItemDecoration(new GridSpacingDecoration(3, 4, false));
        loadItems();
    }

    private void loadItems() {
        List<Message> items = DataManager.getInstance().getChatMessagesFiltered(user.getUid());
        adapter = new GalleryAdapter(this, items);
        recycler.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_media_gallery, menu);
        menu.findItem(R.id.menu_item_delete_gallery).setVisible(selectionMode);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (item.getItemId() == R.id.menu_item_delete_gallery) {
            DeleteMessagesDialog dialog = new DeleteMessagesDialog(this, true);
            dialog.setForMeListener(new DeleteMessagesDialog.ForMeListener() {
                @Override
                public void onForMeSelected(boolean deleteFromPhone) {
                    adapter.deleteSelected(deleteFromPhone);
                    exitSelectionMode();
                    loadItems();
                }
            });
            dialog.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (selectionMode) {
            adapter.clearSelection();
            exitSelectionMode();
        } else super.onBackPressed();
    }

    public User getChatUser() {
        return user;
    }

    public boolean isInSelectionMode() {
        return selectionMode;
    }

    public void startSelectionMode() {
        selectionMode = true;
        selectedCountText.setVisibility(View.VISIBLE);
        if (menu != null) menu.findItem(R.id.menu_item_delete_gallery).setVisible(true);
    }

    public void exitSelectionMode() {
        selectionMode = false;
        selectedCountText.setVisibility(View.GONE);
        if (menu != null) menu.findItem(R.id.menu_item_delete_gallery).setVisible(false);
    }

    public void updateSelectedCount(int count) {
        selectedCountText.setText(String.valueOf(count));
    }
}
