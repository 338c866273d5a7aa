/*
 * Drives reading of a CEBX document on Android. It starts the kit wrapper, opens the document by a
 * plain, password or voucher-based path, and then builds a fixed-page or reflow page view inside
 * either a ViewPagerScroll or a VolumeView. It routes touch, text selection, annotations, search,
 * fonts and theme settings to the current page view and its reading-data manager. The history
 * record's lastReadingMode, read through isFixedType, decides between fixed and reflow handling in
 * most methods, and viewSwitch rewrites it when the mode flips. The expected order is initialize,
 * then initReaderData, which opens the document and caches counts, then initLayout;
 * onDestoryWrapper closes the document and destroys the file wrapper.
 */
package com.galvovex.apabikit.view.cebx;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.galvovex.apabikit.common.HitStatus;
import com.galvovex.apabikit.def.BaseData;
import com.galvovex.apabikit.def.CommonBaseForUnderLineAndDeleteLine;
import com.galvovex.apabi.domain.doc.info.FileHistoryInfo;
import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.def.Highlight;
import com.galvovex.apabikit.def.Note;
import com.galvovex.apabikit.def.PositionData;
import com.galvovex.apabikit.def.SelectionCallback;
import com.galvovex.apabikit.docengine.CatalogEngine;
import com.galvovex.apabikit.domain.BookmarkRecord;
import com.galvovex.apabikit.domain.FileTypeRecognizer;
import com.galvovex.apabikit.domain.Size;
import com.galvovex.apabikit.domain.doc.cebx.CEBXPageTextSearcher;
import com.galvovex.apabikit.domain.doc.cebx.DataAccessor;
import com.galvovex.apabikit.domain.doc.cebx.KernelCalls;
import com.galvovex.apabikit.domain.settings.SettingsBaseInfo;
import com.galvovex.apabikit.domain.settings.SettingsInfo;
import com.galvovex.apabikit.readingdata.ReadingDataUIMgr;
import com.galvovex.apabikit.readingdata.TextSelector;
import com.galvovex.apabikit.readingdata.ui.SelectionUI;
import com.galvovex.apabikit.readingdatacmndef.ReadingDataType;
import com.galvovex.apabikit.util.FileUtil;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.util.ReadingDataUtil;
import com.galvovex.apabikit.view.CustomViewConfig;
import com.galvovex.apabikit.view.FixedTypePageView4Animation;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.ReadingViewGestureListener;
import com.galvovex.apabikit.view.ReadingViewHandler;
import com.galvovex.apabikit.view.cebx.bookmark.BookmarkProcessor;
import com.galvovex.apabikit.view.cebx.search.BookContentReflowSearchDelegate;
import com.galvovex.apabikit.view.render.PageDatasDeal;
import com.galvovex.apabikit.view.search.BookContentFixedSearchDelegate;
import com.galvovex.apabikit.view.touchprocessing.FixedPageZoomOperator;
import com.galvovex.apabikit.view.touchprocessing.PageViewZoomOperator;
import com.galvovex.apabikit.view.touchprocessing.ReflowPageZoomOperator;
import com.galvovex.apabikit.view.viewpage.PagerAdapter;
import com.galvovex.apabikit.view.viewpage.ViewPagerAdapter;
import com.galvovex.apabikit.view.viewpage.ViewPagerFixedAdapter;
import com.galvovex.apabikit.view.viewpage.ViewPagerScroll;
import com.galvovex.apabikit.view.volume.VolumeView;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CEBXFileWrapper;
import com.galvovex.cebxkit.CEBXOutlineWrapper;
import com.galvovex.cebxkit.CEBXStructureDocWrapper;
import com.galvovex.cebxkit.CxFileVersion;
import com.galvovex.cebxkit.CxFixedPosition;
import com.galvovex.cebxkit.CxFlowPosition;
import com.galvovex.cebxkit.CxFlowRenderResult;
import com.galvovex.commondef.CommonDocInfo;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * CEBX Reading View Handler
 */
public class CEBXReadingViewHandler extends ReadingViewHandler{

	int mBlankLineStrategy;

	/**
	 * Created by initCEBXKitWrapper. It opens the document, registers fonts and reports the file
	 * version, and onDestoryWrapper destroys it.
	 */
	private CEBXFileWrapper mFileWrapper = null;
	
	/**
	 * Stays null until doOpenDoc or openSecurityDoc succeeds. Methods such as getFileTitle,
	 * setCommonSettingsInfo and getReadingProgress dereference it directly, so they must run only
	 * after a successful open.
	 */
	private CEBXDocWrapper mDocWrapper = null;//CEBXWrapper Object
	
	/**
	 * Cached copies of the CEBX spacing settings. setLineGap and setParaSpacing compare the live
	 * setting against these and push a value to the structure doc only when it differs.
	 */
	float mLineGap, mParaSpacing;
	
	/**
	 * Set by KernelCalls.open and cleared again when no doc wrapper results. openDoc returns early
	 * when it is set, and onDestoryWrapper closes the document only when it is set.
	 */
	private boolean mOpenOK = false;
	/**
	 * Becomes true only when KernelCalls.init succeeds. Until then initCEBXKitWrapper retries on
	 * each call, and onDestoryWrapper skips all teardown.
	 */
	private boolean mInitCEBXKit = false;
	private boolean mIsNewFile;
	
	/**
	 * Each searcher is created the first time a search starts in its mode and is kept for next,
	 * previous, close and configuration changes.
	 */
	private BookContentFixedSearchDelegate mFixedSearcher = null;
	private BookContentReflowSearchDelegate mReflowSearcher = null;
	@SuppressWarnings("unused")
	private boolean mIsReflowSearchShowing = false;
	
	/**
	 * Built only when the page animation is not ANIMATION_VOLUME; in that case mVolume is used
	 * instead. setViewMargin and viewSwitch touch mViewPager only in the non-volume branch.
	 */
	private ViewPagerScroll mViewPager = null;
	private VolumeView mVolume = null;
	/**
	 * Display size, with the status bar height removed on low versions. initLayout and viewSwitch
	 * recompute it, and creatPageView, showContenBox and checkAdgustBrightnessable read it.
	 */
	private Size mPageViewSize = new Size();
	
	/**
	 * Set once initLayout or viewSwitch has attached the page views. isLayoutReady reports it.
	 */
	public boolean mInitLayout = false;
	
	/**
	 * Computed in initReaderData as true only for a non-null, non-empty structure doc. It gates
	 * switchFlow, the reflow restore in initLayout, setReflowProperties and the forced fixed mode
	 * in correctHistoryRecord.
	 */
	boolean mHasReflowInfo = true;
	
	/**
	 * Cached by createZoomOperator and replaced whenever its type no longer matches the current
	 * mode.
	 */
	private PageViewZoomOperator mZoomOperator = null;
	
	/**
	 * Stays 0 unless doOpenDoc records a code. getLastErrorCode maps any value of 1000 or less to
	 * a generic code.
	 */
	private int mLastErrorCode = 0;
	
	/**
	 * Starts at -1. createFixedPageView4Volume fills it from getPageCount the first time it sees a
	 * non-positive value, and the reflow view is handed whatever value it holds at that moment.
	 */
	int mPageCount = -1;
	/**
	 * Cached from the document in initReaderData. While it is still -1, getPageCount asks the
	 * document directly. It is the divisor for the progress values in saveHistory and
	 * getReadingProgress.
	 */
	int mPageFixedTotalCount = -1;
	
	/**
	 * startVideo plays a URI only when its string contains this text anywhere, not just at the
	 * end. Both "clip.mp4" and "mp4/a.avi" pass the check.
	 */
	private final static String FILE_EXT_NAME = "mp4";
	
	private final static String ALL_USER_CONTROL = "444";
	/**
	 * Holds the RelativeLayout that startVideo inserts into the view layout. videoClose removes it
	 * and resets the field to null.
	 */
	private ViewGroup videoViewContainer;

	/**
	 * Set only on the voucher path of doOpenDoc. onDestoryWrapper closes the document through it
	 * when it reports DRM protection, instead of through the file wrapper.
	 */
	private KernelCalls.DRMDocAssistant mDRMAssistant = null;
	
	/**
	 * Out-parameter filled by showTargetScreen. flipScreen reads isPageChanged to choose between
	 * going to the new page and redrawing the same page.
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
	 * Caches the spacing values before anything else, so that later setLineGap and setParaSpacing
	 * calls compare against the values in force at startup. It then starts the kit and records the
	 * low-version flag and status bar height that layout sizing subtracts.
	 */
	@Override
	public void initialize(ViewGroup viewLayout) {
		super.initialize(viewLayout);

		mLineGap = SettingsInfo.getInstance().getCEBXSettings().getLineSpace();
		mParaSpacing = SettingsInfo.getInstance().getCEBXSettings().getParagraphSpace();
		
		initCEBXKitWrapper();

		isLowVersion4 = checkIsLowVersion4(getReaderContext());
		statebarHeight = getBarHeight(getReaderContext());
	}
	
	/**
	 * Returns true at once after the first success. Otherwise it creates a new file wrapper,
	 * returns false if the resource, working or DRM working directory is null, and sets
	 * mInitCEBXKit only when KernelCalls.init succeeds, so a failed attempt is retried on the next
	 * call.
	 */
	private boolean initCEBXKitWrapper() {
		
		if(mInitCEBXKit ) {
			return true;
		}
		//create CEBXFileWrapper object
		mFileWrapper = new CEBXFileWrapper();
		
		String dirRes = getResDir();
		if(dirRes == null) {
			ReaderLog.e("CEBXHandler", "res dir is null.");
			return false;
		}
		
		String dirWorking = getWorkingDir();
		if(dirWorking == null) {
			ReaderLog.e("CEBXHandler", "work dir is null.");
			return false;
		}
		
		String dirDRMWorking = getDRMWorkingDir();
		if(dirDRMWorking == null) {
			ReaderLog.e("CEBXHandler", "drmWorking dir is null.");
			return false;
		}
		
		if(KernelCalls.init(mFileWrapper, dirRes, dirWorking, dirDRMWorking)) {
			mInitCEBXKit = true;
		}
		return mInitCEBXKit;
	}
	
