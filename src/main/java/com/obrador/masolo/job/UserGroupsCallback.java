/*
 * First step of the user-groups fetch job. A successful fetch leads to a check of the current
 * user's group membership, and GroupsFetchedCallback then finishes the job. A failed fetch
 * finishes the job with a reschedule.
 */
package com.obrador.masolo.job;

import android.app.job.JobParameters;

import app.store.GroupManager;
import app.store.GroupSync;
import store.IdGenerator;

class UserGroupsCallback implements GroupSync.GroupFetchCallback {
    final NetworkJobService service;
    final JobParameters parameters;

    @Override
    public void onResult(boolean success) {
        if (success) {
            GroupManager.verifyMembership(IdGenerator.currentUid(), new GroupsFetchedCallback(this));
        } else service.finishJob(parameters, !success);
    }

    UserGroupsCallback(NetworkJobService service, JobParameters parameters) {
        this.service = service;
        this.parameters = parameters;
    }
}
