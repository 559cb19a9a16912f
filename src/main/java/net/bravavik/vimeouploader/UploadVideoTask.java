package net.bravavik.vimeouploader;

import android.os.Handler;

import java.io.File;
import java.util.concurrent.Future;

import net.bravavik.library.ClassTools;
import net.bravavik.library.FileParts;
import net.bravavik.library.Strings;
import net.bravavik.library.functional.Func;
import net.bravavik.library.functional.Proc;
import net.bravavik.library.functional.Proc1;
import net.bravavik.library.logging.Logs;
import net.bravavik.library.logging.LogsContext;
import net.bravavik.library.thread.Governor;
import net.bravavik.library.thread.JobProcessingResult;
import net.bravavik.library.thread.Postal;
import net.bravavik.vimeoshim.IVimeoShim;
import net.bravavik.vimeoshim.UploadTicket;
import net.bravavik.vimeoshim.VideoLicense;
import net.bravavik.vimeoshim.VideoPrivacy;
import net.bravavik.vimeoshim.VimeoFactory;

@SuppressWarnings("SameParameterValue")
public final class UploadVideoTask {
	private final Proc notifyLogin;
	private final String userAgent;
	private final OAuthData oauth;
	public final String jobTimestamp;
	public final FileParts fileParts;
	public final String fileFullPath;
	private Future currentTask;
	private Logs log = new Logs(new TaskLogContext());
	private final Proc1<FileParts> notifyBegun;
	class TaskLogContext extends LogsContext {}

	private static int restartDelayMillis = 1000;
	public void onFinalSuccess(UploadResult finalResult) {}

	public UploadVideoTask(
			Proc1<FileParts> notifyBegin,
			Proc notifyLogin,
			String userAgent,
			OAuthData oauth,
			UploadJobMetaData metaData
	) {
		super();
		this.notifyBegun = notifyBegin;
		this.notifyLogin = notifyLogin;
		this.userAgent = userAgent;
		this.oauth = oauth;
		this.jobTimestamp = metaData.getTimeStamp();
		this.fileParts = metaData.fileParts;
		// The path is read once here. doInBackground checks it for emptiness and existence.
		this.fileFullPath = metaData.fileParts.fullPath.get();
	}

	//region [ Launching Async Tasks ]
	/**
	 * Clears any previous processing result for this job and starts the upload on a background
	 * thread.
	 * @param mainHandler The main UI Android handler.
	 */
	public void executeAsync(Handler mainHandler) {
		// Clearing first stops a result from an earlier run of this job from being read while this
		// run is in progress.
		UploadJobManager.instance.clearProcessingResult(jobTimestamp);
		currentTask = Governor.executeFuture(new BackgroundUploadProc(mainHandler));
	}

	public void cancelAsync() {
		if (!isTaskFinished()) {
			currentTask.cancel(true);
		}
	}

	public boolean isTaskFinished() {
		// False before executeAsync has been called, since no future exists yet.
		return currentTask != null && currentTask.isDone();
	}
	//endregion

	private class BackgroundUploadProc implements Proc1<Future> {
		private final Handler mainHandler;
		BackgroundUploadProc(Handler mainHandler) {
			super();
			this.mainHandler = mainHandler;
		}
		@Override public void __(Future future) {
			if (UploadJobManager.instance.didPreviousTaskFail) {
				// The flag is cleared before pausing, so only the task that directly follows a
				// failure is delayed.
				UploadJobManager.instance.didPreviousTaskFail = false;
				long curTime = System.currentTimeMillis();
				// Waits out the rest of the repeat delay, counted from when the previous task
				// ended. With a 30 s delay and 12,000 ms already elapsed, the pause is 30,000 -
				// 12,000 = 18,000 ms. A negative result or one of 500 ms or less means no pause.
				int delayMillis = (int)(UploadJobManager.instance.prefs.getTaskListRepeatDelaySeconds()
						* 1000L - (curTime - UploadJobManager.instance.prevTaskEndTime));
				if (delayMillis > 500) {
					Postal.pause(future, delayMillis);
				}
				// If the pause was cancelled, the task returns without posting a result, so
				// onPostExecute never runs for it.
				if (future.isCancelled()) {
					return;
				}
			}
			log.d("Beginning the upload task in the background.");
			UploadResult postResult = doInBackground(mainHandler);
			PostExecuteRunnable runOnMainThread = new PostExecuteRunnable(future, postResult);
			// The result is handed to the main thread, delayed by 1000 ms, where onPostExecute
			// runs.
			Postal.ensureDelayedPost(mainHandler, runOnMainThread, 1000);
		}
		class PostExecuteRunnable implements Runnable {
			private final Future task;
			private final UploadResult postResult;
			PostExecuteRunnable(Future task, UploadResult postResult) {
				this.task = task;
				this.postResult = postResult;
			}
			@Override public void run() {
				log.d("Upload background task has returned.");
				onPostExecute(task, postResult);
			}
		}
	}

