/*
 * Converts between totallylazy's Pair and Tuple2 in both directions, keeping first and second in
 * order.
 */
package net.bravavik.library.tuple;

import com.googlecode.totallylazy.Pair;

public enum Rewrap {
  /**
   * With no constants the enum cannot be instantiated, so it only holds static methods.
   */
  ;
  
  public static <T1,T2> Tuple2<T1,T2> tuple(final Pair<T1,T2> pair) {
    return Tuple.tuple(pair.first(), pair.second());
  }
  
  public static <T1,T2> Pair<T1,T2> pair(final Tuple2<T1,T2> tuple) {
    return Pair.pair(tuple.item1, tuple.item2);
  }
}
