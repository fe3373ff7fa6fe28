/*
 * Re-enqueues background work for records the local store still holds but the job scheduler no
 * longer lists as pending. scheduleMissingJobs walks four stored collections: flagged messages,
 * toggle requests, setting events and group changes. For each key it asks hasPendingJob, which
 * maps the key to a stored job id through DataManager and scans JobScheduler's pending list.
 * Records whose job is still pending are skipped, and the rest are handed to ServiceLauncher.
 */
package app.store;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import com.obrador.masolo.model.realms.GroupChange;
import com.obrador.masolo.model.realms.Message;
import com.obrador.masolo.model.realms.Setting;
import com.obrador.masolo.model.realms.Toggle;

import java.util.List;
import store.DataManager;

public class JobSync {

    /**
     * A stored id of -1 means no job was recorded for the key, which counts as not pending.
     * isVoice selects which id the store looks up.
     */
    private static boolean hasPendingJob(String key, boolean isVoice) {
        DataManager store = DataManager.getInstance();

        int jobId = store.getJobId(key, isVoice);

        if (jobId == -1) {
            return false;
        }

        JobScheduler scheduler = JobSchedulerHolder.getScheduler();
        List<JobInfo> pendingJobs = scheduler.getAllPendingJobs();

        for (JobInfo jobInfo : pendingJobs) {
            if (jobInfo.getId() == jobId) {
                return true;
            }
        }

        return false;
    }

    public static void scheduleMissingJobs(Context context) {
        DataManager store = DataManager.getInstance();

        for (Message message : store.getFlaggedMessages()) {

            if (!hasPendingJob(message.getMessageId(), false)) {
                ServiceLauncher.sendNetworkRequest(context,
                        message.getMessageId(),
                        message.getChatId());
            }
        }

        for (Toggle request : store.getAllRequests()) {
            // Toggle requests are the only records checked with the voice flag set.
            if (!hasPendingJob(request.getKey(), true)) {
                ServiceLauncher.updateVoiceMessageState(context,
                        request.getKey(), null, request.getValue());
            }
        }

        for (Setting event : store.getAllEvents()) {
            if (!hasPendingJob(event.getKey(), false)) {
                ServiceLauncher.updateMessageState(context, event.getKey(), event.getValue(), null, event.getPriority());
            }
        }

        for (GroupChange change : store.getAllGroups()) {
            String changeId = change.getUserId();
            if (!hasPendingJob(changeId, false)) {
                int type = change.getType();
                // Type 2 updates an existing group with the stored event; any other type fetches
                // and creates the group from its id.
                if (type == 2) {
                    ServiceLauncher.updateGroup(context, change.getUserId(), change.getEvent());

                } else {
                    ServiceLauncher.fetchAndCreateGroup(context, changeId);
                }
            }
        }

    }
}
