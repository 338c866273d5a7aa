/*
 * Keeps the bitmaps that a reader view shows: the current, previous and next pages, one bitmap
 * that the background renderer draws into, and a blurred full-page image for fixed-layout pages.
 * Navigation, zoom and refresh calls queue PageTaskInfo jobs on a RenderPagesTask that runs on its
 * own thread. Finished jobs come back through mCallBack, which posts them to TaskHandler.
 * TaskHandler swaps the rendered bitmap into the matching slot, draws header and footer overlays,
 * and pushes the result to either the VolumeView or the ViewPagerScroll. Page turns rotate the
 * three page bitmaps and queue only the newly exposed neighbour. init or initSwitch must run after
 * the views are set and before any navigation, because they create the page views and start the
 * render thread.
 */
package com.galvovex.apabikit.view.render;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.domain.doc.info.FileHistoryInfo;
import com.galvovex.apabikit.domain.FileTypeRecognizer;
import com.galvovex.apabikit.domain.settings.SettingsBaseInfo;
import com.galvovex.apabikit.domain.settings.SettingsInfo;
import com.galvovex.apabikit.txt.selection.ContentSelector;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.ReadingViewHandler;
import com.galvovex.apabikit.view.cebx.CEBXReflowView4Animation;
import com.galvovex.apabikit.view.cebx.CEBXReflowViewParent;
import com.galvovex.apabikit.view.cebx.RenderInfo;
import com.galvovex.apabikit.view.cebx.search.BookContentReflowSearcher;
import com.galvovex.apabikit.view.common.GraphicDefaults;
import com.galvovex.apabikit.view.epub.EPUBPageView4Animation;
import com.galvovex.apabikit.view.epub.EPUBPageViewParent;
import com.galvovex.apabikit.view.epub.EPUBRenderResult;
import com.galvovex.apabikit.view.txt.TXTPageViewParent;
import com.galvovex.apabikit.view.txt.TXTReadingViewHandler;
import com.galvovex.apabikit.view.txt.TxtRenderResult;
import com.galvovex.apabikit.view.viewpage.ViewPagerScroll;
import com.galvovex.apabikit.view.volume.VolumeView;
import com.galvovex.cebxkit.CxFlowPosition;
import com.galvovex.cebxkit.CxFlowRenderResult;
import com.galvovex.commondef.CommonRect;
import com.galvovex.commondef.CommonReflowPosition;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Owns the page bitmaps and the render worker for one reading session. All rendering is
 * asynchronous, so most public methods only queue tasks, and the visible result changes later when
 * the handler receives the finished task.
 */
public class PageDatasDeal {

	/**
	 * initHeaderAndFooterParms multiplies the font size, battery box and top margin by screen
	 * density. The horizontal and bottom margins are used directly as pixel values.
	 */
	private final int HEADER_FOOTER_FONT_SIZE = 15;// 皮肤页眉页脚的字号
	private final int HEADER_FOOTER_BOTTOM_V_MARGIN = 15;// 页脚距下面的垂直边距
	private final int HEADER_FOOTER_H_MARGIN = 15;// 页眉页脚据左右屏幕的间距
	private final int HEADER_FOOTER_TOP_V_MARGIN = 15;// 页眉距上面的垂直边距
	private final int BAT_EXTERNAL_RECT_WIDTH = 17;// 电量外框宽度
	private final int BAT_EXTERNAL_RECT_HEIGHT = 10;// 电量外框高度

	/**
	 * These are slot codes returned by getPagePosType and passed as directions to refreshViewData.
	 * They are also used as render task types, so they share a number space with the PageTaskInfo
	 * constants.
	 */
	public static final int NONE = -1;
	public static final int CUR = 1;
	public static final int PRE = 2;
	public static final int NEXT = 3;
	/**
	 * This is a fraction of charge: drawPowerInfo fills the whole battery box at 1 and none of it
	 * at 0. It is static, so every instance draws the same level.
	 */
	public static float batPercent;

	ReadingViewHandler mHandler = null;

	/**
	 * The worker is created in init or initSwitch and runs on the thread started there. Tasks
	 * added before that call would hit a null reference.
	 */
	RenderPagesTask renderRunnalble = null;

	public VolumeView mVolume = null;
	public ViewPagerScroll mViewPager = null;

	public PageView mCurPage = null;
	/**
	 * This second page view gets the current page's scale and offsets copied into it by
	 * getRenderPageView. It is used for neighbour and blur renders, so those jobs do not change
	 * the state of mCurPage.
	 */
	public PageView mRenderPage = null; 

	BookContentReflowSearcher mSearcher = null;

	/**
	 * The four screen-sized bitmaps are allocated together in createPageDatas and freed together
	 * in recyclePageDatas. handleMessage and the page turns move them between slots instead of
	 * copying their pixels.
	 */
	public Bitmap mCurPageData = null;
	public Bitmap mNextPageData = null;
	public Bitmap mPrePageData = null;
	public Bitmap mRenderBitmap = null;
	/**
	 * This bitmap is only allocated for fixed-layout documents in init or initSwitch. It holds the
	 * whole page drawn at mFixedMinScaleFitPage.
	 */
	public Bitmap mFuzzyBitmap = null;
	/**
	 * The blur matrix maps the blurred bitmap onto the screen at the current zoom and follows
	 * pans. The clear matrix is reset on each current-page render and then follows pans and point
	 * zooms until the next render.
	 */
	public Matrix mFuzzyMatrix = new Matrix();
	public Matrix mClearMatrix = new Matrix();
	/**
	 * This lock is held by doPre and doNext, so a bitmap rotation never interleaves with another
	 * turn.
	 */
	public static Object mRenderLock = new Object();
	public boolean mIsGotoing = false;
	public boolean mOnConfigChanged = false;
	public static int mDirection;
	/**
	 * For fixed-layout documents this is the document page number, starting at 1. For reflow
	 * documents every jump resets it to 0, so numbers count relative to the last jump and only PRE
	 * and NEXT tasks move it by one.
	 */
	public long mCurPageNum = 0;
	public Matrix mMatrix = new Matrix();
	public float mOffsetX;
	public float mOffsetY;
	public boolean mDisplay_OriginalDrawing = false;
	public boolean mIsNewFile = false;
	public boolean mCurShowed = false;
	/**
	 * Set to false when bitmaps are allocated, and to true once the worker reports that its tasks
	 * have stopped.
	 */
	public static boolean isStoped = true;
	public boolean mOndestory = false;
	public int mFileType;
	private boolean mIsReflow = true;
	private int mScreenContentWidth = 0;
	private int mScreenContentHeight = 0;
	/**
	 * The scale at which the blurred full page was drawn, taken from the DRAW_ALL_CONTENT result.
	 * handleMessage divides the current scale by it to build mFuzzyMatrix.
	 */
	public float mFixedMinScaleFitPage = 1;
	/**
	 * The page the blurred image was last requested for. initTasks skips a new blur job while the
	 * page has not changed; the starting value of -1 forces the first request.
	 */
	private long mFuzzyPageNum = -1;
	private boolean isOpened;
	/**
	 * The scale from the last refresh, with -1 meaning not known yet. refreshPagesOnZoom compares
	 * against it to skip repagination when the scale did not change.
	 */
	private float lastScale = -1;
	private int headerAndFooterMaxLength;
	private boolean isMinScale = false;
	/**
	 * The largest page rectangle reported by a CAL_MAX_PAGE_RECT task. It stays empty until that
	 * task returns, and replacePageData does no centring while it is empty.
	 */
	private Rect pageRect = new Rect();
	private float headerAndFooterFontSize;
	private int batExternalRectWidth;
	private int batExternalRectHeight;
	private int headerAndFooterTopVMargin;
	/**
	 * Set by gotoPageTxt(long, long) when the target offset is not the page's start offset. It is
	 * passed on every PRE task that follows.
	 */
	private boolean repairPageNum = false;

