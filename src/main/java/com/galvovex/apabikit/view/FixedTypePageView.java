/*
 * Shows one fixed-layout document page at a time in a view, tracking a one-based current page, a
 * zoom scale bounded by a preset table and a page-derived minimum, a zoom type code and a scroll
 * offset. Page navigation and zoom logic live in the outer view. Offset storage, coordinate
 * conversion and painting are forwarded to a Drawer strategy, by default the inner BufferedDrawer.
 * Navigation and zoom calls first change state and mark the buffered bitmap stale through
 * cleanBufferedBitmap, then call drawCurPage, which checks that the shared memory holder is ready
 * before the drawer rebuilds the page rectangle and clamps the offset. Positions move between
 * logical document units, page pixels (logical times dots per unit times scale) and client pixels
 * (page pixels minus the page rectangle origin and the offset).
 */
package com.galvovex.apabikit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.galvovex.apabi.reader.R;
import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.domain.doc.PageRender;
import com.galvovex.apabikit.util.LengthConverter;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.common.MotionDirection;
import com.galvovex.apabikit.view.common.Offset;
import com.galvovex.apabikit.view.common.ZoomTypeCorrectionInfo;
import com.galvovex.apabikit.view.reusable.ReaderToast;
import com.galvovex.commondef.CommonRect;

public class FixedTypePageView extends PageView {

  /**
   * Strategy that holds the scroll offset, converts between logical and client coordinates,
   * recomputes page rectangle and scales, and paints; mDrawStrategy holds the active instance.
   */
  protected interface Drawer {
    void zeroOffsets();

    float getOffsetY();

    float getOffsetX();

    void setOffsetY(float mOffsetY_);

    void setOffsetX(float mOffsetX_);

    Rect logicToClient(CommonRect RectLogical_);

    void updateOffset(float dx, float dy, boolean updateOnChanged);

    CommonRect clientToLogic(Rect RectClient_);

    void refreshOnOffsetUpdated();

    /**
     * Returns how many page pixels remain between a view edge and the matching page edge;
     * BufferedDrawer maps 1 to left, 2 to top, 3 to right and 4 to bottom.
     */
    int getDistanceOf(int direction);

    Point logicToClient(FloatPoint PtLogic_);

    FloatPoint clientToLogic(Point PtClient_);

    boolean updatePageRect(boolean isToUpdateOffset);

    boolean getPageRect(Rect pageRect);

    boolean updateOffsetWhenCenteredAs(Point centerPt, boolean isToUpdateOnChanged);

    boolean drawCurPage(boolean isHistoryMode_, boolean isToInvalidate, boolean bPrompt);

    void onDraw(Canvas canvas);

    void cleanBufferedBitmap();

    ReadingViewHandler.MovableState checkMovable(int dx, int dy);

    boolean updateScales(boolean correctZoom);

    boolean getDistanceFromImageToView(Offset offset);

    int getImageWidth();

    int getImageHeight();
  }

  /**
   * Remaining distance in page pixels at or below which isSideReached treats a side as reached, so
   * flipScreen changes page instead of scrolling.
   */
  private static final int DISTANCE_FOR_MOVABLE_CHECK = 10;

  /**
   * Smallest conversion factor the client-to-logic and page-to-logic methods will divide by; below
   * it they log and return 0 or null.
   */
  private static final float MIN_DIVDER = 1e-6f;
  /**
   * Current zoom scale; page pixels per logical unit are dots per doc unit times this value.
   */
  protected float mFixedScale = 1.0f;
  
  private static final String TAG = "FixedTypePageView";

  /**
   * Tolerance for scale comparisons: smaller changes keep the buffered bitmap, and the zoom in and
   * zoom out guards use it to detect the ends of the range.
   */
  private static final float DELTA_SCALE = 0.001f;
  /**
   * One-based page number; gotoPage accepts only 1 through mPageCount.
   */
  protected int mCurPageNum = 1;
  /**
   * Current page size in page pixels, written by the drawer from its page rectangle; while still
   * zero, correctZoomType asks the drawer for the page rectangle instead.
   */
  private int mPageWidth;
  private int mPageHeight;
  /**
   * Lower zoom bound recomputed from page and view size by the drawer's updateScales; setScale
   * clamps against the first preset instead, so the two bounds are separate.
   */
  private float mMinScale;
  /**
   * Ascending preset zoom steps; zoom in and zoom out move to the neighbouring entry and the last
   * entry, 4, is the maximum scale.
   */
  private float[] mScaleArray = { 0.01f, 0.02f, 0.04f, 0.06f, 0.08f, 0.1f, 0.25f, 0.5f, 0.75f,
      1f, 1.5f, 2f, 2.5f, 3f, 4f };

  /**
   * Zoom type code: 1 and 2 are the types for which the drawer snaps the scale to mMinScale, 4 is
   * set when zooming to a preset step, and correctZoomType recomputes it from sizes.
   */
  private int mZoomType = 2;

  /**
   * Selects the content box rather than the physical box when page bounds are fetched; changing it
   * marks the buffer stale.
   */
  protected boolean mIsContentBox = false;

  /**
   * updateOffset ignores moves whose new offset stays within this many pixels of the current
   * whole-pixel offset on both axes, so tiny drags do not redraw.
   */
  private float mRefreshDistanceLowBound = 5;

  /**
   * Passed to the page render as the smooth flag; movePage clears it while dragging and
   * isPendingState reports the cleared state.
   */
  protected boolean mUseSmooth = true;

  protected Drawer mDrawStrategy = new BufferedDrawer();
  protected PageRender mPageRender = null;
  /**
   * Optional settings; when present, its landscape zoom type decides whether the landscape minimum
   * scale fits width only or the whole page.
   */
  private CustomViewConfig mCustomConfig = null;

  public FixedTypePageView(Context context, PageRender pageRender, long pageCount, int viewWidth,
      int ViewHeight) {
    super(context, pageCount, viewWidth, ViewHeight);
    mPageRender = pageRender;
  }

  public FixedTypePageView(Context context, PageRender pageRender, long pageCount, int viewWidth,
      int ViewHeight, CustomViewConfig customConfig) {
    super(context, pageCount, viewWidth, ViewHeight);
    mPageRender = pageRender;
    setCustomViewConfig(customConfig);
  }

  public void setCustomViewConfig(CustomViewConfig customConfig) {
    mCustomConfig = customConfig;
  }

  @Override
  public PageRender getPageRender() {
    return mPageRender;
  }

  @Override
  public boolean isPendingState() {
    // The view is pending exactly while smooth rendering is off, as after movePage.
    return !mUseSmooth;
  }

  @Override
  public void setPendingState() {
    setSmoothFlag(false);
  }

  @Override
  public void clearPendingState() {
    setSmoothFlag(true);
  }

  @Override
  public int getViewType() {
    // Returns the constant view type code 1.
    return 1;
  }

  @Override
  public long getCurPage() {
    return mCurPageNum;
  }

  @Override
  public void setCurPage(long pageNum) {

    // The same page keeps the buffer; a different page only marks the buffer stale, without
    // updating scales or drawing as gotoPage does.
    if (mCurPageNum == pageNum) {
      return;
    }
    mCurPageNum = (int) pageNum;
    if (mDrawStrategy != null)
      mDrawStrategy.cleanBufferedBitmap();
  }


