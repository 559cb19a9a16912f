package net.bravavik.library.thread;

import net.bravavik.library.Casting;
import net.bravavik.library.FileParts;
import net.bravavik.library.Strings;

/**
 * This class is used to abstract the code necessary to track a job alongside others.
 */
public abstract class JobMetaData<TResult> {

    //region Properties

    volatile private double progressDone = 0.0;

    //endregion

    //region Fields

    public final FileParts fileParts;

    private JobProcessingResult<TResult> processingResult;

    private final String creationTimeStamp;

    //endregion

    //region Constructor

    public JobMetaData(FileParts fileParts, String creationTimeStamp) {
        this.fileParts = fileParts;
        this.creationTimeStamp = creationTimeStamp;
    }

    //endregion

    //region File Metrics

    /**
     * Sets the fraction of the job that has been done.
     */
    public void setProgressDone(double value) {
        progressDone = value;
    }

    public double getProgressDone() {
        // A successful result always reports 1.0 whatever fraction was stored. Failed or
        // unfinished jobs report the stored fraction.
        return isJobSuccessful() ? 1.0 : progressDone;
    }

    //endregion

    //region Job Processing Result

    /**
     * This method allows a job to set the result as both the success flag and processed result.
     * @param value The JobProcessingResult object to be set to this JobMetaData's processingResult
     * field.
     */
    public void setProcessingResult(JobProcessingResult<TResult> value) {
        processingResult = value;
    }

    /**
     * This method allows access to the JobProcessingResult object containing the job's
     * success flag and processed result.
     * @return The processing result, or null if none has been set.
     */
    public JobProcessingResult<TResult> getProcessingResult() {
        return processingResult;
    }

    public boolean isJobSuccessful() {
        // Both this and hasJobFailed are false while no result is set, so "not successful" does
        // not mean "failed".
        return processingResult != null && processingResult.success;
    }

    public boolean hasJobFailed() {
        return processingResult != null && !processingResult.success;
    }

    //endregion

    //region File Paths

    public String fullPath() { return fileParts.fullPath.get(); }

    /**
     * Tests if this object is equal to the argument supplied.
     *
     * @see equals(JobMetaData)
     * @param obj The object to compare this MetaData to.
     * @return true if this MetaData object is equal to the object supplied; false otherwise.
     */
    @Override public boolean equals(Object obj) {
        return this.equals((JobMetaData<TResult>) Casting.cast(obj));
    }

    /**
     * Tests if the meta data object supplied is equal to this object.
     *
     * @see equals(Object)
     * @param otherMetaData The meta data to compare with.
     * @return True if the canonical paths of each object are the same; false otherwise.
     */
    public boolean equals(JobMetaData<TResult> otherMetaData) {
        // Identity is the canonical path, not fullPath. Two objects reached through different
        // paths to the same file are equal.
        return otherMetaData != null && (Strings.areEqual(fileParts.canonicalPath.get(), otherMetaData.fileParts.canonicalPath.get()));
    }

    /**
     * Uses the same canonical path as equals so that the two stay consistent.
     */
    @Override public int hashCode() { return fileParts.canonicalPath.get().hashCode(); }

    public String getTimeStamp() { return creationTimeStamp; }

    /**
     * Determine if the specified time stamp is the same as the time stamp of this meta data object.
     */
    public boolean isTimeStamp(String otherTimeStamp) {
        return Strings.areEqual(creationTimeStamp, otherTimeStamp);
    }

    public int compareTimeStamp(String timeStamp) {
        // This is a lexicographic string comparison. It follows time order only when both stamps
        // share one fixed-width, most-significant-first format. A null creation stamp or argument
        // throws.
        return creationTimeStamp.compareTo(timeStamp);
    }

    public boolean hasNewerTimeStampThan(String timeStamp) {
        return creationTimeStamp.compareTo(timeStamp) > 0;
    }

    public boolean isFilePath(String value) {
        return Strings.areEqual(fullPath(), value);
    }

    //endregion
}