	/**
	 * While true, finished renders are not swapped in or displayed. It stays set until
	 * movePageStop or refreshPages clears it.
	 */
	private Boolean pageIsMoving = false;

	@SuppressLint("HandlerLeak")
	class TaskHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			PageTaskInfo pageTask = (PageTaskInfo) bundle
					.getSerializable("pageTask");
			// Syncs RenderInfo with the cached result of the current page before deciding where
			// this task's bitmap belongs.
			refreshRenderInfo();
			CxFlowRenderResult result = pageTask.getRenderResult();
			Rect rect = pageTask.getPageRect();
			// Stays -1 for tasks that fill no slot, so refreshViewData draws no overlay for them.
			int what = -1;
			int pagePosType = getPagePosType(pageTask);
			if (pagePosType != -1) {
				switch (pagePosType) {
				case CUR:
					// During a pan the worker keeps its render bitmap and the current slot is left
					// as it is. The early return below then drops the update.
					if (pageIsMoving) {
						break;
					} else {
						// This is a swap, not a copy: the slot receives the freshly rendered
						// bitmap, and its old bitmap becomes the worker's next drawing target.
						mCurPageData = replacePageData(mCurPageData, rect);
					}
					what = CUR;
					break;
				case NEXT:
					mNextPageData = replacePageData(mNextPageData, rect);
					what = NEXT;
					break;
				case PRE:
					mPrePageData = replacePageData(mPrePageData, rect);
					what = PRE;
					break;
				case PageTaskInfo.DRAW_ALL_CONTENT:
					what = PageTaskInfo.DRAW_ALL_CONTENT;
					// The blurred full page arrives drawn at the minimum fit scale. That scale is
					// stored so the blur matrix can stretch it to the current zoom.
					mFixedMinScaleFitPage = pageTask.getMinScalFitPage();
					break;
				case PageTaskInfo.CAL_MAX_PAGE_RECT:
					// This only records the page size for centring. It returns before any redraw,
					// because no visible bitmap changed.
					pageRect = pageTask.getMaxPageRect();
					return;
				default:
					// Task types without a slot, and pages more than one away from the current
					// page, release their render data here.
					pageTask.destoryPageData();
					break;
				}
			} else {
				pageTask.destoryPageData();
			}

