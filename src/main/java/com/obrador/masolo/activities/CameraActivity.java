/*
 * Hands capture to the system camera apps, and the optional gallery to Matisse, then copies what
 * comes back into the app cache so callers get a file path. Each button starts an activity under
 * its own request code. onActivityResult branches on that code, writes the file and finishes
 * through finishWith, which packs the path extra.
 */
package com.obrador.masolo.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.obrador.masolo.R;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a photo or records a video with the device camera and returns the file in "path_result"
 * with result 101 (photo) or 102 (video); 103 when nothing was taken. With
 * "camera-view-show-pick-image" (statuses) it also offers the gallery, whose pick is returned
 * with result 104 as the picker gave it.
 */
public class CameraActivity extends AppCompatActivity {

    private static final int REQUEST_PHOTO = 1;
    private static final int REQUEST_VIDEO = 2;
    private static final int REQUEST_GALLERY = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        findViewById(R.id.btn_camera_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_PHOTO);
            }
        });
        findViewById(R.id.btn_camera_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_VIDEO);
            }
        });
        View galleryButton = findViewById(R.id.btn_camera_gallery);
        // Without this extra, the gallery button keeps the layout's visibility and gets no click
        // handler.
        if (getIntent().getBooleanExtra("camera-view-show-pick-image", false)) {
            galleryButton.setVisibility(View.VISIBLE);
            galleryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Up to nine MP4, 3GPP, JPEG, PNG or GIF items, numbered as they are picked,
                    // with Glide loading the thumbnails.
                    Matisse.from(CameraActivity.this)
                            .choose(MimeType.of(MimeType.MP4, MimeType.THREEGPP, MimeType.JPEG, MimeType.PNG, MimeType.GIF))
                            .countable(true)
                            .maxSelectable(9)
                            .imageEngine(new GlideEngine())
                            .forResult(REQUEST_GALLERY);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty reply returns without setting a result or finishing, so the screen
        // stays open for another try.
        if (resultCode != RESULT_OK || data == null) return;
        try {
            if (requestCode == REQUEST_PHOTO) {
                // No output URI is given, so the camera app returns only a small preview bitmap in
                // the data extra. That bitmap is what gets saved, as JPEG at quality 90.
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                // Naming by the current millisecond gives each capture its own cache file.
                File file = new File(getCacheDir(), "camera-" + System.currentTimeMillis() + ".jpg");
                try (OutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                finishWith(101, file);
            } else if (requestCode == REQUEST_VIDEO) {
                File file = new File(getCacheDir(), "camera-" + System.currentTimeMillis() + ".mp4");
                // Copies the video from its content URI into the cache file in 8 KB chunks.
                // try-with-resources closes both streams even when the copy fails.
                try (InputStream in = getContentResolver().openInputStream(data.getData());
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
                }
                finishWith(102, file);
            } else if (requestCode == REQUEST_GALLERY) {
                setResult(104, data);
                finish();
            }
        } catch (Exception e) {
            // Any failure in this block, such as an unreadable URI or missing extras, ends the
            // screen with result 103 and no path.
            e.printStackTrace();
            setResult(103);
            finish();
        }
    }

    private void finishWith(int resultCode, File file) {
        setResult(resultCode, new Intent().putExtra("path_result", file.getPath()));
        finish();
    }

    @Override
    public void onBackPressed() {
        // Set before super so that 103 is already in place when back finishes the screen.
        setResult(103);
        super.onBackPressed();
    }
}
