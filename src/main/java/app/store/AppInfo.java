package app.store;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The installed version and whether another user's app version can receive what we send.
 */
public class AppInfo {

    /** The version name, or "" when it cannot be read. */
    public static String getAppVersion(Context context) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getVersion(Context context) {
        return getAppVersion(context);
    }

    /** Users whose app never stored a version ("ver") run an old release. */
    public static boolean isVersionSupported(String appVersion) {
        return appVersion != null && !appVersion.isEmpty();
    }
}
