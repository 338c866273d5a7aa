/*
 * Acts as a fixed-layout page view for a CEBX document by forwarding nearly every paging, zoom,
 * offset and coordinate call to a FixedTypePageView. That FixedTypePageView is built over a
 * CEBXPageRender of the same document wrapper. It also owns a ReadingDataUIMgr4Fixedflow, which it
 * initializes against itself and the delegate before handing it out. Page turns, jumps, zoom steps
 * and moves ask for a redraw right after the delegate updates its state. setCurPage tells the
 * reading-data manager that the layout changed. Margins and blank lengths report zero here, and
 * the margin setters that take a scroll-bar flag do nothing.
 */
package com.galvovex.apabi.reader.view.cebx;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.galvovex.apabi.domain.FloatPoint;
import com.galvovex.apabi.domain.Size;
import com.galvovex.apabi.domain.doc.cebx.CEBXPageRender;
import com.galvovex.apabi.reader.view.CustomViewConfig;
import com.galvovex.apabi.reader.view.FixedTypePageView;
import com.galvovex.apabi.reader.view.PageView;
import com.galvovex.apabi.reader.view.ReadingViewHandler;
import com.galvovex.apabi.reader.view.ViewExtraDrawer;
import com.galvovex.apabi.reader.view.cebx.readingdata.ReadingDataUIMgr4Fixedflow;
import com.galvovex.apabi.reader.view.common.Offset;
import com.galvovex.apabi.reader.view.common.ZoomTypeCorrectionInfo;
import com.galvovex.apabi.reader.view.memory.ViewMemHolder;
import com.galvovex.apabi.reader.view.readingdata.ReadingDataUIMgr;
import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.commondef.CommonRect;

//do render
//manage the reading data
public class CEBXFixedViewParent extends CEBXPageView implements FixedflowRender {

    /**
     * Reading-data manager for this view; it is created in the constructor and initialized again
     * on each getReadingDataUIMgr call.
     */
    protected ReadingDataUIMgr4Fixedflow mReadingDataUIMgr = null;
    /**
     * Delegate that holds the page, zoom and offset state; all navigation, scale and coordinate
     * queries go through it, so it must be set before any of them run.
     */
    protected FixedTypePageView mFixedTypePageViewImp = null;

    public CEBXFixedViewParent(Context ctx, CEBXDocWrapper docwrap, long pageCount, int width,
            int height, CustomViewConfig customConfig) {
        super(ctx, docwrap, pageCount, width, height);
        // The manager receives this view, which lets setCurPage notify it when the layout changes.
        mReadingDataUIMgr = new ReadingDataUIMgr4Fixedflow(ctx, this);
        mFixedTypePageViewImp = new FixedTypePageView(ctx, new CEBXPageRender(docwrap), pageCount,
                width, height, customConfig);
    }

    @Override
    public void setMemHolder(ViewMemHolder holder) {
        // Guards against a missing delegate by logging and returning, so no holder is set.
        if (null == mFixedTypePageViewImp) {
            ReaderLog.e("CEBXFixedView", "Illegal state.");
            return;
        }

        mFixedTypePageViewImp.setMemHolder(holder);
    }

    @Override
    public void setExtraDrawer(ViewExtraDrawer extraDrawer) {
        mFixedTypePageViewImp.setExtraDrawer(extraDrawer);
    }

    @Override
    public void setViewBox(int width, int height) {
        mFixedTypePageViewImp.setViewBox(width, height);
    }

    @Override
    public Size getViewBox() {
        return mFixedTypePageViewImp.getViewBox();
    }

    @Override
    public boolean isPendingState() {
        return mFixedTypePageViewImp.isPendingState();
    }

    @Override
    public void setPendingState() {
        mFixedTypePageViewImp.setPendingState();
    }

    @Override
    public void clearPendingState() {
        mFixedTypePageViewImp.clearPendingState();
    }

    @Override
    public ReadingDataUIMgr getReadingDataUIMgr() {
        // initialize runs on every call with this view and the delegate; when it reports failure,
        // callers get null instead of the manager.
        if (!mReadingDataUIMgr.initialize(this, mFixedTypePageViewImp)) {
            return null;
        }
        return mReadingDataUIMgr;
    }

    @Override
    public int getViewType() {
        return 1;
    }

    @Override
    public long getCurPage() {
        return mFixedTypePageViewImp.getCurPage();
    }

    @Override
    public void setCurPage(long curPage) {
        // The delegate changes page first, so the manager, notified after it, sees the new page
        // when it reacts to the layout change.
        mFixedTypePageViewImp.setCurPage(curPage);
        mReadingDataUIMgr.onLayoutChanged();
    }

    @Override
    public float getScale() {
        return mFixedTypePageViewImp.getScale();
    }

