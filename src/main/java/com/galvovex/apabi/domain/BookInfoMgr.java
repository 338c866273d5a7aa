/*
 * Keeps an in-memory map from file path to `FileInfo` and fills it from three sources: a database
 * table, cover and metadata extraction by a document parser, and explicit puts. Lookups first
 * require that the file (or UDB file) still exists. Entries are re-extracted when their cached
 * cover path is not valid. Map writes and whole-map iterations lock on the map itself, extraction
 * locks on this manager, and database updates lock on the `DataBase` instance. Persisting is split
 * into a per-entry add-or-update and a bulk save that inserts only rows the table lacks.
 */
package com.galvovex.apabi.domain;

import android.content.Context;
import android.util.Log;

import com.galvovex.apabi.domain.doc.DocInfoParser;
import com.galvovex.apabi.domain.doc.DocInfoParserCreator;
import com.galvovex.apabi.domain.doc.info.FileInfo;
import com.galvovex.apabi.juscenter.JusCenter;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.reader.database.DataBase;
import com.galvovex.apabi.reader.database.FileInfoTableManager;
import com.galvovex.apabi.util.FileUtil;
import com.galvovex.apabi.util.ReaderLog;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class BookInfoMgr {
	private static final String tag = "BookInfoMgr";
	private HashMap<String, FileInfo> mBookInfoMap = null;
	private String mBookInfoFolder = null;
	private String mDefaultAuthor = null;
	

	public BookInfoMgr(Context context) {
		mBookInfoMap = new HashMap<String, FileInfo>();

		// `mkdir` creates only this last folder, so the cache root is expected to exist already.
		mBookInfoFolder = ReaderDataEntry.getInstance().getApabiReaderCacheRoot() + "/BookInfo";  
		File tempDir = new File(mBookInfoFolder);	
		if (!tempDir.exists()) {
            try {
                tempDir.mkdir();
            } catch (SecurityException e) {
                e.printStackTrace();
            }

		}

		prepareStringResourceData(context);
	}
	
	private void prepareStringResourceData(Context context){
		
		// The default author is read once here and handed to every parser as its fallback author.
		mDefaultAuthor = context.getString(R.string.default_author);
		
	}

	public FileInfo getBookInfo(String filePath) {
		// A cached entry is hidden, though not removed, once its file is gone from disk.
		if (!FileUtil.isFileOrUdbFileExist(filePath)) {
			Log.i(tag, filePath + " not exists.");
			return null;
		}

		return mBookInfoMap.get(filePath);
	}
	public FileInfo getBookInfo_loadFromDbIfNec(String filePath){
		FileInfo ret = getBookInfo(filePath);
		if(ret!=null){
			return ret;
		}
		//load from db
		ret = DataBase.getInstance().getFileInfoTableManager().getFileInfo(filePath);
		if(ret==null || !FileUtil.isFileOrUdbFileExist(filePath)){
			return null;
		}
		putBookInfo(ret);
		return ret;

	}
	
	/**
	 * The group id is not used; the result is the same as the single-argument lookup.
	 */
	public FileInfo getBookInfo(String filePath, long groupId) {
		if (!FileUtil.isFileOrUdbFileExist(filePath)) {
			return null;
		}
		return mBookInfoMap.get(filePath);
	}

	public FileInfo addBookInfo(String filePath) {
		FileInfo bookinfo = addBookInfo_noFillDb(filePath);
		// Null or invalid info is rejected inside `updateDbFileInfo`, so a failed extraction
		// writes nothing to the database.
		updateDbFileInfo(bookinfo);
		return bookinfo;
	}

	
	public FileInfo addBookInfo_noFillDb(String filePath) {
		if (!FileUtil.isFileOrUdbFileExist(filePath)) {
			return null;
		}
		FileInfo bookinfo = mBookInfoMap.get(filePath);

		// already exists
		if (bookinfo != null && bookinfo.haveValidCoverPath()) {
			return bookinfo;
		} 
		
		ReaderLog.i(tag,"extract cover of " + filePath);
		bookinfo = extractDocInfoAndSetFileSourceIDForCEBX(filePath);
		if(bookinfo==null){
			ReaderLog.e(tag,filePath + " not found in book info manager");
			return null;
		}
		try{
		synchronized (mBookInfoMap) {
			mBookInfoMap.put(filePath, bookinfo);
		}
		}catch(Exception e){
			e.printStackTrace();
		}
		return bookinfo;
	}
	
	public void putBookInfo(FileInfo fileInfo) {
		synchronized (mBookInfoMap) {
			mBookInfoMap.put(fileInfo.getFilePath(), fileInfo);
		}
	}

	//check coverPath is available if checkCoverFileValidity is true
	public boolean isBookInfoReady(String path, boolean checkCoverFileValidity){
		FileInfo info = mBookInfoMap.get(path);
		if(info==null){
			return false;
		}
		return checkCoverFileValidity ? info.haveValidCoverPath()
				: info.haveCoverPath();
	}

	public boolean isBookInfoReadyForDraw(String path){
		FileInfo info = mBookInfoMap.get(path);
		if(info==null){
			return false;
		}
		return info.haveValidCoverPath();
	}

	public FileInfo addBookInfo(String filePath, long groupId) {
		if (!FileUtil.isFileOrUdbFileExist(filePath)) {
			return null;
		}
		FileInfo bookinfo = mBookInfoMap.get(filePath);
		// already exists
		if (bookinfo != null && bookinfo.haveValidCoverPath()) {
			return bookinfo;
		}
		ReaderLog.i(tag,"2 extract cover of " + filePath);
		bookinfo = extractDocInfoAndSetFileSourceIDForCEBX(filePath);
		try{
		if (bookinfo != null) {
				synchronized (mBookInfoMap) {
					bookinfo.setGroupId(groupId);
					mBookInfoMap.put(filePath, bookinfo);

					if (!DataBase.getInstance().getFileInfoTableManager()
							.addOrUpdateFile(bookinfo)) {
						ReaderLog.e(tag,"add or update data into db error");
					}
				}
		}
		}catch(Exception e){
			e.printStackTrace();
		}

		if(bookinfo==null){
			ReaderLog.e(tag,filePath + " null **************");
		}
		return bookinfo;
	}
	

	/**
	 * extract book info
	 */
	private FileInfo extractDocInfoAndSetFileSourceIDForCEBX(String filePath) {
		// Extraction runs through `extractBookInfoFromFile` and is not guarded by the map lock.
		return extractBookInfoFromFile(filePath);
	}

	/*
	 * clear buffered book cover images
	 */
	public void releaseBufferedCoverMemory() {
		// Drops cached cover bitmaps but keeps the entries and their cover paths. Iterates while
		// holding the map lock.
		synchronized (mBookInfoMap) {
		Iterator<String> iterator = mBookInfoMap.keySet().iterator();
		while (iterator.hasNext()) {
			FileInfo bookInfo = mBookInfoMap
					.get(iterator.next());
			if (bookInfo.getCoverBmp() == null) {
				continue;
			}
			bookInfo.setCoverBmp(null);
		}
		}
	}

	public void delBookInfo(String filePath) {
		try{
		synchronized (mBookInfoMap) {
			mBookInfoMap.remove(filePath);
		}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void delBookInfo(String path, long curGroupId) {
		// The group id is ignored; removal is by path only.
		delBookInfo(path);
	}
	public void saveBookInfo(Context context) {

		saveIntoDb(context);
		return;
	}


	private void saveIntoDb(Context context) {
		DataBase db = DataBase.getInstance();
		db.checkDataBaseOpen();
		FileInfoTableManager mgr = db.getFileInfoTableManager();
		// The table is created on demand before rows are written to it.
		if (!mgr.isTableExisted()) {
			mgr.createTable();
		}


		synchronized (mBookInfoMap) {
		Iterator<String> iterator = mBookInfoMap.keySet().iterator();
		while (iterator.hasNext()) {
			FileInfo bookInfo = mBookInfoMap.get(iterator.next());
			// Only new rows are inserted, and only for files still on disk. Entries already in the
			// table are not updated here; `addBookInfo` handles that.
			if (!mgr.isFileExistedInTable(bookInfo.getFilePath())) {
				if (!FileUtil.isFileOrUdbFileExist(bookInfo.getFilePath())) {
					continue;
				}
				ReaderLog.w(tag,"new file info,will be saved.");
				mgr.addFile(bookInfo);
			}
		}
		}

	}

	public void loadBookInfoOfGroup(long groupId) {
		doLoadOneGroupFromDb(groupId);
	}


	// @param allFileInfo can be null
	private void updateBookInfoMap(List<FileInfo> allFileInfo,boolean clearOldMapData) {
		// With `clearOldMapData` set, the map is emptied even when the list is null.
		if (clearOldMapData)
			synchronized (mBookInfoMap) {
				mBookInfoMap.clear();
			}
		if (allFileInfo == null) {
			return;
		}

		for (FileInfo fileInfo : allFileInfo) {
			if (fileInfo == null) {
				continue;
			}
			String path = fileInfo.getFilePath();
			if (!FileUtil.isFileOrUdbFileExist(path)) {
				continue;
			}
			synchronized (mBookInfoMap) {
				FileInfo oldBookInfo = mBookInfoMap.get(path);
				if (oldBookInfo == null) {
					mBookInfoMap.put(path, fileInfo);
				} else {
					// An existing entry is merged in place rather than replaced, so references
					// held elsewhere stay current.
					oldBookInfo.updateSmartly(fileInfo);
				}
			}
		}
	}


	private boolean doLoadOneGroupFromDb(long groupId) {
		DataBase db = DataBase.getInstance();
		if(!db.isDatabaseOpen()){
			return false;
		}
		List<FileInfo> fileInfo = db.getRecordsOfGroup(groupId);
		// A null list is logged but still passed on, and the method returns true. It returns false
		// only when the database is closed.
		if (fileInfo == null) {
			ReaderLog.e(tag,"no file info of this group in database");
		}
		updateBookInfoMap(fileInfo,false);

		return true;
	}

	private FileInfo extractBookInfoFromFile(String filePath) {
		// Only one extraction runs at a time per manager. The parser must be opened before
		// `getBookInfo` and is closed right after.
		synchronized (this) { // only one extraction runs at a time

			DocInfoParser parser = DocInfoParserCreator.create(filePath);
			if (parser == null) {
				return null;
			}
			
			String w_res = getResDir();
		

			parser.setBookinfoCacheDir(mBookInfoFolder);
			
			parser.setDefaultAuthor(mDefaultAuthor);

			parser.open(filePath, JusCenter.getWorkingDir(), w_res, JusCenter.getDRMWorkingDir());
			FileInfo bookInfo = parser.getBookInfo();
			parser.close();

			return bookInfo;
		}
	}

	private String getResDir() {

		
		return ReaderDataEntry.getInstance().getApabiReaderRoot();
	}

	//clear selected status just in local
	public void clearSelectedStates() {
		if(mBookInfoMap==null){
			return;
		}
		synchronized (mBookInfoMap) {
		Iterator<String> iterator = mBookInfoMap.keySet().iterator();
		while (iterator.hasNext()) {
			FileInfo bookInfo = mBookInfoMap.get(iterator.next());
			bookInfo.setSelected(false);
		}
		}

	}
	
	private boolean updateDbFileInfo(FileInfo bookinfo){
		if(bookinfo==null || !bookinfo.isValid() ){
			ReaderLog.e(tag,"invalid input for updateDbFileinfo");
			return false;
		}
		DataBase db = DataBase.getInstance();
		if(!db.isDatabaseOpen()){
			ReaderLog.e(tag,"failed to update db for db is closed.");
			return false;
		}
		// The group id is looked up from the table only when the info has none. The open check is
		// repeated inside the lock because the database may have closed since the first check.
		synchronized(db){
			if(!bookinfo.isGroupIdSet()){
				long groupId = DataBase.getInstance().getFileInfoTableManager().getGroupIdByFilePath(bookinfo.getFilePath());
				bookinfo.setGroupId(groupId);
			}
		if(!db.isDatabaseOpen()){
			ReaderLog.e(tag,"failed to update db for db is closed.");
			return false;
		}
			if (!DataBase.getInstance().getFileInfoTableManager().addOrUpdateFile(bookinfo)) {
				ReaderLog.e(tag,"add or update data into db error");
				return false;
			}
			return true;
		}


	}
}
