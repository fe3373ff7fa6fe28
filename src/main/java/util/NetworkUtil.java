package util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.ActivityCompat;

import app.action.AppUtils;
import app.store.NetworkUtils;

/**
 * Small helpers of the wallet screens: connectivity, the camera/gallery permission request
 * (request code 123), the keyboard and a few string and date utilities.
 */
public class NetworkUtil {
    public static final int PERMISSIONS_REQUEST = 123;

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isOnline(context);
    }

    /** The last count characters, or the whole text when it is shorter. */
    public static String lastChars(String text, int count) {
        return AppUtils.rightChars(text, count);
    }

    /** The date (yyyy-MM-dd) that a period of the given number of days ends on, counted from today. */
    public static String applyPeriod(int days) {
        return AppUtils.dateAfterDays(days);
    }

    /** Asks for the camera and storage permissions; the answer comes to onRequestPermissionsResult with 123. */
    public static void requestPermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST);
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
