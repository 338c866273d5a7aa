/*
 * Caches the per-char and per-line layout records read from a layout enumerator and answers
 * geometry questions on them for text selection: which line or char a point hits, and which
 * rectangles cover a char range or a drag between two points. onLayoutInfoChanged must run before
 * the queries; it refills both lists, then reInit drops lines with no visible char, sizes the
 * per-line rect cache to match, records the smallest line height and sets the contents flag. The
 * queries index mCharInfoList by global char index, use each line's nStartPos and char count as a
 * range into it, skip chars whose bVisible is false, and take a char's right edge from
 * getRightPosOfChar. Results share the coordinate system of the char x values and the line tops
 * and bottoms.
 */
package com.galvovex.apabi.reader.view.txt.selection;

import android.graphics.Point;
import android.graphics.Rect;

import com.galvovex.apabi.domain.Size;
import com.galvovex.apabi.reader.view.readingdatacmndef.Range;
import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.mercury.MpCharInfo;
import com.galvovex.mercury.MpLineInfo;
import com.galvovex.mercury.SimpleBlockLayoutEnumeratorWrapper;

import java.util.ArrayList;
import java.util.List;

/** Content Layout Holder
 * to cache layout info
 */
public class LayoutHolder {
    private static final String tag = "LayoutHolder";

    /*
     * Layout Info
     */
    private List<MpLineInfo> mLineInfoList = new ArrayList<MpLineInfo>();
    /**
     * Every laid-out char in enumeration order; a char's position here is the global char index
     * used throughout, and each line record refers to a run of it.
     */
    private List<MpCharInfo> mCharInfoList = new ArrayList<MpCharInfo>();
    /**
     * Set through setFontSize; used as a char width when the next char cannot give a right edge,
     * and as the largest x step accepted between neighbouring chars.
     */
    private int mFontWidth = 0;
    /**
     * Lazily filled cache of whole-line visible rects, one slot per kept line, reset to nulls by
     * reInit; checkState treats a size mismatch with mLineInfoList as unusable.
     */
    private ArrayList<Rect> mLineRects = new ArrayList<Rect>();
    /**
     * Smallest height among kept lines, or 0 when none are kept; reInit writes it.
     */
    private int mMinRowHeight = 0;
    /**
     * True only after reInit keeps at least one line with a visible char; the hit-line and
     * one-line part methods return null while it is false.
     */
    private boolean mHaveContents;
    /**
     * Optional; when set, its width caps the fallback right edge computed in getRightPosOfChar.
     */
    private Size mContentRect = null;

    public void setContentRect(Size contentRect){
        mContentRect = contentRect;
    }

    public boolean checkState(){
        // A holder that was never filled fails the first check, because the flag starts false.
        if (!mHaveContents){
            return false;
        }

        if (mLineInfoList==null || mLineInfoList.size()!=mLineRects.size()){
            return false;
        }

        return true;
    }

    public void setFontSize(int fontSize){
        // The value is used as a char width by getRightPosOfChar and isNextCharPosInfoCorrect.
        mFontWidth = fontSize;
    }

    public int getFontSize(){
        return mFontWidth;
    }

    public List<MpLineInfo> getLineInfoList(){
        return mLineInfoList;
    }

    public List<MpCharInfo> getCharInfoList(){
        return mCharInfoList;
    }

    /**
     * assume the indexRange is or will be confined in a single line
     * @param index : [from, to)
     * @param lineIndex
     * @return
     */
    public Rect calRectsForSingleLine(Range index, int lineIndex) {
        // Top and bottom come from the line, left from the x of index.from and right from the
        // right edge of index.to-1, the last char of the half-open range. Neither the range nor
        // lineIndex is checked, so both must point at existing entries.
        Rect r = new Rect();
        r.top = mLineInfoList.get(lineIndex).getTop();
        r.bottom = mLineInfoList.get(lineIndex).getBottom();
        r.left = (int) mCharInfoList.get(index.from).x;
        r.right = getRightPosOfChar(index.to-1);
        return r;
    }

    public boolean isCharVisible(int charIndex){
        // An index outside mCharInfoList is logged and reported as invisible instead of being
        // read.
        if (!isCharIndexInRange(charIndex)){
            ReaderLog.e(tag, "index out of range");
            return false;
        }

        return mCharInfoList.get(charIndex).bVisible;
    }

    public int getRightPosOfChar(int charIndex){
        // charIndex itself must be in range. The right edge is the next char's x when that char
        // exists and isNextCharPosInfoCorrect accepts it as a same-row neighbour.
        int posLeft = (int) mCharInfoList.get(charIndex).x;
        if(isCharIndexInRange(charIndex+1)) {
            MpCharInfo c2 = mCharInfoList.get(charIndex + 1);
            if (isNextCharPosInfoCorrect(mCharInfoList.get(charIndex),c2)){
                return (int) c2.x;
            }
        }
        // Fallback is left plus one char width, capped at the content width when known. E.g.
        // x=100, width 20: a next char at x=118 on the same row gives 118; a next char on another
        // row gives 120, or 110 when the content width is 110.
        int posRight = posLeft + mFontWidth;
        if (mContentRect != null){
            int rightBound = mContentRect.width;
            if (posRight>rightBound)
                return rightBound;
            else
                return posRight;
        }else{
            return posRight;
        }
    }

