package net.bravavik.library.functional;

import com.googlecode.totallylazy.Callable1;

/**
 * Extends the raw Callable1, so arguments and results are untyped Object.
 */
public interface MapDelegate extends
    Callable1
{
}
