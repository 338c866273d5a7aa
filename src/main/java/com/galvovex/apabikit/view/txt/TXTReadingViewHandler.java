/*
 * Shows plain-text books through a native TXT kit and lets the user read, select, search and
 * paginate them. `initialize` sets up the native kit. `openDoc` converts and opens the file, then
 * pushes layout, font and theme into the document. `initLayout` then builds either a paging
 * `ViewPager` or a `VolumeView`, both driven by one shared `PageDatasDeal`. Touch events go to the
 * showing page's `ContentSelector` for text selection. Pagination runs through
 * `PreparePageInfoHandler`, which reports back through the `DividePageUpdater` callbacks. Until
 * pagination succeeds, positions are character offsets; afterwards they become page numbers. The
 * static doc wrapper, the static divide flags and `totalNum` are state shared by every instance.
 */
package com.galvovex.apabikit.view.txt;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galvovex.apabikit.common.HitStatus;
import com.galvovex.apabikit.def.DividePageUpdater;
import com.galvovex.apabi.domain.doc.info.FileHistoryInfo;
import com.galvovex.apabikit.def.PositionData;
import com.galvovex.apabikit.def.SelectionCallback;
import com.galvovex.apabikit.docengine.CatalogEngine;
import com.galvovex.apabikit.domain.BookmarkRecord;
import com.galvovex.apabikit.domain.FileTypeRecognizer;
import com.galvovex.apabikit.domain.Size;
import com.galvovex.apabikit.domain.doc.txt.callback.TXTCatalogCallbackHandler;
import com.galvovex.apabikit.domain.doc.txt.fileread.TXTFileConvert;
import com.galvovex.apabikit.domain.settings.SettingsBaseInfo;
import com.galvovex.apabikit.domain.settings.SettingsInfo;
import com.galvovex.apabikit.txt.selection.ContentSelector;
import com.galvovex.apabikit.util.FileUtil;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.PreparePageInfoHandler;
import com.galvovex.apabikit.view.ReadingViewGestureListener;
import com.galvovex.apabikit.view.ReadingViewHandler;
import com.galvovex.apabikit.view.render.PageDatasDeal;
import com.galvovex.apabikit.view.touchprocessing.PageViewZoomOperator;
import com.galvovex.apabikit.view.touchprocessing.ReflowPageZoomOperator;
import com.galvovex.apabikit.view.viewpage.PagerAdapter;
import com.galvovex.apabikit.view.viewpage.ViewPagerScroll;
import com.galvovex.apabikit.view.volume.VolumeView;
import com.galvovex.cebxkit.CxFlowRenderResult;
import com.galvovex.commondef.CommonBox;
import com.galvovex.commondef.CommonMargin;
import com.galvovex.commondef.Hyphen;
import com.galvovex.epubkit.EbARGBColor;
import com.galvovex.txtkit.TPKDocInfo;
import com.galvovex.txtkit.TPKFont;
import com.galvovex.txtkit.TPKLayoutParam;
import com.galvovex.txtkit.TXTAPIWrapper;
import com.galvovex.txtkit.TXTDocWrapper;
import com.galvovex.txtkit.TXTTextConverter;

import java.io.File;
import java.text.DecimalFormat;

