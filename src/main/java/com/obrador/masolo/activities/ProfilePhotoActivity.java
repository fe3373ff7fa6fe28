/*
 * Shows a full-screen profile photo and, where allowed, lets the user replace it. With a "uid"
 * extra it loads that user, group or broadcast from DataManager; otherwise it just displays the
 * image at "extra_profile_path". onStart creates the download callback and then loads the best
 * available image: a fixed icon for broadcasts, a local file if present, or else the stored
 * thumbnail plus a fresh download. Edits go through the crop library; the result is resized, saved
 * and uploaded as a group photo or as the user's own photo, then shown once the upload succeeds.
 * Downloads reported on the EventBus also refresh the view while the screen is resumed.
 */
package com.obrador.masolo.activities;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.obrador.masolo.R;
import com.obrador.masolo.model.realms.GroupEvent;
import com.obrador.masolo.model.realms.User;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import com.bumptech.glide.Glide;

import java.io.File;

import store.DataManager;
import app.store.CropOptions;
import app.store.FileUtils;
import app.store.FirebaseUsers;
import app.store.GroupSync;
import app.store.ImageUtils;
import app.store.MediaFiles;
import app.store.UserSession;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import events.PhotoDownloadedEvent;

public class ProfilePhotoActivity extends AppCompatActivity {


    private Toolbar toolbar;
    private ImageView photoView;
    /**
     * Null when the screen is opened without "uid". The methods that read it either return early
     * or reach it only when isGroup is true.
     */
    User user;
    String localPhotoPath;
    /**
     * Recreated in onStart and cleared in onStop. Downloads started from loadProfileImage report
     * to it.
     */
    FirebaseUsers.LocalPathCallback imageListener;
    /**
     * Passed as the size argument to ImageUtils.saveResized when a cropped photo is saved.
     */
    private int thumbSize = 30;
    // 标识是否是群组（组的话用到的url不同）
    private boolean isGroup = false;
    // 标记是否是广播
    private boolean isBroadcast = false;

