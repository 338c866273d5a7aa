/*
 * Named integer charset codes, from 0x00 for ANSI through 0x88 for Big5, for methods that take a
 * charset int.
 */
package com.galvovex.commondef;

public class CommonCharsetType {
	public static final int CHARSET_ANSI          = 0x00;	
	public static final int CHARSET_SHITJIS       = 0x80;	
	public static final int CHARSET_JOHAB         = 0x82;	
	public static final int CHARSET_GB            = 0x86;	
	public static final int CHARSET_BIG5          = 0x88;
}
