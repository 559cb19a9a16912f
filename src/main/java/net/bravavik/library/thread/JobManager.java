/*
 * Keeps a persisted, time-ordered list of file jobs and tracks which one a background service
 * should process next. The list is read lazily from a JobDataPacker and sorted. Every change is
 * written back together with the current processing time stamp, then reloaded, so the in-memory
 * list matches what was just stored. Callers add jobs from URIs or file parts, remove them by time
 * stamp or path, and report progress and results. Each of these changes is passed to the
 * registered IJobMonitor instances. The service is started through an Intent until an IJobService
 * registers via setService; after that it is driven directly.
 */
package net.bravavik.library.thread;

import static com.googlecode.totallylazy.Sequences.repeat;
import static com.googlecode.totallylazy.Sequences.sequence;
import static com.googlecode.totallylazy.comparators.Comparators.ascending;
import static net.bravavik.library.Strings.areEqual;
import static net.bravavik.library.Strings.areEqualNoCase;
import static net.bravavik.library.Strings.isEmpty;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.webkit.MimeTypeMap;

import com.googlecode.totallylazy.Option;
import com.googlecode.totallylazy.Pair;
import com.googlecode.totallylazy.Predicate;
import com.googlecode.totallylazy.Sequence;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;

import net.bravavik.library.FileParts;
import net.bravavik.library.functional.FirmList;
import net.bravavik.library.functional.MapDelegate;
import net.bravavik.library.logging.Logs;
import net.bravavik.library.logging.LogsContext;
import net.bravavik.library.outtypes.Out;
import net.bravavik.library.outtypes.OutBool;

/**
 * Subclasses only name the Android Service class to launch, while TMetaData must be a JobMetaData
 * carrying the TResult outcome.
 */
public abstract class JobManager<TResult, TMetaData extends JobMetaData<TResult>> {
	private static Logs log = new Logs(new JobLogsContext());
	/**
	 * A HashSet, so a monitor registered twice is notified once, and the notification order is not
	 * defined.
	 */
	protected final Set<IJobMonitor<TResult, TMetaData>> jobMonitors
	= new HashSet<IJobMonitor<TResult, TMetaData>>();

	private final Context applicationContext;
	private final JobMetaDataStorage<TResult, TMetaData> jobMetaDataStore;
	private final JobDataPacker<TResult, TMetaData> dataPacker;

	/**
	 * Null until a running service registers through setService; invokeService and stopService
	 * branch on it.
	 */
	private IJobService<TResult, TMetaData> service;
	/**
	 * Cached sorted list, null until first loaded; adds and removals replace it with a new list
	 * rather than editing it.
	 */
	private FirmList<TMetaData> metaData;
	/**
	 * Time stamp of the job being processed. It is stored with the list and re-read on every
	 * reload; empty means no job has been chosen yet.
	 */
	private String processingTimestamp;

	/**
	 * Updated only by setProcessingResult, and only when the result is non-null.
	 */
	public boolean didPreviousTaskFail = false;

	protected JobManager(final Context context,
		final JobMetaDataStorage<TResult, TMetaData> jobMetaDataStore) {

		applicationContext = context.getApplicationContext();
		this.jobMetaDataStore = jobMetaDataStore;
		// Job data is packed under the app's private files directory.
		dataPacker = new JobDataPacker<TResult, TMetaData>(context.getFilesDir(), jobMetaDataStore);
	}

	public void setService(IJobService<TResult, TMetaData> service) {
		this.service = service;
	}

	public void invokeService() {
		log.d("Start background uploading.");

		// With no registered service, the Android service is launched by Intent; once it calls
		// setService, later invocations reach beginProcessing directly.
		if (service == null) {
			applicationContext.startService(new Intent(applicationContext,
				getProcessingServiceType()));
		} else {
			service.beginProcessing();
		}
	}

	public void stopService() {
		log.d("Stop background uploading.");

		// The reference is dropped after endProcessing. The stop Intent is sent even when no
		// service had registered.
		if (service != null) {
			service.endProcessing();
			service = null;
		}

		applicationContext.stopService(new Intent(applicationContext, getProcessingServiceType()));
	}

	public void restartService() {
		// Service not started, so start it.
		if (service == null) {
			invokeService();
		} else {
			// Ends and begins processing again without stopping the Android service itself.
			service.endProcessing();
			service.beginProcessing();
		}
	}

