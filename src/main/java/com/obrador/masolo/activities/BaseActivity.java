/*
 * Lets each subclass opt into session tracking through shouldTrackSession. When it returns true, a
 * ConnectionMonitor made in onCreate is started with MyApp.startLoading on each resume and stopped
 * with MyApp.stopLoading on each pause.
 */
package com.obrador.masolo.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.obrador.masolo.utils.MyApp;

import app.store.ConnectionMonitor;

public abstract class BaseActivity extends AppCompatActivity {

    private ConnectionMonitor session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (shouldTrackSession()) {
            session = new ConnectionMonitor();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (shouldTrackSession()) {
            session.stopMonitoring();

            MyApp.stopLoading();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (shouldTrackSession()) {
            session.startMonitoring();

            MyApp.startLoading();
        }
    }

    /**
     * Must give the same answer for the whole life of the instance, because the monitor only
     * exists if this was true in onCreate.
     */
    abstract boolean shouldTrackSession();
}
