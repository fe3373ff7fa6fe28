/*
 * Shows a group's invite link and lets the user share it, copy it, forward it to chosen users, or
 * replace it with a new one. On start, the group is found through the user record matching the id
 * extra. A stored value is shown at once; otherwise an asynchronous lookup fills the link in.
 * Until a link is shown, controls stay disabled and a progress bar replaces the link layout. Every
 * action reads the link back from the displayed text through getGroupLink, so that text is the
 * shared state between the handlers. Forwarding goes through a picker started with request code
 * 23, and each user it returns is sent a text message containing the link.
 */
package com.obrador.masolo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obrador.masolo.R;
import com.obrador.masolo.model.realms.Group3;
import com.obrador.masolo.model.realms.Message;
import com.obrador.masolo.model.realms.User;
import com.obrador.masolo.views.TextViewDrawableCompat;

import java.util.List;

import store.DataManager;
import app.store.ClipboardUtil;
import app.store.GroupInvites;
import app.store.MessageFactory;
import app.store.ServiceLauncher;
import app.store.ShareIntents;

import constants.MessageTypes;

public class ShareGroupLinkActivity extends AppCompatActivity {

    private TextViewDrawableCompat shareLinkView;
    private TextViewDrawableCompat copyLinkView;
    private TextViewDrawableCompat sendViaFireappView;
    private TextViewDrawableCompat revokeLinkView;
    private TextView groupLinkView;
    private LinearLayout shareLinkLayout;
    private ProgressBar progressBar;
    /**
     * Set only when both the user record and its group resolve; otherwise it stays null.
     */
    private Group3 group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_group_link);

        shareLinkLayout = findViewById(R.id.share_link_layout);
        groupLinkView = findViewById(R.id.tv_group_link);
        sendViaFireappView = findViewById(R.id.tv_send_link_via_fireapp);
        copyLinkView = findViewById(R.id.tv_copy_link);
        shareLinkView = findViewById(R.id.tv_share_link);
        revokeLinkView = findViewById(R.id.tv_revoke_link);
        progressBar = findViewById(R.id.progress_bar);

        final String groupId = getIntent().getStringExtra("extra-group-id");
        // The group id extra is used as a user uid, and the group hangs off that user record.
        User groupOwner = DataManager.getInstance().findUserByUid(groupId);

        // Controls start disabled with loading shown; if the owner or group is missing they are
        // never enabled.
        disableControls();
        if (groupOwner != null && groupOwner.getGroup() != null) {
            group = groupOwner.getGroup();

            // The value from getPhoto is passed to showGroupLink as the link source.
            if (group.getPhoto() != null) {
                enableControls();
                showGroupLink(group.getPhoto());

            } else {
                // Placeholder text until the lookup answers; on failure the controls remain
                // disabled and loading stays visible.
                groupLinkView.setText(R.string.no_link_gnerated);
                GroupInvites.resolveInvite(groupId, new GroupInvites.LookupCallback() {
                    @Override
                    public void onLookup(String inviteUrl) {
                        enableControls();
                        showGroupLink(inviteUrl);
                    }

                    @Override
                    public void onLookupFailed() {
                        disableControls();
                    }
                });
            }
        }

        sendViaFireappView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShareGroupLinkActivity.this, ForwardActivity.class);
                // 23 must match the request code checked in onActivityResult.
                startActivityForResult(intent, 23);
            }
        });

        shareLinkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This proceeds only when the group holds a stored value, but what it shares is
                // the displayed link text.
                if (group.getPhoto() != null) {
                    startActivity(ShareIntents.createShareIntent(getGroupLink()));
                }
            }
        });

        copyLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardUtil.copy(ShareGroupLinkActivity.this, getGroupLink());
                Toast.makeText(ShareGroupLinkActivity.this, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
            }
        });

        shareLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ShareIntents.createShareLinkIntent(getGroupLink()));
            }
        });

        revokeLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the link layout behind the progress bar until either callback runs.
                setLoading(true);
                GroupInvites.createInvite(groupId, new GroupInvites.InviteCallback() {
                    @Override
                    public void onInviteReady(String url) {
                        // The new link replaces the displayed text, so later copy, share and
                        // forward actions use it.
                        showGroupLink(url);
                        setLoading(false);
                    }

                    @Override
                    public void onInviteFailed() {
                        setLoading(false);
                        Toast.makeText(ShareGroupLinkActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private void disableControls() {
        shareLinkView.setEnabled(false);
        sendViaFireappView.setEnabled(false);
        revokeLinkView.setEnabled(false);
        copyLinkView.setEnabled(false);
        shareLinkLayout.setEnabled(false);
        // Besides the disabled views, the link layout is also hidden here.
        setLoading(true);
    }

    private void enableControls() {
        shareLinkView.setEnabled(true);
        sendViaFireappView.setEnabled(true);
        revokeLinkView.setEnabled(true);
        copyLinkView.setEnabled(true);
        shareLinkLayout.setEnabled(true);
        setLoading(false);
    }

    private void setLoading(boolean loading) {
        // The bar and the layout are always opposite: loading true gives bar VISIBLE and layout
        // GONE.
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        shareLinkLayout.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    private void showGroupLink(String url) {
        // The shown text is the built link, not the raw url, and getGroupLink returns that built
        // form.
        groupLinkView.setText(GroupInvites.buildInviteLink(url));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the forward picker is handled; a cancelled pick sends
        // nothing.
        if (requestCode == 23 && resultCode == RESULT_OK) {
            String link = getGroupLink();
            // The picker returns the chosen users under the key "data".
            List<User> users = data.getParcelableArrayListExtra("data");
            for (User u : users) {
                // Each message starts with empty content and then has the link set as its content.
                Message message = new MessageFactory.MessageBuilder(u, MessageTypes.SENT_TEXT, "")
                        .withContent(link).build();
                // One network request per recipient, keyed by the message id and its target id.
                ServiceLauncher.sendNetworkRequest(this, message.getMessageId(), message.getToId());
            }
            // Shown once all requests are launched, not when delivery completes.
            Toast.makeText(this, R.string.sending_messages, Toast.LENGTH_SHORT).show();
        }
    }

    private String getGroupLink() {
        // Before any link arrives, this returns the placeholder string.
        return groupLinkView.getText().toString();
    }

}
