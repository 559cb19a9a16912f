/*
 * Set wrapper with no add or remove methods of its own: public constructors copy elements into a
 * private HashSet, so duplicates are stored once and iteration order is unspecified. asSet returns
 * a copy. Builder gathers elements into its own HashSet, and construct hands that set to the
 * package-private constructor, after which the builder is spent. single extracts the sole element
 * of a one-item set.
 */
package net.bravavik.library.functional;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import net.bravavik.library.In;
import net.bravavik.library.Strings;

public class FirmSet<T> implements FirmCollection<T> {

    private final Set<T> set;
    public final int size;

    // Constructors.

    public FirmSet() {
        this.size = 0;
        this.set = Collections.emptySet();
    }

    /**
     * Example: [a,a,b] sizes the HashSet for 3 items but stores only a and b, so size is 2.
     */
    public FirmSet(Iterable<T> iter) {
        this.set = new HashSet<T>(In.count(iter));

        for (T v : iter)
            this.set.add(v);
        // Duplicates are stored once, so the size is the set's, not the source's count.
        this.size = this.set.size();
    }

    public FirmSet(T... vector) {
        this.set = new HashSet<T>(vector.length);

        for (int i = 0; i < vector.length; i++) {
            T v = vector[i];
            this.set.add(v);
        }
        this.size = this.set.size();
    }


    /**
     * A null value is stored as the sole element, since HashSet accepts null.
     */
    public FirmSet(T value) {
        this.size = 1;
        this.set = new HashSet<T>(1);
        set.add(value);
    }

    /**
     * Keeps the builder's set itself rather than a copy.
     */
    FirmSet(Builder<T> builder) {
        this.size = builder.set.size();
        this.set = builder.set;
    }

    // Public methods which don't affect the object state.

    public Set<T> asSet() {
        return new HashSet<T>(this.set);
    }

    @Override
    public String toString() {
        return String.format("FirmSet(%s)", Strings.join(set, ","));
    }

    public Iterator<T> iterator() {
        return set.iterator();
    }

    /**
     * An empty set makes next() throw NoSuchElementException, and two or more items throw
     * IllegalStateException; only a set of exactly one item returns a value.
     */
    public T single() {
        Iterator<T> iterator = set.iterator();
        T value = iterator.next();
        if (iterator.hasNext())
            throw new IllegalStateException("This FirmSet has more than one item, so unable to get a single item.");
        return value;
    }

    public int size() {
        return set.size();
    }

    public boolean contains(T object) {
        return set.contains(object);
    }

    /**
     * True when both sets hold the same elements.
     */
    public boolean equals(FirmSet<T> firmSet) {
        return set.equals(firmSet.set);
    }

    /**
     * clazz only fixes the element type TB and is never read.
     */
    public static <TB> FirmSet.Builder<TB> build(Class<TB> clazz) {
        return new FirmSet.Builder<TB>();
    }

    public static <TB> FirmSet.Builder<TB> build(Iterable<TB> iterable) {
        return new FirmSet.Builder<TB>().addAll(iterable);
    }

    public static final class Builder<TC> {

        private Set<TC> set;
        {
            set = new HashSet<TC>();
        }

        /**
         * After this the set is null, so any later add, addAll or size call throws
         * NullPointerException.
         */
        public FirmSet<TC> construct() {
            FirmSet<TC> firmSet = new FirmSet<TC>(this);
            set = null;
            return firmSet;
        }

        public Builder<TC> add(TC value) {
            this.set.add(value);
            return this;
        }

        public Builder<TC> addAll(Iterable<TC> iterable) {
            for (TC v : iterable)
                this.set.add(v);
            return this;
        }

        public int size() {
            return set.size();
        }
    }
}
