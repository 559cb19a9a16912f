/*
 * Watches MediaStore for changed video entries and hands the matching files to the upload manager
 * as new upload jobs. scheduleJob builds a content-triggered job through createJobInfo, or cancels
 * it when the camera receiver preference is off. When the system starts the job, onStartJob posts
 * a BackgroundWorker to the handler. The worker turns changed content URIs into media IDs, looks
 * up their file paths, converts them to file URIs, filters them by included locations and queues
 * them. Because a content-triggered job fires only once, each run that ends schedules the job
 * again in non-immediate mode.
 */
package net.bravavik.vimeouploader;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.PersistableBundle;
import android.provider.MediaStore;

import com.googlecode.totallylazy.Callable1;
import com.googlecode.totallylazy.Predicate;
import com.googlecode.totallylazy.Sequences;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.bravavik.library.Strings;
import net.bravavik.library.functional.FirmList;
import net.bravavik.library.logging.Logs;
import net.bravavik.library.logging.LogsContext;
import net.bravavik.library.thread.JobManager;
import net.bravavik.library.thread.JobServiceTools;
import net.bravavik.library.thread.Postal;

public class DetectMediaChangesJob extends JobService {
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the service.
     * workRunnable is kept so onStopJob can remove a worker that has not run yet.
     */
    private final Handler workHandler = new Handler();
    private Runnable workRunnable;

    static class JobLogContext extends LogsContext {
    }

    private static final Logs log = new Logs(new JobLogContext());


    /**
     * UploadJobManager.initialize must run before instance is read. The same resource id is used
     * for cancelling and for scheduling, so scheduling again replaces any pending job rather than
     * adding a second one.
     */
    public static void scheduleJob(Context context, boolean immediate) {
        UploadJobManager.initialize(context);
        int id = context.getResources().getInteger(R.integer.media_detector_job_id);

        if (! UploadJobManager.instance.prefs.getCameraReceiverEnabled()) {
            log.i("Camera receiver option is disabled.");
            JobServiceTools.cancelJob(context, id);
        } else {
            JobInfo jobInfo = createJobInfo(context, id, immediate);
            JobScheduler scheduler = context.getSystemService(JobScheduler.class);
            int result = scheduler.schedule(jobInfo);

            if (result == JobScheduler.RESULT_SUCCESS) {
                log.i("Camera receiver job scheduled.");
            } else {
                log.w("Failed to schedule camera receiver job.");
            }
        }
    }


    /**
     * The job fires on content changes, not on time, except in immediate mode where a deadline is
     * also set.
     */
    private static JobInfo createJobInfo(Context context, int id, boolean immediate) {
        ComponentName componentName = new ComponentName(context, DetectMediaChangesJob.class);
        JobInfo.Builder builder = new JobInfo.Builder(id, componentName);
        PersistableBundle extras = new PersistableBundle();
        // Read back by BackgroundWorker to decide whether to swap this job for a non-immediate
        // one.
        extras.putBoolean("Immediate", immediate);
        builder.setExtras(extras);

        StringBuffer sb = new StringBuffer();
        sb.append("content").append("://").append(MediaStore.AUTHORITY);
        Uri rootUri = Uri.parse(sb.append("/").toString());
        builder.addTriggerContentUri(new JobInfo.TriggerContentUri(
                rootUri, 0));
        builder.addTriggerContentUri(new JobInfo.TriggerContentUri(
                MediaStore.Video.Media.INTERNAL_CONTENT_URI, JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS));
        builder.addTriggerContentUri(new JobInfo.TriggerContentUri(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS));

        // Immediate mode starts 1 ms after a change and at most 100 ms after it. The latency and
        // the deadline are both 1 + 100 = 101 ms, just past the maximum trigger delay.
        if (immediate) {
            builder.setTriggerContentUpdateDelay(TimeUnit.MILLISECONDS.toMillis(1));
            builder.setTriggerContentMaxDelay(TimeUnit.MILLISECONDS.toMillis(100));
            // Push the job deadline to slightly larger than the trigger delay.
            builder.setMinimumLatency(1 + TimeUnit.MILLISECONDS.toMillis(100));
            builder.setOverrideDeadline(1 + TimeUnit.MILLISECONDS.toMillis(100));
        } else {
            // Normal delay and max times are higher than immediate.
            builder.setTriggerContentUpdateDelay(TimeUnit.MINUTES.toMillis(5));
            // The job waits until 5 minutes pass with no further change, but no longer than 2
            // hours after the first change.
            builder.setTriggerContentMaxDelay(TimeUnit.HOURS.toMillis(2));
        }

        return builder.build();
    }


