/*
 * Maps touch points and stored reference positions on one fixed-layout page to selected text and
 * its rectangles, and back. The page's text code stream is cached and only extracted again when it
 * has never been fetched or when the layout flag is set and the caller allows a refresh. Text and
 * rects for any point pair come from the page wrapper's text query. Stored positions are a graphic
 * ref ID plus a flat element index. The static helpers convert between that index and a (text
 * code, char) pair and find the first or last text object on a page.
 */
package com.galvovex.apabikit.readingdata;

import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.def.RefPos;
import com.galvovex.apabikit.readingdata.defs.HitTextCodeInfo;
import com.galvovex.apabikit.readingdata.defs.HitTextSides4Fixedflow;
import com.galvovex.apabikit.readingdata.defs.SelectedInfo;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.FixedTypePageView4Animation;
import com.galvovex.apabikit.view.cebx.readingdata.WordGetterForFixedflow;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CEBXGraphicRefWrapper;
import com.galvovex.cebxkit.CEBXGraphicRefWrapper.XEK_UNIT_TYPE;
import com.galvovex.cebxkit.CEBXPageWrapper;
import com.galvovex.cebxkit.CxGRefElemPos;
import com.galvovex.cebxkit.CxPos;
import com.galvovex.cebxkit.CxTextCodeInfo;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

public class FixedCalculator {
    private static final String tag = "FixedCalculator";
    /**
     * Extra hit area passed to the word finder, so a tap slightly above or below a line can still
     * find a word.
     */
    private static final int BOTTOM_EXPANSION_FOR_SELECTION = 24;
    private static final int TOP_EXPANSION_FOR_SELECTION = 24;

    private CEBXPageWrapper mCurPage = null;// just a reference
    /**
     * Null until the first extraction; a null or empty stream means the page is treated as having
     * no text.
     */
    private ArrayList<CxTextCodeInfo> mTextCodeStream = null;
    /**
     * Set by setLayoutChanged and cleared only when refreshDataIfLayoutChanged extracts the stream
     * again.
     */
    private boolean mIsLayoutChanged = false;

    public FixedCalculator(CEBXPageWrapper curPage) {
        mCurPage = curPage;
    }

    // just return the page reference
    public CEBXPageWrapper getPageObj() {
        return mCurPage;
    }

    /**
     * 获取环绕区域
     * */
    public ArrayList<CommonRect> getSurroundedRects(FloatPoint ptStart,
            FloatPoint ptEnd) {
        // getSelectedInfo builds a fresh rect list for each call, so the returned list belongs to
        // the caller.
        SelectedInfo selected = getSelectedInfo(ptStart, ptEnd);
        if (selected == null) {
            return null;
        }
        return selected.rects;
    }

    public boolean hitTest(FloatPoint pt) {
        return mCurPage.CheckPointOnText(pt.x, pt.y);
    }

    /**
     * 设置布局属性改变与否的标记,如果传入的参数refreshData为true,会刷新数据
     * */
    public void setLayoutChanged(boolean refreshData) {

        // The flag is set even when refreshData is false, so a later refresh through
        // refreshDataIfNec(true) still picks up the change.
        mIsLayoutChanged = true;

        if (!refreshData) {
            return;
        }

        refreshDataIfLayoutChanged();
    }

    /**
     * 布局是否改变。如果改变，需要重新提取文本流
     * 
     * @return true，已改变；false,没有改变
     * */
    public boolean isLayoutChanged() {
        return mIsLayoutChanged;
    }

    /**
     * 如果布局相关属性有变化，重新提取数据
     * */
    public void refreshDataIfLayoutChanged() {

        if (!mIsLayoutChanged) {
            return;
        }

        if (mIsLayoutChanged) {
            // The flag is cleared before the stream is fetched, so one layout change causes at
            // most one extraction.
            mIsLayoutChanged = false;
            mTextCodeStream = mCurPage.GetPageTextCodeContentStream();
        }
    }

