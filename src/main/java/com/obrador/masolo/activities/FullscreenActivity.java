package com.obrador.masolo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import app.adapters.ChatPagerAdapter;

import com.obrador.masolo.R;
import com.obrador.masolo.model.realms.Message;
import com.obrador.masolo.model.realms.User;

import java.util.List;

import listeners.PlaybackListener;
import store.DataManager;

/**
 * Shows the images and videos of one chat ("uid") full screen, one page each, starting at
 * "messageId"; swiping moves through the chat's media. On leaving it tells the chat which item
 * is shown, for the return transition.
 */
public class FullscreenActivity extends AppCompatActivity implements PlaybackListener {

    private Toolbar toolbar;
    private ViewPager viewPager;
    private List<Message> mediaMessages;
    private int startPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen);
        toolbar = findViewById(R.id.toolbar_fullscreen);
        viewPager = findViewById(R.id.view_pager_fullscreen);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String uid = getIntent().getStringExtra("uid");
        String messageId = getIntent().getStringExtra("messageId");
        User user = DataManager.getInstance().findUserByUid(uid);
        if (user != null) getSupportActionBar().setTitle(user.getUserName());
        mediaMessages = DataManager.getInstance().getChatMessagesFiltered(uid);
        startPosition = Math.max(0, Message.findMessageIndex(messageId, mediaMessages));
        viewPager.setAdapter(new ChatPagerAdapter(getSupportFragmentManager(), this, mediaMessages, 0));
        viewPager.setCurrentItem(startPosition);
    }

    @Override
    public void finish() {
        if (mediaMessages != null && !mediaMessages.isEmpty()) {
            int current = viewPager.getCurrentItem();
            Intent data = new Intent();
            data.putExtra("extra_starting_item_position", startPosition);
            data.putExtra("extra_current_item_position", current);
            data.putExtra("current_message_id", mediaMessages.get(current).getMessageId());
            setResult(RESULT_OK, data);
        }
        super.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onControlsShown() {
        toolbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onControlsHidden() {
        toolbar.setVisibility(View.GONE);
    }
}
