/*
 * Serves as the abstract base for an ImageView that shows one reader page. It holds the view size,
 * the margins, the page box derived from them, the page count and number, and the page pixels,
 * either as the mPageData bitmap or as int memory from a ViewMemHolder. Most navigation, zoom,
 * offset and layout methods are no-op defaults for subclasses to override, while coordinate
 * conversion, scale limits and goto state are abstract. setMargin, initialize and the per-side
 * margin setters derive mPageBoxWidth and mPageBoxHeight from the view size minus the margins.
 * Backgrounds are painted by two paths: Canvas tiling of a parchment drawable onto bitmaps, and
 * filling the holder's int memory with a theme color or a cached parchment strip.
 */
package com.galvovex.apabi.reader.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.galvovex.apabi.domain.FloatPoint;
import com.galvovex.apabi.domain.Size;
import com.galvovex.apabi.domain.doc.PageRender;
import com.galvovex.apabi.domain.settings.SettingsInfo;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.view.common.ZoomTypeCorrectionInfo;
import com.galvovex.apabi.reader.view.memory.ViewMemHolder;
import com.galvovex.apabi.reader.view.reusable.ReaderToast;
import com.galvovex.apabi.reader.view.txt.selection.ContentSelector;
import com.galvovex.apabi.reader.view.volume.VolumeView;
import com.galvovex.apabi.util.AndroidUtil;
import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.cebxkit.CxFlowRenderResult;
import com.galvovex.commondef.CommonRect;

import java.io.IOException;
import java.io.InputStream;

/**
 * 页面显示抽象父类
 * 继承了ImageView类，用于页面显示。
 * 具体的页面绘制在drawCurPage方法中，由各个子类去实现。
 * 页面位图数据缓存在mPageData中。
 */

@SuppressLint("AppCompatCustomView")
public abstract class PageView extends ImageView implements Magnifiable {
    /**
     * 最小页面边距
     */
    public static final int MIN_PAGE_MARGIN = 0;

    /**
     * 最大页面边距
     */
    public static final int MAX_PAGE_MARGIN = 60;
    /**
     * 默认页面边距
     */
    public static final int DEFAULT_PAGE_MARGIN_VALUE = 0;
    /**
     * 左边距,mLeftMargin的值为其所在区域的物理像素值
     */
    protected int mLeftMargin = 0;
    /**
     * 右边距
     */
    protected int mRightMargin = 0;
    /**
     * 上边距
     */
    protected int mTopMargin = 0;
    /**
     * 下边距
     */
    protected int mBottomMargin = 0;

    /**
     * 视图页面位图宽,同mViewWidth区别就是，计算上去除了左右边距
     */
    protected int mPageBoxWidth;
    /**
     * 视图页面位图高,同mViewHeight区别就是，计算上去除了上下边距
     */
    protected int mPageBoxHeight;
    /**
     * 视图宽
     */
    protected int mViewWidth;
    /**
     * 视图高
     */
    protected int mViewHeight;
    /**
     * 页面数
     */
    protected long mPageCount = 0;
    /**
     * 当前页码
     */
    protected long mPageNum = 0;

    /**
     * 内存管理器
     */
    protected ViewMemHolder mMemHolder = null;
    /**
     * ensureMemoryIsReady的返回状态: Updated --- 已申请或更新了PageView的内存
     * NoNeedUpdate --- 直接利用了之前已经申请的内存 UpdateFailed --- 失败
     */
    protected static final int MemoryUpdateState_Updated = 0;
    protected static final int MemoryUpdateState_NoNeedUpdate = 1;
    protected static final int MemoryUpdateState_UpdateFailed = 2;
    protected Context mContext = null;

    protected boolean mIsGoingToPage = false;

    protected ViewExtraDrawer mExtraDrawer = null;
    /**
     * 文档坐标单位的缩放参数
     */
    protected float mDocUnitToDots = 0;
    /**
     * Paired with mDocUnitToDots; both start unset here (0 and false), and neither is written in
     * this class.
     */
    protected boolean mDocUnitToDotsGot = false;

