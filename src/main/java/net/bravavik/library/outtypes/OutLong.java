/*
 * Holds a long result that a called method sets exactly once; reading it before it is set, or
 * setting it twice, throws UnsupportedOperationException.
 */
package net.bravavik.library.outtypes;

public class OutLong {

	private boolean hasSet = false;
	private long value = 0;
	
	public void setValue(long value) {
		if (hasSet)
			throw new UnsupportedOperationException("Out value can only be set once.");
		this.value = value;
		hasSet = true;
	}
	
	public long getValue() {
		if (!hasSet)
			throw new UnsupportedOperationException("Out value has not been set.");
		return value;
	}
	
	@Override
	public String toString() {
		return Long.toString(value);
	}
}
