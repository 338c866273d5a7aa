package com.galvovex.commondef;

public class CommonRect {
	public float left;
	public float top;
	public float right;
	public float bottom;

	public CommonRect() {
	}

	public CommonRect(CommonRect rect) {
		SetRectValue(rect.left, rect.top, rect.right, rect.bottom);
	}

	public void SetRectValue(float l, float t, float r, float b) {
		left = l;
		top = t;
		right = r;
		bottom = b;
	}

	// swaps the edges so that left <= right and top <= bottom
	public void normalize() {
		float tmp;
		if (left > right) {
			tmp = left;
			left = right;
			right = tmp;
		}
		if (top > bottom) {
			tmp = top;
			top = bottom;
			bottom = tmp;
		}
	}

	public boolean contains(float x, float y) {
		return x >= left && x <= right && y >= top && y <= bottom;
	}

	public boolean containY(float y) {
		return y >= top && y <= bottom;
	}

	public void copyTo(CommonRect dst) {
		dst.SetRectValue(left, top, right, bottom);
	}

	public float getCenterX() {
		return (left + right) / 2;
	}

	public float getCenterY() {
		return (top + bottom) / 2;
	}
}
