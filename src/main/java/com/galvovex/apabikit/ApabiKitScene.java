package com.galvovex.apabikit;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.galvovex.apabikit.def.APABIKIT_CROPS_TYPE;
import com.galvovex.apabikit.def.APABIKIT_DOC_OPEN_RETURN;
import com.galvovex.apabikit.def.APABIKIT_DOC_STRATEGY;
import com.galvovex.apabikit.def.APABIKIT_DOC_TYPE;
import com.galvovex.apabikit.def.ApabiKitAnnotationInfo;
import com.galvovex.apabikit.def.ApabiKitCropsInfo;
import com.galvovex.apabikit.def.ApabiKitPageInfo;
import com.galvovex.apabikit.def.ApabiKitPositionInfo;
import com.galvovex.apabikit.def.ApabiKitRect;
import com.galvovex.apabikit.def.BaseData;
import com.galvovex.apabikit.def.CatalogCallback;
import com.galvovex.apabikit.def.CatalogData;
import com.galvovex.apabikit.def.DeleteLine;
import com.galvovex.apabikit.def.DividePageUpdater;
import com.galvovex.apabi.domain.doc.info.FileHistoryInfo;
import com.galvovex.apabikit.def.Highlight;
import com.galvovex.apabikit.def.Note;
import com.galvovex.apabikit.def.PositionData;
import com.galvovex.apabikit.def.SearchCallback;
import com.galvovex.apabikit.def.SelectionCallback;
import com.galvovex.apabikit.def.UnderLine;
import com.galvovex.apabikit.domain.BookmarkRecord;
import com.galvovex.apabikit.wrap.Scene;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Thin wrapper over the engine Scene. Every call forwards to it while it exists. After destroy()
 * clears it, every call returns a neutral value instead of reaching the engine: false, null, 0,
 * -1, true for isStoped, or UNINITIALIZE for the open calls.
 */
public class ApabiKitScene {
	/** 引擎呈现场景对象*/
	private Scene scene = null;
	private APABIKIT_DOC_TYPE docType = null;
	
	/** 静态方法：创建ApabiKitScene的对象实例
	 * @param context			—[in] 宿主应用的环境上下文对象
	 * @param parentView 		—[in] 要依附的父容器视图对象
	 * @param engineType 		—[in] 此ApabiKitScene所支持的引擎类型
	 */
	public static ApabiKitScene create(Context context, ViewGroup parentView, APABIKIT_DOC_TYPE engineType)
	{
		// Scene.create may return null, in which case no wrapper is built, so callers must check
		// the result for null before use.
		Scene scene = Scene.create( context, parentView, engineType);
		return scene==null? null: new ApabiKitScene( scene, engineType);
	}
	
	/** 静态方法：销毁指定的ApabiKitScene对象实例
	 * @param scene		—[in] 要销毁的ApabiKitScene对象实例
	 * 
	 * @rem 应用程序在销毁了某个ApabiKitScene对象后，同时应将其对该对象的所有引用
	 * 		都设置为null，以便垃圾回收。
	 */
	public static void destroy(ApabiKitScene scene)
	{
		// The argument must not be null, or this throws a NullPointerException. Callers should
		// also drop their own references afterwards, since the wrapper can't be revived.
		scene.destroy();
	}
	
	/* 私有构造。
	 */
	private ApabiKitScene(Scene scene, APABIKIT_DOC_TYPE engineType)
	{
		this.scene = scene;
		// The type given at creation is kept for the wrapper's whole life. updateSetting always
		// passes this one, even when open() was called with a different engineType.
		this.docType = engineType;
	}
	
	/**
	 * 以指定的应用客户凭证或试读验证码，打开指定文档资源；
	 * Open the specified document with the given customer's certificates, if specified, or trial code.
	 *
	 * @param filepath	-[in] 欲打开的文档资源的资源ID或本地文件路径 The resource ID or local file path to be opened.
	 * @param certificate		-[in] 客户凭证或通用试读密钥 The customer's credentials or general trial code.
	 * @param engineType		-[in] 文档类型 The document type.
	 */
	public APABIKIT_DOC_OPEN_RETURN open(String filepath, String certificate, APABIKIT_DOC_TYPE engineType)
	{
		if( this.scene==null) return APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_UNINITIALIZE;
		
		// engineType here is passed straight to the engine and does not change this.docType.
		return this.scene.open(filepath, certificate, engineType);
	}
	
