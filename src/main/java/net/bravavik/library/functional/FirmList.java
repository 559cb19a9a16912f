/*
 * Ordered list with no add or remove methods of its own: each public constructor copies its input
 * into a private ArrayList, or uses an empty list. asList returns a copy, and tail builds a new
 * FirmList. Builder gathers items into its own ArrayList, and construct passes that list straight
 * to the package-private constructor. After that the builder is spent, so one builder yields
 * exactly one list.
 */
package net.bravavik.library.functional;

import com.googlecode.totallylazy.Sequences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.bravavik.library.In;
import net.bravavik.library.Strings;

public class FirmList<T> implements FirmCollection<T> {
    public final int size;
    private final List<T> seq;

    // Constructors.

    public FirmList() {
        this.size = 0;
        this.seq = Collections.emptyList();
    }

    public FirmList(Iterable<T> vector) {
        int size = In.count(vector);
        this.size = size;
        this.seq = new ArrayList<T>(size);

        for (T v : vector)
            this.seq.add(v);
    }

    public FirmList(T... vector) {
        int size = vector.length;
        this.size = size;
        this.seq = new ArrayList<T>(size);

        for (int i = 0; i < vector.length; i++) {
            T v = vector[i];
            this.seq.add(v);
        }
    }

    /**
     * With a single non-Iterable argument, Java picks this overload over the varargs one, giving a
     * one-element list; a null value is stored as that element.
     */
    public FirmList(T value) {
        this.size = 1;
        this.seq = new ArrayList<T>(1);
        seq.add(value);
    }

    /**
     * Takes the builder's list itself rather than a copy.
     */
    FirmList(Builder<T> builder) {
        this.size = builder.list.size();
        this.seq = builder.list;
    }


    // Public methods which don't affect the object state.

    @SuppressWarnings("unchecked")
    public List<T> asList() {
        return new ArrayList<T>(this.seq);
    }

    @Override
    public String toString() {
        return String.format("FirmList(%s)", Strings.join(seq, ","));
    }

    public Iterator<T> iterator() {
        return seq.iterator();
    }

    /**
     * On an empty list, next() throws NoSuchElementException.
     */
    public T head() {
        return seq.iterator().next();
    }

    /**
     * Copies all but the first element into a new FirmList, so each call costs time linear in the
     * size; for example, [a,b,c] gives [b,c].
     */
    public FirmList<T> tail() {
        return new FirmList<T>(Sequences.sequence(seq).drop(1));
    }

    public int size() {
        return seq.size();
    }

    public boolean contains(T object) {
        return seq.contains(object);
    }

    public boolean equals(FirmList<T> firmList) {
        return seq.equals(firmList.seq);
    }

    /**
     * clazz only fixes the element type TB and is never read.
     */
    public static <TB> FirmList.Builder<TB> build(Class<TB> clazz) {
        return new FirmList.Builder<TB>();
    }

    public static <TB> FirmList.Builder<TB> build(Iterable<TB> iterable) {
        return new FirmList.Builder<TB>().addAll(iterable);
    }

    public static final class Builder<TC> {

        private List<TC> list;
        {
            list = new ArrayList<TC>();
        }

        /**
         * After this the list is null, so any later add, addAll or size call on this builder
         * throws NullPointerException.
         */
        public FirmList<TC> construct() {
            FirmList<TC> firmList = new FirmList<TC>(this);
            list = null;
            return firmList;
        }

        public Builder<TC> add(TC value) {
            this.list.add(value);
            return this;
        }

        public Builder<TC> addAll(Iterable<TC> iterable) {
            for (TC v : iterable)
                this.list.add(v);
            return this;
        }

        public int size() {
            return list.size();
        }

    }

}
