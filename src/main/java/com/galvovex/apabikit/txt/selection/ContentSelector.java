/*
 * Keeps a text selection on one page of a text document: a character range, the screen rectangles
 * that cover it, and a front and a tail handle drawn at its two ends. A selection starts from
 * selectAll or from a word hit in hitTextRange, and moveHandle replaces one end of the range with
 * the character under a point. Each of these rebuilds the rectangles from the page wrapper, places
 * the handles on the first and last rectangle, and then shifts the rectangles by the stored
 * margins. hitTest and hitHandleTest classify touch points against the handles and the selected
 * range. draw fills the merged rectangles and then paints the handles on top.
 */
package com.galvovex.apabikit.txt.selection;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.galvovex.apabikit.common.HitStatus;
import com.galvovex.apabikit.domain.Size;
import com.galvovex.apabikit.readingdatacmndef.Range;
import com.galvovex.apabikit.readingdatacmndef.SelectionHandle;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.ReadingViewGestureListener;
import com.galvovex.apabikit.view.ViewExtraDrawer;
import com.galvovex.apabikit.view.common.GraphicDefaults;
import com.galvovex.commondef.CommonBox;
import com.galvovex.commondef.CommonLong;
import com.galvovex.commondef.CommonString;
import com.galvovex.txtkit.TPKTextRect;
import com.galvovex.txtkit.TXTDocWrapper;
import com.galvovex.txtkit.TXTPageWrapper;

import java.util.ArrayList;
import java.util.List;

public class ContentSelector implements ViewExtraDrawer {
    private static final String tag = "ContentSelector";
    /**
     * Handle indices used by hitHandleTest, hitHandle and moveHandle; INVALID_HANDLER means no
     * handle was hit or none is active.
     */
    public final static int INVALID_HANDLER = -1;
    public static final int FRONT_HANDLER = 0;
    public static final int TAIL_HANDLER = 1;

    /**
     * Character positions of the selection, with from inclusive and to exclusive, as
     * isInSelectedRange tests it; unSelect leaves it untouched.
     */
    private Range mSelectedRange = new Range();

    private Handle mFrontHandle = new FrontHandle();
    private Handle mTailHandle = new TailHandle();

    /**
     * Rectangles in reading order, one per text rectangle from the page wrapper; after moveRects
     * they include the margins.
     */
    private ArrayList<Rect> mRectsOfSelected = new ArrayList<Rect>();

    /**
     * Margins are added to page-wrapper rectangles to get view positions, and subtracted from
     * points before page hit tests.
     */
    private int mTopMargin = 0;
    private int mLeftMargin = 0;

    /**
     * Set by hitHandle; stays INVALID_HANDLER until a handle is hit.
     */
    private int mActivatedHandle = INVALID_HANDLER;

    public ContentSelector(Size contentRect, int topMargin, int leftMargin,
            TXTPageWrapper pageWrapper, TXTDocWrapper docWrapper) {
        super();

        // The contentRect argument is not stored; only the margins and the two wrappers are kept.
        mTopMargin = topMargin;
        mLeftMargin = leftMargin;
        mPageWrapper = pageWrapper;
        mDocWrapper = docWrapper;
    }

    public void reInit(Size contentRect, int topMargin, int leftMargin, int fontSize, TXTPageWrapper pageWrapper) {
        // Cleared first because the stored rectangles and handles were built for the previous page
        // and margins.
        unSelect();
        mTopMargin = topMargin;
        mLeftMargin = leftMargin;
        mPageWrapper = pageWrapper;
    }

    public int getTopMargin() {
        return mTopMargin;
    }

    public int getLeftMargin() {
        return mLeftMargin;
    }


    public void setSelectionAnchor(Bitmap bmp) {
        // Both handles get the same bitmap, so isAnchorBmpSet only needs to ask one of them.
        mFrontHandle.setAnchorBmp(bmp);
        mTailHandle.setAnchorBmp(bmp);
    }

