package net.bravavik.library.thread;

import android.os.Handler;
import android.os.SystemClock;

import java.util.concurrent.Future;

import net.bravavik.library.functional.Func;
import net.bravavik.library.functional.Proc1;
import net.bravavik.library.outtypes.Out;

/**
 * This enum has no constants, so it is a static-only holder that cannot be instantiated.
 */
public enum Postal { ;

    //region Public Methods - delayed post

    public static void ensureDelayedPost(
        Handler setHandler, Runnable action,
        int delayMilliseconds,
        int numberOfRetries, int sleepMilliseconds
    ) {
        poster(setHandler, action, delayMilliseconds, numberOfRetries, sleepMilliseconds);
    }

    public static void ensureDelayedPost(Handler setHandler, Runnable action, int delayMilliseconds,
        int numberOfRetries)
    {
        poster(setHandler, action, delayMilliseconds, numberOfRetries, defaultWaitMilliseconds);
    }

    public static void ensureDelayedPost(Handler setHandler, Runnable action, int delayMilliseconds)
    {
        poster(setHandler, action, delayMilliseconds, 0, defaultWaitMilliseconds);
    }

    //endregion Public Methods - delayed post

    //region Public Methods - non delayed post

    public static void ensurePost(Handler setHandler, Runnable action, int numberOfRetries,
        int sleepMilliseconds)
    {
        poster(setHandler, action, 0, numberOfRetries, sleepMilliseconds);
    }

    public static void ensurePost(Handler setHandler, Runnable action, int numberOfRetries)
    {
        poster(setHandler, action, 0, numberOfRetries, defaultWaitMilliseconds);
    }

    public static void ensurePost(Handler setHandler, Runnable action)
    {
        poster(setHandler, action, 0, 0, defaultWaitMilliseconds);
    }

    //endregion Public Methods - non delayed post

    //region Public Methods - repeating delayed post

    public static void ensureRepeatingDelayedPost(Handler setHandler, Func<Integer> action,
        int delayMilliseconds)
    {
        // The runnable needs the proc that reposts it, and the proc needs the runnable. The holder
        // is filled after both exist to break this cycle.
        final Out<Proc1<Integer>> repeatPostProc = new Out<Proc1<Integer>>();
        FuncResultRunnable repeatPostInvoker = new FuncResultRunnable(action, repeatPostProc);
        repeatPostProc.setValue(new DelayedPostProc(setHandler, repeatPostInvoker));
        // The first run happens after delayMilliseconds. Each run's return value sets the next
        // delay, and a negative value stops the repetition.
        repeatPostProc.getValue().__(delayMilliseconds);
    }

    //endregion Public Methods - repeating delayed post

    //region pause()

    public static void pause(Future f, int ms)
    {
        long elapsed               = 0;
        final long startMs            = SystemClock.elapsedRealtime();
        long timeLeft            = (long)ms;
        boolean interrupted = false;
        // The loop sleeps the full ms even through interrupts and stops early only when the future
        // is cancelled. The thread's interrupt status is not restored. If ms is 0 or less, it
        // returns at once.
        while (elapsed < ms) {
            try {
                Thread.sleep(timeLeft);
            } catch (InterruptedException e) {
                interrupted = true;
                if (f.isCancelled()) {
                    break;
                }
            }
            if (!interrupted) {
                return;
            }
            else {
                interrupted = false;
                elapsed  = SystemClock.elapsedRealtime() - startMs;
                // For example, with ms of 1000 and an interrupt at 300, the next sleep is 700.
                timeLeft = ms - elapsed;
            }
        }
    }

    public static void sleep(int ms)
    {
        // SystemClock.sleep ignores interrupts until the time has passed.
        SystemClock.sleep(ms);
    }

    //endregion pause()

    //region Internal Methods

    private Postal() /* Disabled */ {}

    private static void poster(
        Handler setHandler, Runnable action,
        int delayMilliseconds,
        int numberOfRetries, int sleepMilliseconds
    ) {
        // Determine number of retry posts to issue, where <= 0 indicates retry indefinitely.
        int maxRetries = (numberOfRetries > 0) ? numberOfRetries : Integer.MAX_VALUE;

        // Attempt to post repeatedly.
        int attempts = 0;
        boolean badHandler;

        do { // while (badHandler)
            // Handler.post returns false when the looper is exiting, and only that result is
            // retried.
            badHandler = !postMethod(setHandler, action, delayMilliseconds);

            if (!badHandler) { // The post was successful.
                break;
            }

            attempts++;
            // With numberOfRetries N this posts at most N+1 times. The first retry only yields,
            // and later retries sleep first. For example, N=3 gives four attempts and two sleeps.
            if (attempts == 1) { // First attempt failed, so try one more time after yielding.
                Thread.yield();
                continue;
            }
            else if (attempts > maxRetries) {
                break;
            }

            // This blocks the calling thread between retries and cannot be interrupted.
            sleep(sleepMilliseconds);

        } while (badHandler);
    }

    /**
     * This method simplifies calling Handler.post() and Handler.postDelayed() overloads.
     *
     * @param setHandler The handler object of which methods are to be invoked.
     * @param action The action to execute during the Handler.post() event.
     * @param delayMilliseconds The number of milliseconds to delay the post; or 0 to post without delay.
     * @return Returns the result of calling Handler.post() or Handler.postDelayed().
     */
    private static boolean postMethod(Handler setHandler, Runnable action, int delayMilliseconds)
    {
        boolean success;
        // A delay of 0 or less posts without delay.
        if (delayMilliseconds < 1) {
            success = setHandler.post(action);
        }
        else {
            success = setHandler.postDelayed(action, delayMilliseconds);
        }
        return success;
    }

    //endregion Internal Methods

    //region Internal Constants

    private static final int defaultWaitMilliseconds = 1000;

    //endregion Internal Constants

    //region Internal Classes

    private static class DelayedPostProc implements Proc1<Integer> {
        final private Handler postHandler;
        final private Runnable runnable;

        DelayedPostProc(Handler handler, Runnable runnable) {
            this.postHandler = handler;
            this.runnable = runnable;
        }

        /**
         * Every repost is tried twice at most: a handler whose looper has quit never takes a post
         * again, so the repetition then ends.
         */
        @Override
        public void __(Integer delayMilliseconds)
        {
            // Conditionally post the code to perform in the near future.
            Postal.poster(postHandler, runnable, delayMilliseconds, 1, defaultWaitMilliseconds);
            // The post will be checked to ensure success.
        }
    }

    private static class FuncResultRunnable implements Runnable {

        final private Func<Integer> func;
        final private Out<Proc1<Integer>> holder;

        FuncResultRunnable(Func<Integer> func, Out<Proc1<Integer>> holder) {
            this.func = func;
            this.holder = holder;
        }

        @Override
        public void run() {
            int delayMilliseconds = func.__();
            // A result of 0 reposts without delay, and a negative result ends the repetition.
            if (delayMilliseconds >= 0) {
                // If the action to execute returns a zero or greater integer, repeat the action
                // at the interval returned.
                holder.getValue().__(delayMilliseconds);
            }
        }
    }

    //endregion Internal Classes
}
