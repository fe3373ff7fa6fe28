package com.obrador.masolo.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.sinch.android.rtc.SinchClient;

import app.store.SinchClientFactory;

/**
 * Holds the app's calling client. MainActivity starts it with "start-sinch"; CallingActivity
 * places its calls through the same client.
 */
public class CallingService extends Service {

    private static SinchClient sinchClient;

    /**
     * The client is made and started on first use.
     */
    public static SinchClient getSinchClient(Context context) {
        if (sinchClient == null) {
            sinchClient = SinchClientFactory.createSinchClient(context);
        }
        if (!sinchClient.isStarted()) {
            sinchClient.start();
        }
        return sinchClient;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getBooleanExtra("start-sinch", false)) {
            getSinchClient(this);
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