    /**
     * may return the same index if the char at input param is visible
     * @param charIndex
     * @return
     */
    public int getNearestVisibleCharBackwardOnSameLine(int charIndex){
        // Scans towards higher indexes, from charIndex to the end of its line, and returns the
        // first visible char; -1 when none remains or charIndex lies in no kept line.
        if(isCharVisible(charIndex)){
            return charIndex;
        }

        // Only kept lines are searched, so a char of a line dropped by reInit yields -1.
        int lineIndex = getLineContainingChar(charIndex);
        if(lineIndex == -1){
            return -1;
        }
        MpLineInfo lineInfo = mLineInfoList.get(lineIndex);
        if (lineInfo==null){
            ReaderLog.e(tag, "program error, getNearestVisibleCharBackwardOnSameLine");
            return -1;
        }

        // Exclusive end. E.g. nStartPos 10 and 5 chars scan 10..14; from 12 with 12 invisible and
        // 13 visible the result is 13.
        int endPos = lineInfo.nStartPos + lineInfo.nCharCount;
        for (int i = charIndex; i < endPos; ++i){
            if (mCharInfoList.get(i).bVisible)
                return i;
        }

        return -1;
    }

    public int getNearestVisibleCharBackward(int charIndex){
        // Same upward scan as the same-line variant, but it runs to the end of mCharInfoList,
        // crossing lines; charIndex must not be negative, since the scan reads it directly.
        if(isCharVisible(charIndex)){
            return charIndex;
        }

        int endPos = mCharInfoList.size();
        for (int i = charIndex; i < endPos; ++i){
            if (mCharInfoList.get(i).bVisible)
                return i;
        }

        return -1;
    }

    /**
     * may return the same index if the char at input param is visible
     * @param charIndex
     * @return
     */
    public int getNearestVisibleCharForwardlyOnSameLine(int charIndex){
        // Scans towards lower indexes, from charIndex down to the line's nStartPos, returning the
        // first visible char or -1.
        if(isCharVisible(charIndex)){
            return charIndex;
        }

        int lineIndex = getLineContainingChar(charIndex);
        if(lineIndex == -1){
            return -1;
        }
        MpLineInfo lineInfo = mLineInfoList.get(lineIndex);
        if (lineInfo==null){
            ReaderLog.e(tag, "program error, getNearestVisibleCharBackwardOnSameLine");
            return -1;
        }

        // E.g. a line starting at 10, from 13 with 13 and 12 invisible and 11 visible gives 11;
        // with 10..13 all invisible it gives -1.
        for (int i = charIndex; i >= lineInfo.nStartPos; --i){
            if (mCharInfoList.get(i).bVisible)
                return i;
        }

        return -1;
    }

    public int getNearestVisibleCharForwardly(int charIndex){
        // Lower-index scan that crosses lines, down to global index 0.
        if(isCharVisible(charIndex)){
            return charIndex;
        }

        for (int i = charIndex; i >= 0; --i){
            if (mCharInfoList.get(i).bVisible)
                return i;
        }

        return -1;
    }

    private boolean isNextCharPosInfoCorrect(MpCharInfo c1, MpCharInfo c2){
        // c2 counts as the right neighbour only on the same y after int truncation and with an x
        // step in (0, mFontWidth]; a row change, an overlap, a leftward step or a gap wider than
        // one char rejects it. With mFontWidth 0 no step passes, so getRightPosOfChar always uses
        // its fallback.
        int diffY = (int)c1.y - (int)c2.y;
        if (diffY != 0)
            return false;

        int diffX = (int)c2.x - (int)c1.x;
        return diffX>0 && diffX<=mFontWidth;
    }

    /**
     * return the global index in the mLineInfoList, according to the global char index.-1 if the index is invalid
     * @param charIndex
     * @return
     */
    public int getLineContainingChar(int charIndex){
        // binarySearch
        int left = 0;
        // Needs lines sorted by nStartPos with non-overlapping [nStartPos, getEndPos()) runs. E.g.
        // lines [0,10), [10,25), [25,40) and char 30: mid=1 misses, 10<30 moves left to 2, mid=2
        // contains it and 2 is returned.
        int right = mLineInfoList.size()-1;

        while (left <= right){
            int mid = (left+right)>>1;
            MpLineInfo lineInfo = mLineInfoList.get(mid);

            if (lineInfo.nStartPos<=charIndex && charIndex<lineInfo.getEndPos()){
                return mid;
            }

            if (lineInfo.nStartPos<charIndex){
                left = mid+1;
            }else{
                right = mid-1;
            }
        }

        return -1;
    }

    public boolean onLayoutInfoChanged(SimpleBlockLayoutEnumeratorWrapper layoutEnumerator){
        // Both lists are rebuilt from scratch; the rect cache is cleared afterwards by reInit.
        mCharInfoList.clear();
        mLineInfoList.clear();

        layoutEnumerator.BeginEnum();
        layoutEnumerator.BeginEnum();
        // Chars are stored before lines because reInit tests each line's visibility by reading
        // mCharInfoList over the line's range.
        saveCharsInfo(layoutEnumerator);
        layoutEnumerator.BeginEnum();
        saveLinesInfo(layoutEnumerator);

        // finish Enum
        layoutEnumerator.EndEnum();

        // reInit must follow both passes: it filters the lines just read and sizes mLineRects to
        // the survivors.
        reInit();
        return true;
    }