    /**
     * There are three cases. A null authority list means the job was not started by a content
     * change. Null URIs with non-null authorities means the platform had too many changes to list
     * them. Otherwise the URIs are processed off this call.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        log.i("Camera receiver job started.");

        if (params.getTriggeredContentAuthorities() == null) {
            log.d("No video media changes were detected.");
        } else if (params.getTriggeredContentUris() == null) {
            log.e("Too many video content files have changed, unable to retreive differences.");
        } else {
            log.d("Video media changes detected, posting to background worker.");
            // Returning true keeps the job active until BackgroundWorker calls jobFinished.
            workRunnable = new BackgroundWorker(params);
            Postal.ensurePost(workHandler, workRunnable);
            return true;
        }

        // Nothing to process, so the job is finished by returning false and re-armed so that
        // further changes are still observed.
        scheduleJob(this, false);
        return false;
    }


    /**
     * Removes the worker only if it is still queued; returning true asks the scheduler to
     * reschedule the job.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        log.w("Job stop requested for camera receiver.");

        if (workRunnable != null) {
            workHandler.removeCallbacks(workRunnable);
            workRunnable = null;
        }

        return true;
    }


    private final class BackgroundWorker implements Runnable {
        final JobParameters params;

        public BackgroundWorker(JobParameters params) {
            this.params = params;
        }


        @Override
        public void run() {
            final Context context = DetectMediaChangesJob.this;
            Uri[] changedFiles = params.getTriggeredContentUris();
            processMediaContentChanges(changedFiles);
            PersistableBundle bundle = params.getExtras();
            // The worker has finished, so jobFinished is called with a reschedule request. In
            // immediate mode, or when the extras are missing (the key defaults to true), that job
            // is cancelled and replaced by a normal-delay job.
            jobFinished(params, true);

            if (bundle == null || bundle.getBoolean("Immediate", true)) {
                int id = context.getResources().getInteger(R.integer.media_detector_job_id);
                JobServiceTools.cancelJob(context, id);
                DetectMediaChangesJob.scheduleJob(context, false);
            }
        }
    }


    class FileUriMapper implements Callable1<String, Uri> {

        @Override
        public Uri call(String fileName) throws Exception {
            return getFileUri(fileName);
        }
    }

    class NonNullUriPredicate implements Predicate<Uri> {
        @Override
        public boolean matches(Uri value) {
            return value != null;
        }
    }


    private void processMediaContentChanges(Uri[] changedFiles) {

        List<String> mediaChanges = new ArrayList<>();

        for (int i = 0; i < changedFiles.length; i++) {
            Uri uri = changedFiles[i];

            if (isVideoMedia(uri)) {
                String id = uri.getLastPathSegment();
                mediaChanges.add(id);
            }
        }

        // No URI matched the external video path, for example when only internal or image media
        // changed.
        if (mediaChanges.size() == 0) {
            log.d("No video media changes were detected.");
            return;
        }

        // Builds an ID filter such as "_id='12' OR _id='34'" for the query below.
        StringBuilder selectionBuilder = new StringBuilder();

        for (String imageId : mediaChanges) {
            if (selectionBuilder.length() > 0) {
                selectionBuilder.append(" OR ");
            }

            selectionBuilder.append(MediaStore.Video.Media._ID).append("='").append(imageId).append("'");
        }

        String where = selectionBuilder.toString();

        List<String> files = new ArrayList<>();
        Cursor cursor = null;
        final String[] columns = { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA };

        try {
            // Queries only the external video table, so column 1 is DATA, the file path stored for
            // each row.
            cursor = getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, where, null, null);

            while (cursor.moveToNext()) {
                String fileName = cursor.getString(1);
                log.i("Received file: \"%s\".", fileName);
                files.add(fileName);
            }
        } catch (SecurityException e) {
            log.e("Denied permission to access media content.");
            return;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Turns each path into a file URI and drops nulls, such as the one getFileUri returns when
        // parsing fails.
        FirmList<Uri> uris = new FirmList<Uri>(Sequences.sequence(files)
                .map(new FileUriMapper())
                .filter(new NonNullUriPredicate())
        );

        if (uris.size == 0) {
            return;
        }

        // Uploads are added and the service invoked only when at least one URI survives the
        // location filter.
        UploadJobManager.initialize(this);
        FirmList<Uri> filtered = UploadJobManager.instance.filterIncludedLocations(uris);

        if (filtered.size > 0) {
            UploadJobManager.instance.addJobs(new JobManager.FirmListUri(filtered));
            UploadJobManager.instance.invokeService();
        }

    }


    private final Uri getFileUri(String fileName) {
        if (fileName.indexOf(':') == -1) {
            // Prepend a default file URI scheme.
            fileName = "file://" + fileName;
        }

        String uriString = fileName;
        Uri uri = null;

        try {
            uri = Uri.parse(uriString);
        } catch (Exception e) {
            log.e("Failed to parse URI \"%s\".", uriString);
            log.e(e.toString());
            return null;
        }

        return JobManager.convertToVideoFileUri(this, uri);
    }


    private boolean isVideoMedia(Uri uri) {
        List<String> mediaSegments = MediaStore.Video.Media.EXTERNAL_CONTENT_URI.getPathSegments();
        List<String> uriSegments = uri.getPathSegments();

        if (uriSegments.size() != mediaSegments.size() + 1) {
            return false;
        }

        for (int index = 0; index < mediaSegments.size(); index++) {
            String uriSegment = uriSegments.get(index);

            if (! Strings.areEqualNoCase(mediaSegments.get(index), uriSegment)) {
                return false;
            }
        }

        return true;
    }
}
