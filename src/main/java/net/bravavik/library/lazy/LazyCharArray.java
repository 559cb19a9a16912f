/*
 * Caches a char array from evaluate on the first get and returns that same reference each call
 * until reset. create wraps a given array.
 */
package net.bravavik.library.lazy;

public abstract class LazyCharArray {
	
	private boolean _evaluated = false;
	private char[] _value = null;
	
	public final char[] get() {
		if (!_evaluated) {
			_value = evaluate();
			_evaluated = true;
		}
		return _value;
	}
	
	/**
	 * Unlike get, reset is not final, so a subclass may override it. Nulling _value releases the
	 * old array.
	 */
	public void reset() {
		_evaluated = false;
		_value = null;
	}
	
	public static LazyCharArray create(final char[] constant) {
		return new ConstantLazyCharArray(constant);
	}
	
	protected abstract char[] evaluate();
	
	static class ConstantLazyCharArray extends LazyCharArray {
		private final char[] constant;
		public ConstantLazyCharArray(char[] constant) {
			this.constant = constant;
		}
		@Override
		protected char[] evaluate() {
			return constant;
		}
	}

}
