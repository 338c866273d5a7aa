/*
 * A page view for fixed-layout CEBX documents that passes nearly every paging, zoom, offset and
 * coordinate-conversion call to an inner FixedTypePageView4Animation, which is built over the same
 * document wrapper. The view itself paints the page bitmap, the highlights and notes, and the
 * video posters. The bitmap arrives through setPageData and is kept both here and in the inner
 * view. onDraw centres and clips the canvas to a content size that getContentWH takes from the
 * shared PageDatasDeal returned by ReadingViewHandler.getPageDatas. Margins are fixed at zero, and
 * the margin setters do nothing.
 */
package com.galvovex.apabikit.view.cebx;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.domain.ImageAndCommonRectFromVideoInfo;
import com.galvovex.apabikit.domain.Size;
import com.galvovex.apabikit.domain.doc.PageRender;
import com.galvovex.apabikit.domain.doc.cebx.CEBXPageRender;
import com.galvovex.apabikit.domain.settings.SettingsBaseInfo;
import com.galvovex.apabikit.domain.settings.SettingsInfo;
import com.galvovex.apabikit.readingdata.ReadingDataUIMgr;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.CustomViewConfig;
import com.galvovex.apabikit.view.FixedTypePageView4Animation;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.ReadingViewHandler;
import com.galvovex.apabikit.view.ViewExtraDrawer;
import com.galvovex.apabikit.view.cebx.readingdata.ReadingDataUIMgr4Fixedflow;
import com.galvovex.apabikit.view.common.Offset;
import com.galvovex.apabikit.view.common.ZoomTypeCorrectionInfo;
import com.galvovex.apabikit.view.memory.ViewMemHolder;
import com.galvovex.apabikit.view.render.PageDatasDeal;
import com.galvovex.apabikit.view.volume.VolumeView;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

public class CEBXFixedView4Animation extends CEBXFixedViewParent implements FixedflowRender {

    /**
     * Draws highlights and notes; it is created in the constructor but is only initialised with
     * this view and the inner view when getReadingDataUIMgr is called.
     */
    private ReadingDataUIMgr4Fixedflow mReadingDataUIMgr = null;
    /**
     * Receives the delegated calls; it is assigned in the constructor after super() returns, so an
     * overridden method run from the parent constructor would still see null here.
     */
    private FixedTypePageView4Animation mFixedTypePageViewImp = null;
    /**
     * Size in pixels of the visible page area, recomputed by getContentWH on each onDraw and
     * drawSelectContent; both are -1 until the first computation.
     */
    private int mContentHeight = -1, mContentWidth = -1;

    public CEBXFixedView4Animation(Context context, CEBXDocWrapper docWrapper,
                                   long pdlib, VolumeView volumeView, int maxWidth, int maxHeight,
                                   CustomViewConfig customViewConfig) {
        // The parent gets the document and the size limits; the inner view below gets its own
        // CEBXPageRender over the same wrapper and the same maximum width and height.
        super(context, docWrapper, pdlib, maxWidth, maxHeight, customViewConfig);
        mReadingDataUIMgr = new ReadingDataUIMgr4Fixedflow(context, this);
        mFixedTypePageViewImp = new FixedTypePageView4Animation(context,
                new CEBXPageRender(docWrapper), pdlib, maxWidth, maxHeight,
                customViewConfig, false);
        mVolumeView = volumeView;
    }


    @Override
    public void setPageData(Bitmap bitmap) {
	    // Stored in both places so that getPageBitmapData here and the inner view's own drawing
	    // work on the same bitmap.
	    mPageData = bitmap;
	    mFixedTypePageViewImp.setPageData(bitmap);
    }

