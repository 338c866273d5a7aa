/*
 * Holds the metadata for one document file: its path, format, group and source ids, title, author,
 * publisher, dates, page count, cover path and decoded cover bitmap, size and flags. Two objects
 * are equal when their paths match ignoring case, and hashCode folds case the same way. The update
 * methods and updateSmartly fill only empty or invalid fields from other data, so existing values
 * win, except that updateSmartly always takes the other size and any non-empty identifier. The
 * cover bitmap is transient, so it is lost on serialization and rebuilt through the decode
 * methods, which lock on this object.
 */
package com.galvovex.apabikit.domain.doc.info;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.galvovex.apabikit.common.ConstantHolder;
import com.galvovex.apabikit.util.FileUtil;
import com.galvovex.apabikit.util.ImageDecodingUtil;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.util.StringUtil;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

public final class FileInfo implements Serializable {	
	public int fieldID;
	
	private static final long serialVersionUID = 832259617658084856L;
	private static final transient String tag = FileInfo.class.getSimpleName();	
	/**
	 * UI selection flag; it is not copied by the copy constructor and not compared by
	 * isExactlySame or equals.
	 */
	private boolean mIsSelected;

	public String  	  filePath; 	
	public String     fileFormat; 
	public long 		  groupID; 	
	public int         fileSourceID;	
	public String     title;				
	public String     author;				
	public String     publisher;				
	public Date       publishDate;			
	public long 		  dateAdded;					
	public int        totalPageCount;	 
	public String     coverPath;					
	/**
	 * Not serialized; after deserialization this is null until one of the decode methods runs.
	 */
	public transient Bitmap 	coverBmp; 
	public int fileSize;			
	public boolean isSecurity;
	public String identifier;
	public String actionType;
	public float readProgress;

	public FileInfo() {
		super();
	}	
	public FileInfo(String path) {
		super();
		filePath = path;
	}

	/**
	 * Shallow copy: the Date and Bitmap references are shared with the source, and fieldID and the
	 * selection flag are not copied.
	 */
	public FileInfo(FileInfo info) {
		super();

		filePath = info.filePath;
		fileFormat = info.fileFormat;
		groupID  = info.groupID;
		fileSourceID = info.fileSourceID;
		title = info.title;
		author = info.author;
		publisher = info.publisher;
		publishDate = info.publishDate;
		dateAdded = info.dateAdded;
		totalPageCount = info.totalPageCount;
		coverPath = info.coverPath;
		coverBmp = info.coverBmp;
		fileSize = info.fileSize;
		isSecurity = info.isSecurity;
		identifier = info.identifier;
		actionType = info.actionType;
		readProgress = info.readProgress;
	}

	/**
	 * Compares every copied field except readProgress; the bitmap is compared by reference,
	 * identifier and actionType tolerate null through TextUtils.equals, and the other object
	 * fields call equals on this object's value, so those must be non-null here.
	 */
	public boolean isExactlySame(FileInfo info) {	
		if (!filePath.equals(info.filePath))
			return false;

		if (!fileFormat.equals(info.fileFormat))
			return false;

		if (groupID != info.groupID)
			return false;

		if (fileSourceID != info.fileSourceID) 
			return false;

		if (!title.equals(info.title)) 
			return false;

		if (!author.equals(info.author)) 
			return false;

		if (!publisher.equals(info.publisher)) 
			return false;

		if (!publishDate.equals(info.publishDate)) 
			return false;

		if (dateAdded != info.dateAdded)
			return false;

		if (totalPageCount != info.totalPageCount)
			return false;

		if (!coverPath.equals(info.coverPath))
			return false;

		if (coverBmp != info.getCoverBmp())
			return false;

		if (fileSize != info.fileSize)
			return false;

		if (isSecurity != info.isSecurity)
			return false;

		if (!TextUtils.equals(identifier, info.identifier))
			return false;

		if (!TextUtils.equals(actionType, info.actionType))
			return false;
		return true;
	}	
	public void reverseSelectedState() {
		mIsSelected = !mIsSelected;
	}

