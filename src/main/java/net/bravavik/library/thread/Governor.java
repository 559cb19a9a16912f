package net.bravavik.library.thread;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.bravavik.library.functional.Proc1;
import net.bravavik.library.lazy.Lazy;
import net.bravavik.library.logging.Logs;
import net.bravavik.library.logging.LogsContext;
import net.bravavik.library.outtypes.Ref;

/**
 * This static class is responsible for limiting the number of threads and all thread interfaces.
 */
public enum Governor { ;

    //region Logging

    final static class GovernorLogContext extends LogsContext {}

    static private final Logs log = new Logs(new GovernorLogContext());

    //endregion

    //region Constants

    private static final int defaultNumberOfCoresMultiplier = 2;

    //endregion

    //region Fields

    private static int numberOfThreads = 0;

    /**
     * The pool size is read only when this is evaluated. A new size from setNumberOfThreads
     * applies once the lazy value has been reset.
     */
    private static Lazy<ExecutorService> executor = new Lazy<ExecutorService>() {
        @Override
        protected ExecutorService evaluate() {
            return Executors.newFixedThreadPool(getNumberOfThreads());
        }
    };

    //endregion

    //region Public Methods

    public static Executor getExecutor() {
        return executor.get();
    }

    public static Future executeFuture(Runnable r) {
        return executor.get().submit(r);
    }

    public static <T> Future<T> executeFuture(Callable<T> c) {
        return executor.get().submit(c);
    }

    public static Future executeFuture(Proc1<Future> procedureFuture) {
        // Uses a reference to give the future object access to itself.
        final Ref<Future> futureRef = new Ref<Future>(null);
        // Wrap the user's procedure so that it waits until the future has been set.
        Runnable futureWaitRunnable = new FutureWaitRunnable(futureRef, procedureFuture);
        // The worker may start before this assignment, so FutureWaitRunnable waits until the
        // reference is set.
        futureRef.value = executor.get().submit(futureWaitRunnable);
        return futureRef.value;
    }

    /**
     * Runs the procedure with its own Future. It waits until submit has returned and the reference
     * has been filled in.
     */
    static class FutureWaitRunnable implements Runnable {
        final private Ref<Future> futureRef;
        final private Proc1<Future> proc;

        FutureWaitRunnable(Ref<Future> futureRef, Proc1<Future> proc) {
            this.futureRef = futureRef;
            this.proc = proc;
        }

        @Override
        public void run() {
            // Give the thread a chance to wait for the future object.
            if (futureRef.value == null) {
                // The assignment usually follows at once, so it yields first and then polls every
                // 40 ms. Interrupts are swallowed, and the loop ends only when the future is set.
                Thread.yield();
                while (futureRef.value == null) {
                    try {
                        Thread.sleep(40);
                    } catch (InterruptedException e) {
                        // Silently keep trying.
                    }
                }
            }
            proc.__(futureRef.value);
        }
    }

    public static final void terminate() {
        if (executor.evaluated()) {
            log.w("Terminating all governed threads.");
            final ExecutorService needsShutdown = executor.get();
            // The reset comes before shutdownNow so that the next get() builds a fresh pool
            // instead of returning the shut-down one. shutdownNow interrupts running tasks.
            executor.reset();
            needsShutdown.shutdownNow();
        }
    }

    //endregion

    //region Internal Methods

    /**
     * Sets the number of threads, terminates the running threads and resets the executor so it
     * is recreated on its next use.
     */
    public static void setNumberOfThreads(int value) {
        // A value below 1 means the core-based default is computed on the next getNumberOfThreads
        // call.
        numberOfThreads = value;
        terminate();
        // terminate only resets an executor that was already evaluated. This reset also covers the
        // case where it never was.
        executor.reset();
    }

    public static int getNumberOfThreads() {
        // Verify the thread count has been set to a valid number.
        if (numberOfThreads < 1) { numberOfThreads = coreThreads(defaultNumberOfCoresMultiplier); }
        return numberOfThreads;
    }

    //endregion

    //region Static Methods

    /**
     * Determines the number of threads to use based on a multiplier and the number of CPU cores
     * detected.
     *
     * @param multiplier This is what the number of cores will be multiplied by.
     * @return An integer indicating how many threads are appropriate to use.
     */
    public final static int coreThreads(final int multiplier) {
        return Cores.numberOfCores() * multiplier;
    }

    //endregion
}