  @Override
  public float getScale() {
    return mFixedScale;
  }

  @Override
  public boolean isMaxScale() {
    // Uses >= so a scale stored above the last preset, for example by cloneContent, still counts
    // as maximal.
    return mFixedScale >= mScaleArray[mScaleArray.length - 1];
  }

  @Override
  public boolean isMinScale() {
    return mFixedScale <= getMinScale();
  }

  @Override
  public float getMaxScale() {
    return mScaleArray[mScaleArray.length - 1];
  }

  @Override
  public float getMinScale() {
    return mMinScale;
  }

  @Override
  public void adjustZoomFactorToValidRange() {
    // Clamps without marking the buffer stale; the minimum is applied first, so if mMinScale ever
    // exceeded the last preset the maximum would win.
    if (mFixedScale < getMinScale())
      mFixedScale = getMinScale();
    float maxScale = mScaleArray[mScaleArray.length - 1];
    if (mFixedScale > maxScale) {
      mFixedScale = maxScale;
    }
  }

  /*
   * Returns false if the requested scale had to be clamped to the scale range.
   */
  @Override
  public boolean setScale(float newScale) {
    // Bounds come from the preset table, not mMinScale, so a scale below mMinScale is accepted.
    // Example: 5.0 is stored as 4 and false is returned; 0.3 is stored as given and true is
    // returned.
    boolean bModified = false;
    
    if (newScale < mScaleArray[0]) {
      newScale = mScaleArray[0];
      bModified = true;
    } else if (newScale > mScaleArray[mScaleArray.length - 1]) {
      newScale = mScaleArray[mScaleArray.length - 1];
      bModified = true;
    }

    float oldScale = mFixedScale;
    mFixedScale = newScale;

    // Only a change of at least DELTA_SCALE marks the buffer stale, so float noise keeps the
    // current bitmap.
    if (Math.abs(oldScale - mFixedScale) >= DELTA_SCALE && mDrawStrategy != null) {
      mDrawStrategy.cleanBufferedBitmap();
    }

    return (!bModified);
  }

  @Override
  public int getZoomType() {
    return mZoomType;
  }

  @Override
  public void setZoomType(int zoomType) {
    setZoomType(zoomType, false);
  }

  /**
   * Without correction the code is stored as given; with correction it is replaced at once by the
   * type derived from page and view size.
   */
  public void setZoomType(int zoomType, boolean toCorrect) {
    if (!toCorrect) {
      mZoomType = zoomType;
      return;
    }
    setZoomTypeWichCorrection(zoomType, null);
  }

  public void setZoomTypeWichCorrection(int zoomType, ZoomTypeCorrectionInfo pOutCorrectionInfo) {
    mZoomType = zoomType;
    correctZoomType(pOutCorrectionInfo);
  }

  @Override
  public boolean correctZoomType(ZoomTypeCorrectionInfo pOutCorrectionInfo) {
    // Rule: page width within one pixel of the view width gives 1 in landscape or 2 in portrait;
    // otherwise page height within one pixel of the view height gives 2; otherwise 4. Example:
    // view 1080x1920 and page 1081x1500 give 2 because the view is portrait.
    int origZoomType = mZoomType;

    boolean bOK = true;

    int pageWidth = mPageWidth;
    int pageHeight = mPageHeight;
    // Page size is still zero before the first draw, so it is fetched from the drawer; if that
    // fails, false is returned with the zoom type and the correction info untouched.
    if (pageWidth == 0 || pageHeight == 0) {
      Rect pageRect = new Rect();
      if (!mDrawStrategy.getPageRect(pageRect)) {
        return false;
      }
      pageWidth = pageRect.width();
      pageHeight = pageRect.height();
    }
    int viewWidth = mViewWidth;
    int viewHeight = mViewHeight;
    // An unsized view reports failure and keeps the zoom type; corrected is then set to false.
    if (viewWidth == 0 || viewHeight == 0) {
      bOK = false;
    } else if (isNearlyEqual(viewWidth, pageWidth)) {
      mZoomType = isHorizontalOrientation() ? 1 : 2;
    } else {
      if (isNearlyEqual(viewHeight, pageHeight)) {
        mZoomType = 2;
      } else {
        mZoomType = 4;
      }
    }

    if (pOutCorrectionInfo != null) {
      pOutCorrectionInfo.corrected = (origZoomType != mZoomType);
    }

    return bOK;
  }

  @Override
  public float getOffsetX() {
    return mDrawStrategy.getOffsetX();
  }

  @Override
  public void setOffsetX(float xOffset) {
    mDrawStrategy.setOffsetX(xOffset);
  }

  @Override
  public float getOffsetY() {
    return mDrawStrategy.getOffsetY();
  }

  @Override
  public void setOffsetY(float yOffset) {
    mDrawStrategy.setOffsetY(yOffset);
  }

  /**
   * Copies page, scale, offsets and zoom type from another view after the base copy; offsets go
   * through the drawer and the buffer is not marked stale here.
   */
  @Override
  public void cloneContent(PageView src) {

    super.cloneContent(src);

    mCurPageNum = (int) src.getCurPage();
    mFixedScale = src.getScale();
    setOffsetX(src.getOffsetX());
    setOffsetY(src.getOffsetY());
    mZoomType = src.getZoomType();
  }

  /**
   * Applies a drag delta through the drawer, which redraws only if the move exceeds
   * mRefreshDistanceLowBound.
   */
  public void computeOffset(float dx, float dy) {
    mDrawStrategy.updateOffset(dx, dy, true);
  }

  @Override
  public boolean isBeginReached() {
    return mCurPageNum <= 1;
  }

  @Override
  public boolean isEndReached() {
    return (mCurPageNum >= mPageCount);
  }

  /**
   * The position flag is not used; at page 1 the target is 0, which gotoPage rejects.
   */
  @Override
  public void prevPage(boolean bRstorePos) {
    gotoPage(mCurPageNum - 1);
  }

  @Override
  public void nextPage(boolean bRstorePos) {
    // Returns at the last page; gotoPage would also reject a number above mPageCount.
    if (mCurPageNum == mPageCount) {
      return;
    }

    gotoPage(mCurPageNum + 1);
  }

  /**
   * Scrolls one screen toward nDirection, or turns the page when the view is within
   * DISTANCE_FOR_MOVABLE_CHECK of that side; bLastScreen selects the previous page and otherwise
   * the next one is used, then the new page is shown from the edge that continues the motion.
   */
  public boolean flipScreen(int nDirection, boolean bLastScreen) {
    // Refreshes the page rectangle and clamps the offset first so the side check below measures
    // against the current page size.
    mDrawStrategy.updatePageRect(true);
    if (isSideReached(nDirection)) {
      if (bLastScreen) {
        if (isBegin())
          return false;
        // The page number must change before updateScales, because the scales are computed from
        // the page box of mCurPageNum.
        --mCurPageNum;
        if (!updateScales())
          return false;
      } else {
        if (isEnd())
          return false;
        ++mCurPageNum;
        if (!updateScales())
          return false;
      }
      // Each direction shows the opposite edge of the new page: 1 shows the right part, 2 the
      // bottom, 3 the left and 4 the top.
      switch (nDirection) {
      case 1:
        showRightPart();
        break;
      case 2:
        showBottomPart();
        break;
      case 3:
        showLeftPart();
        break;
      case 4:
        showTopPart();
        break;
      default:
        break;
      }
      return true;
    }

    // else:
    boolean bVertical = MotionDirection.isVertical(nDirection);
    // One flip covers at most a view height for vertical directions and a view width otherwise.
    int nDistPerFlip = (bVertical ? mViewHeight : mViewWidth);
    // Directions 1 and 2 reduce the offset, moving the view toward the page's left or top.
    boolean bIsToNegative = (nDirection == 1 || nDirection == 2);
    return showScreen(bVertical, nDirection, nDistPerFlip, bIsToNegative);
  }

