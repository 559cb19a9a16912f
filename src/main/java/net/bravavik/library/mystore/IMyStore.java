package net.bravavik.library.mystore;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.BitSet;

import net.bravavik.library.functional.Pred;

/** This is the application state atom interface. */
public interface IMyStore {

	/** Get a nested store. */
	public IMyStore getMyStore(String key);

	/** Create an empty nested store. */
	public IMyStore createMyStore(String key);

	/** Get a string. */
	public String getString(String key);

	/** Get a string, with default value. */
	public String getString(String key, String hint);

	/** Put a string. */
	public void putString(String key, String value);

	/** Get an int. */
	public int getInt(String key);

	/** Get an int, with default value. */
	public int getInt(String key, int hint);

	/** Put an int. */
	public void putInt(String key, int value);

	/** Get a boolean. */
	public boolean getBool(String key);

	/** Get a boolean, with default value. */
	public boolean getBool(String key, boolean hint);

	/** Put a boolean. */
	public void putBool(String key, boolean value);

	/** Get an int array. */
	public int[] getIntArray(String key);

	/** Put an int array. */
	public void putIntArray(String key, int[] value);

	/** Get a float array. */
	public float[] getFloatArray(String key);

	/** Put a float array. */
	public void putFloatArray(String key, float[] value);

	/** Get a string array. */
	public String[] getStringArray(String key);

	/** Put a string array. */
	public void putStringArray(String key, String[] value);

	/** Get a bit set. */
	public BitSet getBitSet(String key);

	/** Put a bit set. */
	public void putBitSet(String key, BitSet value);

	/** Get an InputStream. */
	public InputStream getFile(String key);

	/** Put a file writer function. */
	public void putFile(String key, Pred<OutputStream> value);
	
}
