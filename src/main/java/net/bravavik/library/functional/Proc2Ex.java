package net.bravavik.library.functional;

/**
 * Procedure 2 parameters that can throw an exception
 */
public interface Proc2Ex
{
    /**
     * Action
     * @param parameter input
     * @param foldValue second input
     */
    void __(Object parameter, Object foldValue)
        throws Throwable;
}
