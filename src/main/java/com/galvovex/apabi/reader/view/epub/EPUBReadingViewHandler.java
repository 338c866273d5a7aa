/*
 * Runs the EPUB reading screen, from opening the book to paging, selection, search and settings.
 * initialize inflates the layout and waits for the first layout pass to measure the view. It then
 * starts OpenEPUBFileTask, which loads the history record, opens the document in the background
 * (plain, voucher-based DRM or password route) and pushes the saved style settings into the
 * document wrapper. On success, initLayout builds either a view pager or a volume view around a
 * PageDatasDeal, and most later actions reach the current page through getPageViewShowing.
 * Background pagination by PreparePageInfoHandler reports back through updatePageNums and
 * updateProgress; until then totalNum is unset and page numbers show a "dividing" text.
 */
package com.galvovex.apabi.reader.view.epub;

import android.app.Activity;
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
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.apabi.domain.BookInfoMgr;
import com.galvovex.apabi.domain.BookmarkRecord;
import com.galvovex.apabi.domain.FileTypeRecognizer;
import com.galvovex.apabi.domain.FloatPoint;
import com.galvovex.apabi.domain.Size;
import com.galvovex.apabi.domain.doc.CatalogTreeNode;
import com.galvovex.apabi.domain.doc.DocPositionInfo;
import com.galvovex.apabi.domain.doc.GotoDestination;
import com.galvovex.apabi.domain.doc.cebx.KernelCalls;
import com.galvovex.apabi.domain.doc.epub.EPUBBookmarkRecord;
import com.galvovex.apabi.domain.doc.epub.EPUBCatalogOperator;
import com.galvovex.apabi.domain.doc.epub.EPUBDocInfoParser;
import com.galvovex.apabi.domain.doc.info.FileHistoryInfo;
import com.galvovex.apabi.domain.doc.info.FileInfo;
import com.galvovex.apabi.domain.settings.SettingsBaseInfo;
import com.galvovex.apabi.domain.settings.SettingsInfo;
import com.galvovex.apabi.juscenter.JusCenter;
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
import com.galvovex.apabi.reader.view.catalog.CatalogActivity;
import com.galvovex.apabi.reader.view.common.MenuParam;
import com.galvovex.apabi.reader.view.epub.bookmark.BookmarkProcessor;
import com.galvovex.apabi.reader.view.epub.readingdata.EPUBTextSelector;
import com.galvovex.apabi.reader.view.epub.search.EPUBBookContentReflowSearchDelegate;
import com.galvovex.apabi.reader.view.gotopage.GotoView;
import com.galvovex.apabi.reader.view.gotopage.GotoViewCaller;
import com.galvovex.apabi.reader.view.render.PageDatasDeal;
import com.galvovex.apabi.reader.view.touchprocessing.PageViewZoomOperator;
import com.galvovex.apabi.reader.view.touchprocessing.ReflowPageZoomOperator;
import com.galvovex.apabi.reader.view.viewpage.PagerAdapter;
import com.galvovex.apabi.reader.view.viewpage.ViewPagerScroll;
import com.galvovex.apabi.reader.view.volume.VolumeView;
import com.galvovex.apabi.util.ClipboardUtil;
import com.galvovex.apabi.util.FileUtil;
import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.cebxkit.CxFlowRenderResult;
import com.galvovex.commondef.CommonReflowPosition;
import com.galvovex.commondef.EncryptMethod;
import com.galvovex.epubkit.EPUBAPIWrapper;
import com.galvovex.epubkit.EPUBDocWrapper;
import com.galvovex.epubkit.EPUBOutlineWrapper;
import com.galvovex.epubkit.EbARGBColor;
import com.galvovex.epubkit.EbFontCharsets;
import com.galvovex.epubkit.EbParagraphStyle;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Implements DividePageTask.DividePageUpdater so the shared pagination handler can push page
 * counts and progress back into this handler once dividePage has registered it with setUpdater.
 */