    private void refreshDataIfNec(boolean refreshDataIfNec) {
        // 如果没有执行过getTextRectsOfAllPage方法，说明之前取数据时用的是GetPageContentStream()
        if (mTextCodeStream == null) {
            mTextCodeStream = mCurPage.GetPageTextCodeContentStream();
        } else if (refreshDataIfNec) {
            refreshDataIfLayoutChanged();
        }
    }

    public String getTextRectsOfAllPage(ArrayList<CommonRect> rects) {

        refreshDataIfNec(true);

        // The refresh was already done above, so the check is told not to refresh again.
        if (haveNoTextOnPage(false)) {
            return null;
        }

        CxTextCodeInfo head = mTextCodeStream.get(0);
        CxTextCodeInfo tail = mTextCodeStream.get(mTextCodeStream.size() - 1);
        if (!head.isValid() || !tail.isValid()) {
            return null;
        }

        // Each corner is moved 1 unit inside the first and last text code boxes, so both points
        // fall on text. For example, a head box with left 10 and top 20 gives a start point of
        // (11, 21).
        String ret = getTextContentEx(head.box.left + 1, head.box.top + 1,
                tail.box.right - 1, tail.box.bottom - 1, rects);
        return ret;
    }

    public boolean haveNoTextOnPage() {
        return haveNoTextOnPage(true);
    }

    /**
     * 输入两个点，获取选中的文本内容和文本的矩形块
     * */
    public SelectedInfo getTextContent(FloatPoint head, FloatPoint tail) {
        return getSelectedInfo(head, tail);
    }

    public SelectedInfo hitWord(FloatPoint pt, boolean refreshDataIfNec) {
        refreshDataIfNec(refreshDataIfNec);
        // Finds the word under the point, widened by the selection expansions; null or unusable
        // char indices mean no word was hit.
        HitTextSides4Fixedflow hitSides = getSelectedTextRange(pt.x, pt.y);

        if (hitSides == null || !hitSides.isCharIndexAvailable()) {
            return null;
        }

        // The word's first and last chars are turned into their center points, which then act as
        // selection endpoints for the text and rect query.
        FloatPoint head = getTextCodeCharPos(hitSides.head);
        FloatPoint tail = getTextCodeCharPos(hitSides.tail);

        if (head == null || tail == null) {
            return null;
        }

        return getSelectedInfo(head, tail);
    }

    private String getTextContentEx(FloatPoint start, FloatPoint end,
            ArrayList<CommonRect> rects) {
        return getTextContentEx(start.x, start.y, end.x, end.y, rects);
    }

    private String getTextContentEx(float startx, float starty, float endx,
            float endy, ArrayList<CommonRect> rects) {
        String ret = mCurPage.GetTextContentEx(startx, starty, endx, endy,
                1, true, false);
        // Callers that pass null rects, such as getSelectedText, skip the rect query entirely.
        if (rects == null) {// just the text, not the rects info
            return ret;
        }

        // The rects are read from the page right after the text query. The page's rect objects are
        // added by reference, so changing them also changes what the page holds.
        shallowClone(mCurPage.GetTextContentRects(), rects);
        return ret;
    }

    private static boolean shallowClone(ArrayList<CommonRect> rectsList,
            ArrayList<CommonRect> dest) {
        if (rectsList == null) {
            return false;
        }
        for (CommonRect e : rectsList) {
            dest.add(e);
        }
        return true;
    }

    private HitTextSides4Fixedflow getSelectedTextRange(float x, float y) {

        WordGetterForFixedflow broker = new WordGetterForFixedflow();
        // The argument order is bottom first, then top.
        broker.setExpansions(BOTTOM_EXPANSION_FOR_SELECTION,
                TOP_EXPANSION_FOR_SELECTION);
        return broker.findWord(mCurPage, x, y);
    }

