/*
 * Bundles one file's FileInfo with its download, history and library records; the setters store
 * those records and only the path is read back.
 */
package com.galvovex.apabi.domain.doc.info;

import com.galvovex.apabi.util.FileUtil;

public class BookInfo {

    private FileInfo fileInfo;
    private FileDownloadInfo fileDownloadInfo;
    private FileHistoryInfo fileHistoryInfo;
    private FileLibInfo fileLibInfo;

    public BookInfo(String filePath) {
        fileInfo = new FileInfo(filePath);
    }

    /**
     * Keeps the given FileInfo itself, so changes through either reference are shared.
     */
    public BookInfo(FileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }

    /**
     * True when filePath is set and a file exists at that path.
     */
    public boolean haveValidCoverPath() {
        return fileInfo.filePath != null && FileUtil.isFileExist(fileInfo.filePath);
    }

    public String getFilePath() {
        return fileInfo.filePath;
    }

    public void setFileInfo() {
    }

    public void setDownloadInfo(FileDownloadInfo downloadInfo) {
        fileDownloadInfo = downloadInfo;
    }

    public void setFileHistoryInfo(FileHistoryInfo historyInfo) {
        fileHistoryInfo = historyInfo;
    }

    public void setFileLibInfo(FileLibInfo fileLibInfo) {
        this.fileLibInfo = fileLibInfo;
    }
}
