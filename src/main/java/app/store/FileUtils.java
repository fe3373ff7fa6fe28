/*
 * Exposes static file and UI helpers under one class by forwarding each call unchanged to
 * FileCopier or MediaUtils, so the results and any thrown exceptions come from those classes.
 */
package app.store;

import android.app.Activity;

import java.io.File;
import java.io.IOException;

/**
 * File helpers under the name most callers use; the work is done by FileCopier (copying, existence,
 * deletion) and MediaUtils (names, snackbars, API level).
 */
public class FileUtils {

    public static boolean fileExists(String path) {
        return FileCopier.fileExists(path);
    }

    /**
     * Both overloads of copyFile pass on the IOException thrown by the underlying copy.
     */
    public static void copyFile(File src, File dst) throws IOException {
        FileCopier.copyFile(src, dst);
    }

    /**
     * Goes to the same target as copyPathToFile: the source is given as a path string.
     */
    public static void copyFile(String sourcePath, File dst) throws IOException {
        FileCopier.copyPathToFile(sourcePath, dst);
    }

    public static void copyPathToFile(String sourcePath, File dst) throws IOException {
        FileCopier.copyPathToFile(sourcePath, dst);
    }

    public static void deleteFile(String path) {
        FileCopier.deleteFile(path);
    }

    public static boolean isVideoFile(String path) {
        return FileCopier.isVideoFile(path);
    }

    public static String fileName(String path) {
        return MediaUtils.fileName(path);
    }

    public static String fileExtension(String path) {
        return MediaUtils.fileExtension(path);
    }

    /**
     * An API-level check, forwarded like the rest.
     */
    public static boolean isOreoOrLater() {
        return MediaUtils.isOreoOrLater();
    }

    public static void showSnackbar(Activity activity, String message) {
        MediaUtils.showSnackbar(activity, message);
    }

    /**
     * Passes the duration to MediaUtils unchanged.
     */
    public static void showSnackbarWithDuration(Activity activity, String message, int duration) {
        MediaUtils.showSnackbarWithDuration(activity, message, duration);
    }
}
