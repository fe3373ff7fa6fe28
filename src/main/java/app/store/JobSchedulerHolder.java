/*
 * Lazily fetches the system JobScheduler through the app context on the first call and caches it
 * in a static field for later calls.
 */
package app.store;

import android.app.job.JobScheduler;
import android.content.Context;

import com.obrador.masolo.utils.MyApp;

public class JobSchedulerHolder {
    private static JobScheduler scheduler;

    public static JobScheduler getScheduler() {
        if (scheduler == null) {
            scheduler = (JobScheduler) MyApp.getContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        }
        return scheduler;
    }
}