    @Override
    public boolean isMaxScale() {
        return mFixedTypePageViewImp.isMaxScale();
    }

    @Override
    public boolean isMinScale() {
        return mFixedTypePageViewImp.isMinScale();
    }

    @Override
    public float getMaxScale() {
        return mFixedTypePageViewImp.getMaxScale();
    }

    @Override
    public float getMinScale() {
        return mFixedTypePageViewImp.getMinScale();
    }

    @Override
    public void adjustZoomFactorToValidRange() {
        mFixedTypePageViewImp.adjustZoomFactorToValidRange();
    }

    @Override
    public boolean setScale(float scale) {
        return mFixedTypePageViewImp.setScale(scale);
    }

    @Override
    public int getZoomType() {
        return mFixedTypePageViewImp.getZoomType();
    }

    @Override
    public void setZoomType(int zoomType) {
        // The single-argument form passes bDoAdjust as false to the delegate.
        setZoomType(zoomType, false);
    }

    public void setZoomType(int zoomType, boolean bDoAdjust) {
        mFixedTypePageViewImp.setZoomType(zoomType, bDoAdjust);
    }

    public void setZoomTypeWichCorrection(int zoomType, ZoomTypeCorrectionInfo info) {
        mFixedTypePageViewImp.setZoomTypeWichCorrection(zoomType, info);
    }

    @Override
    public boolean correctZoomType(ZoomTypeCorrectionInfo corrInfo) {
        return mFixedTypePageViewImp.correctZoomType(corrInfo);
    }

    @Override
    public float getOffsetX() {
        return mFixedTypePageViewImp.getOffsetX();
    }

    @Override
    public void setOffsetX(float x) {
        mFixedTypePageViewImp.setOffsetX(x);
    }

    @Override
    public float getOffsetY() {
        return mFixedTypePageViewImp.getOffsetY();
    }

    @Override
    public void setOffsetY(float y) {
        mFixedTypePageViewImp.setOffsetY(y);
    }

    @Override
    public void cloneContent(PageView srcView) {
        ReaderLog.e("CEBXFixedView", "not implemented");
    }

    // flip view
    @Override
    public boolean isBeginReached() {
        return mFixedTypePageViewImp.isBeginReached();
    }

    @Override
    public boolean isEndReached() {
        return mFixedTypePageViewImp.isEndReached();
    }

    @Override
    public void prevPage(boolean bRestoreCurPage) {
        mFixedTypePageViewImp.prevPage(bRestoreCurPage);
        // Page moves only change delegate state; invalidate schedules onDraw so the new page is
        // shown.
        invalidate();
    }

    @Override
    public void nextPage(boolean bRestoreCurPage) {
        mFixedTypePageViewImp.nextPage(bRestoreCurPage);
        invalidate();
    }

    @Override
    public boolean flipScreen(int direction, boolean autoTurnPageWhenOut) {
        // Unlike page moves, flipping returns the delegate's result without requesting a redraw
        // here.
        return mFixedTypePageViewImp.flipScreen(direction, autoTurnPageWhenOut);
    }

    @Override
    // whether reached left, top, right or bottom of document or page
    public boolean isSideReached(int sideType) {
        return mFixedTypePageViewImp.isSideReached(sideType);
    }

    @Override
    public void gotoPage(long pageNum) {
        mFixedTypePageViewImp.gotoPage(pageNum);
        invalidate();
    }

    @Override
    public void onPageZoomOut() {
        mFixedTypePageViewImp.onPageZoomOut();
        invalidate();
    }

    @Override
    public void onPageZoomIn() {
        mFixedTypePageViewImp.onPageZoomIn();
        invalidate();
    }

    @Override
    public void OnFontChanged() {
        mFixedTypePageViewImp.OnFontChanged();
    }