	public boolean isSelected() {
		return mIsSelected;
	}

	public void setSelected(boolean selected) {
		this.mIsSelected = selected;
	}

	public boolean isValid() {
		if (filePath != null && filePath.length() != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Drawing needs a usable cover file and a non-empty title, as checked by haveValidCoverPath.
	 */
	public boolean isReadyForDraw() {
		return haveValidCoverPath();
	}

	/**
	 * have cover path or not 
	 * */
	public boolean haveCoverPath() {
		return !(coverPath == null || coverPath.length() == 0); 
	}


	/** 
	 * check the cover path identifies  a valid image file.
	 * */
	public boolean haveValidCoverPath() {
		return haveCoverPath() && !FileUtil.isEmptyFile(coverPath, true) && title != null && 
				title.length() != 0;
	}


	/** 
	 * check the cover path identifies  a valid image file.
	 * */
	public boolean haveValidCover() {
		return haveCoverPath() && !FileUtil.isEmptyFile(coverPath, true);
	}

	/**
	 * Only fills an empty author; author must be non-null here because length() is called on it.
	 */
	public void updateAuthor(String otherAuthor) {
		if (author.length() != 0) {
			return; 
		}		

		if (otherAuthor ==null || otherAuthor.length() == 0) {
			Log.w(tag, "input illegal,author not updated for no author."); //$NON-NLS-1$
			return;
		}

		setAuthor(otherAuthor);
	}

	/**
	 * Returns true when a cover path already exists or newPath was stored, and false only when
	 * both are empty.
	 */
	public boolean updateCoverPath(String newPath) {
		if (haveCoverPath()) 
			return true;
		else if (newPath != null && newPath.length() != 0) {
			setCoverPath(newPath);
			return true;
		}
		else 
			return false;
	}

	/* update group id if current info has no valid group id but the given
	 * one is valid.
	 * */
	public void updateGroupId(long newGroupId) {
		// An existing valid group id is kept; the new one is used only when ConstantHolder judges
		// it valid.
		if (ConstantHolder.getInstance().isValidGroupId(getGroupId()))
			return ; 

		if (!ConstantHolder.getInstance().isValidGroupId(newGroupId)) {
			Log.e(tag, "both group Id are invalid");//$NON-NLS-1$
			return;
		}

		setGroupId(newGroupId); 
		return ;
	}

	public void setFilePath(String value) {
		filePath = value;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFileFormat(String value) {
		fileFormat = value;
	}

	public String getFileFormat() {
		return fileFormat;
	}

	public void setGroupId(Long id) {
		groupID = id;
	}	

	public Long getGroupId() {
		return groupID;
	}

	/**
	 * Zero counts as unset here, which is a separate test from ConstantHolder.isValidGroupId.
	 */
	public boolean isGroupIdSet() {
		if (groupID == 0)
			return false;
		else
			return true;
	}

	public void setFileSourceId(int id) {
		fileSourceID = (id != -1 ? id : -1) ;
	}

	public int getFileSourceId() {
		return fileSourceID;
	}

	public void setTitle(String value) {
		title = value;
	}

	public String getTitle() {
		return title;
	}

	public void setAuthor(String value) {
		author = value;
	}

	public String getAuthor() {
		return author;
	}

	public void setPublisher(String value) {
		publisher = value;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublishDate(Date value) {
		publishDate = value;
	}

	public Date getPublishDate() {
		return publishDate;
	}

	public static long publishDate2Time(Date date) {
		return date.getTime();
	}

	public static Date timeToPublishDate(long sqliteDate) {
		return new Date(sqliteDate);
	}

	/**
	 * A dateAdded of 0 means no time was recorded, so the current time is returned and the value
	 * changes from call to call.
	 */
	public long getCopyInTime() {
		if (dateAdded == 0)
			return System.currentTimeMillis();
		else
			return dateAdded;
	}

	public void setTotolPageCount(int value) {
		totalPageCount = value;
	}

	public int getTotolPageCount() {
		return totalPageCount;
	}

	public void setCoverPath(String value) {
		// Null is logged and ignored, so this setter never clears coverPath; an empty string is
		// accepted.
		if (value == null) {
			Log.e(tag, "null cover path");//$NON-NLS-1$
			return;
		}

		coverPath = value;
	}

	public String getCoverPath() {
		return coverPath;
	}

	@Override
	public String toString() {
		String infoStr = filePath + " " + 
				coverPath + "," +  
				Long.toString(groupID) + 
				", file source " + Integer.toString(fileSourceID);	//$NON-NLS-1$

		return infoStr;
	}

	/**
	 * Synchronized on this, the same lock that decodeCoverBmpFromFile holds while decoding.
	 */
	public synchronized void setCoverBmp(Bitmap bmp) {
		coverBmp = bmp;
	}

	public synchronized Bitmap getCoverBmp() {
		return coverBmp;
	}

	/**
	 * it has synchronized invoking within!
	 * */
	public boolean decodeCoverBmpIfCoverDataExists() {
		// Returns false without touching the bitmap when no cover file is usable; otherwise
		// returns true even if decoding yields null.
		if (!haveValidCover()) {
			ReaderLog.t(tag, "invalid cover path", "" + (filePath == null ? "" : filePath));//$NON-NLS-1$//$NON-NLS-2$
			return false;
		}

		decodeCoverBmpFromFile(getCoverPath());
		return true;
	}


	/**
	 * it has synchronized invoking within!
	 * */
	public void decodeCoverBmpFromFile(BitmapFactory.Options options) {		
		if (coverPath == null) {
			return;
		}

		// Two-pass decode under the lock: the first pass reads only outWidth and outHeight, the
		// helper picks a sample size from them, and the second pass builds the bitmap; if the
		// helper returns 4, a 400×600 image decodes at 100×150.
		synchronized (this) {
			options.inJustDecodeBounds = true;		
			BitmapFactory.decodeFile(coverPath, options);
			// Must be reset before the second pass, or decodeFile would again return no bitmap.
			options.inJustDecodeBounds = false;
			options.inSampleSize = ImageDecodingUtil.calcBookCoverSampleSize(options.outWidth, options.outHeight);		

			Bitmap coverBmpFromFile = BitmapFactory.decodeFile(coverPath, options);
			if (coverBmpFromFile == null) {
				ReaderLog.t(tag, coverPath, "failed to decode, null bitmap result.");//$NON-NLS-1$
			}

			// A null result is stored too, replacing any earlier bitmap.
			setCoverBmp(coverBmpFromFile);
		}
	}	


	/**
	 * it has synchronized invoking within!
	 * */
	public void decodeCoverBmpFromFile(String coverFile) {				
		BitmapFactory.Options options = new BitmapFactory.Options();		
		// Because setCoverPath ignores null, a null coverFile leaves the old path in place and
		// that file is decoded.
		setCoverPath(coverFile);
		decodeCoverBmpFromFile(options);
	}	

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FileInfo))
			return false;
		else {	
			FileInfo other = (FileInfo)o;
			// An object with a null or empty path equals nothing, not even itself.
			if (filePath == null || filePath.length() == 0)
				return false;
			else {
				return filePath.equalsIgnoreCase(other.getFilePath());
			}
		}        
	}

	@Override
	public int hashCode() {
		int h = 0;
		for (int i = 0; i < filePath.length(); i++) {
			// Lower-casing the upper-cased character matches how equalsIgnoreCase compares, so
			// "A.pdf" and "a.pdf" produce the same hash.
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(filePath.charAt(i)));
		}
		return h;
	}

