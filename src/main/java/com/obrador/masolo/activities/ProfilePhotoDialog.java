/*
 * Small profile card for a user, group or broadcast given by "uid". It shows the name and the best
 * local image, and its taps open the full photo, the details screen or the chat, then close the
 * card. The image comes from the local photo file if that file exists, else from the stored
 * thumbnail; broadcasts always get a fixed icon. On start, non-broadcast entries are synced
 * through FirebaseUsers, and the callback replaces the image with a newer thumbnail or photo.
 */
package com.obrador.masolo.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obrador.masolo.R;
import com.obrador.masolo.model.realms.User;

import com.bumptech.glide.Glide;

import store.DataManager;
import app.store.FileUtils;
import app.store.FirebaseUsers;
import app.store.ImageUtils;
import app.store.MediaUtils;

public class ProfilePhotoDialog extends AppCompatActivity {



    private ImageView photoView;
    private TextView usernameText;
    private ImageButton infoButton;
    private ImageButton messageButton;
    /**
     * Recreated in onStart and cleared in onStop.
     */
    FirebaseUsers.PhotoCallback imageListener;

    private User user;

    private boolean isBroadcast;


    private void loadImage() {

        if (isBroadcast) {
            Drawable d = androidx.appcompat.content.res.AppCompatResources.getDrawable(this, R.drawable.ic_broadcast_with_bg);
            photoView.setImageDrawable(d);
        } else {

            // The existence check covers a recorded path whose file is gone, with the thumbnail as
            // fallback. With neither, the view keeps its layout default.
            if (user.getUserLocalPhoto() != null && FileUtils.fileExists(user.getUserLocalPhoto())) {

                Glide.with(ProfilePhotoDialog.this)
                        .load(user.getUserLocalPhoto())
                        .into(photoView);

            } else if (user.getThumbImg() != null) {

                byte[] thumbnailBytes = ImageUtils.decodeThumb(user.getThumbImg());
                Glide.with(this)
                        .load(thumbnailBytes)
                        .asBitmap()
                        .into(photoView);

            }

        }

    }

    private void bindViews() {
        photoView = findViewById(R.id.image_view_user_profile_dialog);
        usernameText = findViewById(R.id.tv_username_dialog);
        infoButton = findViewById(R.id.button_info_dialog);
        messageButton = findViewById(R.id.button_message_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Portrait is forced only below Oreo; from Oreo on, the orientation is left as declared.
        if (!MediaUtils.isOreoOrLater()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_profile_photo_dialog);
        bindViews();
        String uid = getIntent().getStringExtra("uid");
        // The card needs a "uid" naming a stored record, since the following lines read user
        // directly.
        user = DataManager.getInstance().findUserByUid(uid);
        isBroadcast = user.isBroadcastBool();

        //设置消息名称
        usernameText.setText(user.getUserName());

        loadImage();

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of the three buttons hands the same uid to its target screen and finishes
                // the card so it does not stay behind.
                Intent i = new Intent(ProfilePhotoDialog.this, ProfilePhotoActivity.class);
                i.putExtra("uid", user.getUid());
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        });

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ProfilePhotoDialog.this, UserDetailsActivity.class);
                i.putExtra("uid", user.getUid());
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();

            }
        });

        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(ProfilePhotoDialog.this, ChatActivity.class);
                i.putExtra("uid", user.getUid());
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        });

    }




    @Override
    protected void onStart() {
        super.onStart();
        imageListener = new FirebaseUsers.PhotoCallback() {
            @Override
            public void onThumbnailChanged(String image) {
                try {
                    Glide.with(ProfilePhotoDialog.this)
                            .load(ImageUtils.decodeThumb(image))
                            .asBitmap()
                            .into(photoView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPhotoChanged(String path) {
                try {
                    Glide.with(ProfilePhotoDialog.this)
                            .load(path)
                            .into(photoView);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Broadcasts are skipped, matching the fixed icon loadImage shows for them.
        if (!isBroadcast) {
            //检查有没有新的对应图片
            FirebaseUsers.syncUserPhoto(user, imageListener);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        imageListener = null;
    }
}