    private static boolean getCharCenterPos(CxTextCodeInfo tc, int charIndex,
            FloatPoint dest) {

        if (tc == null || dest == null) {
            return false;
        }

        CxPos pos = new CxPos();
        // The center is computed into a temporary CxPos and copied into dest only on success, so
        // dest is left unchanged on failure.
        if (!tc.getCharCenterPos(charIndex, pos)) {
            return false;
        }

        dest.x = (float) pos.xpos;
        dest.y = (float) pos.ypos;
        return true;
    }

    private FloatPoint getTextCodeCharPos(HitTextCodeInfo hitTextCodeInfo) {
        CxTextCodeInfo textCodeInfo = hitTextCodeInfo.textCode;
        int charIndex = hitTextCodeInfo.charIndex;
        // The char index must lie within this text code's text, from 0 up to length minus one.
        if (charIndex < 0 || charIndex >= textCodeInfo.text.length()) {
            return null;
        }

        FloatPoint ret = new FloatPoint();
        if (!getCharCenterPos(textCodeInfo, charIndex, ret)) {
            return null;
        }

        return ret;
    }

    private SelectedInfo getSelectedInfo(FloatPoint head, FloatPoint tail) {
        SelectedInfo ret = new SelectedInfo();
        // The list must be set before the text query, because getTextContentEx fills it with the
        // rects.
        ret.setRects(new ArrayList<CommonRect>());
        ret.text = getTextContentEx(head, tail, ret.rects);
        return ret;
    }

    private SelectedInfo getSelectedText(FloatPoint head, FloatPoint tail) {
        SelectedInfo ret = new SelectedInfo();
        ret.text = getTextContentEx(head, tail, null);// 只要文字，不要位置信息
        return ret;
    }

    public boolean getRefPos(float x, float y, RefPos refPos, int pageNo,
            CxGRefElemPos gRefElemPos) {

        if (mCurPage == null) {
            ReaderLog.e(tag, "not ready, CEBXPageWrapper object not set.");
            return false;
        }

        // start
        CxGRefElemPos startPos = null;
        // When the caller passes a position object, the start endpoint is written into it, so the
        // caller sees the grefID, tcIndex and charIndex as well.
        if (gRefElemPos == null) {
            startPos = new CxGRefElemPos();
        } else {
            startPos = gRefElemPos;
        }
        CxGRefElemPos endPos = new CxGRefElemPos();

        // The same point is used as both selection ends, so the start endpoint is simply the
        // element under (x, y).
        boolean ret = mCurPage.GetSelectionEndpoint(x, y, x, y, startPos,
                endPos, true);
        if (!ret) {
            return false;
        }

        // -1 means the ref is missing, is not text, or one of its text codes could not be read.
        int objElemIndex = calculateObjElemIndex(mCurPage, startPos);
        if (objElemIndex == -1) {
            return false;
        }

        // The stored fixed part is the ref ID, the page number and the flat element index.
        // getPosByGRefInfo reverses this.
        refPos.setRefPosFixedPart(startPos.grefID, pageNo, objElemIndex);
        return true;
    }

    public boolean getGRefElemPos(float x, float y,
            CxGRefElemPos gRefElemPos) {

        if (mCurPage == null) {
            ReaderLog.e(tag, "not ready, CEBXPageWrapper object not set.");
            return false;
        }

        // start
        CxGRefElemPos startPos = null;
        if (gRefElemPos == null) {
            startPos = new CxGRefElemPos();
        } else {
            startPos = gRefElemPos;
        }
        CxGRefElemPos endPos = new CxGRefElemPos();

        // Same lookup as getRefPos, without turning the result into a flat index.
        boolean ret = mCurPage.GetSelectionEndpoint(x, y, x, y, startPos,
                endPos, true);
        return ret;
    }

