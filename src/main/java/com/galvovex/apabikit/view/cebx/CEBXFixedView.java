/*
 * CEBXFixedView shows fixed-layout pages by forwarding nearly every paging, zoom, offset and
 * coordinate-conversion call to one FixedTypePageView, which the constructor builds around a
 * CEBXPageRender over the same document wrapper. A ReadingDataUIMgr4Fixedflow overlay is created
 * alongside it. It is initialized on request with this view and the delegate, told of layout
 * changes after setCurPage, and painted over the page in onDraw. Calls that change what is shown
 * call invalidate after delegating so Android schedules onDraw. onDraw paints the parent content,
 * then the delegate's page, then the overlay, then brightness. Margins and blank lengths are fixed
 * at zero, and the margin setters ignore their arguments.
 */
package com.galvovex.apabikit.view.cebx;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.domain.Size;
import com.galvovex.apabikit.domain.doc.PageRender;
import com.galvovex.apabikit.domain.doc.cebx.CEBXPageRender;
import com.galvovex.apabikit.domain.settings.SettingsInfo;
import com.galvovex.apabikit.readingdata.ReadingDataUIMgr;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.CustomViewConfig;
import com.galvovex.apabikit.view.FixedTypePageView;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.ReadingViewHandler;
import com.galvovex.apabikit.view.ViewExtraDrawer;
import com.galvovex.apabikit.view.cebx.readingdata.ReadingDataUIMgr4Fixedflow;
import com.galvovex.apabikit.view.common.Offset;
import com.galvovex.apabikit.view.common.ZoomTypeCorrectionInfo;
import com.galvovex.apabikit.view.memory.ViewMemHolder;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.commondef.CommonRect;

