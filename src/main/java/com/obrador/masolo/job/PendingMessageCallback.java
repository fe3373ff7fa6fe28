/*
 * Handles the server answer for one stored message-state event that MessageStateCallback resends.
 * On success it applies the stored state and deletes both the event and its job id record. The
 * callback with the last index ends the job.
 */
package com.obrador.masolo.job;

import com.obrador.masolo.model.realms.Setting;

import io.realm.RealmResults;

import store.DataManager;
import store.IdGenerator;

class PendingMessageCallback implements IdGenerator.SuccessCallback {
    final MessageStateCallback messageStateCallback;
    final Setting setting;
    final int index;
    final RealmResults<Setting> results;

    @Override
    public void onSuccess(boolean success) {
        if (success) {
            // The setting's key holds the message id and its priority holds the state, the same
            // fields that MessageStateCallback passed to setUserInt.
            DataManager.getInstance().updateMessageState(setting.getKey(), setting.getPriority());
            DataManager.getInstance().deleteEvent(setting.getKey());
            DataManager.getInstance().deleteJobId(setting.getKey(), messageStateCallback.isVoice);
        }

        // the job ends when the last pending update has answered
        if (index == results.size()) {
            messageStateCallback.service.jobFinished(messageStateCallback.parameters, !success);
        }
    }

    PendingMessageCallback(MessageStateCallback messageStateCallback, Setting setting, int index, RealmResults<Setting> results) {
        this.messageStateCallback = messageStateCallback;
        this.setting = setting;
        this.index = index;
        this.results = results;
    }
}
