/*
 * Wraps a MultiMap from keys to value collections: constructors make a new HashMultiMap, either
 * empty or built from a given map, and asMultiMap hands out another one built the same way.
 * Queries delegate straight to that map. Iteration goes through a Lazy-built FirmSet of entries,
 * one per key, and each entry holds that key's values in a FirmSet. add builds a new instance and
 * leaves the source as it was.
 */
package net.bravavik.library.functional;

import com.googlecode.totallylazy.Sequence;
import com.googlecode.totallylazy.Sequences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import net.bravavik.library.HashMultiMap;
import net.bravavik.library.MultiMap;
import net.bravavik.library.Strings;
import net.bravavik.library.lazy.Lazy;

public class FirmMultiMap<K, V> implements FirmCollection<FirmMultiMap.Entry<K, V>> {

    private final Lazy<FirmSet<FirmMultiMap.Entry<K, V>>> entrySet = new Lazy<FirmSet<FirmMultiMap.Entry<K, V>>>() {
        @Override
        protected FirmSet<FirmMultiMap.Entry<K, V>> evaluate() {

            // Each entry is made from one key in map.keys(). Entry doesn't define equals, so the
            // FirmSet keeps every entry object it is given.
            return new FirmSet<Entry<K, V>>(Sequences.sequence(map.keys()).map(new KeyEntryMapper()));

        }

        class KeyEntryMapper implements MapDelegate<K, FirmMultiMap.Entry<K, V>> {
            @Override
            public FirmMultiMap.Entry<K, V> call(K k) throws Exception {
                return new Entry<K, V>(k, map.get(k));
            }
        }
    };


    private final MultiMap<K, V> map;

    // Constructors.

    public FirmMultiMap() {
        this.map = new HashMultiMap<K, V>();
    }

    FirmMultiMap(MultiMap<K, V> mapToCopy) {
        this.map = new HashMultiMap<K, V>(mapToCopy);
    }

    // Public methods which don't affect the object state.

    public MultiMap<K, V> asMultiMap() {
        return new HashMultiMap<K, V>(map);
    }

    @Override
    public String toString() {

        Sequence<String> sequence = Sequences.sequence(map.keys())
                .map(new MultiEntryFormatter());

        return String.format("FirmMultiMap(%s)", Strings.join(sequence, ","));

    }

    /**
     * Reads firmMap only through keys() and get(), so the source stays unchanged. It re-puts each
     * key with its value collection into a raw MultiMap, then puts the new pair.
     */
    public static <K, V> FirmMultiMap<K, V> add(FirmMultiMap<K, V> firmMap, K key, V value) {
        MultiMap hashMap = new HashMultiMap<K, V>();

        for (K k : firmMap.keys()) {
            hashMap.put(k, firmMap.get(k));
        }

        hashMap.put(key, value);
        return new FirmMultiMap<K, V>(hashMap);
    }

    /**
     * Counts keys, not values: a key holding three values adds one.
     */
    public int size() {
        return map.keyCount();
    }

    public int keyCount() {
        return map.keyCount();
    }

    public Collection<V> get(K key) {
        return map.get(key);
    }

    public boolean containsKey(K key) {
        return map.containsKey(key);
    }

    public boolean containsValue(V value) {
        return map.containsValue(value);
    }

    /**
     * Always throws, because an Entry holds a set of values, so there is no single pair to look
     * up.
     */
    public boolean contains(FirmMultiMap.Entry<K, V> entry) {
        throw new UnsupportedOperationException("Cannot determine if a key value pair exists as the values " +
                "are a collection.");
    }

    public Collection<K> keys() {
        return map.keys();
    }

    public Collection<ArrayList<V>> values() {
        return map.values();
    }

    public Collection<V> valuesFlatterned() {
        return map.valuesFlatterned();
    }


    public static class Entry<K, V> {
        public final K key;
        public final FirmSet<V> values;

        /**
         * Copies the values into a FirmSet, so repeats collapse: values [x,x,y] give a set of two.
         */
        public Entry(K key, Collection<V> values) {
            this.key = key;
            this.values = new FirmSet<V>(values);
        }
    }

    /**
     * Formats a key as {key:v1,v2}, listing the values in the order map.get(key) yields them.
     */
    class MultiEntryFormatter implements MapDelegate<K, String> {

        @Override
        public String call(K key) throws Exception {

            String joinedValues = Strings.join(map.get(key), ",");
            return String.format("{%s:%s}", key, joinedValues);

        }

    }

    /**
     * Order follows the FirmSet's HashSet, so it is unspecified.
     */
    public Iterator<Entry<K, V>> iterator() {
        return entrySet.get().iterator();
    }

}