public class CEBXFixedView extends CEBXFixedViewParent
		implements FixedflowRender {

	/**
	 * Created in the constructor, so it is not null afterwards. It is handed out by
	 * getReadingDataUIMgr only after a successful initialize call.
	 */
	private ReadingDataUIMgr4Fixedflow mReadingDataUIMgr = null;
	/**
	 * Holds the current page, scale and offsets for this view. It is assigned in the constructor
	 * after super returns, so it is still null while the parent constructor runs.
	 */
	private FixedTypePageView mFixedTypePageViewImp = null;

	public CEBXFixedView(Context context, CEBXDocWrapper docWrapper, long pageCount, int viewWidth,
					  int viewHeight, CustomViewConfig customConfig) {
		super(context, docWrapper, pageCount, viewWidth, viewHeight, customConfig);

		// The overlay gets this view as its owner, while the delegate gets its own CEBXPageRender
		// over docWrapper to render pages.
		mReadingDataUIMgr = new ReadingDataUIMgr4Fixedflow(context, this);
		mFixedTypePageViewImp = new FixedTypePageView(context, new CEBXPageRender(docWrapper), pageCount, viewWidth,
				viewHeight, customConfig);
	}

	public void setMemHolder(ViewMemHolder memHolder) {
		// This is the only method here that checks for a missing delegate; it logs and returns
		// instead of throwing.
		if (mFixedTypePageViewImp == null) {
			ReaderLog.e("CEBXFixedView", "Illegal state.");
			return;
		}
		mFixedTypePageViewImp.setMemHolder(memHolder);
	}
	
	public void setExtraDrawer(ViewExtraDrawer extraDrawer) {
		mFixedTypePageViewImp.setExtraDrawer(extraDrawer);
	}
	
	public void setViewBox(int viewWidth, int viewHeight) {
		mFixedTypePageViewImp.setViewBox(viewWidth, viewHeight);
	}
	
	public Size getViewBox() {
		return mFixedTypePageViewImp.getViewBox();
	}

	public boolean isPendingState() {
		return mFixedTypePageViewImp.isPendingState();
	}

	public void setPendingState() {
		mFixedTypePageViewImp.setPendingState();
	}

	public void clearPendingState() {
		mFixedTypePageViewImp.clearPendingState();
	}

	@Override
	public ReadingDataUIMgr getReadingDataUIMgr() {
		// initialize runs again on every call with this view and the delegate; a failure returns
		// null, so callers must check the result.
		if (!mReadingDataUIMgr.initialize(this, mFixedTypePageViewImp)) {
			return null;
		}
		return mReadingDataUIMgr;
	}

	@Override
	public int getViewType() {
		// Constant view type reported for this fixed-layout view.
		return 1;
	}

	@Override
	public long getCurPage() {
		return mFixedTypePageViewImp.getCurPage();
	}

	@Override
	public void setCurPage(long curPage) {
		mFixedTypePageViewImp.setCurPage(curPage);
		// The overlay is told after the delegate has moved, so its positions follow the new page.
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
	public boolean setScale(float value) {
		return mFixedTypePageViewImp.setScale(value);
	}

	@Override
	public int getZoomType() {
		return mFixedTypePageViewImp.getZoomType();
	}

	@Override
	public void setZoomType(int intValue) {
		// The single-argument form always passes doCorrection as false.
		setZoomType(intValue, false);
	}

	@Override
	public void setZoomType(int zoomType, boolean doCorrection) {
		mFixedTypePageViewImp.setZoomType(zoomType, doCorrection);
	}

	@Override
	public void setZoomTypeWichCorrection(int zoomType, ZoomTypeCorrectionInfo dest) {
		mFixedTypePageViewImp.setZoomTypeWichCorrection(zoomType, dest);
	}

	@Override
	public boolean correctZoomType(ZoomTypeCorrectionInfo dest) {
		return mFixedTypePageViewImp.correctZoomType(dest);
	}

	@Override
	public float getOffsetX() {
		return mFixedTypePageViewImp.getOffsetX();
	}

	@Override
	public void setOffsetX(float value) {
		mFixedTypePageViewImp.setOffsetX(value);
	}

	@Override
	public float getOffsetY() {
		return mFixedTypePageViewImp.getOffsetY();
	}

	@Override
	public void setOffsetY(float value) {
		mFixedTypePageViewImp.setOffsetY(value);
	}

	@Override
	public void cloneContent(PageView pageView) {
		// Only logs an error; pageView is not read and nothing is copied.
		ReaderLog.e("CEBXFixedView", "not implemented");
	}

	@Override
	public boolean isBeginReached() {
		return mFixedTypePageViewImp.isBeginReached();
	}

	@Override
	public boolean isEndReached() {
		return mFixedTypePageViewImp.isEndReached();
	}

	@Override
	public void prevPage(boolean mRstoreKernelPosition) {
		mFixedTypePageViewImp.prevPage(mRstoreKernelPosition);
		// Invalidating after the delegate moves makes onDraw repaint the new page; nextPage,
		// gotoPage and the zoom calls below follow the same order.
		invalidate();
	}

	@Override
	public void nextPage(boolean mRstoreKernelPosition) {
		mFixedTypePageViewImp.nextPage(mRstoreKernelPosition);
		invalidate();
	}

	@Override
	public boolean flipScreen(int flipType,
			boolean turnToPrevPage) {
		// This method does not call invalidate itself, unlike prevPage and nextPage.
		return mFixedTypePageViewImp.flipScreen(flipType, turnToPrevPage);
	}

	@Override
	public boolean isSideReached(int direction) {
		return mFixedTypePageViewImp.isSideReached(direction);
	}

	@Override
	public void gotoPage(long pageNo) {
		mFixedTypePageViewImp.gotoPage(pageNo);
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

	public void OnFontChanged() {
		mFixedTypePageViewImp.OnFontChanged();
	}

	@Override
	public boolean drawCurPage(boolean isPre, boolean invalidate, boolean flush) {
		// When the delegate fails, false is returned and no invalidate happens, even if invalidate
		// was requested.
		if (!mFixedTypePageViewImp.drawCurPage(isPre, invalidate, flush)) {
			return false;
		}

		// The flag goes to the delegate and also decides whether this view is invalidated on
		// success.
		if (invalidate) {
			invalidate();
		}

		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The parent draws first, so the page, overlay and brightness layers all lie above it.
		super.onDraw(canvas);
		
		mFixedTypePageViewImp.onDraw(canvas);
		if (null != mReadingDataUIMgr) {
			mReadingDataUIMgr.draw(canvas, this);
		}

		// The brightness state is read from global settings on every frame, so a settings change
		// takes effect on the next redraw. Applying it last covers both the page and the overlay.
		int bright = SettingsInfo.getInstance().getCommonSettings()
				.getScreenLightState();
		setBrightness(canvas, bright);
	}

	@Override
	public ReadingViewHandler.MovableState checkMovable(int dx, int dy) {
		return mFixedTypePageViewImp.checkMovable(dx, dy);
	}

	@Override
	public boolean movePage(int dx, int dy) {
		boolean ret = mFixedTypePageViewImp.movePage(dx, dy);
		// Redraws even when the delegate reports that the move did not happen.
		invalidate();
		return ret;
	}

	/*begin setContentBox*/
	public void setContentBox(boolean bContentBox) {
		mFixedTypePageViewImp.setContentBox(bContentBox);
	}
	
	public boolean getContentBox() {
		return mFixedTypePageViewImp.getContentBox();
	}
	/*end setContentBox*/
	
	@Override
	public Rect logicToClient(CommonRect rect) {
		return mFixedTypePageViewImp.logicToClient(rect);
	}

	@Override
	public Point logicToClientNoMargin(FloatPoint pt) {
		// Uses the same conversion as logicToClient(FloatPoint), since this view has no margins to
		// strip.
		return mFixedTypePageViewImp.logicToClient(pt);
	}

	@Override
	public CommonRect clientToLogic(Rect littleClient) {
		return mFixedTypePageViewImp.clientToLogic(littleClient);
	}

	@Override
	public Point logicToClient(FloatPoint pt) {
		return mFixedTypePageViewImp.logicToClient(pt);
	}

	@Override
	public int logicToClient(float docPos) {
		return mFixedTypePageViewImp.logicToClient(docPos);
	}

	@Override
	public FloatPoint clientToLogic(Point pt) {
		return mFixedTypePageViewImp.clientToLogic(pt);
	}

	@Override
	public int pageToLogic(int pageLen) {
		return mFixedTypePageViewImp.pageToLogic(pageLen);
	}

	@Override
	public CommonRect pageToLogic(Rect rect) {
		return mFixedTypePageViewImp.pageToLogic(rect);
	}

	@Override
	public void zeroOffsets() {
		 mFixedTypePageViewImp.zeroOffsets();
	}

	@Override
	public boolean updateOffsetWhenCenteredAs(Point pt, boolean needRefreshLT) {
		return mFixedTypePageViewImp.updateOffsetWhenCenteredAs(pt, needRefreshLT);
	}

	@Override
	protected int getHorizontalBlankLength() {
		// No blank space is added around the page in either direction.
		return 0;
	}

	@Override
	protected int getVerticalBlankLength() {
		return 0;
	}

	@Override
	public Point logicToPage(FloatPoint pt) {
		return mFixedTypePageViewImp.logicToPage(pt);
	}

	@Override
	public boolean updateScales() {
		return mFixedTypePageViewImp.updateScales();
	}

	@Override
	public float getFitWidthScale() {
		return mFixedTypePageViewImp.getFitWidthScale();
	}

	@Override
	public boolean haveSameCoordsSystems() {
		// Logical document coordinates and client pixels differ here, so callers must convert
		// through the logicToClient and clientToLogic methods.
		return false;
	}

	@Override
	public boolean getGotoPageState() {
		return mFixedTypePageViewImp.getGotoPageState();
	}

	@Override
	public int getCurPageNo() {
		// Narrows the long page number to int; a page above Integer.MAX_VALUE would wrap to a
		// negative number.
		return (int) mFixedTypePageViewImp.getCurPage();
	}

	@Override
	public float getCurScale() {
		return mFixedTypePageViewImp.getCurScale();
	}

	public CEBXDocWrapper getDocWrapper(){
		// mDocWrapper is the field kept by the parent constructor, the same wrapper the page
		// render was built on.
		return mDocWrapper;
	} 

	/**
	 * Margins are ignored in this view; the getters below always return 0.
	 */
	@Override
	public void setMargin(int left, int right, int top, int bottom) {
		//noop
	}

	@Override
	public void setLeftMargin(int left, boolean needUpdateWidth) {
		//noop
	}

	@Override
	public void setRightMargin(int right, boolean needUpdateWidth) {
		//noop
	}

	@Override
	public void setTopMargin(int top, boolean needUpdateHeight) {
		//noop
	}

	@Override
	public void setBottomMargin(int bottom, boolean needUpdateHeight) {
		//noop
	}

	@Override
	public boolean getOffsetFromClientToImage(Offset offset) {
		return mFixedTypePageViewImp.getOffsetFromClientToImage(offset);
	}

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
	public boolean getRightBottomPoint(FloatPoint dest) {
		// Asks the delegate for the content box of the current page. For a box of left 10, top 20,
		// right 590, bottom 780, dest becomes (590, 780). On failure dest is left unchanged and
		// false is returned.
		CommonRect rc = new CommonRect();
		if(!mFixedTypePageViewImp.getPageBox(getCurPage(), PageRender.PAGEBOXTYPE_CONTENTBOX, rc)){
			return false;
		}
		dest.x = rc.right;
		dest.y = rc.bottom;
		return true;
	}

	@Override
	public boolean getLeftTopPoint(FloatPoint dest) {
		CommonRect rc = new CommonRect();
		// Same lookup as getRightBottomPoint, but it takes the top-left corner, giving (10, 20)
		// for the example box.
		if(!mFixedTypePageViewImp.getPageBox(getCurPage(), PageRender.PAGEBOXTYPE_CONTENTBOX, rc)){
			return false;
		}
		dest.x = rc.left;
		dest.y = rc.top;
		return true;
	}
}