    /**
     * 羊皮纸背景缓存
     */
    private int[] mParchmentBuffer = null;
    /**
     * Records the width and height of mParchmentBuffer; the width is compared on the next build so
     * the strip is rebuilt only when the content width changes.
     */
    private Size mParchmentBufferSize = null;
    /**
     * Parchment tile decoded on first use by drawParchmentAtMargins and kept for later calls.
     */
    private Bitmap mParchmentBmp = null;

    protected VolumeView mVolumeView = null;

    public boolean mIsDone = false;

    protected boolean mIsCanZoom = false;
    /**
     * 页面位图缓存
     */
    protected Bitmap mPageData = null;
    /**
     * Int-array counterpart of mPageData, exposed by getPageBitmapDataFixed.
     */
    protected int[] mPageDataFiexd = null;

    public PageView(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Stores only the view size and the total pages; margins stay 0 and the page box is not
     * computed until initialize or setMargin runs.
     */
    public PageView(Context context, long totalPages, int viewWidth, int viewHeight) {
        super(context);
        mContext = context;
        mViewWidth = viewWidth;
        mViewHeight = viewHeight;
        mPageCount = totalPages;
    }

    /**
     * The holder supplies the int page memory used by ensureMemoryIsReady, the int-memory
     * background path and getImageInfo; getImageInfo and switchThemeBackground(Context) call it
     * without a null check.
     */
    public void setMemHolder(ViewMemHolder memHolder) {
        mMemHolder = memHolder;
    }

    /**
     * Page box is the view size minus the margins already set, so margins set earlier are
     * honoured; e.g. a 1080 px wide view with 60 px margins on each side gives a 960 px page box.
     */
    public void initialize(PageViewInitParam param) {
        mViewWidth = param.viewWidth;
        mViewHeight = param.viewHeight;
        mPageBoxWidth = mViewWidth - getHorizontalBlankLength();
        mPageBoxHeight = mViewHeight - getVerticalBlankLength();
    }

    public PageViewInitParam getInitParam() {
        PageViewInitParam param = new PageViewInitParam();
        getInitParam(param);
        return param;
    }

    /**
     * Copies only the view size; margins and page box are not part of the parameters, and
     * initialize rederives the page box from whatever margins are current.
     */
    public void getInitParam(PageViewInitParam param) {
        param.viewWidth = mViewWidth;
        param.viewHeight = mViewHeight;
    }

    // /////////////////////////////////////////////////////////////////////////
    // Pending对象
    // /////////////////////////////////////////////////////////////////////////
    /**
     * 是否存在Pending对象
     */
    public boolean isPendingState() {
        // Base views never hold a pending object, and the set and clear methods below do nothing.
        return false;
    }

    /**
     * 设置Pending对象
     */
    public void setPendingState() {
    }

    /**
     * 清除Pending对象
     */
    public void clearPendingState() {
    }

    public int getLeftMargin() {
        return this.mLeftMargin;
    }

    public int getRightMargin() {
        return this.mRightMargin;
    }

    public int getTopMargin() {
        return this.mTopMargin;
    }

    public int getBottomMargin() {
        return this.mBottomMargin;
    }

    public void releaseSharedMemory() {

    }

    public void setExtraDrawer(ViewExtraDrawer extraDrawer) {
        mExtraDrawer = extraDrawer;
    }

    /**
     * Returns 0 in the base class, which makes the boundary prompts below pick the reflow strings;
     * type 1 selects the fixed-layout ones.
     */
    public int getViewType() {
        return 0;
    }

    /**
     * Changes only the view size; mPageBoxWidth and mPageBoxHeight keep their old values until
     * initialize, setMargin or a margin setter with updatePageSize recomputes them.
     */
    public void setViewBox(int nViewWitdh, int nViewHeight) {
        mViewWidth = nViewWitdh;
        mViewHeight = nViewHeight;
    }

    public Size getViewBox() {
        return new Size(mViewWidth, mViewHeight);
    }

    /**
     * From here to setPageViewWidth the base class returns neutral defaults (page 0, scale 1, no
     * zoom, zero offsets and indices) and ignores every setter; subclasses that track these states
     * override them.
     */
    public long getCurPage() {
        return 0;
    }

    public void setCurPage(long curpage) {

    }

    public boolean correctZoomType(ZoomTypeCorrectionInfo dest) {
        return false;
    }

    public boolean isMaxScale() {
        return false;
    }

    public boolean isMinScale() {
        return false;
    }

    public float getScale() {
        return 1;
    }

    public boolean setScale(float scale) {

        return false;
    }

    public int getZoomType() {

        return 0;
    }

    public void setZoomType(int zoomType) {

    }

    public float getOffsetX() {

        return 0;
    }

    public void setOffsetX(float OffsetX) {

    }

    public float getOffsetY() {

        return 0;
    }

    public void setOffsetY(float OffsetY) {

    }

    public void setBasePosY(double BasePosY) {

    }

    public double getBasePosY() {

        return 0;
    }

    public void setParaIndex(int ParaIndex) {

    }

    public int getParaIndex() {

        return 0;
    }

    public int getNextParaIndex() {

        return 0;
    }

    public void setElemIndex(int ElemIndex) {

    }

    public int getElemIndex() {

        return 0;
    }

    public int getNextElemIndex() {

        return 0;
    }

    public void setRowCount(int RowCount) {

    }

    public int getRowCount() {

        return 0;
    }

    public int getPageViewWidth() {

        return 0;
    }

    public int getPageViewHeight() {

        return 0;
    }

    public void setPageViewHeight(int height) {

    }

    public void setPageViewWidth(int width) {

    }

    // 边界判断-------------------------------------------------------------
    public boolean isBeginReached() {
        return false;
    }

    public boolean isEndReached() {
        return false;
    }

    public int getPromptIdForBeginReached() {
        // Type 1 chooses the fixed-layout previous-page prompt, any other type the reflow one.
        return getViewType() == 1 ? R.string.prompt_fixed_prevPage : R.string.prompt_reflow_prevPage;
    }

    public int getPromptIdForEndReached() {
        return getViewType() == 1 ? R.string.prompt_fixed_nextPage : R.string.prompt_reflow_nextPage;
    }

    // 提示边界消息
    protected void showToast(int resId) {
        ReaderToast.getInstance().show(getContext(), resId, false);
    }

    /**
     * 简单获取最前/最后页面的标志位信息
     */
    public boolean isBegin() {
        // Checks the boundary and shows the prompt only when it is reached, so callers get the
        // flag and the user message in one call; with the base isBeginReached it returns false and
        // never shows a toast.
        boolean reached = isBeginReached();
        if (reached) {
            showToast(getPromptIdForBeginReached());
        }
        return reached;
    }

    public boolean isEnd() {
        // Same as isBegin, but for the end boundary and its prompt.
        boolean reached = isEndReached();
        if (reached) {
            showToast(getPromptIdForEndReached());
        }
        return reached;
    }

    public void prevPage(boolean bExternal) {

    }

    public void nextPage(boolean bExternal) {

    }

    public void gotoPage(long page) {

    }

    public void adjustZoomFactorToValidRange() {
    }

    // 文档坐标与位图坐标转换--------------------------------------------
    public abstract Point logicToClient(FloatPoint ptInDcx);

    public abstract Rect logicToClient(CommonRect rcInDcx);

    public int logicToClient(float Length) {
        // Converts a length by truncating toward zero with no scaling, e.g. 12.7 becomes 12 and
        // -3.9 becomes -3; subclasses with a scale override it.
        return (int) Length;
    }

    public abstract FloatPoint clientToLogic(Point ptInView);

    public Point logicToPage(FloatPoint ptInDcx) {
        // Base returns null, as does logicToClientNoMargin, so callers of the base versions
        // receive no point.
        return null;
    }

    public abstract CommonRect clientToLogic(Rect rcInView);

    public Point logicToClientNoMargin(FloatPoint pt) {
        return null;
    }

    public abstract float getMinScale();

    public abstract float getMaxScale();

    public abstract void zeroOffsets();

    public void onPageZoomOut() {
    }

    public void onPageZoomIn() {
    }

    public void OnFontChanged() {
    }

    public boolean drawCurPage(boolean isHistory, boolean bInvalidate, boolean bPrompt) {
        // Base draws nothing and reports false; subclasses render the current page here.
        return false;
    }

    /**
     * 更换页面背景：纯色主题时清空位图，否则平铺羊皮纸背景图
     */
    protected void switchThemeBackground() {
        // Nothing to paint when the bitmap is missing or already recycled.
        if (mPageData == null || mPageData.isRecycled()) {
            return;
        }
        ThemeManager themeMgr = ThemeManager.getInstance();
        // Pure-color themes clear the bitmap to transparent and skip the parchment tiles.
        if (themeMgr.isPureColorTheme()) {
            mPageData.eraseColor(Color.TRANSPARENT);
            return;
        }
        // The tile is decoded anew on every call.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.reader_settings_theme_parcherment_bitmap_middle);
        int bmW = bm.getWidth();
        int bmH = bm.getHeight();
        int pageW = mPageData.getWidth();
        int pageH = mPageData.getHeight();
        int row, sun;
        // Rows and columns are ceiling divisions so partial tiles cover the edges; e.g. a
        // 1080x1920 page with a 300x400 tile needs 1920/400 = 4 rem 320, so 5 rows, and 1080/300 =
        // 3 rem 180, so 4 columns, 20 tiles in all.
        if (pageH % bmH == 0) {// 多少行
            row = pageH / bmH;
        } else {
            row = pageH / bmH + 1;
        }
        if (pageW % bm.getWidth() == 0) {// 多少列
            sun = pageW / bmW;
        } else {
            sun = pageW / bmW + 1;
        }
        Canvas canvas = new Canvas(mPageData);
        // Tiles are drawn row by row from the top-left; the last row and column extend past the
        // bitmap and are clipped by the Canvas.
        for (int i = 0; i < row; i++) {
            for (int j = 0; j < sun; j++) {
                int left = j * bmW;// 起点横坐标
                int top = i * bmH;// 起点纵坐标
                canvas.drawBitmap(bm, left, top, new Paint());
            }
        }
    }

    /**
     * 更新页面位图数据：重绘背景后把页面内容画到边距之内
     */
    protected void fixPageData() {
        // Computes the same extra margins as setMargin, but adds the saved page margin settings
        // rather than the view's stored margin fields.
        int leftRightMargin = AndroidUtil.getMarginLeft(mViewWidth);
        int topBottomMargin = AndroidUtil.dip2px(this.mContext, 44);

        int leftM = leftRightMargin + SettingsInfo.getInstance().getPageMarginSettings().getLeft();
        int topM = topBottomMargin + SettingsInfo.getInstance().getPageMarginSettings().getTop();
        int rightM = leftRightMargin + SettingsInfo.getInstance().getPageMarginSettings().getRight();
        int bottomM = topBottomMargin + SettingsInfo.getInstance().getPageMarginSettings().getBottom();
        if (mPageData == null || mPageData.isRecycled()) {
            return;
        }
        // Takes the top-left region sized to the page minus margins, then draws it back shifted by
        // (leftM, topM); e.g. a 1080x1920 page with 60 px left and right and 150 px top and bottom
        // margins copies a 960x1620 region to (60, 150).
        Bitmap temp = Bitmap.createBitmap(mPageData, 0, 0, mPageData.getWidth() - (leftM + rightM), mPageData.getHeight() - (topM + bottomM));

        // Repainting comes after the crop because it overwrites every pixel of mPageData.
        switchThemeBackground();
        Canvas canvas = new Canvas(mPageData);
        canvas.drawBitmap(temp, leftM, topM, new Paint());
    }

    /**
     * @return MemoryUpdateState_Updated, MemoryUpdateState_NoNeedUpdate,
     * MemoryUpdateState_UpdateFailed
     */
    protected int ensureMemoryIsReady() {
        // Without a holder there is no memory to check, which is reported as failure.
        if (mMemHolder == null) {
            return MemoryUpdateState_UpdateFailed;
        }
        // isAllocated is read after getMemory to choose between Updated and NoNeedUpdate.
        ViewMemHolder.AllocInfo allocInfo = new ViewMemHolder.AllocInfo();
        int[] pageData = mMemHolder.getMemory(allocInfo);
        // The buffer must hold at least one int per view pixel; e.g. a 1080x1920 view needs
        // 2,073,600 entries, and a shorter array counts as failure.
        if (pageData == null || pageData.length < mViewWidth * mViewHeight) {
            return MemoryUpdateState_UpdateFailed;
        }
        return allocInfo.isAllocated ? MemoryUpdateState_Updated : MemoryUpdateState_NoNeedUpdate;
    }

    public boolean onViewTouchEvent(MotionEvent event) {
        return false;
    }

    public void setContentBox(boolean IsContentBox) {

    }

    public boolean getContentBox() {

        return false;
    }

    public void cloneContent(PageView view) {

    }

    public void cloneContent(CxFlowRenderResult drawingResult) {

    }

    /**
     * 文档坐标转换为客户区坐标
     */
    @Override
    public boolean docToClient(int docX, int docY, Point pt) {
        // Wraps the abstract logicToClient and copies its result into the caller's point; it
        // returns true in every case, and pt must be non-null.
        Point retPt = logicToClient(new FloatPoint(docX, docY));

        pt.x = retPt.x;
        pt.y = retPt.y;

        return true;
    }

    /**
     * 按主题更换内存中的页面背景
     */
    protected void switchThemeBackground(Context context) {
        // Works on the holder's int memory rather than mPageData: pure-color themes let
        // ThemeManager fill the view-sized array, other themes tile the cached parchment strip.
        ThemeManager themeMgr = ThemeManager.getInstance();
        if (themeMgr.isPureColorTheme()) {
            int[] pageData = mMemHolder.getMemory();
            // A missing buffer is logged and the memory is left untouched.
            if (pageData == null) {
                ReaderLog.e("PageView", "No memory");
                return;
            }
            themeMgr.setBgColorByTheme(pageData, mViewWidth, mViewHeight, context);
        } else {
            drawParchmentBg();
        }
    }

    /**
     * 准备一行羊皮纸背景的像素缓存，宽度为内容宽度
     */
    private void prepareParchmentBuffer() {
        // Without a holder there is no page memory to prefill, so the strip is not built.
        if (mMemHolder == null) {
            return;
        }
        // The strip is as wide as the content (view width minus left and right margins); an
        // existing strip of that width is reused, so the decode runs only on first use or after
        // the width changes.
        int contentWidth = mViewWidth - getHorizontalBlankLength();
        if (mParchmentBuffer != null && mParchmentBufferSize != null && mParchmentBufferSize.width == contentWidth) {
            return;
        }
        InputStream bmpInputStream = mContext.getResources().openRawResource(R.drawable.reader_settings_theme_parcherment_bitmap_middle);
        if (bmpInputStream == null) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the tile's dimensions; the stream is then closed and reopened
        // for the full decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(bmpInputStream, null, options);
        closeStream(bmpInputStream);
        bmpInputStream = mContext.getResources().openRawResource(R.drawable.reader_settings_theme_parcherment_bitmap_middle);
        options.inJustDecodeBounds = false;
        options.inSampleSize = calcSampleSize(options.outWidth, options.outHeight);
        int[] pageData = mMemHolder.getMemory();
        // The page memory is filled with the parchment base color before the strip is built.
        ThemeManager.getInstance().fillWithParchmentColor(pageData);
        Bitmap bm = BitmapFactory.decodeStream(bmpInputStream, null, options);
        closeStream(bmpInputStream);
        // After the full decode outHeight holds the sampled tile height, so the strip is one tile
        // high and contentWidth pixels wide; e.g. 1000 x 400 gives 400,000 ints.
        int blockLength = options.outHeight * contentWidth;
        mParchmentBuffer = new int[blockLength];
        if (mParchmentBufferSize == null) {
            mParchmentBufferSize = new Size();
        }
        // Recording the width here is what lets the next call skip the rebuild.
        mParchmentBufferSize.width = contentWidth;
        mParchmentBufferSize.height = options.outHeight;
        fillBufferBlock(options, contentWidth, bm, mParchmentBuffer);
    }

    /**
     * 用羊皮纸缓存块重复填满页面内存
     */
    private void drawParchmentBg() {
        // Builds or reuses the strip first; the copies below read mParchmentBuffer and its length.
        prepareParchmentBuffer();
        int contentWidth = mViewWidth - getHorizontalBlankLength();
        int contentHeight = mViewHeight - getVerticalBlankLength();
        // The memory is treated as contentWidth-wide rows, matching the strip's stride, and only
        // contentWidth x contentHeight ints are written.
        int contentSize = contentWidth * contentHeight;
        int[] pageData = mMemHolder.getMemory();
        ThemeManager.getInstance().fillWithParchmentColor(pageData);
        int blockLength = mParchmentBuffer.length;
        // Whole strips are copied end to end, then a partial strip fills the rest; e.g. 1000x2500
        // content with a 400-row strip gives 2,500,000 / 400,000 = 6 strips (2,400,000 ints),
        // leaving 100,000 ints, i.e. 100 more rows.
        int numOfBlocks = contentSize / blockLength;
        for (int blockIndex = 0; blockIndex < numOfBlocks; blockIndex++) {
            int offset = blockIndex * blockLength;
            System.arraycopy(mParchmentBuffer, 0, pageData, offset, mParchmentBuffer.length);
        }
        int roundedLength = mParchmentBuffer.length * numOfBlocks;
        int remains = contentSize - roundedLength;
        // When the content size is an exact multiple of the strip, nothing is left to copy.
        if (remains <= 0) {
            return;
        }
        System.arraycopy(mParchmentBuffer, 0, pageData, roundedLength, remains);
    }

    /**
     * 将位图横向平铺写入缓存块
     */
    private Bitmap fillBufferBlock(BitmapFactory.Options options, int contentWidth, Bitmap bm, int[] oneBlock) {
        // Copies the tile's pixels side by side into one strip with row stride contentWidth,
        // clipping the last copy at the right edge; e.g. a 300 px tile on a 1000 px strip fills
        // offsets 0, 300 and 600 fully and 900 with 100 px, then stops at 1200.
        int bmWidth = bm.getWidth();
        int bmHeight = bm.getHeight();
        int subBlock = 0;
        while (true) {
            int offset = subBlock * bmWidth;
            if (offset > contentWidth) {
                return bm;
            }
            int fillWidth;
            if (offset + bmWidth > contentWidth) {
                fillWidth = contentWidth - offset;
            } else {
                fillWidth = bmWidth;
            }
            // getPixels writes bmHeight rows starting at column offset and steps contentWidth per
            // row, so the strip must hold at least bmHeight x contentWidth ints.
            bm.getPixels(oneBlock, offset, contentWidth, 0, 0, fillWidth, bmHeight);
            subBlock++;
        }
    }

    private void closeStream(InputStream in) {
        try {
            // A close failure is only logged, so callers carry on.
            in.close();
        } catch (IOException e) {
            ReaderLog.e("PageView", "close stream failed");
        }
    }

    // 以320x480为基准计算采样率
    private int calcSampleSize(int width, int height) {
        // Integer division takes the larger of the two ratios against 320x480; e.g. 1280x960 gives
        // max(4, 2) = 4. Tiles smaller than the reference give 0, which BitmapFactory treats as 1,
        // meaning no subsampling.
        int scaleX = width / 320;
        int scaleY = height / 480;
        return scaleX > scaleY ? scaleX : scaleY;
    }

    public void setIsMinPage(boolean flag) {
    }

    public ReadingViewHandler.MovableState checkMovable(int xOffset, int yOffset) {
        // Base views report moving as unsupported; movePage returns false and onMovePageFinished
        // does nothing.
        return ReadingViewHandler.MovableState.E_UNSUPPORTEDOPERATION;
    }

    public boolean movePage(int xOffset, int yOffset) {
        return false;
    }

    public void onMovePageFinished() {

    }

    protected int getHorizontalBlankLength() {
        // Sum of the left and right margins, subtracted from the view width to get the page box
        // and the content width.
        return mLeftMargin + mRightMargin;
    }

    protected int getVerticalBlankLength() {
        return mTopMargin + mBottomMargin;
    }

    /**
     * 根据视图宽度，在左右边距值上加一个边距；上下边距各加44dp
     */
    public void setMargin(int leftM, int rightM, int topM, int bottomM) {
        // Both horizontal sides get the same extra value derived from the view width, so
        // mViewWidth should be set before this call; the page box is recomputed at once from the
        // new margins.
        int leftRightMargin = AndroidUtil.getMarginLeft(mViewWidth);
        int topBottomMargin = AndroidUtil.dip2px(mContext, 44);
        mLeftMargin = leftM + leftRightMargin;
        mRightMargin = rightM + leftRightMargin;
        mTopMargin = topM + topBottomMargin;
        mBottomMargin = bottomM + topBottomMargin;
        mPageBoxWidth = mViewWidth - (mLeftMargin + mRightMargin);
        mPageBoxHeight = mViewHeight - (mTopMargin + mBottomMargin);
    }

    /**
     * boolean updatePageSize：是否改变边距后，重算页面的可显示大小
     */
    public void setLeftMargin(int l, boolean updatePageSize) {
        // Negative values are ignored and the old margin is kept. When updatePageSize is false the
        // page box keeps its old width, so getViewWidth, which adds the margins back, shifts by
        // the change; e.g. page box 960 with margins 60+60, then left set to 80, gives 1100.
        if (l < 0) {
            return;
        }
        mLeftMargin = l;
        if (updatePageSize) {
            mPageBoxWidth = mViewWidth - (mLeftMargin + mRightMargin);
        }
    }

    /**
     * 参见setLeftMargin
     */
    public void setRightMargin(int r, boolean updatePageSize) {
        // Same rule as setLeftMargin for the right side; only the width is recomputed.
        if (r < 0) {
            return;
        }
        mRightMargin = r;
        if (updatePageSize) {
            mPageBoxWidth = mViewWidth - (mLeftMargin + mRightMargin);
        }
    }

    /**
     * 参见setLeftMargin
     */
    public void setTopMargin(int t, boolean updatePageSize) {
        // Same rule as setLeftMargin for the top; only the height is recomputed.
        if (t < 0) {
            return;
        }
        mTopMargin = t;
        if (updatePageSize) {
            mPageBoxHeight = mViewHeight - (mTopMargin + mBottomMargin);
        }
    }

    /**
     * 参见setLeftMargin
     */
    public void setBottomMargin(int b, boolean updatePageSize) {
        // Same rule as setLeftMargin for the bottom; only the height is recomputed.
        if (b < 0) {
            return;
        }
        mBottomMargin = b;
        if (updatePageSize) {
            mPageBoxHeight = mViewHeight - (mTopMargin + mBottomMargin);
        }
    }

    protected final void setBrightness(Canvas canvas, int brt) {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        // Draws black over the whole canvas with alpha 255 - brt: brt 255 leaves the page
        // unchanged, brt 200 gives alpha 55, and brt 0 covers it in opaque black.
        paint.setAlpha(255 - brt);
        canvas.drawPaint(paint);
    }

    protected void drawParchmentAtMargins(Canvas canvas) {
        if (mParchmentBmp == null) {
            mParchmentBmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.reader_settings_theme_parcherment_bitmap_middle);
        }
        // Covers the full view rectangle, page box included, and not only the margins; its size is
        // page box plus margins.
        drawParchmentToTargetRect(canvas, new Rect(0, 0, getViewWidth(), getViewHeight()));
    }

