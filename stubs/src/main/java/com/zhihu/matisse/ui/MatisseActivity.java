// Stand-in for Matisse's picker screen com.zhihu.matisse.ui.MatisseActivity (not served): lists the
// device's images and videos of the asked MIME types from MediaStore, newest first, lets the user tick
// up to maxSelectable of them and answers RESULT_OK with their content Uris
// (Matisse.EXTRA_RESULT_SELECTION) and file paths (Matisse.EXTRA_RESULT_SELECTION_PATH).
package com.zhihu.matisse.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.SelectionCreator;
import com.zhihu.matisse.engine.ImageEngine;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public class MatisseActivity extends Activity {

    public static final String EXTRA_MIME_TYPES = "matisse_mime_types";
    public static final String EXTRA_COUNTABLE = "matisse_countable";
    public static final String EXTRA_MAX_SELECTABLE = "matisse_max_selectable";
    public static final String EXTRA_ORIENTATION = "matisse_orientation";
    public static final String EXTRA_THUMBNAIL_SCALE = "matisse_thumbnail_scale";

    private static final int THUMBNAIL_SIZE = 200;

    private final List<Uri> uris = new ArrayList<>();
    private final List<String> paths = new ArrayList<>();
    private final ArrayList<Integer> selected = new ArrayList<>();
    private int maxSelectable;
    private boolean countable;
    private int thumbnailSize;
    private Button applyButton;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        maxSelectable = Math.max(1, intent.getIntExtra(EXTRA_MAX_SELECTABLE, 1));
        countable = intent.getBooleanExtra(EXTRA_COUNTABLE, false);
        // The library scales the grid cell's width by this factor. This stub scales a fixed
        // 200-pixel base instead, so the default 0.5 gives 100-pixel thumbnails.
        thumbnailSize = (int) (THUMBNAIL_SIZE * intent.getFloatExtra(EXTRA_THUMBNAIL_SCALE, 0.5f));
        int orientation = intent.getIntExtra(EXTRA_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        if (orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            setRequestedOrientation(orientation);
        }
        Set<MimeType> types = EnumSet.noneOf(MimeType.class);
        ArrayList<String> names = intent.getStringArrayListExtra(EXTRA_MIME_TYPES);
        if (names != null) {
            for (String name : names) {
                types.add(MimeType.valueOf(name));
            }
        }
        loadMedia(types);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // The library shows a grid with album grouping. This stub uses a plain single-column list
        // of every matching item.
        ListView list = new ListView(this);
        adapter = new MediaAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(position);
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        applyButton = new Button(this);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apply();
            }
        });
        root.addView(applyButton);
        setContentView(root);
        updateApplyButton();
    }

    private void loadMedia(Set<MimeType> types) {
        Uri files = MediaStore.Files.getContentUri("external");
        String[] columns = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.MEDIA_TYPE};
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " IN ("
                + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + ","
                + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + ")";
        try (Cursor cursor = getContentResolver().query(files, columns, selection, null,
                MediaStore.Files.FileColumns.DATE_ADDED + " DESC")) {
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                String mime = cursor.getString(1);
                if (!accepted(types, mime)) {
                    continue;
                }
                long id = cursor.getLong(0);
                boolean video = cursor.getInt(3) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
                Uri base = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                uris.add(ContentUris.withAppendedId(base, id));
                paths.add(cursor.getString(2));
            }
        }
    }

    private static boolean accepted(Set<MimeType> types, String mime) {
        for (MimeType type : types) {
            if (type.matches(mime)) {
                return true;
            }
        }
        return false;
    }

    private void toggle(int position) {
        Integer boxed = position;
        if (selected.contains(boxed)) {
            selected.remove(boxed);
        } else if (selected.size() < maxSelectable) {
            selected.add(boxed);
        }
        adapter.notifyDataSetChanged();
        updateApplyButton();
    }

    private void updateApplyButton() {
        applyButton.setText("Apply (" + selected.size() + ")");
        applyButton.setEnabled(!selected.isEmpty());
    }

    private void apply() {
        ArrayList<Uri> pickedUris = new ArrayList<>();
        ArrayList<String> pickedPaths = new ArrayList<>();
        for (int position : selected) {
            pickedUris.add(uris.get(position));
            pickedPaths.add(paths.get(position));
        }
        Intent result = new Intent();
        result.putParcelableArrayListExtra(Matisse.EXTRA_RESULT_SELECTION, pickedUris);
        result.putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, pickedPaths);
        setResult(RESULT_OK, result);
        finish();
    }

    private class MediaAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return uris.size();
        }

        @Override
        public Object getItem(int position) {
            return uris.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(MatisseActivity.this);
                ImageView thumb = new ImageView(MatisseActivity.this);
                row.addView(thumb, new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                row.addView(new TextView(MatisseActivity.this));
            }
            ImageView thumb = (ImageView) row.getChildAt(0);
            TextView label = (TextView) row.getChildAt(1);
            ImageEngine engine = SelectionCreator.getImageEngine();
            // The library falls back to its Glide engine when none is set. In this stub, no engine
            // means every row keeps an empty thumbnail.
            if (engine != null) {
                engine.loadThumbnail(MatisseActivity.this, thumbnailSize, null, thumb, uris.get(position));
            }
            int order = selected.indexOf(position);
            String name = paths.get(position) != null ? paths.get(position) : uris.get(position).toString();
            name = name.substring(name.lastIndexOf('/') + 1);
            label.setText(order < 0 ? name : (countable ? "(" + (order + 1) + ") " : "\u2713 ") + name);
            return row;
        }
    }
}
