// Stand-in for StorageChooser's com.codekidlabs.storagechooser.StorageChooser (not served): written
// from this app's callers. show() opens a dialog over the activity that browses the device's primary
// storage (folders open, ".." goes up); with the "file" type, tapping a file hands its absolute path to
// the OnSelectListener and closes the dialog.
package com.codekidlabs.storagechooser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StorageChooser {

    public static final String FILE_PICKER = "file";

    private final Activity activity;
    private final boolean memoryBar;
    private final String type;
    private OnSelectListener onSelectListener;

    private StorageChooser(Builder builder) {
        this.activity = builder.activity;
        this.memoryBar = builder.memoryBar;
        this.type = builder.type;
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public void show() {
        // This goes straight to the primary storage's folder list, whereas the library first shows
        // its storage overview for choosing a volume unless told to skip it.
        showFolder(Environment.getExternalStorageDirectory());
    }

    private void showFolder(final File folder) {
        File[] listed = folder.listFiles();
        final List<File> entries = new ArrayList<>();
        if (listed != null) {
            Arrays.sort(listed);
            for (File file : listed) {
                if (!file.isHidden()) {
                    entries.add(file);
                }
            }
        }
        final File parent = folder.equals(Environment.getExternalStorageDirectory()) ? null : folder.getParentFile();
        List<String> labels = new ArrayList<>();
        if (parent != null) {
            labels.add("..");
        }
        for (File file : entries) {
            labels.add(file.isDirectory() ? file.getName() + "/" : file.getName());
        }
        String title = folder.getPath();
        if (memoryBar) {
            // Here the free space is appended to the dialog title, where the library draws a
            // memory bar in its storage overview.
            StatFs stat = new StatFs(folder.getPath());
            title += " (" + Formatter.formatShortFileSize(activity, stat.getAvailableBytes()) + " free)";
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (parent != null && which == 0) {
                            showFolder(parent);
                            return;
                        }
                        File picked = entries.get(parent != null ? which - 1 : which);
                        if (picked.isDirectory()) {
                            showFolder(picked);
                        } else if (FILE_PICKER.equals(type) && onSelectListener != null) {
                            onSelectListener.onSelect(picked.getAbsolutePath());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public interface OnSelectListener {
        void onSelect(String path);
    }

    public static class Builder {
        private Activity activity;
        private boolean memoryBar;
        private String type = FILE_PICKER;

        public Builder withActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        /** Accepted as the library's dialog host; the dialog is shown over the activity. */
        public Builder withFragmentManager(FragmentManager fragmentManager) {
            return this;
        }

        public Builder withMemoryBar(boolean memoryBar) {
            this.memoryBar = memoryBar;
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        /** Only one file is ever picked here. */
        public Builder disableMultiSelect() {
            return this;
        }

        public StorageChooser build() {
            return new StorageChooser(this);
        }
    }
}
