/*
 * Lets a single Iterator stand where an Iterable is needed; it can be walked only once.
 */
package net.bravavik.library;

import java.util.Iterator;
import java.util.NoSuchElementException;

class IteratorIterable<T> implements Iterable<T> {
	
	private final Iterator<T> _iterator;

	public IteratorIterable(Iterator<T> iterator){
		_iterator = iterator;
	}
	
	@Override
	public Iterator<T> iterator(){
		// Each call wraps the same shared iterator, so a second loop resumes where the first
		// stopped rather than restarting.
		return new TraversalIterator();
	}

	class TraversalIterator implements Iterator<T> {
		
		private boolean mHasFinished = false;

		@Override
		public boolean hasNext() {
			// Once hasNext has returned false, asking again throws.
			if (mHasFinished)
				throw new NoSuchElementException("This IterableIterator has already been traversed.");
			
			if (_iterator.hasNext()){
				return true;
			}
			
			mHasFinished = true;
			return false;
		}

		@Override
		public T next() {
			return _iterator.next();
		}

		@Override
		public void remove() {
			_iterator.remove();
		}
		
	}
	
}
