package net.bravavik.library.late;

/**
 * Late pattern interface.  On choosing an implementation for this interface, make sure to consider
 * whether you have to pay particular attention to use of the <code>set</code> method.  You may
 * want to take a variant that prevents further modification of the value.
 * 
 * @see Late
 * @see Early
 * @see LateInt
 * 
 * @param <T>	type of the held value.
 */
public interface ILate<T> {
	
	/**
	 * Set the instance value to the reference provided.
	 * 
	 * @param value	of type <code>T2</code> that must be the same as the parametrized type T or one of its sub-types.
	 */
	<T2 extends T> void set(T2 value);
	
	/**
	 * @return	the value of the instance if set as type <code>T</code>.
	 */
	T get();
	
	/**
	 * @return	<code>true</code> if set, otherwise <code>false</code>
	 */
	boolean isSet();

}
