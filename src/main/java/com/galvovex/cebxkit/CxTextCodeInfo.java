/*
 * Holds one positioned run of text with its box, spacing and decoration flags, plus one margin
 * value per character. Newtext and Newcharmargins set the text and size the margin array, and the
 * character-position methods read those margins, falling back to the box centre for a
 * one-character run.
 */
package com.galvovex.cebxkit;

import com.galvovex.commondef.CommonRect;

import java.io.Serializable;

public class CxTextCodeInfo implements Serializable {
	private static final long serialVersionUID = 4238035303484788161L;
	public double xpos;
	public double ypos;
	public String text;
	public boolean usechardistance;
	public double chardistance;
	public double charspace;
	public double wordspace;
	public boolean underline;
	public boolean deleteline;
	public CommonRect box;
	public double[] charmargins;

	public CxTextCodeInfo() {
		xpos = 0;
		ypos = 0;
		text = null;
		usechardistance = false;
		chardistance = 0;
		charspace = 0;
		wordspace = 0;
		underline = false;
		deleteline = false;
		box = new CommonRect();
		charmargins = null;
	}

	public void Setbox(float b0, float b1, float b2, float b3) {
		box.SetRectValue(b0, b1, b2, b3);
	}

	public void Newtext(char[] _text) {
		text = new String(_text);
	}

	public void Newcharmargins(long nsize) {
		charmargins = new double[(int) nsize];
	}

	public boolean hitTest(float x, float y) {
		return box.contains(x, y);
	}

	/**
	 * Succeeds only when margins exist and charIndex is in range; dest is left untouched
	 * otherwise.
	 */
	public boolean getCharCenterPos(int charIndex, CxPos dest) {
		boolean ret = false;
		if (null != charmargins && charIndex >= 0
				&& charIndex < charmargins.length) {
			dest.xpos = getCharCenterX(charIndex);
			dest.ypos = getCharCenterY(charIndex);
			ret = true;
		}

		return ret;
	}

	/**
	 * A one-character run uses the box centre; otherwise the result is the stored margin for the
	 * index, less one.
	 */
	public float getCharCenterX(int charIndex) {
		if (charIndex == 0 && size() == 1)
			return box.getCenterX();
		float neg = (float) 1.0;
		return (float) charmargins[charIndex] - neg;
	}

	public float getCharCenterY(int charIndex) {
		return box.getCenterY();
	}

	public boolean isValid() {
		return null != text && null != charmargins
				&& text.length() == charmargins.length;
	}

	public int size() {
		int ts = 0;
		if (null != text) {
			ts = text.length();
		}
		return ts;
	}

	/**
	 * Negative when tc1's top, truncated to int, is smaller than tc2's, so runs sort by ascending
	 * truncated top.
	 */
	public static int compareYPosition(CxTextCodeInfo tc1, CxTextCodeInfo tc2) {
		return ((int)tc1.box.top - (int)tc2.box.top);
	}
}
