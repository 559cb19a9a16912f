package net.bravavik.library;

/**
 * An enum with no constants, so it can never be instantiated.
 */
public enum Casting {
  ;
  
  @SuppressWarnings("unchecked")
  public static <U> U cast(Object object) {
    // Unchecked: no type test happens here. A wrong U fails with ClassCastException where the
    // result is used.
    return (U)object;
  }
  
}
