/*
 * Handles text selection on a fixed-layout CEBX page. A FixedCalculator bound to one page wrapper
 * answers word hits, range text and reference-position queries, and the selector keeps the
 * resulting SelectedInfo, whose rect list drives the handle and range queries. The head of the
 * selection comes from the first rect and the tail from the last. The calculator must be set
 * through the page constructor or setPageWrapper before any hit or selection call.
 */
package com.galvovex.apabi.reader.view.cebx.readingdata;

import com.galvovex.apabi.domain.FloatPoint;
import com.galvovex.apabi.domain.readingdata.basics.RefPos;
import com.galvovex.apabi.reader.common.HitStatus;
import com.galvovex.apabi.reader.view.FixedTypePageView4Animation;
import com.galvovex.apabi.reader.view.cebx.FixedflowRender;
import com.galvovex.apabi.reader.view.readingdata.FixedCalculator;
import com.galvovex.apabi.reader.view.readingdata.TextSelector;
import com.galvovex.apabi.reader.view.readingdata.defs.SelectedInfo;
import com.galvovex.cebxkit.CEBXPageWrapper;
import com.galvovex.cebxkit.CxGRefElemPos;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

public class TextSelectorForFixedflow extends TextSelector {
    private FixedCalculator mCalculator = null;
    
    /**
     * Leaves the calculator null, so isReadyForSelection reports false until setPageWrapper is
     * called.
     */
    public TextSelectorForFixedflow() {
        
    }

    public TextSelectorForFixedflow (CEBXPageWrapper curPage) {
        mCalculator = new FixedCalculator(curPage);
    }

    public void setPageWrapper (CEBXPageWrapper curPage) {
        mCalculator = new FixedCalculator(curPage);
    }

    /**
     * Compares object identity between the render's current page and the calculator's page while
     * holding the shared render lock. It returns false when no calculator is set.
     */
    public boolean checkPageObject(FixedflowRender render) {
        synchronized (FixedTypePageView4Animation.RENDER_LOCK) {
            if (mCalculator == null)
                return false;

            // 比较当前页对象与计算器持有的页对象
            return (render.getDocWrapper().GetPage(render.getCurPageNo()) == mCalculator.getPageObj());
        }
    }
    
    @Override
    public boolean isReadyForSelection() {
        return (mCalculator != null);
    }

    @Override
    public HitStatus getHitState() {
        return mHitState;
    }

    @Override
    public SelectedInfo getSelectedInfo() {
        return mSelectionInfo;
    }

    /**
     * Picks the rect with the smallest top, keeping the earlier rect on ties; with tops 120, 80
     * and 80, the second rect is copied into the caller's rect.
     */
    public boolean getTopRowBound(CommonRect rectToSet) {
        if (!haveSelected())
            return false;

        CommonRect top = mSelectionInfo.rects.get(0);
        for (CommonRect e : mSelectionInfo.rects) {
            if (e.top < top.top)
                top = e;
        }

        top.copyTo(rectToSet);
        return true;
    }

    @Override
    public boolean hitWords(FloatPoint pt, boolean keepOldIfMiss) {
        // A valid hit replaces the selection and returns the handle update result. On a miss,
        // keepOldIfMiss decides whether the old selection survives, and false is returned either
        // way.
        SelectedInfo selInfo = mCalculator.hitWord(pt, true);
        if (selInfo != null && selInfo.isValid()) {
            mSelectionInfo = selInfo;
            return updateHandlesPos();
        }

        if (!keepOldIfMiss)
            clearOldSelectionInfo();

        return false;
    }

    private void clearOldSelectionInfo() {
        mSelectionInfo = null;
        mHitState = HitStatus.eNothing;
    }

    @Override
    protected void updateSelectionInfoWhenHeadMovedTo(FloatPoint newStartPos) {
        // Moving the head recomputes the text from the new point to the current tail point; moving
        // the end keeps the head point instead.
        mSelectionInfo = mCalculator.getTextContent(newStartPos, getTailPos4CallKernel());
    }

    @Override
    protected void updateSelectionInfoWhenEndMovedTo(FloatPoint newEndPos) {
        mSelectionInfo = mCalculator.getTextContent(getHeadPos4CallKernel(), newEndPos);
    }

    private FloatPoint getHeadPos4CallKernel() {
        // The point sits 1 unit inside the first rect's left edge and is vertically centred, so it
        // falls inside the rect rather than on its border; a rect with left 10, top 20 and bottom
        // 40 gives (11,30).
        CommonRect rect = mSelectionInfo.rects.get(0);
        return new FloatPoint(rect.left + 1.0f, (rect.top + rect.bottom) / 2.0f);
    }

    private FloatPoint getTailPos4CallKernel() {
        // Mirrors the head point: 1 unit inside the last rect's right edge, vertically centred.
        CommonRect rect = mSelectionInfo.rects.get(mSelectionInfo.rects.size() - 1);
        return new FloatPoint(rect.right - 1.0f, (rect.top + rect.bottom) / 2.0f);
    }

    /**
     * Maps the head point to a reference position on the given page.
     */
    public boolean getStartRefPos(int curPageNo, RefPos refPosToSet, CxGRefElemPos gRefElemPosToSet) {
        FloatPoint startPos = getHeadPos4CallKernel();
        return mCalculator.getRefPos(startPos.x, startPos.y, refPosToSet, curPageNo, gRefElemPosToSet);
    }

    public boolean getEndRefPos(int curPageNo, RefPos refPosToSet, CxGRefElemPos gRefElemPosToSet) {
        FloatPoint endPos = getTailPos4CallKernel();
        return mCalculator.getRefPos(endPos.x, endPos.y, refPosToSet, curPageNo, gRefElemPosToSet);
    }

    @Override
    public boolean doSelectAllContent() {
        if (mSelectionInfo.rects == null)
            mSelectionInfo.rects = new ArrayList<CommonRect>();
        else
            mSelectionInfo.rects.clear();

        mSelectionInfo.text = mCalculator.getTextRectsOfAllPage(mSelectionInfo.rects);
        return mSelectionInfo.isValid();
    }
}
