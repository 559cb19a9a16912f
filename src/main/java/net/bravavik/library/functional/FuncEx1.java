/*
 * Untyped one-argument function whose __ may throw any Throwable.
 */
package net.bravavik.library.functional;

public interface FuncEx1 {

    Object __(Object arg) throws Throwable;

}