    public boolean isAnchorBmpSet() {
        return mFrontHandle.isAnchorBmpSet();
    }

    public void setFontSize(int fontSize) {

    }

    /**
     * Selects every character the page holds, from its start position through start plus data
     * size. Returns false when that range is empty or the page yields no rectangles; only the
     * second case clears the shared mSelectContent flag.
     */
    public boolean selectAll() {
        unSelect();
        mSelectedRange.from = (int) mPageWrapper.nativeGetStartPos();
        mSelectedRange.to = mSelectedRange.from + mPageWrapper.nativeGetDataSize();
        if (mSelectedRange.isEmptyRange()) {
            return false;
        }

        TPKTextRect rectMultiArr = new TPKTextRect();
        // The page wrapper fills rectMultiArr with boxes in page coordinates; they are truncated
        // to ints here.
        mPageWrapper.nativeGetTextRects(mSelectedRange.from, mSelectedRange.to, rectMultiArr);
        for (CommonBox curRect : rectMultiArr.rects) {
            Rect rect = new Rect();
            rect.top = (int) curRect.top;
            rect.bottom = (int) curRect.bottom;
            rect.left = (int) curRect.left;
            rect.right = (int) curRect.right;
            mRectsOfSelected.add(rect);
        }

        if (mRectsOfSelected.isEmpty()) {
            ReaderLog.p(tag, "nothing selected");
            ReadingViewGestureListener.mSelectContent = false;
            return false;
        }

        // Handles are placed before moveRects shifts the rectangles, so they read page coordinates
        // and add the margins themselves, since viewCoordinate is false.
        mFrontHandle.setHandlePosition(mRectsOfSelected.get(0), false, this);
        mTailHandle.setHandlePosition(mRectsOfSelected.get(mRectsOfSelected.size() - 1), false, this);
        moveRects(mRectsOfSelected);
        return true;
    }

    /**
     * Shifts stored rectangles by the difference, for example 20 to 50 moves them down by 30, so a
     * selection stays over its text without being rebuilt.
     */
    public void onTopMarginChanged(int topMargin) {
        if (mTopMargin == topMargin) {
            return;
        }

        int moveY = topMargin - mTopMargin;
        moveSelectRectsVertically(moveY);
        mTopMargin = topMargin;
    }

    public void onLeftMarginChanged(int leftMargin) {
        if (mLeftMargin == leftMargin) {
            return;
        }

        int moveX = leftMargin - mLeftMargin;
        moveSelectRectsHorizontally(moveX);
        mLeftMargin = leftMargin;
    }

