/*
 * Zero-argument function whose single method __ returns an R.
 */
package net.bravavik.library.functional;

public interface Func<R> {

    R __();

}
