/*
 * Schedules the media-change job and the time-window job, but only on Android N (API 24) or later.
 */
package net.bravavik.vimeouploader;

import android.content.Context;
import android.os.Build;

final public class JobServiceHider {

    public static void scheduleJobs(Context context, boolean immediate) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            new JobServiceHider().schedule(context, immediate);
        }
    }


    private void schedule(Context context, boolean immediate) {
        DetectMediaChangesJob.scheduleJob(context, immediate);
        TimeWindowScheduleJob.scheduleJob(context);
    }

}
