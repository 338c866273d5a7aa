/*
 * Keeps a text selection on one laid-out page and draws it. Selected rectangles and handle
 * positions are stored in client coordinates, meaning layout coordinates plus the top and left
 * margins, while every query to LayoutHolder uses layout coordinates, so points are moved between
 * the two with addMargins and stripMargins. A caller first feeds layout and page text through
 * onLayoutInfoChanged, onFontSizeChanged or onRotated, then selects with hitTextRange, selectAll,
 * select or the moveHandle methods, and reads the result with getSelectedContent. The two handles,
 * mSelectedRange and mRectsOfSelected are updated together, and the magnifier is centred on
 * whichever handle hitHandle last activated.
 */
package com.galvovex.apabi.reader.view.txt.selection;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.galvovex.apabi.domain.Size;
import com.galvovex.apabi.reader.common.HitStatus;
import com.galvovex.apabi.reader.view.Magnifiable;
import com.galvovex.apabi.reader.view.ReadingViewGestureListener;
import com.galvovex.apabi.reader.view.ViewExtraDrawer;
import com.galvovex.apabi.reader.view.common.GraphicDefaults;
import com.galvovex.apabi.reader.view.common.Offset;
import com.galvovex.apabi.reader.view.readingdatacmndef.Range;
import com.galvovex.apabi.reader.view.readingdatacmndef.SelectionHandle;
import com.galvovex.apabi.util.Magnifier;
import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.mercury.MpLineInfo;
import com.galvovex.mercury.SimpleBlockLayoutEnumeratorWrapper;

import java.util.ArrayList;
import java.util.List;

public class ContentSelector implements ViewExtraDrawer {

	/**
	 * Answers every geometry and hit-test question in layout coordinates, without margins; handles
	 * reach it through the parent reference passed to their methods.
	 */
	private LayoutHolder mLayoutHolder = new LayoutHolder();
	
	//maintenance PageData
	private String mContent = "";

	
	/**
	 * A hit location as a line index plus a char index; -1 in either field means unset.
	 */
	static class PositionInfo {
		int lineIndex = -1; // on current page
		int charIndex = -1; // global position on current page
		
		public PositionInfo() {		
		}
		
		public PositionInfo(PositionInfo posInfo) {
			lineIndex = posInfo.lineIndex;
			charIndex = posInfo.charIndex;
		}

		boolean isValid() {
			return lineIndex != -1 && charIndex != -1;
		}
		
		/**
		 * 
		 * @param p1,
		 * @param p2
		 * @return if p1<p2, return -1. if p1==p2, return 0. if p1>p2, return 1.
		 */
		public static int compare(PositionInfo p1, PositionInfo p2) {
			if (p1.lineIndex < p2.lineIndex) {
				return -1;
			} else if (p1.lineIndex > p2.lineIndex) {
				return 1;
			} else { // on same line
				int offset = p1.charIndex - p2.charIndex;
				if (offset < 0) {
					return -1;
				}
				if (offset == 0) {
					return 0;
				}
				return 1;
			}
		}
		
		public boolean equals(Object obj) {
			if(obj==null) {
				return false;
			}
			
			if(!(obj instanceof PositionInfo)) {
				return false;
			}
			
			PositionInfo o = (PositionInfo)obj;
			// Requires the other object to be valid, so two unset infos never compare equal; the
			// handles' consistency checks therefore fail when both lookups miss.
			return o.isValid() && o.charIndex==charIndex && o.lineIndex==lineIndex;
		}
		
		public int hashCode() {
			// Uses only charIndex, which is consistent with equals because equal infos share
			// charIndex.
			return charIndex;
		}
	}

	
	/**
	 * Common base of both handles: remembers the margins it was placed with, so its
	 * client-coordinate points can be turned back into layout coordinates, and holds the char
	 * under it in posInfo.
	 */
	static abstract class Handle extends SelectionHandle {
		int leftMargin = 0;
		int topMargin = 0;
		PositionInfo posInfo = new PositionInfo();

		/**
		 * Only records the current margins; subclasses set x, top and bottom and then derive
		 * posInfo.
		 */
		public boolean setHandlePosition(Rect rect, boolean marginsAccounted,
				ContentSelector parent) {
			leftMargin = parent.mLeftMargin;
			topMargin = parent.mTopMargin;
			return true;
		}

		/**
		 * Checks both indices, then takes the line's vertical extent and shifts it by the top
		 * margin; x is left for the subclass to set.
		 */
		public boolean setHandlePosition(int charIndex, int lineIndex,
				ContentSelector parent) {
			leftMargin = parent.mLeftMargin;
			topMargin = parent.mTopMargin;

			if (!parent.mLayoutHolder.isCharIndexInRange(charIndex)) {
				ReaderLog.e("ContentSelector", "char index not in range!");
				return false;
			}

			if(!parent.mLayoutHolder.isLineIndexInRange(lineIndex)) {
				ReaderLog.e("ContentSelector", "char is in range , but line index is not in range?");
				return false;
			}
			top = parent.mLayoutHolder.getTopOfLine(lineIndex);
			bottom = parent.mLayoutHolder.getBottomOfLine(lineIndex);
			top += parent.mTopMargin;
			bottom += parent.mTopMargin;
			
			return true;
		}

		public PositionInfo getCharPosInfo() {
			return posInfo;
		}
		