	public long getFileSize(){
		// An empty path gives 0, a missing file gives the stored fileSize, and an existing file
		// gives its live size on disk.
		if (filePath == null || filePath.length() ==0) {
			return 0;
		}

		File bookFile = new File(filePath);
		if (!bookFile.exists()) {
			return fileSize;
		}else{
			return FileUtil.getFileSize(filePath);
		}		
	}

	public void setIsSecurity(boolean isSec){
		isSecurity = isSec;
	}

	public boolean isSecurity(){
		return isSecurity;
	}

	public void setMetaId(String mIdentifier){
		identifier = mIdentifier;
	}  

	public String getMetaId(){
		// A null identifier is reported as an empty string.
		return identifier == null ? "" : identifier;
	}

	public void setActionType(String mActionType){
		actionType = mActionType;
	}  

	public String getActionType(){
		return actionType;
	}

	public long getmFileSize() {
		return fileSize;
	}	

	public void setFileSize(int userSize){
		fileSize = userSize;
	}

	/**
	 * get downloadProgress.
	 */
	public int getDownloadProgress() {		
		String udbFilePath = getUdbFilePath();		
		if (udbFilePath == null) {
			return 0;
		}
		File udbFile = new File(udbFilePath);
		// A zero fileSize returns 0 here, which also keeps the division below from dividing by
		// zero.
		if (!udbFile.exists() || fileSize == 0) {
			return 0;
		}				
		long downloadedSize = udbFile.length();
		long contentLength = fileSize;			
		// The product is computed in long, so large files do not overflow; with fileSize 2000 and
		// a 500-byte ".udb" file the result is 25, and anything above 100 is capped.
		int downloadProgress = (int) (downloadedSize * 100 / contentLength);		
		return downloadProgress <= 100 ? downloadProgress : 100;	
	}

