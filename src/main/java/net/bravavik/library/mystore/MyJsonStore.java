package net.bravavik.library.mystore;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

import net.bravavik.library.Base64Coder;
import net.bravavik.library.SerializationUtils;
import net.bravavik.library.functional.FuncEx;
import net.bravavik.library.functional.Pred;
import net.bravavik.library.logging.Logs;
import net.bravavik.library.logging.LogsContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Stores data in JSON format, which can be written to persistent storage. */
public final class MyJsonStore implements IMyStore {
	
	/**
	 * One logger shared by every store instance.
	 */
	private static final Logs log = new Logs(new JsonStoreLogContext());
	
	private JSONObject json;
	
	private String depthPath;
	
	private Map<String, FuncEx<InputStream, Exception>> inputFilesMap;
	
	private Map<String, Pred<OutputStream>> outputFilesMap;

	/** Direct constructor. */
	MyJsonStore(JSONObject json) {
		this.json = json;
		// Root stores start with an empty depth path, so file keys from the root are "_" plus the
		// key.
		this.depthPath = "";
		this.inputFilesMap = new HashMap<String, FuncEx<InputStream, Exception>>();
		this.outputFilesMap = new HashMap<String, Pred<OutputStream>>();
	}
	
	/** Direct constructor. */
	MyJsonStore(JSONObject json, Map<String, FuncEx<InputStream, Exception>> inputFilesMap, Map<String, Pred<OutputStream>> outputFilesMap) {
		this.json = json;
		this.depthPath = "";
		this.inputFilesMap = inputFilesMap;
		this.outputFilesMap = outputFilesMap;
	}
	
	/** Direct constructor. */
	MyJsonStore(JSONObject json, Map<String, FuncEx<InputStream, Exception>> inputFilesMap) {
		this.json = json;
		this.depthPath = "";
		this.inputFilesMap = inputFilesMap;
		// Output writers always start empty here; only the input map is supplied by the caller.
		this.outputFilesMap = new HashMap<String, Pred<OutputStream>>();
	}
	
	
	/** Construct an empty MyJsonStore. */
	public static MyJsonStore create() {
		return new MyJsonStore(new JSONObject());
	}
		
	/** Construct a wrapper around a JSONObject. Returns null for a null object. */	
	public static MyJsonStore create(JSONObject json) {
		// A null object gives a null store rather than a store that would fail on every call.
		return json == null ? null : new MyJsonStore(json);
	}
	
	/** Construct a wrapper around a JSONObject and a file input map. Returns null for a null object. */	
	public static MyJsonStore create(JSONObject json, Map<String, FuncEx<InputStream, Exception>> inputFilesMap) {
		return json == null ? null : new MyJsonStore(json, inputFilesMap);
	}
	
	/** Get the underlying JSONObject. This can be stored to file. */
	public JSONObject getJsonObject() {
		return this.json;
	}
	
	/** Get the underlying file input map. */
	public Map<String, FuncEx<InputStream, Exception>> getInputFileFunctions() {
		return this.inputFilesMap;
	}
	
	/** Get the underlying file output map. */
	public Map<String, Pred<OutputStream>> getOutputFileFunctions() {
		return this.outputFilesMap;
	}
	
	/** Join a depth path and a key into a single key, separated by an underscore. */
	public static String glueDepthKey(String depthPath, String key) {
		// Example: depth path "" and key "a" give "_a"; a store nested under that, with key "b",
		// gives "_a_b".
		return depthPath + "_" + key;
	}
	
	/** Get a nested store. Returns null if the store is not found. */
	public IMyStore getMyStore(String key) {
		MyJsonStore store = null;
		try {
			// The nested store shares this store's file maps, so its files go into the same maps,
			// told apart only by the depth prefix.
			store = new MyJsonStore(json.getJSONObject(key), inputFilesMap, outputFilesMap);
			store.depthPath = MyJsonStore.glueDepthKey(this.depthPath, key);
		} 
		catch (JSONException e) {
			log.w("Unknown key: %s", key);
			log.w("%s: %s", e.getClass().getName(), e.getMessage());
		}
	
		// Null when the key is missing or its value is not a JSON object.
		return store;
	}
	
	/** Create an empty nested MyJsonStore. */
	public IMyStore createMyStore(String key) {
		MyJsonStore store = new MyJsonStore(new JSONObject(), inputFilesMap, outputFilesMap);
		// The prefix is set before the object is attached, so file keys work even if the put below
		// fails.
		store.depthPath = glueDepthKey(this.depthPath, key);
		try {
			// The same JSONObject instance is put into the parent, so later writes to the returned
			// store show up in this store's JSON. Any existing value under the key is replaced.
			json.put(key, store.getJsonObject());
		} 
		catch (JSONException e) {
			log.e("Invalid key: %s", key);
			log.e(e.toString());
		}
		return store;
	}