		public void draw(Canvas canvas, Rect screenRect){
			if(!isValid())
				return;
			Paint paint = new Paint();
			paint.setColor(Color.GREEN);
			canvas.drawLine(x, top, x, bottom, paint);
		}
		
		// Give out box-border ,in client rectangular coordinate system
		@Override
		public Rect getBoundingBox() {
			// Pads the handle by 60 px on each side: x=100, top=50, bottom=80 gives left 40, top
			// -10, right 160, bottom 140.
			Rect ret = new Rect();
			ret.left = x - 60;
			ret.right = x + 60;
			ret.top = top - 60;
			ret.bottom = bottom + 60;

			return ret;
		}
		
		/**
		 * With withMargin false the recorded margins are subtracted, which yields layout
		 * coordinates for LayoutHolder queries.
		 */
		public Point getTop(boolean withMargin) {
			return withMargin ? new Point(x, top) : new Point(x
					- leftMargin, top - topMargin);
		}

		public Point getBottom(boolean withMargin) {
			return withMargin ? new Point(x, bottom) : new Point(x
					- leftMargin, bottom - topMargin);
		}

		public Point getMiddle(boolean withMargin) {
			// The shift halves the sum rounding down, so top 50 and bottom 81 give 65.
			int mid = (top + bottom) >> 1;
			return withMargin ? new Point(x, mid) : new Point(x
					- leftMargin, mid - topMargin);
		}

		protected int getVerMid() {
			return (top + bottom) >> 1;
		}

		/**
		 * Margins move even for an invalid handle, but coordinates only move when the handle is
		 * valid, since an unset handle has no meaningful position to shift.
		 */
		private void shift(int dx, int dy) {
			leftMargin += dx;
			topMargin += dy;
			if (!isValid())
				return;
			x += dx;
			top += dy;
			bottom += dy;
		}

		/**
		 * Fills posInfo by a coordinate hit test in layout coordinates; success means hitCharTest
		 * did not return -1.
		 */
		protected boolean setCharPosInfo(Point pt, ContentSelector parent) {
			return parent.mLayoutHolder.hitCharTest(pt, posInfo) != -1;
		}

		protected boolean setCharPosInfo(int x, int y, ContentSelector parent) {
			return parent.mLayoutHolder.hitCharTest(new Point(x, y), posInfo) != -1;
		}

		/**
		 * Fills posInfo from an index instead of a point; fails when no line holds the char.
		 */
		protected boolean setCharPosInfo(int charIndex, ContentSelector parent) {
			posInfo.lineIndex = parent.mLayoutHolder.getLineContainingChar(charIndex);
			posInfo.charIndex = charIndex;
			return posInfo.lineIndex != -1;
		}
	}

	
	/**
	 * Sits at the left edge of the first selected rect or first selected char.
	 */
	static class FrontHandle extends ContentSelector.Handle {
		@Override
		public boolean setHandlePosition(Rect rect, boolean marginsAccounted,
				ContentSelector parent) {
			super.setHandlePosition(rect, marginsAccounted, parent);
			if (marginsAccounted) {
				x = rect.left;
				top = rect.top;
				bottom = rect.bottom;
			} else {
				x = rect.left + leftMargin;
				top = rect.top + topMargin;
				bottom = rect.bottom + topMargin;
			}

			// Probes 1 px right of the left edge at mid-height so the hit lands inside the first
			// selected char rather than on the boundary with the char before it.
			return setCharPosInfo(this.x + 1 - this.leftMargin, getVerMid()
					- this.topMargin, parent);
		}

		public boolean setHandlePosition(int charIndex, int lineIndex,
				ContentSelector parent) {
			if (!super.setHandlePosition(charIndex, lineIndex, parent))
				return false;

			// -1 marks a char whose start could not be found; the margin is added only after this
			// check.
			x = parent.mLayoutHolder.getStartPosOfChar(charIndex);
			if(x==-1)
				return false;
			x += parent.mLeftMargin;
			
			// update posInfo
			setCharPosInfo(x + 1 - leftMargin, getVerMid() - topMargin, parent);
			PositionInfo tmpInfo = new PositionInfo(posInfo);

			//calculate again
			setCharPosInfo(charIndex,parent);
			
			if(!tmpInfo.equals(posInfo))	{
				ReaderLog.e("ContentSelector", "program error in setHandlePosition");
				return false;
			}

			return posInfo.isValid();
		}

		@Override
		public void draw(Canvas canvas, Rect screenRect) {
			if(!this.isValid())
				return;
			super.drawFrontHandle(canvas, null, screenRect);
		}
	}
	
	/**
	 * Sits at the right edge of the last selected rect or last selected char.
	 */
	static class TailHandle extends ContentSelector.Handle {
		@Override
		public boolean setHandlePosition(Rect rect, boolean marginsAccounted,
				ContentSelector parent) {
			super.setHandlePosition(rect, marginsAccounted, parent);
			if (marginsAccounted) {
				x = rect.right;
				top = rect.top;
				bottom = rect.bottom;
			} else {
				x = rect.right + leftMargin;
				top = rect.top + topMargin;
				bottom = rect.bottom + topMargin;
			}

			// Probes 1 px left of the right edge so the hit falls inside the last selected char,
			// not the one after it.
			return setCharPosInfo(new Point(x - 1 - leftMargin,
					getVerMid() - topMargin), parent);
		}

