// Stand-in for Fast Android Networking's com.androidnetworking.common.ANRequest (not served):
// a GET handed on to the served OkHttp 2 on a background thread, answered on the main looper.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.AnalyticsListener;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ANRequest {

    private static final String TAG = "AndroidNetworking";
    /**
     * Each request starts at once on this unbounded cached pool, so the priority kept below never
     * orders requests, whereas the library queues its requests by priority.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final String url;
    private final Map<String, String> queryParameters;
    /**
     * The tag is stored but nothing in this class reads it, while the library uses it to match
     * requests for AndroidNetworking.cancel(tag).
     */
    private final Object tag;
    private final Priority priority;
    private AnalyticsListener analyticsListener;

    private ANRequest(GetRequestBuilder builder) {
        this.url = builder.url;
        this.queryParameters = builder.queryParameters;
        this.tag = builder.tag;
        this.priority = builder.priority;
    }

    public ANRequest setAnalyticsListener(AnalyticsListener analyticsListener) {
        this.analyticsListener = analyticsListener;
        return this;
    }

    public void getAsJSONArray(final JSONArrayRequestListener listener) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Handler main = new Handler(Looper.getMainLooper());
                long start = SystemClock.elapsedRealtime();
                Response response;
                String body;
                try {
                    HttpUrl parsed = HttpUrl.parse(url);
                    if (parsed == null) {
                        throw new IOException("Bad URL " + url);
                    }
                    HttpUrl.Builder urlBuilder = parsed.newBuilder();
                    for (Map.Entry<String, String> entry : queryParameters.entrySet()) {
                        urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                    }
                    Request request = new Request.Builder().url(urlBuilder.build()).get().build();
                    if (AndroidNetworking.isLogging()) {
                        Log.d(TAG, "--> GET " + request.urlString());
                    }
                    response = AndroidNetworking.client().newCall(request).execute();
                    body = response.body().string();
                } catch (IOException e) {
                    deliverError(main, listener, new ANError(0, null, "connectionError", e));
                    return;
                }
                final long took = SystemClock.elapsedRealtime() - start;
                final long received = body.getBytes().length;
                final boolean fromCache = response.cacheResponse() != null && response.networkResponse() == null;
                if (AndroidNetworking.isLogging()) {
                    Log.d(TAG, "<-- " + response.code() + " (" + took + " ms) " + body);
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (analyticsListener != null) {
                            analyticsListener.onReceived(took, 0, received, fromCache);
                        }
                        AndroidNetworking.onBandwidthSample(received, took);
                    }
                });
                if (!response.isSuccessful()) {
                    deliverError(main, listener, new ANError(response.code(), body, "responseFromServerError", null));
                    return;
                }
                final JSONArray array;
                try {
                    array = new JSONArray(body);
                } catch (JSONException e) {
                    deliverError(main, listener, new ANError(0, body, "parseError", e));
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(array);
                    }
                });
            }
        });
    }

    private static void deliverError(Handler main, final JSONArrayRequestListener listener, final ANError error) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }

    public static class GetRequestBuilder {
        private final String url;
        private final Map<String, String> queryParameters = new LinkedHashMap<>();
        private Object tag;
        private Priority priority = Priority.MEDIUM;

        public GetRequestBuilder(String url) {
            this.url = url;
        }

        public GetRequestBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public GetRequestBuilder addQueryParameter(String key, String value) {
            queryParameters.put(key, value);
            return this;
        }

        public GetRequestBuilder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}
