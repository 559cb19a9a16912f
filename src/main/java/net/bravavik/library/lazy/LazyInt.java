/*
 * Caches an int from the subclass's evaluate on the first get and reuses it until reset. create
 * returns one fixed to a constant.
 */
package net.bravavik.library.lazy;

public abstract class LazyInt {
	
	private int _value;
	private boolean _evaluated = false;
	
	public final int get() {
		if (!_evaluated) {
			_value = evaluate();
			_evaluated = true;
		}
		return _value;
	}
	
	public final void reset() {
		// _value keeps the old number until the next get recomputes it.
		_evaluated = false;
	}
	
	public static LazyInt create(final int constant) {
		return new ConstantLazyInt(constant);
	}
	
	protected abstract int evaluate();
	
	static class ConstantLazyInt extends LazyInt {
		private final int constant;
		public ConstantLazyInt(int constant) {
			this.constant = constant;
		}
		@Override
		protected int evaluate() {
			return constant;
		}
	}

}