    /**
     * Moves one end of an existing selection to the character under the point and keeps the other
     * end. The opposite handle must already be valid, so this only works after a selection exists;
     * a point that hits no character (hitTest returns -1) leaves everything unchanged.
     */
    public void moveHandle(int handleIndex, Point absolutePos, boolean viewCoordinate) {
        Point pt = new Point(absolutePos);
        ReaderLog.p(tag, "moveHandle entry");
        if (!viewCoordinate) {
            // Page hit tests work without margins, so a point not in view coordinates has them
            // removed first.
            stripMargins(pt);
        }
        
        if (handleIndex != FRONT_HANDLER && handleIndex != TAIL_HANDLER) {
            ReaderLog.p(tag, "invalid handle moveHandle entry");
            return;
        }
        
        if(handleIndex==FRONT_HANDLER){
            if (!mTailHandle.isValid()) {
                ReaderLog.e(tag, "tail handle is invalid!");
                return;

            }
            ReaderLog.p(tag, "About to move front handle");
            long charIndex = mPageWrapper.hitTest(pt);

            if (charIndex == -1) {
                ReaderLog.i("TXT_JAVA", "have not select any text! charIndex +:" + charIndex);
                return ;
            }

            // Clearing happens only after a valid hit, so a miss keeps the old rectangles and
            // handles on screen.
            unSelect();
            mSelectedRange.from = (int) charIndex;
        } else {
            if (!mFrontHandle.isValid()) {
                ReaderLog.e(tag, "front handle is invalid!");
                return;
            }

            ReaderLog.p(tag, "About to move tail handle");
            long charIndex = mPageWrapper.hitTest(pt);
            if (charIndex == -1) {
                ReaderLog.i("TXT_JAVA", "have not select any text! charIndex :" + charIndex);
                return ;
            }

            unSelect();
            mSelectedRange.to = (int) charIndex;
        }

        // After one end moves, the range may now be empty; then nothing is rebuilt and the gesture
        // flag is cleared.
        if (mSelectedRange.isEmptyRange()) {
            ReadingViewGestureListener.mSelectContent = false;
            return ;
        }

        // Same rebuild as in selectAll, but the handles use the caller's viewCoordinate flag.
        TPKTextRect rectMultiArr = new TPKTextRect();
        mPageWrapper.nativeGetTextRects(mSelectedRange.from, mSelectedRange.to, rectMultiArr);
        for (CommonBox curRect : rectMultiArr.rects) {
            Rect rect = new Rect();
            rect.top = (int) curRect.top;
            rect.bottom = (int) curRect.bottom;
            rect.left = (int) curRect.left;
            rect.right = (int) curRect.right;
            mRectsOfSelected.add(rect);
        }

        if (mRectsOfSelected.isEmpty()) {
            ReaderLog.p(tag, "nothing selected");
            ReadingViewGestureListener.mSelectContent = false;
            return ;
        }

        mFrontHandle.setHandlePosition(mRectsOfSelected.get(0), viewCoordinate, this);
        mTailHandle.setHandlePosition(mRectsOfSelected.get(mRectsOfSelected.size() - 1), viewCoordinate, this);
        moveRects(mRectsOfSelected);
    }


    /**
     * The page wrapper answers point-to-character, word and rectangle queries; the document
     * wrapper only supplies text in getSelectedContent.
     */
    private TXTDocWrapper mDocWrapper = null;
    private TXTPageWrapper mPageWrapper = null;

    /**
     * Selects the word around the character under the point, using the word bounds that
     * nativeGetWordRange returns. Returns false on a miss, an empty word or no rectangles.
     */
    public boolean hitTextRange(Point absolutePoint, boolean viewCoordinate) {
        Point pt = absolutePoint;
        if (!viewCoordinate) {
            stripMargins(pt);
        }
        // Runs before the hit test, so any earlier selection is gone even when this call returns
        // false.
        unSelect();

        ReaderLog.i("TXT_JAVA", "pt.x:" + pt.x);
        ReaderLog.i("TXT_JAVA", "pt.y:" + pt.y);

        long charIndex = mPageWrapper.hitTest(pt);
        ReaderLog.i("TXT_JAVA", "mPageWrapper:" + mPageWrapper);
        ReaderLog.i("TXT_JAVA", "charIndex:" + charIndex);
        if (charIndex == -1) {
            ReaderLog.i("TXT_JAVA", "have not select any text! charIndex +:" + charIndex);
            return false;
        }

        CommonLong startPos = new CommonLong();
        CommonLong endPos = new CommonLong();
        mPageWrapper.nativeGetWordRange(charIndex,startPos,endPos);

        Range textRange = new Range();
        textRange.from = (int) startPos.longValue;
        textRange.to = (int) endPos.longValue;

        ReaderLog.i("TXT_JAVA", "startPos.longValue:" + startPos.longValue);
        ReaderLog.i("TXT_JAVA", "endPos.longValue:" + endPos.longValue);

        if (textRange.isEmptyRange()) {
            ReadingViewGestureListener.mSelectContent = false;
            return false;
        }

        TPKTextRect rectMultiArr = new TPKTextRect();
        mPageWrapper.nativeGetTextRects(textRange.from, textRange.to,rectMultiArr);
        for (CommonBox curRect : rectMultiArr.rects) {
            Rect rect = new Rect();
            rect.top = (int) curRect.top;
            rect.bottom = (int) curRect.bottom;
            rect.left = (int) curRect.left;
            rect.right = (int) curRect.right;
            mRectsOfSelected.add(rect);
        }
        if (mRectsOfSelected.isEmpty()) {
            ReaderLog.p(tag, "nothing selected");
            ReadingViewGestureListener.mSelectContent = false;
            return false;
        }
        mFrontHandle.setHandlePosition(mRectsOfSelected.get(0), viewCoordinate, this);
        mTailHandle.setHandlePosition(mRectsOfSelected.get(mRectsOfSelected.size() - 1), viewCoordinate, this);
        moveRects(mRectsOfSelected);
        // mSelectedRange is replaced only on success, so a failed call keeps the previous range.
        mSelectedRange = textRange;
        return true;
    }

