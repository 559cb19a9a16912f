/*
 * Static helpers over iterables, lists, arrays and strings: counting, wrapping iterators, reverse
 * and tail iteration, random picks, reading a stream to a string, and sorting parallel arrays or
 * lists by one key. Both parallel sorts first compute the sorted order of indices from the key,
 * then replay it as swaps on every array or list so they stay aligned. The key/value splitters run
 * each line through splitOn with a delimiter splitter, then zip the two result lists into a
 * FirmMap.
 */
package net.bravavik.library;

import com.googlecode.totallylazy.Arrays;
import com.googlecode.totallylazy.Callable1;
import com.googlecode.totallylazy.Callable2;
import com.googlecode.totallylazy.Pair;
import com.googlecode.totallylazy.Sequence;
import com.googlecode.totallylazy.Sequences;
import com.googlecode.totallylazy.numbers.Numbers;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Scanner;

import net.bravavik.library.functional.FirmList;
import net.bravavik.library.functional.FirmMap;
import net.bravavik.library.functional.FoldDelegate;
import net.bravavik.library.functional.Func1;
import net.bravavik.library.logging.Logs;
import net.bravavik.library.logging.LogsContext;
import net.bravavik.library.outtypes.Out;
import net.bravavik.library.tuple.Tuple;
import net.bravavik.library.tuple.Tuple2;

import org.json.JSONObject;

public enum In {
	;
	
	private static final Logs log;
	static {
		class InLogsContext extends LogsContext { }
		log = new Logs(new InLogsContext());
	}
	
	/**
	 * Collections report their size directly; any other iterable is walked to the end, which uses
	 * up a one-shot source such as IteratorIterable.
	 */
	public static <T> int count(Iterable<T> iterable) {
		if (!(iterable instanceof Collection)) {
			int result = 0;
			for (T item : iterable)
				result++;
			return result;
		}
		return ((Collection<?>)iterable).size();
	}
	
	public static final <T> Iterable<T> wrapIteratorInIterable(Iterator<T> iterator){
		return new IteratorIterable<T>(iterator);
	}
	
	public static final <T> Collection<T> wrapIterableInCollection(Iterable<T> iterable){
		// Goes through a set, so duplicate items collapse into one.
		return Sequences.sequence(iterable).toSet();
	}
	
	/**
	 * Iterates over a list in reverse order.
	 * @param original List
	 * @return Iterable
	 */
    public static final <T> Iterable<T> reverse(List<T> original) {
        return new ListReverseIterable<T> (original);
    }
    
    public static final <T> Iterable<T> reverse(T[] original) {
        return new ArrayReverseIterable<T> (original);
    }

	public static final <T> List<T> list(T item) {
		List<T> result = new ArrayList<T>(1); 
		result.add(item); 
		return result;
	}
    
    /**
     * Returns an iterable over the last n items of the given iterable.
     */
    public static final <T> IteratorIterable<T> last(Iterable<T> iterable, int n) {
    	// Moves a lead iterator n items ahead, then steps a second, fresh iterator in time with it
    	// until the lead runs out, which leaves the second at the last n items. Example: with five
    	// items and n = 2, the lead stops after item 2, both then move three times, and the result
    	// yields items 4 and 5. If n is at least the size, the result starts at the first item.
    	// The iterable must be traversable twice.
    	if (n > 0) {
    		Iterator<T> iterator = iterable.iterator();
    		int counter = 0;
    		while (iterator.hasNext()) {
    			iterator.next();
    			counter++;
    			if (counter == n)
    				break;
    		}
    		
    		Iterator<T> result = iterable.iterator();
    		while (iterator.hasNext()) {
    			iterator.next();
    			result.next();
    		}
    		return new IteratorIterable<T>(result);
    	}
    	return new IteratorIterable<T>(Collections.<T>emptyList().iterator());
    }
    
    public static final <T> T randomItem(Collection<T> items) {
    	return randomItem(Sequences.sequence(items).toList());
    }
    
    public static final <T> T randomItem(List<T> items) {
    	// Math.random is below 1, so the scaled index falls between 0 and size - 1; an empty list
    	// gives null.
    	return items.size() == 0 ? null : items.get((int)(Math.random() * (double)items.size()));
    }
    
    /**
     * An empty array yields 0.
     */
    public static final int randomItem(int[] items) {
    	return items.length == 0 ? 0 : items[(int)(Math.random() * (double)items.length)];
    }
    
    public static final <T> void swap(T[] array, int a, int b) {
    	T temp = array[a];
    	array[a] = array[b];
    	array[b] = temp;
    }
    
    private static final class IntArrayFolder implements Callable2<int[], Pair<Number, Number>, int[]> {
		@Override
		public int[] call(int[] result, Pair<Number, Number> item) throws Exception {
			// zipWithIndex puts the position first, so each value is written into its own slot.
			result[item.first().intValue()] = item.second().intValue();
			
			return result;
		}
    }
    
