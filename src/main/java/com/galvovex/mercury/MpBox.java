package com.galvovex.mercury;

/**
 * Layout box from (X0, Y0) to (X1, Y1).
 */
public class MpBox {
	public float X0;
	public float Y0;
	public float X1;
	public float Y1;
}