  private boolean showLeftPart() {
    // Offset 0 lines the view up with the page's left edge; drawCurPage in history mode keeps it
    // apart from clamping.
    mDrawStrategy.setOffsetX(0);
    return drawCurPage(true, true, false);
  }

  private boolean showTopPart() {
    mDrawStrategy.setOffsetY(0);
    return drawCurPage(true, true, false);
  }

  private boolean showRightPart() {
    // With the page rectangle starting at 0, a right edge of 1500 and a view width of 1080 give
    // offset 420, so the view ends at the page's right edge.
    Rect pageRect = new Rect();
    if (!mDrawStrategy.getPageRect(pageRect)) {
      return false;
    }
    int newOffsetX = pageRect.right - mViewWidth;
    setOffsetX(newOffsetX);
    return drawCurPage(true, true, false);
  }
  
  //判断数据相差1以类作为恒等
  private boolean isNearlyEqual(int i, int j) {
  	
  	// Treats sizes that differ by at most one pixel as equal, absorbing rounding from the
  	// logical-to-pixel conversion.
  	return Math.abs(i - j) <= 1;
}

  private boolean showBottomPart() {
    Rect pageRect = new Rect();
    if (!mDrawStrategy.getPageRect(pageRect)) {
      return false;
    }
    // Same as showRightPart on the vertical axis: page bottom minus view height puts the view at
    // the page's bottom edge.
    int newOffsetY = pageRect.bottom - mViewHeight;
    setOffsetY(newOffsetY);
  	
    return drawCurPage(true, true, false);
  }

  /**
   * @param nDistPerFlip
   *          Distance per flip, in client coordinate.
   * @param bIsToNegativePos
   *          true if to flip towards the negative direction.
   */
  private boolean showScreen(boolean bVertical, int nDirection, int nDistPerFlip,
      boolean bIsToNegativePos) {
    
    // A zero view size would make ceiling divide by zero.
    if (nDistPerFlip == 0) {
      return false;
    }
//先得到如何移动的矩离，再分步移动，移动的方向恒由mDrawStrategy.getDistanceOf(nDirection)决定
    int nDistRemain = mDrawStrategy.getDistanceOf(nDirection);

    //主要对剩下的长度除以步长
    int nStepCount = ceiling(nDistRemain, nDistPerFlip);

    // Example: 2500 pixels remaining with a 1080-pixel screen gives ceiling 3 steps; a remaining
    // distance of 0 gives 0 steps and no move.
    if (nStepCount == 0) {
      return false;
    }
  
    // Only one step is applied per call, and the remainder is split evenly so later flips land on
    // equal screens; the +1 makes the steps sum to at least the remainder, e.g. 2500 / 3 + 1 = 834
    // and 3 × 834 = 2502.
    int nStepFlipDist = nDistRemain / nStepCount + 1;
    
    if (bIsToNegativePos) {
      nStepFlipDist = -nStepFlipDist;
    }

    // The signed step reaches updateOffset, which redraws only when it exceeds
    // mRefreshDistanceLowBound.
    drawMovedOnOneDimension(nStepFlipDist, bVertical);
    return true;
  }

  private void drawMovedOnOneDimension(int nDist, boolean bVertical) {
    if (bVertical) {
      drawMoved(0, nDist);
    } else {
      drawMoved(nDist, 0);
    }
  }

  private void drawMoved(int dx, int dy) {
    // Leaves the offset unchanged when the shared memory cannot be prepared.
    if (ensureMemoryIsReady() == MemoryUpdateState_UpdateFailed)
      return;
    mDrawStrategy.updateOffset(dx, dy, true);
  }

  /**
   * Rounds a division up for positive operands, e.g. (2500 + 1080 - 1) / 1080 = 3.
   */
  private int ceiling(int nDevidend, int nDivder) {
    return (nDevidend + nDivder - 1) / nDivder;
  }

  /**
   * @param eSide
   *          the side to check.
   * @return true if the side of eSide is reached, false otherwise. 判断该方向是否到头
   */
  public boolean isSideReached(int eSide) {
    boolean bReachedSide = false;

    int nDist = mDrawStrategy.getDistanceOf(eSide);

    // A side counts as reached with 10 pixels or fewer left, so rounding residues do not cost an
    // extra flip.
    bReachedSide = (nDist <= DISTANCE_FOR_MOVABLE_CHECK);
    return bReachedSide;
  }

  @Override
  public void gotoPage(long newPageNum) {
    // Out-of-range numbers and the current page are ignored without drawing.
    if (newPageNum <= 0 || newPageNum > mPageCount) {
      return;
    }
    if (mCurPageNum == newPageNum) {
      return;
    }

    // getGotoPageState reports true while the page change and its draw are in progress.
    mIsGoingToPage = true;

    int oldPageNum = mCurPageNum;
    mCurPageNum = (int) newPageNum;
    if (mDrawStrategy != null) {
      // If scales cannot be computed for the new page, the old number is restored and nothing is
      // drawn.
      if (!updateScales()) {
        mCurPageNum = oldPageNum;
        mIsGoingToPage = false;
        return;
      }
      mDrawStrategy.cleanBufferedBitmap();
    }
    // Non-history mode lets the drawer reset the offset to the new page's top-left before
    // clamping.
    drawCurPage(false, true, true);

    mIsGoingToPage = false;
  }

  @Override
  public void onPageZoomOut() {
    // At the minimum scale a toast is shown and nothing changes.
    if (Math.abs(mFixedScale - mMinScale) < DELTA_SCALE) {
      ReaderToast.getInstance().show(getContext(), R.string.error_zoomout, false);
      return;
    }

    float newScale = mFixedScale;
    // Takes the largest preset below the current scale, e.g. 1.3 becomes 1.
    for (int nScale = mScaleArray.length - 1; nScale >= 0; --nScale) {
      if (mScaleArray[nScale] < newScale) {
        newScale = mScaleArray[nScale];
        break;
      }
    }
    boolean isToMinScale = false;
    // A step at or below mMinScale is raised to it and switches to a fit type. Example: mMinScale
    // 0.6 and scale 0.75 give step 0.5, which is raised to 0.6.
    if (newScale <= mMinScale) {
      newScale = mMinScale;
      isToMinScale = true;
    }
    mFixedScale = newScale;
    if (!isToMinScale) {
      // zooming out changes the zoom type to free drag.
      mZoomType = 4;
    } else {
      // zooming out to the minimum scale switches to a fit zoom type.
      boolean isHorizontalOrientation = isHorizontalOrientation();
      mZoomType = isHorizontalOrientation ? 1 : 2;
    }

    // Scale and zoom type changed, so the buffer is stale; history mode keeps the offset apart
    // from clamping.
    mDrawStrategy.cleanBufferedBitmap();
    drawCurPage(true, true, true);
  }

