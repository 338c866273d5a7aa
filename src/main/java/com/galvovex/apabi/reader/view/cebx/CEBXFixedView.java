/*
 * Shows one CEBX document page in fixed layout by passing nearly every paging, zoom, offset and
 * coordinate-conversion call to an inner FixedTypePageView, which is built over its own
 * CEBXPageRender for the same document wrapper. This class mostly adds screen invalidation after
 * page moves and zoom steps. Drawing stacks three layers: the inner view's page, then the
 * reading-data overlay, then the brightness from global settings. The reading-data manager is tied
 * to this view when it is built, and to the inner view each time it is requested. Margins always
 * read as zero, and the margin setters do nothing.
 */
package com.galvovex.apabi.reader.view.cebx;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.galvovex.apabi.domain.FloatPoint;
import com.galvovex.apabi.domain.Size;
import com.galvovex.apabi.domain.doc.cebx.CEBXPageRender;
import com.galvovex.apabi.domain.settings.SettingsInfo;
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

public class CEBXFixedView extends CEBXFixedViewParent implements FixedflowRender {
	/**
	 * Overlay manager for reading data. It gets this view at construction and the inner view only
	 * when getReadingDataUIMgr runs.
	 */
	private ReadingDataUIMgr4Fixedflow mReadingDataUIMgr = null;
	/**
	 * Inner view that holds the page number, scale, offsets, view box and coordinate mapping. It
	 * gets the same starting page, size and config that were passed to the parent.
	 */
	private FixedTypePageView mFixedTypePageViewImp = null;
	
	public CEBXFixedView(Context context, CEBXDocWrapper docWrapper, long lPage, int width, int height, CustomViewConfig customCfg) {
		super(context, docWrapper, lPage, width, height, customCfg);

		// The manager is created before the inner view, so at this point it knows only this view.
		mReadingDataUIMgr = new ReadingDataUIMgr4Fixedflow(context, this);
		mFixedTypePageViewImp = new FixedTypePageView(context, new CEBXPageRender(docWrapper), lPage, width, height, customCfg);
	}
	
	@Override
	public void setMemHolder(ViewMemHolder memHolder) {
		// If the inner view has not been assigned yet, the holder is dropped with only an error
		// log instead of throwing.
		if (mFixedTypePageViewImp == null) {
			ReaderLog.e("CEBXFixedView", "Illegal state.");
			return;
		}
		mFixedTypePageViewImp.setMemHolder(memHolder);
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
		// Each request calls initialize again with this view and the inner view. Callers must
		// handle null, which is returned when initialization reports failure.
		if (mReadingDataUIMgr.initialize(this, mFixedTypePageViewImp))
			return mReadingDataUIMgr;
		
		return null;
	}
	
	@Override
	public int getViewType() {
		// fixed-layout view type
		return 1;
	}
	
	@Override
	public long getCurPage() {
		return mFixedTypePageViewImp.getCurPage();
	}
	
	@Override
	public void setCurPage(long page) {
		mFixedTypePageViewImp.setCurPage(page);
		// After the inner view changes page, the overlay is told the layout changed so its marks
		// match the new page. gotoPage, prevPage and nextPage do not notify it; they only
		// invalidate.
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
		// The one-argument form calls the two-argument one with bKeepOrigin set to false.
		setZoomType(zoomType, false);
	}
	
