/*
 * Drives each way a job or a log-in enters the app: the OAuth round trip from OAuthEntryActivity
 * to OAuthReturnActivity, a gallery pick in TaskListActivity, shares to ShareReceiverActivity, the
 * camera's NEW_VIDEO broadcast and a DetectMediaChangesJob run. Each test starts from
 * AppTests.fresh(). jobs() reads the queue through UploadJobManager's static instance, so within
 * one test a count includes every job added by earlier steps. Asynchronous steps are awaited by
 * polling with AppTests.waitUntil, or flushed with ShadowLooper.idleMainLooper, before anything
 * asserts on their effect.
 */
package net.bravavik.vimeouploader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PersistableBundle;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import net.bravavik.vimeoshim.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Jobs that come in: log in, gallery, share, camera, media store. */
@RunWith(RobolectricTestRunner.class)
public class IncomingJobsTest {

    /**
     * Context returned by AppTests.fresh() before each test, used for system services, the package
     * manager and resources.
     */
    private Context context;
    /**
     * Shadow of the application, through which the tests read which services the code under test
     * started.
     */
    private ShadowApplication app;

    @Before
    public void fresh() throws Exception {
        context = AppTests.fresh();
        app = Shadows.shadowOf((Application) RuntimeEnvironment.getApplication());
    }

    /**
     * Robolectric's shadow of this manager lists what was posted, which is how the log-in prompt
     * is checked.
     */
    private NotificationManager notifications() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * UploadJobManager is initialized before it is read, so the static instance exists even in a
     * test that has not touched it yet; the result is the number of jobs with metadata.
     */
    private int jobs() {
        UploadJobManager.initialize(context);
        return UploadJobManager.instance.getMetaDataCount();
    }