	/**
	 * 以指定的加密密钥打开本地文档资源；
	 * Open the specified document resources in the local file system with the given secret key.
	 *
	 * @param filepath	-[in] 欲打开的文档资源的本地文件路径 The local file path of the document to be opened.
	 * @param secretKey	-[in] 通用加密密钥 The secret key.
	 * @param engineType		-[in] 文档类型 The document type.
	 */
	public APABIKIT_DOC_OPEN_RETURN openSecurity(String filepath, String secretKey, APABIKIT_DOC_TYPE engineType)
	{
		if( this.scene==null) return APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_UNINITIALIZE;
		
		return this.scene.openSecurity(filepath, secretKey, engineType);
	}
	
	/**
	 * 设置屏幕触屏响应处理的选择回调对象。
	 * 
	 * Set the selection callback to the ApabiKitScene.
	 */
	public boolean setSelectionCallBack(SelectionCallback callback)
	{
		if( this.scene==null) return false;

		return this.scene.setSelectionCallBack(callback);
	}
	
	/**
	 * 等待数据保存。
	 */
	public boolean waitReadingDataSaving()
	{
		if( this.scene==null) return false;
		
		return this.scene.waitReadingDataSaving();
	}
	
	/**
	 * 初始化并加载当前页面。
	 */
	public boolean initAndRefreshView()
	{
		if( this.scene==null) return false;
		
		return this.scene.initAndRefreshView();
	}
	
	/**
	 * 切换翻页动画效果。
	 */
	public boolean switchTurnPageAnimation()
	{
		if( this.scene==null) return false;
		// Any result of the engine call is not passed on, so true only means a scene was present.
		// The same holds for every method below that forwards a call and then returns true.
		this.scene.switchTurnPageAnimation();
		return true;
	}
	