	/**
	 * The order matters. The kit must be ready before the open; the open must succeed before page
	 * counts and the structure doc can be read; mHasReflowInfo must be set before
	 * correctHistoryRecord uses it; and the settings, which call into mDocWrapper, come last.
	 */
	@Override
	public boolean initReaderData() {
		
		initCEBXKitWrapper();
		
		if(!mInitCEBXKit) {
			return false;
		}
		
		if(!openDoc()) {
			return false;
		}
		
		mPageFixedTotalCount = mDocWrapper.GetPageCount();
		CEBXStructureDocWrapper structureDoc = mDocWrapper.GetStructureDoc();
		// A missing or empty structure doc means the book can be shown only as fixed pages.
		mHasReflowInfo = (structureDoc == null || structureDoc.IsEmpty()) ? false : true;
		
		// Must run after mHasReflowInfo is known, because a book without reflow data has its saved
		// mode forced to fixed here.
		correctHistoryRecord(mPageFixedTotalCount);
		
		setSettingsInfo();
		
		return true;
	}
	
	/**
	 * The voucher counts as present purely by file existence. A null path gives false.
	 */
	private boolean isDRMProtected(String voucherFilePath){
		if(voucherFilePath == null) return false;
		File f = new File(voucherFilePath);
		return f.exists();
	}
	
	
	/**
	 * After KernelCalls.open, the branch depends on the security type. Type 2 needs a voucher file
	 * and opens through the DRM assistant. Type 1 marks isSecurityLocal and fails with its own
	 * code, leaving the password open to openSecurityDoc. Any other type opens directly. Every
	 * branch that leaves mDocWrapper null ends with mOpenOK false, so openDoc will try again on
	 * its next call.
	 */
	private boolean doOpenDoc() {
		
		String pathFile = getFilePath();
		mOpenOK = KernelCalls.open(mFileWrapper, pathFile);
		if(!mOpenOK) {
			return false;
		}
		
		int securityType = KernelCalls.getDocSecurityType(mFileWrapper);
		if (securityType == 2) {
			if(!isDRMProtected(getVoucherPath())){
				mLastErrorCode = 2711;
			}else{
				mDRMAssistant = KernelCalls.openDoc(mFileWrapper.getXEKFileID(), pathFile, getVoucherPath(), getDRMWorkingDir(), getDeviceId());
				// The assistant's wrapper is adopted only when it is a CEBXDocWrapper. Otherwise
				// mDocWrapper keeps its previous value, and the null check below records the
				// error.
				if(mDRMAssistant.docWrapper instanceof CEBXDocWrapper){
					mDocWrapper = (CEBXDocWrapper) mDRMAssistant.docWrapper;
				}
				if(mDocWrapper == null){
					mLastErrorCode = 2711;
				}
			}
		} else if(securityType == 1){
			isSecurityLocal = true;
			mLastErrorCode = 2720;
			return false;
		} else {
			mDocWrapper = KernelCalls.openDoc(mFileWrapper);
		}
		// When no wrapper exists, mOpenOK is reset even though the file itself opened. This is
		// also how the missing-voucher case above ends up returning false.
		if(mDocWrapper == null) {
			mOpenOK = false;
			return false;
		} 
		return true;
	}
	
	@Override
	public String getFileTitle() {

		// The title is read from a CommonDocInfo that the kit fills, so the document must already
		// be open.
		CommonDocInfo docinfo = new CommonDocInfo();
		mDocWrapper.GetDocInfo(docinfo);
		
		return docinfo.title;
	}

	/**
	 * Clamps the saved page into the range 1 to the page count. With 120 pages, a saved 150
	 * becomes 120 and a saved 0 becomes 1. With 0 pages, a saved 5 first becomes 0 and then 1.
	 * Without reflow data, the saved mode is also forced to fixed.
	 */
	private void correctHistoryRecord(long totalCount) {
		
		FileHistoryInfo record = getHistoryRecord();
		if(record == null) {
			return;
		}
		
		if(!mHasReflowInfo) {
			if(record.lastReadingMode != SettingsBaseInfo.READ_STATE_FIXED) {
				record.lastReadingMode = SettingsBaseInfo.READ_STATE_FIXED;
			}
		}
		
		if(record.lastPageNumber > totalCount) {
			record.lastPageNumber = mPageFixedTotalCount;
		}
		
		if(record.lastPageNumber < 1) {
			record.lastPageNumber = 1;
		}
	}

	@Override
	public void initLayout() {
		
		Context c = getReaderContext();
		// Captured before the next lines overwrite the mode, so the end of this method still knows
		// that the book was saved in reflow mode.
		boolean isFixedType = isFixedType();
		CxFlowPosition flowpos = new CxFlowPosition();
		if(!isFixedType) {
			// The layout is first built as a fixed view whatever the saved mode. A reflow book is
			// switched over at the end, from the flow position captured here.
			getHistoryRecord().lastReadingMode = SettingsBaseInfo.READ_STATE_FIXED;
			flowpos.paraIndex = getHistoryRecord().lastParaIndex;
			flowpos.elemIndex = getHistoryRecord().lastElemIndex;
		}

		DisplayMetrics dm;
		dm = new DisplayMetrics();
		dm = c.getApplicationContext().getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		
		// On low versions the status bar height is taken off the usable page height.
		if (isLowVersion4) {
			height -= statebarHeight;
		}
	
		mPageViewSize.width = width;
		mPageViewSize.height = height;
		
		// Clears views left by an earlier layout so the new pager or volume view is not stacked on
		// old ones.
		if(getViewLayout() != null) {
			getViewLayout().removeAllViews();
		}

		// Old page data is recycled before a replacement is created, which frees its bitmaps
		// before new ones are allocated.
		if(mPageDatas != null) {
			mPageDatas.recyclePageDatas();
			mPageDatas = null;
			System.gc();
		}
		
		mPageDatas = new PageDatasDeal(this, width, height);
		mPageDatas.mIsNewFile = mIsNewFile;
		// The non-volume path wires a ViewPagerScroll to a fixed adapter and to the page data. The
		// volume path builds a VolumeView whose last argument is 1 here and in viewSwitch's fixed
		// branch, and 2 in its reflow branch.
		if(SettingsInfo.getInstance().getCommonSettings().getPageAnimation() != SettingsBaseInfo.ANIMATION_VOLUME) {
			// Create a new object of class ViewPagerScroll
			mViewPager = new ViewPagerScroll(c, this);
			mViewPager.createCoordinateTrans(SettingsInfo.getInstance().getCommonSettings().getSlideEvent().getSlideVertical());
			mPageDatas.setViewPager(mViewPager);
		
			PagerAdapter adapter = new ViewPagerFixedAdapter(this);
			mViewPager.setFileOpenType(FileTypeRecognizer.TYPE_FIXED);
			mViewPager.setAdapter(adapter);
			mViewPager.setPageDatas(mPageDatas);
		
			mViewPager.setCurrentItem(0);// set the first page
			mViewPager.setDeriction(2);
			mViewPager.setPageBitmaps();
			getViewLayout().addView(mViewPager);
		}
		else {// Set the volume page turning animation
			mVolume = new VolumeView(c, this, width, height, 1);
			mVolume.setPageDatasDeal(mPageDatas);
			mPageDatas.setVolumeView(mVolume);

			mVolume.setBitmaps(mPageDatas.mCurPageData, mPageDatas.mNextPageData);
			getViewLayout().addView(mVolume);
		}
		
		// Runs after the pager or volume view is attached, so the page data already knows where to
		// draw.
		mPageDatas.init(false,FileTypeRecognizer.TYPE_CEBX);
		mInitLayout = true;
		switchThemeBackground();
		
		// Uses the mode captured at the start of initLayout, not the live record. A book saved in reflow mode
		// that still has structure data is switched from the fixed layout to reflow, then moved to
		// the saved paragraph and element.
		if(!isFixedType) {
			if(mHasReflowInfo) {
				viewSwitch();
				gotoReflowPos(flowpos);
			}
		}
	}
	
	@Override
	public void switchFlow() {
		
		if(!mHasReflowInfo) {
			return;
		}
		
		viewSwitch();
	}

