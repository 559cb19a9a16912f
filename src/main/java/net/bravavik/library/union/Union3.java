/*
 * Holds one of three alternative values, with whichT naming the filled slot and the other two
 * always null. Each constructor takes the value in its own position and Class hints for the rest.
 */
package net.bravavik.library.union;

public final class Union3<T1, T2, T3> {
  /**
   * 1, 2 or 3, set only by which constructor ran.
   */
  public final int whichT;
  
  private final T1 valueT1;
  
  private final T2 valueT2;
  
  private final T3 valueT3;
  
  /**
   * The Class arguments are not stored; their positions pick the constructor and fix the unused
   * type parameters.
   */
  public Union3(final T1 valueT1_, final Class<T2> typeHint2_, final Class<T3> typeHint3_) {
    whichT = 1;
    
    valueT1 = valueT1_;
    valueT2 = null;
    valueT3 = null;
  }  
  
  public Union3(final Class<T1> typeHint1_, final T2 valueT2_, final Class<T3> typeHint3_) {
    whichT = 2;
    
    valueT1 = null;
    valueT2 = valueT2_;
    valueT3 = null;
  }  
  
  public Union3(final Class<T1> typeHint1_, final Class<T2> typeHint2_, final T3 valueT3_) {
    whichT = 3;
    
    valueT1 = null;
    valueT2 = null;
    valueT3 = valueT3_;
  }  
  
  public T1 getT1() {
    // Assertions may be disabled, in which case asking for the wrong slot returns null.
    assert whichT == 1;
    
    return valueT1;
  }  
  
  public T2 getT2() {
    assert whichT == 2;
    
    return valueT2;
  }
  
  public T3 getT3() {
    assert whichT == 3;
    
    return valueT3;
  }
  
  @Override
  public String toString() { 
    String dataString;
    
    switch (whichT) {
    case 1:
      dataString = valueT1.toString();
      break;
      
    case 2:
      dataString = valueT2.toString();
      break;
      
    // Covers whichT == 3, the only remaining value any constructor sets.
    default:
      dataString = valueT3.toString();
    }

    return dataString; 
  }
}
