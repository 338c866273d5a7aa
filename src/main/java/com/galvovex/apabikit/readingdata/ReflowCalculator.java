/*
 * Turns points in the logical layout of a reflowed document into flow positions, words, text and
 * element rectangles by querying the structure document wrapper in mStructDoc, which must be set
 * first (see isReady). Point-based selection goes through getSelectionPos, which yields an
 * inclusive end position; getTextContent and getCapsulatedTextRects then step a copy of that end
 * forward once, so the wrapper receives an exclusive end. Word hit-testing runs from row to
 * element to word: the row whose bounds hold the point is found, its elements are copied out of
 * the wrapper, the element under x is picked, and WordGetterForReflow widens it to a word range.
 */
package com.galvovex.apabikit.readingdata;

import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.readingdata.defs.ReflowWordRange;
import com.galvovex.apabikit.readingdata.defs.SelectedInfo;
import com.galvovex.apabikit.readingdatacmndef.FloatSpan;
import com.galvovex.apabikit.readingdatacmndef.Range;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.cebx.readingdata.WordGetterForReflow;
import com.galvovex.cebxkit.CEBXStructureDocWrapper;
import com.galvovex.cebxkit.CxFlowElemInfo;
import com.galvovex.cebxkit.CxFlowPosition;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

public class ReflowCalculator{
	
	/**
	 * Shared by every query; null until given to the constructor or setStructureDoc, and isReady
	 * reports whether it is set.
	 */
	private CEBXStructureDocWrapper mStructDoc = null;
	
	public ReflowCalculator(){
		// empty.
	}
	
	public ReflowCalculator(CEBXStructureDocWrapper structDoc){
		mStructDoc = structDoc;
	}
	
	public void setStructureDoc(CEBXStructureDocWrapper structDoc){
		mStructDoc = structDoc;
	}
	
	public boolean isReady(){
		return (mStructDoc != null);
	}
	
	public ArrayList<CommonRect> getSurroundedRects(CxFlowPosition start, CxFlowPosition end){
		return getCapsulatedTextRects(start, end);
	}
	
	/**
	 * Selects rows 0 to rowCount - 1: the top-left of the first row's bounds and the bottom-right
	 * of the last row's are turned into flow positions, and the content between them is read.
	 * Returns false without touching dest when not ready, when rowCount is not positive, or when
	 * bounds or positions can't be got; dest is cleared only when the read content is invalid and
	 * cleanDestIfFailed is set.
	 */
	public boolean getAllContents(int rowCount, SelectedInfo dest, boolean cleanDestIfFailed){
		if (!isReady() || (rowCount <= 0))
			return false;
		
		CommonRect rowRect = new CommonRect();
		CxFlowPosition flowpos = new CxFlowPosition();
		if (!mStructDoc.GetRowBounds(0, rowRect, flowpos))
			return false;
		
		float startX = rowRect.left;
		float startY = rowRect.top;
		if (rowCount == 1){
			// first row always can be got:
			// so it means there is only one row(and may have no content there).
			// (no need to hit word and convert text rect back to document logic rect, just use the rect of this row as a approximate value.)
		}
		else {
			if (!mStructDoc.GetRowBounds(rowCount - 1, rowRect, flowpos))
				return false;
		}
		
		// One unit in from the right and bottom edges keeps the end point inside the row, e.g. a
		// row spanning 0 to 200 gives endX 199.
		float endX = rowRect.right - 1.f;	
		float endY = rowRect.bottom - 1.f;	
		
		CxFlowPosition startFlowPos = new CxFlowPosition();
		CxFlowPosition endFlowPos = new CxFlowPosition();
		if (!getSelectionPos(startX, startY, endX, endY, startFlowPos, endFlowPos))
			return false;
		
		// Content goes to a temporary first, so dest keeps its old value when the result is
		// invalid.
		SelectedInfo tmp = new SelectedInfo();
		getCapsulatedContent(startFlowPos, endFlowPos, tmp);
		if ( !tmp.isValid() ){
			if (cleanDestIfFailed)
				dest.clear();
			return false;
		}
		tmp.copyTo(dest);
		return true;
	}