public class EPUBReadingViewHandler extends ReadingViewHandler implements
		DividePageTask.DividePageUpdater {
	/**
	 * Button counts per menu row; updateSizeOfMenu divides the screen width by these to size each
	 * button.
	 */
	private static final int MENU_FIRST_ROW_NUM = 4;
	private static final int MENU_SECOND_ROW_NUM = 4;
	private static final String tag = "EPUBReadingHandle";
	/**
	 * Negative results of OpenEPUBFileTask.doInBackground, where 0 means the book opened;
	 * onPostExecute branches on them to choose between a password prompt, an error toast or
	 * building the layout.
	 */
	private final int OPEN_DOC_FAILED = -1;
	private final int OPEN_SECURITY_DOC_FAILED = -2;
	private GotoView mGotoView = null;
	private boolean mIsGotoPageDlgShowing = false;
	// 驱动相关
	EPUBAPIWrapper mInitializer = null;
	/**
	 * Opened document; null means no book is open, which isBookOpenedSuccessfully reports directly
	 * and which several menu actions check before use.
	 */
	private EPUBDocWrapper mDocWrapper = null;
	private EPUBBookContentReflowSearchDelegate mSearcher = null;
	private boolean mIsSearchShowing = false;
	// 界面布局相关
	private RelativeLayout mViewLayout = null;
	private ViewPagerScroll mViewPager = null;
	private LinearLayout mVolumeContent = null;

	/**
	 * Becomes true at the end of either branch of initLayout; isLayoutReady returns it, so
	 * getReadingMenu and updatePromptBar return null until the pager or volume view exists.
	 */
	private boolean mInitLayout = false;
	/**
	 * Set from IsInitialized after the kit Init call; onDestoryWrapper only closes and destroys
	 * kit objects while this is true, then clears it.
	 */
	private boolean mIsInited = false;
	private PageViewZoomOperator mZoomOperator = null;
	// 基本信息
	private String mFileTitle = null;
	/**
	 * Read only by setResultAndFinish: values above 1000 become the activity result, anything else
	 * (including the initial 0) is replaced by 2500.
	 */
	private int mLastErrorCode = 0;// 记录最后一次的错误码，供设置返回值之用。
	private FileInfo mBookInfo = null;
	/**
	 * Set by initHistoryRecord: false when the database already holds a history record for this
	 * file path, true when a fresh record was created.
	 */
	private boolean mIsNewFile = true;
	/**
	 * First filled with the measured layout size just before the open task starts, then
	 * overwritten with display metrics in initLayout; page views and dividePage both size pages
	 * from it.
	 */
	private Size mPageViewSize = new Size();
	/**
	 * Only set on the voucher route of doOpenDoc; when it reports DRM protection, onDestoryWrapper
	 * closes the book through KernelCalls instead of through mInitializer.
	 */
	private KernelCalls.DRMDocAssistant mDRMAssistant = null;
	// 上次文档设置
	private int mIndentType;
	private int mAlignType;
	private int mParaSpacingType;
	private int mLineGapType;
	// 选择工具相关
	private EPUBTextSelector textSelector = null;
	/**
	 * Starts true because the page count is unknown until the first updatePageNums call; while
	 * true, page labels show a dividing message and GotoView is told parsing is still running.
	 */
	private boolean isPreparePageInfoing = true;
	/**
	 * Set when a password reopen fails, so doInBackground can return OPEN_SECURITY_DOC_FAILED
	 * instead of the generic failure code.
	 */
	private boolean securityOpenFailed = false;
	/**
	 * Password handed in by doSecurityOpenDoc; used for the password reopen and also passed to the
	 * pagination handler in dividePage.
	 */
	protected String pwd = null;
	/* 界面布局相关 */
	private RelativeLayout mMenuLayout;
	private Button mBtnZoomIn;
	private Button mBtnZoomOut;
	private Button mBtnBookMark;
	private Button mBtnCatalog;
	private Button mBtnGotoPage;
	private Button mBtnSearch;
	private Button mBtnTheme;
	private Button mBtnSet;
	private RelativeLayout mPercentAndTime;
	private TextView mTopPercent;
	private TextView mTopTime;
	private TextView mTopBookName;
	private RelativeLayout mSelectorLayout;
	private VolumeView mVolume;

	/**
	 * Total page count from the last updatePageNums; it is the divisor when a goto page number is
	 * turned into a document percentage.
	 */
	private long totalNum;

	// 布局完成后取得视图尺寸并开始打开文档
	private ViewTreeObserver.OnGlobalLayoutListener mLayoutListenerForInit = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			// Unregisters first so later layout passes, including those caused by building the
			// reading views, do not start a second open task.
			mViewLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			mPageViewSize.width = mViewLayout.getWidth();
			mPageViewSize.height = mViewLayout.getHeight();
			OpenEPUBFileTask task = new OpenEPUBFileTask();
			task.execute();
		}
	};

	public EPUBReadingViewHandler() {
		super();
	}

	@Override
	public void initialize() {
		mLineGapType = SettingsInfo.getInstance()
				.getEPUBSettings().getLineSpaceType();
		mParaSpacingType = SettingsInfo.getInstance()
				.getEPUBSettings().getParagraphSpaceType();
		initParentLayout();
		mViewLayout.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListenerForInit);
		// Both values are used by initLayout, which subtracts the status bar height from the page
		// height on older systems.
		isLowVersion4 = checkIsLowVersion4(getReaderViewActivity());
		statebarHeight = getBarHeight(getReaderViewActivity());
	}

	/***
	 * 初始化驱动 如果重复调用,直接返回结果
	 * 
	 * @return boolean
	 */
	private boolean initEPUBDocWrapper() {
		mInitializer = new EPUBAPIWrapper();
		if (!mIsInited) {
			String ResDir = getResDir();
			String WorkingDir = JusCenter.getWorkingDir();
			String DRMWorkingDir = JusCenter.getDRMWorkingDir();
			mInitializer.Init(ResDir, WorkingDir, DRMWorkingDir);
			mIsInited = mInitializer.IsInitialized();
			return mIsInited;
		} else {
			return true;
		}
	}

	private String getResDir() {
		return ReaderDataEntry.getInstance().getApabiReaderRoot();
	}

	/**
	 * Runs on the background thread of OpenEPUBFileTask. When isSecurityLocal is set (by an
	 * earlier doOpenDoc), it reopens with the password through the mInitializer created by that
	 * earlier attempt; otherwise it initializes the kit and opens normally. Book info and style
	 * settings are applied only after a successful open.
	 */
	private boolean initEPUBReaderData() {
		if (isSecurityLocal) {
			if (!this.openSecurityDoc(pwd)) {
				securityOpenFailed = true;
				return false;
			}
		} else {
			// 初始化驱动
			initEPUBDocWrapper();
			if (!mIsInited) {
				return false;
			}

			// 打开EPUB文档，创建文档对象
			if (!openDoc()) {
				return false;
			}
		}
		// 更新文档信息
		ReadingViewActivity readerViewActivity = getReaderViewActivity();
		extractBookInfo(readerViewActivity.getFilePath());
		// 更新设置信息: 文档更新的配置项一定要放在更新文档信息之后。
		initializeSettingsInfo(mIsNewFile);
		return true;
	}

	/**
	 * Loads the record stored under the file path, or starts an empty one, and stores it on the
	 * activity; the activity's copy is returned so later reads and saveHistory all work on one
	 * object.
	 */
	private FileHistoryInfo initHistoryRecord() {
		ReadingViewActivity readerViewActivity = getReaderViewActivity();
		final FileHistoryInfo fileHistoryInfo;
		if (DataBase.getInstance().isExistHistoryRecord(
				readerViewActivity.getFilePath())) {
			fileHistoryInfo = DataBase.getInstance().getHistoryRecord(
					readerViewActivity.getFilePath());
			mIsNewFile = false;
		} else {
			fileHistoryInfo = new FileHistoryInfo();
			mIsNewFile = true;
		}
		readerViewActivity.setHistoryRecord(fileHistoryInfo);
		return readerViewActivity.getHistoryRecord();
	}

	/***
	 * 打开文档,如果文档已经被打开,直接返回结果
	 * 
	 * @return boolean
	 */
	private boolean openDoc() {
		if (mDocWrapper != null) {
			return true;
		}

		try {
			return doOpenDoc();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Password open; success is judged only by whether the kit returned a wrapper.
	 */
	private boolean openSecurityDoc(String pwd) {
		String filePath = getReaderViewActivity().getFilePath();
		mDocWrapper = mInitializer.OpenDoc(filePath, pwd);
		return mDocWrapper != null;
	}

	/**
	 * 表示是否DRM 保护的文档
	 * @param voucherFilePath 认证文档路径
	 * @return true为是 ,否则为false
	 */
	private boolean isDRMProtected(String voucherFilePath) {
		if(voucherFilePath == null) {
			return false;
		}
		File f = new File(voucherFilePath);
		return f.exists();
	}
	/**
	 * 带加密和DRM的打开方式
	 * @return
	 */
	private boolean doOpenDoc() {
		String filePath = getReaderViewActivity().getFilePath();
		if (mDocWrapper != null) {
			return true;
		}
		mDocWrapper = mInitializer.OpenDoc(filePath);
		// 获得加密类型，对需要认证的文档按认证方式重新打开
		EncryptMethod encryptMethod = mInitializer.getEncryptMethod();
		switch (encryptMethod.getType()) {
		case 2:
			mInitializer.CloseDoc(mDocWrapper);
			mDocWrapper = null;
			String voucherPath = JusCenter.getVoucherPathByContentPath(filePath);
			ReaderLog.t(tag, "voucherPath = ", voucherPath);
			ReaderLog.i(tag, "getVoucherPathByContentPath");
			if(isDRMProtected(voucherPath)) {
				String deviceId = ReaderDataEntry.getInstance().getDeviceId();
				// Makes sure a device id is stored before the voucher-based open is attempted.
				if(deviceId == null) {
					//默认通过手机来获取ID
					ReaderDataEntry.getInstance().setDeviceId(getContext());
				}
				mDRMAssistant = KernelCalls.openEPUBDoc(filePath,voucherPath);
				// mDocWrapper was nulled above, so when the helper does not yield an
				// EPUBDocWrapper the else branch returns false.
				if(mDRMAssistant.docWrapper instanceof EPUBDocWrapper) {
					ReaderLog.i(tag, "mDRMAssistant.docWrapper instanceof EPUBDocWrapper");
					mDocWrapper = (EPUBDocWrapper)mDRMAssistant.docWrapper;
					return true;
				}else {
					ReaderLog.e(tag, "mDRMAssiant.docWrapper not instanceof EPUBDocWrapper");
					return mDocWrapper != null;
				}
			}else {
				isSecurityLocal = true;
				return false;
			}
		case 3:
			isSecurityLocal = true;
			return true;
		default:
			break;
		}
		return mDocWrapper != null;
	}

	/***
	 * 取得书名: 1. 如果书名为空,返回空字符串,否则返回mFileTitle; 2.
	 * 如果mFileTitle为空重新打开文档: 2.1. 如果文档打开成功,返回书名; 2.2. 如果文档打开失败,返回空字符串.
	 * 
	 * @return String
	 */
	@Override
	public String getFileTitle() {
		if (mFileTitle != null && mFileTitle.length() != 0) {
			return mFileTitle;
		}

		extractBookInfo(getReaderViewActivity().getFilePath());
		return mFileTitle == null ? "" : mFileTitle;
	}

	/**
	 * 获取书籍详细信息
	 */
	private void extractBookInfo(String filePath) {
		BookInfoMgr bookInfoMgr = ReaderDataEntry.getInstance()
				.getBookInfoMgr();
		if (bookInfoMgr != null) {
			mBookInfo = bookInfoMgr.getBookInfo(filePath);
			if (mBookInfo != null) {
				mFileTitle = mBookInfo.getTitle();
				return;
			}
		}

		EPUBDocInfoParser docInfoGetter = new EPUBDocInfoParser();
		String WorkingDir = JusCenter.getWorkingDir();
		String DRMWorkingDir = JusCenter.getDRMWorkingDir();
		String ResDir = getResDir();
		if (!docInfoGetter.open(filePath, WorkingDir, ResDir, DRMWorkingDir)) {
			mFileTitle = FileUtil.getFileNameByPath(filePath);
			docInfoGetter.close();
			return;
		}
		docInfoGetter
				.setBookinfoCacheDir(ReaderDataEntry.getInstance()
						.getApabiReaderCacheRoot());
		mBookInfo = docInfoGetter.getBookInfo();
		docInfoGetter.close();

		if (mBookInfo == null) {
			mFileTitle = FileUtil.getFileNameByPath(filePath);
		} else {
			mFileTitle = mBookInfo.getTitle();
		}
	}

	/*****
	 * 初始化布局
	 * 
	 * @return RelativeLayout
	 */
	private RelativeLayout initParentLayout() {
		ReadingViewActivity readerViewActivity = getReaderViewActivity();
		/*
		 * 设置视图布局
		 */
		// 内容元素
		mViewLayout = (RelativeLayout) LayoutInflater.from(readerViewActivity)
				.inflate(R.layout.view_epub_reflow, null);
		readerViewActivity.setContentView(mViewLayout);
		return mViewLayout;
	}

	/**
	 * Builds the reading surface after a successful open, and again from switchTurnPageAnimation
	 * after a teardown. Pages are sized from display metrics rather than the measured layout. Any
	 * earlier PageDatasDeal is recycled, and the page-animation setting picks one of two branches:
	 * the view pager, or the volume view hosted in mVolumeContent. Both branches register the page
	 * data with the activity and apply the theme background.
	 */
	private boolean initLayout() {
		if (mViewLayout == null) {
			initParentLayout();
		}
		ReadingViewActivity readerViewActivity = getReaderViewActivity();

		initMenu();

		initViewComponents();

		mVolumeContent = (LinearLayout) readerViewActivity
				.findViewById(R.id.volume_content);
		mViewPager = (ViewPagerScroll) readerViewActivity
				.findViewById(R.id.pager);
		mViewPager.createCoordinateTrans(SettingsInfo.getInstance()
				.getCommonSettings().getSlideEvent().getSlideVertical());
		DisplayMetrics metrics = new DisplayMetrics();
		DisplayMetrics dm = readerViewActivity.getApplicationContext()
				.getResources().getDisplayMetrics();
		int w = dm.widthPixels;
		int h = dm.heightPixels;
		// 低版本系统中需减去状态栏高度
		if(isLowVersion4) {
			h -=statebarHeight;
		}
		mPageViewSize.width = w;
		mPageViewSize.height = h;
		// Clears the activity's references before the old page data is recycled, so the activity
		// does not keep using released pages.
		readerViewActivity.setmPageDatas(null);
		readerViewActivity.setVolumeView(null);

		if (mPageDatas != null) {
			mPageDatas.recyclePageDatas();
			mPageDatas = null;
		}
		mPageDatas = new PageDatasDeal(this, w, h);

		if (SettingsInfo.getInstance().getCommonSettings().getPageAnimation() != SettingsBaseInfo.ANIMATION_VOLUME) {
			mViewPager.setVisibility(View.VISIBLE);
			mVolumeContent.setVisibility(View.GONE);
			mPageDatas.setViewPager(mViewPager);
			PagerAdapter adapter = new ViewPagerEPUBAdapter(
					readerViewActivity);
			mViewPager.setFileOpenType(FileTypeRecognizer.TYPE_REFLOW);
			mViewPager.setFileType(FileTypeRecognizer.TYPE_EPUB);
			mViewPager.setAdapter(adapter);
			mViewPager.setCurrentItem(0);
			mViewPager.setPageDatas(mPageDatas);
			mViewPager.setDeriction(2);

			// The page data is initialised only after the pager, adapter and page data are linked,
			// and the pager's bitmaps are fetched after that.
			mPageDatas.init(true, FileTypeRecognizer.TYPE_EPUB);
			mViewPager.setPageBitmaps();
			
			mInitLayout = true;
			readerViewActivity.setContentViewPager(mViewPager);
			readerViewActivity.setmPageDatas(mPageDatas);
			readerViewActivity.switchThemeBackground();
			return true;
		} else {
			mVolumeContent.setVisibility(View.VISIBLE);
			mViewPager.setVisibility(View.GONE);
			mVolume = new VolumeView(readerViewActivity, w, h,
					2);
			mPageDatas.setVolumeView(mVolume);
			mPageDatas.init(true, FileTypeRecognizer.TYPE_EPUB);
			mVolume.setPageDatasDeal(mPageDatas);
			// The volume view is given the current and next page data right after init, so the
			// first two pages are ready before it is added to the layout.
			mVolume.setBitmaps(mPageDatas.mCurPageData, mPageDatas.mNextPageData);
			mVolumeContent.addView(mVolume);
			mInitLayout = true;
			readerViewActivity.setmPageDatas(mPageDatas);
			readerViewActivity.setVolumeView(mVolume);
			readerViewActivity.switchThemeBackground();
			return true;
		}
		
	}

	private void initViewComponents() {
		mPercentAndTime = (RelativeLayout) mViewLayout
				.findViewById(R.id.reflow_top_percent_and_time_layout);
		mTopPercent = (TextView) mViewLayout
				.findViewById(R.id.reflow_top_percent);
		mTopTime = (TextView) mViewLayout.findViewById(R.id.reflow_top_time);
		mTopBookName = (TextView) mViewLayout
				.findViewById(R.id.reflow_top_book_name);
		mSelectorLayout = (RelativeLayout) mViewLayout.findViewById(R.id.layout_epub_view_text_selector_pop_menu);
	}

	public void initMenu() {
		mMenuLayout = (RelativeLayout) getReaderViewActivity().findViewById(
				R.id.parent_tableLayout_menu);
		mMenuLayout.setVisibility(View.GONE);

		mBtnZoomIn = findBtnAndSetClickListener(R.id.btn_zoom_in);
		mBtnZoomOut = findBtnAndSetClickListener(R.id.btn_zoom_out);
		mBtnGotoPage = findBtnAndSetClickListener(R.id.btn_goto_page);
		mBtnCatalog = findBtnAndSetClickListener(R.id.btn_catalog);
		mBtnBookMark = findBtnAndSetClickListener(R.id.btn_bookmark);
		mBtnTheme = findBtnAndSetClickListener(R.id.btn_reflow_theme);
		mBtnSearch = findBtnAndSetClickListener(R.id.btn_search);
		mBtnSet = findBtnAndSetClickListener(R.id.btn_set);

		updateSizeOfMenu();
	}

	/**
	 * Every menu button reports clicks to the activity, which routes them back to onClick here.
	 */
	private Button findBtnAndSetClickListener(int id) {
		int btnId = id;
		Button button = (Button) getReaderViewActivity().findViewById(btnId);
		button.setOnClickListener(getReaderViewActivity());
		return button;
	}

	/**
	 * Worked example for a 1080-pixel-wide screen: each of the first three buttons gets (1080 - 4
	 * + 1) / 4 = 269, and the row's last button takes the rest, 1080 - 269 * 3 = 273, so every row
	 * exactly fills the screen width.
	 */
	public void updateSizeOfMenu() {
		// 计算每个按钮占用屏幕的宽度,每行最后一个按钮占用剩余宽度。
		DisplayMetrics dm = new DisplayMetrics();
		getReaderViewActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int width = dm.widthPixels;
		int firstRowMenuWidth = (width - MENU_FIRST_ROW_NUM + 1)
				/ (MENU_FIRST_ROW_NUM);
		int secondRowMenuWidth = (width - MENU_SECOND_ROW_NUM + 1)
				/ (MENU_SECOND_ROW_NUM);
		mBtnZoomIn.setWidth(firstRowMenuWidth);
		mBtnZoomOut.setWidth(firstRowMenuWidth);
		mBtnSearch.setWidth(secondRowMenuWidth);
		mBtnGotoPage.setWidth(width - firstRowMenuWidth * 3);
		mBtnCatalog.setWidth(secondRowMenuWidth);
		mBtnBookMark.setWidth(secondRowMenuWidth);
		mBtnTheme.setWidth(secondRowMenuWidth);
		mBtnSet.setWidth(width - secondRowMenuWidth * 3);
	}

	/**
	 * Restores scale, paragraph, element and chapter from the history record, so a newly created
	 * page view opens at the last saved reading position; createPageView passes a null volume.
	 */
	private EPUBPageView4Animation createPageView4Volume(VolumeView volume, int w, int h) {
		FileHistoryInfo historyRecord = getReaderViewActivity()
				.getHistoryRecord();
		EPUBPageView4Animation pv = new EPUBPageView4Animation(getReaderViewActivity(),
				mDocWrapper, mDocWrapper.GetChapterCount(), volume,
				getTextSelector(), w, h);
		pv.setInitScale(historyRecord.lastReflowScale);
		pv.setParaIndex(historyRecord.lastParaIndex);
		pv.setElemIndex(historyRecord.lastElemIndex);
		pv.setCurChapterNo(historyRecord.lastChapterNumber);
		return pv;
	}

	/**
	 * Goto page errors are caught as any Exception and shown as a numeric-only toast. Before
	 * settings open, the position is copied into the in-memory history so a later repagination or
	 * rebuild restarts at the same place.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_bookmark:
			bookmarkActivity();
			break;
		case R.id.btn_catalog:
			catalogActivity();
			break;
		case R.id.btn_goto_page:
			try {
				onGotoPage();
			} catch (Exception e) {
				Toast.makeText(getReaderViewActivity(),
						R.string.error_numeric_only, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_reflow_theme:
			getReaderViewActivity().onReflowTheme();
			break;
		case R.id.btn_search:
			changeSearchShowingState();
			break;
		case R.id.btn_set:
			saveHistory(false);
			onSettings();
			break;
		case R.id.btn_zoom_in:
			mPageDatas.onZoomIn();
			break;
		case R.id.btn_zoom_out:
			mPageDatas.onZoomOut();
			break;
		default:
			break;
		}
	}

	private void onSettings() {
		
		SettingsInfo.getInstance().setLastStateGotoSet(SettingsBaseInfo.LAST_STATE_GOTO_SET_FROM_READ);

		Intent settingsIntent = new Intent(getReaderViewActivity(),
				ReaderSettingsActivity.class);
		settingsIntent.putExtra("FileExtName", "epub");
		getReaderViewActivity().startActivityForResult(settingsIntent, ActivityCode.REQUESTCODE_SETTINGSATV);
	}

	/**
	 * When no catalog data can be built, which happens when no document is open, a toast is shown
	 * and the catalog screen is not started.
	 */
	private void catalogActivity() {
		Intent intent = new Intent();
		intent.setClass(getReaderViewActivity(), CatalogActivity.class);
		Bundle bundle = new Bundle();
		if (!createCatalogInfo(bundle)) {
			Toast.makeText(getReaderViewActivity(),
					R.string.catalog_no_catalog, Toast.LENGTH_SHORT).show();
			return;
		}
		intent.putExtras(bundle);
		getReaderViewActivity().startActivityForResult(intent, ActivityCode.REQUESTCODE_CATALOGATV);
	}

	/**
	 * The document wrapper itself travels as the serializable outline source, together with the
	 * current chapter, paragraph and element indices of the page being shown.
	 */
	private boolean createCatalogInfo(Bundle bundle) {
		if (mDocWrapper == null) {
			return false;
		}
		EPUBPageViewParent epubView = getPageViewShowing();
		bundle.putSerializable("OutlineGetter", mDocWrapper);
		DocPositionInfo curPosInfo = new DocPositionInfo();
		curPosInfo.index = epubView.getCurChapterNo();
		curPosInfo.paraIndex = epubView.getParaIndex();
		curPosInfo.elemIndex = epubView.getElemIndex();
		bundle.putSerializable("CurDocPosInfo", curPosInfo);
		return true;
	}

	private void bookmarkActivity() {
		Intent intent = new Intent();
		intent.setClass(getReaderViewActivity(), BookmarksActivity.class);
		Bundle bundle = new Bundle();
		if (!createBookMarkInfo(bundle)) {
			return;
		}
		intent.putExtras(bundle);
		getReaderViewActivity().startActivityForResult(intent, ActivityCode.REQUESTCODE_BOOKMARKATV);
	}

	/**
	 * Needs a bundle, a cache root, a file path, an open document, a page on screen and a non-null
	 * bookmark record; if any is missing it returns false and bookmarkActivity silently does
	 * nothing.
	 */
	private boolean createBookMarkInfo(Bundle bundle) {
		ReadingViewActivity atv = getReaderViewActivity();
		if (bundle == null
				|| ReaderDataEntry.getInstance().getApabiReaderCacheRoot() == null
				|| getReaderViewActivity().getFilePath() == null
				|| mDocWrapper == null) {
			return false;
		}
		EPUBPageViewParent pageView = getPageViewShowing();
		if (pageView == null) {
			return false;
		}
		bundle.putString("Path", atv.getFilePath());
		bundle.putString("BookName", getFileTitle());
		bundle.putString("CacheDir", ReaderDataEntry.getInstance()
				.getApabiReaderCacheRoot());
		BookmarkProcessor processor = new BookmarkProcessor();
		BookmarkRecord record = processor.createBookmark(mDocWrapper, pageView);
		if (record == null) {
			return false;
		}
		bundle.putSerializable("BookmarkRecord", record);
		return true;
	}

	/**
	 * Reuses one GotoView and passes it a caller adapter. Page count and titles come from the
	 * pagination results, and a chosen page number is turned into a chapter and page pair by
	 * PreparePageInfoHandler before mPageDatas jumps there. dividePage on the adapter does
	 * nothing, and cancleDividePage always returns 1.
	 */
	private void onGotoPage() {
		if (mGotoView == null) {
			mGotoView = new GotoView();
		}
		mGotoView.setParseing(isPreparePageInfoing);
		GotoViewCaller caller = new GotoViewCaller() {

			@Override
			public void dividePage() {
			}

			@Override
			public Context getContext() {
				return getReaderViewActivity();
			}

			@Override
			public LayoutInflater getLayoutInflater() {
				return getReaderViewActivity().getLayoutInflater();
			}

			@Override
			public int getPageCount() {
				return (int) totalNum;
			}

			@Override
			public String getTitleForPageNo(int pageNo) {
				return getChapterNameForPageNo(pageNo);
			}

			@Override
			public void gotoPage(int destPageNo) {
				EPUBRenderResult gotoDest = new EPUBRenderResult();
				getGotoDest(destPageNo, gotoDest);
				mPageDatas.gotoChapterPage(gotoDest.mCurChapterNo,
						gotoDest.mCurPageNo);
			}

			@Override
			public int cancleDividePage() {
				return 1;
			}
		};
		mGotoView.show(caller,
				getCurPageNo());
		mIsGotoPageDlgShowing = true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (mIsGotoPageDlgShowing && mGotoView != null) {
			mGotoView.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public EPUBPageView4Animation createPageView() {
		DisplayMetrics metric = new DisplayMetrics();
		getReaderViewActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(metric);
		int w = mPageViewSize.width;
		int h = mPageViewSize.height;
		EPUBPageView4Animation pageView = createPageView4Volume(null, w, h);
		setViewMargin(pageView);
		
		return pageView;
	}
	
	@Override
	public void drawPageView(PageView pageView) {
		super.drawPageView(pageView);
		((EPUBPageViewParent) pageView).setScreenOrientation();
		((EPUBPageViewParent) pageView).drawCurPage(false, true, false);
	}
	
	@Override
	public boolean switchTurnPageAnimation() {
		int lastCurPageNo;
		boolean res = SettingsInfo.getInstance().isTurnPageAnimationChanged();
		if (res) {
			getReaderViewActivity().destorymZoomTouchResponser();
			if (mPageDatas != null && getPageViewShowing() != null) {
				lastCurPageNo = getPageViewShowing()
						.getCurPageNo();
				destoryAllData();
				initLayout();
				if (mSearcher != null && mIsSearchShowing) {
					EPUBPageViewParent pageShowingEpubPageViewParent = getPageViewShowing();
					pageShowingEpubPageViewParent.setCurPageNo(lastCurPageNo);
					mSearcher.onConfigChanged(getReaderViewActivity(),
							pageShowingEpubPageViewParent);
				}
				SettingsInfo.getInstance().setTurnPageAnimationChanged(false);
				return true;
			} else {
				return false;
			}
		}
		return false;
	}
	
	private void destoryViews(ViewGroup view) {
		if (view == null) {
			return;
		}
		view.removeAllViews();
		view.setVisibility(View.GONE);
	}

	/**
	 * Empties and hides whichever containers exist, stops page-data tasks and drops the activity's
	 * content layout references so the next initLayout starts from empty containers.
	 */
	private void destoryAllData() {
		if (mVolumeContent != null) {
			destoryViews(mVolumeContent);
			if (mPageDatas != null) {
				mPageDatas.stopTasks();
			}
			getReaderViewActivity().setmPageDatas(null);
		}
		if (mViewPager != null) {
			mViewPager.recyleData();

			destoryViews(mViewPager);
			if (mPageDatas != null) {
				mPageDatas.stopTasks();
			}
		}
		getReaderViewActivity().setCurrentContentLayout(null);
		getReaderViewActivity().setNextContentLayout(null);
	}
	
	/**
	 * Page turning and page views are not handled through these overrides; flipScreen and
	 * getPageViewShowing go through mPageDatas instead.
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
	
	@Override
	public void onDestoryWrapper() {
		if (mIsInited) {
			if (mDocWrapper != null) {
				mDocWrapper.ClearAllChapters(false);
				if(mDRMAssistant != null && mDRMAssistant.isDRMProtected()) {
					KernelCalls.closeEPUBDoc(mDRMAssistant);
				}else {
					mInitializer.CloseDoc(mDocWrapper);
				}
			}
			mIsInited = false;
			mInitializer.Destroy();
		}
	}
	
	/**
	 * Refuses to register when there is no kit or the name or path is null or empty; otherwise it
	 * returns the negation of the kit's RegisterFontName result.
	 */
	private boolean registerFontIntoKit(String registerName,String fontFilePath) {
		if(mInitializer == null) {
			return false;
		}
		if(fontFilePath == null || fontFilePath.length()==0) {
			return false;
		}
		if(registerName == null||registerName.length()== 0) {
			return false;
		}
		return !mInitializer.RegisterFontName(registerName, fontFilePath);
	}

	@Override
	protected void doSecurityOpenDoc(String pwd) {
		this.pwd =pwd;
		OpenEPUBFileTask task = new OpenEPUBFileTask();
		task.execute();
	}
	
	/**
	 * 取得文字选择器，不存在时创建
	 */
	private EPUBTextSelector getTextSelector() {
		if (null == textSelector) {
			textSelector = new EPUBTextSelector();
		}
		return textSelector;
	}
	
	/**
	 * Decodes the anchor bitmap only on the first use, then skips once the selector reports it is
	 * set.
	 */
	private void setSelectionAnchorBmp(EPUBTextSelector selector) {
		if (selector.isAnchorBmpSet())
			return;

		final Bitmap bmp = BitmapFactory.decodeResource(
				getReaderViewActivity().getResources(),
				R.drawable.select_text_anchor);
		selector.setSelectionAnchor(bmp);
	}
	
	/**
	 * Converts screen coordinates into the showing page's logical coordinates, giving null when no
	 * page is shown.
	 */
	private FloatPoint clientToLogic(Point pt) {
		PageView pageView =  getPageViewShowing();
		return pageView == null? null : pageView.clientToLogic(pt);
	}
	
	@Override
	public boolean onDownClick(Point pt, SelectionCallback callback) {
		if (haveSelected()) {
			// 当前已有选中文字，则获得callback弹出文字选择菜单
			reverseMenuShowingState(callback);
			return downClickSelected(pt, callback);
		}
		ReadingViewGestureListener.mSelectContent = false;
		return false;
	}

	@Override
	public void onLongPress(Point pt, SelectionCallback callback) {
		EPUBTextSelector selector = getTextSelector();
		setSelectionAnchorBmp(selector);
		if (!selector.hitWords(clientToLogic(pt), true)) {
			selector.clearSelected();
			if (callback.isMenuShowing()) {
				callback.hideMenu();
			}
			callback.popupMenuOnNothingSelected();
			invalidatePageShowing();
			return;
		}
		ReadingViewGestureListener.mSelectContent = true;
		invalidatePageShowing();
		if (callback.isMenuShowing()) {
			callback.hideMenu();
		}
		callback.popupMenuOnTextSelected(true);
		Rect rect = new Rect();
		if (selector.getBoundingBoxOfSelected(rect, getPageViewShowing())) {
			callback.shadeRect(rect.top, rect.bottom);
		}
	}

	/**
	 * A tap away from both handles hides the menu, clears the selection and redraws. A handle hit
	 * only redraws; once a selection exists, both paths return true, so the tap is consumed.
	 */
	private boolean downClickSelected(Point pt, SelectionCallback callback) {
		EPUBTextSelector textSelector = getTextSelector();
		if (textSelector == null) {
			return false;
		}
		
		if (!textSelector.haveSelected()) {
			return false;
		}
		
		FloatPoint docCoord = clientToLogic(pt);
		HitStatus status = textSelector.hitHandle(docCoord, false);
		if(status.isNothingHit()) {
			callback.hideMenu();
			textSelector.clearSelected();
			invalidatePageShowing();
			return true;
		}
        
		invalidatePageShowing(); 

        return !status.isNothingHit();
	}
	
	/**
	 * 切换菜单可见状态
	 * @param callback
	 */
	private void reverseMenuShowingState(SelectionCallback callback) {
		if (callback.isMenuShowing()) {
			// 菜单已显示，则隐藏
			callback.hideMenu();
		} else {
			// 菜单未显示，在选中文字区域显示菜单
			callback.popupMenuOnTextSelected(true);
			EPUBTextSelector textSelector = getTextSelector();
			if (textSelector == null) {
				return;
			}
			Rect rect = new Rect();
			if (textSelector.getBoundingBoxOfSelected(rect, getPageViewShowing())) {
				// 获取选中文字区域坐标之后，设置菜单的位置
				callback.setMenuPosition(rect);
			}
		}
	}
	
	@Override
	public void onMove(Point pt, SelectionCallback callback) {
		if (!isWaitingMoveEvent()) {
			return;
		}
		
		EPUBTextSelector textSelector = getTextSelector();
		if (textSelector == null) {
			return;
		}
		
		FloatPoint docCoord = clientToLogic(pt);
		if (docCoord == null) {
			return;
		}
		
		if (!textSelector.moveHandle(docCoord)) {
			invalidatePageShowing();
			return;
		}
		if (callback != null) {
			callback.hideMenu();
		}
		
		invalidatePageShowing();
	}

	/**
	 * Redraws both the current page view and the animation view from mPageDatas; expects a page to
	 * be showing.
	 */
	private void invalidatePageShowing() {
		getPageViewShowing().invalidate();
		mPageDatas.getAnimationView().postInvalidate();
	}

	@Override
	public boolean onDoubleTap(Point pt) {
		return false;
	}

	@Override
	public boolean onMotionUp(MotionEvent event, SelectionCallback callback) {
		return false;
	}

	@Override
	public boolean haveAnnotations() {
		return false;
	}

	private boolean haveSelected() {
		EPUBTextSelector textSelector = getTextSelector();
		if (textSelector == null) {
			return false;
		}
		return textSelector.haveSelected();
	}

	@Override
	public boolean getBoundingBoxOfInvolved(Rect rect) {
		return getBoundingBoxOfActivatedAnnotation(rect);
	}

	/**
	 * True only when a selection exists and the last hit test landed on a handle, which is what
	 * lets onMove drag it.
	 */
	@Override
	public boolean isWaitingMoveEvent() {
		EPUBTextSelector textSelector = getTextSelector();
		return textSelector != null && textSelector.haveSelected()
				&& textSelector.getHitState().isSideHit();
	}

	@Override
	public void onMenuItemClicked(int menuClickId, MenuParam param) {
		if (24 == menuClickId) // 检索
		{
			showSearch(true);
			return;
		}
		if (21 == menuClickId) { // 复制
			ClipboardUtil.setText(getReaderViewActivity(), getCurSelectedText());
		}

		invalidatePageShowing();
		
		if (null == param || null == param.callback) {
			return;
		}
		
		// 关闭弹出菜单
		if (1 == menuClickId
				|| 2 == menuClickId
				|| 3 == menuClickId
				|| 23 == menuClickId
				|| 24 == menuClickId
				|| 34 == menuClickId) {
				param.callback.hideMenu();
		}
	}

	/**
	 * Jumps to the bookmark's chapter and its paragraph and element position through mPageDatas;
	 * fails only when no page is showing.
	 */
	private boolean openBookState(EPUBBookmarkRecord bookmarkRec) {
		EPUBPageViewParent viewShowing = getPageViewShowing();
		if (viewShowing == null) {
			return false;
		}
		int chapterNo = (int) bookmarkRec.mDestChapter;
		CommonReflowPosition flowPos = new CommonReflowPosition(
				bookmarkRec.getParagraphIndex(), bookmarkRec.getElememtIndex());
		mPageDatas.gotoPos(chapterNo, flowPos);
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ActivityCode.REQUESTCODE_BOOKMARKATV: {
			processBookmarkAtvFinished(resultCode, data);
		}

			break;
		// 目录
		case ActivityCode.REQUESTCODE_CATALOGATV: {
			processCatalogAtvFinished(resultCode, data);
		}

			break;
		// 设置菜单的回调接口。
		case ActivityCode.REQUESTCODE_SETTINGSATV: {
			if (switchTurnPageAnimation()) {
				return;
			}
			processSettingsFinished(resultCode, data);
		}

			break;

		}

	}

	/**
	 * Jumps only for the catalog's open result code with a GotoDestination extra, using the
	 * entry's chapter index and tag.
	 */
	private void processCatalogAtvFinished(int resultCode, Intent data) {
		EPUBPageViewParent viewShowing = getPageViewShowing();
		if (viewShowing == null) {
			return;
		}

		if (resultCode != ActivityCode.RESULTCODE_CATALOG_OPEN) {
			return;
		}

		if (data == null) {
			return;
		}
		Serializable obj = data.getSerializableExtra("GotoDest");
		if (!(obj instanceof GotoDestination)) {
			return;
		}

		GotoDestination dest = (GotoDestination) obj;
		int chapterNo = dest.getIndex();
		String destTag = dest.getTag();
		mPageDatas.gotoChapterTag(chapterNo, destTag);

	}

	/**
	 * Ignores any bookmark result whose path differs from the open file, so a bookmark from
	 * another book cannot move this one.
	 */
	private void processBookmarkAtvFinished(int resultCode, Intent data) {
		if (resultCode != ActivityCode.RESULTCODE_BOOKMARKATVSELECTED) {
			return;
		}

		String filePath = data.getStringExtra("Path");
		if (filePath == null
				|| !filePath.equals(getReaderViewActivity().getFilePath())) {
			return;
		}

		EPUBBookmarkRecord bookmarkRec = (EPUBBookmarkRecord) data
				.getSerializableExtra("BookmarkRecord");
		if (bookmarkRec == null) {
			return;
		}

		openBookState(bookmarkRec);
	}

	/**
	 * With no changes it only redraws the animation view. Comment or EPUB setting changes clear
	 * their flags and repaginate; common setting changes also reapply the theme. In every changed
	 * case, styles are pushed to the kit and the view is refreshed.
	 */
	public void processSettingsFinished(int resultCode, Intent data) {
		if (!SettingsInfo.getInstance().isChanges()) {
			this.mPageDatas.getAnimationView().invalidate();
			return;
		}
		if (ReaderDataEntry.getInstance().isCommentSettingsChanged()
				|| ReaderDataEntry.getInstance().isEpubSettingsChanged()) {
			ReaderDataEntry.getInstance().setCommentSettingsChanged(false);
			ReaderDataEntry.getInstance().setEpubSettingsChanged(false);
			dividePage(true);
		}
		 if (SettingsInfo.getInstance().getCommonSettings().isChanges()) {
			 getReaderViewActivity().onThemeSettings();
		 }
		setSettingsInfo();
		refreshView();
	}

	@Override
	public void onDivideFalied() {
	}

	@Override
	public void setLineGap() {
		//判断改变前后是不是一样，如果一样的话就不需要重新加
		if(mLineGapType == SettingsInfo.getInstance()
				.getEPUBSettings().getLineSpaceType()){
			return;
		}else {
			setLineGapOrParaGap();
		}
	}

	@Override
	public void setParaSpacing() {
		if(mParaSpacingType == SettingsInfo.getInstance()
				.getEPUBSettings().getParagraphSpaceType()){
			return;
		}else{
			setLineGapOrParaGap();
		}
	}

	@Override
	public void setBlankLineStrategy() {
		
	}
	

	@Override
	public void setFontSize(double fontSize) {
	}

	@Override
	public void setFontSize() {
		
	}

	@Override
	public boolean isOnClickZoomMenu(View view) {
		if (view == null) {
			return false;
		}
		return (view.getId() == mBtnZoomIn.getId())
				|| (view.getId() == mBtnZoomOut.getId());
	}

	private Activity getContext() {
		return getReaderViewActivity();
	}

	@Override
	public PageViewZoomOperator createZoomOperator() {
		if (mZoomOperator == null) {
			mZoomOperator = new ReflowPageZoomOperator(this);
		}
		return mZoomOperator;
	}

    public void setMargin()
    {
		if (mPageDatas == null || mPageDatas.getCurPage() == null)
			return;

		setViewMargin(mPageDatas.getCurPage());
    }
    
    /**
     * Reads all four margins from settings and applies them to the given page, and also to the
     * view pager when the volume animation is not selected.
     */
    public void setViewMargin(PageView pageView) {
		if (SettingsInfo.getInstance() == null
				|| SettingsInfo.getInstance().getPageMarginSettings() == null)
			return;
		int left = SettingsInfo.getInstance().getPageMarginSettings().getLeft();
		int right = SettingsInfo.getInstance().getPageMarginSettings()
				.getRight();
		int top = SettingsInfo.getInstance().getPageMarginSettings().getTop();
		int bottom = SettingsInfo.getInstance().getPageMarginSettings()
				.getBottom();

		pageView.setMargin(left, right, top, bottom);
		if (SettingsInfo.getInstance().getCommonSettings().getPageAnimation() != SettingsBaseInfo.ANIMATION_VOLUME) {
			mViewPager.setViewMargin(left, right, top, bottom);
		}
	}
	
	public RelativeLayout getReflowSelectorLayout(){
		return this.mSelectorLayout;
	}

	@Override
	public RelativeLayout getSelectorMenu() {
		return this.mSelectorLayout;
	}

	@Override
	public boolean flipScreen(int direction, boolean prevPageIfSideReached) {
		ReaderLog.e("EPUBReadingViewHandler-flipScreen", "flipScreen");
		if (prevPageIfSideReached) {
			mPageDatas.doPreTurnPage();
		} else {
			mPageDatas.doNextTurnPage();
		}
		return true;
	}

	@Override
	public EPUBPageViewParent getPageViewShowing() {
		if (mPageDatas == null) {
			return null;
		}
		return (EPUBPageViewParent) mPageDatas.getCurPage();
	}
	
	/**
	 * 刷新视图的方法
	 */
	@Override
	public void refreshView() {
		if (isSearchShowing()) {
			if(null == mSearcher)
				return;
			mSearcher.refreshResultShowing();
		} else {
			EPUBPageViewParent pageView = getPageViewShowing();
			pageView.setScreenOrientation();
			setViewMargin(mPageDatas.mRenderPage);
			setViewMargin(pageView);
			mPageDatas.refreshPages();
		}
	}

	@Override
	public boolean shouldMovePageOnTouch() {
		return false;
	}

	@Override
	public MovableState checkMovable(int dx, int dy) {
		return ReadingViewHandler.MovableState.E_UNSUPPORTEDOPERATION;
	}

	@Override
	public boolean movePage(int dx, int dy) {
		PageView viewShowing = getPageViewShowing();
		if (viewShowing == null)
			return false;

		return viewShowing.movePage(dx, dy);
	}

	@Override
	public RelativeLayout getReadingMenu() {
		if (!isLayoutReady()) {
			return null;
		}
		return mMenuLayout;
	}

	@Override
	public RelativeLayout updatePromptBar() {
		if (!isLayoutReady()) {
			return null;
		}
		setProgressAndTime();
		getPageViewShowing().clearAllChaptersExceptCurrent();
		return mPercentAndTime;
	}

	@Override
	public void showSearch(boolean show) {
		if (show) {
			showSubSearch(true);
		} else {
			hideSubSearch();
		}

	}

	@Override
	public void changeSearchShowingState() {
		showSearch(!mIsSearchShowing);
	}

	/**
	 * Creates the search delegate once and re-initialises it each time it is shown, pre-filling
	 * the query with any selected text and sliding the bar in.
	 */
	private void showSubSearch(boolean reset) {
		ReadingViewActivity atv = getReaderViewActivity();
		EPUBPageViewParent pageViewShowing = getPageViewShowing();
		if (pageViewShowing == null) {
			return;
		}
		if (mSearcher == null) {
			mSearcher = new EPUBBookContentReflowSearchDelegate();
		}
		mIsSearchShowing = true;
		mSearcher.init(atv, pageViewShowing, reset,
				R.id.common_relative_layout_search,
				R.id.sub_btn_common_search, 
				R.id.sub_btn_common_previous,
				R.id.sub_btn_common_next,
				R.id.common_search_content,
				getCurSelectedText());
		mSearcher.show(true);
		mSearcher.getLayout().startAnimation(atv.getAnimationLoader().getUpInAnimation(atv));
	}

	/**
	 * Clears the showing flag even when no searcher exists, so isSearchShowing and
	 * changeSearchShowingState stay consistent.
	 */
	private void hideSubSearch() {
		ReadingViewActivity atv = getReaderViewActivity();
		mIsSearchShowing = false;
		if (mSearcher != null) {
			mSearcher.getLayout().startAnimation(atv.getAnimationLoader().getDownOutAnimation(atv));
			mSearcher.close();
		}
	}

	@Override
	public long getPageCount() {
		return -1;
	}

	@Override
	public boolean isBookOpenedSuccessfully() {
		return mDocWrapper != null;
	}

	@Override
	public boolean isSearchShowing() {
		if(mSearcher == null) {
			return false;
		}
		return mIsSearchShowing;
	}

	
	@Override
	public boolean isTextSelectionSupported() {
		return true;
	}

	@Override
	public String getCurSelectedText() {
		 EPUBTextSelector selector = getTextSelector();
		 if(selector!= null && selector.haveSelected()) {
			 return selector.getSelectedInfo().text;
		 }else {
			 return "";
		 }
	}

	@Override
	public boolean isLayoutReady() {
		return mInitLayout;
	}
	
	/**
	 * Shows a non-cancelable progress dialog, opens the book off the UI thread and branches on the
	 * result code back on the UI thread.
	 */
	private class OpenEPUBFileTask extends AsyncTask<String, Void, Integer> {
		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(getReaderViewActivity());
			mProgressDialog.setIcon(android.R.drawable.ic_popup_sync);
			mProgressDialog.setMessage(getReaderViewActivity().getString(R.string.prompt_open_book));
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			initHistoryRecord();
			waitReadingDataSaving();
			if (!initEPUBReaderData()) {
				if(securityOpenFailed){
					return OPEN_SECURITY_DOC_FAILED;
				}else{
					return OPEN_DOC_FAILED;
				}
			} else {
				memoryPrepared();
				return 0;
			}
		}
		
		/**
		 * Example: with mLastErrorCode still 0 the activity finishes with 2500, while a code of
		 * 1003 would be passed through unchanged.
		 */
		private void setResultAndFinish(){
			int resultCode = (mLastErrorCode > 1000) ?
					mLastErrorCode : 2500;
			ReadingViewActivity readerViewActivity = getReaderViewActivity();
			if (readerViewActivity == null) {
				return;
			}
			
			readerViewActivity.setResult(resultCode);
			readerViewActivity.finish();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if(result == OPEN_DOC_FAILED){
				mProgressDialog.dismiss();
				if(isSecurityLocal){
					onSecurityOpenDoc();
				}else{
					Toast.makeText(getReaderViewActivity(), R.string.error_openfile, Toast.LENGTH_LONG).show();
					setResultAndFinish();
				}
			}else if(result == OPEN_SECURITY_DOC_FAILED){
				String errorInfo = getReaderViewActivity().getResources().getString(R.string.pwd_error);
				Toast.makeText(getReaderViewActivity(), errorInfo, Toast.LENGTH_LONG).show();
				mProgressDialog.dismiss();
				getReaderViewActivity().finish();
			}
			else{
				initLayout();
			}
		}

	}

	@Override
	public void showProgress(long totalTime) {

	}

	@Override
	public void updatePageNums(int num) {
		this.totalNum = num;
		isPreparePageInfoing = false;
		mTopPercent.setText(getCurPageNo() + "/" + num);
		if (mGotoView != null) {
			mGotoView.onParseFinshed(getCurPageNo());
		}
		if(mPageDatas != null) {
			mPageDatas.onParseFinshed();
		}
	}

	@Override
	public void updateProgress(int percent, int progress) {
		if (mGotoView != null) {
				mGotoView.onUpdateProgress(percent, progress);
		}
	}

	@Override
	public int getCurPageNo() {
		EPUBRenderResult result = (EPUBRenderResult)getPageViewShowing().getRenderResult();
		int curPageNo = PreparePageInfoHandler.getInstance().getCurpageNum(result);
		return curPageNo;
	}

	@Override
	public int getTotalPageNum() {
		return (int) totalNum;
	}
	
	@Override
	public String getChapterName(CxFlowRenderResult resultData) {
		// Holds the shared EPUB render lock while the outline is queried, so the lookup does not
		// overlap page rendering.
		synchronized (EPUBPageViewParent.EPUB_REDER_LOCK) {
			return getChapterNameForPageNo(resultData);
		}
	}
	 
	@Override
	public String getReadingProgress(CxFlowRenderResult resultData) {
		EPUBRenderResult result = (EPUBRenderResult) resultData;
		if(isPreparePageInfoing){
			return getReaderViewActivity().getResources().getString(R.string.divide_doing);
		}else{
			int curPageNo = PreparePageInfoHandler.getInstance().getCurpageNum(result);
			return curPageNo+ "/" + totalNum;
		}
	}
	
	private void setTopPercent() {
		if (isPreparePageInfoing) {
			mTopPercent.setText("分页中...");
		} else {
			mTopPercent.setText(getCurPageNo() + "/" + totalNum);
		}
	}

	private void setProgressAndTime() {
		// HH gives a 24-hour clock, so 9:05 pm shows as "21:05".
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		Calendar calendar = Calendar.getInstance();
		setTopPercent();
		mTopTime.setText(sdf.format(calendar.getTime()));
		mTopBookName.setText(getCaptionForShowing());
	}

	/**
	 * 返回当前文件在整篇文章中的大概位置
	 * 
	 * @return 文件位置百分比
	 */
	private float getCurPositionPercentInDoc() {
		EPUBPageViewParent epubView = getPageViewShowing();
		if (epubView != null) {
			return epubView.getCurPercent();
		} else {
			return 0.00f;
		}
	}

	/**
	 * Example: page 50 of 200 gives 0.25; the showing page turns that percentage into a document
	 * position and the catalog gives the title of the entry containing it. During pagination the
	 * result is an empty string.
	 */
	private String getChapterNameForPageNo(int pageNo) {
		if(isPreparePageInfoing){
			return "";
		}
		float percent =  (float)pageNo/(float)totalNum;
		return getTitleForInfo(getPositionInfo( percent));
	}
	
	
	private String getChapterNameForPageNo(CxFlowRenderResult resultData) {
		EPUBRenderResult result = (EPUBRenderResult) resultData;
		DocPositionInfo posInfo = new DocPositionInfo();
		posInfo.index = result.mCurChapterNo;
		// Chapter 0 is always looked up at 0 percent instead of its in-chapter percentage.
		if (posInfo.index == 0) {
			posInfo.percent = 0;
		} else {
			posInfo.percent = result.percentInChapter;
		}
		return getTitleForInfo(posInfo);
	}

	public DocPositionInfo getPositionInfo(EPUBRenderResult result) {
		DocPositionInfo posInfo = new DocPositionInfo();
		posInfo.index = result.mCurChapterNo;
		if (posInfo.index == 0) {
			posInfo.percent = 0;
			return posInfo;
		}
		posInfo.percent = result.percentInChapter;
		ReaderLog.t("EPUBPageViewParent", "posInfo.percent = ", posInfo.percent);
		return posInfo;
	}

	private String getTitleForInfo(DocPositionInfo posInfo) {
		CatalogTreeNode outline = getCatalog(posInfo);
		return (outline == null) ? null : outline.getTitle();
	}
	
	private DocPositionInfo getPositionInfo(float percent) {
		EPUBPageViewParent epubView = getPageViewShowing();
		return epubView.getPositionInfo(percent);
	}

	/**
	 * Builds a catalog operator over the document outline and switches the position to percentage
	 * matching before searching for the leaf entry; null when there is no document or no outline.
	 */
	private CatalogTreeNode getCatalog(DocPositionInfo posInfo) {
		if (mDocWrapper == null) {
			return null;
		}
		EPUBOutlineWrapper outline = mDocWrapper.GetOutline();
		if (outline == null) {
			return null;
		}
		EPUBCatalogOperator catalogOperator = new EPUBCatalogOperator(outline,
				mDocWrapper);
		posInfo.setUsePercent();
		return catalogOperator.getLeafNode(posInfo);
	}

	private void getGotoDest(int pageNum, EPUBRenderResult gotoDest) {
		PreparePageInfoHandler.getInstance().getGotoDest(pageNum, gotoDest);
	}

	@Override
	public void timeTips(int i) {
	}

	/**
	 * 比较当前保存的样式设置与设置项是否一致,不一致时更新保存值
	 */
	private boolean isStyleChanged() {
		if (mIndentType == SettingsInfo.getInstance().getEPUBSettings().getIndent()
				&& mAlignType == SettingsInfo.getInstance().getEPUBSettings().getAlign()
				&& mParaSpacingType == SettingsInfo.getInstance().getEPUBSettings().getParagraphSpaceType()
				&& mLineGapType == SettingsInfo.getInstance().getEPUBSettings().getLineSpaceType()) {
			return false;
		}
		mIndentType = SettingsInfo.getInstance().getEPUBSettings().getIndent();
		mAlignType = SettingsInfo.getInstance().getEPUBSettings().getAlign();
		mParaSpacingType = SettingsInfo.getInstance().getEPUBSettings().getParagraphSpaceType();
		mLineGapType = SettingsInfo.getInstance().getEPUBSettings().getLineSpaceType();
		return true;
	}

	private void setLineGapOrParaGap() {
		/**
		 * 样式未变化时不再设置; -10 代表默认状态
		 */
		if (!isStyleChanged()) {
			return;
		}

		// customOption adds one value per style that is not at the -10 default: line gap 1,
		// paragraph gap 2, indent 4, align 8. Example: custom line and paragraph gaps with default
		// indent and align give 1 + 2 = 3, with indent 0 and align 0.
		float paraGap = 0f;
		EbParagraphStyle paraStyle = new EbParagraphStyle();
		paraStyle.customOption = 0;
		if (mParaSpacingType != -10) {
			paraStyle.customOption += 2;
			paraGap = SettingsInfo.getInstance().getEPUBSettings()
					.getParagraphSpace();
		}
		float lineGap = 0f;
		if (mLineGapType != -10) {
			paraStyle.customOption += 1;
			lineGap = SettingsInfo.getInstance().getEPUBSettings().getLineSpace();
		}
		
		float indent = 0f;
		if (mIndentType != -10){
			paraStyle.customOption += 4;
			indent = SettingsInfo.getInstance().getEPUBSettings().getIndent();
		}
		int align = 0;
		if (mAlignType != -10){
			paraStyle.customOption += 8;
			align = SettingsInfo.getInstance().getEPUBSettings().getAlign();
		}
		
		paraStyle.lineGap = lineGap;
		paraStyle.paragraphGap = paraGap;
		paraStyle.align = align;
		paraStyle.indent = indent;
		mDocWrapper.UseCustompParagraphStyle(paraStyle);
	}

	/**
	 * 用户在字体设置中选用的字体
	 * 
	 * @return
	 */
	private EbFontCharsets registFontStyle() {
		String fontPathEn = SettingsInfo.getInstance().getEPUBSettings()
				.getEnCurFontFullPath();
		String fontPathCn = SettingsInfo.getInstance().getEPUBSettings()
				.getCnCurFontFullPath();
		if(fontPathEn == null||fontPathEn.length()== 0) {
			return null;
		}
		if(fontPathCn == null||fontPathCn.length()==0) {
			return null;
		}
		String fontNameEn = FileUtil.getFileNameByPath(fontPathEn);
		String fontNameCn = FileUtil.getFileNameByPath(fontPathCn);
		if(fontNameEn == null||fontNameEn.length()==0) {
			return null;
		}
		if(fontNameCn == null||fontNameCn.length()==0) {
			return null;
		}
		registerFontIntoKit(fontNameEn,fontPathEn);
		registerFontIntoKit(fontNameCn,fontPathCn);
		EbFontCharsets charset = new EbFontCharsets();
		charset.SetChineseFont(fontNameCn);
		charset.SetEnglishFont(fontNameEn);
		return charset;
	}

	/**
	 * Leaves the kit's fonts untouched when the user has no complete font pair.
	 */
	private void setDefaultFont() {
		EbFontCharsets charset = registFontStyle();
		if(charset == null) {
			return;
		}
		// 使用用户选择的字体
		mDocWrapper.UseCustomFonts(charset);
	}

	/**
	 * The night theme uses a fixed color with all four components at 255; every other theme uses
	 * the default-constructed color.
	 */
	private void setFontColor() {
		EbARGBColor argbColor;
		// 暗黑模式
		if (SettingsInfo.getInstance().getCommonSettings().getTheme() == SettingsBaseInfo.REFLOW_THEME_NIGHT) {
			argbColor = new EbARGBColor(255, 255, 255, 255);
		} else {
			// 其他模式使用默认字体颜色
			argbColor = new EbARGBColor();
		}
		mDocWrapper.UseCustomFrontColor(argbColor);
	}
	

	@Override
	public void dividePage(final boolean reDivide) {
			isPreparePageInfoing = true;
			mTopPercent.setText("分页中...");
			saveHistory(false);
			FileHistoryInfo historyRecord = getReaderViewActivity().getHistoryRecord();
			float scale = historyRecord.lastReflowScale;
			DisplayMetrics metrics = new DisplayMetrics();
			DisplayMetrics dm = getReaderViewActivity().getApplicationContext()
					.getResources().getDisplayMetrics();
			int dpi = dm.densityDpi;
			PreparePageInfoHandler pageInfoHandler = PreparePageInfoHandler.getInstance(FileTypeRecognizer.TYPE_EPUB);
			pageInfoHandler.setUpdater(this);
			pageInfoHandler.epubPreparePageInfo(mPageViewSize.width, mPageViewSize.height,
					scale, dpi, reDivide, getResDir(), JusCenter.getWorkingDir(),
					getReaderViewActivity().getFilePath() ,pwd);
	}
	
	@Override
	public void onDestroy() {
		PreparePageInfoHandler.onDestory();
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		if (mPageDatas != null) {
			mPageDatas.onDestroy();
		}
	}
	
	@Override
	public void saveHistory(boolean saveToFile) {
		ReadingViewActivity atv =getReaderViewActivity();
		FileHistoryInfo historyRecord = atv.getHistoryRecord(); 
		EPUBPageViewParent viewShowing = getPageViewShowing();
		
		if (viewShowing == null) {
			return;
		}
		historyRecord.lastReflowScale = viewShowing.getScale();
		historyRecord.lastParaIndex = viewShowing.getParaIndex();
		historyRecord.lastElemIndex = viewShowing.getElemIndex();
		historyRecord.lastChapterNumber = viewShowing.getCurChapterNo();
		historyRecord.lastReadingProcess = getCurPositionPercentInDoc();

		if (saveToFile) {
			DataBase.getInstance().saveHistoryRecord(atv.getFilePath(),
					historyRecord);
		}
	
	}
	
	/**
	 * Margins are reapplied only for common-setting changes; paragraph style, fonts and text color
	 * are pushed each time.
	 */
	public void setSettingsInfo() {
		if (SettingsInfo.getInstance().getCommonSettings().isChanges()) {
			this.setCommonSettingsInfo();
		}
		setLineGapOrParaGap();
		setDefaultFont();
		setFontColor();
	}

	public void setCommonSettingsInfo() {
    	setMargin();
	}
	
	public void initializeSettingsInfo(final boolean isNewFile) {
		setSettingsInfo();
	}

    @Override
    public void updateTheme()
    {
        if (mDocWrapper == null)
            return;

        setFontColor();
    }
    
    /**
     * Pair of flags for whether the page changed and whether the operation succeeded; both start
     * false under the no-argument constructor.
     */
    static class ResultInfoForShowTargetScreen {
		boolean isPageChanged;
		boolean isSuccess;

		ResultInfoForShowTargetScreen() {
			isPageChanged = false;
			isSuccess = false;
		}

		ResultInfoForShowTargetScreen(boolean isChanged, boolean success) {
			isPageChanged = isChanged;
			isSuccess = success;
		}
	}
	
}