		public boolean setHandlePosition(int charIndex, int lineIndex,
				ContentSelector parent) {
			if (!super.setHandlePosition(charIndex, lineIndex, parent))
				return false;

			x = parent.mLayoutHolder.getRightPosOfChar(charIndex);
			// A right edge of 0 is treated as a failed lookup.
			if(x==0)
				return false;
			x += parent.mLeftMargin;

			setCharPosInfo(x - 1 - leftMargin, getVerMid() - topMargin, parent);
			PositionInfo tmpInfo = new PositionInfo(posInfo);

			//calculate again
			setCharPosInfo(charIndex,parent);

			if(!tmpInfo.equals(posInfo))	{
				ReaderLog.e("ContentSelector", "program error ---------");
				return false;
			}
			return posInfo.isValid();
		}

		@Override
		public void draw(Canvas canvas, Rect screenRect) {
			if(!this.isValid())
				return;
			super.drawTailHandle(canvas, null, screenRect);
		}
	}

	/**************************************************************************
	 * 
	 * 
	 *         Public Interface
	 * 
	 * 
	 **************************************************************************/
	public ContentSelector(Size contentRect, int topMargin, int leftMargin, int fontWidth) {
		// Margins are stored as given; the content size and font width go to LayoutHolder.
		mLayoutHolder.setContentRect(contentRect);
		mTopMargin = topMargin;
		mLeftMargin = leftMargin;
		mLayoutHolder.setFontSize(fontWidth);
	}
	
	public void reInit(Size contentRect, int topMargin, int leftMargin, int fontWidth) {
		unSelect(); //should do this, otherwise rects can not be moved
		
		// New margins are stored directly rather than applied as deltas, so no stored rect or
		// handle is moved to match them.
		mLayoutHolder.setContentRect(contentRect);
		mTopMargin = topMargin;
		mLeftMargin = leftMargin;
		mLayoutHolder.setFontSize(fontWidth);
	}

	public int getTopMargin() {
		return mTopMargin;
	}

	public int getLeftMargin() {
		return this.mLeftMargin;
	}
	
	public int getFontWidth() {
		return mLayoutHolder.getFontSize();
	}

	public void setSelectionAnchor(Bitmap bmp) {
		// Both handles get the same anchor bitmap, which is why isAnchorBmpSet checks only the
		// front one.
		mFrontHandle.setAnchorBmp(bmp);
		mTailHandle.setAnchorBmp(bmp);
	}

	public boolean isAnchorBmpSet() {
		return mFrontHandle.isAnchorBmpSet();
	}

	public boolean onFontSizeChanged(SimpleBlockLayoutEnumeratorWrapper enumerator,
			String pageText, int fontWidth) {
	
		// The font size is stored before the layout refresh so the refresh sees it.
		mLayoutHolder.setFontSize(fontWidth);
		
		return onLayoutInfoChanged(enumerator, pageText);
	}

	public void setFontSize(int fontSize) {
		mLayoutHolder.setFontSize(fontSize);
	}

	public boolean onRotated(Size contentRect, SimpleBlockLayoutEnumeratorWrapper enumerator,
			String pageText) {
		
		mLayoutHolder.setContentRect(contentRect);

		return onLayoutInfoChanged(enumerator, pageText);
	}

	public boolean onLayoutInfoChanged(SimpleBlockLayoutEnumeratorWrapper enumerator,
			String pageText) {
		// Copying the text first means mContent is cut to the new char count before LayoutHolder
		// takes the new layout.
		backupPageText(enumerator, pageText);
		
		return mLayoutHolder.onLayoutInfoChanged(enumerator);
	}
	
	//caller should detect empty
	public boolean hitTextRange(Point pt, boolean marginAccounted) {	
		
		// Strips margins from the caller's point in place, so pt is left in layout coordinates
		// after the call.
		if(marginAccounted) {
			stripMargins(pt);
		}
		
		PositionInfo hitInfo = mLayoutHolder.hitTest(pt);
		
		if(!hitInfo.isValid()) {
			ReaderLog.p("ContentSelector", "hit info is invalid");
			return false;
		}
		
		// Clearing happens before any later check, so every false return below leaves nothing
		// selected.
		unSelect();
		
		//first calculate text range
		Range searchRange = new Range();
		
		// The search range covers the visible chars of the hit line as a half-open interval: first
		// 20 and last 35 give [20, 36).
		int lineStart = mLayoutHolder.getFirstVisibleInLine(hitInfo.lineIndex);
		if(lineStart==-1)
			return false;
		
		searchRange.from = lineStart;
		int lineEnd = mLayoutHolder.getLastVisibleInLine(hitInfo.lineIndex);
		if(lineEnd==-1)
			return false;
		
		searchRange.to = lineEnd+1;
		
		// TextSelectionDecider picks a span around the hit char within that line, and
		// trimInvisible then drops invisible chars at its ends.
		Range textRange = getHitChars(searchRange, hitInfo.charIndex);
		mLayoutHolder.trimInvisible(textRange);
		if(textRange.isEmptyRange())
			return false;
		
		// Range.to is exclusive, hence to-1 for the line of the last char.
		int topLine = mLayoutHolder.getLineContainingChar(textRange.from);
		int bottomLine = mLayoutHolder.getLineContainingChar(textRange.to-1);
		
		if(topLine>bottomLine) {
			ReaderLog.e("ContentSelector", "program error in selecteRectsByTextRange");
			return false;
		}
		
		mFrontHandle.setHandlePosition(textRange.from, topLine, this);
		mTailHandle.setHandlePosition(textRange.to-1, bottomLine, this);
		
		ArrayList<Rect> rects = selecteRectsByTextRange(textRange, topLine, bottomLine);
		
		if(rects==null || rects.isEmpty()) { // maybe not possible
			ReaderLog.p("ContentSelector", "no rects");
			return false;
		}
		
		// Rects come back in layout coordinates and get margins added before being stored,
		// matching the handles' client coordinates.
		moveRects(rects);
		mRectsOfSelected.addAll(rects);
		mSelectedRange = textRange;
		
		return true;
	}
	
