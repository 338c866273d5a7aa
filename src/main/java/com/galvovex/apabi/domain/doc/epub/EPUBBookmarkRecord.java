/*
 * Records an EPUB bookmark as a chapter number plus paragraph and element indexes, with the time
 * it was made. Constructors, clone and init all stamp the current time. doSave writes its three
 * position elements before the base class fields, and doLoad reads them back with -1 as the
 * default.
 */
package com.galvovex.apabi.domain.doc.epub;

import android.content.Context;

import com.galvovex.apabi.domain.BookmarkRecord;
import com.galvovex.apabi.util.UIUtils;
import com.galvovex.apabi.util.XmlDomUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

public class EPUBBookmarkRecord extends BookmarkRecord implements Serializable{

	private static final long serialVersionUID = 7555248104666616839L;
	/**
	 * These tag names must match between doSave and doLoad, or saved positions will not load.
	 */
	private static final String DESTCHAPTER = "DestChapter";
	private static final String PARAINDEX = "ParaIndex";
	private static final String ELEMINDEX = "ElemIndex";
	
	//for EPUB
	public long mDestChapter = 0;
	/**
	 * -1 in either index means no reflow position; haveValidReflowInfo needs both indexes to be 0
	 * or greater.
	 */
	private int mParaIndex = -1;
	private int mElemIndex = -1;
	
	/**
	 * Null only after the no-argument constructor until init or setRecordTime runs; getTime covers
	 * that case.
	 */
	private Date mRecordTime = null;
	
	public EPUBBookmarkRecord()
	{	}
	
	public EPUBBookmarkRecord(long chapterNo,int paraIndex,int elemIndex,String strTitle)
	{
		init(chapterNo, paraIndex, elemIndex, strTitle);
	}
	
	/**
	 * Because the copy goes through init, it gets a fresh current timestamp rather than the
	 * source's record time.
	 */
	public EPUBBookmarkRecord(EPUBBookmarkRecord src)
	{
		init(src.mDestChapter, src.mParaIndex, src.mElemIndex, src.mBookmarkTitle);
		// here, the initialization is supposed to be based on main parameters.
	}
	
	/**
	 * Example: paragraph 3 with element -1 gives false, and paragraph 0 with element 0 gives true.
	 */
	public boolean haveValidReflowInfo()
	{
		return mParaIndex >= 0 && mElemIndex >= 0;
	}
	
	public BookmarkRecord clone() {
		return new EPUBBookmarkRecord(this);
	}
	
	public void init(long chapterNo,int paraIndex,int elemIndex,String bookmarkTitle)
	{
		mDestChapter = chapterNo;
		mParaIndex = paraIndex;
		mElemIndex = elemIndex;
		mBookmarkTitle = bookmarkTitle;
		addNowTime2BookmarkRecord();
	}
	
	/**
	 * Changes only the chapter; the record time is left unchanged.
	 */
	public void setChapterNo(int chapterNo)
	{
		mDestChapter = chapterNo;
	}
	
	/**
	 * A null argument restamps with the current time, and the display string is refreshed along
	 * with the Date.
	 */
	public void setRecordTime(Date timeObj){
		if(timeObj == null){
			addNowTime2BookmarkRecord();
			return;
		}
		mRecordTime4Show = UIUtils.getTimeForShow(timeObj);
		mRecordTime = timeObj;
	}
	
	/**
	 * When no time is set, each call builds a new current Date, so two calls can return different
	 * values.
	 */
	public Date getTime(){
		if(mRecordTime == null)
			return Calendar.getInstance().getTime();
		return mRecordTime;
	}
	
	public String getTitle(){
		return mBookmarkTitle;
	}
	
	public String getPositionForShowing(Context context) {
		return "";
	}
	
	public int getParagraphIndex() {
		return mParaIndex;
	}
	
	public int getElememtIndex() {
		return mElemIndex;
	}
	
	public void doSave(XmlSerializer serializer) throws IllegalArgumentException, IllegalStateException, IOException {
		serializer.startTag("", DESTCHAPTER);
		serializer.text(String.valueOf(mDestChapter));
        serializer.endTag("", DESTCHAPTER);
        
        serializer.startTag("", PARAINDEX);
        serializer.text(String.valueOf(mParaIndex));
        serializer.endTag("", PARAINDEX);
        
        serializer.startTag("", ELEMINDEX);
        serializer.text(String.valueOf(mElemIndex));
        serializer.endTag("", ELEMINDEX);
        
		super.doSave(serializer);
	}

	public void doLoad(Element itemNode) {

		// The chapter is read as an int although the field is long. A missing element gives -1,
		// whereas a newly built record defaults to 0.
		mDestChapter = XmlDomUtil.getNodeValueAsInt(itemNode, DESTCHAPTER, -1);

		mParaIndex = XmlDomUtil.getNodeValueAsInt(itemNode, PARAINDEX, -1);
		mElemIndex = XmlDomUtil.getNodeValueAsInt(itemNode, ELEMINDEX, -1);

		super.doLoad(itemNode);
	}
    
	/**
	 * Updates the position only; neither the chapter nor the timestamp changes.
	 */
	public void setReflowPos(int dwParaIndex, int dwElemIndex)
    {
        mParaIndex = dwParaIndex;
        mElemIndex = dwElemIndex;
    }
    
	@Override
	protected void addNowTime2BookmarkRecord() {
		super.addNowTime2BookmarkRecord();
		// add the calling custom time-obj creation action to below
		Calendar cal = Calendar.getInstance();
       	mRecordTime = cal.getTime();
	}

}