	/**
	 * Fills dest with the hit row's elements, the word's head and tail elements and its half-open
	 * element range, or returns false when no row, element or word is found. The row's elements
	 * are fetched again here because findWord hands back only the row index and the range.
	 */
	public boolean hitWord(FloatPoint pt, int rowCount, ReflowWordRange dest) {
		Range range = new Range();
		int hitRow = findWord(mStructDoc, rowCount, pt.x, pt.y, range);
		if (hitRow == -1) {
			return false;
		} else {
			dest.elems = getHitRowElems(mStructDoc, rowCount, hitRow);
			fillWordRangeInfo(dest.elems, range, dest);
			dest.rowIndex = hitRow;
		}
		return true;
	}

	/**
	 * Same hit test, then the word range is turned into flow positions and its text and rects are
	 * read into dest.
	 */
	public boolean hitWord(FloatPoint pt, int rowCount, SelectedInfo dest) {
		ReflowWordRange wordRange = new ReflowWordRange();
		if (!hitWord(pt, rowCount, wordRange))
			return false;
		return convertWordRangeToSelectionInfo(wordRange, dest);
	}

	public boolean hitWord(FloatPoint pt, int rowCount, ReflowWordRange dest1, SelectedInfo dest2) {
		if (!hitWord(pt, rowCount, dest1))
			return false;
		return convertWordRangeToSelectionInfo(dest1, dest2);
	}

	/**
	 * Returns the hit row index and copies the word's element range into dest when dest is not
	 * null, or returns -1 if any stage fails.
	 */
	private int findWord(CEBXStructureDocWrapper structureDocWrapper, int rowCount, 
			float x, float y, Range dest) {
		// get hit row
		CommonRect rowRect = new CommonRect();	// no need if only hit test on word.
		int hitRow = getHitRowIndex(structureDocWrapper, rowCount, x, y, rowRect);
		if (hitRow == -1)
			return -1;
		
		// get elems of hit row
		ArrayList<CxFlowElemInfo> elemsOfHitLine = 
			getHitRowElems(structureDocWrapper, rowCount, hitRow);
		if (elemsOfHitLine == null)
			return -1;
		
		// get hit element
		int hitElemIndex = hitElement(elemsOfHitLine, x);
		if (hitElemIndex == -1)
			return -1;
		
		// find beginning/ending element for the word which contains the hit element.
		// 	( from the beginning to hitted element, zero to rowElemCount - 1, in logic dimension )
		WordGetterForReflow wordGetter = new WordGetterForReflow();
		Range wordRange = new Range();		
		if (!wordGetter.findWord(wordRange, elemsOfHitLine, hitElemIndex))
			return -1;
		
		if (dest != null) {
			wordRange.copyTo(dest);
		}
		return hitRow;	// no error; return hitRow for further use.
	}

	/**
	 * Returns the index of the element under x, or -1. The first visible text element whose
	 * baseline x lies right of x marks the boundary; the element before it is the candidate, or
	 * the last element when none lies to the right. E.g. baselines at 10, 20, 30: x = 25 gives 1,
	 * x = 35 gives 2, x = 5 gives -1. The candidate then walks back to the nearest visible
	 * element.
	 */
	public int hitElement(ArrayList<CxFlowElemInfo> elems, float x){
		if (elems == null || elems.isEmpty())
			return -1;
		
		int postPos = -1;		
		int n = elems.size();
		for (int j = 0; j < n; ++j) {
			CxFlowElemInfo e = elems.get(j);
			if (e != null && e.isTypeOfText() && e.visible) {	// word means text element; image is not word elem.
				if ((float)e.baselinepos.xpos > x) {
					postPos = j;
					break;
				}
			}
		}

		if (postPos == 0) // hit points to the left of the first char. shouldn't go on.
			return -1;
		
		int retPos;
		if (postPos == -1) 
			retPos = elems.size() - 1;
		else {
			retPos = postPos - 1;
		}

		int foreGoingVisible = getVisibleCharDesc(elems, retPos, 0);
		
		// the element is accepted when its span can be determined;
		// otherwise only if the hit point lies in the (default) span.
		FloatSpan dest = new FloatSpan();
		int ret = -1;
		// rowRect is null here, so getCharPosition succeeds for any in-range index; the contains
		// check runs only when no visible element was found.
		if (!getCharPosition(elems, foreGoingVisible, dest, null)) {
			if (dest.contains(x)) {
				ret = foreGoingVisible;
			}
		} else {
			ret = foreGoingVisible;
		}
		
		return ret;
	}
	
	
	
