package net.bravavik.library.lazy;

/**
 * Implementations cache the first get result until reset. After a reset, the next get evaluates
 * again.
 */
public interface ILazy<T> {
	
	/**
	 * Resets the lazy evaluation to its base configuration so it can be
	 * re-evaluated if desired.
	 */
	void reset();
	
	/**
	 * Tests to see if this instance is already evaluated.
	 * 
	 * @return <code>true</code> if evaluated otherwise <code>false</code>.
	 */
	boolean evaluated();
	
	/**
	 * Gets the value from the instance if evaluated, otherwise, evaluates the value.
	 * 
	 * @return the evaluated value.
	 */
	T get();

}
