/*
 * Caches each group's file paths and FileInfo records in two maps keyed by group id, loaded from
 * the database's file info table. updateFileListOfGroupCustomizedly calls initialize, fills both
 * maps and passes the records to the book info manager. The remove, transfer and delete methods
 * then edit these cached lists, and transferFileRecord also writes the new group id to the table.
 * Removing a group moves its files back to the local or download group in the table and reloads
 * those two groups. transferFileRecord, unSelectAllFiles and deleteFileRecord read the maps
 * without null checks, so a group must be loaded before they are called.
 */
package com.galvovex.apabi.reader;

import android.content.Context;
import android.util.Log;

import com.galvovex.apabi.domain.BookInfoMgr;
import com.galvovex.apabi.domain.doc.info.FileInfo;
import com.galvovex.apabi.reader.common.ConstantHolder;
import com.galvovex.apabi.reader.common.GroupRecord;
import com.galvovex.apabi.reader.database.DataBase;
import com.galvovex.apabi.reader.database.FileInfoTableManager;
import com.galvovex.apabi.util.FileUtil;
import com.galvovex.apabi.util.ReaderLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GroupedDataMgr {

	private String tag = "GroupedDataMgr";
	
	/**
	 * Creates each map only when it is still null, so calling it again keeps whatever is already
	 * cached.
	 */
	public void initialize () { 
		if (mGroupedFileList == null) {
			mGroupedFileList = new HashMap<Long, List<String>>();
		}
		if (mGroupedFileInfoList == null) {
			mGroupedFileInfoList = new HashMap<Long, List<FileInfo>>();
		}
	}
	
	public void onInfoListAnewed (Map<Long, List<FileInfo>> groupedFileInfoList) {
		
	}
	
	
	/**
	 * Changes group ids in memory only: a valid local-source file gets the local group id, and any
	 * other valid file gets the download group id. Invalid entries keep their id, and so do files
	 * missing on disk when checkFileExistence is true.
	 */
	public static void restoreGroupIds(List<FileInfo> files, boolean checkFileExistence) {
		long localGroupId = ConstantHolder.getInstance().getLocalGroupId();
		long downloadGroupId = ConstantHolder.getInstance().getDownloadGroupId();
		for (FileInfo elem : files) {
			if (! elem.isValid()) {
				continue;
			}
			if (checkFileExistence) {
				if (! FileUtil.isFileExist(elem.getFilePath())) {
					continue;
				}
			}
			if (elem.getFileSourceId() == ConstantHolder.FILESRCID_LOCAL) {
				elem.setGroupId(localGroupId);
				continue;
			}
			elem.setGroupId(downloadGroupId);
		}
	}
	
	
	/**
	 * Returns null instead of querying when the database is not open.
	 */
	public static GroupRecord getGroupInfo (long groupId) {
		if (! DataBase.getInstance().isDatabaseOpen()) {
			return null;
		}
		return DataBase.getInstance().getFileGroupInfoTableManager().getGroupRecord(groupId);
	}

	/**
	 * Scans every cached group's path list and returns the first group that holds the path, or -1
	 * when nothing is loaded or no list matches. A key that fails isValidGroupId is logged but
	 * still returned, and HashMap order decides the result if a path sits in two groups.
	 */
	public long getGroupIdOfFile(String filePath) {
		if (mGroupedFileList == null) {
			Log.e(tag, filePath + "group Id not found");
			return -1;
		}
		Set<Long> keys = mGroupedFileList.keySet();
		for (Long key : keys) {
			List<String> values = mGroupedFileList.get(key);
			if (values.contains(filePath)) {
				if (! ConstantHolder.getInstance().isValidGroupId(key)) {
					ReaderLog.e(tag, filePath + " dot not have a valid key.");
				}
				return key.longValue();
			}
		}
		ReaderLog.e(tag, filePath + "group Id not found");
		return -1;
	}

	/**
	 * Keeps only paths that exist as a file or udb file. The new list is stored only when
	 * something was dropped, so the original list object stays in place when every path exists.
	 * Groups that are absent or empty are left alone.
	 */
	public void removeInvalidsInPathMapOfGroup(long groupId) {
		if (mGroupedFileList == null) {
			return;
		}
		List<String> pathList = mGroupedFileList.get(Long.valueOf(groupId));
		if (pathList == null || pathList.isEmpty()) {
			return;
		} else {
			List<String> newPathList = new ArrayList<String>();
			List<String> invalidPathList = new ArrayList<String>();
			for (String path : pathList) {
				if (FileUtil.isFileOrUdbFileExist(path)) {
					newPathList.add(path);
				} else {
					invalidPathList.add(path);
				}
			}
			if (invalidPathList.isEmpty()) {
				return;
			}
			mGroupedFileList.put(Long.valueOf(groupId), newPathList);
		}
	}
	
	/**
	 * Prunes the FileInfo cache by the same existence test applied to each record's path,
	 * replacing the list only when a record was dropped.
	 */
	public void removeInvalidsInInfoMapOfGroup(long groupId) {
		if (mGroupedFileInfoList == null) {
			return;
		}
		List<FileInfo> allList = mGroupedFileInfoList.get(Long.valueOf(groupId));
		if (allList == null || allList.isEmpty()) {
			return;
		} else {
			List<FileInfo> validList = new ArrayList<FileInfo>();
			List<FileInfo> invalidList = new ArrayList<FileInfo>();
			for (FileInfo path : allList) {
				if (FileUtil.isFileOrUdbFileExist(path.getFilePath())) {
					validList.add(path);
				} else {
					invalidList.add(path);
				}
			}
			if (invalidList.isEmpty()) {
				return;
			}
			mGroupedFileInfoList.put(Long.valueOf(groupId), validList);
		}
	}
	
	/**
	 * The source group must have lists in both maps, or the remove calls throw. A destination
	 * group with no cached list is skipped, so the file leaves the cache while the table still
	 * records it under destGroupId. The FileInfo is removed by equality with a new FileInfo built
	 * from the path.
	 */
	public void transferFileRecord (long srcGroupId, 
			String filePath,
			long destGroupId) {
		if (srcGroupId == destGroupId) {
			return;
		}
		List<String> filePaths = mGroupedFileList.get(srcGroupId);
		filePaths.remove(filePath);
		List<String> destPaths = mGroupedFileList.get(destGroupId);
		if (destPaths != null) {
			destPaths.add(filePath);
		}
		List<FileInfo > fileInfos = mGroupedFileInfoList.get(srcGroupId);
		FileInfo bookInfo = new FileInfo(filePath);
		fileInfos.remove(bookInfo);
		List<FileInfo> dstFileInfos = mGroupedFileInfoList.get(destGroupId);
		if (dstFileInfos != null) {
			BookInfoMgr bookInfoMgr = ReaderDataEntry.getInstance().getBookInfoMgr();
			if (bookInfoMgr != null) {
				FileInfo toAdd = bookInfoMgr.getBookInfo(filePath);
				dstFileInfos.add(toAdd);
			}
		}
		FileInfoTableManager fileTableMgr = DataBase.getInstance().getFileInfoTableManager();
		fileTableMgr.updateGroupId(filePath, destGroupId);
	}
	
	/**
	 * Visits every cached group even after one fails, and returns false if any group did.
	 */
	public boolean unSelectAllFiles () {
		boolean ret = true;
		for (Map.Entry<Long, List<String> > m : mGroupedFileList.entrySet()) {
			if (! unSelectFiles (m.getKey())) {
				ret = false;
			}
		}
		return ret;
	}
	
	/**
	 * Returns false when the group is not loaded or there is no book info manager, and true for an
	 * empty group. Paths without a record in the manager are logged and skipped without changing
	 * the result.
	 */
	public boolean unSelectFiles (long groupId) {
		if (! isBooklistReady(groupId)) {
			return false;
		}
		List<String> filePaths = getFilePathsOfGroup(groupId);
		if (filePaths == null || filePaths.isEmpty()) {
			ReaderLog.p(tag, "no records of group detected when unSelect files.");
			return true;
		}
		BookInfoMgr bookInfoMgr = ReaderDataEntry.getInstance().getBookInfoMgr();
		if (bookInfoMgr == null) {
			return false;
		}
		for (String path : filePaths) {
			FileInfo info = bookInfoMgr.getBookInfo(path, groupId);
			if (info == null) {
				ReaderLog.e(tag, path + " record not found");
				continue;
			}
			info.setSelected(false);
		}
		return true;
	}
	
	/**
	 * Updates both caches and the book info manager, but not the database table. Both cached lists
	 * for the group must exist.
	 */
	public void deleteFileRecord (long groupId, String filePath) {
		List<String> filePaths = mGroupedFileList.get(groupId);
		filePaths.remove(filePath);
		List<FileInfo > fileInfos = mGroupedFileInfoList.get(groupId);
		FileInfo bookInfo = new FileInfo(filePath);
		fileInfos.remove(bookInfo);
		BookInfoMgr bookInfoMgr = ReaderDataEntry.getInstance().getBookInfoMgr();
		if (bookInfoMgr == null) {
			return;
		}
		bookInfoMgr.delBookInfo(filePath, groupId);
	}
	
	/**
	 * When true, table summaries are printed around group deletion and outputDebugInfo runs.
	 */
	private boolean debug = false;
	/**
	 * Returns false when the database or table is not ready, and also when the group has no
	 * records, even though that group is still deleted. Otherwise each file is reassigned with
	 * restoreGroupIds, checking existence, and its id is written back. Files missing on disk are
	 * written back with the removed group's id. The local and download caches are then reloaded
	 * without pruning, while the removed group's own cache entries remain.
	 */
	public boolean processForGroupRemoved (long groupId, Context context) {
		DataBase db = DataBase.getInstance();
		if (! db.checkDataBaseOpen()) {
			ReaderLog.e(tag, "data may miss for db not ready to store.");
			return false;
		}
		if (! db.getFileInfoTableManager().isTableExisted()) {
			ReaderLog.e(tag, "remove group error - file info table not existed.");
			return false;
		}
		List<FileInfo> files = db.getFileInfoTableManager().getRecordsOfGroupFast_OrderNotCared(groupId);
		if (files == null || files.isEmpty()) {
			DataBase.getInstance().deleteGroup(groupId, false);
			return false;
		}
		restoreGroupIds(files, true);
		if (debug) {
			ReaderLog.e(tag, "start output BEFORE delete group " + Long.toString(groupId));
			DataBase.getInstance().outputBriefInfoOfTables();
		}
		FileInfoTableManager fileInfoMgr = db.getFileInfoTableManager();
		for (FileInfo info : files) {
			fileInfoMgr.updateGroupId(info.getFilePath(), info.getGroupId());
		}
		DataBase.getInstance().deleteGroup(groupId, false);
		if (debug) {
			ReaderLog.e(tag, "end output AFTER delete group " + Long.toString(groupId));
			DataBase.getInstance().outputBriefInfoOfTables();
		}
		updateFileListOfGroupCustomizedly(ConstantHolder.getInstance().getLocalGroupId(), false);
		updateFileListOfGroupCustomizedly(ConstantHolder.getInstance().getDownloadGroupId(), false);
		return true;
	}
	
	/**
	 * True as soon as the group has a path entry, even an empty list.
	 */
	public boolean isBooklistReady(long groupId) {
		if (mGroupedFileList == null) {
			return false;
		}
		return mGroupedFileList.containsKey(groupId);
	}
	
	/**
	 * Fails when the group has no FileInfo entry. An empty group loaded for the first time gets
	 * only a path entry, so it fails here. A cached empty list passes, because the loop has
	 * nothing to check.
	 */
	public boolean isBookInfoReadyForDraw(long groupId) {
		if (mGroupedFileInfoList == null) {
			ReaderLog.e(tag, "mGroupedFileInfoList == null");
			return false;
		}
		if (mGroupedFileInfoList.isEmpty()) {
			ReaderLog.e(tag, "mGroupedFileInfoListt.isEmpty()");
			return false;
		}
		if (!mGroupedFileInfoList.containsKey(Long.valueOf(groupId))) {
			ReaderLog.e(tag, "mGroupedFileInfoList. not containsKey " + Long.toString(groupId));
			return false;
		}
		List<FileInfo> fileInfoList = mGroupedFileInfoList.get(Long.valueOf(groupId));
		if (fileInfoList == null) {
			ReaderLog.e(tag, "unexpected");
			return false;
		}
		for (FileInfo bookInfo : fileInfoList) {
			if (!bookInfo.isReadyForDraw()) {
				ReaderLog.e(tag, "not ready for draw");
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Reloads one group from the database and replaces its cached lists. When the database or
	 * table is not ready, the cache keeps its previous contents.
	 */
	public void updateFileListOfGroupCustomizedly (long groupId, boolean removeInvalids) {
		initialize();
		
		DataBase db = DataBase.getInstance();
		if (! db.isDatabaseOpen()) {
			ReaderLog.e(tag, "db not open when get file list");
			return;
		}
		FileInfoTableManager mgr = db.getFileInfoTableManager();
		if (! mgr.isTableExisted()) { 
			ReaderLog.e(tag, "table not ready when get file list");
			return;
		}
		
		List<FileInfo> infoList = db.getRecordsOfGroup(groupId);
		if (infoList == null || infoList.isEmpty()) {
			ReaderLog.i(tag, "no files in this group");
			// Only the path map is reset here, and the FileInfo map keeps any older list for this
			// group.
			mGroupedFileList.put(Long.valueOf(groupId), new ArrayList<String>());
		} else {
			List<String> pathList = createFilePathListFromInfoList(infoList);
			mGroupedFileList.put(groupId, pathList);
			mGroupedFileInfoList.put(groupId, infoList);
			// Pruning runs after both lists are stored, so the records read back below are the
			// pruned ones.
			if (removeInvalids) {
				removeInvalidsInPathMapOfGroup(groupId);
				removeInvalidsInInfoMapOfGroup(groupId);
			}
			List<FileInfo> recs = mGroupedFileInfoList.get(Long.valueOf(groupId));
			if (recs == null) {
				ReaderLog.p(tag, "no files in this group");
			}
			ReaderDataEntry.getInstance().putBookinfoIntoBookinfMgr(recs);
		}
		
	}
	
	/**
	 * Returns the cached list itself, not a copy, so changes made by the caller change the cache.
	 */
	public List<String> getFilePathsOfGroup(long groupId) {
		if (mGroupedFileList == null) {
			return null;
		}
		
		return mGroupedFileList.get(Long.valueOf(groupId));
	}
	
	private List<String> createFilePathListFromInfoList(List<FileInfo> list) {
		List<String> ret = new ArrayList<String>();
		
		for (FileInfo info : list) {
			ret.add(info.getFilePath());
		}
		
		return ret;
	}
	
	
	/**
	 * the key is the group Id.
	 */
	private Map<Long, List<String> >  mGroupedFileList = null;
	
	/**
	 * Holds the FileInfo records for each group, in the same order as mGroupedFileList's paths
	 * when loaded. Empty groups are not stored here.
	 */
	private	Map<Long, List<FileInfo>> mGroupedFileInfoList = null;
	
	/**
	 * Compares the cached record count for the group with the table's count and logs a mismatch.
	 * It stops early when the group has no cached list, and counts 0 in memory when the map is
	 * null.
	 */
	public void outputDebugInfo (long groupId) {
		if (! debug) {return;};
		DataBase.getInstance().getFileInfoTableManager().outputDetailInfoOfTable(groupId);
		ReaderLog.i(tag, "files output started : ");
		int numOfMem = 0;
		int numOfDb= 0;
		if (mGroupedFileInfoList == null) {
			ReaderLog.e(tag, "in memory 0");
		} else {
			List<FileInfo> values = mGroupedFileInfoList.get(groupId);
			if (values == null) {
				ReaderLog.e(tag, "not any path in this group");
				return;
			}
			numOfMem = values.size();
			ReaderLog.i(tag, "in memory : " + Integer.toString((values == null ? 0 : values.size())));
		}
		DataBase db = DataBase.getInstance();
		if (! db.isDatabaseOpen()) {
			ReaderLog.e(tag, "db not open");
		} else {
			FileInfoTableManager mgr = db.getFileInfoTableManager();
			if (! mgr.isTableExisted()) { 
				ReaderLog.e(tag, "file info table not created");
			} else {
				List<FileInfo> recs = db.getRecordsOfGroup(groupId);
				numOfDb = (recs == null ? 0 : recs.size());
				ReaderLog.i(tag, Integer.toString((recs == null ? 0 : recs.size())));
			}
		}
		if (numOfMem != numOfDb) {
			ReaderLog.e(tag, "data inconsistency !");
		}
		ReaderLog.i(tag, "files output end.");
	}

}
