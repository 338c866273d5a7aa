/*
 * Builds book information for a plain-text file. open only records the path. getBookInfo fills a
 * FileInfo with the title, byte size, format and a cover image made on first use. TXT books are
 * marked as not secured, and the total page count is set to the file's byte size.
 */
package com.galvovex.apabi.domain.doc.txt;

import android.graphics.Bitmap;

import com.galvovex.apabi.domain.doc.DocInfoParser;
import com.galvovex.apabi.domain.doc.info.FileInfo;
import com.galvovex.apabi.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;

public class TXTDocInfoParser extends DocInfoParser {
    public static final String CAPITAL_TXT_FILE_EXTENTION = "TXT";

    @Override
    public boolean open(String filepathname, String workingDir, String resDir, String drmWorkingDir) {
        return open(filepathname);
    }

    /**
     * Succeeds for any non-null path; the file itself isn't checked here.
     */
    public boolean open(String filepathname) {
        mFilePath = filepathname;
        return filepathname != null;
    }

    @Override
    protected String getConcreteExtension() {
        return "txt";
    }

    @Override
    public FileInfo getBookInfo() {
        if (mFilePath == null)
            return null;

        FileInfo bookInfo = new FileInfo(mFilePath);
        String title = super.getTitle();
        if (title == null)
            title = "";
        bookInfo.setTitle(title);
        String coverFilePath = getCoverFilePath(mFilePath, title);

        if (coverFilePath != null)
            bookInfo.setCoverPath(coverFilePath);

        bookInfo.setTotolPageCount((int) FileUtil.getFileSize(mFilePath));
        bookInfo.setFileFormat(FileUtil.getFileExt(mFilePath));
        bookInfo.setIsSecurity(false);
        bookInfo.setFileSize(getFileSize(mFilePath));

        return bookInfo;
    }

    /**
     * Returns 0 for a null or empty path; any other size is narrowed to int.
     */
    private int getFileSize(String path) {
        if (path == null || path.length() == 0) {
            return 0;
        } else {
            return (int) FileUtil.getFileSize(path);
        }
    }

    /**
     * Returns null when there is no book info folder, when the folder can't be created, or when
     * any step throws. Otherwise it creates the cover file empty if missing and writes a default
     * PNG built from the title only while the file is still empty, so an existing cover is reused.
     */
    private String getCoverFilePath(String fptName, String title) {
        if (mBookInfoFolder == null)
            return null;

        if (!createFolderIfDesired())
            return null;

        try {
            String coverPath = getCoverPath(fptName);
            File bitmapFile = new File(coverPath);
            if (!bitmapFile.exists())
                bitmapFile.createNewFile();
            bitmapFile = new File(coverPath);
            if (bitmapFile.length() == 0) {
                Bitmap bp = createDefaultBitmap(title, CAPITAL_TXT_FILE_EXTENTION);
                FileOutputStream bitmapWtriter = new FileOutputStream(bitmapFile);
                try {
                    bp.compress(Bitmap.CompressFormat.PNG, 100, bitmapWtriter);
                } finally {
                    bitmapWtriter.close();
                }
            }
            return coverPath;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void close() {

    }
}
