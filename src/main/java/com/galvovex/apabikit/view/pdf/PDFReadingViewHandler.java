/*
 * Drives reading of fixed-layout PDF documents inside the generic reading view framework. openDoc
 * creates a PDFSyncCaller and initializes it from the resource and working directories. It then
 * opens the file through KernelCalls when a voucher file exists, or directly otherwise, and
 * initOpenedDoc registers fonts and applies the default font to mDoc. initLayout builds a
 * PageDatasDeal sized to the display and attaches it to either a ViewPagerScroll or a VolumeView,
 * depending on the page animation setting; views from creatPageView restore page, scale, crop type
 * and offsets from the history record. Navigation, touch, bookmark and history calls go to the
 * page view held by mPageDatas, search goes to a lazily created delegate, and mErrorCode holds the
 * ERROR_ code of a failing open step.
 */
package com.galvovex.apabikit.view.pdf;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.domain.doc.info.FileHistoryInfo;
import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.def.PositionData;
import com.galvovex.apabikit.docengine.CatalogEngine;
import com.galvovex.apabikit.domain.BookmarkRecord;
import com.galvovex.apabikit.domain.FileTypeRecognizer;
import com.galvovex.apabikit.domain.Size;
import com.galvovex.apabikit.domain.doc.cebx.KernelCalls;
import com.galvovex.apabikit.domain.doc.info.FileInfo;
import com.galvovex.apabikit.domain.doc.pdf.PDFFontRegister;
import com.galvovex.apabikit.domain.doc.pdf.PDFPageTextSearcher;
import com.galvovex.apabikit.domain.doc.pdf.PDFSyncCaller;
import com.galvovex.apabikit.domain.settings.SettingsBaseInfo;
import com.galvovex.apabikit.domain.settings.SettingsInfo;
import com.galvovex.apabikit.readingdata.ReadingDataUIMgr;
import com.galvovex.apabikit.readingdata.TextSelector;
import com.galvovex.apabikit.util.FileUtil;
import com.galvovex.apabikit.view.CustomViewConfig;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.ReadingViewHandler;
import com.galvovex.apabikit.view.render.PageDatasDeal;
import com.galvovex.apabikit.view.search.BookContentFixedSearchDelegate;
import com.galvovex.apabikit.view.touchprocessing.FixedPageZoomOperator;
import com.galvovex.apabikit.view.touchprocessing.PageViewZoomOperator;
import com.galvovex.apabikit.view.viewpage.PagerAdapter;
import com.galvovex.apabikit.view.viewpage.ViewPagerScroll;
import com.galvovex.apabikit.view.volume.VolumeView;
import com.galvovex.cebxkit.CEBXFileWrapper;
import com.galvovex.commondef.CommonDocInfo;
import com.galvovex.pdfkit.PDFDocWrapper;
import com.galvovex.pdfkit.PDFOutlineWrapper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PDFReadingViewHandler extends ReadingViewHandler {
	private static final String tag = PDFReadingViewHandler.class.getSimpleName();

	/**
	 * Prompt views that setReadingPrompt fills with the title, the page progress and the clock
	 * time.
	 */
	private TextView mBookName;
	private TextView mProgress;
	private TextView mTime;
	
	@Override
	public void initialize(ViewGroup viewLayout) {
		super.initialize(viewLayout);
		// Both values are computed once here and read later by initLayout, which subtracts
		// statebarHeight from the usable height only when isLowVersion4 holds.
		isLowVersion4 = checkIsLowVersion4(getReaderContext());
		statebarHeight = getBarHeight(getReaderContext());
	}

	private void setReadingPrompt() {
		// The HH:mm pattern gives a 24-hour clock reading such as 14:05, taken from the current
		// time.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		java.util.Calendar calendar = java.util.Calendar.getInstance();
		mProgress.setText(getReadingProgress());
		mTime.setText(sdf.format(calendar.getTime()));
		String name = getFileTitle();
		if (name != null) {
			mBookName.setText(getZippedNameForShowing(name));
		}
	}

	/**
	 * Builds a current/total string such as 12/340. A non-positive count yields 0/0, and a count
	 * of 10000 or more drops the total and shows only the current page, e.g. 12.
	 */
	private String getReadingProgress() {
		long countPage = getPageCount();
		if (countPage <= 0)
			return "0/0";
		if (countPage < 10000) {
			return String.valueOf(getPageViewShowing().getCurPage() + "/" + String.valueOf(countPage));
		} else {
			return String.valueOf(getPageViewShowing().getCurPage());
		}
	}

	@Override
	public void updateTheme() {
	}

	/**
	 * Counts the document as DRM-protected only when the path is non-null and names something that
	 * exists on disk; the file's content is not read.
	 */
	private boolean isDRMProtected(String voucherFilePath) {
        if(voucherFilePath == null){
           return false;
        }

        File f = new File(voucherFilePath);
        if(!f.exists()){
            return false;   
        }
        return true;           
	}
	/**
	 * Takes the document that initializer has already opened and runs the common post-open setup,
	 * so it must follow a successful initializer.open call.
	 */
	private boolean initDoc() {
        mDoc = initializer.getDoc();
        return initOpenedDoc();
	}

	/**
	 * Shared by both open paths. It fails with ERROR_UNEXPECTED when no document is present and
	 * with ERROR_FRONT_REGISTER_FAILED when fonts cannot be registered; only after both checks
	 * pass is the default font applied and mIsDocInitialized set, which isBookOpenedSuccessfully
	 * reports.
	 */
	private boolean initOpenedDoc() {
        if (mDoc == null) {
            mErrorCode = ERROR_UNEXPECTED;
            return false;
        }
        PDFFontRegister fontRegister = new PDFFontRegister(mDoc);
        if (!fontRegister.initialize(
        		getReaderContext(), 
        		getResDir(),
        		getWorkingDir(), 
        		getDRMWorkingDir())) {
            mErrorCode = ERROR_FRONT_REGISTER_FAILED;
            return false;
        }
        setPDFSettingsInfo();
        
        mIsDocInitialized = true;
        return true;
	}

	/**
	 * Copies the title and author into bookInfo only when they are non-empty, so existing values
	 * survive blank metadata, and always stamps the file path and the pdf format. Returns false
	 * without touching bookInfo when no document is open.
	 */
	public boolean updateBookInfo(FileInfo bookInfo) {
        if(mDoc == null){
        	return false;
        }
        CommonDocInfo docInfo = new CommonDocInfo();
        mDoc.GetDocInfo(docInfo);
        if(docInfo.title != null && docInfo.title.length() != 0){
            bookInfo.setTitle(docInfo.title);
        }
        if(docInfo.author != null && docInfo.author.length() != 0){
            bookInfo.setAuthor(docInfo.author);
        }
        bookInfo.setFilePath(filePath);
        bookInfo.setFileFormat("pdf");
        
        return true;
	}
	
	/**
	 * Created lazily by createZoomOperator and returned again on every later call.
	 */
	private FixedPageZoomOperator mZoomOperator = null;
	/**
	 * Display size recorded by initLayout; creatPageView sizes new views from it and
	 * checkAdgustBrightnessable uses it for its portrait check.
	 */
	private Size mPageViewSize = new Size();
	
	/**
	 * Set only when openDoc takes the voucher path; onDestoryWrapper uses it to close the
	 * DRM-opened document.
	 */
	private KernelCalls.DRMDocAssistant mDRMAssistant = null;

	private void showSearch() {
	}

	private void hideSearch() {
	}
	
	@Override
	public String getFileTitle(){
		CommonDocInfo docInfo = new CommonDocInfo();
		mDoc.GetDocInfo(docInfo);	 
		return docInfo.title;
	}
	
	@Override
	public long getPageCount(){
	    return mDoc.GetPageCount();
	}
	
	@Override
	public boolean flipScreen(int dir, boolean preTurnPageIfLeftScrollReachSide) {
		if (mPageDatas.canScrollPage() && !mPageDatas.isFixedFitWidth()) {
			if (preTurnPageIfLeftScrollReachSide)
				return mPageDatas.doPreTurnPage();
			else
				return mPageDatas.doNextTurnPage();
		}

		ResultInfoForShowTargetScreen resultInfo = new ResultInfoForShowTargetScreen();
		showTargetScreen(
				(PDFPageView4Animation)mPageDatas.mCurPage, 
				(PDFPageView4Animation)mPageDatas.mCurPage,
				dir, preTurnPageIfLeftScrollReachSide,
				resultInfo);
		if (resultInfo.isPageChanged) {
			mPageDatas.gotoPage(mPageDatas.mCurPage.getCurPage());
			getSelectionCallBack().onTurnPage();
		} else {
			mPageDatas.mCurPage.setCurPage(mPageDatas.mCurPageNum);
			mPageDatas.refreshPages();
		}
		return true;
	}

	/**
	 * 显示目标页面
	 * @param oldView 旧页面
	 * @param newView 新页面
	 */
	private boolean showTargetScreen(
			PDFPageView4Animation oldView, 
			PDFPageView4Animation newView,
			int dir, 
			boolean preTurnPageIfLeftScrollReachSide, 
			ResultInfoForShowTargetScreen resultInfo) {
		int oldType = oldView.getZoomType();//Crop type used in old view.
		float oldVal = oldView.getScale();
		boolean oldVal2 = oldView.getContentBox();
		// Zoom type, scale, content box flag and offsets are copied before the flip, so the new
		// view steps from the same geometry as the old one.
		newView.setZoomType(oldType);
		newView.setScale(oldVal);
		newView.setContentBox(oldVal2);
		newView.setOffsetX(oldView.getOffsetX());
		newView.setOffsetY(oldView.getOffsetY());

		// The page number is read after copying and compared after the flip: page 5 becoming page
		// 6 sets isPageChanged, while a scroll that stays on page 5 does not.
		newView.setCurPage(oldView.getCurPage());
		long oldPageNo = newView.getCurPage();
		resultInfo.isSuccess = newView.flipScreen(dir, preTurnPageIfLeftScrollReachSide);
		resultInfo.isPageChanged = (newView.getCurPage() != oldPageNo);
		return resultInfo.isPageChanged;
	}

	@Override
	public PageViewZoomOperator createZoomOperator() {
		if (mZoomOperator == null)
			mZoomOperator = new FixedPageZoomOperator(this);
		return mZoomOperator;
	}

	@Override
	public void setFontSize(double factor) {
		// do nothing
		
	}

	@Override
	public void setParaSpacing() {
		// do nothing
		
	}

	@Override
	public void setLineGap() {
		// do nothing
		
	}

	@Override
	public void setBlankLineStrategy() {
		// do nothing
		
	}

	@Override
	public void setFontSize() {
		// do nothing
		
	}

	@Override
	public void initLayout() {
		Context context = getReaderContext();
		
		DisplayMetrics dm = new DisplayMetrics();
		dm = getReaderContext().getResources().getDisplayMetrics();
        
		int w = dm.widthPixels;
		int h = dm.heightPixels;
		// On devices flagged by isLowVersion4 the status bar height is taken off, e.g. a
		// 1280-pixel-high screen with a 50-pixel bar leaves 1230 for pages.
		if (isLowVersion4) {
			h -= statebarHeight;
		}
		mPageViewSize.width = w;
		mPageViewSize.height = h;
		getViewLayout().removeAllViews();
		if (null != mPageDatas) {
			mPageDatas.recyclePageDatas();
			mPageDatas = null;
			// Dropping the reference and requesting a collection lets the old page data be
			// reclaimed before the new PageDatasDeal allocates its own.
			System.gc();
		}
		mPageDatas = new PageDatasDeal(this, w, h);
		int animation = SettingsInfo.getInstance().getCommonSettings().getPageAnimation();
		// Every animation except the volume style uses the swiping pager. The pager gets its
		// coordinate transform, adapter, page data and current item before setPageBitmaps runs.
		if (animation != SettingsBaseInfo.ANIMATION_VOLUME) {
			mViewPager = new ViewPagerScroll(context, this);
			mViewPager.createCoordinateTrans(SettingsInfo.getInstance().getCommonSettings().getSlideEvent().getSlideVertical());
			mPageDatas.init(false, FileTypeRecognizer.TYPE_PDF);
			mPageDatas.setViewPager(mViewPager);
			PagerAdapter adapter = new ViewPagerPDFAdapter(this);
			mViewPager.setFileOpenType(FileTypeRecognizer.TYPE_FIXED);
			mViewPager.setAdapter(adapter);
			mViewPager.setPageDatas(mPageDatas);
			mViewPager.setCurrentItem(0);
			mViewPager.setDeriction(2);
			mViewPager.setPageBitmaps();
			mIsLayoutInitialized = true;
			getViewLayout().addView(mViewPager);
		} else {
			// The volume view is attached to mPageDatas before init runs, and it receives the
			// current and next page data only after init has run.
			mVolume = new VolumeView(context, this, w, h, 1);
			mPageDatas.setVolumeView(mVolume);
			mPageDatas.init(false, FileTypeRecognizer.TYPE_PDF);
			mVolume.setPageDatasDeal(mPageDatas);
			mVolume.setBitmaps(mPageDatas.mCurPageData, mPageDatas.mNextPageData);
			mIsLayoutInitialized = true;
			getViewLayout().addView(mVolume);
		}
	}

	/**
	 * Codes stored in mErrorCode and returned by getLastErrorCode.
	 */
	public static final int ERROR_API_INIT_FAILED   = 1;
	public static final int ERROR_API_OPEN_FAILED   = 2;
	public static final int ERROR_DOC_OPEN_FAILED   = 3;
	public static final int ERROR_FRONT_REGISTER_FAILED = 4;
	public  static final int ERROR_UNEXPECTED        = -1;

	private ViewPagerScroll mViewPager = null;
	private VolumeView mVolume = null;
	private boolean mIsLayoutInitialized = false;
	private boolean mIsNewFile = true;
	private boolean mIsDocInitialized = false;

	@Override
	public boolean isLayoutReady() {
		return mIsLayoutInitialized;
	}

	/**
	 * The opened document, which nearly every method reads; most callers assume it is non-null
	 * once openDoc has succeeded.
	 */
	private PDFDocWrapper mDoc = null;
	/**
	 * Created fresh in each openDoc call and reused by openSecurityDoc when it retries with a
	 * password.
	 */
	private PDFSyncCaller initializer;

	@Override
	public void saveHistory(boolean doSaveToFile) {
		FileHistoryInfo historyRecord = getHistoryRecord();
		PageView page = getPageViewShowing();
		if ((historyRecord == null) || (page == null)) {
			return;
		}
		
		historyRecord.lastFixedScreenOrientation = isLandscapeOriented() ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
		historyRecord.lastPageNumber = (int)page.getCurPage();
		historyRecord.lastFixedScale = page.getScale();
		historyRecord.lastFixedPageCropType = page.getZoomType();
		historyRecord.lastFixedPageOffsetX = page.getOffsetX();
		historyRecord.lastFixedPageOffsetY = page.getOffsetY();
		historyRecord.lastReadingProcess = (float)page.getCurPage() / mDoc.GetPageCount();
	}
	
	@Override
	public void onDestroy() {
		if ((mProgressDialog != null) && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
		
		if (mPageDatas != null)
			mPageDatas.onDestory();
		
		super.onDestroy();
	}
	
	@Override
	public boolean onMotionUp(MotionEvent event) {
		PageView pv = getPageViewShowing();
		if (pv == null)
			return true;
		if (!pv.isPendingState())
			return true;
		mPageDatas.refreshPages();
		return true;
	}

	/**
	 * Converts a screen point into page coordinates through the showing view; returns null when no
	 * view is showing.
	 */
	private FloatPoint clientToLogic(Point clientPoint) {
        PageView pageView = getPageViewShowing();
        return (pageView == null) ? null : pageView.clientToLogic(
                clientPoint);
    }

	/**
	 * Decodes the anchor bitmap only once, since later calls return early when the selector
	 * already has one.
	 */
	private void setSelectionAnchorBmp(TextSelector selector) {
        if (selector.isAnchorBmpSet()) {
            return;
        }
        Bitmap anchorLeftBmp = BitmapFactory.decodeResource(
                getReaderContext().getResources(), R.drawable.select_text_anchor);
        selector.setSelectionAnchor(anchorLeftBmp);
    }
	
	/**
	 * Casts the showing view to PDFPageView4Animation, and fills in the author the first time a
	 * manager without one is handed out.
	 */
	private ReadingDataUIMgr getReadingDataMgr() {
		PDFPageView4Animation view = (PDFPageView4Animation)getPageViewShowing();
		ReadingDataUIMgr ret = view.getReadingDataUIMgr();
		if (ret != null && !ret.haveAuthor()) {
			ret.setAuthor(getAuthor());
		}
		return ret;
	}
	
	@Override
	public String getCurSelectedText() {
        return null;
        
    }

	@Override
	public void clearTextSelector() {
		TextSelector textSelector = getTextSelector();
		if (textSelector != null)
			textSelector.clearSelected();
	}
	
    private TextSelector getTextSelector() {
        ReadingDataUIMgr mgr = getReadingDataMgr();
        return (mgr == null) ? null : mgr.getTextSelector();
    }

	@Override
	public void refreshView() {
		if (mSearchingDelegate != null && mSearchingDelegate.isShowing())
		    mSearchingDelegate.refreshResultShowing();
		else
			mPageDatas.refreshPages();
	}

	@Override
	public boolean isBookOpenedSuccessfully() {
		return mIsDocInitialized;
	}

	@Override
	public boolean doPrevPage() {
		return false;
	}

	@Override
	public boolean doNextPage() {
		return false;
	}

	@Override
	public PageView getPageViewShowing() {
		if (null == mPageDatas)
			return null;
		
		return mPageDatas.getCurPage();
	}

	@Override
	public void gotoPage(BookmarkRecord record) {
		if (record == null) {
			return;
		}
		int index;
		
		index = record.getIndex();
		
		mPageDatas.gotoPage(index);
	}

	@Override
	public BookmarkRecord createBookMarkInfo() {
		PageView pageView = getPageViewShowing();
		if (pageView == null)
			return null;
		int pageNo = (int)pageView.getCurPage();
		PositionData start = new PositionData(pageNo);
		String chapterTitle = getChapterTitle(start);
		return new BookmarkRecord(pageNo,0,0,chapterTitle);
	}

	protected PDFPageView4Animation createPDFPageView4Volume(VolumeView volume, int width,
            int height) {
	    if (mDoc == null)
	        return null;
		int pageCount = mDoc.GetPageCount();
		Context readerViewActivity = getReaderContext();
		
		CustomViewConfig readingViewConfig = new CustomViewConfig() {
			private boolean isMinPage = false;
			@Override
			public int getZoomTypeForLandscape() {
				if (this.isMinPage) {
					return 2;
				} else {
					return SettingsInfo.getInstance().getCommonSettings().getZoomTypeForLandscapeView();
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
		FileHistoryInfo historyRecord = getHistoryRecord();
		pageView.setPageNum(historyRecord.lastPageNumber);
		pageView.setScale(historyRecord.lastFixedScale);
		pageView.setZoomType(historyRecord.lastFixedPageCropType);
		pageView.setOffsetX(historyRecord.lastFixedPageOffsetX);
		pageView.setOffsetY(historyRecord.lastFixedPageOffsetY);
		return pageView;
	}

	@Override
	public String getChapterTitle(PositionData position) {
	    return super.getChapterTitle(position);
	}

	@Override
	public boolean shouldMovePageOnTouch() {
		PageView pageView = getPageViewShowing();
		if (pageView == null) {
			return false;
		}
		pageView.correctZoomType(null);
		return pageView.getZoomType() != 2;
	}
	
	@Override
	public MovableState checkMovable(int flag, int offsetX) {
		PageView pageView = getPageViewShowing();
		if (pageView == null) {
			return MovableState.E_UNSUPPORTEDOPERATION;
		}
		return pageView.checkMovable(flag, offsetX);
	}
	
	@Override
	public boolean checkAdgustBrightnessable() {
		if (SettingsInfo.getInstance().getCommonSettings().getSlideEvent().getSlideVertical() != SettingsBaseInfo.SLIDE_VERTICAL_ADGUST_BRIGHTNESS) {
			return false;
		}
		return mPageViewSize.width < mPageViewSize.height;
	}

	@Override
	public boolean movePage(int offsetX, int offsetY) {
		PageView pageView = getPageViewShowing();
		if (pageView == null) {
			return false;
		}
		return mPageDatas.movePage(offsetX, offsetY);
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
	public void loadFromFile() {
	}

	@Override
	public int getLastErrorCode() {
		return  mErrorCode;
	}

	@Override
	public boolean isTextSelectionSupported() {
	    return true;
	}
	
    /**
     * Applying the PDF settings here means setting the default font; it runs after open and from
     * updateSetting.
     */
    public void setPDFSettingsInfo() {
        setDefaultFont();

    }

	/**
	 * Starts as ERROR_UNEXPECTED, so a query made before any failure still returns that code.
	 */
	private int mErrorCode = ERROR_UNEXPECTED;

	@Override
	public boolean initReaderData() {
		return true;
	}
	
	@Override
	public void onDestoryWrapper() {
		super.onDestoryWrapper();
		if (mDoc != null)
			if (mDRMAssistant != null &&  mDRMAssistant.isDRMProtected()) {
				KernelCalls.closePDFDoc(mDRMAssistant);
			}
	}

	/**
	 * Returns false for an empty path or face name without registering anything.
	 */
	private boolean registerFontIntoKit(String faceNameOfFont, String filePath) {
		CEBXFileWrapper fontKitWrapper = new CEBXFileWrapper();
		if (filePath == null || filePath.length() == 0) {
			return false;
		}
		if (faceNameOfFont == null || faceNameOfFont.length() == 0) {
			return false;
		}
		return !fontKitWrapper.RegisterFontFaceName( faceNameOfFont,  filePath);
    }
	
	@Override
	public PDFPageView4Animation creatPageView() {
		int width = mPageViewSize.width;
		int height = mPageViewSize.height;
		return createPDFPageView4Volume(null, width, height);
	}

	@Override
	public void drawPageView(PageView pageView) {
	    super.drawPageView(pageView);
		pageView.gotoPage(pageView.getPageNum());
	}

	/**
	 * Out-parameter for showTargetScreen: isSuccess holds the view's own flip result, and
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
	@Override
	public PageView getPrePageView(PageView curView,PageView addView) {
		PDFPageView4Animation prePageView4Animation = (PDFPageView4Animation)curView;
		prePageView4Animation.setScale(addView.getScale());
		prePageView4Animation.gotoPage(((PDFPageView4Animation)addView).getPageNum() - 1);
		return curView;
	}

	@Override
	public PageView getNextPageView(PageView curView,PageView addView) {
		PDFPageView4Animation nextPageView4Animation = (PDFPageView4Animation)curView;
		nextPageView4Animation.setScale(addView.getScale());
		nextPageView4Animation.gotoPage(((PDFPageView4Animation)addView).getPageNum() + 1);
		return curView;
	}

	@Override
	public boolean openSecurityDoc(String pwd) {
		return initializer.open(filePath, pwd) && initDoc();
	}

	@Override
	protected CatalogEngine createCatalogEngine() {
	    if (mDoc == null)
	        return null;
        long pointer = mDoc.GetOutline();
        PDFOutlineWrapper outline = new PDFOutlineWrapper( pointer );
        return CatalogEngine.create(null, null, outline, null, null);
	}

	@Override
	protected CatalogEngine createCatalogEngine(Handler handler) {
		return createCatalogEngine();
	}

	@Override
	public boolean isFixedType() {
		return true;
	}

	/**
	 * A voucher file on disk sends the open through KernelCalls. If that yields a PDFDocWrapper,
	 * it becomes mDoc, fonts and settings are applied to it, and initializer.open is skipped.
	 * Otherwise it falls through to the plain open.
	 */
	@Override
	public boolean openDoc() {
        initializer = new PDFSyncCaller();
        // The native API is initialized only when the caller is not already initialized. A null
        // resource directory returns false without setting a code, while one missing on disk sets
        // ERROR_UNEXPECTED.
        if (! initializer.isInitialized()) {
            String resDir = getResDir();
            if (resDir == null)
                return false;
            if (!FileUtil.isDirectoryExist(resDir)) {
                mErrorCode = ERROR_UNEXPECTED;
                return false;
            }

            if (!initializer.init(
            		resDir, 
            		getWorkingDir(),
            		getDRMWorkingDir())) {
                mErrorCode = ERROR_API_INIT_FAILED;
                return false;
            }
        }
        if (isDRMProtected(getVoucherPath())) {
        	mDRMAssistant = KernelCalls.openPDFDoc(filePath, getVoucherPath(), getDRMWorkingDir(), getDeviceId());
        	if (mDRMAssistant.docWrapper instanceof PDFDocWrapper) {
        		mDoc = (PDFDocWrapper)mDRMAssistant.docWrapper;
        		return initOpenedDoc();
        	}
        }
        if (!initializer.open(filePath)) {
        	// An encrypted file sets isSecurityLocal while the open still reports failure;
        	// openSecurityDoc can then retry with a password.
        	if (initializer.isEncryptPDF()) {
        		isSecurityLocal = true;
        	}
            return false;
        } else if (!initDoc()){
            return false;
        }
        return true;
	}

	/**
	 * Created on the first search and kept afterwards; searchPrevious, searchNext and closeSearch
	 * return false until it exists.
	 */
	private BookContentFixedSearchDelegate mSearchingDelegate = null;

	@Override
	public boolean startSearchInBook(String keyOfSearching) {
		return initAndStartFixedSearch(keyOfSearching);
	}
	
	@Override
	public boolean searchPrevious() {
		if (mSearchingDelegate == null) {
			return false;
		}
		mSearchingDelegate.searchPrevious();
		return true;
	}

	@Override
	public boolean searchNext() {
		if (mSearchingDelegate == null) {
			return false;
		}
		mSearchingDelegate.searchNext();
		return true;
	}

	@Override
	public void updateSetting() {
		setPDFSettingsInfo();
	}
	
	/**
	 * 开始搜索
	 * @param keyOfSearching
	 */
	private boolean initAndStartFixedSearch(String keyOfSearching) {
		// Empty keys are rejected. Each search gets a new text searcher over mDoc, the showing
		// view must be a PDFPageViewParent, and the callback is attached after initAndStartSearch
		// has been called.
		if (keyOfSearching == null || keyOfSearching.length() == 0) {
			return false;
		}
		if (mSearchingDelegate == null) {
			mSearchingDelegate = new BookContentFixedSearchDelegate();
		}
		PDFPageViewParent pageView = (PDFPageViewParent) getPageViewShowing();
		PDFPageTextSearcher pageTextSearcher = new PDFPageTextSearcher(mDoc);
		mSearchingDelegate.setPageTextSearcher(pageTextSearcher);
		mSearchingDelegate.initAndStartSearch(this, pageView, keyOfSearching);
		mSearchingDelegate.setSearchCallback(searchCallback);
		return true;
	}

	/**
	 * 设置默认字体
	 */
    private void setDefaultFont() {
        // Registers the configured font under a face name taken from its file name, then tries to
        // make it the default for both values 0 and 134. If either call fails, both fall back to
        // the named default fonts. A missing path or face name leaves the document's fonts
        // untouched.
        String fontPath = SettingsInfo.getInstance().getPDFSettings().getCurFontFullPath();
        if (fontPath == null || fontPath.length() == 0) {
            return ;
        }
        String faceName = FileUtil.getFileNameByPath(fontPath);
        if (faceName == null || faceName.length() == 0) {
            return ;
        }
        registerFontIntoKit(faceName, fontPath);
        
        if (faceName == null || faceName.length() == 0
                || !mDoc.SetDefaultFontFaceName(faceName, 0)
                || !mDoc.SetDefaultFontFaceName(faceName, 134)) {
            mDoc.SetDefaultFontFaceName("DefaultAnsiFontName", 0);
            mDoc.SetDefaultFontFaceName("DefaultGBFontName", 134);
        }
    }


	@Override
	public boolean closeSearch() {
		if (mSearchingDelegate == null)
			return false;
		mSearchingDelegate.close();
		return true;
	}

	@Override
	public boolean onConfigChangeSearch() {
	    // Re-lays out search results for the new configuration only while the search UI is
	    // showing; returns true either way.
	    if (mSearchingDelegate != null && searchCallback != null && searchCallback.isSearchShowing()) {
			mSearchingDelegate.onConfigChanged(this, getPageViewShowing());
			return true;
		}
		return true;
	}

}
