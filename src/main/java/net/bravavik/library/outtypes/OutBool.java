/*
 * Holds a boolean result that a called method sets exactly once; reading it before it is set, or
 * setting it twice, throws UnsupportedOperationException.
 */
package net.bravavik.library.outtypes;

public class OutBool {

	private boolean hasSet = false;
	private boolean value = false;
	
	public void setValue(boolean value) {
		if (hasSet)
			throw new UnsupportedOperationException("Out value can only be set once.");
		this.value = value;
		hasSet = true;
	}
	
	public boolean getValue() {
		if (!hasSet)
			throw new UnsupportedOperationException("Out value has not been set.");
		return value;
	}
	
	@Override
	public String toString() {
		return Boolean.toString(value);
	}
}
