/*
 * Opens a CEBX book and drives its reading screen in either fixed-page or reflow mode. It first
 * initialises the kit, then opens the file on a background task as a plain, DRM-voucher or locally
 * password-locked document, and builds the mode's layout with a ViewPager or a volume page-turn
 * view. The mode is held only in the activity's history record (lastReadingMode), which
 * isFixedType reads, so a mode switch rewrites that record before the views are rebuilt.
 * mDocWrapper, mFileWrapper and mPageDatas are shared by the open, layout, navigation, selection
 * and font code. Sub-screens for the catalog, bookmarks, annotations, notes and settings report
 * back through onActivityResult, and the font code compares the document's fonts with local files
 * and font.json to decide what to register or download.
 */
package com.galvovex.apabi.reader.view.cebx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.apabi.domain.BookInfoMgr;
import com.galvovex.apabi.domain.BookmarkRecord;
import com.galvovex.apabi.domain.FileTypeRecognizer;
import com.galvovex.apabi.domain.FloatPoint;
import com.galvovex.apabi.domain.Size;
import com.galvovex.apabi.domain.ViewDefinitions;
import com.galvovex.apabi.domain.doc.CatalogTreeNode;
import com.galvovex.apabi.domain.doc.DocPositionInfo;
import com.galvovex.apabi.domain.doc.GotoDestination;
import com.galvovex.apabi.domain.doc.cebx.CEBXBookmarkRecord;
import com.galvovex.apabi.domain.doc.cebx.CEBXDocInfoParser;
import com.galvovex.apabi.domain.doc.cebx.CEBXDocInstanceCreator;
import com.galvovex.apabi.domain.doc.cebx.CatalogTreeNodeGetter;
import com.galvovex.apabi.domain.doc.cebx.DataAccessor;
import com.galvovex.apabi.domain.doc.cebx.KernelCalls;
import com.galvovex.apabi.domain.doc.info.FileHistoryInfo;
import com.galvovex.apabi.domain.doc.info.FileInfo;
import com.galvovex.apabi.domain.readingdata.Highlight;
import com.galvovex.apabi.domain.readingdata.Note;
import com.galvovex.apabi.domain.readingdata.datadefs.BaseData;
import com.galvovex.apabi.domain.readingdata.datadefs.CommonBaseForUnderLineAndDeleteLine;
import com.galvovex.apabi.domain.settings.SettingsBaseInfo;
import com.galvovex.apabi.domain.settings.SettingsInfo;
import com.galvovex.apabi.juscenter.JusCenter;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.reader.common.ActivityCode;
import com.galvovex.apabi.reader.common.HitStatus;
import com.galvovex.apabi.reader.common.SharedPrefrenceKeys;
import com.galvovex.apabi.reader.database.DataBase;
import com.galvovex.apabi.reader.settings.ReaderSettingsActivity;
import com.galvovex.apabi.reader.settings.ReaderSettingsFontActivity;
import com.galvovex.apabi.reader.view.CustomViewConfig;
import com.galvovex.apabi.reader.view.FixedTypePageView4Animation;
import com.galvovex.apabi.reader.view.PageView;
import com.galvovex.apabi.reader.view.ReaderViewSelectorButtonMgr;
import com.galvovex.apabi.reader.view.ReadingVideoAtv;
import com.galvovex.apabi.reader.view.ReadingViewActivity;
import com.galvovex.apabi.reader.view.ReadingViewGestureListener;
import com.galvovex.apabi.reader.view.ReadingViewHandler;
import com.galvovex.apabi.reader.view.SelectionCallback;
import com.galvovex.apabi.reader.view.annotation.AnnotationActivity;
import com.galvovex.apabi.reader.view.annotation.NoteActivity;
import com.galvovex.apabi.reader.view.bookmark.BookmarksActivity;
import com.galvovex.apabi.reader.view.catalog.CatalogActivity;
import com.galvovex.apabi.reader.view.cebx.bookmark.BookmarkProcessor;
import com.galvovex.apabi.reader.view.cebx.search.BookContentReflowSearchDelegate;
import com.galvovex.apabi.reader.view.common.MenuParam;
import com.galvovex.apabi.reader.view.gotopage.GotoView;
import com.galvovex.apabi.reader.view.gotopage.GotoViewCaller;
import com.galvovex.apabi.reader.view.readingdata.ReadingDataUIMgr;
import com.galvovex.apabi.reader.view.readingdata.TextSelector;
import com.galvovex.apabi.reader.view.readingdata.ui.SelectionUI;
import com.galvovex.apabi.reader.view.readingdatacmndef.ReadingDataType;
import com.galvovex.apabi.reader.view.render.PageDatasDeal;
import com.galvovex.apabi.reader.view.search.BookContentFixedSearchDelegate;
import com.galvovex.apabi.reader.view.touchprocessing.FixedPageZoomOperator;
import com.galvovex.apabi.reader.view.touchprocessing.PageViewZoomOperator;
import com.galvovex.apabi.reader.view.touchprocessing.ReflowPageZoomOperator;
import com.galvovex.apabi.reader.view.viewpage.PagerAdapter;
import com.galvovex.apabi.reader.view.viewpage.ViewPagerAdapter;
import com.galvovex.apabi.reader.view.viewpage.ViewPagerFixedAdapter;
import com.galvovex.apabi.reader.view.viewpage.ViewPagerScroll;
import com.galvovex.apabi.reader.view.volume.VolumeView;
import com.galvovex.apabi.util.AndroidUtil;
import com.galvovex.apabi.util.ClipboardUtil;
import com.galvovex.apabi.util.DownloadStatusManager;
import com.galvovex.apabi.util.FileUtil;
import com.galvovex.apabi.util.IOSettings;
import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.apabi.util.SharedPrefrenceHistory;
import com.galvovex.apabi.util.ixravik.PullFontService;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CEBXFileWrapper;
import com.galvovex.cebxkit.CEBXGraphicRefEnumeratorWrapper;
import com.galvovex.cebxkit.CEBXGraphicRefWrapper;
import com.galvovex.cebxkit.CEBXOutlineWrapper;
import com.galvovex.cebxkit.CEBXPageWrapper;
import com.galvovex.cebxkit.CEBXStructureDocWrapper;
import com.galvovex.cebxkit.CxDocCustomInfo;
import com.galvovex.cebxkit.CxFixedPosition;
import com.galvovex.cebxkit.CxFlowPosition;
import com.galvovex.cebxkit.CxFlowRenderResult;
import com.galvovex.commondef.CommonRect;
import com.ixravik.util.Tools;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reading-mode state lives in the activity's history record rather than in this class, so view
 * fields for both modes are declared side by side and only the current mode's set is non-null
 * after a layout build or a switch.
 */
public class CEBXReadingViewHandler extends ReadingViewHandler
{	
    /**
     * 打开文档失败
     */
    private final int OPEN_DOC_FAILED = -1;

    /**
     * Returned by doInBackground when opening with a password fails; onPostExecute then shows a
     * password error and finishes the activity without setting a result code.
     */
    private final int OPEN_SECURITY_DOC_FAILED = -2;

    // 跳转界面
    private GotoView mGotoView = null;
    // 记录跳转界面是否显示，以便在发生用户改变屏幕方向时，重启跳转界面
    private boolean mIsGotoPageDlgShowing = false;

    // 根据CEBX文档和加密类型来完成CEBX阅读框架的初始化
    private CEBXFileWrapper mFileWrapper = null;
    /**
     * Document handle, taken either from mFileWrapper or from the DRM assistant. It is null until
     * doOpenDoc or openSecurityDoc succeeds, and page, outline, font and history code dereference
     * it directly.
     */
    private CEBXDocWrapper mDocWrapper = null;

    /**
     * Set from KernelCalls.open in doOpenDoc and cleared again if no document handle is obtained.
     * Because openDoc returns at once while it is true, the second openDoc call inside
     * initCEBXReaderData does not reopen the file.
     */
    private boolean mOpenOK = false;
    /**
     * Guards initCEBXKitWrapper so KernelCalls.init succeeds at most once per handler;
     * onDestoryWrapper does nothing while it is false.
     */
    private boolean mInitCEBXKit = false;
    /**
     * Computed by shouldNotReadReflow during doOpenDoc, before the security branches, and
     * consulted by haveReflowInfo.
     */
    private boolean mNoReflow = false; // 文档的质量标记要求不读流式

    /**
     * Created on first use by showFixedSubSearch; its own isShowing state tells whether fixed
     * search is visible.
     */
    private BookContentFixedSearchDelegate mFixedSearcher = null;
    /**
     * Reflow search delegate, also created on first use; its visibility is tracked by
     * mIsReflowSearchShowing rather than by asking the delegate.
     */
    private BookContentReflowSearchDelegate mReflowSearcher = null;
    /**
     * Set by showReflowSubSearch and cleared by hideReflowSubSearch; changeSearchShowingState and
     * isSearchShowing read it in reflow mode.
     */
    private boolean mIsReflowSearchShowing = false;

    /**
     * 整个阅读界面布局
     */
    private View mViewLayout = null;
    /**
     * 装载Widget的容器，Cebx大部分组件都放在容器中
     */
    private ViewPagerScroll mViewPager = null;
    /**
     * PageDatas(PageView)的容器，暂时只在翻页动画是Volume中用到
     */
    private LinearLayout mVolumeContent = null;
    /**
     * 翻页动画是Volumet时初始化的VolumeView
     */
    private VolumeView mVolume = null;

    /**
     * 页面尺寸
     */
    private Size mPageViewSize = new Size();
    /**
     * Turns true once initLayout or viewSwitch has wired a pager or volume view; isLayoutReady
     * reports it, so the menu and prompt-bar getters return null before the first layout.
     */
    private boolean mInitLayout = false;
    // 获取章节目录信息
    private CatalogTreeNodeGetter mPage2Chapter = null;

    /**
     * Starts true and is replaced by haveReflowInfo in initCEBXReaderData. When false, the switch
     * button is disabled, switchFlow does nothing, the reflow style setters return early and the
     * history record is forced to fixed mode.
     */
    private boolean mHasReflowInfo = true;        //判断此文件是否含流式信息

    /**
     * 用于图片放大缩小操作的对象
     */
    private PageViewZoomOperator mZoomOperator = null;

    /**
     * Set by initHistoryRecord: true when the database had no history for this path. It decides,
     * in updateOutputTypeOfHistory, whether the mode comes from the CEBX read-mode setting, and it
     * is copied into each new PageDatasDeal.
     */
    private boolean mIsNewFile;//阅读历史中是否存在

    /**
     * Last line spacing sent to the structure document; setLineGap compares the setting with it so
     * the kit is only called when the value changed.
     */
    private float mLineGap;
    /**
     * Last paragraph spacing sent to the structure document, used the same way by setParaSpacing.
     */
    private float mParaSpacing;

    /**
     * Cached title filled by extractBookInfo; getFileTitle re-extracts while it is null or empty.
     */
    private String mFileTitle = null;
    /**
     * Voucher path handed to CEBXDocInfoParser.open when the title has to be parsed from the file
     * itself.
     */
    private String mVoucherFilePath = null;

    // 流式阅读界面中的元素
    private RelativeLayout mReflowPercentAndTime = null;
    /**
     * Reflow prompt-bar views, looked up by initViewComponentsForReflow and set to null by
     * releaseReflowRes when the screen switches to fixed mode.
     */
    private TextView mReflowTopPercent = null;
    private TextView mReflowTopTime = null;
    private TextView mReflowTopBookName = null;
    /**
     * Popup menu for reflow text selection, returned by getReflowSelectorLayout and
     * getSelectorMenu.
     */
    private RelativeLayout mReflowSelectorLayout = null;
    // 定版阅读界面中的元素
    private RelativeLayout mFixedPercentAndTime = null;
    /**
     * Fixed prompt-bar views, looked up by initViewComponentsForFixedflow and set to null by
     * releaseFixedflowRes on a switch to reflow.
     */
    private TextView mFixedTopPage = null;
    private TextView mFixedTopTime = null;
    private TextView mFixedTopBookName = null;
    /**
     * Popup menu for fixed-mode text selection, returned by getFixedSelectorLayout and
     * getSelectorMenu.
     */
    private RelativeLayout mFixedSelectorLayout = null;

    // 流式阅读菜单中的元素
    private RelativeLayout mReflowMenuLayout = null;
    /**
     * Both layouts use the same button ids (btn_zoom_in, btn_switch and so on), so onClick can
     * dispatch by id without knowing which mode's buttons were pressed.
     */
    private Button mBtnReflowZoomIn = null;
    private Button mBtnReflowZoomOut = null;
    private Button mBtnReflowSwitch = null;
    private Button mBtnReflowGotoPage = null;
    private Button mBtnReflowCatalog = null;
    private Button mBtnReflowBookMark = null;
    private Button mBtnReflowAnnotationsList = null;
    private Button mBtnReflowTheme = null;
    private Button mBtnReflowSearch = null;
    private Button mBtnReflowSet = null;

    /**
     * Buttons per menu row; updateSizeOfReflowMenu divides the screen width by these to size each
     * button.
     */
    private static final int REFLOW_MENU_FIRST_ROW_NUM = 5;
    private static final int REFLOW_MENU_SECOND_ROW_NUM = 5;

    // 定版阅读菜单中的元素
    private RelativeLayout mFixedMenuLayout = null;
    /**
     * Fixed menu buttons, found by initFixedMenu and sized by updateSizeOfFixedMainMenu.
     */
    private Button mBtnFixedZoomIn = null;
    private Button mBtnFixedZoomOut = null;
    private Button mBtnFixedSwitch = null;
    private Button mBtnFixedGotoPage = null;
    private Button mBtnFixedCatalog = null;
    private Button mBtnFixedBookMark = null;
    private Button mBtnFixedAnnotationsList = null;
    private Button mBtnFixedcontentbox = null;
    private Button mBtnFixedSearch = null;
    private Button mBtnFixedSet = null;
    /**
     * Floating page-number tip shown after a fixed page turn; it runs
     * mBtnFixedTopTurnPageTipsAnimation and is hidden by the listener when the animation ends.
     */
    private Button mBtnFixedTopTurnPageTips = null;
    private Animation mBtnFixedTopTurnPageTipsAnimation = null;

    /**
     * Buttons per row in the fixed menu, used the same way as the reflow counts.
     */
    private static final int FIXED_MENU_FIRST_ROW_NUM = 5;
    private static final int FIXED_MENU_SECOND_ROW_NUM = 5;

    /**
     * Custom-info item names and the policy value that shouldNotReadReflow matches to decide
     * whether reflow reading is refused for a document.
     */
    private static final String QUALITY_POLICY = "Quality Policy";
    private static final String QUALITY_CLASSIFICATION = "Quality Classification";
    private static final String POLICY_VALUE_APABI = "Apabi mobile reading 1.0";

    private static final int IN_FOREGROUND = 1;

    private static final int IN_BACKGROUND = -1;

    // 保存提交给内核的错误码
    private int mLastErrorCode = 0;
    /**
     * Set only on the DRM branch of doOpenDoc. onDestoryWrapper closes the document through
     * KernelCalls.closeDoc when this assistant reports DRM protection, and through mFileWrapper
     * otherwise.
     */
    private KernelCalls.DRMDocAssistant mDRMAssistant = null;

    /**
     * Page count cached lazily by createFixedPageView4Volume while it is zero or negative.
     */
    private int mPageCount = -1;

    int mBlankLineStrategy;

    /**
     * Permission argument passed to chmod on a video file before the video activity is started.
     */
    private static final String ALL_USER_CONTROL = "444";

    /**
     * Selected text longer than this is cut to its first 100 characters before it seeds a search;
     * a 250-character selection searches for characters 0 to 99 only.
     */
    private static final int MAX_CHAR_FOR_SEARCH = 100;

    /**
     * Out-parameter of showTargetScreen: isSuccess holds the view's flipScreen result and
     * isPageChanged says whether the flip moved the view to another page.
     */
    private final static class ResultInfoForShowTargetScreen{
        boolean isPageChanged = false;
        boolean isSuccess = false;
        ResultInfoForShowTargetScreen(boolean isPageChanged, boolean isSuccess){
            this.isPageChanged = isPageChanged;
            this.isSuccess = isSuccess;
        }
        ResultInfoForShowTargetScreen(){
        }
    }

    /**
     * 自定义Handler，打开文档后检查所需字体
     */
    private MyHandler myHandler;

    /**
     * Runs on the UI thread when onPostExecute posts its message after a successful open. It
     * returns quietly if the activity has been collected; otherwise, for documents with reflow
     * info, it asks checkNativeFontFile(-1) for fonts still to download and shows the activity's
     * snackbar when any remain.
     */
    @SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {
    	WeakReference<Activity> mActivityReference;

        MyHandler(Activity activity) {
            mActivityReference = new WeakReference<Activity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            if (mActivityReference.get() == null) {
                return;
            }
            // Only documents with reflow info are checked, since checkNativeFontFile reads the
            // font list from the structure document.
            if (mHasReflowInfo) {
                HashSet<String> set = checkNativeFontFile(-1);	//查看目前印前引擎所需字体是否匹配本地的字体文件
                if (set.size() > 0) {
                    getReaderViewActivity().showSnackBar();
                }
            }
        }
    }
    /**
     * Font directory listing taken once in the constructor and never refreshed, so fonts that
     * arrive later are not seen by RegisterFonts or checkNativeFontFile in this handler.
     * File.listFiles gives null when the directory cannot be listed, which RegisterFonts checks.
     */
    private File[] fontFiles;  //本地字体文件集合
    /**
     * Directory holding downloaded font files and font.json.
     */
    private String fontFilePath; //保存的字体路径

    public CEBXReadingViewHandler()
    {
        // Resolves the font directory through AndroidUtil under the reader's folder and lists it
        // immediately.
        fontFilePath = AndroidUtil.getFilePath(getContext(), "ApabiReader", "ixravik/Fstore");
        fontFiles = new File(fontFilePath).listFiles();
    }

    @Override
    public void initialize()
    {
    	mLineGap = SettingsInfo.getInstance().getCEBXSettings().getLineSpace();
        mParaSpacing = SettingsInfo.getInstance().getCEBXSettings().getParagraphSpace();
    	
        initCEBXKitWrapper();

        // 初始化状态栏高度
        isLowVersion4 = checkIsLowVersion4(getReaderViewActivity());
        statebarHeight = getBarHeight(getReaderViewActivity());

        // 异步打开文档
        CEBXReadingViewHandler.OpenCEBXFileTask openFileTask = new CEBXReadingViewHandler.OpenCEBXFileTask();
        // The task shows a progress dialog, opens the document off the UI thread and builds the
        // layout in onPostExecute.
        openFileTask.execute();
    }

