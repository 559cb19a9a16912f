/*
 * Books one JobScheduler job around a daily hourly time window and, when it fires, waits until the
 * window's target moment before invoking the upload service. scheduleJob reads the schedule
 * preferences and cancels the job when scheduling is off. Otherwise it builds a JobInfo timed to
 * the end of the current window or the start of the next one, and stores that target time in the
 * job extras. onStartJob posts a worker delayed until the stored time; the worker runs the
 * service, finishes the job and calls scheduleJob again, so each run books the next one. onStopJob
 * drops any worker still pending.
 */
package net.bravavik.vimeouploader;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.PersistableBundle;

import java.util.Calendar;

import net.bravavik.library.logging.Logs;
import net.bravavik.library.logging.LogsContext;
import net.bravavik.library.temporal.HourlyTimeWindow;
import net.bravavik.library.thread.JobServiceTools;
import net.bravavik.library.thread.Postal;

/** A time window is where the upload service periodically starts and stops daily between two
  * hourly times.
  */

public class TimeWindowScheduleJob extends JobService {

    // =============================================================================================
    // CONST
    // =============================================================================================

    private static final int Five_Minutes = 5 * 60 * 1000;
    /**
     * Both spans are in milliseconds, 300000 and 900000, and bound how early and how late the
     * scheduler may start the job around its target.
     */
    private static final int Fifteen_Minutes = 15 * 60 * 1000;

    // =============================================================================================
    // STATIC
    // =============================================================================================

    private static final Logs log;

    static {
        TimeWindowLogContext logContext = new TimeWindowLogContext();
        log = new Logs(logContext);
    }

    public static void scheduleJob(Context context) {

        // Make sure static stuff is initialized.
        UploadJobManager.initialize(context);

        // Cancel and/or schedule job as requested.
        int id = context.getResources().getInteger(R.integer.schedule_window_job_id);
        if (!UploadJobManager.instance.prefs.getScheduleEnabled()) {
            TimeWindowScheduleJob.log.i("Scheduled time window is disabled.");
            JobServiceTools.cancelJob(context, id);
        } else {
            // Scheduling with an id already in use replaces the earlier job, so repeated calls
            // leave a single pending time window job under this id.
            JobInfo jobInfo = createJobInfo(context, id);
            JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
            int scheduleResult = jobScheduler.schedule(jobInfo);
            if (scheduleResult == JobScheduler.RESULT_SUCCESS) {
                TimeWindowScheduleJob.log.i("Time window job scheduled.");
            } else {
                TimeWindowScheduleJob.log.w("Failed to schedule time window job.");
            }
        }
    }

    private static JobInfo createJobInfo(Context context, int id) {

        // Determine time frame of when to schedule job.
        long jobFrameMillis = getDurationToNextJobMillis();
        // With a target 60 minutes away, the job may start from 55 minutes and must start by 75.
        // With a target only 8 minutes away, the earliest start would be 3 minutes, below the
        // five-minute floor, so it becomes 5 minutes and the deadline grows by five, to 28
        // minutes.
        long earliestStart = jobFrameMillis - Five_Minutes;
        boolean addLatency = earliestStart < Five_Minutes;
        long startAfterMillis = addLatency ? Five_Minutes : earliestStart;
        long startByMillis = jobFrameMillis + Fifteen_Minutes +
            (addLatency ? Five_Minutes : 0);

        // Configure connection requirements.
        int connectionRequirement = UploadJobManager.instance.prefs.getOnlyWifi() ?
            JobInfo.NETWORK_TYPE_UNMETERED : JobInfo.NETWORK_TYPE_ANY;

        // Assemble specifics into JobInfo object.
        PersistableBundle jobData = new PersistableBundle();
        // The absolute target is stored so onStartJob can wait out the gap between when the
        // scheduler actually starts the job and the window edge.
        jobData.putLong
            ("TimeOfJobMillis", Calendar.getInstance().getTimeInMillis() + jobFrameMillis);
        // Persisted so the job survives a device reboot, which JobScheduler allows only when the
        // app holds the boot-completed permission.
        JobInfo job = new JobInfo.Builder
            (id, new ComponentName(context, TimeWindowScheduleJob.class))
            .setMinimumLatency(startAfterMillis)
            .setOverrideDeadline(startByMillis)
            .setRequiredNetworkType(connectionRequirement)
            .setPersisted(true)
            .setExtras(jobData)
            .build();
        return job;
    }

