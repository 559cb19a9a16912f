/*
 * Walks a JSONObject's keys and yields each key with its value as a NameValuePair, logging each
 * step. A null object gives an empty traversal. The key iterator is made once in the constructor
 * and shared by every iterator() call, so the object can be walked only once.
 */
package net.bravavik.library;

import java.util.ArrayList;
import java.util.Iterator;

import net.bravavik.library.logging.Logs;
import net.bravavik.library.logging.LogsContext;

import org.json.JSONException;
import org.json.JSONObject;

class JsonIterable implements Iterable<NameValuePair> {

	private static Logs log;
	static {
		class JsonLogsContext extends LogsContext { }
		log = new Logs(new JsonLogsContext());
	}
	
	private final JSONObject _object;
	private Iterator _iterator;
	
	public JsonIterable(JSONObject object){
		log.d(object == null ? "JSON object is null." : "JSON object: " + object.toString());
		
		_object = object;
		// A null object, or a null result from keys(), is replaced by an empty iterator so hasNext
		// simply reports false.
		_iterator = object == null ? null : object.keys();
		if (_iterator == null){
			log.d("Iterator is null.");
			_iterator = new ArrayList().iterator();
		}
		
		log.d("Iterator: " + _iterator.toString());
	}

	@Override
	public Iterator<NameValuePair> iterator() {
		return new JsonEntryIterator();
	}
	
	class JsonEntryIterator implements Iterator<NameValuePair> {

		@Override
		public boolean hasNext() {
			boolean hasNext = _iterator.hasNext();
			log.d(hasNext ? "Has more..." : "Does not have more.");
			return hasNext;
		}

		@Override
		public NameValuePair next() {
			Object nameObject = _iterator.next();
			// A null key yields a null pair rather than throwing.
			if (nameObject == null){
				log.d("Current is null.");
				return null;
			}
			
			String name = nameObject.toString();
			log.i("Current name: " + name);
			
			try {
				// If the lookup throws JSONException, the error is logged and null is returned, so
				// callers must allow null elements.
				Object value = _object.get(name);
				log.i("Current value: " + value.toString());
				return new NameValuePair(name, value);
			} catch (JSONException e) {
				log.e(e.toString());
			}
			
			return null;
		}

		@Override public void remove() {
			log.d("Iterator remove.");
			_iterator.remove();
		}
	}
}
