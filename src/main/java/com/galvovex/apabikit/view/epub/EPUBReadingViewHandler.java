/*
 * Opens EPUB books through the EPUBAPIWrapper engine and drives a reflowable reading view on top
 * of the shared ReadingViewHandler base. When the engine reports encryption type 2, it reopens the
 * book through a DRM voucher instead. initialize creates the engine, initReaderData opens the book
 * and pushes the current settings into it, and initLayout builds either a sliding ViewPagerScroll
 * or a VolumeView around one PageDatasDeal, which then handles page turns and asks creatPageView
 * for page views. Pagination runs in the EPUB PreparePageInfoHandler singleton, which reports back
 * through updateProgress and updatePageNums; until then page numbers show a placeholder. Paragraph
 * style values are cached so the engine gets a new style only when one of them changes, and text
 * selection, search and bookmarks go to helper objects created on first use.
 */
package com.galvovex.apabikit.view.epub;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.apabikit.common.HitStatus;
import com.galvovex.apabikit.def.DividePageUpdater;
import com.galvovex.apabi.domain.doc.info.FileHistoryInfo;
import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.def.PositionData;
import com.galvovex.apabikit.def.SelectionCallback;
import com.galvovex.apabikit.docengine.CatalogEngine;
import com.galvovex.apabikit.domain.BookmarkRecord;
import com.galvovex.apabikit.domain.FileTypeRecognizer;
import com.galvovex.apabikit.domain.Size;
import com.galvovex.apabikit.domain.doc.DocPositionInfo;
import com.galvovex.apabikit.domain.doc.cebx.KernelCalls;
import com.galvovex.apabikit.domain.settings.SettingsBaseInfo;
import com.galvovex.apabikit.domain.settings.SettingsInfo;
import com.galvovex.apabikit.readingdata.TextSelector;
import com.galvovex.apabikit.util.FileUtil;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.PreparePageInfoHandler;
import com.galvovex.apabikit.view.ReadingViewGestureListener;
import com.galvovex.apabikit.view.ReadingViewHandler;
import com.galvovex.apabikit.view.epub.bookmark.BookmarkProcessor;
import com.galvovex.apabikit.view.epub.readingdata.EPUBTextSelector;
import com.galvovex.apabikit.view.epub.search.EPUBBookContentReflowSearchDelegate;
import com.galvovex.apabikit.view.render.PageDatasDeal;
import com.galvovex.apabikit.view.touchprocessing.PageViewZoomOperator;
import com.galvovex.apabikit.view.touchprocessing.ReflowPageZoomOperator;
import com.galvovex.apabikit.view.viewpage.PagerAdapter;
import com.galvovex.apabikit.view.viewpage.ViewPagerScroll;
import com.galvovex.apabikit.view.volume.VolumeView;
import com.galvovex.cebxkit.CxFlowRenderResult;
import com.galvovex.commondef.CommonDocInfo;
import com.galvovex.commondef.CommonReflowPosition;
import com.galvovex.commondef.EncryptMethod;
import com.galvovex.epubkit.EPUBAPIWrapper;
import com.galvovex.epubkit.EPUBDocWrapper;
import com.galvovex.epubkit.EPUBOutlineWrapper;
import com.galvovex.epubkit.EbARGBColor;
import com.galvovex.epubkit.EbFontCharsets;
import com.galvovex.epubkit.EbParagraphStyle;

import java.io.File;

/**
 * Acts as the DividePageUpdater that receives pagination callbacks, so the same object both starts
 * the page count in dividePage and receives its results.
 */
