/*
 * Holds one of two alternative values, with isT1 recording which; the other side is always null.
 */
package net.bravavik.library.union;

public final class Union2<T1, T2> {
  public final boolean isT1;
  
  private final T1 valueT1;
  
  private final T2 valueT2;
  
  /**
   * The Class argument is not stored; it only fixes the other type parameter and separates the two
   * constructors.
   */
  public Union2(final T1 valueT1_, final Class<T2> typeHint_) {
    isT1 = true;
    
    valueT1 = valueT1_;
    valueT2 = null;
  }  
  
  public Union2(final Class<T1> typeHint_, final T2 valueT2_) {
    isT1 = false;
    
    valueT1 = null;
    valueT2 = valueT2_;
  }  
  
  public T1 getT1() {
    // Only checked when assertions are enabled; otherwise the wrong getter returns null.
    assert isT1;
    
    return valueT1;
  }  
  
  public T2 getT2() {
    assert !isT1;
    
    return valueT2;
  }
  
  @Override
  public String toString() { return (isT1 ? valueT1.toString() : valueT2.toString()); }
}