    /**
     * Index of the element inside its graphic ref: chars of the preceding text
     * codes plus the char index.
     */
    public static int calculateObjElemIndex(CEBXPageWrapper curPage,
            CxGRefElemPos refElemPos) {
        CEBXGraphicRefWrapper gRef = curPage.GetGraphicREFByID(refElemPos.grefID);
        if (gRef == null
                || gRef.GetUnitType() != XEK_UNIT_TYPE.XEK_UNIT_TYPE_TEXT
                        .ordinal()) {
            return -1;
        }

        int acc = 0;
        int count = gRef.GetTextCodeCount();
        // tcIndex is capped at the text code count, so an out-of-range index counts every code in
        // the ref.
        int preTextCodeCount = (refElemPos.tcIndex < count) ? refElemPos.tcIndex
                : count;

        CxTextCodeInfo textcodeinfo = new CxTextCodeInfo();
        for (int i = 0; i < preTextCodeCount; ++i) {
            if (!gRef.GetTextCode(i, textcodeinfo)) {
                return -1;
            }

            acc += textcodeinfo.size();
        }

        // Example: text code sizes 5, 3 and 4 with tcIndex 2 and charIndex 1 give 5 + 3 + 1 = 9.
        return acc + refElemPos.charIndex;
    }

    public static boolean calculateFixedPos(CEBXPageWrapper curPage,
            CxGRefElemPos refElemPos, FloatPoint dest) {
        CEBXGraphicRefWrapper gRef = curPage.GetGraphicREFByID(refElemPos.grefID);
        if (gRef == null
                || gRef.GetUnitType() != XEK_UNIT_TYPE.XEK_UNIT_TYPE_TEXT
                        .ordinal()) {
            return false;
        }

        CxTextCodeInfo textcodeinfo = new CxTextCodeInfo();
        if (!gRef.GetTextCode(refElemPos.tcIndex, textcodeinfo)) {
            return false;
        }

        return getCharCenterPos(textcodeinfo, refElemPos.charIndex, dest);
    }

    public static boolean getStartObjPosOnPage(CEBXDocWrapper doc, int pageNo,
            FloatPoint dest) {

        // The page is fetched and read while holding the render lock shared with the animated page
        // view.
        synchronized (FixedTypePageView4Animation.RENDER_LOCK) {
            CEBXPageWrapper pageWrapper = doc.GetPage(pageNo);
            if (pageWrapper == null) {
                return false;
            }

            return getStartObjPosOnPage(pageWrapper, dest);
        }
    }

    private static boolean getStartObjPosOnPage(CEBXPageWrapper pageWrapper,
            FloatPoint dest) {
        CEBXGraphicRefWrapper gref = findStartTextObj(pageWrapper);
        if (gref == null) {
            return false;
        }

        int textCodeCount = gref.GetTextCodeCount();
        if (textCodeCount <= 0) {
            return false;
        }

        CxTextCodeInfo textCodeInfo = new CxTextCodeInfo();
        // Uses the first text code.
        if (!gref.GetTextCode(0, textCodeInfo)) {
            return false;
        }

        return getCharCenterPos(textCodeInfo, 0, dest);
    }

    public static boolean getTailObjPosOnPage(CEBXDocWrapper doc, int pageNo,
            FloatPoint dest) {

        synchronized (FixedTypePageView4Animation.RENDER_LOCK) {
            CEBXPageWrapper pageWrapper = doc.GetPage(pageNo);
            if (pageWrapper == null) {
                return false;
            }

            return getTailObjPosOnPage(pageWrapper, dest);
        }
    }

    private static boolean getTailObjPosOnPage(CEBXPageWrapper pageWrapper,
            FloatPoint dest) {
        CEBXGraphicRefWrapper gref = findTailTextObj(pageWrapper);
        if (gref == null) {
            return false;
        }

        int textCodeCount = gref.GetTextCodeCount();
        if (textCodeCount <= 0) {
            return false;
        }

        CxTextCodeInfo textCodeInfo = new CxTextCodeInfo();
        // Both branches give the last text code index (count minus one).
        int adopted = (textCodeCount == 1) ? 0 : (textCodeCount - 1);
        if (!gref.GetTextCode(adopted, textCodeInfo)) {
            return false;
        }

        // The tail position is the center of the last char of that last text code.
        return getCharCenterPos(textCodeInfo, textCodeInfo.size() - 1, dest);
    }