	/**
	 * Span of one element on x: from its own x to the next element's x, or for the last element an
	 * estimated right edge from getElemRightF. Returns false for an out-of-range index, leaving
	 * dest untouched.
	 */
	private boolean getCharPosition(ArrayList<CxFlowElemInfo> elems,
			int index,
			FloatSpan dest,
			CommonRect rowRect){
		if (!isAccessValid(elems, index))
			return false;
		
		dest.from = elems.get(index).getPosX();
		
		if (isAccessValid(elems, index + 1)) {
			dest.to = elems.get(index+1).getPosX();
		} else {
			dest.to = getElemRightF(elems, index, rowRect);
		}
		
		return true;
	}
	
	private boolean isAccessValid(ArrayList<CxFlowElemInfo> elems, int index){
		boolean result = false;
		if (elems == null || elems.isEmpty())
			return result;
		
		result = (index >= 0) && (index < elems.size());
		
		return result;
	}
	
	/**
	 * Walks down from index from to until, both inclusive, and returns the first visible element's
	 * index or -1; from must be below elems.size().
	 */
	private int getVisibleCharDesc(ArrayList<CxFlowElemInfo> elems, int from, int until){
		if (elems == null || elems.isEmpty())
			return -1;
		
		for (int i = from; i >= until; --i) {
			if (elems.get(i).visible)
				return i;
		}
		return -1;
	}

	private ArrayList<CxFlowElemInfo> getHitRowElems(
			CEBXStructureDocWrapper structureDocWrapper,
			int rowCount, 
			int hitRow) {
		if (hitRow == -1)
			return null;
		
		CommonRect rowRect = new CommonRect(); // dummy
		CxFlowPosition rowPos = new CxFlowPosition(); // dummy
		return GetRowElemInfo(structureDocWrapper, hitRow, rowRect, rowPos);
	}

	 private ArrayList<CxFlowElemInfo> GetRowElemInfo(
			CEBXStructureDocWrapper structureDocWrapper,
			int rowIndex, CommonRect rowRect, CxFlowPosition rowPos) {
		 // note that for documents with horizontal word-arrangement
		 // this is done on the fly -
		 // so the callee has to do a shallow copy of data
		 // before any following action (such as GetElemRect(), etc.):
		 // otherwise data retrieved would most possibly be invalid
		 // - though this is totally the shifting of problem
		 // (sometimes so called problem itself can't be avoided).
		 // so here do a shallow copy:
		 ArrayList<CxFlowElemInfo> elemsOfHitLine = shallowCopy(
		 		structureDocWrapper.GetRowElemInfo(rowIndex, rowRect, rowPos));
		 // free memory:
		 structureDocWrapper.ClearFlowElemInfo();
		 return elemsOfHitLine; 
	 }

	/**
	 * New list holding the same element objects; null stays null.
	 */
	private ArrayList<CxFlowElemInfo> shallowCopy(
			ArrayList<CxFlowElemInfo> rowElemsInfo) {
		if (rowElemsInfo == null)
			return null;
		ArrayList<CxFlowElemInfo> ret = new ArrayList<CxFlowElemInfo>();
		for (CxFlowElemInfo e : rowElemsInfo) {
			ret.add(e);
		}
		return ret;
	}

