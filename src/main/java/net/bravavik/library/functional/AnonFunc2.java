/*
 * Abstract base holding two final constructor arguments for subclasses, plus a public result field
 * __.
 */
package net.bravavik.library.functional;

public abstract class AnonFunc2<P1, P2, R> {

    public AnonFunc2(final P1 p1, final P2 p2) {
        this.p1 = p1;
        this.p2 = p2;
    }

    public R __;

    protected final P1 p1;
    protected final P2 p2;

}