    private static CEBXGraphicRefWrapper findStartTextObj(
            CEBXPageWrapper pageWrapper) {
        CEBXGraphicRefWrapper graphRef = null;

        // Iteration runs Restart, then MoveNext with Current, and End is called once the loop
        // finishes.
        pageWrapper.Restart();
        while (pageWrapper.MoveNext()) {
            graphRef = pageWrapper.Current();
            if (graphRef == null) {
                ReaderLog.e("WordGetterForFixed", "null pointer : graphic ref");
                continue;
            }

            if (graphRef.GetUnitType() == XEK_UNIT_TYPE.XEK_UNIT_TYPE_TEXT
                    .ordinal()) {
                // The loop stops at the first text ref. If none exists, graphRef is left as the
                // last item seen, and the check below rejects it.
                break;
            }
        }
        pageWrapper.End();

        if (graphRef == null
                || graphRef.GetUnitType() != XEK_UNIT_TYPE.XEK_UNIT_TYPE_TEXT
                        .ordinal()) {
            return null;
        }

        return graphRef;
    }

    private static CEBXGraphicRefWrapper findTailTextObj(
            CEBXPageWrapper pageWrapper) {
        CEBXGraphicRefWrapper preTextRef = null;
        CEBXGraphicRefWrapper graphRef = null;

        pageWrapper.Restart();
        while (pageWrapper.MoveNext()) {
            graphRef = pageWrapper.Current();
            // Non-text and null entries are skipped, so preTextRef always holds the most recent
            // text ref seen.
            if (!isTextTypeObj(graphRef)) {
                continue;
            }

            preTextRef = graphRef;
        }
        pageWrapper.End();

        // graphRef is the page's final item; when that item is not text, the last text ref seen
        // before it is returned, or null if there was none.
        if (isTextTypeObj(graphRef)) {
            return graphRef;
        }

        return preTextRef;
    }

    private static boolean isTextTypeObj(CEBXGraphicRefWrapper graphRef) {
        return graphRef != null
                && graphRef.GetUnitType() == XEK_UNIT_TYPE.XEK_UNIT_TYPE_TEXT
                        .ordinal();
    }

    public boolean getSurroundedRects(RefPos start, RefPos end,
            ArrayList<CommonRect> dest, boolean destIsReadOnly) {
        FloatPoint ptStart = new FloatPoint();
        if (!getPosByGRefInfo(start, ptStart)) {
            return false;
        }

        FloatPoint ptEnd = new FloatPoint();
        if (!getPosByGRefInfo(end, ptEnd)) {
            return false;
        }

        // Both stored positions are turned into char centers and then queried as an ordinary
        // two-point selection.
        SelectedInfo info = getSelectedInfo(ptStart, ptEnd);
        if (dest == null) {
            return false;
        }

        if (destIsReadOnly) {
            dest.addAll(info.rects);
        }
        else {
            ReaderLog.e(tag, "need deep clone here ! not implemented!");
            dest.addAll(info.rects);
        }

        return true;
    }

    public String getSurroundedInfo(RefPos start, RefPos end,
            ArrayList<CommonRect> dest, boolean destIsReadOnly) {
        FloatPoint ptStart = new FloatPoint();
        if (!getPosByGRefInfo(start, ptStart)) {
            return null;
        }

        FloatPoint ptEnd = new FloatPoint();
        if (end != null) {
            if (!getPosByGRefInfo(end, ptEnd)) {
                return null;
            }
        } else {// 终点为本页尾
            // A null end means the selection runs to the center of the last char of the page's
            // last text object.
            if (!getTailObjPosOnPage(mCurPage, ptEnd)) {
                return null;
            }
        }

        SelectedInfo info;
        // Without a destination list, only the text is queried and no rects are collected.
        if (dest == null) {// text only, no rects needed
            info = getSelectedText(ptStart, ptEnd);
        } else {
            info = getSelectedInfo(ptStart, ptEnd);
        }

        if (dest == null) {
            return info.text;
        }

        if (destIsReadOnly) {
            dest.addAll(info.rects);
        }
        else {
            ReaderLog.e(tag, "need deep clone here ! not implemented!");
            dest.addAll(info.rects);
        }

        return info.text;
    }
    
