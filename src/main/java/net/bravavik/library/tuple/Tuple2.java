/*
 * Pair of two values held in public final fields, printed as {a,b} and always reporting size 2.
 */
package net.bravavik.library.tuple;

public final class Tuple2<T1, T2> extends Tuple {
  public final T1 item1;
  public final T2 item2;
  
  public Tuple2(final T1 item1_, final T2 item2_) {
    item1 = item1_;
    item2 = item2_;
  }

  @Override
  public String toString() {
    // Each item goes through %s, so a null item prints as null, e.g. {x,null}.
    return String.format("{%s,%s}", item1, item2);
  }

  @Override
  public final int size() {
    return 2;
  }
}
