package net.bravavik.library;

import android.util.Base64;

/**
 * Base64 encoding of bytes, as text characters.
 */
public enum Base64Coder {
    ;

    public static char[] encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP).toCharArray();
    }

    /** Throws IllegalArgumentException on text that isn't Base64. */
    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