    /**
     * assume that the x-axis of the input rect is in the same logic system of mCharInfoList
     * @param lineIndex
     * @param left
     * @param right
     * @return
     */
    public Rect calHitLineRect(int lineIndex, int left, int right){
        // Empty holder or bad line index gives null.
        if (!mHaveContents){
            return null;
        }

        if (!isLineIndexInRange(lineIndex)){
            return null;
        }

        MpLineInfo mlInfo = mLineInfoList.get(lineIndex);
        int startCharIndex = mlInfo.nStartPos;
        int endCharIndex = mlInfo.getEndPos();// exclusive

        // Right end: the rightmost visible char on the line whose x is at or left of 'right'.
        int tailIndex = getCharHitForwardly(right, startCharIndex, endCharIndex);
        if (tailIndex == -1){
            return null;
        }

        // Left end: the char getHitCharBackwardly picks for 'left', so a point inside a char
        // includes that char.
        int headIndex = getHitCharBackwardly(left, startCharIndex, endCharIndex);
        if (headIndex == -1){
            return null;
        }

        Rect logicResultRect = new Rect();
        logicResultRect.left = (int)mCharInfoList.get(headIndex).x;
        logicResultRect.right = getRightPosOfChar(tailIndex);
        logicResultRect.top = mlInfo.getTop();
        logicResultRect.bottom = mlInfo.getBottom();

        return logicResultRect;
    }

    /**
     * calculate the visible rects, line by line, of a char range spanning several lines
     */
    public void calRectsForMulLines(Range index, int topLineIndex, int bottomLineIndex, ArrayList<Rect> outSelectedRects) {
        // get the right part on the first line
        Rect rectTop = getVisibleRectOfLineRightPart(mLineInfoList.get(topLineIndex), index.from);
        if (rectTop != null) {
            outSelectedRects.add(rectTop);
        }

        // get whole parts on the selected line between the first and the last line
        int i = topLineIndex + 1;
        Rect rect;
        while (i < bottomLineIndex) {
            // justRead false gives a copy, so callers may change the rect without touching the
            // cache.
            rect = getVisibleRectOfLine(i, false);
            outSelectedRects.add(rect);
            ++i;
        }

        // get the left part on the last line
        Rect rectBtm = getVisibleRectOfLineLeftPart(mLineInfoList.get(bottomLineIndex), index.to);
        if (rectBtm == null) {
            return;
        }
        outSelectedRects.add(rectBtm);
    }

    /**
     * get the rects to draw in logical sense
     * @param dragStart
     * @param dragEnd
     * @return null if input is invalid
     */
    public ArrayList<Rect> getHitRects(Point dragStart, Point dragEnd){
        int topSelectedLine = hitLineTest(dragStart.y);
        ReaderLog.t(tag, "hitTopLine", topSelectedLine);

        int btmSelectedLine = hitLineTest(dragEnd.y);
        // A start line below the end line is rejected rather than swapped.
        if(topSelectedLine > btmSelectedLine){
            ReaderLog.e(tag, "input error in selectIncreasingly");
            return null;
        }

        // Both ends on one line give a single rect bounded by the two x values.
        if (topSelectedLine==btmSelectedLine){
            Rect rect = calHitLineRect(topSelectedLine, dragStart.x, dragEnd.x);
            if (rect==null){
                return null;
            }
            ArrayList<Rect> ret = new ArrayList<Rect>();
            ret.add(rect);
            return ret;
        }

        ArrayList<Rect> ret = calRectsWhenMulLinesSelected(dragStart, dragEnd, topSelectedLine, btmSelectedLine);
        // An empty list is turned into null, so callers only get null when nothing is covered.
        if (!ret.isEmpty()){
            return ret;
        }

        return null;
    }

    public ArrayList<Rect> calRectsWhenMulLinesSelected(Point dragStart, Point dragEnd, int topSelectedLine, int btmSelectedLine) {
        // Output is top to bottom: right part of the first line, whole middle lines, then left
        // part of the last line; the last line's rect is computed early but appended after the
        // loop to keep that order.
        ArrayList<Rect> ret = new ArrayList<Rect>();
        // get the right part of the first line
        Rect innerRect = calOneLineRightPart(topSelectedLine, dragStart.x);
        if (innerRect != null){
            ret.add(innerRect);
        }

        // get the left part of the last line
        Rect btmRect = calOneLineLeftPart(btmSelectedLine, dragEnd.x);

        // get all the lines in between
        for (int i = topSelectedLine+1; i < btmSelectedLine; ++i){
            innerRect = getVisibleRectOfLine(i, false);
            if (innerRect != null){
                ret.add(innerRect);
            }
        }
        // insert the left part of last line
        if (btmRect != null){
            ret.add(btmRect);
        }
        return ret;
    }

