/*
 * Application subclass that prepares process-wide services at start-up and then acts as a static
 * access point for them. The framework calls attachBaseContext first, which installs multidex, and
 * then onCreate. onCreate sets up Realm, crash reporting, the user session, Firebase, the job
 * manager, optional ads and the networking library in a fixed order. It also stores this object in
 * static fields, so the static helpers that need a context work only after it has run. Loading,
 * running and enabled flags and a string tag are shared across the process through plain static
 * getters and setters.
 */
package com.obrador.masolo.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.util.Log;

import java.util.List;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ConnectionQuality;
import com.androidnetworking.interfaces.ConnectionQualityChangeListener;
import com.evernote.android.job.JobManager;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.FirebaseApp;
import com.obrador.masolo.R;

import io.realm.RealmConfiguration;
import io.realm.Realm;

import jobs.JobCreatorImpl;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

import store.AppMigration;
import app.store.UserSession;

@ReportsCrashes(
        formUri = "http://reports.example:3000/callback/acrarep",
        httpMethod = HttpSender.Method.POST,
        reportType = HttpSender.Type.JSON,
        mode = ReportingInteractionMode.TOAST,
        resToastText = R.string.toast_crash,
        customReportContent = {ReportField.USER_APP_START_DATE, ReportField.USER_CRASH_DATE, ReportField.APP_VERSION_CODE
                , ReportField.APP_VERSION_NAME, ReportField.ANDROID_VERSION, ReportField.DEVICE_ID, ReportField.BUILD, ReportField.BRAND,
                ReportField.DEVICE_FEATURES, ReportField.PACKAGE_NAME, ReportField.REPORT_ID,ReportField.STACK_TRACE,ReportField.APPLICATION_LOG,ReportField.LOGCAT},
        formKey = "cccc",
        formUriBasicAuthLogin = "YOUR_LOGIN",
        formUriBasicAuthPassword = "YOUR_PASSWORD")

public class MyApp extends Application {
    // Every request passed to addToRequestQueue gets this tag, so Volley's cancelAll with this
    // value cancels them as one group; it is separate from the settable tag below.
    public static final String TAG = MyApp.class.getSimpleName();
    // Starts empty with tagSet false; setTag stores any value, including null, and sets tagSet,
    // while clearTag restores both starting values.
    private static String tag = "";
    private static boolean loading;
    private static boolean enabled;
    private static boolean running;
    // Both fields point to the same object once onCreate has run, but instance is set at its start
    // and application only after the library set-up, so getAppContext throws a
    // NullPointerException if code earlier in onCreate calls it.
    private static MyApp application;
    private static MyApp instance;
    private static boolean tagSet;
    private RequestQueue requestQueue;

    public static void clearTag() {
        tagSet = false;
        tag = "";
    }

    public static void setTag(String mtag) {
        tagSet = true;
        tag = mtag;
    }

    public <T> void addToRequestQueue(final Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This must run here, before onCreate, because classes in secondary dex files cannot load
        // until multidex is installed.
        MultiDex.install(this);
    }

    public RequestQueue getRequestQueue() {

        // The queue is built lazily on first use with the application context, so it keeps no
        // activity alive.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Realm.init has to come before initRealmDB, since a default configuration can only be set
        // once the library is initialised.
        Realm.init(this);

        //init the crash reporting
        ACRA.init(this);

        initRealmDB();

        UserSession.init(this);

        // What FirebaseInitProvider does at start when the libraries' manifests are merged into the app's
        FirebaseApp.initializeApp(this);

        //run the job manager
        JobManager.create(this).addJobCreator(new JobCreatorImpl());

        //init the Google Ad Mob
        if (getResources().getBoolean(R.bool.are_ads_enabled))
            MobileAds.initialize(this, getString(R.string.admob_app_id));

        application = this;

        AndroidNetworking.initialize(getApplicationContext());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Marks bitmaps decoded by the networking library as purgeable, so older Android versions
        // may reclaim their pixel memory when memory runs low.
        options.inPurgeable = true;
        AndroidNetworking.setBitmapDecodeOptions(options);

        AndroidNetworking.enableLogging();
        AndroidNetworking.setConnectionQualityChangeListener(new ConnectionQualityChangeListener() {
            @Override
            public void onChange(ConnectionQuality currentConnectionQuality, int currentBandwidth) {
                Log.d(TAG, "onChange: currentConnectionQuality : " + currentConnectionQuality + " currentBandwidth : " + currentBandwidth);
            }
        });
    }

    private void initRealmDB() {
        // Schema version 4 is the model version this code expects; Realm passes an on-disk file
        // with a lower version through AppMigration when it opens it, so this number must rise
        // whenever a model changes.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                .schemaVersion(4L)
                .migration(new AppMigration())
                .build());
    }

    public static void stopLoading() {
        loading = false;
    }

    public static void startLoading() {
        loading = true;
    }

    public static Context getAppContext() {
        return application.getApplicationContext();
    }

    public static Context getContext() {
        return getAppContext();
    }

    /** True while one of this app's activities is in the foreground. */
    public static boolean isAppInForeground() {
        ActivityManager manager = (ActivityManager) getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) return false;
        // Only the process whose name equals the package name counts, so the app's other named
        // processes are ignored; a null list from the system gives false.
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(getAppContext().getPackageName())
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public static boolean isInForeground() {
        return isAppInForeground();
    }

    /** True while the phone is in a call (ours or another app's). */
    public static boolean isCallActive() {
        AudioManager audioManager = (AudioManager) getAppContext().getSystemService(Context.AUDIO_SERVICE);
        int mode = audioManager.getMode();
        // MODE_IN_CALL is a telephony call and MODE_IN_COMMUNICATION an audio or video chat over
        // the network; any other mode, ringing included, gives false.
        return mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION;
    }

    public static String getTag() {
        return tag;
    }

    // Returns null until onCreate has run.
    public static synchronized MyApp getInstance() {
        return instance;
    }

    public static boolean isLoading() {
        return loading;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isRunning() {
        return running;
    }

    public static void stopRunning() {
        running = false;
    }

    public static void startRunning() {
        running = true;
    }

    public static void setEnabled(boolean enabled) {
        MyApp.enabled = enabled;
    }

}
