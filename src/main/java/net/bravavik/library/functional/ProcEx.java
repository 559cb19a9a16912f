package net.bravavik.library.functional;

/**
 * Post-FP'ish procedure. Tee, hee, hee.
 * @param <Ex> exception type
 */
public interface ProcEx<Ex extends Throwable>
{
    /**
     * Action
     */
    public void __()
        throws Ex;
}