	public abstract Class<? extends Service> getProcessingServiceType();

	/// GetMetaData
	private FirmList<TMetaData> getMetaData() {
		// Lazy load point; every public query reaches the list through here.
		if (metaData == null) {
			loadMetaData();
		}

		return metaData;
	}

	public int getMetaDataCount() {
		return getMetaData().size;
	}

	public FirmList<String> getMetaDataTimeStamps() {
		return new FirmList<String>(sequence(getMetaData()).map(new TimeStampExtractor()));
	}

	/// Store
	private void saveAndReload() {
		saveAndReload(metaData);
	}

	private void saveAndReload(FirmList<TMetaData> input) {
		// Reference comparison: true when a new list is passed in, false for the no-argument
		// overload used after an in-place edit, so progress updates skip the pending-count log.
		final boolean changed = metaData != input;

		metaData = input;
		// Storing and then reloading also re-sorts the list and re-reads processingTimestamp from
		// storage.
		dataPacker.storeMetaData(processingTimestamp, metaData);
		loadMetaData();

		if (changed) {
			log.d("Number of pending jobs: %d (with %d in list)",
				sequence(metaData).filter(new UnsuccessfulJobFilter()).size(),
				metaData.size);
		}
	}

	private void loadMetaData() {
		Out<String> timeKey = new Out<String>();
		Out<FirmList<TMetaData>> out = new Out<FirmList<TMetaData>>();
		// Fills both outputs: the stored processing time stamp and the stored job list.
		dataPacker.loadMetaData(timeKey, out);

		processingTimestamp = timeKey.getValue();

		// Sort by time stamp.
		metaData = out.getValue();
		// Sorted with compareTimeStamp; getCurrentJob and skipToNextJob rely on this order.
		metaData = new FirmList<TMetaData>(sequence(metaData).sort(new TimeStampComparator()));
	}

	public TMetaData findMetaData(String filePath) {
		Sequence<TMetaData> matches = sequence(getMetaData()).filter(new FilePathMatcher(filePath));
		// Returns the first job whose isFilePath matches, or null.
		return matches.size() == 0 ? null : matches.first();
	}

	public TMetaData getSpecificJob(String timeStamp) {
		Option<TMetaData> result = sequence(getMetaData()).find(new TimeStampMatcher(timeStamp));
		// Null when no job has this time stamp.
		return result.getOrNull();
	}

	public TMetaData getCurrentJob() {
		FirmList<TMetaData> meta = getMetaData();

		TMetaData result = null;
		// An empty list also clears the pointer, so a later job starts from the head.
		if (meta.size == 0) {
			processingTimestamp = null;
		} else {
			if (isEmpty(processingTimestamp)) {
				// No pointer yet: the first job in sorted order becomes current. This is held in
				// memory until the next save.
				result = meta.head();
				processingTimestamp = result.getTimeStamp();
			} else {
				result = getSpecificJob(processingTimestamp);

				if (result == null) {
					// The stored pointer names a job that is gone, so the code advances and
					// retries the lookup once.
					if (skipToNextJob()) {
						result = getSpecificJob(processingTimestamp);

						if (result != null) {
							return result;
						}
					}

					// We've lost our place, just fall back to a reasonable job.
					Sequence<TMetaData> fallback = sequence(meta)
						.filter(new UnsuccessfulJobFallbackFilter());

					// Last resort is the first unsuccessful job, or null when every job succeeded;
					// processingTimestamp is not updated on this path.
					result = fallback.size() > 0 ? fallback.first() : null;
				}
			}
		}

		return result;
	}

	public boolean skipToNextJob() {
		return skipToNextJob(new OutBool());
	}

