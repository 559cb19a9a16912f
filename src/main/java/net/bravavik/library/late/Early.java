package net.bravavik.library.late;

import com.googlecode.totallylazy.Callable1;
import com.googlecode.totallylazy.Sequence;

import java.util.List;

/**
 * Immutable type variant of <code>Late</code> satisfying the <code>ILate</code> interface.  Contains a 'set' value beyond
 * which circumstances it cannot be unset or modified.
 * 
 * Examples:
 * ---------
 * 
 * 	final ILate<String> newLateString = Early.create(new String());
 * 	newLateString.get(); // allowed to get
 * 	newLateString.isSet(); // allowed to determine
 * 	newLateString.set("test"); // throws UnsupportedOperationException, cannot be set
 * 
 * @see ILate
 * 
 * @param <T> - type of late value variable.
 * @param value - final assigned value.
 */
public class Early<T> implements ILate<T> {

	private final T value;
	
	/**
	 * Package-private: constructing an Early directly skips the ILate check that create performs.
	 */
	Early(T value) {
		this.value = value;
	}
	
	/**
	 * Creates an <code>Early</code> implementation of <code>ILate</code> for supplied value of type <code>T2</code>.
	 * 
	 * @param value - value of type <code>T2</code> to be encapsulated.
	 * 
	 * @return	<code>ILate<T1></code> interface implementation.
	 * @throws UnsupportedOperationException	if the type of <code>value</code> passed in implements <code>ILate</code>.
	 */
	public static <T1, T2 extends T1> ILate<T1> create(T2 value) {
		// Rejects nesting so that get never yields another ILate. A null value is accepted and
		// gives a set instance whose get returns null.
		if(value instanceof ILate)
			throw new UnsupportedOperationException("Not allowed to use ILate within ILate.");
		return new Early<T1>(value);
	}

	/**
	 * Creates a <code>List</code> of <code>ILate<T1></code> 'Late pre-set' interface implementations.
	 * <code>null</code> values in the sequence become unset <code>Late</code> instances.
	 * 
	 * @param	sequence	of value of type <code>T2</code> to be encapsulated.
	 * 
	 * @return	<code>List<ILate<T1>></code> list of Late Set interfaces <code>ILate<T1></code>.
	 */
	@SuppressWarnings("unchecked")
	public static <T1, T2 extends T1> List<ILate<T1>> convert(final Sequence<T2> sequence) {
		// toList forces the mapping, so every element is wrapped before this returns. Null becomes
		// an unset Late and any other value an Early; an ILate element throws, as in create.
		return sequence.map(new LateWrapper()).toList();
	}
	
	/**
	 * Extracts a <code>List</code> of values from <code>Sequence<ILate<T1>></code>.
	 * Throws if any element is an unset <code>Late</code>.
	 * 
	 * @param	sequence	<code>ILate<T1></code> sequence of Late pre-set interfaces.
	 * 
	 * @return <code>List<T1></code>
	 */
	@SuppressWarnings("unchecked")
	public static <T1, T2 extends T1> List<T1> extract(Sequence<ILate<T2>> sequence) {
		// An unset Late element makes LateValueExtractor throw while toList runs, so no partial
		// list is returned.
		return sequence.map(new LateValueExtractor()).toList();
	}
		
	@Override
	public <T2 extends T> void set(final T2 value) {
		// Always throws, even for the value already held. The value is fixed at construction.
		throw new UnsupportedOperationException("Value already set.");
	}

	@Override
	public T get() {
		return value;
	}

	@Override
	public boolean isSet() {
		// Always true: an Early holds its value from construction, and that includes null.
		return true;
	}

	@Override
	public String toString() {
	    return String.format("Early<%s>", value);
	}
	
	@SuppressWarnings("rawtypes")
	static class LateValueExtractor implements Callable1 {
		@SuppressWarnings("unchecked")
		@Override
		public Object call(Object t) throws Exception {
			return ((ILate)t).get();
		}
	}
	
	@SuppressWarnings("rawtypes")
	static class LateWrapper implements Callable1 {
		@SuppressWarnings("unchecked")
		@Override
		public ILate call(Object t) throws Exception {
			return t == null ? new Late() : Early.create(t);
		}
	}

}
