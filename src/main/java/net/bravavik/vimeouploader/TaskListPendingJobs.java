/*
 * Shows the upload queue as a list whose rows are keyed by job timestamp. Each time a row is
 * bound, its file name, progress, folder and status text are read from UploadJobManager.instance.
 * initialize must run first to create the adapter and attach it to the activity's list view.
 * refreshJobsList then posts a runnable that reloads the timestamps and rebinds the list. Tapping
 * a row opens a dialog built from a resource array of key:value pairs, and the selection listener
 * maps the chosen index back to a key to either open the file in a video viewer or remove the job.
 */
package net.bravavik.vimeouploader;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.googlecode.totallylazy.Sequences;
import java.io.File;

import net.bravavik.dialogs.ListDialogFragment2;
import net.bravavik.library.In;
import net.bravavik.library.SmartAdapter;
import net.bravavik.library.Strings;
import net.bravavik.library.functional.FirmList;
import net.bravavik.library.functional.FirmMap;
import net.bravavik.library.logging.Logs;
import net.bravavik.library.logging.LogsContext;
import net.bravavik.library.thread.JobManager;
import net.bravavik.library.thread.Postal;

/** Displays a list of jobs that are queued to be uploaded, are uploading, or have pre/post
  * upload processing currently underway.
  */
public class TaskListPendingJobs {

    // =============================================================================================
    // INNER CLASSES
    // =============================================================================================

    private class MetaDataTimestampAdapter extends SmartAdapter<String> {

        /**
         * Set in initBind and read by each later rowBind, so rows bound after it share one folder
         * preference without reading prefs per row.
         */
        private boolean canShowFolders;

        // ---------------------------------------------------------------------

        public MetaDataTimestampAdapter(Context context, int resourceId) {
            super(context, resourceId);
        }

        // ---------------------------------------------------------------------

        @Override
        public void initBind() {
            // Cache any preferences for later.
            canShowFolders = UploadJobManager.instance.prefs.getShowFolders();
        }

        // ---------------------------------------------------------------------

        @Override
        public void rowBind(View row, String timestamp) {

            // Rows hold only timestamps, so the job is fetched from the manager on every bind and
            // the progress and status shown are current as of that bind.
            UploadJobMetaData metaData = UploadJobManager.instance.getSpecificJob(timestamp);
            // A layout pass can come between a job's removal and the posted refresh; the removed
            // job's row is left as it is until the refresh drops it.
            if (metaData == null) {
                return;
            }

            // Bind filename to layout element.
            ((TextView) row.findViewById(R.id.pendingupload_filename))
                .setText(metaData.fileParts.name);

            // Bind job progress value to layout element.
            ProgressBar progress = (ProgressBar) row.findViewById(R.id.pendingupload_progress);
            // Progress uses a scale of 10000 so fractions keep two decimals of a percent: a done
            // value of 0.4567 becomes 4567 of 10000.
            progress.setMax(10000);
            progress.setProgress((int) (metaData.getProgressDone() * 10000));

            // Bind folder to layout element.
            boolean marginShown = false;
            TextView folderText = (TextView) row.findViewById(R.id.pendingupload_folder);
            // A visible folder line counts as content below the name, which later hides the bottom
            // spacer margin.
            if (canShowFolders) {
                folderText.setText(metaData.fileParts.folder);
                folderText.setVisibility(View.VISIBLE);
                marginShown = true;
            } else {
                folderText.setText("");
                folderText.setVisibility(View.GONE);
            }

            // Bind upload status to layout element.
            int messageResourceId = -1;

            // The result is null when the job has no processing result yet, and that case shows no
            // status line.
            UploadResult result = metaData.getProcessingResult() == null ? null
                : metaData.getProcessingResult().result;
            if (metaData.getProcessingResult() == null) {
                messageResourceId = -1;
            } else if (result == UploadResult.FileBiggerThanMaxSpace) {
                messageResourceId = R.string.file_bigger_than_max;
            } else if (result == UploadResult.FileBiggerThanFreeSpace) {
                messageResourceId = R.string.file_bigger_than_free;
            } else if (result == UploadResult.WebCallFailure
            || result == UploadResult.UploadingFailure) {
                // Both failure kinds share one message chosen by the uploading preference: with
                // uploading turned off, the failure is reported as uploading disabled rather than
                // as a network problem.
                messageResourceId = UploadJobManager.instance.prefs.getUploadingEnabled()
                    ? R.string.network_failure : R.string.uploading_disabled;
            } else if (result == UploadResult.VerificationFailure) {
                messageResourceId = R.string.validation_failure;
            } else if (result == UploadResult.NoUploadToken
            || result == UploadResult.NoFile
            || result == UploadResult.UploadSuccessful) {
                // These results show no status line, the same as a job with no result yet.
                messageResourceId = -1;
            } else {
                log.e("Unknown type of upload result.");
                return;
            }

            TextView messageText = (TextView) row.findViewById(R.id.pendingupload_message);
            if (messageResourceId == -1) {
                messageText.setText("");
                messageText.setVisibility(View.GONE);
            } else {
                messageText.setText(messageResourceId);
                messageText.setVisibility(View.VISIBLE);
                marginShown = true;
            }

            // The spacer appears only when neither folder nor message is shown: folders off and
            // result NoFile leaves it visible, while either line being visible hides it.
            row.findViewById(R.id.pendingupload_bottommargin).setVisibility
                (marginShown ? View.GONE : View.VISIBLE);
        }
    }

