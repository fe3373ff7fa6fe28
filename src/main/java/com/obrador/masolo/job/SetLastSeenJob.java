/*
 * Keeps the user's presence in step with the app. A persisted job runs periodically and checks
 * whether the app is in the foreground. It then sends an online status or a last-seen timestamp,
 * but only when the stored connection state is not already that value.
 */
package com.obrador.masolo.job;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import com.obrador.masolo.utils.MyApp;

import state.ConnectionState;

import java.util.concurrent.TimeUnit;

import store.IdGenerator;
import app.store.JobSchedulerHolder;
import app.store.UserSession;

public class SetLastSeenJob extends JobService {

    public static void scheduleLastSeenUpdate(Context context) {
        ComponentName serviceName = new ComponentName(context, SetLastSeenJob.class);

        // Runs every five minutes under a fixed job id, so a new schedule replaces the previous
        // periodic job.
        JobInfo.Builder builder = new JobInfo.Builder(-5, serviceName)
                .setPersisted(true)
                .setPeriodic(TimeUnit.MINUTES.toMillis(5))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

        JobScheduler scheduler = JobSchedulerHolder.getScheduler();
        scheduler.schedule(builder.build());
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        int connState = UserSession.getConnectionState();

        if (MyApp.isAppInForeground() && connState != ConnectionState.ONLINE) {
            IdGenerator.setOnlineStatus();
        } else if(!MyApp.isAppInForeground() && connState != ConnectionState.LAST_SEEN) {
            IdGenerator.setLastSeenTimestamp();
        }

        // Returns false because the presence calls are not awaited, so the job ends as soon as
        // they are started.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
