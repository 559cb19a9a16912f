package net.bravavik.library.lazy;

/**
 * value points at either the unevaluated or the evaluated strategy, and evaluated() tests that
 * identity.
 */
public abstract class Lazier<T> implements ILazy<T> {
	
	private final Value<T> unevaluated;
	private Value<T> evaluated;
	private Value<T> value;
	private T actualValue;

	/**
	 * Sets up the value strategies; the instance starts unevaluated and
	 * returns to that state through <code>reset()</code>, or when evaluate throws.
	 */
	public Lazier() {
		unevaluated = new UnevaluatedValue();
		evaluated = new EvaluatedValue();
		value = unevaluated;
	}
	
	@Override
	public final T get() {
		return value.get();
	}
	
	@Override
	public final boolean evaluated() {
		return value == evaluated;
	}
	
	@Override
	public final void reset() {
		value = unevaluated;
		// Dropping the cached result lets it be garbage collected between resets.
		actualValue = null;
	}
	
	/**
	 * Must be overriden by implementors with any code in here to be lazily
	 * evaluated.
	 * 
	 * @return the evaluated value.
	 */
	protected abstract T evaluate();
	
	/**
	 * Class to hold the implementation of the ILazy method where evaluation
	 * will always occur.
	 */
	class UnevaluatedValue implements Value<T> {
		@Override
		public T get() {
			// Switched before evaluate runs, so a get made from inside evaluate returns
			// actualValue instead of recursing. If evaluate throws, the next get tries again.
			value = evaluated;
			try {
				return (actualValue = evaluate());
			} catch (RuntimeException e) {
				value = unevaluated;
				throw e;
			}
		}
	}
	
	/**
	 * Class to hold the implementation of the ILazy method where evaluation
	 * has been carried out. The actual value is simply retrieved in here.
	 */
	class EvaluatedValue implements Value<T> {
		@Override
		public T get() {
			return actualValue;
		}
	}
	
	/**
	 * Holds the implementations for the lazy ILazy to get
	 * values.
	 */
	private static interface Value<T> {
		public T get();
	}

}