    @Override
    public void setMemHolder(ViewMemHolder memHolder) {
        if (mFixedTypePageViewImp == null) {
        	// Reached only if this is called before the inner view exists; the memory holder is
        	// then dropped.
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
    public void setViewBox(int w, int h) {
        mFixedTypePageViewImp.setViewBox(w, h);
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

    /**
     * 获取笔记划线信息管理对象
     */
    @Override
    public ReadingDataUIMgr getReadingDataUIMgr() {
        // initialize runs on every request, and a failed initialisation returns null, so callers
        // must check the result before using it.
        if (!mReadingDataUIMgr.initialize(this, mFixedTypePageViewImp)) {
            return null;
        }
        return mReadingDataUIMgr;
    }

    @Override
    public int getViewType() {
        return 1;
    }

    @Override
    public long getCurPage() {
        return mFixedTypePageViewImp.getCurPage();
    }

    @Override
    public void setCurPage(long lPageNo) {
        mFixedTypePageViewImp.setCurPage(lPageNo);
        // Tells the highlight manager that the layout changed, so its marks are recomputed for the
        // new page.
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

    /**
     * 获取最大缩放比
     */
    @Override
    public float getMaxScale() {
        return mFixedTypePageViewImp.getMaxScale();
    }

    /**
     * 获取最小缩放比
     */
    @Override
    public float getMinScale() {
        return mFixedTypePageViewImp.getMinScale();
    }

    @Override
    public void adjustZoomFactorToValidRange() {
        mFixedTypePageViewImp.adjustZoomFactorToValidRange();
    }

    @Override
    public boolean setScale(float fScale) {
        return mFixedTypePageViewImp.setScale(fScale);
    }

    @Override
    public int getZoomType() {
        return mFixedTypePageViewImp.getZoomType();
    }

    @Override
    public void setZoomType(int nNewZoomType) {
        setZoomType(nNewZoomType, false);
    }

    @Override
    public void setZoomType(int nNewZoomType, boolean bImmediate) {
        mFixedTypePageViewImp.setZoomType(nNewZoomType, bImmediate);
    }

    @Override
    public void setZoomTypeWichCorrection(int nNewZoomType,
                                          ZoomTypeCorrectionInfo correctionInfo) {
        mFixedTypePageViewImp.setZoomTypeWichCorrection(nNewZoomType,
                correctionInfo);
    }

    @Override
    public boolean correctZoomType(ZoomTypeCorrectionInfo correctionInfo) {
        return mFixedTypePageViewImp.correctZoomType(correctionInfo);
    }

    @Override
    public float getOffsetX() {
        return mFixedTypePageViewImp.getOffsetX();
    }

    @Override
    public void setOffsetX(float offsetx) {
        mFixedTypePageViewImp.setOffsetX(offsetx);
    }

    @Override
    public float getOffsetY() {
        return mFixedTypePageViewImp.getOffsetY();
    }

    @Override
    public void setOffsetY(float offsety) {
        mFixedTypePageViewImp.setOffsetY(offsety);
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
    public void setPageViewHeight(int nHeight) {
        mFixedTypePageViewImp.setPageViewHeight(nHeight);
    }

    @Override
    public void setPageViewWidth(int nWidth) {
        mFixedTypePageViewImp.setPageViewWidth(nWidth);
    }

    @Override
    public void cloneContent(PageView clonePageView) {
        // Cloning is not supported by this view; the call only logs.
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
    public void prevPage(boolean bHistory) {
        mFixedTypePageViewImp.prevPage(bHistory);
        // After the inner view has moved, its page bitmap is pushed to the displayed image so the
        // screen shows the new page.
        setImageBitmap(mFixedTypePageViewImp.getPageData());
    }

    @Override
    public void nextPage(boolean bHistory) {
        mFixedTypePageViewImp.nextPage(bHistory);
        setImageBitmap(mFixedTypePageViewImp.getPageData());
    }

    @Override
    public boolean flipScreen(int nDirection,
                              boolean bClearScreenIfFreshPageFlip) {
        return mFixedTypePageViewImp.flipScreen(nDirection,
                bClearScreenIfFreshPageFlip);
    }

    @Override
    public boolean isSideReached(int nSide) {
        return mFixedTypePageViewImp.isSideReached(nSide);
    }

    @Override
    public void gotoPage(long pageNo) {
        // The page number is recorded in the parent first; after the inner view moves, highlights
        // are painted into the bitmap currently held in mPageData.
        super.mPageNum = pageNo;
        mFixedTypePageViewImp.gotoPage(pageNo);
        drawReadingDatas();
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
    public void OnFontChanged() {
        mFixedTypePageViewImp.OnFontChanged();
    }

    @Override
    public boolean drawCurPage(boolean bCurrent, boolean paintToInvalidateRect,
                               boolean paintLineFreshByHorizotalFlip) {
        // The inner view's result is passed through unchanged.
        if (!mFixedTypePageViewImp.drawCurPage(bCurrent,
                paintToInvalidateRect, paintLineFreshByHorizotalFlip)) {
            return false;
        }

        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Content size must be known before centring. For example, a 1080x1920 view with 1080x1600
        // content is translated by (0, 160); integer division drops the odd pixel of an odd
        // difference.
        getContentWH();

        // 重新设置canvas的位置让图片居中
        canvas.translate((mViewWidth - mContentWidth) / 2,(mViewHeight - mContentHeight) / 2);

        // 只画出pageView区域
        canvas.clipRect(0, 0, mContentWidth, mContentHeight);

        // Drawn after the translate and clip, so the page matrices place the bitmaps relative to
        // the top-left corner of the content area.
        this.drawFixedZoomInedPage(canvas);

        // Undoes the translate and clip so that later drawing on the same canvas starts from the
        // view's own origin.
        canvas.restore();
    }


    /**
     * 画出缩放后的页面
     */
    private void drawFixedZoomInedPage(Canvas canvas) {
        PageDatasDeal pageDatas = ReadingViewHandler.getPageDatas();

        // Nothing is drawn unless both the shared page data and the clear bitmap exist; the fuzzy
        // bitmap is skipped too when the clear one is missing.
        if (pageDatas == null || getPageBitmapData() == null) {
            return;
        }

        // 先画模糊的
        if (pageDatas.mFuzzyBitmap != null) {
            // The fuzzy bitmap goes down first with its own matrix, and the clear bitmap is then
            // drawn over it with mClearMatrix. Any area the clear bitmap leaves uncovered still
            // shows the fuzzy version.
            canvas.drawBitmap(pageDatas.mFuzzyBitmap, pageDatas.mFuzzyMatrix, null);
        }

        // 再画清晰的
        canvas.drawBitmap(getPageBitmapData(), pageDatas.mClearMatrix, null);
    }

    /**
     * 获取图像的宽高
     */
    private void getContentWH() {
        PageDatasDeal pageDatas = ReadingViewHandler.getPageDatas();

        // Without page data or a current page, the content fills the whole view.
        if (pageDatas == null || pageDatas.mCurPage == null) {
            mContentHeight = mViewHeight;
            mContentWidth = mViewWidth;
            return;
        }
        // Side effect: the inner view's scale is synced to the current page's scale each time the
        // content size is computed.
        setScale(pageDatas.mCurPage.getScale());

        // In volume animation mode, only the first computation (while both sizes are still -1)
        // goes through the clamping below; every later call uses the full view size.
        if (SettingsInfo.getInstance().getCommonSettings().getPageAnimation() == SettingsBaseInfo.ANIMATION_VOLUME
                && (mContentHeight > 0 || mContentWidth > 0)) {
            mContentHeight = mViewHeight;
            mContentWidth = mViewWidth;
            return;
        }

        // Each dimension becomes the smaller of the view and page-data sizes. A view height of
        // 1920 with a page height of 1500 gives 1500, and a page height of 2000 gives 1920.
        if (mViewHeight > pageDatas.getPageViewHeight()) {
            mContentHeight = pageDatas.getPageViewHeight();
        } else {
            mContentHeight = mViewHeight;
        }

        if (mViewWidth > pageDatas.getPageViewWidth()) {
            mContentWidth = pageDatas.getPageViewWidth();
        } else {
            mContentWidth = mViewWidth;
        }

        // 如果获取当前的view的宽高为0,则需要用同于自己定义的view宽高
        if (pageDatas.getPageViewHeight() <= 0) {
            // The same rule is applied to the current page's own height; if that is also zero or
            // negative, the content height takes that value.
            if (mViewHeight > pageDatas.mCurPage.getPageViewHeight()) {
                mContentHeight = pageDatas.mCurPage.getPageViewHeight();
            } else {
                mContentHeight = mViewHeight;
            }
        }

        // Same fallback for width, using the current page's own width.
        if (pageDatas.getPageViewWidth() <= 0) {
            if (mViewWidth > pageDatas.mCurPage.getPageViewWidth()) {
                mContentWidth = pageDatas.mCurPage.getPageViewWidth();
            } else {
                mContentWidth = mViewWidth;
            }
        }
    }

    @Override
    public void drawSelectContent(Canvas canvas) {
        canvas.save();

        // Only in volume animation mode is the selection shifted by negative scroll offsets.
        if (SettingsInfo.getInstance().getCommonSettings().getPageAnimation() == SettingsBaseInfo.ANIMATION_VOLUME) {
            translateCanvasBySize(canvas);
        }

        // The canvas is restored right after this call, so the shift for the selection does not
        // stack with the second shift applied before the highlights.
        mFixedTypePageViewImp.drawSelectContent(canvas);
        canvas.restore();

        if (mReadingDataUIMgr != null) {
            // Refreshes the content size and the inner scale before the highlight layer is
            // painted.
            getContentWH();
            // 在划线模块之前，需要保存canvas的数据
            canvas.save();

            if (SettingsInfo.getInstance().getCommonSettings().getPageAnimation() == SettingsBaseInfo.ANIMATION_VOLUME) {
                translateCanvasBySize(canvas);
            }
        }

        // Highlights are painted on the view canvas over the selection.
        mReadingDataUIMgr.drawSelectContent(canvas, this);

        // 在划线模块之后，恢复canvas的数据
        canvas.restore();
    }

    @Override
    public ReadingViewHandler.MovableState checkMovable(int x, int y) {
        return mFixedTypePageViewImp.checkMovable(x, y);
    }

    @Override
    public boolean movePage(int x, int y) {
        return mFixedTypePageViewImp.movePage(x, y);
    }

    /**
     * 画合划线部分
     */
    private void drawReadingDatas() {
        // Skipped when there is no bitmap or it has been recycled, because a recycled bitmap
        // cannot be drawn into.
        if (getPageBitmapData() == null || getPageBitmapData().isRecycled()) {
            return;
        }

        // Marks are drawn into the page pixels themselves, so they stay in the bitmap until a new
        // one is set.
        Canvas mCanvas = new Canvas(getPageBitmapData());

        // 在划线模块之前，需要保存canvas的数据
        mCanvas.save();

        // Unlike drawSelectContent, this always applies the negative-offset shift, whatever the
        // animation mode.
        translateCanvasBySize(mCanvas);

        if (mReadingDataUIMgr != null) {
            mReadingDataUIMgr.draw(mCanvas, this);
        }

        // 在划线模块之后，恢复canvas的数据
        mCanvas.restore();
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

    /**
     * 视频图片的逻辑转客户度
     */
    public Rect VideoImageLogicToClient(CommonRect docRect) {
        return mFixedTypePageViewImp.VideoImageLogicToClient(docRect);
    }

    @Override
    public CommonRect clientToLogic(Rect clientRt) {
        return mFixedTypePageViewImp.clientToLogic(clientRt);
    }

    @Override
    public Point logicToClient(FloatPoint docPt) {
        return mFixedTypePageViewImp.logicToClient(docPt);
    }

    @Override
    public Point logicToClientNoMargin(FloatPoint docPt) {
        // Uses the same inner conversion as logicToClient(FloatPoint); this view reports zero
        // margins.
        return mFixedTypePageViewImp.logicToClient(docPt);
    }

    @Override
    public int logicToClient(float docLen) {
        return mFixedTypePageViewImp.logicToClient(docLen);
    }

    @Override
    public FloatPoint clientToLogic(Point clientpt) {
        return mFixedTypePageViewImp.clientToLogic(clientpt);
    }

    @Override
    public int pageToLogic(int clientLen) {
        return mFixedTypePageViewImp.pageToLogic(clientLen);
    }

    @Override
    public CommonRect pageToLogic(Rect clientRt) {
        return mFixedTypePageViewImp.pageToLogic(clientRt);
    }

    @Override
    public void zeroOffsets() {
        mFixedTypePageViewImp.zeroOffsets();
    }

    @Override
    public boolean updateOffsetWhenCenteredAs(Point ptClient,
                                              boolean bCheckPageChanged) {
        return mFixedTypePageViewImp.updateOffsetWhenCenteredAs(ptClient,
                bCheckPageChanged);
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
        // The long page number is narrowed to int by a plain cast.
        return (int) mFixedTypePageViewImp.getCurPage();
    }

    @Override
    public float getCurScale() {
        return mFixedTypePageViewImp.getCurScale();
    }

    @Override
    public CEBXDocWrapper getDocWrapper() {
        return mDocWrapper;
    }

    @Override
    public boolean getRightBottomPoint(FloatPoint pt) {
        // Fetches the current page's content box in document coordinates and copies its
        // right-bottom corner into pt; pt is left untouched on failure.
        CommonRect rect = new CommonRect();
        if (!mFixedTypePageViewImp.getPageBox(getCurPage(),
                PageRender.PAGEBOXTYPE_CONTENTBOX, rect)) {
            return false;
        }
        pt.x = rect.right;
        pt.y = rect.bottom;
        return true;
    }

    @Override
    public boolean getLeftTopPoint(FloatPoint pt) {
        // Same lookup as getRightBottomPoint, but copies the left-top corner.
        CommonRect rect = new CommonRect();
        if (!mFixedTypePageViewImp.getPageBox(getCurPage(),
                PageRender.PAGEBOXTYPE_CONTENTBOX, rect)) {
            return false;
        }
        pt.x = rect.left;
        pt.y = rect.top;
        return true;
    }

    @Override
    protected int getHorizontalBlankLength() {
        // This view adds no blank space around the page, either horizontally or vertically.
        return 0;
    }

    @Override
    protected int getVerticalBlankLength() {
        return 0;
    }

    /**
     * Margins are ignored here and in the setters below; the getters all report 0.
     */
    @Override
    public void setMargin(int leftMargin, int rightMargin, int topMargin,
                          int bottomMargin) {
    }

    @Override
    public void setLeftMargin(int leftMargin, boolean updateWidth) {
    }

    @Override
    public void setRightMargin(int rightMargin, boolean updateWidth) {
    }

    @Override
    public void setTopMargin(int topMargin, boolean updateHeight) {
    }

    @Override
    public void setBottomMargin(int bottomMargin, boolean updateHeight) {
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
        // Reports that client and document coordinates differ, so callers convert through
        // logicToClient and clientToLogic.
        return false;
    }

    @Override
    public boolean getOffsetFromClientToImage(Offset offset) {
        return mFixedTypePageViewImp.getOffsetFromClientToImage(offset);
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    /**
     * 获取页面字符的bitmap数据
     */
    @Override
    public Bitmap getPageBitmapData() {
        // The bitmap last given to setPageData; it is null until that is called.
        return mPageData;
    }

    /**
     * 获取页面范围的宽度
     */
    @Override
    public int getContentWidth() {
        // Reads the current page from the shared page data without null checks, so page data and a
        // current page must already exist.
        PageDatasDeal pageDatas = ReadingViewHandler.getPageDatas();
        return pageDatas.mCurPage.getPageViewWidth();
    }

    /**
     * 获取页面范围的高度
     */
    @Override
    public int getContentHeigth() {
        // Same precondition as getContentWidth; the height comes from the current page.
        PageDatasDeal pageDatas = ReadingViewHandler.getPageDatas();
        return pageDatas.mCurPage.getPageViewHeight();
    }

    /**
     * 画布偏移到正常范围内
     */
    public void translateCanvasBySize(Canvas canvas) {
        // Only negative offsets are applied and positive ones are ignored. Offsets of -120.7 and
        // 35 give translate(-120, 0), because the int cast truncates toward zero.
        int offsetx = 0, offsety = 0;

        if (getOffsetX() < 0) {
            offsetx = (int) getOffsetX();
        }

        if (getOffsetY() < 0) {
            offsety = (int) getOffsetY();
        }

        canvas.translate(offsetx, offsety);
    }

    @Override
    public void drawVideoImage() {// 把视频图片画到页面上
        // Loads the poster images for the current page. Each poster that has a rectangle is mapped
        // to client pixels and painted into the page bitmap, stretched to fill that rectangle.
        CEBXVideoPlayerHandler cebxVideoPlayerHandler = new CEBXVideoPlayerHandler(getContext());
        cebxVideoPlayerHandler.getPoster(getDocWrapper(), getCurPageNo());
        ArrayList<ImageAndCommonRectFromVideoInfo> vodeoList = cebxVideoPlayerHandler.getVodeoList();

        if(vodeoList.size() > 0){
            for(int i=0;i < vodeoList.size();i++) {
                ImageAndCommonRectFromVideoInfo imageAndCommonRectFromVideoInfo = vodeoList.get(i);
                CommonRect tempCommonRect = imageAndCommonRectFromVideoInfo.getCommonRect();

                // Posters without a document rectangle have no place on the page and are skipped.
                if(tempCommonRect == null){
                    continue;
                }
                Rect tempRect = VideoImageLogicToClient(tempCommonRect);
                Bitmap tempBitmap = imageAndCommonRectFromVideoInfo.getVideoBitmap();

                // A fresh canvas is used for each poster, so one poster's translate and scale do
                // not carry over to the next.
                Canvas mCanvas = new Canvas(getPageBitmapData());
                // The two scales stretch the bitmap to the rectangle separately. A 400x300
                // rectangle with a 200x100 bitmap gives 2.0 and 3.0, so the aspect ratio is not
                // kept.
                float WScale = getVideoWScale(tempBitmap, tempRect);
                float HScale = getVideoHScale(tempBitmap, tempRect);
                mCanvas.translate(tempRect.left, tempRect.top);
                mCanvas.scale(WScale, HScale);
                mCanvas.drawBitmap(tempBitmap, 0, 0, new Paint());
            }
        }
    }

    /**
     * 获取视频图片的缩放比例
     */
    public float getVideoWScale(Bitmap videoBitmap,Rect videoRect){
        // Rectangle width divided by bitmap width in float arithmetic; a zero-width bitmap yields
        // an infinite or NaN scale instead of an exception.
        return (float)(videoRect.right - videoRect.left) / videoBitmap.getWidth();
    }

    /**
     * 获取视频图片的缩放比例
     */
    public float getVideoHScale(Bitmap videoBitmap,Rect videoRect){
        // Height ratio, computed the same way as getVideoWScale.
        return (float)(videoRect.bottom - videoRect.top) / videoBitmap.getHeight();
    }

    @Override
    public boolean getMaxPageRect(Rect dest) {
        // Fills dest through the inner view and returns its result.
        return mFixedTypePageViewImp.getMaxPageRect(dest);
    }

    @Override
    public void setIsMinPage(boolean isMinPage) {
        mFixedTypePageViewImp.setIsMinPage(isMinPage);
    }
}
