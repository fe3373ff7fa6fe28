/*
 * Syncs contacts in a persisted job that runs almost at once. When ContactSync reports done, the
 * job posts a ContactsSyncedEvent, marks contacts as synced in the session and ends without a
 * retry.
 */
package com.obrador.masolo.job;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import org.greenrobot.eventbus.EventBus;

import app.store.ContactSync;
import app.store.JobSchedulerHolder;
import app.store.UserSession;

import events.ContactsSyncedEvent;

public class SyncContactsJob extends JobService {

    public static void scheduleContactsSync(Context context) {
        ComponentName serviceName = new ComponentName(context, SyncContactsJob.class);

        // With a fixed job id, a second schedule replaces a pending sync. The 1 ms deadline makes
        // the job run even before a network is available.
        JobInfo.Builder builder = new JobInfo.Builder(-3, serviceName)
                .setMinimumLatency(1)
                .setOverrideDeadline(1)
                .setPersisted(true)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

        JobScheduler scheduler = JobSchedulerHolder.getScheduler();
        scheduler.schedule(builder.build());
    }

    @Override
    public boolean onStartJob(final JobParameters params) {

        ContactSync.syncContacts(this, new ContactSync.SyncCallback() {
            @Override
            public void onDone() {
                EventBus.getDefault().post(new ContactsSyncedEvent());

                UserSession.setContactsSynced(true);
                // The sync callback has no failure case, so this job is not rescheduled.
                jobFinished(params,false);
            }
        });

        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }
}
