/*
 * Describes one book file: its path, format, group, source, metadata, cover and size, plus a
 * selection flag for list display. Identity is the file path compared ignoring case, and equals
 * and hashCode agree on it, so records for the same path collapse in hash sets and maps. The cover
 * bitmap is transient and rebuilt from coverPath by the decode methods, with reads and writes of
 * it synchronized. The update methods and updateSmartly fill most fields only where the current
 * value is absent or judged invalid.
 */
package com.galvovex.apabi.domain.doc.info;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.galvovex.apabi.reader.common.ConstantHolder;
import com.galvovex.apabi.util.FileUtil;
import com.galvovex.apabi.util.ImageDecodingUtil;
import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.apabi.util.StringUtil;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

public final class FileInfo implements Serializable {
    /**
     * Kept fixed so serialized records stay readable after the class changes.
     */
    private static final long serialVersionUID = 832259617658084856L;
    private static final transient String tag = "FileInfo";
    public int fieldID;

    public String filePath;
    public String fileFormat;
    public long groupID;
    public int fileSourceID;
    public String title;
    public String author;
    public String publisher;
    public Date publishDate;
    public String actionType;// 储存了该条记录的操作类型

    public int totalPageCount;
    public String coverPath;
    /**
     * Transient, so it is null after deserialization until a decode method runs.
     */
    public transient Bitmap coverBmp;
    public int fileSize;
    public boolean isSecurity;
    public String identifier;
    public float readProgress;
    public long dateAdded;

    /**
     * Not copied by the copy constructor and not compared by isExactlySame or equals.
     */
    private boolean mIsSelected;

    public FileInfo() {
    }

    public FileInfo(String filePath) {
        this.filePath = filePath;
    }

    // copy constructor.
    public FileInfo(FileInfo bookInfo) {
        // Copies fields one by one. fieldID, readProgress and the selection flag are left at their
        // defaults. coverBmp and publishDate refer to the same objects as the source.
        filePath = bookInfo.filePath;
        fileFormat = bookInfo.fileFormat;
        groupID = bookInfo.groupID;
        fileSourceID = bookInfo.fileSourceID;
        title = bookInfo.title;
        author = bookInfo.author;
        publisher = bookInfo.publisher;
        publishDate = bookInfo.publishDate;
        dateAdded = bookInfo.dateAdded;
        totalPageCount = bookInfo.totalPageCount;
        coverPath = bookInfo.coverPath;
        coverBmp = bookInfo.coverBmp;
        fileSize = bookInfo.fileSize;
        isSecurity = bookInfo.isSecurity;
        identifier = bookInfo.identifier;
        actionType = bookInfo.actionType;
    }

    /**
     * Compares field by field with a case-sensitive path, unlike equals. This record's path,
     * format, title, author, publisher, publish date and cover path must be non-null, or the call
     * throws. Identifier and actionType may be null on either side, and coverBmp is compared by
     * reference.
     */
    public boolean isExactlySame(FileInfo bookInfo) {
        if (!filePath.equals(bookInfo.filePath))
            return false;
        if (!fileFormat.equals(bookInfo.fileFormat))
            return false;
        if (groupID != bookInfo.groupID)
            return false;
        if (fileSourceID != bookInfo.fileSourceID)
            return false;
        if (!title.equals(bookInfo.title))
            return false;
        if (!author.equals(bookInfo.author))
            return false;
        if (!publisher.equals(bookInfo.publisher))
            return false;
        if (!publishDate.equals(bookInfo.publishDate))
            return false;
        if (dateAdded != bookInfo.dateAdded)
            return false;
        if (totalPageCount != bookInfo.totalPageCount)
            return false;
        if (!coverPath.equals(bookInfo.coverPath))
            return false;
        if (coverBmp != bookInfo.getCoverBmp())
            return false;
        if (fileSize != bookInfo.fileSize)
            return false;
        if (isSecurity != bookInfo.isSecurity)
            return false;
        if (identifier == null ? bookInfo.identifier != null : !identifier.equals(bookInfo.identifier))
            return false;
        if (actionType == null ? bookInfo.actionType != null : !actionType.equals(bookInfo.actionType))
            return false;
        return true;
    }