	private UploadResult doInBackground(Handler mainHandler) {
		// If there's no file, this job is an utter failure.
		if (Strings.isEmpty(this.fileFullPath)) {
			log.e("No upload file specified.");
			return UploadResult.NoFile;
		}

		// If the file doesn't exist.
		File uploadFile = new File(this.fileFullPath);
		if (!uploadFile.exists()) {
			log.e("Upload file not found.");
			return UploadResult.NoFile;
		}

		// Prepare upload request.
		if (_RunMode.isFakeMode()) {
			_RunMode.FakeData fake = _RunMode.getFakeData();
			final int uploadTimeSeconds = fake.getUploadTimeSeconds();
			UploadJobMetaData metaData = UploadJobManager.instance.findMetaData(fileParts.fullPath.get());
			final String timeStamp = metaData.getTimeStamp();
			notifyBegun.__(fileParts);
			int i = 0;
			// The do-while runs at least once, advancing progress by 1/uploadTimeSeconds each
			// second. With 4 seconds it goes 0.25, 0.5, 0.75, 1.0.
			do {
				Postal.sleep(1000);
				++i;
				UploadJobManager.instance.setProgress(timeStamp, ((double) i) / uploadTimeSeconds);
			} while (i < uploadTimeSeconds);
			return fake.shouldFail(fileParts.name) ? UploadResult.UploadingFailure : UploadResult.UploadSuccessful;

		} else if (Strings.isBlank(this.oauth.getAccessToken())) {
			log.w("Cannot upload without an access token.");
			return UploadResult.NoUploadToken;

		} else {
			this.notifyBegun.__(this.fileParts);
			VideoPrivacy privacy = UploadJobManager.instance.prefs.getVideoPrivacy();
			String privacyPassword = UploadJobManager.instance.prefs.getPrivacyPassword();
			// A blank password is sent as null rather than as an empty value.
			if (Strings.isBlank(privacyPassword)) {
				privacyPassword = null;
			}
			IVimeoShim vimeo = VimeoFactory.createShim(
					OAuthData.getClientId(),
					OAuthData.getClientSecret(),
					this.oauth.getAccessToken(),
					this.userAgent);
			UploadTicket ticket;

			// Get new upload Ticket or use the cached one.
			UploadTicket prevTicket = UploadJobManager.instance.getTicket(this.fileFullPath);
			// A cached ticket skips the free-space check. Tickets are only cached after passing
			// that check, keyed by the file's full path.
			if (prevTicket != null) {
				ticket = prevTicket;
			}

			else {
				try {
					log.d("Getting upload ticket.");
					ticket = vimeo.getUploadTicket(true, UploadJobManager.instance.prefs.getUpgrade1080p());
					// A null ticket is treated as a bad access token. The token is erased and the
					// job ends with NoUploadToken, so onPostExecute stops the service and asks for
					// a new login.
					if (ticket == null) {
						log.i("Erasing invalid access token.");
						UploadJobManager.instance.prefs.setToken("");
						return UploadResult.NoUploadToken;
					}
					if (this.fileParts.size.get() > ticket.freeSpace) {
						log.w("Not enough free space to upload file. File size %d, Vimeo free space %d, file path: %s",
								this.fileParts.size.get(), ticket.freeSpace, this.fileParts.fullPath.get());
						// Exceeding the account's maximum space is reported separately from
						// exceeding only the current free space.
						if (this.fileParts.size.get() > ticket.maxSpace) {
							return UploadResult.FileBiggerThanMaxSpace;
						}
						return UploadResult.FileBiggerThanFreeSpace;
					}
					UploadJobManager.instance.setTicket(this.fileFullPath, ticket);

				} catch (Exception e) {
					log.w("Couldn't get upload ticket for: %s", this.fileParts.fullPath.get());
					log.w("%s: %s", e.getClass().getName(), e.getMessage());
					return UploadResult.WebCallFailure;
				}
			}

			// Check to see if this is a new upload task, or a resumed one.
			// Ask if Vimeo needs the upload to be resumed.
			long resumeOffset;
			try {
				log.d("Get resumption state for \"%s\".", this.fileParts.name);
				// The resume offset is the number of bytes the server already holds, and
				// uploadVideo continues from there. Zero means a fresh upload.
				resumeOffset = vimeo.getUploadResumeState(ticket);
				log.i("File length: %d. Resume offset: %d.", this.fileParts.size.get(), resumeOffset);
			} catch (Exception e) {
				log.w("Failed to get upload resume state for: %s", this.fileParts.fullPath.get());
				log.w("%s (%s)", e.getMessage(), e.getClass().getName());
				return UploadResult.WebCallFailure;
			}

			//region Schedule upload progress updates.
			final long resumeOffset2 = resumeOffset;
			// Polling is scheduled before the upload because uploadVideo blocks this thread until
			// it ends. Polling stops by itself once the future is done.
			scheduleProgressCheck(mainHandler, vimeo, ticket, this.fileParts, resumeOffset2);
			//endregion

			// Begin the total upload.
			try {
				log.d("Uploading video \"%s\".", this.fileParts.name);
				vimeo.uploadVideo(uploadFile, ticket, resumeOffset2);
			} catch (Exception e) {
				log.w("Failed to upload video for: %s", this.fileParts.fullPath.get());
				log.w("%s (%s)", e.getMessage(), e.getClass().getName());
				return UploadResult.UploadingFailure;
			}

			// Verify the video total upload.
			try {
				log.d("Verifying upload for video \"%s\".", this.fileParts.name);
				vimeo.verifyUpload(this.fileParts.size.get(), ticket);
			} catch (Exception e) {
				log.w("Failed to verify upload for: %s", this.fileParts.fullPath.get());
				log.w("%s (%s)", e.getMessage(), e.getClass().getName());
				return UploadResult.VerificationFailure;
			}

			String videoUri;
			try {
				log.d("Completing upload for video \"%s\".", this.fileParts.name);
				videoUri = vimeo.completeUpload(ticket);
			} catch (Exception e) {
				log.w("Failed to complete upload for: %s", this.fileParts.fullPath.get());
				log.w("%s (%s)", e.getMessage(), e.getClass().getName());
				return UploadResult.WebCallFailure;
			}

			try {
				log.d("Modifying video meta-data for video \"%s\".", this.fileParts.name);
				vimeo.modifyVideoMetaData(videoUri, this.fileParts.name, (VideoLicense) null,
						privacy, privacyPassword);
			} catch (Exception e) {
				log.e("Failed to set meta-data for: %s", this.fileParts.name);
				log.e(e.toString());
				// The video would keep the wrong name and privacy, so the job is not a success.
				return UploadResult.WebCallFailure;
			}

			log.i("Upload successful.");
			return UploadResult.UploadSuccessful;
		}
	}

