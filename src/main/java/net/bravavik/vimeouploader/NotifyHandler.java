/*
 * Manages the single app notification, whose id comes from resources: a login prompt, an upload
 * progress display, or nothing. For uploads, showUploading starts a ProgressPoller through
 * Governor.executeFuture. Each second the poller asks the Vimeo shim how many bytes have been
 * uploaded and posts a SetProgressRunnable to mainHandler. That runnable redraws the notification
 * and stores the fraction in UploadJobManager. Each show or hide path calls cleanupCurrentTask
 * first, cancelling the previous poller so that its pending updates are skipped.
 */
package net.bravavik.vimeouploader;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;

import java.util.concurrent.Future;

import net.bravavik.library.Casting;
import net.bravavik.library.FileParts;
import net.bravavik.library.Strings;
import net.bravavik.library.functional.Proc1;
import net.bravavik.library.logging.Logs;
import net.bravavik.library.logging.LogsContext;
import net.bravavik.library.thread.Governor;
import net.bravavik.library.thread.Postal;
import net.bravavik.vimeoshim.IVimeoShim;
import net.bravavik.vimeoshim.UploadTicket;
import net.bravavik.vimeoshim.VimeoFactory;

public class NotifyHandler {
    static class NotifyLogContext extends LogsContext {
    }

    private Logs log = new Logs(new NotifyLogContext());

    private final int id;

    private final Context context;
    private final Handler mainHandler;

    /**
     * The Future of the running ProgressPoller, or null when no poller is active.
     */
    private Future task;


    public NotifyHandler(Context context, Handler mainHandler) {
        this.context = context;
        this.mainHandler = mainHandler;
        // Every notification shares this id, so each new one replaces the previous one and hide
        // cancels whichever is showing.
        this.id = context.getResources().getInteger(R.integer.notification_id);
    }


    public void hide() {
        log.d("Hide notification.");
        cleanupCurrentTask();
        promptNotificationManager(null);
    }


    public void showLoggingIn() {
        log.d("Show logging in notification.");
        showNotification(R.string.please_log_in_noti, false);
    }