    public static final int[] intArray(List<Number> numbers){
    	int count = numbers.size();
    	// Example: [7, 3] folds as (0, 7) then (1, 3) into {7, 3}; intValue truncates any
    	// fraction.
    	return Sequences.sequence(numbers).zipWithIndex().foldLeft(new int[count], new IntArrayFolder());
    }
    
    public static final String toString(InputStream stream) {
		String result = "";
		try {
			// The \A delimiter matches only at the start of input, so next returns the whole
			// stream as one token. An empty stream throws NoSuchElementException, leaving the
			// empty string.
			result = new Scanner(stream).useDelimiter("\\A").next();
		} catch (NoSuchElementException e) {			
		}
		return result;
	}
    
    public static Iterable<NameValuePair> json(JSONObject object){
    	return new JsonIterable(object);
    }
    
    /**
     * Sorts arrays[0] and applies the same reordering to every other array, which must each be at
     * least as long as the first.
     */
    public static void orderCaseSensitive(String[]... arrays) {
    	order(arrays, new CaseSensitiveComparator());
    }
    
    private static class CaseSensitiveComparator implements Comparator<Pair<Number, String>> {
    	public int compare(Pair<Number, String> a, Pair<Number, String> b) {
			return a.second().compareTo(b.second());
		}
    }
    
    public static void orderCaseInsensitive(String[]... arrays) {
    	order(arrays, new CaseInsensitiveComparator());    	
    }
    
    private static class CaseInsensitiveComparator implements Comparator<Pair<Number, String>> {
		public int compare(Pair<Number, String> a, Pair<Number, String> b) {
			return a.second().compareToIgnoreCase(b.second());
		}
    }
    
    private static class FirstNumberSelector implements Callable1<Pair<Number, String>, Number> {
		@Override 
		public Number call(Pair<Number, String> p) throws Exception {
			return p.first();
		}		
    }
    
    private static void order(String[][] arrays, Comparator<Pair<Number, String>> comparator) {
		// A null or empty key array is logged, and all arrays are left untouched.
		if (arrays == null || arrays.length == 0 || arrays[0] == null || arrays[0].length == 0) {
			log.w("Cannot sort empty arrays");
			return;
		}
		
		// 1. Get the indices of of sorted elements.
		List<Number> indices = Sequences.sequence(arrays[0]).zipWithIndex().sort(comparator).map(new FirstNumberSelector()).toList();
		
		// 2. Iterate over indices and swap elements in place.
		int o;
		int location = 0;
		// intIndices[i] holds the current position of the element that belongs at i.
		int[] intIndices = intArray(indices);
		for (Number index : Numbers.range(0, intIndices.length - 1)) {
			int i = index.intValue();
			location = intIndices[i];
			// Example with key [c, a, b] and sorted indices [1, 2, 0]. At i = 0 the a at position
			// 1 swaps in, and the c moves to 1, so the later entry 0 becomes 1, giving [1, 2, 1].
			// At i = 1 the b swaps in and the last entry becomes 2, leaving [a, b, c].
			if (i != location) {
				for (int j = 0; j < arrays.length; j++)
					swap(arrays[j], i, location);
				
				// 3. Update indices to reflect array change.
				o = intIndices.length - 1;
				for (Number later : Numbers.range(i + 1, o)) {
					int x = later.intValue();
					
					// Redirects the first later entry that pointed at i to where that element was
					// just moved.
					if (intIndices[x] == i) {
						intIndices[x] = location;
						break;
					}
				}
			}
	    }
	}
    
    @SuppressWarnings("unchecked")
	public static <T extends Comparable<T>> void genericSort(List<T> key, List<?>... lists) {
	    // Create a List of indices from 0 to n - 1.
	    List<Integer> indices = new ArrayList<Integer>();
	    for(int i = 0; i < key.size(); ++i) indices.add(i);

	    // Sort the indices list based on key's values.
	    Collections.sort(indices, new IndexKeyComparator(key));

	    // Create a mapping that allows sorting of the List by N swaps.
	    // Only swaps can be used since we do not know the type of the lists
	    Map<Integer,Integer> swapMap = new HashMap<Integer, Integer>(indices.size());
	    List<Integer> swapFrom = new ArrayList<Integer>(indices.size()), swapTo   = new ArrayList<Integer>(indices.size());
	    // Plans one swap per position, chasing the target index through earlier swaps to where
	    // that element now sits. Example key [c, a, b], indices [1, 2, 0]: the swaps are (0,1) and
	    // (1,2). For i = 2 the target 0 chases 0→1→2, giving a no-op (2,2). Applied to [c, a, b],
	    // this yields [a, b, c].
	    for(int i = 0; i < key.size(); ++i) {
	        int k = indices.get(i);
	        while(i != k && swapMap.containsKey(k))
	            k = swapMap.get(k);

	        swapFrom.add(i);
	        swapTo.add(k);
	        swapMap.put(i, k);
	    }

	    // use the swap order to sort each list by swapping elements
	    for (int i = 0; i < lists.length; i++) {
	    	List<?> item = lists[i];
	    	// Applies the plan in order, one swap per position of the list.
	    	for(int j = 0; j < item.size(); j++)
	    		Collections.swap(item, swapFrom.get(j), swapTo.get(j));
	    }
	}