    public void reverseSelectedState() {
        mIsSelected = !mIsSelected;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setSelected(boolean isSelected) {
        this.mIsSelected = isSelected;
    }

    public boolean isValid() {
        return filePath != null && filePath.length() != 0;
    }

    public boolean isReadyForDraw() {// 是否已准备好展示在书架？
        return haveValidCoverPath();
    }

    public boolean haveCoverPath() {
        return coverPath != null && coverPath.length() != 0;
    }

    public boolean haveValidCoverPath() {
        // Stricter than haveValidCover: it also requires a non-empty title, and the cover file
        // must be non-empty under a full check.
        return haveCoverPath()
                && !FileUtil.isEmptyFile(coverPath, true/* fullyCheck */)
                && title != null && title.length() != 0;// 有标题表明这个record已基本填充了。
    }

    public boolean haveValidCover() {
        return haveCoverPath()
                && !FileUtil.isEmptyFile(coverPath, true/* fullyCheck */);
    }

    public void updateAuthor(String authorName) {
        // author must be non-null here. The new name is taken only when the current author is
        // empty and the new one is non-empty.
        if (author.length() != 0)// already has author, skip.
            return;

        if (authorName == null || authorName.length() == 0) {
            Log.w(tag, "input illegal,author not updated for no author.");
            return;
        }

        setAuthor(authorName);
    }

    /**
     * Returns true when a cover path was already present or has just been set. It returns false
     * only when none existed and the new one is null or empty.
     */
    public boolean updateCoverPath(String newCoverPath) {
        if (haveCoverPath())
            return true;// already have cover path.

        if (newCoverPath == null || newCoverPath.length() == 0)
            return false;

        setCoverPath(newCoverPath);
        return true;
    }

    public void updateGroupId(long newGroupId) {
        // A group id that ConstantHolder judges valid is kept. Otherwise the new id is used only
        // if it is valid too; if not, a log line is the only effect.
        if (ConstantHolder.getInstance().isValidGroupId(getGroupId()))
            return;// already belongs to a group

        if (!ConstantHolder.getInstance().isValidGroupId(newGroupId)) {
            Log.e(tag, "both group Id are invalid");
            return;
        }

        setGroupId(newGroupId);
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFileFormat(String fileFormat) {
        this.fileFormat = fileFormat;
    }

    public String getFileFormat() {
        return this.fileFormat;
    }

    /**
     * The Long argument is unboxed, so passing null throws.
     */
    public void setGroupId(Long groupId) {
        this.groupID = groupId;
    }

    public Long getGroupId() {
        return this.groupID;
    }

    /**
     * Tests only for 0, which is a separate question from the ConstantHolder validity check used
     * by updateGroupId.
     */
    public boolean isGroupIdSet() {
        return this.groupID != 0L;
    }

    public void setFileSourceId(int filesourceId) {
        // The conditional stores the argument as given: -1 stays -1 and any other value is kept.
        this.fileSourceID = filesourceId != -1 ? filesourceId : -1;
    }

    public int getFileSourceId() {
        return fileSourceID;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthor() {
        return author;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublishDate(Date publishDate) {
        this.publishDate = publishDate;
    }

    public Date getPublishDate() {
        return publishDate;
    }

    public static long publishDate2Time(Date publishDate) {
        return publishDate.getTime();
    }

    public static Date timeToPublishDate(long milis) {
        return new Date(milis);
    }

    /*
     * set default values if 0.
     */
    public long getCopyInTime() {
        // The current time is returned, not stored, so each call on an unset record gives a new
        // value.
        if (dateAdded == 0)
            return System.currentTimeMillis();
        else
            return dateAdded;
    }

    public void setTotolPageCount(int pageCount) {
        this.totalPageCount = pageCount;
    }

    public int getTotolPageCount() {
        return totalPageCount;
    }

    public void setCoverPath(String coverPath) {
        // A null path is logged and ignored, so this setter cannot clear coverPath; an empty
        // string is accepted.
        if (coverPath == null) {
            Log.e(tag, "null cover path");
            return;
        }

        this.coverPath = coverPath;
    }

    public String getCoverPath() {
        return coverPath;
    }

    @Override
    public String toString() {
        String result = filePath + " " + coverPath + ","
                + Long.toString(groupID) + ", file source "
                + Integer.toString(fileSourceID);
        return result;
    }

    public synchronized void setCoverBmp(Bitmap coverBmp) {
        this.coverBmp = coverBmp;
    }

    public synchronized Bitmap getCoverBmp() {
        return coverBmp;
    }

    public boolean decodeCoverBmpIfCoverDataExists() {
        // Returns false without decoding when the cover path or its file is empty. Once decoding
        // starts it returns true, even if the bitmap comes back null.
        if (!haveValidCover()) {
            ReaderLog.t(tag, "invalid cover path", filePath == null ? ""
                    : filePath);
            return false;
        }

        decodeCoverBmpFromFile(getCoverPath());
        return true;
    }

    public void decodeCoverBmpFromFile(BitmapFactory.Options ops) {
        if (coverPath == null) {
            return;
        }

        // Decodes in two passes on the caller's Options. The first pass reads only outWidth and
        // outHeight, which give the sample size, and the second decodes the scaled bitmap. The
        // Options object is left with inSampleSize set. The lock on this covers the whole
        // sequence, so it cannot interleave with setCoverBmp or getCoverBmp on other threads.
        synchronized (this) {
            ops.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(coverPath, ops);
            ops.inJustDecodeBounds = false;
            ops.inSampleSize = ImageDecodingUtil.calcBookCoverSampleSize(
                    ops.outWidth, ops.outHeight);

            Bitmap bmp = BitmapFactory.decodeFile(coverPath, ops);
            if (bmp == null) {
                ReaderLog.t(tag, coverPath,
                        "failed to decode, null bitmap result.");
            }

            setCoverBmp(bmp);
        }
    }

    public void decodeCoverBmpFromFile(String coverPath) {
        BitmapFactory.Options ops = new BitmapFactory.Options();
        // setCoverPath ignores a null argument, so in that case the earlier path, if any, is
        // decoded instead.
        this.setCoverPath(coverPath);
        decodeCoverBmpFromFile(ops);
    }

    @Override
    public boolean equals(Object o) // override equals for ensuring that no two
    // entries whose equals return the same.
    // 判断文件路径是否相同
    {
        // Two records are equal when their paths match ignoring case, for example
        // "/sdcard/Book.epub" and "/SDCARD/book.EPUB". A record with a null or empty path equals
        // nothing, not even itself.
        if (!(o instanceof FileInfo)) {
            return false;
        }
        FileInfo fileInfo = (FileInfo) o;

        if (filePath == null || filePath.length() == 0)// 不能区分不同的FileInfo对象
        {
            return false;
        }

        return filePath.equalsIgnoreCase(fileInfo.getFilePath());
    }

    @Override
    public int hashCode() {
        // Hashes each character after the same case folding that equalsIgnoreCase applies, so
        // equal records hash alike: "Ab", "aB" and "AB" all give 31*97+98 = 3105. filePath must be
        // non-null.
        int h = 0;
        for (int i = 0; i < filePath.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(filePath.charAt(i)));
        }
        return h;
    }

    public long getFileSize() {
        // Prefers the live size on disk. The stored fileSize is used only when the path is set but
        // no file exists there.
        if (filePath == null || filePath.length() == 0) {
            return 0L;
        }

        File f = new File(filePath);
        if (!f.exists()) // 文件不存在与sdcard上.
        {
            return fileSize;// 有可能是来自服务器的文件.
        }

        return FileUtil.getFileSize(filePath);
    }

    public void setIsSecurity(boolean isSecurity) {
        this.isSecurity = isSecurity;
    }

    public boolean isSecurity() {
        return this.isSecurity;
    }

    public void setMetaId(String metaid) {
        this.identifier = metaid;
    }

    /**
     * A null identifier reads as an empty string.
     */
    public String getMetaId() {
        return identifier == null ? "" : identifier;
    }

    public void setActionType(String action) {
        this.actionType = action;
    }

    public String getActionType() {
        return actionType;
    }

    /**
     * Returns the stored value with no disk check, unlike getFileSize.
     */
    public long getmFileSize() {
        return fileSize;
    }

    /**
     * 设置文件的大小
     *
     * @param fileSize
     */
    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }


    /**
     * 返回下载百分比
     *
     * @return 进度百分比（0-100）
     */
    public int getDownloadProgress() {
        // Progress compares the size of the .udb temp file with the expected fileSize: 500 bytes
        // of a 2000-byte file give 500*100/2000 = 25. A missing temp file or a fileSize of 0 gives
        // 0, which also avoids dividing by zero. The result is capped at 100.
        String tmpFilePath = getUdbFilePath();
        if (tmpFilePath == null) {
            return 0;
        }
        File tmpFile = new File(tmpFilePath);
        // 已存在tmp文件，返回下载进度
        if (tmpFile.exists() && fileSize != 0) {
            int progress = (int) ((tmpFile.length() * 100) / fileSize);
            return progress <= 100 ? progress : 100;
        }
        return 0;
    }

    /**
     * 获取udb格式文件的路径
     */
    private String getUdbFilePath() {
        return filePath == null ? null : StringUtil.appendBuffer(filePath,
                ".udb");
    }

    public int getCorrectFileSourceID(int fileSourceID) {
        // Source ids 1, 2 and 99 collapse to 99; every other id, -1 included, becomes 0.
        switch (fileSourceID) {
            case 1:
            case 2:
            case 99:
                return 99;
            default:
                return 0;
        }
    }

    public int getCorrectFileSourceID() {
        return getCorrectFileSourceID(fileSourceID);
    }

    /**
     * Merges a newer record whose path matches exactly, case included. Fields are filled only
     * where this record lacks a usable value, dateAdded included. A non-empty identifier and a
     * fileSize above 0 take the new value. Returns false and changes nothing when the input is
     * null or the paths differ.
     */
    public boolean updateSmartly(FileInfo newFileInfo) {
        if (newFileInfo == null || newFileInfo.filePath == null
                || newFileInfo.filePath.length() == 0
                || !newFileInfo.filePath.equals(this.filePath)) {
            return false;
        }

        // The cover is judged by whether its file exists on disk, not by whether the path string
        // is set.
        if (!FileUtil.isFileExist(this.coverPath)
                && FileUtil.isFileExist(newFileInfo.coverPath))
            this.coverPath = newFileInfo.coverPath;

        // Group and source ids move over only when the current one fails ConstantHolder's check
        // and the new one passes.
        if (!ConstantHolder.getInstance().isValidGroupId(this.groupID)
                && ConstantHolder.getInstance().isValidGroupId(
                newFileInfo.groupID))
            this.groupID = newFileInfo.groupID;

        if (!ConstantHolder.getInstance().isValidFileSourceId(fileSourceID)
                && ConstantHolder.getInstance().isValidFileSourceId(
                newFileInfo.fileSourceID))
            this.fileSourceID = newFileInfo.fileSourceID;

        // The new author is taken even if it is also empty or null.
        if (this.author == null || this.author.length() == 0)
            this.author = newFileInfo.author;

        if (newFileInfo.identifier != null && newFileInfo.identifier.length() > 0) {
            this.identifier = newFileInfo.identifier;
        }

        if (newFileInfo.fileSize > 0) {
            this.fileSize = newFileInfo.fileSize;
        }
        if (this.dateAdded == 0) {
            this.dateAdded = newFileInfo.dateAdded;
        }

        // Title, format, publisher, publish date and page count are left as they were.
        return true;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }
}