			// A stop in progress, or a pan, suppresses every display update, including PRE and
			// NEXT results that were already swapped in.
			if (renderRunnalble.mIsStoping || pageIsMoving) {
				return;
			}
			if (what == CUR) {
				if (mHandler.mProgressDialog != null
						&& mHandler.mProgressDialog.isShowing()) {
					mHandler.mProgressDialog.dismiss();
				}
				dividePage();
				int moveX = 0;
				int moveY = 0;
				mClearMatrix.reset();
				mFuzzyMatrix.reset();
				// Maps the blurred image to the current zoom and pan. With scale 2.0 and a fit
				// scale of 0.5 the factor is 4; an offset of (300, 0) then shifts it by -300
				// horizontally. Negative offsets are not applied.
				mFuzzyMatrix.postScale(mCurPage.getScale() / mFixedMinScaleFitPage, mCurPage.getScale()/mFixedMinScaleFitPage);
				if (mCurPage.getOffsetX() > 0) {
					moveX = (int) mCurPage.getOffsetX();
				}
				if (mCurPage.getOffsetY() > 0) {
					moveY = (int) mCurPage.getOffsetY();
				}
				mFuzzyMatrix.postTranslate(-moveX, -moveY);
			}
			refreshViewData(what, result);
		}
	}

	/**
	 * Copies the cached result of mCurPageNum, if the worker has produced one, into the shared
	 * RenderInfo singleton.
	 */
	private void refreshRenderInfo() {
		CxFlowRenderResult result = RenderPagesTask.mRenderResultMap
				.get(mCurPageNum);
		if (result != null && (result instanceof CxFlowRenderResult)) {
			RenderInfo.getInstance().updateRenderInfo(result);
		}
	}
	private TaskHandler mTaskHandler = new TaskHandler();

	/**
	 * Order matters here. Search highlights and overlays are painted into the bitmap before the
	 * view receives it. Neighbour renders are queued only after a current-page result, so PRE and
	 * NEXT are always built around the page that was just shown.
	 */
	private void refreshViewData(int direction, CxFlowRenderResult resultData) {
		mMatrix.reset();
		mDisplay_OriginalDrawing = false;
		if (mSearcher != null) {
			if (mIsReflow && direction == CUR) {
				drawSearchHeight();
			}
		}
		drawHeaderAndFooters(direction, resultData);
		// In volume mode the current bitmap is passed as both images, and the blurred layer is
		// enabled only when the full-page task arrives. In pager mode the pager reads the slot
		// itself.
		if (isVolume()) {
			if (direction == CUR) {
				mVolume.setImageMatrix(mMatrix);
				mVolume.setBitmaps(mCurPageData, mCurPageData);
				drawOtherTask();
			}
			mVolume.refreshPageDatas();
			if (direction == PageTaskInfo.DRAW_ALL_CONTENT) {
				mVolume.mDrawFuzzyBitmap = true;
			}
			if (mVolume != null) {
				mVolume.postInvalidate();
			}
		} else {
			mViewPager.refreshPageDasta(direction);
			if (direction == CUR) {
				drawOtherTask();
			}
		}
	}

	/**
	 * Overlays are drawn only on reflow pages, and only into the slot named by the direction. In
	 * order: reading progress at bottom left, the clock and battery at bottom right, and the
	 * chapter title at top left.
	 */
	private void drawHeaderAndFooters(int direction, CxFlowRenderResult resultData) {
		if (!isReflow()) {
			return;
		}
		Bitmap bitmap;
		switch (direction) {
		case CUR:
			bitmap = mCurPageData;
			break;
		case PRE:
			bitmap = mPrePageData;
			break;
		case NEXT:
			bitmap = mNextPageData;
			break;
		default:
			return;
		}
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		drawPageInfo(bitmap,resultData);
		drawTimeInfo(bitmap);
		drawPowerInfo(bitmap);
		drawChapterInfo(bitmap, resultData);
	}

	/**
	 * Paints every search hit, converted from logical to screen coordinates, into the current
	 * bitmap with the selection colour. It then clears the hit list and drops the searcher, so
	 * highlights are painted once per search.
	 */
	public void drawSearchHeight() {
		if (mSearcher == null) {
			return;
		}
		ArrayList<CommonRect> rects = mSearcher.getSearchResultRect();
		if (rects == null) {
			return;
		}
		Canvas canvas = new Canvas(mCurPageData);
		Paint paint = new Paint();
		paint.setColor(GraphicDefaults.DEFAULT_SELECTED_TEXT_COLOR);
		int n = rects.size();
		for (int i = 0; i < n; ++i) {
			Rect rect = mCurPage.logicToClient(rects.get(i));
			canvas.drawRect(rect, paint);
		}
		canvas.setBitmap(mCurPageData);
		if (rects != null) {
			rects.clear();
			mSearcher = null;
		}
	}

	/**
	 * Runs after a current page is displayed. The previous page gets its offset set to the bottom
	 * of the content, so going back shows that page's end; the next page starts at the top. In
	 * reflow mode scrolling is always allowed, and the guards depend on the cached render result
	 * of the current page.
	 */
	public void drawOtherTask() {
		PageView renderPageView = getRenderPageView();
		if (!isFirstPage() && canScrollPage()) {
			refreshPreOrNextOffset(renderPageView, PRE);
			PageTaskInfo taskInfo = new PageTaskInfo(renderPageView,
					mCurPageNum - 1, PRE,mIsReflow);
			taskInfo.setRepairPageNum(repairPageNum);
			renderRunnalble.addTask(taskInfo);
		}

		if (!isLastPage() && canScrollPage()) {
			refreshPreOrNextOffset(renderPageView, NEXT);
			PageTaskInfo taskInfo = new PageTaskInfo(renderPageView,
					mCurPageNum + 1, NEXT,mIsReflow);
			renderRunnalble.addTask(taskInfo);
		}

		// The restore task uses Integer.MAX_VALUE as its page number, so getPagePosType never
		// matches it to a page slot near normal page numbers.
		if (mFileType == FileTypeRecognizer.TYPE_CEBX && isReflow()) {
			PageTaskInfo taskInfo = new PageTaskInfo(mCurPage,
					Integer.MAX_VALUE, PageTaskInfo.RESTORE_REFLOW_POSION,mIsReflow);
			renderRunnalble.addTask(taskInfo);
		} else if(!isReflow()) {
			PageTaskInfo taskInfo = new PageTaskInfo(renderPageView,
					mCurPageNum, PageTaskInfo.DRAW_ALL_CONTENT,mIsReflow);
			renderRunnalble.addTask(taskInfo);
		}
	}

	/**
	 * Frees any old bitmaps first, then allocates four ARGB_8888 bitmaps. Each uses 4 bytes per
	 * pixel, so a 1080 by 1920 screen costs about 8.3 MB per bitmap and about 33 MB in all.
	 */
	public void createPageDatas(int w, int h) {
		recyclePageDatas();
		isStoped = false;
		mCurPageData = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		mPrePageData = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		mNextPageData = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		mRenderBitmap = Bitmap.createBitmap(w, h, Config.ARGB_8888);
	}

	/**
	 * Bridges the worker back to the handler thread. rendered wraps the finished task in a Bundle
	 * and posts it to mTaskHandler. stopTasks finishes a shutdown: it runs the destroy hook only
	 * when onDestory asked for it, clears the stopping flag, frees the bitmaps and marks the
	 * session stopped.
	 */
	RenderPagesTask.RenderCallBack mCallBack = new RenderPagesTask.RenderCallBack() {

		@Override
		public void rendered(PageTaskInfo pageTask) {
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putSerializable("pageTask", pageTask);
			msg.setData(data);
			mTaskHandler.sendMessage(msg);
		}

		@Override
		public void stopTasks() {
			if (mOndestory && mHandler != null) {
				mHandler.onDestoryWrapper();
			}
			renderRunnalble.mIsStoping = false;
			recyclePageDatas();
			isStoped = true;
		}
	};

	/**
	 * With a null handler only the sizes are stored and every bitmap stays null. Such an instance
	 * cannot be initialised, because init calls methods on the handler.
	 */
	public PageDatasDeal(ReadingViewHandler handler, int w, int h) {
		mHandler = handler;
		mScreenContentWidth = w;
		mScreenContentHeight = h;
		if (handler == null) {
			return;
		}
		createPageDatas(w, h);
	}

	public void setVolumeView(VolumeView volume) {
		mVolume = volume;
	}

	public void setViewPager(ViewPagerScroll viewPager) {
		mViewPager = viewPager;
	}

	/**
	 * Must run after setVolumeView or setViewPager. EPUB and TXT restore the last reflow scale
	 * from history. Reflow documents start at relative page 0, while fixed layouts reopen the
	 * saved page and start new files at minimum scale. The first tasks are queued before the
	 * render thread starts.
	 */
	public void init(boolean isReflow, int fileType) {
		mFileType = fileType;
		mIsReflow = isReflow;
		mCurPage = mHandler.creatPageView();
		mRenderPage = mHandler.creatPageView();
		if (mFileType == FileTypeRecognizer.TYPE_EPUB) {
			((EPUBPageView4Animation) mCurPage).setScreenOrientation();
			lastScale = mHandler.getHistoryRecord().lastReflowScale;
		}else if(mFileType == FileTypeRecognizer.TYPE_TXT){
			((TXTPageViewParent) mCurPage).setScale(mHandler.getHistoryRecord().lastReflowScale);
			lastScale = mHandler.getHistoryRecord().lastReflowScale;
		}
		if (mIsReflow) {
			mCurPageNum = 0;
			if (isVolume()) {
				mVolume.setIsDrawBackColor(false);
			}
		} else {
			mFuzzyBitmap = Bitmap.createBitmap(mScreenContentWidth,
					mScreenContentHeight, Config.ARGB_8888);
			FileHistoryInfo historyRecord = mHandler.getHistoryRecord();
			mCurPageNum = historyRecord.lastPageNumber;
			mCurPage.updateScales();
			if (mIsNewFile) {
				mCurPage.setScale(mCurPage.getMinScale());
			}
			if (isVolume()) {
				mVolume.setIsDrawBackColor(true);
			}
		}
		initHeaderAndFooterParms();
		mCurPage.setCurPage(mCurPageNum);
		renderRunnalble = new RenderPagesTask();
		renderRunnalble.init(isReflow);
		renderRunnalble.setRenderCallBack(mCallBack);
		renderRunnalble.setRenderBitmap(mRenderBitmap);
		renderRunnalble.setmFuzzyBitmap(mFuzzyBitmap);
		Thread renderThread = new Thread(renderRunnalble);
		initTasks();
		renderThread.start();
	}

	/**
	 * Converts the dp constants to pixels. For example, at density 2.0 the font is 30 px, the
	 * battery box 34 by 20 px (17 × 2 + 0.5 truncates to 34) and the top margin 30 px.
	 */
	private void initHeaderAndFooterParms() {
		Context context = mHandler.getReaderContext();
		DisplayMetrics dm = new DisplayMetrics();
		dm = context.getApplicationContext().getResources().getDisplayMetrics();
		float density = dm.density;
		headerAndFooterFontSize = (HEADER_FOOTER_FONT_SIZE) * density;
		batExternalRectWidth = (int) ((BAT_EXTERNAL_RECT_WIDTH) * density + 0.5);
		batExternalRectHeight = (int) ((BAT_EXTERNAL_RECT_HEIGHT) * density + 0.5);
		headerAndFooterTopVMargin = (int) ((HEADER_FOOTER_TOP_V_MARGIN)
				* density + 0.5);
		headerAndFooterMaxLength = (int) context.getResources().getDimension(R.dimen.reading_header_footer_max_length);
	}
	
	
	/**
	 * Like init, but for switching display mode. Fixed layouts always start at minimum scale, no
	 * reflow scale is restored, and the session jumps to desNo. gotoPage queues the initial tasks
	 * instead of initTasks.
	 */
	public void initSwitch(boolean isReflow, int fileType,long desNo) {
		mFileType = fileType;
		mIsReflow = isReflow;
		mCurPage = mHandler.creatPageView();
		mRenderPage = mHandler.creatPageView();
		if (mFileType == FileTypeRecognizer.TYPE_EPUB) {
			((EPUBPageView4Animation) mCurPage).setScreenOrientation();
		}
		if (mIsReflow) {
			mCurPageNum = 0;
			if (isVolume()) {
				mVolume.setIsDrawBackColor(false);
			}
		} else {
			mFuzzyBitmap = Bitmap.createBitmap(mScreenContentWidth,
					mScreenContentHeight, Config.ARGB_8888);
			FileHistoryInfo historyRecord = mHandler.getHistoryRecord();
			mCurPageNum = historyRecord.lastPageNumber;
			mCurPage.setScale(mCurPage.getMinScale());
			if (isVolume()) {
				mVolume.setIsDrawBackColor(true);
			}
		}
		initHeaderAndFooterParms();
		mCurPage.setCurPage(mCurPageNum);
		renderRunnalble = new RenderPagesTask();
		renderRunnalble.init(isReflow);
		renderRunnalble.setRenderCallBack(mCallBack);
		renderRunnalble.setRenderBitmap(mRenderBitmap);
		renderRunnalble.setmFuzzyBitmap(mFuzzyBitmap);
		Thread renderThread = new Thread(renderRunnalble);
		gotoPage(desNo);
		renderThread.start();
	}

	/**
	 * Always returns the same mRenderPage object, refreshed from mCurPage. In reflow mode only
	 * CEBX views copy the scale. In fixed mode it sets zoom type 4, the same value onZoomIn(Point)
	 * sets, and copies the content box, scale and both offsets.
	 */
	private PageView getRenderPageView() {
		if (isReflow()) {
			if (mRenderPage instanceof CEBXReflowView4Animation) {
				mRenderPage.setScale(mCurPage.getScale());
			}
		} else {
			mRenderPage.setZoomType(4);
			mRenderPage.setContentBox(mCurPage.getContentBox());
			mRenderPage.setScale(mCurPage.getScale());
			mRenderPage.setOffsetX(mCurPage.getOffsetX());
			mRenderPage.setOffsetY(mCurPage.getOffsetY());
		}
		return mRenderPage;
	}

	/**
	 * Read from the settings on every call, so a change to the animation setting takes effect
	 * without reinitialising.
	 */
	private boolean isVolume() {
		return SettingsInfo.getInstance().getCommonSettings()
				.getPageAnimation() == SettingsBaseInfo.ANIMATION_VOLUME;
	}

	/**
	 * In reflow mode this returns false until the current page has a cached result. As a side
	 * effect it clones that result into mCurPage. Fixed layouts compare the 1-based page number
	 * with the page count.
	 */
	public boolean isLastPage() {
		if (mIsReflow) {
			CxFlowRenderResult result = RenderPagesTask.mRenderResultMap
					.get(mCurPageNum);
			if (result == null) {
				return false;
			}
			CxFlowRenderResult renderResult = RenderPagesTask.mRenderResultMap
					.get(mCurPageNum);
			mCurPage.cloneContent(renderResult);
			return mCurPage.isDocEnd();
		}
		return mCurPageNum == mCurPage.getPageCount();
	}

	/**
	 * Same rules as isLastPage: false in reflow mode until a result is cached, and page 1 is the
	 * first page for fixed layouts.
	 */
	public boolean isFirstPage() {
		if (mIsReflow) {
			CxFlowRenderResult result = RenderPagesTask.mRenderResultMap
					.get(mCurPageNum);
			if (result == null) {
				return false;
			}
			CxFlowRenderResult renderResult = RenderPagesTask.mRenderResultMap
					.get(mCurPageNum);
			mCurPage.cloneContent(renderResult);
			return mCurPage.isDocBegin();
		}
		return mCurPageNum == 1;
	}

	/**
	 * Rotates the bitmaps one step back: previous becomes current, current becomes next, and the
	 * old next is reused as the new previous. That bitmap is cleared (transparent for reflow,
	 * white for fixed) and then re-rendered for page mCurPageNum - 1.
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
			if (isReflow()) {
				mPrePageData.eraseColor(0);
			} else {
				mPrePageData.eraseColor(Color.WHITE);
			}
			mHandler.setTopTurnPageTips();
			mHandler.getSelectionCallBack().onTurnPage();
			addTaskOnTurnpage(mCurPageNum - 1, PRE);
		}
	}

	/**
	 * Mirror of doPre: next becomes current, current becomes previous, and the old previous bitmap
	 * is cleared and queued for page mCurPageNum + 1.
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
				mNextPageData.eraseColor(0);
			} else {
				mNextPageData.eraseColor(Color.WHITE);
			}
			mHandler.getSelectionCallBack().onTurnPage();
			addTaskOnTurnpage(mCurPageNum + 1, NEXT);
		}
	}

	/**
	 * Queues the single new neighbour after a turn. PRE tasks carry the TXT repair flag, and CEBX
	 * reflow documents also queue a position-restore task.
	 */
	private void addTaskOnTurnpage(long pageNum, int taskType) {
		PageView renderPageView = getRenderPageView();
		PageTaskInfo taskInfo = new PageTaskInfo(renderPageView, pageNum,
				taskType,mIsReflow);
		if (taskType == PRE) {
			taskInfo.setRepairPageNum(repairPageNum);
		}
		renderRunnalble.addTask(taskInfo);
		if (mFileType == FileTypeRecognizer.TYPE_CEBX && isReflow()) {
			taskInfo = new PageTaskInfo(getCurPage(), Integer.MAX_VALUE,
					PageTaskInfo.RESTORE_REFLOW_POSION,mIsReflow);
			renderRunnalble.addTask(taskInfo);
		}
	}

	/**
	 * Records the scale after zooming. A reflow view that reports it cannot zoom stops here and
	 * queues nothing.
	 */
	public void onZoomIn() {
		mCurPage.onPageZoomIn();
		lastScale = mCurPage.getScale();
		if (!mCurPage.isCanZoom() && isReflow()) {
			return;
		}
		PageTaskInfo taskInfo = new PageTaskInfo(mCurPage, mCurPageNum,
				CUR,mIsReflow);
		renderRunnalble.addTask(taskInfo);
		initTasks();
		mHandler.dividePage(true);
	}

	/**
	 * Records the scale before zooming out, then applies the zoom. It queues the same current-page
	 * render and repagination as onZoomIn.
	 */
	public void onZoomOut() {
		lastScale = mCurPage.getScale();
		mCurPage.onPageZoomOut();
		if (!mCurPage.isCanZoom() && isReflow()) {
			return;
		}
		PageTaskInfo taskInfo = new PageTaskInfo(mCurPage, mCurPageNum,
				CUR,mIsReflow);
		renderRunnalble.addTask(taskInfo);
		initTasks();
		mHandler.dividePage(true);
	}

	/**
	 * Swaps bitmaps with the worker and returns the one just rendered. For fixed layouts at
	 * minimum scale, a page smaller than the largest page is recentred on white. For example, a
	 * 600 by 1000 render inside an 800 by 1200 pageRect is copied from the top-left corner and
	 * drawn at (100, 100).
	 */
	public Bitmap replacePageData(Bitmap bitmap, Rect rect) {
		Bitmap pageData = renderRunnalble.getRenderBitmap();
		renderRunnalble.setRenderBitmap(bitmap);
		if (!isReflow() && isMinScale && !rect.equals(pageRect)
				&& !pageRect.equals(new Rect())) {
			if (pageData == null || pageData.isRecycled()) {
				return pageData;
			}
			Bitmap temp = Bitmap.createBitmap(pageData, 0, 0, rect.width(),
					rect.height());
			pageData.eraseColor(Color.WHITE);
			Canvas tempCan = new Canvas(pageData);
			tempCan.drawBitmap(temp, (pageRect.width() - rect.width()) / 2,
					(pageRect.height() - rect.height()) / 2, new Paint());
		}
		return pageData;
	}

	/**
	 * Task types are checked before page numbers, so blur and page-size jobs never count as CUR.
	 * With mCurPageNum at 5, page 4 maps to PRE, page 6 to NEXT and page 7 to NONE.
	 */
	public int getPagePosType(PageTaskInfo task) {
		if (task.getTaskType() == PageTaskInfo.DRAW_ALL_CONTENT) {
			return PageTaskInfo.DRAW_ALL_CONTENT;
		}
		if (task.getTaskType() == PageTaskInfo.CAL_MAX_PAGE_RECT) {
			return PageTaskInfo.CAL_MAX_PAGE_RECT;
		}
		if (mCurPageNum == task.getPageNum()) {
			return CUR;
		}
		if ((mCurPageNum - 1) == task.getPageNum()) {
			return PRE;
		}
		if ((mCurPageNum + 1) == task.getPageNum()) {
			return NEXT;
		}
		return NONE;
	}

	public boolean isReflow() {
		return mIsReflow;
	}

	/**
	 * The colour goes to whichever animation view is active. Volume mode also hides its menu state
	 * and redraws at once.
	 */
	public void setViewBackground(int idOfColorResource) {
		if (SettingsInfo.getInstance().getCommonSettings().getPageAnimation() != SettingsBaseInfo.ANIMATION_VOLUME) {
			mViewPager.setBackgroundColor(idOfColorResource);
		} else {
			setVolumeViewMenuShowed(false);
			mVolume.setBackgroundColor(idOfColorResource);
			mVolume.invalidate();
		}
	}

	public void setVolumeViewMenuShowed(boolean isMenuShowed) {
		if (mVolume != null) {
			mVolume.setIsMenuShowed(isMenuShowed);
		}
	}

	/**
	 * Queues a STOP task and sets mOndestory, so the worker's stop callback later runs the
	 * handler's destroy hook. mVolume is dropped immediately, before the worker has stopped.
	 */
	public void onDestory() {
		mOndestory = true;
		PageTaskInfo taskInfo = new PageTaskInfo(mCurPage, mCurPageNum + 1, PageTaskInfo.STOP,mIsReflow);
		renderRunnalble.addTask(taskInfo);
		mVolume = null;
	}

	/**
	 * Frees the bitmaps and saves history while holding RenderPagesTask.RENDER_LOCK, then queues
	 * the STOP task.
	 */
	public void stopTasks() {
		synchronized (RenderPagesTask.RENDER_LOCK) {
			recyclePageDatas();
			mHandler.saveHistory(false); // 保存历史信息
			PageTaskInfo taskInfo = new PageTaskInfo(mCurPage, mCurPageNum, PageTaskInfo.STOP,mIsReflow);
			renderRunnalble.addTask(taskInfo);
		}
	}

	/**
	 * Saves history and queues a render of the current page. It removes no queued tasks.
	 */
	public void clearTasks() {
		mHandler.saveHistory(false); // 保存历史信息
		PageTaskInfo taskInfo = new PageTaskInfo(mCurPage, mCurPageNum, CUR,mIsReflow);
		renderRunnalble.addTask(taskInfo);
	}

	/**
	 * Each bitmap is recycled and nulled, so repeat calls are harmless. System.gc only asks for a
	 * collection.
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
	 * For reflow documents, this loads the cached result into mCurPage before returning it. TXT
	 * pages also receive their selection helper, with the current font size, and their bookmark
	 * text. If no result is cached yet, mCurPage is returned unchanged. Fixed layouts only resync
	 * the page number.
	 */
	public PageView getCurPage() {
		if (mIsReflow) {
			CxFlowRenderResult result = RenderPagesTask.mRenderResultMap
					.get(mCurPageNum);
			if (result == null) {
				return mCurPage;
			}
			if(result instanceof TxtRenderResult){ 
				ContentSelector selector = RenderPagesTask.mContentSelectorMap.get(mCurPageNum);
				String bookMarkContent = RenderPagesTask.bookMarkMap.get(mCurPageNum);
				if(selector!=null){
					selector.setFontSize(mCurPage.getFontSize());
					mCurPage.setContentSelector(selector);
					((TXTPageViewParent) mCurPage).setBookMarkContent(bookMarkContent);
				}

			}
			mCurPage.cloneContent(result);
			if (result instanceof CxFlowRenderResult) {
				RenderInfo.getInstance().updateRenderInfo(result);
			}

			return mCurPage;
		} else {
			mCurPage.setCurPage(mCurPageNum);
			return mCurPage;
		}
	}

	/**
	 * Used in volume mode, since it calls mVolume directly. At the last page it shows a toast and
	 * returns. Otherwise the animation starts before doNext rotates the bitmaps. The event may be
	 * null when called from doNextTurnPage.
	 */
	public void clickToNextPage(MotionEvent e) {
		if (isLastPage()) {
			ReaderLog.e("PageDatas-clickToNextPage", "PageDatas-clickToNextPage");
			mVolume.toastShow(mVolume.getContext().getString(R.string.prompt_fixed_nextPage));
			return;
		}
		mDirection = NEXT;
		mVolume.clickToNextPage(e);
		doNext();
	}

	public void clickToPrePage(MotionEvent e) {
		if (isFirstPage()) {
			ReaderLog.e("PageDatas-clickToPrePage", "PageDatas-clickToPrePage");
			mVolume.toastShow(mVolume.getContext().getString(R.string.prompt_fixed_prevPage));
			return;
		}
		mDirection = PRE;
		mVolume.clickToPrePage(e);
		doPre();
	}

	/**
	 * Resets the pager to item 0 before a reflow jump; volume mode needs no reset.
	 */
	private void refreshViewPagerState() {
		if (!isVolume()) {
			mViewPager.setCurrentItem(0);
		}
	}

	/**
	 * For reflow documents other than TXT, the page view performs the jump and mCurPageNum is then
	 * reset to relative page 0. TXT keeps the page number and saves the start offset around the
	 * pager reset, because refreshPageDasta may move it. The final render and initTasks run for
	 * every mode.
	 */
	public void gotoPage(long destPageNo) {
		mCurPageNum = destPageNo;
		if (isReflow() && mFileType != FileTypeRecognizer.TYPE_TXT) {
			refreshViewPagerState();
			mCurPage.gotoPage(destPageNo);
			mCurPageNum = 0;
		}
		if(mFileType == FileTypeRecognizer.TYPE_TXT ){
			if (mViewPager != null) {
				long startOffset = ((TXTPageViewParent) mCurPage).getStartOffset();
				mViewPager.setNoScroll();
				mViewPager.setCurrentItem((int)mCurPageNum);
				mViewPager.refreshPageDasta(CUR);
				((TXTPageViewParent) mCurPage).setStartOffset(startOffset);
				mViewPager.resetReflowScrollTime();
			}
		}
		PageTaskInfo taskInfo = new PageTaskInfo(mCurPage, mCurPageNum, CUR,mIsReflow);
		renderRunnalble.addTask(taskInfo);
		initTasks();

	}

	public void gotoPostion(CxFlowPosition pos) {
		refreshViewPagerState();
		((CEBXReflowViewParent) mCurPage).gotoPos(pos, false);
		mCurPageNum = 0;
		PageTaskInfo taskInfo = new PageTaskInfo(mCurPage, mCurPageNum, CUR,mIsReflow);
		renderRunnalble.addTask(taskInfo);
		initTasks();
	}

	/**
	 * Same jump as gotoPostion, but without initTasks, so only the current page is rendered.
	 */
	public void gotoPostion4Hightlight(CxFlowPosition pos) {
		refreshViewPagerState();
		((CEBXReflowViewParent) mCurPage).gotoPos(pos, false);
		mCurPageNum = 0;
		PageTaskInfo taskInfo = new PageTaskInfo(mCurPage, mCurPageNum, CUR,mIsReflow);
		renderRunnalble.addTask(taskInfo);
	}

	/**
	 * Jumps to an offset inside a TXT page. repairPageNum records whether the offset is exactly
	 * that page's start; for example, offset 4000 on a page starting at 4096 sets it. A
	 * TURN_PAGE_CUR task follows the render, and initTasks is not called.
	 */
	public void gotoPageTxt(long destPageNo,long startOffset) {
		mCurPageNum = destPageNo;
		if(mFileType == FileTypeRecognizer.TYPE_TXT ){
			if (mViewPager != null) {
				mViewPager.setNoScroll();
				mViewPager.setCurrentItem((int)mCurPageNum);
				mViewPager.refreshPageDasta(CUR);
				mViewPager.resetReflowScrollTime();
			}
		}
		((TXTPageViewParent) mCurPage).setGotoPos(startOffset);
		PageTaskInfo taskInfo = new PageTaskInfo(mCurPage, mCurPageNum, CUR,mIsReflow);
		renderRunnalble.addTask(taskInfo);
		if( startOffset != ((TXTPageViewParent) mCurPage).getPosByPageNum(destPageNo) ){
			repairPageNum = true;
		}else{
			repairPageNum = false;
		}
		taskInfo = new PageTaskInfo(mCurPage, mCurPageNum, PageTaskInfo.TURN_PAGE_CUR,mIsReflow);
		renderRunnalble.addTask(taskInfo);
	}
	
	/**
	 * TXT jump by page number: the view derives the start position from the page, then the usual
	 * render and follow-up tasks are queued.
	 */
	public void gotoPageTxt(long destPageNo) {
		mCurPageNum = destPageNo;
		if(mFileType == FileTypeRecognizer.TYPE_TXT ){
			if (mViewPager != null) {
				mViewPager.setNoScroll();
				mViewPager.setCurrentItem((int)mCurPageNum);
				mViewPager.refreshPageDasta(CUR);
				mViewPager.resetReflowScrollTime();
			}
		}
		((TXTPageViewParent) mCurPage).setGotoPosByPageNum(destPageNo);
		PageTaskInfo taskInfo = new PageTaskInfo(mCurPage, mCurPageNum, CUR,mIsReflow);
		renderRunnalble.addTask(taskInfo);
		initTasks();
	}

	/**
	 * TXT jump by position. It resets to relative page 0 like the other reflow jumps.
	 */
	public void gotoPosition(long pos) {
		refreshViewPagerState();
		((TXTPageViewParent) mCurPage).setGotoPos(pos);
		mCurPageNum = 0;
		PageTaskInfo taskInfo = new PageTaskInfo(mCurPage, mCurPageNum, CUR,mIsReflow);
		renderRunnalble.addTask(taskInfo);
		initTasks();
	}

	/**
	 * EPUB jump by a fraction of the book. The page count is reset to 0 afterwards.
	 */
	public void gotoPosition(float persent) {
		refreshViewPagerState();
		((EPUBPageViewParent) mCurPage).gotoPosition(persent);
		mCurPageNum = 0;
		PageTaskInfo taskInfo = new PageTaskInfo(mCurPage, mCurPageNum, CUR,mIsReflow);
		renderRunnalble.addTask(taskInfo);
		initTasks();
	}

	/**
	 * Unlike the other EPUB jumps, this keeps mCurPageNum and does not reset the pager.
	 */
	public void gotoPos(int chapterNo, CommonReflowPosition pos) {
		((EPUBPageViewParent) mCurPage).gotoPos(chapterNo, pos);
		PageTaskInfo taskInfo = new PageTaskInfo(mCurPage, mCurPageNum, CUR,mIsReflow);
		renderRunnalble.addTask(taskInfo);
		initTasks();
	}

	public void gotoChapterTag(int chapterNo, String destTag) {
		refreshViewPagerState();
		((EPUBPageViewParent) mCurPage).gotoChapterTag(chapterNo, destTag);
		mCurPageNum = 0;
		PageTaskInfo taskInfo = new PageTaskInfo(mCurPage, mCurPageNum, CUR,mIsReflow);
		renderRunnalble.addTask(taskInfo);
		initTasks();
	}

	public void gotoChapterPage(int chapterNo, int pageNo) {
		refreshViewPagerState();
		((EPUBPageViewParent) mCurPage).gotoChapterPage(chapterNo, pageNo);
		mCurPageNum = 0;
		PageTaskInfo taskInfo = new PageTaskInfo(mCurPage, mCurPageNum, CUR,mIsReflow);
		renderRunnalble.addTask(taskInfo);
		initTasks();
	}

	/**
	 * Clamps the move to the content, shifts the page view and both matrices by the negative move,
	 * and redraws. pageIsMoving stays true until movePageStop or refreshPages, so renders that
	 * finish during a pan are not shown.
	 */
	public boolean movePage(int dx, int dy) {
		synchronized (pageIsMoving) {
			pageIsMoving = true;
			int moveDX = moveDX(dx);
			int moveDY = moveDY(dy);
			mCurPage.movePage(moveDX, moveDY);
			mClearMatrix.postTranslate(-moveDX, -moveDY);
			mFuzzyMatrix.postTranslate(-moveDX, -moveDY);
			getAnimationView().postInvalidate();
			return true;
		}
	}

	public void movePageStop() {
		synchronized (pageIsMoving) {
			pageIsMoving = false;
		}
	}

	/**
	 * Keeps the view inside the content horizontally. For example, with content 2000, screen 1080,
	 * offset 800 and dx 300, 2180 exceeds 2000, so dx becomes 120. With offset 100 and dx -150 it
	 * becomes -100. Content no wider than the screen never moves.
	 */
	private int moveDX(int dx) {
		int offsetx = (int) mCurPage.getOffsetX();
		int contentWidth = mCurPage.getContentWidth();
		if (offsetx <= 0) {
			dx = dx > 0 ? dx : 0;
		} else if (offsetx >= contentWidth) {
			dx = dx < 0 ? dx : 0;
		} else {
			if (dx > 0 && mScreenContentWidth + offsetx + dx > contentWidth) {
				dx = contentWidth - offsetx - mScreenContentWidth;
			} else if (dx < 0 && offsetx + dx < 0) {
				dx = -offsetx;
			}
		}
		return contentWidth <= mScreenContentWidth ? 0 : dx;
	}

	/**
	 * Vertical counterpart of moveDX, with the same clamping and the same zero result when the
	 * content fits the screen height.
	 */
	private int moveDY(int dy) {
		int offsety = (int) mCurPage.getOffsetY();
		int contentHeight = mCurPage.getContentHeigth();
		if (offsety <= 0) {
			dy = dy > 0 ? dy : 0;
		} else if (offsety >= contentHeight) {
			dy = dy < 0 ? dy : 0;
		} else {
			if (dy > 0 && mScreenContentHeight + offsety + dy > contentHeight) {
				dy = contentHeight - offsety - mScreenContentHeight;
			} else if (dy < 0 && offsety + dy < 0) {
				dy = -offsety;
			}
		}
		return contentHeight <= mScreenContentHeight ? 0 : dy;
	}

	public boolean isSearching() {
		return mHandler.isSearching();
	}

	/**
	 * Ends any search mode and pan, renders the current page again and queues the follow-up tasks.
	 */
	public void refreshPages() {
		mHandler.setSearching(false);
		PageTaskInfo taskInfo = new PageTaskInfo(mCurPage, mCurPageNum, CUR,mIsReflow);
		renderRunnalble.addTask(taskInfo);
		movePageStop();
		initTasks();
	}

	/**
	 * TXT re-parses its text flow only when the scale changed, and EPUB likewise only repaginates
	 * on a changed scale. An unchanged scale just re-renders. Other file types always repaginate.
	 */
	public void refreshPagesOnZoom() {
		PageView curPageView = getCurPage();
		if (mFileType == FileTypeRecognizer.TYPE_TXT) {
			float scale = curPageView.getScale();
			if(lastScale == scale){
				refreshPages();
				return;
			}
			lastScale = scale;
			((TXTPageViewParent) curPageView).parseToFlow();
		} else if (mFileType == FileTypeRecognizer.TYPE_EPUB) {
			float scale = getCurPage().getScale();
			if(lastScale == scale){
				refreshPages();
				return;
			}
			lastScale = scale;
		}
		refreshPages();
		mHandler.dividePage(true);
	}

	/**
	 * The stored searcher is used once, by drawSearchHeight, when the next current-page result
	 * arrives.
	 */
	public void refreshPages(BookContentReflowSearcher searcher) {
		if (searcher != null) {
			mSearcher = searcher;
		}
		initTasks();
	}

	/**
	 * Turns off the volume blur layer until a new full-page result arrives. Page-size and blur
	 * jobs (type 6) are queued only for fixed layouts, and the blur job only when the page
	 * changed. Task type 4 is always queued for the current page. Neighbour prefetch happens only
	 * for scrollable fixed layouts that do not use the TXT handler.
	 */
	private void initTasks() {
		if (isVolume()) {
			mVolume.mDrawFuzzyBitmap = false;
		}
		calMaxPageRect();
		if (!isReflow() && mFuzzyPageNum != mCurPageNum) {
			mFuzzyPageNum = mCurPageNum;
			PageView renderPageView = getRenderPageView();
			PageTaskInfo taskInfo = new PageTaskInfo(renderPageView,
					mCurPageNum, 6,mIsReflow);
			renderRunnalble.addTask(taskInfo);
		}
		PageTaskInfo taskInfo = new PageTaskInfo(mCurPage, mCurPageNum, 4,mIsReflow);
		renderRunnalble.addTask(taskInfo);
		if (mIsReflow || !canScrollPage() || mHandler instanceof TXTReadingViewHandler) {
			return;
		}
		if (!isFirstPage()) {
			taskInfo = new PageTaskInfo(getRenderPageView(), mCurPageNum - 1,
					PRE,mIsReflow);
			renderRunnalble.addTask(taskInfo);
		}

		if (!isLastPage()) {
			taskInfo = new PageTaskInfo(getRenderPageView(), mCurPageNum + 1,
					NEXT,mIsReflow);
			renderRunnalble.addTask(taskInfo);
		}

		if (mFileType == FileTypeRecognizer.TYPE_CEBX && isReflow()) {
			taskInfo = new PageTaskInfo(mCurPage, Integer.MAX_VALUE,
					5,mIsReflow);
			renderRunnalble.addTask(taskInfo);
		}
	}

	/**
	 * Fixed layouts only. Minimum scale counts only when not in landscape fit-width mode. The flag
	 * is published to PageTaskInfo's static field, and task type 8 is queued with the
	 * Integer.MAX_VALUE page number.
	 */
	private void calMaxPageRect() {
		if (isReflow()) {
			return;
		}
		isMinScale = mCurPage.getScale() == mCurPage.getMinScale();
		boolean isFitWidth = SettingsInfo.getInstance().getCommonSettings()
				.getZoomTypeForLandscapeView() == 1
				&& mScreenContentWidth > mScreenContentHeight;
		if(isFitWidth){
			isMinScale = false;
		}
		PageTaskInfo.isMinScale = this.isMinScale;
		if (!isMinScale) {
			return;
		}
		PageTaskInfo taskInfo = new PageTaskInfo(mCurPage, Integer.MAX_VALUE,
				8,mIsReflow);
		renderRunnalble.addTask(taskInfo);
	}

	/**
	 * Asks the handler to paginate once, on the first current-page render, without forcing.
	 */
	private void dividePage() {
		if (!isOpened) {
			mHandler.dividePage(false);
			isOpened = true;
		}
	}

	/**
	 * Routes the turn to the active animation view. Volume mode passes a null touch event.
	 */
	public boolean doPreTurnPage() {
		if (!isVolume()) {
			mViewPager.doPre();
		} else {
			clickToPrePage(null);
		}
		return true;
	}

	public boolean doNextTurnPage() {
		if (!isVolume()) {
			mViewPager.doNext();
		} else {
			clickToNextPage(null);
		}
		return false;
	}

	public View getAnimationView() {
		if (isVolume()) {
			return mVolume;
		}
		return mViewPager;
	}

	/**
	 * Fixed-layout pages turn only at minimum scale and outside landscape fit-width. Otherwise
	 * gestures pan the zoomed page instead.
	 */
	public boolean canScrollPage() {
		if (isReflow()) {
			return true;
		}
		boolean isFitWidth = SettingsInfo.getInstance().getCommonSettings()
				.getZoomTypeForLandscapeView() == 1
				&& mScreenContentWidth > mScreenContentHeight;
		return !(mCurPage.getScale() != mCurPage.getMinScale() || isFitWidth);
	}

	/**
	 * True when the fixed page is zoomed beyond its minimum or fitted to width in landscape,
	 * meaning there is content off screen to pan to.
	 */
	public boolean canMoveScreen() {
		if (isReflow()) {
			return true;
		}
		boolean isFitWidth = SettingsInfo.getInstance().getCommonSettings()
				.getZoomTypeForLandscapeView() == 1
				&& mScreenContentWidth > mScreenContentHeight;
		return mCurPage.getScale() > mCurPage.getMinScale() || isFitWidth;
	}

	public boolean isFixedFitWidth() {
		if (isReflow()) {
			return false;
		}
		return SettingsInfo.getInstance().getCommonSettings()
				.getZoomTypeForLandscapeView() == 1
				&& mScreenContentWidth > mScreenContentHeight;
	}

	/**
	 * At minimum scale without landscape zoom type 1, a fixed page may move only while its
	 * vertical offset sits at the top or the bottom. For content 2400 high on a 1920 screen, those
	 * offsets are 0 or 480.
	 */
	public boolean canMove() {
		if (isReflow()) {
			return true;
		}
		if (mCurPage.getScale() != mCurPage.getMinScale()
				|| SettingsInfo.getInstance().getCommonSettings()
						.getZoomTypeForLandscapeView() == 1) {
			return true;
		}
		return !(mCurPage.getOffsetY() != 0.0f && mCurPage.getOffsetY() != mCurPage
				.getContentHeigth() - mScreenContentHeight);
	}

	/**
	 * Sets where a neighbour starts: a previous page shows the bottom of its content and a next
	 * page its top.
	 */
	public void refreshPreOrNextOffset(PageView pageView, int direction) {
		switch (direction) {
		case PRE:
			pageView.setOffsetY(mCurPage.getContentHeigth()
					- mScreenContentHeight);
			break;
		case NEXT:
			pageView.setOffsetY(0.0f);
		default:
			break;
		}
	}

	/**
	 * Compares the page view's current size with the screen content area.
	 */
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
	 * Reflow only: redraws the clock on all three page bitmaps and invalidates the active view.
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
	 * Stores the level in the shared static before redrawing, since drawPowerInfo reads
	 * batPercent. Nothing is drawn when there are no bitmaps.
	 */
	public void onBatChanged(float batPercent) {
		if (!isReflow() || mCurPageData == null) {
			return;
		}
		PageDatasDeal.batPercent = batPercent;
		drawPowerInfo(mCurPageData);
		drawPowerInfo(mNextPageData);
		drawPowerInfo(mPrePageData);
	}

	/**
	 * Reads the chapter, paragraph and element indexes from the current EPUB result and jumps back
	 * to that spot.
	 */
	public void onParseFinshed() {
		EPUBRenderResult result = (EPUBRenderResult) getCurPage()
				.getRenderResult();
		CommonReflowPosition pos = new CommonReflowPosition(
				result.mParaIndex, result.mElemIndex);
		gotoPos(result.mCurChapterNo, pos);
	}

	public void onCancleDividePage() {
		refreshPages();
	}

	/**
	 * The title width is limited to the screen width minus five times the dimen value. For
	 * example, 1080 minus 5 × 120 leaves 480 px. The title is drawn at top left, with x in raw
	 * pixels and the baseline at the scaled top margin.
	 */
	private void drawChapterInfo(Bitmap bitmap, CxFlowRenderResult resultData) {
		String chapterName = mHandler.getChapterName(resultData);
		if (chapterName == null) {
			return;
		}
		chapterName = chapterName.trim();
		Rect rect = new Rect();
		int maxWidth = mScreenContentWidth - headerAndFooterMaxLength * 5;
		Paint paint = new Paint();
		paint.setTextSize(headerAndFooterFontSize);
		paint.setAntiAlias(true);
		paint.getTextBounds(chapterName, 0, chapterName.length(), rect);
		if (rect.width() > maxWidth) {
			chapterName = getAppositeChapterName(paint, chapterName, rect,
					maxWidth);
		}
		drawText(bitmap, chapterName, HEADER_FOOTER_H_MARGIN,
				headerAndFooterTopVMargin);
	}

	/**
	 * Drops one trailing character per call until the text fits, then appends "...". The ellipsis
	 * is not measured, so the result can be wider than width by the width of the ellipsis.
	 */
	private String getAppositeChapterName(Paint paint, String chapterName,
			Rect rect, int width) {
		paint.getTextBounds(chapterName, 0, chapterName.length(), rect);
		if (width < rect.width()) {
			return getAppositeChapterName(paint,
					chapterName.substring(0, chapterName.length() - 1), rect,
					width);
		}
		return chapterName + "...";
	}

	/**
	 * Draws a grey battery outline at the bottom right, with a terminal nub two fifths of the box
	 * height tall. It clears the inside inset by 2 px, then fills in proportion to batPercent. For
	 * example, a 34 px box at 0.5 ends the fill 17 px short, less the 2 px inset.
	 */
	private void drawPowerInfo(Bitmap bitmap) {
		Canvas can = new Canvas();
		can.setBitmap(bitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Style.STROKE);
		paint.setColor(Color.GRAY);
		int left = mScreenContentWidth
				- (batExternalRectWidth + HEADER_FOOTER_BOTTOM_V_MARGIN);
		int top = mScreenContentHeight
				- (batExternalRectHeight + HEADER_FOOTER_BOTTOM_V_MARGIN);
		int right = mScreenContentWidth - HEADER_FOOTER_BOTTOM_V_MARGIN;
		int bottom = mScreenContentHeight - HEADER_FOOTER_BOTTOM_V_MARGIN;
		can.drawRect(left, top, right, bottom, paint);
		paint.setStyle(Style.FILL);
		can.drawRect(right, (top + bottom) / 2 - batExternalRectHeight / 5,
				right + batExternalRectHeight / 5, (top + bottom) / 2
						+ batExternalRectHeight / 5, paint);
		clearRect(bitmap, left + 2, top + 2, right - 2, bottom - 2);
		can.drawRect(left + 2, top + 2, right - batExternalRectWidth
				* (1 - batPercent) - 2, bottom - 2, paint);
	}

	/**
	 * Formats the time as HH:mm and places it left of the battery with a 5 px gap. The old text
	 * area plus one pixel on each side is cleared before drawing. The baseline is taken from the
	 * current bitmap's height.
	 */
	@SuppressLint("SimpleDateFormat")
	private void drawTimeInfo(Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		Calendar calendar = Calendar.getInstance();
		String time = sdf.format(calendar.getTime());
		Rect rect = new Rect();
		Paint paint = new Paint();
		paint.setTextSize(headerAndFooterFontSize);
		paint.setAntiAlias(true);
		paint.getTextBounds(time, 0, time.length(), rect);
		paint.setColor(Color.TRANSPARENT);
		int left = mScreenContentWidth
				- (rect.width() + HEADER_FOOTER_BOTTOM_V_MARGIN
						+ batExternalRectWidth + 5);
		if (mCurPageData == null) {
			return;
		}
		int top = mCurPageData.getHeight() - HEADER_FOOTER_BOTTOM_V_MARGIN;
		clearRect(bitmap, left - 1, top - rect.height(), left + rect.width() + 1,
				top);
		drawText(bitmap, time, left, top);
	}

	/**
	 * Writes the handler's progress text at bottom left, on the same baseline as the clock.
	 */
	private void drawPageInfo(Bitmap bitmap, CxFlowRenderResult resultData) {
		String progress = mHandler.getReadingProgress(resultData);
		if (bitmap == null || mCurPageData==null) {
			return;
		}
		drawText(bitmap, progress, HEADER_FOOTER_BOTTOM_V_MARGIN,
				mCurPageData.getHeight() - HEADER_FOOTER_BOTTOM_V_MARGIN);
	}

	/**
	 * A new Canvas and Paint are made per call, so all overlays share the same grey style and
	 * density-scaled size.
	 */
	private void drawText(Bitmap bitmap, String text, int x, int y) {
		if (bitmap == null) {
			return;
		}
		Canvas can = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setTextSize(headerAndFooterFontSize);
		paint.setAntiAlias(true);
		paint.setColor(Color.GRAY);
		can.drawText(text, x, y, paint);
	}

	/**
	 * Both bounds are inclusive: left 10 and right 12 clear three columns. Pixels are set to
	 * transparent one at a time.
	 */
	private void clearRect(Bitmap bitmap, int left, int top, int right, int bottom) {
		for (int i = top; i <= bottom; ++i) {
			for (int j = left; j <= right; ++j) {
				bitmap.setPixel(j, i, Color.TRANSPARENT);
			}
		}
	}

	/**
	 * At minimum scale every page reports the size of the largest page, matching the centring done
	 * in replacePageData.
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
	/**
	 * Doubles the scale around the tapped point. The matrices scale the existing bitmaps around
	 * the same point, so the old image previews the zoom until the new render arrives.
	 */
	public void onZoomIn(Point pt) {
		float newScale = getCurPage().getScale() * 2;
		getCurPage().setScale(newScale);
		mClearMatrix.postScale(2, 2, pt.x, pt.y);
		mFuzzyMatrix.postScale(2, 2, pt.x, pt.y);
		getCurPage().setZoomType(4);
		getCurPage().setPendingState();
		refreshOffset(2,pt.x,pt.y);
		refreshPages();
	}
	/**
	 * Keeps the tapped point fixed on screen. With offset 100, point 540 and factor 2, the new
	 * offset is 640 × 2 - 540 = 740. If the zoomed page still does not fill the screen width, the
	 * old offset is subtracted, giving 640.
	 */
	private void refreshOffset(float factor,float scalePointX, float scalePointY) {
		 float offsetX = (mCurPage.getOffsetX()+scalePointX) * factor - scalePointX;
         float offsetY = (mCurPage.getOffsetY()+scalePointY) * factor - scalePointY;
         if (!isFillWidth()) {
        	 offsetX -= mCurPage.getOffsetX();
         }
         if (!isFillHeight()) {
        	 offsetY -= mCurPage.getOffsetY();
         }
         mCurPage.setOffsetX(offsetX);
         mCurPage.setOffsetY(offsetY);
	}
}
