/*
 * Runs uploads as a sticky service. Each start command initialises UploadJobManager, registers
 * this service with it, schedules jobs through JobServiceHider and calls beginProcessing.
 * beginProcessing checks that the manager allows processing and that a suitable network is up,
 * then starts an UploadVideoTask for the current job unless one is still running. endProcessing
 * cancels an unfinished task and drops it. The task's two callbacks post notification updates to
 * mainHandler. onDestroy unregisters the connectivity receiver, hides notifications, ends
 * processing and clears the manager's reference to this service.
 */
package net.bravavik.vimeouploader;

import adrt.ADRTLogCatReader;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;

import net.bravavik.library.FileParts;
import net.bravavik.library.Strings;
import net.bravavik.library.functional.Proc;
import net.bravavik.library.functional.Proc1;
import net.bravavik.library.logging.Logs;
import net.bravavik.library.logging.LogsContext;
import net.bravavik.library.thread.JobManager;
import net.bravavik.library.thread.Postal;

public class ProcessingService
    extends Service
    implements JobManager.IJobService<UploadResult,UploadJobMetaData>
{
    private final Logs log;
    /**
     * Created in the constructor; callbacks post to it so notifyHandler is only touched on this
     * handler's thread.
     */
    private Handler mainHandler;

    /**
     * Null when no upload has been started or after endProcessing; a finished but non-null task is
     * replaced the next time processJob runs.
     */
    private UploadVideoTask uploadTask;
    private BroadcastReceiver connectivityReceiver;
    /**
     * Created lazily by whichever of onStartCommand or beginProcessing runs first, then reused.
     */
    private NotifyHandler notifyHandler;



    public ProcessingService() {
        this.log = new Logs(new ProcessingLogContext());

        this.mainHandler = new Handler();
        this.connectivityReceiver = new ConnectivityReceiver(this);
    }



    @Override
    public void onCreate() {
        ADRTLogCatReader.onContext(this, "com.aide.ui");

        // Always call the superclass.
        super.onCreate();

        this.log.d("Creating uploader service.");

        // Register the receivers.
        IntentFilter connectFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

        registerReceiver(this.connectivityReceiver, connectFilter);
    }



    @Override
    @SuppressWarnings("UnusedDeclaration")
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);


        this.log.i("Received start ID %d: %s", startId, intent);

        // Must run before UploadJobManager.instance is used on the following lines.
        UploadJobManager.initialize(this);

        if (notifyHandler == null)
            notifyHandler = new NotifyHandler(this, mainHandler);

        UploadJobManager.instance.setService(this);

        JobServiceHider.scheduleJobs(this, true);

        // Do processing now.
        beginProcessing();

        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }



    @Override
    public void onLowMemory() {
        super.onLowMemory();

        this.log.d("Low memory detected.");
    }



    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }



    @Override
    public void onDestroy() {
        super.onDestroy();

        this.log.d("Uploader service is being destroyed.");

        JobServiceHider.scheduleJobs(this, false);

        // Unregister the receivers.
        unregisterReceiver(connectivityReceiver);

        // Clear the notifications.
        if (notifyHandler != null)
            notifyHandler.hide();

        // Stop network IO now.
        endProcessing();

        // Break the circular reference.
        UploadJobManager.instance.setService(null);
    }



    @Override
    public void beginProcessing() {
        // Checked first, so when the manager forbids processing nothing changes, not even the
        // notification.
        if (!UploadJobManager.instance.canProcess())
            return;

        if (notifyHandler == null)
            notifyHandler = new NotifyHandler(this, mainHandler);

        // Without a usable connection the notification is hidden and any running task is
        // cancelled.
        if (!canConnect()) {
            this.log.i("No %s connection.",
                UploadJobManager.instance.prefs.getOnlyWifi() ? "Wi-Fi" : "network");

            notifyHandler.hide();
            endProcessing();
        }
        else if (this.uploadTask != null && !this.uploadTask.isTaskFinished()) {
            // An existing unfinished task is left running, so at most one upload task is active at
            // a time.
            this.log.d("Processing already in progress.");
        }
        else {
            // If all jobs are complete, hide any outstanding notifications.
            if (UploadJobManager.instance.areAllJobsComplete())
                notifyHandler.hide();
            else {
                this.log.d("Begin processing.");
                // Reached only when a connection exists, no task is running and some job is
                // incomplete.
                processJob();
            }
        }
    }



    @Override
    public void endProcessing() {
        notifyHandler.hide();

        // cancelAsync is requested only for an unfinished task, but the reference is dropped
        // either way so beginProcessing sees no task.
        if (this.uploadTask != null) {
            if (!this.uploadTask.isTaskFinished()) {
                this.log.d("End processing.");
                this.uploadTask.cancelAsync();
            }

            this.uploadTask = null;
        }
    }



    @Override
    public String getCurrentJobTimeStamp() {
        // Returns the running task's jobTimestamp, or null when there is no task.
        return this.uploadTask == null ? null : this.uploadTask.jobTimestamp;
    }



    /**
     * Process the top job.
     */
    private void processJob() {
        this.log.d("Attempt to process the current job.");

        String token = UploadJobManager.instance.prefs.getToken();
        // An empty token means no login yet, so the logging-in notification is shown instead of
        // starting an upload.
        if (Strings.isEmpty(token)) {
            this.log.d("Token is empty.");
            notifyHandler.showLoggingIn();
        }
        else if (UploadJobManager.instance.areAllJobsComplete()) {
            this.log.d("All jobs are complete.");
        }
        else {
            UploadJobMetaData job = UploadJobManager.instance.getCurrentJob();

            // The current job may still be null even after the all-complete check, so it is tested
            // again here.
            if (job == null)
                this.log.d("No jobs to process.");
            else {
                // These callbacks are given to the task and post their notification work onto
                // mainHandler rather than touching notifyHandler directly.
                Proc loginBegun = new LoggingInNotifier();
                Proc1<FileParts> uploadBegun = new UploadingNotifier();

                this.log.d("Starting the upload task.");

                String userAgent = OAuthData.getUserAgent(this);
                OAuthData oauthData = new OAuthData(token);

                this.uploadTask =
                    new UploadVideoTask(uploadBegun, loginBegun, userAgent, oauthData, job);

                this.uploadTask.executeAsync(mainHandler);
            }
        }
    }



    /**
     * Test to see if the network is connected.
     * @return true if the network is connected otherwise false
     */
    @SuppressWarnings("ConstantConditions")
    public boolean canConnect() {
        // Fake mode skips every network check and always reports a connection.
        if (_RunMode.isFakeMode())
            return true;

        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
        if (activeInfo == null || !activeInfo.isConnected()) {
            this.log.i("Network is unconnected.");

            return false;
        }

        // Wi-Fi is accepted whatever the Wi-Fi-only preference says.
        if (activeInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            this.log.i("WiFi is connected.");
            return true;
        }

        // Past this point the connection is not Wi-Fi, so the Wi-Fi-only preference rejects it.
        if (UploadJobManager.instance.prefs.getOnlyWifi()) {
            this.log.i("No valid connection.");

            return false;
        }

        // With Wi-Fi-only off, only a mobile network is accepted; a connected mobile network gives
        // true here but false above when Wi-Fi-only is on, and other network types fall through to
        // false.
        if (activeInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            this.log.i("Mobile network is connected.");
            return true;
        }

        this.log.i("No network connection.");
        return false;
    }



    class LoggingInNotifier
        implements Proc
    {
        @Override
        public void __() {
            // Posted to mainHandler so showLoggingIn runs on the handler's thread.
            Postal.ensurePost(mainHandler, new ShowLoggingInRunnable(), 2);
        }



        class ShowLoggingInRunnable
            implements Runnable
        {
            @Override
            public void run() {
                notifyHandler.showLoggingIn();
            }

        }

    }



    class UploadingNotifier
        implements Proc1<FileParts>
    {
        @Override
        public void __(FileParts fileParts) {
            // Carries the file parts into the posted runnable, which shows them through
            // notifyHandler on the handler's thread.
            Postal.ensurePost(mainHandler, new ShowUploadingRunnable(fileParts), 8);
        }



        class ShowUploadingRunnable
            implements Runnable
        {
            private final FileParts parts;



            ShowUploadingRunnable(FileParts fileParts) {
                this.parts = fileParts;
            }



            @Override
            public void run() {
                notifyHandler.showUploading(this.parts);
            }

        }

    }



    class ProcessingLogContext
        extends LogsContext
    {
    }

}