	/** Get a string, with default value of an empty string. */
	public String getString(String key) {
		return getString(key, "");
	}
	
	/** Get a string, with default value. */
	public String getString(String key, String defaultValue) {
		String value = defaultValue;
		try {
			// On a missing key or an unconvertible value, the default is kept and only a warning
			// is logged.
			value = json.getString(key);
		} 
		catch (JSONException e) {
			log.w("Unknown key: %s", key);
			log.w("%s: %s", e.getClass().getName(), e.getMessage());
		}
		return value;
	}
	
	/** Put a string. */
	public void putString(String key, String value) {
		try {
			json.put(key, value);
		} 
		catch (JSONException e) {
			log.e("Invalid key: %s", key);
			log.e(e.toString());
		}
	}

	/** Get an integer, with default 0. */
	public int getInt(String key) {
		return getInt(key, 0);
	}
	
	/** Get an integer, with default value. */
	public int getInt(String key, int defaultValue) {
		int value = defaultValue;
		try {
			value = json.getInt(key);
		}
		catch (JSONException e) {
			log.w("Unknown key: %s", key);
			log.w("%s: %s", e.getClass().getName(), e.getMessage());
		}
		return value;
	}
	
	/** Put an int. */
	public void putInt(String key, int value) {
		try {
			json.put(key, value);
		} 
		catch (JSONException e) {
			log.e("Invalid key: %s", key);
			log.e(e.toString());
		}
	}
	
	/** Get a boolean, with default false. */
	public boolean getBool(String key) {
		return getBool(key, false);
	}
	
	/** Get a boolean, with default value. */
	public boolean getBool(String key, boolean defaultValue) {
		boolean value = defaultValue;
		try {
			value = json.getBoolean(key);
		} 
		catch (JSONException e) {
			log.w("Unknown key: %s", key);
			log.w("%s: %s", e.getClass().getName(), e.getMessage());
		}
		return value;
	}
	
	/** Put a bool. */
	public void putBool(String key, boolean value) {
		try {
			json.put(key, value);
		} 
		catch (JSONException e) {
			log.e("Invalid key: %s", key);
			log.e(e.toString());
		}
	}
	
	/** Get an integer array. Returns null on failure. */
	public int[] getIntArray(String key) {
		int[] values = null;
		try {
			JSONArray array = json.getJSONArray(key);
			// The array is allocated before the elements are read, so a bad element would
			// otherwise leave a partly filled array.
			values = new int[array.length()];
			for (int i = 0; i < values.length; i++) {
				values[i] = array.getInt(i);
			}
		} 
		catch (JSONException e) {
			log.w("Unknown key: %s", key);
			log.w("%s: %s", e.getClass().getName(), e.getMessage());
			// All or nothing: a failing element gives null, never a partial array.
			values = null;
		}
		catch (Exception e) {
			log.e("Failed to retrieve array for key: %s", key);
			log.e(e.toString());
			values = null;
		}
		return values;
	}
	
	/** Put an integer array. */
	public void putIntArray(String key, int[] values) {
		try {
			JSONArray array = new JSONArray();
			// A null array throws here and is caught below, so nothing is stored and any old value
			// under the key is kept.
			for (int i = 0; i < values.length; i++) {
				array.put(i, values[i]);
			}
			json.put(key, array);
		} 
		catch (JSONException e) {
			log.e("Invalid key: %s", key);
			log.e(e.toString());
		}
		catch (Exception e) {
			log.e("Failed to store array for key: %s", key);
			log.e(e.toString());
		}
	}
	
	
	/** Get a float array. Returns null on failure. */
	public float[] getFloatArray(String key) {
		float[] values = null;
		try {
			JSONArray array = json.getJSONArray(key);
			values = new float[array.length()];
			for (int i = 0; i < values.length; i++) {
				// Floats are written widened to double, so narrowing back returns the same float
				// value.
				values[i] = (float)array.getDouble(i);
			}
		} 
		catch (JSONException e) {
			log.w("Unknown key: %s", key);
			log.w("%s: %s", e.getClass().getName(), e.getMessage());
			values = null;
		}
		catch (Exception e) {
			log.e("Failed to retrieve array for key: %s", key);
			log.e(e.toString());
			values = null;
		}
		return values;
	}
	
	/** Put a float array. */
	public void putFloatArray(String key, float[] values) {
		try {
			JSONArray array = new JSONArray();
			for (int i = 0; i < values.length; i++) {
				array.put(i, values[i]);
			}
			json.put(key, array);
		} 
		catch (JSONException e) {
			log.e("Invalid key: %s", key);
			log.e(e.toString());
		}
		catch (Exception e) {
			log.e("Failed to store array for key: %s", key);
			log.e(e.toString());
		}
	}
	