  private boolean isHorizontalOrientation() {
    // Landscape means strictly wider than tall; a square view counts as portrait.
    return mViewWidth > mViewHeight;
  }

  @Override
  public void onPageZoomIn() {
    // At the maximum preset a toast is shown and nothing changes.
    if (Math.abs(mFixedScale - mScaleArray[mScaleArray.length - 1]) < DELTA_SCALE) {
      ReaderToast.getInstance().show(getContext(), R.string.error_zoomin, false);
      return;
    }

    float newScale = mFixedScale;
    // Takes the smallest preset above the current scale, e.g. 0.6 becomes 0.75.
    for (int nScale = 0; nScale < mScaleArray.length; ++nScale) {
      if (mScaleArray[nScale] > newScale) {
        newScale = mScaleArray[nScale];
        break;
      }
    }

    mFixedScale = newScale;

    // When no preset is larger, for example after cloneContent stored 5, the scale is brought back
    // to the maximum here.
    if (mFixedScale > mScaleArray[mScaleArray.length - 1]) {
      mFixedScale = mScaleArray[mScaleArray.length - 1];
    }

    // Any zoom in leaves the fit types.
    mZoomType = 4;

    mDrawStrategy.cleanBufferedBitmap();
    drawCurPage(true, true, true);
  }

  @Override
  public void OnFontChanged() {
    if (mDrawStrategy != null)
      mDrawStrategy.cleanBufferedBitmap();
  }

  @Override
  public boolean drawCurPage(boolean isHistoryMode, boolean isToInvalidate, boolean bPrompt) {
    if (mDrawStrategy == null) {
      return false;
    }

    // The base class runs first; memory readiness is checked afterwards.
    super.drawCurPage(isHistoryMode, isToInvalidate, bPrompt);
    
    // Only the failed and updated states are handled below; any other state draws with the current
    // buffer flag.
    int memState = ensureMemoryIsReady();
    // 2: memory not ready
    if (memState == MemoryUpdateState_UpdateFailed) {
      // Nothing can be drawn, so the call fails before rendering.
      ReaderLog.e("FixedTypePageView", "memory not ready for draw.");
      return false;
    }

    // 0: memory changed, buffered bitmap is stale
    if (memState == MemoryUpdateState_Updated) {
      mDrawStrategy.cleanBufferedBitmap();
    }

    // The drawer recomputes the page rectangle, places and clamps the offset, then invalidates.
    return mDrawStrategy.drawCurPage(isHistoryMode, isToInvalidate, bPrompt);
  }

  @Override
  public ReadingViewHandler.MovableState checkMovable(int dx, int dy) {
    return mDrawStrategy.checkMovable(dx, dy);
  }

  @Override
  public boolean movePage(int dx, int dy) {
    // Dragging turns smooth rendering off; clearPendingState turns it back on and marks the buffer
    // stale.
    mUseSmooth = false;
    if (ensureMemoryIsReady() == MemoryUpdateState_UpdateFailed)
      return false;
    // Positive dx and dy increase the offset, moving the view right and down over the page.
    mDrawStrategy.updateOffset(dx, dy, true);
    return true;
  }

  @Override
  public void onDraw(Canvas canvas) {
    // The drawer paints the page first, so the extra drawer paints on top of it.
    super.onDraw(canvas);

    if (mDrawStrategy != null) {
      mDrawStrategy.onDraw(canvas);
    }

    if (mExtraDrawer != null) {
      mExtraDrawer.draw(canvas);
    }

  }

  @Override
  public void setContentBox(boolean bContentBox) {
    // Only a real change marks the buffer stale.
    if (mIsContentBox == bContentBox) {
      return;
    }
    mIsContentBox = bContentBox;
    mDrawStrategy.cleanBufferedBitmap();
  }

  @Override
  public boolean getContentBox() {
    return mIsContentBox;
  }

  @Override
  public Rect logicToClient(CommonRect logicRect) {
    if (mDrawStrategy == null)
      return null;

    return mDrawStrategy.logicToClient(logicRect);
  }

  @Override
  public CommonRect clientToLogic(Rect clientRt) {
    if (mDrawStrategy == null)
      return null;

    return mDrawStrategy.clientToLogic(clientRt);
  }

  @Override
  public Point logicToClient(FloatPoint logicPt) {
    if (mDrawStrategy == null)
      return null;

    return mDrawStrategy.logicToClient(logicPt);
  }

  @Override
  public int logicToClient(float docLen) {
    // Converts a length by factor only, with no offset, truncating. Example: 10 units at 2 dots
    // per unit and scale 1.5 give 30 pixels.
    float factorTmp = getDotsPerDocUnitFromCache() * getScale();
    return (int) (docLen * factorTmp);
  }

  @Override
  public FloatPoint clientToLogic(Point clientPt) {
    if (mDrawStrategy == null)
      return null;

    return mDrawStrategy.clientToLogic(clientPt);
  }

  /**
   * Inverse of the length conversion, truncating toward zero; returns 0 when the factor is near
   * zero.
   */
  public int pageToLogic(int pageLen) {
    int retLen;
    float factorTmp = getDotsPerDocUnitFromCache() * getScale();
    if (Math.abs(factorTmp) < MIN_DIVDER) {
      ReaderLog.e("CalculateError", "ZERO Devider !");
      return 0;
    }
    retLen = (int) (pageLen / factorTmp);
    return retLen;
  }

  /**
   * Divides each page-pixel edge by the factor without any offset; returns null when the factor is
   * near zero.
   */
  public CommonRect pageToLogic(Rect r) {
    CommonRect docRt = new CommonRect();
    float factorTmp = getDotsPerDocUnitFromCache() * getScale();
    if (Math.abs(factorTmp) < MIN_DIVDER) {
      ReaderLog.e("CalculateError", "ZERO Devider !");
      return null;
    }
    docRt.left = r.left / factorTmp;
    docRt.right = r.right / factorTmp;
    docRt.top = r.top / factorTmp;
    docRt.bottom = r.bottom / factorTmp;
    return docRt;
  }

  @Override
  public void zeroOffsets() {
    setOffsetX(0);
    setOffsetY(0);
  }

  @Override
  public boolean updateOffsetWhenCenteredAs(Point clientPos, boolean isToUpdateOnChanged) {
    return mDrawStrategy.updateOffsetWhenCenteredAs(clientPos, isToUpdateOnChanged);
  }

  @Override
  public Point logicToPage(FloatPoint logicPt) {
    float scale = getScale();
    return new Point(logicToPage(logicPt.x, scale), logicToPage(logicPt.y, scale));
  }

  /**
   * Rounds by adding 0.5 before truncating, e.g. 10.6 page pixels become 11.
   */
  private int logicToPage(float logicLen, float scale) {
    return (int) (getDotsPerDocUnitFromCache() * logicLen * scale + 0.5f);
  }

  private Rect logicToPage(CommonRect logicRt) {
    Rect pageRect = new Rect();
    return logicToPage(logicRt, pageRect);
  }

