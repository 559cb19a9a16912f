/*
 * Checks what starts or stops upload processing: connectivity broadcasts moving ProcessingService
 * between working and waiting, the boot broadcast starting it, and TimeWindowScheduleJob
 * scheduling itself and starting the service. The connectivity helper sends a broadcast carrying a
 * NetworkInfo and idles the main looper, so the service's current job timestamp can be read right
 * after. Preferences written through AppTests.prefs change what later broadcasts and scheduling
 * calls do within the same test.
 */
package net.bravavik.vimeouploader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.PersistableBundle;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/** Triggers: connectivity, boot, the daily time window. */
@RunWith(RobolectricTestRunner.class)
public class TriggersTest {

    private Context context;
    private ShadowApplication app;

    @Before
    public void fresh() throws Exception {
        context = AppTests.fresh();
        app = Shadows.shadowOf((Application) RuntimeEnvironment.getApplication());
    }

    /**
     * Broadcasts a connectivity change with a NetworkInfo of the given type, then runs the main
     * looper's posted work so receivers have acted.
     */
    private void connectivity(int type) {
        NetworkInfo info = AppTests.network(type);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void wifiBeginsProcessingAndMobileEndsItWhileOnlyWifi() throws Exception {
        UploadJobManager.initialize(context);
        UploadJobManager.instance.prefs.setToken(AppTests.token());
        UploadJobManager.instance.addJob(Uri.fromFile(AppTests.video("net.mp4", 10)));
        // Started without a connection, the service waits.
        Shadows.shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ServiceController<ProcessingService> service = Robolectric.buildService(ProcessingService.class).create().startCommand(0, 1);
        // With no active network, the service holds no current job.
        assertNull(service.get().getCurrentJobTimeStamp());

        connectivity(ConnectivityManager.TYPE_WIFI);
        // Wi-Fi starts the only queued job, so the service's timestamp equals that job's.
        assertEquals(UploadJobManager.instance.getCurrentJob().getTimeStamp(), service.get().getCurrentJobTimeStamp());

        connectivity(ConnectivityManager.TYPE_MOBILE);
        // Only-Wi-Fi is in force here, since the preference is turned off only below, so mobile
        // data stops the job.
        assertNull(service.get().getCurrentJobTimeStamp());

        // Without "only Wi-Fi", mobile data begins it too.
        AppTests.prefs().putBoolean("onlywifi_preference", false).commit();
        connectivity(ConnectivityManager.TYPE_MOBILE);
        assertNotNull(service.get().getCurrentJobTimeStamp());
        service.destroy();
    }

    @Test
    public void bootStartsTheService() {
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertEquals(ProcessingService.class.getName(), app.getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void theWindowJobIsScheduledAndInvokesTheService() throws Exception {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int id = context.getResources().getInteger(R.integer.schedule_window_job_id);
        // Before schedule_enabled_preference is set, scheduling leaves no pending job.
        TimeWindowScheduleJob.scheduleJob(context);
        assertNull(scheduler.getPendingJob(id));

        AppTests.prefs().putBoolean("schedule_enabled_preference", true).commit();
        TimeWindowScheduleJob.scheduleJob(context);
        assertNotNull(scheduler.getPendingJob(id));
        // The pending job's TimeOfJobMillis lies in the future.
        assertTrue(scheduler.getPendingJob(id).getExtras().getLong("TimeOfJobMillis") > Calendar.getInstance().getTimeInMillis());

        TimeWindowScheduleJob job = Robolectric.buildService(TimeWindowScheduleJob.class).create().get();
        PersistableBundle extras = new PersistableBundle();
        // This run gets the current time as TimeOfJobMillis; cancelAll next means any pending job
        // found later was scheduled by the run.
        extras.putLong("TimeOfJobMillis", Calendar.getInstance().getTimeInMillis());
        scheduler.cancelAll();
        assertTrue(job.onStartJob(AppTests.jobParameters(extras, null, null)));
        // Lets the job's work run before checking that it started the service, finished and
        // scheduled itself again.
        AppTests.idle(200);
        assertEquals(ProcessingService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        assertTrue(Shadows.shadowOf(job).getIsJobFinished());
        assertNotNull(scheduler.getPendingJob(id));
    }
}
