/*
 * Shows one PDF page in the animated reader by handing almost every paging, zoom, offset and
 * coordinate call to a FixedTypePageView4Animation built over a PDFPageRender for the same
 * document. Only drawing is done here: onDraw first syncs the scale and content size from the
 * activity's shared PageDatasDeal, then centers and clips a content area and paints a blurred
 * backdrop and the sharp page bitmap with that object's matrices. Selections and reading data are
 * drawn over it by the delegate and a PDFReadingDataUIMgr. The hosting Context must be a
 * ReadingViewActivity, since several methods cast to it.
 */
package com.galvovex.apabi.reader.view.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.galvovex.apabi.domain.FloatPoint;
import com.galvovex.apabi.domain.Size;
import com.galvovex.apabi.domain.doc.PageRender;
import com.galvovex.apabi.domain.doc.pdf.PDFPageRender;
import com.galvovex.apabi.domain.settings.SettingsBaseInfo;
import com.galvovex.apabi.domain.settings.SettingsInfo;
import com.galvovex.apabi.reader.view.CustomViewConfig;
import com.galvovex.apabi.reader.view.FixedTypePageView4Animation;
import com.galvovex.apabi.reader.view.PageView;
import com.galvovex.apabi.reader.view.ReadingViewActivity;
import com.galvovex.apabi.reader.view.ReadingViewHandler;
import com.galvovex.apabi.reader.view.ViewExtraDrawer;
import com.galvovex.apabi.reader.view.cebx.FixedflowRender;
import com.galvovex.apabi.reader.view.common.Offset;
import com.galvovex.apabi.reader.view.common.ZoomTypeCorrectionInfo;
import com.galvovex.apabi.reader.view.pdf.readingdata.PDFReadingDataUIMgr;
import com.galvovex.apabi.reader.view.readingdata.ReadingDataUIMgr;
import com.galvovex.apabi.reader.view.render.PageDatasDeal;
import com.galvovex.apabi.reader.view.volume.VolumeView;
import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.commondef.CommonRect;
import com.galvovex.pdfkit.PDFDocWrapper;

public class PDFPageView4Animation extends PDFPageViewParent implements FixedflowRender{

	/**
	 * Delegate that owns page position, scale, offsets and coordinate conversion; this view keeps
	 * only its own copy of the bitmap and page number.
	 */
	private FixedTypePageView4Animation mFixedTypePageViewImp = null;
	private PDFReadingDataUIMgr mReadingDataUIMgr = null;
	/**
	 * Size of the visible content area in pixels, recomputed by getContentWH before each use as
	 * the smaller of the view size and the page view size.
	 */
	int mContentHeight = 0;
	int mContentWidth = 0;
	
	public PDFPageView4Animation(Context context, PDFDocWrapper docWrapper, long pageNum, VolumeView volumeView, 
			int width, int height, CustomViewConfig config) {
		super(context, docWrapper, pageNum, width, height, config);
		// The delegate gets its own renderer for the same document, along with the same page, size
		// and config as the parent.
		mFixedTypePageViewImp = new FixedTypePageView4Animation(context, new PDFPageRender(docWrapper), pageNum, width, height, config, true);
		mVolumeView = volumeView;
		mReadingDataUIMgr = new PDFReadingDataUIMgr(context, this);
	}

	@Override
	public void setPageData(Bitmap bitmap) {
		// Stored in both places so getPageBitmapData, used by onDraw, and the delegate see the
		// same bitmap.
		mPageData = bitmap;
		mFixedTypePageViewImp.setPageData(bitmap);
	}
	
	@Override
	public PageRender getPageRender() {
		return mFixedTypePageViewImp.getPageRender();
	}
	
	@Override
	public void setExtraDrawer(ViewExtraDrawer extraDrawer){
		mFixedTypePageViewImp.setExtraDrawer(extraDrawer);
	}

	@Override
	public void setViewBox(int width, int height){
		mFixedTypePageViewImp.setViewBox(width, height);
	}
	
	@Override
	public Size getViewBox(){
		return mFixedTypePageViewImp.getViewBox();
	}
	
	@Override
	public boolean isPendingState(){
		return mFixedTypePageViewImp.isPendingState();
	}

	@Override
	public void setPendingState(){
		mFixedTypePageViewImp.setPendingState();
	}
 	
	@Override
	public void clearPendingState(){
		mFixedTypePageViewImp.clearPendingState();
	}
	
	@Override
	public int getViewType(){
		return 1;
	}
	
	@Override
	public long getCurPage(){
		return mFixedTypePageViewImp.getCurPage();
	}
	
