package jobs;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

/**
 * Creates the android-job jobs by tag. The app schedules its background work with the platform
 * JobScheduler (com.obrador.masolo.job), so no android-job tag is known here.
 */
public class JobCreatorImpl implements JobCreator {

    @Override
    public Job create(String tag) {
        return null;
    }
}