	public boolean selectAll() {
		unSelect();
		
		int countOfLines = mLayoutHolder.getCountOfLines();
		// No lines means nothing to select; that still counts as success.
		if(countOfLines<=0)
			return true;
		
		// adjust rects
		for(int i=0; i<countOfLines; ++i) {
			// One visible rect per line, taken with false, then shifted by the margins as a group.
			Rect rect = mLayoutHolder.getVisibleRectOfLine(i, false);
			mRectsOfSelected.add(rect);
		}
		moveRects(mRectsOfSelected);
		
		// adjust text range
		mSelectedRange.from = 0;
		// The last line's end position serves as the exclusive end of the page's chars.
		mSelectedRange.to = getEndPosOfCharOnCurPage();
		
		// adjust handles
		
		boolean ret = true;
		
		int headChar = mLayoutHolder.getNearestVisibleCharBackward(0);
		if(headChar==-1) {
			ReaderLog.e("ContentSelector", "program error, in selectAll");
			unSelect();
			return false;
		}
		ret = ret && mFrontHandle.setHandlePosition(headChar, 0, this);
		
		// Starts from the last char before the exclusive end and looks for the nearest visible
		// one; -1 clears everything and fails.
		int tailChar = mLayoutHolder.getNearestVisibleCharForwardly(getEndPosOfCharOnCurPage()-1);
		if(tailChar==-1) {
			ReaderLog.e("ContentSelector", "program error, in selectAll");
			unSelect();
			return false;
		}
	
		// The call is written before && ret so the tail handle is still placed when the front one
		// failed.
		ret = mTailHandle.setHandlePosition(tailChar, countOfLines-1, this) && ret;
		
		return ret;
	}

	public void onTopMarginChanged(int topMargin) {
		if (mTopMargin == topMargin) {
			return;
		}
		// Only the change is applied: moving from 10 to 25 shifts rects and handles down by 15
		// before the new margin is stored.
		int moveY = topMargin - mTopMargin;
		moveSelectRectsVertically(moveY);
		mFrontHandle.shift(0, moveY);
		mTailHandle.shift(0, moveY);
		mTopMargin = topMargin;
	}

	public void onLeftMarginChanged(int leftMargin) {
		if (mLeftMargin == leftMargin) {
			return;
		}
		int moveX = leftMargin - mLeftMargin;
		moveSelectRectsHorizontally(moveX);
		mFrontHandle.shift(moveX, 0);
		mTailHandle.shift(moveX, 0);
		mLeftMargin = leftMargin;
	}

	/**
	 * True when dest lands on the very char the handle already covers, which lets the move methods
	 * return early on drags within one char.
	 */
	private boolean isNearToActivatedHandle(int handleIndex, Point dest) {
		if (!(handleIndex == FRONT_HANDLER || handleIndex == TAIL_HANDLER)) {
			ReaderLog.p("ContentSelector","input error in isNearToActivatedHandle");
			return false;
		}
		int indexOfCharNearHandle;
		if (handleIndex == FRONT_HANDLER) // 0
			indexOfCharNearHandle = mFrontHandle.getCharPosInfo().charIndex;
		else
			indexOfCharNearHandle = mTailHandle.getCharPosInfo().charIndex;

		// Passing null asks only for the char index, without filling a PositionInfo.
		int destCharIndex = mLayoutHolder.hitCharTest(dest, null);

		return indexOfCharNearHandle == destCharIndex;
	}
	
