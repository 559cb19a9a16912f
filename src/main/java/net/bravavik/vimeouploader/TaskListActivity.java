/*
 * The main screen shows a general info panel and a list of pending upload jobs, lets the user pick
 * a gallery video to queue, and offers settings, remove-all and shutdown from the menu. It is
 * passed to UploadJobManager.initialize as the job monitor, so added, progressing, completed and
 * removed jobs call back here to refresh both views. onStart registers it and starts the service,
 * and onStop deregisters it through dereferEvents. Permissions are checked on the first start and
 * again after the UI has been hidden, tracked by comingFromBackground.
 */
package net.bravavik.vimeouploader;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import adrt.ADRTLogCatReader;

import android.Manifest.permission;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.googlecode.totallylazy.Predicate;
import com.googlecode.totallylazy.Sequence;
import com.googlecode.totallylazy.Sequences;

import net.bravavik.dialogs.MessageDialogFragment;
import net.bravavik.library.functional.FirmList;
import net.bravavik.library.logging.Logs;
import net.bravavik.library.logging.LogsContext;
import net.bravavik.library.thread.JobManager;

public class TaskListActivity extends AppCompatActivity
	implements JobManager.IJobMonitor<UploadResult, UploadJobMetaData> {
	
	class TaskListLogsContext extends LogsContext { }
	
	private Logs log = new Logs(new TaskListLogsContext());
	/**
	 * Request code that ties the gallery pick in getVideoFromGallery to its result in
	 * onActivityResult.
	 */
	private final int RESULT_LOAD_VIDEO = 1;
	/**
	 * Starts true so the first onStart checks permissions. onStart clears it and onTrimMemory sets
	 * it again when the UI is hidden.
	 */
	private boolean comingFromBackground = true;
	private final Handler mainHandler = new Handler();
	/**
	 * These helpers get the activity before onCreate, but they only touch views in initialize,
	 * which runs after setContentView.
	 */
	private final TaskListPendingJobs pendingJobs = new TaskListPendingJobs(this, mainHandler);
	private final TaskListGeneralInfo generalInfo = new TaskListGeneralInfo(this);
	private final String[] requiredPermissions = new String[] {
		permission.READ_EXTERNAL_STORAGE
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(savedInstanceState);
		log.d("Creating uploads grid activity.");
		// The layout must be set before the button lookup and the two initialize calls, which all
		// find views in it.
		setContentView(R.layout.main);
		// Binds the "+" button to adding a video to the upload queue.
		FloatingActionButton addButton = (FloatingActionButton)findViewById(R.id.floating_add_button);
		addButton.setOnClickListener(new TaskListAddButtonClickListener());
		// Initializes the panel.
		generalInfo.initialize();
		// Initializes the jobs list.
		pendingJobs.initialize();
	}
	
	class TaskListAddButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			getVideoFromGallery();
		}
	}
	
	private void getVideoFromGallery() {
		Intent videoGalleryIntent = new Intent(Intent.ACTION_PICK,
			MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(videoGalleryIntent, RESULT_LOAD_VIDEO);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only this activity's own pick request is handled. Cancelled picks and results without
		// data are ignored.
		if(requestCode == RESULT_LOAD_VIDEO
				&& resultCode == RESULT_OK
				&& data != null) {
			Uri fileUri = data.getData();
			// The picked content URI is queried for its DATA column to read the video's file path.
			String[] filePathColumn = { MediaStore.Video.Media.DATA };
			Cursor videoCursor = null;
			String videoFilePath = null;
			// Any exception while reading the path, such as a null cursor, is logged and nothing
			// is queued. The finally block still closes the cursor on that early return.
			try {
				videoCursor = getContentResolver().query(fileUri,
					filePathColumn,
					null,
					null,
					null);
				videoCursor.moveToFirst();
				int columnIndex = videoCursor.getColumnIndex(filePathColumn[0]);
				videoFilePath = videoCursor.getString(columnIndex);
			}
			catch(Exception e) {
				log.w("Chosen video file is invalid.");
				log.w(e.getMessage());
				return;
			}
			finally {
				if(videoCursor != null) {
					videoCursor.close();
				}
			}
			Uri videoUri = null;
			try {
				videoUri = Uri.parse(videoFilePath);
			}
			catch(Exception e) {
				log.w("Failed to parse URI \"%s\".", videoFilePath);
				log.w(e.getMessage());
				return;
			}
			// Makes sure the manager exists, with this activity as its monitor, before the job is
			// added, so onJobsAdded can refresh the screen.
			UploadJobManager.initialize(this, this);
			UploadJobManager.instance.addJob(videoUri);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.uploadsgrid, menu);
		return true;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Permissions are checked only on the first start or after the UI has been hidden, not on
		// every start.
		if(comingFromBackground) {
			permissionCheck();
			comingFromBackground = false;
		}
		UploadJobManager.initialize(this, this);
		// Clears the shutdown flag that the shutdown menu item sets, then starts the service
		// again.
		UploadJobManager.instance.prefs.setIsShutdown(false);
		UploadJobManager.instance.invokeService();
	}
	
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// TRIM_MEMORY_UI_HIDDEN means the app's UI is no longer visible, so the next onStart
		// counts as a return from the background.
		if(level == TRIM_MEMORY_UI_HIDDEN) {
			log.d("Going into background.");
			comingFromBackground = true;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		log.d("Entering uploads grid activity.");
		// Only in fake run mode: if the fake data asks for it and scheduling is disabled, the
		// schedule time window is cleared. This relies on onStart having already initialized
		// UploadJobManager.
		if(_RunMode.isFakeMode()) {
			boolean doesScheduleOffResetTimeWindow = _RunMode.getFakeData().getDoesScheduleOffResetTimeWindow();
			if(doesScheduleOffResetTimeWindow && !UploadJobManager.instance.prefs.getScheduleEnabled()) {
				UploadJobManager.instance.prefs.clearScheduleTimeWindow();
			}
		}
		// Refreshes the information panel.
		generalInfo.refreshInfoList();
		// Refreshes the jobs list.
		pendingJobs.refreshJobsList();
		// Called with true on resume and with false on pause, so the two calls pair with the
		// screen's visible period.
		JobServiceHider.scheduleJobs(this, true);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		log.d("Exiting uploads grid activity.");
		JobServiceHider.scheduleJobs(this, false);
	}
	
	@Override
    protected void onStop() {
        super.onStop();
        // Stops job callbacks while the screen is stopped. onStart registers this activity again
        // through initialize.
        UploadJobManager.dereferEvents(this);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	// True reports the item as handled. Unknown ids return false and are left to other
    	// handlers.
    	boolean result = true;
    	switch(item.getItemId()) {
    	case R.id.uploadsgrid_settings:
    		onSettingsOptionSelect();
    		break;
    	case R.id.uploadsgrid_removealljobs:
    		onRemoveAllOptionSelect();
    		break;
    	case R.id.uploadsgrid_shutdown:
    		onShutdownOptionSelect();
    		break;
    	default:
    		result = false;
    		break;
    	}
    	return result;
	}
	
	private void onSettingsOptionSelect() {
		showSettingsActivity();
	}
	
	private void onRemoveAllOptionSelect() {
		// Jobs are removed only if the user confirms, through TaskListRemoveAllJobsListener.
		new MessageDialogFragment()
			.setTitleText(R.string.remove_all_jobs)
			.setMessageText(R.string.remove_all_jobs_confirmation)
			.setConfirmText(R.string.ok_button)
			.setCancelText(R.string.cancel_button)
			.setOnConfirmListener(new TaskListRemoveAllJobsListener())
			.show(this);
	}
	
	public void showSettingsActivity() {
		Intent settingsActivity = new Intent(this, SettingsActivity.class);
		// With CLEAR_TOP and SINGLE_TOP, an existing settings activity in the task is brought back
		// and activities above it are cleared, instead of stacking a new one.
		settingsActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
			| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(settingsActivity);
	}
	
	class TaskListRemoveAllJobsListener
		implements MessageDialogFragment.OnConfirmListener {
		@Override
		public void onConfirm() {
			log.d("Removing all jobs.");
			UploadJobManager.instance.removeAllJobs();
		}
	}
	
	private void onShutdownOptionSelect() {
		log.d("Shutting down.");
		// The flag is set before the service is stopped, and stays set until the next onStart
		// clears it.
		UploadJobManager.instance.prefs.setIsShutdown(true);
		UploadJobManager.instance.stopService();
		finish();
	}
	
	/**
	 * Job events refresh both views, except progress changes, which refresh only the job list.
	 */
	@Override
	public void onJobsAdded(FirmList<UploadJobMetaData> jobs) {
		generalInfo.refreshInfoList();
		pendingJobs.refreshJobsList();
	}

	@Override
	public void onProgressChanged(UploadJobMetaData job) {
		pendingJobs.refreshJobsList();
	}

	@Override
	public void onJobComplete(UploadJobMetaData job) {
		generalInfo.refreshInfoList();
		pendingJobs.refreshJobsList();
	}
	
	@Override
	public void onJobsRemoved(FirmList<UploadJobMetaData> metaDataList) {
		generalInfo.refreshInfoList();
		pendingJobs.refreshJobsList();
	}
	
	public void permissionCheck() {
		// Runtime permission requests exist only from Android 6.0 (API 23). On older versions the
		// manifest permissions apply.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Only permissions not yet granted are requested, so nothing is asked for when all are
			// granted.
			Sequence<String> requireRequestPermissions = Sequences.sequence(requiredPermissions)
				.filter(new TaskListUngrantedPermissionPredicate());
			if(requireRequestPermissions.size() != 0) {
				String[] permissionsArray = requireRequestPermissions.toArray(String.class);
				final int requestCode = getResources().getInteger(R.integer.permission_request_code_id);
				requestPermissions(permissionsArray, requestCode);
			}
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Results are only logged. A granted storage permission logs "Permission granted:
		// android.permission.READ_EXTERNAL_STORAGE".
		if(requestCode == getResources().getInteger(R.integer.permission_request_code_id)) {
			for(int i = 0; i < grantResults.length; i++) {
				String status = (grantResults[i] == PERMISSION_GRANTED ? "granted" : "refused");
				log.i("Permission %s: %s", status, permissions[i]);
			}
		}
	}
	
	/**
	 * Used by permissionCheck to keep only permissions this app does not currently hold.
	 */
	class TaskListUngrantedPermissionPredicate implements Predicate<String> {
		@Override
		public boolean matches(String permission) {
			return (checkSelfPermission(permission) != PERMISSION_GRANTED);
		}
	}
	
}
