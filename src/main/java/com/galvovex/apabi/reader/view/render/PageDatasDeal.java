/*
 * Keeps three screen-sized bitmaps filled with the previous, current and next page by queuing
 * PageTaskInfo jobs on a RenderPagesTask that runs on its own thread. Each finished job comes back
 * through the render callback and is posted as a Message to a Handler. That Handler sorts the
 * result by page number relative to mCurPageNum into one of the three slots, stamps the reflow
 * header and footer, and pushes the pages to either the VolumeView or the ViewPagerScroll,
 * depending on the page-animation setting. A page turn rotates the three bitmaps under mRenderLock
 * and queues only the newly exposed neighbour. The view for the active animation should be set
 * before init or initSwitch, and those two must run before any turn, goto or zoom, because they
 * create the page views and the render task that everything else queues into.
 */
package com.galvovex.apabi.reader.view.render;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.galvovex.apabi.domain.FileTypeRecognizer;
import com.galvovex.apabi.domain.ViewDefinitions;
import com.galvovex.apabi.domain.doc.info.FileHistoryInfo;
import com.galvovex.apabi.domain.settings.SettingsBaseInfo;
import com.galvovex.apabi.domain.settings.SettingsInfo;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.view.PageView;
import com.galvovex.apabi.reader.view.ReadingViewActivity;
import com.galvovex.apabi.reader.view.ReadingViewHandler;
import com.galvovex.apabi.reader.view.cebx.CEBXReflowView4Animation;
import com.galvovex.apabi.reader.view.cebx.CEBXReflowViewParent;
import com.galvovex.apabi.reader.view.cebx.RenderInfo;
import com.galvovex.apabi.reader.view.cebx.search.BookContentReflowSearcher;
import com.galvovex.apabi.reader.view.common.GraphicDefaults;
import com.galvovex.apabi.reader.view.epub.EPUBPageView4Animation;
import com.galvovex.apabi.reader.view.epub.EPUBPageViewParent;
import com.galvovex.apabi.reader.view.epub.EPUBRenderResult;
import com.galvovex.apabi.reader.view.txt.TXTPageViewParent;
import com.galvovex.apabi.reader.view.txt.TXTReadingViewHandler;
import com.galvovex.apabi.reader.view.txt.TxtRenderResult;
import com.galvovex.apabi.reader.view.txt.selection.ContentSelector;
import com.galvovex.apabi.reader.view.viewpage.ViewPagerScroll;
import com.galvovex.apabi.reader.view.volume.VolumeView;
import com.galvovex.apabi.util.AndroidUtil;
import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.cebxkit.CxFlowPosition;
import com.galvovex.cebxkit.CxFlowRenderResult;
import com.galvovex.commondef.CommonRect;
import com.galvovex.commondef.CommonReflowPosition;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * 负责缓存处理
*/
public class PageDatasDeal {


    // 方向
    public static final int NONE = -1;// 无
    /**
     * CUR, PRE and NEXT double as the slot codes returned by getPagePosType and as the what value
     * passed to refreshViewData; the literals 6 and 8 extend that set for full-content and
     * max-rect tasks.
     */
    public static final int CUR = 1;// 当前
    public static final int PRE = 2;// 上一页
    public static final int NEXT = 3;// 下一页
    /**
     * Static, so it is shared by every instance; in this class only the two click-turn methods set
     * it.
     */
    public static int mDirection;
    /**
     * Battery level as a fraction: drawPowerInfo fills the battery body up to right -
     * batExternalRectWidth * (1 - batPercent), so 0 leaves the body empty and 1 fills it. Nothing
     * in this class changes it from its initial 0.
     */
    public static float batPercent = 0;

    /**
     * 翻页时上一页,下一页和当前页位图数据锁
     */
    public static Object mRenderLock = new Object();

    /**
     * Set false when the bitmaps are created and set true by the render callback once a STOP task
     * has been processed.
     */
    public static boolean isStoped = true;

    // 适配器
    private ReadingViewHandler mHandler = null;
    private VolumeView mVolume = null;
    private ViewPagerScroll mViewPager = null;
    /**
     * Background worker that owns the task queue; it is created only in init or initSwitch, so
     * every queuing method depends on one of them having run first.
     */
    private RenderPagesTask renderRunnalble = null;

    /**
     * mCurPage describes the visible page and receives cloned render results; mRenderPage is a
     * second view that getRenderPageView configures for rendering neighbours, so mCurPage's own
     * state is left alone.
     */
    public PageView mCurPage = null;
    public PageView mRenderPage = null;

    /**
     * One-shot: drawSearchHeight paints its hit rectangles once and then drops the reference.
     */
    private BookContentReflowSearcher mSearcher = null;

    // 位图数据
    public Bitmap mCurPageData = null;// 当前页数据
    public Bitmap mNextPageData = null;// 下一页数据
    public Bitmap mPrePageData = null;// 上一页数据
    /**
     * Spare bitmap the worker renders into; replacePageData swaps it with a slot bitmap, so the
     * four bitmaps circulate instead of being copied.
     */
    private Bitmap mRenderBitmap = null;

    /**
     * Full-content render for fixed-layout documents; it is created only on the non-reflow path of
     * init or initSwitch, so it stays null for reflow.
     */
    public Bitmap mFuzzyBitmap = null;
    // 模糊位图matrix
    public Matrix mFuzzyMatrix = new Matrix();
    public Matrix mClearMatrix = new Matrix();
    public boolean mIsGotoing = false;

    public boolean mOnConfigChanged = false;
    /**
     * In reflow mode this restarts at 0 after every jump and neighbours are found through the
     * render-result map; in fixed layout it is a real page number, taken from history, with 1 as
     * the first page.
     */
    public long mCurPageNum = 0;
    public Matrix mMatrix = new Matrix();

    // 文档类别
    public int mFileType;
    // X轴方向偏移
    public float mOffsetX;
    // y轴方向偏移
    public float mOffsetY;

    // 是否绘制原图
    public boolean mDisplay_OriginalDrawing = false;
    // 是否新打开文件
    public boolean mIsNewFile = false;
    public boolean mCurShowed = false;
    //文档被销毁
    public boolean mOndestory = false;
    /**
     * While true, current-page results are dropped unswapped and no view refresh happens; movePage
     * sets it and movePageStop clears it.
     */
    private Boolean pageIsMoving = false;
    // 文档类型
    private boolean mIsReflow = true;
    /**
     * Created in the constructor, so handleMessage runs on the thread that built this object.
     */
    private Handler mTaskHandler = null;

    private int mScreenContentWidth = 0;

    private int mScreenContentHeight = 0;
    /**
     * Scale at which the full-content bitmap was rendered; the fuzzy matrix scales by current
     * scale divided by this value.
     */
    public float mFixedMinScaleFitPage = 1.0f;

    /**
     * Page held by the full-content bitmap; -1 guarantees that the first initTasks on a
     * fixed-layout document queues a full-content render.
     */
    private long mFuzzyPageNum = -1;

    /**
     * lastFontSize (TXT) and lastScale (EPUB) are the baseline that refreshPagesOnZoom compares
     * against to decide whether re-pagination is needed.
     */
    private int lastFontSize = -1;
    private float lastScale = -1;
    

    /**
     * 是否以缩小最小比例显示
     */
    private boolean isMinScale = false;
    /**
     * Largest content rectangle reported by a CAL_MAX_PAGE_RECT task; it stays empty until one
     * arrives, and replacePageData treats an empty rect as not yet known.
     */
    private Rect pageRect = new Rect();
    
    /**
     * 是否重新校对页码
     */
    private  boolean repairPageNum = false;

    /**
     * With a null handler the TaskHandler is still created, but no bitmaps are allocated.
     */
    public PageDatasDeal(ReadingViewHandler handler, int contentWidth,
                         int contentHeight) {
        this.mHandler = handler;
        mTaskHandler = new TaskHandler();
        mScreenContentWidth = contentWidth;
        mScreenContentHeight = contentHeight;
        if (mHandler == null)
            return;

        createPageDatas(contentWidth, contentHeight);
    }

