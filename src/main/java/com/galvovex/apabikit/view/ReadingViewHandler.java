/*
 * Abstract base for a document reader's view controller. It stores directory, identity and file
 * fields set through the init* and setter methods. Touch events go through touch and zoom
 * responders that are created on first use. The chapter catalog is built either synchronously or
 * in an AsyncTask, and the page layout is torn down and rebuilt when the configuration changes.
 * The catalog, its flattened list and the page data are static, so every instance shares them.
 * Subclasses supply opening, layout, search, paging and font settings, while many public methods
 * are defaults that do nothing or return false, null or empty values.
 */
package com.galvovex.apabikit.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galvovex.apabikit.def.BaseData;
import com.galvovex.apabikit.def.CatalogCallback;
import com.galvovex.apabikit.def.CatalogData;
import com.galvovex.apabikit.def.DividePageUpdater;
import com.galvovex.apabi.domain.doc.info.FileHistoryInfo;
import com.galvovex.apabikit.def.Note;
import com.galvovex.apabikit.def.PositionData;
import com.galvovex.apabikit.def.SearchCallback;
import com.galvovex.apabikit.def.SelectionCallback;
import com.galvovex.apabikit.docengine.CatalogEngine;
import com.galvovex.apabikit.domain.BookmarkRecord;
import com.galvovex.apabikit.domain.doc.cebx.DataAccessor;
import com.galvovex.apabikit.domain.doc.txt.callback.TXTCatalogCallbackHandler;
import com.galvovex.apabikit.domain.settings.SettingsBaseInfo;
import com.galvovex.apabikit.domain.settings.SettingsInfo;
import com.galvovex.apabikit.readingdatacmndef.ReadingDataType;
import com.galvovex.apabikit.util.FileUtil;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.render.PageDatasDeal;
import com.galvovex.apabikit.view.touchprocessing.MultiPointTouchResponser;
import com.galvovex.apabikit.view.touchprocessing.PageViewZoomOperator;
import com.galvovex.apabikit.view.touchprocessing.TouchResponser;
import com.galvovex.apabikit.view.touchprocessing.ZoomTouchResponser;
import com.galvovex.apabikit.view.viewpage.ViewPagerScroll;
import com.galvovex.cebxkit.CxFlowRenderResult;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class ReadingViewHandler implements IMotionEventReceiver, CatalogManager {

	/**
	 * Set through setDividePageUIUpdater; this class only stores it for subclasses to use.
	 */
	protected DividePageUpdater dividePageUiUpdater;

	private SelectionCallback selectionCallBack;

	public Context getReaderContext() {
		return context;
	}

	public void setReaderContext(Context context) {
		this.context = context;
	}

	// ================================= variables
	private Context context;
	

	private String resDir;// resource dir
	private String workingDir;// working dir
	private String drmWorkingDir;
	protected String filePath;

	private String author;
	private String title;
	private String voucherPath;
	private String drdPath;
	private String deviceId;

	/**
	 * Compared as a character with the first character of Build.VERSION.RELEASE in
	 * checkIsLowVersion4.
	 */
	private char DIVIDEVERSION = '4';

	/**
	 * Set by startCatalogTask(CatalogCallback) and reset to null in onPostExecute;
	 * cancleCatalogTask does nothing while it is null.
	 */
	private CatalogTask catalogTask;

	/**
	 * Static, so a catalog built by any instance is seen by all; each catalog build replaces it
	 * and onDestoryWrapper nulls it.
	 */
	private static CatalogData catalogData;
	/**
	 * Depth-first flattened copy of catalogData filled by extractCatalogInfo; getChapterTitle
	 * searches only this list.
	 */
	private static ArrayList<CatalogInfo> catalogInfo;

	protected boolean isLowVersion4;// 是否是Androidd版本低于4.0
	protected boolean isSecurityLocal;// 是否是安全加密
	protected int statebarHeight;
	protected ViewPagerScroll mViewPager;
	/**
	 * Static and shared by all instances; onDestroy and destoryAllData set it to null, and
	 * relayout paths check it for null first.
	 */
	protected static PageDatasDeal mPageDatas;
	protected FileHistoryInfo historyRecord;// 文件阅读历史记录类
	protected SearchCallback searchCallback;
	// 手势监听对象
	private ReadingViewGestureListener mGestureListener = null;
	private TouchResponser mTouchResponser = null;
	private ZoomTouchResponser mZoomTouchResponser = null;
	protected ViewGroup viewLayout;

	/**
	 * Set to true when a touch hides the visible search panel, and back to false on the next
	 * ACTION_UP in onTouchEvent.
	 */
	private boolean isSearching = false;

	// =============================================
	public void init(String resDir, String workingDir, String drmWorkingDir) {
		this.resDir = resDir; // resource dir
		this.workingDir = workingDir; // working dir
		this.drmWorkingDir = drmWorkingDir;
	}

	public void initDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void initAuthor(String author) {
		this.author = author;
	}

	public void initVoucherFilePath(String vp) {
		voucherPath = vp;
	}

	public void initDrdPath(String drdPath) {
		this.drdPath = drdPath;
	}

	public String getDrdPath() {
		return this.drdPath;
	}

	protected String getVoucherPath() {
		return voucherPath;
	}

	protected String getResDir() {
		return resDir;
	}

	protected String getWorkingDir() {
		return workingDir;
	}

	protected String getDRMWorkingDir() {
		return drmWorkingDir;
	}

	protected String getDeviceId() {
		return deviceId;
	}

	protected String getAuthor() {
		return author;
	}

	public CatalogData getCatalog() {
		return catalogData;
	}

	public void setSelectionCallBack(SelectionCallback callback) {
		this.selectionCallBack = callback;
	}

	public SelectionCallback getSelectionCallBack() {
		return selectionCallBack;
	}

	// -------------------------------------
	/*------------custom operation----------*/

	@Override
	public void startCatalogTask() {
		// Builds the catalog on the calling thread; a null engine leaves the previous static
		// catalog untouched.
		CatalogEngine engine = createCatalogEngine();
		if (engine == null) {
			return;
		}

		catalogData = engine.getCatalog();
		catalogInfo = new ArrayList<CatalogInfo>();
		extractCatalogInfo(catalogData, catalogInfo);
	}

	/**
	 * Only marks the running task and, when a callback was given, calls the
	 * cancleTxtCatalogCallBack hook; the isCancling check makes repeated calls return early.
	 */
	@Override
	public void cancleCatalogTask()   {
		if (catalogTask == null) {
			return;
		}

		if (catalogTask.isCancling == true) {
			return;
		}
		catalogTask.cancleTask();
	}

	@Override
	public void startCatalogTask(CatalogCallback catalogCB) {
		// The task is created first because its handler, made in initHandler, is passed to the
		// engine so that the engine's messages reach the callback; with a null callback that
		// handler is null.
		catalogTask = new CatalogTask();
		catalogTask.initHandler(catalogCB);

		CatalogEngine engine = createCatalogEngine(catalogTask.getHandler());
		if (engine == null) {
			return;
		}

		// The engine is only stored here; doInBackground calls getCatalog off the UI thread and
		// onPostExecute publishes the result.
		catalogTask.init(engine);

		catalogTask.execute();
	}

	protected abstract CatalogEngine createCatalogEngine(Handler handler);

	protected abstract CatalogEngine createCatalogEngine();

	public void initialize(ViewGroup viewLayout) {
		this.viewLayout = viewLayout;
	}

	public void onDestroy() {
		// Clears the static page data, which affects every instance.
		mPageDatas = null;
	}

	// -------------------------------------
	public void showSearch(boolean visible) {
		if (searchCallback == null) {
			return;
		}
		searchCallback.showSearch(visible);
	}

	public boolean isSearchShowing() {
		if (searchCallback == null) {
			return false;
		}
		return searchCallback.isSearchShowing();
	}

	public boolean flipScreen(int direction, boolean bTurn) {
		return false;
	}

	public MovableState checkMovable(int direction, int offset) {
		return MovableState.E_UNSUPPORTEDOPERATION;
	}

	public boolean movePage(int direction, int offset) {
		return false;
	}

	public boolean shouldMovePageOnTouch() {
		return false;
	}

	public boolean isGotoPageState() {
		PageView pageView = getPageViewShowing();
		if (pageView == null) {
			return false;
		}

		if (pageView.getGotoPageState()) {
			return true;
		}
		return false;
	}

	public void setLineGap(float lineGap) {
	}

	public void setParaSpacing(float lineGap) {
	}

	public void setBlankLineStrategy(int blankLineStrategy) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	// -------------------------------------

	@Override
	public boolean onDownClick(Point pt) {
		return false;
	}

	public boolean onDoubleTap(Point point) {
		// Shows a toast and returns false, so the tap is not reported as handled.
		Toast.makeText(getReaderContext(), "double click", Toast.LENGTH_LONG)
				.show();
		return false;
	}

	@Override
	public void onLongPress(Point point) {

	}

	@Override
	public boolean isWaitingMoveEvent() {
		return false;
	}

	@Override
	public boolean haveUnfinishedOperation() {
		return false;
	}

	public abstract void clearTextSelector();

	@Override
	public void unSelectContent() {
	}

	@Override
	public void onMove(Point point) {
	}

	public abstract boolean isTextSelectionSupported();

	@Override
	public abstract boolean onMotionUp(MotionEvent event);

	// -------------------------------------//
	public PageViewZoomOperator createZoomOperator() {
		return null;
	}

	public abstract boolean closeSearch();

	public abstract boolean startSearchInBook(String key);

	public abstract boolean searchPrevious();

	public abstract boolean searchNext();

	public abstract long getPageCount();

	public abstract String getFileTitle();

	public abstract String getCurSelectedText();

	public abstract BookmarkRecord createBookMarkInfo();

	public boolean haveAnnotations() {
		return false;
	}

	public boolean getBoundingBoxOfActivatedAnnotation(Rect bounds) {
		return false;
	}

	public boolean getBoundingBoxOfInvolved(Rect rect) {
		return false;
	}

	public int getTypeOfActivatedAnnotation() {
		return ReadingDataType.NULL_OBJECT;
	}

	public void setColorOfActivatedAnnotation(int color) {
	}

	public void cancelActivatedStateOfAnnotation() {
	}

	// -------------------------------------
	public String getCaptionForShowing() {
		// The title is cached after the first lookup; while getFileTitle returns null, it is asked
		// again on each call.
		if (title == null) {
			title = getFileTitle();
		}
		// Falls back to the file name taken from filePath and caches it in title; with no title
		// and no path the result is an empty string.
		if (title == null || title.length() == 0) {
			if (filePath == null || filePath.length() == 0) {
				return "";
			}
			title = FileUtil.getFileNameByPath(filePath);
			return getZippedNameForShowing(title);
		}
		return getZippedNameForShowing(title);
	}

	protected String getZippedNameForShowing(String name) {
		return getZippedNameForShowing(name, "...");
	}

	protected static String getZippedNameForShowing(final String name,
			final String susp) {
		final int length = name.length();
		// getBytes uses the platform default charset, and more bytes than chars means multibyte
		// characters, which are cut at a lower limit. For example, 15 such characters give the
		// first 5 + "..." + the last 5, 13 chars in all, and 30 ASCII characters give 11 + "..." +
		// 11, 25 chars in all.
		final int lengthOfBytes = name.getBytes().length;
		if (lengthOfBytes > length) {
			if (length > 12) {
				return name.substring(0, 5) + susp
						+ name.substring(length - 5);
			}
			return name;
		}

		if (length > 24) {
			return name.substring(0, 11) + susp + name.substring(length - 11);
		}
		return name;
	}

	public abstract void loadFromFile();

	public boolean waitReadingDataSaving() {
		// Polls DataAccessor every 100 ms with no time limit; returns true once it reports its
		// work done, or false as soon as a sleep is interrupted.
		while (true != DataAccessor.getInstance().isWorkDone()) {
			try {
				ReaderLog.t("OpenCEBXTask", "waiting",
						"wait for work done.");
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	public abstract int getLastErrorCode();

	public abstract boolean isLayoutReady();

	public abstract boolean openSecurityDoc(String FilePath);

	public abstract boolean openDoc();

	public abstract boolean initReaderData();

	public abstract boolean isBookOpenedSuccessfully();

	// -------------------------------------

	/**
	 * create animation view
	 */
	public PageView creatPageView() {
		return null;
	}

	/**
	 * get previous page view
	 */
	public PageView getPrePageView(PageView curpv, PageView p) {
		return null;
	}

	/**
	 * get next page view
	 */
	public PageView getNextPageView(PageView curpv, PageView p) {
		return null;
	}

	/**
	 * draw pageview
	 */
	public void drawPageView(PageView pv) {
	}

	/**
	 * re-lays out the view when page data is showing; always returns false
	 */
	public boolean switchTurnPageAnimation() {
		// Relays out only when page data and a showing page view both exist; the return value is
		// false either way.
		if (mPageDatas != null && getPageViewShowing() != null) {
			reInitLayout();
		}
		return false;
	}

	public static PageDatasDeal getPageDatas() {
		return mPageDatas;
	}

	public View getAnimationView() {
		return mPageDatas.getAnimationView();
	}

	public void setTopTurnPageTips() {

	}

	// --------------------------
	// ver4.0 以下不支持的功能
	protected Boolean checkIsLowVersion4(Context mContext) {
		// True only when TelephonyManager gives no device id and the release has a single-digit
		// major version below '4'. For example, "2.3" with a null id gives true, while "10" gives
		// false because its second character is a digit.
		Boolean isLower4 = false;
		TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		String device_Id = tm.getDeviceId();
		String version = Build.VERSION.RELEASE;
		if (device_Id == null && version.charAt(0) < DIVIDEVERSION
				&& (version.length() == 1 || !Character.isDigit(version.charAt(1)))) {
			isLower4 = true;
		}
		return isLower4;
	}

	protected int getBarHeight(Context ctx) {
		int top = 0;
		Class<?> c;
		try {
			// Reads the status_bar_height resource id from an internal dimen class by reflection,
			// then resolves it to pixels; any exception is printed and 0 is returned.
			c = Class.forName("com.android.internal.R$dimen");
			Object o = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(o).toString());
			top = ctx.getResources().getDimensionPixelSize(x);

		} catch (Exception e1) {
			e1.printStackTrace();

		}

		return top;
	}

	// -------------------------------------
	public void onDestoryWrapper() {
		// Clears the static catalog shared with every instance; getChapterTitle returns "" until a
		// new catalog is built.
		catalogData = null;
		catalogInfo = null;
	}
	// -------------------------------------

	public boolean isVideoTouchEvent(MotionEvent event){
		return false;
	}

	/*------------custom operation----------*/
	protected void onSecurityOpenDoc() {
	}

	protected void doCancleSecurityOpenDoc() {
	}

	// -------------------------------------

	protected void cancleTxtCatalogCallBack() {
	}

	protected void cleanTxtCallbackHandler() {
	}

	public abstract void refreshView();

	public abstract void updateSetting();

	public abstract void updateTheme();

	public void dividePage(boolean arg) {
	}

	public void cancleDividePage(){
		
	}
	
	public void setDividePageUIUpdater(DividePageUpdater uiUpdater) {
		dividePageUiUpdater = uiUpdater;
	}

	public int getCurPageNo() {
		// Requires getPageViewShowing to be non-null; the long page number is narrowed to int.
		return (int) getPageViewShowing().getCurPage();
	}

	public float getPercent() {
		return 0f;
	}

	public String getReadingProgress(CxFlowRenderResult mCxFlowRenderResult) {

		return "";
	}

	public String getBookName() {
		return getCaptionForShowing();
	}

	public String getChapterName(CxFlowRenderResult mCxFlowRenderResult) {

		return "";
	}
	
	public void setSearching(boolean isSearching) {
		this.isSearching = isSearching;
	}
	
	public boolean isSearching() {
		return isSearching;
	}

	public abstract boolean onConfigChangeSearch();

	public boolean checkAdgustBrightnessable() {
		return SettingsInfo.getInstance().getCommonSettings().getSlideEvent()
				.getSlideVertical() == SettingsBaseInfo.SLIDE_VERTICAL_ADGUST_BRIGHTNESS;
	}

	// --------------

	public abstract PageView getPageViewShowing();

	public abstract void setFontSize(double scale);

	public abstract void setFontSize();

	public abstract void setLineGap();

	public abstract void setParaSpacing();

	public abstract void setBlankLineStrategy();

	/**
	 * 等待
	 */
	protected void memoryPrepared() {
		// Waits at most 5000 ms of counted sleeps for PageDatasDeal.isStoped, polling every 100
		// ms; an interrupted sleep is printed and does not count toward the timeout.
		int timeout = 5 * 1000;
		int elapsed = 0;
		while (!PageDatasDeal.isStoped) {
			try {
				Thread.sleep(100);
				elapsed += 100;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (elapsed >= timeout) {
				break;
			}
		}
	}
	
	public abstract void saveHistory(boolean flag);
	
	public ProgressDialog mProgressDialog;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setHistoryRecord(FileHistoryInfo historyRecord) {
		this.historyRecord = historyRecord;
	}

	public FileHistoryInfo getHistoryRecord() {
		return historyRecord;
	}

	protected boolean isLandscapeOriented() {

		return false;
	}

	public void setViewLayout(LinearLayout viewLayout) {
		this.viewLayout = viewLayout;

	}

	public ViewGroup getViewLayout() {
		return viewLayout;
	}

	public abstract boolean doNextPage();

	public abstract boolean doPrevPage();

	public boolean hasReflowInfo(){
		return false;
	}

	public boolean isFixedType(){
		return false;
	}

	public void setSearchCallback(SearchCallback cb) {
		searchCallback = cb;
	}

	public boolean securityLocal(){
		return isSecurityLocal;
	}

	public void switchThemeBackground() {
		// Fixed-layout documents keep their background; the others take the theme from the common
		// settings.
		if(this.isFixedType()){
			return;
		}
		mPageDatas.setViewBackground(SettingsInfo.getInstance().getCommonSettings().getTheme());
	}

	public void switchThemeBackground(int theme) {
		if(this.isFixedType()){
			return;
		}
		mPageDatas.setViewBackground(theme);
	}

	public void onZoomOut(){
		mPageDatas.onZoomOut();
	}

	public void onZoomIn(){
		mPageDatas.onZoomIn();
	}

	public void switchFlow(){

	}

	public void showContenBox(){

	}

	public boolean createAnnotationsInfo(Bundle bundle){
		return false;
	}

	public String getChapterTitle(PositionData position) {
		// Returns "" until a catalog and its flattened list exist.
		if(position == null || catalogData == null || catalogInfo == null){
			return "";
		}

		// The index is mapped through getCorrectIndex once, and the flag is stored in the caller's
		// PositionData, so passing the same object again does not map it twice.
		if(!position.indexIsFixedIndex){
			position.indexIsFixedIndex = true;
			position.index = getCorrectIndex(position.index);
		}

		CatalogInfo info = findChapterTitle(position.index, catalogInfo);
		if(info == null){
			return "";
		}else{
			return info.getTitle();
		}
	}

	protected int getCorrectIndex(int index){
		return index;
	}

	/**
	 * Walks the flattened list from its end and returns the last entry, in list order, whose
	 * position index is <= index, skipping null entries and positions. For example, with indices
	 * 0, 10 and 25, index 12 yields the entry at 10, and an index below all of them yields null.
	 */
	private CatalogInfo findChapterTitle(int index, ArrayList<CatalogInfo> catalogInfo) {
		CatalogInfo info = null;
		for (int i = catalogInfo.size()-1; i >= 0; i--) {
			CatalogInfo e = catalogInfo.get(i);
			if (e == null) {
				continue;
			}
			if (e.getPosition() == null) {
				continue;
			}
			if (e.getPosition().index > index) {
				continue;
			} else if (e.getPosition().index <= index) {
				info = e;
				break;
			}
		}

		return info;
	}

	public Note createNote() {
		return null;
	}

	public void gotoPage(int destPageNo){
		mPageDatas.gotoPage(destPageNo);
	}

	public void gotoPage(PositionData position){
		mPageDatas.gotoPage(position.index);
	}

	public void gotoPage(BaseData position){

	}

	public void gotoPage(BookmarkRecord position){
		mPageDatas.gotoPage(position.getIndex());
	}

	public void deleteNote(Note note){

	}

	public void updateNote(Note note){

	}

	public void storeAsDeleteline(){

	}

	public void storeAsHighlight(){

	}

	public void storeAsUnderline(){

	}

	public void deleteAnnotation(){

	}

	public void selectAll(){

	}

	public HashMap<Integer, ArrayList<BaseData>> getReadingData(int maxContentLength){
		return null;
	}

	public boolean videoClose(){
		return false;
	}

	public boolean getIsAnnotation(){
		return false;
	}

	public void onConfigurationChanged(Configuration newConfig) {
		// Resets the gesture listener's screen partition state, then rebuilds the layout only if
		// page data and a showing page view exist.
		if(mGestureListener != null){
			mGestureListener.resetHasPartitionScreen();
		}

		if (mPageDatas != null && getPageViewShowing() != null) {
			reInitLayout();
		}
	}

	protected void reInitLayout() {
		// The order matters: old pager views and page tasks are released before initLayout builds
		// new ones, and onConfigChangeSearch runs last so that search state is applied to the new
		// layout.
		destoryAllData();
		initLayout();
		onConfigChangeSearch();
	}

	private void destoryAllData() {
		if (mViewPager != null) {
			mViewPager.recyleData();
			destoryViews(mViewPager);
		}
		if (mPageDatas != null) {
			// Page data tasks are stopped before the shared static reference is dropped.
			mPageDatas.stopTasks();
			mPageDatas = null;
		}
	}

	private void destoryViews(ViewGroup view) {
		view.removeAllViews();
		view.setVisibility(View.GONE);
	}

	public abstract void initLayout();

	public boolean onTouchEvent(MotionEvent event) {

		// While the search panel shows, a touch only hides it and sets searching; returning false
		// keeps the event away from the responders.
		if (isSearchShowing()) {
				setSearching(true);
				showSearch(false);
				return false;
		}

		// ACTION_UP is a static constant read through the instance; it ends the searching state
		// set above.
		if (event.ACTION_UP == event.getAction()) {
			setSearching(false);
		}

		// The responders are created on the first touch; the touch responder is recreated whenever
		// the current one reports it is not ready, while the gesture listener is kept.
		createAndInitTouchResponser();
		createZoomTouchResponser();
		// Each event reaches both responders in this order, and the method then returns true.
		mTouchResponser.onTouchEvent(event);
		mZoomTouchResponser.onTouchEvent(event);
		return true;
	}

	private void createAndInitTouchResponser() {
		if (mTouchResponser != null && mTouchResponser.isReady()) {
			return;
		}

		createGestureFacilities();
		mTouchResponser = new MultiPointTouchResponser(mGestureListener, this);
		
		if (mZoomTouchResponser == null) {
			mZoomTouchResponser = new ZoomTouchResponser();
		}
	}

	private void createZoomTouchResponser() {
		if (mZoomTouchResponser != null) {
			return;
		}

		mZoomTouchResponser = new ZoomTouchResponser();
	}

	private void createGestureFacilities() {
		if (mGestureListener != null) {
			return;
		}

		mGestureListener = new ReadingViewGestureListener();
		mGestureListener.setGestureResponser(this);
	}

	/**
	 * Runs engine.getCatalog on a background thread, relays the engine's progress messages to the
	 * CatalogCallback through a Handler, and publishes the result into the static catalog fields
	 * on the UI thread.
	 */
	private class CatalogTask extends AsyncTask<Void, Integer, Void> {

		/**
		 * Last percentage reported; an update is forwarded only when the whole percent changes.
		 */
		private int lastPercent = 0;
		private boolean isCancling;
		private CatalogCallback catalogCB;
		private Handler handler;
		private CatalogEngine engine;
		private CatalogData data;

		public CatalogTask() {
		}

		public void initHandler(CatalogCallback callBack) {
			catalogCB = callBack;
			if (catalogCB == null) {
				return;
			}
			// The no-argument Handler binds to the Looper of the thread calling initHandler, so
			// the callback methods run on that thread.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg == null) {
						return;
					}
					switch (msg.what) {
					case TXTCatalogCallbackHandler.CATALOG_UPDATE:
						Bundle bundle = msg.getData();
						long current = bundle.getLong("current");
						long total = bundle.getLong("total");
						// Whole percent from the long counts, then scaled to a fraction: 250 of
						// 1000 gives 25 and onUpdate(0.25), and a later message still at 25
						// percent is dropped.
						int curPercent = (int) ((current * 100) / total);
						if (catalogCB != null && curPercent != lastPercent) {
							lastPercent = curPercent;
							catalogCB.onUpdate(curPercent * 0.01f);
						}
						break;
					case TXTCatalogCallbackHandler.CATALOG_BEGIN:
						if (catalogCB != null)
							catalogCB.onCatalogStart();
						break;
					case TXTCatalogCallbackHandler.CATALOG_END:
						if (catalogCB != null)
							catalogCB.onCatalogEnd();
						break;
					default:
						break;
					}
				}
			};
		}

		public void init(CatalogEngine engine) {
			this.engine = engine;
		}

		public Handler getHandler() {
			return handler;
		}

		@Override
		protected Void doInBackground(Void... params) {
			data = engine.getCatalog();

			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(Void result) {
			// The static catalog and flattened list are replaced before the callback sees the
			// result, so chapter lookups made inside the callback use the new catalog.
			catalogData = data;
			catalogInfo = new ArrayList<CatalogInfo>();
			extractCatalogInfo(data, catalogInfo);
			if (catalogCB != null) {
				catalogCB.onCatalogResult(data);
				cleanTxtCallbackHandler();
			}
			super.onPostExecute(result);
			isCancling = false;
			// Clearing this marks that no build is pending and makes cancleCatalogTask return
			// early.
			catalogTask = null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		private void cancleTask() {
			// Marks the task as cancelling; the cancleTxtCatalogCallBack hook is called only when
			// a callback exists.
			isCancling = true;
			if(catalogCB != null){
				cancleTxtCatalogCallBack();
			}
		}
	};

	/**
	 * Flattens the tree depth-first in pre-order, adding each child before its own descendants;
	 * the node passed in is not added. For example, a root with children A (holding A1 and A2) and
	 * B yields A, A1, A2, B.
	 */
	private void extractCatalogInfo(CatalogData catalogData,
			ArrayList<CatalogInfo> info) {
		if (catalogData == null || info == null) {
			return;
		}

		if (!catalogData.hasChildren()) {
			return;
		}

		for (CatalogData eData : catalogData.getChildren()) {
			if (eData == null) {
				continue;
			}

			CatalogInfo eInfo = new CatalogInfo();
			eInfo.set(eData.getPosition());
			eInfo.set(eData.getTitle());
			info.add(eInfo);

			if (!eData.hasChildren()) {
				continue;
			}

			extractCatalogInfo(eData, info);
		}

	}

	/**
	 * Results of checkMovable; the base class always reports E_UNSUPPORTEDOPERATION.
	 */
	public enum MovableState {
		E_OK, E_CANNOTMOVEUPWARD, E_CANNOTMOVEDOWNWARD, E_CANNOTMOVELEFTWARD, E_CANNOTMOVERIGHTWARD, E_UNSUPPORTEDOPERATION
	}
}