	@Override
	public void setCurPage(long num){
		mFixedTypePageViewImp.setCurPage(num);
	}
	
	@Override
	public float getScale(){
		return mFixedTypePageViewImp.getScale();
	}
	
	@Override
	public boolean isMaxScale(){
		return mFixedTypePageViewImp.isMaxScale();
	}	
	
	@Override
	public boolean isMinScale(){
		return mFixedTypePageViewImp.isMinScale();
	}
	
	@Override
	public float getMaxScale(){
		return mFixedTypePageViewImp.getMaxScale();
		
	}

	@Override
	public float getMinScale(){
		return mFixedTypePageViewImp.getMinScale();
		
	}

	@Override
	public void adjustZoomFactorToValidRange(){
		mFixedTypePageViewImp.adjustZoomFactorToValidRange();
	}
	
	@Override
	public boolean setScale(float scale){
		return mFixedTypePageViewImp.setScale(scale);
	}
	
	@Override
	public int getZoomType(){
		return mFixedTypePageViewImp.getZoomType();
	}
	@Override
	public void setZoomType(int zoomType){
		setZoomType(zoomType, false);
	}
	
	@Override
	public void setZoomType(int zoomType, boolean needSave){
		mFixedTypePageViewImp.setZoomType(zoomType, needSave);
	}
	
	@Override
	public void setZoomTypeWichCorrection(int style, ZoomTypeCorrectionInfo correction){
		mFixedTypePageViewImp.setZoomTypeWichCorrection(style, correction);
	}
		
	@Override
	public boolean correctZoomType(ZoomTypeCorrectionInfo correcInfo){
		return mFixedTypePageViewImp.correctZoomType(correcInfo);
	}

	@Override
	public float getOffsetX(){
		return mFixedTypePageViewImp.getOffsetX();
	}

	@Override
	public void setOffsetX(float x){
		mFixedTypePageViewImp.setOffsetX(x);
		
	}
	
	@Override
	public float getOffsetY(){
		return mFixedTypePageViewImp.getOffsetY();
		
	}

	@Override
	public void setOffsetY(float y){
		mFixedTypePageViewImp.setOffsetY(y);
	}
	
	@Override
	public void cloneContent(PageView pageDest){
		ReaderLog.e("PDFFixedView", "not implemented");
	}
	
	@Override
	public boolean isBegin(){
		return mFixedTypePageViewImp.isBegin();
		
	}

	@Override
	public boolean isEnd(){
		return mFixedTypePageViewImp.isEnd();
		
	}
	
	@Override
	public void prevPage(boolean bRstoreKernelPosition){
		mFixedTypePageViewImp.prevPage(bRstoreKernelPosition);
		// Request a redraw so onDraw paints the page the delegate has just moved to.
		invalidate();
	}
	@Override
	public void nextPage(boolean bRstoreKernelPosition){
		mFixedTypePageViewImp.nextPage(bRstoreKernelPosition);
		invalidate();
	}
	@Override
	public boolean flipScreen(int direction, boolean moveToPrevPageIfSideReached){
		return mFixedTypePageViewImp.flipScreen(direction, moveToPrevPageIfSideReached);
	}

	@Override
	public boolean isSideReached(int sideType){
		return mFixedTypePageViewImp.isSideReached(sideType);
	}
	
	@Override
	public void gotoPage(long num){
		// Keep the inherited page number in step with the delegate before it moves.
		mPageNum = num;
		mFixedTypePageViewImp.gotoPage(mPageNum);
	}	

	@Override
	public void onPageZoomOut(){
		mFixedTypePageViewImp.onPageZoomOut();
		
	}
	@Override
	public void onPageZoomIn(){
		mFixedTypePageViewImp.onPageZoomIn();
		
	}

