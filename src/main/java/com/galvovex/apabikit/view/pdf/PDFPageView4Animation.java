/*
 * PDF page view for animated page turning that hands paging, zoom, offset and coordinate-mapping
 * calls to a FixedTypePageView4Animation built over its own PDFPageRender. onDraw centres a clip
 * box whose size is the smaller of the view size and the shared page data's page view size. Inside
 * that box it paints the page data's mFuzzyBitmap with mFuzzyMatrix, then this view's page bitmap
 * with mClearMatrix. drawSelectContent paints the delegate's selection and then the reading-data
 * overlay. When the volume animation is active, each of these layers is first shifted by the
 * negative offsets.
 */
package com.galvovex.apabikit.view.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.domain.Size;
import com.galvovex.apabikit.domain.doc.PageRender;
import com.galvovex.apabikit.domain.doc.pdf.PDFPageRender;
import com.galvovex.apabikit.domain.settings.SettingsBaseInfo;
import com.galvovex.apabikit.domain.settings.SettingsInfo;
import com.galvovex.apabikit.readingdata.ReadingDataUIMgr;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.CustomViewConfig;
import com.galvovex.apabikit.view.FixedTypePageView4Animation;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.ReadingViewHandler;
import com.galvovex.apabikit.view.ViewExtraDrawer;
import com.galvovex.apabikit.view.cebx.FixedflowRender;
import com.galvovex.apabikit.view.common.Offset;
import com.galvovex.apabikit.view.common.ZoomTypeCorrectionInfo;
import com.galvovex.apabikit.view.pdf.readingdata.PDFReadingDataUIMgr;
import com.galvovex.apabikit.view.render.PageDatasDeal;
import com.galvovex.apabikit.view.volume.VolumeView;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.commondef.CommonRect;
import com.galvovex.pdfkit.PDFDocWrapper;

public class PDFPageView4Animation extends PDFPageViewParent implements FixedflowRender{
	
	/**
	 * Holds the page, zoom and offset state that most overrides read and change.
	 */
	private FixedTypePageView4Animation mFixedTypePageViewImp = null;
	/**
	 * Set up with this view in the constructor; getReadingDataUIMgr initializes it against the
	 * delegate on every call.
	 */
	private PDFReadingDataUIMgr mReadingDataUIMgr = null;

	/**
	 * Clip box size, recomputed by getContentWH in onDraw and drawSelectContent; it is 0 until the
	 * first computation.
	 */
	int mContentHeight = 0;
	int mContentWidth = 0;

	public PDFPageView4Animation(Context context, PDFDocWrapper docWrapper,
			long pageCount, VolumeView volumeView, int viewWidth, int viewHeight,
			CustomViewConfig customConfig) {
		super(context, docWrapper, pageCount, viewWidth, viewHeight,customConfig);
		
		// The delegate gets its own PDFPageRender over the same document, and getPageRender
		// returns that one.
		mFixedTypePageViewImp = new FixedTypePageView4Animation(context, new PDFPageRender(docWrapper), pageCount, viewWidth, viewHeight, customConfig, true);
		mVolumeView = volumeView;
		mReadingDataUIMgr = new PDFReadingDataUIMgr(context, this);
	}
	
	@Override
 	public void setPageData(final Bitmap pageData) {
		// Kept here for onDraw through getPageBitmapData and also handed to the delegate.
		mPageData = pageData;
		mFixedTypePageViewImp.setPageData(pageData);
	}

	@Override
	public PageRender getPageRender() {
		return mFixedTypePageViewImp.getPageRender();
	}

	@Override
	public void setExtraDrawer(ViewExtraDrawer extraDrawer) {
		// The drawer is registered on the delegate, not on this view.
		mFixedTypePageViewImp.setExtraDrawer(extraDrawer);
	}

