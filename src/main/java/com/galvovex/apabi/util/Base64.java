package com.galvovex.apabi.util;

/**
 * Base64 text of bytes, on one line without breaks.
 */
public class Base64 {

	public static String encodeBytes(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}
}