    // ---------------------------------------------------------------------

    private class MetaDataAdapter extends SmartAdapter<UploadJobMetaData> {

        /**
         * Binds job objects held by the adapter itself instead of looking them up by timestamp;
         * otherwise it binds the same views the same way, except for the progress scale.
         */
        private boolean canShowFolders;

        // ---------------------------------------------------------------------

        public MetaDataAdapter(Context context, int resourceId) {
            super(context, resourceId);
        }

        // ---------------------------------------------------------------------

        @Override
        public void initBind() {
            // Cache any preferences for later.
            canShowFolders = UploadJobManager.instance.prefs.getShowFolders();
        }

        // ---------------------------------------------------------------------

        @Override
        public void rowBind(View row, UploadJobMetaData metaData) {

            // Bind filename to layout element.
            ((TextView) row.findViewById(R.id.pendingupload_filename))
                .setText(metaData.fileParts.name);

            // Bind job progress value to layout element.
            ProgressBar progress = (ProgressBar) row.findViewById(R.id.pendingupload_progress);
            // Progress here uses a scale of 100, so a done value of 0.4567 shows as 45 after the
            // int cast truncates it.
            progress.setMax(100);
            progress.setProgress((int) (metaData.getProgressDone() * 100));

            // Bind folder to layout element.
            boolean marginShown = false;
            TextView folderText = (TextView) row.findViewById(R.id.pendingupload_folder);
            if (canShowFolders) {
                folderText.setText(metaData.fileParts.folder);
                folderText.setVisibility(View.VISIBLE);
                marginShown = true;
            } else {
                folderText.setText("");
                folderText.setVisibility(View.GONE);
            }

            // Bind upload status to layout element.
            int messageResourceId = -1;

            UploadResult result = metaData.getProcessingResult() == null ? null
                : metaData.getProcessingResult().result;
            if (metaData.getProcessingResult() == null) {
                messageResourceId = -1;
            } else if (result == UploadResult.FileBiggerThanMaxSpace) {
                messageResourceId = R.string.file_bigger_than_max;
            } else if (result == UploadResult.FileBiggerThanFreeSpace) {
                messageResourceId = R.string.file_bigger_than_free;
            } else if (result == UploadResult.WebCallFailure
            || result == UploadResult.UploadingFailure) {
                messageResourceId = UploadJobManager.instance.prefs.getUploadingEnabled()
                    ? R.string.network_failure : R.string.uploading_disabled;
            } else if (result == UploadResult.VerificationFailure) {
                messageResourceId = R.string.validation_failure;
            } else if (result == UploadResult.NoUploadToken
            || result == UploadResult.NoFile
            || result == UploadResult.UploadSuccessful) {
                messageResourceId = -1;
            } else {
                log.e("Unknown type of upload result.");
                return;
            }

            TextView messageText = (TextView) row.findViewById(R.id.pendingupload_message);
            if (messageResourceId == -1) {
                messageText.setText("");
                messageText.setVisibility(View.GONE);
            } else {
                messageText.setText(messageResourceId);
                messageText.setVisibility(View.VISIBLE);
                marginShown = true;
            }

            row.findViewById(R.id.pendingupload_bottommargin).setVisibility
                (marginShown ? View.GONE : View.VISIBLE);
        }
    }

    // ---------------------------------------------------------------------

    class JobOptionSelectListener implements ListDialogFragment2.OnSelectListener {

        // Members --------------------------------

        private final FirmMap<String, String> options;
        /**
         * Keeps the same options map that filled the dialog, so a selected index maps back to its
         * key. It stores the timestamp rather than the job, so the job is looked up again at
         * selection time.
         */
        private final String timestamp;

        // Construction ---------------------------

        JobOptionSelectListener(FirmMap<String, String> options, String timestamp) {
            this.options = options;
            this.timestamp = timestamp;
        }

        // Event handlers -------------------------

