package com.galvovex.txtkit;

/**
 * Converted text as UTF-16LE bytes, and its length in UTF-16 units.
 */
public class TXTTextConverterResult {
	public byte[] destData;
	public int destStrLength;
}