public class EPUBReadingViewHandler extends ReadingViewHandler implements
        DividePageUpdater {

    private static final String tag = EPUBReadingViewHandler.class.getName();
    /** the init layout tag */
    private boolean mInitLayout = false;

    /** view pager */
    private ViewPagerScroll mViewPager = null;

    /** the volume view */
    private VolumeView mVolume;

    /** the doc wrapper */
    private EPUBDocWrapper mDocWrapper = null;

    /** the zoom operator */
    private PageViewZoomOperator mZoomOperator = null;

    /** the flag tag */
    private boolean mIsInited = false;
    /**
     * Created by initEPUBDocWrapper and shared by opening, font registration and teardown;
     * onDestoryWrapper calls its Destroy.
     */
    EPUBAPIWrapper mInitializer = null;

    /** last error code */
    private int mLastErrorCode = 0;

    /** the flag tag */
    private boolean mIsNewFile = true;

    /** the page view size */
    private Size mPageViewSize = new Size();

    /** DRM doc */
    private KernelCalls.DRMDocAssistant mDRMAssistant = null;

    /** the top percent */
    private TextView mTopPercent;

    /** the selector layout*/
    private RelativeLayout mSelectorLayout;

    /**
     * Cached copies of the four EPUB paragraph settings last sent to the engine, compared by
     * isStyleChanged. Line and paragraph spacing are seeded in initialize, while indent and
     * alignment start at zero, so the first style push happens only if a value differs from these
     * seeds.
     */
    private float mIndentType;
    private float mLineSpacing;
    private float mParaSpacing;
    private int mAlignType;

    /**
     * Created on first use by getTextSelector and then reused, so the selection and its handles
     * persist between touch events.
     */
    private EPUBTextSelector textSelector = null;

    /** is calculated page数量*/
    private boolean isPreparePageInfoing = true;

    /** pwd */
    protected String pwd=null;
    /**
     * Total page count across the whole book, left at zero until updatePageNums delivers the
     * result of pagination; getPageCount and the progress labels read it.
     */
    private long totalNum=0;

    /**
     * 初始化
     *
     * @param viewGroup the parameter
     */
    @Override
    public void initialize(ViewGroup viewGroup) {
        // The spacing values are cached before any style is applied, so a later setLineGap or
        // setParaSpacing call is skipped unless the user actually changed them.
        super.initialize(viewGroup);
        this.mLineSpacing = SettingsInfo.getInstance().getEPUBSettings().getLineSpace();
        this.mParaSpacing = SettingsInfo.getInstance().getEPUBSettings().getParagraphSpace();
        initEPUBDocWrapper();
        isLowVersion4 = checkIsLowVersion4(getReaderContext());
        statebarHeight = getBarHeight(getReaderContext());
    }

    /**
     * Creates and initialises the engine only once. The result of IsInitialized decides mIsInited,
     * so a failed Init leaves the flag false and the next call tries again with a new wrapper.
     */
    private boolean initEPUBDocWrapper() {
        if (!mIsInited) {
            this.mInitializer = new EPUBAPIWrapper();
            String resDir = getResDir();
            String tmpDir = getWorkingDir();
            String drmDir = getDRMWorkingDir();
            mInitializer.Init(resDir, tmpDir, drmDir);
            mIsInited = mInitializer.IsInitialized();
            return mIsInited;
        }
        return true;
    }

    @Override
    public boolean initReaderData() {
        // The engine must be ready before openDoc, and settings are applied only after a document
        // exists, because the style, font and colour calls all go through mDocWrapper.
        initEPUBDocWrapper();
        if(!mIsInited)
        {
            return false;
        }
        if(!openDoc())
        {
            return false;
        }

        this.initializeSettingsInfo(mIsNewFile);

        return true;
    }

    /**
     * 
     * 检测加密的voucher文件是否存在
     * @param voucherPath
     * @return
     */
    private boolean isDRMProtected(String voucherPath) {
        // A DRM book counts as openable only if its voucher file exists on disk; a null path is
        // treated as no voucher.
        if (voucherPath == null) {
            return false;
        }
        File of = new File(voucherPath);
        return of.exists();
    }

    /**
     * Returns at once if a document is already open, which keeps repeated openDoc calls from
     * reopening the file.
     */
    private boolean doOpenDoc()
    {
        String filePath = getFilePath();

        if(this.mDocWrapper != null)
        {
            return true;
        }
        this.mDocWrapper = this.mInitializer.OpenDoc(filePath);
        EncryptMethod encryptType = mInitializer.getEncryptMethod();
        // The encryption type read after the plain open picks the route: 3 keeps the plainly
        // opened document, 2 closes it and reopens it through the voucher, and any other value
        // succeeds only if the plain open returned a wrapper.
        switch (encryptType.getType()) {
        // Returns true without checking the wrapper, after marking the book as locally secured.
        case 3:
            isSecurityLocal = true;
            return true;
        // The plain open is closed first so that only the DRM-opened wrapper stays referenced.
        case 2:
            this.mInitializer.CloseDoc(mDocWrapper);
            this.mDocWrapper = null;
            if (isDRMProtected(getVoucherPath())) {
                // open a reflow doc with encryptType DRM
                this.mDRMAssistant = KernelCalls.openEPUBDoc(filePath, getVoucherPath(), getDRMWorkingDir(),
                        getDeviceId());

                // The assistant's wrapper is adopted only if it is an EPUB wrapper; any other type
                // falls through to the final check, which then returns false because mDocWrapper
                // was cleared above.
                if (this.mDRMAssistant.docWrapper instanceof EPUBDocWrapper) {
                    ReaderLog.i(tag, "mDRMAssistant.docWrapper instanceof EPUBDocWrapper");
                    this.mDocWrapper = (EPUBDocWrapper) mDRMAssistant.docWrapper;
                    return true;
                }
                ReaderLog.e(tag, "mDRMAssiant.docWrapper not instanceof EPUBDocWrapper");
            } else {
                // With no voucher on disk the book is marked as locally secured and the open
                // fails.
                isSecurityLocal = true;
                return false;
            }
            break;
        default:
            break;
        }

        return this.mDocWrapper != null;
    }

    
    /**
     * 
     * 获取文件标题
     */
    @Override
    public String getFileTitle() {
        // Returns null when the engine gives no book info.
        CommonDocInfo info = mDocWrapper.GetBookInfo();
        return (info == null) ? null : info.title;
    }

    /**
     * 初始化布局
     */
    @Override
	public void initLayout() {
		// The page size comes from the full display metrics; on devices flagged as low version the
		// status bar height is removed from the height, e.g. 1920 minus 75 gives 1845.
		Context appCtx = getReaderContext();

		initViewComponents();

		// 创建阅读控件并初始化
		DisplayMetrics dm = new DisplayMetrics();
		dm = appCtx.getResources().getDisplayMetrics();

		int width = dm.widthPixels;
		int height = dm.heightPixels;
		if (isLowVersion4) {
			height = height - statebarHeight;
		}
		mPageViewSize.width = width;
		mPageViewSize.height = height;

		// Rebuilding clears old child views and recycles the previous PageDatasDeal first, so a
		// relayout after a settings change starts from fresh page data.
		getViewLayout().removeAllViews();

		if (mPageDatas != null) {
			mPageDatas.recyclePageDatas();

			mPageDatas = null;
		}

		this.mPageDatas = new PageDatasDeal(this, width, height);
		int pageAnimIndex = SettingsInfo.getInstance().getCommonSettings().getPageAnimation();
		// The page animation setting picks the container: anything other than the volume animation
		// uses the sliding pager, the volume setting uses VolumeView.
		if (pageAnimIndex != SettingsBaseInfo.ANIMATION_VOLUME) {
			// 滑屏
			this.mViewPager = new ViewPagerScroll(appCtx, this);
			
			// The coordinate transform follows the vertical-slide setting, so touch coordinates
			// match the chosen slide direction.
			this.mViewPager.createCoordinateTrans(SettingsInfo.getInstance()
					.getCommonSettings().getSlideEvent().getSlideVertical());

			// 新建回调
			this.mPageDatas.setViewPager(this.mViewPager);
			// 新建适配器
			PagerAdapter adapter = new ViewPagerEPUBAdapter(this);
			this.mViewPager.setFileOpenType(FileTypeRecognizer.TYPE_REFLOW);
			this.mViewPager.setFileType(FileTypeRecognizer.TYPE_EPUB);
			this.mViewPager.setAdapter(adapter);
			this.mViewPager.setCurrentItem(0);
			// The pager gets the page data before init runs; setPageBitmaps comes last so it picks
			// up the pages that init prepared.
			this.mViewPager.setPageDatas(this.mPageDatas);
			// 设置滑动方向
			this.mViewPager.setDeriction(2);
			// 进行初始化页面逻辑
			this.mPageDatas.init(true, FileTypeRecognizer.TYPE_EPUB);
			// 设置后需要重新设置页所有页面
			this.mViewPager.setPageBitmaps();

			// Marks the layout as built, which isLayoutReady reports.
			mInitLayout = true;

			getViewLayout().addView(mViewPager);

		} else {

			// In volume mode the current and next page data are passed to the view only after init
			// has run, and mViewPager stays unset.
			this.mVolume = new VolumeView(appCtx, this, width, height, 2);
			this.mPageDatas.setVolumeView(mVolume);

			this.mPageDatas.init(true, FileTypeRecognizer.TYPE_EPUB);
			this.mVolume.setPageDatasDeal(mPageDatas);
			this.mVolume.setBitmaps(this.mPageDatas.mCurPageData,
					this.mPageDatas.mNextPageData);

			mInitLayout = true;

			getViewLayout().addView(mVolume);

		}

		// 设置布局背景
		switchThemeBackground();
	}

	/**
	 * 初始化视图
	 */
	private void initViewComponents() {
	}

    /**
     * 创建
     * @param volume the parameter
     * @param width the parameter
     * @param height the parameter
     * @return the page view
     */
    private EPUBPageView4Animation createPageView4Volume(VolumeView volume, int width, int height) {

        
        // Each new page view resumes from the saved history: scale, paragraph index, element index
        // and chapter number, the same four values that saveHistory writes.
        FileHistoryInfo recordInfo = this.getHistoryRecord();

        EPUBPageView4Animation pageView = new EPUBPageView4Animation(
                getReaderContext().getApplicationContext(),
                this.mDocWrapper,
                this.mDocWrapper.GetChapterCount(),
                volume,getTextSelector(), width, height);
        pageView.setInitScale(recordInfo.lastReflowScale);
        pageView.setParaIndex(recordInfo.lastParaIndex);
        pageView.setElemIndex(recordInfo.lastElemIndex);
        pageView.setCurChapterNo(recordInfo.lastChapterNumber);

        return pageView;
    }


    /**
     * create bookmark info
     * @return  the bookmark record
     */
    public BookmarkRecord createBookMarkInfo() {
        // Returns null when no page is showing; otherwise BookmarkProcessor builds the record from
        // the document and the visible page.
        EPUBPageViewParent pageView = (EPUBPageViewParent) getPageViewShowing();
        if(pageView == null) {
            return null;
        }
        BookmarkProcessor helper = new BookmarkProcessor(this);

        return helper.createBookmark(this.mDocWrapper, pageView);
    }


    /**
     * A null position yields a fixed error label instead of a title.
     */
    private String getTitleForInfo(DocPositionInfo position) {
        if (position == null) {
        	return "位置信息错误";
        }
        PositionData posElem = new PositionData(position.index,
                position.paraIndex, position.elemIndex);
        // Marks the index as a chapter number, matching how gotoPage(PositionData) reads this
        // flag.
        posElem.indexIsFixedIndex = true;
        return getChapterTitle(posElem);
    }

    /**
     * 返回章节名称
     * @param posElem the parameter
     * @return the string
     */
    public String getChapterTitle(PositionData posElem) {
        return super.getChapterTitle(posElem);
    }

    /**
     * @return the float
     */
    private float getCurPositionPercentInDoc() {
        // Reports 0 when no page view is showing yet.
        EPUBPageViewParent pageView = (EPUBPageViewParent) getPageViewShowing();
        if(pageView != null) {
            return pageView.getCurPercent();
        } else {
            return 0;
        }
    }

    public float getPercent() {
        return getCurPositionPercentInDoc();
    }

    /**
     * 
     * 销毁对象
     */
    @Override
    public void onDestroy() {
    	// Stops the pagination handler before the page data is torn down, then dismisses any
    	// progress dialog so it is not left attached to a closing screen.
    	PreparePageInfoHandler.onDestory();
    	if (mProgressDialog != null && mProgressDialog.isShowing()) {
    		mProgressDialog.dismiss();
		}
    	mProgressDialog = null;
    	if (mPageDatas != null) {
			mPageDatas.onDestory();
		}
        super.onDestroy();
    }

    /**
     * 保存历史记录
     * @param isException the parameter
     */
    public void saveHistory(boolean isException) {
        // Writes the reading position into the shared history record object; with no page showing,
        // the record keeps its previous values. dividePage calls this first so pagination uses the
        // current scale.
        FileHistoryInfo recordInfo = this.getHistoryRecord();

        EPUBPageViewParent pageView = (EPUBPageViewParent) this.getPageViewShowing();
        if (pageView == null) {
            return;
        }
        recordInfo.lastReflowScale = pageView.getScale();
        recordInfo.lastParaIndex = pageView.getParaIndex();
        recordInfo.lastElemIndex = pageView.getElemIndex();
        recordInfo.lastChapterNumber = pageView.getCurChapterNo();
        recordInfo.lastReadingProcess = this.getCurPositionPercentInDoc();
    }

    /**
     * 刷新主题
     */
    public void updateTheme() {
    	// The colour call needs an open document, so theme changes before opening are ignored.
    	if (this.mDocWrapper == null) {
			return;
		}

    	setFontColor();
    }
    /**
     * Stays 0 until pagination finishes.
     */
    @Override
    public long getPageCount() {
        return totalNum;
    }

    /**
     * 是否打开ok
     * @return boolean
     */
    @Override
    public boolean isBookOpenedSuccessfully() {
        return this.mDocWrapper != null;
    }


    @Override
    public boolean isLayoutReady() {
        return mInitLayout;
    }

    /**
     * 翻动屏幕
     * @param orientation
     * @param toLeft
     * @return always true
     */
    public boolean flipScreen(int orientation, boolean toLeft) {
    	// toLeft turns to the previous page and anything else to the next; both go through the
    	// page data, which drives the active animation container.
    	ReaderLog.e("EPUBReadingViewHandler-flipScreen", "flipScreen");
        if(toLeft) {
            mPageDatas.doPreTurnPage();
        } else {
            mPageDatas.doNextTurnPage();
        }
        return true;  
    }
    
    /**
     * 获取当前显示的页面
     * @return PageView 
     */
    @Override
    public PageView getPageViewShowing() {
        // Null until initLayout has created the page data.
        if(mPageDatas == null){
            return null;
        }
        
        return mPageDatas.getCurPage();
    }
    
    /**
     * Margins go to both the off-screen render page and the visible page before refreshing, so
     * both pages are laid out the same way.
     */
    @Override
    public void refreshView() {
        EPUBPageViewParent pageView = (EPUBPageViewParent) getPageViewShowing();
        pageView.setScreenOrientation();
        setViewMargin(mPageDatas.mRenderPage);
        setViewMargin(pageView);
        mPageDatas.refreshPages();
    }
    
    /**
     * Reflowed pages are not dragged by touch, so moving is reported as unsupported.
     */
    @Override
    public boolean shouldMovePageOnTouch() {
        return false;
    }

    @Override
    public MovableState checkMovable(int direction, int distance) {
        return MovableState.E_UNSUPPORTEDOPERATION;
    }

    @Override
    public boolean movePage(int offsetX, int offsetY) {
        PageView pageView = getPageViewShowing();
        if (pageView == null) {
            return false;
        }
        return pageView.movePage(offsetX, offsetY);
    }

    /**
     * While pagination runs a placeholder is shown; afterwards the label is current over total,
     * e.g. "12/340".
     */
    private void setTopPercent() {
        if (isPreparePageInfoing) {
            this.mTopPercent.setText("分页中...");
        } else {
            this.mTopPercent.setText(getCurPageNo() + "/" + this.totalNum);
        }
    }

    
    /**跳转到书籍指定位置
     * 
     * @param position
     * @return void
     */
    public void gotoPage(PositionData position) {
        // A fixed index is a chapter number and opens that chapter's first page, e.g. index 5
        // gives chapter 5, page 1; any other index is a book-wide page number that the pagination
        // handler maps to chapter and page.
        EPUBRenderResult gotoPageNo = new EPUBRenderResult();

        if (position.indexIsFixedIndex) {
            gotoPageNo.mCurChapterNo = position.index;
            gotoPageNo.mCurPageNo = 1;
        } else {
            this.getGotoDest(position.index, gotoPageNo);
        }

        this.mPageDatas.gotoChapterPage(gotoPageNo.mCurChapterNo, gotoPageNo.mCurPageNo);
    }
    
    /** 跳转
     * @param position
     */
    public void gotoPage(BookmarkRecord position) {
        // A null bookmark is ignored.
        if (position == null) {
            return;
        }
        openBookState(position);
    }
    
    /**
     * Requires a visible page; the bookmark's index is used as the chapter number and its
     * paragraph and element indices as the position inside that chapter.
     */
    private boolean openBookState(BookmarkRecord bookmarkRec) {
        EPUBPageViewParent pageView = (EPUBPageViewParent) getPageViewShowing();
        if (pageView == null) {
            return false;
        }
        int chapterNo = bookmarkRec.getIndex();
        CommonReflowPosition position = new CommonReflowPosition(bookmarkRec.getParaIndex(),
                bookmarkRec.getElemIndex());
        this.mPageDatas.gotoPos(chapterNo, position);
        return true;
    }

    
    
    /**
     * Plain holder for two result flags, both false when built with the no-argument constructor.
     */
    static class  ResultInfoForShowTargetScreen {
        boolean isPageChanged = false;
        boolean isSuccess = false;

        ResultInfoForShowTargetScreen(){
        };

        ResultInfoForShowTargetScreen(boolean isPageChanged, boolean isSuccess){
            this.isPageChanged = isPageChanged;
            this.isSuccess = isSuccess;
        }
    }

    /**
     * ePub 设置行间距
     */
    @Override
    public void setLineGap() {
        // Skips the style update when the cached line spacing already equals the setting;
        // setLineGapOrParaGap then checks all four style values again.
        if(this.mLineSpacing == SettingsInfo.getInstance().getEPUBSettings().getLineSpace()) {
            return;
        }
        setLineGapOrParaGap();
    }

    /**
     * 设置段间距
     */
    @Override
    public void setParaSpacing() {
        // Same check as setLineGap, but for paragraph spacing.
        if(this.mParaSpacing == SettingsInfo.getInstance().getEPUBSettings().getParagraphSpace()) {
            return;
        }
        setLineGapOrParaGap();
    }

    /**
     * 空行策略
     */
    public void setBlankLineStrategy() {
        
    }
    public void setFontSize(double fontSize) {
    }
    
    
    /**
     * 
     * 排版阅读设置字号
     */
    public void setFontSize() {
    }
    /**
     * 创建缩放操作器
     * @return the zoom operator
     */
    public PageViewZoomOperator createZoomOperator() {
        // Built once and reused, so zoom state lives in a single operator.
        if (this.mZoomOperator == null) {
            this.mZoomOperator = new ReflowPageZoomOperator(this);
        }
        return this.mZoomOperator;
    }
    
    
    public void setMargin(){
    	
    	// Does nothing until page data exists and a current page is available.
    	if(mPageDatas == null || mPageDatas.getCurPage() == null){
    		return;
    	}
        
        setViewMargin(mPageDatas.getCurPage());
    }
    
    public void setViewMargin(PageView pageView){
    	
    	// Missing settings leave the page margins unchanged.
    	if (SettingsInfo.getInstance() == null || SettingsInfo.getInstance().getPageMarginSettings() == null) {
			return;
		}
    	
    	
        // The four margins are passed in left, right, top, bottom order, both to the page and to
        // the pager.
        int left = SettingsInfo.getInstance().getPageMarginSettings().getLeft();
        int right = SettingsInfo.getInstance().getPageMarginSettings().getRight();
        int top = SettingsInfo.getInstance().getPageMarginSettings().getTop();
        int bottom = SettingsInfo.getInstance().getPageMarginSettings().getBottom();
        pageView.setMargin(left, right, top, bottom);
        
        int pageAnimIndex = SettingsInfo.getInstance().getCommonSettings().getPageAnimation();
		// Only the sliding pager needs the margins too; in volume mode mViewPager is not created.
		if (pageAnimIndex != SettingsBaseInfo.ANIMATION_VOLUME) {
			 this.mViewPager.setViewMargin(left, right, top, bottom);
		}
    }
    
    public RelativeLayout getReflowSelectorLayout(){
        return mSelectorLayout;
    }
    
    public RelativeLayout getSelectorMenu(){
        return mSelectorLayout;
    }
    
    @Override
    public boolean onDoubleTap(Point pointInView) {
        return false;
    }
    /**
     * Redraws the visible page and posts a redraw of the animation view, so the change also
     * appears in the container that shows it.
     */
    private void invalidatePageShowing() {
        getPageViewShowing().invalidate();
        this.mPageDatas.getAnimationView().postInvalidate();
    }
    
    /**
     * True only while a selection exists and the last hit was on a selection side, i.e. while a
     * handle is being dragged; onMove ignores events otherwise.
     */
    @Override
    public boolean isWaitingMoveEvent(){
        EPUBTextSelector selector = getTextSelector();
        return selector != null 
            && selector.haveSelected() 
            && selector.getHitState().isSideHit();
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
    
    /**
     * Delegates to the base class's activated-annotation bounds.
     */
    public boolean getBoundingBoxOfInvolved(Rect rect) {
        return getBoundingBoxOfActivatedAnnotation(rect);
        
    }

    /**
     * Applies the full current settings through setSettingsInfo.
     */
    public void initializeSettingsInfo(boolean isNew) {
        setSettingsInfo();
    }

    public void setCommonSettingsInfo() {
        setMargin();
    }

    /**
     * Margins are pushed only when the common settings are flagged as changed; paragraph style,
     * fonts and colour are then applied in that order.
     */
    public void setSettingsInfo() {
        if (SettingsInfo.getInstance().getCommonSettings().isChanges()) {
            setCommonSettingsInfo();
        }
        
        setLineGapOrParaGap();
        setDefaultFont();
        setFontColor();
    }
    
    /**
     * If either font path or name is unusable, the engine keeps the fonts it already has.
     */
    private void setDefaultFont() {
        EbFontCharsets fontCharsets = this.registFontStyle();
        if (fontCharsets == null) {
            return;
        }
        this.mDocWrapper.UseCustomFonts(fontCharsets);
    }
    
    private void setFontColor(){
    	EbARGBColor argbColor;
    	
    	// The theme is compared with the night theme. A match sets the text colour with all four
    	// channels at 255; any other theme uses the default EbARGBColor.
    	if (SettingsInfo.getInstance().getCommonSettings().getTheme() == SettingsBaseInfo.REFLOW_THEME_NIGHT) {
			argbColor = new EbARGBColor(255, 255, 255, 255);
		}else{
			argbColor = new EbARGBColor();
		}
    	// The chosen colour is sent to the engine on every call, so the night check runs again
    	// each time the theme is updated.
    	this.mDocWrapper.UseCustomFrontColor(argbColor);
    }
    
    /**
     * Both the English and the Chinese font path must be non-empty and yield a non-empty file
     * name; any failure returns null before anything is registered.
     */
    private EbFontCharsets registFontStyle() {
        String enFontPath = SettingsInfo.getInstance().getEPUBSettings().getEnCurFontFullPath();
        String cnFontPath = SettingsInfo.getInstance().getEPUBSettings().getCnCurFontFullPath();
        if ( enFontPath == null || enFontPath.length() == 0) {
            return null;
        }
        if (cnFontPath == null || cnFontPath.length() == 0) {
            return null;
        }
        String enFontName = FileUtil.getFileNameByPath(enFontPath);
        String cnFontName = FileUtil.getFileNameByPath(cnFontPath);
        if (enFontName == null || enFontName.length() == 0) {
            return null;
        }
        if (cnFontName == null || cnFontName.length() == 0) {
            return null;
        }
        // Both fonts are registered with the engine before the charset names them, so the engine
        // can resolve the names; the return values are not checked.
        this.registerFontIntoKit(enFontName, enFontPath);
        this.registerFontIntoKit(cnFontName, cnFontPath);
        
        EbFontCharsets fontCharsets = new EbFontCharsets();
        fontCharsets.SetChineseFont(cnFontName);
        fontCharsets.SetEnglishFont(enFontName);
    
        return fontCharsets;
        
    }

    /**
     * 样式是否更改
     * @return 样式是否更改：

     */
    private boolean isStyleChanged() {
        // If all four cached values match the settings, nothing changed. Otherwise all four caches
        // are refreshed before returning true, so a second call without a new change returns
        // false.
        if(this.mIndentType == SettingsInfo.getInstance().getEPUBSettings().getIndent() 
        && this.mAlignType  == SettingsInfo.getInstance().getEPUBSettings().getAlign()
        && this.mParaSpacing == SettingsInfo.getInstance().getEPUBSettings().getParagraphSpace()
        && this.mLineSpacing == SettingsInfo.getInstance().getEPUBSettings().getLineSpace()) {
            return false;
        }
        this.mIndentType = SettingsInfo.getInstance().getEPUBSettings().getIndent();
        this.mAlignType = SettingsInfo.getInstance().getEPUBSettings().getAlign();
        this.mParaSpacing = SettingsInfo.getInstance().getEPUBSettings().getParagraphSpace();
        this.mLineSpacing = SettingsInfo.getInstance().getEPUBSettings().getLineSpace();
        return true;
    }

    /**
     * 设置行间距或段落间距
     * @return void
     */
    private void setLineGapOrParaGap() {
        // Builds an engine paragraph style only after a change, so repeated settings pushes do not
        // resend an unchanged style.
        if(!isStyleChanged()) {
            return;
        }
        float paraGap = SettingsInfo.getInstance().getEPUBSettings().getParagraphSpace();
        EbParagraphStyle style = new EbParagraphStyle();
        // customOption is a sum of flags: 1 for line gap, 2 for paragraph gap, 4 for indent, 8 for
        // alignment. A paragraph gap of zero or less first resets the sum to 0.
        if (paraGap <= 0) {
            style.customOption = 0;
        } else {
            style.customOption += 2;
        }
        // Example: paragraph gap 0, line gap 1.2, indent 2, align 1 gives 0 + 1 + 4 + 8 = 13.
        float lineGap = SettingsInfo.getInstance().getEPUBSettings().getLineSpace();
        if (lineGap > 0) {
            style.customOption += 1;
        }
        
        float indent = SettingsInfo.getInstance().getEPUBSettings().getIndent();
        if (indent > 0) {
            style.customOption += 4;
        }
        int align = SettingsInfo.getInstance().getEPUBSettings().getAlign();
        if (align > 0) {
            style.customOption += 8;
        }
        
        // All four values are copied into the style whatever the flags say; the flags tell the
        // engine which ones to apply.
        style.lineGap = lineGap;
        style.paragraphGap = paraGap;
        style.align = align;
        style.indent = indent;
        
        this.mDocWrapper.UseCustompParagraphStyle(style);
    }
    
    @Override
    public boolean isTextSelectionSupported() {
        return true;
    }
    
    @Override
    public String getCurSelectedText() {
        EPUBTextSelector textSelector = getTextSelector();
        // Returns an empty string, not null, when nothing is selected.
        if (textSelector != null && textSelector.haveSelected()) {
            return textSelector.getSelectedInfo().text;
        }
        return "";
    }
  
    public boolean onMotionUp(MotionEvent event) {
        return false;
    }

    @Override
    public EPUBPageView4Animation creatPageView() {
        // Uses the size stored by initLayout and passes no volume view, so pages made for the
        // pager match the pagination size.
        int width = this.mPageViewSize.width;
        int height = this.mPageViewSize.height;
        EPUBPageView4Animation pagerView = createPageView4Volume(null, width, height);
        setViewMargin(pagerView);
        return pagerView;
    }

    @Override
    public void drawPageView(PageView pagerView) {
        // The base drawing runs first, then the orientation is set before the current page is
        // drawn.
        super.drawPageView(pagerView);
        ((EPUBPageViewParent) pagerView).setScreenOrientation();
        ((EPUBPageViewParent) pagerView).drawCurPage(false, true, false);
    }

    /**
     * Previous and next page turns are not handled here; they go through the page data, as
     * flipScreen shows.
     */
    @Override
    public boolean doPrevPage() {
        return false;
    }

    @Override
    public boolean doNextPage() {
        return false;
    }
    
    
    
    /**
     * Runs the base teardown first, then releases the document only if the engine was initialised.
     */
    public void onDestoryWrapper() {
    	super.onDestoryWrapper();
        if (this.mIsInited) {
            if (this.mDocWrapper != null) {

                this.mDocWrapper.ClearAllChapters(false);

                // A document opened through the DRM assistant is closed through KernelCalls;
                // anything else is closed by the engine that opened it.
                if (this.mDRMAssistant != null && this.mDRMAssistant.isDRMProtected()) {
                    KernelCalls.closeEPUBDoc(this.mDRMAssistant);
                } else {
                    this.mInitializer.CloseDoc(this.mDocWrapper);
                }

            }
            // Clearing the flag before Destroy means a later initEPUBDocWrapper builds a new
            // engine instead of reusing the destroyed one.
            this.mIsInited = false;
            this.mInitializer.Destroy();
        }
    }
    
    
    
    /**
    * 内核加载字体(如在内核使用时候，可能出现找不到的情况，可以手动加载字库)
    * @param fontName
    * @param fontPathName
    * @return boolean
    */
   private boolean registerFontIntoKit(String fontName, String fontPathName) {
       // Returns false early when the engine is missing or either string is null or empty.
       if (null == this.mInitializer) {
           return false;
       }
       
       if (fontPathName == null || fontPathName.length() == 0) {
           return false;
       }
       if (fontName == null || fontName.length() == 0) {
           return false;
       }
       return !this.mInitializer.RegisterFontName(fontName,
               fontPathName);
   }
   
   
   /**
    * 清除选中
    * @return void
    */
   @Override
   public void clearTextSelector() {
       TextSelector textSelector = (TextSelector) getTextSelector();
       if (textSelector != null) {
           textSelector.clearSelected();
       }
   }
    
    /**
     * Creates the selector on first use, so the selection state survives across calls.
     */
    private EPUBTextSelector getTextSelector() {
        if (this.textSelector == null) {
            this.textSelector = new EPUBTextSelector();
        }
        return this.textSelector;
    }
    

    /**
     * Converts view coordinates to the page's logical coordinates; null when no page is showing.
     */
    private FloatPoint clientToLogic(Point point) {
        PageView pageView = getPageViewShowing();
        if (pageView == null) {
            return null;
        }
        return pageView.clientToLogic(point);
    }
    
    @Override
    public boolean onDownClick(Point docPoint) {
        boolean result;
        // With an active selection a tap first toggles the selection menu and then hit-tests the
        // handles. Without one, the shared static select-content flag of the gesture listener is
        // cleared and the tap is not consumed.
        if (haveSelected()) {
            reverseMenuShowingState(getSelectionCallBack());
            result = downClickSelected(docPoint, getSelectionCallBack());
        } else {
            ReadingViewGestureListener.mSelectContent = false;
            result = false;
        }
        return result;
    }
    
    
    /**
     * Returns true whenever a selection exists, and false only if there is none.
     */
    private boolean downClickSelected(Point pointInView, SelectionCallback selectionCallBack) {
        TextSelector selector = getTextSelector();
        if (selector == null) {
            return false;
        }

        if (selector.haveSelected()) {
            
            // The tap is tested in page logic coordinates, the same space the selector uses.
            FloatPoint pointInDocPage= clientToLogic(pointInView);
            HitStatus status = selector.hitHandle(pointInDocPage, false);
            // A tap that hits nothing ends the selection: the menu is hidden, the selection
            // cleared and the page redrawn.
            if (status.isNothingHit()) {
                selectionCallBack.hideMenu();
                selector.clearSelected();
                invalidatePageShowing();
                return true;
            }
            invalidatePageShowing();
            return !status.isNothingHit();
            
        }
        return false;
    }
    
    /**
     * Toggles the menu. When it opens, it is moved to the bounding box of the selection if the
     * selector can compute one for the visible page.
     */
    private void reverseMenuShowingState(SelectionCallback selectionCallBack) {
        if (selectionCallBack.isMenuShowing()) {
            selectionCallBack.hideMenu();
        } else {
            selectionCallBack.popupMenuOnTextSelected(true);
            TextSelector selector = getTextSelector();
            if (selector == null) {
                return;
            }
            Rect rect = new Rect();
            boolean flag = selector.getBoundingBoxOfSelected(rect,getPageViewShowing());
            if (flag) {
                selectionCallBack.setMenuPosition(rect);
            }
        }
    }

    /**
     * 进行文字选中
     */
    @Override
    public void onMove(Point pointInView) {
        // Only handle drags reach the selector; other moves are ignored.
        if (!isWaitingMoveEvent()) {
            return;
        }
        TextSelector selector = getTextSelector();
        if(selector == null) {
            return;
        }

        FloatPoint logicPoint = clientToLogic(pointInView);
        if (logicPoint == null) {
            return;
        }

        // If the handle did not move, the page is still redrawn but the menu stays.
        if(!selector.moveHandle(logicPoint)) {
            invalidatePageShowing();
            return;
        }
        // A moved handle changes the selection, so the menu is hidden until the next tap shows it
        // again.
        if (getSelectionCallBack() != null) {
            getSelectionCallBack().hideMenu();
        }
        invalidatePageShowing();
    }

    /**
     * 切页
     * @param reLayout
     */
    public void dividePage(boolean reLayout) {
        // Sets the placeholder flag and tells the UI before anything else, so labels show the
        // pagination message while the count runs.
        isPreparePageInfoing = true;
        dividePageUiUpdater.onDivideStart();

        // Saving history first makes lastReflowScale hold the current page scale, which is then
        // used as the pagination scale factor.
        saveHistory(false);

        FileHistoryInfo recordInfo = this.getHistoryRecord();
        float scaleFactor = recordInfo.lastReflowScale;
        
        DisplayMetrics dm = new DisplayMetrics();
        dm = this.getReaderContext().getResources().getDisplayMetrics();
        // The screen density is passed along with the page size so the page count matches how
        // pages are rendered.
        int dpi = dm.densityDpi;
        
        // Registers this handler as the updater before starting, so progress and the final count
        // come back through updateProgress and updatePageNums. The password stored by
        // openSecurityDoc is passed for encrypted books.
        PreparePageInfoHandler instance = PreparePageInfoHandler.getInstance(FileTypeRecognizer.TYPE_EPUB);

        instance.setUpdater(this);
        instance.epubPreparePageInfo(this.mPageViewSize.width, this.mPageViewSize.height, scaleFactor, dpi, reLayout,
                getResDir(), getWorkingDir(), getDRMWorkingDir(), getDrdPath(), getFilePath(),this.pwd);
    }

    @Override
    public void onCancle() {}

    @Override
    public void onDivideStart() {
    }
    public void updateSetting() {
        setSettingsInfo();
    }

    /**
     * Stores the total and clears the placeholder flag before notifying the UI, so labels built
     * during the notification already show real numbers; then tells the page data that parsing
     * finished.
     */
    @Override
    public void updatePageNums(int pageCount) {
        this.totalNum = pageCount;
        this.isPreparePageInfoing = false;
        dividePageUiUpdater.updatePageNums(pageCount);

        if (mPageDatas != null) {
			this.mPageDatas.onParseFinshed();
		}
    }

    /**
     * Forwards pagination progress to the UI updater unchanged.
     */
    @Override
    public void updateProgress(int pageNum, int pageTotal) {
        dividePageUiUpdater.updateProgress(pageNum, pageTotal);
    }
    /**
     * 获取当前页码
     */
    @Override
    public int getCurPageNo() {
    	// Maps the visible page's chapter-relative render result to a book-wide page number
    	// through the pagination handler.
    	EPUBRenderResult pageInfoFromPageView = (EPUBRenderResult) getPageViewShowing().getRenderResult();
        return PreparePageInfoHandler.getInstance().getCurPageNum(pageInfoFromPageView);
    }
    /**
     * During pagination the label is the localized "dividing" string; afterwards it is page over
     * total, e.g. "7/210".
     */
    public String getReadingProgress(CxFlowRenderResult result){
        EPUBRenderResult retData = (EPUBRenderResult)result;
        if (isPreparePageInfoing) {
            return getReaderContext().getResources().getString(com.galvovex.apabi.reader.R.string.divide_doing);
        }
        int curPageNum =PreparePageInfoHandler.getInstance().getCurPageNum(retData);
        return curPageNum + "/" + this.totalNum;
    }
    public String getChapterName(CxFlowRenderResult result) {
        // Looked up while holding the lock object declared on EPUBPageViewParent, so the title is
        // read under the same lock the page views share.
        synchronized (EPUBPageViewParent.EPUB_REDER_LOCK) {
            EPUBRenderResult retData = (EPUBRenderResult)result;
            return getChapterNameForPageNo(retData);
        }
    }
    /**
     * Chapter 0 always reports 0 percent; other chapters take the percent from the render result.
     */
    private String getChapterNameForPageNo(CxFlowRenderResult result) {
    	EPUBRenderResult retData = (EPUBRenderResult)result;
        DocPositionInfo info = new DocPositionInfo();
        info.index = retData.mCurChapterNo;
        if (info.index == 0) {
            info.percent = 0.0f;
        } else {
            info.percent = retData.percentInChapter;
        }
        return getTitleForInfo(info);
    }

    /**
     * Same chapter and percent rule as getChapterNameForPageNo, returned as data instead of a
     * title.
     */
    public DocPositionInfo getPositionInfo(EPUBRenderResult result) {
        DocPositionInfo info = new DocPositionInfo();
        EPUBRenderResult retData = result;
        info.index = retData.mCurChapterNo;
        if (info.index == 0) {
            info.percent = 0.0f;
        } else {
            info.percent = retData.percentInChapter;
            ReaderLog.t("EPUBPageViewParent","posInfo.percent = ", info.percent);
        }
        return info;
    }
    /**
     * Fills gotoDest with the chapter number and the page inside it for a book-wide page number.
     */
    private void getGotoDest(int gotoPageNo, EPUBRenderResult gotoDest) {
        PreparePageInfoHandler.getInstance().getGotoDest(gotoPageNo, gotoDest);
    }
	
	@Override
	public void onDivideFalied() {}
	
	@Override
	public boolean openDoc() {
		if(this.mDocWrapper != null){
			return true;
		}
		// Any exception while opening is printed and reported as a failed open.
		try {
			return doOpenDoc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void timeTips(int form) {

	}
	@Override
	public void loadFromFile() {
		
	}
	@Override
	protected CatalogEngine createCatalogEngine(Handler parentHandler) {
		return createCatalogEngine();
	}
	
	/**
	 * Returns null before a document is open; otherwise the catalog is built from the book's
	 * outline alone.
	 */
	protected CatalogEngine createCatalogEngine() {

        if (this.mDocWrapper == null) {
            return null;
        }
        
        EPUBOutlineWrapper outline = this.mDocWrapper.GetOutline();
        
    	return CatalogEngine.create(null/*Bookmark*/, outline /*DOC*/, null/*WAP1*/, null/*WAP2*/, null/*PDGOUT*/);
    }
	
	/**
	 * Converts a book-wide page index to the chapter that contains it.
	 */
	@Override
	protected int getCorrectIndex(int index) {
		EPUBRenderResult gotoDest = new EPUBRenderResult();
        this.getGotoDest(index, gotoDest);
        return gotoDest.mCurChapterNo;
	}
	@Override
	public int getLastErrorCode() {
        return mLastErrorCode;
    }
	/**
	 * Replaces the current wrapper with a password-opened one and keeps the password for later
	 * pagination runs in dividePage.
	 */
	@Override
	public boolean openSecurityDoc(String password) {
		this.mDocWrapper = this.mInitializer.OpenDoc(this.getFilePath(), password);
		if (this.mDocWrapper == null) {
			return false;
		}
		this.pwd=password;
		return true;
	}

	@Override
	public void showProgress(long timeSpend) {

	}

	/**
	 * Maps a book-wide page number to chapter and page, then lets the page data jump there.
	 */
	@Override
	public void gotoPage(int curPageNo) {
        EPUBRenderResult gotoPageNo = new EPUBRenderResult();
        this.getGotoDest(curPageNo, gotoPageNo);
        this.mPageDatas.gotoChapterPage(gotoPageNo.mCurChapterNo, gotoPageNo.mCurPageNo);
	}

	
    @Override
    public boolean startSearchInBook(String inputStr) {
        return initAndStartSearch(inputStr);
    }
    
    /**
     * Returns false while no search has been started.
     */
    @Override
    public boolean searchPrevious() {
        if(mSearcher == null) {
            return false;
        }
        mSearcher.searchPrevious();
        return true;
    }

    @Override
    public boolean searchNext() {
        if(mSearcher == null) {
            return false;
        }
        mSearcher.searchNext();
        return true;
    }

    private EPUBBookContentReflowSearchDelegate mSearcher = null;

    /**
     * An empty or null key starts nothing. The search delegate is created once and reused, started
     * on the visible page, and given the search callback after it starts.
     */
    private boolean initAndStartSearch(String searchKey) {
        if(searchKey == null || searchKey.length() == 0) {
            return false;
        }
        if(mSearcher == null) {
            mSearcher = new EPUBBookContentReflowSearchDelegate();
        }
        EPUBPageViewParent pageView = (EPUBPageViewParent) this.getPageViewShowing();
        this.mSearcher.initAndStartSearch(this, pageView, searchKey);
        this.mSearcher.setSearchCallback(this.searchCallback);
        return true;
    }

    /**
     * Returns false when no search has been started.
     */
    @Override
    public boolean closeSearch() {
        if(mSearcher == null) {
            return false;
        }
        mSearcher.close();
        return true;
    }

    /**
     * Returns false only without page data or a visible page; it returns true even when no search
     * is active.
     */
    @Override
    public boolean onConfigChangeSearch() {
        if (this.mPageDatas == null || getPageViewShowing() == null) {
            return false;
        }
        // The page number is read before pending tasks are cleared, then written back onto the
        // page view, so the searcher relays out from the page the user was on.
        int savedPageNo = ((EPUBPageViewParent) getPageViewShowing()).getCurPageNo();
        
        if (this.mSearcher != null) {
            if (this.searchCallback != null && searchCallback.isSearchShowing()) {

                this.mPageDatas.clearTasks();

                EPUBPageViewParent pageView = (EPUBPageViewParent) getPageViewShowing();

                pageView.setCurPageNo(savedPageNo);
                this.mSearcher.onConfigChanged(this, pageView);
            }

        }
        return true;
    }
}
