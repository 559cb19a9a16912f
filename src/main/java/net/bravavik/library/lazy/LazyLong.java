/*
 * Caches a long from evaluate on the first get and reuses it until reset. create returns one fixed
 * to a constant.
 */
package net.bravavik.library.lazy;

public abstract class LazyLong {
	
	private long _value;
	private boolean _evaluated = false;
	
	public final long get() {
		if (!_evaluated) {
			// _evaluated is set only after evaluate returns, so an evaluate that throws is retried
			// on the next get.
			_value = evaluate();
			_evaluated = true;
		}
		return _value;
	}
	
	public final void reset() {
		_evaluated = false;
	}
	
	public static LazyLong create(final long constant) {
		return new ConstantLazyLong(constant);
	}
	
	protected abstract long evaluate();
	
	static class ConstantLazyLong extends LazyLong {
		private final long constant;
		public ConstantLazyLong(long constant) {
			this.constant = constant;
		}
		@Override
		protected long evaluate() {
			return constant;
		}
	}

}