    /**
     * Handles take priority over text: a hit on either handle is reported before the character
     * under the point is checked. hitHandleTest gets an unmodified copy because it applies its own
     * margin rule.
     */
    public HitStatus hitTest(Point absolutePos, boolean viewCoordinate) {
        Point pt = new Point(absolutePos);
        int handleIndex = hitHandleTest(new Point(pt), viewCoordinate);
        if (handleIndex != INVALID_HANDLER) {
            return handleIndex == FRONT_HANDLER ? HitStatus.eFrontHandle
                    : HitStatus.eTailHandle;
        }

        if (!viewCoordinate) {
            stripMargins(pt);
        }

        long charIndex = mPageWrapper.hitTest(pt);

        // eContent only when the hit character lies in the current selection and both handles are
        // valid.
        return (isInSelectedRange((int)charIndex)) ? HitStatus.eContent : HitStatus.eNothing;
    }

    private boolean isInSelectedRange(int textPos) {
        if (mFrontHandle.isValid() && mTailHandle.isValid()) {
            // Half-open test: with from 10 and to 15, positions 10 to 14 match and 15 does not.
            if (textPos >= mSelectedRange.from && textPos < mSelectedRange.to) {
                return true;
            }
        }
        return false;
    }

    public boolean isReadyForHitHandle() {
        return (mFrontHandle != null && mTailHandle != null && mFrontHandle.isValid() && mTailHandle.isValid());
    }

    /**
     * Returns the handle whose hit area contains the point, or INVALID_HANDLER when no selection
     * is ready or neither handle is hit.
     */
    public int hitHandleTest(Point absolutePos, boolean viewCoordinate) {
        if (!isReadyForHitHandle()) {
            return INVALID_HANDLER;
        }

        Point pt = new Point(absolutePos);
        if (!viewCoordinate) {
            // Here margins are added rather than stripped, because handle positions already
            // include them.
            addMargins(pt);
        }

        boolean frontHit = mFrontHandle.hit(pt);
        boolean tailHit = mTailHandle.hit(pt);
        if (frontHit != tailHit) {
            return !frontHit ? TAIL_HANDLER : FRONT_HANDLER;

        } else {
            // Reaching this point means both flags are equal; if neither is set nothing was hit.
            // When both are hit, squared distances to the front handle's top and the tail handle's
            // bottom decide. For example, from (0,0) to front (3,4) is 25 and to tail (6,0) is 36,
            // so front wins; equal distances pick the tail.
            if (frontHit == tailHit && !frontHit) {
                return INVALID_HANDLER;
            } else {
                // both handles hit: pick the nearer one
                return (getSquareDist(pt, new Point(
                        mFrontHandle.getX(), mFrontHandle.getTop())) < getSquareDist(pt, new Point(
                        mTailHandle.getX(), mTailHandle.getBottom()))) ? FRONT_HANDLER : TAIL_HANDLER;
            }
        }
    }

    /**
     * Squared distance keeps the same ordering as real distance without a square root.
     */
    private int getSquareDist(Point pt1, Point pt2) {
        int x = pt1.x - pt2.x;
        int y = pt1.y - pt2.y;
        return x * x + y * y;
    }

