/*
 * Holds the reader's process-wide state in one lazily created singleton: startup flags, the custom
 * font list, the default cover bitmap, the device id, the book-info manager, per-group file lists
 * and the download center. Startup runs in this order: loadLibrary, then initReaderBaseResources,
 * which prepares paths, copies assets, starts the CEBX font register and, unless minimal, builds
 * BookInfoMgr; then initReader, which prepares tables, upgrades, scans and loads the current
 * group. unInitReader saves everything and closes the database. Book additions and deletions first
 * go to the DataBase singleton and then refresh the in-memory group lists through GroupedDataMgr.
 * If the database is closed, records wait in mUnStoredFiles until storeUnStored writes them.
 */
package com.galvovex.apabi.reader;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;

import com.galvovex.apabi.domain.BookInfoMgr;
import com.galvovex.apabi.domain.FileTypeRecognizer;
import com.galvovex.apabi.domain.FontInfo;
import com.galvovex.apabi.domain.FontInfo.SingleFontInfo;
import com.galvovex.apabi.domain.doc.cebx.CEBXFontRegister;
import com.galvovex.apabi.domain.doc.info.FileInfo;
import com.galvovex.apabi.domain.doc.pdf.PDFInitializer;
import com.galvovex.apabi.domain.settings.SettingsInfo;
import com.galvovex.apabi.download.DownloadCenter;
import com.galvovex.apabi.download.DownloadTask;
import com.galvovex.apabi.juscenter.JusCenter;
import com.galvovex.apabi.reader.common.ConstantHolder;
import com.galvovex.apabi.reader.common.GroupRecord;
import com.galvovex.apabi.reader.database.DataBase;
import com.galvovex.apabi.reader.database.FileInfoTableManager;
import com.galvovex.apabi.reader.database.ReaderDbOpHelper;
import com.galvovex.apabi.reader.database.UpdateBriefInfo;
import com.galvovex.apabi.reader.database.upgrade.DataBaseUpgradeManager;
import com.galvovex.apabi.reader.grouping.ShelfBodyView;
import com.galvovex.apabi.reader.upgrade.UpgradeManager;
import com.galvovex.apabi.reader.view.share.ReaderShareQQHandler;
import com.galvovex.apabi.reader.view.share.ReaderShareSinaHandler;
import com.galvovex.apabi.reader.view.share.UserWeiboInfo;
import com.galvovex.apabi.reader.view.txt.TXTPageViewParent;
import com.galvovex.apabi.util.AndroidUtil;
import com.galvovex.apabi.util.BookUtils;
import com.galvovex.apabi.util.BookUtils.ScanningParam;
import com.galvovex.apabi.util.FileUtil;
import com.galvovex.apabi.util.IOSettings;
import com.galvovex.apabi.util.ImageDecodingUtil;
import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.cebxkit.CEBXFileWrapper;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ReaderDataEntry {
	private static final String tag = "ReaderDataEntry";
	public static int sysBrightness = 0;
	/**
	 * When true, initReader and reInitLocalBookListCustomizedly dump table details around their
	 * database work.
	 */
	private boolean debug = false;
	

	
	/**
	 * Created on the first getInstance call; reCreateInstance replaces it with a fresh object
	 * whose flags are all reset.
	 */
	private static ReaderDataEntry mInstance = null;

	
	
	/**状态标志  */
	private boolean mIsReaderInited = false;
	/**
	 * 字体文件是否加载完成.
	 */
	public static boolean mFontTypeLoaded = false;
	/**
	 * Set at the end of initReaderBaseResources from the CEBX kit readiness alone, not from
	 * whether the whole method succeeded.
	 */
	private boolean mIsBaseResInitialized = false;
	/**
	 * Written only by loadSysFonts and true only when both default font paths ended up set.
	 */
	private boolean mIsSysFontLoaded = false;
	/**
	 * Set to true only when loadLibrary succeeds; isLibLoaded() does not read it and probes the
	 * native code directly.
	 */
	public boolean mIsLibLoaded = false;
	
	
	/**
	 * initReader assigns a new instance every time it runs; getDownloadCenter creates one lazily
	 * if initReader has not run yet.
	 */
	private DownloadCenter mDownloadCenter = null;
	/**
	 * Created by a non-minimal initReaderBaseResources or by reInitLocalBookListCustomizedly;
	 * initReader returns false while it is still null.
	 */
	private BookInfoMgr mBookInfoMgr = null;
	
	
	
	/**
	 * 上下文变量 
	 */
	private Context applicationContext = null;
	/**资源路径 */
	private FilePathMgr mFilePathMgr;
	/**设备信息  */
	private String mDeviceId;
	/**
	 * Stays null until initNameForReadingDataAuthor runs, which initReader calls near its end.
	 */
	private String mAuthor4ReadingData = null;
	/**
	 * loadResource compares this with the saved settings version to decide whether to recopy
	 * assets, so setReaderVersion must run before initReaderBaseResources for that comparison to
	 * use the real version.
	 */
	private String mReaderVersion = "";
	/**CEBX渲染字体注册.*/
	private CEBXFontRegister mCEBXFontRegister = new CEBXFontRegister();
	/** 新添加的字体列表. */
	private ArrayList<SingleFontInfo> mCustomFontFileList = null;
	
	/**数据库升级标志 */
	private UpgradeManager mUpdateMgr = null;
	/**首次加载文件夹标志  */
	private boolean mFolderScanned = false;
	/**
	 * Together with mFolderScanned, decides needScanObservedFolder: while this is true, no
	 * automatic folder scan happens.
	 */
	private boolean mAlwaysScan = false;
	/** 书架刷新 */
	private ShelfBodyView mCurShelfBodyView = null;
	/**  默认封面 */
	private Bitmap mDefaultCover = null;
	
	/**
	 * Read and written only through the synchronized isClosed and setOpenState; unInitReader sets
	 * it to true first.
	 */
	private boolean mClosed = false;
	
	
	
	
	/** 用户数据. */
	private UserData mUserData = new UserData();
	public UserData getUserData() {
		return mUserData;
	}

	/**  多组数据管理 记录文件路径以及对应的组ID */
	private GroupedDataMgr mGroupedDataMgr = new GroupedDataMgr();
	public boolean isBaseResInitialized() {
		return mIsBaseResInitialized;
	}
	/**
	 * Detects the native library by calling one native method. An UnsatisfiedLinkError means the
	 * library is not linked and gives false; any other error propagates to the caller.
	 */
	public boolean isLibLoaded(){
		try{
			CEBXFileWrapper cfw = new CEBXFileWrapper();
			cfw.GetDocumentCount();
			return true;
		}
		catch(UnsatisfiedLinkError e){
			return false;
		}
	}
	public boolean isReaderInitialized() {
		return mIsReaderInited;
	}
	
	/**
	 * Private so that the only instances are the ones made by getInstance and reCreateInstance.
	 */
	private ReaderDataEntry() {
	}

	/**  单例模式 */
	public static ReaderDataEntry getInstance() {
		if (mInstance == null) {
			mInstance = new ReaderDataEntry();
		}
		return mInstance;
	}

	/**
	 * Package-private reset. Callers that kept the old reference still see the old state, and the
	 * new instance starts uninitialized, so the whole init sequence must run again.
	 */
	static void reCreateInstance(){
		mInstance = new ReaderDataEntry();
	}

	/** 加载so库. */
	public boolean loadLibrary() {
		// Returns false on a link failure or a SecurityException, leaving mIsLibLoaded false; the
		// stack trace is only printed.
		try {
			System.loadLibrary("xekepubdpktxt");
			mIsLibLoaded = true;
			ReaderLog.p(tag,"loadLibrary called, load action done");
		} catch (UnsatisfiedLinkError e1) {
			e1.printStackTrace();
			return false;
		} catch (SecurityException e2) {
			e2.printStackTrace();
			return false;
		}
		return true;
	}	
	
	// --------------------- initialize begin ---------------------
	/** 首先初始化基本资源. */
	public boolean initReaderBaseResources(Context context, boolean minimumLoading) {
		// A disabled application stops here, before any path, asset or engine setup.
		if (context.getPackageManager().getApplicationEnabledSetting(
				context.getPackageName()) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
			return false;
		}
		// Path management must be ready first, because asset copying, fonts and covers all resolve
		// their locations through FilePathMgr.
		if (!init(context)) {
			return false;
		}
		
		initTXTDefaultFountSize(context);
		
		// Minimal loading skips the saved settings, which makes loadResource treat the version as
		// unchanged, and also skips BookInfoMgr and the default cover.
		if (!minimumLoading) {
			//加载保存的设置到全局变量   
			IOSettings.getSettingsInfo(context);
		}
		
		loadResource(context, minimumLoading);
		
		// A CEBX failure is not fatal here: the method still returns true, and only
		// isBaseResInitialized reports false.
		boolean cebxKitReady = initCEBXKitWrapper(context);
		
		if (!minimumLoading) {
			if (mBookInfoMgr == null) {
				mBookInfoMgr = new BookInfoMgr(context);
			}

			prepareDefaultCover(context);
		}

		// Example: paths and assets succeed but the CEBX register fails; the method returns true
		// and isBaseResInitialized() returns false.
		mIsBaseResInitialized = cebxKitReady;
		return true;
	}

	/**  字体大小 */
	private void initTXTDefaultFountSize(Context context) {
		TXTPageViewParent.initDefaultFountSize(context);
	}
	
	/**
	 * Builds the author label as manufacturer and model joined by one space, for example "Maker
	 * Model1". If either value is null or empty, the localized unknown-device string is used
	 * instead.
	 */
	public void initNameForReadingDataAuthor(Context context){
		if(Build.MANUFACTURER==null || Build.MANUFACTURER.length()==0
				|| Build.MODEL==null || Build.MODEL.length()==0){
			mAuthor4ReadingData = context.getString(R.string.unknown_device_type);
		}
		else{
			mAuthor4ReadingData = Build.MANUFACTURER + " " + Build.MODEL;
		}
	}
	
	public boolean isBooklistReady(long groupId){
		return mGroupedDataMgr.isBooklistReady(groupId);
	}
	
	public boolean isBookInfoReadyForDraw(long groupId){
		return mGroupedDataMgr.isBookInfoReadyForDraw(groupId);
	}
	
	/**
	 * True only while neither flag is set. Because scanObservedFolderIfNeccessary sets
	 * mFolderScanned after scanning, the automatic scan runs at most once per instance.
	 */
	public boolean needScanObservedFolder() {
		return !mAlwaysScan && !mFolderScanned;
	}
	
	/**
	 * 初始化阅读器.
	 */
	public boolean initReader(Context context, ScanningParam scanningParam) {
		if (mUpdateMgr == null) {
			mUpdateMgr = new UpgradeManager();
		}
		// Evaluated before the tables are created, so it reflects the state from before this
		// start.
		boolean shouldUpgrade = mUpdateMgr.shouldUpgrade(context);

        ReaderDbOpHelper dbHelper = new ReaderDbOpHelper();
        // If table creation fails, the vital-group update and the database upgrade are skipped,
        // but initialization continues with whatever tables exist.
        if (!dbHelper.createTables(context)) {
			ReaderLog.e(tag, "failed to create tables ,unexpected.");
		} else {
			ReaderDbOpHelper.updateVitalGroupsInfo(context, true);
			ReaderDbOpHelper.setCurGroupStateIfNotSet();
			DataBaseUpgradeManager.getInstance().upgrade(context);
		}
		if(debug)getDb().outputDetailInfoOfTables();
		// The upgrade manager is told that tables and vital groups are already handled and then
		// runs its own upgrade. If it still reports that an upgrade is needed afterwards, records
		// whose files no longer exist are purged.
		if (shouldUpgrade) {
			ReaderLog.i(tag, "do update");
			mUpdateMgr.setTablesReady(true);
			mUpdateMgr.setVitalGroupsInfoUpdated(true);
			mUpdateMgr.upgrade(context, scanningParam);
			if (mUpdateMgr.shouldUpgrade(context)) {
				deleteNotExistsBooksInDb(true);
			}
		} else {
			ReaderLog.i(tag, "do not update");
		}

		// BookInfoMgr comes only from a non-minimal initReaderBaseResources, so calling initReader
		// without it returns false and leaves mIsReaderInited false.
		if (mBookInfoMgr == null) {
			return false;
		}
		// The folder scan happens only on a normal start and only when the current record count is
		// within the scanning parameter's bounds; an upgrade start never triggers it here.
		if (!shouldUpgrade) {
			int quantity = getDb().getFileInfoTableManager().getRecordsCount();
			if (scanningParam.isFilesNumInBound(quantity)) {
				scanObservedFolderIfNeccessary(context, scanningParam);
			}
		}
		// Source ids are corrected before the current group is loaded, so the loaded infos and the
		// file list read the corrected rows.
		ReaderDbOpHelper.correctFileSourceID();
		long curGroupId = ReaderDbOpHelper.getCurGroupId();
		if(debug)getDb().outputDetailInfoOfTables();
		mBookInfoMgr.loadBookInfoOfGroup(curGroupId);
		// Refreshed without checking file existence, so missing files stay listed until a later
		// refresh with removal.
		updateBooklistOfGroupFromDb(curGroupId, false);
		mDownloadCenter = new DownloadCenter();
		initNameForReadingDataAuthor(context);
		mIsReaderInited = true;
		return true;
	}

	/**
	 * Returns the helper's count unchanged; initReader ignores it.
	 */
	public int deleteNotExistsBooksInDb(boolean isUpgrade) {
        return ReaderDbOpHelper.deleteNotExistsBooksInDb(isUpgrade);
	}

	// --------------------- initialize end ---------------------

	// --------book manage begins-------
	/** 重新初始化本地书籍列表. */
	public void reInitLocalBookList(Context context, boolean keepOld, ScanningParam scanningParam){
		reInitLocalBookListCustomizedly(context, keepOld, scanningParam);
	}
	
	/** 重新刷新本地书籍，并更新内存.*/
	protected void reInitLocalBookListCustomizedly(Context context, boolean keepOld, ScanningParam scanningParam) {
		// Unlike initReader, this path creates BookInfoMgr itself, so it works even after a
		// minimal base initialization.
		if (mBookInfoMgr == null) {
			mBookInfoMgr = new BookInfoMgr(context);
		}

		// Without keepOld, local rows are cleared before the rescan, so the table holds only what
		// the folder contains now.
		if (!keepOld) {
			clearLocalDataOfFileInfoTable();
		}
		if(debug)getDb().outputDetailInfoOfTables();
		String filePath = SettingsInfo.getInstance().getFileStorePath();
		// With a null store path the method stops here; if keepOld was false, the local rows have
		// already been cleared and nothing is rescanned.
		if(filePath==null){ return; }
		updateDbByScanObservedFolder(context, filePath, scanningParam);
		// keepOld refreshes only the local group and removes entries for missing files; otherwise
		// every group is refreshed without the existence check.
		if (keepOld) {
			long localGroupId = ConstantHolder.getInstance().getLocalGroupId();
			updateFileListOfGroupCustomizedly(localGroupId,true);
		} else {
			updateAllFileInfoData(false);
		}
		mBookInfoMgr.loadBookInfoOfGroup(ConstantHolder.getInstance().getLocalGroupId());	

		if(debug)getDb().outputDetailInfoOfTables();
	}
	
	private void clearLocalDataOfFileInfoTable() {
		ReaderDbOpHelper.clearLocalDataOfFileInfoTable();
	}
	
	/**
	 * Walks the groups in their stored order; a null or empty group list does nothing. With the
	 * flag set, each group's book infos are also reloaded.
	 */
	private void updateAllFileInfoData(boolean updateBookInfoMgrData){
		List<GroupRecord> groups = DataBase.getInstance().getAllGroupsOrderByOrder();
		if(groups==null || groups.isEmpty()){ return; }
		for (GroupRecord e : groups) {
			updateFileListOfGroupCustomizedly(e.getGroupId(), false);
			if(updateBookInfoMgrData){
				mBookInfoMgr.loadBookInfoOfGroup(e.getGroupId());
			}
		}
	}
	
	/** 扫描文件夹，更新数据库. */
	public void scanObservedFolderIfNeccessary(Context context, ScanningParam scanningParam) {
		if(!needScanObservedFolder()) {
			return;
		}

		// A null store path returns before mFolderScanned is set, so a later call tries again.
		String filePath = SettingsInfo.getInstance().getFileStorePath();
		if(filePath==null){ return; }
		updateDbByScanObservedFolder(context, filePath, scanningParam);
		// Set whenever the scan call was made, even if table creation inside it failed.
		mFolderScanned = true;
	}
	
	/**
	 * Lists the files under the folder, ensures the tables exist and inserts the paths into the
	 * local group through the helper. A table failure returns without inserting anything.
	 */
	private static void updateDbByScanObservedFolder(Context context, String folder, ScanningParam scanningParam) {
		BookUtils bookUtils = new BookUtils();
		List<String> newList = bookUtils.getLocalFileList(folder, scanningParam);
		// A null list is logged as 0.
		ReaderLog.i(tag, (newList == null ? 0 : Integer.toString(newList.size())) + " in the directory of " + folder);

        ReaderDbOpHelper helper = new ReaderDbOpHelper();
        UpdateBriefInfo updateInfo = new UpdateBriefInfo();
		if (!helper.createTables(context)) {
			ReaderLog.e(tag, "failed to create tables.");
			return;
		}
		helper.insertFilePathListToDatabase(newList, updateInfo, ConstantHolder.getInstance().getLocalGroupId(), 0);

	}
		
	/**
	 * Marks the reader closed before saving anything, then saves settings and any share user info.
	 * It then destroys the font register and the PDF engine, closes the database and finally saves
	 * the user data.
	 */
	public void unInitReader() {
		setOpenState(false);
		IOSettings.saveSettingsInfo();
		
		if (ReaderShareSinaHandler.mUserWeiboInfo != null) {
			UserWeiboInfo.saveSinaWeiboUserInfo();
		}
		
		if (ReaderShareQQHandler.mUserWeiboInfo != null) {
			UserWeiboInfo.saveTencentWeiboUserInfo();
		}
		
		mCEBXFontRegister.destroy();
		PDFInitializer initializer = new PDFInitializer();
		initializer.destroy();
		DataBase.getInstance().closeDatabase();
		
		if(mUserData != null){
			mUserData.save();
		}
	}
	
	
	// --------book manage ends-------
	
	
	/** 获取添加的字体列表. */
	public ArrayList<SingleFontInfo> getCustomFontList() {
		// Created lazily, so callers always receive a non-null list they can modify.
		if (mCustomFontFileList == null) {
			mCustomFontFileList = new ArrayList<SingleFontInfo>();
		}
		return mCustomFontFileList;
	}

	/** 将新添加的字体加入管理列表. */
	public boolean addCustomFontToFontList(SingleFontInfo singleFontInfo) {
		if ((singleFontInfo == null) || (singleFontInfo.getFontFullPath() == null)) {
			return false;
		}
		if ((singleFontInfo.getFontName() == null)
				|| (singleFontInfo.getFontName().length() == 0)) {
			singleFontInfo.setFontName(FontInfo.getInstance().readFileContent(
					singleFontInfo.getFontFullPath()));
		}
		ArrayList<SingleFontInfo> customFontList = getCustomFontList();
		for (SingleFontInfo e : customFontList) {
			if (singleFontInfo.getFontFullPath().equals(e.getFontFullPath())) {
				return false;
			}
		}
		customFontList.add(singleFontInfo);
		return true;
	}
	
	/**
	 * Builds the info from the path alone; the duplicate result of the main overload is discarded,
	 * so a repeated path is ignored silently.
	 */
	public void addCustomFontToFontList(String fontPath){
		if((fontPath == null)||(fontPath.length() == 0))
			return;
		
		SingleFontInfo singleFontInfo = FontInfo.getInstance().getNewSingleFontInfo();
		singleFontInfo.setFontFullPath(fontPath);
		singleFontInfo.setFontName(FontInfo.getInstance().readFileContent(fontPath));
		addCustomFontToFontList(singleFontInfo);

	}
	
	/**
	 * Same as the single-argument overload but keeps a given name; only a null or empty name is
	 * read from the file.
	 */
	public void addCustomFontToFontList(String fontPath,String fontName){
		if((fontPath == null)||(fontPath.length() == 0))
			return;
		
		SingleFontInfo singleFontInfo = FontInfo.getInstance().getNewSingleFontInfo();
		singleFontInfo.setFontFullPath(fontPath);
		if((fontName == null) || (fontName.length() == 0)){
			fontName = FontInfo.getInstance().readFileContent(fontPath);
		}
		singleFontInfo.setFontName(fontName);
		addCustomFontToFontList(singleFontInfo);
	}

	
	/**
	 * The copy's file name is the part of the source path from its last separator onward. When
	 * there is no separator or it sits at index 0, "NoNameFont.ttf" is used, so "a.ttf" is copied
	 * as "NoNameFont.ttf". Returns true once the checks pass, whatever the copy outcome, because
	 * copyCustomFontFile reports nothing.
	 */
	public boolean addSysFontFile(Context context, String srcFontFilePath, String destfontFilePath){
		if((srcFontFilePath == null) || (srcFontFilePath.length() == 0))
			return false;
		
		if(!FileUtil.isFontFile(srcFontFilePath))
			return false;

		String fontFileName = "NoNameFont.ttf";
		int nIndex = srcFontFilePath.lastIndexOf(File.separator);
		if(nIndex > 0)
			fontFileName = srcFontFilePath.substring(nIndex);
		
		if((destfontFilePath == null) || (destfontFilePath.length() == 0))
			destfontFilePath = getFontResourDirPath() + File.separator + fontFileName;
		
		byte[] buffer = new byte[2048];
		copyCustomFontFile(context, buffer, srcFontFilePath, destfontFilePath);
		
		return true;
	}
	
	/** 添加新字体文件. */
	public boolean addCustomFontFile(Context context, File fontFile, int state) {
		if (!fontFile.exists())
			return false;

		String fontFileName = fontFile.getName();
		String fontFilePath = fontFile.getAbsolutePath();
		if (!FileUtil.isFontFile(fontFilePath))
			return false;

		String fontName = FontInfo.getInstance().readFileContent(fontFilePath);
		if (fontName == null)
			return false;

		String destfontFilePath = getCustomFontResDir() + File.separator + fontFileName;
		
		SingleFontInfo singleFontInfo = FontInfo.getInstance().getNewSingleFontInfo();
		singleFontInfo.setFontFullPath(destfontFilePath);
		singleFontInfo.setFontName(fontName);
		singleFontInfo.setState(state);

		if(!registerFont(singleFontInfo, null))
			return false;
		byte[] buffer = new byte[2048];
		copyCustomFontFile(context, buffer, fontFilePath, destfontFilePath);
		addCustomFontToFontList(singleFontInfo);
		return true;
	}
	
	/** 拷贝自定义字体资源文件. */
	private void copyCustomFontFile(Context context, byte[] buffer, String srcfontFilePath, String destfontFilePath) {
		FileOutputStream fos = null;
		DataOutputStream outputStream = null;
		FileInputStream intputStream = null;
		try {
			File srcFile = new File(srcfontFilePath);
			if (!srcFile.exists())
				return;
			File destFile = new File(destfontFilePath);
			if (destFile.exists())
				return;

			destFile.createNewFile();
			fos = new FileOutputStream(destfontFilePath);
			outputStream = new DataOutputStream(fos);
			int len;
			intputStream = new FileInputStream(srcFile);
			// read returns -1 at end of stream, which ends the loop.
			while ((len = intputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, len);
			}

			// The streams are closed here on success; the finally block closes them again so that
			// an exception mid-copy still releases them.
			if (intputStream != null) {
				intputStream.close();
			}
			if (outputStream != null) {
				outputStream.close();
			}
			if (fos != null) {
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(intputStream);
			closeQuietly(outputStream);
			closeQuietly(fos);
		}
	}

	/** 获取阅读器的下载中心实例. */
	public DownloadCenter getDownloadCenter() {
		if (mDownloadCenter == null) {
			mDownloadCenter = new DownloadCenter();
		}
		return mDownloadCenter;
	}
	
	/** 获取书籍信息管理器. */
	public BookInfoMgr getBookInfoMgr() {
		return mBookInfoMgr;
	}
	
	/** 设置设备ID. */
	private void setDeviceId(String deviceId) {
		this.mDeviceId = deviceId;
	}
	
	/** 设置设备ID.  */
	public void setDeviceIdIfNotSet(Activity context){
		if(context == null){
			return;
		}
		setDeviceId(context);
	}
	
	/** 
	 * 设置设备ID. 
	 *  */
	public void setDeviceId(@NonNull Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceID = tm.getDeviceId();
		if(deviceID == null || deviceID.length() == 0){
			deviceID = tm.getSubscriberId();
		}
		if(deviceID == null || deviceID.length() == 0){
			deviceID = Settings.Secure.getString(context.getContentResolver(), 
					Settings.Secure.ANDROID_ID);
		}

		setDeviceId(deviceID);
	}
	
	/** 获取设备ID. */
	public String getDeviceId() {
		return mDeviceId;
	}

	/**
	 * 获取一个可能有效的用户标识，用来记录阅读数据。
	 * */
	public String getReadingDataAuthor(){
		return mAuthor4ReadingData;
	}
	
	/**
	 * Loads the group's list on demand. An index outside 0..size-1 gives null; for example, with
	 * three paths index 3 returns null.
	 */
	public String getBookByGroupIdAndPos(long groupId, int index){
		if(!isBooklistReady(groupId))
			updateFileListOfGroupCustomizedly(groupId,true);
		List<String> fileList = mGroupedDataMgr.getFilePathsOfGroup(groupId);
		if(fileList == null){
			return null;
		}
		if(index>=0 && index<fileList.size()){
			return fileList.get(index);
		}else{
			return null;
		}
	}
	
	
	/**
	 * 调取文件路径列表管理器，将对应组的文件路径记录到本地记录集中，并剔除已删除的文件在文件路径列表中的记录
	 */
	public void updateFileListOfGroupCustomizedly(long groupId, boolean removeInvalids){
		mGroupedDataMgr.updateFileListOfGroupCustomizedly(groupId, removeInvalids);
	}
	
	/** 将文件列表中文件对应的数据将被加入到书籍信息管理器. */
	public void putBookinfoIntoBookinfMgr(List<FileInfo> bookInfoList) {
		if (mBookInfoMgr == null) {
			return;
		}
		for (FileInfo e : bookInfoList) {
			if ((e != null) && (!mBookInfoMgr.isBookInfoReady(e.getFilePath(), false))) {
				mBookInfoMgr.putBookInfo(e);
			}
		}
	}

	/** 获取最近阅读的文件信息记录. */
	public FileInfo getRecentBook(int index) {
		List<FileInfo> records = DataBase.getInstance().getRecentFileRecord();
		if ((records == null) || (index < 0) || (index >= records.size())) {
			return null;
		}
		return records.get(index);
	}

	/** 记录存储之前未记录的数据. */
	public void storeUnStored(Context context) {
		if (mUnStoredFiles == null) {
			return;
		}
        ReaderDbOpHelper helper = new ReaderDbOpHelper();
		if (!helper.createTables(context)) {
			ReaderLog.e(tag, "failed to create table");
			return;
		}
		FileInfoTableManager mgr = DataBase.getInstance().getFileInfoTableManager();
		for (FileInfo e : mUnStoredFiles) {
			mgr.addFile(e);
		}
	}

	/** 将fileInfo 添加到数据库. */
	public boolean addFileToDatabase(FileInfo bookInfo, boolean isFromNetwork) {
		updateFileSourceIdAndGroupId(bookInfo, isFromNetwork);
		DataBase db = DataBase.getInstance();
		if (!db.isDatabaseOpen()) {
			mUnStoredFiles.add(bookInfo);
			return false;
		}
		FileInfoTableManager mgr = db.getFileInfoTableManager();
		if(!mgr.isTableExisted()){
			mgr.createTable();
		}
		mgr.addFile(bookInfo);
		return true;
	}

	/**
	 * 将fileInfo 添加到数据库.
	 * 
	 * @param bookInfo FileInfo对象.
	 * @param isFromNetwork 是否从网络导入.
	 */
	private boolean addOrUpdateFileInfoToDatabase(FileInfo bookInfo, boolean isFromNetwork) {
		updateFileSourceIdAndGroupId(bookInfo, isFromNetwork);
		DataBase db = DataBase.getInstance();
		if (!db.isDatabaseOpen()) {
			mUnStoredFiles.add(bookInfo);
			return false;
		}
		FileInfoTableManager mgr = db.getFileInfoTableManager();
		if(!mgr.isTableExisted()){
			mgr.createTable();
		}
		mgr.addOrUpdateFile(bookInfo);
		return true;
	}
	
	/**
	 * Records that could not be written while the database was closed; storeUnStored writes them
	 * out.
	 */
	private List<FileInfo> mUnStoredFiles = new ArrayList<FileInfo>();

	/**
	 * With an unknown source id, the record gets the network source and the download group through
	 * addOrUpdateFileInfoToDatabase. Otherwise it gets the download group and the given source id.
	 * A freshly created table takes addFile_NoCheck, and an existing one takes addOrUpdateFile.
	 */
	private boolean addDownloadFileInfoToDb(FileInfo bookInfo, int fileSourceId){
		DataBase db = DataBase.getInstance();
		if (!db.isDatabaseOpen()) {
			mUnStoredFiles.add(bookInfo);
			return false;
		}
		if(fileSourceId == ConstantHolder.FILESRCID_UNKNOWN){
			return addOrUpdateFileInfoToDatabase(bookInfo, true);
		}
		else{
			bookInfo.setGroupId(ConstantHolder.getInstance().getDownloadGroupId());
			if(fileSourceId == ConstantHolder.FILESRCID_UNKNOWN)
				bookInfo.setFileSourceId(ConstantHolder.FILESRCID_NETWORK);
			else
				bookInfo.setFileSourceId(fileSourceId);
			FileInfoTableManager mgr = db.getFileInfoTableManager();
			if(!mgr.isTableExisted()){
				mgr.createTable();
				return mgr.addFile_NoCheck(bookInfo);
			}
			else{
				return mgr.addOrUpdateFile(bookInfo);
			}
		}
	}
	
	/**
	 * Overwrites both fields: network files go to the download group and local files to the local
	 * group.
	 */
	private void updateFileSourceIdAndGroupId(FileInfo bookInfo, boolean isFromNetwork) {
		if (isFromNetwork) {
			bookInfo.setFileSourceId(ConstantHolder.FILESRCID_NETWORK);
			bookInfo.setGroupId(ConstantHolder.getInstance().getDownloadGroupId());
		} else {
			bookInfo.setFileSourceId(ConstantHolder.FILESRCID_LOCAL);
			bookInfo.setGroupId(ConstantHolder.getInstance().getLocalGroupId());
		}		
	}	
	
	/**  下载列表的添加 */
	public boolean addDownloadBook(String metaId, String actionType, String filePath){
		// Uses source id -1 and size 0 for the full overload.
		return addDownloadBook(metaId, -1, actionType, filePath, 0);
	}
	/**
	 * The check and the insert are synchronized so that two concurrent calls cannot both add the
	 * same path. A path already known to BookInfoMgr is skipped but still returns true. If
	 * BookInfoMgr is null, the resulting exception is caught and false is returned.
	 */
	public boolean addDownloadBook(String metaId, int fileSourceId, String actionType, String filePath, int fileSize){
		try{
			synchronized(this){
				if(mBookInfoMgr.getBookInfo(filePath) == null){
					FileInfo bookInfo = new FileInfo(filePath);
					bookInfo.setCoverPath(getCoverPath(filePath));
					bookInfo.setFileSize(fileSize);
					bookInfo.setMetaId(metaId);
					bookInfo.setActionType(actionType);
					addDownloadFileInfoToDb(bookInfo, fileSourceId);
					updateFileListOfGroupCustomizedly(ConstantHolder.getInstance().getDownloadGroupId(), true);
				}
			}
			return true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	/** 获取封面图片所在路径. */
	public String getCoverPath(String filePath){
		return getInstance().getApabiReaderCacheRoot() + 
				File.separator + "BookInfo" + File.separator + FileUtil.getUniqueFileName(filePath) + ".dat";
	}
	
	/**
	 * Assumes an open database with an existing table; addFileToDbSafely checks both before
	 * calling it.
	 */
	private boolean addFileToDb(int fileSourceId, String filePath) {
		FileInfo info = new FileInfo(filePath);
		info.setFileSourceId(fileSourceId);
		return DataBase.getInstance().getFileInfoTableManager().addFile(info);
	}

	
	boolean addFileToDbSafely(int fileSourceId, String filePath) {
		DataBase db = DataBase.getInstance();
		if (!db.isDatabaseOpen()) {
			return false;
		}
		if(!db.getFileInfoTableManager().isTableExisted()){
			db.getFileInfoTableManager().createTable();
		}
		return addFileToDb(fileSourceId, filePath);
	}

	
	/** 在文件被删除之后，更新内存和数据库. */
	public boolean updateForPhysicalFileDeleted(String filePath) {
		try{
			synchronized(this){
				if(FileUtil.isFileOrUdbFileExist(filePath)){ return false; }
				if(DataBase.getInstance().isExistDownloadRecord(filePath)){
					DataBase.getInstance().deleteDownloadRecord(filePath); //删除数据库中对应的下载记录
					delDownloadTask(filePath);  //删除下载任务
				}
				mBookInfoMgr.delBookInfo(filePath); //删除内存对应的数据
				long groupIdOfThisFile = getDb().getFileInfoTableManager().getGroupIdByFilePath(filePath);
				if(groupIdOfThisFile == -1){
					ReaderLog.e(tag, " failed to get group Id of" + filePath);
					return false;
				}
				DataBase.getInstance().deleteFileInDb(filePath);
				updateFileListOfGroupCustomizedly(groupIdOfThisFile, true);
				return true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	/** 删除下载任务. */
	private void delDownloadTask(String filePath){
		// The download task is found by the meta id stored in the file's database record, so this
		// must run before the row is deleted.
		FileInfo book = DataBase.getInstance().getFileInfoRecord(filePath);
		DownloadTask task = mDownloadCenter.getDownloadTask(book.getMetaId());
		if(task != null){
			task.setStop(true);
		}
	}
	
	/** 从记录的组中删除文件．*/
	public void deleteFileRecord(long groupId, String filePath) {
		mGroupedDataMgr.deleteFileRecord(groupId, filePath);
	}
	
	/** 从旧的记录组中删除文件，在新的纪录组中添加文件. */
	public void transferFileRecord(long srcGroupId, String filePath, long destGroupId) {
		mGroupedDataMgr.transferFileRecord(srcGroupId, filePath, destGroupId);
	}

	/** 删除某本书在记录组中的数据  */
	public boolean deleteFileRecord(String filePath){
		long groupId = getGroupIdOfFile(filePath);  //获取文件对应组ID
		if(!ConstantHolder.getInstance().isValidGroupId(groupId))
			return false;
		deleteFileRecord(groupId, filePath);
		return true;
	}
	
	/** 删除物理文件. */
	public boolean deletePhysicalFile(String filePath, boolean updateMem) {
		if(!FileUtil.isFileOrUdbFileExist(filePath)){ return updateForPhysicalFileDeleted(filePath);} //不存在物理文件，跟新内存
		//直接删除文件和udb文件
		if(!FileUtil.delFileAndUdbFile(filePath)){ ReaderLog.e(tag, filePath + "physical file deletion failed");}
		return updateForPhysicalFileDeleted(filePath);
	}
	
	/** 删除分页文件. */
	public void deleteDividePageInfoFile(String filePath){
		String dividePageInfoFilePath = null;
		String dirPath = null;
		FileTypeRecognizer typeRecg = new FileTypeRecognizer();
		int fileType = typeRecg.getFileType(filePath);
		
		// 1: TXT, 4: EPUB
		if(fileType == FileTypeRecognizer.TYPE_TXT){
			dirPath = ReaderDataEntry.getInstance().getApabiReaderTXTDRDRoot();
			dividePageInfoFilePath = dirPath  + FileUtil.getFileNameByPath(filePath);

			String vrdFileName = dividePageInfoFilePath + ".vrd";
			String hrdFileName  = dividePageInfoFilePath + ".hrd";
			if( FileUtil.isFileExist(vrdFileName) ){
				FileUtil.delFile(vrdFileName);
			}
			if( FileUtil.isFileExist(hrdFileName)){
				FileUtil.delFile(hrdFileName);
			}
		}
		else if(fileType == FileTypeRecognizer.TYPE_EPUB){
			dirPath = ReaderDataEntry.getInstance().getApabiReaderEPUBDRDRoot();
			dividePageInfoFilePath = dirPath  + FileUtil.getFileNameByPath(filePath);
			
			String vrdFileName = dividePageInfoFilePath + ".vrd";
			String hrdFileName  = dividePageInfoFilePath + ".hrd";
			if( FileUtil.isFileExist(vrdFileName) ){
				FileUtil.delFile(vrdFileName);
			}
			if( FileUtil.isFileExist(hrdFileName)){
				FileUtil.delFile(hrdFileName);
			}
		}
	}
	
	/** 返回单例模式的数据库. */
	public DataBase getDb() {
		return DataBase.getInstance();
	}

	// --------------------- resource loading begin ---------------------
	/** 是否初始化CEBX渲染引擎. */
	public boolean isCEBXKitInitialized() {
		return mCEBXFontRegister.isInitialized();
	}
	
	/** 初始化CEBX渲染引擎. */
	public boolean initCEBXKitWrapper(Context context) {
		return mCEBXFontRegister.initialize(context);
	}

	/** 加载系统默认font. */
	public boolean loadSysFonts(Context context){
		String destfontGBFileDir	= "";
		String destfontAnsiFileDir  = "";
		boolean isFound = FontInfo.getInstance().getEnableFontFileList();

		if(isFound)
		{
			destfontGBFileDir = getApabiGBFontPath();
			File gbFile = new File(destfontGBFileDir);
			if(!gbFile.exists())
			{
				SingleFontInfo gbFontInfo = FontInfo.getInstance().getSysGBFontFile();
				if(gbFontInfo !=null)
				{
					addSysFontFile(context,gbFontInfo.getFontFullPath(), destfontGBFileDir);
				}
			}
			else
			{
				addCustomFontToFontList(destfontGBFileDir,"DefaultGBFontName");
				setDefaultGBFontPath(destfontGBFileDir);
			}
			
			destfontAnsiFileDir = getApabiAnsiFontPath();
			File ansiFile = new File(destfontAnsiFileDir);
			if(!ansiFile.exists())
			{
				SingleFontInfo ansiFontInfo = FontInfo.getInstance().getSysAnsiFontFile();
				if(ansiFontInfo !=null)
				{
					addSysFontFile(context,ansiFontInfo.getFontFullPath(), destfontAnsiFileDir);
				}
			}
			else
			{
				addCustomFontToFontList(destfontAnsiFileDir,"DefaultAnsiFontName");
				setDefaultAnsiFontPath(destfontAnsiFileDir);
			}
		}
		
		// All three must hold: the font list was found and both default paths are non-null.
		mIsSysFontLoaded = isFound && (getDefaultAnsiFontPath() != null) && (getDefaultGBFontPath() != null);
		return mIsSysFontLoaded;
	}
	
	public boolean isSysFontLoaded(){
		return mIsSysFontLoaded;
	}
	
	/**
	 * Only the font's full path and the resource directory reach the register; the name and state
	 * are not passed.
	 */
	public boolean registerFont(SingleFontInfo singleFontInfo, String resDir) {
		return mCEBXFontRegister.registerFont(singleFontInfo.getFontFullPath(), resDir);
	}
	
	
	/** 从assets加载资源文件. */
	private void loadResource(Context context, boolean minimumLoading) {
		boolean bNewVersion = false;
		if(!minimumLoading)
		{
			if(!SettingsInfo.getInstance().isSameVersion(getReaderVersion()))
				bNewVersion = true;
		}

		byte[] buffer = new byte[2048];
		// Yields "Builtbook_1.cebx" and "Builtbook_2.cebx"; the 2048-byte buffer is shared by all
		// copies.
		for(int i=0; i<2; i++)
		{
			String bookName = "Builtbook_" + Integer.toString(i+1) + ".cebx";
			loadUserGuideFile(context, buffer, bookName, bNewVersion);
		}

		FilePathMgr resLoader = getFilePathMgr();
		int subResCount = resLoader.getCountOfSubRes(); //获取需要一起copy的文件夹个数
		for (int i = 0; i < subResCount; i++) {
			// If a sub-resource directory cannot be created it is logged and its assets are
			// skipped; the remaining directories still proceed.
			if (resLoader.createDirForSubRes(i) == null) {
				ReaderLog.e(tag, "Resource copy error.");
			} else {
				String subResName = resLoader.getDirForSubRes(i);  //获取需要一起copy的文件夹名
				if (subResName != null) {
					loadResource(subResName, context, buffer, bNewVersion);
				}
			}
		}

		int resFileCount = resLoader.getCountOfResFiles();  //获取需要copy的文件个数
		for (int i = 0; i < resFileCount; i++) {
			String resFilePath = resLoader.getResFilePath(i);
			loadSingleResource(context, buffer, resFilePath, bNewVersion);
		}
	}
	
	/** 加载资源文件夹. */
	private void loadResource(String assetsResDir, Context context,
			byte[] buffer, boolean bNewVersion) {
		try {
			String[] list = context.getAssets().list(assetsResDir); //获取assets对应文件夹下的所有文件集合
			if ((list == null) || (list.length == 0))
				return;
			for (String s : list) {
				if (s == null) {
					continue;
				}
				loadSingleResource(context, buffer, assetsResDir + File.separator + s, bNewVersion);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Unlike loadSingleResource, a missing built-in book is not restored without a version change:
	 * the file is written only when bNewVersion is true, replacing any existing copy.
	 */
	private void loadUserGuideFile(Context context, byte[] buffer, String resourceName, boolean bNewVersion) {
		String resPath = getApabiReaderRoot() + File.separator + resourceName;

		File file = new File(resPath);
		if (file.exists()) {
			if (!bNewVersion) {
				return;
			}
			FileUtil.delFile(resPath);
		}
		else {
			if (!bNewVersion) {
				return;
			}
		}

		try {
			file.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace(); 
			return;
		} 
		copyFile(context, buffer, resourceName, file);
	}

	/** 加载单个资源文件. */
	private void loadSingleResource(Context context, byte[] buffer, String resourceName, boolean bNewVersion) {
		String resPath = getApabiReaderRoot() + File.separator + resourceName;

		File file = new File(resPath);
		if (file.exists()) {
			if (!bNewVersion) {
				return;
			}
			FileUtil.delFile(resPath);
		}

		try {
			file.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
			return;
		}

		copyFile(context, buffer, resourceName, file);
	}

	/** 从assets拷贝资源. */
	private void copyFile(Context context, byte[] buffer,
			String resourceName, File file) {
		FileOutputStream fileStream = null;
		DataOutputStream outputStream = null;
		BufferedInputStream intputStream = null;
		try {
			fileStream = new FileOutputStream(file);
			outputStream = new DataOutputStream(fileStream);
			intputStream = new BufferedInputStream(context
					.getAssets().open(resourceName));

			int len;
			if (buffer == null)
				buffer = new byte[2048];
			while ((len = intputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, len);
			}

			if (intputStream != null) {
				intputStream.close();
			}
			if (outputStream != null) {
				outputStream.close();
			}
			if (fileStream != null) {
				fileStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(intputStream);
			closeQuietly(outputStream);
			closeQuietly(fileStream);
		}
	}

	/**
	 * Ignores null and only prints a failure to close, so cleanup never throws.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	// --------------------- resource loading end ---------------------
	
	public void setReaderVersion(String readerVersion){
		mReaderVersion = readerVersion;
	}
	
	public String getReaderVersion(){
		return mReaderVersion;
	}

	/** 获取文件路径对应的分组id. */
	public long getGroupIdOfFile(String filePath) {
		return mGroupedDataMgr.getGroupIdOfFile(filePath);
	}
	
	/**
	 * Loads the group's list on first use with removal of missing files; later calls return the
	 * cached list.
	 */
	public List<String> getBooklistOfGroup(long groupId) {
		if (!isBooklistReady(groupId)) {
			updateFileListOfGroupCustomizedly(groupId, true);
		}
		return mGroupedDataMgr.getFilePathsOfGroup(groupId);
	}
	
	/** 从数据库所有的数据，包括文件是否删除判定. */
	public List<String> updateBooklistOfGroupFromDb(long groupId) {
		updateFileListOfGroupCustomizedly(groupId, true);
		return mGroupedDataMgr.getFilePathsOfGroup(groupId);	
	}
	
	/** 更新book list. */
	public List<String> updateBooklistOfGroupFromDb(long groupId, boolean checkFileExistence) {
		if(checkFileExistence){
			return updateBooklistOfGroupFromDb(groupId);
		}
		else{
			updateFileListOfGroupCustomizedly(groupId, false);
			return mGroupedDataMgr.getFilePathsOfGroup(groupId);
		}
	}
	


	public GroupRecord getGroupInfo(long groupId){
		return GroupedDataMgr.getGroupInfo(groupId);		
	}
	

	public boolean processForGroupRemoved(long groupId, Context context){
		return mGroupedDataMgr.processForGroupRemoved(groupId, context);
	}

	/** 取消当前用户的所有选择项. */
	public boolean unSelectAllFiles(){
		return mGroupedDataMgr.unSelectAllFiles();
	}
		
	/**
	 * Does not load the list: an unready group logs an error and gives null. Paths without an info
	 * are skipped, and selected paths are returned in the group's order.
	 */
	public List<String> getSelectedFiles(long groupId){
		if(!isBooklistReady(groupId)){
			ReaderLog.e(tag, "program error");
			return null;
		}
		List<String> filePaths = mGroupedDataMgr.getFilePathsOfGroup(groupId);
		if(filePaths == null){ return null; }
		FileInfo fileInfo;
		List<String> ret = new ArrayList<String>();
		for(String path : filePaths){
			fileInfo = mBookInfoMgr.getBookInfo(path, groupId);
			if(fileInfo == null){
				ReaderLog.e(tag, path + " record not found");
				continue;
			}
			if(fileInfo.isSelected()){
				ret.add(path);
			}
		}
		return ret;
	}
	
	/**
	 * Only logs when the database cannot be opened; callers get no result to check.
	 */
	public void ensureDatabaseOpen(Context context) {
		// ensure database open
		if (!DataBase.getInstance().checkDataBaseOpen()) {
			ReaderLog.e(tag, "fatal error, cannot open database ");
		}
	}
	
	public boolean isFileInfoDataReady(String path) {
		if (mBookInfoMgr == null) {
			return false;
		}
		return mBookInfoMgr.isBookInfoReady(path, false);
	}
	
	/**
	 * With coverBmpReady, the check is made here: an info with a decoded cover and a non-empty
	 * title. Without it, the manager's own draw check decides.
	 */
	public boolean isFileInfoDataReadyForDraw(String path, boolean coverBmpReady) {
		if (mBookInfoMgr == null) {
			return false;
		}
		if (coverBmpReady) {
			FileInfo bookInfo = getBookInfo(path);
			if (bookInfo == null || bookInfo.getCoverBmp() == null
					|| bookInfo.title == null
					|| bookInfo.title.length() == 0) {
				return false;
			}
		} else {
			return mBookInfoMgr.isBookInfoReadyForDraw(path);
		}
		
		return true;
	}
	
	
	public FileInfo getBookInfo(String path) {
		if ((path == null) || (mBookInfoMgr == null)) {
			return null;
		}
		return mBookInfoMgr.getBookInfo(path);
	}

	/** 应用是否关闭. */
	public synchronized boolean isClosed() {
		return mClosed;
	}
	
	/** 设置是否打开标志位. */
	public synchronized void setOpenState(boolean open) {
		mClosed = !open;
	}
	
	
	/** 提取文件的封面数据. */
	public boolean prepareFileInfo(String path, boolean decodeAfterExtract) {
		BookInfoMgr bookInfoMgr = getBookInfoMgr();
		if (bookInfoMgr == null) {
			return false;
		}
		FileInfo bookInfo = bookInfoMgr.addBookInfo(path); //获取文件信息
		if (bookInfo == null) {
			return false;
		}
		if (decodeAfterExtract) {
			bookInfo.decodeCoverBmpIfCoverDataExists(); //解码内置封面
		}
		return true;		
	}
	
	/** 对文件封面数据解码. */
	public boolean decodeCoverData(String path) {
		if (path == null) {
			return false;
		}
		BookInfoMgr bookInfoMgr = getBookInfoMgr();
		if (bookInfoMgr == null) {
			return false;
		}
		FileInfo bookInfo = bookInfoMgr.getBookInfo_loadFromDbIfNec(path); //获取文件对应数据，必要时从数据库加载
		if (bookInfo == null) {
			return false;
		}
		bookInfo.decodeCoverBmpIfCoverDataExists();
		return true;
	}
	
	/** 设置书架视图. */
	public void setShelfBodyView(ShelfBodyView shelfBodyView){
		mCurShelfBodyView = shelfBodyView;
	}
	
	/** 下载数据发生变化，更新数据源. */
	public void notifyDownloadDataChanged(){
		// A no-op until a shelf view has been set.
		if(mCurShelfBodyView == null){ return; }		
		mCurShelfBodyView.showView();
	}
	
	/** 准备默认的cover. */
	public boolean prepareDefaultCover(Context context){
		if(mDefaultCover != null){ return true; }
		InputStream bmpInputStream = context.getResources().openRawResource(R.drawable.cebx_default_cover);
		if(bmpInputStream == null){ return false; }
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(bmpInputStream, null, options);
		options.inJustDecodeBounds = false;
		options.inSampleSize = ImageDecodingUtil.calcBookCoverSampleSize( options.outWidth, options.outHeight);
		try{
			bmpInputStream.reset();
		}catch(IOException e){
			e.printStackTrace();
		}
		mDefaultCover = BitmapFactory.decodeStream(bmpInputStream, null, options);
		closeQuietly(bmpInputStream);
		return true;
	}
	
	/** 获取默认的封面. */
	public Bitmap getDefaultCover(){
		return mDefaultCover;
	}
	
	/**
	 * Returns a list parallel to the input: null for books the database does not mark as borrowed,
	 * otherwise the remaining value from JusCenter. For example, ["a", "b"] with only "b" borrowed
	 * gives [null, n]. A null input gives null and an empty input gives an empty list.
	 */
	public ArrayList<Integer>  getTimeLeft(ArrayList<String> bookPathList){
		if(bookPathList == null)
			return null;
		ArrayList<Integer> timeLeft = new ArrayList<Integer>();
		if(bookPathList.isEmpty())
			return timeLeft;
		Integer remainDays = 0;
		for(String e : bookPathList){
			if(!DataBase.getInstance().isBorrowBook(e)){
				timeLeft.add(null);
				continue;
			}
			remainDays = JusCenter.getRemainDatetimeFromContentFile(e);
			timeLeft.add(remainDays);
		}
		return timeLeft;
	}
	
	public int getTimeLeft(String bookPath){
		// Uses the source check rather than the borrow check; any non-network path gives -1.
		if(!isFromNetwork(bookPath)){ return -1; }
		return JusCenter.getRemainDatetimeFromContentFile(bookPath);
	}
	
	/** 是否来自网络. */
	public boolean isFromNetwork(FileInfo bookInfo) {
		return isFromNetwork(bookInfo.getFilePath());	}

	/**
	 * A path with no database record gives false. A known source id counts as network whenever it
	 * is not the local id. Only the unknown id falls back to checking whether the file lies under
	 * the download folder.
	 */
	public boolean isFromNetwork(String filePath) {
		FileInfo fileInfo = DataBase.getInstance().getFileInfoTableManager().getFileInfo(filePath);
		if (fileInfo == null) {
			ReaderLog.e(filePath, "file not in DB");
			return false;
		}
		int fileSrcID = fileInfo.getFileSourceId();
		if (fileSrcID != ConstantHolder.FILESRCID_UNKNOWN) {
			return fileSrcID != ConstantHolder.FILESRCID_LOCAL;
		}

		return BookUtils.isUnderDownloadFolder(filePath);
	}	
	
	/** 获取拥有管理指面资源路径功能的对象. */
	public FilePathMgr getFilePathMgr(){
		if(mFilePathMgr == null){
			mFilePathMgr = new FilePathMgr();
		}
		return mFilePathMgr;
	}
	
	/** 应用目录. */
	public String getApabiReaderRoot() {
		return getFilePathMgr().getApabiReaderRoot();
	}
	
	/** 获取缓存目录. */
	public String getApabiReaderCacheRoot() {
		return getFilePathMgr().getApabiReaderCacheRoot();
	}
	
	/** 书籍默认存放目录. */
	public String getApabiReaderDocumentRoot(){
		return getFilePathMgr().getApabiReaderRoot() + "/document";
	}
	/**
	 * Page-division data lives under the cache root in "pageInfo"; the TXT and EPUB roots below
	 * end with "/" so that file names can be appended directly.
	 */
	public String getApabiReaderDRDRoot(){
		return getFilePathMgr().getApabiReaderCacheRoot() + "/pageInfo"; 
	}
	public String getApabiReaderTXTDRDRoot(){
		return getApabiReaderDRDRoot() + "/txt/";
	}
	public String getApabiReaderEPUBDRDRoot(){
		return getApabiReaderDRDRoot() + "/epub/";
	}
	
	/** 用户自定义字体存放目录. */
	public String getCustomFontResDir() {
		return getFilePathMgr().getCustomFontResDir();
	}
	
	public String getApabiGBFontPath() {
		return getFilePathMgr().getApabiGBFontPath();
	}

	public String getApabiAnsiFontPath() {
		return getFilePathMgr().getApabiAnsiFontPath();
	}

	public String getDefaultGBFontPath()
	{
		return getFilePathMgr().getDefaultGBFontPath();
	}

	public String getDefaultAnsiFontPath()
	{
		return getFilePathMgr().getDefaultAnsiFontPath();
	}
	
	/**
	 * A null path is ignored, so a previously set default survives.
	 */
	public void setDefaultGBFontPath(String path)
	{
		if(path == null)
			return;

		getFilePathMgr().setDefaultGBFontPath(path);
	}
	
	public void setDefaultAnsiFontPath(String path)
	{
		if(path == null)
			return;
		
		getFilePathMgr().setDefaultAnsiFontPath(path);
	}
	
	/** Apabi Reader 实际使用的书籍缓存路径。*/
	public String getApabiLocalDirPath(String path) {
		return getFilePathMgr().getApabiLocalDirPath(path);
	}
	
	/** 获取存放书店列表的文件路径. */
	public String getShopListFilePath(){
		return getFilePathMgr().getShopListFilePath();
	}

	/** 获取readable path. */
	public String getReadablePath(Context context){
		return getFilePathMgr().getReadablePath(context);
	}

	/** 获取新浪微博文件路径. */
	public String getSinaWeiboFilePath() {
		return getFilePathMgr().getSinaWeiboFilePath();
	}

	public String getTencentWeiboFilePath() {
		return getFilePathMgr().getTencentWeiboFilePath();
	}	

	public String getSettingsFilePath() {
		return getFilePathMgr().getSettingsFilePath();
	}
	
	/**  获取用户下载记录路径 */
	public String getApabiUserDownloadStatusDir(){
		return getFilePathMgr().getApabiUserDownloadStatusDir();
	}
	
	/**  判断是否是默认的书籍存放路径 */
	public boolean isDafaultApabiDir(String filePath){
		return getFilePathMgr().isDafaultApabiDir(filePath);
	}
	
	/**  获取默认的书籍存放路径 */
	public String getDefaultApabiDir(){
		return getFilePathMgr().getDefaultApabiDir();
	}
	
	/**  根据filePath获取本地用户目录 */
	public String getApabiLocalUserDir(String filePath){
		return getFilePathMgr().getApabiLocalUserDir(filePath);
	}
	
	/**  根据filePath获取对应的路径 */
	public String getApabiDirPathByFile(String filePath){
		return getFilePathMgr().getApabiDirPathByFile(filePath);
	}
	
	/**  获取本地电子书不同路径的文件列表 */
	public ArrayList<String> getApabiLocalUserDirList(){
		return getFilePathMgr().getApabiLocalUserDirList();
	}
	
	/**获得系统字体和用户自定义字体的存放资源路径  */
	public String getFontResourDirPath()
	{
		return getFilePathMgr().getFontResourDirPath();
	}
	
	/**获得系统扫描的根目录  */
	public String getScanRootDir()
	{
		String path = getApabiReaderRoot();
		File apabiReaderRoot = new File(path);
		return apabiReaderRoot.getParent();
	}
	
	public String getWorkDir(){
		return getFilePathMgr().getWorkDir();
	}
	
	/**
	 * AndroidUtil is initialized on every call, but FilePathMgr only until it reports itself
	 * initialized.
	 */
	public boolean init(Context context){
		AndroidUtil.init(context);
		FilePathMgr filePathMgr = getFilePathMgr();
		if(filePathMgr.isInitialized()){ return true; }
		return filePathMgr.init(context);
	}

	/**
	 * Lets callers check for the singleton without creating it, unlike getInstance.
	 */
	public static boolean isInstanceCreated(){
		return mInstance != null;
	}

	/** 注释设置是否改变 */
	private boolean commentSettingsChanged = false;   
	/**
	 * 注释，设置是否改变.
	 * @param commentSettingsChanged the commentSettingsChanged to set
	 */
	public void setCommentSettingsChanged(boolean commentSettingsChanged) {
		this.commentSettingsChanged = commentSettingsChanged;
	}

	/**
	 * @return the commentSettingsChanged
	 */
	public boolean isCommentSettingsChanged() {
		return commentSettingsChanged;
	}
	
	/**
	 * A plain flag: this class never resets it, so whoever reads it must clear it through the
	 * setter.
	 */
	private boolean txtSettingsChanged = false;
	/**
	 * @param typeChanged the txtSettingsChanged to set
	 */
	public void setTxtSettingsChanged(boolean typeChanged) {
		txtSettingsChanged = typeChanged;
	}
	
	/**
	 * @return the txtSettingsChanged
	 */
	public boolean isTxtSettingsChanged() {
		return txtSettingsChanged;
	}
	
	/**
	 * epubSettingsChanged.
	 */
	private boolean epubSettingsChanged = false;
	
	/**
	 * @param epubSettingsChanged the epubSettingsChanged to set
	 */
	public void setEpubSettingsChanged(boolean epubSettingsChanged) {
		this.epubSettingsChanged = epubSettingsChanged;
	}
	
	/**
	 * @return the epubSettingsChanged
	 */
	public boolean isEpubSettingsChanged() {
		return epubSettingsChanged;
	}	
	
	/**
	 * Stores whatever context the shelf passes in; getReaderShelfContext returns null until this
	 * has been called.
	 */
	public void setReaderShelfContext(Context readerShelfContext)
	{
		this.applicationContext = readerShelfContext;
	}
	
	public Context getReaderShelfContext()
	{
		return this.applicationContext;
	}
	
}
