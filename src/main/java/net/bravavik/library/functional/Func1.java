/*
 * One-argument function whose method __ maps a P to an R.
 */
package net.bravavik.library.functional;

public interface Func1<P, R> {

    R __(P arg);

}
