package store;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import app.store.FileUtils;
import app.store.MediaUtils;

/**
 * Turns an audio picked from the media store into its file path and its duration text, or null
 * when the file cannot be found.
 */
public class AudioPathResolver {

    public static String[] resolve(Context context, Uri uri) {
        if (uri == null) return null;
        String path = null;
        if ("file".equals(uri.getScheme())) {
            path = uri.getPath();
        } else {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Audio.Media.DATA}, null, null, null);
            if (cursor == null) return null;
            try {
                if (cursor.moveToFirst()) path = cursor.getString(0);
            } finally {
                cursor.close();
            }
        }
        if (path == null || !FileUtils.fileExists(path)) return null;
        return new String[]{path, MediaUtils.formatMediaDuration(context, path)};
    }
}
