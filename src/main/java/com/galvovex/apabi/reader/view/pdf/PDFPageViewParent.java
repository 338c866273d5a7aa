/*
 * Presents a PDF page inside the reader's PageView hierarchy by forwarding nearly every call to
 * the FixedTypePageView held in mFixedTypePageViewImp: paging, zoom, offsets, pending state,
 * coordinate conversion and drawing. The wrapper adds only view-level behaviour. After page
 * changes, zoom steps, page moves and a successful draw that asks for it, it calls invalidate() so
 * Android schedules a repaint. The implementation field starts as null and the constructor passes
 * only page count and viewport size to PageView, so the field has to be set before any forwarded
 * method runs. Only setMemHolder checks it for null.
 */
package com.galvovex.apabi.reader.view.pdf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.galvovex.apabi.domain.FloatPoint;
import com.galvovex.apabi.domain.Size;
import com.galvovex.apabi.domain.doc.PageRender;
import com.galvovex.apabi.reader.view.CustomViewConfig;
import com.galvovex.apabi.reader.view.FixedTypePageView;
import com.galvovex.apabi.reader.view.PageView;
import com.galvovex.apabi.reader.view.ReadingViewHandler;
import com.galvovex.apabi.reader.view.ViewExtraDrawer;
import com.galvovex.apabi.reader.view.common.Offset;
import com.galvovex.apabi.reader.view.common.ZoomTypeCorrectionInfo;
import com.galvovex.apabi.reader.view.memory.ViewMemHolder;
import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.commondef.CommonRect;
import com.galvovex.pdfkit.PDFDocWrapper;

public class PDFPageViewParent extends PageView 
{
	
    /**
     * Object that carries out all page logic; every delegating method reads through it, so its
     * current page, scale and offsets are this view's state.
     */
    protected FixedTypePageView mFixedTypePageViewImp = null;	// 内部实现

    public PDFPageViewParent(Context context, PDFDocWrapper docWrapper, long pageCount,  int viewWidth, int viewHeight, CustomViewConfig customConfig) 
	{
		super(context, pageCount, viewWidth, viewHeight);
	}
	

	@Override
	public void setMemHolder(ViewMemHolder memHolder) 
	{
		// Without an implementation the memory holder cannot be handed on, so the call is logged
		// as an error and dropped instead of throwing.
		if ( mFixedTypePageViewImp == null) 
		{
			ReaderLog.e("PDFPageView", "Illegal state.");
			return;
		}
		
		mFixedTypePageViewImp.setMemHolder(memHolder);
	}
	
    /* (non-Javadoc)
	 * @see com.galvovex.apabi.reader.view.PageView#getPageRender()
	 */
	@Override
	public PageRender getPageRender() 
	{
		return mFixedTypePageViewImp.getPageRender();
	}

	@Override
	public void setExtraDrawer(final ViewExtraDrawer extraDrawer) 
	{
		mFixedTypePageViewImp.setExtraDrawer(extraDrawer);
		
	}

	@Override
	public void setViewBox(int viewWidth, int viewHeight) 
	{
		mFixedTypePageViewImp.setViewBox(viewWidth, viewHeight);
	}
	
	@Override
	public Size getViewBox() 
	{
		return mFixedTypePageViewImp.getViewBox();
	}
	
	/* (non-Javadoc)
	 * @see com.galvovex.apabi.reader.view.PageView#isPendingState()
	 */
	@Override
	public boolean isPendingState() 
	{
		return mFixedTypePageViewImp.isPendingState();
	}

	/* (non-Javadoc)
	 * @see com.galvovex.apabi.reader.view.PageView#setPendingState()
	 */
	@Override
	public void setPendingState() 
	{
		mFixedTypePageViewImp.setPendingState();
	}

	/* (non-Javadoc)
	 * @see com.galvovex.apabi.reader.view.PageView#clearPendingState()
	 */
	@Override
	public void clearPendingState() 
	{
		mFixedTypePageViewImp.clearPendingState();
	}

	@Override
	public int getViewType() 
	{
		return 1;
	}
	
	@Override
	public long getCurPage() 
	{
		return mFixedTypePageViewImp.getCurPage();
	}

	@Override
	public void setCurPage(long curPage) 
	{
		mFixedTypePageViewImp.setCurPage(curPage);
	}
	
