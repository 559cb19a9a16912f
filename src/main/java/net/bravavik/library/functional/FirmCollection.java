/*
 * Read-only collection contract offering iteration, a size and a membership test.
 */
package net.bravavik.library.functional;

public interface FirmCollection<T> extends Iterable<T> {

    public int size();

    public boolean contains(T object);

}
