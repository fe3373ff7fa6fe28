/*
 * Classifies the device's active network with ConnectivityManager into a small integer code and
 * answers whether any connection is up. Every check reads the active NetworkInfo afresh from the
 * application context.
 */
package app.store;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static int getNetworkType(Context context) {

        // The order sets priority: Wi-Fi is checked first and roaming before mobile, so a roaming
        // mobile connection returns 3, not 2.
        if (isWifi(context.getApplicationContext())) {
            return 1;// wifi
        }

        if (isRoaming(context.getApplicationContext())) {
            return 3;// roaming
        }

        if (isMobile(context.getApplicationContext())) {
            return 2;// mobile
        }
        return 4; // other or no network
    }


    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo();
    }

    public static boolean isOnline(Context context) {
        NetworkInfo activeNetworkInfo = getActiveNetworkInfo(context.getApplicationContext());
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static boolean isConnected(Context context) {
        return isOnline(context);
    }

    private static boolean isMobile(Context context) {
        NetworkInfo activeNetworkInfo = getActiveNetworkInfo(context.getApplicationContext());
        return activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private static boolean isWifi(Context context) {
        NetworkInfo activeNetworkInfo = getActiveNetworkInfo(context.getApplicationContext());
        return activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static boolean isRoaming(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context.getApplicationContext());
        // Unlike the other checks, roaming does not require the network to be connected.
        return networkInfo != null && networkInfo.isRoaming();
    }


}