	/**
	 * Linear scan returning the first row whose bounds contain the point, or -1; rows whose bounds
	 * can't be got are skipped, and rowRect is left holding the last bounds fetched.
	 */
	private int getHitRowIndex(
			 CEBXStructureDocWrapper structureDocWrapper,
			int rowCount, float x, float y, CommonRect rowRect) {
		int hitRow = -1;
		for (int i = 0; i < rowCount; ++i) {
			if (getRowRect(structureDocWrapper, i, rowRect)) {
				if (rowRect.contains(x, y)) {
					hitRow = i;
					break;
				}
			}
		}
		return hitRow;
	}

	private boolean getRowRect(
			CEBXStructureDocWrapper structureDocWrapper,
			int row, 
			CommonRect rowRect) {
		CxFlowPosition flowpos = new CxFlowPosition();
		return structureDocWrapper.GetRowBounds(row, rowRect, flowpos);
	}

	/**
	 * Picks a point just inside the head element and one inside the tail, away from their left
	 * edges, so the wrapper maps each into its element. When the tail is not after the head, the
	 * end x reuses the head's x.
	 */
	private void fillPointPositions(ArrayList<CxFlowElemInfo> elemsOfHitLine,
			int headElemIndex, int tailElemIndex, FloatPoint startPos,
			FloatPoint endPos) {
		CxFlowElemInfo head = elemsOfHitLine.get(headElemIndex);
		CxFlowElemInfo tail = elemsOfHitLine.get(tailElemIndex);
		startPos.y = head.getPosY();
		startPos.x = getElemNonsideXCoord(elemsOfHitLine, headElemIndex);
		endPos.y = tail.getPosY();
		if (tailElemIndex > headElemIndex) {
			endPos.x = getElemNonsideXCoord(elemsOfHitLine, tailElemIndex);
		} else {
			endPos.x = getElemNonsideXCoord(elemsOfHitLine, headElemIndex);
		}
	}

	/**
	 * X a little right of the element's left edge, as an int: posX plus half of getElementWidth.
	 * E.g. elements at x 10 and 20 give width (20 - 10) / 2 = 5, 5 >> 1 = 2, so 12. The last
	 * element borrows the width of the pair before it; a lone element, having no pair, gets posX +
	 * 1.
	 */
	private int getElemNonsideXCoord(ArrayList<CxFlowElemInfo> elems,
			int elemIndex) {
		if (elems == null || elems.isEmpty())
			return -1;
		
		if (elems.size() == 1)
			return (int) elems.get(elemIndex).getPosX() + 1; //1: a little bit after
		else if (elemIndex == (elems.size()  - 1) )
			return (int)elems.get(elemIndex).getPosX() + (
					getElementWidth(elems, elemIndex - 1) >> 1);
		else
			return (int)elems.get(elemIndex).getPosX() + (
					getElementWidth(elems, elemIndex) >> 1
					);
	}
	
	/**
	 * Estimated right edge of an element. For the last or only element the row's right edge is
	 * used when rowRect is given, else posX + 2 for a lone element or posX plus half the last
	 * pair's width; other elements get posX plus half their own width.
	 */
	private float getElemRightF(ArrayList<CxFlowElemInfo> elems, int elemIndex, CommonRect rowRect){
		if (elems.size() == 1)
			return (rowRect == null) ? elems.get(elemIndex).getPosX() + 2.f : rowRect.right;
		else if (elemIndex == (elems.size() - 1))
			return (rowRect == null) ? (int)elems.get(elemIndex).getPosX() + (
					getElementWidth(elems, elemIndex - 1) >> 1) : rowRect.right ;
		else
			return elems.get(elemIndex).getPosX() + (
					getElementWidth(elems, elemIndex) >> 1
					);
	}
	