  /**
   * Fills and returns the caller's rectangle.
   */
  private Rect logicToPage(CommonRect logicRt, Rect pageRect) {
    float scale = getScale();

    pageRect.left = logicToPage(logicRt.left, scale);
    pageRect.top = logicToPage(logicRt.top, scale);
    pageRect.right = logicToPage(logicRt.right, scale);
    pageRect.bottom = logicToPage(logicRt.bottom, scale);

    return pageRect;
  }

  private void setSmoothFlag(boolean bUseSmooth) {
    // Changing the flag marks the buffer stale because render quality changes; repeating the
    // current value does nothing.
    if (mUseSmooth == bUseSmooth)
      return;
    mUseSmooth = bUseSmooth;
    mDrawStrategy.cleanBufferedBitmap();
  }

  @Override
  public boolean updateScales() {
    // The drawer recomputes mMinScale and snaps fit zoom types to it; any scale still below the
    // minimum is then raised to it.
    if (!mDrawStrategy.updateScales(true))
      return false;

    float minScale = getMinScale();
    if (getCurScale() < minScale)
      setScale(minScale);
    return true;
  }

  /**
   * View width over page width in dots at scale 1, e.g. a 1080-pixel view and a page 540 dots wide
   * give 2; returns 0 when the page box is unavailable.
   */
  public float getFitWidthScale() {
    CommonRect pageRect = new CommonRect();
    if (!getPageBox(mCurPageNum, pageRect)) {
      ReaderLog.e("FixedTypePageView", "GetPageBox failed when getFitWidthScale");
      return 0.0f;
    }
    pageRect.normalize();

    float fDocUnitToDots = getDotsPerDocUnit();
    float fPageWidth = (pageRect.right - pageRect.left) * fDocUnitToDots;

    return mViewWidth / fPageWidth;
  }

  @Override
  public boolean getGotoPageState() {
    return mIsGoingToPage;
  }

  private boolean isFitWidth() {
    return getZoomType() == 1;
  }

  public float getCurScale() {
    return mFixedScale;
  }

  /**
   * Gets the page box of the given page and normalizes it.
   * 
   * @param pagenum
   * @param pageboxtype
   * @param rect
   *          receives the page box
   * @return if the page box was got
   */
  public boolean getPageBox(long pagenum, int pageboxtype, CommonRect rect) {
    // The rectangle is normalized even when the render reports failure.
    boolean ret = mPageRender.getPageBox(pagenum, pageboxtype, rect);
    rect.normalize();
    return ret;
  }

  protected boolean getPageBox(long pagenum, CommonRect rect) {
    // The box type follows mIsContentBox.
    return getPageBox(pagenum, mIsContentBox ? PageRender.PAGEBOXTYPE_CONTENTBOX : PageRender.PAGEBOXTYPE_PHYSICALBOX, rect);
  }

  protected void setTextColor() {
    // black
    mPageRender.setTextColor(Color.argb(255, 0, 0, 0));
  }

  protected long getSmoothParamForRender() {
    return mPageRender.getSmoothParamForRender(mUseSmooth);
  }

  protected float getDotsPerDocUnit() {
    // Dots per document unit from the render's millimetres per unit and the screen density.
    return LengthConverter.milliMetersToDots(mPageRender.getMmsPerDocUnit(), getDensityDpi());
  }

  // 根据doc_point得到 dots
  private float getDotsPerDocUnitFromCache() {
    // Computed once and reused until mDocUnitToDotsGot is cleared.
    if (!mDocUnitToDotsGot) {
      mDocUnitToDots = getDotsPerDocUnit();
      mDocUnitToDotsGot = true;
    }
    return mDocUnitToDots;
  }

  @Override
  public boolean getImageInfo(Magnifiable.ImageInfo pOutImageInfo) {

    // Reports the shared pixel array with the drawer's buffer rectangle size as the image size;
    // false when no memory is held.
    int[] pageData = mMemHolder.getMemory();
    if (pageData == null)
      return false;

    pOutImageInfo.buffer = pageData;
    pOutImageInfo.width = mDrawStrategy.getImageWidth();
    pOutImageInfo.height = mDrawStrategy.getImageHeight();

    return true;
  }

  @Override
  public boolean haveSameCoordsSystems() {
    // Client and image coordinates differ by the buffer position, which getOffsetFromClientToImage
    // supplies.
    return false;
  }

  @Override
  public boolean getOffsetFromClientToImage(Offset offset) {
    return mDrawStrategy.getDistanceFromImageToView(offset);
  }

  /**
   * Extra buffer extent on one side as a fraction of the view size, counted only while isUsed is
   * true.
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
   * Default drawer: keeps the scroll offset relative to the top-left of the page rectangle, keeps
   * that rectangle in page pixels, converts coordinates with them and paints the shared int pixel
   * array onto the canvas.
   */
  class BufferedDrawer implements Drawer {
    private float mOffsetX = 0;
    private float mOffsetY = 0;

    /**
     * Current page bounds in page pixels, replaced by drawCurPage and updatePageRect.
     */
    private Rect mPageRect = new Rect(0, 0, 0, 0);
    private BuffRectManager mBuffManager = new BuffRectManager();

    /**
     * View rectangle in page pixels: page origin plus offset, sized to the view.
     */
    private Rect getViewRect() {
      Rect rectView = new Rect();

      rectView.left = mPageRect.left + (int) getOffsetX();
      rectView.top = mPageRect.top + (int) getOffsetY();
      rectView.right = rectView.left + mViewWidth;
      rectView.bottom = rectView.top + mViewHeight;
      return rectView;
    }

    // Computes how far the buffer extends beyond the view on each side.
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

      int zoomType = getZoomType();
      if (zoomType == 2) {
        mBuffManager.clearAllExpands();
      } else if (zoomType == 1) {
        mBuffManager.mLeftExpandFactor.isUsed = false;
        mBuffManager.mRightExpandFactor.isUsed = false;

        Rect wholePageRect = new Rect();
        getPageRect(wholePageRect);
        Rect viewRect = getViewRect();

        if (wholePageRect.top >= viewRect.top) {
          // Top
          mBuffManager.mTopExpandFactor.isUsed = false;
          mBuffManager.mBtmExpandFactor.isUsed = true;
          float tmpFactor = (float) (pageData.length - mulResult) / mulResult;
          mBuffManager.mBtmExpandFactor.factor = tmpFactor;
        } else if (wholePageRect.bottom < viewRect.bottom) {
          // bottom
          mBuffManager.mTopExpandFactor.isUsed = true;
          mBuffManager.mBtmExpandFactor.isUsed = false;
          float tmpFactor = (float) (pageData.length - mulResult) / mulResult;
          mBuffManager.mTopExpandFactor.factor = tmpFactor;
        } else {
          // mid
          mBuffManager.mTopExpandFactor.isUsed = true;
          mBuffManager.mBtmExpandFactor.isUsed = true;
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
        float tmpFactor = ((float) Math.sqrt(times) - 1.0f) / 2;

        mBuffManager.mTopExpandFactor.factor = tmpFactor;
        mBuffManager.mBtmExpandFactor.factor = tmpFactor;
        mBuffManager.mLeftExpandFactor.factor = tmpFactor;
        mBuffManager.mRightExpandFactor.factor = tmpFactor;
      }

      float fHor = (mBuffManager.mLeftExpandFactor.isUsed ? mBuffManager.mLeftExpandFactor.factor
          : 0.0f)
          + 1.0f
          + (mBuffManager.mRightExpandFactor.isUsed ? mBuffManager.mRightExpandFactor.factor : 0.0f);

      float fVer = (mBuffManager.mTopExpandFactor.isUsed ? mBuffManager.mTopExpandFactor.factor
          : 0.0f)
          + 1.0f
          + (mBuffManager.mBtmExpandFactor.isUsed ? mBuffManager.mBtmExpandFactor.factor : 0.0f);

      float fBuffMulResult = mulResult * fHor * fVer;
     
      if ((int) fBuffMulResult > pageData.length) {
        ReaderLog.e("FixedTypePageView", "calculation error.");
        return false;
      }

      return true;
    }

