/*
 * Untyped two-argument function whose __ may throw any Throwable.
 */
package net.bravavik.library.functional;

public interface FuncEx2 {

    Object __(Object first, Object second) throws Throwable;

}
