package com.galvovex.apabi.reader.view.readingdata;

import com.galvovex.apabi.domain.FloatPoint;
import com.galvovex.apabi.reader.view.cebx.readingdata.WordGetterForReflow;
import com.galvovex.apabi.reader.view.readingdata.defs.ReflowWordRange;
import com.galvovex.apabi.reader.view.readingdata.defs.SelectedInfo;
import com.galvovex.apabi.reader.view.readingdatacmndef.FloatSpan;
import com.galvovex.apabi.reader.view.readingdatacmndef.Range;
import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.cebxkit.CEBXStructureDocWrapper;
import com.galvovex.cebxkit.CxFlowElemInfo;
import com.galvovex.cebxkit.CxFlowPosition;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

/**
 * The calculator class for reflow content, providing algorithms for various applications based on reflow layout.
 */

public class ReflowCalculator {
	
	/**
	 * Stays null until a document is supplied; isReady() reports this, and only getAllContents and
	 * getSelectedInfo check it before using the document.
	 */
	private CEBXStructureDocWrapper mStructDoc = null;
	
	public ReflowCalculator() {
	}
	
	public ReflowCalculator(CEBXStructureDocWrapper structDoc) {
		mStructDoc = structDoc;
	}
	
	public void setStructureDoc(CEBXStructureDocWrapper structDoc) {
		mStructDoc = structDoc;
	}
	
	public boolean isReady() {
		return mStructDoc != null;
	}
	
	/**
     * Get rects surrounding selected content.
     * 
     * @param startFlowPos
     *            Start position
     * @param endFlowPos
     *            End position, inclusive
     * @return rects, or null if none are available
     */
    public ArrayList<CommonRect> getSurroundedRects(CxFlowPosition startFlowPos, CxFlowPosition endFlowPos) {
    	return getCapsulatedTextRects(startFlowPos, endFlowPos);
    }
	
    /**
     * Selects everything from the top-left of row 0 to just inside the bottom-right of the last
     * row. Returns false for a non-positive rowCount or when any bounds or position lookup fails.
     */
    public boolean getAllContents(int rowCount, SelectedInfo dest, boolean cleanDestIfFailed) {
    	if (!isReady() || rowCount <= 0) return false;
    	
    	// Get front and tail position.
		CommonRect rowRect = new CommonRect();
		CxFlowPosition flowpos = new CxFlowPosition();
		if (!mStructDoc.GetRowBounds(0, rowRect, flowpos)) return false;
		float startX = rowRect.left;
		float startY = rowRect.top;
		// With a single row, rowRect still holds row 0's bounds, so the end corner comes from that
		// same row.
		if (rowCount != 1 && !mStructDoc.GetRowBounds(rowCount - 1, rowRect, flowpos)) return false;
		// Pulling the end 1 unit in from the right and bottom edges keeps the point inside the
		// last row. For example, right = 300 gives endX = 299.
		float endX = rowRect.right - 1.0f;
		float endY = rowRect.bottom - 1.0f;
		
		CxFlowPosition startFlowPos = new CxFlowPosition();
		CxFlowPosition endFlowPos = new CxFlowPosition();
		if (!getSelectionPos(startX, startY, endX, endY, startFlowPos, endFlowPos)) {
			return false;
		}
		
		// Fill a temp object first, so 'dest' is only touched once the result is known.
		SelectedInfo tmp = new SelectedInfo();
    	getCapsulatedContent(startFlowPos, endFlowPos, tmp);
    	// When cleanDestIfFailed is false, dest receives the result even if it is invalid, and
    	// true is returned.
    	if (tmp.isValid() || !cleanDestIfFailed) {
    		tmp.copyTo(dest);
    		return true;
    	} else {
    		dest.clear();
    		return false;
    	}
    }
	
	public boolean hitWord(FloatPoint pt, int rowCount, ReflowWordRange dest) {
		Range range = new Range();
		// range is end-exclusive: [from, to).
		int hitRow = findWord(mStructDoc, rowCount, pt.x, pt.y, range);
		if (hitRow == -1) return false;
		
		// The row's elements are fetched again here, so range indices assume the same element
		// order as in findWord.
		dest.elems = getHitRowElems(mStructDoc, rowCount, hitRow);
		fillWordRangeInfo(dest.elems, range, dest);
		dest.rowIndex = hitRow;
		
		return true;
	}
	
	/**
	 * Hit a word and get its selection info (named "dest").
	 * @param dest	Passed by it as input param and return as output param for reusing.
	 */
	public boolean hitWord(FloatPoint pt, int rowCount, SelectedInfo dest) {
		ReflowWordRange wordRange = new ReflowWordRange();
		if (!hitWord(pt, rowCount, wordRange)) {
			return false;
		}
		return convertWordRangeToSelectionInfo(wordRange, dest);
	}
	
