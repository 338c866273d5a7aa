/*
 * Instance-based reader for legacy data. Its two table getters return null, and
 * loadRecentReadingData loads the recent-files list from the path given by ReaderDataEntry.
 */
package com.galvovex.apabi.reader.database.upgrade;

import com.galvovex.apabi.domain.doc.info.FileHistoryInfo;
import com.galvovex.apabi.domain.doc.info.FileInfo;
import com.galvovex.apabi.domain.doc.info.FileLibInfo;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.util.BookUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class XMLParser {

	public List<FileHistoryInfo> getAllRecordsForFileHistoryInfoTable() {
		return null;
	}

	public List<FileLibInfo> getAllRecordsForFileLibInfoTable() {
		return null;
	}

	/**
	 * 获取最近阅读
	 */
	public List<FileInfo> loadRecentReadingData() {
		// Read the recent reading data
		List<FileInfo> recentFileList = new ArrayList<FileInfo>();
		// Returns an empty list when the recent-data file does not exist, rather than null.
		String recentFilesDataFilePath = ReaderDataEntry.getInstance()
				.getFilePathMgr().getRecentDatasFilePath();
		File file = new File(recentFilesDataFilePath);
		if (file.exists()) {
			recentFileList = new BookUtils()
					.loadRecentFilesData(recentFilesDataFilePath);
		}
		return recentFileList;
	}
}
