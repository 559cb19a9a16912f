/*
 * Mutable int holder, so a called method can change the caller's value.
 */
package net.bravavik.library.outtypes;

public class RefInt {

	public RefInt(int value) {
		this.value = value;
	}
	
	public int value;
	
	@Override
	public String toString() {
		return Integer.toString(value);
	}
}