    public ArrayList<Rect> calRects(ContentSelector.PositionInfo start, ContentSelector.PositionInfo tail){
        // tail is inclusive here; start after tail or any invalid position gives null.
        if (start.isValid() && tail.isValid()){
            if (start.charIndex > tail.charIndex){
                return null;
            }

            if (start.lineIndex == tail.lineIndex){
                // tail.charIndex+1 turns the inclusive tail into the exclusive end the one-line
                // helpers take.
                return calRect(start.lineIndex, start.charIndex, tail.charIndex+1);
            }else{
                return calRectsForMulLines(start, tail);
            }
        }
        return null;
    }

    private MpLineInfo getLineInfo(ContentSelector.PositionInfo pos){
        return mLineInfoList.get(pos.lineIndex);
    }

    /**
     * Middle line rects are computed fresh from the line records, bypassing mLineRects; null parts
     * are skipped.
     */
    private ArrayList<Rect> calRectsForMulLines(ContentSelector.PositionInfo start, ContentSelector.PositionInfo tail){
        ArrayList<Rect> ret = new ArrayList<Rect>();

        MpLineInfo lineInfo = getLineInfo(start);
        Rect innerRect = getVisibleRectOfLineRightPart(lineInfo, start.charIndex);
        if (innerRect != null){
            ret.add(innerRect);
        }

        Rect rect;
        for (int i = start.lineIndex + 1; i < tail.lineIndex; ++i){
            rect = getVisibleRectOfLine(mLineInfoList.get(i));
            if (rect != null){
                ret.add(rect);
            }
        }

        lineInfo = getLineInfo(tail);
        innerRect = getVisibleRectOfLineLeftPart(lineInfo, tail.charIndex + 1);
        if (innerRect != null){
            ret.add(innerRect);
        }

        return ret;
    }

    /**
     * One rect from the overlap of the line's left part up to 'end' and right part from 'st'; null
     * when no visible char lies in the range.
     */
    private ArrayList<Rect> calRect(int lineIndex, int st, int end) {
        MpLineInfo lineInfo = mLineInfoList.get(lineIndex);
        Rect rect = getVisibleRectOnLine(lineInfo, st, end);
        if (rect == null){
            ReaderLog.p(tag, "no rects, maybe for invisible chars?");
            return null;
        }else{
            ArrayList<Rect> ret = new ArrayList<Rect>();
            ret.add(rect);
            return ret;
        }
    }

    public int getTopOfLine(int logLineIndex) {
        return mLineInfoList.get(logLineIndex).getTop();
    }

    public int getBottomOfLine(int lineIndex) {
        return mLineInfoList.get(lineIndex).getBottom();
    }

    /**
     * return -1 if invisible
     * @param charIndex
     * @return
     */
    public int getStartPosOfChar(int charIndex){
        // No range check; invisible chars give -1 rather than an x.
        if (!mCharInfoList.get(charIndex).bVisible){
            return -1;
        }
        return (int) mCharInfoList.get(charIndex).x;
    }


    public int getCountOfLines() {
        // Zero when the list is absent or empty.
        return mLineInfoList == null ? 0 : mLineInfoList.size();
    }

    public Rect getVisibleRectOfLine(int lineIndex, boolean justRead) {
        // Out-of-range index gives null.
        if (!isLineIndexInRange(lineIndex)){
            return null;
        }

        // Cache hit: justRead true hands out the cached instance itself, so such a caller must not
        // modify it; otherwise a copy is returned.
        Rect ret = mLineRects.get(lineIndex);
        if (ret!=null){
            return justRead ? ret : new Rect(ret);
        }

        Rect rectTmp = getVisibleRectOfLine(mLineInfoList.get(lineIndex));
        if (rectTmp == null){
            ReaderLog.e(tag, "unexpected");
            return null;
        }else{
            // First request for a line computes and stores its rect, so later requests skip the
            // char scan.
            mLineRects.set(lineIndex, rectTmp);
            return justRead ? rectTmp : new Rect(rectTmp);
        }
    }

    /**
     * re arrange the original line info list
     * this may change the params of mLineInfoList and mLineRects
     */
    private void reInit() {
        // Cleared first so no slot can refer to a removed line.
        mLineRects.clear();

        if (mLineInfoList.size() == 0) {
            mMinRowHeight = 0;
            mHaveContents = false;
            return;
        }

        // should follow the rules : regard the line without visible char as invalid line
        for (int i = mLineInfoList.size() - 1; i >= 0; --i) {
            // Iterating from the end keeps remove(i) from shifting entries still to be checked.
            if (!isVisibleLine(mLineInfoList.get(i))) {
                mLineInfoList.remove(i);
            }
        }

        if (mLineInfoList.isEmpty()) {
            mMinRowHeight = 0;
            mHaveContents = false;
            return;
        }

        // One empty slot per kept line, keeping the sizes equal as checkState requires.
        for (int i = 0; i < mLineInfoList.size(); ++i) {
            mLineRects.add(null);
        }

        // E.g. heights 30, 28, 32 give 28.
        mMinRowHeight = mLineInfoList.get(0).getHeight();
        int tmpHeight;
        for (int i = 1, len = mLineInfoList.size(); i < len; ++i) {
            tmpHeight = mLineInfoList.get(i).getHeight();
            if (tmpHeight < mMinRowHeight)
                mMinRowHeight = tmpHeight;
        }

        // Reached only with at least one kept line, each having a visible char.
        mHaveContents = true;
    }