	/**
	 * Schedules polling of Vimeo's servers every 850 milliseconds to get the number of bytes the
	 * server has received, until the upload task has finished. Nothing is scheduled if the job's
	 * meta-data can't be found.
	 * @param mainHandler The main UI Android handler.
	 * @param vimeo An instance of {@link IVimeoShim} used to poll the Vimeo server.
	 * @param ticket An {@link UploadTicket} passed to the poll function used in Vimeo's web requests.
	 * @param fileParts The file for which progress is being polled.
	 * @param resumeState The value of {@link IVimeoShim#getUploadResumeState(UploadTicket)} initially when
	 *                    beginning the upload.
	 */
	private void scheduleProgressCheck(
			Handler mainHandler, IVimeoShim vimeo, UploadTicket ticket, FileParts fileParts, long resumeState
	) {
		UploadJobMetaData metaData = UploadJobManager.instance.findMetaData(fileParts.fullPath.get());
		if (metaData != null) {
			String stamp = metaData.getTimeStamp();
			int postbackDelay = 850;
			double fileSize = fileParts.size.get();
			Func<Integer> progressPoller = new ProgressPollFunc(vimeo, ticket, fileSize, stamp, postbackDelay);
			Postal.ensureRepeatingDelayedPost(mainHandler, progressPoller, postbackDelay);
		}
	}

	/**
	 * Provides a repeatable progress poller function that obtains the upload resume state value
	 * to calculate current upload progress. It returns the delay before the next poll, or -1 once
	 * the upload task has finished.
	 */
	private class ProgressPollFunc implements Func<Integer>, Runnable {
		private final IVimeoShim vimeo;
		private final UploadTicket ticket;
		private final double fileSize;
		private final String timestamp;
		private final int postbackDelay;
		// The fraction the last probe read, or -1 before the first answer.
		private volatile double progress = -1;

		ProgressPollFunc(IVimeoShim vimeo, UploadTicket ticket, double fileSize, String timestamp, int postbackDelay) {
			this.vimeo = vimeo;
			this.ticket = ticket;
			this.fileSize = fileSize;
			this.timestamp = timestamp;
			this.postbackDelay = postbackDelay;
		}

