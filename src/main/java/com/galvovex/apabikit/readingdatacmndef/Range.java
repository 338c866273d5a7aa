/*
 * Half-open index range [from, to); the default 0 to -1, any negative bound, or from >= to all
 * count as empty.
 */
package com.galvovex.apabikit.readingdatacmndef;

public class Range {
	public int from = 0, to = -1; //  [from, to), -不包括to
	
	public Range() {
		/**
		 * 空值
		 */
		clear();
	}

	public Range(int from_, int to_) {
		from = from_;
		to = to_;
	}
	
	public void clear(){
		from = 0;
		to = -1;
	}
	
	public boolean isEmptyRange() {
		if (from >= to || from < 0 || to < 0) {return true;}
		return false;
	}
	
	public boolean haveLengthOfOne() {
		return (to-from) == 1;
	}
	
	public boolean contains(int charIndex) {
		return from <= charIndex && charIndex < to;
	}
	
	public void copyTo(Range dest) {
		dest.from = from;
		dest.to = to;
	}
}