	/** Get a string array. Returns null on failure. */
	public String[] getStringArray(String key) {
		String[] values = null;
		try {
			JSONArray array = json.getJSONArray(key);
			values = new String[array.length()];
			for (int i = 0; i < values.length; i++) {
				values[i] = array.getString(i);
			}
		} 
		catch (JSONException e) {
			log.w("Unknown key: %s", key);
			log.w("%s: %s", e.getClass().getName(), e.getMessage());
			values = null;
		}
		catch (Exception e) {
			log.e("Failed to retrieve array for key: %s", key);
			log.e(e.toString());
			values = null;
		}
		return values;
	}
	
	/** Put a string array. */
	public void putStringArray(String key, String[] values) {
		try {
			JSONArray array = new JSONArray();
			for (int i = 0; i < values.length; i++) {
				array.put(i, values[i]);
			}
			json.put(key, array);
		} 
		catch (JSONException e) {
			log.e("Invalid key: %s", key);
			log.e(e.toString());
		}
		catch (Exception e) {
			log.e("Failed to store array for key: %s", key);
			log.e(e.toString());
		}
	}
	
	/** Get a bit set, stored as a Base64 encoded serialized string. */
	public BitSet getBitSet(String key) {
		BitSet cursor = null;
		try {
			// Bad Base64 or a bad serialized stream falls to the general catch and returns null.
			cursor = readBitSet(Base64Coder.decode(json.getString(key)));
		} 
		catch (JSONException e) {
			log.w("Unknown key: %s", key);
			log.w("%s: %s", e.getClass().getName(), e.getMessage());
		}
		catch (Exception e) {
			log.e("Failed to retrieve bit set for key: %s", key);
			log.e(e.toString());
		}
		return cursor;
	}

	/** Read a serialized bit set, resolving only the classes that make up a BitSet. */
	private static BitSet readBitSet(byte[] data) throws IOException, ClassNotFoundException {
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data)) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				String name = desc.getName();
				// Any class other than BitSet or its long[] word array stops the read before that
				// class is loaded.
				if (!BitSet.class.getName().equals(name) && !long[].class.getName().equals(name)) {
					throw new InvalidClassException(name, "Unexpected class in bit set data");
				}
				return super.resolveClass(desc);
			}

			@Override
			protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
				// Proxy classes are always rejected.
				throw new InvalidClassException("Unexpected proxy class in bit set data");
			}
		};
		try {
			// A stream whose top object is a bare long[] passes the class check but fails this
			// cast. The caller catches that failure and returns null.
			return (BitSet)in.readObject();
		}
		finally {
			// The stream is closed even when reading or the cast fails.
			in.close();
		}
	}
	
	/** Put a bit set, stored as a Base64 encoded serialized string. */
	public void putBitSet(String key, BitSet value) {
		try {
			json.put(key, new String(Base64Coder.encode(SerializationUtils.serialize(value))));
		} 
		catch (JSONException e) {
			log.e("Invalid key: %s", key);
			log.e(e.toString());
		}
		catch (Exception e) {
			log.e("Failed to store bit set for key: %s", key);
			log.e(e.toString());
		}
	}

	/** Get a file from the file callback dictionary. */
	public InputStream getFile(String key) {
		// File keys are flat keys in the shared map, so the depth prefix must match the one used
		// when the file was put.
		key = MyJsonStore.glueDepthKey(this.depthPath, key);
		log.i("Getting file: %s", key);
		InputStream stream = null;
		try {
			// A null input map throws here and is caught below, giving null.
			FuncEx<InputStream, Exception> getFileStream = inputFilesMap.get(key);
			
			if (getFileStream == null) {
				log.w("File key not found: %s", key);
			}
			else {
				stream = getFileStream.__();
				if (stream == null) {
					log.w("File callable returned null: %s", key);
				}
			}
		} 
		catch (Exception e) {
			log.e("Failed to get file: %s", key);
			log.e(e.toString());
			stream = null;
		}
		return stream;
	}

	/** Put a file writer function in the file callback dictionary. */
	public void putFile(String key, Pred<OutputStream> value) {
		key = MyJsonStore.glueDepthKey(this.depthPath, key);
		log.i("Putting file: %s", key);
		// Only the writer is stored; nothing is written until the output map is read and run
		// elsewhere. An earlier writer for the same key is replaced.
		this.outputFilesMap.put(key, value);
	}

	static class JsonStoreLogContext extends LogsContext {
	}

}
