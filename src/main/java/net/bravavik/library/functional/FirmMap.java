/*
 * Map wrapper that remembers key order: constructors copy pairs into a private HashMap and record
 * each key in keyOrder. entries() pairs each ordered key with its map value, and values() projects
 * those entries, both produced through Lazy instances, so both follow keyOrder. Lookups and size
 * go straight to the HashMap. add and addAll copy into a new HashMap and wrap it, leaving the
 * source untouched.
 */
package net.bravavik.library.functional;

import com.googlecode.totallylazy.Sequence;
import com.googlecode.totallylazy.Sequences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.bravavik.library.Strings;
import net.bravavik.library.lazy.Lazy;

public class FirmMap<K, V> implements FirmCollection<FirmMap.Entry<K, V>> {

    /**
     * Derived from entriesOrdered, so values follow key order; for example, keys [b,a] with b=2
     * and a=1 give values [2,1].
     */
    private final Lazy<FirmList<V>> valuesOrdered = new Lazy<FirmList<V>>() {
        @Override
        protected FirmList<V> evaluate() {
            return new FirmList<V>(Sequences.sequence(entriesOrdered.get()).map(new EntryValueExtractor()));
        }

        class EntryValueExtractor implements MapDelegate<Entry<K, V>, V> {
            @Override
            public V call(Entry<K, V> kvEntry) throws Exception {
                return kvEntry.value;
            }
        }
    };

    /**
     * evaluate reads keyOrder and map, which the constructors assign only after the field
     * initializers have run, so it must not be triggered during construction.
     */
    private Lazy<FirmList<Entry<K, V>>> entriesOrdered = new Lazy<FirmList<Entry<K, V>>>() {
        @Override
        protected FirmList<Entry<K, V>> evaluate() {

            return new FirmList<Entry<K, V>>(Sequences.sequence(keyOrder).map(new KeyEntryMapper()));

        }

        class KeyEntryMapper implements MapDelegate<K, Entry<K, V>> {

            @Override
            public Entry<K, V> call(K k) throws Exception {
                return new Entry<K, V>(k, map.get(k));
            }
        }

    };

    private final Map<K, V> map;
    private final FirmList<K> keyOrder;

    // Constructors.

    public FirmMap() {
        this.map = new HashMap<K, V>();
        this.keyOrder = new FirmList<K>();
    }

    /**
     * Key order is the order mapObject.keySet() iterates in; for a HashMap source, that order is
     * unspecified.
     */
    public FirmMap(Map<K, V> mapObject) {
        int size = mapObject.size();
        this.map = new HashMap<K, V>(size);
        List<K> keyOrderBuilder = new ArrayList<K>(size);

        for (K k : mapObject.keySet()) {
            V v = mapObject.get(k);
            this.map.put(k, v);
            keyOrderBuilder.add(k);
        }

        keyOrder = new FirmList<K>(keyOrderBuilder);
    }

    /**
     * With duplicate keys, the map keeps the last value, but keyOrder records the key each time.
     * For example, [(a,1),(a,2)] gives map {a=2} and keyOrder [a,a], so entries() lists a twice
     * with value 2, while size() returns 1.
     */
    public FirmMap(Iterable<Entry<K, V>> entries) {
        int size = Sequences.size(entries);
        this.map = new HashMap<K, V>(size);
        List<K> keyOrderBuilder = new ArrayList<K>(size);

        for (Entry<K, V> entry : entries) {
            map.put(entry.key, entry.value);
            keyOrderBuilder.add(entry.key);
        }

        keyOrder = new FirmList<K>(keyOrderBuilder);
    }

    // Public methods which don't affect the object state.

    public Map<K, V> asMap() {
        // Returns a fresh HashMap copy, so changes to it don't reach this FirmMap.
        return new HashMap<K, V>(map);
    }

    @Override
    public String toString() {

        Sequence<String> sequence = Sequences.sequence(entriesOrdered.get())
                .map(new EntryFormatter());

        return String.format("FirmMap(%s)", Strings.join(sequence, ","));

    }

    public static <K, V> FirmMap<K, V> create(Map<K, V> mapObject) {
        return new FirmMap<K, V>(mapObject);
    }

    /**
     * The result goes through the Map constructor, so its key order is the copied HashMap's
     * iteration order rather than the original's. An existing key gets the new value.
     */
    public static <K, V> FirmMap<K, V> add(FirmMap<K, V> firmMap, K key, V value) {
        Map<K, V> hashMap = new HashMap<K, V>();
        hashMap.putAll(firmMap.map);
        hashMap.put(key, value);
        return new FirmMap<K, V>(hashMap);
    }

    /**
     * Pairs from mapObject are put last, so they replace any same-key pairs from firmMap.
     */
    public static <K, V> FirmMap<K, V> addAll(FirmMap<K, V> firmMap, Map<K, V> mapObject) {
        Map<K, V> hashMap = new HashMap<K, V>();
        hashMap.putAll(firmMap.map);
        hashMap.putAll(mapObject);
        return new FirmMap<K, V>(hashMap);
    }



    public int size() {
        return map.size();
    }

    public V get(K key) {
        return map.get(key);
    }

    public boolean containsKey(K key) {
        return map.containsKey(key);
    }

    public boolean containsValue(V value) {
        return map.containsValue(value);
    }

    public boolean contains(Entry<K, V> entry) {
        return contains(entry.key, entry.value);
    }

    /**
     * Checks containsKey first so a key mapped to null can be told apart from an absent key: with
     * {a=null}, contains(a,null) is true and contains(b,null) is false.
     */
    public boolean contains(K key, V value) {
        if (!map.containsKey(key))
            return false;

        V v = map.get(key);

        if (v == null)
            return (value == null);
        else
            return v.equals(value);
    }

    /**
     * Returns the shared keyOrder instance itself.
     */
    public FirmList<K> keys() {
        return keyOrder;
    }

    public FirmList<V> values() {
        return valuesOrdered.get();
    }

    public FirmList<Entry<K, V>> entries() {
        return entriesOrdered.get();
    }

    public Iterator<Entry<K, V>> iterator() {
        return entriesOrdered.get().iterator();
    }

    public static class Entry<K, V> {
        public final K key;
        public final V value;

        public Entry(K key, V value) {
            this.key = key;
            this.value = value;
        }
    }

    /**
     * Formats one entry as {key:value}; String.format prints null keys or values as null.
     */
    class EntryFormatter implements MapDelegate<Entry<K, V>, String> {

        @Override
        public String call(Entry<K, V> entry) throws Exception {
            return String.format("{%s:%s}", entry.key, entry.value);
        }
    }

}