	/**
	 * Half the x gap between an element and the next, clamped to the last pair at the end and to
	 * the first pair below zero; -1 with fewer than two elements. Both positions are truncated to
	 * int before subtracting.
	 */
	private int getElementWidth(ArrayList<CxFlowElemInfo> elems, int elemIndex){
		if (elems == null || elems.size() < 2)
			return -1;
		
		int elemIndex0 = elemIndex;
		int elemIndex1 = elemIndex + 1;
		if (elemIndex1 >= elems.size()) {
			elemIndex1 = elems.size() - 1;
			elemIndex0 = elemIndex1 - 1;	
		} else if (elemIndex0 < 0) {
			elemIndex0 = 0;
			elemIndex1 = 1;
		}
		
		return ((int) elems.get(elemIndex1).getPosX() - (int) elems.get(elemIndex0)
				.getPosX()) / 2;
	}
	
	/**
	 * Maps points inside the word's head and tail to flow positions, then reads text and rects
	 * into dest; false when the points can't be mapped.
	 */
	private boolean convertWordRangeToSelectionInfo(ReflowWordRange wordRange, SelectedInfo dest) {
		CxFlowPosition start = new CxFlowPosition();
		CxFlowPosition end = new CxFlowPosition();
		FloatPoint startPt = new FloatPoint();
		FloatPoint endPt = new FloatPoint();
		fillPointPositions(wordRange.elems,
				wordRange.hitRange.from ,
				wordRange.hitRange.to - 1,	// hit range is half-open [from, to): minus 1 to get the inclusive end.
				startPt, endPt);	

		if (!getSelectionPos(startPt, endPt, start, end))
			return false;
		
		getCapsulatedContent(start, end, dest);
		return true;
	}
	
	public void getCapsulatedContent(CxFlowPosition start, CxFlowPosition end, SelectedInfo dest){
		dest.text = getCapsulatedText(start, end);
		dest.rects = getCapsulatedTextRects(start, end);
	}
	
	public String getCapsulatedText(CxFlowPosition start, CxFlowPosition end) {
		return getTextContent(start, end);
	}
	
	public ArrayList<CommonRect> getCapsulatedTextRects(CxFlowPosition start, CxFlowPosition end){
		// Works on a copy so the caller's end is not changed; at the document end the copy stays
		// where it is.
		CxFlowPosition exclusiveEnd = new CxFlowPosition(end.paraIndex, end.elemIndex /*no +1 here*/);
		getNextFlowPosition(exclusiveEnd);	// for exclusive determination
		// The wrapper's list is copied into a new list before ClearElemRect is called, as
		// GetRowElemInfo does for row elements.
		ArrayList<CommonRect> rects = shallowClone(mStructDoc.GetElemRects(start,
				exclusiveEnd, 1));	// 1: logic layout
		// free memory:
		mStructDoc.ClearElemRect();
		return rects;
	}

	private void fillWordRangeInfo(ArrayList<CxFlowElemInfo> elemsOfHitLine,
			int headElemIndex, int tailElemIndex, ReflowWordRange dest) {
		dest.head = elemsOfHitLine.get(headElemIndex);
		dest.tail = elemsOfHitLine.get(tailElemIndex);
		dest.hitRange.from = headElemIndex;
		dest.hitRange.to = tailElemIndex + 1;
		// e.g.:
		//[0, 3) tailIndex == 2
		//[3, 6) tailIndex == 5
	}
	
	private void fillWordRangeInfo(ArrayList<CxFlowElemInfo> elemsOfHitLine,
			Range wordRange, ReflowWordRange dest) {
		fillWordRangeInfo(elemsOfHitLine, wordRange.from, wordRange.to - 1, dest);
	}

	private ArrayList<CommonRect> shallowClone(ArrayList<CommonRect> src) {
		if (src == null)
			return null;
		ArrayList<CommonRect> ret = new ArrayList<CommonRect>();
		for (CommonRect e : src)	{
			ret.add(e);
		}
		return ret;
	}

