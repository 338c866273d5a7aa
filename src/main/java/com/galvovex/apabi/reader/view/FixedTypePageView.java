/*
 * Shows one fixed-layout document page at a time, scaled and scrolled inside the view, by
 * rendering a window of the page into a shared int pixel buffer and painting that buffer onto the
 * canvas. The outer class keeps the page number, scale, zoom type and content-box flag. The inner
 * BufferedDrawer keeps the scroll offsets and the page rectangle in page pixels, and decides when
 * the buffer must be rendered again. Changes to page, scale, smooth flag or content box mainly
 * mark the buffer stale through cleanBufferedBitmap; the next drawCurPage then recomputes scales,
 * clamps offsets and renders. Coordinates pass between document units (logic), page pixels (units
 * times dots-per-unit times scale) and client pixels (page pixels shifted by the page-rect origin
 * and the offset).
 */
package com.galvovex.apabi.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.galvovex.apabi.domain.FloatPoint;
import com.galvovex.apabi.domain.ViewDefinitions;
import com.galvovex.apabi.domain.doc.PageRender;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.view.common.MotionDirection;
import com.galvovex.apabi.reader.view.common.Offset;
import com.galvovex.apabi.reader.view.common.ZoomTypeCorrectionInfo;
import com.galvovex.apabi.reader.view.reusable.ReaderToast;
import com.galvovex.apabi.util.LengthConverter;
import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.commondef.CommonBitmapInfoDev;
import com.galvovex.commondef.CommonRect;

public class FixedTypePageView extends PageView {
    /**
     * A conversion factor below this is treated as zero, so the page-to-logic and client-to-logic
     * conversions log an error instead of dividing by it.
     */
    private static final float MIN_DIVDER = 0.000001f;
    /**
     * Two scales closer than this count as equal: setScale then keeps the buffer, and the zoom
     * handlers use it to detect that the minimum or maximum level is already reached.
     */
    private static final float DELTA_SCALE = 0.001f;
    private static final String TAG = "FixedTypePageView";
    /**
     * A side counts as reached when the view edge is at most this many page pixels from the page
     * edge in that direction, negative distances included.
     */
    private static final int DISTANCE_FOR_MOVABLE_CHECK = 10;
    // 每一级缩放比例
    private float[] mScaleArray = { 0.01f, 0.02f, 0.04f, 0.06f, 0.08f, 0.1f, 0.25f, 0.5f, 0.75f, 1f, 1.5f, 2f, 2.5f, 3f, 4f };
    // 当前页号
    protected int mCurPageNum = 1;
    // 固式版当前显示比例
    protected float mFixedScale = 1;
    // 缩放类型：1 适宽，2 适页，4 自定义
    private int mZoomType = ViewDefinitions.PAGEZOOM_FIT_PAGE;
    // 是否内容页
    protected boolean mIsContentBox = false;
    // 触发刷新的最小偏移距离
    private float mRefreshDistanceLowBound = 5;

    /**
     * Passed to the renderer through getSmoothParamForRender. movePage clears it directly, and the
     * pending-state methods treat false as pending. Changing it through setSmoothFlag marks the
     * buffer stale so the page renders again with the new setting.
     */
    protected boolean mUseSmooth = true;

    /**
     * Size in page pixels of the current page at the current scale, cached by the drawer's
     * drawCurPage and updatePageRect. It stays zero until the first draw, and correctZoomType then
     * asks the drawer for the rectangle instead.
     */
    private int mPageHeight;
    private int mPageWidth;
    /**
     * Smallest allowed scale for the current page, recomputed by BufferedDrawer.updateScales from
     * the fit-width and fit-page scales. It is page dependent and need not match the first entry
     * of the scale array.
     */
    private float mMinScale;
    
    /**
     * Every draw, move, offset and coordinate conversion is delegated to this object, which also
     * owns the offsets and the page rectangle.
     */
    protected Drawer mDrawStrategy = new BufferedDrawer();
    protected PageRender mPageRender = null;
    /**
     * Read only in landscape, to choose whether the minimum scale is fit width or the smaller of
     * fit width and fit page.
     */
    private CustomViewConfig mCustomConfig = null;
    
    /**
     * Leaves the custom config null, so in landscape the minimum scale falls back to fit width.
     */
    public FixedTypePageView(Context context, PageRender pageRender, long pageCount, int viewWidth, int viewHeight) {
        super(context, pageCount, viewWidth, viewHeight);
        this.mPageRender = pageRender;
    }

    public FixedTypePageView(Context context, PageRender pageRender, long pageCount, int viewWidth, int viewHeight,
            CustomViewConfig config) {
        super(context, pageCount, viewWidth, viewHeight);
        this.mPageRender = pageRender;
        setCustomViewConfig(config);
    }

    public void setCustomViewConfig(CustomViewConfig config) {
        mCustomConfig = config;
    }
    
    @Override
    public PageRender getPageRender() {
        return mPageRender;
    }

    /**
     * Pending means smooth rendering is off, which is the state movePage leaves behind during a
     * drag.
     */
    public boolean isPendingState() {
        return !mUseSmooth;
    }

    /**
     * Goes through setSmoothFlag, so the buffer is marked stale only if the flag really changes.
     */
    public void setPendingState() {
        setSmoothFlag(false);
    }

    public void clearPendingState() {
        setSmoothFlag(true);
    }

    public int getViewType() {
        return 1;
    }

    public long getCurPage() {
        return mCurPageNum;
    }

    /**
     * Unlike gotoPage this does no range check, no scale update and no redraw; it stores the
     * number, cast to int, and marks the buffer stale when the page differs.
     */
    public void setCurPage(long curPage) {
        if (mCurPageNum == curPage)
            return;
        mCurPageNum = (int) curPage;

        if (mDrawStrategy != null) {
            mDrawStrategy.cleanBufferedBitmap();
        }
    }

    public float getScale() {
        return mFixedScale;
    }

    /**
     * The maximum is the last array entry, 4.
     */
    public boolean isMaxScale() {
        return mFixedScale >= mScaleArray[mScaleArray.length - 1];
    }

    /**
     * The lower bound is the page-dependent mMinScale, not the first array entry.
     */
    public boolean isMinScale() {
        return mFixedScale <= getMinScale();
    }
    
    public float getMaxScale() {
        return mScaleArray[mScaleArray.length - 1];
    }
    
    public float getMinScale() {
       return mMinScale;
    }
    
    /*
     * 将当前比例限制在最小比例与最大比例之间
     */
    public void adjustZoomFactorToValidRange() {
        if (mFixedScale < getMinScale()) {
            mFixedScale = getMinScale();
        }
        float scaleArrayTail = mScaleArray[mScaleArray.length - 1];
        if (mFixedScale > scaleArrayTail) {
            mFixedScale = scaleArrayTail;
        }
    }

    /**
     * Clamps to the array range 0.01 to 4, not to mMinScale, and returns false when clamping
     * happened; the clamped value is still applied. For example setScale(5) stores 4 and returns
     * false. The buffer is invalidated only if the scale moves by at least DELTA_SCALE, so going
     * from 1.0 to 1.0005 keeps the old pixels.
     */
    public boolean setScale(float fixedScale) {
        boolean isSet = true;
        // 首先判断合法性
        if (fixedScale < mScaleArray[0]) {
            fixedScale = mScaleArray[0];
            isSet = false;
        } else {
            float scaleArrayTail = mScaleArray[mScaleArray.length - 1];
            if (fixedScale > scaleArrayTail) {
                fixedScale = scaleArrayTail;
                isSet = false;
            }
        }

        float oldScale = mFixedScale;
        mFixedScale = fixedScale;
        if (Math.abs(oldScale - mFixedScale) >= DELTA_SCALE ) {
            if (mDrawStrategy != null) {
                mDrawStrategy.cleanBufferedBitmap();
            }
        }
        
        return isSet;
    }

    public int getZoomType() {
        return mZoomType;
    }

    public void setZoomType(int zoomType) {
        setZoomType(zoomType, false);
    }

