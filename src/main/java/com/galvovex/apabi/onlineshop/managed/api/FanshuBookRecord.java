/*
 * Holds one book's data in a plain record with getters and setters. It also carries client-side
 * state: a cached cover bitmap, a flag for a failed cover load and a local content file path. Its
 * nested CatalogRow forms a tree of chapters through child lists, and DigitObject describes a file
 * attached to the book. Setters store the given references as they are.
 */
package com.galvovex.apabi.onlineshop.managed.api;

import android.graphics.Bitmap;

import java.util.Date;
import java.util.List;

/**方书中书籍对象模型表示
 *
 */
public class FanshuBookRecord {
	/**
	 * String fields start empty rather than null, so their getters return "" until they are set.
	 */
	private String mIdentifier = "";
	private String mUserBookId = "";
	private String mTitle = "";
	private String mAuthor = "";
	private String mPublisher = "";
	/**
	 * Numeric fields start at 0 until the parsing code sets them.
	 */
	private float mPrice;
	private String mCoverUrl = "";
	/**
	 * Null until setDigitObjects is called, so callers must check for null before iterating.
	 */
	private List<DigitObject> mDigitObjects = null;
	private String mIsbn = "";
	private String mCreator = "";
	/**
	 * Null until it is set. DateFormatConverter.convert(String) returns null for blank or
	 * unparsable text, so this can stay null even after it is set.
	 */
	private Date mPublishDate = null;
	private String mAbstract = "";
	private String mProductId = "";
	private int mCopyNumber;
	private int mHasPurchase;
	
	/**
	 * Holds the decoded cover once it has been loaded, so the image need not be fetched again. It
	 * is null until then.
	 */
	private Bitmap mCoverBmp = null;
	/**
	 * Set to true when loading the cover failed, which lets callers tell "not loaded yet" apart
	 * from "failed".
	 */
	private boolean coverFaild = false;
	/**
	 * Path of the book content stored on the device. It starts empty.
	 */
	private String mContentFilePath = "";
	
	/**目录
	 */
	private List<CatalogRow> mCatalogRows = null;
	
	/**
	 * Stores the list reference itself, so later changes to the caller's list show through
	 * getCatalogRows.
	 */
	public void setCatalogRows(List<CatalogRow> crs){
		mCatalogRows = crs;
	}
	
	public List<CatalogRow> getCatalogRows(){
		return mCatalogRows;
	}
	
	public String getIsbn() {
		return mIsbn;
	}
	public void setIsbn(String mIsbn) {
		this.mIsbn = mIsbn;
	}
	public String getCreator() {
		return mCreator;
	}
	public void setCreator(String mCreator) {
		this.mCreator = mCreator;
	}
	public Date getPublishDate() {
		return mPublishDate;
	}
	public void setPublishDate(Date mPublishDate) {
		this.mPublishDate = mPublishDate;
	}
	public String getAbstract() {
		return mAbstract;
	}
	public void setAbstract(String mAbstract) {
		this.mAbstract = mAbstract;
	}
	public String getProductId() {
		return mProductId;
	}
	public void setProductId(String mProductId) {
		this.mProductId = mProductId;
	}
	public int getCopyNumber() {
		return mCopyNumber;
	}
	public void setCopyNumber(int mCopyNumber) {
		this.mCopyNumber = mCopyNumber;
	}
	public int getHasPurchase() {
		return mHasPurchase;
	}
	public void setHasPurchase(int mHasPurchase) {
		this.mHasPurchase = mHasPurchase;
	}
	public String getIdentifier() {
		return mIdentifier;
	}
	public void setIdentifier(String identifier) {
		this.mIdentifier = identifier;
	}
	public String getUserBookId() {
		// Removes every comma from the stored id. For example, "12,345" is returned as "12345",
		// while the field itself keeps the commas.
		return mUserBookId.replace(",", "");
	}
	public void setUserBookId(String userBookId) {
		this.mUserBookId = userBookId;
	}
	public String getTitle() {
		return mTitle;
	}
	public void setTitle(String title) {
		this.mTitle = title;
	}
	public String getAuthor() {
		return mAuthor;
	}
	public void setAuthor(String author) {
		this.mAuthor = author;
	}
	public String getPublisher() {
		return mPublisher;
	}
	public void setPublisher(String publisher) {
		this.mPublisher = publisher;
	}
	public float getPrice() {
		return mPrice;
	}
	public void setPrice(float price) {
		this.mPrice = price;
	}
	public String getCoverUrl() {
		return mCoverUrl;
	}
	public void setCoverUrl(String coverUrl) {
		this.mCoverUrl = coverUrl;
	}
	public void setDigitObjects(List<DigitObject> digitObjects) {
		this.mDigitObjects = digitObjects;
	}
	public List<DigitObject> getDigitObjects() {
		return mDigitObjects;
	}
	public void setmCoverBmp(Bitmap mCoverBmp) {
		this.mCoverBmp = mCoverBmp;
	}
	public Bitmap getmCoverBmp() {
		return mCoverBmp;
	}
	public void setCoverFaild(boolean coverFaild) {
		this.coverFaild = coverFaild;
	}
	public boolean isCoverFaild() {
		return coverFaild;
	}
	