    /**
     * Main-side half of the render pipeline: it unpacks the PageTaskInfo, swaps the rendered
     * bitmap into the matching slot, and then refreshes the animation view.
     */
    private class TaskHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // what stays NONE when a result is discarded; NONE falls through to the default branch
            // in drawHeaderAndFooters and draws nothing there.
            int what = NONE;
            PageTaskInfo pageTask = (PageTaskInfo) msg.getData()
                    .getSerializable("pageTask");
            CxFlowRenderResult result = pageTask.getRenderResult();
            Rect rect = pageTask.getPageRect();
            int pagePosType = getPagePosType(pageTask);
            if (pagePosType != NONE) {
                switch (pagePosType) {
                    case CUR://当前页
                    	
                        // A current-page result that arrives mid-drag is dropped without a swap,
                        // so the bitmap under the user's finger is not replaced.
                        if (pageIsMoving) {
                            break;
                        }
                        what = CUR;
                        // replacePageData returns the bitmap the worker just filled and gives the
                        // old slot bitmap back to the worker as its next target.
                        mCurPageData = replacePageData(mCurPageData, rect);
                        break;
                    case PRE://上一页
                        mPrePageData = replacePageData(mPrePageData, rect);
                        what = PRE;
                        break;
                    case NEXT://下一页
                        mNextPageData = replacePageData(mNextPageData, rect);
                        what = NEXT;
                        break;
                    // Full-content result: only the fit-page scale is recorded, and no slot bitmap
                    // is swapped.
                    case 6://大图
                        what = 6;
                        mFixedMinScaleFitPage = pageTask.getMinScalFitPage();
                        break;

                    case 8://最大内容矩形框
                        // A max-rect result only updates pageRect and returns before any redraw.
                        pageRect = pageTask.getMaxPageRect();
                        return;

                    default:
                    	//不是以上五种情况，则销毁
                        pageTask.destoryPageData();
                        break;

                }

            } else {
                pageTask.destoryPageData();
                

            }
            // The slot swap above has already happened; only the UI refresh is skipped while
            // stopping or dragging.
            if (renderRunnalble.mIsStoping || pageIsMoving) {
                return;
            }
            if (what == CUR) {
            	//PageView页面渲染数据完毕
            	if (mHandler.mProgressDialog != null &&  mHandler.mProgressDialog.isShowing()) {
            		mHandler.mProgressDialog.dismiss();
				}
                // 页码计算
                dividePage();

                int x = 0;
                int y = 0;
                mClearMatrix.reset();
                mFuzzyMatrix.reset();
                // Example: with a current scale of 2.0 and a fit-page scale of 0.5, the
                // full-content bitmap is scaled by 4 so it lines up with the zoomed page.
                mFuzzyMatrix.postScale(mCurPage.getScale()
                        / mFixedMinScaleFitPage, mCurPage.getScale()
                        / mFixedMinScaleFitPage);
                // Only positive offsets shift the fuzzy image; a zero or negative offset leaves
                // that axis untranslated.
                if (mCurPage.getOffsetX() > 0) {
                    x = (int) mCurPage.getOffsetX();
                }
                if (mCurPage.getOffsetY() > 0) {
                    y = (int) mCurPage.getOffsetY();
                }
                mFuzzyMatrix.postTranslate(-x, -y);
            }
            refreshViewData(what, result);

        }
    }

    /**
     * 刷新滑动容器
     */
	private void refreshViewData(int what, CxFlowRenderResult resultData) {
        // Hands a freshly swapped slot to whichever animation view is active; when the current
        // page landed, it also queues the neighbour and auxiliary renders through drawOtherTask.
        mMatrix.reset();

        mDisplay_OriginalDrawing = false;
        // Search highlights are painted only on a reflow current page, and before the header is
        // stamped over it.
        if (mSearcher != null && mIsReflow && what == CUR) {
            drawSearchHeight();
        }
        drawHeaderAndFooters(what, resultData);
        if (isVolume()) {
            if (mVolume == null) {
                return;
            }
            if (what == CUR) {
                mVolume.setImageMatrix(mMatrix);
                // The volume view gets the current bitmap for both of its inputs.
                mVolume.setBitmaps(mCurPageData, mCurPageData);
                drawOtherTask();
            }
            mVolume.refreshPageDatas();
            // A full-content result switches the volume view to drawing the fuzzy bitmap;
            // initTasks switches it back off before each new round.
            if (what == 6) {
                mVolume.mDrawFuzzyBitmap = true;
            }
            if (mVolume != null) {
                mVolume.postInvalidate();
            }
        } else {
            // The pager path is refreshed for every slot code, including 6.
            mViewPager.refreshPageDasta(what);
            if (what == CUR) {
                drawOtherTask();
            }
        }
    }

    private void refreshRenderInfo() {
    }

    /**
     * Stamps progress, clock, battery and chapter name onto a reflow page; it returns without
     * drawing for fixed layout, for codes other than the three slots, and for a missing or
     * recycled bitmap.
     */
    private void drawHeaderAndFooters(int what, CxFlowRenderResult resultData) {
        if (!isReflow()) {
            return;
        }
        // 标题栏
        // 包括进度,章节名,时间,电池
        Bitmap pageBitmap = null;
        switch (what) {
            case CUR:
                pageBitmap = mCurPageData;
                break;
            case PRE:
                pageBitmap = mPrePageData;
                break;
            case NEXT:
                pageBitmap = mNextPageData;
                break;
            default:
                return;
        }

        if (pageBitmap == null || pageBitmap.isRecycled()) {
            return;
        }
        drawPageInfo(pageBitmap, resultData);
        // The clock and the battery clear their own area before drawing, so they can be restamped
        // later by onTimeChanged and onBatChanged; progress and chapter name are drawn only once
        // per render.
        drawTimeInfo(pageBitmap);
        drawPowerInfo(pageBitmap);
        drawChapterInfo(pageBitmap, resultData);

    }

    /**
     * Fills each search-hit rectangle on the current bitmap in the selected-text color, after
     * mapping it from document to client coordinates; it then clears the list and drops the
     * searcher, so the highlight is applied once.
     */
    public void drawSearchHeight() {
        if (mSearcher == null) {
            return;
        }
        ArrayList<CommonRect> rects = mSearcher.getSearchResultRect();
        if (rects != null) {
            Canvas canvas = new Canvas(mCurPageData);
            paint.setColor(GraphicDefaults.DEFAULT_SELECTED_TEXT_COLOR);
            int n = rects.size();
            for (int i = 0; i < n; i++) {
                Rect rect = mCurPage.logicToClient(rects.get(i));
                canvas.drawRect(rect, paint);
            }
            canvas.setBitmap(mCurPageData);
            if (rects != null) {
                rects.clear();
                mSearcher = null;

            }

        }
    }

    /**
     * Shared by every drawing method here; each one sets the color and text size it needs, and
     * whatever it does not set carries over from the previous use.
     */
    Paint paint = new Paint();

    /**
     * 其他张图片渲染
     */
    public void drawOtherTask() {
        // Runs after the current page lands and queues its neighbours; the neighbour renders use
        // mRenderPage so that mCurPage keeps the visible state.
        PageTaskInfo pageTaskInfo = null;
        PageView renderPageView = getRenderPageView();
        // In reflow mode isFirstPage and isLastPage also clone the cached current result into
        // mCurPage as a side effect.
        if (!isFirstPage()) {
            if (canScrollPage()) {
                // Code 2 places the previous page at its bottom (offset = content height - screen
                // height), so turning back continues from where that page ends; code 3 places the
                // next page at its top.
                refreshPreOrNextOffset(renderPageView, 2);
                pageTaskInfo = new PageTaskInfo(renderPageView,
                        mCurPageNum - 1, PageTaskInfo.TURN_PAGE_PRE, mIsReflow);
                // The repair-page-number flag is passed only with previous-page tasks, both here
                // and in addTaskOnTurnpage.
                pageTaskInfo.setRepairPageNum(repairPageNum);
                renderRunnalble.addTask(pageTaskInfo);
            }
        }

        if (!isLastPage()) {
            if (canScrollPage()) {

                refreshPreOrNextOffset(renderPageView, 3);
                pageTaskInfo = new PageTaskInfo(renderPageView,
                        mCurPageNum + 1, PageTaskInfo.TURN_PAGE_NEXT, mIsReflow);
                renderRunnalble.addTask(pageTaskInfo);

            }
        }


        // A page number of Integer.MAX_VALUE keeps this result from matching any slot in
        // getPagePosType (unless mCurPageNum is within one of it), so it ends in the NONE branch.
        if (mFileType == FileTypeRecognizer.TYPE_CEBX && isReflow()) {
            pageTaskInfo = new PageTaskInfo(mCurPage, Integer.MAX_VALUE, PageTaskInfo.RESTORE_REFLOW_POSION, mIsReflow);
            renderRunnalble.addTask(pageTaskInfo);
        } else {
            //文档信息生成
            if (!isReflow()) {
                // Fixed-layout documents other than CEBX reflow also get a full-content render of
                // the current page.
                pageTaskInfo = new PageTaskInfo(renderPageView, mCurPageNum, PageTaskInfo.DRAW_ALL_CONTENT, mIsReflow);
                renderRunnalble.addTask(pageTaskInfo);
            }
        }
    }


    /**
     * @param contentWidth
     * @param contentHeight
     */
    public void createPageDatas(int contentWidth, int contentHeight) {
        // Recycles first so that repeated calls replace the bitmaps instead of accumulating them.
        // ARGB_8888 uses 4 bytes per pixel: at 1080x1920 each bitmap is 8,294,400 bytes, about 33
        // MB for all four.
        recyclePageDatas();
        isStoped = false;
        mCurPageData = Bitmap.createBitmap(contentWidth, contentHeight,
                Config.ARGB_8888);
        mPrePageData = Bitmap.createBitmap(contentWidth, contentHeight,
                Config.ARGB_8888);
        mNextPageData = Bitmap.createBitmap(contentWidth, contentHeight,
                Config.ARGB_8888);
        // The fourth bitmap is the worker's initial target; it enters the slot rotation on the
        // first swap.
        mRenderBitmap = Bitmap.createBitmap(contentWidth, contentHeight,
                Config.ARGB_8888);
    }

    public void setVolumeView(VolumeView volume) {
        mVolume = volume;
    }

    public void setViewPager(ViewPagerScroll viewPager) {
        mViewPager = viewPager;
    }

    /**
     * @param isReflow
     * @param fileType
     */
    public void init(boolean isReflow, int fileType) {
        // Sets up the page views, restores zoom from history, picks the start page, then creates
        // the worker and queues the first tasks before starting its thread; renderRunnalble must
        // be assigned before initTasks, which adds to it.
        this.mFileType = fileType;
        this.mIsReflow = isReflow;
        mCurPage = mHandler.createPageView();
        mRenderPage = mHandler.createPageView();
        // The history record's lastReflowScale holds a scale for EPUB and a font size for TXT,
        // which is why TXT casts it to int.
        if (mFileType == FileTypeRecognizer.TYPE_EPUB) {
            ((EPUBPageView4Animation) mCurPage).setScreenOrientation();
            lastScale = mHandler.getReaderViewActivity().getHistoryRecord().lastReflowScale;
            
        }else if (mFileType == FileTypeRecognizer.TYPE_TXT) {
			
		((TXTPageViewParent) mCurPage).setFontSize((int) mHandler.getReaderViewActivity().getHistoryRecord().lastReflowScale);
		lastFontSize = (int) mHandler.getReaderViewActivity().getHistoryRecord().lastReflowScale;
        }
        if (isReflow) {
            // Reflow pages are counted relative to the last jump, so they start at 0.
            mCurPageNum = 0;

            if (isVolume()) {
                mVolume.setIsDrawBackColor(false);
            }

        } else {
            // Only fixed layout gets a full-content bitmap; it is handed to the worker further
            // down.
            mFuzzyBitmap = Bitmap
                    .createBitmap(mScreenContentWidth, mScreenContentHeight,
                            Config.ARGB_8888);
            FileHistoryInfo info = mHandler.getReaderViewActivity()
                    .getHistoryRecord();
            mCurPageNum = info.lastPageNumber;
            mCurPage.updateScales();
            // Only a newly opened fixed-layout file is forced to minimum scale; otherwise the
            // scale from updateScales is kept.
            if (mIsNewFile) {
                mCurPage.setScale(mCurPage.getMinScale());
            }

            if (isVolume()) {
                mVolume.setIsDrawBackColor(true);
            }
        }
        
        //页眉页脚参数初始化
        initHeaderAndFooterParms();

        mCurPage.setCurPage(mCurPageNum);
        renderRunnalble = new RenderPagesTask(isReflow);
        renderRunnalble.setRenderCallBack(mCallBack);
        renderRunnalble.setRenderBitmap(mRenderBitmap);
        renderRunnalble.setmFuzzyBitmap(mFuzzyBitmap);
        // Tasks queued by initTasks wait in the queue until this thread starts.
        Thread renderThread = new Thread(renderRunnalble);
        initTasks();
        renderThread.start();

    }

    /**
     * 页眉页脚参数初始化
     */
    private void initHeaderAndFooterParms() {
    	// Header text is 13 scaled by screen density, e.g. 39 px at density 3; the battery outline
    	// is 22 by 10 dp.
    	float headerFooterSize = 13f;
        ReadingViewActivity activity = mHandler.getReaderViewActivity();
        float density = activity.getResources().getDisplayMetrics().density;
        headerAndFooterFontSize = density * headerFooterSize;
        batExternalRectWidth = AndroidUtil.dip2px(activity, 22);
        batExternalRectHeight = AndroidUtil.dip2px(activity, 10);
        headerAndFooterMaxLength = (int) (activity.getResources().getDimension(R.dimen.reading_header_footer_max_length));
    }


    /**
     * @param isReflow
     * @param fileType
     * @param descNo
     */
    public void initSwitch(boolean isReflow, int fileType, long descNo) {
        // Same setup as init, but the reflow scale or font from history is not restored, fixed
        // layout always starts at minimum scale, and the first tasks come from gotoPage(descNo),
        // which clears the queue and then calls initTasks.
        this.mFileType = fileType;
        this.mIsReflow = isReflow;
        mCurPage = mHandler.createPageView();
        mRenderPage = mHandler.createPageView();
        if (mFileType == FileTypeRecognizer.TYPE_EPUB) {
            ((EPUBPageView4Animation) mCurPage).setScreenOrientation();
        }

        if (isReflow) {
            mCurPageNum = 0;

            if (isVolume()) {
                mVolume.setIsDrawBackColor(false);
            }

        } else {
            mFuzzyBitmap = Bitmap
                    .createBitmap(mScreenContentWidth, mScreenContentHeight,
                            Config.ARGB_8888);
            FileHistoryInfo info = mHandler.getReaderViewActivity()
                    .getHistoryRecord();
            mCurPageNum = info.lastPageNumber;
            mCurPage.setScale(mCurPage.getMinScale());

            if (isVolume()) {
                mVolume.setIsDrawBackColor(true);
            }
        }
        initHeaderAndFooterParms();
        mCurPage.setCurPage(mCurPageNum);
        renderRunnalble = new RenderPagesTask(isReflow);
        renderRunnalble.setRenderCallBack(mCallBack);
        renderRunnalble.setRenderBitmap(mRenderBitmap);
        renderRunnalble.setmFuzzyBitmap(mFuzzyBitmap);
        Thread renderThread = new Thread(renderRunnalble);
        gotoPage(descNo);
        renderThread.start();

    }

    private PageView getRenderPageView() {
        // Copies zoom type, content box, scale and offsets from mCurPage so that neighbours render
        // with the visible page's geometry; for reflow, only a CEBX view gets the scale.
        if (isReflow()) {
            if (mRenderPage instanceof CEBXReflowView4Animation) {
                mRenderPage.setScale(mCurPage.getScale());
            }
        } else {
            mRenderPage.setZoomType(ViewDefinitions.PAGEZOOM_CUSTOM);
            mRenderPage.setContentBox(mCurPage.getContentBox());
            mRenderPage.setScale(mCurPage.getScale());
            mRenderPage.setOffsetX(mCurPage.getOffsetX());
            mRenderPage.setOffsetY(mCurPage.getOffsetY());
        }
        return mRenderPage;
    }


    /**
     * Reads the global setting on every call, so a change of setting switches which view this
     * class drives.
     */
    private boolean isVolume() {
        return SettingsInfo.getInstance().getCommonSettings().getPageAnimation() == SettingsBaseInfo.ANIMATION_VOLUME;
    }


    /**
     * In reflow mode, a current page with no cached result yet reports false, so turning forward
     * stays allowed; otherwise the result is cloned into mCurPage and its end-of-document flag
     * decides. TXT results get mPre = false first.
     */
    public boolean isLastPage() {
        if (mIsReflow) {
            CxFlowRenderResult rResult = RenderPagesTask.mRenderResultMap.get(mCurPageNum);
            if (rResult == null) {
                return false;
            } else {
                CxFlowRenderResult renderResult = RenderPagesTask.mRenderResultMap
                        .get(mCurPageNum);

                if (renderResult instanceof TxtRenderResult) {
                    TxtRenderResult txtRenderResult = (TxtRenderResult) renderResult;
                    txtRenderResult.mPre = false;
                }

                mCurPage.cloneContent(renderResult);
                return mCurPage.isDocEnd();
            }
        } else {
            if (mCurPageNum == mCurPage.getPageCount()) {
                return true;
            } else {
                return false;
            }
        }

    }

    /**
     * Mirror of isLastPage: TXT results get mPre = true before cloning, and fixed layout compares
     * against page 1.
     */
    public boolean isFirstPage() {
        if (mIsReflow) {
            CxFlowRenderResult rResult = RenderPagesTask.mRenderResultMap.get(mCurPageNum);
            if (rResult == null) {
                return false;
            } else {
                CxFlowRenderResult renderResult = RenderPagesTask.mRenderResultMap
                        .get(mCurPageNum);
                if (renderResult instanceof TxtRenderResult) {
                    TxtRenderResult txtRenderResult = (TxtRenderResult) renderResult;
                    txtRenderResult.mPre = true;
                }

                mCurPage.cloneContent(renderResult);
                return mCurPage.isDocBegin();
            }
        } else {
            if (mCurPageNum == 1) {
                return true;
            } else {
                return false;
            }
        }

    }

    /**
     * Rotates the slots backward: next takes current, current takes previous, and the old next is
     * erased and queued for mCurPageNum - 1. Example: slots holding 4, 5 and 6 become 3 (pending),
     * 4 and 5.
     */
    public void doPre() {

            synchronized (mRenderLock) {
                if (isFirstPage()) {
                    return;
                }
                mCurPageNum--;

                mCurPage.setCurPage(mCurPageNum);
                Bitmap temp = mNextPageData;
                mNextPageData = mCurPageData;
                mCurPageData = mPrePageData;
                mPrePageData = temp;
                if (mPrePageData == null) {
                    return;
                }
                // Erasing keeps the stale page from showing in the freed slot until its new render
                // arrives; reflow pages are cleared to transparent, fixed pages to white.
                if (isReflow()) {
                    mPrePageData.eraseColor(Color.TRANSPARENT);
                } else {
                    mPrePageData.eraseColor(Color.WHITE);
                }
                mHandler.setTopTurnPageTips();
                addTaskOnTurnpage(mCurPageNum - 1, PageTaskInfo.TURN_PAGE_PRE);


        }
    }


    /**
     * Mirror of doPre: previous takes current, current takes next, and the old previous is erased
     * and queued for mCurPageNum + 1.
     */
    public void doNext() {
        synchronized (mRenderLock) {
            if (isLastPage()) {
                return;
            }
            mCurPageNum++;
            mCurPage.setCurPage(mCurPageNum);
            Bitmap temp = mPrePageData;
            mPrePageData = mCurPageData;
            mCurPageData = mNextPageData;
            mNextPageData = temp;
            if (mNextPageData == null) {
                return;
            }
            if (isReflow()) {
                mNextPageData.eraseColor(Color.TRANSPARENT);
            } else {
                mNextPageData.eraseColor(Color.WHITE);
            }
            mHandler.setTopTurnPageTips();
            addTaskOnTurnpage(mCurPageNum + 1, PageTaskInfo.TURN_PAGE_NEXT);

        }
    }

    /**
     * Queues the render for the one newly exposed neighbour; for CEBX reflow it also queues a
     * position restore on the current view.
     */
    private void addTaskOnTurnpage(long index, int type) {
        PageTaskInfo pageTaskInfo;
        PageView renderPageView = getRenderPageView();
        pageTaskInfo = new PageTaskInfo(renderPageView, index, type, mIsReflow);
        if (type == PageTaskInfo.TURN_PAGE_PRE) {
            pageTaskInfo.setRepairPageNum(repairPageNum);
        }
        renderRunnalble.addTask(pageTaskInfo);
        if (mFileType == FileTypeRecognizer.TYPE_CEBX && isReflow()) {
            pageTaskInfo = new PageTaskInfo(getCurPage(), Integer.MAX_VALUE, PageTaskInfo.RESTORE_REFLOW_POSION, mIsReflow);
            renderRunnalble.addTask(pageTaskInfo);
        }
    }


    /**
     * Zooms before recording the new font size and scale; onZoomOut records them before zooming.
     */
    public void onZoomIn() {
        mCurPage.onPageZoomIn();
        lastFontSize = mCurPage.getFontSize();
        lastScale = mCurPage.getScale();
        // A reflow view that cannot zoom any further queues nothing and skips re-pagination.
        if (!mCurPage.isCanZoom() && isReflow()) {
            return;
        }
        // CLEAR empties the queue before initTasks re-renders at the new zoom, and
        // dividePage(true) then re-paginates.
        PageTaskInfo pageTaskInfo = new PageTaskInfo(mCurPage, mCurPageNum, PageTaskInfo.CLEAR,
                mIsReflow);
        renderRunnalble.addTask(pageTaskInfo);
        initTasks();
        mHandler.dividePage(true);
    }


    public void onZoomOut() {
        lastFontSize = mCurPage.getFontSize();
        lastScale = mCurPage.getScale();
        mCurPage.onPageZoomOut();
        if (!mCurPage.isCanZoom() && isReflow()) {
            return;
        }
        PageTaskInfo pageTaskInfo = new PageTaskInfo(mCurPage, mCurPageNum, PageTaskInfo.CLEAR,
                mIsReflow);
        renderRunnalble.addTask(pageTaskInfo);
        initTasks();
        mHandler.dividePage(true);
    }

    /**
     * rendered packs the finished task into a Bundle and posts it to mTaskHandler, so slot
     * swapping and view work happen on that handler's thread.
     */
    private RenderPagesTask.RenderCallBack mCallBack = new RenderPagesTask.RenderCallBack() {

        @Override
        public void rendered(PageTaskInfo pageTask) {
            Message msg = new Message();
            Bundle budle = new Bundle();
            budle.putSerializable("pageTask", pageTask);
            msg.setData(budle);
            mTaskHandler.sendMessage(msg);

        }

        @Override
        public void stopTasks() {
        	
        	// After a destroy, the handler's own teardown runs only once the worker has reached
        	// the STOP task.
        	if(mOndestory == true && mHandler != null){
        		mHandler.onDestoryWrapper();
        	}
        	recyclePageDatas();
        	renderRunnalble.mIsStoping = false;
            isStoped = true;

        }
    };

    /**
     * Swaps the given slot bitmap into the worker and returns the bitmap the worker just filled.
     * At minimum scale in fixed layout, a page smaller than pageRect is recentred: e.g. an
     * 800x1000 render inside a 1000x1200 pageRect is redrawn at (100, 100).
     */
    public Bitmap replacePageData(Bitmap bitmap, Rect rect) {
        Bitmap pageData = renderRunnalble.getRenderBitmap();
        renderRunnalble.setRenderBitmap(bitmap);
        if (!isReflow() && isMinScale) {
            // An empty pageRect means no max-rect result has arrived yet, so nothing is recentred.
            if (!rect.equals(pageRect) && !pageRect.equals(new Rect())) {
                if (pageData == null || pageData.isRecycled()) {
                    return pageData;
                }
                // The crop is copied out before the bitmap is erased, because the erase would wipe
                // the source.
                Bitmap temp = Bitmap.createBitmap(pageData, 0, 0, rect.width(),
                        rect.height());
                pageData.eraseColor(Color.WHITE);
                Canvas tempCan = new Canvas(pageData);
                tempCan.drawBitmap(temp, (pageRect.width() - rect.width()) / 2,
                        (pageRect.height() - rect.height()) / 2, paint);

            }
        }
        return pageData;
    }

    /**
     * Task types are checked before page numbers, because their page numbers are not slot
     * positions. Example with mCurPageNum 5: page 4 gives PRE, 6 gives NEXT, and 7 gives NONE.
     */
    public int getPagePosType(PageTaskInfo pageTaskInfo) {
        if (pageTaskInfo.getTaskType() == PageTaskInfo.DRAW_ALL_CONTENT) {
            return 6;
        }
        if (pageTaskInfo.getTaskType() == PageTaskInfo.CAL_MAX_PAGE_RECT) {
            return 8;
        }
        if (mCurPageNum == pageTaskInfo.getPageNum()) {
            return CUR;
        }
        if (mCurPageNum - 1 == pageTaskInfo.getPageNum()) {
            return PRE;
        }
        if (mCurPageNum + 1 == pageTaskInfo.getPageNum()) {
            return NEXT;
        }
        return NONE;
    }

    /**
     * 判断是否是重排样式
     *
     * @return
     */
    public boolean isReflow() {
        return mIsReflow;

    }


    /**
     * Hides the volume menu, then sets the background and invalidates; mVolume must be non-null
     * here.
     */
    public void setVoumeViewBackground(int id) {
        setVolumeViewMenuShowed(false);
        mVolume.setBackgroundResource(id);
        mVolume.invalidate();
    }


    public void setVolumeViewMenuShowed(boolean showed) {
        if (mVolume != null) {
            mVolume.setIsMenuShowed(showed);
        }
    }


    /**
     * Queues STOP instead of stopping at once; the worker's stopTasks callback later recycles the
     * bitmaps and, because mOndestory is set, runs the handler teardown.
     */
    public void onDestroy() {
        mOndestory = true;
    	PageTaskInfo pageTaskInfo = new PageTaskInfo(mCurPage, mCurPageNum + 1,
                PageTaskInfo.STOP, mIsReflow);
        renderRunnalble.addTask(pageTaskInfo);
        mVolume = null;

    }



    /**
     * Holds the worker's RENDER_LOCK while recycling, saving history and queuing STOP.
     */
    public void stopTasks() {
        synchronized (RenderPagesTask.RENDER_LOCK) {
            recyclePageDatas();
            mHandler.saveHistory(false);
            PageTaskInfo pageTaskInfo = new PageTaskInfo(mCurPage, mCurPageNum,
                    PageTaskInfo.STOP, mIsReflow);

            renderRunnalble.addTask(pageTaskInfo);
        }

    }




    /**
     * Saves history and then empties the worker's queue through a CLEAR task, without re-queuing
     * renders.
     */
    public void clearTasks() {
        mHandler.saveHistory(false);

        PageTaskInfo pageTaskInfo = new PageTaskInfo(mCurPage, mCurPageNum, PageTaskInfo.CLEAR,
                mIsReflow);
        renderRunnalble.addTask(pageTaskInfo);
    }

    /**
     * Each reference is nulled after recycle, so a second call is a no-op; System.gc only requests
     * a collection.
     */
    public void recyclePageDatas() {
        if (mCurPageData != null) {
            mCurPageData.recycle();
            mCurPageData = null;
        }
        if (mPrePageData != null) {
            mPrePageData.recycle();
            mPrePageData = null;
        }
        if (mNextPageData != null) {
            mNextPageData.recycle();
            mNextPageData = null;
        }
        if (mRenderBitmap != null) {
            mRenderBitmap.recycle();
            mRenderBitmap = null;
        }
        if (mFuzzyBitmap != null) {
            mFuzzyBitmap.recycle();
            mFuzzyBitmap = null;
        }
        System.gc();

    }


    /**
     * In reflow mode, loads the cached result for the current page into mCurPage and updates the
     * shared RenderInfo; TXT results also bring their content selector (resized to the current
     * font) and bookmark text. Fixed layout only syncs the page number.
     */
    public PageView getCurPage() {
        if (mIsReflow) {
            CxFlowRenderResult data = RenderPagesTask.mRenderResultMap.get(mCurPageNum);

            if (data == null) {
                return mCurPage;
            } else {
                if (data instanceof TxtRenderResult) {
                    TxtRenderResult txtRenderResult = (TxtRenderResult) data;
                    txtRenderResult.mPre = true;
                    ContentSelector contentSelector = RenderPagesTask.mContentSelectorMap
                            .get(mCurPageNum);
                    String bookMarkContent = RenderPagesTask.bookMarkMap.get(mCurPageNum);
                    if (contentSelector != null) {
                        contentSelector.setFontSize(mCurPage.getFontSize());
                        mCurPage.setContentSelector(contentSelector);
                        ((TXTPageViewParent) mCurPage).setBookMarkContent(bookMarkContent);
                    }

                }

                mCurPage.cloneContent(data);

                if (data instanceof CxFlowRenderResult) {
                    CxFlowRenderResult flowRenderResult = data;
                    RenderInfo.getInstance().updateRenderInfo(
                            flowRenderResult);
                }
                return mCurPage;
            }
        } else {
            mCurPage.setCurPage(mCurPageNum);
            return mCurPage;
        }

    }


    /**
     * @param e
     */
    public void clickToNextPage(MotionEvent e) {
        // Only valid with the volume animation, since mVolume is used directly; at the last page
        // it shows a prompt instead. The view animation starts before doNext rotates the slots.
        if (isLastPage()) {
            ReaderLog.e("PageDatas-clickToNextPage",
                    "PageDatas-clickToNextPage");
            mVolume.toastShow(mVolume.getContext().getString(R.string.prompt_fixed_nextPage));
            return;
        }
        mDirection = NEXT;
        mVolume.clickToNextPage(e);
        doNext();
    }

    /**
     * @param e
     */
    public void clickToPrePage(MotionEvent e) {
        // Mirror of clickToNextPage for the first page and doPre.
        if (isFirstPage()) {
            ReaderLog.e("PageDatas-clickToPrePage",
                    "PageDatas-clickToPrePage");
            mVolume.toastShow(mVolume.getContext().getString(R.string.prompt_fixed_prevPage));
            return;
        }
        mDirection = PRE;
        mVolume.clickToPrePage(e);
        doPre();
    }

    /**
     * Resets the pager to item 0 so that its position matches the renumbered current page after a
     * jump.
     */
    private void refreshViewPagerState() {
        if (!isVolume()) {
            mViewPager.setCurrentItem(0);
        }

    }


    /**
     * In reflow mode the page view moves to destPageNo and the counter restarts at 0; in fixed
     * layout the counter itself becomes destPageNo. The queue is then cleared and refilled.
     */
    public void gotoPage(long destPageNo) {
        mCurPageNum = destPageNo;
        if (isReflow()) {
            refreshViewPagerState();
            mCurPage.gotoPage(destPageNo);
            mCurPageNum = 0;
        }
        PageTaskInfo pageTaskInfo = new PageTaskInfo(mCurPage, mCurPageNum, PageTaskInfo.CLEAR,
                mIsReflow);
        renderRunnalble.addTask(pageTaskInfo);
        initTasks();
    }

    /**
     * CEBX reflow jump to a flow position, with the counter reset to 0.
     */
    public void gotoPostion(CxFlowPosition flowPos) {
        refreshViewPagerState();
        ((CEBXReflowViewParent) mCurPage).gotoPos(flowPos, false);
        mCurPageNum = 0;

        PageTaskInfo pageTaskInfo = new PageTaskInfo(mCurPage, mCurPageNum, PageTaskInfo.CLEAR,
                mIsReflow);
        renderRunnalble.addTask(pageTaskInfo);
        initTasks();

    }

    /**
     * Same jump as gotoPostion, but it only clears the queue; initTasks is not called, so the
     * caller has to trigger the re-render.
     */
    public void gotoPostion4Hightlight(CxFlowPosition flowPos) {
        refreshViewPagerState();
        ((CEBXReflowViewParent) mCurPage).gotoPos(flowPos, false);
        mCurPageNum = 0;
        PageTaskInfo pageTaskInfo = new PageTaskInfo(mCurPage, mCurPageNum, PageTaskInfo.CLEAR, mIsReflow);
        renderRunnalble.addTask(pageTaskInfo);
    }

    /**
     * TXT重排的时候定位功能
     *
     * @param pos 偏移
     */
    public void gotoPosition(long pos) {
        // TXT jump to a character offset.
        refreshViewPagerState();
        ((TXTPageViewParent) mCurPage).setGotoPos(pos);
        mCurPageNum = 0;
        PageTaskInfo pageTaskInfo = new PageTaskInfo(mCurPage, mCurPageNum, PageTaskInfo.CLEAR,
                mIsReflow);
        renderRunnalble.addTask(pageTaskInfo);
        initTasks();
    }

    /**
     * TXT jump through the view's corrected-position drawing, followed by the same reset and
     * re-queue.
     */
    public void drawPageByPosWithCorrection(long pos) {
        refreshViewPagerState();
        ((TXTPageViewParent) mCurPage).drawPageByPosWithCorrection(pos);
        mCurPageNum = 0;
        PageTaskInfo pageTaskInfo = new PageTaskInfo(mCurPage, mCurPageNum, PageTaskInfo.CLEAR,
                mIsReflow);
        renderRunnalble.addTask(pageTaskInfo);
        initTasks();
    }

    /**
     * @param posPersent 要绘制的文本偏移百分比
     */
    public void gotoPosition(float posPersent) {
        // EPUB jump to a fraction of the text.
        refreshViewPagerState();
        ((EPUBPageViewParent) mCurPage).gotoPosition(posPersent);
        mCurPageNum = 0;
        PageTaskInfo pageTaskInfo = new PageTaskInfo(mCurPage, mCurPageNum, PageTaskInfo.CLEAR,
                mIsReflow);
        renderRunnalble.addTask(pageTaskInfo);
        initTasks();
    }


    /**
     * EPUB jump to a paragraph position inside a chapter; unlike the other goto methods it keeps
     * mCurPageNum and the pager item unchanged.
     */
    public void gotoPos(int chapterIndex, CommonReflowPosition postion) {
        ((EPUBPageViewParent) mCurPage).gotoPos(chapterIndex, postion);
        PageTaskInfo pageTaskInfo = new PageTaskInfo(mCurPage, mCurPageNum, PageTaskInfo.CLEAR,
                mIsReflow);
        renderRunnalble.addTask(pageTaskInfo);
        initTasks();
    }

    /**
     * EPUB jump to a named anchor in a chapter.
     */
    public void gotoChapterTag(int chapterIndex, String tag) {
        refreshViewPagerState();
        ((EPUBPageViewParent) mCurPage).gotoChapterTag(chapterIndex, tag);
        mCurPageNum = 0;
        PageTaskInfo pageTaskInfo = new PageTaskInfo(mCurPage, mCurPageNum, PageTaskInfo.CLEAR,
                mIsReflow);
        renderRunnalble.addTask(pageTaskInfo);
        initTasks();
    }

    /**
     * EPUB jump to a page number inside a chapter.
     */
    public void gotoChapterPage(int chapterIndex, int curPageNum) {
        refreshViewPagerState();
        ((EPUBPageViewParent) mCurPage).gotoChapterPage(chapterIndex,
                curPageNum);
        mCurPageNum = 0;
        PageTaskInfo pageTaskInfo = new PageTaskInfo(mCurPage, mCurPageNum, PageTaskInfo.CLEAR,
                mIsReflow);
        renderRunnalble.addTask(pageTaskInfo);
        initTasks();
    }


    /**
     * Clamps the drag to the content edges, moves the page, and shifts both matrices by the
     * opposite amount so that cached images track the content; the moving flag stays set until
     * movePageStop.
     */
    public boolean movePage(int dx, int dy) {
        synchronized (pageIsMoving) {
            pageIsMoving = true;
            dx = moveDX(dx);
            dy = moveDY(dy);
            mCurPage.movePage(dx, dy);
            mClearMatrix.postTranslate(-dx, -dy);

            mFuzzyMatrix.postTranslate(-dx, -dy);

            getAnimationView().postInvalidate();

        }

        return true;
    }

    public void movePageStop() {
        synchronized (pageIsMoving) {
            pageIsMoving = false;
        }
    }

    /**
     * Clamps a horizontal drag to the content. Example: content 2000, screen 1080, offset 800, dx
     * 300 would reach 2180, so dx becomes 2000 - 800 - 1080 = 120; offset 50 with dx -100 becomes
     * -50. Content no wider than the screen never moves.
     */
    private int moveDX(int dx) {
        int offsetX = (int) mCurPage.getOffsetX();
        int contentWidth = mCurPage.getContentWidth();
        if (offsetX <= 0) {
            dx = (dx > 0) ? dx : 0;
        } else if (offsetX >= contentWidth) {
            dx = (dx < 0) ? dx : 0;
        } else {
            if (dx > 0 && mScreenContentWidth + offsetX + dx > contentWidth) {
                dx = contentWidth - offsetX - mScreenContentWidth;
            } else if (dx < 0 && offsetX + dx < 0) {
                dx = -offsetX;
            }
        }
        return (contentWidth <= mScreenContentWidth) ? 0 : dx;

    }

    /**
     * Vertical counterpart of moveDX, using the same clamping with heights.
     */
    private int moveDY(int dy) {
        int offsetY = (int) mCurPage.getOffsetY();
        int contentHeigth = mCurPage.getContentHeigth();
        if (offsetY <= 0) {
            dy = (dy > 0) ? dy : 0;
        } else if (offsetY >= contentHeigth) {
            dy = (dy < 0) ? dy : 0;
        } else {
            if (dy > 0 && mScreenContentHeight + offsetY + dy > contentHeigth) {
                dy = contentHeigth - offsetY - mScreenContentHeight;
            } else if (dy < 0 && offsetY + dy < 0) {
                dy = -offsetY;
            }
        }

        return (contentHeigth <= mScreenContentHeight) ? 0 : dy;
    }

    public boolean isSearching() {
        return mHandler.isSearching();
    }


    /**
     * Ends any search and any drag, then clears and refills the queue for the current page.
     */
    public void refreshPages() {
        mHandler.setSearching(false);
        PageTaskInfo pageTaskInfo = new PageTaskInfo(mCurPage, mCurPageNum, PageTaskInfo.CLEAR,
                mIsReflow);
        renderRunnalble.addTask(pageTaskInfo);
        movePageStop();
        initTasks();

    }

    /**
     * 是否实际缩放
     */
    public void refreshPagesOnZoom() {
        // Re-paginates only when the zoom really changed: the TXT font size or the EPUB scale is
        // compared with the last recorded value. Other file types always re-paginate.
        refreshPages();
        PageView curPageView = getCurPage();
        if (mFileType == FileTypeRecognizer.TYPE_TXT) {
        	int lastReflowScale = curPageView.getFontSize();
			if (lastFontSize == lastReflowScale) {
				return;
			}
			lastFontSize = lastReflowScale;
		}
        else if (mFileType == FileTypeRecognizer.TYPE_EPUB) {
            float lastReflowScale = getCurPage().getScale();
            if (lastScale == lastReflowScale) {
                return;
            }
            lastScale = lastReflowScale;
        }


        mHandler.dividePage(true);

    }

    /**
     * @param mSearcher
     */
    public void refreshPages(BookContentReflowSearcher mSearcher) {
        // A null searcher keeps the previous one; the queue is not cleared, so the new renders
        // join any pending tasks.
        if (mSearcher != null) {
            this.mSearcher = mSearcher;
        }

        initTasks();
    }

    /**
     * Queues a full render round: max-rect check, full content when the fixed page changed, the
     * current page, and then both neighbours, but only for scrollable fixed-layout documents
     * without a TXT handler.
     */
    private void initTasks() {
        PageTaskInfo pageTaskInfo = null;
        if (isVolume()) {
            mVolume.mDrawFuzzyBitmap = false;
        }
        
        //计算最大的内容矩形框
        calMaxPageRect();

        // The full-content render runs once per fixed page; mFuzzyPageNum skips it on refreshes of
        // the same page.
        if (!isReflow() && mFuzzyPageNum != mCurPageNum) {
            mFuzzyPageNum = mCurPageNum;
            PageView renderPageView = getRenderPageView();
            pageTaskInfo = new PageTaskInfo(renderPageView, mCurPageNum, PageTaskInfo.DRAW_ALL_CONTENT,
                    mIsReflow);
            renderRunnalble.addTask(pageTaskInfo);
        }

        pageTaskInfo = new PageTaskInfo(mCurPage, mCurPageNum, PageTaskInfo.TURN_PAGE_CUR, mIsReflow);

        renderRunnalble.addTask(pageTaskInfo);
        //除重排和TXT格式文件之外，其他格式文件的处理
        if (!mIsReflow && canScrollPage() && !(mHandler instanceof TXTReadingViewHandler)) {
            if (!isFirstPage()) {
                pageTaskInfo = new PageTaskInfo(getRenderPageView(),
                        mCurPageNum - 1, PageTaskInfo.TURN_PAGE_PRE, mIsReflow);
                renderRunnalble.addTask(pageTaskInfo);
            }
            if (!isLastPage()) {
                pageTaskInfo = new PageTaskInfo(getRenderPageView(),
                        mCurPageNum + 1, PageTaskInfo.TURN_PAGE_NEXT, mIsReflow);
                renderRunnalble.addTask(pageTaskInfo);
            }

            if (mFileType == FileTypeRecognizer.TYPE_CEBX && isReflow()) {
                pageTaskInfo = new PageTaskInfo(mCurPage, Integer.MAX_VALUE, PageTaskInfo.RESTORE_REFLOW_POSION, mIsReflow);
                renderRunnalble.addTask(pageTaskInfo);
            }
        }

    }

    /**
     * 计算最大的内容矩形框
     */
    private void calMaxPageRect() {
        // Decides whether fixed-layout pages are shown at minimum scale and publishes that to
        // PageTaskInfo's static flag; only then is a max-rect task queued. Landscape fit-width
        // always counts as not minimum.
        if (isReflow()) {
            return;
        }
        isMinScale = mCurPage.getScale() == mCurPage.getMinScale();
        if (mScreenContentWidth > mScreenContentHeight && SettingsInfo.getInstance().getCommonSettings()
                .getZoomTypeForLandscapeView() == ViewDefinitions.PAGEZOOM_FIT_WIDTH) {
            isMinScale = false;
        }
        PageTaskInfo.isMinScale = isMinScale;
        if (!isMinScale) {
            return;
        }

        PageTaskInfo pageTaskInfo = new PageTaskInfo(mCurPage, Integer.MAX_VALUE, PageTaskInfo.CAL_MAX_PAGE_RECT, mIsReflow);
        renderRunnalble.addTask(pageTaskInfo);
    }

    private boolean isOpened = false;

    /**
     * Runs the handler's initial pagination once per instance.
     */
    private void dividePage() {
        if (!isOpened) {
            mHandler.dividePage(false);
            isOpened = true;
        }
    }

    /**
     * With the pager, the pager runs its own turn; otherwise the volume click path with no touch
     * event is used. This method returns true.
     */
    public boolean doPreTurnPage() {
        if (!isVolume()) {
            mViewPager.doPre();
        } else {
            clickToPrePage(null);
        }
        return true;
    }

    /**
     * Same dispatch for the forward turn; this method returns false.
     */
    public boolean doNextTurnPage() {
        if (!isVolume()) {
            mViewPager.doNext();
        } else {
            clickToNextPage(null);
        }
        return false;
    }


    /**
     * Whichever view the animation setting currently selects.
     */
    public View getAnimationView() {
        if (isVolume()) {
            return mVolume;
        } else {
            return mViewPager;
        }
    }

    /**
     * Fixed-layout pages can be turned only at minimum scale and when landscape fit-width is not
     * in effect; reflow always can.
     */
    public boolean canScrollPage() {
        if (isReflow()) {
            return true;
        }
        boolean isFitWidth = false;
        if (SettingsInfo.getInstance().getCommonSettings()
                .getZoomTypeForLandscapeView() == ViewDefinitions.PAGEZOOM_FIT_WIDTH
                && mScreenContentWidth > mScreenContentHeight) {
            isFitWidth = true;
        }
        if (mCurPage.getScale() != mCurPage.getMinScale() || isFitWidth) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * True when zoomed above minimum or when landscape fit-width applies.
     */
    public boolean canMoveScreen() {
        if (isReflow()) {
            return true;
        }
        boolean isFitWidth = false;
        if (SettingsInfo.getInstance().getCommonSettings()
                .getZoomTypeForLandscapeView() == ViewDefinitions.PAGEZOOM_FIT_WIDTH
                && mScreenContentWidth > mScreenContentHeight) {
            isFitWidth = true;
        }
        if (mCurPage.getScale() > mCurPage.getMinScale() || isFitWidth) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Landscape fit-width, which is possible only in fixed layout.
     */
    public boolean isFixedFitWidth() {
        if (isReflow()) {
            return false;
        }
        return SettingsInfo.getInstance().getCommonSettings().getZoomTypeForLandscapeView() == ViewDefinitions.PAGEZOOM_FIT_WIDTH
                && mScreenContentWidth > mScreenContentHeight;

    }

    /**
     * True when zoomed, when the fit-width setting is on in any orientation, or when the page sits
     * at its top or bottom edge.
     */
    public boolean canMove() {
        if (isReflow()) {
            return true;
        }

        if (mCurPage.getScale() != mCurPage.getMinScale() || SettingsInfo.getInstance().getCommonSettings()
                .getZoomTypeForLandscapeView() == ViewDefinitions.PAGEZOOM_FIT_WIDTH
                || mCurPage.getOffsetY() == 0
                || mCurPage.getOffsetY() == mCurPage.getContentHeigth()
                - mScreenContentHeight) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Example: content height 3000 on a 1920 screen gives the previous page an offset of 1080, so
     * its bottom is shown.
     */
    private void refreshPreOrNextOffset(PageView renderPageView, int type) {

        switch (type) {
            case 2:
                renderPageView.setOffsetY(mCurPage.getContentHeigth()
                        - mScreenContentHeight);
                break;
            case 3:
                renderPageView.setOffsetY(0);
                break;
            default:
                break;
        }

    }

    public boolean isFillWidth() {
        return mCurPage.getPageViewWidth() >= mScreenContentWidth;
    }

    public boolean isFillHeight() {
        return mCurPage.getPageViewHeight() >= mScreenContentHeight;
    }

    public boolean isSlideVerticalAdgustBrightness() {
        return SettingsInfo.getInstance().getCommonSettings().getSlideEvent()
                .getSlideVertical() == SettingsBaseInfo.SLIDE_VERTICAL_ADGUST_BRIGHTNESS;
    }


    /**
     * Restamps the clock on all three reflow slots and invalidates the view.
     */
    public void onTimeChanged() {
        if (!isReflow()) {
            return;
        }
        drawTimeInfo(mCurPageData);
        drawTimeInfo(mNextPageData);
        drawTimeInfo(mPrePageData);
        getAnimationView().invalidate();
    }

    /**
     * Restamps the battery on all three reflow slots; unlike onTimeChanged, it does not invalidate
     * the view.
     */
    public void onBatChanged() {
        if (!isReflow()) {
            return;
        }
        drawPowerInfo(mCurPageData);
        drawPowerInfo(mNextPageData);
        drawPowerInfo(mPrePageData);
    }

    /**
     * Rebuilds the current EPUB paragraph and element position from the render result and jumps
     * back to it.
     */
    public void onParseFinshed() {
        EPUBRenderResult result = (EPUBRenderResult) getCurPage().getRenderResult();
        CommonReflowPosition descPos = new CommonReflowPosition(
                result.mParaIndex, result.mElemIndex);
        gotoPos(result.mCurChapterNo, descPos);
    }

    public void onCancleDividePage() {
        refreshPages();
    }

    // 显示标题栏
    private int batExternalRectWidth;
    /**
     * These sizes are set in initHeaderAndFooterParms, and the drawing code depends on that having
     * run.
     */
    private int batExternalRectHeight;
    
    private float headerAndFooterFontSize;

    private int headerAndFooterMaxLength;

    /**
     * Available width is screen width minus five max lengths minus 10% of the bitmap width: e.g.
     * 1080 - 5 * 60 - 108 = 672 px. A longer chapter name is shortened with an ellipsis.
     */
    private void drawChapterInfo(Bitmap bitmap,
                                 CxFlowRenderResult resultData) {
        String showText = mHandler.getChapterName(resultData);
        if (showText == null) {
            return;
        }
        showText = showText.trim();
        Rect rect = new Rect();
        int chapterMaxWidth = (int) (mScreenContentWidth
                - headerAndFooterMaxLength * 5 - mCurPageData.getWidth() * 0.1);
        paint.setTextSize(headerAndFooterFontSize);
        paint.setAntiAlias(true);
        paint.getTextBounds(showText, 0, showText.length(), rect);
        if (rect.width() > chapterMaxWidth) {

            showText = getAppositeChapterName(paint, showText, rect,
                    chapterMaxWidth);

        }
        int chapterTileLeft = AndroidUtil.getMarginLeft(mCurPageData
                .getWidth());
        int chaptersTop = AndroidUtil.dip2px(mHandler.getReaderViewActivity(),
                22 + paint.descent() / 2);
        drawText(bitmap, showText, chapterTileLeft, chaptersTop);
    }

    /**
     * Drops one trailing character per call until the measured text fits, then appends "..."; the
     * ellipsis itself is not measured.
     */
    private String getAppositeChapterName(Paint paint, String chapterName,
                                          Rect rect, int maxWidth) {
        paint.getTextBounds(chapterName, 0, chapterName.length(), rect);
        if (maxWidth < rect.width()) {
            return getAppositeChapterName(paint,
                    chapterName.substring(0, chapterName.length() - 1), rect,
                    maxWidth);
        } else {
            chapterName += "...";
            return chapterName;
        }

    }

    /**
     * Draws the battery outline and its terminal nub, clears the body, then fills it. Example: a
     * 66 px body at batPercent 0.5 fills up to right - 33 - 2.
     */
    @SuppressLint("NewApi")
    private void drawPowerInfo(Bitmap bitmap) {
        Canvas can = new Canvas();
        can.setBitmap(bitmap);
        paint.setAntiAlias(true);
        paint.setStyle(Style.STROKE);
        paint.setColor(Color.GRAY);
        int bottomMargin = AndroidUtil.dip2px(mHandler.getReaderViewActivity(),22 - paint.descent()
                / 2);
        int left = AndroidUtil.getMarginLeft(mCurPageData.getWidth());
        int top = mCurPageData.getHeight() - batExternalRectHeight
                - bottomMargin;
        int right = left + batExternalRectWidth;
        int bottom = mCurPageData.getHeight() - bottomMargin;
        can.drawRect(left, top, right, bottom, paint);
        paint.setStyle(Style.FILL);
        can.drawRect(right, (top + bottom) / 2 - batExternalRectHeight / 5,
                right + batExternalRectHeight / 5,
                (top + bottom) / 2 + batExternalRectHeight / 5, paint);
        clearRect(bitmap, left + 2, top + 2, right - 2, bottom - 2);
        can.drawRect(left + 2, top + 2,
                right - batExternalRectWidth * (1 - batPercent) - 2, bottom - 2,
                paint);
    }

    /**
     * Both bounds are inclusive, and every pixel is written one at a time.
     */
    private void clearRect(Bitmap bitmap, int left, int top, int right,
                           int bottom) {
        for (int i = top; i <= bottom; i++) {
            for (int j = left; j <= right; j++) {
                bitmap.setPixel(j, i, Color.TRANSPARENT);
            }
        }

    }


    /**
     * Formats the time as HH:mm, clears a box one pixel wider than the text on each side, and
     * redraws it just to the right of the battery. The extra 22 is in pixels, not dp.
     */
    private void drawTimeInfo(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        Calendar currentTime = Calendar.getInstance();
        String timeInfo = sdf.format(currentTime.getTime());
        Rect rect = new Rect();
        paint.setTextSize(headerAndFooterFontSize);
        paint.setAntiAlias(true);
        paint.getTextBounds(timeInfo, 0, timeInfo.length(), rect);
        paint.setColor(Color.TRANSPARENT);
        int marginLeft = AndroidUtil.getMarginLeft(mCurPageData.getWidth()) + batExternalRectWidth + 22;
        if (mCurPageData == null) {
            return;
        }
        int bottomMargin = AndroidUtil.dip2px(mHandler.getReaderViewActivity(),22 - paint.descent()
                / 2);
        int bottom = mCurPageData.getHeight() - bottomMargin;
        clearRect(bitmap, marginLeft - 1, bottom - rect.height(), marginLeft
                + rect.width() + 1, bottom);
        drawText(bitmap, timeInfo, marginLeft, bottom);
    }

    /**
     * 绘制页面进度
     *
     * @param bitmap
     * @param resultData
     */
    private void drawPageInfo(Bitmap bitmap, CxFlowRenderResult resultData) {
        // Right-aligns the progress text 8% in from the right edge. Example: bitmap width 1080,
        // text 120 gives 1080 - 86.4 - 120 = 873.6, truncated to 873.
        String pageInfo = mHandler.getReadingProgress(resultData);
        if (bitmap == null || mCurPageData == null) {
            return;
        }

        ReadingViewActivity activity = mHandler.getReaderViewActivity();
        Paint measurePaint = new Paint();
        measurePaint.setTextSize(headerAndFooterFontSize);
        int textWidth = (int) measurePaint.measureText(pageInfo);
        int left = (int) (mCurPageData.getWidth() - mCurPageData.getWidth() * 0.08 - textWidth);
        int bottomMargin = AndroidUtil.dip2px(mHandler.getReaderViewActivity(),22 - paint.descent()
                / 2);
        int top = mCurPageData.getHeight() - bottomMargin;
        drawText(bitmap, pageInfo, left, top);
    }

    /**
     * Night theme uses the light color and every other theme uses the dark one, so the text
     * contrasts with the page background.
     */
    private void drawText(Bitmap bitmap, String pageInfo, int left, int top) {
        if (bitmap == null) {
            return;
        }
        Canvas can = new Canvas(bitmap);
        paint.setTextSize(headerAndFooterFontSize);
        paint.setAntiAlias(true);
        int color;
        SettingsInfo settings = SettingsInfo.getInstance();
        int theme = settings.getCommonSettings().getTheme();
        if (theme == SettingsBaseInfo.REFLOW_THEME_NIGHT) {
            color = mHandler.getReaderViewActivity().getResources()
                    .getColor(R.color.chapter_battery_light);
        } else {
            color = mHandler.getReaderViewActivity().getResources()
                    .getColor(R.color.chapter_battery_dark);
        }
        paint.setColor(color);
        can.drawText(pageInfo, left, top, paint);
    }

    /**
     * At minimum scale the reported size is the max content rectangle rather than the page view's
     * own size.
     */
    public int getPageViewWidth() {
        if (isMinScale) {
            return pageRect.width();
        }
        return mCurPage.getPageViewWidth();
    }

    public int getPageViewHeight() {
        if (isMinScale) {
            return pageRect.height();
        }
        return mCurPage.getPageViewHeight();
    }
}
