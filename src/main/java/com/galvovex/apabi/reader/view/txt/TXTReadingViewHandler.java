/*
 * Runs the reading screen for plain-text books. OpenTxtFileTask opens the file with TXTFileReader
 * and builds the CEBX text renderer and its block processor in the background. Back on the UI
 * thread it loads the catalog and builds either a ViewPager or a VolumeView display, both backed
 * by a fresh PageDatasDeal. The activity's FileHistoryInfo is the shared state: it gives new page
 * views their start byte offset and font size, and saveHistory writes them back. Page division
 * goes through PreparePageInfoHandler, which reports progress, time estimates and the page total
 * through the DividePageUpdater callbacks. The two flags isPreparePageInfoing and
 * doPreparePageInfo decide whether progress is shown as "page/total" or as a byte-offset
 * percentage. Selection gestures are passed to the ContentSelector of the page being shown, and
 * the settings, bookmark and catalog screens are started for result and handled in
 * onActivityResult.
 */
package com.galvovex.apabi.reader.view.txt;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.apabi.domain.BookInfoMgr;
import com.galvovex.apabi.domain.BookmarkRecord;
import com.galvovex.apabi.domain.FileTypeRecognizer;
import com.galvovex.apabi.domain.Size;
import com.galvovex.apabi.domain.doc.info.FileHistoryInfo;
import com.galvovex.apabi.domain.doc.info.FileInfo;
import com.galvovex.apabi.domain.doc.txt.TXTBookmarkRecord;
import com.galvovex.apabi.domain.doc.txt.TxtCatalog;
import com.galvovex.apabi.domain.doc.txt.TxtCatalogElement;
import com.galvovex.apabi.domain.doc.txt.fileread.TXTFileReader;
import com.galvovex.apabi.domain.settings.SettingsBaseInfo;
import com.galvovex.apabi.domain.settings.SettingsInfo;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.reader.common.ActivityCode;
import com.galvovex.apabi.reader.common.HitStatus;
import com.galvovex.apabi.reader.database.DataBase;
import com.galvovex.apabi.reader.settings.ReaderSettingsActivity;
import com.galvovex.apabi.reader.view.DividePageTask;
import com.galvovex.apabi.reader.view.PageView;
import com.galvovex.apabi.reader.view.PreparePageInfoHandler;
import com.galvovex.apabi.reader.view.ReadingViewActivity;
import com.galvovex.apabi.reader.view.ReadingViewGestureListener;
import com.galvovex.apabi.reader.view.ReadingViewHandler;
import com.galvovex.apabi.reader.view.SelectionCallback;
import com.galvovex.apabi.reader.view.bookmark.BookmarksActivity;
import com.galvovex.apabi.reader.view.common.MenuParam;
import com.galvovex.apabi.reader.view.gotopage.GotoView;
import com.galvovex.apabi.reader.view.gotopage.GotoViewCaller;
import com.galvovex.apabi.reader.view.render.PageDatasDeal;
import com.galvovex.apabi.reader.view.touchprocessing.PageViewZoomOperator;
import com.galvovex.apabi.reader.view.touchprocessing.TXTPageViewZoomOperator;
import com.galvovex.apabi.reader.view.txt.selection.ContentSelector;
import com.galvovex.apabi.reader.view.viewpage.PagerAdapter;
import com.galvovex.apabi.reader.view.viewpage.ViewPagerScroll;
import com.galvovex.apabi.reader.view.volume.VolumeView;
import com.galvovex.apabi.util.ClipboardUtil;
import com.galvovex.apabi.util.FileUtil;
import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.apabi.util.StringUtil;
import com.galvovex.cebxkit.CEBXFileWrapper;
import com.galvovex.cebxkit.CxFlowRenderResult;
import com.galvovex.cebxkit.internal.CEBXTextRendererWrapper;
import com.galvovex.commondef.Hyphen;
import com.galvovex.mercury.SimpleBlockProcessorWrapper;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * TxtCatalogDisplayer lets TxtCatalogMgr report when loading or generation of the catalog ends.
 * DividePageTask.DividePageUpdater lets the page-division work push progress, time tips and the
 * final page total back into this handler.
 */
public class TXTReadingViewHandler extends ReadingViewHandler implements TxtCatalogDisplayer, DividePageTask.DividePageUpdater{
	private static final String tag = "TXTReaderViewHandler";
	/**
	 * Selected text longer than this is cut to its first 100 characters before it is used as a
	 * search key in showSearch.
	 */
	private static final int SEARCH_KEY_MAX_LEN = 100;
	/**
	 * updateMainMenu divides the screen width by these counts to get each menu button's width.
	 */
	private static final int TXT_MENU_FIRST_ROW_NUM = 4;
	private static final int TXT_MENU_SECOND_ROW_NUM = 4; 

	/**
	 * Message codes for timeTipsHandler. handleMessage checks these two codes first and treats any
	 * other what value as the minute count passed to timeTips.
	 */
	private final int MESG_SHOW_PROGRESS = -101;
	private final int MESG_TIMER = -100;
	
	/**
	 * Reader, renderer and processor are created once in openFile on the background thread.
	 * createPageView then hands them to every TXTPageView4Animation, so all pages share one layout
	 * engine.
	 */
	TXTFileReader mFileReader;
	CEBXTextRendererWrapper mTextRenderWrapper;
	/**
	 * Obtained from mTextRenderWrapper; every layout setting (line gap, spacing, font, alignment,
	 * hyphenation) is pushed into it, so the setters below need openFile to have run first.
	 */
	SimpleBlockProcessorWrapper mProcessorWrapper;
	/**
	 * Filled lazily by createBookMarkInfo from File.length(); 0 means it has not been read yet.
	 */
	private long mLengthOfFile;

	private RelativeLayout mViewLayout;
    private Button btnCancleDivide;
	private RelativeLayout mMenuLayout;
	private RelativeLayout mPercentAndTime;
	private RelativeLayout mSelectorLayout;
	private TextView mTopPercent;
	private TextView mTopTime;
	private ProgressBar progressBar;
	private TextView mTopBookName;
	private View divideTipsContainer;
	private TextView divideTips;
	
	private Button mBtnZoomIn;
	private Button mBtnZoomOut;
	private Button mBtnGotoPage;
	private Button mBtnCatalog; // 目录
	private Button mBtnBookMark; // 书签
	private Button mBtnTheme; // 主题
	private Button mBtnSearch; // 搜索
	private Button mBtnSettings;
	
	private PageViewZoomOperator mZoomOperator = null;
	private TxtCatalogMgr mCatalogManager = null;

	/**
	 * Gates the catalog button. It is set true when catalog init fails, when no cached catalog
	 * file exists, or when showAfterLoading is called.
	 */
	private boolean mLoadingOver = false;
	private boolean mIsGotoPageDlgShowed = false;
	private String mFileTitle = null;

	/* layout preparing flag */
	private boolean mInitLayout = false;

	/* used for text searching */
	private BookContentTxtSearchDelegate mSearchingDelegate = null;
	/**
	 * Toggled only by showSearch and hideSearch; refreshView uses it to redraw search results
	 * instead of the page.
	 */
	private boolean mIsSearchShowing = false;

	/* goto page seek bar */
	private SeekBar mGotoPageSeekBar;
	private GotoView mGotoView;
	
	/**
	 * Full display size in pixels, reduced by the status bar height on older systems, set in
	 * initLayout. Page views are created at this size, and the page box sizes subtract margins
	 * from it.
	 */
	private Size mPageViewSize = new Size();

	/**
	 * Cached copies of the TXT layout settings. The no-argument setters compare these with
	 * SettingsInfo and push a value into mProcessorWrapper only when it differs.
	 */
	float mLineGap;
	float mParaSpacing;
	int mBlankLineStrategy;
	int mAlignType;
	boolean mNewParaFlag;
	boolean mPreParaFlag;

	private ViewPagerScroll mViewPager = null;
	private LinearLayout mVolumeContent = null;
	private VolumeView mVolume = null;
	private TXTDividePageTask divideTask = null;

	/* set while a selection handle is being dragged */
	private boolean mSelectedRectDragged = false;
	
	/**
	 * Reads the layout settings before OpenTxtFileTask starts, because openFile copies them into
	 * the new block processor.
	 */
	@Override
	public void initialize() {
		mLineGap = SettingsInfo.getInstance().getTXTSettings().getLineSpace();
		mParaSpacing = SettingsInfo.getInstance().getTXTSettings().getParagraphSpace();
		mBlankLineStrategy = SettingsInfo.getInstance().getTXTSettings().getBlankLineStrategy();
		mAlignType = SettingsInfo.getInstance().getTXTSettings().getSnapMode();
		mNewParaFlag = true;
		mPreParaFlag = true;
		// The view_txt layout becomes the content view now; initLayout later looks up its child
		// views through mViewLayout.
		initParentLayout();
		isLowVersion4 = checkIsLowVersion4(getReaderViewActivity());
		statebarHeight = getBarHeight(getReaderViewActivity());
		// The file opens asynchronously. isLayoutReady stays false until onPostExecute has run
		// initLayout, so menu and prompt-bar getters return null until then.
		OpenTxtFileTask openTxtFileTask = new OpenTxtFileTask();
		openTxtFileTask.execute();
	}

	@Override
	public boolean isBookOpenedSuccessfully() {
		return true ;
	}
	@Override
	public void updateTheme() {
		
	}

