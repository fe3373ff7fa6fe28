/*
 * Uploads the messaging token from a persisted job. scheduleSaveToken queues the job with the
 * token in its extras, and onStartJob reads the token back and passes it to saveToken. saveToken
 * uploads it unless the session already records it as saved. The upload callback ends the job and
 * asks for a retry when the upload fails.
 */
package com.obrador.masolo.job;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import app.store.JobSchedulerHolder;
import store.TokenUploader;
import app.store.UserSession;

public class SaveTokenJob extends JobService {

    private void saveToken(final JobParameters params, String token) {
        if (!UserSession.isTokenSaved()) {
            new TokenUploader(new TokenUploader.TokenSavedCallback() {
                @Override
                public void onTokenSaved(boolean success) {
                    jobFinished(params, !success);
                }
            }).saveToken(token);
        } else {
            // An already saved token ends the job at once with no retry.
            jobFinished(params, false);
        }
    }

    public static void scheduleSaveToken(Context context, String token) {
        ComponentName serviceName = new ComponentName(context, SaveTokenJob.class);

        PersistableBundle extras = new PersistableBundle();
        extras.putString("fcm-token", token);

        // With a fixed job id, a new schedule replaces any pending token job. The 1 ms override
        // deadline lets the job run almost at once, even before a network is available.
        JobInfo.Builder builder = new JobInfo.Builder(-6, serviceName)
                .setMinimumLatency(1)
                .setOverrideDeadline(1)
                .setPersisted(true)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setExtras(extras);

        JobScheduler scheduler = JobSchedulerHolder.getScheduler();
        scheduler.schedule(builder.build());
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        PersistableBundle extras = params.getExtras();
        String token = extras.getString("fcm-token");

        saveToken(params, token);

        return true;
    }

    /**
     * Returning true asks for a retry when the system stops the job before the upload reports
     * back.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }
}