	public void moveHandle2(int handleIndex, Point target, boolean marginAccounted) {
		// Works on a copy, so the caller's point keeps its coordinates.
		Point dest = new Point(target);
		if (marginAccounted)
			stripMargins(dest);
		
		if (!(handleIndex == FRONT_HANDLER || handleIndex == TAIL_HANDLER)) {
			ReaderLog.p("ContentSelector", "invalid handle moveHandle entry");
			return;
		}

		if (isNearToActivatedHandle(handleIndex, dest)) {
			return;
		}

		Point frontPt;
		Point tailPt;
		if (!mTailHandle.isValid()) {
			ReaderLog.e("ContentSelector", "tail handle is invalid!");
			return;
		} else if (!mFrontHandle.isValid()) {
			ReaderLog.e("ContentSelector", "front handle is invalid!");
			return;
		}

		// The handle being dragged takes dest, while the other one keeps its middle point as the
		// fixed end of the new selection.
		if (handleIndex == FRONT_HANDLER) {
			frontPt = dest;
			tailPt = mTailHandle.getMiddle(false);
		} else {
			frontPt = mFrontHandle.getMiddle(false);
			tailPt = dest;
		}

		PositionInfo frontHit = mLayoutHolder.hitTest(frontPt);
		if (!frontHit.isValid()) {
			ReaderLog.e("ContentSelector", "no front hit");
			return;
		}

		PositionInfo tailHit = mLayoutHolder.hitTest(tailPt);
		if (!tailHit.isValid()) {
			ReaderLog.e("ContentSelector", "no tail hit");
			return;
		}
		
		ArrayList<Rect> rects = mLayoutHolder.calRects(frontHit, tailHit);
		if(rects==null || rects.isEmpty()) {
			ReaderLog.e("ContentSelector", "no result of calRects by two hits");
			return;
		}
		// Clearing waits until calRects has produced rects, so a failed drag leaves the old
		// selection intact.
		unSelect();
		moveRects(rects);
		mRectsOfSelected = rects;
		// Handles are re-derived from the first and last rects, which already carry margins, hence
		// marginsAccounted true.
		mFrontHandle.setHandlePosition(mRectsOfSelected.get(0), true, this);
		int tailIndex = mRectsOfSelected.size() - 1;
		mTailHandle.setHandlePosition(mRectsOfSelected.get(tailIndex), true,
				this);
		updateSelectedTextRange();
	}

	public void moveHandle(int handleIndex, Point target, boolean marginAccounted) {
		Point dest = new Point(target);
		ReaderLog.p("ContentSelector", "moveHandle entry");
		if (marginAccounted)
			stripMargins(dest);

		if (!(handleIndex == FRONT_HANDLER || handleIndex == TAIL_HANDLER)) {
			ReaderLog.p("ContentSelector", "invalid handle moveHandle entry");
			return;
		}

		if (isNearToActivatedHandle(handleIndex, dest)) {
			return;
		}

		Point org;
		// The fixed end is the other handle's middle nudged 1 px inward (x-1 for the tail, x+1 for
		// the front) so it hits inside the char that stays selected.
		if (handleIndex == FRONT_HANDLER) {
			if (!mTailHandle.isValid()) {
				ReaderLog.e("ContentSelector", "tail handle is invalid!");
				return;
			}
			ReaderLog.p("ContentSelector", "About to move front handle");
			org = mTailHandle.getMiddle(false);
			org.x--;
		} else {
			if (!mFrontHandle.isValid()) {
				ReaderLog.e("ContentSelector", "front handle is invalid!");
				return;
			}
			ReaderLog.p("ContentSelector", "About to move tail handle");
			org = mFrontHandle.getMiddle(false);
			org.x++;		}

		Point top;
		Point bottom;
		// select expects the upper point first: dest.y 200 against org.y 300 makes dest the top.
		if (dest.y < org.y) {
			top = dest;
			bottom = org;
		} else {
			top = org;
			bottom = dest;
		}
		
		// assure mSelectedRange valid
		int headCharIndex = mFrontHandle.getCharPosInfo().charIndex;
		ReaderLog.p("ContentSelector", headCharIndex);
		// With false, an empty hit leaves the old rects untouched, so the handles below are
		// re-placed from the previous selection.
		select(top, bottom, false);
		if (mRectsOfSelected.isEmpty()) {
			ReaderLog.p("ContentSelector", "nothing selected");
			// Stores in ReadingViewGestureListener's static field whether this drag left any rects
			// selected.
			ReadingViewGestureListener.mSelectContent = false;
			return;
		} else {
			ReadingViewGestureListener.mSelectContent = true;
		}

		// reset char ptr of handle
		mFrontHandle.setHandlePosition(mRectsOfSelected.get(0), true, this);
		int tailIndex = mRectsOfSelected.size() - 1;
		mTailHandle.setHandlePosition(mRectsOfSelected.get(tailIndex), true,
				this);

		updateSelectedTextRange();
		if (headCharIndex != mSelectedRange.from) {
			ReaderLog.e("ContentSelector",
					"program error, selected range may not updated successfully");
		}
	}
	
	/**
	 * Builds a range from the handles' chars with an exclusive end: front char 12 and tail char 30
	 * give [12, 31).
	 */
	private boolean updateSelectedTextRange() {
		if(!mFrontHandle.isValid() || !mTailHandle.isValid())
			return false;
		
		mSelectedRange.from = mFrontHandle.getCharPosInfo().charIndex;
		mSelectedRange.to = mTailHandle.getCharPosInfo().charIndex + 1;
		
		return true;
	}
	
	public HitStatus hitTest(Point pos, boolean marginAccounted) {
		Point pt = new Point(pos);
		// firstly do hit test about selection handles
		Point tmpPt = new Point(pt);
		// Handles are tested before content, so a touch near a handle reports the handle even over
		// selected text.
		int handleGotHit = hitHandleTest(tmpPt, marginAccounted);
		if (handleGotHit != -1)
			return handleGotHit == 0 ? HitStatus.eFrontHandle
					: HitStatus.eTailHandle;

		// then do hit test about content
		if(marginAccounted) {
			stripMargins(pt);
		}
		PositionInfo posInfo = mLayoutHolder.hitTest(pt);
		if(!posInfo.isValid())
			return HitStatus.eNothing;
		
		return isInSelectedRange(posInfo) ? HitStatus.eContent : HitStatus.eNothing;
	}
	