	public boolean skipToNextJob(OutBool fellBack) {
		final FirmList<TMetaData> units = getMetaData();
		boolean result = false;

		// With fewer than two jobs there is nothing to move to, so it returns false and leaves the
		// pointer as is.
		if (units.size < 2) {
			fellBack.setValue(false);
		} else {
			if (isEmpty(processingTimestamp)) {
				// No pointer yet: the second job in sorted order is chosen.
				processingTimestamp = units.tail().head().getTimeStamp();
				fellBack.setValue(false);
				result = true;
			} else {
				// Successful jobs are dropped, then the rest is split before the first one newer
				// than the pointer. For unsuccessful B (current) and C, the split is [B] and [C].
				Pair<Sequence<TMetaData>, Sequence<TMetaData>> split = sequence(units)
					.filter(new UnsuccessfulJobSkipFilter()).breakOn(new NewerThanCurrentFilter());

				Sequence<TMetaData> newer = split.second();
				Sequence<TMetaData> older = split.first();

				// The nearest newer unsuccessful job wins, as C in the example.
				if (newer.size() > 0) {
					processingTimestamp = newer.first().getTimeStamp();
					fellBack.setValue(false);
					result = true;
				} else if (older.size() > 0) {
					processingTimestamp = older.first().getTimeStamp();
					fellBack.setValue(true);
					result = true;
				} else {
					// Every job succeeded: the pointer stays and false is returned.
					fellBack.setValue(false);
				}
			}
		}

		return result;
	}

	/// Upload
	public void addJob(Uri uri) {
		final FirmList<Uri> uris = new FirmList<Uri>(uri);
		addJobs(new FirmListUri(uris));
	}

	public void addJobs(FirmListUri input) {
		FirmList<FileParts> fileParts = new FirmList<FileParts>(
			sequence(input.uris).map(new UriToFileParts()));

		addJobs(new FirmListFileParts(fileParts));
	}

	public void addJobs(FirmListFileParts input) {
		// Random ids are sorted ascending before pairing. Jobs built within the same second
		// therefore get time stamps that increase in input order.
		final Sequence<TMetaData> newMetaData = sequence(input.fileParts)
			.zip(sequence(
				repeat(new RandomIdSupplier()).take(input.fileParts.size).sort(ascending())))
			.map(new JobCreator());

		addJobs(new FirmList<TMetaData>(newMetaData));
	}

	private void addJobs(final FirmList<TMetaData> input) {
		// Also true for an empty list, in which case removeAllJobs returns at once.
		if (areAllJobsComplete()) {
			// All previous jobs are complete, so clear them out.
			removeAllJobs();
		}

		final FirmList<TMetaData> metaData = getMetaData();

		// Inputs equal to an existing job are dropped, so re-adding the same job does not
		// duplicate it.
		final FirmList<TMetaData> newMetaData = new FirmList<TMetaData>(
			sequence(input).filter(new NewJobFilter(sequence(metaData))));

		// Store the new data.
		saveAndReload(new FirmList<TMetaData>(sequence(metaData).join(sequence(newMetaData))));

		// Monitors receive only the jobs that were actually appended.
		for (final IJobMonitor<TResult, TMetaData> monitor : jobMonitors) {
			monitor.onJobsAdded(newMetaData);
		}
	}

	public void removeJobs(FirmListTimestamp input) {
		// Unknown time stamps map to null entries, which are dropped.
		final FirmList<TMetaData> jobs = new FirmList<TMetaData>(
			sequence(input.timestamps).map(new TimeStampToJob()).filter(new KnownJobFilter()));

		removeJobs(jobs);
	}

	public void removeJobs(FirmListFilePath input) {
		final FirmList<TMetaData> jobs = new FirmList<TMetaData>(
			sequence(input.filePaths).map(new FilePathToJob()).filter(new KnownJobFilter()));

		removeJobs(jobs);
	}

	private void removeJobs(final FirmList<TMetaData> input) {
		// A null or empty request changes nothing and notifies no one.
		if (input == null || input.size == 0) {
			return;
		}

		for (final JobMetaData job : input) {
			log.d("Removing job \"%s\".", job.fileParts.name);
		}

		final FirmList<TMetaData> oldMetaData = getMetaData();

		final FirmList<TMetaData> newMetaData = new FirmList<TMetaData>(
			sequence(oldMetaData).filter(new NotInJobsFilter(input)));

		// Storage is rewritten only when at least one job was actually removed.
		if (newMetaData.size != oldMetaData.size) {
			saveAndReload(newMetaData);
		}

		boolean shouldRestartService = false;
		// An emptied list counts as all complete, so removing the last job stops the service.
		if (areAllJobsComplete()) {
			stopService();
		} else if (service != null && containsJob(input, service.getCurrentJobTimeStamp())) {
			shouldRestartService = true;
		}

		for (final IJobMonitor<TResult, TMetaData> monitor : jobMonitors) {
			monitor.onJobsRemoved(input);
		}

		if (shouldRestartService) {
			restartService();
		}
	}