    /**
     * Records the hit handle as active. On a miss the active handle is reset to INVALID_HANDLER,
     * unless doNotUpdateHandleWhenHitLost keeps the previous one.
     */
    public int hitHandle(Point absolutePos, boolean viewCoordinate,
            boolean doNotUpdateHandleWhenHitLost) {
        int handle = hitHandleTest(absolutePos, viewCoordinate);
        if (handle != INVALID_HANDLER) {
            mActivatedHandle = handle;
            return handle;
        }

        if (!doNotUpdateHandleWhenHitLost) {
            mActivatedHandle = handle;
        }
        return handle;
    }

    public int getActivatedHandle() {
        return mActivatedHandle;
    }

    /**
     * Swaps edges in place so that left <= right and top <= bottom; for example (10,5,2,1) becomes
     * (2,1,10,5).
     */
    public static void normalize(Rect rect) {
        int temp;
        if (rect.left > rect.right) {
            temp = rect.left;
            rect.left = rect.right;
            rect.right = temp;
        }

        if (rect.top > rect.bottom) {
            temp = rect.top;
            rect.top = rect.bottom;
            rect.bottom = temp;
        }
    }

    /**
     * Clears only rectangles and handles; haveSelected depends on the rectangle list, not on
     * mSelectedRange.
     */
    public void unSelect() {
        mRectsOfSelected.clear();
        // clear handles
        mFrontHandle.clear();
        mTailHandle.clear();
    }

    public boolean haveSelected() {
        return !mRectsOfSelected.isEmpty();
    }

    public String getSelectedContent() {
        CommonString text = new CommonString();
        // Text is read from the document wrapper using the stored range, whatever the rectangle
        // state.
        mDocWrapper.nativeGetText(mSelectedRange.from, mSelectedRange.to, text);
        return text.result;
    }

    // Implementation of ViewExtraDrawer
    public void draw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(GraphicDefaults.DEFAULT_SELECTED_TEXT_COLOR);
        // Rectangles are merged only for painting, so the stored list keeps one rectangle per text
        // box.
        ArrayList<Rect> mergedRects = mergeRects(mRectsOfSelected);
        for (Rect e : mergedRects) {
            canvas.drawRect(e, paint);
        }

        // Handles are painted after the fill so they sit above the highlight.
        if (mFrontHandle != null) {
            mFrontHandle.draw(canvas, null);
        }