    /**
     * Shows a static text notification; persist makes it ongoing, so the user cannot swipe it
     * away.
     */
    private void showNotification(int resourceTextId, boolean persist) {
        cleanupCurrentTask();
        CharSequence contentTitle = context.getText(R.string.app_name);
        CharSequence contentText = context.getText(resourceTextId);

        Notification.Builder builder = new Notification.Builder(context)
                .setContentIntent(createPendingIntent())
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setSmallIcon(R.drawable.vimeo_uploader_ns)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.vimeo_uploader_nl))
                .setOngoing(persist);

        // setPriority exists only from API 16, hence the guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(Notification.PRIORITY_MAX);
        }

        promptNotificationManager(builder.build());
    }


    /**
     * Returns without a notification when no token is stored, and hides it when no upload jobs
     * remain. Otherwise the notification is built, and the poller fills in its text and progress
     * on later ticks.
     */
    public void showUploading(FileParts fileParts) {
        log.d("Show uploading notification.");

        UploadJobManager.initialize(context);

        if (Strings.isEmpty(UploadJobManager.instance.prefs.getToken())) {
            // Nothing to show when not logged in.
            return;
        }

        if (UploadJobManager.instance.areAllJobsComplete()) {
            log.d("No uploading jobs remaining.");
            hide();
            return;
        }

        cleanupCurrentTask();

        boolean persistent = ! UploadJobManager.instance.areAllJobsComplete();
        String contentTitle = fileParts.title.get();
        String timeStamp = UploadJobManager.instance.findMetaData(fileParts.fullPath.get()).getTimeStamp();

        Notification.Builder builder = new Notification.Builder(context)
                .setContentIntent(createPendingIntent())
                .setContentTitle(contentTitle)
                .setSmallIcon(R.drawable.vimeo_uploader_ns)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.vimeo_uploader_nl))
                .setOngoing(persistent)
                .setPriority(Notification.PRIORITY_DEFAULT);

        String contentFormatString = context.getText(R.string.uploading_notification).toString();

        SetProgressRunnable setProgress = new SetProgressRunnable(builder, contentFormatString, fileParts);
        task = Governor.executeFuture(new ProgressPoller(setProgress, timeStamp));
    }


    /**
     * Cancelling task makes its poller stop and its already-posted SetProgressRunnables skip their
     * update.
     */
    private void cleanupCurrentTask() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }


    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing TaskListActivity to the front instead of
     * stacking a new one. FLAG_UPDATE_CURRENT reuses the PendingIntent for request code 0 and
     * updates its extras.
     */
    private PendingIntent createPendingIntent() {
        Intent intent = new Intent(context, TaskListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    /**
     * A null notification cancels the shared id; anything else is posted under it.
     */
    private void promptNotificationManager(Notification notification) {
        NotificationManager manager = Casting.cast(context.getSystemService(Context.NOTIFICATION_SERVICE));

        if (notification != null) {
            manager.notify(id, notification);
        } else {
            manager.cancel(id);
        }
    }


    private class SetProgressRunnable implements Runnable {

        private final Notification.Builder builder;
        private final String contentFormatString;
        private final FileParts fileParts;
        private final IVimeoShim vimeo;

        private double completedJobFraction;
        private UploadTicket ticket;
        // The poller's own future, set before its first post.
        private Future task;

        public SetProgressRunnable(Notification.Builder builder, String contentFormatString, FileParts fileParts) {
            this.builder = builder;
            this.contentFormatString = contentFormatString;
            this.fileParts = fileParts;

            String token = UploadJobManager.instance.prefs.getToken();
            OAuthData authData = new OAuthData(token);
            String agent = OAuthData.getUserAgent(NotifyHandler.this.context);
            vimeo = VimeoFactory.createShim(OAuthData.getClientId(), OAuthData.getClientSecret(), authData.getAccessToken(), agent);
        }


        /**
         * Caches the upload ticket once the manager has one; until then there is no progress to
         * read. The fraction is the resumed offset divided by the file size, for example 250 of
         * 1000 gives 0.25.
         */
        private void updateProgress() throws Exception {
            if (ticket == null) {
                ticket = UploadJobManager.instance.getTicket(fileParts.fullPath.get());
            }

            if (ticket == null) {
                return;
            }

            long completed = vimeo.getUploadResumeState(ticket);
            completedJobFraction = (double)completed / fileParts.size.get();
        }

        @Override
        public void run() {

            // A posted update may run after its poller was cancelled; skipping it prevents a stale
            // notification from reappearing.
            if (task.isCancelled()) {
                return;
            }

            // The cast truncates, so 0.999 shows 99 and only a full upload shows 100.
            int percent = (int) (completedJobFraction * 100);
            String contentText = String.format(contentFormatString, percent, fileParts.name);
            builder.setContentText(contentText);
            builder.setProgress(100, percent, false);
            promptNotificationManager(builder.build());

            // Stores the same fraction on the job's metadata so that other views can show it.
            UploadJobMetaData metaData = UploadJobManager.instance.findMetaData(fileParts.fullPath.get());

            if (metaData != null) {
                UploadJobManager.instance.setProgress(metaData.getTimeStamp(), completedJobFraction);
            }
        }
    }


    class ProgressPoller implements Proc1<Future> {

        private final SetProgressRunnable setProgress;
        private final String timeStamp;

        ProgressPoller(SetProgressRunnable setProgressRunner, String timeStamp) {
            this.setProgress = setProgressRunner;
            this.timeStamp = timeStamp;
        }


        @Override
        public void __(Future task) {
            setProgress.task = task;

            while (true) {
                try {
                    setProgress.updateProgress();
                    Postal.ensurePost(mainHandler, setProgress);
                } catch (Exception e) {
                    log.w("Failed to update progress. %s: %s", e.getClass().getName(), e.getMessage());
                }

                Postal.pause(task, 1000);

                boolean cancelled = task.isCancelled();

                if (cancelled || UploadJobManager.instance.getSpecificJob(timeStamp).isJobSuccessful()) {
                    break;
                }
            }
        }
    }
}