	private boolean containsJob(final FirmList<TMetaData> input, final String timeStamp) {
		return sequence(input).exists(new TimeStampEqualityFilter(timeStamp));
	}

	public void removeAllJobs() {
		// Captured before clearing, so monitors receive the jobs that were removed.
		FirmList<TMetaData> metaData = getMetaData();
		if (metaData.size == 0) {
			return;
		}

		log.d("Removing all jobs.");

		// Clears storage and reloads before stopping the service.
		saveAndReload(new FirmList<TMetaData>());
		stopService();

		for (final IJobMonitor<TResult, TMetaData> monitor : jobMonitors) {
			monitor.onJobsRemoved(metaData);
		}
	}

	public int numberOfJobs() {
		FirmList<TMetaData> jobs = getMetaData();
		if (jobs == null) {
			return 0;
		}

		return jobs.size;
	}

	public boolean areAllJobsComplete() {
		// Null and unsuccessful results both count as incomplete; an empty list returns true.
		for (final TMetaData job : getMetaData()) {
			final JobProcessingResult<TResult> result = job.getProcessingResult();

			if (result == null || !result.success) {
				return false;
			}
		}

		return true;
	}

	public static final Uri convertToImageFileUri(final Context context, final Uri uri) {
		return convertToFileUri(context, uri, "image", Images.ImageColumns.DATA);
	}

	public static final Uri convertToVideoFileUri(final Context context, final Uri uri) {
		return convertToFileUri(context, uri, "video", MediaStore.Video.VideoColumns.DATA);
	}

	/**
	 * Accepts file and content URIs and returns null for anything else. storeFileType is the MIME
	 * major type to require, and columnType is the MediaStore column holding the file path.
	 */
	public static final Uri convertToFileUri(final Context context, Uri uri, String storeFileType,
		final String columnType) {
		if (uri == null) {
			log.w("Attempt to read null file has been avoided.");
			return null;
		}

		String scheme = uri.getScheme();

		if (areEqualNoCase("file", scheme)) {
			// Make sure the file type is correct (if that's what we're looking for).
			final String fileName = uri.getPath();

			if (fileName == null) {
				return null;
			}

			// For example, extension "jpg" maps to "image/jpeg", which passes for "image" but not
			// for "video".
			final String extension = new FileParts(fileName).ext.get();

			final MimeTypeMap mime = MimeTypeMap.getSingleton();
			final String fileType = mime.getMimeTypeFromExtension(extension);
			if (fileType == null || !fileType.toLowerCase().startsWith(storeFileType + "/")) {
				return null;
			}
		} else if (areEqualNoCase("content", scheme)) {
			Cursor c = null;
			final String newUriString;
			try {
				final ContentResolver resolver = context.getContentResolver();
				final String imageProjection[] = new String[]{columnType};
				// A null cursor, as well as any query failure, lands in the catch and returns
				// null.
				c = resolver.query(uri, imageProjection, null, null, null);
				if (!c.moveToFirst()) {
					log.w("Content resolver had zero items for URI: %s", uri);
					return null;
				}

				// The first column of the first row is the stored file path string.
				newUriString = c.getString(0);
			} catch (Exception e) {
				log.w("Failed to get file path from content resolver.");
				return null;
			} finally {
				if (c != null) {
					c.close();
				}
			}

			try {
				uri = Uri.parse(newUriString);
			} catch (Exception e) {
				log.e("Failed to parse URI \"%s\".", newUriString);
				return null;
			}
		} else {
			log.w("Unknown URI scheme \"%s\".", scheme);
			return null;
		}

		// For file URIs the original URI is returned unchanged once the type check passes.
		return uri;
	}

	/**
	 * FirmList<Uri> and FirmList<FileParts> erase to the same type, so these wrappers give the
	 * addJobs and removeJobs overloads distinct signatures.
	 */
	public static final class FirmListUri {
		private final FirmList<Uri> uris;

		public FirmListUri(final FirmList<Uri> uris) {
			this.uris = uris;
		}
	}

