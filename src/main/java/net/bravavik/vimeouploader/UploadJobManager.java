package net.bravavik.vimeouploader;

import android.app.Service;
import android.content.Context;
import android.net.Uri;

import net.bravavik.library.functional.FirmList;
import net.bravavik.library.functional.FirmSet;
import net.bravavik.library.thread.JobManager;
import net.bravavik.vimeoshim.UploadTicket;

/** The app's one queue of upload jobs, with the preferences that govern it.
  */
public final class UploadJobManager extends JobManager<UploadResult, UploadJobMetaData> {

    public static UploadJobManager instance;

    public final Prefs prefs;
    /** When the last upload task ended, in milliseconds; a retry waits out its delay from it. */
    public long prevTaskEndTime;

    private UploadJobManager(Context context) {
        super(context, new UploadJobMetaDataStorage());
        prefs = new Prefs(context);
    }

    /** Creates the one instance, once. */
    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new UploadJobManager(context);
        }
    }

    /** As above, and the monitor is told of job changes until dereferEvents. */
    public static synchronized void initialize(Context context, IJobMonitor<UploadResult, UploadJobMetaData> monitor) {
        initialize(context);
        instance.jobMonitors.add(monitor);
    }

    public static synchronized void dereferEvents(IJobMonitor<UploadResult, UploadJobMetaData> monitor) {
        if (instance != null) {
            instance.jobMonitors.remove(monitor);
        }
    }

    @Override
    public Class<? extends Service> getProcessingServiceType() {
        return ProcessingService.class;
    }

    /** Uploading is enabled, the app isn't shut down, and, with the schedule on, it is inside
      * the schedule's time window.
      */
    public boolean canProcess() {
        return prefs.getUploadingEnabled()
            && !prefs.getIsShutdown()
            && (!prefs.getScheduleEnabled() || prefs.getScheduleTimeWindow().isNow());
    }

    /** The file lies in one of the camera receiver's included folders and in none of its
      * excluded ones.
      */
    public boolean isIncludedLocation(Uri uri) {
        String path = uri.getPath();
        return path != null
            && isInAny(path, prefs.getCameraReceiverIncludedFolders())
            && !isInAny(path, prefs.getCameraReceiverExcludedFolders());
    }

    public FirmList<Uri> filterIncludedLocations(FirmList<Uri> uris) {
        FirmList.Builder<Uri> included = FirmList.build(Uri.class);
        for (Uri uri : uris) {
            if (isIncludedLocation(uri)) {
                included.add(uri);
            }
        }
        return included.construct();
    }

    private static boolean isInAny(String path, FirmSet<String> folders) {
        for (String folder : folders) {
            String prefix = folder.endsWith("/") ? folder : folder + "/";
            if (folder.length() > 0 && path.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /** The upload ticket kept on the job of the file, or null. */
    public UploadTicket getTicket(String filePath) {
        UploadJobMetaData job = findMetaData(filePath);
        return job == null ? null : job.getUploadTicket();
    }

    /** Keeps the ticket on the job of the file, so that it is stored with the job. */
    public void setTicket(String filePath, UploadTicket ticket) {
        UploadJobMetaData job = findMetaData(filePath);
        if (job != null) {
            job.setUploadTicket(ticket);
        }
    }
}