    boolean isCharIndexInRange(int charIndex) {
        // Valid global char indexes are [0, size).
        return charIndex >= 0 && charIndex < mCharInfoList.size();
    }

    public boolean isLineIndexInRange(int logLineIndex) {
        return logLineIndex>=0 && logLineIndex < mLineInfoList.size();
    }

    private void saveLinesInfo(SimpleBlockLayoutEnumeratorWrapper layoutEnumerator) {
        // Each line gets a fresh MpLineInfo filled by GetCurrentLine, so stored records are
        // separate objects; the loop ends when MoveToNextLine returns false.
        boolean bLineEnd = layoutEnumerator.MoveToNextLine();
        while (bLineEnd) {
            MpLineInfo mlInfo = new MpLineInfo();
            layoutEnumerator.GetCurrentLine(mlInfo);
            mLineInfoList.add(mlInfo);
            bLineEnd = layoutEnumerator.MoveToNextLine();
        }
    }

    private void saveCharsInfo(SimpleBlockLayoutEnumeratorWrapper layoutEnumerator) {
        // Reads exactly GetCharCount chars, advancing before each read, so entry i holds the i-th
        // enumerated char.
        long charCount = layoutEnumerator.GetCharCount();
        for (long i = 0; i < charCount; i++) {
            layoutEnumerator.MoveToNextChar();
            MpCharInfo pCharInfo = new MpCharInfo();
            layoutEnumerator.GetCurrentChar(pCharInfo);
            mCharInfoList.add(pCharInfo);
        }
    }

    private boolean isVisibleLine(MpLineInfo mlInfo) {
        // Reads mCharInfoList over the line's range, so chars must be stored before this runs.
        for (int i = mlInfo.nStartPos, len = mlInfo.getEndPos(); i < len; ++i) {
            if (mCharInfoList.get(i).bVisible) {
                return true;
            }
        }

        return false;
    }

    private int getCharHitForwardly(int right, int startCharIndex, int endCharIndex){
        // Scans from the line end downwards, returning the rightmost visible char whose x is at or
        // left of 'right'. E.g. visible chars at x 0, 20, 40: right=25 gives the char at 20,
        // right=-5 gives -1.
        int tailIndex = -1;
        for (int i = endCharIndex-1; i >= startCharIndex; --i){
            if (mCharInfoList.get(i).x<=right && mCharInfoList.get(i).bVisible) {
                tailIndex = i;
                break;
            }
        }
        return tailIndex;
    }

    /**
     * @param left
     * @param startCharIndex
     * @param endCharIndex
     * @return the first char in the destPos
     */
    private int getHitCharBackwardly(int left, int startCharIndex, int endCharIndex) {
        // Returns the first visible char starting exactly at 'left'. Otherwise it returns the
        // visible char on this line before the first visible char starting past 'left' (or that
        // char itself when none), so a point inside a char selects that char. E.g. chars at
        // x 0, 20, 40 and left=25 give the char at 20.
        for (int i = startCharIndex; i < endCharIndex; ++i) {
            MpCharInfo charInfo = mCharInfoList.get(i);
            if (!charInfo.bVisible) {
                continue;
            }

            int charPosLeft = (int)charInfo.x;
            if (charPosLeft == left){
                return i;
            }

            if (charPosLeft > left) {
                // When the first visible char already starts past 'left', i-1 is below
                // startCharIndex, the descending scan reads nothing and i itself is returned.
                int prev = getVisibleCharDesc(i-1, startCharIndex);
                return prev != -1 ? prev : i;
            }
        }

        // no visible char starts at or right of 'left' by now

        MpCharInfo lastCharInfo = mCharInfoList.get(endCharIndex-1);
        // Reached when every visible char starts left of 'left' or the line has none; only the
        // line's last char is checked and returned if visible.
        if (lastCharInfo.bVisible && lastCharInfo.x<=left){
            return endCharIndex-1;
        }
        return -1;
    }

    /**
     * from the line start up to the last visible char starting at or before 'right'
     * @param right
     * @return
     */
    private Rect calOneLineLeftPart(int lineIndex, int right){
        // Unlike calHitLineRect, the left edge is the line's own left, not a char's x; null when
        // the holder is empty, the index is bad or no visible char starts at or before 'right'.
        if (!mHaveContents){
            return null;
        }

        if (!isLineIndexInRange(lineIndex)){
            return null;
        }

        MpLineInfo mlInfo = mLineInfoList.get(lineIndex);
        int startCharIndex = mlInfo.nStartPos;
        int endCharIndex = mlInfo.getEndPos();// exclusive

        int tailIndex = getCharHitForwardly(right, startCharIndex, endCharIndex);
        if (tailIndex == -1){
            return null;
        }

        Rect logicResultRect = new Rect();
        logicResultRect.left = mlInfo.getLeft();
        logicResultRect.right = getRightPosOfChar(tailIndex);
        logicResultRect.top = mlInfo.getTop();
        logicResultRect.bottom = mlInfo.getBottom();

        return logicResultRect;
    }

