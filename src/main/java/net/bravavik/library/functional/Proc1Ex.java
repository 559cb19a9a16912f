package net.bravavik.library.functional;

/**
 * Post-FP'ish procedure. Tee, hee, hee.
 * @param <T> procedure's parameter type
 * @param <Ex> exception type
 */
public interface Proc1Ex<T, Ex extends Throwable>
{
    /**
     * Action
     * @param t procedure parameter
     */
    public void __(T t)
        throws Ex;
}