	// 返回放大因子
	@Override
	public float getScale() 
	{
		return mFixedTypePageViewImp.getScale();
	}

	// 是否已经最大
	@Override
	public boolean isMaxScale()
	{
		return mFixedTypePageViewImp.isMaxScale();
	}
	
	// 是否已经最小
	@Override
	public boolean isMinScale() 
	{
		return mFixedTypePageViewImp.isMinScale();
	}
	
	// 返回最大放大因子
	@Override
    public float getMaxScale() 
	{
		return mFixedTypePageViewImp.getMaxScale();
	}

	// 返回最小放大因子
	@Override
    public float getMinScale() 
	{
		return mFixedTypePageViewImp.getMinScale();
	}
	
	@Override
	public void adjustZoomFactorToValidRange() 
	{
		mFixedTypePageViewImp.adjustZoomFactorToValidRange();
	}
	@Override
	public boolean setScale(float scale) 
	{
		return mFixedTypePageViewImp.setScale(scale);
	}
	
	@Override
	public int getZoomType() 
	{
		return mFixedTypePageViewImp.getZoomType();
	}

	
	@Override
    public void setZoomType(int type) 
	{
		// The one-argument interface form always forwards doCorrection as false, so a zoom type
		// set through PageView is applied without correction unless the two-argument overload is
		// called directly.
		setZoomType(type, false);		
	}

	public void setZoomType(int type, boolean doCorrection) 
	{
		mFixedTypePageViewImp.setZoomType(type, doCorrection);
		
	}

	public void setZoomTypeWichCorrection(int type,  ZoomTypeCorrectionInfo dest) 
	{
		// dest is passed through unchanged; what gets written into it is decided by the
		// implementation.
		mFixedTypePageViewImp.setZoomTypeWichCorrection(type, dest);
	}

	@Override
	public boolean correctZoomType(ZoomTypeCorrectionInfo dest) 
	{
		return mFixedTypePageViewImp.correctZoomType(dest);
	}
	

	// 返回页面左下角相对到视口左下角的偏移坐标X。
	@Override
	public float getOffsetX() 
	{
		return mFixedTypePageViewImp.getOffsetX();
	}
	
	@Override
	public void setOffsetX(float offsetX)
	{
		mFixedTypePageViewImp.setOffsetX(offsetX);
	}

	// 返回页面左下角相对到视口左下角的偏移坐标Y。
	@Override
	public float getOffsetY() 
	{
		return mFixedTypePageViewImp.getOffsetY();
	}
	
	
	@Override
	public void setOffsetY(float offsetY) 
	{
		mFixedTypePageViewImp.setOffsetY(offsetY);
	}

	@Override
	public void cloneContent(PageView other) 
	{
		ReaderLog.e("PDFFixedView", "not implemented");
	}

	/**
	 * 
	 * 判断是否是首页
	 */
	@Override
	public boolean isBegin() 
	{
		return mFixedTypePageViewImp.isBegin();
	}
	/**
	 * 
	 * 判断是否是尾页
	 */
	@Override 
	public boolean isEnd() 
	{
		return mFixedTypePageViewImp.isEnd();
	}
	
	/**
	 * 上一页。
	 */
	@Override
	public void prevPage(boolean mRstoreKernelPosition)
	{
		mFixedTypePageViewImp.prevPage(mRstoreKernelPosition);
		// Repaint after the implementation changes page; otherwise the previous page would stay on
		// screen until some other invalidation.
		invalidate();
	}
	@Override
	public void nextPage(boolean mRstoreKernelPosition)
	{
		mFixedTypePageViewImp.nextPage(mRstoreKernelPosition);
		invalidate();
	}
	
    public boolean flipScreen(int direction, boolean moveToPrevPageIfSideReached)
    {
        // Unlike prevPage and nextPage, this returns the implementation's result without
        // invalidating, so a caller that moves the screen this way must trigger the redraw itself.
        return mFixedTypePageViewImp.flipScreen(direction, moveToPrevPageIfSideReached);
    }
    
    public boolean isSideReached(int sideType) {
        return mFixedTypePageViewImp.isSideReached(sideType);
    }
	
	
	@Override
	public void gotoPage(long pageNum)
	{
		mFixedTypePageViewImp.gotoPage(pageNum);		
		// Jumping to a page also changes the visible content, so the view is invalidated right
		// after the implementation moves.
		invalidate();
	}

