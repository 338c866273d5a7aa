/*
 * Static and instance helpers over the reader's database singleton: they check that the database
 * is open and its tables exist, keep the file-record table in line with files on disk, and keep
 * two fixed groups (local and download) plus a remembered current group and sort field. Every call
 * reaches the tables through DataBase.getInstance(), so the helpers share that one database state
 * rather than holding their own. Most public methods first test isDatabaseOpen() and return early
 * (false, -1 or nothing) when it is closed; existsGroupId, getCurGroupId and the sorting helpers
 * skip that test. Group repair methods fall back to the local group id whenever the stored current
 * group fails a check.
 */
package com.galvovex.apabi.reader.database;

import android.content.Context;
import android.util.Log;

import com.galvovex.apabi.domain.doc.info.FileInfo;
import com.galvovex.apabi.domain.settings.SettingsInfo;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.common.ConstantHolder;
import com.galvovex.apabi.reader.common.GroupRecord;
import com.galvovex.apabi.reader.grouping.GroupUIInfoManager;
import com.galvovex.apabi.util.BookUtils;
import com.galvovex.apabi.util.FileUtil;
import com.galvovex.apabi.util.ReaderLog;

import java.util.ArrayList;
import java.util.List;

public class ReaderDbOpHelper {

	private static final String tag = "ReaderDatabaseInitializer";

	/**
	 * While false, checkDatabaseReady returns at once and insertIfNotExisted skips its extra
	 * logging of already-recorded files.
	 */
	private static boolean debug = false;
	
	/**
	 * Returns false when checkDataBaseOpen() fails; otherwise returns whatever createTable()
	 * reports.
	 */
	public boolean createTables(Context context) {
		
		DataBase dataBase = DataBase.getInstance();
		if (dataBase.checkDataBaseOpen() == false) {
			return false;
		}
		
		return dataBase.createTable();
	}
	
	/**
	 * Only logs problems, never repairs them, and does nothing unless debug is true.
	 */
	public static void checkDatabaseReady() {
		if(debug == false) {
			return;
		}
		
		DataBase db = DataBase.getInstance();
		if(!db.isDatabaseOpen()) {
			Log.e(tag, "data base not open");
		}
		
		if(db.getFileInfoTableManager().isTableExisted() == false) {
			Log.e(tag, "data base file table not created");
		}
	}
	
	/**
	 * Returns -1 when the database is closed or the file table is missing, 0 when there are no
	 * records or every recorded path exists, else the number of missing paths. Rows are deleted
	 * only when isUpgrade is true; for example 5 records with 2 missing files return 2 either way,
	 * but only an upgrade run removes those 2 rows.
	 */
	public static int deleteNotExistsBooksInDb(boolean isUpgrade) {
		if(getDb().isDatabaseOpen() == false) {return -1;}
		FileInfoTableManager fDb = getDb().getFileInfoTableManager();
		if(fDb.isTableExisted() == false) {return -1;}
		List<FileInfo> allRecs = fDb.getAllRecords(null);
		if(allRecs == null || allRecs.isEmpty() == true) {return 0;}
		List<String> pathList = createFilePathListFromInfoList(allRecs);
		List<String> notExists = getNotExists(pathList);
		if (notExists.isEmpty() == true) {return 0;}
		if (isUpgrade == true) {
			for (String notExist : notExists) {
				getDb().getFileInfoTableManager().deleteFile(notExist);
			}
		}
		return notExists.size();
	}
	
	/**
	 * Keeps input order and keeps duplicate paths, so a path recorded twice is counted twice.
	 */
	private static List<String> getNotExists(List<String> pathList) {
		List<String> ret = new ArrayList<String>();
		for (String path : pathList) {
			if(FileUtil.isFileExist(path) == false) {
				ret.add(path);
			}
		}
		return ret;
	}
	
	private static List<String> createFilePathListFromInfoList(List<FileInfo> list) {
		List<String> ret = new ArrayList<String>();
		for (FileInfo fi : list) {
			ret.add(fi.getFilePath());
		}
		
		return ret;
	}
	