public class TXTReadingViewHandler extends
		ReadingViewHandler implements DividePageUpdater {

	/**
	 * Fallback reflow scale that `getHistoryScale` returns when there is no history record.
	 */
	public static final float BASE_SCALE = 1.0f;
	private static final String tag = "TXTReaderViewHandler";
	private PageViewZoomOperator mZoomOperator = null;
	/**
	 * Becomes true only after `init` succeeds, so later calls to `initTXTKitWrapper` return at
	 * once without building a second wrapper.
	 */
	private boolean mInitTXTKit = false;
	public TXTAPIWrapper mInitializer = null;
	/**
	 * Filled by `nativeGetDocInfo` in `openDoc`; `docSize` is the denominator for every percent
	 * and bookmark computed below.
	 */
	private TPKDocInfo mDocInfo = new TPKDocInfo();
	/**
	 * The individual setters only change this object; nothing reaches the native document until
	 * `setLayoutParam`, which rereads the settings and overwrites these fields anyway.
	 */
	private TPKLayoutParam mLayoutParam = new TPKLayoutParam();
	/**
	 * Stays 96 until `setLayoutParam` replaces it with the device's density dpi.
	 */
	private int dpi = 96;
	private boolean mLoadingOver = false;
	private boolean mIsSearchShowing = false;
	/**
	 * Set by `initLayout` and read by `creatPageView` and by the page-box size helpers used for
	 * pagination.
	 */
	private Size mPageViewSize = new Size();
	private ViewPagerScroll mViewPager = null;
	private VolumeView mVolume = null;
	
	/**
	 * Forced to 2 in `openDoc`; that value triggers file conversion and is also passed to
	 * `nativeOpen`.
	 */
	public int openMode;
	/** 控制内部分页排版 */
	private boolean isPreparePageInfoing = true;
	/**
	 * True means page-number mode. False means offset mode, set only by `cancleDividePage`:
	 * `getPageCount` then returns `docSize` and `gotoPage(int)` treats its argument as an offset.
	 */
	private boolean doPreparePageInfo = true;
	/**
	 * Static, so every instance sees the same value. `isDivideSuccess` selects page-number
	 * navigation and is cleared on destroy, configuration change, cancel and the start of each
	 * pagination run.
	 */
	public static boolean isDivideSuccessOnce = false;
	public static boolean isDivideSuccess = false;
	/**
	 * Static and created only when null, so it survives across handler instances until
	 * `onDestoryWrapper` clears it.
	 */
	private static TXTDocWrapper mDocWrapper;
	/**
	 * Created in `openDoc` before `setTheme` and `setDefaultFont`, which both dereference it.
	 */
	private TPKFont mFont;
	/**
	 * Posting `DIVIDE_MESSAGE` here makes `doDividePage` run later from this handler's message
	 * queue instead of inline in `dividePage`.
	 */
	public Handler dividePageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == DIVIDE_MESSAGE) {
				doDividePage();
			}
		}
	}; // dividePageHandler
	private static int DIVIDE_MESSAGE = 0;
	/**
	 * Starts at 1, so `getPageCount` reports one page until `updatePageNums` stores the real
	 * total.
	 */
	public static long totalNum = 1;

	private TXTCatalogCallbackHandler catalogHandler;
	/**
	 * Set by `onMove` and consumed by `onMotionUp`, which re-shows the menu only after a handle
	 * was actually dragged.
	 */
	private boolean mSelectedRectDragged = false;

	/**
	 * Receives the progress messages built by `updateProgress` and forwards them to the UI updater
	 * on this handler's thread. The values travel as longs in the `Bundle` and are cast back to
	 * int here.
	 */
	public Handler updateHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				
				Bundle b = msg.getData();
				long curOffset = b.getLong("curOffset");
				long fizeSize = b.getLong("fizeSize");
				dividePageUiUpdater.updateProgress((int)curOffset, (int)fizeSize);
			
			}
			super.handleMessage(msg);
		}
	};

	public TXTReadingViewHandler() {

	}

	public void initialize(ViewGroup viewLayout) {
		// The base setup runs first; the version check and status-bar height are stored for
		// `initLayout`, which subtracts the bar on low versions.
		super.initialize(viewLayout);
		initTXTKitWrapper();

		isLowVersion4 = checkIsLowVersion4(getReaderContext());
		statebarHeight = getBarHeight(getReaderContext());
	}

	boolean initTXTKitWrapper() {

		// A failed attempt leaves the flag false, so the next call builds a fresh wrapper and
		// tries again.
		if (mInitTXTKit)
			return true;

		mInitializer = new TXTAPIWrapper();

		String resDir = getResDir();

		if (resDir == null) {
			ReaderLog.e("CEBXHandler", "res dir is null.");
			return false;
		}

		String workingDir = getWorkingDir();

		if (workingDir == null) {
			ReaderLog.e("CEBXHandler", "work dir is null.");
			return false;
		}

		if (mInitializer.init(resDir, workingDir)) {
			mInitTXTKit = true;
		}

		return mInitTXTKit;
	}

	// ReaderData
	public boolean isBookOpenedSuccessfully() {

		return true;
	}

	// handler

	public void updateTheme() {
		setTheme();
	}

	public long getPageCount() {
		// In offset mode the document size in characters stands in for the page count; otherwise
		// the total from the last pagination is used.
		if(!doPreparePageInfo)
			return (int) mDocInfo.docSize;
		return (int) totalNum;
	}

	public void onDestroy() {
		// The progress dialog and pagination helpers are shut down before the base teardown. The
		// static divide flags are reset afterwards so the next opened book starts unpaginated.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
		

		PreparePageInfoHandler.onDestory();
		if (mPageDatas != null) {
			mPageDatas.onDestory();
		}

		super.onDestroy();
		isDivideSuccess = false;
		isDivideSuccessOnce = false;
	}

	public void saveHistory(boolean saveToFile) {
		FileHistoryInfo historyRecord = getHistoryRecord();
		TXTPageViewParent viewShowing = (TXTPageViewParent) getPageViewShowing();
		// The current page's start offset is stored as the resume position. For example, offset
		// 5000 in a 20000-character document gives a reading process of 0.25; adding 0.0f forces
		// float division.
		historyRecord.lastParaIndex = (int) viewShowing
				.getStartOffset();
		historyRecord.lastReflowScale = viewShowing.getScale();
		historyRecord.lastReadingProcess = historyRecord.lastParaIndex
				/ (viewShowing.mDocInfo.docSize + 0.0f);

	}

	//setting
	public void setLineGap(float lineGap) {
		mLayoutParam.lineGap = lineGap;
	}

	public void setLineGap() {
		// Writes only when the stored line gap differs from the settings value; `setParaSpacing`
		// and `setBlankLineStrategy` below follow the same pattern.
		if (mLayoutParam.lineGap == SettingsInfo.getInstance()
				.getTXTSettings().getLineSpace())
			return;

		setLineGap(SettingsInfo.getInstance().getTXTSettings()
				.getLineSpace());

	}

	public void setParaSpacing(float paraSpacing) {
		mLayoutParam.paraSpace = paraSpacing;
	}

	public void setParaSpacing() {
		if (mLayoutParam.paraSpace == SettingsInfo.getInstance()
				.getTXTSettings().getParagraphSpace())
			return;

		setParaSpacing(SettingsInfo.getInstance().getTXTSettings()
				.getParagraphSpace());

	}

	
	float lineGap;
	float paraSpace;
	int mBlankLineStrategy;

	public void setBlankLineStrategy(int blankLineStrategy) {

		mBlankLineStrategy = blankLineStrategy;

	}

	public void setBlankLineStrategy() {
		if (mBlankLineStrategy == SettingsInfo.getInstance()
				.getTXTSettings().getBlankLineStrategy())
			return;

		setBlankLineStrategy(SettingsInfo.getInstance().getTXTSettings()
				.getBlankLineStrategy());

	}


	
	public void setFontSize(double fontSize) {
	}

	public void setFontSize() {
	}


	int alignType;

	private void setAlignType() {
		mLayoutParam.alignType = SettingsInfo.getInstance().getTXTSettings()
				.getSnapMode();
	}

	private void setDefaultFont() {

		ReaderLog.i("TXTReaderViewHandler", "setDefaultFont()");

		// Returns early with the font unchanged when no font path or file name is configured.
		// Otherwise the file is registered with the kit under its file name, and that name becomes
		// the face name pushed into the document.
		String registerPath = SettingsInfo.getInstance().getTXTSettings().getCurFontFullPath();
		if (registerPath == null || registerPath.length() == 0)
			return;
		
		String registerName = FileUtil.getFileNameByPath(registerPath);
		if (registerName == null || registerName.length() == 0)
			return;

		registerFontIntoKit(registerName, registerPath);

			if (registerName == null	|| registerName.length() == 0) {
				mFont.fontfaceName = "DefaultGBFontName";
			} else {
				mFont.fontfaceName = registerName;
			}
			mDocWrapper.setFont(mFont);
	}

	private void setHyphenLanguage(Hyphen hyphen) {
	}



	/**
	 * Rebuilds the whole layout from display metrics and settings, then sends it to the native
	 * document. Both orientation boxes cover the full screen, and both margins are identical.
	 */
	private void setLayoutParam() {

		TPKLayoutParam layout = mLayoutParam;
		dpi = getDensityDpi();
		DisplayMetrics dm = new DisplayMetrics();
		dm = getReaderContext().getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		layout.DPI = dpi;
		layout.tabStop = 2;
		layout.alignType = SettingsInfo.getInstance().getTXTSettings()
				.getSnapMode();
		layout.lineGap = SettingsInfo.getInstance().getTXTSettings()
				.getLineSpace();
		layout.paraSpace = SettingsInfo.getInstance().getTXTSettings()
				.getParagraphSpace();
		layout.blankLineStategy = SettingsInfo.getInstance().getTXTSettings()
				.getBlankLineStrategy();
		// Portrait maps to screen direction 0; any other orientation maps to 1.
		if (getReaderContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			layout.screenDirection = 0;
		} else {
			layout.screenDirection = 1;
		}

		layout.rcBoxV = new CommonBox(0, 0, screenWidth, screenHeight);
		layout.rcBoxH = new CommonBox(0, 0, screenWidth, screenHeight);
		
		int marginleft = SettingsInfo.getInstance().getPageMarginSettings()
				.getLeft();
		int marginright = SettingsInfo.getInstance().getPageMarginSettings()
				.getRight();
		int margintop = SettingsInfo.getInstance().getPageMarginSettings()
				.getTop();
		int marginbottom = SettingsInfo.getInstance().getPageMarginSettings()
				.getBottom();
		// `CommonMargin` takes top, bottom, left, right, which differs from the left, right, top,
		// bottom order of `PageView.setMargin`.
		layout.marginV = new CommonMargin(margintop, marginbottom, marginleft,
				marginright);
		layout.marginH = new CommonMargin(margintop, marginbottom, marginleft,
				marginright);
		mDocWrapper.nativeSetLayoutParam(layout);
	}
	
	/**
	 * 设置txt阅读字体颜色.
	 */
	public void setTheme() {
		 
		//模式黑色背景
		if (SettingsInfo.getInstance().getCommonSettings().getTheme() == SettingsBaseInfo.REFLOW_THEME_NIGHT) {
			EbARGBColor objFontColor = new EbARGBColor(255, 255,
					255, 255);
			mFont.setObjFontColor(objFontColor);
			mDocWrapper.setFont(mFont);
	
		}
		//普通白色背景
		else {
			EbARGBColor objFontColor = new EbARGBColor();
			mFont.setObjFontColor(objFontColor);
			mDocWrapper.setFont(mFont);

		}
		
	}

	public boolean openSecurityDoc(String pwd) {
		return true;
	}




	//data
	public String getFileTitle() {
		return FileUtil.getFileNameByPath(getFilePath());
	}



	/**
	 * Rebuilds the view tree from scratch, so any previous page data is recycled first. The
	 * page-animation setting picks either a `ViewPager` with a TXT adapter or a `VolumeView`, and
	 * both share `mPageDatas`.
	 */
	public void initLayout() {

		Context context = getReaderContext();

		DisplayMetrics dm = new DisplayMetrics();
		dm = context.getApplicationContext().getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		// On low versions the status bar is taken out of the usable page height.
		if (isLowVersion4) {
			screenHeight = screenHeight - statebarHeight;
		}

		mPageViewSize.width = screenWidth;
		mPageViewSize.height = screenHeight;

		getViewLayout().removeAllViews();
		if (mPageDatas != null) {
			mPageDatas.recyclePageDatas();
			mPageDatas = null;
		}
		mPageDatas = new PageDatasDeal(this, screenWidth, screenHeight);
		int pageAnim = SettingsInfo.getInstance().getCommonSettings()
				.getPageAnimation();
		// Every animation except volume uses the `ViewPager`; page data must be wired to the pager
		// and initialised before `setPageBitmaps` is called.
		if (pageAnim != SettingsBaseInfo.ANIMATION_VOLUME) {

			mViewPager = new ViewPagerScroll(context, this);

			mViewPager
					.createCoordinateTrans(SettingsInfo.getInstance()
							.getCommonSettings().getSlideEvent()
							.getSlideVertical());

			mPageDatas.setViewPager(mViewPager);

			PagerAdapter adapter = new ViewPagerTXTAdapter(this);

			mViewPager.setFileOpenType(FileTypeRecognizer.TYPE_REFLOW);
			mViewPager.setFileType(FileTypeRecognizer.TYPE_TXT);
			mViewPager.setAdapter(adapter);
			mViewPager.setCurrentItem(0);
			mViewPager.setPageDatas(mPageDatas);
			mViewPager.setDeriction(2);
			mPageDatas.init(true,FileTypeRecognizer.TYPE_TXT);

			mViewPager.setPageBitmaps();

			getViewLayout().addView(mViewPager);

		} else if (pageAnim == SettingsBaseInfo.ANIMATION_VOLUME){
		
			// The volume view receives the current and next page buffers from the shared page data
			// before that data is initialised.
			mVolume = new VolumeView(context, this, screenWidth,
					screenHeight, 2);
			mVolume.setPageDatasDeal(mPageDatas);
			mPageDatas.setVolumeView(mVolume);
			mVolume.setBitmaps(mPageDatas.mCurPageData,
					mPageDatas.mNextPageData);
			mPageDatas.init(true,FileTypeRecognizer.TYPE_TXT);
			getViewLayout().addView(mVolume);

		}


		switchThemeBackground();

	}

	// flip

	public boolean flipScreen(int direction,
			boolean prevPageIfSideReached) {

		// The result depends only on `prevPageIfSideReached`: true flips backward, false flips
		// forward.
		if (prevPageIfSideReached) {
			return mPageDatas.doPreTurnPage();
		} else {
			return mPageDatas.doNextTurnPage();
		}
	}

	public PageView getPageViewShowing() {
		return mPageDatas.getCurPage();
	}




	//text view render

	public void refreshView() {

		// Fresh margins are applied to both the showing page and the render page, then the same
		// start offset is revisited so the page is laid out again.
		PageView view = getPageViewShowing();
		setViewMargin(view);
        setViewMargin(mPageDatas.mRenderPage);

		refreshPageView();
	}

	private void refreshPageView() {

		long nStartOffset = ((TXTPageViewParent) mPageDatas.mCurPage)
				.getStartOffset();

		// Once pagination has succeeded, the offset is converted to a page number; before that,
		// navigation goes by raw offset.
		if (isDivideSuccess) {
			int pageNum = mDocWrapper.getPageNumByPos(nStartOffset);
			mPageDatas.gotoPageTxt(pageNum);
		} else
			mPageDatas.gotoPosition(nStartOffset);

	}


	/**
	 * For example, startOffset 1234 in a 10000-character document gives 123400 / 10000 = "12.34".
	 * The `100L` keeps the product in long arithmetic, and a zero `docSize` yields "0.00".
	 */
	private String getReflowPercentStr(long startOffset) {
		DecimalFormat decFormat = null;
		if (mDocInfo.docSize != 0) {
			decFormat = new DecimalFormat("0.00");
			return decFormat
					.format((float) (100L * startOffset)  / mDocInfo.docSize)
					.toString();
		}
		return "0.00";
	}

	private String getChapter(long offset,boolean formatLine) {
		String strChapter;
		final PositionData positionData = new PositionData(
				(int) offset);

		strChapter = getChapterTitle(positionData);

		// A byte length above the char length (under the default charset) means multibyte
		// characters. Such titles are capped at 13 chars (12 kept plus the ellipsis string);
		// single-byte titles are capped at 26 (25 kept).
		if(strChapter.getBytes().length > strChapter.length())
		{
			if(strChapter.length() > 13)
				strChapter = strChapter.substring(0, 12) + getReaderContext().getString(com.galvovex.apabi.reader.R.string.suspention_points);
		}
		else
		{
			if(strChapter.length() > 26)
				strChapter = strChapter.substring(0, 25) + getReaderContext().getString(com.galvovex.apabi.reader.R.string.suspention_points);
		}


		return strChapter;
	}



	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);


			// Only with an open document: pagination is stopped, the layout is re-sent for the new
			// orientation, and success flags are cleared so navigation uses offsets until the book
			// is re-divided.
			if (mDocWrapper != null) {
				stopDividePage();
				setLayoutParam();
				isDivideSuccess = false;
				isDivideSuccessOnce = false;
			}
	}

	@Override
	public BookmarkRecord createBookMarkInfo() {

		TXTPageViewParent pageView = (TXTPageViewParent) getPageViewShowing();
		if (pageView == null)
			return null;

		// Stores position as a fraction: offset 3000 in 12000 characters gives 0.25. Returns null
		// when no page is showing or the document is empty.
		if (mDocInfo != null && mDocInfo.docSize > 0) {
			long offset = pageView.getStartOffset();

			float offsetPercent = (float) offset / mDocInfo.docSize;
			String title = pageView.getBookmarkContent();

			BookmarkRecord record = new BookmarkRecord(0, 0, 0, title);
			record.setPercent(offsetPercent);
			return record;
		}

		return null;
	}

	@Override
	public void gotoPage(PositionData position) {

		if (position == null)
			return;

		int pos = position.index;
		// After pagination, a non-fixed index is already a page number, while a fixed index is an
		// offset that must be mapped to a page. Without pagination, the index is always used as an
		// offset.
		if (isDivideSuccess && !position.indexIsFixedIndex) {
			mPageDatas.gotoPageTxt(pos);
		} else {
			if (isDivideSuccess) {
				int pageNum = mDocWrapper.getPageNumByPos(pos);
				mPageDatas.gotoPageTxt(pageNum);
				return;
			}
			mPageDatas.gotoPosition(pos);
		}
	}

	public void gotoPage(BookmarkRecord position) {

		if (position == null) {
			Log.e("Error", "return data not set properly!");
			return;
		}

		// The fraction is scaled back to an offset, for example 0.25 × 12000 = 3000, and then
		// mapped to a page if pagination has succeeded.
		long pos = (long) (position.getPercent() * mDocInfo.docSize);
		if (isDivideSuccess) {
			int pageNum = mDocWrapper.getPageNumByPos(pos);
			mPageDatas.gotoPageTxt(pageNum);
		} else
			mPageDatas.gotoPosition(pos);
	}


	public ViewPagerScroll getViewPager() {
		return mViewPager;
	}

	boolean isPageViewBoxShouldBeChanged(Size viewSize) {
		PageView view = getPageViewShowing();
		if (view == null)
			return false;

		// Returns true when the showing view's box differs from the requested size, and false when
		// no page is showing.
		return !view.getViewBox().equals(
				viewSize);
	}


	
	public TXTPageView4Animation creatPageView(){ 
		// Requires `openDoc` (document wrapper, font) and `initLayout` (page size) first. The new
		// page starts at the saved offset and scale with the current margins applied.
		int w = mPageViewSize.width;
		int h = mPageViewSize.height;

		TXTPageView4Animation txtPageView = new TXTPageView4Animation(
				getReaderContext().getApplicationContext(), mDocWrapper, mDocInfo,
				mFont, mVolume, w, h);

		FileHistoryInfo historyRecord = getHistoryRecord();
		txtPageView.setScale(historyRecord.lastReflowScale);
		txtPageView.setStartOffset(historyRecord.lastParaIndex);
	
		txtPageView.setScaleType(ImageView.ScaleType.CENTER);
		setViewMargin(txtPageView);
		return txtPageView;
	
	}
	@Override
	public void drawPageView(PageView pageView) {
		super.drawPageView(pageView);
		// Pages are always drawn from the saved history offset, not from the page's own offset.
		FileHistoryInfo historyRecord = getHistoryRecord();
		((TXTPageViewParent)pageView).drawPageByPos(historyRecord.lastParaIndex);
	}

	@Override
	public boolean doPrevPage() {
		return false;
	}

	@Override
	public boolean doNextPage() {
		return false;
	}
	

	private float getHistoryScale() {

		float fontScale = BASE_SCALE;
			if (getHistoryRecord() != null) {
				fontScale = getHistoryRecord().lastReflowScale;
			}
		return fontScale;

	}


	// touch event
	public boolean onDownClick(Point pt) {

		// do test first
		ContentSelector selector = getPageViewShowing().getContentSelector();

		// With no active selection the global select flag is cleared and false is returned, so the
		// tap gets ordinary handling.
		if (selector == null || !selector.haveSelected()) {
			ReadingViewGestureListener.mSelectContent = false;
			return false;
		}

		// Three outcomes: a miss clears the selection and hides the menu; a hit on content toggles
		// the menu; anything else is a handle, picked with `hitHandle`, where -1 is only logged.
		// Every case returns true.
		HitStatus hitResult = selector.hitTest(pt, false);
		if (hitResult == HitStatus.eNothing) {
			selector.unSelect();
			if (getSelectionCallBack() != null) {
				getSelectionCallBack().hideMenu();
			}
			invalidatePageShowing();

		} else if (hitResult == HitStatus.eContent) {
			invalidatePageShowing();
			reverseMenuShowingState(getSelectionCallBack());
		} else {

			int handleIndex = selector.hitHandle(pt, false, true);
			if (handleIndex == -1) {
				// imposibble
				ReaderLog.e("TXTReaderViewHandler",
						"program error , should be hit");
			}

		}
		return true;

	}

	private void reverseMenuShowingState(SelectionCallback callback) {

		// When opening the menu, it is positioned over the selection's bounding box if that box
		// can be computed.
		if (callback.isMenuShowing()) {
			callback.hideMenu();
		} else {
			callback.popupMenuOnTextSelected(true);

			ContentSelector selector = getPageViewShowing().getContentSelector();
			if (selector == null)
				return;

			Rect rect = new Rect();
			if (selector.getBoundingBoxOfSelected(rect))
				callback.setMenuPosition(rect);
		}
	}

	// any hit ok
	public void onLongPress(Point pt) {

		ContentSelector selector = getPageViewShowing().getContentSelector();
		if (selector == null)
			return;

		// Any earlier selection is dropped before trying to select text under the press.
		selector.unSelect();

		setSelectionAnchorBmp(selector);

		if (!selector.hitTextRange(pt, false)) {

			invalidatePageShowing();
			if (getSelectionCallBack().isMenuShowing())
				getSelectionCallBack().hideMenu();

			getSelectionCallBack().popupMenuOnNothingSelected();

			// On a miss the nothing-selected menu appears, and a three-pixel strip centred on the
			// touch row (y − 1 to y + 1) is shaded.
			int clickY = pt.y;
			getSelectionCallBack().shadeRect(clickY - 1,
					clickY + 1);

			return;
		}

		ReadingViewGestureListener.mSelectContent = true;

		invalidatePageShowing();

		if (getSelectionCallBack().isMenuShowing())
			getSelectionCallBack().hideMenu();

		getSelectionCallBack().popupMenuOnTextSelected(false);

		Rect rect = new Rect();
		if (!selector.getBoundingBoxOfSelected(rect)) {
			// programming error
			return;
		}

		// On a hit, the rows spanned by the new selection are shaded.
		getSelectionCallBack().shadeRect(rect.top,
				rect.bottom);

	}

	private void setSelectionAnchorBmp(ContentSelector selector) {
		// The anchor bitmap is decoded only once per selector; without a context it stays unset.
		if (!selector.isAnchorBmpSet()) {

			if (getReaderContext() == null)
				return;

			Bitmap bmp = BitmapFactory.decodeResource(getReaderContext()
					.getResources(), com.galvovex.apabi.reader.R.drawable.select_text_anchor);
			selector.setSelectionAnchor(bmp);

		}
	}

	private void invalidatePageShowing() {
		// The page is invalidated directly, while the animation view uses `postInvalidate`.
		getPageViewShowing().invalidate();
		mPageDatas.getAnimationView().postInvalidate();
	}

	// any hit is ok,if and move if and only if haveSellected is true.
	public boolean haveUnfinishedOperation() {

		ContentSelector selector = getPageViewShowing().getContentSelector();
		if (selector == null)
			return false;

		// Handle readiness is only logged; the result depends solely on whether something is
		// selected.
		if ( selector.haveSelected() && !selector.isReadyForHitHandle()) {
			// programme error;
			ReaderLog.e("TXTReaderViewHandler", "selected but at least one handle is invalid");
		}

		return selector.haveSelected();
	}

	// hit handle
	public boolean isWaitingMoveEvent() {

		ContentSelector selector = getPageViewShowing().getContentSelector();

		if ( selector == null)
			return false;

		if ( selector.haveSelected() && !selector.isReadyForHitHandle()) {
			// programme error;
			ReaderLog.e("TXTReaderViewHandler", "selected but at least one handle is invalid");
		}

		// A handle index of -1 means none is activated, so no drag is in progress.
		return selector.getActivatedHandle() != -1;
	}

	public void onMove(Point pt) {

		if (!isWaitingMoveEvent())
			return;

		ContentSelector selector = getPageViewShowing().getContentSelector();

		if (selector.getActivatedHandle() == -1) { // should fit
													// haveUnfinishedOperation
			ReaderLog.e("TXTReaderViewHandler", "invalid handle");
			return;
		}

		// Marks the gesture as a drag so `onMotionUp` re-shows the menu when the finger lifts.
		mSelectedRectDragged = true;
		
		selector.moveHandle(selector.getActivatedHandle(), pt, false);

		if (getSelectionCallBack() == null) {

			invalidatePageShowing();
			return;
		}
		getSelectionCallBack().hideMenu();
		invalidatePageShowing();

	}


	public boolean onMotionUp(MotionEvent event) {
			ContentSelector selector = getPageViewShowing()
					.getContentSelector();
			if (selector == null)
				return false;

			// Always redraws. A release without a drag returns true and leaves the menu alone.
			// After a drag the flag is reset, and a showing menu is hidden; otherwise the menu
			// pops up over the selection.
			invalidatePageShowing();

			if (!mSelectedRectDragged) {
				return true;
			}
			mSelectedRectDragged = false;

			if (getSelectionCallBack() == null)
				return false;

			if (!selector.haveSelected())
				return false;

			if (getSelectionCallBack().isMenuShowing()) {
				getSelectionCallBack().hideMenu();
				return true;
			}

			getSelectionCallBack().popupMenuOnTextSelected(false);
			Rect rect = new Rect();
			if (!selector.getBoundingBoxOfSelected(rect)) {
				// impossible
				return false;
			}
			getSelectionCallBack().setMenuPosition(rect);
			ReaderLog.e("TXTReadingViewHandler-onMotionUp",
					"viewShowing.getFontSize()");

			return true;

	}

	public boolean isTextSelectionSupported() {
		return true;
	}

	public boolean getBoundingBoxOfInvolved(Rect rect) {

		ContentSelector selector = getPageViewShowing().getContentSelector();

		// Returns false when nothing is selected, leaving `rect` untouched.
		if (selector == null || !selector.haveSelected())
			return false;

		return selector.getBoundingBoxOfSelected(rect);
	}

	public String getCurSelectedText() {

		ContentSelector selector = getPageViewShowing().getContentSelector();

		if (selector == null || !selector.haveSelected())
			return null;

		return selector.getSelectedContent();
	}

	public void unSelectContent() {
		ContentSelector selector = getPageViewShowing().getContentSelector();
		if (selector == null)
			return;

		selector.unSelect();

	}


