/*
 * Exercises JobManager's saved queue of file jobs, Postal's posting helpers, and time-window and
 * time-string parsing. The nested Job, Storage and Manager classes are minimal concrete
 * subclasses. Storage writes a job's processing result into the job's JSON and reads it back, so a
 * second Manager on the same context sees the same queue and results. Jobs point at real empty
 * files created in the app's cache directory.
 */
package net.bravavik.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Service;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.io.File;
import java.util.Calendar;

import net.bravavik.library.functional.FirmList;
import net.bravavik.library.functional.Func;
import net.bravavik.library.outtypes.OutBool;
import net.bravavik.library.prefs.TimePreference;
import net.bravavik.library.temporal.HourlyTimeWindow;
import net.bravavik.library.thread.JobManager;
import net.bravavik.library.thread.JobMetaData;
import net.bravavik.library.thread.JobMetaDataStorage;
import net.bravavik.library.thread.JobProcessingResult;
import net.bravavik.library.thread.Postal;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** L9: the job queue, posting, time windows. */
@RunWith(RobolectricTestRunner.class)
public class JobQueueTest {

    /**
     * A concrete job type with a String result; it adds nothing to JobMetaData.
     */
    static class Job extends JobMetaData<String> {
        Job(FileParts parts, String timeStamp) {
            super(parts, timeStamp);
        }
    }

    static class Storage extends JobMetaDataStorage<String, Job> {
        /**
         * The storage calls this factory to build a job from its file parts and time stamp.
         */
        protected Job metaDataCreator(FileParts parts, String timeStamp) {
            return new Job(parts, timeStamp);
        }

        protected void toJsonCustom(JSONObject json, Job job) throws org.json.JSONException {
            // Only jobs that have a result write the key, which is why fromJsonCustom checks for
            // it before reading.
            if (job.getProcessingResult() != null) json.put("result", job.getProcessingResult().result);
        }

        protected void fromJsonCustom(JSONObject json, Job job) throws org.json.JSONException {
            // A restored result is rebuilt with the same flag the test sets when it marks a job as
            // done.
            if (json.has("result")) job.setProcessingResult(new JobProcessingResult<String>(json.getString("result"), true));
        }
    }

    static class Manager extends JobManager<String, Job> {
        Manager(Context context) {
            super(context, new Storage());
        }

        /**
         * Returns the base Service type, because the tests here check only queue bookkeeping.
         */
        public Class<? extends Service> getProcessingServiceType() {
            return Service.class;
        }
    }

    /**
     * createNewFile does nothing if the file already exists, so calling video twice with one name
     * gives the same path and URI.
     */
    private static Uri video(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        file.createNewFile();
        return Uri.fromFile(file);
    }

    @Test
    public void addSkipRemoveAndReload() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Manager manager = new Manager(context);
        // Jobs added together keep their order; a file already queued is not added again.
        manager.addJobs(new JobManager.FirmListUri(new FirmList<Uri>(video("a.mp4"), video("b.mp4"), video("c.mp4"))));
        // This path matches the first job already queued, so the count stays at 3.
        manager.addJob(video("a.mp4"));
        assertEquals(3, manager.numberOfJobs());

        // The current job starts at the first one added.
        Job first = manager.getCurrentJob();
        assertEquals("a.mp4", first.fileParts.name);
        // skipToNextJob returns true when it moves to another job.
        assertTrue(manager.skipToNextJob());
        assertEquals("b.mp4", manager.getCurrentJob().fileParts.name);

        // A finished job is passed over, and past the last one the queue falls back to the start.
        manager.getCurrentJob().setProcessingResult(new JobProcessingResult<String>("done", true));
        // OutBool receives whether the skip wrapped back to the start.
        OutBool fellBack = new OutBool();
        // From b, the next job c is unfinished, so there is no wrap.
        assertTrue(manager.skipToNextJob(fellBack));
        assertEquals("c.mp4", manager.getCurrentJob().fileParts.name);
        assertFalse(fellBack.getValue());
        OutBool fellBackAgain = new OutBool();
        // Past c the queue wraps to the start and lands on a, which is still unfinished.
        assertTrue(manager.skipToNextJob(fellBackAgain));
        assertTrue(fellBackAgain.getValue());
        assertEquals("a.mp4", manager.getCurrentJob().fileParts.name);

