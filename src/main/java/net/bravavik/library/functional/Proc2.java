package net.bravavik.library.functional;

/**
 * Not returning, but receiving two parameters.
 * @param <T1> first parameter type
 * @param <T2> second parameter type
 */
public interface Proc2<T1, T2>
{
    /**
     * Action routine
     * @param t1 first parameter
     * @param t2 second parameter
     */
    void __(T1 t1, T2 t2);
}
