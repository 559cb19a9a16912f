/*
 * Iterates over an array from its last element to its first, reading through the stored array
 * reference. Each call to iterator starts a fresh pass.
 */
package net.bravavik.library;

import java.util.Iterator;
import java.util.NoSuchElementException;

class ArrayReverseIterable<T> implements Iterable<T> {

  private final T array[];

  public ArrayReverseIterable(T[] array) {
    this.array = array;
  }

  @Override
  public Iterator<T> iterator() {
    return new ReverseIterator();
  }

  class ReverseIterator implements Iterator<T> {

    private int index = array.length;

    @Override
    public boolean hasNext() {
      return index > 0;
    }

    @Override
    public T next() {
      if(index == 0) {
        throw new NoSuchElementException();
      }
      // The index is decremented before the read, so for length 3 the calls return indices 2, 1
      // and 0, and then hasNext is false.
      return array[--index];
    }

    @Override
    public void remove() {
      throw new UnsupportedOperationException();
    }

  }

}
