/*
 * Two-argument function whose method __ combines a P1 and a P2 into an R.
 */
package net.bravavik.library.functional;

public interface Func2<P1, P2, R> {

    R __(P1 first, P2 second);

}