	@Override
	public void changeSearchShowingState() {
		if (mIsSearchShowing)
			hideSearch();
		else
			showSearch();
	}

	@Override
	public long getPageCount() {
		return 0;
	}

	@Override
	public boolean isSearchShowing() {
		return mIsSearchShowing;
	}

	private void notifyWidthHeightChanged(Configuration newConfig) {
		updateMainMenu();
	}

	/**
	 * Stops the division task and the tip timer, and drops queued timeout messages, so no later
	 * callback touches views of the destroyed screen.
	 */
	@Override
	public void onDestroy() {
		if(mProgressDialog!=null&&mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
		PreparePageInfoHandler.onDestory();
		if(mPageDatas!=null)
			mPageDatas.onDestroy();
		if( divideTask!=null){
			divideTask.stop();
		}
		// Cancelling the timer drops a pending DivideTimerTask; removeMessages drops a MESG_TIMER
		// that has already been posted.
		if( timer!=null ){
			timer.cancel();
		}
		if( timeTipsHandler!=null ){
			timeTipsHandler.removeMessages(MESG_TIMER);
		}
	}

	/**
	 * Stores the shown page's start byte offset in lastPageNumber, which holds an offset and not a
	 * page number, together with the font size and the ratio offset/fileSize. For example, offset
	 * 5000 in a 20000-byte file gives 0.25. The database is written only when isExit is true;
	 * otherwise only the in-memory record changes.
	 */
	@Override
	public void saveHistory(boolean isExit) {
		ReadingViewActivity atv = getReaderViewActivity();
		if (atv == null)
			return;
		if (atv.getFilePath() == null || atv.getFilePath().length() == 0)
			return;

		FileHistoryInfo historyRecord = atv.getHistoryRecord();
		if (historyRecord == null) {
			return;
		}
		// Without a page view there is no offset to save, so the record is left as it was.
		TXTPageViewParent viewShowing = getPageViewShowing();
		if (viewShowing == null)
			return;
		historyRecord.lastPageNumber = (int) viewShowing.getStartOffset();
		historyRecord.lastReflowScale =  viewShowing.getFontSize();

		int fileSize = (int) FileUtil.getFileSize(atv.getFilePath());
		historyRecord.lastReadingProcess = (float) historyRecord.lastPageNumber / (float) fileSize;

		if (isExit) {
			DataBase.getInstance().saveHistoryRecord(atv.getFilePath(),historyRecord);
		}
		if (isExit) {
			DataBase.getInstance().saveHistoryRecord(atv.getFilePath(),historyRecord);
		}
	}

	@Override
	public void showSearch(boolean isShow) {
		if (isShow)
			showSearch();
		else
			hideSearch();
	}

	/**
	 * Button width is widthPixels / 4 (integer division) minus one scaledDensity, leaving a small
	 * gap. For example, 1080 px at scaledDensity 3 gives 270 - 3 = 267. The search and theme
	 * buttons lose one more scaledDensity (264). Nothing changes if either width works out
	 * non-positive.
	 */
	private void updateMainMenu() {
		DisplayMetrics dm = new DisplayMetrics();
		getReaderViewActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int firstRowMenuWidth = (int)(dm.widthPixels / TXT_MENU_FIRST_ROW_NUM - 1.0f * dm.scaledDensity);
		int secondRowMenuWidth = (int)(dm.widthPixels / TXT_MENU_SECOND_ROW_NUM - 1.0f * dm.scaledDensity);
		if (firstRowMenuWidth <= 0 || secondRowMenuWidth <= 0)
			return;

		mBtnZoomIn.setWidth(firstRowMenuWidth);
		mBtnZoomOut.setWidth(firstRowMenuWidth);
		mBtnSearch.setWidth((int)(secondRowMenuWidth - 1.0f * dm.scaledDensity));

		mBtnGotoPage.setWidth(firstRowMenuWidth);
		mBtnCatalog.setWidth(secondRowMenuWidth);
		mBtnBookMark.setWidth(secondRowMenuWidth);
		mBtnTheme.setWidth((int)(secondRowMenuWidth - 1.0f * dm.scaledDensity));
		mBtnSettings.setWidth(secondRowMenuWidth);
	}

	/**
	 * Stores the value and pushes it to the block processor unconditionally; the no-argument
	 * overload is the one that skips unchanged values.
	 */
	@Override
	public void setLineGap(float lineGap) {
		mLineGap = lineGap;
		mProcessorWrapper.SetLineGap(mLineGap);
	}
	
	/**
	 * Pulls the line gap from the TXT settings and does nothing when it equals the cached
	 * mLineGap.
	 */
	@Override
	public void setLineGap() {
		if (mLineGap == SettingsInfo.getInstance().getTXTSettings().getLineSpace()) {
			return ;
		}
		setLineGap(SettingsInfo.getInstance().getTXTSettings().getLineSpace());
	}
	
	@Override
	public void setParaSpacing(float paraSpacing) {
		mParaSpacing = paraSpacing;
		mProcessorWrapper.SetParaSpacing(paraSpacing);
	}

	@Override
	public void setParaSpacing() {
		if (mParaSpacing == SettingsInfo.getInstance().getTXTSettings().getParagraphSpace()) {
			return ;
		}
		setParaSpacing(SettingsInfo.getInstance().getTXTSettings().getParagraphSpace());
	}
	
	@Override
	public void setBlankLineStrategy(int blankLineStrategy) {
		mBlankLineStrategy = blankLineStrategy;
		mProcessorWrapper.SetBlankLineStrategy(mBlankLineStrategy);
	}

	@Override
	public void setBlankLineStrategy() {
		if (mBlankLineStrategy == SettingsInfo.getInstance().getTXTSettings().getBlankLineStrategy()) {
			return ;
		}
		setBlankLineStrategy(SettingsInfo.getInstance().getTXTSettings().getBlankLineStrategy());
	}
	
	/**
	 * Truncates the size into the history record (18.7 becomes 18); the processor then reads it
	 * back through getHistoryPointFontSize, so record and processor stay in step.
	 */
	@Override
	public void setFontSize(double fontSize) {
		getReaderViewActivity().getHistoryRecord().lastReflowScale = (int)fontSize;
		mProcessorWrapper.SetFontSize(getHistoryPointFontSize());
	}

	/**
	 * Reapplies the history font size without changing it.
	 */
	@Override
	public void setFontSize() {
		mProcessorWrapper.SetFontSize(getHistoryPointFontSize());
	}
	
	/**
	 * Unlike the other layout setters, this always pushes the current snap mode, even when it has
	 * not changed.
	 */
	private void setAlignType() {
		mAlignType = SettingsInfo.getInstance().getTXTSettings().getSnapMode();
		mProcessorWrapper.SetAlignType(mAlignType);
	}

	/**
	 * Registers the chosen font file with the kit under its file name, then makes it the default
	 * face for both face codes 0 and 134. Only if both calls return 0 is the font loaded into the
	 * processor; otherwise both codes fall back to "DefaultGBFontName". With no configured path or
	 * name, it returns early and keeps whatever font was set before. LoadFont reads
	 * lastReflowScale, so a history record must already be installed.
	 */
	private void setDefaultFont() {
		String registerPath = SettingsInfo.getInstance().getTXTSettings().getCurFontFullPath();
		if (registerPath == null || registerPath.length() == 0) {
			return;
		}
		String registerName = FileUtil.getFileNameByPath(registerPath);
		if ( registerName == null || registerName.length() ==0) {
			return;
		}
		registerFontIntoKit(registerName, registerPath);
		FileHistoryInfo historyRecord = getReaderViewActivity().getHistoryRecord();
		boolean bError = true;
		if (registerName != null && registerName.length() != 0) {  
			if ((mTextRenderWrapper.SetDefaultFontFaceName(registerName, 0) == 0) &&
					(mTextRenderWrapper.SetDefaultFontFaceName(registerName, 134) == 0)) {
				bError = false;
				mProcessorWrapper.LoadFont(1, registerName, historyRecord.lastReflowScale);
			}
		}
		if (bError) {
			mTextRenderWrapper.SetDefaultFontFaceName("DefaultGBFontName", 0);
			mTextRenderWrapper.SetDefaultFontFaceName("DefaultGBFontName", 134);
			mProcessorWrapper.LoadFont(1, "DefaultGBFontName", historyRecord.lastReflowScale);
		}
	}
	
	private void setHyphenLanguage(Hyphen type){
		ReaderLog.t("TxtHandler","setHyphenLanguage" ,"---------->");
		mProcessorWrapper.setHyphenLanguage(type);
	}

	/**
	 * Ignores a missing record or a non-positive scale. Otherwise it sets both the processor and
	 * the current page view to the stored size.
	 */
	public void setFontSizeToHistory() {
		FileHistoryInfo historyRecord = getReaderViewActivity().getHistoryRecord(); 
		if (historyRecord == null || historyRecord.lastReflowScale <= 0) {
			return;
		}
		mProcessorWrapper.SetFontSize(getHistoryPointFontSize());
		((TXTPageView4Animation)mPageDatas.getCurPage()).setFontSize((int)historyRecord.lastReflowScale);
	}

	/**
	 * Only updates the record; the processor picks the value up the next time setFontSize() or
	 * openFile applies getHistoryPointFontSize.
	 */
	public void setHistoryFontSize(int size) {
		if (size <= 0) {
			return;
		}
		getReaderViewActivity().getHistoryRecord().lastReflowScale = size;
	}

	/* Open file */
	private boolean openFile() {
		if (mFileReader == null) {
			mFileReader = new TXTFileReader();
			if (!mFileReader.openFile(getReaderViewActivity().getFilePath())) {
				ReaderLog.e(tag, "mFileReader.openFile failed!");
				return false;
			}
		}

		if (mTextRenderWrapper == null) {
			mTextRenderWrapper = new CEBXTextRendererWrapper();
			mTextRenderWrapper.Create();
			
			mProcessorWrapper = mTextRenderWrapper.GetSimpleBlockProcessor();
			if (mProcessorWrapper == null) {
				ReaderLog.e(tag, "GetSimpleBlockProcessor returns null!");
				return false;
			}
			mProcessorWrapper.SetLineGap(mLineGap);
			mProcessorWrapper.SetParaSpacing(mParaSpacing);
			mProcessorWrapper.SetBlankLineStrategy(mBlankLineStrategy);
			// First-line indent is fixed at 2.0 here; no setting changes it later in this handler.
			mProcessorWrapper.SetFirstLineIndent(2.0);
			mProcessorWrapper.SetAlignType(mAlignType);
		}
		mFileReader.getFileSize();
		initHistoryRecord();
		setDefaultFont();
		mProcessorWrapper.SetFontSize(getHistoryPointFontSize());
		mFileReader.setCurrentOffset(getHistoryPageNum());
		return true;
	}

	/**
	 * Loads the saved record for this path, or builds a new one with the default TXT font size and
	 * offset 0. Either way it installs the record on the activity, and it returns true only when
	 * the record is new.
	 */
	private boolean initHistoryRecord() {
		ReadingViewActivity readerViewActivity = getReaderViewActivity();
		FileHistoryInfo history;
		boolean createNew;
		if (DataBase.getInstance().isExistHistoryRecord(readerViewActivity.getFilePath())) {
			createNew = false;
			history = DataBase.getInstance().getHistoryRecord(readerViewActivity.getFilePath());
		} else {
			createNew = true;
			history = new FileHistoryInfo();
			history.lastReflowScale = TXTPageViewParent.defultTxtFontSize;
			history.lastPageNumber = 0;
		}
		readerViewActivity.setHistoryRecord(history);
		return createNew;
	}

	// Get file title for displaying.
	@Override
	public String getFileTitle() {
		if (mFileTitle != null && mFileTitle.length() != 0) {
			return mFileTitle;
		}
		mFileTitle = FileUtil.getFileNameByPath(getReaderViewActivity().getFilePath());
		return mFileTitle;
	}

	/**
	 * If init fails or no cached catalog file exists, loading is marked finished at once so the
	 * catalog button works. Otherwise loadCatalog runs, and showAfterLoading sets the flag when
	 * loading completes.
	 */
	private void loadCatalog() {
		mCatalogManager = new TxtCatalogMgr();
		/* Prepare for cached files and data structure */
		boolean bResult = mCatalogManager.initialize(this, getReaderViewActivity().getFilePath(), ReaderDataEntry
				.getInstance().getApabiReaderCacheRoot());
		if (!bResult) {
			mLoadingOver = true;
		} else if (!mCatalogManager.isCatalogFileExists()) {
			mLoadingOver = true;
		} else {
			mCatalogManager.loadCatalog(getReaderViewActivity());
		}
	}

	/* Initialize layout including menu and page rendering, then register the activity, this may takes time */
	private void initLayout() {
		if(mViewLayout == null)
			initParentLayout();
		ReadingViewActivity atv = getReaderViewActivity();
		initMenu();
		mViewPager = (ViewPagerScroll) atv.findViewById(R.id.pager);
		mViewPager.createCoordinateTrans(SettingsInfo.getInstance().getCommonSettings().getSlideEvent().getSlideVertical());
		mVolumeContent = (LinearLayout) atv.findViewById(R.id.volume_content);
		mPercentAndTime = (RelativeLayout) mViewLayout.findViewById(R.id.txt_view_top_percent_and_time_layout);
		mTopPercent = (TextView) mViewLayout.findViewById(R.id.txt_view_top_percent);
		mTopTime = (TextView) mViewLayout.findViewById(R.id.txt_view_top_time);
		mTopBookName = (TextView) mViewLayout.findViewById(R.id.txt_view_top_book_name);
		mSelectorLayout = (RelativeLayout) mViewLayout.findViewById(R.id.layout_txt_view_text_selector_pop_menu);
		DisplayMetrics dm = new DisplayMetrics();
		dm = atv.getApplicationContext().getResources().getDisplayMetrics();
		// On older systems (isLowVersion4) the status bar height is subtracted. For example, 1920
		// - 75 gives a page height of 1845.
		int w = dm.widthPixels;
		int h = dm.heightPixels;
		if(isLowVersion4)
			h -= statebarHeight;
		mPageViewSize.width = w;
		mPageViewSize.height = h;
		// The activity's references are cleared before the old page data is recycled, so the
		// activity never keeps hold of recycled data.
		atv.setmPageDatas(null);
		atv.setVolumeView(null);
		atv.setContentViewPager(null);
		if( mPageDatas!=null ){
			mPageDatas.recyclePageDatas();
			mPageDatas = null;
		}
		// Page bitmaps are sized to the full w by h; margins are applied later per page view
		// through setViewMargin.
		mPageDatas = new PageDatasDeal(this, w, h);
		if(SettingsInfo.getInstance().getCommonSettings().getPageAnimation()!=SettingsBaseInfo.ANIMATION_VOLUME){
			mViewPager.setVisibility(View.VISIBLE);
			mVolumeContent.setVisibility(View.GONE);
			mPageDatas.setViewPager(mViewPager);
			PagerAdapter adapter = new ViewPagerTXTAdapter(atv);
			mViewPager.setFileOpenType(FileTypeRecognizer.TYPE_REFLOW);
			mViewPager.setFileType(FileTypeRecognizer.TYPE_TXT);
			mViewPager.setAdapter(adapter);
			mViewPager.setCurrentItem(0);
			mViewPager.setPageDatas(mPageDatas);
			mViewPager.setDeriction(2);
			// The pager gets its adapter and page data before mPageDatas.init fills the pages;
			// setPageBitmaps runs only after init.
			mPageDatas.init(true, FileTypeRecognizer.TYPE_TXT);
			mViewPager.setPageBitmaps();
			mInitLayout = true;
			atv.setContentViewPager(mViewPager); //将viewpager添加到readActivity中,以便获取
			atv.setmPageDatas(mPageDatas);
			atv.switchThemeBackground();
		}else{
			mViewPager.setVisibility(View.GONE);
			mVolumeContent.setVisibility(View.VISIBLE);
			// The volume view draws from the current and next page bitmaps held by PageDatasDeal.
			mVolume = new VolumeView(atv, w, h, 2);
			mVolume.setPageDatasDeal(mPageDatas);
			mPageDatas.setVolumeView(mVolume);
			mVolume.setBitmaps(mPageDatas.mCurPageData, mPageDatas.mNextPageData);
			mVolumeContent.addView(mVolume);
			mPageDatas.init(true, FileTypeRecognizer.TYPE_TXT);
			mInitLayout = true;
			atv.setmPageDatas(mPageDatas);
			atv.setVolumeView(mVolume);
			atv.switchThemeBackground();
		}
	}

	/**
	 * Inflates view_txt without a parent and makes it the activity's whole content, replacing any
	 * earlier content view.
	 */
	private void initParentLayout() {
		ReadingViewActivity atv = getReaderViewActivity();
		LayoutInflater inflater = LayoutInflater.from(atv);
		mViewLayout = (RelativeLayout) inflater.inflate(R.layout.view_txt, null);
		atv.setContentView(mViewLayout);
	}

	/**
	 * All buttons must be found before updateMainMenu sets their widths; each one gets the
	 * activity as its click listener.
	 */
	private void initMenu() {
		ReadingViewActivity atv = getReaderViewActivity();
		mMenuLayout = (RelativeLayout) atv.findViewById(R.id.parent_tableLayout_txtView_menu);
		mBtnZoomIn = (Button) findViewByIdAndSetClickListener(R.id.btn_txtView_zoom_in);
		mBtnZoomOut = (Button) findViewByIdAndSetClickListener(R.id.btn_txtView_zoom_out);
		mBtnGotoPage = (Button)findViewByIdAndSetClickListener(R.id.btn_txtView_goto_page);
		mBtnCatalog = (Button) findViewByIdAndSetClickListener(R.id.btn_txtView_catalog);
		mBtnBookMark = (Button) findViewByIdAndSetClickListener(R.id.btn_txtView_bookmark);
		mBtnTheme = (Button) findViewByIdAndSetClickListener(R.id.btn_txtView_theme);
		mBtnSearch = (Button)findViewByIdAndSetClickListener(R.id.btn_txtView_search);
		mBtnSettings = (Button)findViewByIdAndSetClickListener(R.id.btn_txtView_set);
		btnCancleDivide = (Button)findViewByIdAndSetClickListener(R.id.btn_cancle_divide);
	    progressBar = (ProgressBar)getReaderViewActivity().findViewById(R.id.txt_dividepage_rating_big_bar);
	    divideTipsContainer = getReaderViewActivity().findViewById(R.id.divide_tips_container);
	    divideTips = (TextView)getReaderViewActivity().findViewById(R.id.divide_page_tips); 
	    
		updateMainMenu();
	}

	/**
	 * Buttons are matched by view id. A failure while opening the goto dialog becomes a "numeric
	 * only" toast instead of propagating.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_txtView_zoom_out:
		    mPageDatas.onZoomOut();
			break;
		case R.id.btn_txtView_zoom_in:
		    mPageDatas.onZoomIn();
			break;
		case R.id.btn_txtView_search:
			showSearch();
			break;
		case R.id.btn_txtView_goto_page:
			try {
				onGotoPage();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getReaderViewActivity(), R.string.error_numeric_only,Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_txtView_catalog:
			txtCatalogActivity();
			break;
		case R.id.btn_txtView_bookmark:
			bookmarkActivity();
			break;
			
		case R.id.btn_txtView_theme:
			getReaderViewActivity().onReflowTheme();
			break;
		case R.id.btn_txtView_set:
			{
				// Before the settings screen opens, the menu is hidden, the entry point is
				// recorded, and the position is saved without a database write.
				getReaderViewActivity().hideMenuAndTime();
				SettingsInfo.getInstance().setLastStateGotoSet(SettingsBaseInfo.LAST_STATE_GOTO_SET_FROM_READ);
				saveHistory(false);
				Intent intent = new Intent(getReaderViewActivity(), ReaderSettingsActivity.class);
				intent.putExtra("FileExtName", "txt");
				getReaderViewActivity().startActivityForResult(intent, ActivityCode.REQUESTCODE_SETTINGSATV);
			}
			break;
		case R.id.btn_cancle_divide:
		    cancleDividePage();
		    break;
		default:
			break;
		}
	}

	@Override
	public boolean isLayoutReady() {
		return mInitLayout;
	}

	/**
	 * The id must refer to a Button, because the view is cast before the listener is set.
	 */
	private View findViewByIdAndSetClickListener(int id) {
		Button button = (Button) getReaderViewActivity().findViewById(id);
		button.setOnClickListener(getReaderViewActivity());
		return button;
	}

	/**
	 * The direction argument is ignored: btnControl true turns back, false turns forward, both
	 * through PageDatasDeal.
	 */
	@Override
	public boolean flipScreen(int direction, boolean btnControl) {
		if (btnControl) {
			return mPageDatas.doPreTurnPage();
		} else
			return mPageDatas.doNextTurnPage();
	}

	/**
	 * Relies on mPageDatas, which initLayout creates, and casts its current page to the TXT view
	 * type.
	 */
	@Override
	public TXTPageViewParent getPageViewShowing() {
		   return (TXTPageView4Animation) mPageDatas.getCurPage();
	}

	// used when orientation changed
	@Override
	public void refreshView() {
		if (mIsSearchShowing && mSearchingDelegate != null) {
			mSearchingDelegate.refreshResultShowing();
		} else {
		    PageView view =  getPageViewShowing();
			setViewMargin(view);
			setViewMargin(mPageDatas.mRenderPage);
			refreshPageView();
		}
	}

	/**
	 * Reflows from the current page's start offset, so the first character stays on screen while
	 * the line layout changes.
	 */
	private void refreshPageView() {
		long nStartOffset = ((TXTPageViewParent)mPageDatas.mCurPage).getStartOffset();
		 mPageDatas.gotoPosition(nStartOffset);
	}

	@Override
	public RelativeLayout getReadingMenu() {
		if (!isLayoutReady())
			return null;
		return mMenuLayout;
	}

	/**
	 * Refreshes the percentage, time and title texts before returning the bar; it returns null
	 * until the layout exists.
	 */
	@Override
	public RelativeLayout updatePromptBar() {
		if (!isLayoutReady())
			return null;
		setProgressAndTime();
		return mPercentAndTime;
	}

	// Get current reading percentage statistics.
	private String getTopPercent() {
		if (getPageViewShowing() != null) {
			return getReflowPercentStr(getPageViewShowing().getStartOffset()) + "%";
		}
		return "0.00%";
	}

	/**
	 * Percent is startOffset * 100 / fileSize, formatted to two decimals. For example, 5000 of
	 * 20000 bytes gives "25.00". The multiplication is done in long before the float division, and
	 * a zero file size returns "0.00" instead of dividing.
	 */
	private String getReflowPercentStr(long nStartOffset) {
		if (mFileReader.getFileSize() == 0)
			return "0.00";

		DecimalFormat decFormat = new DecimalFormat("0.00");
		float fPercent = (float) (nStartOffset * 100) / mFileReader.getFileSize();
		return decFormat.format(fPercent).toString();
	}


	/**
	 * totalNum is set by updatePageNums and starts at 1, so "page/total" text has a non-zero total
	 * before division ends.
	 */
	private long lastPageNumber = 1;
    private long totalNum = 1;
	/**
	 * The division flags decide the text. While dividing, it shows the dividing message; otherwise
	 * it shows current/total. If division was never chosen, the percentage overwrites either one.
	 * The clock uses 24-hour HH:mm.
	 */
	private void setProgressAndTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		Calendar calendar = Calendar.getInstance();
		if (isPreparePageInfoing) {
			 mTopPercent.setText(getStringRes(R.string.divide_doing));
		}else{
		    mTopPercent.setText(getCurPageNo()+"/"+totalNum);	
		}
		if (!doPreparePageInfo) {
		    mTopPercent.setText(getTopPercent());
		}
	    mTopTime.setText(sdf.format(calendar.getTime()));
	    mTopBookName.setText(getCaptionForShowing());
	}

