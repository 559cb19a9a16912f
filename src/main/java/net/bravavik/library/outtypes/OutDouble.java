/*
 * Holds a double result that a called method sets exactly once; reading it before it is set, or
 * setting it twice, throws UnsupportedOperationException.
 */
package net.bravavik.library.outtypes;

public class OutDouble {

	private boolean hasSet = false;
	private double value = 0;
	
	public void setValue(double value) {
		if (hasSet)
			throw new UnsupportedOperationException("Out value can only be set once.");
		this.value = value;
		hasSet = true;
	}
	
	public double getValue() {
		if (!hasSet)
			throw new UnsupportedOperationException("Out value has not been set.");
		return value;
	}
	
	@Override
	public String toString() {
		return Double.toString(value);
	}
}
