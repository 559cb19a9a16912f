package net.bravavik.library.functional;

import com.googlecode.totallylazy.Callable1;

/**
 * A Callable1 that maps an item to another of the same type.
 */
public interface RemapDelegate<T> extends
    Callable1<T, T>
{
}
