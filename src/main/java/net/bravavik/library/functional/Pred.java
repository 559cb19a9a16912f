package net.bravavik.library.functional;

/**
 * Predicate interface used as a proxy for a boolean test condition.
 * @param <P> type of the predicate
 */
public interface Pred<P>
{
    /**
     * Test the condition represented by the original creator of the
     * predicate
     * @param p the parameter, if applicable
     * @return true if the condition is satisfied
     */
    boolean __(P p);
}