    @Override
    public float getOffsetX() {
      return mOffsetX;
    }

    @Override
    public float getOffsetY() {
      return mOffsetY;
    }

    @Override
    public void setOffsetX(float mOffsetX_) {
      this.mOffsetX = mOffsetX_;
    }

    @Override
    public void setOffsetY(float mOffsetY_) {
      this.mOffsetY = mOffsetY_;
    }

    @Override
    public void zeroOffsets() {
      setOffsetX(0);
      setOffsetY(0);
    }

    @Override
    public boolean drawCurPage(boolean isHistoryMode, boolean isToInvalidate, boolean bPrompt) {
      // Recomputes scales, snapping fit types only outside history mode, rebuilds the page
      // rectangle and size, places and clamps the offset, then sets the text colour and
      // invalidates.
      CommonRect pageRect = new CommonRect();

      // Fills pageRect with the logical page box, which the next line converts, so this call must
      // come first.
      updateScales(pageRect, !isHistoryMode);	
      mPageRect = logicToPage(pageRect);
      	
      mPageWidth = mPageRect.width();
      mPageHeight = mPageRect.height();
      
      //select the best offset
      if (!isHistoryMode) {
        // A new page starts at its top-left on each axis where it is at least as large as the
        // view; smaller axes are centred by repairOffset.
        setOffsetForNewPage();
      }

      // Runs on every draw, so offsets from drags, history or centring never expose space beyond a
      // page larger than the view.
      repairOffset();

      setTextColor();
      // A false result stops the draw before invalidation.
      boolean result=prepareBufferedArea(pageRect, bPrompt);
      if (!result) {
        return false;
      } 
      
      if(isToInvalidate)
      {
     	 invalidate();	 
      }

      return true;
    }

    @Override
    public boolean updateScales(boolean correctZoom) {
      CommonRect pageRect = new CommonRect();
      return updateScales(pageRect, correctZoom);
    }

    /**
     * @param pageRect
     *          a rectangle in logical coordinates.
     */
    private boolean updateScales(CommonRect pageRect, boolean bCorrectViewScaleWhenZoomIsFit) {
      // Fails when the page box is unavailable, leaving mMinScale unchanged.
      if (!getPageBox(mCurPageNum, pageRect))
        return false;

      pageRect.normalize();

      float fDocUnitToDots = getDotsPerDocUnit();

      float fPageWidth = (pageRect.right - pageRect.left) * fDocUnitToDots;
      float fPageHeight = (pageRect.bottom - pageRect.top) * fDocUnitToDots;

      boolean isHorizontalOrientation = isHorizontalOrientation();

      // compute the fit-width scale only once
      float fitWidthScale = mViewWidth / fPageWidth;
      // Portrait uses the smaller of the width and height fits so the whole page shows; landscape
      // uses the width fit unless the custom config gives a landscape zoom type other than 1.
      // Example: view 1080x1920 and page 1200x2400 dots give min(0.9, 0.8) = 0.8.
      if (!isHorizontalOrientation) {
        mMinScale = Math.min(fitWidthScale, mViewHeight / fPageHeight);
      } else {
        if (mCustomConfig == null) {
          mMinScale = fitWidthScale;
        } else {
          if (mCustomConfig.getZoomTypeForLandscape() == 1) {
            mMinScale = fitWidthScale;
          } else {
            mMinScale = Math.min(fitWidthScale, mViewHeight / fPageHeight);
          }
        }
      }

      // Without correction only mMinScale changes and the current scale is left as it is.
      if (!bCorrectViewScaleWhenZoomIsFit)
        return true;

      // Fit zoom types follow the minimum scale through setScale, which marks the buffer stale
      // when the scale changes.
      boolean isZoomFitType = (mZoomType == 1 || mZoomType == 2);
      if (isZoomFitType) {
        setScale(mMinScale);
      }

      return true;
    }

    private void setOffsetForNewPage() {
      if (mPageWidth >= mViewWidth) {
        setOffsetX(0f);
      }
      if (mPageHeight >= mViewHeight) {
        setOffsetY(0f);
      }
    }

    /**
     * Larger axes clamp the offset to 0 through page minus view; other axes centre the page with a
     * zero or negative offset. Example: page width 800 in a 1080 view gives (800 - 1080) / 2 =
     * -140.
     */
    private void repairOffset() {
      if (mPageWidth > mViewWidth) {
        if (mOffsetX < 0) {
          mOffsetX = 0;
        }
        if (mOffsetX > mPageWidth - mViewWidth) {
          mOffsetX = mPageWidth - mViewWidth;
        }
      } else {
        mOffsetX = (mPageWidth - mViewWidth) / 2;
      }

      if (mPageHeight > mViewHeight) {
        if (mOffsetY < 0) {
          mOffsetY = 0;
        }
        if (mOffsetY > mPageHeight - mViewHeight) {
          mOffsetY = mPageHeight - mViewHeight;
        }
      } else {
        mOffsetY = (mPageHeight - mViewHeight) / 2;
      }

    }

    @Override
    public void onDraw(Canvas canvas) {
      // Paints the shared pixel array at the buffer rectangle's position relative to the view; no
      // memory means nothing is painted.
      int[] pageData = mMemHolder.getMemory();
      if (pageData == null) {
        return;
      }
      Paint paint = new Paint();
      Rect rectView = getViewRect();

      Rect buffRect = mBuffManager.getBuffRectInPageCoord();
      // An empty buffer rectangle triggers a history-mode draw instead of painting.
      if (buffRect.isEmpty()) {
        drawCurPage(true, true, false);
        return;
      }

      Point leftTopOfBitMap = mBuffManager.getLeftTopOfBuffRect();
      // Distance from the view's top-left to the buffer's top-left; negative when the buffer
      // reaches above or left of the view.
      int moveX = leftTopOfBitMap.x - rectView.left;
      int moveY = leftTopOfBitMap.y - rectView.top;
      
      try {
        int buffRectWidth = mBuffManager.getBuffRectWidth();
        int buffRectHeight = mBuffManager.getBuffRectHeight();
        
        // The array is read as rows of buffRectWidth pixels, without alpha.
        canvas.drawBitmap(pageData, 0, buffRectWidth, moveX, moveY, buffRectWidth, buffRectHeight,
            false, paint);
      } catch (Exception e) {
        ReaderToast.getInstance().show(getContext(), R.string.error_data_parse_error, false);
      } catch (Error e) {
        ReaderToast.getInstance().show(getContext(), R.string.error_memory_exhausted, false);
      }
    }

