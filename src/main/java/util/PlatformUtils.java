package util;

import android.os.Build;

/**
 * Whether background work must go through jobs: from Android 8.0 background services are limited.
 */
public class PlatformUtils {

    public static boolean shouldUseJobs() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
