package com.galvovex.commondef;

public class CommonMargin {
	public float top;
	public float bottom;
	public float left;
	public float right;

	public CommonMargin(float t, float b, float l, float r) {
		top = t;
		bottom = b;
		left = l;
		right = r;
	}
}
