/*
 * Shows a fixed-layout CEBX page in a view that supports page animations, handing almost all
 * paging, zoom, offset and coordinate conversion to a FixedTypePageView4Animation built over a
 * CEBXPageRender of the same document. Drawing reads the activity's PageDatasDeal: onDraw centers
 * and clips a content area, then paints a blurred and a sharp bitmap with their own matrices.
 * Reading data is painted through a ReadingDataUIMgr4Fixedflow, either straight into the page
 * bitmap after gotoPage or onto a selection canvas. The page bitmap must be supplied through
 * setPageData before drawing, since onDraw, drawReadingDatas and drawVideoImage all read it.
 * Margins and blank lengths are fixed at zero.
 */
package com.galvovex.apabi.reader.view.cebx;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.galvovex.apabi.domain.FloatPoint;
import com.galvovex.apabi.domain.ImageAndCommonRectFromVideoInfo;
import com.galvovex.apabi.domain.Size;
import com.galvovex.apabi.domain.doc.cebx.CEBXPageRender;
import com.galvovex.apabi.domain.settings.SettingsBaseInfo;
import com.galvovex.apabi.domain.settings.SettingsInfo;
import com.galvovex.apabi.reader.view.CustomViewConfig;
import com.galvovex.apabi.reader.view.FixedTypePageView4Animation;
import com.galvovex.apabi.reader.view.PageView;
import com.galvovex.apabi.reader.view.ReadingViewActivity;
import com.galvovex.apabi.reader.view.ReadingViewHandler;
import com.galvovex.apabi.reader.view.ViewExtraDrawer;
import com.galvovex.apabi.reader.view.cebx.readingdata.ReadingDataUIMgr4Fixedflow;
import com.galvovex.apabi.reader.view.common.Offset;
import com.galvovex.apabi.reader.view.common.ZoomTypeCorrectionInfo;
import com.galvovex.apabi.reader.view.memory.ViewMemHolder;
import com.galvovex.apabi.reader.view.readingdata.ReadingDataUIMgr;
import com.galvovex.apabi.reader.view.render.PageDatasDeal;
import com.galvovex.apabi.reader.view.volume.VolumeView;
import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

/**
 * Keeps little state of its own: scale, offsets, page number and view box all live in
 * mFixedTypePageViewImp, so getters and setters here read and write the delegate.
 */
