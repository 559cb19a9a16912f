/*
 * Contract for a map from each key to several values, with per-pair put and remove, clearing of a
 * whole key, and values either flattened or grouped in per-key lists.
 */
package net.bravavik.library;

import java.util.ArrayList;
import java.util.Collection;

public interface MultiMap<K, V>
{
    void clear();

    boolean containsKey(K key);

    boolean containsValue(V value);

    Collection<V> get(K key);

    Collection<K> keys();

    V put(K key, V value);

    Collection<V> put(K key, Collection<V> values);

    V remove(K k, V v);

    Collection<V> clearKey(K key);

    Collection<V> valuesFlatterned();

    Collection<ArrayList<V>> values();

    int keyCount();
}
