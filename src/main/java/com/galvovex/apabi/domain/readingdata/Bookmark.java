/*
 * Represents a reading bookmark. Its location is a page number plus a paragraph index and an
 * element index, and its text sits in a Content child. It fits the BaseData XML scheme by exposing
 * that Content as its single sub-node, writing the three indexes as integer attributes and reading
 * them back with defaults. Equality compares only the three indexes, so two bookmarks at the same
 * location with different text count as equal.
 */
package com.galvovex.apabi.domain.readingdata;

import com.galvovex.apabi.domain.readingdata.access.AttributeTempStore;
import com.galvovex.apabi.domain.readingdata.access.XmlAccessor;
import com.galvovex.apabi.domain.readingdata.datadefs.BaseData;
import com.galvovex.apabi.domain.readingdata.datadefs.Content;
import com.galvovex.apabi.util.ReaderLog;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class Bookmark extends BaseData {

	public Bookmark() {
		super();
	}

	@Override
	public String toString() {
		StringBuffer sBuf = new StringBuffer(256);

		sBuf.append("PageNum:");
		sBuf.append(mPageNum);
		sBuf.append(" ParaIndex:");
		sBuf.append(mParaIndex);
		sBuf.append(" ElemIndex:");
		sBuf.append(mElemIndex);
		sBuf.append(" Content:");
		sBuf.append(mContent.getContent());

		return sBuf.toString();
	}

	public int getSubNodeCount() {
		return 1;
	}

	public XmlAccessor getSubNodeAccessor(int index) {
		if (index == 0)
			return mContent;

		// Only index 0 is valid, matching getSubNodeCount; any other index yields null.
		return null;
	}

	public String getType() {
		return "Bookmark";
	}

	public void onTextLoaded(String text) {

	}

	public void saveText(XmlSerializer serializer)
			throws IllegalArgumentException, IllegalStateException, IOException {
	}

	public void saveAttributes(XmlSerializer serializer)
			throws IllegalArgumentException, IllegalStateException, IOException {
		super.saveAttributes(serializer);
		// A page number of 0 is logged as an error, but the attributes are still written, so
		// saving never stops on it.
		if (getPageNo() == 0)
			ReaderLog.e("Bookmark", "invalid value");
		super.saveIntAttribute(serializer, "PageNum", getPageNo());
		super.saveIntAttribute(serializer, "ParaIndex", getParaIndex());
		super.saveIntAttribute(serializer, "ElemIndex", getElemIndex());
	}

	public void onAttributesLoaded(AttributeTempStore attributesTempStore) {
		super.onAttributesLoaded(attributesTempStore);
		// Missing attributes fall back to the values the fields start with: page 0, and paragraph
		// and element -1.
		setPageNo(attributesTempStore.getAsInt("PageNum", 0));
		setParaIndex(attributesTempStore.getAsInt("ParaIndex", -1));
		setElemIndex(attributesTempStore.getAsInt("ElemIndex", -1));
	}

	public void setPageNo(int pageNum) {
		mPageNum = pageNum;
	}


	public int getPageNo() {
		return mPageNum;
	}

	
	public void setParaIndex(int paraIndex) {
		mParaIndex = paraIndex;
	}

	public int getParaIndex() {
		return mParaIndex;
	}
	
	public void setElemIndex(int elemIndex) {
		mElemIndex = elemIndex;
	}

	public int getElemIndex() {
		return mElemIndex;
	}

	public String getContent() {
		return mContent.getContent();
	}

	public void setContent(String content) {
		mContent.setContent(content);
	}
	
	/**
	 * 
	 * @param object
	 *            需要比较的对象
	 * @return 如果object与本身相等,返回true,否则返回false 对于OEB而言,是通过ParaIndex,ElemIndex,PageNum共同进行判断
	 * 
	 */
	public boolean equals(Object object) {
		
		if (null != object && object instanceof Bookmark) {
			Bookmark bookmark = (Bookmark) object;
			return (bookmark.mElemIndex == mElemIndex)
					&& (bookmark.mParaIndex == mParaIndex)
					&& (bookmark.mPageNum == mPageNum);
		}

		return false;
	}

	public int hashCode() {
		// This agrees with equals, since both fields it uses are compared there. A bookmark on
		// page 5 hashes to 5, while one with page 0 and paragraph 3 hashes to 3.
		return (mPageNum > 0 ? mPageNum : mParaIndex);
	}
	
	private static final long serialVersionUID = -729167583747516994L;
	private int mPageNum = 0;
	private int mParaIndex = -1;
	private int mElemIndex = -1;
	private Content mContent = new Content();
	
}
