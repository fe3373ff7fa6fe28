/*
 * Checks runtime permission grants for four cases: the full set the app uses, the
 * camera-and-microphone pair used for video calls, the microphone alone for voice calls, and an
 * array of grant results. Each check returns false at the first permission that is not granted.
 */
package app.store;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionUtils {


    public static final String[] ALL_PERMISSIONS = new String[]{
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * Checked by hasCallPermissions, which CallStarter uses before a video call.
     */
    public static final String[] CALL_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };


    /**
     * With a null context the loop is skipped and true is returned. The same holds for
     * hasCallPermissions and hasAudioPermission.
     */
    public static boolean hasAllPermissions(Context context) {
        if (context != null && ALL_PERMISSIONS != null) {
            for (String permission : ALL_PERMISSIONS) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean hasCallPermissions(Context context) {
        if (context != null && ALL_PERMISSIONS != null) {
            for (String permission : CALL_PERMISSIONS) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean hasAudioPermission(Context context) {
        return !(context != null && ALL_PERMISSIONS != null)
                || ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * An empty array yields true, because the loop finds nothing to reject.
     */
    public static boolean allGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
