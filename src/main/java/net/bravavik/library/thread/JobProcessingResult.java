/*
 * Pairs a job's result value with a success flag, which JobMetaData reads to report success or
 * failure.
 */
package net.bravavik.library.thread;

public final class JobProcessingResult<T> {

    public final T result;

    public final boolean success;

    public JobProcessingResult(T result, boolean success
    ) {
        this.result = result;
        this.success = success;
    }
}
