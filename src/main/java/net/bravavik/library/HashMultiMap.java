/*
 * Keeps a HashMap from each key to its own ArrayList of values. Puts append to that list and
 * create it on first use. Reads hand back the stored lists themselves, so changes made through
 * them show in the map. remove and clearKey shrink a key's list but leave the key in place.
 */
package net.bravavik.library;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HashMultiMap<K, V> implements MultiMap<K, V> {
	/**
	 * A key's list is created on its first put and may later be empty.
	 */
	private final Map<K, ArrayList<V>> valueLists;
	
	public HashMultiMap () { valueLists = new HashMap<K, ArrayList<V>>(); }
	
	public HashMultiMap (int initialCapacity) { valueLists = new HashMap<K, ArrayList<V>>(initialCapacity); }
	
	public HashMultiMap (int initialCapacity, float loadFactor) { valueLists = new HashMap<K, ArrayList<V>>(initialCapacity, loadFactor); }
	
	/**
	 * Appends each of other's value collections under the same key, so the new lists are separate
	 * objects from other's.
	 */
	public HashMultiMap (MultiMap<K, V> other) {
		valueLists = new HashMap<K, ArrayList<V>>(other.keyCount());
		K key;
		for (Iterator<K> iter = other.keys().iterator(); iter.hasNext() ;) {
			key = iter.next();
			put(valueLists, key, other.get(key));
		}
	}
	
	@Override public int keyCount() { return valueLists.size(); }

	/**
	 * Returns the live stored list, or null for an unknown key; edits to it change the map.
	 */
	@Override public Collection<V> get(K key) { return valueLists.get(key); }

	@Override
	public V put(K key, V value) {
		return put(valueLists, key, value);
	}
	
	/**
	 * Static so the copy constructor can fill the map it is building.
	 */
	private static <K, V> V put(Map<K, ArrayList<V>> collection, K key, V value) {
		ArrayList<V> valueList = collection.get(key);
		if (valueList == null) {
			valueList = new ArrayList<V>();
			collection.put(key, valueList);
		}
		// ArrayList.add always returns true, so the added value is what comes back.
		return valueList.add(value) ? value : null;
	}
	
	@Override
	public Collection<V> put(K key, Collection<V> values) {
		return put(valueLists, key, values);
	}
	
	private static <K, V> Collection<V> put(Map<K, ArrayList<V>> collection, K key, Collection<V> values) {
		ArrayList<V> valueList = collection.get(key);
		if (valueList == null) {
			valueList = new ArrayList<V>();
			collection.put(key, valueList);
		}
		// addAll reports false for an empty collection, so that case returns null even though the
		// key's list was still created.
		return valueList.addAll(values) ? values : null;
	}

	@Override public boolean containsKey(K key) { return valueLists.containsKey(key); }

	@Override
	public boolean containsValue(V value) {
		Set<Map.Entry<K, ArrayList<V>>> entries = valueLists.entrySet();
		if (entries != null)
			for (Iterator<Map.Entry<K, ArrayList<V>>> iter = entries.iterator(); iter.hasNext() ;)
				if (iter.next().getValue().contains(value))
					return true;
		return false;
	}

	@Override
	public V remove(K key, V value) {
		// Returns the value argument whenever the key is known, whether or not the value was in
		// the list, and null only for an unknown key. List.remove(Object) drops only the first
		// equal element.
		List<V> valueList = valueLists.get(key);
		if (valueList == null)
			value = null;
		else
			valueList.remove(value);
		
		return value;
	}
	
	@Override
	public Collection<V> clearKey(K key){
		// Copies the values out, then empties the live list. The key stays, so containsKey and
		// keyCount still count it.
		List<V> valueList = valueLists.get(key);
		Collection<V> returnList;
		if (valueList == null)
			returnList = null;
		else {
			returnList = new ArrayList<V>();
			returnList.addAll(valueList);
			valueList.clear();
		}
				
		return returnList;
	}

	@Override
	public void clear() {
		List<V> valueList;
		// Emptying each list before dropping the map also empties any list a caller got from get
		// or values.
		for (Map.Entry<K, ArrayList<V>> entry : valueLists.entrySet()) {
			valueList = entry.getValue();
			valueList.clear();
		}
		valueLists.clear();
	}

	/**
	 * keySet is a view backed by the map, so later puts show up in it.
	 */
	@Override public Collection<K> keys() { return valueLists.keySet(); }

	@Override
	public Collection<ArrayList<V>> values() {
		Iterator<Map.Entry<K, ArrayList<V>>> iter = valueLists.entrySet().iterator();
		// The stored lists themselves, one per key, gathered into a fresh outer list.
		List<ArrayList<V>> returnValues = new ArrayList<ArrayList<V>>(valueLists.size());
		while (iter.hasNext())
			returnValues.add(iter.next().getValue());
		return returnValues;
	}

	@Override
	public Collection<V> valuesFlatterned() {
		Iterator<Map.Entry<K, ArrayList<V>>> iter = valueLists.entrySet().iterator();
		// The capacity is only the key count; the list grows to hold every value, visited key by
		// key.
		List<V> returnValues = new ArrayList<V>(valueLists.size());
		
		while (iter.hasNext())
			for (V value : iter.next().getValue())
				returnValues.add(value);
		return returnValues;
	}

}
