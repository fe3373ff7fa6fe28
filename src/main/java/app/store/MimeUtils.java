/*
 * Guesses a MIME type from a URL's file extension using the platform MimeTypeMap, giving null when
 * there is no extension or no matching entry.
 */
package app.store;

import android.webkit.MimeTypeMap;

public class MimeUtils {
    public static String mimeTypeFromUrl(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }
}