    /**
     * include the last char if the index drop between a char
     * @param left
     * @return
     */
    private Rect calOneLineRightPart(int lineIndex, int left){
        // Left edge from the char hit at 'left', right edge from the line's last visible char;
        // null when either cannot be found.
        if (!mHaveContents){
            return null;
        }

        if (!isLineIndexInRange(lineIndex)){
            return null;
        }

        MpLineInfo mlInfo = mLineInfoList.get(lineIndex);
        int startCharIndex = mlInfo.nStartPos;
        int endCharIndex = mlInfo.getEndPos();// exclusive

        int headIndex = getHitCharBackwardly(left, startCharIndex, endCharIndex);
        if (headIndex == -1){
            return null;
        }

        Rect logicResultRect = new Rect();
        logicResultRect.left = (int)mCharInfoList.get(headIndex).x;
        int tailIndex = getVisibleCharDesc(endCharIndex-1, startCharIndex);
        if (tailIndex==-1)
            return null;
        logicResultRect.right = getRightPosOfChar(tailIndex);
        logicResultRect.top = mlInfo.getTop();
        logicResultRect.bottom = mlInfo.getBottom();

        return logicResultRect;
    }

    /**
     * when input is invalid, PositionInfo.lineIndex/charIndex will be -1
     * @param logPt (in logical system)
     * @return
     */
    public ContentSelector.PositionInfo hitTest(Point logPt){
        // The returned object carries both indexes; the log marks a position that reports itself
        // valid while the char search returned -1.
        ContentSelector.PositionInfo tmp = new ContentSelector.PositionInfo();
        int ret = hitCharTest(logPt, tmp);
        if (tmp.isValid()){
            if (ret == -1){
                ReaderLog.e(tag, "program error");
            }
        }
        return tmp;
    }

    /**
     * input logPt means content point
     */
    public int hitCharTest(Point logPt, ContentSelector.PositionInfo posInfo){
        // lineIndex is written even when it is -1; in that case charIndex is left as it was.
        int logLineIndex = hitLineTest(logPt);
        if (posInfo != null){
            posInfo.lineIndex = logLineIndex;
        }

        if(logLineIndex == -1 || !isLineIndexInRange(logLineIndex)){
            return -1;
        }

        int logIndex = getHitCharInLine(logPt.x, mLineInfoList.get(logLineIndex));
        if (posInfo != null){
            posInfo.charIndex = logIndex;
        }
        return logIndex;
    }

    /**
     * Stricter than the y-only overload: a y above the first top or below the last bottom gives
     * -1, and x must lie within the span from the first visible char's x to the last visible
     * char's right edge, both inclusive.
     */
    public int hitLineTest(Point logPt){
        if(isEmptyLineInfo()){
            return -1;
        }

        // check out of left-top
        if (logPt.y<mLineInfoList.get(0).getTop()){
            return -1;
        }

        // check out of right-bottom
        int lastLineIndex = mLineInfoList.size()-1;
        if(logPt.y>mLineInfoList.get(lastLineIndex).getBottom()){
            return -1;
        }

        // make sure that the only solution should fit the restriction without consideration its left & right
        int probableLineIndex = hitLineTest(logPt.y);
        if(!isLineIndexInRange(probableLineIndex)){
            ReaderLog.p(tag, "found index out of range");
            return -1;
        }
        MpLineInfo lineInfo = mLineInfoList.get(probableLineIndex);
        int startIndex = getFirstVisibleInLine(lineInfo);
        if (startIndex == -1){
            return -1;
        }
        int endIndex = getLastVisibleInLine(lineInfo);
        if (endIndex == -1 || startIndex>endIndex){
            return -1;
        }
        if(!isCharIndexInRange(startIndex) || !isCharIndexInRange(endIndex)){
            return -1;
        }

        int startPos = MpCharInfo.getStartPosOfChar(mCharInfoList, startIndex);
        if (startPos == -1){
            ReaderLog.e(tag, "program error");
            return -1;
        }
        int endPos = getRightPosOfChar(endIndex);
        // A right edge of 0 is taken as a failed computation.
        if (endPos == 0){
            ReaderLog.e(tag, "program error");
            return -1;
        }
        return (startPos<=logPt.x && logPt.x<=endPos) ? probableLineIndex : -1;
    }

    /**
     * return -1 only when invalid input(model index < 0 or model has null-model)
     * @param logY
     * @return
     */
    public int hitLineTest(int logY) {
        if(isEmptyLineInfo()){
            return -1;
        }

        // check out of left-top
        int topByIndex = 0;
        if (logY<=mLineInfoList.get(topByIndex).getTop()){
            return topByIndex;
        }

        // check out of right-bottom
        int btmByIndex = mLineInfoList.size()-1;
        if(logY>=mLineInfoList.get(btmByIndex).getTop()){
            return btmByIndex;
        }

        // binary search
        int bottomHigherBound = mLineInfoList.size()-1;
        int topLowerBound = 0;
        int listLen = mLineInfoList.size();
        int mid = 0;
        while (topLowerBound<=bottomHigherBound){
            mid = (topLowerBound+bottomHigherBound)>>1;
            MpLineInfo mlInfo = mLineInfoList.get(mid);
            if (mlInfo.isContainedVertically(logY)){
                return mid;
            }else if (mlInfo.getTop() < logY){ // top < y
                topLowerBound = mid+1;
                // Leaving the list on either side ends the search with -1.
                if(topLowerBound>=listLen){
                    return -1;
                }
            }else   // top >= y
            {
                bottomHigherBound = mid-1;
                if(bottomHigherBound<0){
                    return -1;
                }
            }
        }

        return mid;
    }