	public static final class FirmListFileParts {
		private final FirmList<FileParts> fileParts;

		public FirmListFileParts(final FirmList<FileParts> fileParts) {
			this.fileParts = fileParts;
		}
	}

	public static final class FirmListTimestamp {
		private final FirmList<String> timestamps;

		public FirmListTimestamp(final FirmList<String> timestamps) {
			this.timestamps = timestamps;
		}

		/**
		 * Convenience constructor for a single time stamp.
		 */
		public FirmListTimestamp(String timestamp) {
			timestamps = new FirmList<String>(timestamp);
		}
	}

	public static final class FirmListFilePath {
		private final FirmList<String> filePaths;

		public FirmListFilePath(final FirmList<String> filePaths) {
			this.filePaths = filePaths;
		}

		public FirmListFilePath(String filePath) {
			filePaths = new FirmList<String>(filePath);
		}
	}

	/// Progress
	public void setProgress(final String timeStamp, final double progress) {
		// An unknown time stamp is ignored without logging.
		final TMetaData job = getSpecificJob(timeStamp);

		if (job != null) {
			job.setProgressDone(progress);
			// The job was changed in place, so this reload does not log the pending count.
			saveAndReload();

			for (final IJobMonitor monitor : jobMonitors) {
				monitor.onProgressChanged(job);
			}
		}
	}

	public void clearProcessingResult(final String timeStamp) {
		TMetaData job = getSpecificJob(timeStamp);

		if (job == null) {
			log.w("Cannot clear processing result of null job.");
		} else {
			job.setProcessingResult(null);
			saveAndReload();
		}
	}

	public void setProcessingResult(final String timeStamp, final JobProcessingResult<TResult> result) {
		final TMetaData job = getSpecificJob(timeStamp);

		if (job != null) {
			if (result != null) {
				// A failure sets the flag and a success clears it; a null result leaves it as it
				// was.
				didPreviousTaskFail = !result.success;
			}

			job.setProcessingResult(result);
			saveAndReload();

			for (final IJobMonitor monitor : jobMonitors) {
				monitor.onJobComplete(job);
			}

		} else {
			log.d("Cannot set processing result of null job.");
		}
	}

    /**
     * Implemented by the processing service so the manager can pause or resume it and learn which
     * job it is on.
     */
    public interface IJobService<TResult, TMetaData> {
		void beginProcessing();

		void endProcessing();

		String getCurrentJobTimeStamp();
	}

    /**
     * Receives each add, removal, progress change and completion after it has been stored.
     */
    public interface IJobMonitor<TResult, TMetaData> {
		void onJobsAdded(FirmList<TMetaData> jobs);

		void onJobsRemoved(FirmList<TMetaData> jobs);

		void onProgressChanged(TMetaData job);

		void onJobComplete(TMetaData job);
	}

	/// Functions
	class NotInJobsFilter implements Predicate<TMetaData> {
		private final FirmList<TMetaData> jobs;

		NotInJobsFilter(final FirmList<TMetaData> jobs) {
			this.jobs = jobs;
		}

		@Override
		public boolean matches(final TMetaData job) {
			// Keeps a job unless an equal one (by equals) is in the removal list.
			return !sequence(jobs).exists(new SameJobMatcher(job));
		}

		class SameJobMatcher implements Predicate<TMetaData> {
			private final JobMetaData job;

			SameJobMatcher(final JobMetaData job) {
				this.job = job;
			}

			@Override
			public boolean matches(final TMetaData other) {
				return job.equals(other);
			}
		}
	}

	class TimeStampToJob implements MapDelegate<String, TMetaData> {
		@Override
		public TMetaData call(final String timeStamp) {
			// Null for unknown time stamps; KnownJobFilter removes these.
			return getSpecificJob(timeStamp);
		}
	}

	class FilePathToJob implements MapDelegate<String, TMetaData> {
		@Override
		public TMetaData call(final String filePath) {
			return findMetaData(filePath);
		}
	}

	class KnownJobFilter implements Predicate<TMetaData> {
		@Override
		public boolean matches(final TMetaData job) {
			return job != null;
		}
	}