	/**
	 * Wraps the two-decimal percentage between the two surrounding string resources of the goto
	 * dialog.
	 */
	public String getGotoDlgPercent(long nStartOffset) {
		String percent = getReflowPercentStr(nStartOffset);
		if (percent == null || percent.length() == 0) {
			return "";
		}
		return getReaderViewActivity().getString(R.string.current_percent_content) + percent + getReaderViewActivity().getString(R.string.current_percent_content_tail);
	}

	/**
	 * The caller adapts the goto dialog to two modes. Without division, a "page" is a byte offset
	 * and the count is the file size. With division, page numbers are mapped to byte offsets by
	 * PreparePageInfoHandler.getGotoPosition. The starting position is chosen the same way.
	 */
	private void onGotoPage() {
		mGotoView = new GotoView();
	    mGotoView.setParseing(isPreparePageInfoing);
	    mGotoView.setDoDivide(doPreparePageInfo);
	    GotoViewCaller caller = new GotoViewCaller() {
			@Override
			public Context getContext() {
				return TXTReadingViewHandler.this.getReaderViewActivity();
			}

			@Override
			public LayoutInflater getLayoutInflater() {
				return TXTReadingViewHandler.this.getReaderViewActivity().getLayoutInflater();
			}

			@Override
			public int getPageCount() {
			    if (!doPreparePageInfo) {
                	return (int)mFileReader.getFileSize();
                }else{
            		return (int) totalNum;
                }
			}

			@Override
			public String getTitleForPageNo(int nPageNo) {
			    if (!doPreparePageInfo) {
			        return getChapter(nPageNo,true);
                }else{
                	int pos = PreparePageInfoHandler.getInstance().getGotoPosition(nPageNo);
                	return getChapter(pos,true);
                }
			}

			@Override
			public void gotoPage(int nPageNo) {
			    if (!doPreparePageInfo) {
			        // In offset mode the chosen number is a raw byte offset and goes directly to
			        // the page data.
			        mPageDatas.drawPageByPosWithCorrection(nPageNo);
                }else{
                	int pos = PreparePageInfoHandler.getInstance().getGotoPosition(nPageNo); 
                	mPageDatas.gotoPosition(pos);
                }
			}
			
			@Override
			public void dividePage() {
				TXTReadingViewHandler.this.dividePage(true);
				TXTReadingViewHandler.this.btnCancleDivide.setVisibility(View.VISIBLE);
			}
			
			@Override
			public int cancleDividePage() {
				TXTReadingViewHandler.this.cancleDividePage();
				doPreparePageInfo = false;
                return (int) TXTReadingViewHandler.this.getPageViewShowing().getStartOffset();
			}
		};
	    mGotoView.setShowDivideBtn(true);
        int curPos = 0;
        if( doPreparePageInfo ){
        	curPos = getCurPageNo();
        }else{
           curPos = (int) getPageViewShowing().getStartOffset();
        }
        mGotoView.show(caller,curPos);
	}

