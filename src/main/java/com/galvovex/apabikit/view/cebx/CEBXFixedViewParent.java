/*
 * A fixed-layout CEBX page view that hands almost every paging, zoom, scroll-offset and
 * coordinate-conversion call to a FixedTypePageView. That delegate is built over a CEBXPageRender
 * for the same document wrapper. Alongside it the view owns a ReadingDataUIMgr4Fixedflow, which is
 * initialised against this view and the delegate each time it is requested, and is told of layout
 * changes when the current page is set. Page turns, jumps, zoom steps and moves delegate first and
 * then invalidate this view so it redraws with the delegate's new state. Margin setters do nothing
 * and margin getters report zero. Corner points are read from the content box of the current page.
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

public class CEBXFixedViewParent extends CEBXPageView implements FixedflowRender {
	/**
	 * Created in the constructor; getReadingDataUIMgr initialises it before handing it out, so
	 * read it through that method rather than using the field directly.
	 */
	protected ReadingDataUIMgr4Fixedflow mReadingDataUIMgr = null;
	/**
	 * Holds the page, scale, offset and zoom state for this view; the getters here read nothing
	 * locally, so any change must go through this object.
	 */
	protected FixedTypePageView mFixedTypePageViewImp = null;

	public CEBXFixedViewParent(Context context, CEBXDocWrapper docWrapper, 
							   long  pageCount, int viewWidth, int viewHeight,
							   CustomViewConfig customConfig) {
		super(context, docWrapper, pageCount, viewWidth, viewHeight);
		// The manager receives this view before the delegate exists; it only meets the delegate
		// later, through initialize in getReadingDataUIMgr.
		mReadingDataUIMgr = new ReadingDataUIMgr4Fixedflow(context, this);		
		// The delegate gets its own CEBXPageRender over the same document wrapper, plus the view
		// size and customConfig; customConfig is not passed to the superclass.
		mFixedTypePageViewImp = new FixedTypePageView(context, new CEBXPageRender(docWrapper), pageCount, viewWidth, viewHeight, customConfig);
	}	
	
	public void setMemHolder(ViewMemHolder memHolder) {
		// Guard: without a delegate the call is logged and the memory holder is dropped.
		if(null == mFixedTypePageViewImp) {
			ReaderLog.e("CEBXFixedView", "Illegal state."); return;
		}
		mFixedTypePageViewImp.setMemHolder(memHolder);
	}
	
	public void setExtraDrawer(ViewExtraDrawer extraDrawer) {
		mFixedTypePageViewImp.setExtraDrawer(extraDrawer);
	}
	
	public void setViewBox(int viewWidth, int viewHeight) { mFixedTypePageViewImp.setViewBox(viewWidth, viewHeight); }
	public Size getViewBox() { return mFixedTypePageViewImp.getViewBox(); }
	
	public boolean isPendingState() { return mFixedTypePageViewImp.isPendingState(); }
	public void setPendingState() { mFixedTypePageViewImp.setPendingState();}
	public void clearPendingState() { mFixedTypePageViewImp.clearPendingState();}
	
	public ReadingDataUIMgr getReadingDataUIMgr() { 
		// initialize runs on every request and needs both this view and the delegate; if it fails
		// the caller gets null and must check for it.
		if ( !mReadingDataUIMgr.initialize(this, mFixedTypePageViewImp) ) {
			return null;
		}
		
		return mReadingDataUIMgr;	
	}
	
	public int getViewType() {
		return 1;
	}	
	
	public long getCurPage() { return mFixedTypePageViewImp.getCurPage(); }
	public void setCurPage(long curPage) { 
		mFixedTypePageViewImp.setCurPage(curPage); 
		// Runs after the delegate has moved, so the reading-data overlay lays itself out for the
		// new page rather than the old one.
		mReadingDataUIMgr.onLayoutChanged();
	}
	
	public float getScale() { return mFixedTypePageViewImp.getScale(); }
	public boolean isMaxScale() { return mFixedTypePageViewImp.isMaxScale(); }
	public boolean isMinScale() { return mFixedTypePageViewImp.isMinScale(); }
	public float getMaxScale() { return mFixedTypePageViewImp.getMaxScale(); }
	public float getMinScale() { return mFixedTypePageViewImp.getMinScale(); }
	public void adjustZoomFactorToValidRange() {
		mFixedTypePageViewImp.adjustZoomFactorToValidRange();
	}
	public boolean setScale(float scale) 	{ return mFixedTypePageViewImp.setScale(scale); }

	public int getZoomType()  { return mFixedTypePageViewImp.getZoomType(); }
	public void setZoomType(int zoomType) {
		// Plain zoom-type change with no correction step; use the two-argument form or
		// setZoomTypeWichCorrection to correct.
		setZoomType(zoomType, false);
	}
	public void setZoomType(int zoomType, boolean doCorrection) {
		mFixedTypePageViewImp.setZoomType(zoomType, doCorrection);
	};
	public void setZoomTypeWichCorrection(int zoomType, ZoomTypeCorrectionInfo dest) {
		mFixedTypePageViewImp.setZoomTypeWichCorrection(zoomType, dest);
	}
	public boolean correctZoomType(ZoomTypeCorrectionInfo dest) {
		return mFixedTypePageViewImp.correctZoomType(dest);
	}

	
	public float getOffsetX() { return mFixedTypePageViewImp.getOffsetX(); }
	public void setOffsetX(float offsetX) {
		mFixedTypePageViewImp.setOffsetX(offsetX);
	}
		
	public float getOffsetY() { return mFixedTypePageViewImp.getOffsetY(); }	
	public void setOffsetY(float offsetY) {
		mFixedTypePageViewImp.setOffsetY(offsetY);
	}	
	
	public void cloneContent(PageView other) {
		ReaderLog.e("CEBXFixedView", "not implemented");
	}

	/*********************************************page turn**********************************************/
	
	public boolean isBeginReached() { return mFixedTypePageViewImp.isBeginReached(); }
	public boolean isEndReached() { return mFixedTypePageViewImp.isEndReached(); }
	
	public void prevPage(boolean mRstoreKernelPosition) {
		mFixedTypePageViewImp.prevPage(mRstoreKernelPosition);
		// The delegate only updates state; invalidate schedules a redraw so the new page actually
		// appears.
		invalidate();
	}
	
	public void nextPage(boolean mRstoreKernelPosition) {
		mFixedTypePageViewImp.nextPage(mRstoreKernelPosition);
		invalidate();
	}
	
	public boolean flipScreen(int direction, boolean moveToPrevPageIfSideReached) {
		// Unlike the base CEBXPageView, which always returns false, this view lets the delegate
		// decide whether a screen flip happened.
		return mFixedTypePageViewImp.flipScreen(direction, moveToPrevPageIfSideReached);
	}
	
	public boolean isSideReached(int sideType) {
		return mFixedTypePageViewImp.isSideReached(sideType);
	}
	
	public void gotoPage(long pageNum) {
		mFixedTypePageViewImp.gotoPage(pageNum);
		invalidate();
	}
	
	/****************************************事件放大，缩小***************************************/
	public void onPageZoomOut() {
		mFixedTypePageViewImp.onPageZoomOut();
		invalidate();
	}
	public void onPageZoomIn() {
		mFixedTypePageViewImp.onPageZoomIn();
		invalidate();
	}
	
	public void OnFontChanged() {
		mFixedTypePageViewImp.OnFontChanged();
	}
	
	/*********************************************渲染相关********************************************/
	public boolean drawCurPage(boolean mRstoreKernelPosition, boolean bInvalidate, boolean bPrompt) {		
		return true;
	}
	
	/****************************************滑屏功能****************************************/	
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	public ReadingViewHandler.MovableState checkMovable(int dx, int dy) {
		return mFixedTypePageViewImp.checkMovable(dx, dy);		
	}

	public boolean movePage(int dx, int dy) {
		 // The result is kept before invalidating, so the view redraws whether or not the delegate
		 // moved, and the caller still learns if it did.
		 boolean ret = mFixedTypePageViewImp.movePage(dx, dy);
		 invalidate();
		 return ret;
	}
		
	/**********************************坐标相关*******************************************/
	public void setContentBox(boolean isContentBox) {
		mFixedTypePageViewImp.setContentBox(isContentBox);
	}
	public boolean getContentBox() { return mFixedTypePageViewImp.getContentBox(); }

	/**
	 * 文档逻辑坐标到视口坐标的转换
	 */
	public Rect logicToClient(CommonRect docRect) { return mFixedTypePageViewImp.logicToClient(docRect); }	
	public CommonRect clientToLogic(Rect clientRt) { return mFixedTypePageViewImp.clientToLogic(clientRt); }	
	public Point logicToClient(FloatPoint pt) { return mFixedTypePageViewImp.logicToClient(pt); }
	public Point logicToClientNoMargin(FloatPoint pt) { 
		return mFixedTypePageViewImp.logicToClient(pt); 
	}
	public int logicToClient(float docLen) {
		return mFixedTypePageViewImp.logicToClient(docLen);
	}
	
	/**
	 * 视口坐标到文档逻辑坐标的转换
	 */	
	public FloatPoint clientToLogic(Point pt) { return mFixedTypePageViewImp.clientToLogic(pt); }
	public int pageToLogic(int length) { return mFixedTypePageViewImp.pageToLogic(length); }
	public CommonRect pageToLogic(Rect pageRect) { return mFixedTypePageViewImp.pageToLogic(pageRect); }	

	public void zeroOffsets() { mFixedTypePageViewImp.zeroOffsets(); }
	@Override
	public boolean updateOffsetWhenCenteredAs(Point pt, boolean refresh) {
		return mFixedTypePageViewImp.updateOffsetWhenCenteredAs(pt, refresh);
	}

	@Override
	public Point logicToPage(FloatPoint docPt) {
		return mFixedTypePageViewImp.logicToPage(docPt);
	}

	@Override
	protected int getHorizontalBlankLength() {
		// No blank padding is reported on either axis for this view.
		return 0;
	}

	@Override
	protected int getVerticalBlankLength() {
		return 0;
	}


	@Override
	public void setMargin(int left, int right, int top, int bottom) {
		super.setMargin(left, right, top, bottom);
	}

	@Override
	public boolean updateScales() {
		return mFixedTypePageViewImp.updateScales();
	}
	
	public float getFitWidthScale() {		
		return mFixedTypePageViewImp.getFitWidthScale();
	}	
	
	public void setLeftMargin(int left, boolean updateWidth) {		
	}
	public void setRightMargin(int right, boolean updateWidth) {
	}
	public void setTopMargin(int top, boolean updateHeight) {
	}
	public void setBottomMargin(int bottom, boolean updateHeight) {
	}


	public int getLeftMargin() {
		return 0;
	}
	public int getRightMargin() {
		return 0;
	}
	public int getTopMargin() {
		return 0;
	}
	public int getBottomMargin() {
		return 0;
	}

	public boolean getGotoPageState() {	
		return mFixedTypePageViewImp.getGotoPageState();
	}

	public int getCurPageNo() {
		// Narrows the delegate's long page number to int with a plain cast, so a value above
		// Integer.MAX_VALUE would wrap.
		return (int)mFixedTypePageViewImp.getCurPage();
	}

	@Override
	public float getCurScale() {
		return mFixedTypePageViewImp.getCurScale();
	}

	@Override
	public CEBXDocWrapper getDocWrapper() {
		return mDocWrapper;
	}

	public boolean haveSameCoordsSystems() {
		// Logical and client coordinates are reported as different systems here, so callers must
		// convert through logicToClient and clientToLogic.
		return false;
	}

	@Override
	public boolean getRightBottomPoint(FloatPoint dest) {
		CommonRect pageRect = new CommonRect();
		// Reads the content box of the current page; if that fails, dest is left untouched and
		// false is returned.
		if( !mFixedTypePageViewImp.getPageBox(getCurPage(), PageRender.PAGEBOXTYPE_CONTENTBOX, pageRect) ) {
			return false;
		}
		
		// Bottom-right corner in logical page units, e.g. a content box of left 10, top 20, right
		// 500, bottom 700 gives (500, 700).
		dest.x = pageRect.right;
		dest.y = pageRect.bottom;
		
		return true;
	}

	@Override
	public boolean getLeftTopPoint(FloatPoint dest) {
		CommonRect pageRect = new CommonRect();
		if( !mFixedTypePageViewImp.getPageBox(getCurPage(), PageRender.PAGEBOXTYPE_CONTENTBOX, pageRect) ) {
			return false;
		}
		
		// Top-left corner of the same content box, e.g. (10, 20) for the box above.
		dest.x = pageRect.left;
		dest.y = pageRect.top;
		
		return true;
	}

	@Override
	public boolean getOffsetFromClientToImage(Offset dest) {
		return mFixedTypePageViewImp.getOffsetFromClientToImage(dest);
	}
}