	/**
	 * Hit a word and get its range property and selection info (named
	 * "dest").
	 * 
	 * @param dest2
	 *            Passed by it as input param and return as output param for
	 *            reusing.
	 */
	public boolean hitWord(FloatPoint pt, int rowCount, ReflowWordRange dest1, SelectedInfo dest2) {
		if (!hitWord(pt, rowCount, dest1)) {
			return false;
		}
		return convertWordRangeToSelectionInfo(dest1, dest2);
	}
	
	/**
	 * Find the word range hitted by given position, and return the index of the row containing the word.
	 * 
	 * @return -1 if no word is hitted, or the index of the row containing the word.
	 */
	private int findWord(CEBXStructureDocWrapper structureDocWrapper, int rowCount, float x, float y, Range dest) {
		// Get the index of the row hit.
		CommonRect rowRect = new CommonRect();
		int hitRow = getHitRowIndex(structureDocWrapper, rowCount, x, y, rowRect);
		if (hitRow == -1) return -1;
		
		// Get elements in the row.
		ArrayList<CxFlowElemInfo> elemsOfHitLine = getHitRowElems(structureDocWrapper, rowCount, hitRow);
		
		if (elemsOfHitLine == null) return -1;
		
		// Get the index of element hit
		int hitElemIndex = hitElement(elemsOfHitLine, x);
		if (hitElemIndex == -1) return -1;
		
		Range wordRange = new Range();
        WordGetterForReflow wordGetter = new WordGetterForReflow();
        if (!wordGetter.findWord(wordRange, elemsOfHitLine, hitElemIndex)) return -1;
        if (dest != null) wordRange.copyTo(dest);
		return hitRow;
	}
	
	/**
	 * Hit element in the given row.
	 * 
	 * @param elems
	 *            Shall be sorted non-decent by posX.
	 * @param x
	 * @return Index of the hit element in "elems", or -1 if not hit any.
	 */
	public int hitElement(ArrayList<CxFlowElemInfo> elems, float x) {
		// elems must be sorted by x. The result is the last visible element whose origin is at or
		// left of x. For example, origins 10, 20, 30 with x = 25 give index 1.
		if (elems == null || elems.isEmpty()) return -1;
		
		// Find the nearest post element.
		int postPos = -1;
		int n = elems.size();
		for (int idx = 0; idx < n; idx++) {
			CxFlowElemInfo e = elems.get(idx);
			// Only visible text elements can end the scan, but the backtrack below checks
			// visibility alone.
			if (e == null || !e.isTypeOfText() || !e.visible) continue;
			if (e.baselinepos.xpos > x) {
				postPos = idx;
				break;
			}
		}
		
		// No element lies left to x, just return -1.
		if (postPos == 0) return -1;

		// The element left to x is final visible element, if there is not any element right to x.
		// Otherwise, the element left to x is the (postPos - 1)-th element.
		int retPos = postPos == -1 ? elems.size() - 1 : postPos - 1;
		// Find the first element from retPos to 0, which is visible.
		int foreGoingVisible = getVisibleCharDesc(elems, retPos, 0);
		
		FloatSpan dest = new FloatSpan();
		if (!getCharPosition(elems, foreGoingVisible, dest, null)) {
			// The containment test runs only when no span could be computed. Once a span exists,
			// the element is returned even if x lies beyond its right edge.
			return dest.contains(x) ? foreGoingVisible : -1;
		} else {
			return foreGoingVisible;
		}
	}

	/**
	 * Get the start and end coordinate of the specified element.
	 * @param elems	Shall have at least one legal element. Shall be sorted by posX.
	 * @param index	Index of the specified element in "elems".
	 * @return false if any error found, otherwise true.
	 */
	private boolean getCharPosition(ArrayList<CxFlowElemInfo> elems, int index, FloatSpan dest, CommonRect rowRect) {
		// The span runs from this element's origin to the next element's origin. The last
		// element's right edge is estimated instead.
		if (!isAccessValid(elems, index)) return false; 
		dest.from = elems.get(index).getPosX();
		if (isAccessValid(elems, index + 1)) {
			dest.to = elems.get(index + 1).getPosX();
		} else {
			dest.to = getElemRightF(elems, index, rowRect);
		}
		return true;
	}
	
	private boolean isAccessValid(ArrayList<CxFlowElemInfo> elems, int index) {
		if (elems == null || elems.isEmpty()) return false;
		return index >= 0 && index < elems.size();
	}
	