		@Override public Integer __() {
			Integer result;
			// The last probe's answer is stored here, on the handler's thread, as the job's other
			// changes are.
			if (this.progress >= 0) {
				UploadJobManager.instance.setProgress(timestamp, this.progress);
			}
			if (isTaskFinished()) {
				// Polling ends only when the future is done. Until then, errors are logged and
				// polling continues at the same interval.
				result = -1; // Stop progress polling.
			} else {
				// The probe is a network call, so it runs on a worker thread, not on this handler's.
				Governor.getExecutor().execute(this);
				result = this.postbackDelay;
			}
			return result;
		}

		@Override public void run() {
			try {
				// Progress is the fraction of bytes received. For example, 50,000,000 of
				// 200,000,000 gives 0.25. fileSize is a double so the division keeps its
				// fraction.
				this.progress = this.vimeo.getUploadResumeState(ticket) / this.fileSize;
			} catch (Exception e) {
				log.e("Error retrieving progress. %s", e.getMessage());
			}
		}
	}

	/**
	 * Determines if the given upload result should be retried.
	 * @param currentTask The background task currently executing.
	 * @param result The upload results indicating success or failure and the type of error if any.
	 * @return True if the given upload result should be retried.
	 */
	private boolean canRetry(Future currentTask, UploadResult result) {
		boolean retry;

		if (result == UploadResult.WebCallFailure ||
				result == UploadResult.UploadingFailure ||
				result == UploadResult.VerificationFailure) {
			// Failures that may be transient are retried unless the task was cancelled. All other
			// results are final.
			retry = !currentTask.isCancelled();
		}

		else if (result == UploadResult.NoUploadToken ||
				result == UploadResult.FileBiggerThanMaxSpace ||
				result == UploadResult.FileBiggerThanFreeSpace ||
				result == UploadResult.NoFile ||
				result == UploadResult.UploadSuccessful) {
			retry = false;
		}

		else {
			this.log.e("Unknown UploadResult type in %s.", ClassTools.getThisMethodName());
			retry = false;
		}

		return retry;
	}

	/**
	 * Called on the main thread after doInBackground has finished its work on a background thread.
	 * Records the result and then stops the service, asks the user to log in again, or continues
	 * with the next job.
	 *
	 * @param currentTask The background task currently executing.
	 * @param result The upload results indicating success or failure and the type of error if any.
	 */
	private void onPostExecute(Future currentTask, UploadResult result) {
		// The end time is recorded first, even for a null result, because the next task's retry
		// delay is measured from it.
		UploadJobManager.instance.prevTaskEndTime = System.currentTimeMillis();

		// Without a result, just skip to the next job.
		if (result == null) {
			UploadJobManager.instance.skipToNextJob();
		}

		else {
			// Add the result we got for this timestamp to the list of results.
			JobProcessingResult<UploadResult> processingResult;
			boolean success = result == UploadResult.UploadSuccessful;
			processingResult = new JobProcessingResult<UploadResult>(result, success);
			UploadJobManager.instance.setProcessingResult(this.jobTimestamp, processingResult);

			// If that was the last job, stop the service, otherwise check if there's another job.
			if (UploadJobManager.instance.areAllJobsComplete()) {
				UploadJobManager.instance.stopService();
			}

			else {
				// Move on to the next job, if there is one.
				boolean hasJob = UploadJobManager.instance.skipToNextJob();

				// If this task had an authentication/authorization failure, notify the main activity
				// so it can have the user log in again.
				if (result == UploadResult.NoUploadToken) {
					// A token failure stops the service instead of continuing, even though
					// skipToNextJob has already advanced the queue.
					UploadJobManager.instance.stopService();
					this.notifyLogin.__();
				}

				else if (result == UploadResult.FileBiggerThanMaxSpace ||
						result == UploadResult.FileBiggerThanFreeSpace ||
						result == UploadResult.WebCallFailure ||
						result == UploadResult.UploadingFailure ||
						result == UploadResult.VerificationFailure) {
					// Jobs that end this way were attempted, but something went wrong.
					// Restart with the next job unless the task was cancelled or there is no next job.
					if (!currentTask.isCancelled() && hasJob) {
						UploadJobManager.instance.restartService();
					}
				}

				else if (result == UploadResult.NoFile || result == UploadResult.UploadSuccessful) {
					// If the task wasn't cancelled, always try the next job immediately.
					if (!currentTask.isCancelled()) {
						UploadJobManager.instance.restartService();
					}
				}

				else {
					// Unknown result type. Log it.
					this.log.e("Unknown UploadResult type in %s().", ClassTools.getThisMethodName());
				}
			}
		}
	}
}