    // draw view
    @Override
    public boolean drawCurPage(boolean bReRender, boolean bSaveToHistory, boolean bPrompt) {
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    // event handlers
    // return value indicates whether view moves forward or backward
    @Override
    public ReadingViewHandler.MovableState checkMovable(int distX, int distY) {
        return mFixedTypePageViewImp.checkMovable(distX, distY);
    }

    // return value indicates whether view moves
    @Override
    public boolean movePage(int distX, int distY) {
        // The result is kept before invalidating, so a redraw is requested whether or not the view
        // actually moved.
        boolean ret = mFixedTypePageViewImp.movePage(distX, distY);
        invalidate();
        return ret;
    }

    // misc
    @Override
    public void setContentBox(boolean isContentBox) {
        mFixedTypePageViewImp.setContentBox(isContentBox);
    }

    @Override
    public boolean getContentBox() {
        return mFixedTypePageViewImp.getContentBox();
    }

    @Override
    public Rect logicToClient(CommonRect docRect) {
        return mFixedTypePageViewImp.logicToClient(docRect);
    }

    @Override
    public CommonRect clientToLogic(Rect clientRt) {
        return mFixedTypePageViewImp.clientToLogic(clientRt);
    }

    @Override
    public Point logicToClient(FloatPoint logicPointF) {
        return mFixedTypePageViewImp.logicToClient(logicPointF);
    }

    @Override
    public Point logicToClientNoMargin(FloatPoint logicPointF) {
        return mFixedTypePageViewImp.logicToClient(logicPointF);
    }

    @Override
    public int logicToClient(float docLen) {
        return mFixedTypePageViewImp.logicToClient(docLen);
    }

    @Override
    public FloatPoint clientToLogic(Point clientPoint) {
        return mFixedTypePageViewImp.clientToLogic(clientPoint);
    }

    public int pageToLogic(int pageLen) {
        return mFixedTypePageViewImp.pageToLogic(pageLen);
    }

    public CommonRect pageToLogic(Rect pageRect) {
        return mFixedTypePageViewImp.pageToLogic(pageRect);
    }

    @Override
    public void zeroOffsets() {
        mFixedTypePageViewImp.zeroOffsets();
    }

    @Override
    public boolean updateOffsetWhenCenteredAs(Point pt, boolean bAutoScale) {
        return mFixedTypePageViewImp.updateOffsetWhenCenteredAs(pt, bAutoScale);
    }

    @Override
    public Point logicToPage(FloatPoint docPt) {
        return mFixedTypePageViewImp.logicToPage(docPt);
    }

    @Override
    public boolean updateScales() {
        return mFixedTypePageViewImp.updateScales();
    }

    public float getFitWidthScale() {
        return mFixedTypePageViewImp.getFitWidthScale();
    }

    @Override
    public boolean getGotoPageState() {
        return mFixedTypePageViewImp.getGotoPageState();
    }

    @Override
    public int getCurPageNo() {
        // Casts the delegate's long page number to int for callers that work with int page
        // numbers.
        return (int) mFixedTypePageViewImp.getCurPage();
    }

    @Override
    public float getCurScale() {
        return mFixedTypePageViewImp.getCurScale();
    }

    @Override
    public CEBXDocWrapper getDocWrapper() {
        return mDocWrapper;
    }

    @Override
    public boolean getRightBottomPoint(FloatPoint point) {
        // The delegate fills this fresh rect with box type 2 of the current page, and its right
        // and bottom edges become the point; on failure the point is left untouched and false is
        // returned.
        CommonRect docPageRect = new CommonRect();
        // page box type 2
        if (!mFixedTypePageViewImp.getPageBox(getCurPage(),
                2, docPageRect))
            return false;

        point.x = docPageRect.right;
        point.y = docPageRect.bottom;

        return true;
    }

    @Override
    public boolean getLeftTopPoint(FloatPoint point) {
        // Same lookup as getRightBottomPoint, but it takes the left and top edges of the page box.
        CommonRect docPageRect = new CommonRect();
        if (!mFixedTypePageViewImp.getPageBox(getCurPage(),
                2, docPageRect))
            return false;

        point.x = docPageRect.left;
        point.y = docPageRect.top;

        return true;
    }

    @Override
    protected int getHorizontalBlankLength() {
        // No horizontal or vertical blank space is reserved around the page in this view.
        return 0;
    }

    @Override
    protected int getVerticalBlankLength() {
        return 0;
    }

    public void setMargin(int left, int right, int top, int bottom) {
        super.setMargin(left, right, top, bottom);
    }

    @Override
    public void setLeftMargin(int left, boolean bHaveScroolBar) {
    }

    @Override
    public void setRightMargin(int right, boolean bHaveScroolBar) {
    }

    @Override
    public void setTopMargin(int top, boolean bHaveScroolBar) {
    }

    @Override
    public void setBottomMargin(int bottom, boolean bHaveScroolBar) {
    }

    /**
     * All margin getters report zero, matching the no-op margin setters above, so callers reading
     * margins from this view always get zero.
     */
    @Override
    public int getLeftMargin() {
        return 0;
    }

    @Override
    public int getRightMargin() {
        return 0;
    }

    @Override
    public int getTopMargin() {
        return 0;
    }

    @Override
    public int getBottomMargin() {
        return 0;
    }

    @Override
    public boolean haveSameCoordsSystems() {
        // Tells callers that client and logical coordinates are separate systems; conversions
        // between them go through the delegate's logicToClient and clientToLogic.
        return false;
    }

    public boolean getOffsetFromClientToImage(Offset offset) {
        return mFixedTypePageViewImp.getOffsetFromClientToImage(offset);
    }
}