	public void setContentFilePath(String mContentFilePath) {
		this.mContentFilePath = mContentFilePath;
	}
	public String getContentFilePath() {
		return mContentFilePath;
	}
	/**目录项表示对象 为树型结构，一个目录项包含其子节点列表
	 * @param chapterName 目录标题
	 * @param endPageNum 页码
	 * @param crs 子目录列表
	 *
	 */
	public static class CatalogRow{
		/**
		 * The chapter's title.
		 */
		private String mChapterName = "";
		/**
		 * The page number is kept as a string, exactly as it is given.
		 */
		private String mEndPageNum = "";
		/**
		 * Child chapters. It is null until setCrs is called, so a row without children may hold
		 * null.
		 */
		private List<CatalogRow> mCrs = null;
		public void setCrs(List<CatalogRow> crs) {
			this.mCrs = crs;
		}
		public List<CatalogRow> getCrs() {
			return mCrs;
		}
		public void setChapterName(String chapterName) {
			this.mChapterName = chapterName;
		}
		public String getChapterName() {
			return mChapterName;
		}
		public void setEndPageNum(String endPageNum) {
			this.mEndPageNum = endPageNum;
		}
		public String getEndPageNum() {
			return mEndPageNum;
		}
	}
	/**数字对象对象表示
	 * @param DigitObjectId 数字对象Id
	 * @param DigitObjectName 数字对象名称
	 * @param fileSize 数字对象大小
	 * @param copyNumber 数字对象版权数量
	 *
	 */
	public static class DigitObject {
		/**
		 * Id and name start empty. Size and copy count start at 0.
		 */
		private String mDigitObjectId = "";
		private String mDigitObjectName = "";
		/**
		 * Stored as a float. No unit is fixed by this class.
		 */
		private float mFileSize;
		private int mCopyNumber;

		public String getDigitObjectId() {
			return mDigitObjectId;
		}

		public void setDigitObjectId(String digitObjectId) {
			this.mDigitObjectId = digitObjectId;
		}

		public String getDigitObjectName() {
			return mDigitObjectName;
		}

		public void setDigitObjectName(String digitObjectName) {
			this.mDigitObjectName = digitObjectName;
		}

		public float getFileSize() {
			return mFileSize;
		}

		public void setFileSize(float fileSize) {
			this.mFileSize = fileSize;
		}

		public int getCopyNumber() {
			return mCopyNumber;
		}

		public void setCopyNumber(int copyNumber) {
			this.mCopyNumber = copyNumber;
		}

	}

	

}