    // 处理CEBX Kit
    private boolean initCEBXKitWrapper()
    {
        // Creates the file wrapper and calls KernelCalls.init with the reader root, working and
        // DRM working directories. A null directory returns false without calling init, and a
        // fresh CEBXFileWrapper is created on each call until init has succeeded.
        if (mInitCEBXKit)
        {
            return true;
        }

        // 初始化CEBXKit
        mFileWrapper = new CEBXFileWrapper();

        String resDir = ReaderDataEntry.getInstance().getApabiReaderRoot();

        if (resDir == null)
        {
            ReaderLog.e("CEBXHandler", "res dir is null.");
            return false;
        }

        String workingDir = JusCenter.getWorkingDir();
        if (workingDir == null)
        {
            ReaderLog.e("CEBXHandler", "work dir is null.");
            return false;
        }

        String drmWorkingDir = JusCenter.getDRMWorkingDir();
        if (drmWorkingDir == null)
        {
            ReaderLog.e("CEBXHandler", "drmWorking dir is null.");
            return false;
        }

        // mInitCEBXKit only turns true on success, so a failed init is tried again on the next
        // call.
        if (KernelCalls.init(mFileWrapper, resDir, workingDir, drmWorkingDir))
        {
            mInitCEBXKit = true;
        }

        return mInitCEBXKit;
    }

    /** 读取CEBX阅读器相关数据，包括：文档，书签，历史记录，目录 */
    private boolean initCEBXReaderData()
    {
        // Runs on the worker thread after the first open. The kit and open checks return at once
        // when already done; then mHasReflowInfo, the title and the page count are derived, the
        // history record is corrected and settings are applied. haveReflowInfo must run before
        // correctHistoryRecord, which reads mHasReflowInfo.
        initCEBXKitWrapper();

        if (!mInitCEBXKit)
        {
            return false;
        }

        // 本地无密导致的加密文件打开失败，正常打开流程
        // 第一次打开文档
        if (!openDoc())
        {
            return false;
        }

        long pageCount = mDocWrapper.GetPageCount();

        final ReadingViewActivity atv = getReaderViewActivity();

        // 判断 cebx 中是否有 reflow 信息
        mHasReflowInfo = haveReflowInfo();
        // Besides setting mFileTitle, this refreshes the total page count of a cached book-info
        // record.
        extractBookInfo(atv.getFilePath());

        // 对历史阅读记录进行校正（使历史阅读记录合理）
        correctHistoryRecord(pageCount);
        // Applies common and CEBX settings now that the mode in the history record is final.
        initializeSettingsInfo(mIsNewFile);

        return true;
    }

    /** 加载阅读历史记录或创建新记录 */
    private FileHistoryInfo initHistoryRecord()
    {
        // Loads the stored history for this path or creates a blank record, sets mIsNewFile,
        // installs the record on the activity and lets updateOutputTypeOfHistory settle the
        // reading mode. That last step calls haveReflowInfo, which dereferences mDocWrapper, so
        // this method needs a successful open, as in doInBackground.
        ReadingViewActivity atv = getReaderViewActivity();
        FileHistoryInfo fileHistoryInfo = null;

        if (DataBase.getInstance().isExistHistoryRecord(atv.getFilePath()))
        {
            mIsNewFile = false;
            // 检查是否进行断点阅读
            fileHistoryInfo = DataBase.getInstance().getHistoryRecord(atv.getFilePath());
        }
        else
        {
            fileHistoryInfo = new FileHistoryInfo();
            mIsNewFile = true;
        }

        atv.setHistoryRecord(fileHistoryInfo);

        // Settles lastReadingMode before anything calls isFixedType.
        updateOutputTypeOfHistory(mIsNewFile);

        return atv.getHistoryRecord();
    }