    @Test
    public void logInThroughTheBrowserAndBack() throws Exception {
        // setup() takes the activity through create, start and resume, and it is in these steps
        // that the activity starts the browser intent read next.
        Activity entry = Robolectric.buildActivity(OAuthEntryActivity.class).setup().get();
        Intent browser = Shadows.shadowOf(entry).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        Uri authorise = browser.getData();
        // Only the part before the query string is compared, so the order of the parameters
        // doesn't matter; scope and redirect_uri are checked one by one below.
        assertEquals(StandIn.get().baseUrl() + "/oauth/authorize", authorise.toString().substring(0, authorise.toString().indexOf('?')));
        assertEquals("public private edit upload", authorise.getQueryParameter("scope"));
        assertEquals("vimeouploader://oauthresponse", authorise.getQueryParameter("redirect_uri"));

        // The browser comes back through the redirect's intent filter.
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse("vimeouploader://oauthresponse?code=xyz&state="
            + authorise.getQueryParameter("state"))).addCategory(Intent.CATEGORY_BROWSABLE);
        // Confirms that the manifest routes the redirect to OAuthReturnActivity. The state from
        // the authorize URL is echoed back, as a browser redirect would echo it.
        assertEquals(OAuthReturnActivity.class.getName(),
            context.getPackageManager().resolveActivity(back, 0).activityInfo.name);
        final Activity returned = Robolectric.buildActivity(OAuthReturnActivity.class, back).setup().get();
        // The exchange finishes asynchronously, so the test polls until the activity has started
        // its next screen instead of asserting at once.
        AppTests.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Shadows.shadowOf(returned).peekNextStartedActivity() != null;
            }
        }, 20);
        // A successful exchange leads on to the task list, and a non-empty token is then stored in
        // prefs.
        assertEquals(TaskListActivity.class.getName(), Shadows.shadowOf(returned).getNextStartedActivity().getComponent().getClassName());
        assertFalse(UploadJobManager.instance.prefs.getToken().isEmpty());
        // The code is used once: the screen closes rather than exchange it again on return.
        assertTrue(returned.isFinishing());
        // Nothing is posted on success, so no log-in prompt is pending.
        assertEquals(0, Shadows.shadowOf(notifications()).size());

        // A redirect without a code leaves no token and asks for a log-in.
        UploadJobManager.instance.prefs.setToken("");
        // This redirect has a state but no code parameter.
        final Activity refused = Robolectric.buildActivity(OAuthReturnActivity.class,
            new Intent(Intent.ACTION_VIEW, Uri.parse("vimeouploader://oauthresponse?state=1"))).setup().get();
        // The activity starts a next screen even on failure, so the same wait applies before the
        // outcome is checked.
        AppTests.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Shadows.shadowOf(refused).peekNextStartedActivity() != null;
            }
        }, 20);
        assertEquals("", UploadJobManager.instance.prefs.getToken());
        // The prompt is read from the first active notification; none was shown before, so it is
        // the only one.
        assertEquals(context.getString(R.string.please_log_in_noti),
            Shadows.shadowOf(notifications().getActiveNotifications()[0].getNotification()).getContentText());

        // Started again with no URI, as from recents, it has nothing to exchange and closes.
        Activity bare = Robolectric.buildActivity(OAuthReturnActivity.class, new Intent()).setup().get();
        // With no data there is nothing to exchange, so setup alone leaves the activity finishing.
        assertTrue(bare.isFinishing());
    }

    @Test
    public void galleryPickAddsAJobAndACancelledPickNothing() throws Exception {
        // Tapping the add button starts an activity for a result, and that request is read back as
        // the pick intent.
        TaskListActivity activity = Robolectric.buildActivity(TaskListActivity.class).setup().get();
        ((FloatingActionButton) activity.findViewById(R.id.floating_add_button)).performClick();
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());

        // A cancelled result with null data must add no job.
        Shadows.shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, jobs());

        // The file is registered with AppTests.MediaProvider under id "7", and its content URI is
        // returned as the pick.
        File video = AppTests.video("picked.mp4", 10);
        Shadows.shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
            new Intent().setData(AppTests.MediaProvider.add("7", video)));
        // Runs the tasks posted to the main looper, so the list shows the new job before it is
        // counted.
        ShadowLooper.idleMainLooper();
        assertEquals(1, jobs());
        ListView list = (ListView) activity.findViewById(R.id.pending_uploads_list);
        assertEquals(1, list.getAdapter().getCount());
        // The only queued job holds the file's path rather than the content URI, so the picked URI
        // was resolved to its file.
        assertEquals(video.getPath(), UploadJobManager.instance.getCurrentJob().fullPath());
    }

    @Test
    public void sharedVideosBecomeJobsAndOtherSharesNothing() throws Exception {
        Uri one = Uri.fromFile(AppTests.video("one.mp4", 10));
        Intent send = new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, one);
        // Confirms that the manifest sends a video share to ShareReceiverActivity.
        assertEquals(ShareReceiverActivity.class.getName(), context.getPackageManager().resolveActivity(send, 0).activityInfo.name);
        Robolectric.buildActivity(ShareReceiverActivity.class, send).setup();
        assertEquals(1, jobs());
        // A single share names its URI in the toast and starts ProcessingService to work the
        // queue.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(one.toString()));
        assertEquals(ProcessingService.class.getName(), app.getNextStartedService().getComponent().getClassName());

        ArrayList<Uri> two = new ArrayList<Uri>(Arrays.asList(
            Uri.fromFile(AppTests.video("two.mp4", 10)), Uri.fromFile(AppTests.video("three.mp4", 10))));
        Robolectric.buildActivity(ShareReceiverActivity.class,
            new Intent(Intent.ACTION_SEND_MULTIPLE).setType("video/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, two)).setup();
        // The two shared files join the one from the single share, for 3 jobs.
        assertEquals(3, jobs());
        // A multiple share reports how many videos it got instead of listing each URI.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("2 videos"));

        // An image share adds nothing: the count stays 3 and the toast shows the invalid-request
        // string formatted with the app name.
        Robolectric.buildActivity(ShareReceiverActivity.class,
            new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///x.png"))).setup();
        assertEquals(3, jobs());
        assertEquals(String.format(context.getString(R.string.sharereceiver_invalidrequest), context.getString(R.string.app_name)),
            ShadowToast.getTextOfLatestToast());
    }

    /**
     * Delivers the camera's broadcast to the receiver that the package manager finds for it, as
     * Android does (Robolectric leaves the filter's MIME type out when it registers receivers).
     */
    private void newVideo(Uri uri) throws Exception {
        // The URI and the type are set together, so the package manager can match the receiver's
        // filter on both.
        Intent broadcast = new Intent("android.hardware.action.NEW_VIDEO").setDataAndType(uri, "video/mp4");
        // Takes the first receiver that matches; the test fails here if none does, then creates
        // that class by reflection and calls onReceive synchronously.
        String receiver = context.getPackageManager().queryBroadcastReceivers(broadcast, 0).get(0).activityInfo.name;
        ((android.content.BroadcastReceiver) Class.forName(receiver).newInstance()).onReceive(context, broadcast);
    }

    @Test
    public void cameraVideosInIncludedFoldersBecomeJobs() throws Exception {
        // Only AppTests.folder() is included; the video made next is expected to lie in it.
        AppTests.prefs().putString("camerareceiver_includedfolders_preference", AppTests.folder().getPath()).commit();
        newVideo(AppTests.MediaProvider.add("1", AppTests.video("cam.mp4", 10)));
        assertEquals(1, jobs());

        // A file in the cache directory lies outside the included folder, so its broadcast leaves
        // the count at 1.
        File outside = new File(context.getCacheDir(), "other.mp4");
        outside.createNewFile();
        newVideo(AppTests.MediaProvider.add("2", outside));
        assertEquals(1, jobs());

        // With the camera receiver turned off, even a video in the included folder is not queued.
        AppTests.prefs().putBoolean("camerareceiver_preference", false).commit();
        newVideo(AppTests.MediaProvider.add("3", AppTests.video("cam2.mp4", 10)));
        assertEquals(1, jobs());
    }

    @Test
    public void mediaChangesInIncludedFoldersBecomeJobsAndTheJobReschedules() throws Exception {
        AppTests.prefs().putString("camerareceiver_includedfolders_preference", AppTests.folder().getPath()).commit();
        File outside = new File(context.getCacheDir(), "elsewhere.mp4");
        outside.createNewFile();
        // Two changed URIs, ids "12" and "15", one inside the included folder and one outside it,
        // so exactly one job should result.
        Uri[] changed = {AppTests.MediaProvider.add("12", AppTests.video("new.mp4", 10)), AppTests.MediaProvider.add("15", outside)};

        DetectMediaChangesJob job = Robolectric.buildService(DetectMediaChangesJob.class).create().get();
        PersistableBundle extras = new PersistableBundle();
        extras.putBoolean("Immediate", true);
        // The parameters carry the changed URIs and the MediaStore authority as the content that
        // triggered the run.
        JobParameters params = AppTests.jobParameters(extras, changed, new String[] {MediaStore.AUTHORITY});
        // True means the work goes on after onStartJob returns, so the looper is idled before
        // checking the job count and that jobFinished was called.
        assertTrue(job.onStartJob(params));
        ShadowLooper.idleMainLooper();

        assertEquals(1, jobs());
        // Only new.mp4 is queued; elsewhere.mp4 is filtered out by folder.
        assertEquals("new.mp4", UploadJobManager.instance.getCurrentJob().fileParts.name);
        assertTrue(Shadows.shadowOf(job).getIsJobFinished());
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // After handling the change, the job schedules itself again under media_detector_job_id.
        assertNotNull(scheduler.getPendingJob(context.getResources().getInteger(R.integer.media_detector_job_id)));

        // A run not caused by a change only reschedules.
        scheduler.cancelAll();
        // With no URIs or authorities, onStartJob returns false, since no work is left running.
        assertFalse(job.onStartJob(AppTests.jobParameters(extras, null, null)));
        assertNotNull(scheduler.getPendingJob(context.getResources().getInteger(R.integer.media_detector_job_id)));
    }
}