    protected int getViewWidth() {
        // Rebuilt from page box plus margins rather than returning mViewWidth.
        return mPageBoxWidth + getHorizontalBlankLength();
    }

    protected int getViewHeight() {
        return mPageBoxHeight + getVerticalBlankLength();
    }

    private void drawParchmentToTargetRect(Canvas canvas, Rect dst) {
        // Tiles at natural size: each row starts at dst.left and steps right one tile width until
        // the left edge reaches dst.right, then moves down one tile height until the top reaches
        // dst.bottom; e.g. a 1000 px wide target with 300 px tiles draws at x = 0, 300, 600 and
        // 900.
        Rect srcRect = new Rect(0, 0, mParchmentBmp.getWidth(), mParchmentBmp.getHeight());
        Rect dstRect = new Rect(dst.left, dst.top, dst.left + mParchmentBmp.getWidth(), (dst.top + mParchmentBmp.getHeight()));
        int dstBottom = dst.bottom;
        int dstRight = dst.right;
        while (dstRect.top < dstBottom) {
            // A copy is moved rightward so that dstRect keeps the row's starting column for the
            // next row.
            Rect tmpRect = new Rect(dstRect);
            while (tmpRect.left < dstRight) {
                canvas.drawBitmap(mParchmentBmp, srcRect, tmpRect, null);
                transplantRightward(tmpRect, mParchmentBmp.getWidth());
            }
            transplantDownward(dstRect, mParchmentBmp.getHeight());
        }
    }