    // ---------------------------------------------------------------------

    private static long getDurationToNextJobMillis() {

        // If current time is within a scheduled time window then set job as time remaining
        // in the window. Otherwise set job to head of the next window.
        HourlyTimeWindow scheduleTimeWindow = UploadJobManager.instance.prefs
            .getScheduleTimeWindow();
        // Inside the window, the target is the end measured on getPreviousTimeWindow; outside it,
        // the target is the start of getNextTimeWindow.
        if (scheduleTimeWindow.isNow())
            return scheduleTimeWindow.getPreviousTimeWindow().durationToWindowEndMillis();
        else
            return scheduleTimeWindow.getNextTimeWindow().durationToWindowStartMillis();
    }

    // =============================================================================================
    // MEMBERS
    // =============================================================================================

    private final Handler workHandler = new Handler();
    /**
     * workHandler posts to the looper of the thread that constructs the service; workRunnable is
     * kept so onStopJob can remove it before it runs.
     */
    private Runnable workRunnable;

    // =============================================================================================
    // INNER CLASS
    // =============================================================================================

    private final class BackgroundWorker implements Runnable {

        // Members -------------------------------

        final JobParameters params;

        // Construction --------------------------

        public BackgroundWorker(JobParameters parameters) {
            this.params = parameters;
        }

        // Event handlers ------------------------

        @Override
        public void run() {
            // The manager is initialized again because this service may run without the app having
            // done so. jobFinished with false tells JobScheduler not to retry this run, and
            // scheduleJob then books the next window.
            UploadJobManager.initialize(TimeWindowScheduleJob.this);
            UploadJobManager.instance.invokeService();
            jobFinished(this.params, false);
            TimeWindowScheduleJob.scheduleJob(TimeWindowScheduleJob.this);
        }
    }

    // ---------------------------------------------------------------------

    static class TimeWindowLogContext extends LogsContext {
    }

    // =============================================================================================
    // SERVICE OVERRIDES
    // =============================================================================================

    @Override
    public boolean onStartJob(JobParameters parameters) {
        TimeWindowScheduleJob.log.i("Scheduled time window job started.");
        workRunnable = new BackgroundWorker(parameters);

        // Determine the delay time before starting thread.
        int delayTime;
        // The delay covers the gap to the stored target: a target 4 minutes ahead gives 240000 ms,
        // and a target already passed gives a negative value raised to 100 ms. Missing extras fall
        // back to five minutes.
        PersistableBundle jobData = parameters.getExtras();
        if (jobData == null) {
            delayTime = Five_Minutes;
        } else {
            long startTime = jobData.getLong("TimeOfJobMillis");
            long currentTime = Calendar.getInstance().getTimeInMillis();
            long delayTimeLong = startTime - currentTime;
            delayTime = delayTimeLong < 100 ? 100 : (int) delayTimeLong;
        }
        // The true returned below keeps the job active until the worker calls jobFinished.
        Postal.ensureDelayedPost(workHandler, workRunnable, delayTime);

        // Return that processing of start request should be asynchronous.
        return true;
    }

    // ---------------------------------------------------------------------

    @Override
    public boolean onStopJob(JobParameters parameters) {
        TimeWindowScheduleJob.log.w("Job stop requested for scheduled time window.");
        if (workRunnable != null) {
            // Removing the pending worker means neither the service call nor the rescheduling
            // happens; returning true asks JobScheduler to reschedule this job under its retry
            // policy.
            workHandler.removeCallbacks(workRunnable);
            workRunnable = null;
        }
        return true;
    }
}