	class JobCreator implements MapDelegate<Pair<FileParts, String>, TMetaData> {
		@Override
		public TMetaData call(final Pair<FileParts, String> x) throws Exception {
			final FileParts fileParts = x.first();
			final String uniqueId = x.second();

			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			final String jobDate = format.format(new Date());

			// The time stamp is a "yyyy-MM-dd HH:mm:ss" date, a space, then the random id. The
			// date only has seconds, so the id keeps same-second jobs apart.
			final String timeStamp = String.format("%s %s", jobDate, uniqueId);
			return jobMetaDataStore.metaDataCreator(fileParts, timeStamp);
		}
	}

	class NewJobFilter implements Predicate<TMetaData> {
		private final Sequence<TMetaData> previous;

		NewJobFilter(final Sequence<TMetaData> previous) {
			this.previous = previous;
		}

		@Override
		public boolean matches(final TMetaData x) {
			// contains relies on TMetaData equality, the same test NotInJobsFilter uses.
			if (previous.contains(x)) {
				// Skip it (return false).
			} else {
				// Keep this new job (return true).
				log.d("Adding job \"%s\" (%s).", x.fileParts.name, x.fileParts.folder);
				return true;
			}

			return false;
		}
	}

	class TimeStampEqualityFilter implements Predicate<TMetaData> {
		private final String timeStamp;

		TimeStampEqualityFilter(final String timeStamp) {
			this.timeStamp = timeStamp;
		}

		@Override
		public boolean matches(final TMetaData job) {
			return areEqual(timeStamp, job.getTimeStamp());
		}
	}

	class UriToFileParts implements MapDelegate<Uri, FileParts> {
		@Override
		public FileParts call(final Uri uri) throws Exception {
			final String strPathFull = uri.getPath();
			final String strPathPortion = uri.getLastPathSegment();
			// For example, path "/sdcard/DCIM/a.jpg" yields segment "a.jpg" and prefix
			// "/sdcard/DCIM/".
			final String strPathPre = strPathFull.substring(0, strPathFull.length()
				- strPathPortion.length());

			return new FileParts(strPathPortion, strPathPre);
		}
	}

	class RandomIdSupplier implements Callable<String> {

		@Override
		public String call() throws Exception {
			final UUID uuid = UUID.randomUUID();
			return uuid.toString();
		}
	}

	class TimeStampComparator implements Comparator<TMetaData> {
		@Override
		public int compare(final TMetaData x, final TMetaData y) {
			// Ordering is fully delegated to the job's own time stamp comparison.
			return x.compareTimeStamp(y.getTimeStamp());
		}
	}

	class FilePathMatcher implements Predicate<TMetaData> {
		private final String filePath;

		FilePathMatcher(String filePath) {
			this.filePath = filePath;
		}

		@Override
		public boolean matches(TMetaData job) {
			return job.isFilePath(filePath);
		}
	}

	class TimeStampMatcher implements Predicate<TMetaData> {
		private final String timeStamp;

		TimeStampMatcher(String timeStamp) {
			this.timeStamp = timeStamp;
		}

		@Override
		public boolean matches(TMetaData job) {
			return job.isTimeStamp(timeStamp);
		}
	}

	class UnsuccessfulJobFallbackFilter implements Predicate<TMetaData> {
		@Override
		public boolean matches(TMetaData x) {
			if (x.isJobSuccessful()) {
				return false;
			}

			return true;
		}
	}

	class TimeStampExtractor implements MapDelegate<TMetaData, String> {
		@Override
		public String call(final TMetaData x) {
			return x.getTimeStamp();
		}
	}

	class UnsuccessfulJobFilter implements Predicate<TMetaData> {
		@Override
		public boolean matches(final TMetaData x) {
			return !x.isJobSuccessful();
		}
	}

	class UnsuccessfulJobSkipFilter implements Predicate<TMetaData> {
		@Override
		public boolean matches(TMetaData x) {
			if (x.isJobSuccessful()) {
				return false;
			}

			return true;
		}
	}

	class NewerThanCurrentFilter implements Predicate<TMetaData> {
		@Override
		public boolean matches(TMetaData x) {
			// Reads the live processingTimestamp field, so the split in skipToNextJob must be
			// evaluated before that field is reassigned.
			return x.hasNewerTimeStampThan(processingTimestamp);
		}

	}

	/// Internal classes
	static class JobLogsContext extends LogsContext {
	}
}