    /**
     * return -1 only when invalid input
     * for now, calculation relayed on horizontal positions of chars
     *
     * assume x is not in the charContainingX. this function may return invalid result
     * @param x
     * @return
     */
    private int getHitCharInLine(int x, MpLineInfo lineInfo) {

        // Kept lines always have a visible char, so the rect exists; x outside it gives -1.
        Rect rect = getVisibleRectOfLine(lineInfo);
        if (x<rect.left || x>rect.right){
            return -1;
        }

        // Finds the first visible char starting at or right of x: an exact start returns it,
        // otherwise the visible char before it on the line. E.g. chars at x 0, 20, 40: x=25 gives
        // the char at 20.
        int len = lineInfo.nStartPos + lineInfo.nCharCount;
        for (int i = lineInfo.nStartPos; i < len; ++i) {
            if (!isCharIndexInRange(i)){
                ReaderLog.e(tag, "index out of range");
                return -1;
            }

            MpCharInfo charInfo = mCharInfoList.get(i);
            if (!charInfo.bVisible) {
                continue;
            }

            int charLeftPos = (int)charInfo.x;

            if (charLeftPos<x) {
                continue;
            }else if (charLeftPos==x){
                return i;
            }

            // Global index 0 has no predecessor, so it is returned directly.
            if (i == 0)
                return 0;

            // here means x<charLeftPos
            return getVisibleCharDesc(i-1, lineInfo.nStartPos);
        }

        // x lies beyond the start of the last visible char
        return getVisibleCharDesc(len-1, lineInfo.nStartPos);
    }

    private boolean isEmptyLineInfo() {
        return mLineInfoList == null || mLineInfoList.isEmpty();
    }

    /**
     * return null if input line view is empty for now
     *  or the tail part of the 'from' char is invisible
     * @param lineInfo
     * @param from
     * @return
     */
    private Rect getVisibleRectOfLineRightPart(MpLineInfo lineInfo, int from){
        // from must be inside the line. Left edge is the first visible char at or after from,
        // right edge that of the line's last visible char.
        if(from < lineInfo.nStartPos || from >= lineInfo.nStartPos + lineInfo.nCharCount){
            ReaderLog.e(tag, "input error : index out of bound");
            return null;
        }

        int lastVisibleIndex = getLastVisibleInLine(lineInfo);
        if (lastVisibleIndex == -1 || !isCharIndexInRange(lastVisibleIndex)){
            return null;
        }

        if (!isCharIndexInRange(from)){
            return null;
        }

        Rect ret = new Rect();
        // from past the last visible char makes the ascending scan empty, so the part is null.
        int visibleFirst = getVisibleCharAsc(from, lastVisibleIndex);
        if (visibleFirst == -1){
            return null;
        }
        ret.left = (int) mCharInfoList.get(visibleFirst).x;
        ret.right = getRightPosOfChar(lastVisibleIndex);
        ret.top = lineInfo.getTop();
        ret.bottom = lineInfo.getBottom();

        return ret;
    }

    private Rect getVisibleRectOfLine(MpLineInfo lineInfo){
        if(lineInfo==null){
            return null;
        }

        // Left edge from the line's own left, right edge from its last visible char; null for a
        // line with no visible char.
        int lastVisibleIndex = getLastVisibleInLine(lineInfo);
        if (lastVisibleIndex == -1 || !isCharIndexInRange(lastVisibleIndex)){
            return null;
        }
        Rect ret = new Rect();
        ret.left = lineInfo.getLeft();
        ret.right = getRightPosOfChar(lastVisibleIndex);
        ret.top = lineInfo.getTop();
        ret.bottom = lineInfo.getBottom();
        return ret;
    }

    /**
     * [from, to)
     * @param lineInfo
     * @param from inclusive
     * @param to exclusive
     * @return
     */
    private Rect getVisibleRectOnLine(MpLineInfo lineInfo, int from, int to) {
        // Rect.intersect shrinks ret in place to the overlap and returns false, leaving it
        // unchanged, when they do not meet. E.g. chars at x 0, 20, 40, 60 of width 20, from=1,
        // to=3: left part [0,60) and right part [20,80) give [20,60).
        Rect ret = getVisibleRectOfLineLeftPart(lineInfo, to);
        if (ret==null){
            return null;
        }
        Rect rectRightPart = getVisibleRectOfLineRightPart(lineInfo, from);
        if (rectRightPart==null){
            return null;
        }

        boolean bInter =  ret.intersect(rectRightPart);
        return bInter ? ret : null;
    }