	/**
	 * Both ends are inclusive, matching the handles sitting on the first and last selected chars.
	 */
	private boolean isInSelectedRange(PositionInfo posInfo) {
		if(!mFrontHandle.isValid() || !mTailHandle.isValid())
			return false;
		return PositionInfo.compare(posInfo, mFrontHandle.getCharPosInfo())>=0
			&& PositionInfo.compare(posInfo, mTailHandle.getCharPosInfo())<=0;
	}
	
	public boolean isReadyForHitHandle() {
		return mFrontHandle!=null && mTailHandle!=null
				&& mFrontHandle.isValid() && mTailHandle.isValid();
	}

	/**
	 * 
	 * @param pos
	 *            in client coordinates system
	 */
	public int hitHandleTest(Point pos, boolean marginAccounted) {
		// not ready for hit test
		if (!isReadyForHitHandle())
			return -1;

		// Handles hold client coordinates, so a layout point gets margins added before testing.
		Point pt = new Point(pos);
		if (!marginAccounted) {
			addMargins(pt);
		}

		// hit test original
		boolean frontHit = mFrontHandle.hit(pt);
		boolean tailHit = mTailHandle.hit(pt);
		// When both or neither handle is hit: neither gives -1, both pick the nearer of the
		// front's top and the tail's bottom, and ties go to the tail because the comparison is
		// strict.
		if (frontHit == tailHit) {
			return (frontHit == tailHit && frontHit == false) ? -1
					: getSquareDist(pt, mFrontHandle.getTop(true)) < getSquareDist(
							pt, mTailHandle.getBottom(true)) ? FRONT_HANDLER
							: TAIL_HANDLER;
		} else {
			return frontHit ? FRONT_HANDLER : TAIL_HANDLER;
		}
	}

	/**
	 * Squared distance is enough for comparing which point is closer, so no square root is taken.
	 */
	private int getSquareDist(Point pt1, Point pt2) {
		int x = pt1.x - pt2.x;
		int y = pt1.y - pt2.y;

		return x * x + y * y;
	}

	public int hitHandle(Point pt, boolean marginAccounted,
			boolean doNotUpdateHandleWhenHitLost) {
		int handleGotHit = hitHandleTest(pt, marginAccounted);
		// A hit always updates mActivatedHandle; a miss clears it to -1 unless
		// doNotUpdateHandleWhenHitLost is true.
		if (handleGotHit != -1) {
			mActivatedHandle = handleGotHit;
		} else {
			if (doNotUpdateHandleWhenHitLost == false) {
				mActivatedHandle = handleGotHit;
			}
		}
		return handleGotHit;
	}

	public int getActivatedHandle() {
		return mActivatedHandle;
	}
	
	/**
	 * program core
	 * @param top		in client rect coord
	 * @param bottom	in client rect coord
	 * @param clearOldWhenNoRectsSelected  clear old when nothing got selected
	 */
	public boolean select(Point top, Point bottom, boolean clearOldWhenNoRectsSelected) {
		// program error
		if(!checkState()) {
			ReaderLog.e("ContentSelector", "check failed in select");
			return false;
		}
		// LayoutHolder returns rects in layout coordinates; they are shifted below before being
		// stored.
		ArrayList<Rect> rects = mLayoutHolder.getHitRects(top, bottom);

		if (rects == null || rects.isEmpty()) {
			if(!clearOldWhenNoRectsSelected)
				return false;

			unSelect();
		}

		moveRects(rects);
		// Only the rects change here; handles and mSelectedRange are left for the caller to
		// update, as moveHandle does.
		mRectsOfSelected = rects;
		
		return true;
	}

	/**
	 * operation in logic, not coordinate transformation
	 * 
	 * @param rect
	 */
	public static void normalize(Rect rect) {
		// Swaps reversed edges: left 50, top 10, right 20, bottom 5 becomes left 20, top 5, right
		// 50, bottom 10.
		if (rect.left > rect.right) {
			int t = rect.left;
			rect.left = rect.right;
			rect.right = t;
		}
		if (rect.top > rect.bottom) {
			int t = rect.top;
			rect.top = rect.bottom;
			rect.bottom = t;
		}
	}

	public void unSelect() {
		// mSelectedRange and mActivatedHandle are not reset here.
		mRectsOfSelected.clear();
		mFrontHandle.clear();
		mTailHandle.clear();
	}

	public boolean haveSelected() {
		return !mRectsOfSelected.isEmpty();
	}

	public String getSelectedContent() {
		if(mContent.length()==0)
			return "";
		
		// Checks from and to-1 because to is exclusive: with 100 chars, [90, 100) passes and [90,
		// 101) fails.
		if(isTextIndexInRange(mSelectedRange.from) && isTextIndexInRange(mSelectedRange.to-1))
			return mContent.substring(mSelectedRange.from, mSelectedRange.to);
		
		ReaderLog.e("ContentSelector", "index out of setText range");
		return "";
	}
	
	/**************************************************************************
	 * 
	 * 
	 *         Private Member
	 * 
	 * 
	 **************************************************************************/
	private ArrayList<Rect> mRectsOfSelected = new ArrayList<Rect>();
	
	// maintenance data from layout core
	private int mTopMargin = 0;
	private int mLeftMargin = 0;
	
