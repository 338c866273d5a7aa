/*
 * Decides whether the reader's book database must be rebuilt and, if so, fills it from the files
 * on disk. shouldUpgrade says yes when the saved reader version is missing or older than the
 * running one, or when the group table or the two vital groups are absent. upgrade then creates
 * the tables unless told they are ready, inserts local and download book paths into their groups,
 * refreshes group info and view state, and sets mIsUpdated. Once mIsUpdated is true, shouldUpgrade
 * and upgrade both return at once. setTablesReady and setVitalGroupsInfoUpdated must be called
 * before upgrade if their steps are to be skipped.
 */
package com.galvovex.apabi.reader.upgrade;

import android.content.Context;
import android.util.Log;

import com.galvovex.apabi.domain.settings.SettingsInfo;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.reader.common.ConstantHolder;
import com.galvovex.apabi.reader.database.DataBase;
import com.galvovex.apabi.reader.database.ReaderDbOpHelper;
import com.galvovex.apabi.reader.database.UpdateBriefInfo;
import com.galvovex.apabi.util.BookUtils;
import com.galvovex.apabi.util.FileUtil;
import com.galvovex.apabi.util.ReaderLog;

import java.util.ArrayList;
import java.util.List;

public class UpgradeManager {

	private static final String tag = "UpgradeManager";
	/**
	 * Passed to the database helper with the local path list; mDownload goes with the download
	 * path list.
	 */
	private UpdateBriefInfo mLocal = new UpdateBriefInfo();
	private UpdateBriefInfo mDownload = new UpdateBriefInfo();
	/**
	 * Exposed both directly and through isUpdated; it is set only at the end of a complete upgrade
	 * run.
	 */
	public boolean mIsUpdated = false;
	private BookInfoXmlFormatLoader mDataLoaderForOldFormat = null;
	private boolean mIsTablesReady = false;
	private boolean mIsVitalGroupsInfoUpdated = false;

	public boolean isUpdated() {
		return mIsUpdated;
	}

	public boolean shouldUpgrade(Context context) {
		if (mIsUpdated) {
			return false;
		}
		if (shouldUpgradeByVersionCheck()) {
			return true;
		}
		return shouldUpgradeByDbCheck(context);
	}

	private boolean shouldUpgradeByDbCheck(Context context) {
		// The group table check runs only when its manager is non-null; otherwise the decision
		// falls to the vital-group check below.
		DataBase.getInstance().checkDataBaseOpen();
		if (DataBase.getInstance().getFileGroupInfoTableManager() != null
				&& !DataBase.getInstance().getFileGroupInfoTableManager()
						.isTableExisted()) {
			return true;
		}
		ReaderDbOpHelper helper = new ReaderDbOpHelper();
		return !helper.isTheTwoGroupsExisted();
	}

	public boolean shouldUpgradeByVersionCheck() {
		String oldVersion = SettingsInfo.getInstance().getReaderVersion();
		if (oldVersion == null || oldVersion.length() == 0) {
			return true;// no version saved yet
		}
		// Versions compare dot-separated segment by segment, numerically where both segments are
		// numbers, so "1.9" counts as older than "1.10" and triggers an upgrade.
		if (compareVersions(oldVersion, ReaderDataEntry.getInstance()
				.getReaderVersion()) >= 0) {
			return false;
		}
		return true;
	}