	@Override
	public void setViewBox(int viewWidth, int viewHeight) {
		mFixedTypePageViewImp.setViewBox(viewWidth, viewHeight);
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
	public int getViewType() {
		// A fixed view type code of 1.
		return 1;
	}

	@Override
	public long getCurPage() {
		return mFixedTypePageViewImp.getCurPage();
	}

	@Override
	public void setCurPage(long curPage) {
		mFixedTypePageViewImp.setCurPage(curPage);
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
		setZoomType(zoomType, false);
	}

	@Override
	public void setZoomType(int zoomType, boolean doCorrection) {
		mFixedTypePageViewImp.setZoomType(zoomType, doCorrection);
	}

	@Override
	public void setZoomTypeWichCorrection(int zoomType,
			ZoomTypeCorrectionInfo dest) {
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
	public void cloneContent(PageView other) {//UNSUPPORTED
		// Only logs; nothing is copied from the other view.
		ReaderLog.e("PDFFixedView", "not implemented");
	}

	@Override
	public boolean isBegin() {
		return mFixedTypePageViewImp.isBegin();
	}

	@Override
	public boolean isEnd() {
		return mFixedTypePageViewImp.isEnd();
	}

	@Override
	public void prevPage(boolean mRstoreKernelPosition) {
		// The delegate changes the page, then invalidate schedules onDraw to show it.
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
	public boolean isSideReached(int sideType) {
		return mFixedTypePageViewImp.isSideReached(sideType);
	}

	@Override
	public void gotoPage(long pageNum) {
		// The target is recorded in the inherited mPageNum before the delegate jumps.
		mPageNum = pageNum;
		mFixedTypePageViewImp.gotoPage(mPageNum);
	}

	@Override
	public void onPageZoomOut() {
		mFixedTypePageViewImp.onPageZoomOut();
	}

	@Override
	public void onPageZoomIn() {
		mFixedTypePageViewImp.onPageZoomIn();
	}

	@Override
	public boolean drawCurPage(boolean bHistory, boolean bInvalidate, 
			boolean bPrompt){
		if(!mFixedTypePageViewImp.drawCurPage(bHistory, bInvalidate, bPrompt))
			return false;
		
		return true;
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Besides the sizes, this copies the current page's scale into the delegate on every
		// frame.
		getContentWH();
		canvas.save();
		// Integer centring: with a 1080x1920 view and a 1080x1500 page view the content box is
		// 1080x1500, so the translation is (0, 210).
		canvas.translate((mViewWidth - mContentWidth)/2, (mViewHeight - mContentHeight)/2);
		// The clip is set after the translation, so both bitmaps are cut to the centred box.
		canvas.clipRect(0, 0, mContentWidth, mContentHeight);
		drawFixedZoomInedPage(canvas);
		
		canvas.restore();
	}
	private void drawFixedZoomInedPage(Canvas canvas){
		PageDatasDeal pageDatas = ReadingViewHandler.getPageDatas();
		if(pageDatas == null){
			return;
		}
		// The mFuzzyBitmap layer is drawn first so that the page bitmap covers it.
		if(pageDatas.mFuzzyBitmap != null){
			canvas.drawBitmap(pageDatas.mFuzzyBitmap, pageDatas.mFuzzyMatrix, null);
		}
		// Skipped when there is no bitmap or it has been recycled; drawing a recycled bitmap
		// throws.
		if(getPageBitmapData() != null && !getPageBitmapData().isRecycled())
			canvas.drawBitmap(getPageBitmapData(), pageDatas.mClearMatrix, null);
	}
	
	private void getContentWH(){
		PageDatasDeal pageDatas = ReadingViewHandler.getPageDatas();
		if(pageDatas != null){
			if(pageDatas.mCurPage != null){
				setScale(pageDatas.mCurPage.getScale());
			}
		}
		// Without page data the content sizes keep their previous values.
		if(pageDatas == null){
			return;
		}
		// Each side takes the smaller of the view and page view sizes: a page view 1500 wide in a
		// 1080-wide view gives a content width of 1080.
		if(mViewHeight > pageDatas.getPageViewHeight()){
			mContentHeight = pageDatas.getPageViewHeight();
		}else{
			mContentHeight = mViewHeight;
		}
		if(mViewWidth > pageDatas.getPageViewWidth()){
			mContentWidth = pageDatas.getPageViewWidth();
		}else{
			mContentWidth = mViewWidth;
		}
	}

	@Override
	public ReadingViewHandler.MovableState checkMovable(int dx, int dy) {
		return mFixedTypePageViewImp.checkMovable(dx, dy);
	}
	
	@Override
	public boolean movePage(int dx, int dy) {
		return mFixedTypePageViewImp.movePage(dx, dy);
	}

	@Override
	public void setContentBox(boolean isContentBox) {
		mFixedTypePageViewImp.setContentBox(isContentBox);
	}

	@Override
	public boolean getContentBox() {
		return mFixedTypePageViewImp.getContentBox();
	}
	
	/**
	 * All the coordinate conversions below use the delegate's scale and offsets.
	 */
	@Override
	public Rect logicToClient(CommonRect docRect) {
		return mFixedTypePageViewImp.logicToClient(docRect);
	}
	
	@Override
	public CommonRect clientToLogic(Rect clientRt) {
		return mFixedTypePageViewImp.clientToLogic(clientRt);
	}
	
	@Override
	public Point logicToClient(FloatPoint pt) {
		return mFixedTypePageViewImp.logicToClient(pt);
	}
	
	@Override
	public int logicToClient(float docLen) {
		return mFixedTypePageViewImp.logicToClient(docLen);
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
	public boolean haveSameCoordsSystems() {
		// Always false for this view.
		return false;
	}
	
	@Override
	public boolean getOffsetFromClientToImage(Offset dest) {
		return mFixedTypePageViewImp.getOffsetFromClientToImage(dest);
	}
	
	@Override
	public void destroy() {
		super.destroy();
	}

	@Override
	public int getPageViewWidth() {
		return mFixedTypePageViewImp.getPageViewWidth();
	}

	
	@Override
	public int getPageViewHeight() {
		return mFixedTypePageViewImp.getPageViewHeight();
	}

	@Override
	public void setPageViewHeight(int height) {
		mFixedTypePageViewImp.setPageViewHeight(height);
	}

	@Override
	public void setPageViewWidth(int width) {
		mFixedTypePageViewImp.setPageViewWidth(width);
	}
	
	@Override
	public Bitmap getPageBitmapData() {
		// Returns the bitmap stored by setPageData on this view.
		return mPageData;
	}
	
	@Override
	public void drawSelectContent(Canvas canvas){
		canvas.save();
		// Under the volume animation the canvas is moved by any negative offsets before the
		// delegate's selection is drawn.
		if(SettingsInfo.getInstance().getCommonSettings().getPageAnimation() == SettingsBaseInfo.ANIMATION_VOLUME){
			translateCanvasBySize(canvas);
		}
		mFixedTypePageViewImp.drawSelectContent(canvas);
		canvas.restore();
		// The delegate's selection has already been drawn when this check runs.
		if(mReadingDataUIMgr == null){
			return;
		}
		// Refreshes the clip sizes and the scale before the reading-data overlay draws.
		getContentWH();
		canvas.save();
		if(SettingsInfo.getInstance().getCommonSettings().getPageAnimation() == SettingsBaseInfo.ANIMATION_VOLUME){
			translateCanvasBySize(canvas);
		}
		mReadingDataUIMgr.drawSelectContent(canvas, this);
		canvas.restore();
	}

	@Override
	public int getContentWidth() {
		// The delegate's page rectangle is mapped to page coordinates; the result is 0 when there
		// is no rectangle.
		CommonRect pageRect = mFixedTypePageViewImp.getPageRect();
		if(pageRect == null ){
			return 0;
		}
		Rect rect = mFixedTypePageViewImp.logicToPage(pageRect);
		return rect.width();
	}

	@Override
	public int getContentHeigth() {
		CommonRect pageRect = mFixedTypePageViewImp.getPageRect();
		if(pageRect == null ){
			return 0;
		}
		Rect rect = mFixedTypePageViewImp.logicToPage(pageRect);
		return rect.height();
	}
	
	public void translateCanvasBySize(Canvas canvas){
		float offsetx = 0f;
		float offsety = 0f;
		// Only negative offsets are applied: offsets of (-40, 25) translate by (-40, 0).
		if(getOffsetX() < 0){
			offsetx = getOffsetX();
		}
		if(getOffsetY() < 0){
			offsety = getOffsetY();
		}
		canvas.translate(offsetx, offsety);
	}

	//===== for ReadingDataUIData === ^_^ ==============================
	@Override
	public int getCurPageNo() {
		// The long page number is narrowed to int.
		return (int) getCurPage();
	}

	@Override
	public float getCurScale() {
		return 	getScale();
	}

	@Override
	public CEBXDocWrapper getDocWrapper() {
		// No CEBX wrapper exists for this view, and the two corner-point getters below report
		// false without filling dest.
		return null;
	}

	@Override
	public boolean getLeftTopPoint(FloatPoint dest) {
		return false;
	}

	@Override
	public boolean getRightBottomPoint(FloatPoint dest) {
		return false;
	}
	
	public ReadingDataUIMgr getReadingDataUIMgr(){
		// Initialization runs on every call; null is returned whenever it fails.
		if(!mReadingDataUIMgr.initialize(this, mFixedTypePageViewImp)){
			return null;
		} 
		return mReadingDataUIMgr; 
	}
	
	@Override
	public boolean getMaxPageRect(Rect rect) {
		// The delegate fills the given rect and its result is passed back.
		return mFixedTypePageViewImp.getMaxPageRect(rect);
	}
	
	@Override
	public void setIsMinPage(boolean isMinPage) {
		mFixedTypePageViewImp.setIsMinPage(isMinPage);
	}
}
