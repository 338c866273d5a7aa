/*
 * Renders one fixed-layout document page at a zoom scale into a bitmap and converts positions
 * between document units, page pixels and on-screen client coordinates. The outer view keeps the
 * page number, scale and zoom type, and it forwards offsets, rendering and coordinate conversion
 * to a Drawer, by default BufferedDrawer. A draw reads the page box under the static RENDER_LOCK
 * and recomputes the minimum scale that fits the view. It then converts the box to pixels, clamps
 * or centers the scroll offsets, and asks the PageRender to paint the buffered region around the
 * view into mPageData, which must be set through setPageData first. Navigation (gotoPage,
 * flipScreen) changes the page and redraws, while the zoom steps only change the stored scale and
 * type.
 */
package com.galvovex.apabi.reader.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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

public class FixedTypePageView4Animation extends PageView
{
	private static final String TAG = "FixedTypePageView";
	// 图片比例还原精度
	private static final float DELTA_SCALE = 0.001f;
	/**
	 * Smallest absolute conversion factor treated as nonzero; below it the pixel-to-document
	 * conversions log an error and return 0 or null instead of dividing.
	 */
	private static final float MIN_DIVDER = 1e-6f;
	/**
	 * Distance in pixels from the view edge to the page edge at or under which isSideReached
	 * treats that side as reached, so flipScreen changes page rather than scrolling.
	 */
	private static final int DISTANCE_FOR_MOVABLE_CHECK = 10;
	
	// 默认缩放比例
	private float[] mScaleArray = { 0.01f, 0.02f, 0.04f, 0.06f, 0.08f, 0.1f,
			0.25f, 0.5f, 0.75f, 1.0f, 1.5f, 2.0f, 2.5f, 3.0f, 4.0f };
	/**
	 * Lower zoom bound recomputed by updateMinScale from the view and page sizes; unlike the upper
	 * bound, which is the last preset step (4.0), it can fall between steps, and zoom-out snaps to
	 * it.
	 */
	private float mMinScale;// 最小的比例
	/**
	 * 1-based page number; isBeginReached and gotoPage treat 1 as the first page and mPageCount as
	 * the last.
	 */
	protected int mCurPageNum = 1;// 当前页
	protected float mFixedScale = 1.0f;// 当前比例
	/**
	 * Pixel size of the page at the current scale, refreshed by BufferedDrawer.drawCurPage and
	 * updatePageRect; correctZoomType falls back to the page rectangle while these are still zero.
	 */
	private int mPageWidth;// 当前页的宽度
	private int mPageHeight;// 当前页的高度
	private int mZoomType = ViewDefinitions.PAGEZOOM_FIT_PAGE;
		
	/**
	 * When true the content box type is requested and the box is not intersected with box type 1;
	 * setContentBox calls cleanBufferedBitmap only on a real change.
	 */
	protected boolean mIsContentBox = false;
	private boolean mIsPDF = false;
	
	/**
	 * False puts the view in the pending state; the value is handed to
	 * PageRender.getSmoothParamForRender before every render.
	 */
	protected boolean mUseSmooth = true;

	protected Drawer mDrawStrategy = new BufferedDrawer();
	
	protected PageRender mPageRender = null;

	private CustomViewConfig mCustomConfig = null;
	
	/**
	 * Static, so one lock is shared by every instance: page box reads and whole BufferedDrawer
	 * draws are serialized across views. Java monitors are reentrant, so drawCurPage can call
	 * getPageBox while already holding it.
	 */
	public static final Object RENDER_LOCK = new Object();
	
	public boolean mIsBitmapDraw=false;
	public FixedTypePageView4Animation(Context context,PageRender renderInst, long num,
			int viewWidth, int viewHeight) {
		super(context, num, viewWidth, viewHeight );
		mPageRender = renderInst;
	}

	public FixedTypePageView4Animation(Context context, PageRender renderInst, long num,
			int viewWidth, int viewHeight,CustomViewConfig customConfig, boolean isPDF)
	{
		super(context,  num, viewWidth, viewHeight );
		mPageRender = renderInst;
		setCustomViewConfig(customConfig);
		mIsPDF = isPDF;
		
	}
	
	public void setCustomViewConfig(CustomViewConfig config){
		mCustomConfig = config;
	}
	
	@Override
	public PageRender  getPageRender(){
		return mPageRender;
	}

	@Override
	public boolean isPendingState() {
		return mUseSmooth == false;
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
		return 1;
	}

	@Override
	public long getCurPage() {
		return mCurPageNum;
	}

	@Override
	public void setCurPage(long curPage) {
		// Only a real change casts the long to int, stores it and calls cleanBufferedBitmap; no
		// redraw happens here.
		if (mCurPageNum == curPage)
			return;
		mCurPageNum = (int) curPage;
		if (mDrawStrategy != null)
			mDrawStrategy.cleanBufferedBitmap();
	}

	@Override
	public float getScale() {
		return mFixedScale;
	}

	@Override
	public boolean isMaxScale() {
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
		// Clamps into [mMinScale, last preset]; the upper clamp runs second, so if mMinScale
		// exceeds 4.0 the result is 4.0.
		if (mFixedScale < getMinScale()) {
			mFixedScale = getMinScale();
		} 
		float scaleArrayTail = mScaleArray[mScaleArray.length - 1];
		if (mFixedScale > scaleArrayTail) {
			mFixedScale = scaleArrayTail;
		}
	}
	