	@Override
	public void onPageZoomOut()
	{
		// Zoom steps alter scale and therefore what is visible; each one is followed by an
		// invalidate so the new scale is painted.
		mFixedTypePageViewImp.onPageZoomOut();
		invalidate();
	}

	@Override
	public void onPageZoomIn()
	{
		mFixedTypePageViewImp.onPageZoomIn();
		invalidate();
	}
	@Override
	public boolean drawCurPage(boolean bHistory, boolean bInvalidate, boolean bPrompt)
	{
		// A failed draw returns false at once and skips invalidation; on success the view is
		// repainted only when bInvalidate is true, so drawCurPage(false, false, false) succeeding
		// leaves repainting to the caller.
		if (!mFixedTypePageViewImp.drawCurPage(bHistory, bInvalidate, bPrompt))
		{
			return false;
		}
		
		if (bInvalidate) {
			invalidate();
		}

		return true;
		
	}

    @Override
    protected void onDraw(Canvas canvas) 
    {
        super.onDraw(canvas);
    
    }
    

	@Override
	public ReadingViewHandler.MovableState checkMovable(int dx, int dy) {
		return mFixedTypePageViewImp.checkMovable(dx, dy);
	}
	
	
	@Override
	public boolean movePage(int dx, int dy) 
	{
		boolean ret = false;
		// The view is invalidated whether or not the move succeeded, and the implementation's
		// result is returned only after that.
		ret = mFixedTypePageViewImp.movePage(dx, dy);
		invalidate();
		return ret;
	}
		
	@Override
	public void setContentBox(boolean isContentBox) 
	{
		mFixedTypePageViewImp.setContentBox(isContentBox);
	}

	@Override
	public boolean getContentBox() 
	{
		return mFixedTypePageViewImp.getContentBox();
	}

	@Override
	public Rect logicToClient(CommonRect docRect) {
		// Every conversion between logical, page and client coordinates is answered by the
		// implementation from its own state; this class keeps no mapping of its own.
		return mFixedTypePageViewImp.logicToClient(docRect);
	}

	@Override
	public CommonRect clientToLogic(Rect clientRt) 
	{
		return mFixedTypePageViewImp.clientToLogic(clientRt);
	}

	@Override
	public Point logicToClient(FloatPoint docPt) 
	{
		return mFixedTypePageViewImp.logicToClient(docPt);
	}
	
	@Override
	public int logicToClient(float docLen) 
	{
		return mFixedTypePageViewImp.logicToClient(docLen);
	}

	
	@Override
	public FloatPoint clientToLogic(Point clientPt) 
	{
		return mFixedTypePageViewImp.clientToLogic(clientPt);
	}
	
	public int pageToLogic(int length) 
	{
		return mFixedTypePageViewImp.pageToLogic(length);
	}

	public CommonRect pageToLogic(Rect pageRect) 
	{
		return mFixedTypePageViewImp.pageToLogic(pageRect);
	}

	@Override
	public void zeroOffsets() 
	{	
		mFixedTypePageViewImp.zeroOffsets();
	}

	@Override
	public boolean updateOffsetWhenCenteredAs(Point clientPt, boolean isCentered) 
	{	
		return mFixedTypePageViewImp.updateOffsetWhenCenteredAs(clientPt, isCentered);
	}

	@Override
	public Point logicToPage(FloatPoint docPt) 
	{
		return mFixedTypePageViewImp.logicToPage(docPt);
	}
	
	@Override
	public boolean updateScales() 
	{	
		return mFixedTypePageViewImp.updateScales();
	}
	
	public float getFitWidthScale()
	{
		return mFixedTypePageViewImp.getFitWidthScale();
	}
	
	@Override
	public boolean getGotoPageState() 
	{
		return mFixedTypePageViewImp.getGotoPageState();
	}
	
	// 实现相关的接口
	@Override
	public boolean haveSameCoordsSystems() 
	{
		// Always false: this view does not treat client and logical coordinates as one system,
		// which is why the conversion methods above exist.
		return false;
	}

	@Override
	public boolean getOffsetFromClientToImage(Offset dest) 
	{
		// Returns the implementation's success flag; the offset itself is written into dest.
		return mFixedTypePageViewImp.getOffsetFromClientToImage(dest);
	}
	
}