//////zoom and size
	@Override
	public PageViewZoomOperator createZoomOperator() {
		// Created lazily and then reused for the life of the handler.
		if (mZoomOperator == null)
			mZoomOperator = new ReflowPageZoomOperator(this);
		return mZoomOperator;
	}

	public void selectAll() {

		ContentSelector selector = getPageViewShowing().getContentSelector();
		if (selector == null)
			return;
		// The anchor bitmap must be in place before `selectAll`, as in `onLongPress`.
		setSelectionAnchorBmp(selector);
		selector.selectAll();
		if (getSelectionCallBack() != null)
			getSelectionCallBack().popupMenuOnTextSelected(
					false);

		invalidatePageShowing();
	}

	// -----------------TXT setting---------------------//
	private void initializeSettingsInfo() {
		setHyphenLanguage(SettingsInfo.getInstance().getCommonSettings()
				.getHyphen());
		setTxtSettingsInfo();
	}

	public void setViewMargin(PageView txtPageView) {
		// Does nothing without a view or margin settings. Note that `setMargin` takes left, right,
		// top, bottom.
		if (txtPageView == null || SettingsInfo.getInstance() == null
				|| SettingsInfo.getInstance().getPageMarginSettings() == null)
			return;
				int marginleft = SettingsInfo.getInstance()
						.getPageMarginSettings().getLeft();
				int marginright = SettingsInfo.getInstance()
						.getPageMarginSettings().getRight();
				int margintop = SettingsInfo.getInstance()
						.getPageMarginSettings().getTop();
				int marginbottom = SettingsInfo.getInstance()
						.getPageMarginSettings().getBottom();
					txtPageView.setMargin(marginleft, marginright,
							margintop, marginbottom);
				}

	public void setCommonSettingsInfo() {
		setHyphenLanguage(SettingsInfo.getInstance().getCommonSettings()
				.getHyphen());
	}

	public void setTxtSettingsInfo() {
		// `setDefaultFont` comes last and needs `mFont` and the document wrapper, so this must not
		// run before `openDoc`.
		setLineGap();
		setParaSpacing();
		setBlankLineStrategy();
		setAlignType();
		setDefaultFont();
	}

	//TXT Synchronization
	@Override
	protected CatalogEngine createCatalogEngine(Handler callbackHandler) {
		// Returns null without an open document or a callback handler. The catalog handler is kept
		// so `cancleTxtCatalogCallBack` can stop it.
		if (mDocWrapper == null || callbackHandler == null)
			return null;
		catalogHandler = new TXTCatalogCallbackHandler();
		catalogHandler.setHandler(callbackHandler);
		return CatalogEngine.create(null, null, null, mDocWrapper,
				catalogHandler);
	}

	@Override
	protected CatalogEngine createCatalogEngine() {
		return null;
	}

	@Override
	public void onCancle() {
		//nothing to do
	}

	@Override
	public void onDivideStart() {
		//nothing to do
	}

	@Override
	public boolean isLayoutReady() {
		return false;
	}

	@Override
	protected void cancleTxtCatalogCallBack() {
		if (this.catalogHandler != null) {
			this.catalogHandler.setIsStop(true);
		}
	}

	@Override
	protected void cleanTxtCallbackHandler() {
		this.catalogHandler = null;
	}




	// 设置改变重新进行排版
	public void updateSetting() {
		// Settings are copied into the layout parameters, `setLayoutParam` re-reads and sends them
		// to the native document, and the theme is applied last.
		setCommonSettingsInfo();
		setTxtSettingsInfo();
		setLayoutParam();
		setTheme();
	}

	private int getDensityDpi() {
		// Only the current resources' `densityDpi` is returned; the other metrics fields are not
		// read.
		final DisplayMetrics metrics = new DisplayMetrics();
		metrics.setToDefaults();
		metrics.density = getReaderContext().getResources().getDisplayMetrics().density;
		metrics.densityDpi = getReaderContext().getResources().getDisplayMetrics().densityDpi;
		return metrics.densityDpi;
	}


	//search
	@Override
	public boolean startSearchInBook(String key) {
		return initAndStartSearch(key);
	}

	@Override
	public boolean searchPrevious() {
		if (mSearcher == null)
			return false;
		mSearcher.searchPrevious();
		return true;
	}

	@Override
	public boolean searchNext() {
		if (mSearcher == null)
			return false;
		mSearcher.searchNext();
		return true;
	}

	private boolean initAndStartSearch(String key) {
		// Empty or null keys are rejected. The delegate is created once and reused, and it gets
		// the current page and document wrapper on every search.
		if (key == null || key.length() == 0) {
			return false;
		}

		if (mSearcher == null)
			mSearcher = new BookContentTxtSearchDelegate();

		TXTPageViewParent pageViewShowing = (TXTPageViewParent) getPageViewShowing();

		mSearcher.initAndStartSearch(this, pageViewShowing, key, getFilePath(), mDocWrapper);
		mSearcher.setSearchCallback(searchCallback);

		return true;
	}

	@Override
	public boolean closeSearch() {

		if (mSearcher == null)
			return false;

		mSearcher.close();

		return true;
	}

	public boolean onConfigChangeSearch() {

		// Returns false without a page. Returns true without further work when no search is
		// showing; otherwise pending page tasks are cleared and the search is rerun on the new
		// page.
		if(mPageDatas == null || getPageViewShowing() == null){
			return false;
		}

		if (mSearcher == null || searchCallback == null
				|| !searchCallback.isSearchShowing())
			return true;

		mPageDatas.clearTasks();
		TXTPageViewParent pageViewShowing = (TXTPageViewParent) getPageViewShowing();
		mSearcher.onConfigChanged(this, pageViewShowing);
		return true;
	}



	private BookContentTxtSearchDelegate mSearcher;

	@Override
	public void loadFromFile() {
	}

	@Override
	public int getLastErrorCode() {
		return 0;
	}

	@Override
	public boolean openDoc() {
		// The file is converted first and the converted path is used from then on. That path must
		// contain a dot, because `substring` throws when `lastIndexOf` returns -1.
		String filefullPath = getFilePath();
		openMode = 2;

		//convert
		if (openMode == 2) {
			TXTFileConvert txtFileConvert = new TXTFileConvert(getReaderContext());
			filefullPath = txtFileConvert.onConvert(filefullPath);
		}

		// An existing static wrapper is reused rather than re-created.
		if (mDocWrapper == null) {
			mDocWrapper = mInitializer.CreateDoc(filefullPath);
		}

		String documentPath = filefullPath.substring(0,
				filefullPath.lastIndexOf("."));

		// The directory named after the path without its extension is created if missing. A
		// `SecurityException` is only printed, and the `mkdir` result is not checked.
		File documentFile = new File(documentPath);
		if (!documentFile.exists()) {
			try {
				// 创建文档信息目录
				documentFile.mkdir();
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}



		// 测试打开时间
		long time = System.currentTimeMillis();

		// The last argument is 1 × 1024 × 1024 = 1048576. After opening, the font object must
		// exist before `setTheme`, and document info is read before the default font is applied.
		mDocWrapper.nativeOpen(documentPath, openMode,
				TXTTextConverter.getTextConverter(), 1 * 1024 * 1024);
		ReaderLog.i("TXT_JAVA", "OpenTime:" + ((System.currentTimeMillis() - time)));
		setLayoutParam();
		mFont = new TPKFont();
		setTheme();

		mDocWrapper.nativeGetDocInfo(mDocInfo);

		setDefaultFont();

		return true;
	}

	@Override
	public String getChapterTitle(PositionData position) {
		return super.getChapterTitle(position);
	}


	@Override
	protected int getCorrectIndex(int index) {
		// Maps a page number to its start position through the native document.
		return mDocWrapper.getPosByPageNum(index);
	}





	private boolean registerFontIntoKit(String registerName, String fontFilePath) {
		if (fontFilePath == null || fontFilePath.length() == 0 || registerName == null || registerName.length() == 0 )
			return false;
        // A nonzero return from the kit counts as success.
        return mInitializer.RegisterFontFaceName(registerName, fontFilePath) != 0;
	}
	
	public void gotoPage(int destPageNo) {

		// The argument is an offset in offset mode and a page number otherwise.
		if(!doPreparePageInfo)
			mPageDatas.gotoPosition(destPageNo);
		else
			mPageDatas.gotoPageTxt(destPageNo);
	}

	public void dividePage(boolean reDivide) {
		// Pagination always starts from the handler's queue regardless of `reDivide`.
		dividePageHandler.sendEmptyMessage(DIVIDE_MESSAGE);
	}

	/** 调用内部排版 */
	void doDividePage() {
		// Switches to page-number mode and marks the run in progress. The position is saved, and
		// native pagination is started with the page size minus margins and the screen density.
		// Success flags stay false until `updatePageNums` arrives.
		isPreparePageInfoing = true;
		doPreparePageInfo = true;
		dividePageUiUpdater.onDivideStart();
		saveHistory(false);
		DisplayMetrics dm = new DisplayMetrics();
		dm = getReaderContext().getApplicationContext().getResources().getDisplayMetrics();
		PreparePageInfoHandler pageInfoHandler = PreparePageInfoHandler.getInstance(FileTypeRecognizer.TYPE_TXT);
		pageInfoHandler.setUpdater(TXTReadingViewHandler.this);
		pageInfoHandler.txtPreparePageInfo(getFilePath(), getPageBoxWidth(),
				getPageBoxHeight(), dm.density, true, mDocWrapper);
		isDivideSuccess = false;
		isDivideSuccessOnce = false;
	}

	/** 返回分页pageView跟阅览pageView一样大小 */
	private int getPageBoxWidth() {
		// For example, a 1080-pixel page with 40-pixel left and right margins gives a box 1000
		// wide; the height helper below works the same way.
		int left = getPageViewShowing().getLeftMargin();
		int right = getPageViewShowing().getRightMargin();
		return mPageViewSize.width - (left + right);
	}

	/** 返回分页的pageView跟阅览的pageVeiw一样大小 */
	private int getPageBoxHeight() {
		int top = getPageViewShowing().getTopMargin();
		int bottom = getPageViewShowing().getBottomMargin();
		return mPageViewSize.height - (top + bottom);
	}

	@Override
	public void updatePageNums(int totalNum) {
		// The parameter shadows the static field, so `this.totalNum` writes the shared total.
		// `isPreparePageInfoing` must be false before `getCurPageNo`, or that call returns 1.
		this.totalNum = totalNum;
		isPreparePageInfoing = false;
		dividePageUiUpdater.updatePageNums(totalNum);
		int curPageNum = getCurPageNo();
		isDivideSuccess = true;
		isDivideSuccessOnce = true;

		// Jumps to the page holding the current start offset, so the reader keeps their place
		// after pagination.
		mPageDatas.gotoPageTxt(curPageNum, ((TXTPageViewParent) getPageViewShowing()).getStartOffset());

	}

	@Override
	public void updateProgress(int curOffset, int fizeSize) {
		// Progress is packed into a message so the UI update runs on `updateHandler`'s thread.
		Message msg = new Message();
		msg.what = 0;
		Bundle b = new Bundle();
		b.putLong("curOffset", curOffset);
		b.putLong("fizeSize", fizeSize);
		
		msg.setData(b);
		
		updateHandler.sendMessage(msg);
	}

	@Override
	public int getCurPageNo() {
		// Returns 1 while pagination runs; afterwards the showing page's start offset is mapped to
		// its page number.
		if (isPreparePageInfoing) {
			return 1;
		} else {
			long startOffset = ((TXTPageViewParent) getPageViewShowing()).getStartOffset();
			return mDocWrapper.getPageNumByPos(startOffset);
		}
	}

	@Override
	public float getPercent() {
		if (mDocInfo.docSize != 0) {
			// Returns 0 for an empty document; otherwise start offset divided by size.
			return (((TXTPageViewParent) getPageViewShowing()).getStartOffset() + 0.0f) / mDocInfo.docSize;
		}
		return 0.0f;

	}

	@Override
	public String getReadingProgress(CxFlowRenderResult result) {
		String readingProgress = "";
			long startOffset = ((TxtRenderResult)result).mStartOffset;
			// Offset mode shows a percent such as "12.34%". During pagination the dividing message
			// is shown, and after it a page fraction such as "15/320".
			if (!doPreparePageInfo) {
				readingProgress = getReflowPercentStr(startOffset) + "%";
			} else {
				if (isPreparePageInfoing) {
					readingProgress = getReaderContext().getResources().getString(com.galvovex.apabi.reader.R.string.divide_doing);
				} else {
					long curNum = mDocWrapper.getPageNumByPos(startOffset);
					readingProgress = curNum + "/" + this.totalNum;
				}
			}

		return readingProgress;
	}

	@Override
	public String getChapterName(CxFlowRenderResult result) {
		String ChapterName = "";
			// The chapter is looked up from the start position of the rendered page.
			long startOffset = ((TxtRenderResult)result).page.nativeGetStartPos();
			ChapterName = getChapter(startOffset,false);
		return ChapterName;
	}

	@Override
	public void timeTips(int second) {
		dividePageUiUpdater.timeTips(second);

	}

	@Override
	public void showProgress(long mFileSize) {
		dividePageUiUpdater.showProgress(mFileSize);
	}

	@Override
	public void onDivideFalied() {
		cancleDividePage();
	}

	@Override
	public void cancleDividePage() {
		// Cancelling stops the helper and switches permanently to offset mode until the next
		// `doDividePage`, then tells the UI and page data.
		PreparePageInfoHandler.getInstance(FileTypeRecognizer.TYPE_TXT).stop();
		doPreparePageInfo = false;
		isPreparePageInfoing = false;
		dividePageUiUpdater.onCancle();

		mPageDatas.onCancleDividePage();
		isDivideSuccess = false;
		isDivideSuccessOnce = false;
	}

	private void stopDividePage() {
		// Unlike cancel, this keeps page-number mode and marks pagination as pending without
		// notifying the UI; it is used before re-laying out on a configuration change.
		PreparePageInfoHandler.getInstance(FileTypeRecognizer.TYPE_TXT).stop();
		doPreparePageInfo = true;
		isPreparePageInfoing = true;

		mPageDatas.onCancleDividePage();
		mPageDatas.onCancleDividePage();
		isDivideSuccess = false;
		isDivideSuccessOnce = false;
	}

	@Override
	public void onDestoryWrapper() {
		super.onDestoryWrapper();
		// Clearing the static wrapper makes the next `openDoc` create a new document.
		if(mInitializer != null){
			mInitializer.DestroyDoc(mDocWrapper);
			mDocWrapper = null;
		}
	}

	@Override
	public boolean initReaderData() {
		// Fails without an open document; otherwise the native scaler is set to the saved reflow
		// scale.
		if(mDocWrapper == null)
			return false;
		mDocWrapper.nativeSetScaler(getHistoryScale());
		return true;
	}

	@Override
	public void clearTextSelector() {
		unSelectContent();
	}
	
}