    private boolean openDoc(){

        // Opens once per handler: an already open document returns true, otherwise doOpenDoc runs
        // and any exception from it becomes false.
        if (mOpenOK) {
            return true;
        }

        try {
            return doOpenDoc();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private boolean openSecurityDoc(String pwd) {

        // Opens the document from the already opened file wrapper with the user's password;
        // success is judged only by a non-null document handle.
        mDocWrapper = KernelCalls.openDoc(mFileWrapper, pwd);
        return mDocWrapper != null;
    }

    private boolean isDRMProtected(String voucherFilePath){

        // A voucher is considered present only when a path was given and a file exists at it; a
        // null path means none.
        if (voucherFilePath == null) {
            return false;
        }

        File f = new File(voucherFilePath);
        return f.exists();
    }

    private boolean doOpenDoc() {

        // Opens the file, reads the quality flag, then branches on KernelCalls.getDocSecurityType.
        // Type 2 closes the wrapper and opens through the path and voucher with the DRM assistant;
        // type 1 marks the document password-locked and stops; any other type opens the document
        // directly from the wrapper. Error codes above 1000 left in mLastErrorCode become the
        // activity result in setResultAndFinish.
        final String filePath = getReaderViewActivity().getFilePath();

        mOpenOK = KernelCalls.open(mFileWrapper, filePath);
        if (!mOpenOK) {
            return false;
        }

        // 判断是否有浏览阅读标志
        mNoReflow = shouldNotReadReflow();

        int docSecurityType = KernelCalls.getDocSecurityType(mFileWrapper);

        // DRM文档
        if (docSecurityType == 2) {

            // The DRM open goes through KernelCalls.openDoc with the file path and voucher path
            // rather than through this wrapper, which is closed first.
            mFileWrapper.Close();

            final String voucherPath = JusCenter.getVoucherPathByContentPath(filePath);

            // Without a voucher file the error code is recorded and mDocWrapper stays unset, so
            // the check at the end fails the open.
            if (!isDRMProtected(voucherPath)) {
                mLastErrorCode = 2711;
            }
            else {

                final String deviceId = ReaderDataEntry.getInstance().getDeviceId();

                // A device id is set up before the DRM open when none is cached.
                if (deviceId == null) {
                    ReaderDataEntry.getInstance().setDeviceId(getContext());
                }

                mDRMAssistant = KernelCalls.openDoc(filePath, voucherPath);

                // Only a CEBXDocWrapper handle is accepted; any other result leaves mDocWrapper as
                // it was and the open fails below.
                if (mDRMAssistant != null && mDRMAssistant.docWrapper instanceof CEBXDocWrapper) {
                    mDocWrapper = (CEBXDocWrapper)mDRMAssistant.docWrapper;
                }

                if (mDocWrapper == null) {
                    mLastErrorCode = 2711;
                }
            }
        }
        else if (docSecurityType == 1) {
            // Marks the document as password-locked, so doInBackground uses openSecurityDoc on the
            // retry and onPostExecute asks for a password. mOpenOK stays true and the file wrapper
            // stays open here, which lets openSecurityDoc use the wrapper and lets the later
            // openDoc inside initCEBXReaderData return true at once.
            isSecurityLocal = true;

            mLastErrorCode = 2720;
            // 加密文件，本地无密码，不释放CEBX Kit

            return false;
        }
        else {
            mDocWrapper = KernelCalls.openDoc(mFileWrapper);
        }

        // Reached for DRM and direct opens alike; a missing handle rolls mOpenOK back so a later
        // openDoc tries again.
        if (mDocWrapper == null) {
            mOpenOK = false;
            return false;
        }

        return true;
    }

    @Override
    public String getFileTitle()
    {
        // Returns the cached title when present, otherwise extracts it again; the result is an
        // empty string rather than null when nothing is found.
        if (mFileTitle != null && mFileTitle.length() != 0)
        {
            return mFileTitle;
        }
        extractBookInfo(getReaderViewActivity().getFilePath());

        return mFileTitle == null ? "" : mFileTitle;
    }

    private void extractBookInfo(String filePath)
    {
        // Fills mFileTitle by trying, in order, the book-info manager's cached record and then a
        // CEBXDocInfoParser on the file. It falls back to the file name when the kernel is not
        // initialised, the parser cannot open the file, or it yields no info. When a record is
        // found and a document is open, the record's total page count is refreshed as a side
        // effect.
        BookInfoMgr bookInfoMgr = ReaderDataEntry.getInstance().getBookInfoMgr();
        FileInfo bookInfo = null;
        if (bookInfoMgr != null)
        {
            bookInfo = bookInfoMgr.getBookInfo(filePath);
            if (bookInfo != null)
            {
                mFileTitle = bookInfo.getTitle();
                // Read once into a local so the null check and the call see the same handle.
                final CEBXDocWrapper nDocWrapper = mDocWrapper;
                if (nDocWrapper != null){
                    bookInfo.setTotolPageCount(nDocWrapper.GetPageCount());
                }
                return;
            }
        }

        if (!ReaderDataEntry.getInstance().isCEBXKitInitialized())
        {
            ReaderLog.p("CEBXReaderViewHandler", "kernel not initialized");
            mFileTitle = FileUtil.getFileNameByPath(filePath);
            return;
        }

        CEBXDocInfoParser docInfoGetter = new CEBXDocInfoParser();
        if (!docInfoGetter.open(filePath, this.mVoucherFilePath))
        {
            ReaderLog.p("CEBXHandler", "doc parser open failed");

            mFileTitle = FileUtil.getFileNameByPath(filePath);

            // The parser is closed on both the failure and the success paths.
            docInfoGetter.close();
            return;
        }
        // The cache directory is set after a successful open and before getBookInfo reads the
        // info.
        docInfoGetter.setBookinfoCacheDir(ReaderDataEntry.getInstance().getApabiReaderCacheRoot());

        bookInfo = docInfoGetter.getBookInfo();
        if (bookInfo != null && mDocWrapper != null){
            bookInfo.setTotolPageCount(mDocWrapper.GetPageCount());
        }

        docInfoGetter.close();

        if (bookInfo == null)
        {
            mFileTitle = FileUtil.getFileNameByPath(filePath);
        }
        else
        {
            mFileTitle = bookInfo.getTitle();
        }
    }

    /**
     * 对历史阅读记录进行校正（确保历史阅读记录合理）
     *
     * @param pageCount 文档页数
     */
    private void correctHistoryRecord(long pageCount)
    {
        // Keeps the stored position usable for this document: documents without reflow info are
        // forced to fixed mode, and the page number is clamped into 1..page count.
        FileHistoryInfo historyRecord = getReaderViewActivity().getHistoryRecord();
        if (historyRecord == null)
        {
            return;
        }

        // 该文档不具备流式信息，因此其阅读模式必定为定版
        if (!mHasReflowInfo && (historyRecord.lastReadingMode != SettingsBaseInfo.READ_STATE_FIXED))
        {
            historyRecord.lastReadingMode = SettingsBaseInfo.READ_STATE_FIXED;
        }

        // With a 300-page document a stored page 412 becomes 300, and a stored page 0 becomes 1 by
        // the next check.
        if (historyRecord.lastPageNumber > pageCount)
        {
            // 上次阅读页码超过该文档页码，设置为当前文档最后一页
            historyRecord.lastPageNumber = mDocWrapper.GetPageCount();
        }

        if (historyRecord.lastPageNumber < 1)
        {
            // 上次阅读的页码比1小，设置为第1页
            historyRecord.lastPageNumber = 1;
        }
    }

    /** 初始化阅读界面 */
    private View initParentLayout()
    {
        // Inflates the layout for the current mode.
        return initParentLayout(false);
    }

    private View initParentLayoutForSwitchFlow(){
        // Inflates the layout for the mode being switched to, while the history record still holds
        // the old mode.
        return initParentLayout(true);
    }

    /**
     * 初始化阅读界面
     * @param switchFlow    是否是流式-定版切换
     * @return
     */
    private View initParentLayout(boolean switchFlow)
    {
        // The XOR picks the layout for the mode the screen will show. Normally that is the current
        // mode; during a switch the record still holds the old mode, so switchFlow inverts it.
        // Fixed mode with switchFlow true gives true ^ true = false and inflates the reflow
        // layout.
        int layoutID;
        if (isFixedType() ^ switchFlow)
        {
            layoutID = R.layout.view_fixed; // 定版阅读
        }
        else
        {
            layoutID = R.layout.view_reflow; // 流式阅读
        }

        // The inflated layout replaces the activity's whole content view and becomes mViewLayout,
        // which the view lookups below depend on.
        mViewLayout = View.inflate(getActivity(), layoutID, null);

        getReaderViewActivity().setContentView(mViewLayout);
        return mViewLayout;
    }

    /** 初始化阅读界面 */
    private boolean initLayout()
    {
        // Builds the reading views for the current mode. It measures the screen, recycles any
        // previous PageDatasDeal and creates a new one, then wires either the ViewPager with a
        // fixed or reflow adapter, or a VolumeView, depending on the page-animation setting. Each
        // branch calls mPageDatas.init before setting mInitLayout and registering views with the
        // activity, and the reflow branches also apply the theme background.
        if (mViewLayout == null)
        {
            initParentLayout();
        }

        ReadingViewActivity readerView = getReaderViewActivity();

        boolean isFixedType = isFixedType();
        DisplayMetrics dm = readerView.getApplicationContext().getResources().getDisplayMetrics();
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        // When isLowVersion4 is set the status-bar height is subtracted; a 1280 px display with a
        // 50 px bar gives a 1230 px page.
        if (isLowVersion4)
        {
            h -= statebarHeight;
        }
        mPageViewSize.width = w;
        mPageViewSize.height = h;

        // The activity drops its page-data and volume references before the old PageDatasDeal is
        // recycled and replaced.
        readerView.setmPageDatas(null);
        readerView.setVolumeView(null);
        if (mPageDatas != null) {
            mPageDatas.recyclePageDatas();
            mPageDatas = null;
            System.gc();
        }
        mPageDatas = new PageDatasDeal(this, w, h);
        mPageDatas.mIsNewFile = mIsNewFile;
        mViewPager = (ViewPagerScroll) readerView.findViewById(R.id.pager);
        // The vertical-slide setting is passed to the pager's coordinate transform.
        mViewPager.createCoordinateTrans(SettingsInfo.getInstance().getCommonSettings().getSlideEvent().getSlideVertical());
        mVolumeContent = (LinearLayout) readerView.findViewById(R.id.volume_content);


        if (isFixedType)
        {
            initFixedMenu();
            // Any animation other than volume uses the ViewPager and hides the volume container.
            if (SettingsInfo.getInstance().getCommonSettings().getPageAnimation() != SettingsBaseInfo.ANIMATION_VOLUME)
            {
                mViewPager.setVisibility(View.VISIBLE);
                mVolumeContent.setVisibility(View.GONE);
                mPageDatas.setViewPager(mViewPager);
                PagerAdapter pagerAdapter = new ViewPagerFixedAdapter(readerView);
                mViewPager.setFileOpenType(FileTypeRecognizer.TYPE_FIXED);
                mViewPager.setAdapter(pagerAdapter);
                mViewPager.setPageDatas(mPageDatas);
                mViewPager.setCurrentItem(0);
                mViewPager.setDeriction(2);
                mPageDatas.init(false, FileTypeRecognizer.TYPE_CEBX);
                mViewPager.setPageBitmaps();
                mInitLayout = true;
                initViewComponentsForFixedflow();
                readerView.setmPageDatas(mPageDatas);
                readerView.setContentViewPager(mViewPager);
            }
            else
            {
                mVolumeContent.setVisibility(View.VISIBLE);

                // The last VolumeView argument is 1 in the fixed branches and 2 in the reflow
                // branches of this class.
                mVolume = new VolumeView(readerView, w, h, 1);
                mVolume.setPageDatasDeal(mPageDatas);
                mPageDatas.setVolumeView(mVolume);
                mVolume.setBitmaps(mPageDatas.mCurPageData, mPageDatas.mNextPageData);
                mVolumeContent.addView(mVolume);
                mPageDatas.init(false, FileTypeRecognizer.TYPE_CEBX);
                mInitLayout = true;
                readerView.setmPageDatas(mPageDatas);
                readerView.setVolumeView(mVolume);
                initViewComponentsForFixedflow();
            }
        }
        else
        {
            initReflowMenu();
            if (SettingsInfo.getInstance().getCommonSettings().getPageAnimation() != SettingsBaseInfo.ANIMATION_VOLUME)
            {
                mViewPager.setVisibility(View.VISIBLE);
                mVolumeContent.setVisibility(View.GONE);
                mPageDatas.setViewPager(mViewPager);
                PagerAdapter pagerAdapter = new ViewPagerAdapter(readerView);
                mViewPager.setFileOpenType(FileTypeRecognizer.TYPE_REFLOW);
                mViewPager.setFileType(FileTypeRecognizer.TYPE_CEBX);
                mViewPager.setAdapter(pagerAdapter);
                mViewPager.setCurrentItem(0);
                mViewPager.setPageDatas(mPageDatas);
                mViewPager.setDeriction(2);
                mPageDatas.init(true, FileTypeRecognizer.TYPE_CEBX);
                mViewPager.setPageBitmaps();
                mInitLayout = true;
                initViewComponentsForReflow();
                readerView.setmPageDatas(mPageDatas);
                readerView.setContentViewPager(mViewPager);
                readerView.switchThemeBackground();
            }
            else
            {
                mViewPager.setVisibility(View.GONE);
                mVolumeContent.setVisibility(View.VISIBLE);
                View viewGroup = readerView.findViewById(R.id.volume_content);
                viewGroup.setVisibility(View.VISIBLE);
                mVolume = new VolumeView(readerView, w, h, 2);
                mVolume.setPageDatasDeal(mPageDatas);
                mPageDatas.setVolumeView(mVolume);
                mVolume.setBitmaps(mPageDatas.mCurPageData, mPageDatas.mNextPageData);
                mVolume.setScaleType(ImageView.ScaleType.MATRIX);
                mVolumeContent.addView(mVolume);
                mPageDatas.init(true, FileTypeRecognizer.TYPE_CEBX);
                mInitLayout = true;
                initViewComponentsForReflow();
                readerView.setmPageDatas(mPageDatas);
                readerView.setVolumeView(mVolume);
                readerView.switchThemeBackground();
            }
        }
        // The first-run guide is attached after the views exist, because it is added into the
        // freshly set content view.
        readingGuide();
        return true;
    }

    /**
     * CEBX首次打开功能性页面
     */
    private void readingGuide()
    {
        // Shows the first-run guide overlay once. Any non-empty stored value under GUIDE_CEBX
        // skips it; otherwise portrait is forced, the guide is inflated into guide_container, and
        // a tap restores the orientation setting, removes the overlay and stores "true".
        final String isGuided = SharedPrefrenceHistory.getData(getReaderViewActivity(), SharedPrefrenceKeys.GUIDE, SharedPrefrenceKeys.GUIDE_CEBX, "");
        if (isGuided != null && isGuided.length() != 0)
        {
            return;
        }

        // Portrait is forced while the guide shows; the click handler below restores the
        // orientation from the settings.
        getReaderViewActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        RelativeLayout guideContentLayout = (RelativeLayout) getReaderViewActivity().getLayoutInflater()
                .inflate(R.layout.view_guide, null);
        final RelativeLayout guideContentLayoutContainer = (RelativeLayout) getReaderViewActivity()
                .findViewById(R.id.guide_container);
        guideContentLayoutContainer.setVisibility(View.VISIBLE);
        guideContentLayoutContainer.addView(guideContentLayout);

        // Must follow setVisibility(VISIBLE) above, because refreshGuideImageRes returns early
        // while the container is gone.
        refreshGuideImageRes();

        guideContentLayoutContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setScreenOrientation(true, getReaderViewActivity());
                guideContentLayoutContainer.removeAllViews();
                guideContentLayoutContainer.setVisibility(View.GONE);
                System.gc();
                SharedPrefrenceHistory.saveData(getReaderViewActivity(), SharedPrefrenceKeys.GUIDE, SharedPrefrenceKeys.GUIDE_CEBX, "true");
            }
        });
    }

    /**
     * 更改引导页图片的尺寸
     */
    private void refreshGuideImageRes() {

        RelativeLayout guideContentLayoutContainer = (RelativeLayout) getReaderViewActivity().findViewById(R.id.guide_container);
        // Sizes the guide image to full page width at the 720:607 aspect of its artwork. A 1080 px
        // wide page gives scale 720/1080 = 0.667 and height 607/0.667 ≈ 910 px.
        if (guideContentLayoutContainer.getVisibility() == View.GONE) {
            return;
        }

        ImageView guideImage=(ImageView)guideContentLayoutContainer.findViewById(R.id.guide);

        float scale=720.0f/ mPageViewSize.width;     //按720宽、607高的引导图比例算出新的高度
        float height=607.0f/scale;                    //更改后引导页的高度

        android.view.ViewGroup.LayoutParams params= guideImage.getLayoutParams(); //获得布局
        params.width=mPageViewSize.width;                                           //布局宽度为屏幕宽度
        params.height=(int)height;                                            //更改高度
        guideImage.setLayoutParams(params);                                         //更改图片布局
        guideImage.setImageResource(R.drawable.guide_cebx);                                  //设置图片
    }

    private void setScreenOrientation(boolean isLoadSettings, Context context) {
        // Maps the orientation setting to the requested orientation: landscape and portrait are
        // fixed, any other value follows the sensor. When asked, it first loads settings through
        // IOSettings if base resources are not initialised.
        if (isLoadSettings && !ReaderDataEntry.getInstance().isBaseResInitialized()) {

            Log.e("ReadingViewActivity", "load IOSettings");
            IOSettings.getSettingsInfo(context);
        }
        int screenOrientation = SettingsInfo.getInstance().getCommonSettings().getScreenOrientation();
        Log.e("ReadingViewActivity","setScreenOrientation screenOrientation = " +screenOrientation);
        if (screenOrientation == SettingsBaseInfo.SCREEN_ORIENTATION_STATE_LANDSCAPE) {
            getReaderViewActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (screenOrientation == SettingsBaseInfo.SCREEN_ORIENTATION_STATE_PORTRAIT) {
            getReaderViewActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            getReaderViewActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    private void initViewComponentsForReflow()
    {
        // Looks up reflow prompt views in the current layout.
        initViewComponentsForReflow(mViewLayout);
    }

    private void initViewComponentsForReflow(View parentView)
    {
        // 流式阅读时使用
        mReflowPercentAndTime = (RelativeLayout) parentView.findViewById(R.id.reflow_top_percent_and_time_layout);
        mReflowTopPercent = (TextView) parentView.findViewById(R.id.reflow_top_percent);
        mReflowTopTime = (TextView) parentView.findViewById(R.id.reflow_top_time);
        mReflowTopBookName = (TextView) parentView.findViewById(R.id.reflow_top_book_name);

        mReflowSelectorLayout = (RelativeLayout) mViewLayout.findViewById(R.id.layout_cebx_reflow_view_text_selector_pop_menu);
    }

    private void initViewComponentsForFixedflow()
    {
        // Looks up fixed prompt views in the current layout.
        initViewComponentsForFixedflow(mViewLayout);
    }

    private void initViewComponentsForFixedflow(View parentView)
    {
        // 定版阅读时使用
        mFixedPercentAndTime = (RelativeLayout) parentView.findViewById(R.id.fixed_top_percent_and_time_layout);
        mFixedTopPage = (TextView) parentView.findViewById(R.id.fixed_top_page);
        mFixedTopTime = (TextView) parentView.findViewById(R.id.fixed_top_time);
        mFixedTopBookName = (TextView) parentView.findViewById(R.id.fixed_top_book_name);

        mFixedSelectorLayout = (RelativeLayout) parentView.findViewById(R.id.layout_cebx_fixed_view_text_selector_pop_menu);
    }

    /** 流式与定版相互切换 */
    private void switchFlow()
    {
        // Switching is a no-op for documents without reflow info; initFixedMenu also disables the
        // switch button in that case.
        if (!mHasReflowInfo)
        {
            return;
        }
        // 执行实际的阅读模式切换
        viewSwitch();
    }

    private void viewSwitch()
    {
        // Tears down the current mode's views and rebuilds the other mode at the same reading
        // position. It returns before touching any view if the document has no structure document.
        CEBXStructureDocWrapper flowWrapper = mDocWrapper.GetStructureDoc();
        if (flowWrapper == null)
        {
            return;
        }

        // The showing page and the old mode are captured first, because later steps replace
        // mPageDatas and the mode stored in the history record.
        final PageView currentPageView = getPageViewShowing();
        final boolean isFixedType = isFixedType();
        if (isFixedType){
            releaseFixedflowRes();
        }else {
            releaseReflowRes();
        }

        ReadingViewActivity activity = getReaderViewActivity();

        // Updates the in-memory history record only; nothing is written to the database here.
        saveHistory(false);
        getReaderViewActivity().destorymZoomTouchResponser();

        destoryViews(mVolumeContent);
        mViewPager.removeAllViews();
        mViewPager.recyleData();
        mViewPager = null;

        // Inflates the opposite layout because lastReadingMode has not been flipped yet.
        View viewLayout = initParentLayoutForSwitchFlow();
        FileHistoryInfo historyRecord = activity.getHistoryRecord();


        activity.setContentViewPager(null);
        System.gc();
        mVolume = null;
        activity.setVolumeView(null);
        // stopTasks runs on the old PageDatasDeal before it is recycled below.
        mPageDatas.stopTasks();


        // The page size comes from the visible window frame here rather than from DisplayMetrics
        // as in initLayout; a frame of (0,0)-(1080,1776) gives a 1080x1776 page.
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int w = frame.right;
        int h = frame.bottom;
        mPageViewSize.width = w;
        mPageViewSize.height = h;
        if (mPageDatas != null) {
            mPageDatas.recyclePageDatas();
            mPageDatas = null;
        }
        mPageDatas = new PageDatasDeal(this, w, h);
        // Still sees the old mode, so it stores the position in the old mode's terms; for reflow
        // it maps the paragraph and element to a fixed page number, which initSwitch then
        // receives.
        saveHistoryOnSwitch(currentPageView);

        mViewPager = (ViewPagerScroll) activity.findViewById(R.id.pager);
        mViewPager.createCoordinateTrans(SettingsInfo.getInstance().getCommonSettings().getSlideEvent().getSlideVertical());
        mVolumeContent = (LinearLayout) activity.findViewById(R.id.volume_content);

        if (isFixedType)
        {
            // Leaving fixed mode: the fixed scale and crop type are kept in the record for
            // createFixedPageView4Volume, and the mode is flipped to reflow before the reflow
            // views are built.
            historyRecord.lastFixedScale = currentPageView.getScale();
            historyRecord.lastFixedPageCropType = currentPageView.getZoomType();
            historyRecord.lastReadingMode = SettingsBaseInfo.READ_STATE_REFLOW;
            initViewComponentsForReflow(viewLayout);
            initReflowMenu();

            activity.hideMenuAndTime();

            // Called after the mode flip because both style setters return early while the record
            // still says fixed.
            setReflowProperties();

            activity.setmPageDatas(null);
            activity.setVolumeView(null);

            if (SettingsInfo.getInstance().getCommonSettings().getPageAnimation() == SettingsBaseInfo.ANIMATION_VOLUME)
            {
                mViewPager.setVisibility(View.GONE);
                mVolumeContent.setVisibility(View.VISIBLE);
                mVolume = new VolumeView(activity, w, h, 2);
                mVolume.setPageDatasDeal(mPageDatas);
                mPageDatas.setVolumeView(mVolume);
                mVolume.setBitmaps(mPageDatas.mCurPageData, mPageDatas.mNextPageData);
                mVolumeContent.addView(mVolume);
                // The new page data starts at the page saved from the old view.
                mPageDatas.initSwitch(true, 2, historyRecord.lastPageNumber);
                mInitLayout = true;
                initViewComponentsForReflow();
                activity.setmPageDatas(mPageDatas);
                activity.setVolumeView(mVolume);
                activity.switchThemeBackground();

                ReaderViewSelectorButtonMgr selectorButtonMgr =  activity.getReaderViewSelectorButtonMgr();
                if ( selectorButtonMgr != null ) {
                    // Lets the selector button manager react to the mode change when the activity
                    // has one.
                    selectorButtonMgr.onSwitch();
                }
            }
            else
            {
                mViewPager.setVisibility(View.VISIBLE);
                mVolumeContent.setVisibility(View.GONE);
                mPageDatas.setViewPager(mViewPager);
                PagerAdapter pagerAdapter = new ViewPagerAdapter(activity);
                mViewPager.setFileOpenType(FileTypeRecognizer.TYPE_REFLOW);
                mViewPager.setFileType(FileTypeRecognizer.TYPE_CEBX);
                mViewPager.setAdapter(pagerAdapter);
                mViewPager.setPageDatas(mPageDatas);
                mViewPager.setDeriction(2);
                mViewPager.setPageBitmaps();
                mPageDatas.initSwitch(true, 2, historyRecord.lastPageNumber);
                mInitLayout = true;
                initViewComponentsForReflow();
                activity.setmPageDatas(mPageDatas);
                activity.setContentViewPager(mViewPager);
                activity.switchThemeBackground();

                ReaderViewSelectorButtonMgr selectorButtonMgr =  activity.getReaderViewSelectorButtonMgr();
                if ( selectorButtonMgr != null ) {
                    selectorButtonMgr.onSwitch();
                }
            }
        }
        else
        {
            // Leaving reflow: the reflow scale is kept and the mode is flipped to fixed before the
            // fixed views are built.
            historyRecord.lastReflowScale = currentPageView.getScale();
            historyRecord.lastReadingMode = SettingsBaseInfo.READ_STATE_FIXED;
            initViewComponentsForFixedflow(viewLayout);
            initFixedMenu();

            activity.hideMenuAndTime();

            activity.setmPageDatas(null);
            activity.setVolumeView(null);

            if (SettingsInfo.getInstance().getCommonSettings().getPageAnimation() == SettingsBaseInfo.ANIMATION_VOLUME)
            {
                mViewPager.setVisibility(View.GONE);
                mVolumeContent.setVisibility(View.VISIBLE);
                mVolume = new VolumeView(activity, w, h, 1);
                mVolume.setPageDatasDeal(mPageDatas);
                mPageDatas.setVolumeView(mVolume);
                mVolume.setBitmaps(mPageDatas.mCurPageData, mPageDatas.mNextPageData);
                mVolumeContent.addView(mVolume);
                mPageDatas.initSwitch(isFixedType, 2, historyRecord.lastPageNumber);
                activity.setmPageDatas(mPageDatas);
                activity.setVolumeView(mVolume);
                mInitLayout = true;
                initViewComponentsForFixedflow();
            }
            else
            {
                mViewPager.setVisibility(View.VISIBLE);
                mVolumeContent.setVisibility(View.GONE);
                mPageDatas.setViewPager(mViewPager);
                PagerAdapter pagerAdapter = new ViewPagerFixedAdapter(activity);
                mViewPager.setFileOpenType(FileTypeRecognizer.TYPE_FIXED);
                mViewPager.setAdapter(pagerAdapter);
                mViewPager.setPageDatas(mPageDatas);
                mViewPager.setDeriction(2);
                mViewPager.setPageBitmaps();
                mPageDatas.initSwitch(isFixedType, 2, historyRecord.lastPageNumber);
                mInitLayout = true;
                initViewComponentsForFixedflow();
                activity.setmPageDatas(mPageDatas);
                activity.setContentViewPager(mViewPager);

                ReaderViewSelectorButtonMgr selectorButtonMgr =  activity.getReaderViewSelectorButtonMgr();
                if ( selectorButtonMgr != null ) {
                    selectorButtonMgr.onSwitch();
                }
            }
        }
    }

    private void saveHistoryOnSwitch(PageView pageView){
        // The same capture as the in-memory part of saveHistory, without the progress ratio or a
        // database write. Fixed mode stores page, orientation, scale, crop type, offsets and
        // content-box state; reflow stores scale, base Y, paragraph, element and row count and
        // maps the flow position to a fixed page through the structure document.
        ReadingViewActivity atv = getReaderViewActivity();
        FileHistoryInfo historyRecord = atv.getHistoryRecord();
        if (isFixedType())
        {
            historyRecord.lastReadingMode = SettingsBaseInfo.READ_STATE_FIXED;
            // The orientation is stored so createFixedPageView4Volume restores scale and offsets
            // only when the screen orientation still matches.
            historyRecord.lastFixedScreenOrientation = (atv.isLandscapeOriented() ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT);
            historyRecord.lastPageNumber = (int) pageView.getCurPage();
            historyRecord.lastFixedScale = pageView.getScale();
            historyRecord.lastFixedPageCropType = pageView.getZoomType();
            historyRecord.lastFixedPageOffsetX = (int) pageView.getOffsetX();
            historyRecord.lastFixedPageOffsetY = (int) pageView.getOffsetY();
            historyRecord.isContentBox = pageView.getContentBox();
        }
        else
        {
            historyRecord.lastReadingMode = SettingsBaseInfo.READ_STATE_REFLOW;
            CxFlowPosition flowpos = new CxFlowPosition();
            historyRecord.lastReflowScale = pageView.getScale();
            historyRecord.basePosY = (float) pageView.getBasePosY();
            historyRecord.lastParaIndex = pageView.getParaIndex();
            historyRecord.lastElemIndex = pageView.getElemIndex();
            historyRecord.rowCount = pageView.getRowCount();
            flowpos.paraIndex = pageView.getParaIndex();
            flowpos.elemIndex = pageView.getElemIndex();
            // Without a structure document the previous lastPageNumber is kept.
            CEBXStructureDocWrapper flowWrapper = mDocWrapper.GetStructureDoc();
            if (flowWrapper != null)
            {
                CxFixedPosition fixedpos = new CxFixedPosition();
                flowWrapper.GetFixedPosition(flowpos, fixedpos);
                historyRecord.lastPageNumber = (int) fixedpos.pagenum;
            }
        }
    }

    private void releaseFixedflowRes(){

        // Nulls every fixed-mode view reference; they stay null until initFixedMenu and
        // initViewComponentsForFixedflow run for a new fixed layout.
        mFixedPercentAndTime = null;
        mFixedTopPage = null;
        mFixedTopTime = null;
        mFixedTopBookName = null;
        mFixedSelectorLayout = null;

        mFixedMenuLayout = null;
        mBtnFixedZoomIn = null;
        mBtnFixedZoomOut = null;
        mBtnFixedSwitch = null;
        mBtnFixedGotoPage = null;
        mBtnFixedCatalog = null;
        mBtnFixedBookMark = null;
        mBtnFixedAnnotationsList = null;
        mBtnFixedcontentbox = null;
        mBtnFixedSearch = null;
        mBtnFixedSet = null;
        mBtnFixedTopTurnPageTips = null;
        mBtnFixedTopTurnPageTipsAnimation = null;

    }

    private void releaseReflowRes(){
        // Nulls every reflow-mode view reference; they stay null until initReflowMenu and
        // initViewComponentsForReflow run again.
        mReflowPercentAndTime = null;
        mReflowTopPercent = null;
        mReflowTopTime = null;
        mReflowTopBookName = null;
        mReflowSelectorLayout = null;

        mReflowMenuLayout = null;
        mBtnReflowZoomIn = null;
        mBtnReflowZoomOut = null;
        mBtnReflowSwitch = null;
        mBtnReflowGotoPage = null;
        mBtnReflowCatalog = null;
        mBtnReflowBookMark = null;
        mBtnReflowAnnotationsList = null;
        mBtnReflowTheme = null;
        mBtnReflowSearch = null;
        mBtnReflowSet = null;
    }

    /** 主阅读界面菜单的初始化 */
    private void initFixedMenu()
    {
        // Finds the fixed menu and its buttons with the reading activity as click listener.
        // Without reflow info the switch button gets a greyed drawable and is disabled, and the
        // content-box label follows the stored isContentBox. Sizing at the end touches every
        // button found here, so each must exist in the fixed layout.
        ReadingViewActivity readerView = getReaderViewActivity();
        mFixedMenuLayout = (RelativeLayout) readerView.findViewById(R.id.parent_tableLayout_menu);
        // The menu starts hidden.
        mFixedMenuLayout.setVisibility(View.GONE);
        mBtnFixedZoomIn = findBtnAndSetClickListener(R.id.btn_zoom_in);
        mBtnFixedZoomOut = findBtnAndSetClickListener(R.id.btn_zoom_out);

        mBtnFixedSwitch = findBtnAndSetClickListener(R.id.btn_switch);
        if (!mHasReflowInfo)
        {
            Drawable top = readerView.getResources().getDrawable(R.drawable.menu_switch_to_reflow_when_null);
            top.setBounds(0, 0, top.getIntrinsicWidth(), top.getIntrinsicHeight());
            mBtnFixedSwitch.setCompoundDrawables(null, top, null, null);
            mBtnFixedSwitch.setEnabled(false);
        }
        else
        {
            mBtnFixedSwitch.setOnClickListener(readerView);
        }

        mBtnFixedGotoPage = findBtnAndSetClickListener(R.id.btn_goto_page);
        mBtnFixedCatalog = findBtnAndSetClickListener(R.id.btn_catalog);
        mBtnFixedBookMark = findBtnAndSetClickListener(R.id.btn_bookmark);
        mBtnFixedAnnotationsList = findBtnAndSetClickListener(R.id.btn_annotations);
        mBtnFixedcontentbox = findBtnAndSetClickListener(R.id.btn_fixed_contentbox);
        // The label offers to cancel the content box when it is already on, and to turn it on
        // otherwise.
        if(readerView.getHistoryRecord().isContentBox){
            mBtnFixedcontentbox.setText(R.string.menu_contentbox_cancel_select_name);
        }else {
            mBtnFixedcontentbox.setText(R.string.menu_contentbox_on_select_name);
        }
        mBtnFixedSearch = findBtnAndSetClickListener(R.id.btn_search);
        mBtnFixedSet = findBtnAndSetClickListener(R.id.btn_set);
        mBtnFixedTopTurnPageTips = (Button) readerView.findViewById(R.id.btn_fixed_top_turn_page_tips);
        mBtnFixedTopTurnPageTipsAnimation = AnimationUtils.loadAnimation(readerView,
                com.galvovex.apabi.reader.R.anim.reader_view_fixed_top_turn_page_tips);
        // The listener hides the tip button when its animation ends.
        mBtnFixedTopTurnPageTipsAnimation.setAnimationListener(mBtnFixedTopTurnPageTipsListenter);

        updateSizeOfFixedMainMenu();
    }

    /** 主阅读界面菜单的初始化 */
    private void initReflowMenu()
    {
        // Finds the reflow menu and its buttons with the reading activity as click listener, then
        // sizes them; the menu starts hidden.
        mReflowMenuLayout = (RelativeLayout) getReaderViewActivity().findViewById(R.id.parent_tableLayout_menu);
        mReflowMenuLayout.setVisibility(View.GONE);
        mBtnReflowZoomIn = findBtnAndSetClickListener(R.id.btn_zoom_in);
        mBtnReflowZoomOut = findBtnAndSetClickListener(R.id.btn_zoom_out);

        mBtnReflowSwitch = findBtnAndSetClickListener(R.id.btn_switch);
        mBtnReflowGotoPage = findBtnAndSetClickListener(R.id.btn_goto_page);
        mBtnReflowCatalog = findBtnAndSetClickListener(R.id.btn_catalog);
        mBtnReflowBookMark = findBtnAndSetClickListener(R.id.btn_bookmark);
        mBtnReflowAnnotationsList = findBtnAndSetClickListener(R.id.btn_annotations);
        mBtnReflowTheme = findBtnAndSetClickListener(R.id.btn_reflow_theme);
        mBtnReflowSearch = findBtnAndSetClickListener(R.id.btn_search);
        mBtnReflowSet = findBtnAndSetClickListener(R.id.btn_set);

        updateSizeOfReflowMenu();
    }

    private Button findBtnAndSetClickListener(int id)
    {
        // Casts the view to Button, so the id must name a Button in the current layout.
        Button button = (Button) getReaderViewActivity().findViewById(id);
        button.setOnClickListener(getReaderViewActivity());
        return button;
    }

    private void updateSizeOfFixedMainMenu()
    {
        DisplayMetrics dm = new DisplayMetrics();
        getReaderViewActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int width = dm.widthPixels;
        // Splits the screen width across five buttons per row; the last button in each row takes
        // the remainder so the row fills exactly. A width of 1080 gives (1080 - 5 + 1) / 5 = 215
        // px for four buttons.
        final int firstRowMenuWidth = (width - FIXED_MENU_FIRST_ROW_NUM + 1) / FIXED_MENU_FIRST_ROW_NUM;
        final int secondRowMenuWidth = (width - FIXED_MENU_SECOND_ROW_NUM + 1) / FIXED_MENU_SECOND_ROW_NUM;
        mBtnFixedZoomIn.setWidth(firstRowMenuWidth);
        mBtnFixedZoomOut.setWidth(firstRowMenuWidth);
        mBtnFixedSwitch.setWidth(firstRowMenuWidth);
        mBtnFixedSearch.setWidth(secondRowMenuWidth);
        // The remainder button of the first row: 1080 - 4 * 215 = 220 px.
        mBtnFixedGotoPage.setWidth(width - firstRowMenuWidth * 4);
        mBtnFixedCatalog.setWidth(secondRowMenuWidth);
        mBtnFixedBookMark.setWidth(secondRowMenuWidth);
        mBtnFixedAnnotationsList.setWidth(secondRowMenuWidth);
        mBtnFixedcontentbox.setWidth(secondRowMenuWidth);
        // The remainder button of the second row, computed the same way.
        mBtnFixedSet.setWidth(width - secondRowMenuWidth * 4);
    }

    private void updateSizeOfReflowMenu()
    {
        DisplayMetrics dm = new DisplayMetrics();
        getReaderViewActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int width = dm.widthPixels;
        // Same split as the fixed menu: 1080 px gives 215 px buttons and a 220 px last button per
        // row.
        final int firstRowMenuWidth = (width - REFLOW_MENU_FIRST_ROW_NUM + 1) / REFLOW_MENU_FIRST_ROW_NUM;
        final int secondRowMenuWidth = (width - REFLOW_MENU_SECOND_ROW_NUM + 1) / REFLOW_MENU_SECOND_ROW_NUM;
        mBtnReflowZoomIn.setWidth(firstRowMenuWidth);
        mBtnReflowZoomOut.setWidth(firstRowMenuWidth);
        mBtnReflowSwitch.setWidth(firstRowMenuWidth);
        mBtnReflowSearch.setWidth(secondRowMenuWidth);
        mBtnReflowGotoPage.setWidth(width - firstRowMenuWidth * 4);
        mBtnReflowCatalog.setWidth(secondRowMenuWidth);
        mBtnReflowBookMark.setWidth(secondRowMenuWidth);
        mBtnReflowAnnotationsList.setWidth(secondRowMenuWidth);
        mBtnReflowTheme.setWidth(secondRowMenuWidth);
        mBtnReflowSet.setWidth(width - secondRowMenuWidth * 4);
    }

    private CEBXPageView createFixedPageView4Volume(VolumeView volume, int width, int height){
        // Builds a fixed page view from the history record: page number, content box and, when the
        // stored orientation matches the current one, scale, offsets and crop type; otherwise the
        // zoom resets to custom. The scale is then taken from the current page when one exists,
        // else from the stored fixed scale.
        final FileHistoryInfo historyRecord = getReaderViewActivity().getHistoryRecord();

        // The page count is cached on first use.
        if (mPageCount <= 0) {
            mPageCount = mDocWrapper.GetPageCount();
        }

        // The config returns zoom type 2 in landscape while the view reports a minimum page, and
        // the landscape zoom setting otherwise.
        CustomViewConfig readingViewConfig = new CustomViewConfig() {

            private boolean isMinPage = false;
            @Override
            public int getZoomTypeForLandscape() {
                if(isMinPage){
                    return 2;
                }else {
                    return SettingsInfo.getInstance().getCommonSettings().getZoomTypeForLandscapeView();
                }
            }

            @Override
            public void isMinPage(boolean isMin) {
                isMinPage=isMin;
            }
        };
        CEBXFixedView4Animation pv = new CEBXFixedView4Animation(getReaderViewActivity(), mDocWrapper,
                mPageCount, volume, width, height, readingViewConfig);
        pv.setPageNum(historyRecord.lastPageNumber);
        pv.setCurPage(historyRecord.lastPageNumber);
        pv.setContentBox(historyRecord.isContentBox);
        // Parsed as (lastFixedScreenOrientation == LANDSCAPE) == isLandscapeOriented(): true when
        // both are landscape or both are not.
        if (historyRecord.lastFixedScreenOrientation == Configuration.ORIENTATION_LANDSCAPE == getReaderViewActivity().isLandscapeOriented())
        {
            pv.setScale(historyRecord.lastFixedScale);
            pv.setOffsetX(historyRecord.lastFixedPageOffsetX);
            pv.setOffsetY(historyRecord.lastFixedPageOffsetY);
            pv.setZoomType(historyRecord.lastFixedPageCropType);
        }
        else
        {
            pv.setZoomTypeWichCorrection(ViewDefinitions.PAGEZOOM_CUSTOM, null);
        }
        // The current page's scale overrides the stored one, so a new view matches the page
        // already showing.
        if (mPageDatas.mCurPage != null)
        {
            pv.setScale(mPageDatas.mCurPage.getScale());
        }
        else
        {
            pv.setScale(getReaderViewActivity().getHistoryRecord().lastFixedScale);
        }
        return pv;
    }


    private CEBXPageView createReflowPageView4Volume(VolumeView volume, int width, int height){
        // Builds a reflow view and restores the stored reflow scale, base Y, paragraph, element
        // and row count from the history record.
        final FileHistoryInfo historyRecord = getReaderViewActivity().getHistoryRecord();
        CEBXPageView pv = new CEBXReflowView4Animation(getReaderViewActivity(), mDocWrapper,
                mDocWrapper.GetPageCount(), volume, width, height);
        pv.setScale(historyRecord.lastReflowScale);
        pv.setBasePosY(historyRecord.basePosY);
        pv.setParaIndex(historyRecord.lastParaIndex);
        pv.setElemIndex(historyRecord.lastElemIndex);
        pv.setRowCount(historyRecord.rowCount);
        return pv;
    }

    /**
     * 控件的点击事件处理
     */
    public void onClick(View v)
    {
        // Dispatches menu button clicks by id, since both modes' layouts share the ids.
        switch (v.getId())
        {
        case R.id.btn_goto_page:
            try
            {
                onGotoPage();
            }
            catch (Exception e)
            {
                // Any exception from onGotoPage, including one from a missing showing page, ends
                // in this toast.
                Toast.makeText(getReaderViewActivity(), R.string.error_numeric_only, Toast.LENGTH_SHORT).show();
            }
            break;
        case R.id.btn_reflow_theme:
            getReaderViewActivity().onReflowTheme();
            break;
        case R.id.btn_catalog:
            catalogActivity();
            break;
        case R.id.btn_bookmark:
            bookmarkActivity();
            break;
        case R.id.btn_annotations:
            annotationsListActivity(); // 「圈点批注」列表
            break;
        case R.id.btn_set:
            // History is saved to memory first. The settings screen also gets the fonts still
            // missing and the font.json list, or an empty JSON array string when that file cannot
            // be read.
            saveHistory(false);
            SettingsInfo.getInstance().setLastStateGotoSet(SettingsBaseInfo.LAST_STATE_GOTO_SET_FROM_READ);
            Intent it = new Intent(getReaderViewActivity(), ReaderSettingsActivity.class);
            it.putExtra("FileExtName", "cebx");
            it.putExtra("NeedDownloadFontName", checkNativeFontFile(1));        //获得所需字体的字体名称
            it.putExtra("NeedDownloadFontDetail", getFontListFromFile()==null?new JSONArray().toString():getFontListFromFile().toString());
            getReaderViewActivity().startActivityForResult(it, ActivityCode.REQUESTCODE_SETTINGSATV);
            break;
        case R.id.btn_search:
            changeSearchShowingState();
            break;
        case R.id.btn_zoom_in:
            mPageDatas.onZoomIn();
            break;
        case R.id.btn_zoom_out:
            mPageDatas.onZoomOut();
            break;
        case R.id.btn_switch:
            switchFlow();
            break;
        case R.id.btn_fixed_contentbox:
            showContenBox();
            break;
        }
    }

    private void showContenBox()
    {
        // Toggles content-box cropping on the showing fixed page and updates the button label. The
        // zoom is then reset to fit width in landscape or fit page in portrait before the pages
        // are refreshed.
        if (!isFixedType())
        {
            return;
        }

        PageView v = getPageViewShowing();

        if (v == null)
        {
            return;
        }
        boolean isContentBox = v.getContentBox();
        v.setContentBox(!isContentBox);
        if (v.getContentBox())
        {
            mBtnFixedcontentbox.setText(R.string.menu_contentbox_cancel_select_name);
        }
        else
        {
            mBtnFixedcontentbox.setText(R.string.menu_contentbox_on_select_name);
        }
        boolean isLandscape = getReaderViewActivity().isLandscapeOriented();
        v.setZoomType(isLandscape ? ViewDefinitions.PAGEZOOM_FIT_WIDTH : ViewDefinitions.PAGEZOOM_FIT_PAGE);
        mPageDatas.refreshPages();

    }

    private void catalogActivity()
    {
        // Opens the catalog screen, or shows a no-catalog toast when the document has no outline.
        Intent intent = new Intent();

        intent.setClass(getReaderViewActivity(), CatalogActivity.class);
        Bundle bundle = new Bundle();
        if (!createCatalogInfo(bundle))
        {
            Log.d("DebugInfo", "Failed to create catalog info.");

            Toast.makeText(getReaderViewActivity(), R.string.catalog_no_catalog, Toast.LENGTH_SHORT).show();
            return;
        }
        intent.putExtras(bundle);
        getReaderViewActivity().startActivityForResult(intent, ActivityCode.REQUESTCODE_CATALOGATV);
    }

    /**
     * 判断定目录信息是否正确，并将CEBX目录信息存放到Bundle中．
     */
    private boolean createCatalogInfo(Bundle bundle)
    {
        // Puts the document wrapper itself in the bundle as the outline source, together with the
        // showing page number as the current position. It fails when there is no document or no
        // outline.
        if (mDocWrapper == null)
        {
            return false;
        }
        CEBXOutlineWrapper outline = mDocWrapper.GetOutline();
        if (outline == null)
        {
            return false;
        }

        bundle.putSerializable("OutlineGetter", mDocWrapper);
        DocPositionInfo curPosInfo = new DocPositionInfo();

        // This assumes a showing page; there is no null check here.
        curPosInfo.index = (int) (getPageViewShowing().getCurPage());

        bundle.putSerializable("CurDocPosInfo", curPosInfo);
        return true;
    }

    private void bookmarkActivity()
    {
        // Does nothing when the bookmark info cannot be built; otherwise the bookmark screen's
        // result returns as REQUESTCODE_BOOKMARKATV.
        Intent intent = new Intent();
        intent.setClass(getReaderViewActivity(), BookmarksActivity.class);
        Bundle bundle = new Bundle();
        if (!createBookMarkInfo(bundle))
        {
            return;
        }
        intent.putExtras(bundle);
        getReaderViewActivity().startActivityForResult(intent, ActivityCode.REQUESTCODE_BOOKMARKATV);
    }

    private void annotationsListActivity()
    {
        // The document reaches AnnotationActivity through its static field rather than the intent;
        // the result returns as REQUESTCODE_ANNOTATIONLISTATV.
        AnnotationActivity.mDocWrapper = mDocWrapper;
        Intent intent = new Intent();
        intent.setClass(getReaderViewActivity(), AnnotationActivity.class);
        getReaderViewActivity().startActivityForResult(intent, ActivityCode.REQUESTCODE_ANNOTATIONLISTATV);
    }

    /** 判断文档是否含有流式信息 */
    private boolean haveReflowInfo()
    {
        // True only when a non-empty structure document exists and the quality flag did not refuse
        // reflow; it dereferences mDocWrapper, so it needs an open document.
        CEBXStructureDocWrapper structureDoc = mDocWrapper.GetStructureDoc();
        return structureDoc != null && !structureDoc.IsEmpty() && !mNoReflow;
    }

    /** 是否不读流式 */
    private boolean shouldNotReadReflow()
    {
        // Scans the custom-info entries the wrapper reports for argument 0. Reflow is refused only
        // when the policy item matches the expected value and the classification item is C or D,
        // both compared case-insensitively; a later entry with the same name overwrites an earlier
        // result.
        if (mFileWrapper == null)
        {
            return false;
        }
        boolean isPolicySame = false;
        boolean isClassSame = false;
        int customInfoCount = mFileWrapper.GetCustomInfoCount(0);
        for (int i = 0; i < customInfoCount; i++)
        {
            CxDocCustomInfo custominfo = new CxDocCustomInfo();

            ReaderLog.t("CEBXReadingViewHandler", "GetCustomInfo", "call");

            mFileWrapper.GetCustomInfo(0, i, custominfo);

            ReaderLog.t("CEBXReadingViewHandler", "GetCustomInfo", "return");

            if (custominfo.itemName.equals(QUALITY_POLICY))
            {
                isPolicySame = custominfo.itemValue.equalsIgnoreCase(POLICY_VALUE_APABI);
            }

            if (custominfo.itemName.equals(QUALITY_CLASSIFICATION))
            {
                if (custominfo.itemValue != null)
                {
                    isClassSame = (custominfo.itemValue.equalsIgnoreCase("C") || custominfo.itemValue
                            .equalsIgnoreCase("D"));
                }
            }
        }
        return isPolicySame && isClassSame;
    }

    /**
     * 判断定书签信息是否正确，并创建跳转到书签的Intent来存放CEBX书签信息．
     */
    private boolean createBookMarkInfo(Bundle bundle)
    {
        // Needs a bundle, a cache root, a file path, a document and a showing page. It packs the
        // path, title and cache directory and lets BookmarkProcessor build a record for the
        // current position in the current mode; a null record aborts.
        ReadingViewActivity atv = getReaderViewActivity();
        if (bundle == null || ReaderDataEntry.getInstance().getApabiReaderCacheRoot() == null
                || getReaderViewActivity().getFilePath() == null || mDocWrapper == null)
        {
            return false;
        }

        PageView pageView = getPageViewShowing();
        if (pageView == null)
        {
            return false;
        }
        bundle.putString("Path", atv.getFilePath());
        bundle.putString("BookName", getFileTitle());
        bundle.putString("CacheDir", ReaderDataEntry.getInstance().getApabiReaderCacheRoot());
        BookmarkProcessor processor = new BookmarkProcessor();
        final BookmarkRecord bookmarkRec = processor.createBookmark(mDocWrapper, pageView, isFixedType());
        if (bookmarkRec == null)
        {
            return false;
        }
        bundle.putSerializable("BookmarkRecord", bookmarkRec);
        return true;
    }

    private void onGotoPage()
    {
        // Reuses or creates the goto dialog and gives it a caller that reads the page count and
        // chapter titles from this handler. The dialog opens at the showing page, and
        // mIsGotoPageDlgShowing lets onConfigurationChanged pass rotations on to it.
        if (mGotoView == null)
        {
            mGotoView = new GotoView();
        }
        GotoViewCaller gotoViewCaller = new GotoViewCaller() {
            public Context getContext()
            {
                return getReaderViewActivity();
            }

            public LayoutInflater getLayoutInflater()
            {
                return getReaderViewActivity().getLayoutInflater();
            }

            public int getPageCount()
            {
                return (int) CEBXReadingViewHandler.this.getPageCount(); // 获得文档页数
            }

            public String getTitleForPageNo(int pageNo)
            {
                return getChapter(pageNo); // 取得该页码所在章节的标题
            }

            // 分页
            public void dividePage()
            {
            }

            // Choosing a page clears the dialog state, jumps through mPageDatas and drops the
            // dialog so the next call creates a new one.
            public void gotoPage(int destPageNo)
            {
                mIsGotoPageDlgShowing = false;
                mPageDatas.gotoPage(destPageNo);
                mGotoView = null;
            }

            // 取消分页
            @Override
            public int cancleDividePage()
            {
                return 1;
            }
        };

        mGotoView.show(gotoViewCaller, (int) getPageViewShowing().getCurPage());
        mIsGotoPageDlgShowing = true;
    }

    /**
     * 得到对应页的章节题目
     */
    private String getChapter(int curPage)
    {
        // Null when the page has no catalog node.
        CatalogTreeNode outline = getCatalog(curPage);
        return outline == null ? null : outline.getTitle();
    }

    /**
     * 当前在定版阅读模式中吗?
     */
    private boolean isFixedType()
    {
        // The single source of the reading mode. It reads lastReadingMode from the activity's
        // history record, so it is only valid after initHistoryRecord has installed a record.
        return getReaderViewActivity().getHistoryRecord().lastReadingMode == SettingsBaseInfo.READ_STATE_FIXED;
    }

    public void onConfigurationChanged(Configuration newConfig)
    {
        // Rotations are forwarded only while the goto dialog is open.
        if (mIsGotoPageDlgShowing && mGotoView != null)
        {
            mGotoView.onConfigurationChanged(newConfig);
        }
    }

    /**
     * 获取当前的章节信息
     */
    private CatalogTreeNode getCatalog(long pageNum)
    {
        // Builds the page-to-chapter lookup from the outline once per handler and caches it in
        // mPage2Chapter; a lookup that throws returns null.
        if (mDocWrapper == null)
        {
            return null;
        }
        CEBXOutlineWrapper outline = mDocWrapper.GetOutline();
        if (outline == null)
        {
            return null;
        }
        if (mPage2Chapter == null)
        {
            mPage2Chapter = new CatalogTreeNodeGetter(outline);
        }
        try
        {
            return mPage2Chapter.getCatalogTreeNode(pageNum);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }

    /** 资源释放与结束 */
    public void onDestroy()
    {
        // Saves the document's reading data, dismisses a showing progress dialog and destroys the
        // page data; closing the kernel handles is done separately by onDestoryWrapper.
        DataAccessor.getInstance().saveToFile(mDocWrapper);
        if (mProgressDialog != null && mProgressDialog.isShowing())
        {
            mProgressDialog.dismiss();
        }
        if (mPageDatas != null)
        {
            mPageDatas.onDestroy();
        }
    }

    public void saveHistory(boolean saveToFile)
    {
        // Copies the showing page's position into the activity's history record, then sets
        // lastReadingProcess to lastPageNumber / page count; page 45 of 180 gives 0.25. With
        // saveToFile the record is also written to the database, and nothing changes when no page
        // is showing.
        ReadingViewActivity atv = getReaderViewActivity();
        FileHistoryInfo historyRecord = atv.getHistoryRecord();
        PageView viewShowing = getPageViewShowing();
        if (viewShowing == null) return;
        if (isFixedType())
        {
            historyRecord.lastReadingMode = SettingsBaseInfo.READ_STATE_FIXED;
            historyRecord.lastFixedScreenOrientation = (atv.isLandscapeOriented() ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT);
            historyRecord.lastPageNumber = (int) viewShowing.getCurPage();
            historyRecord.lastFixedScale = viewShowing.getScale();
            historyRecord.lastFixedPageCropType = viewShowing.getZoomType();
            historyRecord.lastFixedPageOffsetX = viewShowing.getOffsetX();
            historyRecord.lastFixedPageOffsetY = viewShowing.getOffsetY();
            historyRecord.isContentBox = viewShowing.getContentBox();
        }
        else
        {
            historyRecord.lastReadingMode = SettingsBaseInfo.READ_STATE_REFLOW;
            CxFlowPosition flowpos = new CxFlowPosition();
            historyRecord.lastReflowScale = viewShowing.getScale();
            historyRecord.basePosY = (float) viewShowing.getBasePosY();
            historyRecord.lastParaIndex = viewShowing.getParaIndex();
            historyRecord.lastElemIndex = viewShowing.getElemIndex();
            historyRecord.rowCount = viewShowing.getRowCount();
            flowpos.paraIndex = viewShowing.getParaIndex();
            flowpos.elemIndex = viewShowing.getElemIndex();
            // Without a structure document the reflow branch keeps the previous lastPageNumber.
            CEBXStructureDocWrapper flowWrapper = mDocWrapper.GetStructureDoc();
            if (flowWrapper != null)
            {
                CxFixedPosition fixedpos = new CxFixedPosition();
                flowWrapper.GetFixedPosition(flowpos, fixedpos);
                historyRecord.lastPageNumber = (int) fixedpos.pagenum;
            }
        }

        historyRecord.lastReadingProcess = ((float) historyRecord.lastPageNumber) / mDocWrapper.GetPageCount();
        if (saveToFile)
        {
            DataBase.getInstance().saveHistoryRecord(atv.getFilePath(), historyRecord);
        }
    }

    /**
     * 没有阅读历史记录时需要刷新
     */
    public boolean isNeedRefresh()
    {
        // True when the database has no history for this file path.
        return !(DataBase.getInstance().isExistHistoryRecord(getReaderViewActivity().getFilePath()));
    }

    /**
     * 更换主题
     */
    public void updateTheme()
    {
        // Reapplies reflow styles, default fonts and font registration, then redraws.
        setCEBXSettingsInfo();
        refreshView();
    }

    public void showSearch(boolean on)
    {
        // Opens or closes the search bar of the current mode.
        if (isFixedType()) {
            showFixedSearch(on);
        }
        else {
            showReflowSearch(on);
        }
    }

    public void changeSearchShowingState()
    {
        // Fixed mode asks the fixed searcher whether it is showing; reflow mode uses the
        // mIsReflowSearchShowing flag.
        if (isFixedType()) {
            showSearch(! isFixedflowSearchShowing());
        }
        else {
            showSearch(! mIsReflowSearchShowing);
        }
    }

    private boolean isFixedflowSearchShowing()
    {
        return mFixedSearcher != null && mFixedSearcher.isShowing();
    }

    private void showFixedSearch(boolean on)
    {
        if (on) {
            showFixedSubSearch(true);
        }
        else {
            hideFixedSubSearch();
        }
    }

    private void showReflowSearch(boolean on)
    {
        if (on) {
            showReflowSubSearch(true);
        }
        else {
            hideReflowSubSearch();
        }
    }

    private void showReflowSubSearch(boolean reset)
    {
        final ReadingViewActivity atv = getReaderViewActivity();
        // Needs a structure document and a showing reflow page. It marks the search as showing and
        // attaches the structure document; with no text to search it opens an empty bar with the
        // up-in animation, otherwise it searches the selected or activated-annotation text at
        // once.
        if (mDocWrapper == null || mDocWrapper.GetStructureDoc() == null) {
            return;
        }
        // The cast assumes the showing page is a reflow view, which holds while this is only
        // called in reflow mode.
        final CEBXReflowViewParent pageViewShowing = (CEBXReflowViewParent)getPageViewShowing();
        if (pageViewShowing == null) {
            return;
        }
        mIsReflowSearchShowing = true;
        if (mReflowSearcher == null) {
            mReflowSearcher = new BookContentReflowSearchDelegate();
        }

        mReflowSearcher.setDoc(mDocWrapper.GetStructureDoc());

        String selectedText = getCurSelectedText();
        if (selectedText == null) {
            mReflowSearcher.init(atv, pageViewShowing, reset);
            mReflowSearcher.getLayout().startAnimation(atv.getAnimationLoader().getUpInAnimation(atv));
            mReflowSearcher.show(true);
        }
        else {

            if (selectedText.length() > MAX_CHAR_FOR_SEARCH) {
                selectedText = selectedText.substring(0, MAX_CHAR_FOR_SEARCH);
            }
            mReflowSearcher.initAndStartSearch(atv, pageViewShowing, selectedText);
        }
    }

    private void hideReflowSubSearch()
    {
        final ReadingViewActivity atv = getReaderViewActivity();
        // The flag is cleared even when no searcher was created.
        mIsReflowSearchShowing = false;

        if (mReflowSearcher != null) {
            mReflowSearcher.getLayout().startAnimation(atv.getAnimationLoader().getDownOutAnimation(atv));
            mReflowSearcher.close();
        }
    }

    private void showFixedSubSearch(boolean reset)
    {
        final ReadingViewActivity atv = getReaderViewActivity();
        // Read once into a local so the null check and the searcher creation use the same handle.
        final CEBXDocWrapper docWrapper = mDocWrapper;
        if (docWrapper == null) {
            return;
        }

        final CEBXFixedViewParent pageViewShowing = (CEBXFixedViewParent)getPageViewShowing();
        if (pageViewShowing == null) {
            return;
        }

        // The page text searcher is bound to the document handle current when the fixed searcher
        // is first created.
        if (mFixedSearcher == null) {
            mFixedSearcher = new BookContentFixedSearchDelegate();
            mFixedSearcher.setPageTextSearcher(new CEBXDocInstanceCreator(docWrapper));
        }

        String selectedText = getCurSelectedText();
        if (selectedText == null) {
            // The layout and button ids tell the delegate which shared search views to use.
            mFixedSearcher.init(atv, pageViewShowing, reset, R.id.common_relative_layout_search, R.id.sub_btn_common_search,
                    R.id.sub_btn_common_previous, R.id.sub_btn_common_next, R.id.common_search_content);
            mFixedSearcher.show(true);
			mFixedSearcher.getLayout().startAnimation(atv.getAnimationLoader().getUpInAnimation(atv));
        }
        else {

            if (selectedText.length() > MAX_CHAR_FOR_SEARCH) {
                selectedText = selectedText.substring(0, MAX_CHAR_FOR_SEARCH);
            }

            mFixedSearcher.initAndStartSearch(atv, pageViewShowing, selectedText, R.id.common_relative_layout_search, R.id.sub_btn_common_search, R.id.sub_btn_common_previous, R.id.sub_btn_common_next, R.id.common_search_content);
        }
    }

    private void hideFixedSubSearch()
    {
        final ReadingViewActivity atv = getReaderViewActivity();
		if (mFixedSearcher != null)
        {
			mFixedSearcher.getLayout().startAnimation(atv.getAnimationLoader().getDownOutAnimation(atv));
            mFixedSearcher.close();
        }
    }

    public long getPageCount()
    {
        // Zero when no document is open.
        return (mDocWrapper == null ? 0 : mDocWrapper.GetPageCount());
    }

    public boolean isBookOpenedSuccessfully()
    {
        return mOpenOK;
    }

    public boolean isSearchShowing()
    {
        // True only when some searcher exists and the one for the current mode is showing.
        return (mFixedSearcher != null || mReflowSearcher != null ) &&
        (isFixedType() ? isFixedflowSearchShowing() : mIsReflowSearchShowing) ;
    }

    public boolean isLayoutReady()
    {
        return mInitLayout;
    }

    public boolean flipScreen(int direction, boolean prevPageIfSideReached)
    {
        // In fixed mode, when the page cannot scroll as a whole or is fit-to-width, the screen
        // moves within the current page through showTargetScreen. If that crossed into another
        // page, mPageDatas jumps there and the page tip animates; otherwise the current page
        // number is reapplied and pages refresh. That case always returns true; all other cases
        // turn a whole page back or forward.
        if (isFixedType() && (!mPageDatas.canScrollPage() || mPageDatas.isFixedFitWidth()) )
        {
            // 在当前页内按屏滚动，必要时翻到相邻页
            final CEBXFixedView4Animation currentPage =(CEBXFixedView4Animation)mPageDatas.mCurPage;
            final ResultInfoForShowTargetScreen  resultInfo = new ResultInfoForShowTargetScreen();
            showTargetScreen(currentPage,currentPage,direction,prevPageIfSideReached,resultInfo);
            // 如果页码改变了，重新跳转到该页
            if (resultInfo.isPageChanged){
                mPageDatas.gotoPage(mPageDatas.mCurPage.getCurPage());
                setFixedTopPercent(true, false);
                setFixedTopTurnPageTips(false);
            }
            else{
                mPageDatas.mCurPage.setCurPage(mPageDatas.mCurPageNum);
                mPageDatas.refreshPages();
            }
            return true;
        }else if (prevPageIfSideReached) {
            return mPageDatas.doPreTurnPage();
        }else {
            return mPageDatas.doNextTurnPage();
        }
    }

    private boolean showTargetScreen(CEBXFixedView4Animation src,CEBXFixedView4Animation dst, int direction, boolean prevPageIfSideReached,ResultInfoForShowTargetScreen resultInfo){
        //设置上一页缩放大小
        updateZoomTypeForPageGoing();
        final int zoomType = src.getZoomType();
        final float scale = src.getScale();
        final boolean isContentBox = src.getContentBox();
        dst.setZoomType(zoomType);
        dst.setScale(scale);
        dst.setContentBox(isContentBox);
        dst.setOffsetX(src.getOffsetX());
        dst.setOffsetY(src.getOffsetY());
        dst.setCurPage(src.getCurPage());
        // Read after setCurPage, so the comparison is against the page copied from src.
        long oldPageNo = dst.getCurPage();
        resultInfo.isSuccess = dst.flipScreen(direction, prevPageIfSideReached);
        resultInfo.isPageChanged = dst.getCurPage() != oldPageNo;
        return resultInfo.isPageChanged;
    }

    private void updateZoomTypeForPageGoing(){

    }

    public CEBXPageView getPageViewShowing()
    {
        // Null when no page data exists yet; otherwise the current page cast to CEBXPageView.
        if (mPageDatas == null) {
            return null;
        }

        return (CEBXPageView)mPageDatas.getCurPage();
    }

    /**
     * 显示目前所需的页面的内容
     */
    public void refreshView()
    {
        // While a search is showing only its results are redrawn. Otherwise the showing page
        // re-reads fonts, margins are applied to it and to the render page, and all pages refresh.
        if (isSearchShowing()) {

            if (isFixedflowSearchShowing()) {

                if (mFixedSearcher == null) {
                    ReaderLog.e("CEBXReadingHandler", "program error, fixed-flow searcher is null!");
                }
                else {
                    mFixedSearcher.refreshResultShowing();
                }
            }
            else {

                if (mReflowSearcher == null) {
                    ReaderLog.e("CEBXReadingHandler", "program error, reflow searcher is null!");
                }
                else {
                    mReflowSearcher.refreshResultShowing();
                }
            }
            return;
        }
        PageView view = getPageViewShowing();
        view.OnFontChanged();
        setViewMargin(view);
        setViewMargin(this.mPageDatas.mRenderPage);
        mPageDatas.refreshPages();
    }

    @Override
    public boolean shouldMovePageOnTouch()
    {
        // Only fixed pages move on touch, and only when, after the zoom type is corrected, the
        // page is not fit-to-page.
        CEBXPageView viewShowing = getPageViewShowing();
        if (viewShowing == null)
        {
            return false;
        }
        if (!isFixedType())
        {
            return false;
        }
        viewShowing.correctZoomType(null);
        return viewShowing.getZoomType() != ViewDefinitions.PAGEZOOM_FIT_PAGE;
    }

    @Override
    public MovableState checkMovable(int direction, int distance) {

        // Reflow pages report the operation as unsupported; fixed pages decide through the showing
        // view.
        if (!isFixedType()) {
            return MovableState.E_UNSUPPORTEDOPERATION;
        }

        final PageView viewShowing = getPageViewShowing();
        if (viewShowing == null)
        {
            return MovableState.E_UNSUPPORTEDOPERATION;
        }
        return viewShowing.checkMovable(direction, distance);
    }

    public boolean checkAdgustBrightnessable() {
        // In fixed mode, vertical slides adjust brightness only when that setting is chosen and
        // the page is portrait-shaped (width smaller than height); reflow mode uses the base class
        // answer.
        if (isFixedType()) {
            return SettingsInfo.getInstance().getCommonSettings().getSlideEvent().getSlideVertical() == SettingsBaseInfo.SLIDE_VERTICAL_ADGUST_BRIGHTNESS
                    && mPageViewSize.width < mPageViewSize.height;
        }
        return super.checkAdgustBrightnessable();
    }

    @Override
    public boolean movePage(int dx, int dy)
    {
        PageView viewShowing = getPageViewShowing();

        // False without a showing page; otherwise the page data performs the move.
        return !(viewShowing == null) && mPageDatas.movePage(dx, dy);
    }

    public RelativeLayout getReadingMenu()
    {
        // Null before the first layout; otherwise the menu of the current mode.
        if (!isLayoutReady())
        {
            return null;
        }

        if (isFixedType())
        {
            return mFixedMenuLayout;
        }
        else
        {
            return mReflowMenuLayout;
        }
    }

    public RelativeLayout updatePromptBar()
    {
        // Refreshes progress, time and caption before returning the current mode's prompt bar, or
        // null before the first layout.
        if (!isLayoutReady())
        {
            return null;
        }
        setProgressAndTime();
        if (isFixedType())
        {
            return mFixedPercentAndTime;
        }
        else
        {
            return mReflowPercentAndTime;
        }
    }

    @SuppressLint("SetTextI18n")
    private void setReflowTopPercent()
    {
        if (isFixedType())
        {
            return;
        }
        CEBXReflowViewParent showingPageView = (CEBXReflowViewParent)getPageViewShowing();

        if (showingPageView != null)
        {
            long curPage = showingPageView.getCurPage();
            if (mDocWrapper.GetPageCount() != 0)
            {
                DecimalFormat decFormat = new DecimalFormat("0.00");
                String formatPercent = decFormat.format((curPage * 100f / mDocWrapper.GetPageCount()));

                //如果是最后页面和首页面，单独处理
                if ( showingPageView.isEndNoPrompt() ) {
                    formatPercent = "100";
                }else   if (showingPageView.isBeginNoPrompt()) {
                    formatPercent = "0.00";
                }
                mReflowTopPercent.setText(formatPercent + "%");
            }
            else
            {
                mReflowTopPercent.setText("0.00%");
            }
        }
    }

    private String getFixedTopPercent(boolean isChanged, boolean isNext){

        // Formats the page indicator. Below 10000 pages it is current/total, such as "12/300";
        // from 10000 pages on only the page number is shown, and isChanged shows the page after or
        // before the current one. A document without pages gives "0/0" and reflow mode gives null.
        if (!isFixedType()) {
            return null;
        }

        long countPage = getPageCount();
        if (countPage > 0) {
            if( countPage < 10000){
                if(!isChanged){
                    return String.valueOf(getPageViewShowing().getCurPage() + "/" + String.valueOf(countPage));
                } else {
                    return String.valueOf(isNext?getPageViewShowing().getCurPage() + 1:getPageViewShowing().getCurPage() - 1) + "/" + String.valueOf(countPage);
                }
            }else{
                if(!isChanged){
                    return String.valueOf(getPageViewShowing().getCurPage());
                } else {
                    return String.valueOf(isNext?getPageViewShowing().getCurPage() + 1:getPageViewShowing().getCurPage() - 1);
                }
            }
        }else {
            return "0/0";
        }
    }

    private void setFixedTopPercent(boolean isChanged, boolean isNext){

        if (!isFixedType()) {
            return;
        }

        // Writes the indicator for the showing page into the fixed prompt bar.
        mFixedTopPage.setText(getFixedTopPercent(false,isNext));
    }

    private void setFixedTopTurnPageTips(boolean isNext) {
        // Shows the floating page tip, starts its animation and sets its text; the listener below
        // hides it when the animation ends.
        if (! isFixedType()) {
            return;
        }

        mBtnFixedTopTurnPageTips.setVisibility(View.VISIBLE);
        mBtnFixedTopTurnPageTips.startAnimation(mBtnFixedTopTurnPageTipsAnimation);
        mBtnFixedTopTurnPageTips.setText(getFixedTopPercent(false,isNext));
    }

    private Animation.AnimationListener mBtnFixedTopTurnPageTipsListenter = new Animation.AnimationListener()
    {

        public void onAnimationStart(Animation animation)
        {

        }

        public void onAnimationRepeat(Animation animation)
        {

        }

        public void onAnimationEnd(Animation animation)
        {
            // Hides the tip as soon as its animation finishes.
            mBtnFixedTopTurnPageTips.setVisibility(View.GONE);
        }
    };

    private void setProgressAndTime() {
        // Time is shown as 24-hour HH:mm beside the progress and the caption of the current mode.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance();
        if (isFixedType())
        {
            setFixedTopPercent(false,false);
            mFixedTopTime.setText(sdf.format(calendar.getTime()));
            mFixedTopBookName.setText(getCaptionForShowing());
        }
        else
        {
            setReflowTopPercent();
            mReflowTopTime.setText(sdf.format(calendar.getTime()));
            mReflowTopBookName.setText(getCaptionForShowing());
        }
    }

    /**
     * 翻阅到书签对应页面
     */
    private boolean openBookState(CEBXBookmarkRecord bookmarkRec)
    {
        // Fixed bookmarks jump by page number; reflow bookmarks jump to the stored paragraph and
        // element. False only when no page is showing.
        PageView viewShowing = getPageViewShowing();
        if (viewShowing == null) return false;

        if (isFixedType())
        {
            updateZoomTypeForPageGoing();
        }

        if (isFixedType())
        {
            mPageDatas.gotoPage(bookmarkRec.mDestPage);
        }
        else
        {
            CxFlowPosition flowPos = new CxFlowPosition();
            flowPos.paraIndex = bookmarkRec.getParagraphIndex();
            flowPos.elemIndex = bookmarkRec.getElememtIndex();
            mPageDatas.gotoPostion(flowPos);
        }

        return true;
    }

    /**
     * 翻阅到某页
     */
    private boolean gotoPage(int pageNo)
    {
        // Jumps by page number in either mode; false when no page is showing.
        PageView viewShowing = getPageViewShowing();
        if (viewShowing == null) return false;

        if (isFixedType())
        {
            updateZoomTypeForPageGoing();
        }

        mPageDatas.gotoPage(pageNo);

        return true;
    }

    /**
     * 翻阅到流式位置
     */
    private boolean gotoReflowPos(CxFlowPosition flowPos)
    {
        // False when no page is showing or the screen is in fixed mode.
        PageView viewShowing = getPageViewShowing();
        if (viewShowing == null) return false;

        if (isFixedType()) return false;

        mPageDatas.gotoPostion(flowPos);

        return true;
    }

    /**
     * 处理目录界面的返回结果
     */
    private void processCatalogAtvFinished(int resultCode, Intent data)
    {
        // Any result other than the catalog's open code just refreshes pages. Otherwise the
        // GotoDestination extra's index is the target page, and a missing or mistyped extra is
        // ignored.
        PageView viewShowing = getPageViewShowing();
        if (viewShowing == null) return;

        if (resultCode != ActivityCode.RESULTCODE_CATALOG_OPEN)
        {
            mPageDatas.refreshPages();
            return;
        }
        if (data == null) return;
        Serializable obj = data.getSerializableExtra("GotoDest");
        if (! (obj instanceof GotoDestination)) return;
        GotoDestination dest = (GotoDestination) obj;
        updateZoomTypeForPageGoing();
        mPageDatas.gotoPage(dest.getIndex());
    }

    /**
     * 处理书签界面的返回结果
     */
    private void processBookmarkAtvFinished(int resultCode, Intent data)
    {
        // Anything but a selected bookmark refreshes the showing pages. A selection is applied
        // only when its path equals this file's path; a record for another file is logged and
        // ignored.
        if (resultCode != ActivityCode.RESULTCODE_BOOKMARKATVSELECTED)
        {
            PageView view = getPageViewShowing();
            if (view != null)
            {
                mPageDatas.refreshPages();
            }
            return;
        }
        String filePath = data.getStringExtra("Path");
        if (filePath != null && filePath.equals(getReaderViewActivity().getFilePath()))
        {
            final CEBXBookmarkRecord bookmarkRec = (CEBXBookmarkRecord) data.getSerializableExtra("BookmarkRecord");
            if (bookmarkRec == null)
            {
                Log.e("Error", "return data not set properly!");
                return;
            }
            openBookState(bookmarkRec);
        }
        else
        {
            Log.e("logic error", "file path incorrect!");
        }
    }

    /**
     * 取得下级Acitivty的返回结果
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Routes sub-screen results by request code after the base class sees them.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
        case ActivityCode.REQUESTCODE_CATALOGATV: // 跳转完后的目录信息
            processCatalogAtvFinished(resultCode, data);// 跳转处理
            break;
        case ActivityCode.REQUESTCODE_BOOKMARKATV:
            processBookmarkAtvFinished(resultCode, data); // 跳转处理
            break;
        case ActivityCode.REQUESTCODE_SETTINGSATV:
            // A changed page-turn animation rebuilds the whole layout and skips the regular
            // settings processing.
            if (switchTurnPageAnimation()) {
                break;
            }
            processSettingsFinished();
            break;
        case ActivityCode.REQUESTCODE_ANNOTATIONLISTATV:
            processAnnotationAtvFinished(resultCode, data);
            break;
        case ActivityCode.REQUESTCODE_NOTEATV:
            processNoteAtvFinished(resultCode, data);
            break;
        default:
            break;
        }
    }

    private void processAnnotationAtvFinished(int resultCode, Intent data){
        // Only result code 126 carries data; any other code just redraws the showing page. With
        // the refresh flag pages refresh, and a BaseData extra is then opened at its start page in
        // fixed mode or at its flow position in reflow mode.
        if(resultCode!= 126)
        {
            invalidatePageShowing();
            return;
        }
        if(data==null)
        {
            return;
        }
        String refresh = data.getStringExtra("refresh");
        if(AnnotationActivity.refresh.equals(refresh))
        {
            mPageDatas.refreshPages();
        }

        Serializable obj = data.getSerializableExtra("BaseData");
        if (obj == null) {
            return;
        }

        if (! (obj instanceof BaseData)) {
            return;
        }

        BaseData readingDataObj = (BaseData)obj;
        if (isFixedType()) {

            int pageNo = getPageNo(readingDataObj);
            // An unrecognised type yields -1 and the jump is skipped.
            if (pageNo == -1) {
                return;
            }
            gotoPage(pageNo);
        }
        else {
            CxFlowPosition flowPos = getFlowPos(readingDataObj);
            gotoReflowPos(flowPos);
        }
    }

    private int getPageNo(BaseData data){
        // Start page of a highlight or underline/strike-through, the page of a note, and -1 for
        // any other type.
        if (data instanceof Highlight) {
            return ((Highlight) data).getStartPageNo();
        }

        if (data instanceof CommonBaseForUnderLineAndDeleteLine) {
            return ((CommonBaseForUnderLineAndDeleteLine) data).getStartPageNo();
        }

        if (data instanceof Note) {
            return ((Note) data).getPageNo();
        }

        return -1;
    }

    private CxFlowPosition getFlowPos(BaseData data){
        // Start flow position of a highlight or underline/strike-through, the stored paragraph and
        // element of a note, and a default position for any other type.
        if (data instanceof Highlight) {
            return ((Highlight) data).getStartRefPos().getReflowPos();
        }

        if (data instanceof CommonBaseForUnderLineAndDeleteLine) {
            return  ((CommonBaseForUnderLineAndDeleteLine) data).getStartRefPos().getReflowPos();
        }

        if (data instanceof Note) {
            Note note = (Note) data;
            return new CxFlowPosition(note.paraIndex, note.elemIndex);
        }

        return new CxFlowPosition();
    }

    public void setLineGap()
    {
        // Pushes line spacing to the structure document only in reflow mode and only when the
        // setting differs from the cached mLineGap, updating the cache first.
        if (isFixedType())
        {
            return;
        }
        if (mLineGap == SettingsInfo.getInstance().getCEBXSettings().getLineSpace())
        {
            return;
        }
        mLineGap = SettingsInfo.getInstance().getCEBXSettings().getLineSpace();
        mDocWrapper.GetStructureDoc().SetLineCap(mLineGap);
    }

    public void setParaSpacing()
    {
        // Same pattern as setLineGap for paragraph spacing, using mParaSpacing as the cache.
        if (isFixedType())
        {
            return;
        }
        if (mParaSpacing == SettingsInfo.getInstance().getCEBXSettings().getParagraphSpace())
        {
            return;
        }
        mParaSpacing = SettingsInfo.getInstance().getCEBXSettings().getParagraphSpace();
        mDocWrapper.GetStructureDoc().SetParaSpacing(mParaSpacing);
    }

    public void setBlankLineStrategy() {
    }

    public void setFontSize(double dfontsize) {

    }

    public void setFontSize() {

    }

    /**
     * 是否点击了放大缩小
     */
    @Override
    public boolean isOnClickZoomMenu(View v)
    {
        // Compares the id with the current mode's zoom buttons; a null view is never a zoom click.
        if (v == null)
        {
            return false;
        }
        if (isFixedType())
        {
            return v.getId() == mBtnFixedZoomIn.getId() || v.getId() == mBtnFixedZoomOut.getId();
        }
        else
        {
            return v.getId() == mBtnReflowZoomIn.getId() || v.getId() == mBtnReflowZoomOut.getId();
        }
    }

    private Activity getActivity()
    {
        return getReaderViewActivity();
    }

    private Activity getContext()
    {
        return getReaderViewActivity();
    }

    @Override
    public PageViewZoomOperator createZoomOperator()
    {
        // Keeps one zoom operator matching the current mode; after a switch to reflow, a stored
        // FixedPageZoomOperator is replaced by a new ReflowPageZoomOperator.
        if (mZoomOperator == null)
        {
            mZoomOperator = isFixedType() ? new FixedPageZoomOperator(this) : new ReflowPageZoomOperator(this);
        }
        else
        {
            if ((isFixedType()) == (mZoomOperator instanceof FixedPageZoomOperator))
            {
                return mZoomOperator;
            }
            mZoomOperator = isFixedType() ? new FixedPageZoomOperator(this) : new ReflowPageZoomOperator(this);
        }
        return mZoomOperator;
    }

    private void setViewMargin(PageView pageView)
    {
        // Applies the margins from settings to the page view, and to the ViewPager as well unless
        // the volume animation is in use; missing settings leave margins unchanged.
        if (SettingsInfo.getInstance() == null || SettingsInfo.getInstance().getPageMarginSettings() == null)
        {
            return;
        }
        final int left = SettingsInfo.getInstance().getPageMarginSettings().getLeft();
        final int right = SettingsInfo.getInstance().getPageMarginSettings().getRight();
        final int top = SettingsInfo.getInstance().getPageMarginSettings().getTop();
        final int bottom = SettingsInfo.getInstance().getPageMarginSettings().getBottom();
        pageView.setMargin(left, right, top, bottom);
        if (SettingsInfo.getInstance().getCommonSettings().getPageAnimation() != SettingsBaseInfo.ANIMATION_VOLUME)
        {
            mViewPager.setViewMargin(left, right, top, bottom);
        }
    }

    public RelativeLayout getFixedSelectorLayout() {

        // Null in reflow mode.
        if (! isFixedType()) {
            return null;
        }

        return mFixedSelectorLayout;
    }

    public RelativeLayout getReflowSelectorLayout() {

        // Null in fixed mode.
        if (isFixedType()) {
            return null;
        }

        return mReflowSelectorLayout;
    }

    public RelativeLayout getSelectorMenu() {

        // The selector menu of the current mode.
        if (isFixedType()) {
            return mFixedSelectorLayout;
        }

        return mReflowSelectorLayout;
    }

   public boolean onDownClick(Point pt, SelectionCallback callback) {

       // With a text selection active, the tap toggles the selection menu and is then tested
       // against the selection handles.
       if (haveSelected()) {
            reverseMenuShowingState(callback);
            return downClickSelected(pt, callback);
       }

       // Outside a selection the shared selecting flag is cleared before hit-testing reading data.
       ReadingViewGestureListener.mSelectContent = false;
       boolean ret = hitReadingData(pt);
       if (!ret) {
           // A miss hides a showing menu and consumes the tap; with no menu showing it is not
           // consumed.
           if (callback != null && callback.isMenuShowing()) {
                callback.hideMenu();
                return true;
           }
           return false;
       }

       ReadingDataUIMgr readingDataMgr = getReadingDataMgr();
       // 4: 击中的是批注
       if (readingDataMgr.getTypeOfHitObject() != ReadingDataType.NOTE) {
            return ret;
       }

       Note note = readingDataMgr.getHitNote();
       if (note == null) {
            ReaderLog.e("CEBXHandler", "program error");
            return false;
       }

       editNote(readingDataMgr, note);

       return ret;
    }

   private boolean hitReadingData(Point pt) {

       ReadingDataUIMgr rdMgr = getReadingDataMgr();
       return (rdMgr != null  &&  rdMgr.hitReadingData(pt.x, pt.y, getPageViewShowing()) != null);
   }

   private void reverseMenuShowingState(SelectionCallback callback) {

       // 先隐藏菜单
       if (callback.isMenuShowing()) {
            // Hides a showing menu; otherwise pops the selected-text menu and places it at the
            // bounding box of the selection when one is available.
            callback.hideMenu();
       }
       else {
           callback.popupMenuOnTextSelected(true);
           TextSelector textSelector = getTextSelector();
           if (textSelector == null) {
               return;
           }
           Rect rect = new Rect();
           if (textSelector.getBoundingBoxOfSelected(rect, getPageViewShowing())) {
               callback.setMenuPosition(rect);
           }
       }
   }

   private boolean downClickSelected(Point pt, SelectionCallback callback) {

       // With a selection, shows the magnifier without a redraw and hit-tests the tap against the
       // handles in document coordinates. A tap that hits nothing clears the selection and hides
       // the menu; every path past the first two checks returns true.
       TextSelector textSelector = getTextSelector();
       if (textSelector == null) {
           return false;
       }

       if (! textSelector.haveSelected()) {
            return false;
       }

       setMagnifierVisible(true, false);

       FloatPoint docCoord = clientToLogic(pt);
       final HitStatus status = textSelector.hitHandle(docCoord, false);

       // 既没有选中词也没有击中柄，则退出文本选定状态
       if (status.isNothingHit()) {
           callback.hideMenu();
           textSelector.clearSelected();
           invalidatePageShowing();
           return true;
       }

       // 操作柄被拖动，刷新显示
       invalidatePageShowing();

       return ! status.isNothingHit();
   }

   private boolean haveSelected() {

       TextSelector textSelector = getTextSelector();
       // True when the showing page has a text selector with a selection.
       return (textSelector != null && textSelector.haveSelected());
   }

   public boolean onDoubleTap( Point pt) {
       return false;
   }

    private boolean selectAllText() {

        // Sets the anchor bitmap before selecting all text; false when no manager or selector
        // exists or the selection fails.
        final ReadingDataUIMgr mgr = getReadingDataMgr();
        if (mgr == null) {
            return false;
        }

        final TextSelector selector = mgr.getTextSelector();
        if (selector == null) {
            return false;
        }

        setSelectionAnchorBmp(selector);
        boolean ret = selector.selectAll(true);
        if (! ret) {
            ReaderLog.e("cebxhandler", "select all failed");
        }
        return ret;
    }

    private void setSelectionAnchorBmp(TextSelector selector) {

        // Decodes the anchor bitmap only when the selector has none yet.
        if (selector.isAnchorBmpSet()) {
            return;
        }

        Bitmap bmp = BitmapFactory.decodeResource(getActivity().getResources(),
                R.drawable.select_text_anchor);
        selector.setSelectionAnchor( bmp);
    }

    public void onLongPress(Point pt, SelectionCallback callback) {

        // Long press selects the words under the finger. A miss clears the selection and shows the
        // nothing-selected menu; a hit sets the shared selecting flag, redraws, and pops the
        // selected-text menu after hiding any old one, shading the vertical band of the selection.
        final TextSelector selector = getTextSelector();
        if (selector == null) {
            return;
        }

        setSelectionAnchorBmp(selector);

        FloatPoint ret = clientToLogic(pt);
        if (!selector.hitWords(ret, true)) {

            selector.clearSelected();

            if (callback == null) {
                return;
            }

            if (callback.isMenuShowing()) {
                callback.hideMenu();
            }
            callback.popupMenuOnNothingSelected();
            invalidatePageShowing();
            return;
        }

        ReadingViewGestureListener.mSelectContent = true;
        invalidatePageShowing();

        if (callback == null) {
            return;
        }

        Rect rect = new Rect();
        if (! selector.getBoundingBoxOfSelected(rect, getPageViewShowing())) {
            return;
        }

        // 二次选择
        if (callback.isMenuShowing()) {
           callback.hideMenu();
        }

        callback.popupMenuOnTextSelected(true);
        callback.shadeRect(rect.top, rect.bottom);
    }

    private void invalidatePageShowing() {
        // Redraws both the showing page view and the page data's animation view; selection and
        // annotation changes call this to show their effect.
        getPageViewShowing().invalidate();
        mPageDatas.getAnimationView().postInvalidate();
    }

    private ReadingDataUIMgr getReadingDataMgr() {

        CEBXPageView pageView = getPageViewShowing();
        // Takes the reading-data manager from the showing page and gives it the reader's author
        // when it has none, before returning it.
        ReadingDataUIMgr ret = pageView.getReadingDataUIMgr();
        if(ret != null && !ret.haveAuthor()){
            ret.setAuthor(ReaderDataEntry.getInstance().getReadingDataAuthor());
        }
        return ret;
    }

    private TextSelector getTextSelector() {

        ReadingDataUIMgr mgr = getReadingDataMgr();
        // Null when the showing page has no reading-data manager.
        return mgr == null ? null : mgr.getTextSelector();
    }

    public String getCurSelectedText() {

        // Prefers the current text selection and falls back to the text of an activated
        // annotation; null when neither exists.
        final TextSelector selector = getTextSelector();
        if (selector != null && selector.haveSelected()) {
            return selector.getSelectedInfo().text;
        }


        return getTextOfActivatedReadingData();
    }

    private String getTextOfActivatedReadingData() {

        ReadingDataUIMgr rdMgr = getReadingDataMgr();
        return rdMgr == null ? null : rdMgr.getTextOfActivatedReadingData();
    }

    private FloatPoint clientToLogic(Point pt) {

        PageView pageView = getPageViewShowing();
        // Converts a screen point to page coordinates through the showing page; null when no page
        // is showing.
        return pageView == null ? null : pageView.clientToLogic(pt);
    }

    public boolean isWaitingMoveEvent() {

        // True while a selection exists and its hit state reports a side hit; onMove acts only
        // then.
        final TextSelector textSelector = getTextSelector();
        return (textSelector != null
                && textSelector.haveSelected()
                && textSelector.getHitState().isSideHit());
    }

    /**
     * 是否有未完成的操作
     */
    public boolean haveUnfinishedOperation()
    {
        // A selection or a pending state on the showing page counts as unfinished.
        final TextSelector textSelector = getTextSelector();
        final boolean haveSelected = textSelector != null && textSelector.haveSelected();
        return haveSelected || getPageViewShowing().isPendingState();
    }

    public void unSelectContent() {

        // Clears the selection of the showing page when a selector exists.
        final TextSelector textSelector = getTextSelector();
        if (textSelector == null) {
            return;
        }

        textSelector.clearSelected();
    }

    public void onMove(Point pt, SelectionCallback callback) {

        // Moves the hit selection handle to the finger in document coordinates and sets
        // mSelectedRectDragged so onMotionUp re-shows the menu. A successful move hides the menu
        // while dragging, and every path past the coordinate check redraws.
        if (!isWaitingMoveEvent()) {
            return;
        }

        final TextSelector textSelector = getTextSelector();
        if (textSelector == null) {
            return;
        }
        mSelectedRectDragged = true;

        FloatPoint docCoord = clientToLogic(pt);
        if (docCoord == null) {
            return;
        }

        if (! textSelector.moveHandle(docCoord)) {
            invalidatePageShowing();
            return;
        }

        if (callback != null) {
            callback.hideMenu();
        }

        invalidatePageShowing();
    }

    /**
     * Set by onMove and cleared by onMotionUp after it re-pops the selection menu.
     */
    private boolean mSelectedRectDragged = false;

    public boolean onMotionUp(MotionEvent event, SelectionCallback callback) {

        // A pending state on the showing page is cleared and pages refreshed first. Otherwise,
        // after a handle drag, the selected-text menu is re-popped at the new selection bounds;
        // the result is false only when a drag ended without a callback or a selector.
        final PageView pageViewShowing = getPageViewShowing();
        if (clearPendingStateAndUpdate(pageViewShowing)) {
            return true;
        }

        if (!mSelectedRectDragged) {
            return true;
        }

        mSelectedRectDragged = false;

        if (callback == null) {
            return false;
        }

        final TextSelector textSelector = getTextSelector();
        if (textSelector == null) {
            return false;
        }

        // 先隐藏已显示的菜单，以保证只显示一个菜单
        if (callback.isMenuShowing()) {
            callback.hideMenu();
        }
        callback.popupMenuOnTextSelected(true);

        Rect rect = new Rect();
        if (textSelector.getBoundingBoxOfSelected(rect, pageViewShowing)) {
           callback.setMenuPosition(rect);
        }

        return true;
    }

    private void setMagnifierVisible(boolean visible, boolean update) {

        // Shows or hides the selection magnifier, redrawing only when update is true.
        final ReadingDataUIMgr readingDataMgr = getReadingDataMgr();
        if (readingDataMgr == null) {
            return;
        }

        final SelectionUI selUI = readingDataMgr.getSelectionUI();
        if (selUI == null) {
            return;
        }

        selUI.setMagnifierVisible(visible);
        if (update) {
            invalidatePageShowing();
        }
    }

    private boolean clearPendingStateAndUpdate(PageView pageViewShowing) {

        // Returns false and does nothing when the page has no pending state.
        if (!pageViewShowing.isPendingState()) {
            return false;
        }
        pageViewShowing.clearPendingState();
        mPageDatas.refreshPages();

        return true;
    }

    /**
     * 菜单点击事件的分发处理
     */
    public void onMenuItemClicked(int menuClickId, MenuParam param)
    {
        // 24: 搜索
        if (24 == menuClickId) {

            showSearch(true);
            return;

        }
        else {

            final ReadingDataUIMgr mgr = getReadingDataMgr();
            if (mgr == null) {
                return;
            }

            switch (menuClickId) {
            case 1: // 高亮
                mgr.storeAsHighlight(mDocWrapper);
                break;
            case 2: // 下划线
                mgr.storeAsUnderline(mDocWrapper);
                break;
            case 3: // 删除线
                mgr.storeAsDeleteline(mDocWrapper);
                break;
            case 21: // 复制
                String data = getCurSelectedText();
                if (data != null) {
                    ClipboardUtil.setText(getActivity(), data);
                }
                break;
            case 23: // 批注
                createAndEditNote(mgr);
                break;
            case 24:
                showSearch(true);
                TextSelector textSelector = getTextSelector();
                if (textSelector != null) {
                    textSelector.clearSelected();
                }
                break;
            case 11: // 全选
                selectAllText();
                // After select-all the selected-text menu is popped again when something was
                // selected.
                if (param != null && param.callback != null && haveSelected()) {
                    param.callback.popupMenuOnTextSelected(true);
                }
                break;
            case 34: // 删除
                mgr.deleteHitObject();
                break;
            default:
                break;
            }
        }

        // 如果不刷新，结束选择或者删除划线的时候，划线不消失
        invalidatePageShowing();

        mPageDatas.refreshPages();

        if (param == null || param.callback == null) {
            return;
        }

        switch (menuClickId) {
        case 1:
        case 2:
        case 3:
        case 23:
        case 24:
        case 34:
            param.callback.hideMenu();
            break;
        default:
            break;
        }
    }

    private void editNote(ReadingDataUIMgr mgr, Note note)
    {
        // Opens the note editor on an existing note; a null note is ignored.
        if (note == null)
        {
            return;
        }

        startNoteActivity(note);
    }

    private boolean createAndEditNote(ReadingDataUIMgr mgr)
    {
        // Stores the selection as a new note with the reader's author and opens its editor; false
        // when notes are unavailable or nothing was stored.
        if (mgr.getNotesUIMgr() == null)
        {
            return false;
        }

        Note note = mgr.storeAsNote(mDocWrapper, ReaderDataEntry.getInstance().getReadingDataAuthor());
        if (note == null)
        {
            return false;
        }

        return startNoteActivity(note);
    }

    private boolean startNoteActivity(Note note)
    {
        // The note travels serialised in the bundle; the editor's result returns as
        // REQUESTCODE_NOTEATV.
        if (getReaderViewActivity() == null || note == null)
        {
            return false;
        }
        Intent intent = new Intent();
        intent.setClass(getReaderViewActivity(), NoteActivity.class);
        Bundle bundle = new Bundle();

        bundle.putSerializable("Note", note);
        intent.putExtras(bundle);
        getReaderViewActivity().startActivityForResult(intent, ActivityCode.REQUESTCODE_NOTEATV);

        return true;
    }

    /** 取得Note的返回结果 */
    private void processNoteAtvFinished(int resultCode, Intent data)
    {

        // Needs a Note extra. Result code 123 deletes that note and refreshes the pages,
        // RESULTCODE_NOTE_DONE updates it in the notes UI and redraws, and other codes do nothing.
        if (data == null)
        {
            return;
        }

        final Note note = (Note) data.getSerializableExtra("Note");
        if (note == null)
        {
            return;
        }

        if (resultCode == 123)
        {
            getReadingDataMgr().deleteNote(note);
            mPageDatas.refreshPages();
            invalidatePageShowing();
        }
        else
        {
            if (resultCode == ActivityCode.RESULTCODE_NOTE_DONE)
            {
                // 刷新
                getReadingDataMgr().getNotesUIMgr().updateNote(note);
                invalidatePageShowing();
            }
        }
    }

    public boolean haveAnnotations() {
        return true;
    }


    public boolean getBoundingBoxOfInvolved(Rect rect) {
        return getBoundingBoxOfActivatedAnnotation(rect);
    }

    public boolean getBoundingBoxOfActivatedAnnotation(Rect dest) {

        // Copies the activated annotation's bounds into the caller's rectangle; false when there
        // is no manager, no activated annotation or no bounds.
        final ReadingDataUIMgr rdMgr = getReadingDataMgr();
        if (rdMgr == null) {
            return false;
        }

        if (!rdMgr.haveActivatedAnnotation()) {
            return false;
        }

        final Rect rect = rdMgr.getBoundsOfActivated(getPageViewShowing());
        if (rect == null){
            ReaderLog.e("CEBX handler, get bounding box", "unexpected");
            return false;
        }

        dest.left = rect.left;
        dest.right = rect.right;
        dest.top = rect.top;
        dest.bottom = rect.bottom;

        return true;
    }

    public int getTypeOfActivatedAnnotation() {
         // NULL_OBJECT when the showing page has no reading-data manager.
         final ReadingDataUIMgr rdMgr = getReadingDataMgr();
         return rdMgr == null ? ReadingDataType.NULL_OBJECT : rdMgr.getTypeOfHitObject();
    }

    public void setColorOfActivatedAnnotation(int color) {

        // Recolours the activated annotation and redraws.
        final ReadingDataUIMgr rdMgr = getReadingDataMgr();
        if (rdMgr == null) {
            return;
        }
        rdMgr.setColorOfActivated(color);
        invalidatePageShowing();
    }

    public void cancelActivatedStateOfAnnotation() {
        // Clears the activated annotation when a manager exists.
        final ReadingDataUIMgr rdMgr = getReadingDataMgr();
        if (rdMgr == null) {
            return;
        }
        rdMgr.cancelActivatedState();
    }

    /**
     * 取得ReadingViewSettings的返回结果
     */
    private void processSettingsFinished()
    {
        // Unchanged settings only invalidate the animation view; changed settings are applied and
        // the view refreshed.
        if (!SettingsInfo.getInstance().isChanges())
        {
            mPageDatas.getAnimationView().invalidate();
            return;
        }
        setSettingsInfo();
        refreshView();
    }

    private void initializeSettingsInfo(boolean isNewFile)
    {
        // Applies common settings, then CEBX settings, while the document opens.
        setCommonSettingsInfo();
        setCEBXSettingsInfo();
    }

    private void updateOutputTypeOfHistory(boolean isNewFile) {

        // Documents without reflow info are forced to fixed mode; a new file takes its mode from
        // the CEBX read-mode setting, and a known file keeps its stored mode.
        FileHistoryInfo historyRecord = getReaderViewActivity().getHistoryRecord();
        if (! haveReflowInfo()) {
            historyRecord.lastReadingMode = SettingsBaseInfo.READ_STATE_FIXED;
        }
        else if (isNewFile) {

            // 按阅读方式设置确定新文件的阅读模式
            if (SettingsInfo.getInstance().getCEBXSettings().getReadMode() == SettingsBaseInfo.READ_STATE_FIXED) {
                historyRecord.lastReadingMode = SettingsBaseInfo.READ_STATE_FIXED;
            }
            else {
                historyRecord.lastReadingMode = SettingsBaseInfo.READ_STATE_REFLOW;
            }
        }
    }
    private void setSettingsInfo()
    {
        // Reapplies only the groups flagged as changed; a common change in reflow mode also
        // refreshes the theme first.
        if (SettingsInfo.getInstance().getCommonSettings().isChanges()) // 是否对通用属性进行了修改
        {
            if (! isFixedType()) {
                getReaderViewActivity().onThemeSettings();
            }

            setCommonSettingsInfo();
        }

        if (SettingsInfo.getInstance().getCEBXSettings().isChanges())
        {
            setCEBXSettingsInfo();
        }
    }

    private void setCommonSettingsInfo()
    {
        // Reflow mode passes the hyphen language to the structure document.
        if (!isFixedType())
        {
            mDocWrapper.GetStructureDoc().setHyphenLanguage(SettingsInfo.getInstance().getCommonSettings().getHyphen());
        }
        updateZoomTypeForPageGoing();
    }

    private void setCEBXSettingsInfo()
    {
        // 设置阅读属性
        setReflowProperties();

        // 设置默认字体
        setEnDefaultFont();
        setCnDefaultFont();

        // 注册字体
        RegisterFonts();
    }

    private void setReflowProperties()
    {
        // A default-style value of "1" selects the default properties; any other value selects the
        // custom ones.
        if ("1".equals(SettingsInfo.getInstance().getCEBXSettings().getDefaultStyle()))
        {
            setDefaultReflowProperties();
        }
        else
        {
            setCustomReflowProperties();
        }
    }

    private void setCustomReflowProperties()
    {
        // Reflow only. It sets the hyphen language and default indent, then resets styles in the
        // day theme or forces text colour with all four components at 255 in the night theme, with
        // document fonts off in both. The cached line and paragraph spacing are then applied, and
        // indent is removed when the segment-top setting is "1".
        if (isFixedType()) {
            return;
        }

        if (!mHasReflowInfo)
        {
            return;
        }

        CEBXStructureDocWrapper flowWrapper = mDocWrapper.GetStructureDoc();
        if (flowWrapper == null)
        {
            return;
        }

        flowWrapper.setHyphenLanguage(SettingsInfo.getInstance().getCommonSettings().getHyphen());
        flowWrapper.ResetDefaultIndent();

        if (SettingsInfo.getInstance().getCommonSettings().getTheme() == SettingsBaseInfo.REFLOW_THEME_NIGHT)
        {
            // 夜间模式
            flowWrapper.SetUseDocumentFont(0);
            flowWrapper.SetTextColor(255, 255, 255, 255);
        }
        else
        {
            // 自定义模式
            flowWrapper.SetUseDocumentFont(0);
            flowWrapper.ResetStyles();
        }

        // The spacing cache is refreshed here, so later setLineGap and setParaSpacing comparisons
        // start from the applied values.
        mLineGap = SettingsInfo.getInstance().getCEBXSettings().getLineSpace();
        mParaSpacing = SettingsInfo.getInstance().getCEBXSettings().getParagraphSpace();

        flowWrapper.SetLineCap(mLineGap);
        flowWrapper.SetParaSpacing(mParaSpacing);
        if ("1".equals(SettingsInfo.getInstance().getCEBXSettings().getSegmentTop()))
        {
            flowWrapper.SetNoIndent();
        }
    }

    private void setDefaultReflowProperties()
    {
        // Like the custom variant, but styles are always reset and the line and paragraph spacing
        // are left untouched.
        if (isFixedType())
        {
            return;
        }

        if (!mHasReflowInfo)
        {
            return;
        }

        CEBXStructureDocWrapper flowWrapper = mDocWrapper.GetStructureDoc();
        if (flowWrapper == null)
        {
            return;
        }
        flowWrapper.setHyphenLanguage(SettingsInfo.getInstance().getCommonSettings().getHyphen());
        flowWrapper.ResetDefaultIndent();
        flowWrapper.ResetStyles();

        if (SettingsInfo.getInstance().getCommonSettings().getTheme() == SettingsBaseInfo.REFLOW_THEME_NIGHT)
        {
            // 默认样式的夜间模式
            flowWrapper.SetUseDocumentFont(0);
            flowWrapper.SetTextColor(255, 255, 255, 255);
        }
        else
        {
            // 默认样式
            flowWrapper.SetUseDocumentFont(0);
        }

        if ("1".equals(SettingsInfo.getInstance().getCEBXSettings().getSegmentTop()))
        {
            flowWrapper.SetNoIndent();
        }
    }

    @Override
    public boolean isTextSelectionSupported() {
        return true;
    }

    // Read Prop  Set CN Default FontName OR FontFilePath
    private void setCnDefaultFont() {


        /* 默认阅读属性设置 */
        String fontFilePath = SettingsInfo.getInstance().getCEBXSettings().getCnCurFontFullPath();
        // Registers the chosen Chinese font file under its name and sets it as the default face
        // with second argument 134. The default style, or a failure to set the custom face, falls
        // back to the fixed name; an empty path or name does nothing.
        if (fontFilePath == null || fontFilePath.length() == 0) return;
        String registerName = SettingsInfo.getInstance().getCEBXSettings().getCnCurFontName();
        if (registerName == null || registerName.length() == 0)  return;

        registerFontIntoKit(registerName,fontFilePath);
        if("1".equals(SettingsInfo.getInstance().getCEBXSettings().getDefaultStyle())){
            //默认样式 默认字体失效了
             mDocWrapper.SetDefaultFontFaceName("DefaultGBFontName",134);
        }else {
           /*自定义的设置*/
            if(! mDocWrapper.SetDefaultFontFaceName(registerName,134)){
                //默认字体失效了
                mDocWrapper.SetDefaultFontFaceName("DefaultGBFontName",134);
            }

        }


    }

    private void setEnDefaultFont(){

        // The English counterpart of setCnDefaultFont, using second argument 0 and its own
        // fallback name.
        String fontFilePath = SettingsInfo.getInstance().getCEBXSettings().getEnCurFontFullPath();
        if(fontFilePath == null || fontFilePath.length() == 0) return;

        String registerName = SettingsInfo.getInstance().getCEBXSettings().getEnCurFontName();
        if(registerName == null || registerName.length() == 0) return;

        registerFontIntoKit(registerName,fontFilePath);
        if("1".equals(SettingsInfo.getInstance().getCEBXSettings().getDefaultStyle())){
            //默认样式 默认字体失效了
            mDocWrapper.SetDefaultFontFaceName("DefaultAnsiFontName",0);
        }else {
           /*自定义的设置*/
            if(! mDocWrapper.SetDefaultFontFaceName(registerName,0)){
                //默认字体失效了
                mDocWrapper.SetDefaultFontFaceName("DefaultAnsiFontName",0);
            }

        }


    }

    /**
     * 查询本地存储字体，并注册到Kit中
     */
    private void RegisterFonts() {
        // Registers each file in the font directory that has a dot in its name and whose name
        // contains neither "json" nor "xml", under its upper-cased name without extension;
        // "kaiti.ttf" is registered as "KAITI".
        if (fontFiles == null) return;
        for (File file : fontFiles) {
            if(file.exists() && file.isFile() && file.getName().contains(".") && !file.getName().contains("json") && !file.getName().contains("xml")) {    //只处理带后缀名的字体文件
                String registerName = file.getName().toUpperCase();              //字体名
                String fontFilePath = file.getPath();
                registerName = registerName.substring(0, registerName.lastIndexOf("."));         //注册时去掉后缀名
                registerFontIntoKit(registerName,fontFilePath);
            }
        }
    }

    /**
     * 注册电子书所用字体
     */
    private HashSet<String> checkNativeFontFile(int fontLevel) {            //查看目前印前引擎所需字体是否匹配本地的字体文件
        // Works out which of the structure document's fonts should be downloaded. It de-duplicates
        // the font list, drops names containing the excluded built-in font string, returns an
        // empty set when font.json has no entries, and finally keeps only names listed there. With
        // fontLevel -1 and local files present, fonts whose local .ttf name and MD5 match a
        // font.json entry are dropped. Example: the book uses A, B and C, A.ttf matches, font.json
        // lists A and B; the result is {B}.
        ArrayList<String> fontInBook;            //书中所用字体名称集合
        HashSet<String> fontSet = new HashSet<String>();
        if(mDocWrapper == null || mDocWrapper.GetStructureDoc() == null){
            return fontSet;
        }
        fontInBook = mDocWrapper.GetStructureDoc().GetFontList();
        // A set removes duplicate names before the nested loops below.
        HashSet<String> hSet = new HashSet<>(fontInBook);                                             //去重，减少循环次数
        for(String str:hSet){
            if(str.contains("方正兰亭刊黑")) continue;  //系统默认字体，不需要
            else fontSet.add(str);
        }
        // fontInBook is reused as the working list of candidate names.
        fontInBook.clear();
        fontInBook.addAll(fontSet);
        try {
            JSONArray fontArray =  getFontListFromFile();                                                 //获取文件中的字体列表Json串
            if(fontArray == null || fontArray.length() <= 0) return  new HashSet<String>();
            if(-1 == fontLevel){                                                 //若是最初检测 ，则剔除重复的字体
                //1.从字体文件列表中 剔除本地已有下载的
                if(fontFiles.length > 0) {
                    fontSet.clear();
                    fontSet.addAll(fontInBook);                                    //将书中所用的字体名称添加到set集合中
                    Log.d("书中所需字体111", "size==" + fontSet.size());
                    for(String fontName:fontInBook){
                        for (File file : fontFiles) {
                            String fontFileName = file.getName();
                            if(file.isFile() && fontFileName.contains(".")) {    //只处理带后缀名的文件
                                String suffix = fontFileName.substring(fontFileName.lastIndexOf("."));

                                if(".ttf".equalsIgnoreCase(suffix)) {
                                    fontFileName = fontFileName.substring(0,fontFileName.lastIndexOf(".") );             //去掉后缀名进行字体名比较
                                    if (fontName.equalsIgnoreCase(fontFileName)) {
                                        //1.通过字体名判断后，进一步通过MD5值进行校验。是否为同名异字体
                                        String filePathMD5 = AndroidUtil.getMD5(file);
                                        for(int i=0;i<fontArray.length();i++){
                                            String str = fontArray.getJSONObject(i).getString("name");
                                            if(fontName.equalsIgnoreCase(str)){
                                                str = fontArray.getJSONObject(i).getString("md5");
                                                if(str.equalsIgnoreCase(filePathMD5)){
                                                    fontSet.remove(fontName);
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    }
                }
                Log.d("去掉本地已有字体后需要的字体222","size=="+fontSet.size()+"-----"+fontSet.toString());

                fontInBook.clear();
                fontInBook.addAll(fontSet);                              //将需要下载的字体名称单独集合到一起
            }
            //印前引擎需要的字体（去掉本地已有的字体文件后）只保留json文件列表中存在的字体
            fontSet.clear();
            for(String fontName:fontInBook){
                for(int i=0;i<fontArray.length();i++){
                    String str = fontArray.getJSONObject(i).getString("name");
                    if(fontName.equalsIgnoreCase(str)){
                        fontSet.add(fontName);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("checkNativeFontFile: ", e.toString());
            return new HashSet<String>();
        }
        Log.d("需要下载字体333","size=="+fontSet.size()+"-----"+fontSet.toString());
        return fontSet;
    }



    private void checkFontSetFile()    {
        // Creates an empty set_fonts.xml in Tools.sdcardFontPath when it is missing, resetting
        // ReaderSettingsFontActivity.fontsList to an empty list and writing it through
        // PullFontService; an existing file is left alone.
        String sdcardFontPath = Tools.sdcardFontPath;
        String fileName =  sdcardFontPath + "set_fonts.xml";
        File file = new File(fileName);
        if(file.exists()) return;
        else {
            try {
                ReaderSettingsFontActivity.fontsList = new ArrayList<>();                       //初始化下载列表
                FileOutputStream outStream = new FileOutputStream(file);

                OutputStreamWriter outWriter = new OutputStreamWriter(outStream, "UTF-8");
                BufferedWriter write = new BufferedWriter(outWriter);
                PullFontService.writeXML(ReaderSettingsFontActivity.fontsList , write);
                write.flush();
                write.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    private JSONArray getFontListFromFile()  {
        // Reads font.json from the font directory in chunks of up to 10 MB into a string and
        // returns its "fonts" array. It returns null when the file is missing or cannot be read or
        // parsed, and the stream is closed in every case.
        File file = new File(fontFilePath,"font.json");                         //读取json文件
        if(!file.exists() || !file.isFile()) return  null;      //判断文件是否存在
        BufferedInputStream instream = null;
        JSONArray fontsArray = null;
        try {
            int pointer;
            byte[] data_buffer = new byte[10*1024*1024];
            String content = "";
            instream = new BufferedInputStream(new FileInputStream(file));//得到字节输入流
            while ((pointer = instream.read(data_buffer)) > 0){
                content += new String(data_buffer, 0, pointer);
            }

            JSONObject jsonObject = new JSONObject(content);
            fontsArray = jsonObject.getJSONArray("fonts");
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            try {
                if(instream != null)
                    instream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return fontsArray;
    }

    @Override
    public void downloadFont() {
        // Collects the font.json entries whose names are in the still-needed set, compared
        // ignoring case, and queues each one with DownloadStatusManager with this handler passed
        // along; set_fonts.xml is created first when missing.
        HashSet<String> arrayList = checkNativeFontFile(-1);
        JSONObject fontDetails;
        JSONArray downloadList = new JSONArray();           //保存Json格式的字体包信息
        checkFontSetFile();
        JSONArray fontList = getFontListFromFile();  //获取文件中的字体列表Json串
        try {
            for(String str:arrayList) {
               // A missing font.json gives a loop bound of 0, so nothing is queued.
               for(int i =0 ; i < (fontList != null?fontList.length():0);i++){
                    String itemName = fontList.getJSONObject(i).getString("name");
                    if(str.equalsIgnoreCase(itemName)){
                        downloadList.put(fontList.getJSONObject(i));
                    }
                }
            }

            for(int i=0;i<downloadList.length();i++){
                fontDetails = downloadList.getJSONObject(i);
                DownloadStatusManager downloadStatusManager = DownloadStatusManager.getInstance(getReaderViewActivity(), null);
                downloadStatusManager.addTask(fontDetails,this);
            }
        } catch (Exception e) {
            Log.e("downloadFont: ",e.toString() );
            e.printStackTrace();
        }
    }

    // 将字体注册到印前引擎
    public boolean registerFontIntoKit(String fontName,String filePath){
        // Returns false without calling the kit when the wrapper, path or name is missing.
        if(mFileWrapper == null) return false;
        if(filePath == null || filePath.length() == 0 ) return false;
        if(fontName == null || fontName.length() == 0)  return false;

        return !mFileWrapper.RegisterFontFaceName(fontName,filePath);
    }

    @Override
    public CEBXPageView createPageView()
    {
        // Creates a page view for the current mode at the measured page size: a fixed view on a
        // black background, or a reflow view with the configured margins.
        int width = mPageViewSize.width;
        int height = mPageViewSize.height;

        if (isFixedType())
        {
            CEBXPageView pageView = createFixedPageView4Volume(null, width, height);

            pageView.setBackgroundColor(Color.BLACK);
            return pageView;
        }
        else
        {
            CEBXPageView pageView = createReflowPageView4Volume(null, width, height);

            setViewMargin(pageView);
            return pageView;
        }
    }

    public boolean switchTurnPageAnimation()
    {
        // When the page-turn animation setting changed and a page is showing, it tears down all
        // views and rebuilds the layout. An open searcher then re-attaches to the new page view,
        // the flag is cleared and true is returned; otherwise false lets normal settings
        // processing run.
        if (SettingsInfo.getInstance().isTurnPageAnimationChanged())
        {
            getReaderViewActivity().destorymZoomTouchResponser();
            if (mPageDatas != null && getPageViewShowing() != null)
            {
            	//将当前页面资源销毁，并重新根据新的动画效果重现制作布局控件
                destoryAllData();
                initLayout();
                if (mFixedSearcher != null && mFixedSearcher.isShowing())
                {
                    mFixedSearcher.onConfigChanged(getReaderViewActivity(), getPageViewShowing());
                }
                if (mReflowSearcher != null && mReflowSearcher.isShowing())
                {
                    mPageDatas.clearTasks();
                    mReflowSearcher.onConfigChanged(getReaderViewActivity(), getPageViewShowing());
                }
                SettingsInfo.getInstance().setTurnPageAnimationChanged(false);
                return true;
            }
        }
        return false;
    }

    private void destoryViews(ViewGroup view) {
        // Empties the container and hides it.
        view.removeAllViews();
        view.setVisibility(View.GONE);
    }

    private void destoryAllData()
    {
        // Clears both the volume container and the ViewPager, stopping page-data tasks for each
        // and detaching page data and content layouts from the activity; mPageDatas itself is
        // recycled later by initLayout.
        if (mVolumeContent != null)
        {
            destoryViews(mVolumeContent);
            if (mPageDatas != null)
            {
                mPageDatas.stopTasks();
            }
            getReaderViewActivity().setmPageDatas(null);
        }
        if (mViewPager != null)
        {
            mViewPager.recyleData();
            destoryViews(mViewPager);
            if (mPageDatas != null)
            {
                mPageDatas.stopTasks();
            }
            getReaderViewActivity().setmPageDatas(null);
        }
        getReaderViewActivity().setCurrentContentLayout(null);
        getReaderViewActivity().setNextContentLayout(null);
    }

    @Override
    public PageDatasDeal getPageDatas()
    {
        return mPageDatas;
    }

    /**
     * Page turning goes through mPageDatas; these overrides only return false or null.
     */
    @Deprecated
    @Override
    public boolean doPrevPage(){
        return false;
    }

    @Deprecated
    @Override
    public boolean doNextPage(){
        return false;
    }

    @Deprecated
    @Override
    public PageView getCurrentPageView(){
        return null;
    }

    @Deprecated
    @Override
    public PageView getNextPageView(){
        return null;
    }

    @Override
    public void setTopTurnPageTips() {
            // Updates the fixed indicator and starts the floating page tip.
            setFixedTopPercent(true,false);
            setFixedTopTurnPageTips(false);
    }

    public void onDestoryWrapper() {

        // Releases kernel resources once the kit was initialised. A DRM-protected document closes
        // through KernelCalls.closeDoc; otherwise the document and file are closed through
        // mFileWrapper and mOpenOK is cleared, and the wrapper is destroyed in both cases.
        if (!mInitCEBXKit)
        {
            return;
        }

        if (mOpenOK && mDocWrapper != null) {

            if (mDRMAssistant != null && mDRMAssistant.isDRMProtected()) {
                KernelCalls.closeDoc(mDRMAssistant);
            }
            else {
                mFileWrapper.CloseDoc(mDocWrapper);
                mFileWrapper.Close();
                mOpenOK = false;
            }

        }

        ReaderLog.t("CEBX", "Destroy", "call");

        mFileWrapper.Destroy();

        ReaderLog.t("CEBX", "Destroy", "return");

    }

    @Override
    public boolean isVideoTouchEvent(MotionEvent event) {

        // Holds the fixed render lock for the whole check. In fixed mode, CEBXVideoPlayerHandler
        // first locates video data at the logical touch point; then the page's video graphic refs
        // are scanned, and the first whose client rectangle contains the touch starts
        // ReadingVideoAtv with the video path. Reflow mode returns false.
        synchronized (FixedTypePageView4Animation.RENDER_LOCK) {
            if (isFixedType()) {
                CEBXVideoPlayerHandler cebxVideoPlayerHandler = new CEBXVideoPlayerHandler(getContext());
                CEBXFixedView4Animation cebxFixedView4Animation = (CEBXFixedView4Animation) getPageViewShowing();
                // Video lookup uses the wrapper held by the showing view, not the field.
                CEBXDocWrapper showingDocWrapper = cebxFixedView4Animation.getDocWrapper();
                int pageNo = cebxFixedView4Animation.getCurPageNo();
                Point point = new Point((int) event.getX(), (int) event.getY());
                FloatPoint floatPoint = cebxFixedView4Animation.clientToLogic(point);
                boolean isVideoExist = cebxVideoPlayerHandler.getVideoData(floatPoint, showingDocWrapper, pageNo);
                // 判断是否是video文件
                if (isVideoExist) {
                    CEBXPageWrapper curPage = showingDocWrapper.GetPage(pageNo);
                    if (curPage == null)
                        return false;
                    CEBXGraphicRefWrapper.XEK_UNIT_TYPE objType = CEBXGraphicRefWrapper.XEK_UNIT_TYPE.XEK_UNIT_TYPE_VIDEO;
                    CEBXGraphicRefEnumeratorWrapper cebxGraphicRefEnumeratorWrapper = curPage.getPageGraphicRefEnumerator(objType);
                    while (cebxGraphicRefEnumeratorWrapper.MoveNext()) {
                        CEBXGraphicRefWrapper cebxGraphicRefWrapper = cebxGraphicRefEnumeratorWrapper.current();
                        CommonRect commonRect = new CommonRect();
                        cebxGraphicRefWrapper.GetBoundary(commonRect);
                        Rect rect = cebxFixedView4Animation.logicToClient(commonRect);
                        if (rect.contains((int) event.getX(), (int) event.getY())) {
                            String videoPath = cebxVideoPlayerHandler.getVideoDataFilePath();
                            // A hit on a video area is consumed even when its file path is empty
                            // or the file is missing.
                            if (videoPath == null || videoPath.equals("") || !FileUtil.isFileExist(videoPath)) {
                                return true;
                            }
                            // Permissions are changed before the video screen is started with the
                            // path in its extras.
                            chmod(ALL_USER_CONTROL, videoPath);
                            Intent videoIntent = new Intent(Intent.ACTION_VIEW);
                            videoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            videoIntent.setDataAndType(Uri.parse(videoPath), "application/vnd.android.package-archive");
                            videoIntent.setClass(getReaderViewActivity(), ReadingVideoAtv.class);
                            Bundle dataInfo = new Bundle();
                            dataInfo.putString("videoPath", videoPath);
                            videoIntent.putExtras(dataInfo);
                            getReaderViewActivity().startActivity(videoIntent);
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }

    public static void chmod(String permission, String path) {
        // Runs chmod as an external process with the permission and the path as separate
        // arguments; the process is not waited for and an IOException is only printed.
        try {
            // 以参数数组执行，避免路径被拆分成多个参数
            String[] command = new String[] {"chmod", permission, path};
            Runtime runtime = Runtime.getRuntime();
            runtime.exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void doSecurityOpenDoc(String pwd)
    {
        // Retries the open with a password on a new task; because isSecurityLocal is set,
        // doInBackground takes the openSecurityDoc branch.
        OpenCEBXFileTask task = new OpenCEBXFileTask();
        task.setPwd(pwd);
        task.execute();
    }

    @Override
    public String getReadingProgress(CxFlowRenderResult result)
    {
        // Maps the render result's start flow position to a fixed page, or uses the showing page
        // when there is no structure document, and formats it as a percent of the page count: page
        // 90 of 360 gives 25.00%. The end and begin flags force 100.00 and 0.00.
        CEBXStructureDocWrapper flowWrapper = mDocWrapper.GetStructureDoc();
        long curPage;
        if (flowWrapper != null)
        {
            CxFixedPosition fixedpos = new CxFixedPosition();
            flowWrapper.GetFixedPosition(result.posstart, fixedpos);
            curPage = fixedpos.pagenum;
        }
        else
        {
            curPage = getPageViewShowing().getCurPage();
        }
        DecimalFormat decFormat = new DecimalFormat("0.00");
        String formatPercent = decFormat.format(curPage * 100f / mDocWrapper.GetPageCount());
        if (result.docend)
        {
            formatPercent = "100.00";
        }
        else if (result.docbegin)
        {
            formatPercent = "0.00";
        }
        return formatPercent + "%";
    }

    @Override
    public String getChapterName(CxFlowRenderResult result)
    {
        // Maps the render result's start position to a fixed page in the same way and returns that
        // page's chapter title, or null when none is found.
        CEBXStructureDocWrapper flowWrapper = mDocWrapper.GetStructureDoc();
        long curPage;
        if (flowWrapper != null)
        {
            CxFixedPosition fixedpos = new CxFixedPosition();
            flowWrapper.GetFixedPosition(result.posstart, fixedpos);
            curPage = fixedpos.pagenum;
        }
        else
        {
            curPage = getPageViewShowing().getCurPage();
        }
        return getChapter((int) curPage);
    }

    /**
     * 在非UI线程打开文档
     */
    private class OpenCEBXFileTask extends AsyncTask<String, Void, Integer>
    {

        /**
         * Empty until doSecurityOpenDoc supplies the user's password.
         */
        private String pwd = "";

        public void setPwd(String pwd) {
            this.pwd = pwd;
        }

        @Override
        protected void onPreExecute()
        {
            /** 显示正在打开文档提示信息 */
            mProgressDialog = new ProgressDialog(getReaderViewActivity());
            // Shows a non-cancelable progress dialog while the document opens.
            mProgressDialog.setIcon(android.R.drawable.ic_popup_sync);
            mProgressDialog.setMessage(getReaderViewActivity().getString(R.string.prompt_open_book));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params)
        {
            // The password retry uses the wrapper left open by the first attempt; the first
            // attempt goes through openDoc.
            if(isSecurityLocal){
                if (!openSecurityDoc(pwd)) {
                    return OPEN_SECURITY_DOC_FAILED;
                }
            }
            else {
                if(! openDoc()) {
                    return OPEN_DOC_FAILED;
                }
            }

            // Must run before initCEBXReaderData, whose correctHistoryRecord and settings steps
            // read the history record installed here.
            initHistoryRecord();


            // 等待阅读数据的保存结束
            waitReadingDataSaving();
            // 读取CEBX阅读器相关数据
            if (!initCEBXReaderData())
            {
                return OPEN_DOC_FAILED;
            }

            // Loads the reading data that onDestroy saves with saveToFile.
            DataAccessor.getInstance().loadFromFile(mDocWrapper);

            memoryPrepared();
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            super.onPostExecute(result);
            // OPEN_DOC_FAILED with isSecurityLocal set means a password-locked file, so the
            // password prompt replaces the error toast and the activity stays open.
            if (result == OPEN_DOC_FAILED)
            {
                mProgressDialog.dismiss();
                // 如果为密文档问题（无ID或无密钥），则弹出输入密码对话框
                if (isSecurityLocal) {
                    onSecurityOpenDoc();
                    return;
                }

                // Code 2711 is left by the DRM branch when there is no voucher file or no DRM
                // handle, and gets its own message.
                if (mLastErrorCode == 2711) {
                    Toast.makeText(getReaderViewActivity(), R.string.error_openDRMfile, Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(getReaderViewActivity(), R.string.error_openfile, Toast.LENGTH_LONG).show();
                }

                setResultAndFinish();
            }
            else if(result == OPEN_SECURITY_DOC_FAILED)
            {
                String errorInfo = getReaderViewActivity().getResources().getString(R.string.pwd_error);
                Toast.makeText(getReaderViewActivity(), errorInfo, Toast.LENGTH_LONG).show();
                mProgressDialog.dismiss();
                getReaderViewActivity().finish();
            }
            else
            {
                final int pageNum = mDocWrapper.GetPageCount();
                // A document that reports no pages is treated as a failed open.
                if (pageNum <= 0)
                {
                    mProgressDialog.dismiss();
                    Toast.makeText(getReaderViewActivity(), R.string.error_openfile, Toast.LENGTH_LONG).show();
                    setResultAndFinish();
                    return;
                }

                // Inflates the mode's layout, then builds the views; initLayout relies on
                // mViewLayout and the content view set here.
                initParentLayout();
                initLayout();
                if (myHandler == null) {
                    myHandler = new MyHandler(getReaderViewActivity());
                }
                // Posts the font check to MyHandler, which runs after the layout is on screen.
                myHandler.sendEmptyMessage(0);
            }
        }

        private void setResultAndFinish() {

            int resultCode;
            // Error codes above 1000 become the result code, anything else 2500; a missing DRM
            // voucher leaves 2711, which is passed through unchanged.
            if (mLastErrorCode > 1000) {
                resultCode = mLastErrorCode;
            }
            else {
                resultCode = 2500;
            }

            final ReadingViewActivity readerViewActivity = getReaderViewActivity();
            if (readerViewActivity == null ) {
                return;
            }

            readerViewActivity.setResult(resultCode);
            readerViewActivity.finish();
        }
    }
}