	// Used by genericSort to sort indices based on the items in the original List.
	static class IndexKeyComparator implements Comparator<Integer> {
		private final List<? extends Comparable<?>> key;
		@SuppressWarnings("unchecked")
		IndexKeyComparator(List<? extends Comparable<?>> key) { this.key = (List<? extends Comparable<?>>) key; }
		@SuppressWarnings({"unchecked", "rawtypes"})
		public int compare(Integer a, Integer b) { return ((Comparable) key.get(a)).compareTo(key.get(b)); }
	}
	
	public static void splitKeyValuePairs(String[] lines, String delimiter, Out<FirmList<String>> keys, Out<FirmList<String>> values) {
		splitKeyValuePairs(Arrays.list(lines), delimiter, keys, values);
	}
	
	public static void splitKeyValuePairs(Iterable<String> lines, String delimiter, Out<FirmList<String>> keys, Out<FirmList<String>> values) {
		Tuple2<FirmList<String>, FirmList<String>> result = splitOn(lines, new DelimiterSplitter(delimiter));

		keys.setValue(result.item1);
		values.setValue(result.item2);
	}
	
	public static FirmMap<String, String> splitKeyValuePairs(String[] lines, String delimiter) {
		return splitKeyValuePairs(Arrays.list(lines), delimiter);
	}
	
	public static FirmMap<String, String> splitKeyValuePairs(Iterable<String> lines, String delimiter) {
		Out<FirmList<String>> keys = new Out<FirmList<String>>();
		Out<FirmList<String>> values = new Out<FirmList<String>>();
		splitKeyValuePairs(lines, delimiter, keys, values);
		
		// Pairs keys and values by position, in line order.
		List<FirmMap.Entry<String, String>> pairs = Sequences.sequence(keys.getValue())
			.zip(Sequences.sequence(values.getValue()))
			.fold(new ArrayList<FirmMap.Entry<String, String>>(), new PairEntryCollector());
		
		return new FirmMap<String, String>(pairs);
	}
	
	private static class PairEntryCollector implements FoldDelegate<Pair<String, String>, List<FirmMap.Entry<String, String>>> {
		@Override
		public List<FirmMap.Entry<String, String>> call(List<FirmMap.Entry<String, String>> result, Pair<String, String> item) {
			result.add(new FirmMap.Entry<String, String>(item.first(), item.second()));
			return result;
		}
	}
	
	private static class DelimiterSplitter implements Func1<String, Tuple2<String, String>> {
		private final String delimiter;
		
		public DelimiterSplitter(String delimiter) { this.delimiter = delimiter; }
		
		@Override
		public Tuple2<String, String> __(String item) {
			// The delimiter is a regular expression, and a limit of 2 splits only at its first
			// match. A line without a match becomes both key and value. Example with "=": "a=b=c"
			// gives (a, b=c), and "x" gives (x, x).
			String[] pair = item.split(this.delimiter, 2);
			return pair.length < 2 
				? Tuple.tuple(item, item) 
				: Tuple.tuple(pair[0], pair[1]);
		}
		
	}
	
	/**
	 * Both result lists keep input order and match the input in length.
	 */
	public static <T> Tuple2<FirmList<T>, FirmList<T>> splitOn(Iterable<T> items, Func1<T, Tuple2<T, T>> splitter) {
		List<T> firsts = new ArrayList<T>();
		List<T> seconds = new ArrayList<T>();
		for (T item : items) {
			Tuple2<T, T> result = splitter.__(item);
			firsts.add(result.item1);
			seconds.add(result.item2);
		}
		return Tuple.tuple(
			new FirmList<T>(firsts), 
			new FirmList<T>(seconds));
	}
	
	private static class TupleToPairConverter<T1, T2> implements Callable1<Tuple2<T1, T2>, Pair<T1, T2>> {
		@Override
		public Pair<T1, T2> call(Tuple2<T1, T2> item) throws Exception {
			return Pair.pair(item.item1, item.item2);
		}
	}
	
	public static <T1, T2> Tuple2<List<T1>, List<T2>> unzipTuples(Iterable<Tuple2<T1, T2>> items) {
		// Converted to Pair because Sequences.unzip works on Pair values.
		Pair<Sequence<T1>, Sequence<T2>> pairs = Sequences.unzip(Sequences.sequence(items).<Pair<T1, T2>>map(new TupleToPairConverter<T1, T2>()));
		return Tuple.tuple(pairs.first().toList(), pairs.second().toList());
	}
	
}