	@Override
	public boolean setScale(float scale) {
		boolean ret = true;

		 // Clamps to the preset range 0.01..4.0 and reports false when clamping happened; e.g.
		 // setScale(5) stores 4.0 and returns false. The lower bound here is the first preset, not
		 // mMinScale.
		 if (scale < mScaleArray[0]) {
			 scale = mScaleArray[0];
			 ret = false;
		 } else if (scale > mScaleArray[mScaleArray.length - 1]) {
			scale = mScaleArray[mScaleArray.length - 1];
			ret = false;
		}

		float oldScale = mFixedScale;
		mFixedScale = scale;
		// Changes under DELTA_SCALE skip cleanBufferedBitmap; the new value has been stored either
		// way.
		if (Math.abs(oldScale - mFixedScale) < DELTA_SCALE)
			return ret;
		if (mDrawStrategy != null)
		{
			mDrawStrategy.cleanBufferedBitmap();
		}
		return ret;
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
	 * Without correction the type is stored as given; with correction correctZoomType may replace
	 * it, based on the page and view sizes.
	 */
	public void setZoomType(int zoomType, boolean doCorrection) {

		if (doCorrection) {
			setZoomTypeWichCorrection(zoomType, null);
		} else {
			mZoomType = zoomType;
		}
	}

	public void setZoomTypeWichCorrection(int zoomType, ZoomTypeCorrectionInfo destInfo) {
		mZoomType = zoomType;
		correctZoomType(destInfo);
	}
	
	@Override
	public boolean correctZoomType(ZoomTypeCorrectionInfo destInfo) {
		// The type before the call is kept so destInfo.corrected can report whether the
		// recomputation changed it.
		int prvZoomType = mZoomType;
		boolean rtnVal = true;
		int pageWidth = mPageWidth;
		int pageHeight = mPageHeight;
		// The cached pixel size is zero before the first draw; the page rectangle is then computed
		// afresh, and a failure returns false without touching destInfo.
		if (pageWidth == 0 || pageHeight == 0) {
			Rect original = new Rect();
			if (mDrawStrategy.getPageRect(original) == false) {
				// 获取页面矩形失败
				return false;
			}
			pageWidth = original.width();
			pageHeight = original.height();
		}
		// With no view size the type stays as it was, so corrected ends up false.
		if (mViewWidth == 0 || mViewHeight == 0) {
			// 视图尚无有效尺寸
			rtnVal = false;
		} else {
			// Sizes within 1 pixel count as equal. Example: view 1080 wide, page 1079 wide gives
			// fit width in landscape and fit page in portrait; a matching height gives fit page;
			// anything else gives custom.
			if (isNearlyEqual(mViewWidth,pageWidth)) {
				boolean isLandScape = isHorizontalOrientation();
				mZoomType = isLandScape ? ViewDefinitions.PAGEZOOM_FIT_WIDTH : ViewDefinitions.PAGEZOOM_FIT_PAGE;
			} else if (isNearlyEqual(mViewHeight,pageHeight)) {
				mZoomType = ViewDefinitions.PAGEZOOM_FIT_PAGE;
			} else {
				mZoomType = ViewDefinitions.PAGEZOOM_CUSTOM;
			}
		}
		if (destInfo != null) {
			// corrected reports whether the recomputed type differs from the type held before the call.
			destInfo.corrected = (prvZoomType != mZoomType);
		}
		return rtnVal;
	}

	@Override
	public float getOffsetX() {
		return mDrawStrategy.getOffsetX();
	}

	@Override
	public void setOffsetX(float offsetX) {
		mDrawStrategy.setOffsetX(offsetX);
	}

	@Override
	public float getOffsetY() {
		return mDrawStrategy.getOffsetY();
	}

	@Override
	public void setOffsetY(float offsetY) {
		mDrawStrategy.setOffsetY(offsetY);
	}

	@Override
	public void cloneContent(PageView page) {
		super.cloneContent(page);
		// Position state is copied after the base class; the offsets go through the Drawer so they
		// land in BufferedDrawer's fields.
		this.mCurPageNum = (int) page.getCurPage();
		this.mFixedScale = page.getScale();
		this.setOffsetX( page.getOffsetX() );
		this.setOffsetY( page.getOffsetY() );
		this.mZoomType = page.getZoomType();
	}

	public void computeOffset(float distanceX, float distanceY) {
		// Adds the distances to the current offsets without clamping; the clamp comes with the
		// next repairOffset.
		mDrawStrategy.updateOffset(distanceX, distanceY, true);

	}

	@Override
	public boolean isBeginReached()
	{
		return mCurPageNum <= 1;
	}

	@Override
	public boolean isEndReached()
	{
		return mCurPageNum >= mPageCount;
	}

	@Override
	public void prevPage(boolean isScrollMode) {
			// No lower bound check here; gotoPage ignores page 0.
			gotoPage(mCurPageNum - 1);
	}

	@Override
	public void nextPage(boolean isScrollMode) {
		if (mCurPageNum == mPageCount) {
			return;
		}
		gotoPage(mCurPageNum + 1);
	}

	public boolean flipScreen(int direction, boolean shouldBecomePrevPage) {
		// Recomputes the page rectangle at the current scale and clamps the offsets first, so the
		// edge-distance check below sees current numbers.
		mDrawStrategy.updatePageRect(true);// 不调整比例，只修正偏移
		// At the edge in the motion direction the page number changes and the new page is shown
		// from its opposite side; otherwise the view scrolls within the page.
		if (isSideReached((direction))) {
			if (shouldBecomePrevPage) {
				if (!isBegin()) {
					// Changed without gotoPage, so its range check and updateScales are skipped;
					// the show*Part call below redraws with recache true.
					mCurPageNum--;
				} else {
					return false;
				}
			} else {
				if (!isEnd()) {
					mCurPageNum++;
				} else {
					return false;
				}
			}
			// LEFTWARD lands on the right part of the new page, UPWARD on the bottom, RIGHTWARD on
			// the left and DOWNWARD on the top; any other value changes the page without a redraw.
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
			}
			return true;
		} else {
			// The view height or width serves as the screen size, and leftward or upward motion
			// makes the step negative.
			boolean isVertical = MotionDirection.isVertical(direction);
			int correlatedViewSize = isVertical ? mViewHeight : mViewWidth;
			boolean isLeftOrTop = (direction == MotionDirection.LEFTWARD || direction == MotionDirection.UPWARD);
			return showScreen(isVertical, direction, correlatedViewSize,
					isLeftOrTop);
		}
	}

	// 显示矩形框的左侧
	private boolean showLeftPart() {
		setOffsetX(0);
		return drawCurPage(true, true, false);
	}

	// 显示矩形框的上侧
	private boolean showTopPart() {
		setOffsetY(0);
		return drawCurPage(true, true, false);
	}

	// 显示矩形框的右侧
	private boolean showRightPart() {
		Rect original = new Rect();
		if (mDrawStrategy.getPageRect(original) ==  false) {
			return false;
		}
		// Offset that puts the view's right edge on the page's right edge; e.g. page rect 0..2000
		// and a view 1080 wide give offset 920.
		int offsetX = original.right - mViewWidth;
		setOffsetX(offsetX);
		return drawCurPage(true, true, false);
	}

	private boolean isNearlyEqual(int two, int toBeJudged) {
		// The one-pixel tolerance absorbs rounding in the page size.
		return Math.abs(two - toBeJudged) <= 1;
	}

	// 显示矩形框的下侧
	private boolean showBottomPart() {
		Rect original = new Rect();
		if (mDrawStrategy.getPageRect(original) == false) {
			return false;
		}
		// Offset that puts the view's bottom edge on the page's bottom edge; e.g. page rect
		// 0..3000 and a view 1920 high give 1080.
		int offsetY = original.bottom - mViewHeight;
		setOffsetY(offsetY);
		return drawCurPage(true, true, false);
	}

	private boolean showScreen(boolean isVertical, int distanceType,
			int screenSize, boolean shouldBecomePrevPage) {
		// A zero screen size would divide by zero in ceiling, so the method returns false.
		if (screenSize == 0)
			return false;
		// Splits the remaining distance into whole screens and moves by an equal share plus one
		// pixel; e.g. distance 2500 and screen 1080: ceiling gives 3, and delta is 2500 / 3 + 1 =
		// 834.
		int numOfScreens = ceiling(mDrawStrategy.getDistanceOf(distanceType),
				screenSize);
		// A remaining distance of 0 gives 0 screens, so nothing moves and false is returned.
		if (numOfScreens == 0)
			return false;
		int delta = mDrawStrategy.getDistanceOf(distanceType) / numOfScreens
				+ 1;
		if (shouldBecomePrevPage)
			delta = -delta;
		drawMovedOnOneDimension(delta, isVertical);
		return true;
	}

	private void drawMovedOnOneDimension(int delta, boolean isVertical) {
		if (isVertical) {
			drawMoved(0, delta);
		} else {
			drawMoved(delta, 0);
		}
	}

