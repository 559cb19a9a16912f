package net.bravavik.library;

/**
 * An enum with no constants, so it can never be instantiated.
 */
public enum Casting {
  ;
  
  @SuppressWarnings("unchecked")
  public static <U1, U2 extends U1> U2 cast(U1 object) {
    // Unchecked: no type test happens here. A wrong U2 fails with ClassCastException where the
    // result is used.
    return (U2)object;
  }
  
}
