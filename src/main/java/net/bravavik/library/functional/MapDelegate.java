package net.bravavik.library.functional;

import com.googlecode.totallylazy.Callable1;

/**
 * A Callable1 from an item to its mapped value.
 */
public interface MapDelegate<T, R> extends
    Callable1<T, R>
{
}