	/**
	 * Find the first visible element from "from", and then barcktrack until "until". 
	 * @param from Inclusive
	 * @param until Inclusive
	 */
	private int getVisibleCharDesc(ArrayList<CxFlowElemInfo> elems, int from, int until) {
		if (elems == null || elems.isEmpty()) return -1;
		for (int i = from; i >= until; i--) {
			// Elements here must be non-null.
			if (elems.get(i).visible) {
				return i;
			}
		}
		return -1;
	}
	
	private ArrayList<CxFlowElemInfo> getHitRowElems(CEBXStructureDocWrapper structureDocWrapper, int rowCount, int hitRow) {
		if (hitRow == -1) return null;
		
		CommonRect rowRect = new CommonRect();
		CxFlowPosition rowPos = new CxFlowPosition();
		return GetRowElemInfo(structureDocWrapper, hitRow, rowRect, rowPos);
	}
	
	private ArrayList<CxFlowElemInfo> GetRowElemInfo(CEBXStructureDocWrapper structureDocWrapper, int rowIndex, CommonRect rowRect,
			CxFlowPosition rowPos) {
		// Copy before ClearFlowElemInfo so the returned list stays usable afterwards. The element
		// objects are shared, not copied.
		ArrayList<CxFlowElemInfo> elemsOfHitLine = shallowCopy(structureDocWrapper.GetRowElemInfo(rowIndex, rowRect, rowPos));
		structureDocWrapper.ClearFlowElemInfo();
		return elemsOfHitLine;
	}
	
	private ArrayList<CxFlowElemInfo> shallowCopy(ArrayList<CxFlowElemInfo> rowElemsInfo) {
		if (rowElemsInfo == null) return null;
		ArrayList<CxFlowElemInfo> ret = new ArrayList<CxFlowElemInfo>();
		for (CxFlowElemInfo e : rowElemsInfo) {
			ret.add(e);
		}
		return ret;
	}
	
	private int getHitRowIndex(CEBXStructureDocWrapper structureDocWrapper, int rowCount, float x, float y, CommonRect rowRect) { 
		// Get the index of the row hit.
		int hitRow = -1;
		// The first row containing the point wins. Rows whose bounds cannot be read are skipped.
		// rowRect is left holding the last bounds read.
		for (int i = 0; i < rowCount; i++) {
			if (getRowRect(structureDocWrapper, i, rowRect)) {
				if (rowRect.contains(x, y)) {
					hitRow = i;
					break;
				}
			}
		}
		return hitRow;
	}

	private boolean getRowRect(CEBXStructureDocWrapper structureDocWrapper, int row, CommonRect rowRect) {
		CxFlowPosition flowpos = new CxFlowPosition();
		return (structureDocWrapper.GetRowBounds(row, rowRect, flowpos));
	}
	
	/**
	 * tailElemIndex is inclusive. Both points are pushed a little right of the element origins so
	 * they fall inside the glyphs.
	 */
	private void fillPointPositions(ArrayList<CxFlowElemInfo> elemsOfHitLine, int headElemIndex, int tailElemIndex, FloatPoint startPos,
			FloatPoint endPos) {
		CxFlowElemInfo head = elemsOfHitLine.get(headElemIndex);
		CxFlowElemInfo tail = elemsOfHitLine.get(tailElemIndex);

		startPos.y = head.getPosY();
		startPos.x = getElemNonsideXCoord(elemsOfHitLine, headElemIndex);
		endPos.y = tail.getPosY();
		if (tailElemIndex > headElemIndex) {
			endPos.x = getElemNonsideXCoord(elemsOfHitLine, tailElemIndex);
		} else {
			// Considering only one word, we just choose the min pos.x of the
			// word's.
			endPos.x = getElemNonsideXCoord(elemsOfHitLine, headElemIndex);
		}
	}

	/**
	 * The result is the origin plus a quarter of the gap to the next origin. For origins 100 and
	 * 120, the width is 10 and the result is 105. The last element uses the previous gap, and a
	 * lone element gets origin + 1. The result is -1 for an empty list.
	 */
	private int getElemNonsideXCoord(ArrayList<CxFlowElemInfo> rowElemsInfo, int elemIndex) {
		if (rowElemsInfo == null || rowElemsInfo.isEmpty()) return -1;
		if (rowElemsInfo.size() == 1) {
			return (int) rowElemsInfo.get(elemIndex).getPosX() + 1;
		} else if (elemIndex == rowElemsInfo.size() - 1) {
			return (int) rowElemsInfo.get(elemIndex).getPosX() + (getElementWidth(rowElemsInfo, elemIndex - 1) >> 1);
		} else {
			return (int) rowElemsInfo.get(elemIndex).getPosX() + (getElementWidth(rowElemsInfo, elemIndex) >> 1);
		}
	}
	