        if (mTailHandle != null) {
            mTailHandle.draw(canvas, null);
        }
    }

    /**
     * Walks the rectangles in order and grows the current one downward while the next has the same
     * left and right and starts no lower than its bottom. For example, (0,0,100,20) and
     * (0,20,100,40) become (0,0,100,40), but a next top of 25 starts a new rectangle. Copies are
     * made so the input is not changed; empty input is returned as is.
     */
    private ArrayList<Rect> mergeRects(ArrayList<Rect> rectArray) {
        if (rectArray == null || rectArray.size() == 0) {
            return rectArray;
        }

        ArrayList<Rect> ret = new ArrayList<Rect>();
        Rect rectInProcess = null;
        boolean canMerged = false;
        for (Rect e : rectArray) {
            if (rectInProcess == null) {
                rectInProcess = new Rect(e);
                ret.add(rectInProcess);
                continue;
            }

            canMerged = canMerge(rectInProcess, e);
            if (canMerged) {
                mergeY2X(rectInProcess, e);
            } else {
                rectInProcess = new Rect(e);
                ret.add(rectInProcess);
            }
        }

        return ret;
    }

    private boolean canMerge(Rect x, Rect y) {
        if (x.bottom < y.top) {
            return false;
        }

        // Vertical contact or overlap alone is not enough; the horizontal extent must match
        // exactly.
        return x.left == y.left && x.right == y.right;
    }

    private boolean mergeY2X(Rect x, Rect y) {
        x.bottom = y.bottom;
        return true;
    }

    /**
     * Converts page-coordinate rectangles to view coordinates in place.
     */
    private void moveRects(List<Rect> rectArray) {
        for (Rect e : rectArray) {
            addMargins(e);
        }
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
        for (int i = 0; i < mRectsOfSelected.size(); i++) {
            Rect rt = mRectsOfSelected.get(i);
            rt.top += moveY;
            rt.bottom += moveY;
        }
    }

    private void moveSelectRectsHorizontally(int moveX) {
        for (int i = 0; i < mRectsOfSelected.size(); i++) {
            Rect rt = mRectsOfSelected.get(i);
            rt.left += moveX;
            rt.right += moveX;
        }
    }

    /**
     * Top comes from the first rectangle and bottom from the last, so this relies on reading
     * order; left and right are the extremes over all rectangles. Returns false and leaves rect
     * unchanged when nothing is selected.
     */
    public boolean getBoundingBoxOfSelected(Rect rect) {
        if (!haveSelected()) {
            return false;
        }

        Rect firstRect = mRectsOfSelected.get(0);
        rect.top = firstRect.top;
        rect.bottom = mRectsOfSelected.get(mRectsOfSelected.size() - 1).bottom;
        rect.left = firstRect.left;
        rect.right = firstRect.right;

        for (Rect e : mRectsOfSelected) {
            if (e.left < rect.left) {
                rect.left = e.left;
            }

            if (e.right > rect.right) {
                rect.right = e.right;
            }
        }

        return true;
    }

    /**
     * Handle position is x plus a vertical span from top to bottom; the parent's margins are
     * copied each time the handle is positioned.
     */
    abstract static class Handle extends SelectionHandle {
        int leftMargin = 0;
        int topMargin = 0;

        public boolean setHandlePosition(Rect rect, boolean viewCoordinate,
                ContentSelector parent) {
            this.leftMargin = parent.getLeftMargin();
            this.topMargin = parent.getTopMargin();
            return true;
        }

        public void draw(Canvas canvas, Rect destRect) {
            if (!isValid()) {
                return;
            }

            Paint paint = new Paint();
            paint.setColor(0xff00ff00);
            canvas.drawLine(x, top, x, bottom, paint);
        }

        /**
         * Pads the handle by 60 pixels on every side; x=100, top=200, bottom=230 gives
         * (40,140,160,290).
         */
        public Rect getBoundingBox() {
            Rect ret = new Rect();
            ret.left = this.x - 60;
            ret.right = this.x + 60;
            ret.top = this.top - 60;
            ret.bottom = this.bottom + 60;
            return ret;
        }

    }

    static class FrontHandle extends Handle {
        @Override
        public boolean setHandlePosition(Rect rect, boolean viewCoordinate,
                ContentSelector parent) {
            super.setHandlePosition(rect, viewCoordinate, parent);
            if (viewCoordinate) {
                // In view coordinates the rectangle is used as given; otherwise the copied margins
                // are added. The front handle sits on the left edge of the first rectangle.
                x = rect.left;
                this.top = rect.top;
                this.bottom = rect.bottom;
            } else {
                x = rect.left + leftMargin;
                top = rect.top + topMargin;
                bottom = rect.bottom + topMargin;
            }
            return true;
        }

        public void draw(Canvas canvas, Rect destRect) {
            if (!isValid()) {
                return;
            }

            super.drawFrontHandle(canvas, null, destRect);
        }
    }

    static class TailHandle extends Handle {
        public boolean setHandlePosition(Rect rect, boolean viewCoordinate,
                ContentSelector parent) {
            super.setHandlePosition(rect, viewCoordinate, parent);
            if (viewCoordinate) {
                // The tail handle sits on the right edge of the last rectangle, with the same
                // margin rule as the front handle.
                x = rect.right;
                this.top = rect.top;
                this.bottom = rect.bottom;
            } else {
                x = rect.right + leftMargin;
                top = rect.top + topMargin;
                bottom = rect.bottom + topMargin;
            }
            return true;
        }

        public void draw(Canvas canvas, Rect destRect) {
            if (!isValid()) {
                return;
            }

            drawTailHandle(canvas, null, destRect);
        }
    }

}