	@Override
	public boolean drawCurPage(boolean bHistory, boolean bInvalidate, boolean needOffset){
		// Returns the delegate's result unchanged; false means it could not draw the current page.
		if (mFixedTypePageViewImp.drawCurPage(bHistory, bInvalidate, needOffset) == false) {
			return false;
		}
		return true;		
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Must run first: it pushes the shared current page's scale into the delegate and sets the
		// content size used by the translate and clip below.
		getContentWH();
    	canvas.save();
    	// Centers the content area; for example a 1080x1920 view with a 1200x1500 page view gives
    	// content 1080x1500 and a shift of (0, 210). Integer division drops an odd leftover pixel.
    	canvas.translate((this.mViewWidth -  mContentWidth) / 2, 
    								(this.mViewHeight - mContentHeight) / 2);
		// Clip so bitmaps drawn through their matrices cannot paint outside the centered area.
		canvas.clipRect(0, 0, mContentWidth, mContentHeight);
    	drawFixedZoomInedPage(canvas);
    	canvas.restore();
	}
	private void drawFixedZoomInedPage(Canvas canvas) {
		// Throws ClassCastException if the view is not hosted by a ReadingViewActivity.
		PageDatasDeal pageDatas = ((ReadingViewActivity)getContext()).getPageDatas();
		
		// The blurred bitmap goes down first as a backdrop and the sharp page is drawn over it; a
		// recycled bitmap is skipped because Canvas throws when drawing one.
		if (pageDatas.mFuzzyBitmap != null)canvas.drawBitmap(pageDatas.mFuzzyBitmap, pageDatas.mFuzzyMatrix, null);
		if (getPageBitmapData()!=null && !getPageBitmapData().isRecycled())canvas.drawBitmap(getPageBitmapData(), pageDatas.mClearMatrix, null);
	}

	private void getContentWH()
	{		
		PageDatasDeal pageDatas = ((ReadingViewActivity)getContext() ).getPageDatas();
		// Copies the scale of the current page in the shared data into the delegate so both agree
		// before the size is measured.
		if(pageDatas != null && pageDatas.mCurPage!= null)
		{
			setScale(pageDatas.mCurPage.getScale());
		}
		// Each dimension takes the smaller of view and page view size, so a page smaller than the
		// view is shown at its own size and a larger one is cut to the view.
		if (mViewHeight > pageDatas.getPageViewHeight()) {
			mContentHeight = pageDatas.getPageViewHeight();
		}else {
			mContentHeight = mViewHeight;
		}
		if (mViewWidth > pageDatas.getPageViewWidth()) {
			mContentWidth = pageDatas.getPageViewWidth();
		}else {
			mContentWidth = mViewWidth;
		}
	}
	
	@Override
	public ReadingViewHandler.MovableState checkMovable(int offsetX, int offsetY){		
		return mFixedTypePageViewImp.checkMovable(offsetX,offsetY);
	}
	
	@Override
	public boolean movePage(int offsetX, int offsetY){		
		return mFixedTypePageViewImp.movePage(offsetX, offsetY);
	}

	@Override
	public void setContentBox(boolean bContentBox){
		mFixedTypePageViewImp.setContentBox(bContentBox);
		
	}
	
	@Override
	public boolean getContentBox(){
		return mFixedTypePageViewImp.getContentBox();
		
	}

	@Override
	public Rect logicToClient(CommonRect docRect){
		return mFixedTypePageViewImp.logicToClient(docRect);		
	}
	
	@Override
	public CommonRect clientToLogic(Rect clientRect){
		return mFixedTypePageViewImp.clientToLogic(clientRect);
		
	}
	
	@Override
	public Point logicToClient(FloatPoint docPt){
		return mFixedTypePageViewImp.logicToClient(docPt);
		
	}

	@Override
	public int logicToClient(float docLen){
		return mFixedTypePageViewImp.logicToClient(docLen);
		
	}

	@Override
	public FloatPoint clientToLogic(Point clientPt){
		return mFixedTypePageViewImp.clientToLogic(clientPt);
		
	}

	@Override
	public int pageToLogic(int length){
		return mFixedTypePageViewImp.pageToLogic(length);
		
	}
	
	@Override
	public CommonRect pageToLogic(Rect pageRect){
		return mFixedTypePageViewImp.pageToLogic(pageRect);
		
	}
	
	@Override
	public void zeroOffsets(){
		mFixedTypePageViewImp.zeroOffsets();		
	}
	
	@Override
	public boolean updateOffsetWhenCenteredAs(Point centerPt, boolean isFraction){
		return mFixedTypePageViewImp.updateOffsetWhenCenteredAs(centerPt, isFraction);
		
	}
	
	@Override
	public Point logicToPage(FloatPoint logicPoint){
		return mFixedTypePageViewImp.logicToPage(logicPoint);
	}
	
	@Override
	public boolean updateScales(){
		return mFixedTypePageViewImp.updateScales();
		
	}

	@Override
	public float getFitWidthScale(){
		return mFixedTypePageViewImp.getFitWidthScale();
		
	}
	
	@Override
	public boolean getGotoPageState(){
		return mFixedTypePageViewImp.getGotoPageState();
		
	}

	@Override
	public boolean haveSameCoordsSystems(){
		return false;
		
	}
	
