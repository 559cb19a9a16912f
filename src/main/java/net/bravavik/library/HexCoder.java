/*
 * Makes a random UUID string with its dashes removed, and decodes hex digit pairs into a
 * fixed-size byte array.
 */
package net.bravavik.library;

import java.util.UUID;

public enum HexCoder {
	;
	
	public static String guid() { return UUID.randomUUID().toString().replace("-", ""); }
	
	public static byte[] hexToBytes(String s) {

		// Always decodes exactly 16 bytes from the first 32 characters. Later characters are
		// ignored, and a shorter string throws StringIndexOutOfBoundsException.
		int length = 16;
		byte[] buffer = new byte[length];
		int loc;
		for (int i = 0; i < length; i++) {
			loc = i << 1;
			int a = charToInt(s.charAt(loc));
			int b = charToInt(s.charAt(loc + 1));
			
			buffer[i] = 0;
			buffer[i] |= (a & 0xf) << 4;
			buffer[i] |= b & 0xf;
		}
		
		return buffer;  
	} 
	
	/**
	 * ASCII digits and both cases of a to f map to 0 through 15; any other character reads as 0.
	 */
	private static int charToInt(char c) {
		if (c >= 0x30 && c <= 0x39)
			return (int)c - 0x30;
		if (c >= 0x61 && c <= 0x66)
			return (int)c - 0x61 + 10;
		if (c >= 0x41 && c <= 0x46)
			return (int)c - 0x41 + 10;
		
		return 0;
	}
}
