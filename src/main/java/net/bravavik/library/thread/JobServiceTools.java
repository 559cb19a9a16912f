package net.bravavik.library.thread;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import java.util.List;

/**
 * This class is responsible for managing interaction with Android JobScheduler objects and
 * their contained JobService objects.
 */
public enum JobServiceTools {;

    /**
     * This method will determine, from its JobScheduler, whether a JobService is scheduled
     * using the supplied id.
     *
     * @param context The context in which to operate.
     * @param id The id specified when the job was originally built via JobInfo.Builder.
     * @return True if a scheduled job exists with this id, or False if no such scheduled job exists.
     */
    public static boolean isScheduled(Context context, int id)
    {
        // Context.getSystemService(Class) needs API level 23.
        JobScheduler js = context.getSystemService(JobScheduler.class);
        List<JobInfo> allPendingJobs = js.getAllPendingJobs();

        // A null list is treated as having no pending jobs.
        if (allPendingJobs != null) {
            for(int i = 0; i < allPendingJobs.size(); i++) {
                // Only the id is compared, and the first match returns true.
                if (allPendingJobs.get(i).getId() == id) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * This method will ask JobScheduler to cancel a job with the specified id.
     *
     * @param context The context in which to operate.
     * @param id The id specified when the job was originally built via JobInfo.Builder.
     */
    public static void cancelJob(Context context, int id)
    {
        JobScheduler js = context.getSystemService(JobScheduler.class);
        // Cancels by id only. Other scheduled jobs are untouched.
        js.cancel(id);
    }
}
