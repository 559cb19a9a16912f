/*
 * Mutable float holder, so a called method can change the caller's value.
 */
package net.bravavik.library.outtypes;

public class RefFloat {

	public RefFloat(float value) {
		this.value = value;
	}
	
	public float value;
	
	@Override
	public String toString() {
		return Float.toString(value);
	}
}
