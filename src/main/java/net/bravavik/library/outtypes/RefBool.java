/*
 * Mutable boolean holder, so a called method can change the caller's value.
 */
package net.bravavik.library.outtypes;

public class RefBool {

	public RefBool(boolean value) {
		this.value = value;
	}
	
	public boolean value;
	
	@Override
	public String toString() {
		return Boolean.toString(value);
	}
}
