package com.galvovex.commondef;

public class CommonBox {
	public float left;
	public float top;
	public float right;
	public float bottom;

	public CommonBox(float l, float t, float r, float b) {
		left = l;
		top = t;
		right = r;
		bottom = b;
	}
}