    private void transplantRightward(Rect rc, int x) {
        rc.left += x;
        rc.right += x;
    }

    private void transplantDownward(Rect rc, int y) {
        rc.top += y;
        rc.bottom += y;
    }

    public boolean updateOffsetWhenCenteredAs(Point docPt, boolean adjustOffset) {
        return false;
    }

    @Override
    public boolean getImageInfo(Magnifiable.ImageInfo dest) {

        // Gives the magnifier the holder's int memory with the page box dimensions, not the view
        // size; false when no memory is available.
        int[] pagedata = mMemHolder.getMemory();
        if (pagedata == null) return false;
        dest.buffer = pagedata;
        dest.width = mPageBoxWidth;
        dest.height = mPageBoxHeight;
        return true;
    }

    // 放大镜
    @Override
    public Bitmap getBackgroundImage() {

        // Returns null when there is no context or no resources to decode from.
        if (this.mContext == null) return null;
        Resources res = this.mContext.getResources();
        if (res == null) return null;

        TypedValue value = new TypedValue();
        // The raw resource is opened with a TypedValue and closed at once; the returned bitmap
        // comes from the separate decodeResource call.
        closeStream(res.openRawResource(R.drawable.magnifier, value));
        return BitmapFactory.decodeResource(res, R.drawable.magnifier);
    }

