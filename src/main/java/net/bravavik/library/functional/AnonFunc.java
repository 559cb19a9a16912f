package net.bravavik.library.functional;

/**
 * Abstract, so it is only used through subclasses; it takes no arguments.
 */
public abstract class AnonFunc<R> {

    // Holds the value produced by the anonymous function.
    public R __;
}