	/**
	 * Toggles between the fixed and reflow layouts. It saves the current position, stops and
	 * recycles the old page data, rebuilds the page data with the display size, and records the
	 * position from the old page view. It then flips the mode in the record, rebuilds the pager or
	 * volume view for the new mode, and hands initSwitch the old mode and the saved page number.
	 */
	private void viewSwitch() {
		
		CEBXStructureDocWrapper flowwrapper = mDocWrapper.GetStructureDoc();
		if(flowwrapper == null) {
			return;
		}
		
		// Taken before the page data is recycled, so saveHistoryOnSwitch below still reads the
		// position of the old view.
		PageView pageShowing = getPageViewShowing();
		boolean isFixedType = isFixedType();

		Context c = getReaderContext();
	
		// Runs while the record still holds the old mode, so the position is saved in the terms of
		// the layout being left.
		saveHistory(false);
		FileHistoryInfo record = getHistoryRecord();
        
		System.gc();

		mVolume = null;
		// Background tasks are stopped before the page data they use is recycled.
		mPageDatas.stopTasks();
		DisplayMetrics dm;
		dm = new DisplayMetrics();
		dm = c.getApplicationContext().getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		
		if(isLowVersion4) {
			height -= statebarHeight;
		}
		
		mPageViewSize.width = width;
		mPageViewSize.height = height;
		
		getViewLayout().removeAllViews();
		if(mPageDatas != null) {
			mPageDatas.recyclePageDatas();
			mPageDatas = null;
		}
		mPageDatas = new PageDatasDeal(this, width, height);
		// Runs before the mode flips, so isFixedType inside it still describes the layout being
		// left.
		saveHistoryOnSwitch(pageShowing);
		
		if(isFixedType) {
			
			// Kept so that a later return to fixed mode restores the same scale and crop.
			record.lastFixedScale = pageShowing.getScale();
			record.lastFixedPageCropType = pageShowing.getZoomType();
			
			// The mode flips here: fixed becomes 2 and reflow (the else branch below) becomes 1. initSwitch()
			// still receives the pre-switch isFixedType captured above.
			record.lastReadingMode = SettingsBaseInfo.READ_STATE_REFLOW;
		
			if(SettingsInfo.getInstance().getCommonSettings().getPageAnimation() != SettingsBaseInfo.ANIMATION_VOLUME) {
				// The old pager's views and data are released before a new pager replaces it.
				mViewPager.removeAllViews();
				mViewPager.recyleData();
				mViewPager = new ViewPagerScroll(c, this);
				mViewPager.createCoordinateTrans(SettingsInfo.getInstance().getCommonSettings().getSlideEvent().getSlideVertical());
				mPageDatas.setViewPager(mViewPager);
				
				PagerAdapter adapter = new ViewPagerAdapter(this);
				mViewPager.setFileOpenType(FileTypeRecognizer.TYPE_REFLOW);
				mViewPager.setFileType(FileTypeRecognizer.TYPE_CEBX);
				mViewPager.setAdapter(adapter);
				mViewPager.setPageDatas(mPageDatas);
	
				mViewPager.setCurrentItem(0);// set the first page
				mViewPager.setDeriction(2);
				mViewPager.setPageBitmaps();
				getViewLayout().addView(mViewPager);
			}
			else {// Set the volume page turning animation
				mVolume = new VolumeView(c, this, width, height, 2);
				mVolume.setPageDatasDeal(mPageDatas);
				mPageDatas.setVolumeView(mVolume);

				mVolume.setBitmaps(mPageDatas.mCurPageData, mPageDatas.mNextPageData);
				getViewLayout().addView(mVolume);
			}
		}
		else {
			
			// Kept so that a later return to reflow restores the same text scale.
			record.lastReflowScale = pageShowing.getScale();

			record.lastReadingMode = SettingsBaseInfo.READ_STATE_FIXED;
			
			if(SettingsInfo.getInstance().getCommonSettings().getPageAnimation() != SettingsBaseInfo.ANIMATION_VOLUME) {
				mViewPager.removeAllViews();
				mViewPager.recyleData();
				mViewPager = new ViewPagerScroll(c, this);
				mViewPager.setBackgroundColor(Color.WHITE);
				mViewPager.createCoordinateTrans(SettingsInfo.getInstance().getCommonSettings().getSlideEvent().getSlideVertical());
				mPageDatas.setViewPager(mViewPager);		
				PagerAdapter adapter = new ViewPagerFixedAdapter(this);
				mViewPager.setFileOpenType(FileTypeRecognizer.TYPE_FIXED);
				mViewPager.setAdapter(adapter);
				mViewPager.setPageDatas(mPageDatas);
				mViewPager.setDeriction(2);
				mViewPager.setPageBitmaps();
				getViewLayout().addView(mViewPager);
			}
			else {// Set the volume page turning animation
				mVolume = new VolumeView(c, this, width, height, 1);
				mVolume.setPageDatasDeal(mPageDatas);
				mPageDatas.setVolumeView(mVolume);

				mVolume.setBitmaps(mPageDatas.mCurPageData, mPageDatas.mNextPageData);
				getViewLayout().addView(mVolume);
			}
		}
		
		mInitLayout = true;
		
		// For a reflow-to-fixed switch, lastPageNumber was derived from the flow position in
		// saveHistoryOnSwitch, so the fixed view opens on the page that holds the text that was
		// showing.
		mPageDatas.initSwitch(isFixedType, FileTypeRecognizer.TYPE_CEBX, record.lastPageNumber);

		switchThemeBackground();
	}
	
	/**
	 * Does the same work as saveHistory on the view it is given, but records neither screen
	 * orientation nor reading progress and truncates the fixed offsets to int. In reflow, the page
	 * number comes from mapping the paragraph and element to a fixed position.
	 */
	private void saveHistoryOnSwitch(PageView pageShowing)
	{
		FileHistoryInfo record = getHistoryRecord();
		PageView pageView = pageShowing;
		boolean isFixedType = isFixedType();
	
		if(isFixedType)
		{
			record.lastReadingMode = SettingsBaseInfo.READ_STATE_FIXED;
			record.lastPageNumber = (int) pageView.getCurPage();
			record.lastFixedScale = pageView.getScale();
			record.lastFixedPageCropType = pageView.getZoomType();
			record.lastFixedPageOffsetX = (int) pageView.getOffsetX();
			record.lastFixedPageOffsetY = (int) pageView.getOffsetY();
			record.isContentBox = pageView.getContentBox();
		}
		else {
			
			record.lastReadingMode = SettingsBaseInfo.READ_STATE_REFLOW;
			
			CxFlowPosition curpos = new CxFlowPosition();
			
			record.lastReflowScale = pageView.getScale();
			record.basePosY = (float) pageView.getBasePosY();
			record.lastParaIndex = pageView.getParaIndex();
			record.lastElemIndex = pageView.getElemIndex();
			record.rowCount = pageView.getRowCount();
			
			curpos.paraIndex =  pageView.getParaIndex();
			curpos.elemIndex = pageView.getElemIndex();
			
			CEBXStructureDocWrapper flowwrapper = mDocWrapper.GetStructureDoc();
			if(flowwrapper != null) {
				CxFixedPosition fpos = new CxFixedPosition();
				flowwrapper.GetFixedPosition(curpos, fpos);
				record.lastPageNumber = (int)fpos.pagenum;
			}
		}
		
	}
	
	/**
	 * Builds a fixed page view that restores the saved page and content-box flag. The anonymous
	 * config returns zoom type 2 for landscape while the view reports itself as a minimum page,
	 * and the landscape zoom setting otherwise.
	 */
	private CEBXPageView createFixedPageView4Volume(VolumeView volume, int width, int height) {

		CEBXFixedView4Animation pv;
		
		FileHistoryInfo record = getHistoryRecord();

		// The page count is taken from getPageCount() the first time only; any positive value
		// already set is kept.
		if(mPageCount <= 0){
			mPageCount = (int) getPageCount();
		}
        
        CustomViewConfig readingViewConfig = new CustomViewConfig() {
        	
        	boolean isMinPage = false;
			
			@Override
			public int getZoomTypeForLandscape() {
				if(isMinPage) {
        			return 2;
        		}
        		return SettingsInfo.getInstance().getCommonSettings().getZoomTypeForLandscapeView();
			}
			
			@Override
			public void isMinPage(boolean isMinPage) {
				this.isMinPage = isMinPage;
			}
		};
		
		pv = new CEBXFixedView4Animation(getReaderContext(), mDocWrapper, mPageCount,
        		volume, width, height, readingViewConfig);
		pv.setPageNum(record.lastPageNumber);
        pv.setCurPage(record.lastPageNumber);
        pv.setContentBox(record.isContentBox);
        
        //restore the saved zoom only if the screen orientation is unchanged
        if((record.lastFixedScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) == isLandscapeOriented()) {
        	pv.setScale(record.lastFixedScale);
        	pv.setOffsetX(record.lastFixedPageOffsetX);
        	pv.setOffsetY(record.lastFixedPageOffsetY);
            pv.setZoomType(record.lastFixedPageCropType);
        }
        
        else {
        	// Orientation changed since the save: zoom type 4 is applied with correction instead
        	// of the saved zoom.
        	pv.setZoomTypeWichCorrection(4, null);
		}
        
        // The scale is set a second time. The current page's scale wins when one exists, so this
        // overrides the history scale applied in the orientation branch above.
        if(mPageDatas.mCurPage != null) {
        	pv.setScale(mPageDatas.mCurPage.getScale());
        }
        else {
        	pv.setScale(getHistoryRecord().lastFixedScale);
        }
        
        return pv;
    }
	
	/**
	 * Restores the reflow view's scale, base Y, paragraph, element and row count from the record.
	 * It uses the application context.
	 */
	private CEBXPageView createReflowPageView4Volume(VolumeView volume, int width, int height) {
		
		CEBXPageView pv;
		
		FileHistoryInfo record = getHistoryRecord();

		pv = new CEBXReflowView4Animation(getReaderContext().getApplicationContext(), mDocWrapper, mPageCount,
        		volume, width, height);
        
        pv.setScale(record.lastReflowScale);
        pv.setBasePosY(record.basePosY);
        pv.setParaIndex(record.lastParaIndex);
        pv.setElemIndex(record.lastElemIndex);
        pv.setRowCount(record.rowCount);
        
        return pv;
    }
	
	/**
	 * Acts only in fixed mode. It flips the content-box flag and picks zoom type 2 when width is
	 * at most height and 1 otherwise, so a 1080x1920 view gets 2. It then redraws and saves the
	 * new state.
	 */
	@Override
	public void showContenBox() {
		if(!isFixedType()) {
			return;
		}
		
		PageView pv = getPageViewShowing();
		if(pv == null) {
			return;
		}
		
		pv.setContentBox(!pv.getContentBox());

		int zoomType = mPageViewSize.width <= mPageViewSize.height ? 2 : 1;
		
		pv.setZoomType(zoomType);
		mPageDatas.refreshPages();
		
		saveHistory(false);
	}
	
	@Override
	public BookmarkRecord createBookMarkInfo() {
		
		// Returns null when no page is showing. Otherwise the bookmark comes from
		// BookmarkProcessor, built for the current mode.
		PageView pv = getPageViewShowing();
		if(pv == null) {
			return null;
		}
		
		BookmarkProcessor bp = new BookmarkProcessor(this);
		BookmarkRecord br = bp.createBookmark(mDocWrapper, pv, isFixedType());
		if(br == null) {
			return null;
		}
		
		return br;
	}
	
	/**
	 * The single test of the mode. Any code that writes lastReadingMode changes it:
	 * correctHistoryRecord, initLayout, viewSwitch and both history savers.
	 */
	@Override
	public boolean isFixedType() {
		return (getHistoryRecord().lastReadingMode == SettingsBaseInfo.READ_STATE_FIXED);
	}
	