    public boolean getMaxPageRect(Rect rect) {
        return false;
    }

    public int getPageCount() {
        // Narrows the long page count to int.
        return (int) mPageCount;
    }

    public PageRender getPageRender() {
        return null;
    }

    public boolean isCanZoom() {
        return mIsCanZoom;
    }

    public boolean isDocBegin() {
        return false;
    }

    public boolean isDocEnd() {
        return false;
    }

    public void postTranslate(Matrix m) {

    }

    /**
     * Callback a page uses to ask for the other pages to be refreshed; it is set through
     * setRefreshOtherHandler and kept in refreshOthersHandler.
     */
    public static interface RefreshOtherPages {
        void refreshOthersPage();
    }

    protected RefreshOtherPages refreshOthersHandler;

    public void setRefreshOtherHandler(
            RefreshOtherPages refreshOtherHandler) {
        this.refreshOthersHandler = refreshOtherHandler;
    }

    public void destroy() {
    }

    public Bitmap getPageBitmapData() {
        // Returns the bitmap as held, which may be null or recycled; switchThemeBackground and
        // fixPageData skip both cases.
        return mPageData;
    }

    public void setPageData(Bitmap data) {
        // Replaces the bitmap that switchThemeBackground and fixPageData paint into.
        mPageData = data;
    }

    public int[] getPageBitmapDataFixed() {
        return mPageDataFiexd;
    }

    public long getPageNum() {
        return mPageNum;
    }

    public void setPageNum(long mPageNum) {
        this.mPageNum = mPageNum;
    }

    public CxFlowRenderResult getRenderResult() {
        return null;
    }

    // 绘制选中内容
    public void drawSelectContent(Canvas canvas) {

    }

    public void drawReadingData() {

    }

    public ContentSelector getContentSelector() {
        return null;
    }

    public void setContentSelector(ContentSelector contentSelectorView) {

    }

    public void drawVideoImage() {

    }

    public boolean updateScales() {

        return false;
    }

    public int getContentHeigth() {

        return 0;
    }

    public int getContentWidth() {

        return 0;
    }

    public int getFontSize() {
        return 0;
    }

    public abstract boolean getGotoPageState();

}