	// activedHandle and selectionHandles
	public static final int INVALID_HANDLER = -1;
	/**
	 * These values match the 0 and 1 returned by hitHandleTest, which hitTest maps to HitStatus.
	 */
	public static final int FRONT_HANDLER = 0;
	public static final int TAIL_HANDLER = 1;

	/**
	 * -1, 0 or 1; hitHandle sets it and the magnifier reads it to choose which handle to follow.
	 */
	private int mActivatedHandle = INVALID_HANDLER; // set in hitHandle( , )

	private Handle mFrontHandle = new FrontHandle();
	private Handle mTailHandle = new TailHandle();
	
	//maintenance position information
	private Range mSelectedRange = new Range();
	private static final String tag = "ContentSelector";
	
	/**************************************************************************
	 * 
	 * 
	 *         Draw
	 * 
	 * 
	 **************************************************************************/
	@Override
	public void draw(Canvas canvas) {
		// Rects are drawn merged, and the handles afterwards so they stay on top of the highlight.
		Paint paint = new Paint();
		paint.setColor(GraphicDefaults.DEFAULT_SELECTED_TEXT_COLOR);
		ArrayList<Rect> merged = mergeRects(mRectsOfSelected);
		for (Rect e : merged) {
			canvas.drawRect(e, paint);
		}
		
		// draw front and tail handles
		if(mFrontHandle!=null)
			mFrontHandle.draw(canvas, null);
		if(mTailHandle!=null)
			mTailHandle.draw(canvas, null);
	}

	/**
	 * Merges only neighbours in list order and works on copies, so mRectsOfSelected is unchanged:
	 * (0,0,100,20) followed by (0,20,100,40) becomes one (0,0,100,40).
	 */
	private ArrayList<Rect> mergeRects(ArrayList<Rect> rects) {
		if(rects==null || rects.size()==0)
			return rects;
		ArrayList<Rect> ret = new ArrayList<Rect>();
		Rect lastRect = null;
		for (Rect e : rects) {
			if (lastRect == null) { // at the first time
				lastRect = new Rect(e);
				ret.add(lastRect);
				continue;
			}
			if (canMerge(lastRect, e)) {
				mergeY2X(lastRect, e);
				continue;
			}
			lastRect = new Rect(e);
			ret.add(lastRect);
		}
		return ret;
	}
 
	// x,y touch or overlap in y-axis, have same border in x-axis
	private boolean canMerge(Rect x, Rect y) {
		// Touching edges count, so x.bottom equal to y.top still merges.
		if (x.bottom < y.top)
			return false;
		return x.left == y.left && x.right == y.right;
	}

	private boolean mergeY2X(Rect x, Rect y) {
		// Extends x down to y's bottom, relying on y coming below x in the list.
		x.bottom = y.bottom;
		return true;
	}
	
	
/**************************************************************************
 * 
 * 
 *         Helper Function
 * 
 * 
 **************************************************************************/

	private boolean checkState() {
		// Selection needs an established layout mapping and non-empty content, and the layout must
		// not hold more chars than mContent, since its indices slice that string.
		if(!(mLayoutHolder.checkState())) {
			ReaderLog.e("ContentSelector", "mapping not established.");
			return false;
		}
		
		if(isEmptyContent() || mLayoutHolder.getCharInfoList().size()>mContent.length())
			return false;
		
		return true;
	}

	private boolean isEmptyContent() {
		return mContent==null || mContent.length()==0;
	}
	
	private boolean isTextIndexInRange(int index) {
		return index >= 0 && index < mContent.length();
	}

	//there must be hit char index in the range
	private Range getHitChars(Range searchRange, int hitCharIndex) {
		TextSelectionDecider decider = new TextSelectionDecider();
		// The search range bounds the result, and the hit char is expected inside it.
		return decider.getHitRangeWithOption(mContent, searchRange, hitCharIndex, null);
	}
	
	/**
	 * program core
	 * 
	 * @param textIndexRange
	 * @param topLine
	 * @param bottomLine
	 */
	private ArrayList<Rect> selecteRectsByTextRange(Range textIndexRange, int topLine,
			int bottomLine) {
		ArrayList<Rect> ret = new ArrayList<Rect>();
		// A single line needs one rect; otherwise LayoutHolder appends the rects for the spanned
		// lines into ret.
		if (topLine == bottomLine) {
			Rect rect = mLayoutHolder.calRectsForSingleLine(textIndexRange, topLine);
			ret.add(rect);
			return ret;
		}

		mLayoutHolder.calRectsForMulLines(textIndexRange, topLine, bottomLine, ret);

		return ret;
	}
	
	private void moveRects(List<Rect> rects) {
		for(Rect e : rects)
			addMargins(e);
	}

	private void addMargins(Point pt) {
		pt.x += mLeftMargin;
		pt.y += mTopMargin;
	}

	private void stripMargins(Point pt) {
		pt.x -= mLeftMargin;
		pt.y -= mTopMargin;
	}

	private void addMargins(Rect rect) {
		rect.left += mLeftMargin;
		rect.right += mLeftMargin;
		rect.top += mTopMargin;
		rect.bottom += mTopMargin;
	}
	
	private void moveSelectRectsVertically(int moveY) {
		for (int i = 0; i < mRectsOfSelected.size(); ++i) {
			Rect rt = mRectsOfSelected.get(i);
			rt.top += moveY;
			rt.bottom += moveY;
		}
	}

