/*
 * The current selection: the content rects and the selected text. Both the copy constructor and
 * copyTo share the same list object rather than copying it.
 */
package com.galvovex.apabi.reader.view.readingdata.defs;

import android.graphics.Rect;

import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

public class SelectedInfo {
	/* all content areas */
	public ArrayList<CommonRect> rects;
	/* the text of content which need to be selected */
	public String text;
	/* constructor */
	public SelectedInfo() {
		this.rects = null;
		this.text = null;
	}
	public SelectedInfo(SelectedInfo obj) {
		this.rects = obj.rects;
		this.text = obj.text;
	}
	public SelectedInfo(ArrayList<CommonRect> rects, String text) {
		this.rects = rects;
		this.text = text;
	}
	
	/* setter, returns the previous rects */
	public ArrayList<CommonRect> setRects(ArrayList<CommonRect> rects) {
		ArrayList<CommonRect> old = this.rects;
		this.rects = rects;
		return old;
	}
	/* validate */
	public boolean isValid() {
		// Valid only with a non-null, non-empty rect list and non-null text. An empty string still
		// counts as text.
		return (rects != null && text != null && !rects.isEmpty());
	}
	
	public void clear() {
		rects = null;
		text = null;
	}
	
	public boolean contains(float x, float y) {
		if(rects == null || rects.isEmpty()) {
			return false;
		}
		
		// current point
		int ix = (int) x;
		// Coordinates are truncated toward zero, so 10.9 becomes 10.
		int iy = (int) y;
		Rect rect = new Rect();
		for(CommonRect e : rects) {
			convert(e, rect);
			// Android's Rect.contains excludes the right and bottom edges. For a rect 0..100,
			// x=100 misses and x=99 hits.
			if(rect.contains(ix, iy)) {
				return true;
			}
		}
		return false;
	}
	
	public boolean getBoundingBox(CommonRect rect) {
		if(rects == null || rects.isEmpty()) {
			return false;
		}
		
		// The box is seeded from the first rect and widened edge by edge. Rects (0,0,10,10) and
		// (5,20,30,25) give (0,0,30,25).
		CommonRect first = rects.get(0);
		rect.left = first.left;
		rect.top = first.top;
		rect.right = first.right;
		rect.bottom = first.bottom;
		
		for(CommonRect e : rects) {
			if(e.left < rect.left) {
				rect.left = e.left;
			}
			if(e.right > rect.right) {
				rect.right = e.right;
			}
			if(e.top < rect.top) {
				rect.top = e.top;
			}
			if(e.bottom > rect.bottom) {
				rect.bottom = e.bottom;
			}
		}
		return true;
	}
	
	public void copyTo(SelectedInfo dest) {
		dest.rects = rects;
		dest.text = text;
	}
	
	private void convert(CommonRect src, Rect dest) {
		dest.left = (int)src.left;
		dest.right = (int)src.right;
		dest.top = (int)src.top;
		dest.bottom = (int)src.bottom;
	}
}