	/**
	 * Reads text and rects between two points into dest. Fails when not ready, when the front
	 * point lies below the tail point, or when the points can't be mapped; points on one row are
	 * not ordered here, but getSelectionPos rejects a start after the end. dest is cleared on
	 * failure only if clearDestIfFailed is set.
	 */
	public boolean getSelectedInfo(FloatPoint frontPos, FloatPoint tailPos, SelectedInfo dest, boolean clearDestIfFailed){		
		if (!isReady() ){
			if (clearDestIfFailed)
				dest.clear();
			return false;
		}
		
		if (frontPos.y > tailPos.y ){
			if (clearDestIfFailed)
				dest.clear();
			return false;
		}
		
		CxFlowPosition startFlowPos = new CxFlowPosition();
		CxFlowPosition endFlowPos = new CxFlowPosition();
		if (!getSelectionPos(frontPos, tailPos, startFlowPos, endFlowPos) ){
			if (clearDestIfFailed)
				dest.clear();
			return false;
		}
				
		SelectedInfo tmp = new SelectedInfo();
		tmp.text = getTextContent(startFlowPos, endFlowPos);
		tmp.rects = getCapsulatedTextRects(startFlowPos, endFlowPos);
		tmp.copyTo(dest);
		return true;
	}

	private String getTextContent(CxFlowPosition startFlowPos,
			CxFlowPosition endFlowPos) {
		CxFlowPosition exclusiveEnd = new CxFlowPosition(endFlowPos.paraIndex, endFlowPos.elemIndex /*no +1 here*/);
		getNextFlowPosition(exclusiveEnd); 	// for exclusive determination
		return mStructDoc.GetTextContent(startFlowPos, exclusiveEnd);
	}
	
	public boolean getSelectionPos(FloatPoint frontPos, FloatPoint tailPos, CxFlowPosition startFlowPos, CxFlowPosition endFlowPos){
		return getSelectionPos(frontPos.x, frontPos.y, tailPos.x, tailPos.y, startFlowPos, endFlowPos);
	}
	
	/**
	 * Maps two points to flow positions with an inclusive end. A failed first try is retried once
	 * with the tail point moved one unit up and left. Returns whether start is at or before end.
	 */
	public boolean getSelectionPos(float frontPosX, float frontPosY, 
			float tailPosX, float tailPosY, 
			CxFlowPosition startFlowPos, CxFlowPosition endFlowPos){

		if (!mStructDoc.GetSelectionPosition(frontPosX, frontPosY, tailPosX, tailPosY,
				startFlowPos, endFlowPos)) {
			// if the first try fails, then try this in conjunction with the
			// following test
			if (!mStructDoc.GetSelectionPosition(
					frontPosX, frontPosY, tailPosX - 1.0f,
					tailPosY - 1.0f, startFlowPos, endFlowPos)) {
				return false;
			}
		}
		
		// Equal positions are kept as they are, without the step back below.
		if (	endFlowPos.equals(startFlowPos)){
			return CxFlowPosition.isEqualOrBefore(startFlowPos, endFlowPos);
		}
		
		// The wrapper's end is stepped back one position so it names the last element;
		// getTextContent and getCapsulatedTextRects step it forward again.
		if (!endFlowPos.isDocBegin() ){
			// go back to include the last character as well if the endFlowPos is not the document beginning
			if ( !getPreviousFlowPosition(endFlowPos) ){
				ReaderLog.e("ReflowCalculator", "false returned by GetPreviousFlowPosition.");
				return false;
			}
		}
		return CxFlowPosition.isEqualOrBefore(startFlowPos, endFlowPos);
	}
	
	/**
	 * Advances pos in place; at the document end it is left unchanged and false is returned. The
	 * callers here ignore the result.
	 */
	private boolean getNextFlowPosition(CxFlowPosition pos){
		if (pos.isDocEnd())
			return false;
		if ( !mStructDoc.GetNextFlowPosition(pos) ){
			ReaderLog.e("ReflowCalculator","false returned by GetNextFlowPosition when it is doc end, but it is told to go on...");
			return false;
		}
		return true;
	}
	
	private boolean getPreviousFlowPosition(CxFlowPosition pos){
		return mStructDoc.GetPreviousFlowPosition(pos);
	}
}