	/**
	 * Returns the title of the catalog element at the offset, or "" when the catalog is not ready,
	 * no element matches, or the title is empty. For the goto dialog, titles are shortened. If
	 * their default-charset byte length exceeds their char length, anything over 13 chars becomes
	 * 12 chars plus suspension points; otherwise anything over 26 becomes 25 plus suspension
	 * points. For example, a 30-letter ASCII title keeps 25 letters.
	 */
	private String getChapter(long offset, boolean isGotoPage) {
		if (!isCatalogReady()) {
			return "";
		}
		TxtCatalogElement elem = getCatalogElementByOffset(offset);
		if (elem == null) {
			return "";
		}
		String strChapter = elem.getTitle();
		if (strChapter == null || strChapter.length() == 0) {
			return "";
		}

		// in page mode
		if (!isGotoPage) {
			return strChapter;
		}

		// in goto page dialog
		if (strChapter.getBytes().length > strChapter.length()) { // including Chinese characters
			if (strChapter.length() > 13) { // Chinese characters can compose a char 13 at the most
				return strChapter.substring(0, 12) + getReaderViewActivity().getString(R.string.suspention_points);
			}
		} else { // including English letters
			if (strChapter.length() > 26) { // Englist letters can compose a char 26 at the most
				return strChapter.substring(0, 25) + getReaderViewActivity().getString(R.string.suspention_points);
			}
		}
		return strChapter;
	}
	/* if screen orientation changed */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (mIsGotoPageDlgShowed) {
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				mGotoPageSeekBar.setPadding(20, 5, 20, 5);
			} else {
				mGotoPageSeekBar.setPadding(20, 15, 20, 15);
			}
			mGotoPageSeekBar.refreshDrawableState();
		}
		
		if( isLayoutReady() )
			notifyWidthHeightChanged(newConfig); 
	}

	/* open catalog */
	private void txtCatalogActivity() {
		if (!mLoadingOver)
			return;

		ReadingViewActivity atv = getReaderViewActivity();
		if (mCatalogManager == null) {
			mCatalogManager = new TxtCatalogMgr();
			return;
		}

		startCatalogActivity(atv);
	}

	/* start Catalog View Activity */
	private void startCatalogActivity(ReadingViewActivity atv) {
		Intent intent = new Intent();
		intent.putExtra("CachedDir", ReaderDataEntry.getInstance().getApabiReaderCacheRoot());
		intent.putExtra("FilePath", getReaderViewActivity().getFilePath());
		intent.putExtra("TxtCatalogMgr", mCatalogManager);
		intent.putExtra("CurrentTxtOffset", getPageViewShowing().getStartOffset());
		intent.setClass(getReaderViewActivity(), TxtCatalogActivity.class);

		atv.startActivityForResult(intent, ActivityCode.REQUESTCODE_CATALOGATV);
	}

	/* bookmark */
	private void bookmarkActivity() {
		Intent intent = new Intent();
		intent.setClass(getReaderViewActivity(), BookmarksActivity.class);
		Bundle bundle = new Bundle();
		if (!createBookMarkInfo(bundle))
			return;

		intent.putExtras(bundle);
		getReaderViewActivity().startActivityForResult(intent, ActivityCode.REQUESTCODE_BOOKMARKATV);
	}

	/**
	 * Stores the position as a fraction of the file length; for example, offset 5000 in a
	 * 20000-byte file gives 0.25. It returns false for a missing bundle, cache root or path, when
	 * no page is shown, when the path is not a regular file, or when the length is 0.
	 */
	private boolean createBookMarkInfo(Bundle bundle) {
		String cacheRoot = ReaderDataEntry.getInstance().getApabiReaderCacheRoot();
		String filePath = getReaderViewActivity().getFilePath();
		if (bundle == null || cacheRoot == null || filePath == null)
			return false;
		TXTPageViewParent pageView = getPageViewShowing();
		if (pageView == null)
			return false;

		bundle.putString("Path", filePath);
		bundle.putString("BookName", getFileTitle());
		bundle.putString("CacheDir", cacheRoot);
		if (mLengthOfFile <= 0) {
			File file = new File(filePath);
			if (!file.isFile()) {
				return false;
			}
			mLengthOfFile = file.length();
		}
		if (mLengthOfFile == 0)
			return false;

		long offset = pageView.getStartOffset();
		float offsetPercent = (float) offset / mLengthOfFile;
		String title = pageView.getBookmarkContent();
		BookmarkRecord record = new TXTBookmarkRecord(offsetPercent, title, getChapter(offset, true));
		bundle.putSerializable("BookmarkRecord", record);
		return true;
	}

	/**
	 * For the settings screen, a changed turn-page animation rebuilds the whole layout through
	 * switchTurnPageAnimation, and processSettingsFinished is then skipped.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case ActivityCode.REQUESTCODE_BOOKMARKATV:
			processBookmarkAtvFinished(resultCode, data);
			break;
		case ActivityCode.REQUESTCODE_SETTINGSATV:
			if(switchTurnPageAnimation()){
				return ;
			}
				processSettingsFinished(resultCode, data);
			break;
		case ActivityCode.REQUESTCODE_CATALOGATV:
			processCatalogAtvFinished(resultCode, data);
		default:
			break;
		}
	}

	/* deal with bookmark return data */
	public void processBookmarkAtvFinished(int resultCode, Intent data) {
		if (resultCode != ActivityCode.RESULTCODE_BOOKMARKATVSELECTED) {
			PageView view = getPageViewShowing();
			if (view != null)
				view.invalidate();
			return;
		}

		String filePath = data.getStringExtra("Path");
		if (filePath == null || !filePath.equals(getReaderViewActivity().getFilePath())) {
			Log.e("logic error", "file path incorrect!");
			return;
		}
		TXTBookmarkRecord bookmarkRec = (TXTBookmarkRecord) data.getSerializableExtra("BookmarkRecord");
		if (bookmarkRec == null) {
			Log.e("Error", "return data not set properly!");
			return;
		}
		mPageDatas.gotoPosition((long) (bookmarkRec.getPercent() * mFileReader.getFileSize()));
	}

	/* deal with catalog returning data */
	public void processCatalogAtvFinished(int resultCode, Intent data) {
		if (data == null) {
			return;
		}
		Boolean changed = data.getBooleanExtra("CatalogChanged", false);
		if (changed) {
			mCatalogManager = (TxtCatalogMgr) data.getSerializableExtra("TxtCatalogMgr");
		}
		if (resultCode != ActivityCode.RESULTCODE_CATALOG_OPENTXTCATALOG) {
			return;
		}

		TxtCatalogElement catalogElem = (TxtCatalogElement) data.getSerializableExtra("catalogElem");
		if (catalogElem == null) {
			return;
		}
		long offset = catalogElem.getOffset();
		mPageDatas.gotoPosition(offset);
	}

	protected boolean isCatalogReady() {
		return mCatalogManager != null && mCatalogManager.isCatalogReady();
	}

	protected TxtCatalogElement getCatalogElementByOffset(long nPosition) {
		if (mCatalogManager == null)
			return null;
		return mCatalogManager.getCatalogElementByOffset(nPosition);
	}

	/**
	 * Returns true when the shown view's box differs from the given size, and false when no view
	 * is shown.
	 */
	boolean isPageViewBoxShouldBeChanged(Size size) {
		PageView view = getPageViewShowing();
		if (view == null) {
			return false;
		}
		Size viewBox = view.getViewBox();

		if (viewBox.equals(size)) {
			return false;
		}

		return true;
	}

	/*  while catalog generated successfully */
	@Override
	public void showAfterGeneration(int flag, TxtCatalog catalog) {
		if (!mCatalogManager.isGenerationTried()) {
			ReaderLog.e(tag, "process error");
			return;
		}

		if (mCatalogManager.isCatalogChanged())
			mCatalogManager.saveCatalog();
	}

	@Override
	public void showAfterLoading(int flag, TxtCatalog catalog) {
		mLoadingOver = true;
	}

	/**
	 * The delegate is created once and reused. With nothing selected, the search panel opens with
	 * an up-in animation. With a selection, searching starts immediately on at most
	 * SEARCH_KEY_MAX_LEN characters. If no page is shown, the search state is left unchanged.
	 */
	private void showSearch() {
		TXTPageViewParent curPageView = getPageViewShowing();
		if (curPageView == null) {
			return;
		}

		if (mSearchingDelegate == null) {
			mSearchingDelegate = new BookContentTxtSearchDelegate();
		}

		String textSelected = getCurSelectedText();
		ReadingViewActivity atv = getReaderViewActivity();
		if (textSelected == null || textSelected.length() == 0) { // nothing selected
			mSearchingDelegate.init(atv, curPageView, true);
			mSearchingDelegate.setFilePathAndBackupOldViewState(getReaderViewActivity().getFilePath());
			mSearchingDelegate.show(true);
			mSearchingDelegate.getLayout().startAnimation(atv.getAnimationLoader().getUpInAnimation(atv));
		} else {
			if (textSelected.length() > SEARCH_KEY_MAX_LEN) {
				textSelected = textSelected.substring(0, SEARCH_KEY_MAX_LEN);
			}
			mSearchingDelegate.initAndStartSearch(atv, curPageView, textSelected, atv.getFilePath());
		}
		mIsSearchShowing = true;
	}

	/**
	 * The flag is cleared even when no delegate exists; the down-out animation starts before the
	 * panel is set to GONE and closed.
	 */
	private void hideSearch() {
		ReadingViewActivity atv = getReaderViewActivity();
		mIsSearchShowing = false;
		if (mSearchingDelegate != null) {
			mSearchingDelegate.getLayout().startAnimation(getReaderViewActivity().getAnimationLoader().getDownOutAnimation(atv));
			mSearchingDelegate.getLayout().setVisibility(View.GONE);
			mSearchingDelegate.close();
		}
	}

	/**
	 * Compares ids against the two zoom buttons, so initMenu must already have found them.
	 */
	@Override
	public boolean isOnClickZoomMenu(View view) {
		if (view == null)
			return false;
		int nId = view.getId();
		return nId == mBtnZoomIn.getId() || nId == mBtnZoomOut.getId();
	}

	// Get current font size from the history record, or the default one if there is none.
	private int getHistoryPointFontSize() {
		int fontSize;
		if (getReaderViewActivity().getHistoryRecord() == null) {
			fontSize = SettingsInfo.getInstance().getTXTSettings().getDefaultFontSize();
		} else {
			fontSize = (int) getReaderViewActivity().getHistoryRecord().lastReflowScale;
		}
		return fontSize;
	}

	/**
	 * Returns byte offset 0 when no history record exists.
	 */
	private long getHistoryPageNum() {
		long pageNum = 0;
		if (getReaderViewActivity().getHistoryRecord() != null) {
			pageNum = getReaderViewActivity().getHistoryRecord().lastPageNumber;
		}
		return pageNum;
	}

	/**
	 * Non-positive sizes and a missing record are ignored.
	 */
	public void setHistoryPointFontSize(int fontSize) {
		if (fontSize <= 0) {
			return;
		}
		if (getReaderViewActivity().getHistoryRecord() == null) {
			return;
		}
		getReaderViewActivity().getHistoryRecord().lastReflowScale = fontSize;
	}

	/**
	 * Returns false, leaving the tap unhandled and clearing the shared selection flag, when
	 * nothing is selected. A tap on empty space cancels the selection and hides the menu. A tap on
	 * selected text toggles the menu. Any other hit is a selection handle, which is activated so
	 * later onMove calls can drag it.
	 */
	@Override
	public boolean onDownClick(Point pt, SelectionCallback cb) {
		ContentSelector ctSelector = getPageViewShowing().getContentSelector();
		if (ctSelector == null || !ctSelector.haveSelected()) {
			ReadingViewGestureListener.mSelectContent = false;
			return false;
		}
		ContentSelector sel = ctSelector;
		HitStatus hitResult = sel.hitTest(pt, true);
		if (hitResult == HitStatus.eNothing) { // cancel
			sel.unSelect();
			if (cb != null) {
				cb.hideMenu();
			}
			invalidatePageShowing();
			return true;
		}
		if (hitResult == HitStatus.eContent) {
			invalidatePageShowing();
			reverseMenuShowingState(cb);
			return true;
		}
		if (sel.hitHandle(pt, true, true) == -1) {
			ReaderLog.e(tag, "program error , should be hit");
		}
		return true;
	}
	
	/**
	 * cb is dereferenced here, so it must be non-null. When the menu is shown, it is placed at the
	 * selection's bounding box if one can be computed.
	 */
	private void reverseMenuShowingState(SelectionCallback cb) {
		if (cb.isMenuShowing()) {
			cb.hideMenu();
		} else {
			cb.popupMenuOnTextSelected(true);
			ContentSelector ctSelector = getPageViewShowing().getContentSelector();
			if (ctSelector == null) {
				return;
			}

			Rect rect = new Rect();
			if (ctSelector.getBoundingBoxOfSelected(rect)) {
				cb.setMenuPosition(rect);
			}
		}
	}

	/**
	 * Any earlier selection is cleared first. If no text is under the point, the nothing-selected
	 * menu opens. Otherwise the shared selection flag is set, the text menu opens, and the
	 * selection's vertical band from top to bottom is shaded.
	 */
	@Override
	public void onLongPress(Point pt, SelectionCallback cb) {
		ContentSelector ctSelector = getPageViewShowing().getContentSelector();
		if (ctSelector == null)
			return;
		ContentSelector sel = ctSelector;
		sel.unSelect();
		setSelectionAnchorBmp(sel);
		if (!sel.hitTextRange(pt, true)) {
			invalidatePageShowing();
			if (cb.isMenuShowing()) {
				cb.hideMenu();
			}
			cb.popupMenuOnNothingSelected();
			return;
		}
		sel.setMagnifierVisible(false);
		ReadingViewGestureListener.mSelectContent = true;
		invalidatePageShowing();
		if (cb.isMenuShowing()) {
			cb.hideMenu();
		}
		cb.popupMenuOnTextSelected(true);
		Rect rect = new Rect();
		if (!sel.getBoundingBoxOfSelected(rect)) {
			return;
		}
		cb.shadeRect(rect.top, rect.bottom);
	}

	/**
	 * The anchor bitmap is decoded only once per selector; it is skipped when one is already set
	 * or the activity is gone.
	 */
	private void setSelectionAnchorBmp(ContentSelector sel) {
		if (sel.isAnchorBmpSet() || getReaderViewActivity() == null) {
			return;
		}
		Bitmap bmp = BitmapFactory.decodeResource(getReaderViewActivity().getResources(), R.drawable.select_text_anchor);
		sel.setSelectionAnchor(bmp);
	}

	/**
	 * Both the page view and the animation view are redrawn. postInvalidate queues the latter
	 * redraw instead of performing it at once.
	 */
	private void invalidatePageShowing() {
	    getPageViewShowing().invalidate();
        mPageDatas.getAnimationView().postInvalidate();
	}

	/**
	 * An active selection counts as an unfinished operation; handles in a bad state are only
	 * logged.
	 */
	@Override
	public boolean haveUnfinishedOperation() {
		ContentSelector ctSelector = getPageViewShowing().getContentSelector();
		if (ctSelector == null)
			return false;
		ContentSelector sel = ctSelector;
		if (sel.haveSelected() && !sel.isReadyForHitHandle()) {
			ReaderLog.e(tag, "selected but at least one handle is invalid");
		}
		return sel.haveSelected();
	}

	/**
	 * True while a selection handle is activated, which is the only state in which onMove does
	 * anything.
	 */
	@Override
	public boolean isWaitingMoveEvent() {
		ContentSelector ctSelector = getPageViewShowing().getContentSelector();
		if (ctSelector == null)
			return false;
		ContentSelector sel = ctSelector;
		if (sel.haveSelected() && !sel.isReadyForHitHandle()) {
			ReaderLog.e(tag, "selected but at least one handle is invalid");
		}
		return sel.getActivatedHandle() != ContentSelector.INVALID_HANDLER;
	}

	/**
	 * Moves the activated handle to the point and sets mSelectedRectDragged so that onMotionUp
	 * repositions the menu. With a null callback (search mode), it only redraws, without magnifier
	 * or menu changes.
	 */
	@Override
	public void onMove(Point pt, SelectionCallback cb) {
		if (!isWaitingMoveEvent()) {
			return;
		}
		ContentSelector ctSelector = getPageViewShowing().getContentSelector();
		ContentSelector sel = ctSelector;
		if (sel.getActivatedHandle() == ContentSelector.INVALID_HANDLER) {
			ReaderLog.e(tag, "invalid handle");
			return;
		}
		mSelectedRectDragged = true;
		sel.moveHandle(sel.getActivatedHandle(), pt, true);
		if (cb == null) {
			invalidatePageShowing();
			return;
		}
		sel.setMagnifierVisible(true);
		cb.hideMenu();
		invalidatePageShowing();
	}

	/**
	 * Always hides the magnifier. If no drag happened, it returns true and leaves the menu alone.
	 * After a drag it returns false for a null callback or a lost selection, hides a showing menu,
	 * or else pops the menu up at the selection's bounding box.
	 */
	@Override
	public boolean onMotionUp(MotionEvent e, SelectionCallback cb) {
		ContentSelector ctSelector = getPageViewShowing().getContentSelector();
		if (ctSelector == null) {
			return false;
		}
		ContentSelector sel = ctSelector;
		sel.setMagnifierVisible(false);
		invalidatePageShowing();
		if (!mSelectedRectDragged) {
			return true;
		}
		mSelectedRectDragged = false;
		if (cb == null) { // when in searching
			return false;
		}
		if (!sel.haveSelected()) {
			return false;
		}

		if (cb.isMenuShowing()) {
			cb.hideMenu();
			return true;
		}
		cb.popupMenuOnTextSelected(false);

		Rect rect = new Rect();
		if (!sel.getBoundingBoxOfSelected(rect)) {
			return false;
		}
		cb.setMenuPosition(rect);

		ReaderLog.e("TXTReadingViewHandler-onMotionUp","viewShowing.getFontSize()");
		return true;
	}

	/**
	 * Fills rcBox only when a selection exists; otherwise it returns false and leaves rcBox
	 * untouched.
	 */
	@Override
	public boolean getBoundingBoxOfInvolved(Rect rcBox) {
		ContentSelector ctSelector = getPageViewShowing().getContentSelector();
		if (ctSelector != null && ctSelector.haveSelected()) {
			return ctSelector.getBoundingBoxOfSelected(rcBox);
		}
		return false;
	}

	@Override
	public String getCurSelectedText() {
		ContentSelector ctSelector = getPageViewShowing().getContentSelector();
		if (ctSelector == null || !ctSelector.haveSelected()) {
			return null;
		}
		return ctSelector.getSelectedContent();
	}

	@Override
	public void unSelectContent() {
		ContentSelector ctSelector = getPageViewShowing().getContentSelector();
		if (ctSelector == null) {
			return;
		}
		ctSelector.unSelect();
	}

	/**
	 * Created on first request and then reused for the life of this handler.
	 */
	@Override
	public PageViewZoomOperator createZoomOperator() {
		if (mZoomOperator == null) {
			mZoomOperator = new TXTPageViewZoomOperator(this);
		}
		return mZoomOperator;
	}

	@Override
	public RelativeLayout getSelectorMenu() {
		return mSelectorLayout;
	}

	@Override
	public void onMenuItemClicked(int nMenuItemId, MenuParam param) {
		switch (nMenuItemId) {
		// After selecting everything, the magnifier is hidden and the text menu pops up, if a
		// callback was supplied.
		case 11: // select all
			String data;
			selectAll();
			ContentSelector ctSelector = getPageViewShowing().getContentSelector();
			if (ctSelector != null) {
				ctSelector.setMagnifierVisible(false);
			}
			invalidatePageShowing();

			if (param != null && param.callback != null) {
				param.callback.popupMenuOnTextSelected(false);
			}
			break;
		case 21: // copy
			data = getCurSelectedText();
			if (data != null)
				ClipboardUtil.setText(getReaderViewActivity(), data);
			break;

		// showSearch reads the current selection as the search key, so the selection must be
		// cleared only after it.
		case 24: // search
			showSearch();
			unSelectContent();
			break;
		default:
			break;
		}
	}

	/**
	 * The anchor bitmap is set before selecting, so the handles can be drawn.
	 */
	private boolean selectAll() {
		ContentSelector ctSelector = getPageViewShowing().getContentSelector();
		if (ctSelector == null) {
			return false;
		}
		ContentSelector sel = ctSelector;
		setSelectionAnchorBmp(sel);
		return sel.selectAll();
	}

	private void initializeSettingsInfo() {
		setHyphenLanguage(SettingsInfo.getInstance().getCommonSettings().getHyphen());
		setTxtSettingsInfo();
	}
	
	/**
	 * With no settings changes it only redraws. Changed comment or TXT flags are reset and trigger
	 * a new page division. The common and TXT settings that changed are then applied, and
	 * refreshView reflows from the same offset.
	 */
	public void processSettingsFinished(int resultCode, Intent data) {
		if(!SettingsInfo.getInstance().isChanges()){
            mPageDatas.getAnimationView().invalidate();
			return ;
		}
		if(ReaderDataEntry.getInstance().isCommentSettingsChanged() || ReaderDataEntry.getInstance().isTxtSettingsChanged()){
			ReaderDataEntry.getInstance().setCommentSettingsChanged(false);
			ReaderDataEntry.getInstance().setTxtSettingsChanged(false);
			dividePage(true);
		} 
		if( SettingsInfo.getInstance().getCommonSettings().isChanges() ){
			setCommonSettingsInfo();
		}
		if( SettingsInfo.getInstance().getTXTSettings().isChanges() ){
			setTxtSettingsInfo();
		}
		refreshView();
	}
	
	/**
	 * Copies the four margin settings onto the view; it does nothing if the view, the settings or
	 * the margin settings are missing.
	 */
	public void setViewMargin(PageView txtPageView){
		if( txtPageView == null || SettingsInfo.getInstance() == null || SettingsInfo.getInstance().getPageMarginSettings()== null ){
			return ;
		}
		int left  = SettingsInfo.getInstance().getPageMarginSettings().getLeft();
		int right = SettingsInfo.getInstance().getPageMarginSettings().getRight();
		int top   = SettingsInfo.getInstance().getPageMarginSettings().getTop();
		int bottom = SettingsInfo.getInstance().getPageMarginSettings().getBottom();
		txtPageView.setMargin(left, right, top, bottom);
	}
	
	public void setCommonSettingsInfo() {
		getReaderViewActivity().onThemeSettings();
		setHyphenLanguage(SettingsInfo.getInstance().getCommonSettings().getHyphen());
	}
	/**
	 * Line gap, paragraph spacing and blank-line strategy are pushed only if they changed;
	 * alignment and default font are always pushed.
	 */
	public void setTxtSettingsInfo() {
		setLineGap();
		setParaSpacing();
		setBlankLineStrategy();
		setAlignType();
		setDefaultFont();
	}
	@Override
	public boolean isTextSelectionSupported() {
		return true;
	}

	public ViewPagerScroll getViewPager() {
		return mViewPager;
	}

	/**
	 * Every page view is sized to mPageViewSize, shares the one reader, renderer and processor,
	 * and starts at the saved history offset. mVolume is null in pager mode.
	 */
	@Override
	public TXTPageView4Animation createPageView() {
		int w = mPageViewSize.width;
		int h = mPageViewSize.height;
		TXTPageView4Animation txtPageView = new TXTPageView4Animation(getReaderViewActivity(), mFileReader, mTextRenderWrapper, mProcessorWrapper, mVolume, w, h);
		txtPageView.setStartOffset(getReaderViewActivity().getHistoryRecord().lastPageNumber);
		txtPageView.setScaleType(ImageView.ScaleType.CENTER);
		setViewMargin(txtPageView);
		return txtPageView;
	}

	/**
	 * After the base drawing, the page is laid out from the saved history byte offset.
	 */
	@Override
	public void drawPageView( PageView pageView){
	    super.drawPageView(pageView);
		FileHistoryInfo historyRecord = getReaderViewActivity().getHistoryRecord();
		((TXTPageViewParent)pageView).drawPageByPos(historyRecord.lastPageNumber);
	}

	/**
	 * Acts only when the animation setting changed. It stops page tasks, tears down the old
	 * display, rebuilds the layout in the new mode and tells an open search about the new page
	 * view. If page data or the shown page is missing, it returns false and leaves the change flag
	 * set.
	 */
	@Override
	public boolean switchTurnPageAnimation() {
		if(SettingsInfo.getInstance().isTurnPageAnimationChanged()){
			getReaderViewActivity().destorymZoomTouchResponser();
			if(mPageDatas == null){
				return false;
			}
			PageView txtPageView = (PageView) getPageViewShowing();
	        if( txtPageView == null ) {
	        	return false;
	        }
	        destoryAllData();
	        initLayout();
			if(mSearchingDelegate != null && mIsSearchShowing) {
				mSearchingDelegate.onConfigChanged(getReaderViewActivity(), getPageViewShowing());
			}
			SettingsInfo.getInstance().setTurnPageAnimationChanged(false);
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Removes all children and hides the container.
	 */
	private void destoryViews( ViewGroup view){
		if(view==null){
			return ;
		}
		view.removeAllViews();
	    view.setVisibility(View.GONE);
	}
	
	/**
	 * Page tasks are stopped before the pager recycles its data, and the activity's content-layout
	 * references are cleared.
	 */
	private void destoryAllData(){
		if( mVolumeContent!=null ){
			destoryViews(mVolumeContent);
			if( mPageDatas!=null ){
				mPageDatas.stopTasks();
			}
			getReaderViewActivity().setmPageDatas(null);
		}
		if(mViewPager!=null){
			if( mPageDatas!=null ){
				mPageDatas.stopTasks();
			}
			mViewPager.recyleData();
			destoryViews(mViewPager);
		}
		getReaderViewActivity().setCurrentContentLayout(null);
		getReaderViewActivity().setNextContentLayout(null);
	}
	
	/**
	 * Returns false; in this handler page turns go through mPageDatas in flipScreen.
	 */
	@Override
	public boolean doPrevPage() {
		return false;
	}

	@Override
	public boolean doNextPage() {
		return false;
	}

	@Override
	public PageView getCurrentPageView() {
		return null;
	}

	@Override
	public PageView getNextPageView() {
		return null;
	}

	/**
	 * Closes the text file and destroys the native renderer; onDestroy itself does not touch
	 * either.
	 */
	@Override
	public void onDestoryWrapper() {
		if( mFileReader!=null ){
			mFileReader.closeFile();
		}
		if( mTextRenderWrapper!=null ) {
			mTextRenderWrapper.Destroy();
		}
	}

	/**
	 * Returns false for an empty face or path; otherwise returns the negation of
	 * RegisterFontFaceName's result.
	 */
	private boolean registerFontIntoKit(String fontFace, String fontFullPath) {
	    CEBXFileWrapper fileWrapper = new CEBXFileWrapper();
		if (fontFullPath == null || fontFullPath.length() == 0 || fontFace == null || fontFace.length() == 0) {
			return false;
		}
		
		return !fileWrapper.RegisterFontFaceName(fontFace, fontFullPath);
	}

	@Override
	protected void doSecurityOpenDoc(String pwd) {
	}
    
	/**
	 * Sets both division flags and saves the position to the in-memory record. It then starts
	 * PreparePageInfoHandler on the page box (screen minus margins), the history font size and the
	 * screen density. setCurrentPosition is passed through unchanged.
	 */
	@Override
    public void dividePage(boolean setCurrentPosition) {
	    isPreparePageInfoing = true;
		doPreparePageInfo = true;
        mTopPercent.setText(getStringRes(R.string.divide_doing));
        saveHistory(false); //先保存下进度，之后  加载完之后，跳到指定位置
        DisplayMetrics dm = new DisplayMetrics();
        dm = getReaderViewActivity().getApplicationContext().getResources().getDisplayMetrics();
        // The tip handler must exist before division starts, because timeTips and showProgress
        // post to it without a null check.
        createTimeTipsHandler();
        PreparePageInfoHandler controller = PreparePageInfoHandler.getInstance(FileTypeRecognizer.TYPE_TXT);
        controller.setUpdater(this);
        controller.txtPreparePageInfo(getReaderViewActivity().getFilePath(), getPageBoxWidth(),
                getPageBoxHeight(), getHistoryPointFontSize(), dm.density,setCurrentPosition);
        // The small spinner is hidden, and progressBar is pointed back at the big bar, which
        // updateProgress fills.
        progressBar = (ProgressBar) getReaderViewActivity().findViewById(R.id.txt_dividepage_rating_little_bar);
	    progressBar.setVisibility(View.GONE);
	    progressBar = (ProgressBar) getReaderViewActivity().findViewById(R.id.txt_dividepage_rating_big_bar);
	    updateDivideTipsView(View.GONE);
	}
	
    /**
     * Created only once. A Handler built with no arguments binds to the calling thread's Looper,
     * so timeTips and showProgress can post from any thread and the view updates still run here.
     */
    private void createTimeTipsHandler() {
        if( timeTipsHandler == null ){
            timeTipsHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if( msg.what == MESG_TIMER){  //时间到
                        hideTips();
                        return;
                    }else if( msg.what == MESG_SHOW_PROGRESS ){ //显示菊花
                        if( isPreparePageInfoing ){
                            progressBar = (ProgressBar) getReaderViewActivity().findViewById(R.id.txt_dividepage_rating_little_bar);
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        return;
                    }
                    // Any other code is a minute estimate. The small spinner is hidden, the tip
                    // text is shown, and a 10-second timer is started to hide it again.
                    progressBar = (ProgressBar) getReaderViewActivity().findViewById(R.id.txt_dividepage_rating_little_bar);
                    progressBar.setVisibility(View.GONE);
                    progressBar = (ProgressBar) getReaderViewActivity().findViewById(R.id.txt_dividepage_rating_big_bar);
                    timeTipsDialog(msg.what);
                    startTimer(10000);
                }
            };    
        }
      
    }
    
    /**
     * Screen width minus left and right margins; for example, 1080 - (40 + 40) = 1000.
     */
    private int getPageBoxWidth(){
        int left = getPageViewShowing().getLeftMargin();
        int right = getPageViewShowing().getRightMargin();
        return mPageViewSize.width  - (left+right);
    }
    
    /**
     * Screen height minus top and bottom margins, in the same way as the width.
     */
    private int getPageBoxHeight(){
        int top = getPageViewShowing().getTopMargin();
        int bottom = getPageViewShowing().getBottomMargin();
        return mPageViewSize.height - (top+bottom);
    }

	@Override
    public void updatePageNums( int totalNum ) {
    	isPreparePageInfoing = false;
    	progressBar = (ProgressBar) getReaderViewActivity().findViewById(R.id.txt_dividepage_rating_little_bar);
	    progressBar.setVisibility(View.GONE);
		this.totalNum = totalNum;
		lastPageNumber = getCurPageNo();
	    mTopPercent.setText(lastPageNumber+"/"+totalNum);
	    if(mGotoView != null) mGotoView.onParseFinshed(getCurPageNo());
        if (mPageDatas != null){
        	/*这里需要考虑，是否需要 刷新当前页面*/
        	mPageDatas.refreshPages();
        }
	}

	@Override
	public void updateProgress(int parsePosition, int fileSize) {
	    if(mGotoView != null && isPreparePageInfoing) mGotoView.onUpdateProgress(parsePosition, fileSize);
		int progress = (int) ((float) parsePosition / (float) fileSize * 10000);
		progressBar.setProgress(progress);
	}

	
	@Override
    public int getCurPageNo() {
        if( isPreparePageInfoing ){
            return 1;
        }
		long pageNum = totalNum;
        long curPosition = getPageViewShowing().getStartOffset();
        long curPageNum = PreparePageInfoHandler.getInstance(FileTypeRecognizer.TYPE_TXT).getCurPageNum((int)curPosition);
        return (int)curPageNum;
    }
	
    @Override
    public String getReadingProgress(CxFlowRenderResult result) {
        long startOffset = ((TxtRenderResult) result).mStartOffset;
        if( !doPreparePageInfo ){ //未分页
            return getReflowPercentStr(startOffset)+"%";
        }
        if( isPreparePageInfoing ){ //正在分页
            return getReaderViewActivity().getResources().getString(R.string.divide_doing)+"";
        }
        long pageNum = totalNum;
        long curPageNum = PreparePageInfoHandler.getInstance(FileTypeRecognizer.TYPE_TXT).getCurPageNum((int)startOffset);
        return curPageNum + "/" + totalNum;
    }

    @Override
    public String getChapterName(CxFlowRenderResult result) {
        long startOffset = ((TxtRenderResult) result).mStartOffset;
        return getChapter(startOffset, false);
       
    }

    @Override
    public int getTotalPageNum() {
        return (int)totalNum;
    }

    /**
     * The handler is created lazily in createTimeTipsHandler; startTimer replaces timer and
     * timerTask each time a tip is shown.
     */
    private Handler timeTipsHandler = null;
    private Timer timer = null;
    private DivideTimerTask timerTask = null;
    
    /*发送标志位*/
    @Override
    public void timeTips( int minus ){
        timeTipsHandler.sendEmptyMessage(minus);
    }
    
    /*发送标志位*/
    @Override
    public void showProgress( long totalTime ){
        timeTipsHandler.sendEmptyMessage(MESG_SHOW_PROGRESS);
    }
    
    /* 分页时间提示 */
    private void timeTipsDialog( int minus ) {
        if(isPreparePageInfoing){ 
            updateDivideTipsView(View.VISIBLE);
            String originalTips = getStringRes(R.string.divide_doing);
            String addedStr = StringUtil.replace(getStringRes(R.string.divide_time), '%', Integer.toString(minus));
            String tips = originalTips + addedStr;
            divideTips.setText(tips);
        }
    }
      
    /* 隐藏提示框 */
    private void hideTips() {
        updateDivideTipsView(View.GONE);
        if(isPreparePageInfoing){
            progressBar = (ProgressBar) getReaderViewActivity().findViewById(R.id.txt_dividepage_rating_little_bar);
            progressBar.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Stops the shared handler and clears both flags. From then on progress text falls back to
     * percentages, the tips and spinner are hidden, and the page data is told division was
     * cancelled.
     */
    private void cancleDividePage() {
        PreparePageInfoHandler.getInstance(FileTypeRecognizer.TYPE_TXT).stop();
        doPreparePageInfo = false;
        isPreparePageInfoing = false;
        mTopPercent.setText(getTopPercent());
        updateDivideTipsView(View.GONE);
        progressBar = (ProgressBar) getReaderViewActivity().findViewById(R.id.txt_dividepage_rating_little_bar);
	    progressBar.setVisibility(View.GONE);
        mPageDatas.onCancleDividePage();
    }
	
    /**
     * Changes visibility only when it differs from the requested value.
     */
    private void updateDivideTipsView( int type ) {
        if ( divideTipsContainer.getVisibility() != type)
            divideTipsContainer.setVisibility(type);
    }
    
	/**
	 * Both flags start true, so before the first division ends getCurPageNo returns 1 and the
	 * prompt bar shows the dividing text instead of a percentage.
	 */
	private boolean isPreparePageInfoing = true;  //是否正在分页
	private boolean doPreparePageInfo = true;  //是否选择分页
	
    /**
     * Any earlier timer is cancelled first, so only the latest tip timeout is pending; the task
     * runs once after the given milliseconds.
     */
    private void startTimer( int time ){
        if( timer != null )
            timer.cancel();
        timer = new Timer();
        timerTask = new DivideTimerTask();
        timer.schedule(timerTask, time);
    }
    
    /**
     * Runs on the Timer's own thread, so it only posts MESG_TIMER and lets the handler hide the
     * tip.
     */
    class DivideTimerTask extends TimerTask {
        @Override
        public void run() {
            timeTipsHandler.sendEmptyMessage(MESG_TIMER);
        }
    }
    
    /* 分页失败实现的内容 */
    @Override
    public void onDivideFalied() {
    	cancleDividePage();
    	if( mGotoView != null) {
            mGotoView.onDivideFailed();
        }
    }
    
    private String getStringRes(int resId) {
        return (String)getReaderViewActivity().getText(resId);
    }
    
    /**
     * The non-cancelable dialog blocks input while openFile runs in doInBackground. onPostExecute
     * then either reports failure and finishes the activity, or loads the catalog and builds the
     * layout on the UI thread.
     */
    private class OpenTxtFileTask extends AsyncTask<String, Void, Integer>{

    	@Override
    	protected void onPreExecute() {
    		mProgressDialog = new ProgressDialog(getReaderViewActivity());
            mProgressDialog.setIcon(android.R.drawable.ic_popup_sync);
            mProgressDialog.setMessage(getReaderViewActivity().getString(
            		R.string.prompt_open_book));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
    		super.onPreExecute();
    	}
    	
    	@Override
    	protected Integer doInBackground(String... params) {
    		waitReadingDataSaving();
			// A result of -1 signals failure to onPostExecute; 0 means the file and renderer are
			// ready.
			if (!openFile()) { // no things to do with catalog if openFile failed
				return -1;
			} else {
				memoryPrepared();
				return 0;
			}
    	}
    	
    	@Override
    	protected void onPostExecute(Integer result) {
    		super.onPostExecute(result);
			BookInfoMgr bookMgr = ReaderDataEntry.getInstance().getBookInfoMgr();
			FileInfo bookInfo = null;
			ReadingViewActivity readerViewActivity = getReaderViewActivity();
			if (bookMgr != null) {
				bookInfo= bookMgr.getBookInfo(readerViewActivity.getFilePath());
			}
			if (bookInfo == null) {
				bookInfo = new FileInfo(getReaderViewActivity().getFilePath());
				bookInfo.setTitle(getFileTitle());
			}
			// Failure shows a toast, closes the dialog and ends the activity, so initLayout never
			// runs.
			if (result == -1) {
				Toast.makeText(readerViewActivity, R.string.error_openfile, Toast.LENGTH_LONG).show();
				mProgressDialog.dismiss();
				readerViewActivity.finish(); // when open file failed by default, quit directly
			} else {

				// The catalog is started before initLayout; its loading finishes later through
				// showAfterLoading.
				loadCatalog();// 在底层数据准备好之后 再做其它处理
				initLayout();

			}
    	}
    }
}
