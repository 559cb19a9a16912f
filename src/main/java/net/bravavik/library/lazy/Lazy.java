/*
 * Computes a value once on the first get through the subclass's evaluate and caches it until
 * reset. create wraps a fixed value.
 */
package net.bravavik.library.lazy;

public abstract class Lazy<T> implements ILazy<T> {
	
	private boolean evaluated = false;
	private T value = null;
	
	@Override
	public final T get() {
		if (!evaluated) {
			// If evaluate throws, evaluated stays false, so the next get calls it again.
			value = evaluate();
			evaluated = true;
		}
		return value;
	}
	
	@Override
	public final boolean evaluated() {
		return evaluated;
	}
	
	@Override
	public final void reset() {
		evaluated = false;
		value = null;
	}
	
	public static <U> Lazy<U> create(final U constant) {
		return new ConstantLazy<U>(constant);
	}
	
	protected abstract T evaluate();
	
	static class ConstantLazy<U> extends Lazy<U> {
		private final U constant;
		public ConstantLazy(U constant) {
			this.constant = constant;
		}
		@Override
		protected U evaluate() {
			return constant;
		}
	}

}
