/*
 * Handles the server answer to one message-state update. On success it applies the state locally
 * and drops the message's stored event; on failure it stores the event for later. It then resends
 * every stored event, each with its own PendingMessageCallback, and finishes the job at once when
 * none remain.
 */
package com.obrador.masolo.job;

import android.app.job.JobParameters;

import com.obrador.masolo.model.realms.Setting;

import io.realm.RealmResults;

import store.DataManager;
import store.IdGenerator;

class MessageStateCallback implements IdGenerator.SuccessCallback {
    final NetworkJobService service;
    final String messageId;
    final int stat;
    final String myUid;
    final JobParameters parameters;
    final boolean isVoice;

    @Override
    public void onSuccess(boolean success) {
        if (success) {
            DataManager.getInstance().updateMessageState(messageId, stat);
            DataManager.getInstance().deleteEvent(messageId);
        } else {
            DataManager.getInstance().addEvent(myUid, messageId, stat);
        }

        // retry every pending state update that is still stored
        RealmResults<Setting> results = DataManager.getInstance().getAllEvents();
        if (results.isEmpty()) {
            service.finishJob(parameters, false);
        } else {
            int index = 0;

            // index counts from 1, so the callback for the last result sees index equal to
            // results.size(). For example, three events get 1, 2 and 3, and only the third
            // finishes the job.
            for (Setting setting : results) {
                index++;
                IdGenerator.setUserInt(setting.getValue(),
                        setting.getKey(),
                        setting.getPriority(),

                        new PendingMessageCallback(this, setting, index, results));
            }
        }
    }

    MessageStateCallback(NetworkJobService service, String messageId, int stat, String myUid, JobParameters parameters, boolean isVoice) {
        this.service = service;
        this.messageId = messageId;
        this.stat = stat;
        this.myUid = myUid;
        this.parameters = parameters;
        this.isVoice = isVoice;
    }
}