    private boolean isBufferedAreaNeedUpdated(CommonRect pageRect) {
      if (mNeedRefreshBitmap) {
        return true;
      }

      Rect pageRectInPageCoord = logicToPage(pageRect);
      Point leftTopOfPageBox = new Point(pageRectInPageCoord.left, pageRectInPageCoord.top);

      Point leftTopOfView = leftTopOfPageBox;
      leftTopOfView.x = (int) (leftTopOfView.x + getOffsetX());
      leftTopOfView.y = (int) (leftTopOfView.y + getOffsetY());

      Rect viewRect = new Rect();
      viewRect.left = leftTopOfView.x;
      viewRect.top = leftTopOfView.y;

      viewRect.right = viewRect.left + mViewWidth;
      viewRect.bottom = viewRect.top + mViewHeight;

      Rect buffRectInPageCoord = mBuffManager.getBuffRectInPageCoord();

      if (buffRectInPageCoord.contains(viewRect)) {
        return false;
      }

      Rect pageBox = logicToPage(pageRect);
      if (buffRectInPageCoord.contains(pageBox)) {
        return false;
      }

      Rect intersectOfPageAndView = pageBox;
      intersectOfPageAndView.intersect(viewRect);
      return !buffRectInPageCoord.contains(intersectOfPageAndView);
    }

    private boolean prepareBufferedArea(CommonRect pageRect, boolean bPrompt) {
      return true;
    }

    @Override
    public void refreshOnOffsetUpdated() {
      // History mode keeps the new offset, apart from clamping.
      drawCurPage(true, true, true);
    }

    @Override
    public void updateOffset(float dx, float dy, boolean refreshBuffArea) {
      // 计算offset的值
      float tempOffsetX = getOffsetX();
      // Subtracting the negated delta adds it, so the offset grows by dx and dy.
      float tempOffsetY = getOffsetY();

      tempOffsetX -= -dx;
      tempOffsetY -= -dy;

      int curOffsetX = (int) getOffsetX();
      int curOffsetY = (int) getOffsetY();

      // Example: offset 100 and dx 3 give 103, within 5 of 100, so nothing changes and the delta
      // is dropped; dx 8 sets 108 and redraws.
      if (Math.abs(tempOffsetX - curOffsetX) > mRefreshDistanceLowBound
          || Math.abs(tempOffsetY - curOffsetY) > mRefreshDistanceLowBound) {
        // New offsets are truncated to whole pixels.
        setOffsetX((int) tempOffsetX);
        setOffsetY((int) tempOffsetY);
        if (refreshBuffArea) {
          refreshOnOffsetUpdated();
        }
      }
    }

    /**
     * Set on every cleanBufferedBitmap call and true from the start.
     */
    private boolean mNeedRefreshBitmap = true;

    @Override
    public void cleanBufferedBitmap() {
      mNeedRefreshBitmap = true;
    }

    @Override
    public boolean updateOffsetWhenCenteredAs(Point clientPos, boolean isToUpdateOnChanged) {
      // Places the view so clientPos becomes its centre. Example: point (1000, 1500) in a
      // 1080x1920 view gives view top-left (460, 540), and the page origin is subtracted to get
      // the offset.
      Point leftTopView = new Point(clientPos.x - mViewWidth / 2, (clientPos.y - mViewHeight / 2));
      Point leftTopPage = new Point(mPageRect.left, mPageRect.top);

      setOffsetX(leftTopView.x - leftTopPage.x);
      setOffsetY(leftTopView.y - leftTopPage.y);

      // Clamped before drawing, so centring near a page edge stops at that edge.
      repairOffset();

      if (!isToUpdateOnChanged)
        return true;
      drawCurPage(true, true, true);
      return true;
    }

    @Override
    public Rect logicToClient(CommonRect docRect) {
      Rect result = new Rect();
      // client = logical × factor − (offset + page origin), rounded by adding 0.5 and truncating.
      float factorTmp = getDotsPerDocUnitFromCache() * getScale();
      float offsetX = getOffsetX() + mPageRect.left;
      float offsetY = getOffsetY() + mPageRect.top;
      result.left = (int) (docRect.left * factorTmp - offsetX + 0.5f);
      result.top = (int) (docRect.top * factorTmp - offsetY + 0.5f);

      result.right = (int) (docRect.right * factorTmp - offsetX + 0.5f);
      result.bottom = (int) (docRect.bottom * factorTmp - offsetY + 0.5f);
      return result;
    }

    @Override
    public CommonRect clientToLogic(Rect clientRt) {
      CommonRect result = new CommonRect();
      // Reverses logicToClient: adds the whole-pixel offset and page origin, then divides by the
      // factor; returns null when the factor is near zero.
      float factorTmp = getDotsPerDocUnitFromCache() * getScale();
      if (Math.abs(factorTmp) < MIN_DIVDER) {
        ReaderLog.e("CalculateError", "ZERO Devider !");
        return null;
      }
      int offsetX = (int) getOffsetX() + mPageRect.left;
      int offsetY = (int) getOffsetY() + mPageRect.top;
      result.left = (clientRt.left + offsetX) / factorTmp;
      result.top = (clientRt.top + offsetY) / factorTmp;
      result.right = (clientRt.right + offsetX) / factorTmp;
      result.bottom = (clientRt.bottom + offsetY) / factorTmp;

      return result;
    }

    @Override
    public Point logicToClient(FloatPoint logicPt) {
      Point ret = new Point();
      // Same formula as the rectangle version, with the offset truncated to whole pixels before
      // subtraction.
      float factorTmp = getDotsPerDocUnitFromCache() * getScale();
      int offsetX = (int) getOffsetX() + mPageRect.left;
      int offsetY = (int) getOffsetY() + mPageRect.top;
      ret.x = (int) (logicPt.x * factorTmp - offsetX + 0.5f);
      ret.y = (int) (logicPt.y * factorTmp - offsetY + 0.5f);
      return ret;
    }

    @Override
    public FloatPoint clientToLogic(Point clientPt) {
      FloatPoint ret = new FloatPoint();
      // Point form of clientToLogic: client plus offset and page origin, divided by the factor.
      float factorTmp = getDotsPerDocUnitFromCache() * getScale();
      if (Math.abs(factorTmp) < MIN_DIVDER) {
        ReaderLog.e("CalculateError", "ZERO Devider !");
        return null;
      }
      int offsetX = (int) getOffsetX() + mPageRect.left;
      int offsetY = (int) getOffsetY() + mPageRect.top;
      ret.x = (clientPt.x + offsetX) / factorTmp;
      ret.y = (clientPt.y + offsetY) / factorTmp;
      return ret;
    }

