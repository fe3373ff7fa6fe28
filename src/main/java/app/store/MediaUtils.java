/*
 * Collects static helpers for media and UI: formatting durations and file sizes, reading a media
 * file's duration with MediaMetadataRetriever, splitting file names from paths, highlighting text,
 * showing snackbars and checking the Android version. Each method is independent and holds no
 * state.
 */
package app.store;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;

import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class MediaUtils {

    // Convert total seconds into MM:SS format
    public static String formatSeconds(int totalSeconds) {
        // For example, 125 seconds gives 2 and 5, formatted as 02:05. Minutes are not capped, so
        // 3700 gives 61:40.
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    // Get file extension from its name
    public static String fileExtension(String filename) {
        // With no dot, lastIndexOf returns -1 and the whole name comes back.
        return filename.substring(filename.lastIndexOf(".") + 1);
    }

    // Format file size in human-readable units
    public static String formatFileSize(long size, boolean useSiUnits) {
        int unit = useSiUnits ? 1000 : 1024;
        if (size < unit) return size + " B";
        // The exponent picks the largest power of the unit not above size. With binary units, 1536
        // gives exponent 1, prefix Ki and 1.5 KiB; with SI units, 1500 gives 1.5 kB.
        int exponent = (int) (Math.log(size) / Math.log(unit));
        String unitPrefix = (useSiUnits ? "kMGTPE" : "KMGTPE").charAt(exponent - 1) + (useSiUnits ? "" : "i");
        return String.format(Locale.US, "%.1f %sB", size / Math.pow(unit, exponent), unitPrefix);
    }

    // Extract media duration in milliseconds from file/URI
    public static long extractDurationMillis(Context context, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        long durationMillis = 0;

        try {
            // Any failure leaves the result at 0, including a missing duration entry that makes
            // Long.parseLong fail.
            retriever.setDataSource(context, Uri.parse(path));
            String durationString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            durationMillis = Long.parseLong(durationString);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // release runs in finally so the retriever is freed on every path. It is declared
                // to throw IOException, hence the inner catch.
                retriever.release();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        return durationMillis;
    }

    // Return formatted MM:SS from milliseconds
    public static String formatDuration(long milliseconds) {
        // Seconds are the total seconds minus the whole minutes, so 125000 ms gives 02:05.
        return String.format(Locale.US, "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(milliseconds),
                TimeUnit.MILLISECONDS.toSeconds(milliseconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds)));
    }

    // Get duration of multimedia file and return formatted string
    public static String formatMediaDuration(Context context, String filePath) {
        if (filePath == null) return "";
        long durationMillis = extractDurationMillis(context, filePath);
        return formatDuration(durationMillis);
    }

    // Highlight the whole given text
    public static Spanned highlightText(String fullText) {
        Spannable highlightedText = new SpannableString(fullText);
        int startIdx = 0;
        int endIdx = fullText.length();
        BackgroundColorSpan backgroundSpan = new BackgroundColorSpan(Color.YELLOW);
        highlightedText.setSpan(backgroundSpan, startIdx, endIdx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return highlightedText;
    }

    // Check if text contains any digit
    public static boolean containsDigit(String text) {
        if (text == null) return false;
        for (int i = 0; i < text.length(); i++) {
            if (Character.isDigit(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    // Display Snackbar with short duration
    public static void showSnackbar(Activity activity, String message) {
        // Both snackbar helpers anchor to the same content view, this one through the window's
        // decor view and the next directly on the activity.
        Snackbar.make(
                activity.getWindow().getDecorView().findViewById(android.R.id.content),
                message,
                Snackbar.LENGTH_SHORT
        ).show();
    }

    // Display Snackbar with custom duration
    public static void showSnackbarWithDuration(Activity activity, String message, int duration) {
        Snackbar.make(
                activity.findViewById(android.R.id.content),
                message,
                duration
        ).show();
    }

    // Extract filename from path
    public static String fileName(String path) {
        // With no slash, lastIndexOf returns -1 and the whole path is returned.
        return path.substring(path.lastIndexOf("/") + 1);
    }

    // Check if device is Android 8.0 or newer
    public static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