    /**
     * from the first visible char of the line to the last visible char before 'to'
     * @param lineInfo
     * @param to
     * @return
     */
    private Rect getVisibleRectOfLineLeftPart(MpLineInfo lineInfo, int to){
        if(lineInfo==null){
            return null;
        }

        // Left edge from the line's first visible char rather than the line's left.
        int firstVisibleIndex = getFirstVisibleInLine(lineInfo);
        if (firstVisibleIndex == -1 || !isCharIndexInRange(firstVisibleIndex)){
            return null;
        }

        Rect ret = new Rect();
        ret.left = (int) mCharInfoList.get(firstVisibleIndex).x;
        // Scans from to-1 down to the first visible char; to at or before that char gives null.
        int lastVisible = getVisibleCharDesc(to-1, firstVisibleIndex);
        if (lastVisible==-1){
            return null;
        }
        ret.right = getRightPosOfChar(lastVisible);
        ret.top = lineInfo.getTop();
        ret.bottom = lineInfo.getBottom();

        return ret;
    }

    /**
     * -1 if no visible char in line
     * @param lineInfo
     * @return
     */
    private int getFirstVisibleInLine(MpLineInfo lineInfo){
        // Ascending scan of the line's chars; -1 when all are invisible.
        for (int i = lineInfo.nStartPos, endPos = lineInfo.nStartPos + lineInfo.nCharCount; i < endPos; i++) {
            if (mCharInfoList.get(i).bVisible) {
                return i;
            }
        }
        return -1;
    }

    public int getFirstVisibleInLine(int lineIndex){
        // Bad line index gives -1 instead of reading the list.
        if (!isLineIndexInRange(lineIndex)){
            return -1;
        }
        return getFirstVisibleInLine(mLineInfoList.get(lineIndex));
    }

    public int getLastVisibleInLine(int lineIndex){
        if (!isLineIndexInRange(lineIndex)){
            return -1;
        }
        return getLastVisibleInLine(mLineInfoList.get(lineIndex));
    }

    /**
     * -1 if no visible char in line
     * @param lineInfo
     * @return
     */
    private int getLastVisibleInLine(MpLineInfo lineInfo){
        // Descending scan of the line's chars; -1 when all are invisible.
        for (int i = lineInfo.nStartPos + lineInfo.nCharCount-1; i >= lineInfo.nStartPos; i--) {
            if (mCharInfoList.get(i).bVisible) {
                return i;
            }
        }
        return -1;
    }

    /**
     * -1 if no visible char between [from, until]
     * descending
     * @param from
     * @param until
     * @return
     */
    private int getVisibleCharDesc(int from, int until) {
        // Both ends inclusive; from below until reads nothing and returns -1. Indexes are not
        // range-checked.
        for (int i = from; i >= until; --i) {
            if (mCharInfoList.get(i).bVisible) {
                return i;
            }
        }
        return -1;
    }

    private int getVisibleCharAsc(int from, int until) {
        // Both ends inclusive, ascending; from above until returns -1 without reading.
        for (int i = from; i <= until; ++i) {
            if (mCharInfoList.get(i).bVisible) {
                return i;
            }
        }
        return -1;
    }

    /**
     * trim the leading and tailing invisible characters
     * @param logRng
     */
    public void trimInvisible(Range logRng){
        // Works in place on a half-open [from, to) range. E.g. [3,8) with 3, 4 and 7 invisible
        // becomes [5,7); an all-invisible range is cleared.
        if (logRng.isEmptyRange())
            return;

        int leafIndex = getVisibleCharAsc(logRng.from, logRng.to-1);
        if (leafIndex == -1){
            logRng.clear();
            ReaderLog.p(tag, "All are Invisible chars!");
            return;
        }
        if (leafIndex != logRng.from){
            logRng.from = leafIndex;
        }

        int headInitialIndex = logRng.to-1;
        // The scan stops at the new from, which is visible, so headIndex is never -1 here.
        int headIndex = getVisibleCharDesc(headInitialIndex, logRng.from);
        if (headIndex != headInitialIndex){
            logRng.to = headIndex+1;
        }
    }

    public boolean isInTheSameCharRect(Point pt1, Point pt2){
        // Either point missing every char gives false; otherwise the two hit positions are
        // compared with PositionInfo.equals.
        ContentSelector.PositionInfo pos1 = hitTest(pt1);
        if (!pos1.isValid()){
            return false;
        }
        ContentSelector.PositionInfo pos2 = hitTest(pt2);
        if (!pos2.isValid()){
            return false;
        }

        return pos1.equals(pos2);
    }

    /**
     *  note: also contain case that only one is valid
     *
     * @param defVal
     * @return
     */
    public boolean isInTheSameCharRect(Point pt1, Point pt2, boolean defVal){
        // Both points are always hit-tested, so the result depends on both.
        ContentSelector.PositionInfo pos1 = hitTest(pt1);
        ContentSelector.PositionInfo pos2 = hitTest(pt2);

        boolean bPos1Valid = pos1.isValid();
        boolean bPos2Valid = pos2.isValid();
        // Exactly one valid hit means the points differ.
        if (bPos1Valid != bPos2Valid){
            return false;
        }

        if (bPos1Valid == bPos2Valid
                && !bPos1Valid){
            // Neither point hits a char, so the caller's default decides.
            return defVal;
        }

        return pos1.equals(pos2);
    }

}