        @Override
        public void onSelect(int rawIndex) {

            // Test raw index.
            String[] keys = Sequences.sequence(options.keys()).toArray(String.class);
            // An index past the last key is logged and ignored. The keys come from the same map
            // whose values filled the dialog, so indices line up as long as keys() and values()
            // iterate in the same order.
            if (rawIndex >= keys.length) {
                log.w("Unknown select index %d.", rawIndex);
                return;
            }

            // Test option string.
            UploadJobMetaData metaData = UploadJobManager.instance.getSpecificJob(timestamp);
            String option = keys[rawIndex];
            // Options are matched by their resource key, View or Remove, not by the displayed
            // text, so changing the shown label needs no change here.
            if (option.equals("View")) {
                // The file must lie under a path configured for the FileProvider with this
                // authority, or getUriForFile throws IllegalArgumentException.
                log.d("User playing video.");
                // The stored full path is handed over as a content URI that the viewer may read,
                // and the viewer is offered any video type.
                Uri uri = FileProvider.getUriForFile(activity, "net.bravavik.vimeouploader.files",
                    new File(metaData.fileParts.fullPath.get()));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setDataAndType(uri, "video/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(intent);
            } else if (option.equals("Remove")) {
                log.d("User cancelling upload.");
                if (!Strings.isEmpty(metaData.fileParts.folder)) {
                    // The job is removed from the manager by its timestamp; the rows here change
                    // only when refreshJobsList next runs and reloads the timestamps.
                    UploadJobManager.instance.removeJobs
                        (new JobManager.FirmListTimestamp(metaData.getTimeStamp()));
                }
            } else {
                log.e("Unknown select option \"%s\".", keys[rawIndex]);
            }
        }
    }

    // ---------------------------------------------------------------------

    class ItemClickListener implements AdapterView.OnItemClickListener {

        // Members --------------------------------

        // Event handlers -------------------------

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row position indexes the adapter's timestamp list, which showMenu resolves to a
            // job.
            showMenu(position);
        }
    }

    // =============================================================================================
    // MEMBERS
    // =============================================================================================

    private final TaskListActivity activity;
    /**
     * refreshJobsList hands every list reload to this handler instead of running it on the
     * caller's thread.
     */
    private final Handler mainHandler;

    /* Adapter for handling data in list. */
    private MetaDataTimestampAdapter jobsListAdapter;

    /* List view that displays each job. */
    private ListView jobsListView;

    private Logs log = new Logs(new LogContext());

    // =============================================================================================
    // CONSTRUCTION
    // =============================================================================================

    public TaskListPendingJobs(TaskListActivity activity, Handler mainHandler) {
        this.activity = activity;
        this.mainHandler = mainHandler;
    }

    /**
     * Must run after the activity's layout contains pending_uploads_list and before
     * refreshJobsList or any row click, since both use the adapter and list view created here.
     */
    public void initialize() {

        // Create adapter for the list rows.
        jobsListAdapter = new MetaDataTimestampAdapter
            (activity, R.layout.pendinguploads_list_row);

        // Configure list display.
        jobsListView = (ListView) activity.findViewById(R.id.pending_uploads_list);
        jobsListView.setAdapter(jobsListAdapter);

        // Configure event handlers.
        jobsListView.setOnItemClickListener(new ItemClickListener());
    }

    // Public methods -----------------------------------------------------------------------------

    public void refreshJobsList() {
        // The reload is posted rather than run inline; the timestamps are read and the list
        // rebound only when the handler runs it.
        Postal.ensurePost(mainHandler, new RefreshJobsRunnable());
    }

    // =============================================================================================
    // INNER CLASSES
    // =============================================================================================

    class RefreshJobsRunnable implements Runnable {

        @Override
        public void run() {
            // Replaces the adapter's whole data with the current timestamps, then sets the adapter
            // again so the list view rebuilds its rows and each rowBind fetches fresh job state.
            FirmList<String> metaData = UploadJobManager.instance.getMetaDataTimeStamps();
            jobsListAdapter.updateData(metaData.asList());
            jobsListView.setAdapter(jobsListAdapter);
        }
    }

    // ---------------------------------------------------------------------

    class LogContext extends LogsContext {

    }

    // =============================================================================================
    // PRIVATE METHODS
    // =============================================================================================

    private void showMenu(int position) {

        // Read dialog options from resources.
        FirmMap<String, String> options = In.splitKeyValuePairs
            (activity.getResources().getStringArray(R.array.upload_list_options), ":");

        // Retrieve meta data.
        String timestamp = jobsListAdapter.getItem(position);
        // The job is looked up by the row's timestamp. The title is capped at 50 characters: a
        // 60-character name becomes its first 49 characters plus an ellipsis, while a name of
        // exactly 50 is shown whole.
        UploadJobMetaData metaData = UploadJobManager.instance.getSpecificJob(timestamp);

        // Create title text.
        String titleText = metaData.fileParts.name.length() > 50
            ? metaData.fileParts.name.substring(0, 49) + "\u2026" : metaData.fileParts.name;

        // Show dialog options.
        new ListDialogFragment2()
            .setTitleText(titleText)
            .setItems(Sequences.sequence(options.values()).toArray(String.class))
            .setLayout(R.layout.standard_list_row, R.id.standard_list_text)
            .setCancelText(R.string.cancel_button)
            .setOnSelectListener(new JobOptionSelectListener(options, timestamp))
            .show(activity);
    }
}
