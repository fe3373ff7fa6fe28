package com.obrador.masolo.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.ForwardContactsAdapter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obrador.masolo.R;
import com.obrador.masolo.model.realms.User;

import io.realm.RealmResults;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import store.DataManager;

/**
 * Picks the users and groups to send to; the picks go back to the caller as "data", or, when
 * another app shares content here (ACTION_SEND), the content is opened in the chat. Subclasses
 * (new group, new likelemba) reuse the selection list and the search menu through SearchCallback.
 */
public class ForwardActivity extends BaseActivity {

    public interface SearchCallback {
        void onQueryChanged(String newText);

        void onSearchClosed();
    }

    protected List<User> selectedUsers = new ArrayList<>();
    private SearchCallback searchCallback;
    private RecyclerView forwardRecycler;
    private TextView selectedNamesText;
    private FloatingActionButton sendFab;
    RealmResults<User> forwardUsers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward);
        Toolbar toolbar = findViewById(R.id.toolbar_forward);
        forwardRecycler = findViewById(R.id.rv_forward);
        selectedNamesText = findViewById(R.id.tv_selected_names_forward);
        sendFab = findViewById(R.id.fab_send_forward);
        setSupportActionBar(toolbar);
        forwardUsers = DataManager.getInstance().getVisibleUsers();
        forwardRecycler.setLayoutManager(new LinearLayoutManager(this));
        forwardRecycler.setAdapter(new ForwardContactsAdapter(forwardUsers, selectedUsers, true, this, null));
        sendFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isShare()) {
                    openSharedInChat(selectedUsers.get(0));
                    return;
                }
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("data", new ArrayList<>(selectedUsers));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_forward, menu);
        MenuItem searchItem = menu.findItem(R.id.search_item_forward);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (searchCallback != null) searchCallback.onQueryChanged(newText);
                else showUsers(newText.trim().isEmpty() ? forwardUsers
                        : DataManager.getInstance().searchUsers(newText, true));
                return true;
            }
        });
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                if (searchCallback != null) searchCallback.onSearchClosed();
                else showUsers(forwardUsers);
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    private boolean isShare() {
        return Intent.ACTION_SEND.equals(getIntent().getAction())
                || Intent.ACTION_SEND_MULTIPLE.equals(getIntent().getAction());
    }

    /**
     * Content shared from another app goes to the chat with the first picked user, in the extras
     * the chat screen reads: "mime_type" (the type's "image/", "video/", "audio/" prefix, or
     * "text/plain"), with "shared_text", "real-path" or "real-path-list".
     */
    private void openSharedInChat(User user) {
        Intent share = getIntent();
        String type = share.getType() == null ? "" : share.getType();
        Intent intent = new Intent(this, ChatActivity.class).putExtra("uid", user.getUid());
        if (type.startsWith("text/plain")) {
            intent.putExtra("mime_type", "text/plain")
                    .putExtra("shared_text", share.getStringExtra(Intent.EXTRA_TEXT));
        } else {
            intent.putExtra("mime_type", type.substring(0, type.indexOf('/') + 1));
            if (Intent.ACTION_SEND_MULTIPLE.equals(share.getAction())) {
                ArrayList<String> paths = new ArrayList<>();
                for (Uri uri : share.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
                    String path = copyToFile(uri);
                    if (path != null) paths.add(path);
                }
                if (paths.isEmpty()) {
                    finish();
                    return;
                }
                intent.putStringArrayListExtra("real-path-list", paths);
            } else {
                String path = copyToFile((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM));
                if (path == null) {
                    finish();
                    return;
                }
                intent.putExtra("real-path", path);
            }
        }
        startActivity(intent);
        finish();
    }

    /** Shared content comes as content Uris; the chat sends files, so it is copied to one. */
    private String copyToFile(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            try {
                String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath() + File.separator;
                if (new File(uri.getPath()).getCanonicalPath().startsWith(dataDir)) return null;
            } catch (IOException e) {
                return null;
            }
            return uri.getPath();
        }
        File file = new File(getCacheDir(), "shared-" + System.currentTimeMillis() + "-" + uri.getLastPathSegment());
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            return null;
        }
        return file.getPath();
    }

    private void showUsers(RealmResults<User> users) {
        if (forwardRecycler != null)
            forwardRecycler.setAdapter(new ForwardContactsAdapter(users, selectedUsers, true, this, null));
    }

    public void setSearchCallback(SearchCallback searchCallback) {
        this.searchCallback = searchCallback;
    }

    public void updateSelectedNames() {
        if (selectedNamesText == null) return;
        StringBuilder names = new StringBuilder();
        for (User user : selectedUsers) {
            if (names.length() > 0) names.append(", ");
            names.append(user.getUserName());
        }
        selectedNamesText.setText(names.toString());
    }

    public void showSendFab() {
        if (sendFab != null) sendFab.show();
    }

    public void resetSelection() {
        if (sendFab != null) sendFab.hide();
    }

    @Override
    boolean shouldTrackSession() {
        return true;
    }
}
