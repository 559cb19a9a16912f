/*
 * Takes video shared or opened from other apps, turns each incoming URI into a video file URI and
 * queues the results as upload jobs, then starts the upload service and closes. onCreate checks
 * the MIME type and the intent action and only fills uriCollection, while onStart reads that list,
 * so the two steps share it in lifecycle order. A single URI goes through handleSendVideo and
 * several go through handleSendMultipleVideos. Both use UploadJobManager.instance, which onStart
 * initializes first.
 */
package net.bravavik.vimeouploader;

import adrt.ADRTLogCatReader;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.googlecode.totallylazy.Callable1;
import com.googlecode.totallylazy.Predicate;
import com.googlecode.totallylazy.Sequence;
import com.googlecode.totallylazy.Sequences;

import java.util.ArrayList;
import java.util.List;

import net.bravavik.library.Toaster;
import net.bravavik.library.functional.FirmList;
import net.bravavik.library.logging.Logs;
import net.bravavik.library.logging.LogsContext;
import net.bravavik.library.thread.JobManager;

public class ShareReceiverActivity extends FragmentActivity {
	
	class ShareReceiverLogsContext extends LogsContext { }
	
	private final Logs log = new Logs(new ShareReceiverLogsContext());
	/**
	 * Filled by onCreate and read by onStart; it stays empty when the request is rejected.
	 */
	private final List<Uri> uriCollection = new ArrayList<Uri>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(savedInstanceState);
		log.d("Receiving shared file data.");
		Toaster.setContext(this);
		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();
		boolean isVideo = (type != null && (type.toLowerCase().contains("video/") || type.startsWith("*/")));
		// A rejected request leaves uriCollection empty, so onStart, if it is reached, queues
		// nothing.
		if(!isVideo) {
			log.w("Intent data is not of video type.");
			Toaster.show(String.format(getString(R.string.sharereceiver_invalidrequest), getString(R.string.app_name)));
			finish();
		}
		else if(action.equals(Intent.ACTION_SEND)) {
			Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
			uriCollection.add(uri);
		}
		else if(action.equals(Intent.ACTION_SEND_MULTIPLE)) {
			ArrayList<Uri> uriArrayList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
			uriCollection.addAll(uriArrayList);
		}
		else if(action.equals(Intent.ACTION_VIEW)) {
			Uri uri = intent.getData();
			uriCollection.add(uri);
		}
		else {
			log.w("Intent does not have the correct action.");
			Toaster.show(String.format(getString(R.string.sharereceiver_invalidrequest), getString(R.string.app_name)));
			finish();
		}
	}
	
	@Override
    protected void onStart() {
        super.onStart();
        // With no URIs collected, nothing is queued and the upload service is not started.
        if(uriCollection.size() == 0) {
        	log.w("No URI's.");
        	finish();
        }
        else {
        	// Must come before handleSendVideo and handleSendMultipleVideos, which both use
        	// UploadJobManager.instance.
        	UploadJobManager.initialize(this);
        	if(uriCollection.size() == 1) {
        		Uri uri = uriCollection.get(0);
        		boolean isRegistered = handleSendVideo(uri);
        		if(isRegistered) {
        			Toaster.showLong(String.format(getString(R.string.sharereceiver_regvideo), getString(R.string.app_name), uri));
        		}
        	}
        	else {
        		int numRegistered = handleSendMultipleVideos(uriCollection);
        		if(numRegistered > 0) {
        			// The last argument gives the plural suffix: 1 gives "", 3 gives "s".
        			Toaster.showLong(String.format(getString(R.string.sharereceiver_regvideos), getString(R.string.app_name),
        				numRegistered, (numRegistered == 1 ? "" : "s")));
        		}
        	}
        	// Runs whether or not any URI was accepted, once the jobs have been added.
        	UploadJobManager.instance.invokeService();
        	finish();
        }
    }

	/**
	 * Callers treat a null result as a URI that cannot be uploaded.
	 */
	private final Uri getFileUri(Uri fileUri) {
		return JobManager.convertToVideoFileUri(this, fileUri);
	}
	
	/**
	 * Returns true only when the conversion gave a non-null URI, which is then queued as one job.
	 */
	private final boolean handleSendVideo(Uri fileUri) {
		Uri uploadVideoUri = getFileUri(fileUri);
		if(uploadVideoUri == null) {
			return false;
		}
		UploadJobManager.instance.addJob(uploadVideoUri);
		return true;
	}
	
	/**
	 * The URIs are converted and the nulls dropped. With 3 URIs of which one converts to null, 2
	 * jobs are added and 2 is returned, because the count is the size of the same list passed to
	 * addJobs.
	 */
	private final int handleSendMultipleVideos(List<Uri> fileUris) {
		if(fileUris == null) return 0;
		Sequence<Uri> uploadVideoUris = Sequences.sequence(fileUris)
			.map(new ShareReceiverFileUriMapper())
			.filter(new ShareReceiverNonNullPredicate());
		FirmList<Uri> firmUploadVideoUris = new FirmList<Uri>(uploadVideoUris);
		UploadJobManager.instance.addJobs(new JobManager.FirmListUri(firmUploadVideoUris));
		return firmUploadVideoUris.size();
	}
	
	class ShareReceiverFileUriMapper implements Callable1<Uri, Uri> {
		public Uri call(Uri fileUri) throws Exception {
			return getFileUri(fileUri);
		}
	}
	
	class ShareReceiverNonNullPredicate implements Predicate<Uri> {
		public boolean matches(Uri fileUri) {
			return (fileUri != null);
		}
	}
	
}
