/*
 * Iterates a list from its last element to its first without copying it.
 */
package net.bravavik.library;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

class ListReverseIterable<T> implements Iterable<T> {
	
    private final List<T> mList;

    public ListReverseIterable(List<T> list) { mList = list; }

    @Override
    public Iterator<T> iterator() {
        return new ReverseListIterator();
    }
        
    class ReverseListIterator implements Iterator<T> {
    	
    	/**
    	 * Starting at size makes the first previous() return the last element. Each iterator()
    	 * call gets its own start, fixed when it is created.
    	 */
    	final ListIterator<T> it = mList.listIterator(mList.size());

        public boolean hasNext() {
            return it.hasPrevious();
        }

        public T next() {
            return it.previous();
        }

        /**
         * Removes the element most recently returned from the underlying list.
         */
        public void remove() { 
            it.remove();
        }
    }
}