    //加载头像
    private void loadProfileImage(String localPath) {
        // Without a uid there is no user record, and onCreate has already displayed the passed
        // path.
        if (user == null) return;
        //如果是广播的话我们加载固定图片
        if (isBroadcast) {
            Drawable d = androidx.appcompat.content.res.AppCompatResources.getDrawable(this, R.drawable.ic_broadcast_with_bg);
            photoView.setImageDrawable(d);
        } else {
            // load the Thumbnail with placeholder
            if (localPath == null) {
                //设置 thumbnail 到用户
                if (user.getThumbImg() != null) {
                    // The thumbnail is shown at once as a placeholder while the full photo
                    // downloads.
                    byte[] thumbnailBytes = ImageUtils.decodeThumb(user.getThumbImg());
                    Glide.with(this)
                            .load(thumbnailBytes)
                            .asBitmap()
                            .into(photoView);
                }
                //下载新的图片
                FirebaseUsers.downloadPhotoForUser(user.getUid(), user.getUserLocalPhoto(), isGroup, imageListener);
            } else {
                //如果本地文件路径存在，那么就直接加载这个路径就可以
                if (FileUtils.fileExists(localPath)) {
                    //load the path to the imageView
                    Glide.with(this)
                            .load(localPath)
                            .into(photoView);
                } else {
                    //如果文件不存在，那么就重新下载
                    FirebaseUsers.downloadPhotoForUser(user.getUid(), user.getUserLocalPhoto(), isGroup, imageListener);
                }

            }
        }

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                //设置为 Profile picture
                Uri resultUri = result.getUri();

                //放到应用的私有文件夹中
                final File file = MediaFiles.createProfilePhotoFile();
                // The upload and the display below both read this saved file, not the crop output
                // URI.
                ImageUtils.saveResized(resultUri.getPath(), file, thumbSize);

                //下面是上传服务器了
                if (isGroup) {
                    // Group photos are uploaded through GroupSync using the group's uid. On
                    // failure nothing is shown and no group event is recorded.
                    GroupSync.updateGroupPhoto(file.getPath(), user.getUid(), new FirebaseUsers.SuccessCallback() {
                        @Override
                        public void onSuccess(boolean success) {
                            if (success){
                                // Caches are skipped so Glide decodes the new file instead of
                                // reusing an image cached for the same path.
                                try {
                                    // 加载到显示框
                                    Glide.with(ProfilePhotoActivity.this)
                                            .load(file)
                                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                                            .skipMemoryCache(true)
                                            .into(photoView);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                //创建组事件
                                GroupEvent groupEvent = new GroupEvent(UserSession.getCurrentUserId(), 5, null);
                                groupEvent.createGroupEvent(user, null);

                                Toast.makeText(ProfilePhotoActivity.this, R.string.image_changed, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }else {
                    //如果是个人的话，上传头像
                    FirebaseUsers.uploadFile(file.getPath(), new FirebaseUsers.SuccessCallback() {
                        @Override
                        public void onSuccess(boolean success) {
                            // Personal photo path: the same display refresh and toast, but no
                            // group event.
                            if (success){
                                try {
                                    Glide.with(ProfilePhotoActivity.this)
                                            .load(file)
                                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                                            .skipMemoryCache(true)
                                            .into(photoView);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Toast.makeText(ProfilePhotoActivity.this, R.string.image_changed, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                //选择图片失败
                Toast.makeText(this, R.string.could_not_get_this_image, Toast.LENGTH_SHORT).show();
            }
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_photo);
        toolbar = findViewById(R.id.toolbar_profile);
        photoView = findViewById(R.id.profile_full_screen);

        //绑定 toolbar
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //获取普通还是群
        if (getIntent().hasExtra("uid")) {
            String uid = getIntent().getStringExtra("uid");
            user = DataManager.getInstance().findUserByUid(uid);
            // These flags decide the loading path in loadProfileImage, the upload path in
            // onActivityResult and the edit-menu rule.
            isBroadcast = user.isBroadcastBool();
            isGroup = user.isGroupBool();
            localPhotoPath = user.getUserLocalPhoto();

            getSupportActionBar().setTitle(user.getUserName());
        } else {
            //没有 uid 时直接加载传入的图片路径
            String imagePath = getIntent().getStringExtra("extra_profile_path");
            // No user record here, so the title is generic and the image comes straight from the
            // extra path.
            getSupportActionBar().setTitle(R.string.profile_photo);
            Glide.with(ProfilePhotoActivity.this)
                    .load(imagePath)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(photoView);

        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_profile_photo, menu);

        //如果是组，只有组管理员才能更改
        if ((isGroup && FirebaseUsers.currentUserInList(user.getGroup().getTags()))
                //还是查看了自己的头像（没有 uid）
                || !getIntent().hasExtra("uid")) {
            // Otherwise the item keeps whatever visibility the menu resource gives it.
            menu.findItem(R.id.edit_profile_item).setVisible(true);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.edit_profile_item) {
            onEditClicked();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistered on pause to match the registration in onResume.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Subscription spans resume to pause, so PhotoDownloadedEvent updates only arrive while
        // the screen is in front.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        //创建回调
        imageListener = new FirebaseUsers.LocalPathCallback() {
            @Override
            public void onDownloaded(String path) {
                try {
                    //load the image
                    Glide.with(ProfilePhotoActivity.this)
                            .load(path)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .into(photoView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Runs after the listener is created, because the downloads started inside receive it as
        // their callback.
        loadProfileImage(localPhotoPath);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Downloads already started keep the earlier callback object; only this activity's
        // reference is dropped.
        imageListener = null;
    }

    /**
     * Loads the event's path with Glide's default caching, unlike the callback and upload paths,
     * which skip caches.
     */
    @Subscribe
    public void userImageDownloaded(PhotoDownloadedEvent event) {
        //get the downloaded image path
        String path = event.getPath();
        //set the new image
        Glide.with(ProfilePhotoActivity.this)
                .load(path)
                .into(photoView);
    }

    /**
     * Opens the crop library's picker with the app's default options. The outcome is handled in
     * onActivityResult.
     */
    private void openImagePicker() {
        //打开图片选择和裁剪
        CropOptions.defaultOptions().start(this);

    }

    private void onEditClicked() {
        openImagePicker();

    }



}
