package net.bravavik.library.mystore;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.BitSet;

import net.bravavik.library.functional.Pred;

/** An imaginary store that stores nothing and returns only defaults. */
public final class MyMockStore implements IMyStore {
	
	MyMockStore() {}
	
	/** Construct an empty mock store. */	
	public static MyMockStore create() {
		return new MyMockStore();
	}
	
	/** Get a nested store. */
	public IMyStore getMyStore(String key) {
		// A fresh store every call, so nothing nested is kept between calls.
		return new MyMockStore();
	}
	
	/** Create an empty nested store. */
	public IMyStore createMyStore(String key) {
		return new MyMockStore();
	}

	/** Get a string, with default value of an empty string. */
	public String getString(String key) {
		return "";
	}

	/** Get a string, with default value. */
	public String getString(String key, String defaultValue) {
		return defaultValue;
	}

	/** Put a string. */
	public void putString(String key, String value) {
		// no-op
	}

	/** Get an integer, with default 0. */
	public int getInt(String key) {
		return 0;
	}

	/** Get an integer, with default value. */
	public int getInt(String key, int defaultValue) {
		return defaultValue;
	}

	/** Put an int. */
	public void putInt(String key, int value) {
		// no-op
	}

	/** Get a boolean, with default false. */
	public boolean getBool(String key) {
		return false;
	}

	/** Get a boolean, with default value. */
	public boolean getBool(String key, boolean defaultValue) {
		return defaultValue;
	}

	/** Put a bool. */
	public void putBool(String key, boolean value) {
		// no-op
	}

	/** Get an integer array. */
	public int[] getIntArray(String key) {
		// Unlike the JSON store, array getters return empty arrays rather than null, so callers do
		// not see a missing-key null.
		return new int[]{ };
	}

	/** Put an integer array. */
	public void putIntArray(String key, int[] values) {
		// no-op
	}

	/** Get a float array. */
	public float[] getFloatArray(String key) {
		return new float[]{ };
	}

	/** Put a float array. */
	public void putFloatArray(String key, float[] values) {
		// no-op
	}

	/** Get a string array. */
	public String[] getStringArray(String key) {
		return new String[]{ };
	}

	/** Put a string array. */
	public void putStringArray(String key, String[] values) {
		// no-op
	}

	/** Get a bit set. */
	public BitSet getBitSet(String key) {
		// An empty bit set, never null.
		return new BitSet();
	}

	/** Put a bit set. */
	public void putBitSet(String key, BitSet value) {
		// no-op
	}

	/** Get an InputStream. */
	@Override
	public InputStream getFile(String key) {
		// Null, as the JSON store returns for an unknown file key, so callers must still check for
		// null.
		return null;
	}

	/** Put a file writer function. */
	@Override
	public void putFile(String key, Pred<OutputStream> value) {
		// no-op
	}

}