	@Override
	public void onDestroy() {
		
		// Reading data is written through DataAccessor before the page data is destroyed.
		DataAccessor.getInstance().saveToFile(mDocWrapper);
		
		if(mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		
		if(mPageDatas != null)
			mPageDatas.onDestory();
		super.onDestroy();
	}

	/**
	 * Copies the current view state into the history record for the active mode. Progress is the
	 * saved page over the fixed total, so page 30 of 120 gives 0.25.
	 */
	@Override
	public void saveHistory(boolean saveToFile) {
		
		FileHistoryInfo record = getHistoryRecord();
		PageView pv = getPageViewShowing();
		if(pv == null) {
			return;
		}

		boolean isFixedType = isFixedType();
		
		if(isFixedType) {
			
			record.lastReadingMode = SettingsBaseInfo.READ_STATE_FIXED;
			
			// Stored so that createFixedPageView4Volume restores the saved zoom only when the
			// orientation still matches.
			record.lastFixedScreenOrientation = isLandscapeOriented() ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
			
			record.lastPageNumber = (int) pv.getCurPage();
			record.lastFixedScale = pv.getScale();
			record.lastFixedPageCropType = pv.getZoomType();
			record.lastFixedPageOffsetX = pv.getOffsetX();
			record.lastFixedPageOffsetY = pv.getOffsetY();
			record.isContentBox = pv.getContentBox();
		}
		else {
			
			record.lastReadingMode = SettingsBaseInfo.READ_STATE_REFLOW;
			
			CxFlowPosition curpos = new CxFlowPosition();
			
			record.lastReflowScale = pv.getScale();
			record.basePosY = (float) pv.getBasePosY();
			record.lastParaIndex = pv.getParaIndex();
			record.lastElemIndex = pv.getElemIndex();
			record.rowCount = pv.getRowCount();
			
			curpos.paraIndex =  pv.getParaIndex();
			curpos.elemIndex = pv.getElemIndex();
			
			// Without a structure doc, lastPageNumber keeps its earlier value in reflow mode.
			CEBXStructureDocWrapper flowwrapper = mDocWrapper.GetStructureDoc();
			if(flowwrapper != null) {
				CxFixedPosition fpos = new CxFixedPosition();
				flowwrapper.GetFixedPosition(curpos, fpos);
				record.lastPageNumber = (int)fpos.pagenum;
			}
		}
		
		record.lastReadingProcess = (float) record.lastPageNumber / (float) mPageFixedTotalCount;
		
	}
	
	/**
	 * Applies only the theme's text colour and document-font value to the structure doc, with the
	 * same values as setReflowProperties. It does nothing without an open document or a structure
	 * doc.
	 */
	@Override
	public void updateTheme() {
		
		if(mDocWrapper == null) {
			return;
		}
		
		CEBXStructureDocWrapper flowwrapper = mDocWrapper.GetStructureDoc();
		if(flowwrapper == null) {
			return;
		}
		
		if(SettingsInfo.getInstance().getCommonSettings().getTheme() == SettingsBaseInfo.REFLOW_THEME_NIGHT) {
			
			flowwrapper.SetUseDocumentFont(0xffffffef);
			flowwrapper.SetTextColor(255, 255, 255, 255);
		}
		else {
			flowwrapper.SetUseDocumentFont(0xffffffff);
			flowwrapper.SetTextColor(255, 0, 0, 0);
		}
		
	}
	
	@Override
	public long getPageCount() {
		
		// Returns 0 before a document is open. Before initReaderData caches the count, it asks the
		// document each time.
		if(mDocWrapper == null) {
			return 0;
		}
		
		if(mPageFixedTotalCount < 0)
		{
			return mDocWrapper.GetPageCount();
		}
		
		return mPageFixedTotalCount;
	}
		
	@Override
	public boolean isBookOpenedSuccessfully()
	{
		return mOpenOK;
	}
	
	@Override
	public boolean isLayoutReady()
	{
		return mInitLayout;
	}
	
	/**
	 * Two paths. When the layout is reflow, or fixed with a page that can scroll and does not fit
	 * width, the whole page turns. Otherwise the current fixed view is moved one screen, and the
	 * result decides the follow-up.
	 */
	@Override
	public boolean flipScreen(int direction, boolean prevPageIfSideReached) {
		
		//Fixed type that can't scroll or fits width moves screen by screen, otherwise just turn the page
		boolean turnWholePage = !isFixedType() || ((mPageDatas.canScrollPage()) && !mPageDatas.isFixedFitWidth());
		if(turnWholePage) {
			return flipReflowScreen(direction, prevPageIfSideReached);
		}
		
		ResultInfoForShowTargetScreen resultInfo = new ResultInfoForShowTargetScreen();
		// The same view is both source and destination, so the state copy is a no-op and only the
		// screen flip matters. Here direction goes in as flowIndex and prevPageIfSideReached as
		// isNext.
		showTargetScreen((CEBXFixedView4Animation)mPageDatas.mCurPage, 
				(CEBXFixedView4Animation)mPageDatas.mCurPage, direction, prevPageIfSideReached, resultInfo);
		// The flip crossed a page edge: the page data moves to the view's new page and the
		// selection callback is told that a page turned.
		if (resultInfo.isPageChanged) {
			mPageDatas.gotoPage(mPageDatas.mCurPage.getCurPage());
			getSelectionCallBack().onTurnPage();
		}else {
			// Same page: the page number is reset from the page data and the pages are redrawn at
			// the new offsets.
			mPageDatas.mCurPage.setCurPage(mPageDatas.mCurPageNum);
			mPageDatas.refreshPages();
		}
		
		return true;
	}
	
	/**
	 * Chooses only by prevPageIfSideReached. True turns back a page, false turns forward.
	 */
	private boolean flipReflowScreen(int direction, boolean prevPageIfSideReached) {
		
		if(prevPageIfSideReached) {
			return mPageDatas.doPreTurnPage();
		}else {
			return mPageDatas.doNextTurnPage();
		}
	}

	/**
	 * Copies zoom type, scale, content box, offsets and page number from src to dst, then flips
	 * dst one screen. A page change is detected by comparing dst's page number before and after
	 * the flip. The return value equals isPageChanged, while isSuccess holds the flip's own
	 * result.
	 */
	private boolean showTargetScreen(CEBXFixedView4Animation src, CEBXFixedView4Animation dst, int flowIndex, boolean isNext, ResultInfoForShowTargetScreen retInfo) {
		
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

		retInfo.isSuccess = dst.flipScreen(flowIndex, isNext);
		
		retInfo.isPageChanged = (dst.getCurPage() != oldPageNo);
		return retInfo.isPageChanged;
	}
	
	@Override
	public PageView getPageViewShowing() {
		// Returns null until a layout has created the page data.
		if(mPageDatas == null)
			return null;
		return mPageDatas.getCurPage();
	}
	
	/**
	 * Needs a page view to be showing. It updates the fonts, applies the margins to both the shown
	 * page and the render page, and redraws.
	 */
	@Override
	public void refreshView() {
		
		PageView pv = getPageViewShowing();
		pv.OnFontChanged();
		setViewMargin(pv);
		setViewMargin(mPageDatas.mRenderPage);
		mPageDatas.refreshPages();
	}
	
	/**
	 * Returns false in reflow mode or with no page. In fixed mode the zoom type is corrected first
	 * so that a stale value does not decide, and touch moves the page unless the corrected type is
	 * 2.
	 */
	@Override
	public boolean shouldMovePageOnTouch() {
		
		CEBXPageView pv = (CEBXPageView) getPageViewShowing();
		if(pv == null) {
			return false;
		}
		
		boolean ret = isFixedType();
		if((!ret)) {
			return false;
		}
		
		pv.correctZoomType(null);
		return pv.getZoomType() != 2;
	}
	
	
	/**
	 * Movement is reported as unsupported in reflow mode or with no page. Otherwise the page view
	 * decides.
	 */
	@Override
	public MovableState checkMovable(int directionX, int directionY) {
		if(!isFixedType()) {
			return MovableState.E_UNSUPPORTEDOPERATION;
		}
		
		PageView pv = getPageViewShowing();
		if(pv == null) {
			return MovableState.E_UNSUPPORTEDOPERATION;
		} 
		return pv.checkMovable(directionX, directionY);
	}
	
	@Override
	public boolean checkAdgustBrightnessable() {
		
		// In fixed mode, brightness adjustment needs the vertical slide setting for brightness and
		// a strictly portrait view, so a square view gets false. Reflow defers to the base class.
		if(isFixedType()) {
			int verticalType = SettingsInfo.getInstance().getCommonSettings().getSlideEvent().getSlideVertical();
			if(verticalType != SettingsBaseInfo.SLIDE_VERTICAL_ADGUST_BRIGHTNESS) {
				return false;
			}
			
			return (mPageViewSize.width < mPageViewSize.height) ? true : false;
		}
		else {
			return super.checkAdgustBrightnessable();
		}
	}
	
	@Override
	public boolean movePage(int dirX, int dirY) {
		 
		PageView pv = getPageViewShowing();
		if(pv == null) {
			return false;
		} 
		 
		// The page data performs the move. The page-view check above only avoids calling it when
		// nothing is shown.
		if(!mPageDatas.movePage(dirX, dirY)) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public void gotoPage(BookmarkRecord bm) {
			
		// Fixed mode jumps by the bookmark's page index; reflow jumps to its paragraph and
		// element.
		if(isFixedType()) {
			mPageDatas.gotoPage(bm.getIndex());
		}
		else {
			CxFlowPosition pos = new CxFlowPosition();
			pos.paraIndex = bm.getParaIndex();
			pos.elemIndex = bm.getElemIndex();
			mPageDatas.gotoPostion(pos);
		}
	}
	
	@Override
	public void gotoPage(BaseData data) {
			
		// getPageNo returns -1 for unsupported data types, which makes this a no-op in fixed mode.
		// In reflow, such types give a default-constructed position.
		if(isFixedType()) {
			int pageNum = getPageNo(data);
			if(pageNum == -1) return;
			gotoPage(pageNum);
		}
		else {
			CxFlowPosition pos = getFlowPos(data);
			gotoReflowPos(pos);
		}
	}
	
	/**
	 * Refuses with false when no page is shown or the mode is fixed. Otherwise the page data moves
	 * to the flow position.
	 */
	private boolean gotoReflowPos(CxFlowPosition pos) {
		
		PageView pv = getPageViewShowing();
		if(pv == null) {
			return false;
		}
		
		if(isFixedType()) {
			return false;
		}
		
		mPageDatas.gotoPostion(pos);
		return true;
	}
	
	/**
	 * Takes the start page for highlights, for the shared underline and delete-line base type, and
	 * the page number for notes. Any other type gives -1.
	 */
	private int getPageNo(BaseData data) {
		
		if(data instanceof Highlight) {
			return ((Highlight)data).getStartPageNo();
		}
		else if(data instanceof CommonBaseForUnderLineAndDeleteLine) {
			return ((CommonBaseForUnderLineAndDeleteLine) data).getStartPageNo();
		}
		else if(data instanceof Note) {
			return ((Note)data).getPageNo();
		}
		
		return -1;
	}
	
	/**
	 * Uses the same three types as getPageNo but returns flow positions. Notes are built from
	 * their paragraph and element indices.
	 */
	private CxFlowPosition getFlowPos(BaseData data) {
		
		if(data instanceof Highlight) {
			return ((Highlight)data).getStartRefPos().getReflowPos();
		}
		else if(data instanceof CommonBaseForUnderLineAndDeleteLine) {
			return ((CommonBaseForUnderLineAndDeleteLine) data).getStartRefPos().getReflowPos();
		}
		else if(data instanceof Note) {
			Note note = ((Note)data);
			return new CxFlowPosition(note.paraIndex, note.elemIndex);
		}
		
		return new CxFlowPosition();
	}
	
	/**
	 * Reflow only, and only when the setting changed. Reflow mode is entered only when a structure
	 * doc exists, which the unchecked GetStructureDoc call here depends on.
	 */
	@Override
	public void setLineGap() {
		
		if(isFixedType()) {
			return;
		}
		
		if(mLineGap == SettingsInfo.getInstance().getCEBXSettings().getLineSpace()) {
			return;
		}
		
		mLineGap = SettingsInfo.getInstance().getCEBXSettings().getLineSpace();
		mDocWrapper.GetStructureDoc().SetLineCap(mLineGap);
	}
	
	@Override
	public void setParaSpacing() {
		
		if(isFixedType()) {
			return;
		}
		
		// Same change check as setLineGap, applied to paragraph spacing.
		if(mParaSpacing == SettingsInfo.getInstance().getCEBXSettings().getParagraphSpace()) {
			return;
		}
		
		mParaSpacing = SettingsInfo.getInstance().getCEBXSettings().getParagraphSpace();
		mDocWrapper.GetStructureDoc().SetParaSpacing(mParaSpacing);
	}

	@Override
	public void setBlankLineStrategy() {
		
		if(isFixedType()) {
			return;
		}
	}

	@Override
	public void setFontSize(double zoom) {
		
		if(isFixedType()) {
			return;
		}
	}

	@Override
	public void setFontSize() {
		
		if(isFixedType()) {
			return;
		}
	}

	/**
	 * Returns the cached operator while its type matches the mode. For example, a cached fixed
	 * operator while the mode is reflow is replaced with a reflow operator and cached.
	 */
	@Override
	public PageViewZoomOperator createZoomOperator() {
		
		if(mZoomOperator == null) {
			mZoomOperator = isFixedType() ? new FixedPageZoomOperator(this) : new ReflowPageZoomOperator(this);
			return mZoomOperator;
		}
		
		if(isFixedType() == (mZoomOperator instanceof FixedPageZoomOperator)) {
			return mZoomOperator;
		}
		
		mZoomOperator = isFixedType() ? new FixedPageZoomOperator(this) : new ReflowPageZoomOperator(this);
		return mZoomOperator;
	}

	/**
	 * Skips everything if settings or margin settings are missing. The pager receives the same
	 * margins only when it exists, which is when the animation is not the volume type.
	 */
	public void setViewMargin(PageView pv) {

		if(SettingsInfo.getInstance() == null || SettingsInfo.getInstance().getPageMarginSettings() == null) {
			return;
		}
		
		int left = SettingsInfo.getInstance().getPageMarginSettings().getLeft();
		int right = SettingsInfo.getInstance().getPageMarginSettings().getRight();
		int top = SettingsInfo.getInstance().getPageMarginSettings().getTop();
		int bottom = SettingsInfo.getInstance().getPageMarginSettings().getBottom();
		
		pv.setMargin(left, right, top, bottom );
		
		if(SettingsInfo.getInstance().getCommonSettings().getPageAnimation() != SettingsBaseInfo.ANIMATION_VOLUME)
		{
			mViewPager.setViewMargin(left, right, top, bottom);
		}
		
	}

	/**
	 * With a selection active, the tap toggles the menu and is tested against the selection
	 * handles. Otherwise the select-content flag is cleared and the tap is tested against reading
	 * data. A miss closes an open menu and reports it handled. A hit on a note opens it through
	 * the selection callback.
	 */
	@Override
	public boolean onDownClick(Point point) {
		
		if(haveSelected()) {
			reverseMenuShowingState(getSelectionCallBack());
			return downClickSelected(point, getSelectionCallBack());
		}
		
		ReadingViewGestureListener.mSelectContent = false;
		boolean ret = hitReadingData(point);

		//tap on empty space, close menu displayed.
		if(!ret) {
			if((getSelectionCallBack() != null) &&
					(getSelectionCallBack().isMenuShowing())) {
				getSelectionCallBack().hideMenu();
				return true;
			}
			return false;
		}
		
		ReadingDataUIMgr rdMgr = getReadingDataMgr();
		if(rdMgr.getTypeOfHitObject() != ReadingDataType.NOTE) {
			return ret;
		}
		
		Note note = rdMgr.getHitNote();
		if(note == null) {
			ReaderLog.e("CEBXHandler", "program error");
			return false;
		}
		
		editNote(rdMgr, note);
		return ret;
	}

	private boolean hitReadingData(Point point) {
		
		ReadingDataUIMgr rdMgr = getReadingDataMgr();
		if(rdMgr == null) {
			return false;
		}
		
		// A hit means the manager found an object under the tap on the shown page.
		return rdMgr.hitReadingData(point.x, point.y, getPageViewShowing()) != null;
	}
	
	/**
	 * Hides the menu if it is showing. Otherwise it pops the text-selection menu and positions it
	 * at the selection's bounding box when that box can be computed.
	 */
	private void reverseMenuShowingState(SelectionCallback callback) {
		
		if(callback.isMenuShowing()) {
			callback.hideMenu();
			return;
		}
		
		callback.popupMenuOnTextSelected(true);
		
		TextSelector textSelector = getTextSelector();
		if(textSelector == null) {
			return;
		}

		Rect rect = new Rect();
		if(!textSelector.getBoundingBoxOfSelected(rect, getPageViewShowing())) {
			return;
		}
		callback.setMenuPosition(rect);
	}
	
	/**
	 * Shows the magnifier without a redraw, then hits the handles at the tap converted to page
	 * coordinates. A miss on both handles hides the menu and clears the selection. Both remaining
	 * paths redraw and return true.
	 */
	private boolean downClickSelected(Point point, SelectionCallback callback) {
		
		TextSelector textSelector = getTextSelector();
		if(textSelector == null) {
			return false;
		}
		
		if(!textSelector.haveSelected()) {
			return false;
		}
		
		setMagnifierVisible(true, false);
		
		FloatPoint point2Hit = clientToLogic(point);
		HitStatus hitStatus = textSelector.hitHandle(point2Hit, false);
		
		if(hitStatus.isNothingHit()) {
			callback.hideMenu();
			textSelector.clearSelected();
			invalidatePageShowing();
			
			return true;
		}
		
		invalidatePageShowing();
		return !hitStatus.isNothingHit();
	}

	private boolean haveSelected() {
		
		TextSelector textSelector = getTextSelector();
		if(textSelector == null) return false;
		return textSelector.haveSelected();
	}
	
	@Override
	public boolean onDoubleTap(Point point) {
		return false;
	}
	
	/**
	 * Sets the anchor bitmap before selecting, so the handles can be drawn at once.
	 */
	private boolean selectAllText() {
		
		ReadingDataUIMgr rdMgr = getReadingDataMgr();
		if(rdMgr == null) {
			return false;
		}
		
		TextSelector textSelector = rdMgr.getTextSelector();
		if(textSelector == null) {
			return false;
		}
		
		setSelectionAnchorBmp(textSelector);
		
		boolean ret = textSelector.selectAll(true);
		if(!ret) {
			ReaderLog.e("cebxhandler", "select all failed");
		}
		
		return ret;
	}

	/**
	 * Decodes the anchor drawable only if the selector has none, so repeated selections reuse one
	 * bitmap.
	 */
	private void setSelectionAnchorBmp(TextSelector textSelector) {
		
		if(textSelector.isAnchorBmpSet()) {
			return;
		}
		
		Bitmap bmp = BitmapFactory.decodeResource(getReaderContext().getResources(),
				com.galvovex.apabi.reader.R.drawable.select_text_anchor);
		textSelector.setSelectionAnchor(bmp);
	}
	
	/**
	 * Tries to select the word under the long press. On failure the selection is cleared and the
	 * nothing-selected menu is shown with a two-pixel band shaded around the tap, so a y of 500
	 * shades 499 to 501. On success the select flag is set, the page is redrawn and the selection
	 * menu is shown with the selection's rows shaded.
	 */
	@Override
	public void onLongPress(Point point) {
		
		TextSelector textSelector = getTextSelector();
		if(textSelector == null) {
			return;
		}
		
		//set anchor
		setSelectionAnchorBmp(textSelector);
		
		FloatPoint fltPoint = clientToLogic(point);
		
		boolean selectSuccess = textSelector.hitWords(fltPoint, true);
		
		if(!selectSuccess) {
			textSelector.clearSelected();
			if(getSelectionCallBack() == null) {
				return;
			}
			
			if(getSelectionCallBack().isMenuShowing()) {
				getSelectionCallBack().hideMenu();
			}
			
			getSelectionCallBack().popupMenuOnNothingSelected();
			
			//highlight line
			int clickY = point.y;
			getSelectionCallBack().shadeRect(clickY - 1, clickY + 1);
			
			invalidatePageShowing();
			return;
		}
		
		ReadingViewGestureListener.mSelectContent = true;

		invalidatePageShowing();//require redraw
		if(getSelectionCallBack() == null) {
			return;
		}
		
		Rect rect = new Rect();
		if(!textSelector.getBoundingBoxOfSelected(rect, getPageViewShowing())) {
			return;
		}
		
		if(getSelectionCallBack().isMenuShowing()) {
			getSelectionCallBack().hideMenu();
		}
		
		getSelectionCallBack().popupMenuOnTextSelected(true);
		
		//highlight line
		getSelectionCallBack().shadeRect(rect.top, rect.bottom);
	}
	
	/**
	 * Both the page view and the animation container must redraw, because the animation view shows
	 * the page's content. A page view must be showing.
	 */
	private void invalidatePageShowing() {
		getPageViewShowing().invalidate();
		mPageDatas.getAnimationView().postInvalidate();
	}
	
	/**
	 * Needs a page view to be showing. The manager's author is set the first time it is fetched
	 * without one.
	 */
	private ReadingDataUIMgr getReadingDataMgr() {
		
		CEBXPageView pageView = (CEBXPageView) getPageViewShowing();
		ReadingDataUIMgr mgr = pageView.getReadingDataUIMgr();
		if(mgr == null) {
			return null;
		}
		
		if(!mgr.haveAuthor()) {
			mgr.setAuthor(getAuthor());
		}
		
		return mgr;
	}
	
	@Override
	public void clearTextSelector() {
		
		TextSelector textSelector = getTextSelector();
		if(textSelector != null) {
			textSelector.clearSelected();
		}
	}
	
	private TextSelector getTextSelector() {
		
		ReadingDataUIMgr rdMgr = getReadingDataMgr();
		return (rdMgr == null) ? null : rdMgr.getTextSelector();
	}
	
	/**
	 * Selected text takes priority. Without a selection, the activated reading data's text is
	 * returned, which is null when there is no manager.
	 */
	@Override
	public String getCurSelectedText() {
		
		TextSelector textSelector = getTextSelector();
		if(textSelector != null && textSelector.haveSelected()) {
			return textSelector.getSelectedInfo().text;
		}
		
		return getTextOfActivatedReadingData();
	}
	
	private String getTextOfActivatedReadingData() {
		
		ReadingDataUIMgr rdMgr = getReadingDataMgr();
		return (rdMgr == null) ? null : rdMgr.getTextOfActivatedReadingData();
	}
	
	/**
	 * Converts a view point to page coordinates. It returns null when no page is shown.
	 */
	private FloatPoint clientToLogic(Point point) {
		
		PageView pv = getPageViewShowing();
		return pv == null ? null : pv.clientToLogic(point);
	}
	
	/**
	 * True only while text is selected and a side handle was hit. onMove acts only in that state.
	 */
	@Override
	public boolean isWaitingMoveEvent() {
		
		TextSelector textSelector = getTextSelector();
		if(textSelector == null) {
			return false;
		}
		
		if((textSelector.haveSelected()) && (textSelector.getHitState().isSideHit())) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * A selection counts as unfinished work; otherwise the page view's pending state decides. This
	 * requires a page view to be showing.
	 */
	@Override
	public boolean haveUnfinishedOperation() {
		
		TextSelector textSelector = getTextSelector();
		boolean haveSelectedTxt = (textSelector == null) ? false : textSelector.haveSelected();
		if(haveSelectedTxt) {
			return true;
		}
		
		return getPageViewShowing().isPendingState();
	}
	
	@Override
	public void unSelectContent()
	{
		TextSelector textSelector = getTextSelector();
		if(textSelector == null) {
			return;
		}
		textSelector.clearSelected();
	}

	/**
	 * Drags a selection handle. Setting mSelectedRectDragged tells onMotionUp to reopen and
	 * reposition the menu. The menu is hidden while the handle moves, and the page is redrawn
	 * whether or not it moved.
	 */
	@Override
	public void onMove(Point point) {
		if(!isWaitingMoveEvent()) {
			return;
		}
		
		TextSelector textSelector = getTextSelector();
		if(textSelector == null) {
			return;
		}
		
		mSelectedRectDragged  = true;

		FloatPoint fltPoint = clientToLogic(point);
		if(fltPoint == null) {
			return;
		}
		
		boolean moved = textSelector.moveHandle(fltPoint);
		if(!moved) {
			invalidatePageShowing();
			return;
		}else{
			if (getSelectionCallBack() != null)
				getSelectionCallBack().hideMenu();
		}
		
		invalidatePageShowing();//require redraw
	}

	/**
	 * Set by onMove and cleared by onMotionUp, which reopens the menu only after a drag.
	 */
	private boolean mSelectedRectDragged = false;
	
	/**
	 * A pending page state takes priority: it is cleared, the pages are redrawn and the event is
	 * consumed. Without a drag the event is also consumed. After a drag, the selection menu is
	 * reopened at the new selection bounds.
	 */
	@Override
	public boolean onMotionUp(MotionEvent event) {
		
		PageView pageViewShowing = getPageViewShowing();
		if (clearPendingStateAndUpdate(pageViewShowing)) {
			return true;
		}
		
		if(!mSelectedRectDragged) {
			return true;
		}

		mSelectedRectDragged = false;
		if(getSelectionCallBack() == null) {
			return false;
		}

		TextSelector textSelector = getTextSelector();
		if(textSelector == null) {
			return false;
		}
		
		if(getSelectionCallBack().isMenuShowing()) {
			getSelectionCallBack().hideMenu();
		}
		
		getSelectionCallBack().popupMenuOnTextSelected(true);
		
		Rect rect = new Rect();
		if(!textSelector.getBoundingBoxOfSelected(rect, pageViewShowing)) {
			return true;
		}
		
		getSelectionCallBack().setMenuPosition(rect);
		return true;
	}

	/**
	 * Does nothing without a manager or selection UI. The redraw happens only when refreshNeeded
	 * is true.
	 */
	private void setMagnifierVisible(boolean visible, boolean refreshNeeded) {
		
		ReadingDataUIMgr rdMgr = getReadingDataMgr();
		if(rdMgr == null) {
			return;
		}
		SelectionUI selUI = rdMgr.getSelectionUI();
		if(selUI == null) {
			return;
		}
		
		selUI.setMagnifierVisible(visible);
		if(!refreshNeeded) {
			return;
		}
		
		invalidatePageShowing();
	}
	
	/**
	 * Returns false when nothing is pending. Otherwise it clears the state and redraws.
	 */
	private boolean clearPendingStateAndUpdate(PageView pageViewShowing) {
		
		if(!pageViewShowing.isPendingState()) {
			return false;
		}
		
		pageViewShowing.clearPendingState();
		mPageDatas.refreshPages();
		return true;
	}
	
	private void editNote(ReadingDataUIMgr rdMgr, Note note) {
		
		if(note == null) {
			return;
		}
		
		// A null note does nothing. Editing itself is left to the selection callback.
		getSelectionCallBack().onNoteClicked(note);
	}

	@Override
	public Note createNote() {
		
		// Stores the current selection as a note by the current author, then redraws so the note
		// appears.
		ReadingDataUIMgr mgr = getReadingDataMgr();
		if(mgr == null) {
			return null;
		}
		
		Note note = mgr.storeAsNote(mDocWrapper, getAuthor());
		refreshView();
		
		return note;
	}

	@Override
	public void deleteNote(Note note) {
		
		// Requires a page view with a reading-data manager.
		getReadingDataMgr().deleteNote(note);
	}

	@Override
	public void updateNote(Note note) {
		getReadingDataMgr().getNotesUIMgr().updateNote(note);
	}
	
	@Override
	public boolean haveAnnotations() {
		return true;
	}

	@Override
	public boolean getBoundingBoxOfInvolved(Rect rect) {
		return getBoundingBoxOfActivatedAnnotation(rect);
	}

	/**
	 * Returns false without a manager or an activated annotation. The bounds are copied into the
	 * caller's rectangle field by field, so the caller's own object is filled.
	 */
	@Override
	public boolean getBoundingBoxOfActivatedAnnotation(Rect dest) {
		
		ReadingDataUIMgr rdMgr = getReadingDataMgr();
		if(rdMgr == null) {
			return false;
		}

		if(!rdMgr.haveActivatedAnnotation()) {
			return false;
		}

		Rect rect = rdMgr.getBoundsOfActivated(getPageViewShowing());
		if(rect == null) {
			ReaderLog.e("CEBX handler, get bounding box", "unexpected");
			return false;
		}
		
		dest.left = rect.left;
		dest.right = rect.right;
		dest.top = rect.top;
		dest.bottom = rect.bottom;
		
		return true;
	}

	@Override
	public int getTypeOfActivatedAnnotation() {
		ReadingDataUIMgr rdMgr = getReadingDataMgr();
		// Reports NULL_OBJECT when there is no manager. Otherwise it reports the type of the last
		// hit object.
		return (rdMgr == null) ? ReadingDataType.NULL_OBJECT : rdMgr.getTypeOfHitObject();
	}

	@Override
	public void setColorOfActivatedAnnotation(int color) {
		ReadingDataUIMgr rdMgr = getReadingDataMgr();
		if(rdMgr == null) {
			return;
		}
		// The colour change takes effect after refreshView redraws.
		rdMgr.setColorOfActivated(color);
		refreshView();
	}

	@Override
	public void cancelActivatedStateOfAnnotation() {
		ReadingDataUIMgr rdMgr = getReadingDataMgr();
		if(rdMgr == null) {
			return;
		}
		rdMgr.cancelActivatedState();
	}

	public void processSettingsFinished(int resultCode, Intent data) {
		
		// Unchanged settings need only a redraw of the animation view. Changed settings are
		// reapplied before the full refresh.
		if(!SettingsInfo.getInstance().isChanges()) {
			mPageDatas.getAnimationView().invalidate();
			return;
		}
		
		setSettingsInfo();
		refreshView();
	}
	
	public void initializeSettingsInfo(boolean isNewFile) {
		setCommonSettingsInfo();
		setCEBXSettingsInfo();
	}
	
	/**
	 * According to document format to set settings info
	 */
	public void setSettingsInfo() {
		// Common settings (hyphenation) are applied first, then the CEBX settings (reflow
		// properties and fonts). The document must already be open.
		setCommonSettingsInfo();
		setCEBXSettingsInfo();
	}
	
	/**  
	 * Set common settings info
	 */
	public void setCommonSettingsInfo() {

		// Hyphenation applies only when a structure doc exists.
		CEBXStructureDocWrapper flowwrapper = mDocWrapper.GetStructureDoc();
		if(flowwrapper != null) {
			flowwrapper.setHyphenLanguage(SettingsInfo.getInstance().getCommonSettings().getHyphen());
		}
	}
	
	/**
	 * Set CEBX settings info
	 */
	public void setCEBXSettingsInfo() {
		
		// Reflow properties come first, then the setEnDefaultFont and setCnDefaultFont font
		// registrations.
		setReflowProperties();
		setEnDefaultFont();
		setCnDefaultFont();
	}
	
	/**
	 * Besides the theme colours, it re-reads both spacing settings into the caches, so a later
	 * setLineGap or setParaSpacing finds nothing changed.
	 */
	public void setReflowProperties() {
		if(!mHasReflowInfo) {
			return;
		}
		
		CEBXStructureDocWrapper flowwrapper = mDocWrapper.GetStructureDoc();
		if(flowwrapper == null) {
			return;
		}
		
		// The night theme gets white text, and every other theme gets black text.
		if(SettingsInfo.getInstance().getCommonSettings().getTheme() == SettingsBaseInfo.REFLOW_THEME_NIGHT) {
			
			flowwrapper.SetUseDocumentFont(0xffffffef);
			flowwrapper.SetTextColor(255, 255, 255, 255);
		}
		else {
			flowwrapper.SetUseDocumentFont(0xffffffff);
			flowwrapper.SetTextColor(255, 0, 0, 0);
		}
				
		mLineGap = SettingsInfo.getInstance().getCEBXSettings().getLineSpace();
		mParaSpacing = SettingsInfo.getInstance().getCEBXSettings().getParagraphSpace();
		flowwrapper.SetLineCap(mLineGap);
		flowwrapper.SetParaSpacing(mParaSpacing);
	}

	@Override
	public boolean isTextSelectionSupported() {
		return true;
	}

	/**
	 * Skips empty or null paths and empty file names. The font file is registered under its file
	 * name, which then becomes the default face for value 134. If the kit rejects it,
	 * "DefaultGBFontName" is used instead.
	 */
	private void setCnDefaultFont() {
		
		String curCnFontFullPath = SettingsInfo.getInstance().getCEBXSettings().getCnCurFontFullPath();
		if(curCnFontFullPath == null || curCnFontFullPath.length() == 0) {
			return ;
		}
		
		String fontFileName = FileUtil.getFileNameByPath(curCnFontFullPath);
		if(fontFileName == null || fontFileName.length() == 0) {
			return ;
		}
		
		registerFontIntoKit(fontFileName, curCnFontFullPath);
		if(!mDocWrapper.SetDefaultFontFaceName(fontFileName, 134)) {
			mDocWrapper.SetDefaultFontFaceName("DefaultGBFontName", 134);
		}
	}
	
	/**
	 * Same steps as setCnDefaultFont with value 0, falling back to "DefaultAnsiFontName".
	 */
	private void setEnDefaultFont() {
		
		String curEnFontFullPath = SettingsInfo.getInstance().getCEBXSettings().getEnCurFontFullPath();
		if(curEnFontFullPath == null || curEnFontFullPath.length() == 0) {
			return ;
		}
		
		String fontFileName = FileUtil.getFileNameByPath(curEnFontFullPath);
		if(fontFileName == null || fontFileName.length() == 0) {
			return ;
		}
		
		registerFontIntoKit(fontFileName, curEnFontFullPath);
		if(!mDocWrapper.SetDefaultFontFaceName(fontFileName, 0)) {
			mDocWrapper.SetDefaultFontFaceName("DefaultAnsiFontName", 0);
		}
	}
		
	/**
	 * No volume view is passed. Fixed views get a transparent background, and reflow views get the
	 * page margins.
	 */
	@Override
	public CEBXPageView creatPageView() {

		int width = mPageViewSize.width;
		int height = mPageViewSize.height;

		CEBXPageView pageView;
		
		if(isFixedType()) {
			
			pageView = createFixedPageView4Volume(null, width, height);
			pageView.setBackgroundColor(Color.TRANSPARENT);
			return pageView;
		}
		
		pageView = createReflowPageView4Volume(null, width, height);
		setViewMargin(pageView);
		return pageView;
	}
	
	@Override
	public boolean onConfigChangeSearch() {
		
		// Returns true in every case. It acts only when the mode's searcher exists, a search
		// callback is set and the search UI is showing. In reflow mode, pending page tasks are
		// cleared between two configuration-change calls to the searcher.
		if(isFixedType()) {
			
			if(mFixedSearcher == null || searchCallback == null) {
				return true;
			}
			if(!searchCallback.isSearchShowing()) {
				return true;
			}
			
			mFixedSearcher.onConfigChanged(this, getPageViewShowing());
		}
		else {
			
			if(mReflowSearcher == null || searchCallback == null) {
				return true;
			}
			if(!searchCallback.isSearchShowing()) {
				return true;
			}
			
			mReflowSearcher.onConfigChanged(this, (CEBXPageView) getPageViewShowing());
			mPageDatas.clearTasks();
			mReflowSearcher.onConfigChanged(this, (CEBXPageView) getPageViewShowing());
		}
		return true;
	}
	
	@Override
	@Deprecated
	public boolean doPrevPage()
	{
		return false;
	}
	
	@Override
	@Deprecated
	public boolean doNextPage()
	{
		return false;
	}
	
	@Override
	public void onDestoryWrapper() {
		
		// Documents with a DRM assistant that reports protection close through KernelCalls. Others
		// close the document and then the file. The file wrapper is destroyed whenever the kit was
		// started.
		super.onDestoryWrapper();
		
		if(mInitCEBXKit) {
			if(mOpenOK && mDocWrapper != null) {
				if(mDRMAssistant != null && mDRMAssistant.isDRMProtected()){
					KernelCalls.closeDoc(mDRMAssistant);
				} else {
					mFileWrapper.CloseDoc(mDocWrapper);
					mFileWrapper.Close();
					mOpenOK = false;
				}
			}
			
			ReaderLog.t("CEBX", "Destroy", "call");
			mFileWrapper.Destroy();
			ReaderLog.t("CEBX", "Destroy", "return");
		}
	}
	
	/**
	 * @param face name to register the font under
	 * @param fontFilePath full path of the font file
	 * @return true if the font was registered
	 */
	private boolean registerFontIntoKit(String face, String fontFilePath)
	{
		// Returns false without a file wrapper, or when either argument is null or empty, and then
		// makes no call into the kit.
		if(mFileWrapper == null) {
			return false;
		}
		
		if(fontFilePath == null || fontFilePath.length() == 0 ||
			face == null || face.length() == 0) {
			return false;
		}
		
		boolean result = mFileWrapper.RegisterFontFaceName(face, fontFilePath);//returns true on failure
		
		return !result;
	}
	
	@Override
	public boolean isVideoTouchEvent(MotionEvent event) {
		boolean ret = false;
		
		synchronized ( FixedTypePageView4Animation.RENDER_LOCK ) {
		}
		
		return ret;
	}
	
	/**
	 * Only URIs containing FILE_EXT_NAME are played. The container fills the parent and is
	 * inserted at child index 0, so it sits below views added earlier. The video view is centred
	 * and given media controls. Any other URI is reported to the selection callback as
	 * unsupported.
	 */
	private void startVideo(final String video) {
		
		if(video != null && video.contains(FILE_EXT_NAME)) {
			
			VideoView videoView = new VideoView(getReaderContext());
			
			RelativeLayout.LayoutParams lpsv = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpsv.addRule(RelativeLayout.CENTER_IN_PARENT);
			videoView.setLayoutParams(lpsv);

			videoViewContainer = new RelativeLayout(getReaderContext());
			videoViewContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			
			videoViewContainer.addView(videoView);
			getViewLayout().addView(videoViewContainer, 0);
			videoView.setVideoURI(Uri.parse(video));
			videoView.setVisibility(View.VISIBLE);
			
			MediaController mediaController = new MediaController(getReaderContext());
			mediaController.setMediaPlayer(videoView);		
			videoView.setMediaController(mediaController);
			videoView.start();
			videoView.requestFocus();
			
		}
		else {

			getSelectionCallBack().videoUnsupported(video);
		}
	}

	@Override
	public boolean videoClose() {
		
		// Returns false when no video container is showing or there is no layout.
		if(videoViewContainer == null || getViewLayout() == null) {
			return false;
		}
		
		getViewLayout().removeView(videoViewContainer);
		videoViewContainer = null;
		return true;
	}
	
	//for android chmod method
	public static void chmod(String code, String filepath)
	{
		// Runs the system chmod command with the given mode and returns without waiting for it to
		// finish. An exec failure only prints its stack trace.
		try
		{
			String[] cmd = new String[] { "chmod", code, filepath };
			Runtime runtime = Runtime.getRuntime();
			runtime.exec(cmd);
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	protected CatalogEngine createCatalogEngine(Handler callbackHandler) {
		// The handler is not passed on; the engine is built exactly as in the no-argument variant.
		return createCatalogEngine();
	}
	
	@Override
	protected CatalogEngine createCatalogEngine() {
		// Returns null until a document is open. Otherwise the catalog comes from the document
		// outline alone.
		if(mDocWrapper == null) {
			return null;
		}
		
		CEBXOutlineWrapper cebxOutline = mDocWrapper.GetOutline();
		
		return CatalogEngine.create(cebxOutline, null, null, null, null);
	}
	
	
	@Override
	public String getReadingProgress(CxFlowRenderResult flowret)
	{
		// The page comes from mapping the render result's start position to a fixed page, or from
		// the shown view when there is no structure doc. The percentage is page times 100 over the
		// fixed total, formatted with two decimals in the default locale, so page 45 of 200 gives
		// "22.50%". The document end overrides this to 100.00 and is checked before the document
		// start, which gives 0.00.
		long curPageIndex = 0;
		
		CEBXStructureDocWrapper flowwrapper = mDocWrapper.GetStructureDoc();
		if (flowwrapper != null)
		{
			CxFixedPosition fixedpos = new CxFixedPosition();
			flowwrapper.GetFixedPosition(flowret.posstart, fixedpos);
			curPageIndex = fixedpos.pagenum;
		}
		else
		{
			PageView pageView = getPageViewShowing();
			curPageIndex = pageView.getCurPage();
		}
		DecimalFormat decFormat =new DecimalFormat("0.00"); 
    	String percent = decFormat.format(((float)curPageIndex * 100f) / (float) mPageFixedTotalCount).toString();
		if(flowret.docend) {
			percent = "100.00";
		} else if (flowret.docbegin) {
			percent = "0.00";
		}
		percent += "%";
		return percent;
	}
	
	@Override
	public String getChapterName(CxFlowRenderResult result) {
		
		// Derives the page the same way as getReadingProgress, then looks up the chapter title for
		// that page.
		long curPageIndex = 0;
		
		CEBXStructureDocWrapper flowwrapper = mDocWrapper.GetStructureDoc();
		if(flowwrapper != null) {
			CxFixedPosition fixedpos = new CxFixedPosition();
			flowwrapper.GetFixedPosition(result.posstart, fixedpos);
			curPageIndex = fixedpos.pagenum;
		}
		else {
			PageView pageView = getPageViewShowing();
			curPageIndex = pageView.getCurPage();
		}
		
		PositionData data = new PositionData((int) curPageIndex);
		return getChapterTitle(data);
	}
	
	// Used to open encrypted document
	@Override
	public boolean openSecurityDoc(String password) {
			
		// Replaces mDocWrapper with the result of opening with the password. Unlike doOpenDoc, it
		// leaves mOpenOK and mLastErrorCode unchanged.
		mDocWrapper = KernelCalls.openDoc(mFileWrapper, password);
		return (mDocWrapper != null);
	}
	
	/**
	 * open doc
	 */
	@Override
	public boolean openDoc() {
		// Returns true at once once opened. Any exception from the open is printed and turned into
		// false.
		if(mOpenOK) {
			return true;
		}
		
		try {
			return doOpenDoc();
		}
		catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 *has reflow info
	 */
	@Override
	public boolean hasReflowInfo() {
		// Valid only after initReaderData; before that it holds its initial true.
		return mHasReflowInfo;
	}
	
	/**
	 * Load the reading data from file
	 */
	@Override
	public void loadFromFile() {
		// Loads saved reading data into the open document through DataAccessor.
		DataAccessor.getInstance().loadFromFile(mDocWrapper);
	}
	
	@Override
	public int getLastErrorCode() {
		// Codes above 1000 are returned as they are; anything else, including the initial 0, is
		// reported as 2100.
		return mLastErrorCode > 1000 ? mLastErrorCode : 2100;
	}

	@Override
	public void storeAsDeleteline() {
		// Stores the current selection as a delete line, then redraws so it appears. The highlight
		// and underline variants below follow the same steps.
		ReadingDataUIMgr mgr = getReadingDataMgr();
		if(mgr == null) {
			return;
		}
		
		mgr.storeAsDeleteline(mDocWrapper);
		
		refreshView();
	}

	@Override
	public void storeAsHighlight() {
		ReadingDataUIMgr mgr = getReadingDataMgr();
		if(mgr == null) {
			return;
		}
		
		mgr.storeAsHighlight(mDocWrapper);
		
		refreshView();
	}

	@Override
	public void storeAsUnderline() {
		ReadingDataUIMgr mgr = getReadingDataMgr();
		if(mgr == null) {
			return;
		}
		
		mgr.storeAsUnderline(mDocWrapper);
		
		refreshView();
	}

	@Override
	public void deleteAnnotation() {
		// Deletes whichever annotation was last hit, then redraws.
		ReadingDataUIMgr mgr = getReadingDataMgr();
		if(mgr == null) {
			return;
		}
		
		mgr.deleteHitObject();
		
		refreshView();
	}

	@Override
	public void selectAll() {
		
		// The menu opens only if selecting everything left text selected; the page is redrawn
		// either way.
		selectAllText();
		
		if(getSelectionCallBack() != null && haveSelected()) {
			getSelectionCallBack().popupMenuOnTextSelected(true);
		}
		
		invalidatePageShowing();//require redraw
	}
	
	@Override
	public HashMap<Integer, ArrayList<BaseData>> getReadingData(
			int maxContentLength) {
		// Fills each grouped item's content in place and returns the same map. In fixed mode the
		// group key is passed to the manager as an int; reflow uses the one-argument lookup. A
		// page view must be showing, since the manager is fetched for each group.
		HashMap<Integer, ArrayList<BaseData>> datas = new ReadingDataUtil().getGroupedData(false);
		Iterator<Map.Entry<Integer, ArrayList<BaseData>>> iter = datas.entrySet().iterator();
		
		while(iter.hasNext()){
			Map.Entry<Integer, ArrayList<BaseData>> entry = iter.next();
			
			Integer key = entry.getKey();
			ArrayList<BaseData> val = entry.getValue();
			ReadingDataUIMgr rdMgr = getReadingDataMgr();
			
			if(isFixedType()){
				for (BaseData baseData : val) {
					String text = rdMgr.getReadingDataText(baseData, key.intValue(), null);
					baseData.setContent(text);
				}
			}else{
				for (BaseData baseData : val) {
					String text = rdMgr.getReadingDataText(baseData);
					baseData.setContent(text);
				}
			}
		}
		
		return datas;
	}
	
	@Override
	public void updateSetting() {
		setSettingsInfo();
	}
	
	@Override
	public boolean startSearchInBook(String keyword) {
		return initAndStartSearch(keyword);
	}

	/**
	 * Dispatches by mode. Next and previous return false when that mode's searcher has not been
	 * created.
	 */
	@Override
	public boolean searchPrevious() {
		if(isFixedType()) {
			return searchFixedPrevious();
		}
		else {
			return searchReflowPrevious();
		}
	}
	
	private boolean searchFixedPrevious() {
		if(mFixedSearcher == null) {
			return false;
		}
		
		mFixedSearcher.searchPrevious();
		return true;
	}
	
	private boolean searchReflowPrevious() {
		if(mReflowSearcher == null) {
			return false;
		}
		mReflowSearcher.searchPrevious();
		return true;
	}
	
	@Override
	public boolean searchNext() {
		if(isFixedType()) {
			return searchFixedNext();
		}
		else {
			return searchReflowNext();
		}
	}

	private boolean searchFixedNext() {
		if(mFixedSearcher == null) {
			return false;
		}
		
		mFixedSearcher.searchNext();
		return true;
	}

	private boolean searchReflowNext() {
		if(mReflowSearcher == null) {
			return false;
		}
		mReflowSearcher.searchNext();
		return true;
	}
	
	/**
	 * Each mode keeps its own searcher, so a search started in one mode is not continued by the
	 * other.
	 */
	private boolean initAndStartSearch(String keyword) {
		if(isFixedType()) {
			return initAndStartFixedSearch(keyword);
		}
		else {
			return initAndStartReflowSearch(keyword);
		}
	}
	
	/**
	 * An empty or null keyword returns false. The page text searcher is bound to the document only
	 * when the delegate is first created. The search callback is attached after the search has
	 * started.
	 */
	private boolean initAndStartFixedSearch(String keyword) {
		
		if(keyword == null || keyword.length() == 0) {
			return false;
		}
		
		if(mFixedSearcher == null) {
			mFixedSearcher = new BookContentFixedSearchDelegate();
			
			CEBXPageTextSearcher pageTextSearcher = new CEBXPageTextSearcher(mDocWrapper);
			mFixedSearcher.setPageTextSearcher(pageTextSearcher);
		}
		
		CEBXFixedViewParent pageViewShowing = (CEBXFixedViewParent) getPageViewShowing();
		mFixedSearcher.initAndStartSearch(this, pageViewShowing, keyword);
		mFixedSearcher.setSearchCallback(searchCallback);
		return true;
	}

	/**
	 * The structure doc is handed to the delegate on every start, not just when it is created. The
	 * showing page must be a reflow view, because of the cast.
	 */
	private boolean initAndStartReflowSearch(String keyword) {
		
		if(keyword == null || keyword.length() == 0) {
			return false;
		}
		
		if(mReflowSearcher == null) {
			mReflowSearcher = new BookContentReflowSearchDelegate();
		}
		CEBXReflowViewParent pageViewShowing = (CEBXReflowViewParent) getPageViewShowing();
		mReflowSearcher.setDoc(mDocWrapper.GetStructureDoc());
		mReflowSearcher.initAndStartSearch(this, pageViewShowing, keyword);
		mReflowSearcher.setSearchCallback(searchCallback);
		return true;
	}
	
	/**
	 * Closes the current mode's searcher. It returns false if that searcher was never created.
	 */
	@Override
	public boolean closeSearch() {
		if(isFixedType()) {
			return closeFixedSearch();
		}
		else {
			return closeReflowSearch();
		}
	}

	private boolean closeFixedSearch() {
		if(mFixedSearcher == null) {
			return false;
		}
		mFixedSearcher.close();
		return true;
	}

	private boolean closeReflowSearch() {
		if(mReflowSearcher == null) {
			return false;
		}
		mReflowSearcher.close();
		return true;
	}
	
	/**
	 * Annotation requires a subset of 16 and a version with both high byte and low byte of the low
	 * 16 bits at least 1. A version of 0x0101 gives major 1 and minor 1 and passes. A version of
	 * 0x0200 gives minor 0 and fails. Without a file wrapper it returns false.
	 */
	@Override
	public boolean getIsAnnotation() {
		
		if(mFileWrapper == null) {
			return false;
		}
		
		boolean bEnableAnnotation = false;
		CxFileVersion fileVersion = new CxFileVersion();
		mFileWrapper.GetFileVersion(fileVersion);
		if (fileVersion.subset == 16) {
			bEnableAnnotation = true;
		}

		int dwMajor = (fileVersion.version & 0xFF00) >> 8;
		int dwMinor = (fileVersion.version & 0x00FF);
		return bEnableAnnotation && dwMajor >= 1 && dwMinor >= 1;
	}
}