public class CEBXFixedView4Animation extends CEBXFixedViewParent implements
		FixedflowRender {
	/**
	 * Built with this view as its render; it is only initialized when getReadingDataUIMgr is
	 * called, and that happens again on each call.
	 */
	private ReadingDataUIMgr4Fixedflow mReadingDataUIMgr = null;
	/**
	 * Delegate that owns paging, zoom and offset state; every scale or offset query here reads
	 * from it.
	 */
	private FixedTypePageView4Animation mFixedTypePageViewImp = null;

	public CEBXFixedView4Animation(Context context, CEBXDocWrapper docWrapper, long pageCount,
			VolumeView volume, int viewWidth, int viewHeight, CustomViewConfig customConfig) {
		super(context, docWrapper, pageCount, viewWidth, viewHeight, customConfig);
		mReadingDataUIMgr = new ReadingDataUIMgr4Fixedflow(context, this);
		
		mFixedTypePageViewImp = new FixedTypePageView4Animation(context, new CEBXPageRender(docWrapper), pageCount, viewWidth, viewHeight, customConfig, false);

		mVolumeView = volume;
	}

	/**
	 * Keeps the bitmap in the inherited field as well as in the delegate, because
	 * getPageBitmapData returns the field, not the delegate's copy.
	 */
	public void setPageData(Bitmap pageData) {
		mPageData = pageData;
		mFixedTypePageViewImp.setPageData(pageData);
	}

	public void setMemHolder(ViewMemHolder memHolder) {
		// Logs and returns rather than forwarding, so a missing delegate does not throw here.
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
	
	public boolean isPendingState()
	{
		return mFixedTypePageViewImp.isPendingState();
	}
	
	public void setPendingState()
	{
		mFixedTypePageViewImp.setPendingState();
	}
	
	public void clearPendingState()
	{
		mFixedTypePageViewImp.clearPendingState();
	}

	/**
	 * Returns null when initialize fails, so callers must check before using the manager.
	 */
	public ReadingDataUIMgr getReadingDataUIMgr() {
		if (!mReadingDataUIMgr.initialize(this, mFixedTypePageViewImp))
			return null;
		return mReadingDataUIMgr;
	}
	
	public int getViewType() {
		return 1;
	}

	public long getCurPage() {
		return mFixedTypePageViewImp.getCurPage();
	}

	/**
	 * Tells the reading-data manager that the layout changed, so its marks line up with the new
	 * page.
	 */
	public void setCurPage(long curPage) {
		mFixedTypePageViewImp.setCurPage(curPage);
		mReadingDataUIMgr.onLayoutChanged();
	}

	public float getScale() {
		return mFixedTypePageViewImp.getScale();
	}

	public boolean isMaxScale() {
		return mFixedTypePageViewImp.isMaxScale();
	}

	public boolean isMinScale() {
		return mFixedTypePageViewImp.isMinScale();
	}

	public float getMaxScale() {
		return mFixedTypePageViewImp.getMaxScale();
	}

	public float getMinScale() {
		return mFixedTypePageViewImp.getMinScale();
	}

	public void adjustZoomFactorToValidRange() {
		mFixedTypePageViewImp.adjustZoomFactorToValidRange();
	}

	public boolean setScale(float scale) {

		return mFixedTypePageViewImp.setScale(scale);
	}

	public int getZoomType() {
		return mFixedTypePageViewImp.getZoomType();
	}

	public void setZoomType(int zoomType) {
		setZoomType(zoomType, false);
	}

	public void setZoomType(int zoomType, boolean doCorrection) {
		mFixedTypePageViewImp.setZoomType(zoomType, doCorrection);
	}

	public void setZoomTypeWichCorrection(int zoomType,
			ZoomTypeCorrectionInfo dest) {
		mFixedTypePageViewImp.setZoomTypeWichCorrection(zoomType, dest);
	}

	public boolean correctZoomType(ZoomTypeCorrectionInfo dest) {
		return mFixedTypePageViewImp.correctZoomType(dest);
	}

	public float getOffsetX() {
		return mFixedTypePageViewImp.getOffsetX();
	}

	public void setOffsetX(float offsetX) {
		mFixedTypePageViewImp.setOffsetX(offsetX);
	}

	public float getOffsetY() {
		return mFixedTypePageViewImp.getOffsetY();
	}

	public void setOffsetY(float offsetY) {
		mFixedTypePageViewImp.setOffsetY(offsetY);
	}

	public int getPageViewWidth() {
		return mFixedTypePageViewImp.getPageViewWidth();
	}

	public int getPageViewHeight() {
		return mFixedTypePageViewImp.getPageViewHeight();
	}

	public void setPageViewHeight(int height) {
		mFixedTypePageViewImp.setPageViewHeight(height);
	}

	public void setPageViewWidth(int width) {
		mFixedTypePageViewImp.setPageViewWidth(width);
	}

	public void cloneContent(PageView other) {
		ReaderLog.e("CEBXFixedView", "not implemented");
	}

	public boolean isBeginReached() {
		return mFixedTypePageViewImp.isBeginReached();
	}

	public boolean isEndReached() {
		return mFixedTypePageViewImp.isEndReached();
	}

	/**
	 * After the delegate turns the page, its new bitmap is shown with setImageBitmap; the order
	 * matters because getPageData is read only after the turn.
	 */
	public void prevPage(boolean mRstoreKernelPosition) {
		mFixedTypePageViewImp.prevPage(mRstoreKernelPosition);
		setImageBitmap(mFixedTypePageViewImp.getPageData());
	}

	public void nextPage(boolean mRstoreKernelPosition) {
		mFixedTypePageViewImp.nextPage(mRstoreKernelPosition);
		setImageBitmap(mFixedTypePageViewImp.getPageData());
	}

	public boolean flipScreen(int direction,
			boolean moveToPrevPageIfSideReached) {
		return mFixedTypePageViewImp.flipScreen(direction,
				moveToPrevPageIfSideReached);
	}

	public boolean isSideReached(int sideType) {
		return mFixedTypePageViewImp.isSideReached(sideType);
	}

	/**
	 * Stores the number in the inherited mPageNum, moves the delegate, then paints reading data
	 * into the new page bitmap.
	 */
	public void gotoPage(long pageNum) {
		mPageNum = pageNum;
		mFixedTypePageViewImp.gotoPage(pageNum);
		drawReadingDatas();
	}
	
	public void onPageZoomOut()
    {
        mFixedTypePageViewImp.onPageZoomOut();
    }
    
    public void onPageZoomIn()
    {
        mFixedTypePageViewImp.onPageZoomIn();
    }
    
    public void OnFontChanged()
    {
    	mFixedTypePageViewImp.OnFontChanged();
    }

	public boolean drawCurPage(boolean bHistory, boolean bInvalidate,
			boolean bPrompt) {
		// Only the delegate's result is passed on; nothing else is drawn here.
		boolean result = mFixedTypePageViewImp.drawCurPage(bHistory,
				bInvalidate, bPrompt);
		if (!result)
			return false;

		return true;
	}
	/**
	 * Content size cached by getContentWH; it stays at -1 until first computed, which the
	 * volume-animation check in getContentWH relies on.
	 */
	private int mContentHeight = -1;
	private int mContentWidth = -1;
	@Override
	protected void onDraw(Canvas canvas) {

		// Centers the content in the view: for a 1080x1920 view with 1000x1800 content the canvas
		// moves by (40, 60) and is clipped to 1000x1800; integer division drops odd half-pixels.
		canvas.save();
		getContentWH();
		canvas.translate((mViewWidth - mContentWidth)/2, (mViewHeight - mContentHeight)/2);
		canvas.clipRect(0, 0, mContentWidth, mContentHeight);
		
		// Drawing is bounded by the clip set above, and save/restore keep the shift and clip out
		// of later drawing.
		drawFixedZoomInedPage(canvas);

		canvas.restore();
	}
	
	/**
	 * Requires the context to be a ReadingViewActivity; draws nothing without a page bitmap or
	 * page data, otherwise paints the blurred bitmap first and the sharp bitmap over it.
	 */
	private void drawFixedZoomInedPage(Canvas canvas) {
		PageDatasDeal pageDatas = ((ReadingViewActivity)getContext()).getPageDatas();
		if(getPageBitmapData() == null || pageDatas == null)
			return;
		if (pageDatas.mFuzzyBitmap != null) {
			canvas.drawBitmap(pageDatas.mFuzzyBitmap, pageDatas.mFuzzyMatrix,
					null);
		}
		canvas.drawBitmap(getPageBitmapData(), pageDatas.mClearMatrix, null);
	}
	
	// Content size is the page view size, capped by the view size.
	private void getContentWH()
	{
		// Without page data or a current page, the whole view size is used as content size.
		PageDatasDeal pageDatas = ((ReadingViewActivity)getContext()).getPageDatas();;
		if(pageDatas == null || pageDatas.mCurPage == null)
		{
			mContentHeight = mViewHeight;
			mContentWidth = mViewWidth;
			return;
		}
		// Side effect: pushes the current page's scale into the delegate on every content-size
		// calculation, including each onDraw.
		setScale(pageDatas.mCurPage.getScale());
		// Under the volume animation the full view size is used, but only once a size was cached
		// earlier; the first call still computes the capped size below.
		if (SettingsInfo.getInstance().getCommonSettings().getPageAnimation() == SettingsBaseInfo.ANIMATION_VOLUME && (mContentHeight > 0|| mContentWidth > 0))
		{
			mContentHeight = mViewHeight;
			mContentWidth = mViewWidth;
			return;
		}
		// Takes the smaller of view and page-view size: a 1920 view height with a 1500 page-view
		// height gives 1500, a 1200 page-view height gives 1200.
		if(mViewHeight > pageDatas.getPageViewHeight())
			mContentHeight = pageDatas.getPageViewHeight();
		else
			mContentHeight = mViewHeight;
		if(mViewWidth > pageDatas.getPageViewWidth())
			mContentWidth = pageDatas.getPageViewWidth();
		else
			mContentWidth = mViewWidth;
		// A nonpositive size from PageDatasDeal would have been copied above, so it is replaced
		// here by the current page's own size, again capped by the view.
		if(pageDatas.getPageViewHeight() <= 0)
		{
			if(mViewHeight > pageDatas.mCurPage.getPageViewHeight())
				mContentHeight = pageDatas.mCurPage.getPageViewHeight();
			else
				mContentHeight = mViewHeight;
		}
		if(pageDatas.getPageViewWidth() <= 0)
		{
			if(mViewWidth > pageDatas.mCurPage.getPageViewWidth())
				mContentWidth = pageDatas.mCurPage.getPageViewWidth();
			else
				mContentWidth = mViewWidth;
		}
	}

	/**
	 * Draws in two passes: the delegate's selection first, then the reading data, each between
	 * save and restore so a translation from one does not leak into the other.
	 */
	public void drawSelectContent(Canvas canvas) {
		canvas.save();
		
		// Under the volume animation the selection is shifted by the negative page offsets,
		// matching how drawReadingDatas places reading data.
		if (SettingsInfo.getInstance().getCommonSettings().getPageAnimation() == SettingsBaseInfo.ANIMATION_VOLUME)
		{
			translateCanvasBySize(canvas);
		}
		mFixedTypePageViewImp.drawSelectContent(canvas);
		canvas.restore();
		
		if (mReadingDataUIMgr != null)
		{
			// Refreshes the cached content size before reading data is drawn, which also updates
			// the delegate's scale.
			getContentWH();
			canvas.save();

			if (SettingsInfo.getInstance().getCommonSettings().getPageAnimation() == SettingsBaseInfo.ANIMATION_VOLUME)
			{
				translateCanvasBySize(canvas);
			}
		}
		mReadingDataUIMgr.drawSelectContent(canvas, this);
		canvas.restore();
	}

	public ReadingViewHandler.MovableState checkMovable(int dx, int dy) {
		return mFixedTypePageViewImp.checkMovable(dx, dy);
	}

	public boolean movePage(int dx, int dy) {
		return mFixedTypePageViewImp.movePage(dx, dy);
	}
	/**
	 * Paints reading data directly into the page bitmap, so it stays part of the page image;
	 * skipped when the bitmap is missing or recycled.
	 */
	private void drawReadingDatas() {
		if (getPageBitmapData() == null || getPageBitmapData().isRecycled())
			return;
		Canvas canvas = new Canvas(getPageBitmapData());
		canvas.save();
		translateCanvasBySize(canvas);
		if (mReadingDataUIMgr != null) {
			mReadingDataUIMgr.draw(canvas, this);
		}
		canvas.restore();
	}

	public void setContentBox(boolean isContentBox) {
		mFixedTypePageViewImp.setContentBox(isContentBox);
	}

	public boolean getContentBox() {
		return mFixedTypePageViewImp.getContentBox();
	}

	public android.graphics.Rect logicToClient(CommonRect docRect) {
		return mFixedTypePageViewImp.logicToClient(docRect);
	}
	
	public android.graphics.Rect VideoImageLogicToClient(CommonRect docRect) {
		return mFixedTypePageViewImp.VideoImageLogicToClient(docRect);
	}

	public CommonRect clientToLogic(android.graphics.Rect clientRt) {
		return mFixedTypePageViewImp.clientToLogic(clientRt);
	}

	public android.graphics.Point logicToClient(FloatPoint pt) {
		return mFixedTypePageViewImp.logicToClient(pt);
	}

	/**
	 * Uses the same conversion as logicToClient; this view reports all margins as zero.
	 */
	public android.graphics.Point logicToClientNoMargin(FloatPoint pt) {
		return mFixedTypePageViewImp.logicToClient(pt);
	}

	public int logicToClient(float docLen) {
		return mFixedTypePageViewImp.logicToClient(docLen);
	}

	public FloatPoint clientToLogic(android.graphics.Point pt) {
		return mFixedTypePageViewImp.clientToLogic(pt);
	}

	public int pageToLogic(int length) {
		return mFixedTypePageViewImp.pageToLogic(length);
	}

	public CommonRect pageToLogic(android.graphics.Rect pageRect) {
		return mFixedTypePageViewImp.pageToLogic(pageRect);
	}

	public void zeroOffsets() {
		mFixedTypePageViewImp.zeroOffsets();
	}

	public boolean updateOffsetWhenCenteredAs(android.graphics.Point pt,
			boolean refresh) {
		return mFixedTypePageViewImp.updateOffsetWhenCenteredAs(pt, refresh);
	}

	public android.graphics.Point logicToPage(FloatPoint docPt) {
		return mFixedTypePageViewImp.logicToPage(docPt);
	}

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

	/**
	 * Narrows the delegate's long page number to int.
	 */
	public int getCurPageNo() {
		return (int) mFixedTypePageViewImp.getCurPage();
	}

	public float getCurScale() {
		return mFixedTypePageViewImp.getCurScale();
	}

	public CEBXDocWrapper getDocWrapper() {
		return mDocWrapper;
	}

	/**
	 * Asks the delegate for the current page box with type 2; on failure returns false and leaves
	 * dest unchanged.
	 */
	public boolean getRightBottomPoint(FloatPoint dest) {
		CommonRect pageRect = new CommonRect();
		if (!mFixedTypePageViewImp.getPageBox(getCurPage(),
				2, pageRect)) {
			return false;
		}
		dest.x = pageRect.right;
		dest.y = pageRect.bottom;

		return true;
	}

	/**
	 * Same page box as getRightBottomPoint, taking the top-left corner instead.
	 */
	public boolean getLeftTopPoint(FloatPoint dest) {
		CommonRect pageRect = new CommonRect();
		if (!mFixedTypePageViewImp.getPageBox(getCurPage(),
				2, pageRect)) {
			return false;
		}
		dest.x = pageRect.left;
		dest.y = pageRect.top;
		return true;
	}

	/**
	 * Blank lengths and margins below are fixed at zero, and the margin setters ignore their
	 * arguments.
	 */
	protected int getHorizontalBlankLength() {
		return 0;
	}

	protected int getVerticalBlankLength() {
		return 0;
	}

	public void setMargin(int left, int right, int top, int bottom) {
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

	/**
	 * Always reports that client and document coordinates differ, so callers convert between them.
	 */
	public boolean haveSameCoordsSystems() {
		return false;
	}

	public boolean getOffsetFromClientToImage(Offset dest) {
		return mFixedTypePageViewImp.getOffsetFromClientToImage(dest);
	}

	public void destroy() {
		super.destroy();
	}

	public Bitmap getPageBitmapData() {
		return mPageData;
	}

	/**
	 * Reads the current page's size directly, without the null checks or view-size capping of
	 * getContentWH.
	 */
	public int getContentWidth() {
		PageDatasDeal pageDatas = ((ReadingViewActivity)getContext()).getPageDatas();;
		return pageDatas.mCurPage.getPageViewWidth();
	}

	public int getContentHeigth() {
		PageDatasDeal pageDatas = ((ReadingViewActivity)getContext()).getPageDatas();;
		return pageDatas.mCurPage.getPageViewHeight();
	}

	/**
	 * Shifts only by negative offsets and ignores positive ones: offsetX -120.7 and offsetY 35
	 * give translate(-120, 0), since the int cast truncates toward zero.
	 */
	public void translateCanvasBySize(Canvas canvas) {
		int offsetx = 0;
		int offsety = 0;
		
		if (getOffsetX() < 0)
		{
			offsetx = (int)getOffsetX();
		}
		if (getOffsetY() < 0)
		{
			offsety = (int)getOffsetY();
		}
		
		
		canvas.translate(offsetx, offsety);
	}
	
	/**
	 * Fetches video posters for the current page and paints each one into the page bitmap,
	 * stretched to fill its client rectangle.
	 */
	public void drawVideoImage()
	{
		CEBXVideoPlayerHandler videoHandler = new CEBXVideoPlayerHandler(getContext());
		videoHandler.getPoster(getDocWrapper(), getCurPageNo());
		ArrayList<ImageAndCommonRectFromVideoInfo> videoArrayList = videoHandler.getVodeoList();
		if (videoArrayList.size() > 0)
		{
			for(int i = 0; i < videoArrayList.size(); i++)
			{
				ImageAndCommonRectFromVideoInfo videoInfo = videoArrayList.get(i);
				CommonRect commonRect = videoInfo.getCommonRect();
				if (commonRect == null)
				{
					// A video without a rect is skipped; later videos are still drawn.
					continue;
				}
				android.graphics.Rect rect = VideoImageLogicToClient(commonRect);
				Bitmap videoBitmap = videoInfo.getVideoBitmap();
				// A new Canvas for each video keeps one video's translate and scale from adding to
				// the next.
				Canvas canvas = new Canvas(getPageBitmapData());
				// Scales are computed separately, so the aspect ratio is not kept: a 300x200
				// rectangle with a 600x600 poster gives 0.5 by about 0.33.
				float wScale = getVideoWScale(videoBitmap, rect);
				float hScale = getVideoHScale(videoBitmap, rect);
				
				canvas.translate(rect.left , rect.top);
				canvas.scale(wScale, hScale);
				
				canvas.drawBitmap(videoBitmap, 0, 0, new Paint());
			}
		}
	}
	
	/**
	 * Width ratio of target rectangle to bitmap, for example 300 / 600 = 0.5.
	 */
	public float getVideoWScale(Bitmap bitmap, android.graphics.Rect rect)
	{
		return (float)(rect.right - rect.left) / (float)(bitmap.getWidth());
	}
	
	/**
	 * Height ratio of target rectangle to bitmap, for example 200 / 400 = 0.5.
	 */
	public float getVideoHScale(Bitmap bitmap, android.graphics.Rect rect)
	{
		return (float)(rect.bottom - rect.top) / (float)(bitmap.getHeight());
	}

	@Override
	public boolean getMaxPageRect(android.graphics.Rect rect) {
		// Forwarded to the delegate, which fills the passed rectangle and reports success.
		return mFixedTypePageViewImp.getMaxPageRect(rect);
	}

	@Override
	public void setIsMinPage(boolean isMinPage) {
		mFixedTypePageViewImp.setIsMinPage(isMinPage);
	}
}
