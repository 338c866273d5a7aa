/*
 * Moves data from an older reader database and from older XML history and download-status files
 * into the tables of DataBase, then removes the old sources. upgrade first records which old
 * sources exist in two flags, and start, execute and end all branch on them. start opens both
 * databases, execute copies records table by table, and end closes and deletes the old database
 * and the XML data. The order is required: the history step reads the old database before end
 * deletes it, and the library step looks up file IDs in the file table that the first step has
 * just filled.
 */
package com.galvovex.apabi.reader.database.upgrade;

import android.content.Context;

import com.galvovex.apabi.domain.doc.info.FileGroupInfo;
import com.galvovex.apabi.domain.doc.info.FileHistoryInfo;
import com.galvovex.apabi.domain.doc.info.FileInfo;
import com.galvovex.apabi.domain.doc.info.FileLibInfo;
import com.galvovex.apabi.domain.doc.info.LastGroupInfo;
import com.galvovex.apabi.reader.database.DataBase;
import com.galvovex.apabi.reader.database.FileGroupInfoTableManager;
import com.galvovex.apabi.reader.database.FileHistoryInfoTableManager;
import com.galvovex.apabi.reader.database.FileInfoTableManager;
import com.galvovex.apabi.reader.database.FileLibInfoTableManager;
import com.galvovex.apabi.reader.database.LastGroupInfoTableManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBaseUpgradeManager {
	
	private static DataBaseUpgradeManager upgradeManager = null;
	private boolean isDataBaseUpgrade = true;
	private boolean isHistoryUpgrade = true;
	
	private DataBaseUpgradeManager() {
		
	}
	
	public static DataBaseUpgradeManager getInstance() {
		if (upgradeManager == null) {
			return new DataBaseUpgradeManager();
		}
		return upgradeManager;
	}
	
	/**
	 * Runs only when at least one old source exists; otherwise nothing is opened, copied or
	 * deleted. The result of execute is not checked, so end removes the old sources even when a
	 * step reports false.
	 */
	public void upgrade(Context context) {
		if (!shouldUpgrade(context)) {
			return;
		}
		start(context);
		execute();
		end(context);
	}
	
	private boolean shouldUpgrade(Context context) {
		// Both flags are overwritten on each call, so execute and end act on what these checks
		// report now rather than on the initial true values.
		isDataBaseUpgrade = ReaderDatabase.getInstance().isDataBaseExist(context);
		isHistoryUpgrade = HistoryXMLParser.historyExixts();
		return (isDataBaseUpgrade || isHistoryUpgrade) ;
	}
	
	private void start(Context context) {
		if (isDataBaseUpgrade) {
			DataBase.getInstance().openOrCreateDataBase();
			
			// Both databases are opened together because each copy step reads from the old one and
			// writes to the new one in the same call.
			ReaderDatabase.getInstance().openOrCreateDatabase(context);
		}
	}
	
	private void end(Context context) {
		if (isDataBaseUpgrade) {
			// The old database is closed before it is deleted.
			ReaderDatabase.getInstance().closeDatabase();
			
			ReaderDatabase.getInstance().delDataBase(context);
		}
		if (isHistoryUpgrade) {
			// History and download-status files are removed together because execute imports them
			// in the same branch.
			HistoryXMLParser.delHistory();
            FileLibXMLParse.delUserDownloadStatusDatas();
		}
	}
	

	/**
	 * Combines each step's result with &=, which does not short-circuit, so every step in a branch
	 * runs even after one returns false. For example, with the old database gone but history
	 * present, upgradeHistoryInfoTable returns false, upgradeFileLibInfoTable still runs, and the
	 * result is false.
	 */
	public boolean execute() {
		boolean success = true;
		if (isDataBaseUpgrade) {
			success &= upgradeFileTable();
			success &= upgradeGroupTable();
			success &= upgradeExtraTable();
		}
		if (isHistoryUpgrade) {
			success &= upgradeHistoryInfoTable();
            // Must come after upgradeFileTable, whose inserted rows supply the path-to-ID lookup
            // used by this step.
            success &= upgradeFileLibInfoTable();
		}
		return success;
	}
	
	/**
	 * Copies every row of the old file table into the new file table in one batch and always
	 * reports true.
	 */
	public boolean upgradeFileTable() {
		List<FileInfo> records = ReaderDatabase.getInstance().getAllRecordsForFileTable();
		FileInfoTableManager fileInfoTableManager = DataBase.getInstance().getFileInfoTableManager();
		fileInfoTableManager.addFiles(records);
		return true;
	}
	
	public boolean upgradeGroupTable() {
		List<FileGroupInfo> records = ReaderDatabase.getInstance().getAllRecordsForGroupTable();
		FileGroupInfoTableManager fileGroupInfoTableManager = DataBase.getInstance().getFileGroupInfoTableManager();
		fileGroupInfoTableManager.addFilesGroupInfo(records);
		return true;
	}
	
	public boolean upgradeExtraTable() {
		// The old extra table contributes a single LastGroupInfo record, the current group.
		LastGroupInfo lastGroupInfo = ReaderDatabase.getInstance().getRecordForExtraTable();
		LastGroupInfoTableManager lastGroupInfoManager = DataBase.getInstance().getLastGroupInfoTableManager();
		lastGroupInfoManager.addLastGroupInfo(lastGroupInfo);
		return true;
	}
	
	public boolean upgradeFileLibInfoTable() {
		FileInfoTableManager fileInfoTableManager = DataBase.getInstance().getFileInfoTableManager();
		List<FileLibInfo> fileLibInfos = FileLibXMLParse.loadUserDownloadStatus();
		List<String> paths = getFilePaths(fileLibInfos);
		// Maps each path to the ID of its row in the new file table; setFileIDs then copies those
		// IDs onto the records by path.
		HashMap<String, Integer> fileInfoIDs = fileInfoTableManager.getFilesPathAndFieldId(paths);
		FileLibXMLParse.setFileIDs(fileLibInfos, fileInfoIDs);
		FileLibInfoTableManager fileLibInfoTableManager = DataBase.getInstance().getFileLibInfoTableManagerManager();
		fileLibInfoTableManager.addFilesLibInfo(fileLibInfos);
		return true;
	}
	
	public boolean upgradeHistoryInfoTable() {
		// History records are built against the old file table's records, so without the old
		// database this step adds nothing and returns false.
		if (!isDataBaseUpgrade) {
			return false;
		}
		List<FileInfo> records = ReaderDatabase.getInstance().getAllRecordsForFileTable();
		List<FileHistoryInfo> fileHistoryInfors = HistoryXMLParser.getHistoryRecords(records);
		FileHistoryInfoTableManager fileHistoryInfoTableManager = DataBase.getInstance().getFileHistoryInfoTableManager();
		fileHistoryInfoTableManager.addFilesHistoryInfo(fileHistoryInfors);
		List<FileInfo> recents = HistoryXMLParser.loadRecentReadingData();
		// The first recent entry gets the highest value and each following one gets one less; with
		// three entries they receive 3, 2 and 1 in list order.
		if (recents != null && recents.size() != 0) {
			int size = recents.size();
			for (FileInfo recent :recents) {
				DataBase.getInstance().saveLastReadingTime(recent.filePath, size--);
			}
		}
		return true;
	}
	
	/**
	 * Keeps list order and duplicates, giving one path per record.
	 */
	private List<String> getFilePaths(List<FileLibInfo> fileLibInfos){
		List<String> paths = new ArrayList<String>();
		for (FileLibInfo fileLibInfo : fileLibInfos) {
			paths.add(fileLibInfo.filePath);
		}
		return paths;
	}
	
	
	
	
	
	

}
