package com.galvovex.commondef;

public class CommonPoint {
	public float x;
	public float y;

	public CommonPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
