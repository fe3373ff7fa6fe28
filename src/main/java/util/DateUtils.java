package util;

import android.app.Activity;

import app.action.AppUtils;

/**
 * Today's date as the wallet screens parse it, and the photo permission request.
 */
public class DateUtils {

    /** Today as yyyy-MM-dd. */
    public static String getCurrentDate() {
        return AppUtils.todayIso();
    }

    /** Asks for the camera and storage permissions (request code 123) before a photo is taken or picked. */
    public static void checkPermissions(Activity activity) {
        NetworkUtil.requestPermissions(activity);
    }
}
