// Stand-in for the totallylazy library, which no registry serves: only the members this project calls.
package com.googlecode.totallylazy;

/** A reducer whose partial results can be combined. */
public abstract class ReducerCombinerFunction<T, R> implements Reducer<T, R> {
    public abstract R combine(R a, R b) throws Exception;
}
