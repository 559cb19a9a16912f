/*
 * Five values held in public final fields, printed as {a,b,c,d,e} and always reporting size 5.
 */
package net.bravavik.library.tuple;

public final class Tuple5<T1, T2, T3, T4, T5> extends Tuple {
    public final T1 item1;
    public final T2 item2;
    public final T3 item3;
    public final T4 item4;
    public final T5 item5;

    public Tuple5(final T1 item1_, final T2 item2_, final T3 item3_, final T4 item4_, final T5 item5_) {
        item1 = item1_;
        item2 = item2_;
        item3 = item3_;
        item4 = item4_;
        item5 = item5_;
    }

    @Override
    public String toString() {
        // Items are formatted with %s in order, so nulls print as null, e.g. {a,b,null,d,e}.
        return String.format("{%s,%s,%s,%s,%s}", item1, item2, item3, item4, item5);
    }

    @Override
    public final int size()
    {
        return 5;
    }
}