	/**
	 * Get UDB file path.
	 * @return Return UDB file path.
	 */
	private String getUdbFilePath() {
		return filePath == null ? null : StringUtil.appendBuffer(filePath, ".udb");//$NON-NLS-1$
	}

	public int getCorrectFileSourceID(int fileSourceID) {
		// FILESRCID_ZHONGHUA, FILESRCID_FANSHU and FILESRCID_NETWORK all map to FILESRCID_NETWORK;
		// every other id maps to FILESRCID_LOCAL.
		switch (fileSourceID) {
		case ConstantHolder.FILESRCID_ZHONGHUA:
		case ConstantHolder.FILESRCID_FANSHU:
			return ConstantHolder.FILESRCID_NETWORK;

		case ConstantHolder.FILESRCID_NETWORK:
			return ConstantHolder.FILESRCID_NETWORK;

		default:
			return ConstantHolder.FILESRCID_LOCAL;
		}
	}

	public int getCorrectFileSourceID() {
		return getCorrectFileSourceID(fileSourceID);
	}	

	/**
	 * @brief retrieve book info from info newly acquired by all possible
	 *             methods.
	 * @param info : info has the same file path as the FileInfo instance owning
	 *             this method.
	 * @return true means update successfully.
	 */
	public boolean updateSmartly(FileInfo info) {
		if (info == null || info.filePath == null || info.filePath.length() == 0) {
			return false;
		} else if (!info.filePath.equals(filePath)) {
			return false;
		}		

		// The other cover path is taken only when ours is not on disk and theirs is.
		if (!FileUtil.isFileExist(coverPath)) {
			if (FileUtil.isFileExist(info.coverPath)) {
				coverPath = info.coverPath;
			}
		} 			

		if (!ConstantHolder.getInstance().isValidGroupId(this.groupID) ) {
			if (ConstantHolder.getInstance().isValidGroupId(info.groupID)) {
				this.groupID = info.groupID;
			}
		}

		if (!ConstantHolder.getInstance().isValidFileSourceId(fileSourceID)) {
			if(ConstantHolder.getInstance().isValidFileSourceId(info.fileSourceID)) {
				fileSourceID = info.fileSourceID;			
			}
		}

		// The other author is copied even when it is null or empty.
		if (this.author == null || this.author.length() == 0) {
			this.author = info.author;
		}
		
		// A non-empty identifier from info always overwrites ours.
		if (info.identifier != null && info.identifier.length() > 0) {
			identifier = info.identifier;
		}
		
		// The size is always taken from info, even if it is 0.
		this.fileSize = info.fileSize;

		return true;
	}
	
	public void setDateAdded(long time){
		this.dateAdded = time;
	}
}