	/**
	 * With rowRect null, a lone element ends at origin + 2, and the last element ends a quarter of
	 * the previous gap past its origin. A non-null rowRect uses the row's right edge instead.
	 */
	private float getElemRightF(ArrayList<CxFlowElemInfo> elemsOfHitLine, int elemIndex, CommonRect rowRect) {
		if (elemsOfHitLine.size() == 1) {
			return rowRect == null ? elemsOfHitLine.get(elemIndex).getPosX() + 2 : rowRect.right;
		} else if (elemIndex == elemsOfHitLine.size() - 1) {
			return rowRect == null ? (int) elemsOfHitLine.get(elemIndex).getPosX() + (getElementWidth(elemsOfHitLine, elemIndex - 1) >> 1)
					: rowRect.right;
		} else {
			return elemsOfHitLine.get(elemIndex).getPosX() + (getElementWidth(elemsOfHitLine, elemIndex) >> 1);
		}
	}
	
	/**
	 * The result is half the distance between two neighbouring origins, clamped to the last pair
	 * at the end of the list. For example, 100 and 120 give 10. The result is -1 for fewer than 2
	 * elements.
	 */
	private int getElementWidth(ArrayList<CxFlowElemInfo> elems, int elemIndex) {
		if (elems == null || elems.size() < 2) return -1;
		int
			elemIndex0 = elemIndex,
			elemIndex1 = elemIndex + 1;
		if (elemIndex1 >= elems.size()) {
			elemIndex1 = elems.size() - 1;
			elemIndex0 = elemIndex1 - 1;
		} else if (elemIndex0 < 0) {
			elemIndex0 = 0;
			elemIndex1 = 1;
		}
		return ((int) elems.get(elemIndex1).getPosX() - (int) elems.get(elemIndex0).getPosX()) / 2;
	}
	
	private boolean convertWordRangeToSelectionInfo(ReflowWordRange wordRange, SelectedInfo dest) {
		CxFlowPosition start = new CxFlowPosition();
		CxFlowPosition end = new CxFlowPosition();
		FloatPoint startPt = new FloatPoint();
		FloatPoint endPt = new FloatPoint();
		// hitRange.to is exclusive, so subtract 1 to get the inclusive tail element.
		fillPointPositions(wordRange.elems, wordRange.hitRange.from, wordRange.hitRange.to - 1, startPt, endPt);
		if (!getSelectionPos(startPt, endPt, start, end)) {
			return false;
		}
		getCapsulatedContent(start, end, dest);
		return true;
	}

	public void getCapsulatedContent(CxFlowPosition start, CxFlowPosition end, SelectedInfo dest) {
		dest.text = getCapsulatedText(start, end);
		dest.rects = getCapsulatedTextRects(start, end);
	}

	public String getCapsulatedText(CxFlowPosition start, CxFlowPosition end) {
		return getTextContent(start, end);
	}

	/**
	 * end is inclusive. At document end, exclusiveEnd cannot advance and stays equal to end.
	 */
	public ArrayList<CommonRect> getCapsulatedTextRects(CxFlowPosition start, CxFlowPosition end) {
		// GetElemRects takes a 1-past-the-end position as its second argument.
		CxFlowPosition exclusiveEnd = new CxFlowPosition(end.paraIndex, end.elemIndex);
		getNextFlowPosition(exclusiveEnd);
		
		ArrayList<CommonRect> rects = shallowClone(mStructDoc.GetElemRects(start, exclusiveEnd, 1));
		mStructDoc.ClearElemRect();
		
		return rects;
	}
	
	/**
	 * tailElemIndex is inclusive, so hitRange.to is stored one past it.
	 */
	private void fillWordRangeInfo(ArrayList<CxFlowElemInfo> elemsOfHitLine, int headElemIndex, int tailElemIndex, ReflowWordRange dest) {
		dest.head = elemsOfHitLine.get(headElemIndex);
		dest.tail = elemsOfHitLine.get(tailElemIndex);
		dest.hitRange.from = headElemIndex;
		dest.hitRange.to = tailElemIndex + 1;
	}
	
	private void fillWordRangeInfo(ArrayList<CxFlowElemInfo> elemsOfHitLine, Range wordRange, ReflowWordRange dest) {
		fillWordRangeInfo(elemsOfHitLine, wordRange.from, wordRange.to - 1, dest);
	}
	