    @Override
    public ReadingViewHandler.MovableState checkMovable(int dx, int dy) {
      // Decides whether a drag may scroll. A drag along an axis with room on both sides, or a
      // mainly horizontal drag, is allowed; under zoom type 1 a vertical drag at the top or bottom
      // limit reports the blocked direction.
      int moveX = -dx;
      int moveY = -dy;

      int curOffsetX = (int) getOffsetX();
      int curOffsetY = (int) getOffsetY();

      // Offsets strictly inside 0 through page minus view leave room both ways on that axis.
      if (moveX != 0 && curOffsetX > 0 && curOffsetX < mPageWidth - mViewWidth) {
        return ReadingViewHandler.MovableState.E_OK;
      }
      if (moveY != 0 && curOffsetY > 0 && curOffsetY < mPageHeight - mViewHeight) {
        return ReadingViewHandler.MovableState.E_OK;
      }
      
      // Mostly horizontal drags are allowed regardless of the edges.
      if (Math.abs(moveX) > Math.abs(moveY)) {
        return ReadingViewHandler.MovableState.E_OK;
      }
     
      // Edge checks apply only to zoom type 1.
      if (!isFitWidth())
        return ReadingViewHandler.MovableState.E_OK;

      // At offset 0 a negative dy reports E_CANNOTMOVEUPWARD; at the bottom limit a positive dy
      // reports E_CANNOTMOVEDOWNWARD.
      if (curOffsetY == 0 && moveY > 0) {
        return ReadingViewHandler.MovableState.E_CANNOTMOVEUPWARD;
      }
      if (curOffsetY == (mPageHeight - mViewHeight) && moveY < 0) {
        return ReadingViewHandler.MovableState.E_CANNOTMOVEDOWNWARD;
      }

      return ReadingViewHandler.MovableState.E_OK;
    }

    /**
     * Updates the page rectangle of the current page.
     * 
     * @param isToUpdateOffset
     *          update offset for the new page size.
     * @return if successed.
     */
    @Override
    public boolean updatePageRect(boolean isToUpdateOffset) {
      // Replaces mPageRect with the current page box in page pixels; on failure it is left as it
      // was.
      if (!getPageRect(mPageRect))
        return false;

      mPageWidth = mPageRect.width();
      mPageHeight = mPageRect.height();

      if (isToUpdateOffset) {
        // Clamping after a size change keeps the view within the new page.
        repairOffset();
      }

      return true;
    }

    @Override
    public boolean getPageRect(Rect pageRect) {
      CommonRect docRect = new CommonRect();
      if (!getPageBox(mCurPageNum, docRect))
        return false;

      docRect.normalize();
      // logicToPage fills and returns pageRect, so success depends only on the page box lookup.
      return (logicToPage(docRect, pageRect) != null);
    }

    @Override
    public int getDistanceOf(int eSide) {
      int nDistance = 0;

      // Distances stay positive while page remains beyond the view on that side. Example: page
      // 0..1500 and view 420..1500 give 420 for side 1 and 0 for side 3.
      Rect rectView = getViewRect();

      switch (eSide) {
      case 1:
        nDistance = rectView.left - mPageRect.left;
        break;
      case 2:
        nDistance = rectView.top - mPageRect.top;
        break;
      case 3:
        nDistance = mPageRect.right - rectView.right;
        break;
      case 4:
        nDistance = mPageRect.bottom - rectView.bottom;
        break;
      default:
        break;
      }

      return nDistance;
    }

    @Override
    public boolean getDistanceFromImageToView(Offset offset) {

      // Same image-to-view difference that onDraw uses to place the bitmap.
      Point leftTopOfBitMap = mBuffManager.getLeftTopOfBuffRect();
      Rect rectView = getViewRect();

      int moveX = leftTopOfBitMap.x - rectView.left;
      int moveY = leftTopOfBitMap.y - rectView.top;

      offset.x = moveX;
      offset.y = moveY;
      return true;
    }

    @Override
    public int getImageHeight() {
      return mBuffManager.getBuffRectHeight();
    }

    @Override
    public int getImageWidth() {
      return mBuffManager.getBuffRectWidth();
    }

    /**
     * Holds the per-side expansion factors and the buffer rectangle, in page pixels, that the
     * pixel array represents.
     */
    class BuffRectManager {
      private ExpandFactorInfo mTopExpandFactor = new ExpandFactorInfo(0.0f, false);
      private ExpandFactorInfo mBtmExpandFactor = new ExpandFactorInfo(0.0f, false);

      private ExpandFactorInfo mLeftExpandFactor = new ExpandFactorInfo(0.0f, false);
      private ExpandFactorInfo mRightExpandFactor = new ExpandFactorInfo(0.0f, false);

      private Rect mBuffRect = new Rect(0, 0, 0, 0);
      private Point mLeftTopOfBuffRect = new Point(0, 0);

      public void clearAllExpands() {
        mLeftExpandFactor.isUsed = false;
        mRightExpandFactor.isUsed = false;
        mTopExpandFactor.isUsed = false;
        mBtmExpandFactor.isUsed = false;
      }

      public boolean updateBuffRect(Rect pageRectInPageCoord) {
        if (mMemHolder == null) {
          return false;
        }

        int[] pageData = mMemHolder.getMemory();
        if (pageData == null) {
          ReaderLog.e("FixedTypePageView", "memory is null!");
          return false;
        }

        if (!updateBuffFactor()) {
          ReaderLog.e("FixedTypePageView", "failed to update expand factor");
          return false;
        }

        int expandLeft = mLeftExpandFactor.isUsed ? (int) (mViewWidth * mLeftExpandFactor.factor)
            : 0;
        int expandRight = mRightExpandFactor.isUsed ? (int) (mViewWidth * mRightExpandFactor.factor)
            : 0;
        int expandTop = mTopExpandFactor.isUsed ? (int) (mViewHeight * mTopExpandFactor.factor) : 0;
        int expandBottom = mBtmExpandFactor.isUsed ? (int) (mViewHeight * mBtmExpandFactor.factor)
            : 0;

        Rect rectView = getViewRect();
        Point leftTopOfView = new Point(rectView.left, rectView.top);

        mBuffRect.left = leftTopOfView.x - expandLeft;
        mBuffRect.top = leftTopOfView.y - expandTop;

        mBuffRect.right = leftTopOfView.x + mViewWidth + expandRight;
        mBuffRect.bottom = leftTopOfView.y + mViewHeight + expandBottom;

        if (!mBuffRect.intersect(pageRectInPageCoord)) {
          ReaderLog.e("FixedTypePageView", "buffrect not intersects with page rect!");
          return false;
        }

        if (mBuffRect.width() * mBuffRect.height() > pageData.length) {
          ReaderLog.e("FixedTypePageView", "not enough memory for holding ,disastor!");
          return false;
        }

        return true;
      }

      public Rect getBuffRectInPageCoord() {
        // Returns a copy, so callers can modify it without changing mBuffRect.
        return new Rect(mBuffRect);
      }

      public int getBuffRectWidth() {
        return mBuffRect.right - mBuffRect.left;
      }

      public int getBuffRectHeight() {
        return mBuffRect.bottom - mBuffRect.top;
      }

      public Rect getBuffRectInClientCoord() {
        return pageToClient(mBuffRect);
      }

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

      /**
       * Returns the same reused Point, refreshed from mBuffRect, so callers should read it before
       * the next call.
       */
      public Point getLeftTopOfBuffRect() {
        mLeftTopOfBuffRect.x = mBuffRect.left;
        mLeftTopOfBuffRect.y = mBuffRect.top;

        return mLeftTopOfBuffRect;
      }
    }
  }
}
