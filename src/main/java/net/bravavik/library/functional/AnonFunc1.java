/*
 * Abstract base holding one final constructor argument for subclasses, plus a public result field
 * __.
 */
package net.bravavik.library.functional;

public abstract class AnonFunc1<P1, R> {

    public AnonFunc1(final P1 p1) {
        this.p1 = p1;
    }

    public R __;

    protected final P1 p1;

}