	private void drawMoved(int deltaX, int deltaY) {
		mDrawStrategy.updateOffset(deltaX, deltaY, true);
	}

	private int ceiling(int toBeDivided, int divider) {
		// Integer ceiling for positive values; e.g. ceiling(2500, 1080) = (2500 + 1079) / 1080 =
		// 3.
		return (toBeDivided + divider - 1) / divider;
	}

	public boolean isSideReached(int side) {
		return mDrawStrategy.getDistanceOf(side) <= DISTANCE_FOR_MOVABLE_CHECK;
	}

	@Override
	public void gotoPage(long pageNum) {
		// Out-of-range requests return silently, with the page and all state untouched.
		if (pageNum < 1 || pageNum > mPageCount) {
			return;
		}
		// Set while the scale is recomputed so getGotoPageState reports the transition; every exit
		// path below clears it.
		mIsGoingToPage = true;
		mCurPageNum = (int) pageNum;
		if (mDrawStrategy != null) {
			// If the page box cannot be read, the method returns with the new page number already
			// stored but without drawing.
			if (!updateScales()) {
				mIsGoingToPage = false;
				return;
			}
			mDrawStrategy.cleanBufferedBitmap();
		}
		mIsGoingToPage = false;
		// recache true keeps the current offsets, because setOffsetForNewPage is skipped, and
		// repairOffset only clamps or centers them.
		drawCurPage(true, true, false);
	}

	@Override
	public void onPageZoomOut() {
		// Already at the minimum: shows the zoom-out error toast and changes nothing.
		if (Math.abs(mFixedScale - mMinScale) < DELTA_SCALE) {
			ReaderToast.getInstance().show(getContext(), R.string.error_zoomout,false);
			return;
		}
		float newScale = mFixedScale;
		boolean isMinScale = false;
		// Takes the largest preset strictly below the current scale; e.g. 1.2 becomes 1.0. If no
		// preset is smaller, the scale is unchanged and only the minimum check below can move it.
		for (int nScale = mScaleArray.length - 1; nScale >= 0; nScale--) {
			if (mScaleArray[nScale] < newScale) {
				newScale = mScaleArray[nScale];
				break;
			}
		}
		// Snaps to mMinScale when the step reaches or passes it; e.g. current 0.75 with mMinScale
		// 0.6: preset 0.5 <= 0.6, so the scale becomes 0.6 and the orientation-dependent type is
		// set.
		if (newScale <= mMinScale) {
			newScale = mMinScale;
			isMinScale = true;
		}

		mFixedScale = newScale;
		if (isMinScale == false) {
			mZoomType = ViewDefinitions.PAGEZOOM_CUSTOM;
		} else {
			boolean isLandscape = isHorizontalOrientation();
			mZoomType = isLandscape ? 1
					: 2;
		}
		// Only state changes in this method; it does not redraw.
		mDrawStrategy.cleanBufferedBitmap();
	}

	private boolean isHorizontalOrientation() {
		return mViewWidth > mViewHeight;
	}

	@Override
	public void onPageZoomIn() {
		// Already at the top preset: shows the zoom-in error toast and changes nothing.
		if (Math.abs(mFixedScale - mScaleArray[mScaleArray.length - 1]) < DELTA_SCALE)
		{
			ReaderToast.getInstance().show(getContext(), R.string.error_zoomin,false);
			return;
		}
		float newScale = mFixedScale;
		// Takes the smallest preset strictly above the current scale; e.g. 0.6 becomes 0.75. Above
		// every preset the loop keeps the current value and the clamp below brings it to 4.0.
		for (int nScale = 0; nScale < mScaleArray.length; nScale++) {
			if (mScaleArray[nScale] > newScale) {
				newScale = mScaleArray[nScale];
				break;
			}
		}

		mFixedScale = newScale;
		if (mFixedScale > mScaleArray[mScaleArray.length - 1]) {
			mFixedScale = mScaleArray[mScaleArray.length - 1];
		}
		mZoomType = ViewDefinitions.PAGEZOOM_CUSTOM;
		mDrawStrategy.cleanBufferedBitmap();
	}


	@Override
	public void OnFontChanged() {
		if (mDrawStrategy != null)
			mDrawStrategy.cleanBufferedBitmap();
	}

	@Override
	public boolean drawCurPage(boolean recache, boolean invalidate, boolean loading) {
		if (mDrawStrategy == null)
			return false;
		// The base class runs first, then the Drawer's result is returned.
		super.drawCurPage(recache, invalidate, loading);
		return mDrawStrategy.drawCurPage(recache, invalidate, loading);
	}

	/**
	 * Holds the last page box read by getPageRect() below; it is replaced only on success.
	 */
	CommonRect pageRect = null;// 保存当前页的边界大小
	public CommonRect getPageRect()
	{
		// The page box of the current page is read on every call and stored.
		CommonRect rect = new CommonRect();
		// Null when the box lookup fails; the stored field then keeps its previous value.
		if (getPageBox(mCurPageNum, rect) == false)
			return null;
		pageRect = rect;
		return pageRect;
	}

	/**
	 * 判断图片是否能继续移动。
	 * @param dx x轴上的偏移量
	 * @param dy y轴上的偏移量
	 * @return
	 */
	@Override
	public ReadingViewHandler.MovableState checkMovable(int dx, int dy) {
		return mDrawStrategy.checkMovable(dx, dy);
	}

