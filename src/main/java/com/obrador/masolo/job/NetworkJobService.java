/*
 * Runs persisted, network-bound jobs that sync group and message data with the server. scheduleJob
 * saves a job id record for the message and queues the job with the request in its extras.
 * onStartJob dispatches on the action-type extra and hands the work to asynchronous store calls
 * whose callbacks release the job. finishJob drops the stored job id unless the job is to be
 * rescheduled, and cancelNotification uses that stored id to cancel a queued job.
 */
package com.obrador.masolo.job;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import com.obrador.masolo.model.realms.Friend;
import com.obrador.masolo.model.realms.GroupEvent;
import com.obrador.masolo.model.realms.Message;

import store.DataManager;
import app.store.DownloadManager;
import app.store.GroupSync;
import store.IdGenerator;
import app.store.JobSchedulerHolder;

public class NetworkJobService extends JobService {

    /**
     * Looks up the stored id with the voice flag false; -1 means no id was stored, so nothing is
     * cancelled.
     */
    public static void cancelNotification(String messageId) {
        int jobId = DataManager.getInstance().getJobId(messageId, false);
        if (jobId != -1) {
            JobSchedulerHolder.getScheduler().cancel(jobId);
        }
    }

    /**
     * needReschedule goes to jobFinished, so true asks the scheduler to run the job again. The job
     * id record is kept in that case, so cancelNotification can still find the retry, and is
     * deleted only when the job is done.
     */
    final void finishJob(JobParameters params, boolean needReschedule) {
        if (!needReschedule) {
            // The record to delete is found by the "id" extra and by the voice flag derived from
            // the action type.
            String messageId = params.getExtras().getString("id");
            DataManager.getInstance().deleteJobId(messageId, isVoiceMessageState(params));
        }
        jobFinished(params, needReschedule);
    }

    /**
     * Extras must hold an action-type string, because equals is called on it. The record is saved
     * before the builder is made because the job id is read from it.
     */
    public static void scheduleJob(Context context, String messageId, PersistableBundle extras) {
        ComponentName serviceName = new ComponentName(context, NetworkJobService.class);

        String action = extras.getString("action-type");
        // The flag is true only for voice message state updates, the same test that
        // isVoiceMessageState applies when the job runs.
        Friend jobIdRecord = new Friend(messageId, action.equals("intent-action-update-voice-message-state"));
        DataManager.getInstance().saveJobId(jobIdRecord);

        int jobId = jobIdRecord.getStatus();

        // A latency of one millisecond makes the job run as soon as any network is
        // available, and persistence keeps it queued across reboots.
        JobInfo.Builder builder = new JobInfo.Builder(jobId, serviceName)
                .setMinimumLatency(1)
                .setPersisted(true)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setExtras(extras);


        JobScheduler scheduler = JobSchedulerHolder.getScheduler();

        JobInfo jobInfo = builder.build();
        scheduler.schedule(jobInfo);
    }

