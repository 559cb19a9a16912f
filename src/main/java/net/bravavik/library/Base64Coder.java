package net.bravavik.library;

import java.util.Base64;

/**
 * Base64 encoding of bytes, as text characters.
 */
public enum Base64Coder {
    ;

    public static char[] encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data).toCharArray();
    }

    /** Throws IllegalArgumentException on text that isn't Base64. */
    public static byte[] decode(String text) {
        return Base64.getDecoder().decode(text);
    }
}
