package net.bravavik.library.functional;

/**
 * Ex lets callers catch the exact checked exception type thrown.
 */
public interface FuncEx<R, Ex extends Throwable> {

    // Can throw the specific exception.
    R __() throws Ex;

}
