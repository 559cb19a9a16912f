/*
 * Caches a boolean from the subclass's evaluate on the first get. create returns one that always
 * yields the given constant.
 */
package net.bravavik.library.lazy;

public abstract class LazyBool {
	
	private boolean _value;
	private boolean _evaluated = false;
	
	public final boolean get() {
		if (!_evaluated) {
			_value = evaluate();
			_evaluated = true;
		}
		return _value;
	}
	
	public final void reset() {
		// The old result stays in _value, but the next get evaluates again and overwrites it.
		_evaluated = false;
	}
	
	public static LazyBool create(final boolean constant) {
		return new ConstantLazyBool(constant);
	}
	
	protected abstract boolean evaluate();
	
	static class ConstantLazyBool extends LazyBool {
		private final boolean constant;
		public ConstantLazyBool(boolean constant) {
			this.constant = constant;
		}
		@Override
		protected boolean evaluate() {
			return constant;
		}
	}

}