	/**
	 * The Android sdk callback while the configuration changed.
	 */
	public void onConfigurationChanged(Configuration newConfig)
	{
		if( this.scene==null) return;
		this.scene.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Obtain the layout strategy of the current document.
	 */
	public APABIKIT_DOC_STRATEGY isFixedType() {
		// Returns null, not a strategy value, when there is no scene, so callers must handle null.
		if( this.scene==null) return null;
		return this.scene.isFixedType();
	}
	
	/**
	 * Set the historical records of the current document in the view.<br>
	 * 在视图中：设置当前文档的历史记录信息。
	 * 
	 * @param historyInfo the historical records 文档历史记录；
	 * @return the operation result 操作结果；
	 */
	public boolean setHistoryRecord( FileHistoryInfo historyInfo ) {
		if( this.scene==null) return false;
		return this.scene.setHistoryRecord( historyInfo);
	}
	
	/**
	 * Obtain the historical viewing records of the current document.<br>
	 * 获取当前文档的历史记录信息。
	 * @return the historical viewing records of the document 文档的历史浏览记录；
	 */
	public FileHistoryInfo getHistoryRecord() {
		if( this.scene==null) return null;
		return this.scene.getHistoryRecord();
	}
	
	public int getViewDegree()
	{
		// 0 when there is no scene.
		if( this.scene==null) return 0;
		return this.scene.getViewDegree();
	}
	
	/**
	 * 判定界面是否已经停止拖动，即达到边界后停止；
	 * 
	 * Decide weather the slide event had come to limitation.
	 * @return if slide event is stopped, return true, or false.
	 */
	public boolean isStoped()
	{
		// With no scene this reports true, so callers treat a destroyed view as stopped rather
		// than still sliding.
		if( this.scene==null) return true;
		return this.scene.isStoped();
	}
	
	/**
	 * 电量发生变化时，刷新电量显示。
	 * 
	 * Update my views when battery state is changed.
	 */
	public boolean onBatChanged(float batPercent)
	{
		if( this.scene==null) return false;
		return this.scene.onBatChanged(batPercent);
	}
	
	/**
	 * 日期或时间发生变化时，刷新日期时间显示。
	 * 
	 * Update my views when time is changed.
	 */
	public boolean onTimeChanged()
	{
		if( this.scene==null) return false;
		return this.scene.onTimeChanged();
	}
	
	/**
	 * Update my views for new size.
	 */
	public boolean refreshView()
	{
		if( this.scene==null) return false;
		return this.scene.refreshView();
	}
	
	/**
	 * Update and make the user's settings work.<br>
	 * 更新并使指定的用户设置生效。
	 * @param setting 用户设置参数；
	 */
	public boolean updateSetting( ApabiKitSettings setting)
	{
		if( this.scene==null) return false;
		// Uses the creation-time docType, not the type passed to the last open() call.
		return this.scene.updateSetting( setting, this.docType);
	}
	
	/**
	 * Go to the specified position in the document.<br>
	 * 转到文档的指定位置。
	 * 
	 * @param position 要转到的位置；
	 */
	public boolean gotoPage( PositionData position)
	{
		if( this.scene==null) return false;
		return this.scene.gotoPage( position);
	}
	
	/**
	 * 将视图向指定方向翻屏；
	 * Turn the view in the given direction.
	 */
	public boolean flipScreen( int direction , boolean prevPageIfSideReached)
	{
		if( this.scene==null) return false;
		return this.scene.flipScreen( direction, prevPageIfSideReached);
	}
	
	/**
	 * 指定的文档是否含有流式化信息；
	 * Check weather the document has reflow information.
	 * 
	 * @return true for yes, false for no.
	 */
	public boolean hasReflowInfo()
	{
		if( this.scene==null) return false;
		return this.scene.hasReflowInfo();
	}
	
	public boolean setDividePageUIUpdater(DividePageUpdater divide)
	{
		if( this.scene==null) return false;
		return this.scene.setDividePageUIUpdater( divide);
	}
	
	/*对当前视图所在章节分页，已经在进行了分页的，不再重复分页，
		除非bDividePage为true
		流式分页耗时操作
		*/
	public boolean dividePage(boolean bDividePage)
	{
		if( this.scene==null) return false;
		return this.scene.dividePage( bDividePage);
	}
	
	public String getChapterTitle(PositionData position)
	{
		if( this.scene==null) return null;
		return this.scene.getChapterTitle(position);
	}
	
	public boolean switchFlow() {
		if( this.scene==null) return false;
		return this.scene.switchFlow();
	}
	
	public boolean onZoomOut()
	{
		if( this.scene==null) return false;
		return this.scene.onZoomOut();
	}

	public boolean onZoomIn()
	{
		if( this.scene==null) return false;
		return this.scene.onZoomIn();
	}

	public boolean showContenBox()
	{
		if( this.scene==null) return false;
		return this.scene.showContenBox();
	}

	public HashMap<Integer, ArrayList<BaseData>> getReadingData(int maxContentLength)
	{
		// maxContentLength goes to the engine unchanged. Null means no scene, so callers must not
		// assume a map.
		if( this.scene==null) return null;
		return this.scene.getReadingData( maxContentLength);
	}
	
	public BookmarkRecord createBookMarkInfo()
	{
		if( this.scene==null) return null;
		return this.scene.createBookMarkInfo();
	}
	
	public CatalogData getCatalog()
	{
		if( this.scene==null) return null;
		return this.scene.getCatalog();
	}
	
	public boolean cancleDividePage()
	{
	    if( this.scene==null) return false;
	    
	    // true only means a scene was present; whether a divide was actually running is not
	    // reported.
	    this.scene.cancleDividePage();
	    return true;
	}	
	
	public String getCurSelectedText()
	{
		if( this.scene==null) return null;
		return this.scene.getCurSelectedText();
	}
	
    public boolean setColorOfActivatedAnnotation(int color)
    {
		if( this.scene==null) return false;
		
		this.scene.setColorOfActivatedAnnotation( color);
		return true;
    }	
    
	public boolean storeAsDeleteline() {
		if( this.scene==null) return false;
		this.scene.storeAsDeleteline();
		return true;
	}

	public boolean storeAsHighlight() {
		if( this.scene==null) return false;
		this.scene.storeAsHighlight();
		return true;
	}

	public boolean storeAsUnderline() {
		if( this.scene==null) return false;
		this.scene.storeAsUnderline();
		return true;
	}
	
	public boolean deleteAnnotation() {
		if( this.scene==null) return false;
		this.scene.deleteAnnotation();
		return true;
	}
	
	public boolean selectAll() {
		if( this.scene==null) return false;
		this.scene.selectAll();
		return true;
	}
	
	public Note createNote() {
		if( this.scene==null) return null;
		return this.scene.createNote();
	}
	
	public boolean deleteNote( Note note) {
		if( this.scene==null) return false;
		this.scene.deleteNote(note);
		return true;
	}
	
	public boolean updateNote( Note note) {
		if( this.scene==null) return false;
		this.scene.updateNote(note);
		return true;
	}	
	
	public boolean startCatalogTask(CatalogCallback catalogCB) {
		if( this.scene==null) return false;
		// true only means the task was handed to a present scene, not that the catalog finished.
		this.scene.startCatalogTask(catalogCB);
		return true;
	}
	
	public boolean startCatalogTask() {
		if( this.scene==null) return false;
		this.scene.startCatalogTask();
		return true;
	}
	
	public boolean cancleCatalogTask() {
		if( this.scene==null) return false;
		this.scene.cancleCatalogTask();
		return true;
	}
	
	public void deleteAllHighlights() {
		// Returns nothing, so a call with no scene can't be told apart from a successful one.
		if( this.scene==null) return;
		this.scene.deleteAllHighlights();
	}
	
	public void deleteAllDeletelines() {
		if( this.scene==null) return;
		this.scene.deleteAllDeletelines();
	}
	
	public void deleteAllUnderlines() {
		if( this.scene==null) return;
		this.scene.deleteAllUnderlines();
	}
	
	public void deleteAllNotes() {
		if( this.scene==null) return;
		this.scene.deleteAllNotes();
	}
	
	public boolean deleteDeleteLine( DeleteLine deleteline) {
		if( this.scene==null) return false;
		return this.scene.deleteDeleteLine( deleteline);
	}
	
	public boolean deleteUnderLine( UnderLine underline) {
		if( this.scene==null) return false;
		return this.scene.deleteUnderLine( underline);
	}
	
	public boolean deleteHighlight( Highlight highlight) {
		if( this.scene==null) return false;
		return this.scene.deleteHighlight( highlight);
	}
	
	public int getPageCount() {
		if( this.scene==null) return 0;
		return this.scene.getPageCount();
	}
	
	public boolean gotoPage( BaseData baseData) {
		if( this.scene==null) return false;
		// Any outcome of the jump is not passed on, unlike gotoPage(PositionData), which returns
		// the engine result.
		this.scene.gotoPage( baseData);
		return true;
	}
	
	public boolean gotoPage( BookmarkRecord bookmarkRecord) {
		if( this.scene==null) return false;
		this.scene.gotoPage( bookmarkRecord);
		return true;
	}
	
	public int getCurPageNo() {
		if( this.scene==null) return 0;
		return this.scene.getCurPageNo();
	}
	
	public String getCaptionForShowing() {
		if( this.scene==null) return null;
		return this.scene.getCaptionForShowing();
	}
	
	public float getPercent() {
		// 0f when there is no scene, the same value returned while positioned at the start.
		if( this.scene==null) return 0f;
		return this.scene.getPercent();
	}
	
	public boolean setVolumeViewMenuShowed(boolean isShowed) {
		if( this.scene==null) return false;
		this.scene.setVolumeViewMenuShowed( isShowed);
		return true;
	}
	
	public int getTypeOfActivatedAnnotation() {
		// -1 stands for no scene here.
		if( this.scene==null) return -1;
		return this.scene.getTypeOfActivatedAnnotation();
	}
	
	public String getFileTitle() {
		if( this.scene==null) return null;
		return this.scene.getFileTitle();
	}
	
	public boolean updateTheme() {
		if( this.scene==null) return false;
		return this.scene.updateTheme();
	}
	
	/**
	 * The background Setter
	 * @param color background color
	 */
	public boolean switchThemeBackground( int color) {
		if( this.scene==null) return false;
		return this.scene.switchThemeBackground( color);
	}
	
	/**
	 * Unlike the private destroy(), this keeps the scene reference. Later calls still forward to
	 * the engine, so it does not move the wrapper to its no-scene state.
	 */
	public boolean onDestroy() {
		if( this.scene==null) return false;
		return this.scene.onDestroy();
	}
	
	public boolean initReaderData() {
		if( this.scene==null) return false;
		return this.scene.initReaderData();
	}
	
	public boolean loadFromFile() {
		if( this.scene==null) return false;
		this.scene.loadFromFile();
		return true;
	}
	
	/**
	 * Set the search callback
	 * @param callback callback
	 * @return true if success
	 */
	public boolean setSearchCallback(SearchCallback callback) {
		// A null callback is rejected here and never reaches the engine, so a callback can't be
		// cleared through this method.
		if( this.scene==null || callback==null) return false;
		return this.scene.setSearchCallback(callback);
	}
	
	/**
	 * Start the searching for the specified key
	 * @param key key
	 * @return true if success
	 */
	public boolean startSearchInBook(String key) {
		// A null or empty key returns false without contacting the engine. true only means the
		// search was started, not that anything matched.
		if( this.scene==null || key==null || key.length()==0) return false;
		
		this.scene.startSearchInBook(key);
		
		return true;
	}
	
	/**
	 * The method for go to the previous match point of the matching process during search
	 * @return true if there is the previous match point
	 */
	public boolean searchPrevious() {
		if( this.scene==null) return  false;
		return this.scene.searchPrevious();
	}
	
	/**
	 * The method for go to the next match point of the matching process during search
	 * @return true if there is the next match point
	 */
	public boolean searchNext() {
		if( this.scene==null) return false;
		return this.scene.searchNext();
	}
	
	/**
	 * The method for exit the searching
	 */
	public boolean closeSearch() {
		if( this.scene==null) return false;
		
		return this.scene.closeSearch();
	}
	
	/**
	 * 关闭当前的文档。
	 */
	public void close()
	{
		if( this.scene==null) return;
		
		// The scene is kept after closing, so the same wrapper can still be used with open(). Only
		// the static destroy() releases it.
		this.scene.close();
	}
	
	/**
	 * 设置当前ApabiKit应用实例的代理
	 */
	public void setApabiKitDelegate(ApabiKitSceneDelegate delegate)
	{
		// A null delegate or a missing scene is ignored silently, and the caller gets no
		// indication.
		if(this.scene==null || delegate==null) return;
		this.scene.setApabiKitDelegate( delegate);
	}
	
	public View getApabiKitView(){return null;}
	
	public void setApabiKitViewFrame(ApabiKitRect rect){}
	public void gotoPosition(ApabiKitPositionInfo positionInfo){}
	public void highlightPosition(ApabiKitPositionInfo positionInfo){}
	public float getPercent(ApabiKitPositionInfo positionInfo){return 0f;}
	public void getPosfromPercent(float percent,ApabiKitPositionInfo positionInfo){}
	public byte[] getExtentionData(){return null;}
	public void saveExtentionData(byte[] data){}
	public boolean canSwitchStrategy(){return false;}
	public void switchStrategy(){}
	public APABIKIT_DOC_STRATEGY getDocStrategy(){return APABIKIT_DOC_STRATEGY.DOC_REFLOW;}
	public  void setDocStrategy(APABIKIT_DOC_STRATEGY strategy){}
	public void setCropsInfo(ApabiKitCropsInfo info){}
	public Bitmap getPageImage(int pageNo,ApabiKitRect rect){return null;}
	public ApabiKitRect getPageRect(int pageNo,APABIKIT_CROPS_TYPE type){return null;}
	public void searchingFor(ApabiKitPositionInfo positionInfo){}
	public void stopSearching(){}
	public void startGenerateCatalog(){}
	public void cancelGenerateCatalog(){}
	public void getPosfromPagesInfo(ApabiKitPageInfo page,ApabiKitPositionInfo positionInfo){}
	public void startProcessPagesBreak(){}
	public void cancleProcessPagesBreak(){}
	public void getAnnotationfromPage(int pageNo, ApabiKitAnnotationInfo annotationInfo){}
	public void getBookMarks(ApabiKitAnnotationInfo annotationInfo){}
	public void editingBookMarkOldTitle(String title,int index){}
	public void deleteBookMark(int index){}
	
	//interact;
	public void	setAnnotationEnabled(boolean isEnabled){}
	public void	setSelectionEnabled (boolean isEnabled){}
	public void setCopyEnabled(boolean isEnabled){}
	public void	setSharedEnabled(boolean isEnabled){}
	public void	setSearchingEnabled(boolean isEnabled){}
	public void	setDoubleTapZoomInEnabled(boolean isEnabled){}
	
	public void getCurrentPosition(ApabiKitPositionInfo positionInfo){}
	public void updateView(){}
	public void	updateViewWithoutDrawing(){}
	public void copyTextMenuItem(){}
	public void	selectAllTextItem(){}
	public void	noteMenuItem(){}
	public void backMainMenuItem(){}
	public	void highlightMenuItem(){}
	public void	crosslineMenuItem(){}
	public void	underlineMenuItem(){}
	public String getSelectText(){return null;}
	public void	annMenuItem(){}
	public View	getAnnotationsView(){return null;}
	public void	addBookMark(){}

	public boolean videoClose() {
		if( this.scene==null) return false;
		return this.scene.videoClose();
	}
	
	/* 销毁当前的ApabiKitScene对象。
	 * 
	 * 应用程序在销毁了某个ApabiKitScene对象后，同时应将其对该对象的所有引用
	 * 都设置为null，以便垃圾回收。
	 */
	private void destroy()
	{
		// Checking for null first makes destroy idempotent. The engine is destroyed before the
		// reference is cleared, and once cleared every public method takes its no-scene path.
		if( this.scene==null) return;
		
		this.scene.destroy();
		
		// From here on this wrapper can't be reopened, because create() is the only way to get a
		// new Scene.
		this.scene = null;
	}

	public boolean getIsAnnotation() {
		if( this.scene==null) return false;
		return this.scene.getIsAnnotation();
	}

	public void clearTextSelector() {
		if( this.scene==null) return ;
		this.scene.clearTextSelector();
	}	

}
