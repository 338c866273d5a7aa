/*
 * Holder for an output byte array; NewBytesArray stores the given array without copying it.
 */
package com.galvovex.drmkit;

public class DmBytesArray {
	public byte[] result;
	
	public DmBytesArray() {
		result = null;
	}
	
	public void NewBytesArray(byte[] b)
	{
		result = b;
	}
}