	private void moveSelectRectsHorizontally(int moveX) {
		for (int i = 0; i < mRectsOfSelected.size(); ++i) {
			Rect rt = mRectsOfSelected.get(i);
			rt.left += moveX;
			rt.right += moveX;
		}
	}

	private void backupPageText(SimpleBlockLayoutEnumeratorWrapper enumerator,
			String pageText) {
		
		int resultCount = (int)enumerator.GetCharCount();
		// A count of zero or less leaves empty content; otherwise a 5000-char text with a count of
		// 1200 keeps the first 1200 chars.
		mContent = resultCount <= 0 ? "" : pageText.substring(0, resultCount);
	}

	private int getEndPosOfCharOnCurPage() {
		int countOfLines = mLayoutHolder.getCountOfLines();
		List<MpLineInfo> lineInfos = mLayoutHolder.getLineInfoList();
		// Needs at least one line; selectAll calls this only after checking countOfLines is above
		// zero.
		MpLineInfo lastLineInfo = lineInfos.get(countOfLines - 1);

		return lastLineInfo.getEndPos();
	}

	//in client coordinates system
	public boolean getBoundingBoxOfSelected(Rect rect) {
		if(!haveSelected())
			return false;
		// Top comes from the first rect and bottom from the last, so rects are assumed ordered top
		// to bottom; left and right are the extremes over all rects.
		Rect firstRect = mRectsOfSelected.get(0);
		
		rect.top = firstRect.top;
		rect.bottom = mRectsOfSelected.get(mRectsOfSelected.size()-1).bottom;
		
		rect.left = firstRect.left;
		rect.right = firstRect.right;
		
		for(Rect e : mRectsOfSelected) {
			if(e.left < rect.left)
				rect.left = e.left;
			if(e.right > rect.right)
				rect.right = e.right;
		}
		
		return true;
	}
	
	/**************************************************************************
	 * 
	 * 
	 *         Magnifier
	 * 
	 * 
	 **************************************************************************/
	
	private boolean mIsMagnifierVisible = true;
	/**
	 * mIsMagnifierVisible is only stored and returned here; drawMagnified does not read it.
	 */
	private Magnifier mMagnifier = new Magnifier();
	private Magnifiable mMagnifiable = null;
	private Magnifiable.ImageInfo mImageInfo = new Magnifiable.ImageInfo();
	private Point mActivatedPos = new Point();
	
	public void setMagnifiable(Magnifiable magnifiable) {
		mMagnifiable = magnifiable;
		// The background image is taken once, only when the magnifier has none yet.
		if(magnifiable!=null && !mMagnifier.haveBackgroundImage()) {
			mMagnifier.setBackgroundImage(magnifiable.getBackgroundImage());
		}
	}
	
	public boolean haveMagnifiable() {
		return mMagnifiable!=null;
	}
	
	public boolean haveMagnifier() {
		return mMagnifier != null;
	}
	
	protected void drawMagnified(Canvas canvas) {
		if(mMagnifier==null) 
			return;
		if(!prepareMagnifierData()) 
			return;
		
		mMagnifier.onDraw(canvas);
	}
	
	private boolean prepareMagnifierData() {
		if(mMagnifiable==null || mMagnifier==null)
			return false;
		if (!haveSelected())
			return false;
		
		// Magnifying needs a selection plus an activated handle; image info is copied into the
		// reused mImageInfo and handed to the magnifier before the centre is computed.
		int activatedHandle = getActivatedHandle();
		if(activatedHandle!=FRONT_HANDLER && activatedHandle!=TAIL_HANDLER)
			return false;
		
		if(!mMagnifiable.getImageInfo(mImageInfo))
			return false;
		if(!mMagnifier.setSourceImageData(mImageInfo.buffer, mImageInfo.width, mImageInfo.height))
			return false;
		
		if(!getCenterPosOfMagnifiedArea(activatedHandle, mActivatedPos)) // in client system
			return false;
		
		//update source image data first
		return mMagnifier.prepareData(mActivatedPos.x, mActivatedPos.y, true);
	}
	
	private boolean getCenterPosOfMagnifiedArea(int activatedHandle, Point pt) {
		Handle handle;
		if(activatedHandle==FRONT_HANDLER)
			handle = mFrontHandle;
		else
			handle = mTailHandle;
		
		if(handle==null)
			return false;
		
		Offset dest = new Offset();
		mMagnifiable.getOffsetFromClientToImage(dest);
		
		int x,y;
		// The handle's client x and mid-height are shifted by the client-to-image offset: x 120
		// with offset 20 gives 100.
		x = handle.getX() - dest.x;
		// Addition binds tighter than the shift, so this is (top + bottom) >> 1.
		y = (handle.getTop() + handle.getBottom() >> 1) - dest.y;
		
		if(mMagnifiable.haveSameCoordsSystems()) {
			pt.x = x;
			pt.y = y;
			return true;
		}
		else {
			// When the two coordinate systems differ, docToClient converts and decides success.
			return mMagnifiable.docToClient(x, y, pt);
		}
	}
	
	public Magnifier getMagnifier() {
		return this.mMagnifier;
	}
	
	public void setMagnifierVisible(boolean isMagnifierVisible) {
		this.mIsMagnifierVisible = isMagnifierVisible;
	}
	
	public boolean isMagnifierVisible() {
		return this.mIsMagnifierVisible;
	}
}