	@Override
	public void setZoomType(int zoomType, boolean bKeepOrigin) {
		mFixedTypePageViewImp.setZoomType(zoomType, bKeepOrigin);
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
	public void setOffsetX(float offsetX) {
		mFixedTypePageViewImp.setOffsetX(offsetX);
	}
	
	@Override
	public float getOffsetY() {
		return mFixedTypePageViewImp.getOffsetY();
	}
	
	@Override
	public void setOffsetY(float offsetY) {
		mFixedTypePageViewImp.setOffsetY(offsetY);
	}
	
	@Override
	public void cloneContent(PageView other) {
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
		// The inner view changes its page state, and invalidate makes the next onDraw paint the
		// new page.
		mFixedTypePageViewImp.prevPage(mRstoreKernelPosition);
		invalidate();
	}
	
	@Override
	public void nextPage(boolean mRstoreKernelPosition) {
		mFixedTypePageViewImp.nextPage(mRstoreKernelPosition);
		invalidate();
	}
	
	@Override
	public boolean flipScreen(int direction, boolean moveToPrevPageIfSideReached) {
		return mFixedTypePageViewImp.flipScreen(direction, moveToPrevPageIfSideReached);
	}
	
	@Override
	public boolean isSideReached(int side) {
		return mFixedTypePageViewImp.isSideReached(side);
	}

	@Override
	public void gotoPage(long page) {
		mFixedTypePageViewImp.gotoPage(page);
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

	@Override
	public boolean drawCurPage(boolean bHistory, boolean bInvalidate, boolean bPrompt) {
		// If the inner view fails to draw, this returns false without invalidating. When it
		// succeeds with bInvalidate false, the caller must trigger the repaint itself.
		if (!mFixedTypePageViewImp.drawCurPage(bHistory, bInvalidate, bPrompt))
			return false;
		
		if (bInvalidate)
			invalidate();
		
		return true;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// The page is painted before the overlay, so overlay marks appear on top of the page
		// content.
		mFixedTypePageViewImp.draw(canvas);

		// The null check lets drawing go on with only the page if the manager is absent.
		if (mReadingDataUIMgr != null)
			mReadingDataUIMgr.draw(canvas, this);

		// 获取灯光
		int iLight = SettingsInfo.getInstance().getCommonSettings()
				.getScreenLightState();
		// 设置灯光
		setBrightness(canvas, iLight);

	}

	
	@Override
	public ReadingViewHandler.MovableState checkMovable(int offsetX, int offsetY) {
		return mFixedTypePageViewImp.checkMovable(offsetX, offsetY);
	}

	@Override
	public boolean movePage(int offsetX, int offsetY) {
		// The view is invalidated whether or not the move succeeded, and the inner view's result
		// is then returned unchanged.
		boolean bRet = mFixedTypePageViewImp.movePage(offsetX, offsetY);
		invalidate();
		return bRet;
	}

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
	public Point logicToClientNoMargin(FloatPoint pt) {
		// This uses the same inner conversion as logicToClient(FloatPoint). With every margin at
		// zero, the two overloads give the same point.
		return mFixedTypePageViewImp.logicToClient(pt);
	}

	@Override
	public CommonRect clientToLogic(Rect clientRt) {
		return mFixedTypePageViewImp.clientToLogic(clientRt);
	}

	/**
	 * Fixed pages report no blank space horizontally or vertically.
	 */
	@Override
	protected int getHorizontalBlankLength() {
		return 0;
	}

	@Override
	protected int getVerticalBlankLength() {
		return 0;
	}

	/**
	 * Margin changes are ignored, and the four getters below always return 0.
	 */
	@Override
	public void setMargin(int left, int right, int top, int bottom) {
		
	}

	@Override
	public void setLeftMargin(int left, boolean update) {
		
	}

	@Override
	public void setRightMargin(int right, boolean update) {
		
	}

	@Override
	public void setTopMargin(int top, boolean update) {
		
	}

	@Override
	public void setBottomMargin(int bottom, boolean update) {
		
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
	public boolean haveSameCoordsSystems() {
		// Returning false tells callers that logical and client coordinates differ, so points must
		// go through the conversion methods.
		return false;
	}

	@Override
	public Point logicToClient(FloatPoint pt) {
		return mFixedTypePageViewImp.logicToClient(pt);
	}

	@Override
	public int logicToClient(float length) {
		return mFixedTypePageViewImp.logicToClient(length);
	}

	@Override
	public FloatPoint clientToLogic(Point pt) {
		return mFixedTypePageViewImp.clientToLogic(pt);
	}

	@Override
	public int pageToLogic(int length) {
		return mFixedTypePageViewImp.pageToLogic(length);
	}

	@Override
	public CommonRect pageToLogic(Rect pageRect) {
		return mFixedTypePageViewImp.pageToLogic(pageRect);
	}

	@Override
	public void zeroOffsets() {
		mFixedTypePageViewImp.zeroOffsets();
	}

	@Override
	public boolean updateOffsetWhenCenteredAs(Point pt, boolean refresh) {
		return mFixedTypePageViewImp.updateOffsetWhenCenteredAs(pt, refresh);
	}

	@Override
	public Point logicToPage(FloatPoint docPt) {
		return mFixedTypePageViewImp.logicToPage(docPt);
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
	public boolean getGotoPageState() {
		return mFixedTypePageViewImp.getGotoPageState();
	}

	@Override
	public int getCurPageNo() {
		// The long page number is narrowed to int, so values above Integer.MAX_VALUE would wrap.
		return (int) mFixedTypePageViewImp.getCurPage();
	}

	@Override
	public float getCurScale() {
		return mFixedTypePageViewImp.getCurScale();
	}

	@Override
	public CEBXDocWrapper getDocWrapper() {
		// mDocWrapper is inherited from the parent, which received the same wrapper the inner
		// view's renderer was built from.
		return mDocWrapper;
	}
	
	@Override
	public boolean getRightBottomPoint(FloatPoint dest) {
		// A fresh rect is filled by the inner view for the current page, and its right and bottom
		// edges become the point. When the lookup returns false, dest is left untouched.
		CommonRect pageRt = new CommonRect();
		// 2 selects the page box
		if (!mFixedTypePageViewImp.getPageBox(getCurPage(), 
				2, pageRt))
			return false;
		
		dest.x = pageRt.right;
		dest.y = pageRt.bottom;
		return true;
	}

	@Override
	public boolean getLeftTopPoint(FloatPoint dest) {
		// This matches getRightBottomPoint but copies the left and top edges. For example, a box
		// from (0,0) to (600,800) gives (0,0) here and (600,800) there.
		CommonRect pageRt = new CommonRect();
		// 2 selects the page box
		if (!mFixedTypePageViewImp.getPageBox(getCurPage(), 
				2, pageRt))
			return false;
		
		dest.x = pageRt.left;
		dest.y = pageRt.top;
		return true;
	}

	@Override
	public boolean getOffsetFromClientToImage(Offset dest) {
		// The inner view fills dest and reports success, so a false result means dest should not
		// be read.
		return mFixedTypePageViewImp.getOffsetFromClientToImage(dest);
	}
	
}