        // A path that no job has is passed over.
        manager.removeJobs(new JobManager.FirmListFilePath(new FirmList<String>(first.fullPath(), "/nowhere/x.mp4")));
        assertEquals(2, manager.numberOfJobs());
        assertNull(manager.findMetaData(first.fullPath()));

        // A new manager reads the queue back from its file.
        Manager reloaded = new Manager(context);
        assertEquals(2, reloaded.numberOfJobs());
        // The time stamps survive the save and reload unchanged and in the same order.
        assertEquals(manager.getMetaDataTimeStamps().asList(), reloaded.getMetaDataTimeStamps().asList());

        // Clears the queue and what was saved, so a fresh manager finds nothing and there is no
        // current job.
        reloaded.removeAllJobs();
        assertEquals(0, new Manager(context).numberOfJobs());
        assertNull(reloaded.getCurrentJob());
    }

    @Test
    public void postingWindowsAndTimes() {
        final int[] runs = {0};
        // The runnable is queued on the main looper's handler, and idling that looper runs it
        // exactly once.
        Postal.ensurePost(new Handler(Looper.getMainLooper()), new Runnable() {
            public void run() {
                runs[0]++;
            }
        });
        ShadowLooper.idleMainLooper();
        assertEquals(1, runs[0]);

        // A handler whose looper has quit takes no post, and the repetition gives up on it.
        HandlerThread thread = new HandlerThread("quit");
        thread.start();
        // The handler is bound to the thread's looper, and that looper is then quit before
        // anything is posted.
        final Handler quit = new Handler(thread.getLooper());
        thread.quit();
        Thread poster = new Thread(new Runnable() {
            public void run() {
                Postal.ensureRepeatingDelayedPost(quit, new Func<Integer>() {
                    public Integer __() {
                        return 10;
                    }
                }, 10);
            }
        });
        // A daemon thread with a bounded join means a repetition that never stopped could not hang
        // the test run.
        poster.setDaemon(true);
        poster.start();
        try {
            poster.join(10000);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // The poster must have ended, so the repetition stopped once its post was refused.
        assertFalse(poster.isAlive());

        Calendar start = Calendar.getInstance();
        // Parses an "HH:mm" string into milliseconds; text that cannot be parsed returns the given
        // default, -1.
        start.setTimeInMillis(TimePreference.parse24HourTimeString("22:00", -1));
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(TimePreference.parse24HourTimeString("06:30", -1));
        assertEquals(-1, TimePreference.parse24HourTimeString("late", -1));
        // The window runs from 22:00 to 06:30 and spans midnight, so 23:00 and 05:00 fall inside
        // and noon falls outside.
        HourlyTimeWindow window = new HourlyTimeWindow(start, end);
        assertTrue(window.isWhen(at(23, 0)));
        assertTrue(window.isWhen(at(5, 0)));
        assertFalse(window.isWhen(at(12, 0)));

        // At noon the window returned is the coming one: it starts at hour 22 and ends on the
        // following day.
        HourlyTimeWindow.Fixed next = window.getTimeWindow(at(12, 0));
        assertEquals(22, next.getStart().get(Calendar.HOUR_OF_DAY));
        assertEquals(next.getStart().get(Calendar.DAY_OF_YEAR) + 1, next.getEnd().get(Calendar.DAY_OF_YEAR));
    }

    private static Calendar at(int hour, int minute) {
        Calendar when = Calendar.getInstance();
        // Calendar months are zero-based, and set leaves the milliseconds from the current time in
        // place.
        when.set(2026, 5, 10, hour, minute, 0);
        return when;
    }
}