    /**
     * With doCorrection false the type is stored as given. With true it is stored and then derived
     * again from the page and view sizes, so the stored value may differ from the argument.
     */
    public void setZoomType(int zoomType, boolean doCorrection) {
        if (!doCorrection) {
            mZoomType = zoomType;
            return;
        } else {
            setZoomTypeWichCorrection(zoomType, null);
        }
    }

    /**
     * The argument only survives when correctZoomType cannot decide, that is when no page
     * rectangle is available or the view has a zero size; otherwise the derived type replaces it.
     */
    public void setZoomTypeWichCorrection(int zoomType, ZoomTypeCorrectionInfo dest) {
        mZoomType = zoomType;
        correctZoomType(dest);
    }

    /**
     * Infers the zoom type from the fitted size. A page width within 1 px of the view width means
     * fit width in landscape and fit page in portrait; a matching height means fit page; anything
     * else is custom. dest.corrected is set true when the type changed. Returns false, with
     * the type unchanged, when the view has no size.
     */
    public boolean correctZoomType(ZoomTypeCorrectionInfo dest) {
        int oldZoomType = mZoomType;
        boolean ret = true;
        // The size cached by the last draw is preferred. A zero in either dimension means there
        // was no draw yet, so the rectangle is computed from the page box at the current scale.
        int pageWidth = mPageWidth;
        int pageHeight = mPageHeight;
        if (pageWidth == 0 || pageHeight == 0) {
            Rect pageRect = new Rect();
            if (!mDrawStrategy.getPageRect(pageRect)) {
                // Returns before dest is touched, so a caller reading dest.corrected still sees
                // its earlier value.
                return false;
            }
            pageWidth = pageRect.width();
            pageHeight = pageRect.height();
        }

        if (mViewWidth == 0 || mViewHeight == 0) {
            ret = false;
        } else if (isNearlyEqual(mViewWidth, pageWidth)) {
            boolean isLandScape = isHorizontalOrientation();
            mZoomType = isLandScape ? ViewDefinitions.PAGEZOOM_FIT_WIDTH : ViewDefinitions.PAGEZOOM_FIT_PAGE;
        } else if (isNearlyEqual(mViewHeight, pageHeight)) {
            mZoomType = ViewDefinitions.PAGEZOOM_FIT_PAGE;
        } else {
            mZoomType = ViewDefinitions.PAGEZOOM_CUSTOM;
        }

        if (dest != null) {
            dest.corrected = (oldZoomType != mZoomType);
        }

        return ret;
    }

    public float getOffsetX() {
        return mDrawStrategy.getOffsetX();
    }

    public void setOffsetX(float offsetX) {
        mDrawStrategy.setOffsetX(offsetX);
    }

    public float getOffsetY() {
        return mDrawStrategy.getOffsetY();
    }

    public void setOffsetY(float offsetY) {
        mDrawStrategy.setOffsetY(offsetY);
    }

    // 克隆View内容
    public void cloneContent(PageView other) {
        // Scale and offsets are copied directly, bypassing setScale, so neither the range clamp
        // nor buffer invalidation applies; the offsets land in this view's own drawer.
        super.cloneContent(other);
        mCurPageNum = (int) (other.getCurPage());
        mFixedScale = other.getScale();
        setOffsetX(other.getOffsetX());
        setOffsetY(other.getOffsetY());
        mZoomType = other.getZoomType();
    }

    public void computeOffset(float offsetX, float offsetY) {
        // The arguments are deltas added to the current offsets, and a refresh only happens when
        // the move exceeds the 5 px threshold in updateOffset.
        mDrawStrategy.updateOffset(offsetX, offsetY, true);
    }

    public boolean isBeginReached() {
        return mCurPageNum <= 1;
    }

    public boolean isEndReached() {
        return mCurPageNum >= mPageCount;
    }

    public void prevPage(boolean mRstoreKernelPosition) {
        // Relies on the range check in gotoPage to ignore a step back from page 1.
        gotoPage(mCurPageNum - 1);
    }

    public void nextPage(boolean mRstoreKernelPosition) {
        // Returns early on the last page; gotoPage would also reject the number as out of range.
        if (mCurPageNum == mPageCount)
            return;
        gotoPage(mCurPageNum + 1);
    }

    /**
     * Scrolls by about one screen in the given direction. If the view already sits within 10 px of
     * the page edge on that side, it turns the page instead, backward when the flag is true and
     * forward otherwise, and shows the edge of the new page that the motion leads into. Returns
     * false when isBegin or isEnd stops the turn or the scales cannot be updated.
     */
    public boolean flipScreen(int direction, boolean moveToPrevPageIfSideReached) {
        boolean vertical = false;
        boolean negative = false;
        // Refreshes the page rectangle and clamps the offsets first, so the side test and the
        // scroll distance use the current scale.
        mDrawStrategy.updatePageRect(true);

        if (isSideReached(direction)) {
            if (moveToPrevPageIfSideReached) {
                if (isBegin())
                    return false;
                // The page number is changed here rather than through gotoPage, so the scales are
                // recomputed here and the buffer is cleaned below before drawing.
                mCurPageNum--;
                if(!updateScales())
                    return false;
            } else {
                if (isEnd())
                    return false;
                mCurPageNum++;
                if(!updateScales())
                    return false;
            }

            mDrawStrategy.cleanBufferedBitmap();
            // Leftward motion shows the right part of the new page, upward the bottom, rightward
            // the left and downward the top; any other direction leaves the offsets and the
            // drawing to a later call.
            switch (direction) {
            case MotionDirection.LEFTWARD:
                showRightPart();
                break;

            case MotionDirection.UPWARD:
                showBottomPart();
                break;

            case MotionDirection.RIGHTWARD:
                showLeftPart();
                break;

            case MotionDirection.DOWNWARD:
                showTopPart();
                break;

            default:
                break;
            }
            return true;
        }

        int avalibleSize;

        // Reached only when the side is not yet reached: the step is sized so the remaining
        // distance is covered in whole screens of the view height or width.
        vertical = MotionDirection.isVertical(direction);
        if (vertical) {
            avalibleSize = mViewHeight;
        } else {
            avalibleSize = mViewWidth;
        }
        // Leftward and upward give a negative delta, which lowers the offset in drawMoved.
        negative = (direction == MotionDirection.LEFTWARD || direction == MotionDirection.UPWARD);

        return showScreen(vertical, direction, avalibleSize, negative);
    }

    /**
     * Offset zero lines the page's left edge up with the view. Drawing with history keeps that
     * offset, though repairOffset still centres a page narrower than the view.
     */
    private boolean showLeftPart() {
        mDrawStrategy.setOffsetX(0);
        return drawCurPage(true, true, false);
    }

    private boolean showTopPart() {
        mDrawStrategy.setOffsetY(0);
        return drawCurPage(true, true, false);
    }

    /**
     * The offset is pageRect.right minus the view width. For a page rectangle from 0 to 2000 and a
     * view 1080 wide this gives 920, the largest offset repairOffset allows.
     */
    private boolean showRightPart() {
        Rect pageRect = new Rect();
        if (!mDrawStrategy.getPageRect(pageRect))
            return false;
        int offsetX = pageRect.right - mViewWidth;
        setOffsetX(offsetX);
        return drawCurPage(true, true, false);
    }

    /**
     * A 1 px tolerance, so for example a page 1079 px wide counts as filling a view 1080 px wide.
     */
    private boolean isNearlyEqual(int x1, int x2) {
        return Math.abs(x1 - x2) <= 1;
    }

    /**
     * Counterpart of showRightPart on the vertical axis: the offset puts the page's bottom edge at
     * the view's bottom.
     */
    private boolean showBottomPart() {
        Rect pageRect = new Rect();
        if (!mDrawStrategy.getPageRect(pageRect))
            return false;
        int offsetY = pageRect.bottom - mViewHeight;
        setOffsetY(offsetY);
        return drawCurPage(true, true, false);
    }

