/*
 * Last step of the user-groups fetch job: when membership verification answers, it marks groups as
 * fetched, posts a UserGroupsUpdatedEvent and finishes the job through the service that started
 * it.
 */
package com.obrador.masolo.job;

import org.greenrobot.eventbus.EventBus;

import app.store.GroupManager;
import app.store.UserSession;

import events.UserGroupsUpdatedEvent;

class GroupsFetchedCallback implements GroupManager.ResultCallback {
    final UserGroupsCallback userGroupsCallback;

    @Override
    public void onComplete(boolean completed) {
        UserSession.setGroupsFetched(true);
        EventBus.getDefault().post(new UserGroupsUpdatedEvent());
        // The job is rescheduled only when completed is false.
        userGroupsCallback.service.finishJob(userGroupsCallback.parameters, !completed);
    }

    GroupsFetchedCallback(UserGroupsCallback userGroupsCallback) {
        this.userGroupsCallback = userGroupsCallback;
    }
}
