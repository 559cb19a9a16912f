// Stand-in for the totallylazy library, which no registry serves: only the members this project calls.
package com.googlecode.totallylazy;

/** A fold step with its starting value. */
public interface Reducer<T, R> extends Callable2<R, T, R> {
    R identity();
}