    /**
     * Example: remaining distance 2500 px and view height 1000 give ceiling 3 screens, so each
     * step is 2500/3+1 = 834 and three steps reach the edge. A zero distance gives zero screens
     * and returns false without moving.
     */
    private boolean showScreen(boolean vertical, int distanceType, int correlatedViewSize, boolean negative) {
        if (correlatedViewSize == 0) {
            return false;
        }

        int dist = mDrawStrategy.getDistanceOf(distanceType);
        int numOfScreens = ceiling(dist, correlatedViewSize);

        if (numOfScreens == 0) {
            return false;
        }

        // The +1 makes numOfScreens steps cover the whole distance despite integer division, since
        // 834*3 = 2502 is at least 2500.
        int moved = dist / numOfScreens + 1;
        if (negative) {
            moved = -moved;
        }
        // updateOffset only applies a step larger than 5 px, so a step of 5 or less leaves the
        // offsets unchanged.
        drawMovedOnOneDimension(moved, vertical);
        return true;
    }

    private void drawMovedOnOneDimension(int delta, boolean vertical) {
        if (vertical) {
            drawMoved(0, delta);
        } else {
            drawMoved(delta, 0);
        }
    }

    private void drawMoved(int deltaX, int deltaY) {
        // Skips the move when the superclass could not prepare the shared memory.
        if (ensureMemoryIsReady() == MemoryUpdateState_UpdateFailed) {
            return;
        }
        mDrawStrategy.updateOffset(deltaX, deltaY, true);
    }

    /**
     * Integer ceiling for a positive divider: ceiling(2500, 1000) = 3499/1000 = 3, and ceiling(0,
     * 1000) = 0.
     */
    private int ceiling(int toBeDivided, int divider) {
        return (toBeDivided + divider - 1) / divider;
    }

    /**
     * Negative distances also count as reached, for example when a page narrower than the view is
     * centred and its edges lie inside the view.
     */
    public boolean isSideReached(int sideType) {
        return mDrawStrategy.getDistanceOf(sideType) <= DISTANCE_FOR_MOVABLE_CHECK;
    }

    /**
     * Ignores requests outside 1..page count and for the current page. mIsGoingToPage stays true
     * while the page is drawn, so getGotoPageState can report it. If the scales cannot be updated
     * the old page number is restored and nothing is drawn.
     */
    public void gotoPage(long pageNum) {
        if (pageNum < 1 || pageNum > mPageCount)
            return;

        if (mCurPageNum == pageNum)
            return;

        mIsGoingToPage = true;

        int oldPageNum = mCurPageNum;
        mCurPageNum = (int) pageNum;

        if (mDrawStrategy != null) {
            if (!updateScales()) {
                mCurPageNum = oldPageNum;
                mIsGoingToPage = false;
                return;
            }
            mDrawStrategy.cleanBufferedBitmap();
        }

        // Drawing without history recomputes the scale for fit zoom types and resets the offsets
        // for the new page; prompt shows a toast if rendering fails.
        drawCurPage(false, true, true);

        mIsGoingToPage = false;
    }

    /**
     * Steps down to the largest array entry strictly below the current scale and then clamps at
     * mMinScale. Example: from 1.3 it goes to 1.0; from 0.3 with a minimum of 0.45 it lands on
     * 0.45, and the zoom type becomes 1 (fit width) in landscape or 2 (fit page) in portrait, per
     * the codes in the field comment.
     */
    public void onPageZoomOut() {
        // 当前比例等于最小比例时的提示
        if (Math.abs(mFixedScale - mMinScale) < DELTA_SCALE){
            ReaderToast.getInstance().show(getContext(), R.string.error_zoomout, false);
            return;
        }

        float newScale = mFixedScale;
        for (int nScale = mScaleArray.length - 1; nScale >= 0; nScale--) {
            if (mScaleArray[nScale] < newScale) {
                newScale = mScaleArray[nScale];
                break;
            }
        }

        boolean reachedMinScale = false;
        // Reaching the minimum counts as a fitted zoom, so later draws without history refit the
        // scale to each page, while a custom zoom keeps its scale.
        if (newScale <= mMinScale) {
            newScale = mMinScale;
            reachedMinScale = true;
        }
        mFixedScale = newScale;
        
        if (!reachedMinScale) {
            mZoomType = ViewDefinitions.PAGEZOOM_CUSTOM;
        }
        else {
            boolean isLandscape = isHorizontalOrientation();
            mZoomType = isLandscape ? 1 : 2;
        }

        mDrawStrategy.cleanBufferedBitmap();

        drawCurPage(true, true, true);
    }

    private boolean isHorizontalOrientation() {
        return mViewWidth > mViewHeight;
    }

    /**
     * Steps up to the smallest array entry strictly above the current scale, for example 0.45 to
     * 0.5 or 3 to 4, and always switches to custom zoom so later page turns keep this scale,
     * except that updateScales raises it to a page's minimum.
     */
    public void onPageZoomIn() {
        // 当前比例等于最大比例时的提示
        if (Math.abs(mFixedScale - mScaleArray[mScaleArray.length - 1]) < DELTA_SCALE) {
            ReaderToast.getInstance().show(getContext(), R.string.error_zoomin, false);
            return;
        }

        float newScale = mFixedScale;

        for (int nScale = 0; nScale < mScaleArray.length; nScale++) {
            if (mScaleArray[nScale] > newScale) {
                newScale = mScaleArray[nScale];
                break;
            }
        }

        mFixedScale = newScale;

        // When the current scale is already above the last entry the loop leaves it unchanged, and
        // this caps it at 4.
        if (mFixedScale > mScaleArray[mScaleArray.length - 1])
            mFixedScale = mScaleArray[mScaleArray.length - 1];

        mZoomType = ViewDefinitions.PAGEZOOM_CUSTOM;

        mDrawStrategy.cleanBufferedBitmap();

        drawCurPage(true, true, true);
    }

    /**
     * Only marks the buffer stale; the new rendering happens at the next drawCurPage.
     */
    public void OnFontChanged() {
        if (mDrawStrategy != null) {
            mDrawStrategy.cleanBufferedBitmap();
        }
    }

    /**
     * Runs the superclass step first, then makes sure the shared memory exists. Status 2 means the
     * memory cannot be used and the draw fails; status 0 means it was newly allocated, so its
     * contents are not the current page and a render is forced. The drawer then updates scale and
     * offsets and renders if needed.
     */
    public boolean drawCurPage(boolean useHistory, boolean invalidate, boolean prompt) {
        if (mDrawStrategy == null)
            return false;

        super.drawCurPage(useHistory, invalidate, prompt);

        int memoryUpdateStatus = ensureMemoryIsReady();

        // 2：内存不可用；0：内存为新分配
        if (memoryUpdateStatus == 2) {
            ReaderLog.e(TAG, "memory not ready for draw.");
            return false;
        }

        if (memoryUpdateStatus == 0) {
            mDrawStrategy.cleanBufferedBitmap();
        }

        return mDrawStrategy.drawCurPage(useHistory, invalidate, prompt);
    }

    public ReadingViewHandler.MovableState checkMovable(int dx, int dy) {
        return mDrawStrategy.checkMovable(dx, dy);
    }

    public boolean movePage(int dx, int dy) {
        // The field is set directly rather than through setSmoothFlag, so the buffer is not marked
        // stale and a drag keeps drawing from the existing buffer; any render during the drag uses
        // the non-smooth setting.
        mUseSmooth = false;
        if (ensureMemoryIsReady() == MemoryUpdateState_UpdateFailed) {
            return false;
        }

        mDrawStrategy.updateOffset(dx, dy, true);
        return true;
    }

