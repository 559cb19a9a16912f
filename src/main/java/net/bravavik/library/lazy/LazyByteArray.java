/*
 * Caches a byte array from evaluate on the first get and returns that same reference on later
 * calls until reset. create wraps a fixed array.
 */
package net.bravavik.library.lazy;

public abstract class LazyByteArray {
	
	private boolean _evaluated = false;
	private byte[] _value = null;
	
	public final byte[] get() {
		if (!_evaluated) {
			_value = evaluate();
			_evaluated = true;
		}
		return _value;
	}
	
	/**
	 * Unlike get, reset is not final, so a subclass may override it. Clearing _value drops the
	 * cached reference.
	 */
	public void reset() {
		_evaluated = false;
		_value = null;
	}
	
	public static LazyByteArray create(final byte[] constant) {
		return new ConstantLazyByteArray(constant);
	}
	
	protected abstract byte[] evaluate();
	
	static class ConstantLazyByteArray extends LazyByteArray {
		private final byte[] constant;
		public ConstantLazyByteArray(byte[] constant) {
			this.constant = constant;
		}
		@Override
		protected byte[] evaluate() {
			return constant;
		}
	}

}
