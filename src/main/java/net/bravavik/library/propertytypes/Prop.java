/*
 * Wraps a value that can be read and replaced any number of times; toString prints "null" for a
 * null value.
 */
package net.bravavik.library.propertytypes;

public class Prop<T> {
	
	protected T value;

	public Prop(T value) {
		this.value = value;
	}
	
	public T get() {
		return value;
	}
	
	public void set(T value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
