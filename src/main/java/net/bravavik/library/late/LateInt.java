package net.bravavik.library.late;

/**
 * Wraps up some very simple late initialization handling around an integer.
 */
public class LateInt {

	/**
	 * value reads 0 until set, but get throws instead of exposing that default.
	 */
	private int value;
	private boolean isSet = false;
	
	/**
	 * Set the integer, otherwise throws up.
	 * 
	 * @param value	the integer to store.
	 */
	public void set(final int value) {
		if(isSet) throw new UnsupportedOperationException("Value already set.");
		
		this.isSet = true;
		this.value = value;
	}
	
	/**
	 * @return	integer if set, otherwise throws up.
	 */
	public int get() {
		if(!isSet) throw new UnsupportedOperationException("Value not yet set.");
		
		return this.value;
	}
	
	/**
	 * @return	<code>true</code> if set, otherwise <code>false</code>.
	 */
	public boolean isSet() {
		return isSet;
	}

	@Override
	public String toString() {
	    // Uses the same 'Late<...>' prefix as Late.
	    return String.format("Late<%s>", isSet ? Integer.toString(this.value) : " unset ");
	}
	
}
