package net.bravavik.library.late;

/**
 * Encapsulates a value of 'late' initialization.  Use this where you have need for a reference
 * typed value that can be initialized yet cannot be unset.
 * 
 * Examples:
 * ---------
 * 
 * 	final Late<String> newLateString = Late.create();
 * 	newLateString.get(); // throws exception, not set!
 * 	newLateString.isSet(); // returns false
 * 	newLateString.set("test"); // sets to "test"
 * 	newLateString.set(""); // throws UnsupportedOperationException, already set!
 * 
 * @param <T> - type of late initialized variable.
 * @param value - stored late value that can be set only once.
 * @param isSet - <code>true</code> if set, otherwise <code>false</code> if uninitialized.
 */
public final class Late<T> implements ILate<T> {

	/**
	 * isSet, not value, marks initialisation, because null is a legal value to set.
	 */
	private boolean isSet = false;
	private T value = null;
	
	/**
	 * Creates a late initialized Late<T> interface implementation.
	 * 
	 * @return	ILate<T> interface.
	 */
	public static <T> ILate<T> create() {
		return new Late<T>();
	}
	
	@Override
	public <T2 extends T> void set(T2 value) {
		// Only the first set succeeds. set(null) also counts, so any later set throws.
		if (isSet) throw new UnsupportedOperationException("Value already set.");
		this.isSet = true;
		this.value = value;
	}

	@Override
	public T get() {
		// Throws rather than returning the null default while unset.
		if (!isSet) throw new UnsupportedOperationException("Value not yet set.");
		return value;
	}

	@Override
	public boolean isSet() {
		return isSet;
	}
	
	@Override
	public String toString() {
	    return String.format("Late<%s>", isSet ? this.value : " unset ");
	}

}
