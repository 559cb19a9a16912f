/*
 * Abstract base for the fixed-size tuples, with overloaded static tuple factories for two to five
 * items so the compiler infers the type arguments instead of the caller spelling them out. Each
 * subclass reports its fixed item count through size.
 */
package net.bravavik.library.tuple;

public abstract class Tuple {
  public static <U1, U2> Tuple2< U1, U2> tuple(final U1 item1, final U2 item2) {
    return new Tuple2<U1, U2>(item1, item2);
  }

  public static <U1, U2, U3> Tuple3<U1, U2, U3> tuple(final U1 item1, final U2 item2, final U3 item3) {
    return new Tuple3<U1, U2, U3>(item1, item2, item3);
  }

  public static <U1, U2, U3, U4> Tuple4<U1, U2, U3, U4> tuple(final U1 item1, final U2 item2, final U3 item3, final U4 item4) {
    return new Tuple4<U1, U2, U3, U4>(item1, item2, item3, item4);
  }

  public static <U1, U2, U3, U4, U5> Tuple5<U1, U2, U3, U4, U5> tuple(final U1 item1, final U2 item2, final U3 item3, final U4 item4, final U5 item5) {
    return new Tuple5<U1, U2, U3, U4, U5>(item1, item2, item3, item4, item5);
  }
  
  protected Tuple() { }
  /**
   * Count of items the concrete tuple holds, e.g. 2 for Tuple2 and 5 for Tuple5.
   */
  public abstract int size();
}