    /**
     * The drawer paints the buffer first, so the extra drawer's output lies on top of the page.
     */
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mDrawStrategy != null) {
            mDrawStrategy.onDraw(canvas);
        }

        if (mExtraDrawer != null) {
            mExtraDrawer.draw(canvas);
        }
    }

    /**
     * The flag chooses the page box (2 content, 0 media) that sizes every scale and rectangle, so
     * a change marks the buffer stale; no redraw happens here.
     */
    public void setContentBox(boolean isContentBox) {
        if (mIsContentBox == isContentBox)
            return;
        mIsContentBox = isContentBox;
        mDrawStrategy.cleanBufferedBitmap();
    }

    public boolean getContentBox() {
        return mIsContentBox;
    }

    public Rect logicToClient(CommonRect docRect) {
        if (mDrawStrategy == null)
            return null;
        return mDrawStrategy.logicToClient(docRect);
    }

    public CommonRect clientToLogic(Rect clientRt) {
        if (mDrawStrategy == null)
            return null;
        return mDrawStrategy.clientToLogic(clientRt);
    }

    public Point logicToClient(FloatPoint pt) {
        if (mDrawStrategy == null)
            return null;
        return mDrawStrategy.logicToClient(pt);
    }

    /**
     * Converts a length only, with no offset, truncating: 10 units at 3 dots per unit and scale
     * 1.5 give 45.
     */
    public int logicToClient(float docLen) {
        float factorTmp = getDotsPerDocUnitFromCache() * getScale();
        return (int) (docLen * factorTmp);
    }

    public FloatPoint clientToLogic(Point pt) {
        if (mDrawStrategy == null)
            return null;
        return mDrawStrategy.clientToLogic(pt);
    }

    /**
     * Inverse of the length conversion above; returns 0 when the factor is near zero.
     */
    public int pageToLogic(int length) {
        float factorTmp = getDotsPerDocUnitFromCache() * getScale();
        if (Math.abs(factorTmp) < MIN_DIVDER) {
            ReaderLog.e("CalculateError", "ZERO Devider !");
            return 0;
        }

        return (int) (length / factorTmp);
    }

    /**
     * Divides each edge by the same factor used for logic-to-page; returns null when the factor is
     * near zero.
     */
    public CommonRect pageToLogic(Rect pageRect) {
        CommonRect docRt = new CommonRect();
        float factorTmp = getDotsPerDocUnitFromCache() * getScale();
        if (Math.abs(factorTmp) < MIN_DIVDER) {
            ReaderLog.e("CalculateError", "ZERO Devider !");
            return null;
        }

        docRt.left = pageRect.left / factorTmp;
        docRt.right = pageRect.right / factorTmp;
        docRt.top = pageRect.top / factorTmp;
        docRt.bottom = pageRect.bottom / factorTmp;

        return docRt;
    }
    
    /**
     * Neither clamps nor redraws; the next drawCurPage runs repairOffset.
     */
    public void zeroOffsets() {
        setOffsetX(0);
        setOffsetY(0);
    }
    
    public boolean updateOffsetWhenCenteredAs(Point pt, boolean refresh) {
        return mDrawStrategy.updateOffsetWhenCenteredAs(pt, refresh);
    }
    
    /**
     * Each coordinate is rounded to the nearest page pixel.
     */
    public Point logicToPage(FloatPoint docPt) {
        float scale = getScale();
        return new Point(logicToPage(docPt.x, scale),logicToPage(docPt.y, scale));
    }
    
    /**
     * Adding 0.5 before the int cast rounds to nearest for non-negative values: 10.4 becomes 10
     * and 10.6 becomes 11.
     */
    private int logicToPage(float docCoord, float scale) {
        return (int)(getDotsPerDocUnitFromCache() * docCoord * scale + 0.5f);
    }
    
    private Rect logicToPage(CommonRect logicRect) {
        Rect pageRect = new Rect();
        return logicToPage(logicRect, pageRect);
    }
    
    /**
     * Fills destRect in place and returns it, so the result is never null.
     */
    private Rect logicToPage(CommonRect logicRect, Rect destRect)
    {
		float scale = getScale();
		destRect.left = logicToPage(logicRect.left, scale);
		destRect.top = logicToPage(logicRect.top, scale);
		destRect.right = logicToPage(logicRect.right, scale);
		destRect.bottom = logicToPage(logicRect.bottom, scale);
		return destRect;
	}
    
    /**
     * Marks the buffer stale only when the flag actually changes.
     */
    private void setSmoothFlag(boolean useSmooth) {
        if (mUseSmooth == useSmooth)
            return;
        mUseSmooth = useSmooth;

        mDrawStrategy.cleanBufferedBitmap();
    }
  
    /**
     * Recomputes mMinScale, and the scale itself for fit zoom types, then raises a scale below the
     * new minimum up to it through setScale, which still clamps to the array range.
     */
    public boolean updateScales() {
        if (!mDrawStrategy.updateScales(true))
            return false;

        float minScale = getMinScale();
        
        if (getCurScale() < minScale) {
            setScale(minScale);
        }
        
        return true;
    }
    
    /**
     * View width divided by the page width in pixels at scale 1. Example: a page 600 units wide at
     * 2 dots per unit is 1200 px, so a view 1080 wide gives 0.9. Returns 0 when the page box is
     * unavailable, and uses the uncached dots conversion.
     */
    public float getFitWidthScale() {
        CommonRect pageRect = new CommonRect();
        if (!getPageBox(mCurPageNum, pageRect)) {
            ReaderLog.e("FixedTypePageView", "GetPageBox failed when getFitWidthScale");
            return 0;
        }
        pageRect.normalize();

        float fDocUnitToDots = getDotsPerDocUnit();
        float fPageWidth = ((pageRect.right - pageRect.left) * fDocUnitToDots);
        return mViewWidth / fPageWidth;
    }
    
    public boolean getGotoPageState() {
        return mIsGoingToPage;
    }
  
    private boolean isFitWidth() {
        return getZoomType() == ViewDefinitions.PAGEZOOM_FIT_WIDTH;
    }
    
    public float getCurScale() {
        return mFixedScale;
    }

    /**
     * Renders a window of the page, at least as large as the view when memory allows, into the
     * shared memory held by mMemHolder, and renders again only when the view leaves that window or
     * the buffer is marked stale.
     */
    class BufferedDrawer implements Drawer {
        /**
         * Offsets run in page pixels from the page rectangle's top-left to the view's top-left;
         * they are negative when a page smaller than the view is centred.
         */
        private float mOffsetX = 0;
        private float mOffsetY = 0;
        /**
         * Page rectangle in page pixels at the current scale, built from the document box times
         * dots-per-unit times scale, so its left and top need not be zero.
         */
        private Rect mPageRect = new Rect(0, 0, 0, 0);

        private BuffRectManager mBuffManager = new BuffRectManager();

        /**
         * Stale flag: set by cleanBufferedBitmap and cleared after a successful render; it starts
         * true so the first draw renders.
         */
        private boolean mNeedRefreshBitmap = true;

        /**
         * Tracks the rectangle of the page rendered into the buffer, in page pixel coordinates,
         * and how far it extends beyond the view on each side.
         */
        class BuffRectManager {
            /**
             * Each factor is a fraction of the view width or height added on that side, and only
             * counts while isUsed is true.
             */
            private ExpandFactorInfo mTopExpandFactor = new ExpandFactorInfo(0.0f, false);
            private ExpandFactorInfo mBtmExpandFactor = new ExpandFactorInfo(0.0f, false);
            private ExpandFactorInfo mLeftExpandFactor = new ExpandFactorInfo(0.0f, false);
            private ExpandFactorInfo mRightExpandFactor = new ExpandFactorInfo(0.0f, false);

            private Rect mBuffRect = new Rect(0, 0, 0, 0);
            /**
             * The same Point is returned by every getLeftTopOfBuffRect call, so callers share and
             * should not keep it.
             */
            private Point mLeftTopOfBuffRect = new Point(0, 0);

            public void clearAllExpands() {
                mLeftExpandFactor.isUsed = false;
                mRightExpandFactor.isUsed = false;
                mTopExpandFactor.isUsed = false;
                mBtmExpandFactor.isUsed = false;
            }

            /**
             * Expands the view rectangle by the enabled factors, then clips it to the page.
             * Example: view 1000x1000 with 1,500,000 ints in fit width and the page top inside the
             * view gives a bottom factor of 0.5, so the window is 1000x1500 extending below.
             * Returns false if memory is missing, the window misses the page or it exceeds the
             * memory.
             */
            public boolean updateBuffRect(Rect pageRectInPageCoord) {
                if (mMemHolder == null) {
                    return false;
                }

                int[] pageData = mMemHolder.getMemory();
                if (pageData == null) {
                    ReaderLog.e(TAG, "memory is null!");
                    return false;
                }

                if (!updateBuffFactor()) {
                    ReaderLog.e(TAG, "failed to update expand factor");
                    return false;
                }

                int expandLeft = 0, expandRight = 0, expandTop = 0, expandBottom = 0;

                if (mLeftExpandFactor.isUsed) {
                    expandLeft = (int) (mViewWidth * mLeftExpandFactor.factor);
                }

                if (mRightExpandFactor.isUsed) {
                    expandRight = (int) (mViewWidth * mRightExpandFactor.factor);
                }

                if (mTopExpandFactor.isUsed) {
                    expandTop = (int) (mViewHeight * mTopExpandFactor.factor);
                }

                if (mBtmExpandFactor.isUsed) {
                    expandBottom = (int) (mViewHeight * mBtmExpandFactor.factor);
                }

                Rect rectView = getViewRect();

                Point leftTopOfView = new Point(rectView.left, rectView.top);

                mBuffRect.left = leftTopOfView.x - expandLeft;
                mBuffRect.top = leftTopOfView.y - expandTop;
                mBuffRect.right = leftTopOfView.x + mViewWidth + expandRight;
                mBuffRect.bottom = leftTopOfView.y + mViewHeight + expandBottom;

                // 推算出的buffrect与pagerect相交
                if (!mBuffRect.intersect(pageRectInPageCoord)) {
                    ReaderLog.e(TAG, "buffrect not intersects with page rect!");
                    return false;
                }

                // 保证缓冲区大小不越界
                if (mBuffRect.width() * mBuffRect.height() > pageData.length) {
                    ReaderLog.e(TAG, "not enough memory for holding ,disastor!");
                    return false;
                }

                return true;
            }

            public Rect getBuffRectInPageCoord() {
                // Returns a copy, so callers may change it without moving the stored window.
                return new Rect(mBuffRect);
            }

            /**
             * Width and height stay zero until a window is first computed, which onDraw detects
             * through an empty rectangle.
             */
            public int getBuffRectWidth() {
                return mBuffRect.right - mBuffRect.left;
            }

            public int getBuffRectHeight() {
                return mBuffRect.bottom - mBuffRect.top;
            }

            public Rect getBuffRectInClientCoord() {
                return pageToClient(mBuffRect);
            }

            /**
             * Shifts by the current offsets truncated to ints.
             */
            public Rect pageToClient(Rect pageRect) {
                Rect clientRect = new Rect();
                int offX = (int) getOffsetX();
                int offY = (int) getOffsetY();
                clientRect.left = pageRect.left + offX;
                clientRect.right = pageRect.right + offX;
                clientRect.top = pageRect.top + offY;
                clientRect.bottom = pageRect.bottom + offY;
                return clientRect;
            }

            public Point getLeftTopOfBuffRect() {
                mLeftTopOfBuffRect.x = mBuffRect.left;
                mLeftTopOfBuffRect.y = mBuffRect.top;
                return mLeftTopOfBuffRect;
            }

        }

        // 更新Buff管理器的expand系数
        private boolean updateBuffFactor() {
            if (mMemHolder == null) {
                return false;
            }
            int[] pageData = mMemHolder.getMemory();
            if (pageData == null) {
                return false;
            }

            int mulResult = mViewWidth * mViewHeight;

            if (pageData.length < mulResult) {
                return false;
            } else if (pageData.length == mulResult) {
                mBuffManager.clearAllExpands();
                return true;
            }

            // 根据缩放类型决定扩展方向
            int zoomType = getZoomType();

            if (zoomType == ViewDefinitions.PAGEZOOM_FIT_PAGE) {
                mBuffManager.clearAllExpands();
            } else if (zoomType == ViewDefinitions.PAGEZOOM_FIT_WIDTH) {
                mBuffManager.mLeftExpandFactor.isUsed = false;
                mBuffManager.mRightExpandFactor.isUsed = false;

                Rect wholePageRect = new Rect();
                getPageRect(wholePageRect);
                Rect viewRect = getViewRect();

                if (wholePageRect.top >= viewRect.top) {
                    mBuffManager.mTopExpandFactor.isUsed = false;
                    mBuffManager.mBtmExpandFactor.isUsed = true;

                    float tmpFactor = (float) (pageData.length - mulResult) / mulResult;
                    mBuffManager.mBtmExpandFactor.factor = tmpFactor;
                } else if (wholePageRect.bottom < viewRect.bottom) {
                    mBuffManager.mTopExpandFactor.isUsed = true;
                    mBuffManager.mBtmExpandFactor.isUsed = false;

                    float tmpFactor = (float) (pageData.length - mulResult) / mulResult;
                    mBuffManager.mTopExpandFactor.factor = tmpFactor;
                } else {
                    mBuffManager.mTopExpandFactor.isUsed = true;
                    mBuffManager.mBtmExpandFactor.isUsed = true;

                    // Doubling the denominator splits the spare memory evenly between top and
                    // bottom.
                    float tmpFactor = (float) (pageData.length - mulResult) / (mulResult << 1);
                    mBuffManager.mTopExpandFactor.factor = tmpFactor;
                    mBuffManager.mBtmExpandFactor.factor = tmpFactor;
                }
            } else {
                mBuffManager.mLeftExpandFactor.isUsed = true;
                mBuffManager.mRightExpandFactor.isUsed = true;
                mBuffManager.mTopExpandFactor.isUsed = true;
                mBuffManager.mBtmExpandFactor.isUsed = true;

                float times = (float) pageData.length / mulResult;
                // Equal factors on all sides: 4,000,000 ints for a 1000x1000 view gives times 4,
                // square root 2 and factor 0.5, so the window is 2000x2000.
                float tmpFactor = ((float) Math.sqrt(times) - 1) / 2;

                mBuffManager.mTopExpandFactor.factor = tmpFactor;
                mBuffManager.mBtmExpandFactor.factor = tmpFactor;
                mBuffManager.mLeftExpandFactor.factor = tmpFactor;
                mBuffManager.mRightExpandFactor.factor = tmpFactor;
            }

            float fHor = (mBuffManager.mLeftExpandFactor.isUsed ? mBuffManager.mLeftExpandFactor.factor : 0) + 1
                    + (mBuffManager.mRightExpandFactor.isUsed ? mBuffManager.mRightExpandFactor.factor : 0);
            float fVer = (mBuffManager.mTopExpandFactor.isUsed ? mBuffManager.mTopExpandFactor.factor : 0) + 1
                    + (mBuffManager.mBtmExpandFactor.isUsed ? mBuffManager.mBtmExpandFactor.factor : 0);

            // The expanded area, one screen times the horizontal and vertical growth, must fit the
            // memory; 1000*1000*2*2 = 4,000,000 exactly passes.
            if ((int) (mulResult * fHor * fVer) > pageData.length) {
                ReaderLog.e(TAG, "calculation error.");
                return false;
            }
            return true;
        }

        public void setOffsetX(float offsetX) {
            mOffsetX = offsetX;
        }

        public void setOffsetY(float offsetY) {
            mOffsetY = offsetY;
        }

        public float getOffsetX() {
            return mOffsetX;
        }

        public float getOffsetY() {
            return mOffsetY;
        }

        public void zeroOffsets() {
            setOffsetX(0);
            setOffsetY(0);
        }

        /**
         * The order matters: the scale is updated first, the page rectangle depends on that scale,
         * offsets are reset for a new page, repairOffset needs the new sizes, and rendering needs
         * the final offsets. Returns false only if rendering fails.
         */
        public boolean drawCurPage(boolean useHistory, boolean invalidate, boolean prompt) {

            CommonRect pageRect = new CommonRect();
            // With history the current scale is kept even for fit zoom types and only mMinScale is
            // refreshed; without history fit types adopt the minimum.
            updateScales(pageRect, !useHistory);

            mPageRect = logicToPage(pageRect);
            mPageWidth = mPageRect.width();
            mPageHeight = mPageRect.height();

            if (!useHistory)
                setOffsetForNewPage();
            
            repairOffset();
            setTextColor();

            if (!prepareBufferedArea(pageRect, prompt))
                return false;

            if (invalidate)
                invalidate();

            return true;
        }

        
        public boolean updateScales(boolean updateViewScaleWhenZoomIsFit) {
            CommonRect pageRect = new CommonRect();
            return updateScales(pageRect, updateViewScaleWhenZoomIsFit);
        }
        
        /**
         * Example: portrait view 1080x1920 and a page of 1200x1800 px at scale 1 give fit width
         * 0.9 and fit height about 1.067, so the minimum is 0.9. In landscape, without a config or
         * with a fit-width config, the minimum is the fit-width scale alone and the page may
         * overflow vertically. Returns false only when the page box is unavailable.
         */
        private boolean updateScales(CommonRect pageRect, boolean updateViewScaleWhenZoomIsFit) {
            if (!getPageBox(mCurPageNum, pageRect))
                return false;
            pageRect.normalize();

            float fDocUnitToDots = getDotsPerDocUnit();
            float fPageWidth = ((pageRect.right - pageRect.left) * fDocUnitToDots);
            float fPageHeight = ((pageRect.bottom - pageRect.top) * fDocUnitToDots);
            
            boolean isLandscape = isHorizontalOrientation();
            
            float fitWidthScale = 0; 
            fitWidthScale = mViewWidth / fPageWidth;
            
            if (!isLandscape) {
                mMinScale = Math.min(fitWidthScale, mViewHeight / fPageHeight);      
            }
            else
            {
                if (mCustomConfig == null)
                    mMinScale = fitWidthScale;
                else if (mCustomConfig.getZoomTypeForLandscape() == ViewDefinitions.PAGEZOOM_FIT_WIDTH)
                    mMinScale = fitWidthScale;
                else
                    mMinScale = Math.min(fitWidthScale, mViewHeight / fPageHeight);
            }
                
            if (!updateViewScaleWhenZoomIsFit) {
                return true;
            }

            if (mZoomType == ViewDefinitions.PAGEZOOM_FIT_WIDTH || mZoomType == ViewDefinitions.PAGEZOOM_FIT_PAGE) {
                setScale(mMinScale);
            }
            
            return true;
        }

        /**
         * Resets only the axes where the page is at least as large as the view; smaller axes are
         * centred by repairOffset afterwards.
         */
        private void setOffsetForNewPage() {
            if (mPageWidth >= mViewWidth)
                setOffsetX(0);

            if (mPageHeight >= mViewHeight)
                setOffsetY(0);
        }

        /**
         * On an axis where the page is larger, the offset is clamped to 0..page-view. Otherwise
         * the page is centred with a negative offset: page width 800 in a view 1080 gives
         * (800-1080)/2 = -140, so the page starts 140 px inside the view.
         */
        private void repairOffset() {
            if (mPageWidth > mViewWidth) {
                if (mOffsetX < 0)
                    mOffsetX = 0;
                if (mOffsetX > mPageWidth - mViewWidth)
                    mOffsetX = mPageWidth - mViewWidth;
            } else {
                mOffsetX = (mPageWidth - mViewWidth) / 2;
            }

            if (mPageHeight > mViewHeight) {
                if (mOffsetY < 0)
                    mOffsetY = 0;
                if (mOffsetY > mPageHeight - mViewHeight)
                    mOffsetY = mPageHeight - mViewHeight;
            } else {
                mOffsetY = (mPageHeight - mViewHeight) / 2;
            }
        }

        /**
         * Draws the buffer at its position relative to the view: a window starting 250 px above
         * the view top gives moveY -250, so part of it falls above the canvas. An empty window
         * means nothing has been rendered yet, so a draw is started instead. Exceptions and errors
         * from drawBitmap become toasts.
         */
        public void onDraw(Canvas canvas) {
            int[] pageData = mMemHolder.getMemory();
            if (pageData == null) {
                return;
            }

            Paint paint = new Paint();
            Rect viewRect = getViewRect();

            Rect buffRect = mBuffManager.getBuffRectInPageCoord();

            if (buffRect.isEmpty()) {
                drawCurPage(true, true, false);
                return;
            }

            // 从pagebitmap->clientbitmap的座标转换
            Point leftTopOfBitMap = mBuffManager.getLeftTopOfBuffRect();

            int moveX = leftTopOfBitMap.x - viewRect.left;
            int moveY = leftTopOfBitMap.y - viewRect.top;

            try {
                int buffRectWidth = mBuffManager.getBuffRectWidth();
                int buffRectHeight = mBuffManager.getBuffRectHeight();

                // The stride equals the window width, so the int array is read as rows of exactly
                // that width.
                canvas.drawBitmap(pageData, 0, buffRectWidth, moveX, moveY, buffRectWidth, buffRectHeight, false, paint);
            } catch (Exception e) {
                ReaderToast.getInstance().show(getContext(), R.string.error_data_parse_error, false);
            } catch (Error e) {
                ReaderToast.getInstance().show(getContext(), R.string.error_memory_exhausted, false);
            }
        }

        // 判断当前可见区域是否在最近绘制的区域内
        private boolean isBufferedAreaNeedUpdated(CommonRect pageRect) {
            // The stale flag overrides any geometry test.
            if(mNeedRefreshBitmap){
                return true;
            }
            // 页区域
            Rect pageRectInPageCoord = logicToPage(pageRect);

            // leftTopOfView is the same Point, so adding the offsets also changes
            // leftTopOfPageBox; the result is the view rectangle in page coordinates, as
            // getViewRect builds it.
            Point leftTopOfPageBox = new Point(pageRectInPageCoord.left, pageRectInPageCoord.top);

            Point leftTopOfView = leftTopOfPageBox;

            leftTopOfView.x += getOffsetX();
            leftTopOfView.y += getOffsetY();

            // 可见区域
            Rect viewRect = new Rect();
            viewRect.left = leftTopOfView.x;
            viewRect.top = leftTopOfView.y;
            viewRect.right = viewRect.left + mViewWidth;
            viewRect.bottom = viewRect.top + mViewHeight;

            // 已绘制区域
            Rect buffRectInPageCoord = mBuffManager.getBuffRectInPageCoord();
            // Rendering is skipped when the buffer holds the whole view, the whole page, or at
            // least the part of the page that is visible. Example: a page smaller than the view,
            // centred, has its window clipped to the page, so the page test passes.
            if (buffRectInPageCoord.contains(viewRect)) {
                return false;
            }

            // 页面范围
            Rect pageBox = logicToPage(pageRect);
            // 如果页面在buff中
            if (buffRectInPageCoord.contains(pageBox)) {
                return false;
            }

            // 页面可见部分
            Rect intersectOfPageAndView = pageBox;
            // Rect.intersect changes pageBox in place; without overlap it remains the full page
            // box.
            intersectOfPageAndView.intersect(viewRect);

            // 页面可见部分位于buff中
            if (buffRectInPageCoord.contains(intersectOfPageAndView)) {
                return false;
            }

            return true;
        }

        // 按可见区域及扩展系数将页面渲染到缓冲区
        private boolean prepareBufferedArea(CommonRect pageRect, boolean bPrompt) {
            // 首先判定是否需要更新已绘制图像
            if (!isBufferedAreaNeedUpdated(pageRect)) {
                // Nothing to render: the existing buffer still covers what is visible.
                return true;
            }
            // 第一步求出bitmap范围
            Rect pageRectInPageCoord = logicToPage(pageRect);

            // Recomputes the window from the current offsets and memory; on failure
            // mNeedRefreshBitmap stays set, so the next draw tries again.
            if (!mBuffManager.updateBuffRect(pageRectInPageCoord))
                return false;

            // 获取内存地址空间
            int[] pageData = mMemHolder.getMemory();
            if (pageData == null) {
                return false;
            }

            try {
                int newSize = mBuffManager.getBuffRectWidth() * mBuffManager.getBuffRectHeight();
                if (pageData == null || pageData.length < newSize) {
                    ReaderLog.p(TAG, "memory allocation invoked by fixed view! sharing memory not set or not enough although set!");
                    pageData = new int[newSize];
                }

                // 以白色填充缓冲区
                ThemeManager.getInstance().fillWithColor(pageData, -1);

                // Describes the buffer to the renderer: window width and height, a stride of width
                // times 4 bytes matching one int per pixel, and the screen density.
                CommonBitmapInfoDev infodev = new CommonBitmapInfoDev();
                infodev.biWidth = mBuffManager.getBuffRectWidth();
                infodev.biHeight = mBuffManager.getBuffRectHeight();
                infodev.biPixelFormat = 2;
                infodev.biStride = infodev.biWidth * 4L;
                infodev.biDPI = ReadingViewActivity.densityDpi;

                long smoothTag = getSmoothParamForRender();
                
                // The window is converted back to document units so the renderer draws exactly
                // that part of the page.
                CommonRect rcPage = pageToLogic(mBuffManager.getBuffRectInPageCoord());
                // For renderers using mathematical coordinates the rectangle is converted in place
                // for the current page first; failure returns false without a toast.
                if (mPageRender.isMathCoordsSystem()) {
                    CommonRect pageBox = new CommonRect();
                    if (!getPageBox(mCurPageNum, pageBox)) 
                        return false;
                    
                    if (!mPageRender.convertToMathCoords(rcPage, mCurPageNum))
                        return false;
                }
                
                // The same scale is passed for both axes, so the page keeps its aspect ratio.
                if (!mPageRender.renderPage(infodev, pageData, mCurPageNum, ReadingViewActivity.densityDpi, rcPage, mFixedScale, mFixedScale, 0, smoothTag)) {
                    if (bPrompt)
                        ReaderToast.getInstance().show(getContext(), R.string.error_render_page, false);
                    return false;    
                }
                
                // Only a successful render clears the stale flag, so every failure path leads to
                // another attempt on the next draw.
                mNeedRefreshBitmap = false;
                
                return true;
            } catch (Exception e) {
                if (bPrompt)
                    ReaderToast.getInstance().show(getContext(), R.string.error_data_parse_error, false);
                e.printStackTrace();
                return false;
            } catch (Error err) {
                err.printStackTrace();
                if (bPrompt)
                    ReaderToast.getInstance().show(getContext(), R.string.error_memory_exhausted, false);
                return false;
            }
        }

        /**
         * Draws with history, so the scale is kept and the offsets are only clamped.
         */
        public void refreshOnOffsetUpdated() {
            drawCurPage(true, true, true);
        }

        /**
         * Adds the deltas to the offsets. Example: offset 100 and delta 4 gives 104, only 4 away,
         * so nothing changes and the delta is dropped rather than accumulated; delta 12 stores 112
         * and refreshes. Clamping happens only through the refresh, so with refresh false the
         * offsets can leave the page range.
         */
        public void updateOffset(float offsetX, float offsetY, boolean refresh) {
            float tempOffsetX = getOffsetX();
            float tempOffsetY = getOffsetY();

            tempOffsetX -=  (-offsetX);
            tempOffsetY -= (-offsetY);

            int curOffsetX = (int) getOffsetX();
            int curOffsetY = (int) getOffsetY();

            if (Math.abs(tempOffsetX - curOffsetX) > mRefreshDistanceLowBound
                    || Math.abs(tempOffsetY - curOffsetY) > mRefreshDistanceLowBound) {
                setOffsetX((int) tempOffsetX);
                setOffsetY((int) tempOffsetY);
                if (refresh) {
                    refreshOnOffsetUpdated();
                }
            }
        }

        /**
         * Only sets the flag; the old pixels remain drawable until the next render replaces them.
         */
        public void cleanBufferedBitmap() {
            mNeedRefreshBitmap = true;
        }
        
        /**
         * pt is in page pixels. Example: pt (1500, 2000), view 1080x1920 and page rectangle origin
         * 0,0 give offsets (960, 1040), then repairOffset clamps them. Always returns true.
         */
        public boolean updateOffsetWhenCenteredAs(Point pt, boolean refresh) {
            Point leftTopView = new Point(pt.x - mViewWidth / 2, pt.y - mViewHeight / 2);
            Point leftTopPage = new Point(mPageRect.left, mPageRect.top);

            setOffsetX(leftTopView.x - leftTopPage.x);
            setOffsetY(leftTopView.y - leftTopPage.y);

            repairOffset();
            if (refresh) {
                drawCurPage(true, true, true);
            }

            return true;
        }

        /**
         * Document units times the factor give page pixels; subtracting the page origin plus the
         * offset gives the position in the view, rounded by +0.5. Example: factor 3 and left 100
         * give 300, minus offset 50 gives 250.
         */
        public Rect logicToClient(CommonRect docRect) {
            Rect result = new Rect();
            float factorTmp = getDotsPerDocUnitFromCache() * getScale();
            float offsetX = getOffsetX() + mPageRect.left;
            float offsetY = getOffsetY() + mPageRect.top;
            result.left = (int) (docRect.left * factorTmp - offsetX + 0.5f);
            result.top = (int) (docRect.top * factorTmp - offsetY + 0.5f);
            result.right = (int) (docRect.right * factorTmp - offsetX + 0.5f);
            result.bottom = (int) (docRect.bottom * factorTmp - offsetY + 0.5f);

            return result;
        }

        /**
         * Inverse of logicToClient, with offsets truncated to ints and no rounding; returns null
         * when the factor is near zero.
         */
        public CommonRect clientToLogic(Rect clientRt) {
            CommonRect result = new CommonRect();
            float factorTmp = getDotsPerDocUnitFromCache() * getScale();
            if (Math.abs(factorTmp) < MIN_DIVDER) {
                ReaderLog.e("CalculateError", "ZERO Devider !");
                return null;
            }

            int offsetX = (int)getOffsetX() + mPageRect.left;
            int offsetY = (int)getOffsetY() + mPageRect.top;

            result.left = (clientRt.left + offsetX) / factorTmp;
            result.top = (clientRt.top + offsetY) / factorTmp;
            result.right = (clientRt.right + offsetX) / factorTmp;
            result.bottom = (clientRt.bottom + offsetY) / factorTmp;

            return result;
        }

        /**
         * Point version of the rectangle conversion, here with the offsets truncated to ints
         * before subtracting.
         */
        public Point logicToClient(FloatPoint pt) {
            Point ret = new Point();
            float factorTmp = getDotsPerDocUnitFromCache() * getScale();
            int offsetX = (int)getOffsetX() + mPageRect.left;
            int offsetY = (int)getOffsetY() + mPageRect.top;

            ret.x = (int) (pt.x * factorTmp - offsetX + 0.5f);
            ret.y = (int) (pt.y * factorTmp - offsetY + 0.5f);

            return ret;
        }

        /**
         * Inverse of the point conversion above; returns null when the factor is near zero.
         */
        public FloatPoint clientToLogic(Point pt) {
            FloatPoint ret = new FloatPoint();
            float factorTmp = getDotsPerDocUnitFromCache() * getScale();
            if (Math.abs(factorTmp) < MIN_DIVDER) {
                ReaderLog.e("CalculateError", "ZERO Devider !");
                return null;
            }

            int offsetX = (int)getOffsetX() + mPageRect.left;
            int offsetY = (int)getOffsetY() + mPageRect.top;

            ret.x = (pt.x + offsetX) / factorTmp;
            ret.y = (pt.y + offsetY) / factorTmp;

            return ret;
        }

        /*
         * 根据移动量及当前偏移判断页面能否继续移动
         */
        public ReadingViewHandler.MovableState checkMovable(int dx, int dy) {
            
            // The deltas are negated first, so dy > 0 in the tests below means the caller passed a
            // negative dy.
            dx = -dx;
            dy = -dy;
            int curOffsetX = (int) getOffsetX();
            int curOffsetY = (int) getOffsetY();
            // 当前偏移位于可移动范围内
            if (dx != 0) {
                // An offset strictly inside its range allows movement on that axis; an offset at 0
                // or at the maximum falls through to the edge tests.
                if (curOffsetX > 0 && curOffsetX < mPageWidth - mViewWidth)
                    // 返回可移动
                    return ReadingViewHandler.MovableState.E_OK;
            }
            if (dy != 0) {
                if (curOffsetY > 0 && curOffsetY < mPageHeight - mViewHeight)
                    // 返回可移动
                    return ReadingViewHandler.MovableState.E_OK;
            }

            // 当前为横向移动为主
            if (Math.abs(dx) > Math.abs(dy)) {
                // Moves that are mainly horizontal, and any zoom other than fit width, are always
                // allowed; only vertical moves in fit width can be refused at the top or bottom
                // edge.
                return ReadingViewHandler.MovableState.E_OK;
            } else if (!isFitWidth()) {
                return ReadingViewHandler.MovableState.E_OK;
            }

            // 向下移动并且已经到顶部
            if (curOffsetY == 0 && dy > 0) {
                return ReadingViewHandler.MovableState.E_CANNOTMOVEUPWARD;
            }

            // 向上移动并且已经到底部
            if (curOffsetY == mPageHeight - mViewHeight && dy < 0) {
                return ReadingViewHandler.MovableState.E_CANNOTMOVEDOWNWARD;
            }

            return ReadingViewHandler.MovableState.E_OK;

        }

        /**
         * Recomputes the rectangle at the current scale without changing the scale; returns false
         * when the page box is unavailable.
         */
        public boolean updatePageRect(boolean correctOffset) {
            if (!getPageRect(mPageRect)) {
                return false;
            }
            mPageWidth = mPageRect.width();
            mPageHeight = mPageRect.height();

            if (correctOffset)
                repairOffset();

            return true;
        }

        /**
         * The success depends only on getPageBox, since logicToPage never returns null.
         */
        public boolean getPageRect(Rect dest) {
            CommonRect pageRect = new CommonRect();
            if (!getPageBox(mCurPageNum, pageRect)) {
                return false;
            }

            pageRect.normalize();
            return (logicToPage(pageRect, dest) != null);
        }

        /**
         * Codes 1 to 4 give how far the page extends beyond the view on the left, top, right and
         * bottom. Example: page rectangle 0..2000, offsetX 300 and view 1080 give left 300 and
         * right 2000-1380 = 620. Any other code returns 0, which isSideReached treats as reached
         * and showScreen as nothing to scroll.
         */
        public int getDistanceOf(int distanceType) {
            Rect viewRect = getViewRect();
            switch (distanceType) {
            case 1:
                return viewRect.left - mPageRect.left;
            case 2:
                return viewRect.top - mPageRect.top;
            case 3:
                return mPageRect.right - viewRect.right;
            case 4:
                return mPageRect.bottom - viewRect.bottom;
            default:
                return 0;
            }
        }

        /**
         * The visible area in page coordinates: the page origin moved by the truncated offsets,
         * with the view's size.
         */
        private Rect getViewRect() {
            Rect rect = new Rect();
            rect.left = mPageRect.left + (int) getOffsetX();
            rect.top = mPageRect.top + (int) getOffsetY();
            rect.right = rect.left + mViewWidth;
            rect.bottom = rect.top + mViewHeight;
            return rect;
        }

        /**
         * Same shift as onDraw computes between the buffer and the view; always returns true.
         */
        public boolean getDistanceFromImageToView(Offset dest) {
            Point leftTopOfBitMap = mBuffManager.getLeftTopOfBuffRect();
            Rect viewRect = getViewRect();

            int moveX = leftTopOfBitMap.x - viewRect.left;
            int moveY = leftTopOfBitMap.y - viewRect.top;

            dest.x = moveX;
            dest.y = moveY;

            return true;
        }

        /**
         * The window size is also the size of the pixel data in the buffer, which may be shorter
         * than the array.
         */
        public int getImageHeight() {
            return mBuffManager.getBuffRectHeight();
        }

        public int getImageWidth() {
            return mBuffManager.getBuffRectWidth();
        }

    }

    /**
     * factor only takes effect while isUsed is true; updateBuffFactor leaves old factor values in
     * place when a side is switched off.
     */
    private static class ExpandFactorInfo {
        public ExpandFactorInfo(float factor, boolean isUsed) {
            this.factor = factor;
            this.isUsed = isUsed;
        }

        float factor;
        boolean isUsed;
    }

    /**
     * mDrawStrategy is typed by this interface; BufferedDrawer is the implementation created by
     * default.
     */
    protected interface Drawer {
        void setOffsetX(float offsetx);

        void setOffsetY(float offsetY);

        void zeroOffsets();

        boolean drawCurPage(boolean useHistory, boolean invalidate, boolean prompt);

        boolean updateScales(boolean updateViewScaleWhenZoomIsFit);
        
        boolean updateOffsetWhenCenteredAs(Point pt, boolean refresh);

        void onDraw(Canvas canvas);

        void refreshOnOffsetUpdated();

        void updateOffset(float offsetX, float offsetY, boolean refresh);

        void cleanBufferedBitmap();

        Point logicToClient(FloatPoint pt);

        Rect logicToClient(CommonRect docRect);

        FloatPoint clientToLogic(Point pt);

        CommonRect clientToLogic(Rect clientRt);

        ReadingViewHandler.MovableState checkMovable(int dx, int dy);

        boolean updatePageRect(boolean correctOffset);

        boolean getPageRect(Rect dest);

        int getDistanceOf(int distanceType);

        boolean getDistanceFromImageToView(Offset dest);

        int getImageHeight();

        int getImageWidth();

        float getOffsetX();

        float getOffsetY();
    }

    /**
     * Turns the smooth flag into the renderer's own parameter value; protected so subclasses can
     * override it.
     */
    protected long getSmoothParamForRender() {
        return mPageRender.getSmoothParamForRender(mUseSmooth);
    }
    
    @Override
    public boolean getImageInfo(Magnifiable.ImageInfo dest) {
        int[] pageData = mMemHolder.getMemory();
        if (pageData == null) {
            return false;
        }

        dest.buffer = pageData;
        dest.width = mDrawStrategy.getImageWidth();
        dest.height = mDrawStrategy.getImageHeight();

        return true;
    }

    @Override
    public boolean haveSameCoordsSystems() {
        return false;
    }

    @Override
    public boolean getOffsetFromClientToImage(Offset dest) {
        return mDrawStrategy.getDistanceFromImageToView(dest);
    }

    /**
     * Millimetres per document unit converted to dots at the screen density.
     */
    protected float getDotsPerDocUnit() {
        return LengthConverter.milliMetersToDots(mPageRender.getMmsPerDocUnit(), ReadingViewActivity.densityDpi);
    }

    /**
     * Computed on first use and then reused, so later changes in the renderer or density are not
     * seen; getFitWidthScale and updateScales call the uncached method.
     */
    private float getDotsPerDocUnitFromCache() {
        if (!mDocUnitToDotsGot) {
            mDocUnitToDots = getDotsPerDocUnit();
            mDocUnitToDotsGot = true;
        }

        return mDocUnitToDots;
    }

    public boolean getPageBox(long pagenum, int pageBoxType, CommonRect pageRect) {
        // The rectangle is normalized whether or not the renderer call succeeded.
        boolean ret = mPageRender.getPageBox(pagenum, pageBoxType, pageRect);
        pageRect.normalize();
        return ret;
    }

    // 页面框类型：2 内容框，0 媒体框
    protected boolean getPageBox(long pagenum, CommonRect pageRect) {
        // mIsContentBox therefore switches every size and scale computation between the two boxes.
        return getPageBox(pagenum, mIsContentBox ? 2 : 0, pageRect);
    }

    /**
     * Opaque black, set before each render by the drawer's drawCurPage; protected so subclasses
     * can choose another colour.
     */
    protected void setTextColor() {
        mPageRender.setTextColor(Color.argb(255, 0, 0, 0));
    }
}
