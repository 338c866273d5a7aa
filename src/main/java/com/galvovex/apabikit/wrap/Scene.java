/*
 * Wraps one format-specific ReadingViewHandler behind a single reading facade for text, PDF, EPUB
 * and CEBX documents. The static create method picks the handler from the document type, hands it
 * the Kit's directories, context and device id, attaches it to the parent view group and only then
 * builds the Scene. Most instance methods check the handler for null and forward to it, answering
 * false, null, 0 or -1 when it is absent, so after destroy() clears the handler they become
 * harmless no-ops. Bulk annotation deletion goes straight to the DataAccessor singleton, and
 * settings and screen-light state come from the SettingsInfo singleton, so those calls do not
 * depend on the handler at all. The expected order is create, then open or openSecurity, then the
 * view, navigation and annotation calls, then destroy.
 */
package com.galvovex.apabikit.wrap;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.galvovex.apabikit.ApabiKitSceneDelegate;
import com.galvovex.apabikit.ApabiKitSettings;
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
import com.galvovex.apabikit.domain.doc.cebx.DataAccessor;
import com.galvovex.apabikit.domain.settings.SettingsInfo;
import com.galvovex.apabikit.view.ReadingViewHandler;
import com.galvovex.apabikit.view.cebx.CEBXReadingViewHandler;
import com.galvovex.apabikit.view.epub.EPUBReadingViewHandler;
import com.galvovex.apabikit.view.pdf.PDFReadingViewHandler;
import com.galvovex.apabikit.view.txt.TXTReadingViewHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class Scene {
	/**
	 * The single handler this scene drives: set once by the private constructor, cleared only by
	 * destroy(), and null-checked by every forwarding method before use.
	 */
	private ReadingViewHandler readingHandler;

	/**
	 * Returns null instead of a scene in three cases: the Kit singleton is not initialized,
	 * context or parent is null, or the type has no handler. Because switching on an enum
	 * dereferences it, a null eDocType throws NullPointerException here rather than returning
	 * null.
	 */
	public static Scene create(Context context, ViewGroup parent,
			APABIKIT_DOC_TYPE eDocType) {

		if (!Kit.getInstance().isInitialize())
			return null;

		if (context == null || parent == null)
			return null;

		ReadingViewHandler handler = null;
		switch (eDocType) {
		case APABIKIT_DOC_TYPE_TXT:
			handler = new TXTReadingViewHandler();
			break;
		case APABIKIT_DOC_TYPE_PDF:
			handler = new PDFReadingViewHandler();
			break;
		case APABIKIT_DOC_TYPE_EPUB:
			handler = new EPUBReadingViewHandler();
			break;
		case APABIKIT_DOC_TYPE_CEBX:
			handler = new CEBXReadingViewHandler();
			break;
		// Unlisted document types get no scene, so a caller must always check the result of create
		// for null.
		default:
			return null;
		}

		// The handler receives the app root, working and DRM working directories first, then the
		// context, the drd info directory and the device id; initialize(parent) runs last, after
		// all of these have been handed over.
		handler.init(Kit.getInstance().getAppRootDir(), Kit
				.getInstance().getWorkingDir(), Kit.getInstance()
				.getDrmWorkingDir());
		handler.setReaderContext(context);
		handler.initDrdPath(Kit.getInstance().getDrdInfoDir());
		handler.initDeviceId(Kit.getInstance().getDeviceId());
		handler.initialize(parent);
		// The constructor is private, so create is the only way to obtain a Scene and every scene
		// starts with a fully initialized handler.
		return new Scene(handler);
	}

	public void close() {

	}
	
	public void destroy(Scene reader) {
		reader.destroy();
	}

	private Scene(ReadingViewHandler handler) {
		readingHandler = handler;
	}

	/**
	 * Sets the document path and the rights (voucher) file, then tries openDoc. When that fails,
	 * securityLocal() separates a security-protected document (SECURITY) from an ordinary failure
	 * (FAILED). UNINITIALIZE is returned only when the handler has been cleared by destroy().
	 */
	public APABIKIT_DOC_OPEN_RETURN open(String filePath, String rightsFilePath,
			APABIKIT_DOC_TYPE eDocType) {

		if (readingHandler == null)
			return APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_UNINITIALIZE;

		readingHandler.setFilePath(filePath);
		readingHandler.initVoucherFilePath(rightsFilePath);
		if (readingHandler.openDoc()) {
			return APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_SUCCESSFUL;
		} else if (readingHandler.securityLocal()) {
			return APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_SECURITY;
		} else {
			return APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_FAILED;
		}
	}

	/**
	 * Sets only the file path, not a rights file, and passes the password to openSecurityDoc; the
	 * result is SUCCESSFUL or FAILED, never SECURITY.
	 */
	public APABIKIT_DOC_OPEN_RETURN openSecurity(String filePath, String password, APABIKIT_DOC_TYPE eDocType){
		if (readingHandler == null)
			return APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_UNINITIALIZE;

		readingHandler.setFilePath(filePath);
		if(readingHandler.openSecurityDoc(password)){
			return APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_SUCCESSFUL;
		}else{
			return APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_FAILED;
		}
	}
	
	
	public boolean setSelectionCallBack(SelectionCallback callback) {
		if (readingHandler == null)
			return false;
		readingHandler.setSelectionCallBack(callback);
		return true;
	}
	
	/**
	 * Unlike most forwarding methods this returns the handler's own answer, so false can mean
	 * either "no handler" or a false result from the handler.
	 */
	public boolean waitReadingDataSaving() {

		if (readingHandler == null)
			return false;
		return readingHandler.waitReadingDataSaving();
	}

	public boolean initAndRefreshView() {
		if (readingHandler == null)
			return false;
		readingHandler.initLayout();
		return true;
	}

	public boolean switchTurnPageAnimation() {

		if (readingHandler == null)
			return false;
		readingHandler.switchTurnPageAnimation();
		return true;
	}

	public void onConfigurationChanged(Configuration newConfig) {
		if (readingHandler == null)
			return;
		readingHandler.onConfigurationChanged(newConfig);
	}

	/**
	 * Translates the handler's boolean into the strategy enum: true gives DOC_FIXED, false gives
	 * DOC_REFLOW, and a missing handler gives null, so callers must null-check.
	 */
	public APABIKIT_DOC_STRATEGY isFixedType() {

		if (readingHandler == null)
			return null;

		// 是否是固定格式
		boolean fixType = readingHandler.isFixedType();
		if (fixType)
			return APABIKIT_DOC_STRATEGY.DOC_FIXED;
		else
			return APABIKIT_DOC_STRATEGY.DOC_REFLOW;
	}

	/**
	 * A null history record is rejected with false before it reaches the handler.
	 */
	public boolean setHistoryRecord(FileHistoryInfo histroy) {

		if (readingHandler == null || histroy == null)
			return false;

		readingHandler.setHistoryRecord(histroy);
		return true;
	}

	/**
	 * Calls saveHistory(true) before reading, so the returned record comes from a save made at
	 * call time rather than an older stored one.
	 */
	public FileHistoryInfo getHistoryRecord() {
		if (readingHandler == null)
			return null;

		readingHandler.saveHistory(true);
		return readingHandler.getHistoryRecord();
	}

	/**
	 * Reads the static page data shared through ReadingViewHandler, not state owned by this
	 * scene's handler; with no handler the scene reports itself as stopped.
	 */
	public boolean isStoped() {
		if (readingHandler == null)
			return true;
		return ReadingViewHandler.getPageDatas().isStoped;
	}

	/**
	 * The battery level is written into the shared page data before any check, so it is stored
	 * even when this scene has no handler and false is returned; only the onBatChanged
	 * notification depends on the handler.
	 */
	public boolean onBatChanged(float bat) {
		ReadingViewHandler.getPageDatas().batPercent = bat;
		if (readingHandler == null
				|| ReadingViewHandler.getPageDatas() == null)
			return false;

		readingHandler.getPageDatas().onBatChanged(bat);
		return true;
	}

	/**
	 * Forwards a clock tick to the page data so it can refresh; false when there is no handler.
	 */
	public boolean onTimeChanged() {
		if (readingHandler == null
				|| ReadingViewHandler.getPageDatas() == null)
			return false;

		readingHandler.getPageDatas().onTimeChanged();
		return true;
	}

	public boolean refreshView() {
		if (readingHandler == null)
			return false;
		readingHandler.refreshView();
		return true;
	}

	/**
	 * The settings singleton is updated first because handler.updateSetting() takes no arguments
	 * and must find the new style already stored; the reverse order would apply the old settings.
	 */
	public boolean updateSetting(ApabiKitSettings style, APABIKIT_DOC_TYPE eDocType) {
		if (readingHandler == null)
			return false;

		SettingsInfo.getInstance().updateSettingInfo(style, eDocType);
		readingHandler.updateSetting();
		return true;
	}

	/**
	 * One of three gotoPage overloads, one each for PositionData, BookmarkRecord and BaseData;
	 * this one and the BookmarkRecord one reject a null target with false.
	 */
	public boolean gotoPage(PositionData position) {
		if (readingHandler == null || position == null)
			return false;
		readingHandler.gotoPage(position);
		return true;
	}
	
	public boolean gotoPage(BookmarkRecord position) {
		if (readingHandler == null || position == null)
			return false;
		readingHandler.gotoPage(position);
		return true;
	}
	
	/**
	 * The direction and flag are forwarded unchanged; their meaning is defined by the handler.
	 */
	public boolean flipScreen(int direction, boolean flag) {
		if (readingHandler == null)
			return false;
		readingHandler.flipScreen(direction, flag);
		return true;
	}

	public boolean hasReflowInfo() {

		if (readingHandler == null)
			return false;

		return readingHandler.hasReflowInfo();
	}

	public boolean setDividePageUIUpdater(DividePageUpdater callback) {

		if (readingHandler == null)
			return false;

		readingHandler.setDividePageUIUpdater(callback);
		return true;
	}

	/**
	 * Returns null both for a missing handler and for a null position, so a null title does not by
	 * itself mean the chapter has none.
	 */
	public String getChapterTitle(PositionData position) {
		if (readingHandler == null || position == null)
			return null;
		return readingHandler.getChapterTitle(position);
	}

	/**
	 * Starts page division on the handler; separateChapter is passed through, and progress reaches
	 * the updater set by setDividePageUIUpdater.
	 */
	public boolean dividePage(boolean separateChapter) {

		if (readingHandler == null)
			return false;

		readingHandler.dividePage(separateChapter);
		return true;
	}

	public boolean switchFlow() {

		if (readingHandler == null)
			return false;

		readingHandler.switchFlow();
		return true;
	}

	public boolean onZoomOut() {
		if (readingHandler == null)
			return false;

		readingHandler.onZoomOut();
		return true;
	}

	public boolean onZoomIn() {
		if (readingHandler == null)
			return false;

		readingHandler.onZoomIn();
		return true;
	}

	public boolean showContenBox() {
		if (readingHandler == null)
			return false;

		readingHandler.showContenBox();
		return true;
	}

	/**
	 * Returns the handler's reading data grouped by integer key for the given column length, or
	 * null when there is no handler.
	 */
	public HashMap<Integer, ArrayList<BaseData>> getReadingData(
			int columnLength) {

		if (readingHandler == null)
			return null;

		return readingHandler.getReadingData(columnLength);
	}

	// 添加书签
	public BookmarkRecord createBookMarkInfo() {
		if (readingHandler == null)
			return null;

		return readingHandler.createBookMarkInfo();
	}

	/**
	 * Null when there is no handler; otherwise whatever catalog the handler holds at call time.
	 */
	public CatalogData getCatalog() {
		if (readingHandler == null)
			return null;

		return readingHandler.getCatalog();
	}

	public boolean cancleDividePage() {
		if (readingHandler == null)
			return false;

		readingHandler.cancleDividePage();
		return true;
	}

	public String getCurSelectedText() {

		if (readingHandler == null)
			return null;

		return readingHandler.getCurSelectedText();
	}

	/**
	 * Applies the colour to whichever annotation the handler currently treats as activated; see
	 * getTypeOfActivatedAnnotation for its type.
	 */
	public boolean setColorOfActivatedAnnotation(int newColor) {
		if (readingHandler == null)
			return false;

		readingHandler.setColorOfActivatedAnnotation(newColor);
		return true;
	}

	/**
	 * The three store methods act on the handler's current selection, keeping it as a delete line,
	 * highlight or underline respectively.
	 */
	public boolean storeAsDeleteline() {

		if (readingHandler == null)
			return false;

		readingHandler.storeAsDeleteline();
		return true;
	}

	public boolean storeAsHighlight() {

		if (readingHandler == null)
			return false;

		readingHandler.storeAsHighlight();
		return true;
	}

	public boolean storeAsUnderline() {

		if (readingHandler == null)
			return false;

		readingHandler.storeAsUnderline();
		return true;
	}

	public boolean deleteAnnotation() {

		if (readingHandler == null)
			return false;

		readingHandler.deleteAnnotation();
		return true;
	}

	public boolean selectAll() {

		if (readingHandler == null)
			return false;

		readingHandler.selectAll();
		return true;
	}

	/**
	 * Builds a note from the handler's current state; null when there is no handler.
	 */
	public Note createNote() {
		if (readingHandler == null)
			return null;

		return readingHandler.createNote();
	}

	/**
	 * A null note is rejected with false, unlike updateNote below, which forwards its argument
	 * without checking it.
	 */
	public boolean deleteNote(Note note) {

		if (readingHandler == null || note == null)
			return false;

		readingHandler.deleteNote(note);
		return true;
	}

	public boolean updateNote(Note note) {
		if (readingHandler == null)
			return false;

		readingHandler.updateNote(note);
		return true;
	}

	/**
	 * The callback overload refuses a null callback; the overload without one leaves result
	 * delivery to the handler.
	 */
	public boolean startCatalogTask(CatalogCallback callback) {
		if (readingHandler == null || callback == null)
			return false;
		readingHandler.startCatalogTask(callback);
		return true;
	}

	public boolean startCatalogTask() {
		if (readingHandler == null)
			return false;
		readingHandler.startCatalogTask();
		return true;
	}

	public boolean cancleCatalogTask() {
		if (readingHandler == null)
			return false;
		readingHandler.cancleCatalogTask();
		return true;
	}

	/**
	 * The bulk deletions and the single-item deletes below go straight to the DataAccessor
	 * singleton without checking the handler, so they still run after destroy().
	 */
	public void deleteAllHighlights() {
		DataAccessor.getInstance().deleteAllHighlights();
	}

	public void deleteAllDeletelines() {
		DataAccessor.getInstance().deleteAllDeletelines();
	}

	/**
	 * Named deleteAll like its neighbours, but it delegates to clearAllUnderlines on the accessor.
	 */
	public void deleteAllUnderlines() {
		DataAccessor.getInstance().clearAllUnderlines();
	}

	public void deleteAllNotes() {
		DataAccessor.getInstance().deleteAllNotes();
	}

	/**
	 * Returns the accessor's own delete result rather than a fixed true.
	 */
	public boolean deleteDeleteLine(DeleteLine vo) {
		return DataAccessor.getInstance().delete(vo);
	}

	public boolean deleteUnderLine(UnderLine vo) {
		return DataAccessor.getInstance().delete(vo);
	}

	public boolean deleteHighlight(Highlight vo) {
		return DataAccessor.getInstance().delete(vo);
	}

	/**
	 * 获取总页数
	 * 
	 * @return
	 */
	public int getPageCount() {
		if (readingHandler == null)
			return 0;

		// The handler's count is cast to int; 0 is returned when there is no handler, which
		// callers cannot tell apart from an empty document.
		return (int) readingHandler.getPageCount();
	}

	/**
	 * 页面跳转
	 * 
	 * @param baseData
	 * @return
	 */
	public boolean gotoPage(BaseData baseData) {
		// This overload does not check baseData for null, unlike the PositionData and
		// BookmarkRecord overloads.
		if (readingHandler == null)
			return false;
		readingHandler.gotoPage(baseData);
		return true;
	}

	/**
	 * 获取目前页面号
	 * 
	 * @return
	 */
	public int getCurPageNo() {

		if (readingHandler == null)
			return 0;

		return readingHandler.getCurPageNo();
	}

	/**
	 * 获得用于显示的标题
	 * 
	 * @return
	 */
	public String getCaptionForShowing() {
		if (readingHandler == null) {
			return null;
		}

		return readingHandler.getCaptionForShowing();
	}

	/**
	 * Returns the handler's reading percentage, or 0 when there is no handler.
	 */
	public float getPercent() {

		if (readingHandler == null) {
			return 0;
		}

		return readingHandler.getPercent();
	}

	public boolean setVolumeViewMenuShowed(boolean isMenuShowed) {
		if (readingHandler == null) {
			return false;
		}

		// Writes to the static page data shared by all handlers, although it first requires this
		// scene to have a handler.
		ReadingViewHandler.getPageDatas().setVolumeViewMenuShowed(isMenuShowed);
		return true;
	}

	/**
	 * -1 marks "no handler"; other values come from the handler.
	 */
	public int getTypeOfActivatedAnnotation() {
		if (readingHandler == null) {
			return -1;
		}

		return readingHandler.getTypeOfActivatedAnnotation();
	}

	public String getFileTitle() {
		if (readingHandler == null) {
			return null;
		}

		return readingHandler.getFileTitle();
	}

	// 主题更新
	public boolean updateTheme() {
		if (readingHandler == null)
			return false;

		readingHandler.updateTheme();
		return true;
	}

	// 换肤
	public boolean switchThemeBackground(int filterColor) {
		if (readingHandler == null)
			return false;

		readingHandler.switchThemeBackground(filterColor);
		return true;
	}

	/**
	 * Lets the handler release its resources but keeps the reference, so later calls still reach
	 * it; destroy() does the same and also clears the reference.
	 */
	public boolean onDestroy() {
		if (readingHandler == null) {
			return false;
		}
		readingHandler.onDestroy();
		return true;
	}

	/**
	 * Passes through the handler's success flag, whereas loadFromFile below always reports true
	 * once a handler exists.
	 */
	public boolean initReaderData() {
		if (readingHandler == null)
			return false;

		return readingHandler.initReaderData();
	}

	public boolean loadFromFile() {
		if (readingHandler == null)
			return false;

		readingHandler.loadFromFile();
		return true;
	}

	/**
	 * A null search callback is refused, so search results always have a receiver once this
	 * returns true.
	 */
	public boolean setSearchCallback(SearchCallback callback) {
		if (readingHandler == null || callback == null)
			return false;
		readingHandler.setSearchCallback(callback);
		return true;
	}

	/**
	 * Null or empty search text is rejected before the handler is asked; for example "" returns
	 * false and starts no search.
	 */
	public boolean startSearchInBook(String text) {

		if (readingHandler == null || text == null || text.length() == 0)
			return false;

		readingHandler.startSearchInBook(text);
		return true;
	}

	/**
	 * searchPrevious and searchNext step through the results of the last startSearchInBook call.
	 */
	public boolean searchPrevious() {

		if (readingHandler == null)
			return false;

		readingHandler.searchPrevious();
		return true;
	}

	public boolean searchNext() {
		if (readingHandler == null)
			return false;

		readingHandler.searchNext();
		return true;
	}

	/**
	 * Returns the handler's answer, so false can also come from the handler, not only from a
	 * missing handler.
	 */
	public boolean closeSearch() {
		if (readingHandler == null)
			return false;

		return readingHandler.closeSearch();
	}

	public void setApabiKitDelegate(ApabiKitSceneDelegate apabikitSceneDelegate) {
		
	}

	/**
	 * 获取ViewTree
	 * 
	 * @return
	 */
	public View getApabiKitView() {
		return null;
	}

	/**
	 * 设置 ViewTree 的位置
	 * 
	 * @param rc
	 */
	public void setApabiKitViewFrame(ApabiKitRect rc) {

	}

	/**
	 * 翻到指定的位置
	 * 
	 * @param pos
	 */
	public void gotoPosition(ApabiKitPositionInfo pos) {

	}

	/**
	 * 设置指定位置的聚焦
	 * 
	 * @param pos
	 */
	public void highlightPosition(ApabiKitPositionInfo pos) {

	}

	/**
	 * 获取指定位置的阅读百分比
	 * 
	 * @param pos
	 * @return
	 */
	public float getPercent(ApabiKitPositionInfo pos) {
		return 0;
	}

	/**
	 * 获取指定百分比的指定位置
	 * 
	 * @param fPercent
	 * @param pos
	 */
	public void getPosfromPercent(float fPercent, ApabiKitPositionInfo pos) {

	}

	/**
	 * 获取附加信息
	 * 
	 * @return
	 */
	public byte[] getExtentionData() {
		return null;
	}

	/**
	 * 保存附加数据
	 * 
	 * @param extData
	 */
	public void saveExtentionData(byte[] extData) {

	}

	/**
	 * 判断文档类型是否可转换
	 * 
	 * @return
	 */
	public boolean canSwitchStrategy() {
		return false;
	}

	/**
	 * 转换文档类型
	 */
	public void switchStrategy() {

	}

	/**
	 * 反回当前文档类型
	 * 
	 * @return
	 */
	public APABIKIT_DOC_STRATEGY getDocStrategy() {
		return APABIKIT_DOC_STRATEGY.DOC_REFLOW;
	}

	/**
	 * 设置当前文档类型
	 * 
	 * @param eStrategy
	 */
	public void setDocStrategy(APABIKIT_DOC_STRATEGY eStrategy) {

	}

	/**
	 * 设置剪裁
	 * 
	 * @param cropsInfo
	 */
	public void setCropsInfo(ApabiKitCropsInfo cropsInfo) {

	}

	/**
	 * 获取页面图片
	 * 
	 * @param pageIdx
	 * @param cropsRc
	 * @return
	 */
	public Bitmap getPageImage(int pageIdx, ApabiKitRect cropsRc) {
		return null;
	}

	/**
	 * 
	 * 获取页面
	 * 
	 * @param pageIdx
	 * @param eCropsType
	 * @return
	 */
	public ApabiKitRect getPageRect(int pageIdx, APABIKIT_CROPS_TYPE eCropsType) {
		return null;
	}

	/**
	 * 检索数据
	 * 
	 * @param posInfo
	 */
	public void searchingFor(ApabiKitPositionInfo posInfo) {

	}

	/**
	 * 停止检索
	 */
	public void stopSearching() {

	}

	/**
	 * 开始存储目录信息
	 */
	public void startGenerateCatalog() {

	}

	/**
	 * 取消存储目录信息
	 */
	public void cancelGenerateCatalog() {

	}

	/**
	 * 获取页面信息
	 * 
	 * @param pageInfo
	 * @param posInfo
	 */
	public void getPosfromPagesInfo(ApabiKitPageInfo pageInfo,
			ApabiKitPositionInfo posInfo) {

	}

	/**
	 * 开始分页
	 */
	public void startProcessPagesBreak() {

	}

	/**
	 * 取消分页
	 */
	public void cancleProcessPagesBreak() {

	}

	/**
	 * 获取注释附加信息
	 * 
	 * @param pageIdx
	 * @param outputAnn
	 */
	public void getAnnotationfromPage(int pageIdx,
			ApabiKitAnnotationInfo outputAnn) {

	}

	/**
	 * 获取书签信息
	 * 
	 * @param outputMarks
	 */
	public void getBookMarks(ApabiKitAnnotationInfo outputMarks) {

	}

	/**
	 * 设置书签信息
	 * 
	 * @param sNewName
	 * @param dwOff
	 */
	public void editingBookMarkOldTitle(String sNewName, int dwOff) {

	}

	/**
	 * 删除指定书签
	 * 
	 * @param idx
	 */
	public void deleteBookMark(int idx) {

	}

	/**
	 * 设置注释是否可用
	 * 
	 * @param bEnable
	 */
	public void setAnnotationEnabled(boolean bEnable) {

	}

	/**
	 * 设置选择功能是否可用
	 * 
	 * @param bEnable
	 */
	public void setSelectionEnabled(boolean bEnable) {

	}

	/**
	 * 设置复制按钮
	 * 
	 * @param bEnable
	 */
	public void setCopyEnabled(boolean bEnable) {

	}

	/**
	 * 设置共享按钮
	 * 
	 * @param bEnable
	 */
	public void setSharedEnabled(boolean bEnable) {

	}

	/**
	 * 设置检索功能是否可用
	 * 
	 * @param bEnable
	 */
	public void setSearchingEnabled(boolean bEnable) {

	}

	/**
	 * 设置双击效果
	 * 
	 * @param bEnable
	 */
	public void setDoubleTapZoomInEnabled(boolean bEnable) {

	}

	/**
	 * 获取当前的位置信息
	 * 
	 * @param posInfo
	 */
	public void getCurrentPosition(ApabiKitPositionInfo posInfo) {

	}

	/**
	 * 更新View
	 */
	public void updateView() {

	}

	/**
	 * 更新View，不重新绘制
	 */
	public void updateViewWithoutDrawing() {

	}

	/**
	 * 复制菜单项
	 */
	public void copyTextMenuItem() {

	}

	/**
	 * 选择所有
	 */
	public void selectAllTextItem() {

	}

	/**
	 * 笔记菜单项
	 */
	public void noteMenuItem() {

	}

	/**
	 * 停止选择
	 */
	public void backMainMenuItem() {

	}

	/**
	 * 高亮菜单项
	 */
	public void highlightMenuItem() {

	}

	/**
	 * 中划线菜单项
	 */
	public void crosslineMenuItem() {

	}

	/**
	 * 下划线菜单项
	 */
	public void underlineMenuItem() {

	}

	/**
	 * 声音注释菜单项
	 */
	public void annMenuItem() {

	}

	/**
	 * 获取选择的内容
	 * 
	 * @return
	 */
	public String getSelectText() {
		return null;
	}

	/**
	 * 获取注释视图
	 * 
	 * @return
	 */
	public View getAnnotationsView() {
		return null;
	}

	/**
	 * 添加书签
	 */
	public void addBookMark() {

	}

	/**
	 * Calls onDestroy on the handler and then drops it, so each handler-backed method afterwards
	 * returns its no-handler value, and a second destroy() call does nothing.
	 */
	public void destroy() {
		if (readingHandler == null)
			return ;
		readingHandler.onDestroy();
		readingHandler = null;
	}

	// 返回通用设置中的屏幕亮度状态
	public int getViewDegree() {
		// Read from the common settings in the SettingsInfo singleton, so it works with or without
		// a handler.
		return SettingsInfo.getInstance().getCommonSettings().getScreenLightState();
	}
	
	/**
	 * Returns the handler's result; false when there is no handler.
	 */
	public boolean videoClose() {
		if(readingHandler == null){
			return false;
		}
		return readingHandler.videoClose();
	}

	/**
	 * Reports the handler's annotation state, or false when there is no handler.
	 */
	public boolean getIsAnnotation() {
		if(readingHandler == null)
			return false;
		return readingHandler.getIsAnnotation();
	}
	
	/**
	 * Silently does nothing without a handler, since it returns void and has no failure value.
	 */
	public void clearTextSelector() {
		if(readingHandler == null)
			return;
		readingHandler.clearTextSelector();
	}

}