    public String getSurroundedInfo(RefPos start, RefPos end,
            ArrayList<CommonRect> dest, boolean destIsReadOnly, CEBXPageWrapper docWrapper) {
        FloatPoint ptStart = new FloatPoint();
        // Positions are resolved on the given page wrapper, while the text and rects still come
        // from mCurPage through getTextContentEx.
        if (!getPosByGRefInfo(start, ptStart, docWrapper)) {
            return null;
        }

        FloatPoint ptEnd = new FloatPoint();
        if (end != null) {
            if (!getPosByGRefInfo(end, ptEnd, docWrapper)) {
                return null;
            }
        } else {// 终点为本页尾
            if (!getTailObjPosOnPage(docWrapper, ptEnd)) {
                return null;
            }
        }

        SelectedInfo info;
        if (dest == null) {// text only, no rects needed
            info = getSelectedText(ptStart, ptEnd);
        } else {
            info = getSelectedInfo(ptStart, ptEnd);
        }

        if (dest == null) {
            return info.text;
        }

        if (destIsReadOnly) {
            dest.addAll(info.rects);
        }
        else {
            ReaderLog.e(tag, "need deep clone here ! not implemented!");
            dest.addAll(info.rects);
        }

        return info.text;
    }

    public boolean getPosByGRefInfo(RefPos src, FloatPoint dest) {
        long objId = src.getObjId();
        CEBXGraphicRefWrapper gRefWrapper = mCurPage.GetGraphicREFByID(objId);
        if (gRefWrapper == null) {
            return false;
        }

        if (!getPosByGRefInfo(gRefWrapper, src, dest)) {
            return false;
        }

        return true;
    }
    
    public boolean getPosByGRefInfo(RefPos src, FloatPoint dest, CEBXPageWrapper docWrapper) {
        long objId = src.getObjId();
        CEBXGraphicRefWrapper gRefWrapper = docWrapper.GetGraphicREFByID(objId);
        if (gRefWrapper == null) {
            return false;
        }

        if (!getPosByGRefInfo(gRefWrapper, src, dest)) {
            return false;
        }

        return true;
    }

    private static boolean getPosByGRefInfo(CEBXGraphicRefWrapper gRefWrapper,
            RefPos start, FloatPoint dest) {
        if (gRefWrapper.GetUnitType() != XEK_UNIT_TYPE.XEK_UNIT_TYPE_TEXT
                .ordinal()) {
            return false;
        }

        CxTextCodeInfo textcodeinfo = new CxTextCodeInfo();
        // Walks the text codes, subtracting each one's size until the index falls inside one.
        // Example: index 9 with sizes 5, 3 and 4 leaves 4, then 1, and lands on char 1 of text
        // code 2.
        int remains = start.objectElemIndex;
        int size = gRefWrapper.GetTextCodeCount();
        for (int textCodeIndex = 0; textCodeIndex < size; ++textCodeIndex) {
            if (!gRefWrapper.GetTextCode(textCodeIndex, textcodeinfo)) {
                return false;
            }

            if (remains < textcodeinfo.size()) {
                return getCharCenterPos(textcodeinfo, remains, dest);
            }

            remains -= textcodeinfo.size();
            if (remains < 0) {
                ReaderLog.e(tag, "obj elem calculation err.");
                return false;
            }
        }

        // Reached when the index is at least the total char count of the ref, or when it has no
        // text codes.
        ReaderLog.e(tag, "record invalid or other error");
        return false;
    }

    private boolean haveNoTextOnPage(boolean refreshIfNec) {
        if (refreshIfNec) {
            refreshDataIfNec(true);
        }

        // A stream that was never extracted counts as no text, the same as an empty one.
        return (mTextCodeStream == null || mTextCodeStream.isEmpty());
    }
}