    /**
     * Returns true because the work goes on in callbacks that end the job.
     */
    @Override
    public boolean onStartJob(final JobParameters params) {
        PersistableBundle extras = params.getExtras();
        String action = extras.getString("action-type");

        boolean isVoice = isVoiceMessageState(params);

        // The nested bundle carries the group event's two context strings and its type, which are
        // rebuilt into a GroupEvent before the update is sent.
        if (action.equals("intent-action-update-group")) {
            PersistableBundle bundle = extras.getPersistableBundle("extra-group-event");
            String contextStart = bundle.getString("extra-context-start");
            int type = bundle.getInt("extra-event-type");
            String contextEnd = bundle.getString("extra-context-end");

            GroupEvent groupEvent = new GroupEvent(contextStart, type, contextEnd);

            String groupId = extras.getString("extra-group-id");
            GroupSync.updateGroup(this, groupId, groupEvent, new GroupSync.GroupFetchCallback() {
                @Override
                public void onResult(boolean success) {
                    // On success the group's stored calls are deleted; on failure they are kept
                    // and the job is rescheduled.
                    if (success) {
                        DataManager.getInstance().deleteGroupCalls(groupId);
                    }
                    finishJob(params, !success);
                }
            });
        } else if (action.equals("intent-action-fetch-and-create-group")) {
            GroupSync.fetchAndCreateGroup(this, extras.getString("extra-group-id"), false, new GroupSync.GroupCreatedCallback() {
                @Override
                public void onGroupCreated(String groupId) {
                    // A null group id means the fetch failed, so the job is rescheduled and the
                    // stored calls are kept.
                    if (groupId != null) {
                        DataManager.getInstance().deleteGroupCalls(groupId);
                    }
                    finishJob(params, groupId == null);
                }
            });
        } else if (action.equals("intent-action-fetch-user-groups")) {
            // UserGroupsCallback chains the fetch to a membership check that finishes the job.
            GroupSync.fetchUserGroups(new UserGroupsCallback(this, params));

        } else {
            String messageId = extras.getString("messageId");
            String chatId = extras.getString("extra-chat-id");

            if (action.equals("intent-action-update-message-state")) {
                String myUid = extras.getString("my_uid");
                // stat is 0 when the extra is missing.
                int stat = extras.getInt("stat", 0);
                // MessageStateCallback also resends every stored state update before the job ends.
                IdGenerator.setUserInt(myUid, messageId, stat, new MessageStateCallback(this, messageId, stat, myUid, params, isVoice));
            } else if (action.equals("intent-action-update-voice-message-state")) {
                String myUid = extras.getString("my_uid");
                // The callback finishes the job, rescheduling it when the update fails.
                IdGenerator.markUserFlag(myUid, messageId, new IdGenerator.SuccessCallback() {
                    @Override
                    public void onSuccess(boolean successful) {
                        if (successful) {
                            DataManager.getInstance().markVoiceMessageSeen(messageId);
                            DataManager.getInstance().deleteRequest(messageId);
                        } else {
                            DataManager.getInstance().addRecord(myUid, messageId, true);
                        }
                        finishJob(params, !successful);
                    }
                });
            } else if (action.equals("intent-action-handle-reply")) {
                // When the message is not found, no callback is registered and the job is finished
                // at once.
                Message message = DataManager.getInstance().findMessage(messageId, chatId);
                if (null != message) {
                    DownloadManager.saveRemote(message, new DownloadManager.ResultCallback() {
                        @Override
                        public void onResult(boolean successful) {
                            // Group members are notified only after a successful save of a message
                            // that is not itself a group message.
                            if (successful && !message.isGroupMessage()) {
                                IdGenerator.notifyGroupMembers(NetworkJobService.this, message.getChatId());
                            }

                            finishJob(params, !successful);
                        }
                    });
                } else {
                    finishJob(params, false);
                }
            } else {
                // Any other action transfers the message. As with replies, a message that cannot
                // be found ends the job without a retry.
                Message message = DataManager.getInstance().findMessage(messageId, chatId);
                if (null != message) {
                    DownloadManager.transfer(message, new DownloadManager.ResultCallback() {
                        @Override
                        public void onResult(boolean successful) {
                            finishJob(params, !successful);
                        }
                    });
                } else {
                    finishJob(params, false);
                }
            }
        }
        return true;
    }

    /**
     * Returning true asks the scheduler to run the job again after the system stopped it early.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        int jobId = params.getJobId();

        boolean isVoice = isVoiceMessageState(params);

        DataManager.getInstance().getVoiceMessageId(jobId, isVoice);

        return true;
    }

    /**
     * Both the voice flag passed to the callbacks and the job id record lookup in finishJob rest
     * on this one action-type test.
     */
    private boolean isVoiceMessageState(JobParameters params) {
        PersistableBundle extras = params.getExtras();
        String action = extras.getString("action-type");
        return action.equals("intent-action-update-voice-message-state");
    }
}
