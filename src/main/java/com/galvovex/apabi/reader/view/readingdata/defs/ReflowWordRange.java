/*
 * A word range on one reflow row: head and tail elements, the hit range and an optional cached
 * element list. Validity needs both ends, a set row index and a non-empty range; the cache is not
 * checked.
 */
package com.galvovex.apabi.reader.view.readingdata.defs;

import com.galvovex.apabi.reader.view.readingdatacmndef.Range;
import com.galvovex.cebxkit.CxFlowElemInfo;

import java.util.ArrayList;

public class ReflowWordRange {
	public int rowIndex;
	public CxFlowElemInfo head;
	public CxFlowElemInfo tail;
	public Range hitRange;
	/** cached info */
	public ArrayList<CxFlowElemInfo> elems;
	public ReflowWordRange() {
		rowIndex = -1;
		head = null;
		tail = null;
		hitRange = new Range();
		elems = null;
	}
	public boolean isValid() {
		return (head != null && tail != null && rowIndex != -1 && !hitRange.isEmptyRange());
	}
}