	@Override
	public boolean movePage(int dx, int dy) {
		// The flag is set directly rather than through setSmoothFlag, so the switch to the pending
		// state calls no cleanBufferedBitmap; offsets move without clamping.
		mUseSmooth = false;
		mDrawStrategy.updateOffset(dx, dy, true);

		return true;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	public void drawSelectContent(Canvas canvas) {
		if( mExtraDrawer != null ) {
			mExtraDrawer.draw(canvas);
		}
	}
	
	@Override
	public void setContentBox(boolean contentBox) {
		if (mIsContentBox == contentBox)
			return;
		mIsContentBox = contentBox;
		mDrawStrategy.cleanBufferedBitmap();
	}

	@Override
	public boolean getContentBox() {
		return mIsContentBox;
	}

	@Override
	public Rect logicToClient(CommonRect documentRect)
	{
		if (mDrawStrategy == null)
			return null;
		return mDrawStrategy.logicToClient(documentRect);
	}

	public Rect VideoImageLogicToClient(CommonRect documentRect)
	{
		if (mDrawStrategy == null)
			return null;
		return mDrawStrategy.VideoImageLogicToClient(documentRect);
	}

	@Override
	public CommonRect clientToLogic(Rect clientRect)
	{
		if (mDrawStrategy == null)
			return null;
		return mDrawStrategy.clientToLogic(clientRect);
	}

	@Override
	public Point logicToClient(FloatPoint docPt)
	{
		if (mDrawStrategy == null)
			return null;
		return mDrawStrategy.logicToClient(docPt);
	}

	@Override
	public int logicToClient(float len)
	{
		// Truncates rather than rounds; e.g. len 10.3 at 2 dots per unit and scale 1.5 gives 30.9,
		// which becomes 30.
		float factor = getDotsPerDocUnitFromCache() * getScale();
		return (int) (len * factor);
	}

	@Override
	public FloatPoint clientToLogic(Point screenPt)
	{
		if (mDrawStrategy == null)
			return null;
		return mDrawStrategy.clientToLogic(screenPt);
	}

	public int pageToLogic(int pageLength) {
		// Inverse of the pixel scaling: pixels divided by (dots per unit times scale), truncated
		// to int.
		float factor = getDotsPerDocUnitFromCache() * getScale();
		if (Math.abs(factor) < MIN_DIVDER) {
			ReaderLog.e("CalculateError", "ZERO Devider !");
			return 0;
		}
		return (int) (pageLength / factor);
	}

	public CommonRect pageToLogic(Rect rect) {
		CommonRect destRc = new CommonRect();
		float factor = getDotsPerDocUnitFromCache() * getScale();
		if (Math.abs(factor) < MIN_DIVDER) {
			ReaderLog.e("CalculateError", "ZERO Devider !");
			return null;
		}
		// Each edge is divided without rounding or offset term, so the input must be in page
		// pixels, not client coordinates.
		destRc.left = rect.left / factor;
		destRc.right = rect.right / factor;
		destRc.top = rect.top / factor;
		destRc.bottom = rect.bottom / factor;

		return destRc;
	}

	@Override
	public void zeroOffsets(){
		setOffsetX(0);
		setOffsetY(0);
	}
	
	@Override
	public boolean updateOffsetWhenCenteredAs(Point screenPt, boolean refresh) {
		return mDrawStrategy.updateOffsetWhenCenteredAs(screenPt, refresh);
	}
	
	@Override
	public Point logicToPage(FloatPoint logicPt) {
		float factor = getScale();
		return new Point(logicToPage(logicPt.x, factor),logicToPage(logicPt.y, factor));
	}

	private int logicToPage(float logicCoord, float factor) {
		// Rounds by adding 0.5 before the int cast; e.g. coordinate 100.2 at 2 dots per unit and
		// scale 1.5 gives 300.6 + 0.5, which becomes 301.
		return (int) (getDotsPerDocUnitFromCache() * logicCoord  * factor+ 0.5f);
	}

	public Rect logicToPage(CommonRect rect) {
		Rect destRc = new Rect();
		return logicToPage(rect, destRc);
	}

	private Rect logicToPage(CommonRect rect, Rect destRc) {
		float factor = getScale();

		destRc.left = logicToPage(rect.left, factor);
		destRc.top = logicToPage(rect.top, factor);
		destRc.right = logicToPage(rect.right, factor);
		destRc.bottom = logicToPage(rect.bottom, factor);

		return destRc;
	}

	private void setSmoothFlag(boolean enabled) {
		// No-op when unchanged, so repeated pending or clear calls do not call cleanBufferedBitmap
		// again.
		if (mUseSmooth == enabled)
			return;
		mUseSmooth = enabled;
		mDrawStrategy.cleanBufferedBitmap();
	}

	// 更新缩放比例
	@Override
	public boolean updateScales() {
		// The Drawer re-reads the box, recomputes mMinScale and, for fit-width or fit-page types,
		// applies it as the scale.
		if(!mDrawStrategy.updateScales(true)){
			return false;
		}
		
		float minScale = getMinScale();
		// Custom zoom types keep their scale in the Drawer, so a scale left below the new minimum
		// is raised here.
		if (getCurScale() < minScale) {
			setScale(minScale);
		}
		return true;
	}

	// 获取适应宽度时的缩放值
	public float getFitWidthScale() {
		// Uses the uncached dots-per-unit; e.g. a view 1080 wide and a page 540 units wide at 2
		// dots per unit (1080 px) give 1.0. Returns 0 when the box lookup fails.
		float fitWidthScale = 0.0f;
		CommonRect pageRect = new CommonRect();
		if (!getPageBox(mCurPageNum, pageRect)) {
			ReaderLog.e(TAG, "GetPageBox failed when getFitWidthScale");
			return 0.0f;
		}
		pageRect.normalize();
		float fDocUnitToDots = getDotsPerDocUnit();//设备每个文档单位包含的单位数
		float fPageWidth = (pageRect.right - pageRect.left) * fDocUnitToDots;	//得到页的宽度
		fitWidthScale = mViewWidth / fPageWidth;	
		return fitWidthScale;
	}

	@Override
	public boolean getGotoPageState() {
		return mIsGoingToPage;
	}

	private boolean isFitWidth(){
		return getZoomType() == ViewDefinitions.PAGEZOOM_FIT_WIDTH;
	}

	public float getCurScale(){
		return mFixedScale;
	}
	
    public boolean getPageBox(long pagenum, int pageBoxType,
    		CommonRect pageRect){
    	// The shared lock keeps box reads from overlapping a render on any view.
    	synchronized (FixedTypePageView4Animation.RENDER_LOCK) {
			// The result for the requested box is kept in bGotBox. The final return is true only if
			// every lookup made here succeeded.
			boolean bGotBox = mPageRender.getPageBox(pagenum, pageBoxType, pageRect);
			// For non-PDF documents outside content-box mode the box is cut to its overlap with
			// box type 1; true needs both lookups to succeed, but pageRect is overwritten either
			// way.
			if( mIsContentBox == false && mIsPDF == false ){
				CommonRect pageRectApp = new CommonRect();
				boolean bRet = mPageRender.getPageBox(pagenum, 1, pageRectApp);
				pageRectApp = getBoxIntersect(pageRectApp, pageRect);
				pageRect.bottom = pageRectApp.bottom;
				pageRect.left = pageRectApp.left;
				pageRect.right = pageRectApp.right;
				pageRect.top = pageRectApp.top;
				pageRect.normalize();
				return bGotBox&&bRet;
			}else{
				pageRect.normalize();
			}
			return bGotBox;
		}
	}

	// 两个矩形的交集，不相交时返回空矩形
	private CommonRect getBoxIntersect(CommonRect boxA, CommonRect boxB) {
		// Starts from a fresh CommonRect, which is returned unchanged when the boxes do not
		// overlap.
		CommonRect intersD = new CommonRect();
		if(isIntersect(boxA, boxB)){
			intersD.SetRectValue(max(boxA.left, boxB.left), max(boxA.top, boxB.top), 
					min(boxA.right, boxB.right), min(boxA.bottom, boxB.bottom));
		}
		return intersD;
	}
	
	private boolean isIntersect(CommonRect boxA, CommonRect boxB) {
		// Comparisons are inclusive: boxes that only share an edge count as intersecting and give
		// a zero-width or zero-height result.
		return ((boxA.left <= boxB.right) && (boxA.right >= boxB.left) 
		&& (boxA.top <= boxB.bottom) && (boxA.bottom >= boxB.top));
	}

	private float min (float n1, float n2) { return ( (n1 > n2) ? n2 : n1 ); }
	private float max (float n1, float n2) { return ( (n1 < n2) ? n2 : n1 ); }
    

    protected boolean getPageBox(long pagenum, CommonRect pageRect) {
    	int boxType = 0;
    	// Box type 2 is requested in content-box mode and 0 otherwise; the three-argument overload
    	// then decides about the intersection.
    	if (mIsContentBox) {
    		boxType = 2;
    	}
        return getPageBox(pagenum,boxType,pageRect);
    }

    protected void setTextColor(){
        // Opaque black, set on the renderer before every buffered draw.
        mPageRender.setTextColor(Color.argb(255, 0, 0, 0));
    }

    protected long getSmoothParamForRender(){
    	return  mPageRender.getSmoothParamForRender(mUseSmooth);
    }
 
    
    // 将每一文档单位转换成的device单位
    protected float getDotsPerDocUnit() {
        // Converts the renderer's millimetres per document unit into device pixels at the
        // activity's screen density.
        float mmsPerDocUnit = mPageRender.getMmsPerDocUnit();
        float dotsPerDocUnit = LengthConverter.milliMetersToDots(mmsPerDocUnit, ReadingViewActivity.densityDpi);        
        return dotsPerDocUnit;
    }
    
    private float getDotsPerDocUnitFromCache() {
    	// Computed on first use and reused while the flag stays set; the coordinate conversions
    	// use this value, while updateMinScale and getFitWidthScale read the renderer afresh.
    	if( mDocUnitToDotsGot == false ) {
    		mDocUnitToDots = getDotsPerDocUnit();
    		mDocUnitToDotsGot = true;
    	}
    	return mDocUnitToDots;
    }
    
	@Override
	public boolean getImageInfo(Magnifiable.ImageInfo imgInfo) {
		// The pixel buffer comes from mMemHolder; its dimensions are those of the last buffered
		// region, not of the whole page.
		int[] bufferData = mMemHolder.getMemory();
		if (bufferData == null)
			return false;
		imgInfo.buffer = bufferData;
		imgInfo.width = mDrawStrategy.getImageWidth();
		imgInfo.height = mDrawStrategy.getImageHeight();
		
		return true;
	}

	@Override
	public boolean getMaxPageRect(Rect rect) {
		return mDrawStrategy.getMaxPageRect(rect);
	}
	
	@Override
	public boolean haveSameCoordsSystems() {
		return false;
	}
	
	@Override
	public boolean getOffsetFromClientToImage(Offset offset) {
		return mDrawStrategy.getDistanceFromImageToView(offset);
	}
	
	public Bitmap getPageData() {
		return mPageData;
	}
	
	@Override
	public void setPageData(Bitmap pageData) {
		mPageData = pageData;
	}


	@Override
	public Bitmap getPageBitmapData() {
		return mPageData;
	}

	@Override
	public int getPageViewWidth() {
		return mPageWidth;
	}

	@Override
	public int getPageViewHeight() {
		return mPageHeight;
	}

	@Override
	public void setPageViewHeight(int height){
		mPageHeight =height;
	}
	
	@Override
	public void setPageViewWidth(int width) {
	}

	@Override
	public void setIsMinPage(boolean isMinPage) {
		if (mCustomConfig != null)
			mCustomConfig.isMinPage(isMinPage);
	}

	/**
	 * Strategy that owns the scroll offsets, the page rectangle in pixels and the buffered render
	 * region; the outer view forwards its offset, conversion and drawing calls to it.
	 */
	protected interface Drawer{
		boolean updateScales(boolean reAdjustScale);
		void zeroOffsets();
		float getOffsetX();
		float getOffsetY();
		void setOffsetX(float offsetX);
		void setOffsetY(float offsetY);
		boolean updateOffsetWhenCenteredAs(Point screenPt, boolean refresh);
		ReadingViewHandler.MovableState checkMovable(int dx, int dy);
		void cleanBufferedBitmap();
		void onDraw(Canvas canvas);
		boolean drawCurPage(boolean recache, boolean invalidate, boolean loading);
		boolean getPageRect(Rect rect);
		boolean getMaxPageRect(Rect rect);
		void updateOffset(float distanceX, float distanceY, boolean refresh);
		int getDistanceOf(int distanceType);
		boolean updatePageRect(boolean needRepairOffset);
		Rect logicToClient(CommonRect documentRect);
		Rect VideoImageLogicToClient(CommonRect documentRect);
		CommonRect clientToLogic(Rect clientRect);
		Point logicToClient(FloatPoint docPt);
		FloatPoint clientToLogic(Point screenPt);
		boolean getDistanceFromImageToView(Offset offset);
		void refreshOnOffsetUpdated();
		int getImageWidth();
		int getImageHeight();
	}

	

	/**
	 * Offsets are the pixels of the view's top-left relative to the page rectangle's top-left;
	 * negative values mean the page is centered in a larger view.
	 */
	class BufferedDrawer implements Drawer {
		private float mOffsetX = 0.0f;
		private float mOffsetY = 0.0f;
		/**
		 * Page rectangle in page pixels at the current scale, refreshed by drawCurPage and
		 * updatePageRect; every client conversion subtracts its top-left plus the offsets.
		 */
		private Rect mPageRect = new Rect(0,0,0,0);
		private BuffRectManager mBuffManager = new BuffRectManager();
		
		/**
		 * Example: page rect left 0, offset X 300 and a view 1080 wide give a view rect spanning
		 * 300..1380.
		 */
		private Rect getViewRect(){
			Rect result = new Rect();
			result.left = mPageRect.left +(int) getOffsetX();
			result.top = mPageRect.top + (int)getOffsetY();
			result.right = result.left + mViewWidth;
			result.bottom = result.top + mViewHeight;
			return result;
		}
		
		@Override
		public void setOffsetX(float offX) {
			mOffsetX = offX;
		}

		@Override
		public void setOffsetY(float offY) {
			mOffsetY = offY;			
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
		public void zeroOffsets() {
			setOffsetX(0);
			setOffsetY(0);
		}

		

		@Override
		public boolean drawCurPage(boolean recache, boolean invalidate, boolean loading) {
			synchronized (FixedTypePageView4Animation.RENDER_LOCK) {
				CommonRect pageRect = new CommonRect();		
				
				// With recache false (a fresh page) the fit types get their scale reapplied; with
				// recache true only mMinScale is refreshed.
				updateScales(pageRect, !recache);	
				mPageRect = logicToPage(pageRect);					//计算页面范围
				mPageWidth = mPageRect.width();						//页面宽度
				mPageHeight = mPageRect.height();					//页面高度
				 
				// For a fresh page the offsets return to the top-left on each axis where the page
				// is at least as large as the view.
				if (!recache) {
					setOffsetForNewPage();
				}
				// Clamps the offsets into the page or centers it; it must follow the size update
				// above, whose fields it reads.
				repairOffset();
				setTextColor();
	
				// loading doubles as the flag that decides whether render failures show a toast.
				if(!prepareBufferedArea(pageRect,loading)) {
					return false;
				}
	
				return true;
			}
		}
		
		public CommonRect getPageRect(){
			CommonRect result = new CommonRect();	
			// Passes reAdjust true, so reading the rectangle this way can also change the scale
			// for fit zoom types.
			updateScales(result, true);
			return result;
		}
		
		@Override
		public boolean updateScales(boolean reAdjustScale) {
			CommonRect pageRect = new CommonRect();
			return updateScales(pageRect, reAdjustScale);
		}
		/**
		 * Variant for an arbitrary page, used by getMaxPageRect to measure pages other than the
		 * current one.
		 */
		private boolean updateScales(CommonRect pageRect, int pageNum, boolean reAddjust) {
			if (!getPageBox(pageNum, pageRect)) {
				return false;
			}
			pageRect.normalize();
			return updateMinScale(pageRect,reAddjust);
		}
		
		private boolean updateScales(CommonRect pageRect, boolean reAdjustScale) {
		    if (!getPageBox(mCurPageNum, pageRect))
		            return false;
		          
		    pageRect.normalize();
		   
			return updateMinScale(pageRect,reAdjustScale);
		}
		
		private boolean updateMinScale(CommonRect pageRect, boolean reAdjustScale) {
			float fDocUnitToDots = getDotsPerDocUnit();
			// Example: portrait view 1080x1920, page 595x842 units at 2 dots per unit = 1190x1684
			// px: wFactor 0.908 and hFactor 1.140, so mMinScale is 0.908.
			float fPageWidth = (pageRect.right - pageRect.left) * fDocUnitToDots;
			float fPageHeight = (pageRect.bottom - pageRect.top) * fDocUnitToDots;
			boolean isLandscape = isHorizontalOrientation();
			float wFactor = mViewWidth / fPageWidth;
			float hFactor = mViewHeight / fPageHeight;
			// Portrait fits the whole page; landscape fits the width unless the custom config asks
			// for a landscape type other than fit width, in which case the whole page fits again.
			if(!isLandscape){
				mMinScale = Math.min(wFactor, hFactor);
			}else if(mCustomConfig == null){
				mMinScale = wFactor;
			}else if (mCustomConfig.getZoomTypeForLandscape() == ViewDefinitions.PAGEZOOM_FIT_WIDTH) {
				mMinScale = wFactor;
			} else {
				mMinScale = Math.min(wFactor, hFactor);
			}

			// Without reAdjust only mMinScale changes; with it the fit types adopt it through
			// setScale, which clamps to 0.01..4.0.
			if (reAdjustScale !=  true) {
				return true;
			} 
			
			if (mZoomType == ViewDefinitions.PAGEZOOM_FIT_WIDTH || mZoomType == ViewDefinitions.PAGEZOOM_FIT_PAGE) {
				setScale(mMinScale);
			}
			
			return true;
		}

		private void setOffsetForNewPage() {
			if( mPageWidth >= mViewWidth ){
				setOffsetX(0);
			}

			if( mPageHeight >= mViewHeight ){
				setOffsetY(0);
			}
		}
		
		private void repairOffset() {
			// A wider page clamps the offset to 0..(page - view). A narrower page gets negative
			// half the surplus to center it, by integer division; e.g. page 600 and view 1080 give
			// (600 - 1080) / 2 = -240.
			if (mPageWidth > mViewWidth) {
				if (mOffsetX < 0)
					mOffsetX = 0;
				if (mOffsetX > (mPageWidth - mViewWidth))
					mOffsetX = mPageWidth - mViewWidth;
			} else {
				mOffsetX = (mPageWidth - mViewWidth) / 2;
			}

			if (mPageHeight > mViewHeight) {
				if (mOffsetY < 0)
					mOffsetY = 0;
				if (mOffsetY > (mPageHeight - mViewHeight))
					mOffsetY = mPageHeight - mViewHeight;
			} else {
				mOffsetY = (mPageHeight - mViewHeight) / 2;
			}
			
		}

		@Override
		public void onDraw(Canvas canvas)
		{
			
		}


		private boolean prepareBufferedArea(CommonRect pageRect,boolean showErrorInfo) {
			// The buffer region is the view rect grown by the enabled expand factors and clipped
			// to the page; the draw fails if they do not overlap.
			Rect pageRectInPageCoord = logicToPage(pageRect);
			if(mBuffManager.updateBuffRect(pageRectInPageCoord) == false){
				return false;
			}
			// A missing or recycled target bitmap aborts before anything is rendered.
			if (mPageData == null) 
				return false;
			if (mPageData.isRecycled()) {
				return false;
			}
            // The whole bitmap is cleared to white so areas outside the rendered region stay
            // blank.
            mPageData.eraseColor(Color.WHITE);

			try
			{
				CommonBitmapInfoDev infodev = new CommonBitmapInfoDev();
				infodev.biWidth = mBuffManager.getBuffRectWidth();
				infodev.biHeight = mBuffManager.getBuffRectHeight();
				infodev.biPixelFormat = 2;
				// Four bytes per pixel; the long literal makes the product long arithmetic.
				infodev.biStride = infodev.biWidth * 4L;
				infodev.biDPI = ReadingViewActivity.densityDpi;
				long smoothTag = getSmoothParamForRender();
				// The buffer region is turned back into document units for the renderer; for
				// math-coordinate renderers it is converted again, after checking that the page
				// box is readable.
				CommonRect rcPage = pageToLogic(mBuffManager.getBuffRectInPageCoord());
				if( mPageRender.isMathCoordsSystem() ) {
					CommonRect pageBox = new CommonRect();
					if( getPageBox( mCurPageNum, pageBox ) == false )
						return false;
					if( mPageRender.convertToMathCoords(rcPage,mCurPageNum) == false )
						return false;
				}
				// The same scale is passed for both axes; a false result shows the render error
				// toast only when showErrorInfo is set.
				if (mPageRender.renderPage(infodev, mPageData,
						mCurPageNum, ReadingViewActivity.densityDpi,
						rcPage, mFixedScale, mFixedScale, 0.0f,
						smoothTag) == false)
				{   
					if(showErrorInfo){
						ReaderToast.getInstance().show(getContext(), R.string.error_render_page,false);
					}
					return false;
				}
			}
			catch (Exception e)
			{   
				if(showErrorInfo){
					ReaderToast.getInstance().show(getContext(), R.string.error_data_parse_error,false);
				}
				e.printStackTrace();
				return false;
			}
			catch (Error e1)
			{   
				e1.printStackTrace();
				if(showErrorInfo){
					ReaderToast.getInstance().show(getContext(), R.string.error_memory_exhausted,false);
				}
				return false;
			} 
			
			return true;
		}
		
		@Override
		public void refreshOnOffsetUpdated() {
			// Redraws keeping the offsets (recache true), with toasts enabled because loading is
			// true.
			drawCurPage(true, true, true);
		}
		
		/**
		 * Update offset.
		 * @param distanceX
		 * @param distanceY
		 * @param needRedraw
		 */
		@Override
		public void updateOffset(float distanceX, float distanceY, boolean needRedraw) {
			float tempOffsetX = getOffsetX();
			float tempOffsetY = getOffsetY();
			
			// Subtracting the negated distance adds it, and the result is truncated to whole
			// pixels, e.g. 10.0 + 3.7 = 13.7 becomes 13; no clamp happens here.
			tempOffsetX -=-distanceX;
			tempOffsetY -=-distanceY;
			setOffsetX((int) tempOffsetX);
			setOffsetY((int) tempOffsetY);
		}
		
		@Override
		public void cleanBufferedBitmap() {
		}

		@Override
		public boolean updateOffsetWhenCenteredAs(Point screenPt, boolean refresh) {
			// Sets the offsets so screenPt becomes the view's center; e.g. view 1080x1920, point
			// (900, 1200) and page at (0, 0) give offsets 360 and 240 before clamping.
			Point leftTopOfView = new Point(screenPt.x - mViewWidth/2, screenPt.y - mViewHeight/2);
			Point leftTopOfPage = new Point(mPageRect.left, mPageRect.top);
			setOffsetX(leftTopOfView.x - leftTopOfPage.x);
			setOffsetY(leftTopOfView.y - leftTopOfPage.y);
			repairOffset();
			if (refresh)
				drawCurPage(true, true, true);
			return true;
		}
		
		@Override
		public Rect logicToClient(CommonRect documentRect) {
			Rect result = new Rect();
			// client = document * factor - (offset + page left or top), rounded by +0.5; e.g.
			// factor 3, x 100, offset 120 and page left 0 give 180.
			float factor = getDotsPerDocUnitFromCache() * getScale();
			float shiftX = getOffsetX() + mPageRect.left;
			float shiftY = getOffsetY() + mPageRect.top;
			result.left = (int) (documentRect.left * factor - shiftX + 0.5f);
			result.top = (int) (documentRect.top * factor - shiftY + 0.5f);
			result.right = (int) (documentRect.right * factor - shiftX + 0.5f);
			result.bottom = (int) (documentRect.bottom * factor - shiftY + 0.5f);
			return result;
		}
		
		@Override
		public Rect VideoImageLogicToClient(CommonRect documentRect) {
			// Only positive offsets are added; when the page is centered (negative offset) the
			// shift is the page rectangle's corner alone.
			float shiftX = mPageRect.left;
			float shiftY = mPageRect.top;
			if(getOffsetX()>0) {
				 shiftX = getOffsetX() + mPageRect.left;
			}
			if(getOffsetY()>0) {
				shiftY = getOffsetY() + mPageRect.top;
			}
			Rect result = new Rect();
			float factor = getDotsPerDocUnitFromCache() * getScale();
			result.left = (int) (documentRect.left * factor - shiftX + 0.5f);
			result.top = (int) (documentRect.top * factor - shiftY + 0.5f);
			result.right = (int) (documentRect.right * factor - shiftX + 0.5f);
			result.bottom = (int) (documentRect.bottom * factor - shiftY + 0.5f);
			return result;
		}

		@Override
		public CommonRect clientToLogic(Rect clientRect)
		{
			CommonRect destRc = new CommonRect();
			float factor = getDotsPerDocUnitFromCache() * getScale();
			// Inverse of logicToClient, with the offsets truncated to int and no rounding of the
			// result.
			if (Math.abs(factor) < MIN_DIVDER) {
				ReaderLog.e("CalculateError", "ZERO Devider !");
				return null;
			}
			int shiftX = (int) getOffsetX() + mPageRect.left;
			int shiftY = (int) getOffsetY() + mPageRect.top;
			destRc.left = (clientRect.left + shiftX) / factor;
			destRc.top = (clientRect.top + shiftY) / factor;
			destRc.right = (clientRect.right + shiftX) / factor;
			destRc.bottom = (clientRect.bottom + shiftY) / factor;

			return destRc;
		}

		@Override
		public Point logicToClient(FloatPoint docPt) {
			Point ret = new Point();
			float factor = getDotsPerDocUnitFromCache() * getScale();
			int offsetX = (int) getOffsetX() + mPageRect.left;
			int offsetY = (int) getOffsetY() + mPageRect.top;
			ret.x = (int) (docPt.x * factor - offsetX + 0.5f);
			ret.y = (int) (docPt.y * factor - offsetY + 0.5f);
			return ret;
		}

		@Override
		public FloatPoint clientToLogic(Point screenPt)
		{
			FloatPoint ret = new FloatPoint();
			float factor = getDotsPerDocUnitFromCache() * getScale();
			if (Math.abs(factor) < MIN_DIVDER) {
				ReaderLog.e("CalculateError", "ZERO Devider !");
				return null;
			}
			int offsetX = (int) getOffsetX() + mPageRect.left;
			int offsetY = (int) getOffsetY() + mPageRect.top;
			ret.x = (screenPt.x + offsetX) / factor;
			ret.y = (screenPt.y + offsetY) / factor;
			return ret;
		}

		@Override
		public ReadingViewHandler.MovableState checkMovable(int dx, int dy) {
			// Finger deltas are negated into page movement. Movement is allowed when the offset on
			// a requested axis is strictly inside its range, when horizontal movement dominates,
			// or outside fit-width mode; only vertical pushes at the top or bottom edge in fit
			// width are refused.
			int moveX = -dx;
			int moveY = -dy;
			int curOffsetX = (int) getOffsetX();
			int curOffsetY = (int) getOffsetY();
			if (moveX != 0 && curOffsetX > 0 && curOffsetX < mPageWidth - mViewWidth) {
				return ReadingViewHandler.MovableState.E_OK;
			}
			if (moveY != 0 && curOffsetY > 0 && curOffsetY < mPageHeight - mViewHeight) {
				return ReadingViewHandler.MovableState.E_OK;
			}
			if (Math.abs(moveX) > Math.abs(moveY)) {
				return ReadingViewHandler.MovableState.E_OK;
			}
			if (!isFitWidth()) {
				return ReadingViewHandler.MovableState.E_OK;
			}
			// 适应宽度时，已到达页面顶部或底部则不能继续纵向移动
			if (curOffsetY == 0 && moveY > 0) {
				return ReadingViewHandler.MovableState.E_CANNOTMOVEUPWARD;
			}
			// An offset exactly at page height minus view height, with negative moveY, returns
			// E_CANNOTMOVEDOWNWARD.
			if (curOffsetY == mPageHeight - mViewHeight && moveY < 0) {
				return ReadingViewHandler.MovableState.E_CANNOTMOVEDOWNWARD;
			}
			return ReadingViewHandler.MovableState.E_OK;
		}

		/**
		 * Keeps the region actually rendered, in page pixels: the view rectangle plus optional
		 * margins on each side, each a fraction of the view size.
		 */
		class BuffRectManager
		{
			
			/**
			 * All four factors start unused at 0.0, so the buffer equals the visible view clipped
			 * to the page until a factor is enabled.
			 */
			private ExpandFactorInfo mTopExpandFactor = new ExpandFactorInfo (0.0f, false);
			private ExpandFactorInfo mBtmExpandFactor = new ExpandFactorInfo (0.0f, false);
			private ExpandFactorInfo mLeftExpandFactor = new ExpandFactorInfo (0.0f, false);
			private ExpandFactorInfo mRightExpandFactor = new ExpandFactorInfo (0.0f, false);
			private Rect mBuffRect = new Rect(0, 0, 0, 0);
			private Point mLeftTopOfBuffRect = new Point(0,0);
			
			public void clearAllExpands()
			{
				mLeftExpandFactor.isUsed = false;
				mRightExpandFactor.isUsed = false;
				mTopExpandFactor.isUsed = false;
				mBtmExpandFactor.isUsed = false;
			}

			public boolean updateBuffRect(Rect pageRectInPageCoord) {
				int leftExpand = 0;
				if( mLeftExpandFactor.isUsed ) {
					// The margin is the factor times the view size, truncated; e.g. factor 0.5 on
					// a view 1080 wide adds 540 pixels on the left.
					leftExpand = (int) ( mViewWidth * mLeftExpandFactor.factor );
				}
				
				int rightExpand = 0;
				if( mRightExpandFactor.isUsed ) {
					rightExpand = (int) ( mViewWidth * mRightExpandFactor.factor );
				}
				
				int topExpand = 0;
				if( mTopExpandFactor.isUsed ) {
					topExpand = (int) ( mViewHeight * mTopExpandFactor.factor );
				}

				int btmExpand = 0;
				if( mBtmExpandFactor.isUsed ) {
					btmExpand = (int) ( mViewHeight * mBtmExpandFactor.factor );
				}
				
					Rect rectView = getViewRect();
					Point leftTopOfView = new Point(rectView.left,rectView.top);
					mBuffRect.left = leftTopOfView.x - leftExpand;
					mBuffRect.top = leftTopOfView.y - topExpand;
					
					mBuffRect.right = leftTopOfView.x + mViewWidth + rightExpand;
					mBuffRect.bottom = leftTopOfView.y + mViewHeight + btmExpand;
					// Rect.intersect clips mBuffRect to the page in place; with no overlap it
					// returns false and leaves mBuffRect as computed above.
					if(mBuffRect.intersect(pageRectInPageCoord)==false){
						ReaderLog.e(TAG, "buffrect not intersects with page rect!");
						return false;
					}
			
					return true;
				
			}	

			
			public Rect getBuffRectInPageCoord(){
				// Returns a copy so callers cannot change the stored region.
				return new Rect(mBuffRect);
			}
			
			public int getBuffRectWidth(){
				return mBuffRect.right - mBuffRect.left;
			}
			public int getBuffRectHeight(){
				return mBuffRect.bottom - mBuffRect.top;
			}
			
			public Rect getBuffRectInClientCoord(){
				return pageToClient(mBuffRect);
			}
			
			/**
			 * Adds the current offsets, truncated to int, to every edge.
			 */
			public Rect pageToClient(Rect rectInPageCoord){
				Rect rectInClientCoord = new Rect();
				
				int moveX = (int) getOffsetX();
				int moveY = (int) getOffsetY();
				
				rectInClientCoord.left = rectInPageCoord.left + moveX; 
				rectInClientCoord.right = rectInPageCoord.right + moveX; 
				rectInClientCoord.top = rectInPageCoord.top + moveY; 
				rectInClientCoord.bottom = rectInPageCoord.bottom + moveY; 
				return rectInClientCoord;
			}

			public Point getLeftTopOfBuffRect() {
				// The same Point instance is updated and returned on every call, so a caller that
				// keeps it sees later changes.
				mLeftTopOfBuffRect.x = mBuffRect.left;
				mLeftTopOfBuffRect.y = mBuffRect.top;
				return mLeftTopOfBuffRect;
			}
		}	

		@Override
		public boolean updatePageRect(boolean needRepairOffset) {
			// Recomputes mPageRect in place from the current page box and scale.
			if (getPageRect(mPageRect) ==  false) {
				return false;
			}
			mPageWidth = mPageRect.width();
			mPageHeight = mPageRect.height();
			if (needRepairOffset) {
				repairOffset();
			}
			return true;
		}
		
		/**
		 * 获取当前页在页面坐标下的矩形。
		 */
		@Override
		public boolean getPageRect(Rect pageRect){
			CommonRect documentRect = new CommonRect();
			if (getPageBox(mCurPageNum, documentRect) ==  false) {
				return false;
			}
			documentRect.normalize();
			// The private logicToPage never returns null, so this reports true once the box lookup
			// succeeds.
			return logicToPage(documentRect, pageRect) != null;
		}


		@Override
		public boolean getMaxPageRect(Rect rect) {
			CommonRect pageRect = new CommonRect();
			Rect maxRect = new Rect();
			int w = 0;
			int h = 0;
			// Looks at most at the first 20 pages, fewer if the document is shorter.
			int nScalePageNum = 20;
			nScalePageNum = getMin(nScalePageNum, getPageCount());
			// updateScales with reAdjust true can change mMinScale and, for fit types,
			// mFixedScale, so both are saved and restored after measuring.
			float savedMinScale = mMinScale;
			float savedScale = mFixedScale;
			for (int i = 1; i <= nScalePageNum; i++) {
				// Pages whose box cannot be read are skipped; if every lookup fails the result is
				// 0x0 and true is still returned.
				if (!updateScales(pageRect, i, true)) {
					continue;
				}
				Rect tempRc = logicToPage(pageRect);
				w = getMax(w, tempRc.width());
				h = getMax(h, tempRc.height());
			}
			mMinScale = savedMinScale;
			mFixedScale = savedScale;
			maxRect.left = 0;
			maxRect.right = w;
			maxRect.top = 0;
			maxRect.bottom = h;
			rect.left = maxRect.left;
			rect.right = maxRect.right;
			rect.top = maxRect.top;
			rect.bottom = maxRect.bottom;
			
		    return true;
		}
		
		private int getMax(int left, int right) {
			return left > right ? left : right;
		}

		private int getMin(int left , int right) {
			return (left > right) ? right : left;
		}

		@Override
		public int getDistanceOf(int type){
			// Types 1 to 4 give the page's extent beyond the view on the left, top, right and
			// bottom, and any other type gives 0; e.g. page 0..2000 and view 300..1380 give 300 on
			// the left and 620 on the right.
			Rect viewRect = getViewRect();
			
			switch (type) {
			case 1:
				return  viewRect.left - mPageRect.left;
			case 2:
				return  viewRect.top - mPageRect.top;
			case 3:
				return  mPageRect.right - viewRect.right;
			case 4:
				return  mPageRect.bottom - viewRect.bottom;
			}
			return 0;
		}
		
		@Override
		public boolean getDistanceFromImageToView(Offset offset) {
			// Buffer top-left minus view top-left: 0 when no margins are enabled and the view lies
			// inside the page, positive on an axis where the page is centered and the buffer
			// starts at the page edge.
			Point offsetImageLeftTop = mBuffManager.getLeftTopOfBuffRect();
			Rect viewRect = getViewRect();
			int moveX = offsetImageLeftTop.x - viewRect.left;
			int moveY = offsetImageLeftTop.y - viewRect.top;
			offset.x = moveX;
			offset.y = moveY;
			
			return true;
		}

		@Override
		public int getImageHeight(){
			return mBuffManager.getBuffRectHeight();
		}
		@Override
		public int getImageWidth(){
			return mBuffManager.getBuffRectWidth();
		}
	}

	/**
	 * One side's margin: factor is a fraction of the view size, applied only while isUsed is true.
	 */
	private static class ExpandFactorInfo
	{
		float factor;
		boolean isUsed;
		public ExpandFactorInfo (float factor, boolean isUsed)
		{
			this.factor = factor;
			this.isUsed = isUsed;
		}
	}

}
