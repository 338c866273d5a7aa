/*
 * Builds book metadata for plain-text files. `open` only records the path. `getBookInfo` then
 * derives the title from the base parser, a cover file path, the extension and the size. It
 * returns null if no path was stored. For text, the total page count is filled with the file's
 * size rather than a real page count.
 */
package com.galvovex.apabikit.domain.doc.txt;

import com.galvovex.apabikit.domain.doc.DocInfoParser;
import com.galvovex.apabikit.domain.doc.info.FileInfo;
import com.galvovex.apabikit.util.FileUtil;

import java.io.File;

public class TXTDocInfoParser extends DocInfoParser {
	public static final String CAPITAL_TXT_FILE_EXTENTION = "TXT";

	public TXTDocInfoParser() {
		super();
	}

	public boolean open(String filePath, String voucherPath,
			String workingDir, String resDir, String drmWorkingDir) {
		// The base parser is initialised with the folders before the path is stored, so the later
		// cover lookup can use `mBookInfoFolder`.
		super.init(resDir, workingDir, drmWorkingDir);

		return this.open(filePath);
	}

	public void close() {

	}

	/**
	 * Opening succeeds for any non-null path; the file is not read here.
	 */
	public boolean open(String fileRealPath) {
		mFilePath = fileRealPath;

		return mFilePath != null;
	}

	@Override
	public FileInfo getBookInfo() {
		if (mFilePath == null) {
			return null;
		}

		FileInfo bookInfo = new FileInfo(mFilePath);
		String title = super.getTitle();
		bookInfo.setTitle(title == null ? "" : title);

		String coverPath = getCoverFilePath(mFilePath, title);
		if (coverPath != null) {
			bookInfo.setCoverPath(coverPath);
		}

		bookInfo.setTotolPageCount((int) FileUtil.getFileSize(mFilePath));
		bookInfo.setFileFormat(FileUtil.getFileExt(mFilePath));
		bookInfo.setIsSecurity(false);
		bookInfo.setFileSize(getFileSize(mFilePath));// 获取文件大小
		return bookInfo;
	}

	@Override
	protected String getConcreteExtension() {
		return "txt";
	}

	/**
	 * Returns 0 for a null or empty path, and otherwise the size cast to int.
	 */
	private int getFileSize(String filePath) {
		return ((filePath != null && filePath.length() != 0) ? (int) FileUtil
				.getFileSize(filePath) : 0);
	}

	/**
	 * Returns null when no info folder is configured or it cannot be made. Otherwise it creates an
	 * empty file at the cover path if none exists yet and returns that path.
	 */
	private String getCoverFilePath(String fullPath, String title) {
		if (mBookInfoFolder == null) {
			return null;
		}

		if (!createFolderIfDesired()) {
			return null;
		}

		try {
			String coverPath = getCoverPath(fullPath);
			File file = new File(coverPath);
			if (!file.exists()) {
				file.createNewFile();
			}

			return coverPath;
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		return null;
	}

	public int getDocSecurityType() {
		return 1;
	}
}
