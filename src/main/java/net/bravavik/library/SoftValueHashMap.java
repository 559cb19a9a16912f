/*
 * A Map whose values are held through SoftReference, so the garbage collector may clear them while
 * their keys stay in the backing HashMap. Reads unwrap the reference and give null for a cleared
 * one. put, putAll, putAllSoft and size first sweep out cleared entries through clearForgotten.
 * The Fast variants and the read methods skip that sweep and can still see dead entries. entrySet
 * and values build new collections of the values reachable at call time, while keySet and
 * entrySetSoft expose the backing map directly.
 */
package net.bravavik.library;

import static com.googlecode.totallylazy.Sequences.sequence;

import com.googlecode.totallylazy.Callable1;
import com.googlecode.totallylazy.Predicate;
import com.googlecode.totallylazy.Sequence;

import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SoftValueHashMap<K,V> implements Map<K, V>
    {
    /**
     * The internal HashMap that will hold the SoftReference.
     */
    final Map<K, SoftReference<V>> map = new HashMap<K, SoftReference<V>>();


    /* (non-Javadoc)
     * @see java.util.Map#clear()
     */
    public void clear()
        {
        map.clear();
        }

    /**
     * Matches by equals. A null value matches any cleared reference.
     */
    class ValueMatcher implements Predicate<SoftReference<V>>
        {
            private final Object value;

            @Override
            public boolean matches(SoftReference<V> item)
                {
                V referenced = item.get();
                // A non-null value is compared with the referent through its own equals, so under
                // the equals contract a cleared reference never matches it.
                return value == null ? referenced == null : value.equals(referenced);
                }

            ValueMatcher(Object value)
                {
                this.value = value;
                }
        }

    /* (non-Javadoc)
     * @see java.util.Map#containsValue(java.lang.Object)
     */
    public boolean containsValue(Object value)
        {
        ValueMatcher matcher = new ValueMatcher(value);

        // Walks every stored reference, cleared ones included, so containsValue(null) is true
        // whenever some value has been collected.
        Sequence<SoftReference<V>> values = sequence(map.values());
        return values.exists(matcher);

        }

    /* (non-Javadoc)
     * @see java.util.Map#containsKey(java.lang.Object)
     */
    public boolean containsKey(Object key)
        {
        return map.containsKey(key);
        }

    /* (non-Javadoc)
     * @see java.util.Map#keySet()
     */
    public Set<K> keySet()
        {
        return map.keySet();
        }

    /* (non-Javadoc)
     * @see java.util.Map#entrySet()
     */
    public Set<java.util.Map.Entry<K, V>> entrySet()
        {
        // Each entry is copied into a WrappedEntry holding the value read at this moment. The
        // result is a new set that does not follow later changes, and a cleared value appears in
        // it as null.
        return sequence(map.entrySet())
                .map(new SoftEntryMapper())
                .toSet();
        }

    public Set<java.util.Map.Entry<K, SoftReference<V>>> entrySetSoft()
        {
        // Live view of the backing map, exposing the raw references, cleared ones included.
        return map.entrySet();
        }


    class SoftEntryMapper implements Callable1<Entry<K, SoftReference<V>>, Entry<K, V>>
        {
            @Override
            public Entry<K, V> call(Entry<K, SoftReference<V>> entry) throws Exception
                {
                SoftReference<V> value = entry.getValue();
                return new WrappedEntry<K,V>(entry, value);
                }

            class WrappedEntry<T,U> implements Entry<T, U>
                {
                private final Entry<K, SoftReference<V>> entry;
                private final SoftReference<V> ref;
                final T key;
                final U value;

                @Override
                public T getKey()
                    {
                    return key;
                    }

                @Override
                public U getValue()
                    {
                    return value;
                    }

                @Override
                public U setValue(U object)
                    {
                    // Writes through put, which also sweeps cleared entries; this entry's own
                    // value field stays as it was.
                    return (U) SoftValueHashMap.this.put((K)key, (V)object);
                    }

                WrappedEntry(Entry<K, SoftReference<V>> entry, SoftReference<V> ref)
                    {
                    this.entry = entry;
                    this.ref = ref;
                    this.key = (T)this.entry.getKey();
                    // The referent is read once here, so later clearing by the collector does not
                    // change getValue.
                    this.value = (U)(ref == null ? null : ref.get());
                    }
                }
        }

    /* (non-Javadoc)
     * @see java.util.Map#values()
     */
    public Collection<V> values()
        {
        // Cleared references yield null and are filtered out, so the list can be shorter than
        // sizeFast() and holds no nulls.
        return sequence(map.values())
                .map(new ReferentGetter())
                .filter(new NonNullPredicate())
                .toList();
        }

    class ReferentGetter implements Callable1<SoftReference<V>, V>
        {
            @Override
            public V call(SoftReference<V> reference) throws Exception
                {
                return reference.get();
                }
    }

    class NonNullPredicate implements Predicate<V>
        {
            @Override
            public boolean matches(V item)
                {
                return item != null;
                }
        }

    /* (non-Javadoc)
     * @see java.util.Map#get(java.lang.Object)
     */
    public V get(Object key)
        {
        SoftReference<V> ref = map.get(key);
        // A missing key and a cleared value both give null.
        return ref == null ? null : ref.get();
        }

    /* (non-Javadoc)
     * @see java.util.Map#isEmpty()
     */
    public boolean isEmpty()
        {
        // Don't call size(), since that would trigger removal of dead references
        return map.isEmpty();
        }

    /* (non-Javadoc)
     * @see java.util.Map#remove(java.lang.Object)
     */
    public V remove(Object key)
        {
        SoftReference<V> ref = map.remove(key);
        // The entry is removed even when its value was already cleared, and in that case null is
        // returned.
        return ref == null ? null : ref.get();
        }

    /* (non-Javadoc)
     * @see java.util.Map#put(java.lang.Object, java.lang.Object)
     */
    public V put(K key, V value)
        {
        // Returns the previous value, or null when there was none or it was cleared. A null value
        // removes the key.
        SoftReference<V> previous;
        // Always remove dead references
        this.clearForgotten();
        if (value == null)
        {
            previous = map.remove(key);
        }
        else
        {
            previous = map.put(key, new SoftReference<V>(value));
        }
        return previous == null ? null : previous.get();
        }


    public SoftValueHashMap()
        {
        }


    /**
     * Works like put but skips the sweep of cleared entries, and it returns the value just passed
     * in rather than the previous one: putFast(k, v) returns v, and a null value removes the key
     * and returns null.
     */
    public V putFast(K key, V value)
        {
        V toReturn = value;
        if (value == null)
        {
            map.remove(key);
            toReturn = null;
        }
        else
        {
            map.put(key, new SoftReference<V>(value));
        }
        return toReturn;
        }


    /* (non-Javadoc)
     * @see java.util.Map#putAll(java.util.Map)
     */
    public void putAll(Map<? extends K, ? extends V> values)
        {
        // Always remove dead references
        this.clearForgotten();
        // Sweeps once up front, then uses putFast for each entry so the sweep is not repeated per
        // entry; a null value removes its key.
        for (Entry<? extends K, ? extends V> entry : values.entrySet())
        {
            putFast(entry.getKey(), entry.getValue());
        }
        }


    /**
     * Does no sweep, so cleared entries already present are kept.
     */
    public void putAllFast(Map<? extends K, ? extends V> values)
        {
        for (Entry<? extends K, ? extends V> entry : values.entrySet())
        {
            putFast(entry.getKey(), entry.getValue());
        }
        }


    public void putAllSoft(Map<? extends K, ? extends SoftReference<V>> values)
        {
        // Always remove dead references
        this.clearForgotten();
        // References are stored as they are, so ones already cleared remain until the next sweep.
        this.map.putAll(values);
        }

    public void putAllSoftFast(Map<? extends K, ? extends SoftReference<V>> values)
        {
        this.map.putAll(values);
        }

    /* (non-Javadoc)
     * @see java.util.Map#size()
     */
    public int size()
        {
        // Always remove dead references
        this.clearForgotten();
        // Counts only entries still live at the sweep; a value cleared just after is still counted
        // until the next sweep.
        return map.size();
        }

    public int sizeFast()
        {
        // Counts every entry, cleared ones included.
        return map.size();
        }


    public void clearForgotten()
        {

        class ClearedEntryPredicate implements Predicate<Entry<K, SoftReference<V>>>
            {
                @Override
                public boolean matches(Entry<K, SoftReference<V>> entry)
                    {
                    SoftReference<V> value = entry.getValue();
                    // A null reference counts as cleared, as does one whose referent is gone.
                    return value == null ? true : value.get() == null;
                    }
            }

        Sequence<Entry<K, SoftReference<V>>> entrySet = sequence(map.entrySet());

        Sequence<Entry<K, SoftReference<V>>> filter = entrySet.filter(new ClearedEntryPredicate());

        // toList collects the dead entries first. Removing from map while the lazy sequence still
        // iterates its entry set would fail with ConcurrentModificationException.
        List<Entry<K, SoftReference<V>>> toRemove = filter.toList();
        for (Entry<K,SoftReference<V>> entry : toRemove)
        {
            map.remove(entry.getKey());
        }
        }

    }