	@Override
	public boolean getOffsetFromClientToImage(Offset dest){
		return mFixedTypePageViewImp.getOffsetFromClientToImage(dest);
		
	}
	@Override
	public void destroy(){
		super.destroy();
	}
	
	@Override
	public int getPageViewWidth(){
		return mFixedTypePageViewImp.getPageViewWidth();
	}
	
	@Override
	public int getPageViewHeight(){
		return mFixedTypePageViewImp.getPageViewHeight();
	}
	
	@Override
	public void setPageViewHeight(int Height){
		mFixedTypePageViewImp.setPageViewHeight(Height);
	}
	
	@Override
	public void setPageViewWidth(int width){
		mFixedTypePageViewImp.setPageViewWidth(width);
	}
	
	
	/**
	 * 直接返回当前显示的整个页面的位图数据。
	 * @return Bitmap 当前页的位图数据
	 */
	@Override
	public Bitmap getPageBitmapData(){
		return mPageData;
	}

	@Override
	public void drawSelectContent(Canvas canvas){
		
		canvas.save();	
		// In volume animation mode the canvas is shifted by any negative scroll offset before the
		// delegate draws the selection.
		if(SettingsInfo.getInstance().getCommonSettings().getPageAnimation() == SettingsBaseInfo.ANIMATION_VOLUME)
			translateCanvasBySize(canvas);
		
		mFixedTypePageViewImp.drawSelectContent(canvas);
		
		canvas.restore();
		
		if (mReadingDataUIMgr != null)
		{
			// Refresh the content size before the reading-data layer draws, since the scale may
			// have been updated by the shared page data.
			getContentWH();
			 canvas.save();
		    	if(SettingsInfo.getInstance().getCommonSettings().getPageAnimation() == SettingsBaseInfo.ANIMATION_VOLUME)
				  translateCanvasBySize(canvas);
		}
	   	// Reading data is drawn in its own save/restore pass after the delegate's selection,
	   	// applying the same volume-mode shift.
	   	mReadingDataUIMgr.drawSelectContent(canvas,this);
    	canvas.restore();
	}

	@Override
	public int getContentWidth(){
		
		// Width in page pixels of the page's logical rectangle; 0 when the delegate has no page
		// rectangle.
		CommonRect pageRect = mFixedTypePageViewImp.getPageRect();
		if (pageRect == null) return 0;
		Rect rect = mFixedTypePageViewImp.logicToPage(pageRect);
		return rect.width();
	}
	
	@Override
	public int getContentHeigth(){
		
		// Same conversion as getContentWidth, taking the height.
		CommonRect pageRect = mFixedTypePageViewImp.getPageRect();
		if (pageRect == null) return 0;
		Rect rect = mFixedTypePageViewImp.logicToPage(pageRect);
		return rect.height();
	}

	/**
	 * Only negative offsets move the canvas; a positive offset counts as zero. For example offsets
	 * (-40, 25) give translate(-40, 0).
	 */
	public void translateCanvasBySize(Canvas canvas)
	{  
      float offsetx = 0;
	  float offsety = 0;
		 if(getOffsetX() < 0)
       	  offsetx =  getOffsetX();
       if(getOffsetY() < 0)
       	  offsety = getOffsetY();
       
		  canvas.translate(offsetx, offsety);	
	}
	
	@Override
	public int getCurPageNo(){
		// Narrowing cast; a page number beyond Integer.MAX_VALUE would wrap.
		return (int)getCurPage();
		
	}

	@Override
	public float getCurScale(){
		return getScale();
		
	}
	
	@Override
	public CEBXDocWrapper getDocWrapper(){
		// Always null here; this view is backed by a PDF document, not a CEBX one.
		return null;
		
	}
	
	@Override
	public boolean getLeftTopPoint(FloatPoint overlayImageSize){
		// Both corner lookups return false without writing to their argument.
		return false;
	}
	
	@Override
	public boolean getRightBottomPoint(FloatPoint dest){
		return false;
	}

	public ReadingDataUIMgr getReadingDataUIMgr()
	{
		// Initializes the manager against this view and the delegate on every call, and returns
		// null when that fails, so callers must check the result.
		if (!mReadingDataUIMgr.initialize(this,mFixedTypePageViewImp))
		{
			return null;
		}
		else
			return mReadingDataUIMgr;
	}
	
	@Override
	public boolean getMaxPageRect(Rect rect) {
		return this.mFixedTypePageViewImp.getMaxPageRect(rect);
	}
	
	@Override
	public void setIsMinPage(boolean min) {
		this.mFixedTypePageViewImp.setIsMinPage(min);
	}
}