	private static DataBase getDb() {
		return DataBase.getInstance();
	}
	
	public void dropAllTables(Context context) {
		
	}
	
	public boolean isFileInfoTableReady() {
		DataBase dataBase = DataBase.getInstance();
		if (dataBase.isDatabaseOpen() == false) {
			return false;
		}
		FileInfoTableManager fileTableMgr = dataBase.getFileInfoTableManager();
		if (fileTableMgr.isTableExisted()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns false only when the database is closed; a missing table or no unknown-source rows
	 * counts as success since there is nothing to correct.
	 */
	public static boolean correctFileSourceID() {	
		if(DataBase.getInstance().isDatabaseOpen() == false) {
			return false;
		}
		
		FileInfoTableManager fileTableMgr = DataBase.getInstance().getFileInfoTableManager();
		if(fileTableMgr.isTableExisted() == false) {
			return true;
		}
		
		ArrayList<String> files = fileTableMgr.getFilesWithFileSrcID(ConstantHolder.FILESRCID_UNKNOWN);
		if(files == null || files.size() == 0) {
			return true;
		}
		
		for(String filePath : files) {
			boolean isDownloaded = BookUtils.isUnderDownloadFolder(filePath);
			// A row whose path is under the download folder gets source id 99; any other row gets
			// 0.
			fileTableMgr.updateFileSourceId(filePath, isDownloaded ? 99 : 0);
		}
		
		return true;
	}
	
	/**
	 * When the stored group no longer exists, the local group id is written back, so later calls
	 * read a valid id without repeating the fallback.
	 */
	public static long getCurGroupId() {
		LastGroupInfoTableManager extraInfoMgr = DataBase.getInstance().getLastGroupInfoTableManager();
		long curGroupId = extraInfoMgr.getLastGroupID();
		if (existsGroupId(curGroupId) == false) {
			curGroupId = ConstantHolder.getInstance().getLocalGroupId();
			extraInfoMgr.saveLastGroupID(curGroupId);
		}
		return curGroupId;
	}
	
	public static void updateVitalGroupsViewState() {
		DataBase db = DataBase.getInstance();
		if (db.isDatabaseOpen() == false) {
			Log.e(tag, "failed to update for db not open");
			return;
		}
	
		// Both view states are built from the settings' current page value before being written to
		// the two fixed groups.
		GroupUIInfoManager.BreakPageInfo localGroupViewInfo = new GroupUIInfoManager.BreakPageInfo(SettingsInfo.getInstance().getBookShelfSettings().getLocallistCurPage());
		GroupUIInfoManager.BreakPageInfo downloadGroupViewInfo = new GroupUIInfoManager.BreakPageInfo(SettingsInfo.getInstance().getBookShelfSettings().getLocallistCurPage());
		FileGroupInfoTableManager groupTableMgr = db.getFileGroupInfoTableManager();		
		if(groupTableMgr != null) {
			groupTableMgr.updateGroupState(ConstantHolder.getInstance().getLocalGroupId(), localGroupViewInfo);
			groupTableMgr.updateGroupState(ConstantHolder.getInstance().getDownloadGroupId(), downloadGroupViewInfo);
		}
		
		LastGroupInfoTableManager extraInfoMgr = db.getLastGroupInfoTableManager();
		
		if ((extraInfoMgr == null)) {
			return;
		}
		
		// A stored current group that already passes isValidGroupId is left untouched; the
		// settings value below is used only to replace an invalid one.
		if (ConstantHolder.getInstance().isValidGroupId(extraInfoMgr.getLastGroupID())) {
			return;
		}
		
		long curGroupId = SettingsInfo.getInstance().getBookShelfSettings().getBooklistState();
		// A settings group missing from the group table is not stored; setCurGroupStateIfNotSet
		// then writes the local group id instead.
		if (existsGroupId(curGroupId) == false) {
			Log.w(tag, "current group Id(in SettingsInfo) not valid , corrected");
			setCurGroupStateIfNotSet();
			return;
		}
		
		// isValidGroupId and existsGroupId are separate checks: an id can exist in the table yet
		// fail validity, in which case the local group id is stored.
		if (ConstantHolder.getInstance().isValidGroupId(curGroupId) == false) {
			curGroupId = ConstantHolder.getInstance().getLocalGroupId();
		} 
		extraInfoMgr.saveLastGroupID(curGroupId);
	}
	
	public static void setCurGroupStateIfNotSet() {
		DataBase db = DataBase.getInstance();
		if (db.isDatabaseOpen() == false) {
			Log.e(tag, "failed to update for db not open");
			return;
		}
		
		LastGroupInfoTableManager extraInfoMgr = db.getLastGroupInfoTableManager();
		
		// Checks validity only, not existence in the group table; correctCurGroupIdIfNotRight
		// requires both.
		if (ConstantHolder.getInstance().isValidGroupId(extraInfoMgr.getLastGroupID())) {
			return;
		}
		
		extraInfoMgr.saveLastGroupID(ConstantHolder.getInstance().getLocalGroupId());
	}
	
	public static void correctCurGroupIdIfNotRight() {
		DataBase db = DataBase.getInstance();
		if (db.isDatabaseOpen() == false) {
			Log.e(tag, "failed to update for db not open");
			return;
		}
		
		LastGroupInfoTableManager extraInfoMgr = db.getLastGroupInfoTableManager();
		
		// The stored id must both pass isValidGroupId and exist in the group table; failing either
		// resets it to the local group id.
		if ((ConstantHolder.getInstance().isValidGroupId(extraInfoMgr.getLastGroupID())) &&
			(existsGroupId(extraInfoMgr.getLastGroupID()))) {
			return;
		}

		db.getLastGroupInfoTableManager().saveLastGroupID(ConstantHolder.getInstance().getLocalGroupId());
	}
	
	/**
	 * Makes no open-database check, so callers rely on the database being ready.
	 */
	public static boolean existsGroupId(long groupId) {
		return DataBase.getInstance().getFileGroupInfoTableManager().isGroupExisted(groupId);
	}
	
	/**
	 * Creates the group table first when the caller reports it is not ready, then ensures the
	 * local and download groups exist. Existing rows have their names rewritten from string
	 * resources on each call, so stored names follow the current resource text.
	 */
	public static void updateVitalGroupsInfo(Context context, boolean isGroupTableReady) {
		FileGroupInfoTableManager mgr = DataBase.getInstance().getFileGroupInfoTableManager();
		if(!isGroupTableReady) {
			mgr.createTable();
		}
		long localGroupId = ConstantHolder.getInstance().getLocalGroupId();
		if (!mgr.isGroupExisted(localGroupId)) {
			GroupRecord record = new GroupRecord(localGroupId, context.getString(R.string.group_name_local));
			mgr.addGroup(record);
		} else {
			mgr.updateGroupName(localGroupId, context.getString(R.string.group_name_local));
		}
		
		long downloadGroupId = ConstantHolder.getInstance().getDownloadGroupId();
		if (!mgr.isGroupExisted(downloadGroupId)) {
			GroupRecord record = new GroupRecord(downloadGroupId, context.getString(R.string.group_name_download));
			mgr.addGroup(record);
		} else {
			mgr.updateGroupName(downloadGroupId, context.getString(R.string.group_name_download));
		}
	}
	
	public boolean isTheTwoGroupsExisted() {
		DataBase db = DataBase.getInstance();
		if ((db.isDatabaseOpen() == false)||(null == db.getFileGroupInfoTableManager())) {
			Log.e(tag, "not ready");
			return false;
		}
		// Both fixed groups must exist; the download group is checked first and a miss there
		// returns false without querying the local group.
		if (db.getFileGroupInfoTableManager().isGroupExisted(ConstantHolder.getInstance().getDownloadGroupId()) == false) {
			return false;
		}
		
		return db.getFileGroupInfoTableManager().isGroupExisted(ConstantHolder.getInstance().getLocalGroupId()) ? true : false;
	}
	
	public boolean deleteGroup(long groupId, boolean deletePhysicalFiles, boolean deleteFileRecordsInGroup) {
		DataBase db = DataBase.getInstance();
		if (db.isDatabaseOpen() == false) {
		    return false;
        }
		
		// Physical files are deleted before the group itself is removed.
		if(deletePhysicalFiles) {
			db.deletePhysicalFilesOfGroup(groupId);
		}

		return db.deleteGroup(groupId, deleteFileRecordsInGroup);
	}
	
	public static void addOrUpdateFileRecord(FileInfo bookinfo) {
		FileInfoTableManager fileInfoMgr = DataBase.getInstance().getFileInfoTableManager();
		boolean res = fileInfoMgr.addOrUpdateFile(bookinfo);
		if (!res) {
			Log.e(tag, "add or update failed");
		}
	}

	/**
	 * Returns null for a field not in the table's sortable list; a valid field is saved as the
	 * last order type before the records are queried.
	 */
	public static List<FileInfo> sortFilesBy(String field, long groupId) {
		if (!isValidSortField(field)) {
			return null;
		}
		
		FileInfoTableManager fileInfoMgr = DataBase.getInstance().getFileInfoTableManager();
		
		LastGroupInfoTableManager groupMgr = DataBase.getInstance().getLastGroupInfoTableManager();
		groupMgr.saveLastOrderType(field);
		
		return fileInfoMgr.getRecordsOfGroup(groupId, field);
	}
	
	public static List<FileInfo> getSortedRecordsOfGroup(long groupId) {
		return DataBase.getInstance().getRecordsOfGroup(groupId);
	}
	
	/**
	 * A never-saved sort field (null) counts as different; otherwise the comparison ignores case,
	 * unlike isValidSortField, which uses List.contains and so matches case exactly.
	 */
	public static boolean isEqualToOldSortField(long groupId, String field) {
		LastGroupInfoTableManager groupMgr = DataBase.getInstance().getLastGroupInfoTableManager();
		
		String old = groupMgr.getGroupSortField();
		
		if(old == null) {
		    return false;
		}
		
		return old.equalsIgnoreCase(field);
	}
	
	public static boolean isValidSortField(String field) {
		FileInfoTableManager fileInfoMgr = DataBase.getInstance().getFileInfoTableManager();
		List<String> sortables = fileInfoMgr.getAllSortableFieldNames();
		
		return sortables.contains(field);
	}
	
	/**
	 * A new group reports the validity of the record returned by addGroup; an existing group
	 * reports whether renaming it succeeded.
	 */
	protected boolean addOrUpdateGroup(long groupId, String name) {
		DataBase db = DataBase.getInstance();
		if (db.isDatabaseOpen() == false) {
			return false;
		}
		
		if (db.getFileGroupInfoTableManager().isGroupExisted(groupId) == false) {
			GroupRecord gr = new GroupRecord(groupId, name);
			return db.getFileGroupInfoTableManager().addGroup(gr).isValid();
		} else {
			if (db.getFileGroupInfoTableManager().updateGroupName(groupId, name) == false) {
				Log.e(tag, "updateGroupName false");
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Each path becomes a FileInfo stamped with the given group and source id before insertion. A
	 * null pathList leaves the record list empty, so nothing is inserted.
	 */
	public void insertFilePathListToDatabase(List<String> pathList, UpdateBriefInfo updateInfo, long groupId, int fileSrcId) {
		List<FileInfo> fileRecords = new ArrayList<FileInfo>();
		fillFileInfoListFromFilePathList(fileRecords, pathList);
		fillKnownInfo(fileRecords, groupId, fileSrcId);
		
		FileInfoTableManager fileInfoTableMgr = DataBase.getInstance().getFileInfoTableManager();
		insertIfNotExisted(fileRecords, fileInfoTableMgr, updateInfo);
	}
	
	public static boolean deleteFilesInDb(List<String> invalids) {
		// A throwaway instance is needed because isFileInfoTableReady is an instance method.
		ReaderDbOpHelper helper = new ReaderDbOpHelper();
		if(helper.isFileInfoTableReady() == false) {
			Log.e(tag, "table not ready");
			return false;
		}
		FileInfoTableManager fileTableMgr = DataBase.getInstance().getFileInfoTableManager();
		
		for (String fp : invalids) {
			fileTableMgr.deleteFile(fp);
		}
		
		return true;
	}
	
	/**
	 * Null input returns null; otherwise the result holds only records whose group id was never
	 * set, possibly an empty list.
	 */
	public static List<FileInfo> getBooksWithNoGroupId(List<FileInfo> allFileInfo) {
		if(allFileInfo == null) {
			return null;
		}
		
		List<FileInfo> ret = new ArrayList<FileInfo>();
		
		for(FileInfo info : allFileInfo) {
			if(info.isGroupIdSet() == false) {
				ret.add(info);
			}
		}
		
		return ret;
	}
	
	public static void updateGroupIdInDb(List<FileInfo> corrected) {
	    DataBase db = DataBase.getInstance();
	        
	    if(db.isDatabaseOpen() == false) {
	        Log.e(tag, "exception : failed to open database.");
	        return;
        }
	    
	    FileInfoTableManager mgr = db.getFileInfoTableManager();
	    // The table is created when missing so the per-file updates below have a table to run
	    // against.
	    if (!mgr.isTableExisted()) {
            mgr.createTable();
	    }
    
	    for(FileInfo info : corrected) {
            mgr.updateGroupId(info.getFilePath(), info.getGroupId());
	    }
		
	}

	private void fillKnownInfo(List<FileInfo> fileRecords, long groupId, int fileSrcId) {
		for (FileInfo fi : fileRecords) {
			fi.setGroupId(groupId);
			fi.setFileSourceId(fileSrcId);
		}
	}
	
	// Files already recorded in the table are only counted, not re-added.
	private void insertIfNotExisted(List<FileInfo> fileRecords, FileInfoTableManager fileInfoTableMgr, UpdateBriefInfo updateInfo) {
		// Paths that are empty or no longer on disk are logged and skipped, so only existing files
		// reach the table.
		if (fileInfoTableMgr == null) {return;}
		for (FileInfo fi : fileRecords) {
			String path = fi.getFilePath();
            if (path == null || path.length() == 0) {
                ReaderLog.e(tag, "null or empty path");
                continue;
            }
            
            if (FileUtil.isFileExist(path) == false) {
                ReaderLog.e(tag, path + " : file not exist");
                continue;
            }
			
			if(fileInfoTableMgr.isFileExistedInTable(fi.getFilePath()) == false) {
				fileInfoTableMgr.addFile_NoCheck(fi);
			} else {
			    // updateInfo is touched only in this branch, so a null updateInfo fails only when
			    // a path is already recorded.
			    updateInfo.increaseInserted();
	            if (debug == true) {
	                ReaderLog.i(tag, updateInfo.toString());
	                FileInfo rec = fileInfoTableMgr.getFileInfo(fi.getFilePath());
	                if (rec == null) {
	                    continue;
	                }
	                ReaderLog.e(tag, rec.toString());
	            }
			}
		} 
	}
	
	private List<FileInfo> fillFileInfoListFromFilePathList(List<FileInfo> dest, List<String> pathList) {
		// Returning null here leaves dest unchanged; the caller ignores the return value and uses
		// dest directly.
		if (pathList == null) {return null;}
		for (String fp : pathList) {
			FileInfo fileInfo = new FileInfo();
			fileInfo.setFilePath(fp);
			dest.add(fileInfo);
		}	
		
		return dest;
	}
	
	/**
	 * Does nothing when the database is closed; otherwise removes the rows that
	 * deleteLocalSourceRecords selects.
	 */
	public static void clearLocalDataOfFileInfoTable() {
		DataBase db = DataBase.getInstance();
		if (!db.isDatabaseOpen()) { return; }
		FileInfoTableManager mgr = db.getFileInfoTableManager();
		mgr.deleteLocalSourceRecords();
	}
}
