package net.bravavik.library.functional;

/**
 * Not returning, but receiving a parameter.
 * @param <T> parameter type
 */
public interface Proc1<T>
{
    /**
     * Action routine
     * @param result the parameter
     */
    void __(T result);
}
