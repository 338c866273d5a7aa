/*
 * Holds a result string set from chars, from a String, or from UTF-16LE bytes.
 */
package com.galvovex.drmkit;

import java.io.UnsupportedEncodingException;

public class DmString {
	public String result;
	
	public DmString() {
		result = null;
	}
	
	public void NewResult(char [] chs)
	{
		result = new String(chs);
	}
	
	public void NewResult(String str)
	{
		result = str;
	}
	
	public void NewResult(byte [] b)
	{
		NewResultUTF16LE(b);
	}
	
	/**
	 * Every Java platform supports UTF-16LE, so the catch is not reached in practice; a null array
	 * throws NullPointerException.
	 */
	private void NewResultUTF16LE(byte [] b)
	{
		String enc = "UTF-16LE";
		try {
			result = new String(b,enc);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
