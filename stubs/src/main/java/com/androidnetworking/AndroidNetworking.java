// Stand-in for Fast Android Networking's com.androidnetworking.AndroidNetworking (not served):
// written from this app's callers; requests run on the served OkHttp 2 (com.squareup.okhttp 2.7.5).
package com.androidnetworking;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.ConnectionQuality;
import com.androidnetworking.interfaces.ConnectionQualityChangeListener;
import com.squareup.okhttp.OkHttpClient;

public class AndroidNetworking {

    private static Context context;
    private static OkHttpClient client;
    private static BitmapFactory.Options bitmapDecodeOptions;
    private static boolean logging;
    private static ConnectionQualityChangeListener qualityListener;
    private static ConnectionQuality quality = ConnectionQuality.UNKNOWN;

    private AndroidNetworking() {
    }

    public static void initialize(Context context) {
        AndroidNetworking.context = context.getApplicationContext();
        client = new OkHttpClient();
    }

    public static void setBitmapDecodeOptions(BitmapFactory.Options options) {
        bitmapDecodeOptions = options;
    }

    public static void enableLogging() {
        logging = true;
    }

    public static void setConnectionQualityChangeListener(ConnectionQualityChangeListener listener) {
        qualityListener = listener;
    }

    public static ANRequest.GetRequestBuilder get(String url) {
        return new ANRequest.GetRequestBuilder(url);
    }

    /** The client requests go through; made on first use if initialize was not called. */
    public static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    public static boolean isLogging() {
        return logging;
    }

    /** Called on the main thread after each response; a change of quality reaches the listener with the bandwidth in kbit/s. */
    public static void onBandwidthSample(long bytes, long millis) {
        if (millis <= 0 || bytes <= 0) {
            return;
        }
        int kbps = (int) (bytes * 8 / millis);
        ConnectionQuality next;
        if (kbps < 150) {
            next = ConnectionQuality.POOR;
        } else if (kbps < 550) {
            next = ConnectionQuality.MODERATE;
        } else if (kbps < 2000) {
            next = ConnectionQuality.GOOD;
        } else {
            next = ConnectionQuality.EXCELLENT;
        }
        if (next != quality) {
            quality = next;
            if (qualityListener != null) {
                qualityListener.onChange(next, kbps);
            }
        }
    }
}
