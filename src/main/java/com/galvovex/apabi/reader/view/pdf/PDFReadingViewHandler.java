/*
 * Opens a fixed-layout PDF for the reading activity and then drives its display, menus and returns
 * from child screens. initialize inflates the base layout and starts a background task. That task
 * opens the document in one of three ways: the DRM route when a voucher file exists, a plain open,
 * or a password retry. It also loads the saved reading position. When the task finishes on the UI
 * thread, it either reports failure and finishes the activity, or calls initLayout. initLayout
 * builds one shared PageDatasDeal that backs either a ViewPagerScroll or a VolumeView, and most
 * later actions read it through getPageViewShowing and mPageDatas. Reading position lives in the
 * activity's FileHistoryInfo; createPDFPageView4Volume reads it when building views and
 * saveHistory writes it back.
 */
package com.galvovex.apabi.reader.view.pdf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.apabi.domain.BookInfoMgr;
import com.galvovex.apabi.domain.FileTypeRecognizer;
import com.galvovex.apabi.domain.FloatPoint;
import com.galvovex.apabi.domain.Size;
import com.galvovex.apabi.domain.ViewDefinitions;
import com.galvovex.apabi.domain.doc.DocPositionInfo;
import com.galvovex.apabi.domain.doc.GotoDestination;
import com.galvovex.apabi.domain.doc.cebx.KernelCalls;
import com.galvovex.apabi.domain.doc.info.FileHistoryInfo;
import com.galvovex.apabi.domain.doc.info.FileInfo;
import com.galvovex.apabi.domain.doc.pdf.PDFBookmarkRecord;
import com.galvovex.apabi.domain.doc.pdf.PDFBookmarkTitleGetter;
import com.galvovex.apabi.domain.doc.pdf.PDFDocInstanceCreator;
import com.galvovex.apabi.domain.doc.pdf.PDFFontRegister;
import com.galvovex.apabi.domain.doc.pdf.PDFInitializer;
import com.galvovex.apabi.domain.settings.SettingsBaseInfo;
import com.galvovex.apabi.domain.settings.SettingsInfo;
import com.galvovex.apabi.juscenter.JusCenter;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.reader.common.ActivityCode;
import com.galvovex.apabi.reader.database.DataBase;
import com.galvovex.apabi.reader.settings.ReaderSettingsActivity;
import com.galvovex.apabi.reader.view.CustomViewConfig;
import com.galvovex.apabi.reader.view.PageView;
import com.galvovex.apabi.reader.view.ReadingViewActivity;
import com.galvovex.apabi.reader.view.ReadingViewHandler;
import com.galvovex.apabi.reader.view.SelectionCallback;
import com.galvovex.apabi.reader.view.bookmark.BookmarksActivity;
import com.galvovex.apabi.reader.view.catalog.CatalogActivity;
import com.galvovex.apabi.reader.view.gotopage.GotoView;
import com.galvovex.apabi.reader.view.gotopage.GotoViewCaller;
import com.galvovex.apabi.reader.view.readingdata.ReadingDataUIMgr;
import com.galvovex.apabi.reader.view.readingdata.TextSelector;
import com.galvovex.apabi.reader.view.render.PageDatasDeal;
import com.galvovex.apabi.reader.view.reusable.BackgroundTask;
import com.galvovex.apabi.reader.view.reusable.OnBackGroundTask;
import com.galvovex.apabi.reader.view.reusable.ReaderToast;
import com.galvovex.apabi.reader.view.search.BookContentFixedSearchDelegate;
import com.galvovex.apabi.reader.view.touchprocessing.FixedPageZoomOperator;
import com.galvovex.apabi.reader.view.touchprocessing.PageViewZoomOperator;
import com.galvovex.apabi.reader.view.viewpage.PagerAdapter;
import com.galvovex.apabi.reader.view.viewpage.ViewPagerScroll;
import com.galvovex.apabi.reader.view.volume.VolumeView;
import com.galvovex.apabi.util.FileUtil;
import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.cebxkit.CEBXFileWrapper;
import com.galvovex.commondef.CommonDocInfo;
import com.galvovex.pdfkit.PDFDocWrapper;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PDFReadingViewHandler extends ReadingViewHandler {
	private static final String tag = "PDFReadingViewHandler";
	/**
	 * Result codes returned by onBackgroundRunning and checked in onPostExecute; 0 means the
	 * document opened and history was loaded.
	 */
	private final int OPEN_DOC_FAILED = -1;
	private final int OPEN_SECURITY_DOC_FAILED = -2;
	/**
	 * Set only at the end of initLayout; getReadingMenu and updatePromptBar return null while it
	 * is false.
	 */
	private boolean mIsLayoutInitialized = false;

	/**
	 * menu layout
	 */
	private RelativeLayout mMenuLayout;
	private Button mBtnZoomIn;
	private Button mBtnZoomOut;
	private Button mBtnGotoPage;
	private Button mBtnCatalog;
	private Button mBtnBookMark;
	private Button mBtnSearch;
	private Button mBtnSettings;

	private Button mBtnTurnPageTips;
	private Animation mTurnPageTipsAnimation;

	/**
	 * Button counts per menu row, used by updateMainMenu to split the screen width: zoom in, zoom
	 * out and search in the first row; goto, catalog, bookmark and settings in the second.
	 */
	private static final int MENU_FIRST_ROW_NUM = 3;
	private static final int MENU_SECOND_ROW_NUM = 4;

	/**
	 * prompt layout
	 */
	private RelativeLayout mReadingPrompt;
	private TextView mProgress;
	private TextView mBookName;
	private TextView mTime;

	private String mFilePath = null;
	private String mFileTitle = null;
	/**
	 * Cleared by initHistoryRecord when a saved history record exists for the file path, and set
	 * again when a new record is created.
	 */
	private boolean mIsNewFile = true;
	/**
	 * Becomes true only after initOpenedDoc registers fonts and reads the title;
	 * isBookOpenedSuccessfully reports it.
	 */
	private boolean mIsDocInitialized = false;

	private RelativeLayout mViewLayout = null;
	private ViewPagerScroll mViewPager = null;
	private VolumeView mVolume = null;
	private LinearLayout mVolumeContent = null;

	private PDFDocWrapper mDoc = null;
	/**
	 * Holds the last ERROR_* code from opening; setResultAndFinish hands it to the activity as its
	 * result code, so an open failure that sets no code reports the initial -1.
	 */
	private int mErrorCode = -1;
	private BookContentFixedSearchDelegate mSearchingDelegate = null;
	private FixedPageZoomOperator mZoomOperator = null;
	/**
	 * While true, onConfigurationChanged forwards rotation to the goto-page dialog; the dialog
	 * callback clears it once a page is chosen.
	 */
	private boolean mIsGotoPageDlgShowing = false;

	/**
	 * Screen size computed in initLayout; createPageView sizes new page views from it and
	 * checkAdgustBrightnessable compares its sides.
	 */
	private Size mPageViewSize = new Size();

	private GotoView mGotoView = null;
	private KernelCalls.DRMDocAssistant mDRMAssistant = null;

	/**
	 * Password stored by doSecurityOpenDoc and used by the background task's password branch.
	 */
	private String pwd = "";

	public static final int ERROR_UNEXPECTED = -1;
	public static final int ERROR_API_INIT_FAILED = 1;
	public static final int ERROR_API_OPEN_FAILED = 2;
	public static final int ERROR_DOC_OPEN_FAILED = 3;
	public static final int ERROR_FRONT_REGISTER_FAILED = 4;

	/**
	 * Kept as a field because the password retry reopens the same path through this instance after
	 * openFile has failed.
	 */
	private PDFInitializer initializer;

	/**
	 * Hands mErrorCode back as the activity result and closes the activity; it does nothing if the
	 * activity is already gone.
	 */
	private void setResultAndFinish() {
		int resultCode = mErrorCode;
		ReadingViewActivity readerViewActivity = this.getReaderViewActivity();
		if (readerViewActivity == null)
			return;
		readerViewActivity.setResult(resultCode);
		readerViewActivity.finish();
	}

	// --- start async ---
	BackgroundTask openDoctask = null;

	@Override
	public void initialize() {
		ReadingViewActivity readerViewActivity = getReaderViewActivity();
		mFilePath = readerViewActivity.getFilePath();
		initParentLayout();

		// normal open or open voucher file
		isLowVersion4 = checkIsLowVersion4(getReaderViewActivity());
		statebarHeight = getBarHeight(getReaderViewActivity());
		mProgressDialog = new ProgressDialog(getReaderViewActivity());
		// The same progress dialog is reused by doSecurityOpenDoc for the password retry.
		openDoctask = new BackgroundTask(mProgressDialog);
		openDoctask.init(readerViewActivity,
				readerViewActivity.getString(R.string.prompt_open_book),
				mPDFDocInitializer);
		openDoctask.execute();
	}

	private void initParentLayout() {
		ReadingViewActivity readerViewActivity = getReaderViewActivity();
		mViewLayout = (RelativeLayout) LayoutInflater.from(readerViewActivity)
				.inflate(R.layout.view_pdf, null);
		readerViewActivity.setContentView(mViewLayout);
	}

	/**
	 * Open doc at backgroud
	 */
	protected boolean openFile() {
		initializer = new PDFInitializer();
		if (!initializer.isInitialized()) {
			String resDir = ReaderDataEntry.getInstance()
					.getApabiReaderRoot();
			if (resDir == null) {
				return false;
			}
			if (!FileUtil.isDirectoryExist(resDir)) {
				mErrorCode = ERROR_UNEXPECTED;
				return false;
			}

			if (!initializer.init(resDir, JusCenter.getWorkingDir(),
					JusCenter.getDRMWorkingDir())) {
				mErrorCode = ERROR_API_INIT_FAILED;
				return false;
			}
		}

		// A voucher file beside the content decides the route: when it exists the document is
		// opened through the DRM helper, otherwise only the plain open is tried.
		String voucherPath = JusCenter.getVoucherPathByContentPath(mFilePath);
		ReaderLog.i(tag, "getVoucherPathByContentPath");
		ReaderLog.t(tag, "voucherPath = ", voucherPath);
		if (isDRMProtected(voucherPath)) {
			String deviceId = ReaderDataEntry.getInstance().getDeviceId();
			// The DRM open needs a device id, so one is filled in from the activity when none is
			// stored yet.
			if (deviceId == null) {
				ReaderDataEntry.getInstance().setDeviceId(
						(Activity) getContext());
			}

			mDRMAssistant = KernelCalls.openPDFDoc(mFilePath, voucherPath);
			// If the DRM helper yields something other than a PDF wrapper, control falls through
			// to the plain open below.
			if (mDRMAssistant.docWrapper instanceof PDFDocWrapper) {
				mDoc = (PDFDocWrapper) mDRMAssistant.docWrapper;
				return initOpenedDoc();
			}
		}

		// When the plain open fails on an encrypted file, isSecurityLocal is set so that
		// onPostExecute asks for a password instead of reporting an error.
		if (!initializer.open(mFilePath)) {
			if (initializer.isEncryptPDF()) {
				isSecurityLocal = true;
			}
			return false;
		}
		return initDoc(initializer);
	}

	/**
	 * Takes the document the initializer just opened and runs the shared post-open steps.
	 */
	private boolean initDoc(PDFInitializer initializer) {
		mDoc = initializer.getDoc();
		return initOpenedDoc();
	}

	/**
	 * Fonts must register before setPDFSettingsInfo, which sets default font faces on mDoc. The
	 * flag is set and the stored book record is refreshed only after the title is read. A null
	 * document or a failed font registration sets an error code and returns false.
	 */
	private boolean initOpenedDoc() {
		if (mDoc == null) {
			mErrorCode = ERROR_UNEXPECTED;
			return false;
		}
		PDFFontRegister fontRegister = new PDFFontRegister(mDoc);
		if (!fontRegister.initialize(getReaderViewActivity())) {
			mErrorCode = ERROR_FRONT_REGISTER_FAILED;
			return false;
		}

		setPDFSettingsInfo();
		mFileTitle = getTitleFromDocInfo();
		// History Record has been initialized before
		mIsDocInitialized = true;
		extractBookInfo(mFilePath);
		return true;
	}

	/**
	 * Updates the stored record with page count, title, author, path and format, then writes it to
	 * the database. Nothing is written when there is no book manager or no record for this path,
	 * so no new record is created here.
	 */
	private void extractBookInfo(String filePath) {
		BookInfoMgr bookInfoMgr = ReaderDataEntry.getInstance()
				.getBookInfoMgr();
		if (bookInfoMgr == null) {
			return;
		}
		FileInfo bookInfo = bookInfoMgr.getBookInfo(filePath);
		if (bookInfo == null) {
			return;
		}
		if (mDoc != null) {
			bookInfo.setTotolPageCount(mDoc.GetPageCount());
		}
		updateBookInfo(bookInfo);
		ReaderDataEntry.getInstance().getDb().getFileInfoTableManager()
				.updateFileRecord(bookInfo);
	}

	/**
	 * Copies document metadata into the record; a null or empty title or author leaves the
	 * record's existing value in place. Returns false only when no document is open.
	 */
	public boolean updateBookInfo(FileInfo bookInfo) {
		if (mDoc == null) {
			return false;
		}
		CommonDocInfo docInfo = new CommonDocInfo();
		mDoc.GetDocInfo(docInfo);
		if (docInfo.title != null && docInfo.title.length() != 0) {
			bookInfo.setTitle(docInfo.title);
		}
		if (docInfo.author != null && docInfo.author.length() != 0) {
			bookInfo.setAuthor(docInfo.author);
		}
		bookInfo.setFilePath(mFilePath);
		bookInfo.setFileFormat("pdf");
		return true;
	}

	/**
	 * Init History Record
	 */

	private FileHistoryInfo initHistoryRecord() {
		ReadingViewActivity readerViewActivity = this.getReaderViewActivity();
		FileHistoryInfo fileHistoryInfo;
		if (DataBase.getInstance().isExistHistoryRecord(
				readerViewActivity.getFilePath())) {
			mIsNewFile = false;
			fileHistoryInfo = DataBase.getInstance().getHistoryRecord(
					readerViewActivity.getFilePath());
		} else {
			fileHistoryInfo = new FileHistoryInfo();
			mIsNewFile = true;
		}
		readerViewActivity.setHistoryRecord(fileHistoryInfo);
		if (!mIsNewFile && mDoc != null) {
			if (fileHistoryInfo.lastPageNumber > mDoc.GetPageCount()) {
				readerViewActivity.getHistoryRecord().lastPageNumber = 1;
			}
		}
		return readerViewActivity.getHistoryRecord();
	}

	@Override
	public void saveHistory(boolean saveToFile) {
		ReadingViewActivity atv = getReaderViewActivity();
		FileHistoryInfo historyInfo = atv.getHistoryRecord();
		PageView viewShowing = getPageViewShowing();
		if (historyInfo == null || viewShowing == null) {
			return;
		}

		// Stored as 2 when the activity is landscape and 1 otherwise.
		historyInfo.lastFixedScreenOrientation = atv.isLandscapeOriented() ? 2 : 1;
		historyInfo.lastPageNumber = (int) viewShowing.getCurPage();
		historyInfo.lastFixedScale = viewShowing.getScale();
		historyInfo.lastFixedPageCropType = viewShowing.getZoomType();
		historyInfo.lastFixedPageOffsetX = viewShowing.getOffsetX();
		historyInfo.lastFixedPageOffsetY = viewShowing.getOffsetY();
		historyInfo.lastReadingProcess = (float) viewShowing.getCurPage()
				/ mDoc.GetPageCount();
		if (saveToFile) {
			DataBase.getInstance().saveHistoryRecord(atv.getFilePath(),
					historyInfo);
		}
	}

	/**
	 * Makes the activity the click listener of the view with this id; returns null when the
	 * current layout has no such view.
	 */
	private View findViewByIdAndSetClickListener(int id) {
		View view = getReaderViewActivity().findViewById(id);
		if (view == null) {
			return null;
		}

		view.setOnClickListener(getReaderViewActivity());
		return view;
	}

	public boolean isBookOpenedSuccessfully() {
		return mIsDocInitialized;
	}

	@Override
	public boolean isLayoutReady() {
		return mIsLayoutInitialized;
	}

	/**
	 * init PageView and VolumeView
	 */
	private boolean initLayout() {
		if (mViewLayout == null) {
			initParentLayout();
		}
		ReadingViewActivity readingAtv = getReaderViewActivity();
		initMenu();

		mViewPager = (ViewPagerScroll) readingAtv.findViewById(R.id.pager);
		// The pager's touch-coordinate mapping follows the vertical-slide setting.
		mViewPager
				.createCoordinateTrans(SettingsInfo.getInstance()
						.getCommonSettings().getSlideEvent()
						.getSlideVertical());
		mVolumeContent = (LinearLayout) readingAtv
				.findViewById(R.id.volume_content);
		DisplayMetrics dm = new DisplayMetrics();
		dm = getReaderViewActivity().getApplicationContext().getResources()
				.getDisplayMetrics();
		int w = dm.widthPixels;
		int h = dm.heightPixels;
		if (isLowVersion4) {
			h -= statebarHeight;
		}
		mPageViewSize.width = w;
		mPageViewSize.height = h;

		// The activity's references to the old page data and volume view are dropped before the
		// old data is recycled.
		readingAtv.setmPageDatas(null);
		readingAtv.setVolumeView(null);

		if (mPageDatas != null) {
			mPageDatas.recyclePageDatas();
			mPageDatas = null;
			// Requests a collection after recycling, since the old page data may hold page
			// bitmaps.
			System.gc();
		}
		mPageDatas = new PageDatasDeal(this, w, h);
		if (SettingsInfo.getInstance().getCommonSettings().getPageAnimation() != SettingsBaseInfo.ANIMATION_VOLUME) {
			mViewPager.setVisibility(View.VISIBLE);
			mVolumeContent.setVisibility(View.GONE);
			mPageDatas.setViewPager(mViewPager);

			// The pager receives its adapter and page data before mPageDatas.init, and
			// setPageBitmaps runs after init, so the bitmaps come from freshly initialized page
			// data.
			PagerAdapter adapter = new ViewPagerPDFAdapter(readingAtv);
			mViewPager.setFileOpenType(FileTypeRecognizer.TYPE_FIXED);
			mViewPager.setAdapter(adapter);
			mViewPager.setPageDatas(mPageDatas);
			mViewPager.setCurrentItem(0);
			mViewPager.setDeriction(2);
			mPageDatas.init(false, FileTypeRecognizer.TYPE_PDF);
			mViewPager.setPageBitmaps();

			initViewComponents(mViewLayout);
			mIsLayoutInitialized = true;
			readingAtv.setContentViewPager(mViewPager);
			readingAtv.setmPageDatas(mPageDatas);
			return true;
		} else {
			// In the volume branch, the activity gets the volume view but is not given a content
			// pager.
			mVolumeContent.setVisibility(View.VISIBLE);
			mViewPager.setVisibility(View.GONE);
			mVolume = new VolumeView(readingAtv, w, h, 1);
			mPageDatas.setVolumeView(mVolume);
			mPageDatas.init(false, FileTypeRecognizer.TYPE_PDF);
			mVolume.setPageDatasDeal(mPageDatas);
			mVolume.setBitmaps(mPageDatas.mCurPageData,
					mPageDatas.mNextPageData);
			mVolumeContent.addView(mVolume);
			readingAtv.setmPageDatas(mPageDatas);
			readingAtv.setVolumeView(mVolume);

			initViewComponents(mViewLayout);

			mIsLayoutInitialized = true;
			return true;
		}
	}

	/**
	 * Init the show component
	 */
	private void initViewComponents(View parentView) {
		mReadingPrompt = (RelativeLayout) parentView
				.findViewById(R.id.reading_prompt_layout);
		mProgress = (TextView) parentView.findViewById(R.id.reading_progress);
		mBookName = (TextView) parentView.findViewById(R.id.book_name);
		mTime = (TextView) parentView.findViewById(R.id.time);
	}

	/**
	 * updateMainMenu runs last because it sets widths on the buttons found just above.
	 */
	private void initMenu() {
		mMenuLayout = (RelativeLayout) getReaderViewActivity().findViewById(
				R.id.parent_tableLayout_pdfView_menu);
		mBtnZoomIn = (Button) findViewByIdAndSetClickListener(R.id.btn_pdfView_zoom_in);
		mBtnZoomOut = (Button) findViewByIdAndSetClickListener(R.id.btn_pdfView_zoom_out);
		mBtnGotoPage = (Button) findViewByIdAndSetClickListener(R.id.btn_pdfView_goto_page);
		mBtnCatalog = (Button) findViewByIdAndSetClickListener(R.id.btn_pdfView_catalog);
		mBtnBookMark = (Button) findViewByIdAndSetClickListener(R.id.btn_pdfView_bookmark);
		mBtnSearch = (Button) findViewByIdAndSetClickListener(R.id.btn_pdfView_search);
		mBtnSettings = (Button) findViewByIdAndSetClickListener(R.id.btn_pdfView_settings);

		initComponentsForTurningPageTips();
		updateMainMenu();
	}

	/**
	 * The tips animation's listener hides the tips button when the animation ends.
	 */
	private void initComponentsForTurningPageTips() {
		ReadingViewActivity readerViewActivity = this.getReaderViewActivity();
		mBtnTurnPageTips = (Button) readerViewActivity
				.findViewById(R.id.btn_turn_page_tips);
		mTurnPageTipsAnimation = AnimationUtils.loadAnimation(
				readerViewActivity,
				R.anim.reader_view_fixed_top_turn_page_tips);
		mTurnPageTipsAnimation.setAnimationListener(mTurnPageTipsListenter);
	}

	@Override
	public boolean isSearchShowing() {
		return mSearchingDelegate == null ? false : mSearchingDelegate
				.isShowing();
	}

	@Override
	public boolean isOnClickZoomMenu(View view) {
		return view != null
				&& (view.getId() == R.id.btn_pdfView_zoom_in || view.getId() == R.id.btn_pdfView_zoom_out);
	}

	@Override
	public boolean doNextPage() {
		return false;
	}

	@Override
	public boolean doPrevPage() {
		return false;
	}

	@Override
	public String getCurSelectedText() {
		return null;
	}

	/**
	 * Caches the title after the first lookup; openFile's success path has usually filled it
	 * already.
	 */
	public String getFileTitle() {
		if (mFileTitle != null) {
			return mFileTitle;
		}

		mFileTitle = getTitleFromDocInfo();
		return mFileTitle;
	}

	/**
	 * Without a document, returns the file name. With one, returns the document's title, falling
	 * back to the file name only when that title is null. An empty title is therefore returned as
	 * is.
	 */
	private String getTitleFromDocInfo() {
		String ret = null;
		if (mDoc == null && mFilePath != null) {
			return FileUtil.getFileNameByPath(mFilePath);
		}
		if (mDoc != null) {
			CommonDocInfo info = new CommonDocInfo();
			mDoc.GetDocInfo(info);
			ret = info.title;
		}
		if (ret == null && mFilePath != null) {
			ret = FileUtil.getFileNameByPath(mFilePath);
		}
		return ret;
	}

	@Override
	public long getPageCount() {
		return mDoc.GetPageCount();
	}

	@Override
	protected void doSecurityOpenDoc(String pwd) {
		this.pwd = pwd;
		openDoctask = new BackgroundTask( mProgressDialog);
		openDoctask.init( getReaderViewActivity(),
				getReaderViewActivity()
						.getString(R.string.prompt_open_book),
				mPDFDocInitializer );
		openDoctask.execute();
	}

	private void addToRecentReadings() {
		FileInfo book = null;
		BookInfoMgr bookInfoMgr = ReaderDataEntry.getInstance()
				.getBookInfoMgr();
		if (bookInfoMgr != null) {
			book = bookInfoMgr.getBookInfo(mFilePath);
		}
		if (book == null) {
			book = new FileInfo(mFilePath);
			book.setTitle(mFileTitle);
		}
	}

	@Override
	public PDFPageViewParent getPageViewShowing() {
		if (mPageDatas == null) {
			return null;
		}
		return (PDFPageViewParent) mPageDatas.getCurPage();
	}

	private Context getContext() {
		return getReaderViewActivity();
	}

	@Override
	public RelativeLayout getReadingMenu() {
		if (!isLayoutReady()) {
			return null;
		}
		return mMenuLayout;
	}

	@Override
	public RelativeLayout getSelectorMenu() {
		return null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (mIsGotoPageDlgShowing && mGotoView != null) {
			mGotoView.onConfigurationChanged(newConfig);
		}
		updateMainMenu();
	}

	/**
	 * Out-parameter filled by showTargetScreen: isSuccess is the view's flip result, and
	 * isPageChanged records whether the page number moved.
	 */
	static class ResultInfoForShowTargetScreen {
		boolean isPageChanged = false;
		boolean isSuccess = false;

		ResultInfoForShowTargetScreen() {

		}

		ResultInfoForShowTargetScreen(boolean isPageChanged, boolean isSuccess) {
			this.isPageChanged = isPageChanged;
			this.isSuccess = isSuccess;
		}
	}

	/**
	 * The search delegate and its text searcher are created once for this document, but init runs
	 * on every show so the delegate works against the page view showing now. Nothing happens
	 * without a document or a page view.
	 */
	private void showSearch() {
		ReadingViewActivity atv = getReaderViewActivity();
		PDFDocWrapper doc = mDoc;
		if (doc == null) {
			return;
		}

		PDFPageViewParent pageViewShowing = getPageViewShowing();
		if (pageViewShowing == null) {
			return;
		}

		if (mSearchingDelegate == null) {
			mSearchingDelegate = new BookContentFixedSearchDelegate();
			mSearchingDelegate.setPageTextSearcher(new PDFDocInstanceCreator(
					doc));
		}
		mSearchingDelegate.init(atv, pageViewShowing, true,
				R.id.common_relative_layout_search,
				R.id.sub_btn_common_search, R.id.sub_btn_common_previous,
				R.id.sub_btn_common_next, R.id.common_search_content);
		mSearchingDelegate.show(true);
		mSearchingDelegate.getLayout().startAnimation(
				atv.getAnimationLoader().getUpInAnimation(atv));
	}

	/**
	 * The slide-out animation starts on the layout before the delegate closes it.
	 */
	private void hideSearch() {
		ReadingViewActivity atv = getReaderViewActivity();
		if (mSearchingDelegate == null) {
			return;
		}
		mSearchingDelegate.getLayout().startAnimation(
				atv.getAnimationLoader().getDownOutAnimation(atv));
		mSearchingDelegate.close();
	}

	@Override
	public void onDestroy() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		if (mPageDatas != null) {
			mPageDatas.onDestroy();
		}
	}

	@Override
	public boolean onMotionUp(MotionEvent event, SelectionCallback callback) {
		PageView view = getPageViewShowing();
		if (view == null) {
			return true;
		}

		if (!view.isPendingState()) {
			return true;
		}

		mPageDatas.refreshPages();
		return true;
	}

	private FloatPoint clientToLogic(Point pt) {
		PageView pageView = getPageViewShowing();
		return pageView == null ? null : pageView.clientToLogic(pt);
	}

	private TextSelector getTextSelector() {
		ReadingDataUIMgr mgr = getReadingDataMgr();
		return mgr == null ? null : mgr.getTextSelector();
	}

	/**
	 * Decodes the anchor bitmap only if the selector has none yet, so repeated calls do not decode
	 * it again.
	 */
	private void setSelectionAnchorBmp(TextSelector selector) {
		if (selector.isAnchorBmpSet()) {
			return;
		}

		Bitmap bmp = BitmapFactory.decodeResource(getReaderViewActivity()
				.getResources(), R.drawable.select_text_anchor);

		selector.setSelectionAnchor(bmp);
	}

	/**
	 * Both the page view and the animation view are redrawn; postInvalidate queues the second
	 * redraw rather than drawing at once.
	 */
	private void invalidatePageShowing() {
		getPageViewShowing().invalidate();
		mPageDatas.getAnimationView().postInvalidate();
	}

	/**
	 * Fills in the reading-data author on first use, when the manager has none yet.
	 */
	private ReadingDataUIMgr getReadingDataMgr() {
		PDFPageView4Animation pageView = (PDFPageView4Animation) getPageViewShowing();
		ReadingDataUIMgr ret = pageView.getReadingDataUIMgr();
		if (ret != null && !ret.haveAuthor()) {
			ret.setAuthor(ReaderDataEntry.getInstance().getReadingDataAuthor());
		}
		return ret;
	}

	@Override
	public void changeSearchShowingState() {
		showSearch(!isSearchShowing());
	}

	@Override
	public void showSearch(boolean show) {
		if (show) {
			showSearch();
		} else {
			hideSearch();
		}
	}

	@Override
	public RelativeLayout updatePromptBar() {
		if (!isLayoutReady()) {
			return null;
		}
		setReadingPrompt();
		return mReadingPrompt;
	}

	private void setReadingPrompt() {
		// 24-hour hours and minutes, such as 14:05.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		Calendar calendar = Calendar.getInstance();
		mProgress.setText(getReadingProgress());
		mTime.setText(sdf.format(calendar.getTime()));
		String title = getFileTitle();
		if (title != null) {
			mBookName.setText(getZippedNameForShowing(title));
		}
	}

	/**
	 * Gives current/total below 10000 pages, such as "12/340", and only the current page from
	 * 10000 on, such as "10500". A zero or negative count gives "0/0".
	 */
	private String getReadingProgress() {
		long countPage = getPageCount();
		if (countPage <= 0) {
			return "0/0";
		}
		
		if (countPage < 10000)
		{
			return String.valueOf(getPageViewShowing().getCurPage() + "/" + String.valueOf(countPage));
		}
		else
		{
			return String.valueOf(getPageViewShowing().getCurPage());
		}
	}

	@Override
	public void updateTheme() {
	}

	/**
	 * Zoom buttons act on the page data directly; the other buttons open screens or toggle search.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_pdfView_bookmark:
			bookmarkActivity();
			break;
		case R.id.btn_pdfView_catalog:
			catalogActivity();
			break;
		case R.id.btn_pdfView_goto_page:
			onGotoPage();
			break;
		case R.id.btn_pdfView_search:
			changeSearchShowingState();
			break;
		case R.id.btn_pdfView_settings:
			onSettings();
			break;
		case R.id.btn_pdfView_zoom_in:
			mPageDatas.onZoomIn();
			break;
		case R.id.btn_pdfView_zoom_out:
			mPageDatas.onZoomOut();
			break;
		default:
			break;
		}
	}

	/**
	 * Records that settings were opened from reading; the result returns through onActivityResult
	 * under REQUESTCODE_SETTINGSATV.
	 */
	private void onSettings() {
		SettingsInfo.getInstance().setLastStateGotoSet(SettingsBaseInfo.LAST_STATE_GOTO_SET_FROM_READ);
		Intent settingsIntent = new Intent(getReaderViewActivity(),
				ReaderSettingsActivity.class);
		settingsIntent.putExtra("FileExtName", "pdf");
		getReaderViewActivity().startActivityForResult(settingsIntent, ActivityCode.REQUESTCODE_SETTINGSATV);
	}

	/**
	 * The dialog object is reused until a page is picked, and the callback then drops it so the
	 * next open builds a fresh one.
	 */
	private void onGotoPage() {
		if (mGotoView == null)
			mGotoView = new GotoView();
		GotoViewCaller caller = new GotoViewCaller() {
			@Override
			public void gotoPage(int destPageNo) {
				mIsGotoPageDlgShowing = false;
				mPageDatas.gotoPage(destPageNo);
				mGotoView = null;
			}

			@Override
			public Context getContext() {
				return PDFReadingViewHandler.this.getReaderViewActivity();
			}

			@Override
			public LayoutInflater getLayoutInflater() {
				return PDFReadingViewHandler.this.getReaderViewActivity()
						.getLayoutInflater();
			}

			@Override
			public int getPageCount() {
				return (int) PDFReadingViewHandler.this.getPageCount();
			}

			@Override
			public String getTitleForPageNo(int pageNo) {
				return getChapter(pageNo);
			}

			@Override
			public void dividePage() {
			}

			@Override
			public int cancleDividePage() {
				return 1;
			}
		};
		// Opens the dialog on the page currently showing.
		mGotoView.show(caller, (int) (getPageViewShowing().getCurPage()));
		mIsGotoPageDlgShowing = true;
	}

	/**
	 * Maps a missing outline title to an empty string so callers get no null.
	 */
	private String getChapter(int pageNo) {
		String ret = PDFBookmarkTitleGetter.getTitle(mDoc, pageNo, false);
		return ret == null ? "" : ret;
	}

	/**
	 * These text-layout setters are empty, so calling them leaves PDF pages unchanged.
	 */
	public void setBlankLineStrategy() {
	}

	public void setFontSize(double font) {
	}

	public void setFontSize() {
	}

	public void setLineGap() {
	}

	public void setParaSpacing() {
	}

	/**
	 * check if it's permission to move
	 */
	public MovableState checkMovable(int dx, int dy) {
		PageView pageViewShowing = getPageViewShowing();
		if (pageViewShowing == null) {
			return MovableState.E_UNSUPPORTEDOPERATION;
		}

		return pageViewShowing.checkMovable(dx, dy);
	}

	/**
	 * The showing view is only checked for existence; the move itself goes through the shared page
	 * data.
	 */
	public boolean movePage(int dx, int dy) {
		PageView pageViewShowing = getPageViewShowing();
		if (pageViewShowing == null) {
			return false;
		}
		return mPageDatas.movePage(dx, dy);
	}

	/**
	 * True only when the vertical-slide setting equals 3 and the page area is taller than wide,
	 * for example 1080 by 1920.
	 */
	public boolean checkAdgustBrightnessable() {
		int slideVertical = SettingsInfo.getInstance().getCommonSettings()
				.getSlideEvent().getSlideVertical();
		if (slideVertical != 3) {
			return false;
		}

		return mPageViewSize.width < mPageViewSize.height;
	}

	@Override
	public boolean shouldMovePageOnTouch() {
		PageView pageViewShowing = getPageViewShowing();
		if (pageViewShowing == null) {
			return false;
		}
		pageViewShowing.correctZoomType(null);
		return pageViewShowing.getZoomType() == ViewDefinitions.PAGEZOOM_FIT_PAGE ? false
				: true;
	}

	@Override
	public boolean haveUnfinishedOperation() {
		PageView view = getPageViewShowing();
		if (view == null) {
			return false;
		}

		return view.isPendingState();
	}

	@Override
	public boolean isTextSelectionSupported() {
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ActivityCode.REQUESTCODE_BOOKMARKATV: // bookmarks
			processBookmarkAtvFinished(resultCode, data);
			break;
		case ActivityCode.REQUESTCODE_SETTINGSATV: // settings
			if (switchTurnPageAnimation()) {
				return;
			}
			processSettingsFinished(resultCode, data);
			break;
		case ActivityCode.REQUESTCODE_CATALOGATV: // catalog
			processCatalogAtvFinished(resultCode, data);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns without opening bookmarks when the bundle cannot be filled.
	 */
	private void bookmarkActivity() {
		Intent intent = new Intent();
		intent.setClass(getReaderViewActivity(),
				com.galvovex.apabi.reader.view.bookmark.BookmarksActivity.class);

		Bundle bundle = new Bundle();
		if (!createBookMarkInfo(bundle))
			return;
		intent.putExtras(bundle);
		getReaderViewActivity().startActivityForResult(intent, ActivityCode.REQUESTCODE_BOOKMARKATV);
	}

	/**
	 * Fills the bundle with keys Path, BookName, CacheDir and BookmarkRecord. The record names the
	 * current page, its outline title and the current time. It needs a file path, a cache root and
	 * a showing page view.
	 */
	private boolean createBookMarkInfo(Bundle bundle) {
		ReadingViewActivity atv = getReaderViewActivity();
		if (bundle == null || getReaderViewActivity().getFilePath() == null
				|| ReaderDataEntry.getInstance().getApabiReaderCacheRoot() == null) {
			return false;
		}
		PageView pageView = getPageViewShowing();
		if (pageView == null) {
			return false;
		}

		bundle.putString("Path", atv.getFilePath());
		bundle.putString("BookName", getFileTitle());
		bundle.putString("CacheDir", ReaderDataEntry.getInstance()
				.getApabiReaderCacheRoot());

		int curPage = (int) pageView.getCurPage();
		String title = PDFBookmarkTitleGetter.getTitle(mDoc, curPage, false);
		PDFBookmarkRecord record = new PDFBookmarkRecord(curPage, title);
		record.setNowAsCreationTime();
		if (record == null) {
			return false;
		}

		bundle.putSerializable("BookmarkRecord", record);
		return true;
	}

	/**
	 * Any result other than a selection only refreshes pages. A selection jumps to the stored
	 * page, and a missing record is logged and ignored.
	 */
	private void processBookmarkAtvFinished(int resultCode, Intent data) {
		PageView view = getPageViewShowing();
		if (view == null) {
			return;
		}

		// 101: return from bookmarks and go to the chosen page
		if (resultCode != ActivityCode.RESULTCODE_BOOKMARKATVSELECTED) {
			mPageDatas.refreshPages();
			return;
		}
		PDFBookmarkRecord bookmarkRec = (PDFBookmarkRecord) data
				.getSerializableExtra("BookmarkRecord");
		if (bookmarkRec == null) {
			ReaderLog
					.e(tag,
							"return data for bookmark activity is not set properly!");
			return;
		}

		mPageDatas.gotoPage(bookmarkRec.getPageNo());
	}

	/**
	 * Any result other than an open request refreshes pages; an open request jumps to the
	 * destination's index only when the extra is a GotoDestination.
	 */
	private void processCatalogAtvFinished(int resultCode, Intent data) {
		PageView viewShowing = getPageViewShowing();
		if (viewShowing == null) {
			return;
		}

		// 103: return from catalog and go to the chosen destination
		if (resultCode != ActivityCode.RESULTCODE_CATALOG_OPEN) {
			mPageDatas.refreshPages();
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
		mPageDatas.gotoPage(dest.getIndex());
	}

	/**
	 * A document without an outline shows a toast instead of opening the catalog.
	 */
	private void catalogActivity() {
		Intent intent = new Intent();
		intent.setClass(getReaderViewActivity(), CatalogActivity.class);
		Bundle bundle = new Bundle();
		if (!createCatalogInfo(bundle)) {
			ReaderLog.e("DebugInfo", "Failed to create catalog info.");
			Toast.makeText(getReaderViewActivity(),
					R.string.catalog_no_catalog, Toast.LENGTH_SHORT).show();
			return;
		}
		intent.putExtras(bundle);
		getReaderViewActivity().startActivityForResult(intent, ActivityCode.REQUESTCODE_CATALOGATV);
	}

	/**
	 * An outline handle of 0 means the document has no outline. The handle is passed as a long
	 * together with the current page as the starting position.
	 */
	private boolean createCatalogInfo(Bundle bundle) {
		if (mDoc == null) {
			return false;
		}
		long outline = mDoc.GetOutline();
		if (outline == 0) {
			return false;
		}

		bundle.putSerializable("OutLine", outline);
		DocPositionInfo curPosInfo = new DocPositionInfo();
		curPosInfo.index = (int) getPageViewShowing().getCurPage();
		bundle.putSerializable("CurDocPosInfo", curPosInfo);
		return true;
	}

	@Override
	public boolean flipScreen(int direction, boolean prevPageIfSideReached) {
		if (mPageDatas.canScrollPage() && !mPageDatas.isFixedFitWidth()) {
			if (prevPageIfSideReached) {
				return mPageDatas.doPreTurnPage();
			} else {
				return mPageDatas.doNextTurnPage();
			}
		}
		ResultInfoForShowTargetScreen resultInfo = new ResultInfoForShowTargetScreen();
		// Source and destination are the same view, so the state copy keeps its values and the
		// flip acts on the current view itself.
		showTargetScreen((PDFPageView4Animation) mPageDatas.mCurPage,
				(PDFPageView4Animation) mPageDatas.mCurPage, direction,
				prevPageIfSideReached, resultInfo);

		if (resultInfo.isPageChanged) {
			mPageDatas.gotoPage(mPageDatas.mCurPage.getCurPage());
			setReadingProgress();
			showTurnPageTips();
		} else {
			mPageDatas.mCurPage.setCurPage(mPageDatas.mCurPageNum);
			mPageDatas.refreshPages();
		}
		return true;
	}

	/**
	 * Copies zoom, scale, content box, offsets and page from src to dst, then flips dst. For
	 * example, a flip from page 7 that ends on page 8 sets isPageChanged.
	 */
	private boolean showTargetScreen(PDFPageView4Animation src,
			PDFPageView4Animation dst, int direction,
			boolean prevPageIfSideReached,
			ResultInfoForShowTargetScreen resultInfo) {
		int zoomType = src.getZoomType();
		float scale = src.getScale();
		boolean isContentBox = src.getContentBox();

		dst.setZoomType(zoomType);
		dst.setScale(scale);
		dst.setContentBox(isContentBox);
		dst.setOffsetX(src.getOffsetX());
		dst.setOffsetY(src.getOffsetY());
		dst.setCurPage(src.getCurPage());

		long oldPageNo = dst.getCurPage();
		resultInfo.isSuccess = dst.flipScreen(direction, prevPageIfSideReached);
		resultInfo.isPageChanged = dst.getCurPage() != oldPageNo;
		return resultInfo.isPageChanged;
	}

	private void setReadingProgress() {
		mProgress.setText(getReadingProgress());
	}

	@Override
	public void setTopTurnPageTips() {
		setReadingProgress();
		showTurnPageTips();
	}

	/**
	 * The listener set in initComponentsForTurningPageTips hides the button again when the
	 * animation ends.
	 */
	private void showTurnPageTips() {
		mBtnTurnPageTips.setVisibility(View.VISIBLE);
		mBtnTurnPageTips.startAnimation(mTurnPageTipsAnimation);
		mBtnTurnPageTips.setText(getReadingProgress());
	}

	/**
	 * Splits the display width over the two rows, giving the last button of each row the
	 * remainder. At 1080 pixels, the first row gets (1080-3+1)/3 = 359 per button and search gets
	 * 1080-360*2 = 360. The second row gets 1077/4 = 269 per button and settings gets 1080-270*3 =
	 * 270. A width so small that either share is not positive leaves the buttons unchanged.
	 */
	private void updateMainMenu() {
		DisplayMetrics dm = new DisplayMetrics();
		getReaderViewActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int totalWidth = dm.widthPixels;
		int firstRowMenuWidth = (totalWidth - MENU_FIRST_ROW_NUM + 1)
				/ MENU_FIRST_ROW_NUM;
		int secondRowMenuWidth = (totalWidth - MENU_SECOND_ROW_NUM + 1)
				/ MENU_SECOND_ROW_NUM;
		if (!(firstRowMenuWidth > 0 && secondRowMenuWidth > 0)) {
			return;
		}

		mBtnZoomIn.setWidth(firstRowMenuWidth);
		mBtnZoomOut.setWidth(firstRowMenuWidth);
		mBtnSearch.setWidth(totalWidth
				- (firstRowMenuWidth + 1) * (MENU_FIRST_ROW_NUM - 1));
		mBtnGotoPage.setWidth(secondRowMenuWidth);
		mBtnCatalog.setWidth(secondRowMenuWidth);
		mBtnBookMark.setWidth(secondRowMenuWidth);
		mBtnSettings.setWidth(totalWidth
				- (secondRowMenuWidth + 1) * (MENU_SECOND_ROW_NUM - 1));
	}

	/**
	 * Builds one zoom operator lazily and returns the same instance afterwards.
	 */
	public PageViewZoomOperator createZoomOperator() {
		if (mZoomOperator == null) {
			mZoomOperator = new FixedPageZoomOperator(this);
			return mZoomOperator;
		} else {
			return mZoomOperator;
		}
	}

	/**
	 * After creating the view from history, it overrides the scale with the saved scale, switches
	 * to custom zoom and loads the given position.
	 */
	public PDFPageView4Animation getPDFPageView4Volume(
			ReadingViewActivity readerViewActivity, VolumeView volume,
			int width, int height, PageView viewOld, int deriction, int position) {
		PDFPageView4Animation pageView = createPDFPageView4Volume(volume,
				width, height);
		pageView.setScale(getReaderViewActivity().getHistoryRecord().lastFixedScale);
		pageView.setZoomType(ViewDefinitions.PAGEZOOM_CUSTOM);
		pageView.gotoPage(position);
		return pageView;
	}

	/**
	 * Returns null when no document is open. The view config answers the landscape zoom type: 2
	 * while the view reports a minimum page, otherwise the common setting. The new view starts
	 * from the saved page, scale, zoom type and offsets.
	 */
	protected PDFPageView4Animation createPDFPageView4Volume(
			VolumeView volume, int width, int height) {
		if (mDoc == null) {
			return null;
		}

		int pageCount = mDoc.GetPageCount();
		ReadingViewActivity readerViewActivity = this.getReaderViewActivity();
		CustomViewConfig readingViewConfig = new CustomViewConfig() {
			boolean isMinPage = false;

			public int getZoomTypeForLandscape() {
				if (isMinPage) {
					return 2;
				} else {
					return SettingsInfo.getInstance().getCommonSettings()
							.getZoomTypeForLandscapeView();
				}
			}

			@Override
			public void isMinPage(boolean isMinPage) {
				this.isMinPage = isMinPage;
			}
		};
		PDFPageView4Animation pageView = new PDFPageView4Animation(
				readerViewActivity, mDoc, pageCount, volume, width, height,
				readingViewConfig);
		FileHistoryInfo historyRecord = this.getReaderViewActivity()
				.getHistoryRecord();
		pageView.setPageNum(historyRecord.lastPageNumber);
		pageView.setScale(historyRecord.lastFixedScale);
		pageView.setZoomType(historyRecord.lastFixedPageCropType);
		pageView.setOffsetX(historyRecord.lastFixedPageOffsetX);
		pageView.setOffsetY(historyRecord.lastFixedPageOffsetY);
		return pageView;
	}

	/**
	 * With no settings changes the animation view is only redrawn. PDF-specific changes reapply
	 * the default font before the pages or search results are refreshed.
	 */
	public void processSettingsFinished(int resultCode, Intent data) {
		if (!SettingsInfo.getInstance().isChanges()) {
			mPageDatas.getAnimationView().invalidate();
			return;
		}

		if (SettingsInfo.getInstance().getPDFSettings().isChanges()) {
			setPDFSettingsInfo();
		}
		refreshView();
	}

	/**
	 * While search is open its results are redrawn instead of the pages.
	 */
	public void refreshView() {
		if (mSearchingDelegate != null && mSearchingDelegate.isShowing()) {
			 mSearchingDelegate.refreshResultShowing();
		} else {
			mPageDatas.refreshPages();
		}
	}

	public void setPDFSettingsInfo() {
		setDefaultFont();
	}

	/**
	 * Registers the configured font file under its file name and makes it the default face for
	 * codes 0 and 134. If either call fails, both codes are set to the built-in default names. A
	 * missing path or name leaves the fonts untouched.
	 */
	private void setDefaultFont() {
		String registerPath = SettingsInfo.getInstance().getPDFSettings()
				.getCurFontFullPath();

		if (registerPath == null || registerPath.length() == 0) {
			return;
		}

		String registerName = FileUtil.getFileNameByPath(registerPath);
		if (registerName == null || registerName.length() == 0) {
			return;
		}

		registerFontIntoKit(registerName, registerPath);
		if (registerName == null || registerName.length() == 0) {
			return;
		}

		if (!mDoc.SetDefaultFontFaceName(registerName, 0)
				|| !mDoc.SetDefaultFontFaceName(registerName, 134)) {
			mDoc.SetDefaultFontFaceName("DefaultAnsiFontName", 0);
			mDoc.SetDefaultFontFaceName("DefaultGBFontName", 134);
		}
	}

	private boolean registerFontIntoKit(String registerName, String fontFilePath) {
		CEBXFileWrapper fileWrapper = new CEBXFileWrapper();
		if (fontFilePath == null || fontFilePath.length() == 0
				|| registerName == null || registerName.length() == 0) {
			return false;
		}
		return !fileWrapper.RegisterFontFaceName(registerName, fontFilePath);
	}

	@Override
	public PDFPageView4Animation createPageView() {
		DisplayMetrics metric = new DisplayMetrics();
		getReaderViewActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(metric);
		int width = mPageViewSize.width;
		int height = mPageViewSize.height;
		return createPDFPageView4Volume(
				null, width, height);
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
	public void drawPageView(PageView pageView) {
		super.drawPageView(pageView);
		pageView.gotoPage(pageView.getPageNum());
	}

	@Override
	public PageView getPrePageView(PageView prePageView, PageView curPageView) {
		PDFPageView4Animation pageView = (PDFPageView4Animation) prePageView;
		pageView.setScale(curPageView.getScale());
		pageView.gotoPage(((PDFPageView4Animation) curPageView).getPageNum() - 1);
		return pageView;
	}

	@Override
	public PageView getNextPageView(PageView nextPageView, PageView curPageView) {
		PDFPageView4Animation pageView = (PDFPageView4Animation) nextPageView;
		pageView.setScale(curPageView.getScale());
		pageView
				.gotoPage(((PDFPageView4Animation) curPageView).getPageNum() + 1);
		return pageView;
	}

	@Override
	public boolean switchTurnPageAnimation() {
		if (SettingsInfo.getInstance().isTurnPageAnimationChanged()) {
			getReaderViewActivity().destorymZoomTouchResponser();
			if (mPageDatas == null || getPageViewShowing() == null) {
				return false;
			}

			destoryAllData();
			initLayout();
			if (mSearchingDelegate != null && isSearchShowing()) {
				mSearchingDelegate.onConfigChanged(getReaderViewActivity(),
						getPageViewShowing());
			}
			SettingsInfo.getInstance().setTurnPageAnimationChanged(false);
			return true;
		}
		return false;
	}

	/**
	 * Empties and hides a container; null is ignored.
	 */
	private void destoryViews(ViewGroup view) {
		if (view == null) {
			return;
		}
		view.removeAllViews();
		view.setVisibility(View.GONE);
	}

	/**
	 * Tears down whichever containers exist, stops page-data tasks and clears the activity's page
	 * data and content layouts, so initLayout can start from empty.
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
			getReaderViewActivity().setmPageDatas(null);
		}
		getReaderViewActivity().setCurrentContentLayout(null);
		getReaderViewActivity().setNextContentLayout(null);
	}

	/**
	 * The doc is DRM protected when its voucher file exists.
	 */
	private boolean isDRMProtected(String voucherFilePath) {
		// A null voucher path counts as not protected.
		if (voucherFilePath == null) {
			return false;
		}
		File f = new File(voucherFilePath);
		return f.exists();
	}

	/**
	 * Hides the tips button when its animation ends, and ignores the call if the button was never
	 * found.
	 */
	private Animation.AnimationListener mTurnPageTipsListenter = new Animation.AnimationListener() {

		@Override
		public void onAnimationEnd(Animation animation) {
			if (mBtnTurnPageTips == null) {
				return;
			}

			mBtnTurnPageTips.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}
	};

	/**
	 * onBackgroundRunning runs off the UI thread and returns 0 or one of the failure codes;
	 * onPostExecute acts on that code on the UI thread.
	 */
	private OnBackGroundTask mPDFDocInitializer = new OnBackGroundTask() {

		public Integer onBackgroundRunning() {
			// History is loaded before opening so a record exists even if the open fails; its page
			// is checked against the page count later.
			initHistoryRecord();

			if (getReaderViewActivity() == null) {
				return OPEN_DOC_FAILED;
			}

			// for security open doc
			if ( isSecurityLocal )
			{
				if (!initializer.open(mFilePath, pwd)) {
					return OPEN_SECURITY_DOC_FAILED;
				}

				if (!initDoc(initializer)) {
					// Clearing the flag makes onPostExecute report an error and finish instead of
					// asking for the password again.
					isSecurityLocal = false;
					ReaderLog.p(tag, mErrorCode);
					return OPEN_DOC_FAILED;
				}
			}
			else if (!openFile()) {
				ReaderLog.p(tag, mErrorCode);
				return OPEN_DOC_FAILED;
			}

			// Now that mDoc is set, this second load resets a saved page that lies beyond the page
			// count.
			initHistoryRecord();
			memoryPrepared();
			return 0;
		}

		public void onPostExecute(Integer result) {
			// A generic failure while isSecurityLocal is set means the file is encrypted, so the
			// user is asked for a password. Any other failure shows an error toast and finishes
			// with mErrorCode.
			if (result == OPEN_DOC_FAILED) {
				closeProgressDialog();
				if ( isSecurityLocal )
				{
					onSecurityOpenDoc();
					return;
				}
				ReaderToast.getInstance().show(getReaderViewActivity(),
						R.string.error_openfile, true);

				setResultAndFinish();
				return;
			} else if (result == OPEN_SECURITY_DOC_FAILED) {
				String errorInfo = getReaderViewActivity().getResources()
						.getString(R.string.pwd_error);
				Toast.makeText(getReaderViewActivity(), errorInfo,
						Toast.LENGTH_LONG).show();
				closeProgressDialog();
				getReaderViewActivity().finish();
				return;
			}

			// The task reference is cleared before the layout is built on the UI thread, so later
			// closeProgressDialog calls do nothing.
			openDoctask = null;
			addToRecentReadings();
			initLayout();
		}
	};

	/**
	 * Closes the dialog through the open task; once a successful open has cleared the task, this
	 * does nothing.
	 */
	private void closeProgressDialog() {
		if (openDoctask != null) {
			openDoctask.onDestroy();
		}
	}

	@Override
	public void onDestoryWrapper() {
		if (mDoc != null && mDRMAssistant != null) {
			// If this doc is protected by DRM strategy, close it with DRM API
			if (mDRMAssistant.isDRMProtected()) {
				KernelCalls.closePDFDoc(mDRMAssistant);
			}
		}
	}
}
