/*
 * Runs ProcessingService over files queued in UploadJobManager, against the API served by
 * StandIn.get(), and checks the UploadResult recorded on each job with its effects: stored videos
 * and their privacy, notifications, the token and the task list's rows. queue adds all files as
 * one FirmList of file URIs; run starts the service and polls until each given file has a result,
 * gathering every distinct notification text into notified. result finds a job by file path and
 * returns null while it has no processing result, which is what the waits key on.
 */
package net.bravavik.vimeouploader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.bravavik.library.functional.FirmList;
import net.bravavik.library.thread.JobManager;
import net.bravavik.vimeoshim.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import vimeostandin.VimeoApiStandIn;

/** The queue uploaded by ProcessingService, and what follows each result. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    private Context context;
    /**
     * Notification texts in first-seen order without duplicates, gathered while run polls; the
     * regex in the first test depends on that order.
     */
    private final List<String> notified = new ArrayList<String>();

    @Before
    public void fresh() throws Exception {
        context = AppTests.fresh();
        UploadJobManager.initialize(context);
    }

    private UploadJobManager manager() {
        return UploadJobManager.instance;
    }

    private void queue(File... files) {
        // One list is built so all files are added in one call, in the order given.
        FirmList.Builder<Uri> uris = FirmList.build(Uri.class);
        for (File file : files) uris.add(Uri.fromFile(file));
        manager().addJobs(new JobManager.FirmListUri(uris.construct()));
    }

    private UploadResult result(File file) {
        UploadJobMetaData job = manager().findMetaData(file.getPath());
        // Null while the job has not been processed yet.
        return job.getProcessingResult() == null ? null : job.getProcessingResult().result;
    }

    /** Starts the service and runs until every job has a result, noting each notification text. */
    private ServiceController<ProcessingService> run(final File... files) throws Exception {
        ServiceController<ProcessingService> service = Robolectric.buildService(ProcessingService.class).create().startCommand(0, 1);
        final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        AppTests.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Every active notification's text is recorded on each poll, because progress text
                // changes while a job runs and only the latest is shown.
                for (StatusBarNotification shown : notifications.getActiveNotifications()) {
                    CharSequence text = shown.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT);
                    if (text != null && !notified.contains(text.toString())) notified.add(text.toString());
                }
                // Done only when every given file has a result; a file that never gets one keeps
                // the wait going until its limit.
                for (File file : files) if (result(file) == null) return false;
                return true;
            }
        }, 60);
        return service;
    }

    private String lastNotification() {
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification[] shown = notifications.getActiveNotifications();
        // Text of the first active notification, or null when none is shown.
        return shown.length == 0 ? null : shown[0].getNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void twoQueuedFilesAreUploadedWithTheSettings() throws Exception {
        manager().prefs.setToken(AppTests.token());
        // Password privacy with "secret", which each stored video must carry.
        AppTests.prefs().putString("videoprivacy_preference", "password").putString("privacypassword_preference", "secret").commit();
        // Files of 3000 and 5000 bytes, queued in that order.
        File first = AppTests.video("first.mp4", 3000);
        File second = AppTests.video("second.mp4", 5000);
        queue(first, second);
        int before = StandIn.get().videoCount();

        run(first, second);
        assertEquals(UploadResult.UploadSuccessful, result(first));
        assertEquals(UploadResult.UploadSuccessful, result(second));
        // Exactly two new videos, counted against the total taken before the run.
        assertEquals(before + 2, StandIn.get().videoCount());
        for (File file : new File[] {first, second}) {
            VimeoApiStandIn.Video video = StandIn.get().videoNamed(file.getName());
            // The stored bytes must match the file byte for byte, and the job's progress must
            // reach 1.0.
            assertArrayEquals(Files.readAllBytes(file.toPath()), video.bytes);
            assertEquals("password", video.privacy);
            assertEquals("secret", video.password);
            assertEquals(1.0, manager().findMetaData(file.getPath()).getProgressDone(), 0.0);
        }
        // Each job names its file in the notification; whether a 1 s poll catches 100% before the job ends is timing.
        assertTrue(notified.toString(), notified.toString().matches(".*\\d+% uploaded: first\\.mp4.*\\d+% uploaded: second\\.mp4.*"));
        // With the queue done the service stops.
        assertEquals(ProcessingService.class.getName(),
            Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());

        TaskListActivity activity = Robolectric.buildActivity(TaskListActivity.class).setup().get();
        // Lets the activity load the job rows before one is read.
        AppTests.idle(10);
        ListView list = (ListView) activity.findViewById(R.id.pending_uploads_list);
        View row = list.getAdapter().getView(0, null, list);
        ProgressBar progress = (ProgressBar) row.findViewById(R.id.pendingupload_progress);
        // A finished job's row shows a full bar and hides its message.
        assertEquals(progress.getMax(), progress.getProgress());
        assertEquals(View.GONE, row.findViewById(R.id.pendingupload_message).getVisibility());
    }

    @Test
    public void aMissingFileEndsNoFileAndTheNextJobStillRuns() throws Exception {
        manager().prefs.setToken(AppTests.token());
        File gone = AppTests.video("gone.mp4", 10);
        File kept = AppTests.video("kept.mp4", 10);
        queue(gone, kept);
        // Deleted after queuing, so the job exists but its file does not.
        gone.delete();
        final ServiceController<ProcessingService> service = Robolectric.buildService(ProcessingService.class).create().startCommand(0, 1);
        // kept's timestamp identifies its job; the wait ends once the service is working on it.
        final String next = manager().findMetaData(kept.getPath()).getTimeStamp();
        // The next job is started; after a failed job it first waits out the retry delay.
        AppTests.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return next.equals(service.get().getCurrentJobTimeStamp());
            }
        }, 20);
        assertEquals(UploadResult.NoFile, result(gone));
        // kept has just started, so it has no result yet.
        assertNull(result(kept));
        service.destroy();
    }

    @Test
    public void aRefusedTokenIsErasedAndLogInIsAsked() throws Exception {
        // A token the API never issued is refused: the job gets NoUploadToken, the token is erased
        // and a log-in is asked for.
        manager().prefs.setToken("not-issued");
        File file = AppTests.video("refused.mp4", 10);
        queue(file);
        run(file);
        assertEquals(UploadResult.NoUploadToken, result(file));
        assertEquals("", manager().prefs.getToken());
        // Lets the prompt be posted before it is read.
        AppTests.idle(100);
        assertEquals(context.getString(R.string.please_log_in_noti), lastNotification());
    }

    @Test
    public void aRefusedPrivacyIsAFailureNotASuccess() throws Exception {
        manager().prefs.setToken(AppTests.token());
        // Password privacy with no password: the stand-in, as the API, refuses the metadata.
        AppTests.prefs().putString("videoprivacy_preference", "password").putString("privacypassword_preference", "").commit();
        File file = AppTests.video("unguarded.mp4", 10);
        queue(file);
        run(file).destroy();
        // The refused metadata makes the job WebCallFailure rather than UploadSuccessful.
        assertEquals(UploadResult.WebCallFailure, result(file));
    }

    @Test
    public void withNoTokenNothingIsUploaded() throws Exception {
        File file = AppTests.video("unsent.mp4", 10);
        queue(file);
        // Without a token the service records no result, gets no ticket for the file and asks for
        // a log-in.
        Robolectric.buildService(ProcessingService.class).create().startCommand(0, 1);
        AppTests.idle(100);
        assertNull(result(file));
        assertNull(manager().getTicket(file.getPath()));
        assertEquals(context.getString(R.string.please_log_in_noti), lastNotification());
    }

    @Test
    public void aFileBiggerThanTheFreeSpaceSaysSoInItsRow() throws Exception {
        manager().prefs.setToken(AppTests.token());
        // One byte more than StandIn.FREE, the free space the API reports.
        File file = AppTests.video("big.mp4", (int) StandIn.FREE + 1);
        queue(file);
        // The service is gone when the app is opened again, so the job isn't retried at once.
        run(file).destroy();
        assertEquals(UploadResult.FileBiggerThanFreeSpace, result(file));

        TaskListActivity activity = Robolectric.buildActivity(TaskListActivity.class).setup().get();
        AppTests.idle(10);
        ListView list = (ListView) activity.findViewById(R.id.pending_uploads_list);
        // The row's message shows file_bigger_than_free.
        TextView message = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.pendingupload_message);
        assertEquals(context.getString(R.string.file_bigger_than_free), message.getText().toString());
    }
}