	private ArrayList<CommonRect> shallowClone(ArrayList<CommonRect> src) {
		if (src == null) return null;
		ArrayList<CommonRect> ret = new ArrayList<CommonRect>();
		for (CommonRect e : src) {
			ret.add(e);
		}
		return ret;
	}
	
    /**
     * @param clearDestIfFailed If true, dest is guaranteed filled invalid data.
     * */
    public boolean getSelectedInfo(FloatPoint frontPos,
    		FloatPoint tailPos, SelectedInfo dest, boolean clearDestIfFailed) {
    	if (!isReady()) {
    		if (clearDestIfFailed) {
        		dest.clear();
        	}
    		return false;
    	}
    	
    	// Only a reversed vertical order is rejected here. A reversed order on the same line is
    	// caught by the ordering check in getSelectionPos.
    	if (frontPos.y > tailPos.y) {
    		if (clearDestIfFailed) {
        		dest.clear();
        	}
    		return false;
    	}
    	
		CxFlowPosition startFlowPos = new CxFlowPosition();
		CxFlowPosition endFlowPos = new CxFlowPosition();
    	if (!getSelectionPos(frontPos, tailPos, startFlowPos, endFlowPos)) {
    		if (clearDestIfFailed) {
        		dest.clear();
        	}
    		return false;
    	}
    	
    	SelectedInfo tmp = new SelectedInfo();
    	tmp.text = getTextContent(startFlowPos, endFlowPos);
    	tmp.rects = getCapsulatedTextRects(startFlowPos, endFlowPos);
    	tmp.copyTo(dest);
		
		return true;
    }
    
    private String getTextContent(CxFlowPosition startFlowPos, CxFlowPosition endFlowPos) {
    	// The end position is inclusive and GetTextContent takes a one-past-the-end position, so
    	// it is advanced by one first.
    	CxFlowPosition exclusiveEnd = new CxFlowPosition(endFlowPos.paraIndex, endFlowPos.elemIndex);
    	getNextFlowPosition(exclusiveEnd);
    	return mStructDoc.GetTextContent(startFlowPos, exclusiveEnd);
    }
	
	public boolean getSelectionPos(FloatPoint frontPos,
			FloatPoint tailPos, CxFlowPosition startFlowPos, CxFlowPosition endFlowPos) {
		return getSelectionPos(frontPos.x, frontPos.y, tailPos.x, tailPos.y, startFlowPos, endFlowPos);
	}
    
    /**
     * On success, endFlowPos is inclusive, which is the form getTextContent and
     * getCapsulatedTextRects expect. Returns false if the resulting start lies after the end.
     */
    public boolean getSelectionPos(float frontPosX, float frontPosY, 
    		float tailPosX, float tailPosY, CxFlowPosition startFlowPos,
			CxFlowPosition endFlowPos) {
    	if (!mStructDoc.GetSelectionPosition(frontPosX, frontPosY,
				tailPosX, tailPosY, startFlowPos, endFlowPos)) {
        	// If the first lookup fails, retry with the tail moved 1 unit up and left, so that a
        	// point lying exactly on an edge falls inside the content.
        	if (!mStructDoc.GetSelectionPosition(frontPosX, frontPosY,
    				tailPosX - 1, tailPosY - 1, startFlowPos, endFlowPos)) {
            	return false;
            }
        }
    	// Equal positions are returned as they are, without stepping back.
    	if (endFlowPos.equals(startFlowPos)) {
    		return CxFlowPosition.isEqualOrBefore(startFlowPos, endFlowPos);
    	} else if (endFlowPos.isDocBegin()) {
    		// No need to move one step backward.
    	} else {
    		// Move one step backward to get a valid end position.
    		if (!getPreviousFlowPosition(endFlowPos)) {
    			ReaderLog.e("ReflowCalculator", "false returned by GetPreviousFlowPosition.");
    			return false;
    		}
    	}
    	return CxFlowPosition.isEqualOrBefore(startFlowPos, endFlowPos);
    }
    
    private boolean getNextFlowPosition(CxFlowPosition pos) {
    	// Leaves pos unchanged and returns false at document end.
    	if (pos.isDocEnd()) return false;
    	if (!mStructDoc.GetNextFlowPosition(pos)) {
    		ReaderLog.e("ReflowCalculator", "false returned by GetNextFlowPosition when it is doc end, but it is told to go on...");
			return false;
    	}
    	return true;
    }
    
    private boolean getPreviousFlowPosition(CxFlowPosition pos) {
    	return mStructDoc.GetPreviousFlowPosition(pos);
    }
}
