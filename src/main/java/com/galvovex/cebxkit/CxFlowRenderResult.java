/*
 * Describes what one render pass laid out: the row count, the first and last flow positions
 * covered, and flags for page break, document start and document end. Copies come from getData or
 * the copy constructor, and contains and equals work on the two positions.
 */
package com.galvovex.cebxkit;

public class CxFlowRenderResult {

	public int rowcount;
	public CxFlowPosition posstart;
	public CxFlowPosition posend;
	public boolean pagebreak;
	public boolean docbegin;
	public boolean docend;

	public CxFlowRenderResult() {
		rowcount = 0;
		posstart = new CxFlowPosition();
		posend = new CxFlowPosition();
		pagebreak = false;
		docbegin = false;
		docend = false;
	}

	public boolean isValid() {
		return (posstart != null && posend != null);
	}

	/**
	 * With bclone true the target gets its own position objects; with false both results share
	 * them, so changing one changes the other.
	 */
	public void getData(CxFlowRenderResult rst, boolean bclone) {
		rst.rowcount = rowcount;
		if (bclone == true) {
			rst.posstart = new CxFlowPosition(posstart);
			rst.posend = new CxFlowPosition(posend);
		} else {
			rst.posstart = posstart;
			rst.posend = posend;
		}
		rst.pagebreak = pagebreak;
		rst.docbegin = docbegin;
		rst.docend = docend;
	}

	/**
	 * True when pos1..pos2 lies inside posstart..posend: with posstart (2,0) and posend (5,3),
	 * (3,1)-(5,3) fits but (3,1)-(5,4) does not.
	 */
	public boolean contains(CxFlowPosition pos1, CxFlowPosition pos2) {
		boolean bRet = false;
		if (CxFlowPosition.isEqualOrBefore(posstart, pos1)
				&& CxFlowPosition.isEqualOrBefore(pos2, posend))
			bRet = true;
		return bRet;
	}

	/**
	 * Shares posstart and posend with src rather than copying them.
	 */
	public CxFlowRenderResult(CxFlowRenderResult src) {
		this.rowcount = src.rowcount;
		this.posstart = src.posstart;
		this.posend = src.posend;
		this.pagebreak = src.pagebreak;
		this.docbegin = src.docbegin;
		this.docend = src.docend;
	}

	@Override
	public boolean equals(Object p) {
		// Compares only rowcount and the two positions; the flags are ignored, and any null
		// position makes the results unequal.
		if (!(p instanceof CxFlowRenderResult))
			return false;
		if (((CxFlowRenderResult) p).rowcount != this.rowcount)
			return false;
		if (this.posstart != null && this.posend != null
				&& ((CxFlowRenderResult) p).posstart != null
				&& ((CxFlowRenderResult) p).posend != null) {
			if (!(this.posstart.equals(((CxFlowRenderResult) p).posstart) && this.posend
					.equals(((CxFlowRenderResult) p).posend)))
				return false;
		} else {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		if (this.posstart != null) {
			return this.posstart.paraIndex;
		}
		return 0;
	}

}
