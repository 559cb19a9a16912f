package net.bravavik.library.functional;

import com.googlecode.totallylazy.Callable2;

/**
 * Delegate used to fold values (that may contain exceptions) into a result.
 */
public abstract class FoldExDelegate<SequenceItem, FoldedItem, Ex extends Throwable>
    implements Callable2<FoldExDelegate.Result<FoldedItem, Ex>, SequenceItem, FoldExDelegate.Result<FoldedItem, Ex>> {

    /**
     * Supplies the starting value. It is called only when the previous result is null.
     */
    public abstract FoldedItem begin() throws Ex;

    /**
     * Folds one item into the previous value and returns the new value.
     */
    public abstract FoldedItem __(SequenceItem item, FoldedItem prevResult) throws Ex;

    /**
     * A null previous marks the first item. Once a Result holds an exception, every later item is
     * skipped and that same Result is passed along.
     */
    @SuppressWarnings("unchecked")
    public Result<FoldedItem, Ex> call(Result<FoldedItem, Ex> previous, SequenceItem item) {

        FoldedItem prevResult;
        FoldedItem nextResult;

        try {
            // If there is no previous result, start the fold process.
            if (previous == null) {
                prevResult = begin();
            }
            // If there was an exception, then return the error, ignoring the current item.
            else if (previous.exception != null) {
                return previous;
            }
            // With the previous result, fold the item into the result set.
            else {
                prevResult = previous.value;
            }

            // Any Throwable from begin() or __ becomes a Result with a null value and that
            // Throwable.
            nextResult = __(item, prevResult);

        } catch (Throwable t) {
            // If the fold throws an exception, return the exception as the result.
            return new Result<FoldedItem, Ex>(null, (Ex) t);
        }

        // Return the new accumulated value.
        return new Result<FoldedItem, Ex>(nextResult, null);
    }

    /**
     * call() sets value or exception, never both. A fold that yields null leaves both null.
     */
    public static class Result<FoldedItem, Ex> {
        public final FoldedItem value;
        public final Ex exception;

        public Result(FoldedItem value, Ex exception) {
            this.value = value;
            this.exception = exception;
        }
    }
}