	/**
	 * Returns a negative, zero or positive value like compareTo. A side with fewer segments is
	 * padded with "0", so "2" and "2.0" compare equal. When either segment of a pair is not a
	 * number, the pair is compared as strings with String.compareTo; for example, "1.0a" against
	 * "1.0b" gives a negative result at the second segment.
	 */
	private static int compareVersions(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String sa = i < pa.length ? pa[i] : "0";
			String sb = i < pb.length ? pb[i] : "0";
			int c;
			try {
				long la = Long.parseLong(sa);
				long lb = Long.parseLong(sb);
				c = la < lb ? -1 : (la == lb ? 0 : 1);
			} catch (NumberFormatException e) {
				c = sa.compareTo(sb);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	@SuppressWarnings("unused")
	protected boolean haveOldData(Context context) {
		if (mDataLoaderForOldFormat == null) {
			mDataLoaderForOldFormat = new BookInfoXmlFormatLoader(context);
		}
		return mDataLoaderForOldFormat.haveData();
	}

	public void setTablesReady(boolean tablesReady) {
		mIsTablesReady = tablesReady;
	}

	public void setVitalGroupsInfoUpdated(boolean vitalGroupsInfoUpdated) {
		mIsVitalGroupsInfoUpdated = vitalGroupsInfoUpdated;
	}

	/**
	 * Returns early if table creation fails or no file store path is set, leaving mIsUpdated false
	 * so a later call tries again.
	 */
	public void upgrade(Context context, BookUtils.ScanningParam paramForScanningFiles) {
		if (isUpdated()) {
			return;
		}
		ReaderDbOpHelper helper = new ReaderDbOpHelper();
		if (!mIsTablesReady) {
			if (!helper.createTables(context)) {
				ReaderLog
						.e(tag,
								"update failed for db creation or table creation failed.");
				return;
			}
		}
		String filePath = SettingsInfo.getInstance().getFileStorePath();
		if (filePath == null) {
			return;
		}
		BookUtils bookUtil = new BookUtils();

		List<String> localBookList = bookUtil.getLocalFileList(filePath,
				paramForScanningFiles);
		// Local paths come from scanning the file store path with the caller's parameters and go
		// into the local group with source id 0. Download paths are first filtered to existing
		// files and go into the download group with source id 0x63.
		if (localBookList != null && !localBookList.isEmpty()) {
			insertFilePathListToDatabase(localBookList, mLocal,
					ConstantHolder.getInstance().getLocalGroupId(), 0);
		}
		List<String> downloadBookList = bookUtil.getDownloadFileList();
		if (downloadBookList != null && !downloadBookList.isEmpty()) {
			downloadBookList = eraseInvalidPaths(downloadBookList);
			insertFilePathListToDatabase(downloadBookList, mDownload,
					ConstantHolder.getInstance().getDownloadGroupId(), 0x63);
		}
		// mIsTablesReady is handed on as the isGroupTableReady flag of the group info update.
		if (!mIsVitalGroupsInfoUpdated) {
			updateGroupsInfo(context, mIsTablesReady);
		}
		updateGroupsViewState();
		mIsUpdated = true;
	}

	/**
	 * Keeps, in a new list and in their original order, only the paths for which
	 * FileUtil.isFileExist is true; an empty input gives an empty list.
	 */
	protected List<String> eraseInvalidPaths(List<String> filePathList) {
		List<String> newList = new ArrayList<String>();
		for (String path : filePathList) {
			if (!FileUtil.isFileExist(path)) {
				continue;
			}
			newList.add(path);
		}
		return newList;
	}

	private void updateGroupsViewState() {
		ReaderDbOpHelper.updateVitalGroupsViewState();
	}

	private void updateGroupsInfo(Context context, boolean isGroupTableReady) {
		ReaderDbOpHelper.updateVitalGroupsInfo(context, isGroupTableReady);
	}

	private void insertFilePathListToDatabase(List<String> pathList,
			UpdateBriefInfo updateInfo, long groupId, int fileSrcId) {
		ReaderDbOpHelper helper = new ReaderDbOpHelper();
		helper.insertFilePathListToDatabase(pathList, updateInfo, groupId,
				fileSrcId);
	}

	/**
	 * Returns -1 when the database is closed or the file info table is not ready, otherwise the
	 * table's record count, so -1 stays distinct from an empty table's 0.
	 */
	protected int getRecordsNumOfFiles() {
		if (!DataBase.getInstance().isDatabaseOpen()) {
			Log.e(tag, "database not open , check state failed.");
			return -1;
		}
		if (!DataBase.getInstance().getFileInfoTableManager().checkReady()) {
			return -1;
		}
		return DataBase.getInstance().getFileInfoTableManager()
				.getRecordsCount();
	}

	/**
	 * Only logs whether each table exists; it changes nothing and returns no result.
	 */
	public void checkDatabaseState() {
		if (!DataBase.getInstance().isDatabaseOpen()) {
			Log.e(tag, "database not open , check state failed.");
			return;
		}
		if (DataBase.getInstance().getFileInfoTableManager().isTableExisted()) {
			Log.i(tag, "file info table existed.");
		} else {
			Log.i(tag, "file info table not exists.");
		}
		if (DataBase.getInstance().getFileGroupInfoTableManager()
				.isTableExisted()) {
			Log.i(tag, "group table existed.");
		} else {
			Log.i(tag, "group info table not exists.");
		}
	}

}
