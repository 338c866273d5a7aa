/*
 * Identifies a place in a flowing document as a paragraph index plus an element index within that
 * paragraph, with (0,0) as the start and (-1,-1) as the end. Positions are ordered by paragraph
 * first, then by element, and the static comparisons rank the end marker after any other position.
 */
package com.galvovex.cebxkit;

import java.io.Serializable;

public class CxFlowPosition implements Serializable {
	private static final long serialVersionUID = -1736384637000061227L;
	public int paraIndex;
	public int elemIndex;

	public CxFlowPosition() {
		paraIndex = 0;
		elemIndex = 0;
	}

	public CxFlowPosition(int _paraIndex, int _elemIndex) {
		this.paraIndex = _paraIndex;
		this.elemIndex = _elemIndex;
	}

	public CxFlowPosition(CxFlowPosition pPosition) {
		this(pPosition.paraIndex, pPosition.elemIndex);
	}

	public boolean isValid() {
		return true;
	}

	public boolean isDocBegin() {
		return (0 == paraIndex && 0 == elemIndex);
	}

	// (-1, -1) marks the end of the document
	public boolean isDocEnd() {
		return (-1 == paraIndex && -1 == elemIndex);
	}

	public void copyTo(CxFlowPosition dst) {
		dst.paraIndex = this.paraIndex;
		dst.elemIndex = this.elemIndex;
	}

	@Override
	public String toString() {
		String str = "para : " + Integer.toString(paraIndex) + " elem : "
				+ Integer.toString(elemIndex);
		return str;
	}

	@Override
	public boolean equals(Object p) {
		boolean bReturn = true;
		if (!(p instanceof CxFlowPosition))
			bReturn = false;
		else
			bReturn = this.paraIndex == ((CxFlowPosition) p).paraIndex && this.elemIndex == ((CxFlowPosition) p).elemIndex;
		return bReturn;
	}

	/**
	 * Uses only paraIndex, which keeps equal positions on equal hashes while positions in the same
	 * paragraph collide.
	 */
	@Override
	public int hashCode() {
		return paraIndex;
	}

	// a negative pos2 stands for the document end, which every position precedes
	public static boolean isBefore(CxFlowPosition pos1, CxFlowPosition pos2) {
		boolean bBefore = false;
		if (pos2.paraIndex < 0 && pos2.elemIndex < 0)
			bBefore = true;
		else if (pos1.paraIndex < 0 && pos1.elemIndex < 0)
			bBefore = false;
		else if (pos1.paraIndex < pos2.paraIndex
				|| (pos1.paraIndex == pos2.paraIndex && pos1.elemIndex < pos2.elemIndex))
			bBefore = true;

		return bBefore;
	}

	public static boolean isEqualOrBefore(CxFlowPosition pos1, CxFlowPosition pos2) {
		boolean ret;

		// An end-marker pos2 short-circuits to true, including when pos1 is also the end.
		if (pos2.paraIndex < 0 && pos2.elemIndex < 0)
			ret = true;
		else
			ret = isBefore(pos1, pos2) || pos1.equals(pos2);
		return ret;
	}
}
