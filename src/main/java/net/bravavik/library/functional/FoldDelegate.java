package net.bravavik.library.functional;

import com.googlecode.totallylazy.Callable2;

/**
 * Callable2 type for fold functions: the result so far and an item give the next result.
 */
public interface FoldDelegate<T, R> extends Callable2<R, T, R> {

}
