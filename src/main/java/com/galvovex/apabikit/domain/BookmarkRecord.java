/*
 * Holds one bookmark: a position made of index, paragraph index and element index, plus a title, a
 * reading percent, and a record time kept both as a Date and as a display string. The
 * four-argument constructor goes through init, which stamps the current time. The other
 * constructors leave the position at zero and set the time only when one is given. The record is
 * Serializable, so its fields form its stored form.
 */
package com.galvovex.apabikit.domain;

import android.content.Context;

import com.galvovex.apabikit.util.UIUtils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * 书签记录
 */
public class BookmarkRecord implements Serializable  {
	/**
	 * Kept fixed so that serialized records stay readable after compatible class changes.
	 */
	private static final long serialVersionUID = -2082608663987582242L;
	
	private int index = 0;
	private int paraIndex = 0;
	private int elemIndex = 0;

	private String bookmarkTitle = null;
	private Date recordTime = null;
	
	private float percent;
	
	/**
	 * The display form of the time; the (title, recordTime) constructor sets it directly without
	 * any Date.
	 */
	private String recordTime4Show = null;

	public BookmarkRecord(){}

	public BookmarkRecord(int index,int paraIndex,int elemIndex,String bookmarkTitle){
		init(index,paraIndex,elemIndex, bookmarkTitle);
	}
	
	public BookmarkRecord(BookmarkRecord object){
		this.bookmarkTitle = object.bookmarkTitle;
		this.recordTime4Show = object.recordTime4Show;
	}

	public BookmarkRecord(String title,String recordTime){
		this.bookmarkTitle = title;
		this.recordTime4Show = recordTime;
	}

	public void init(int index,int paraIndex,int elemIndex,String bookmarkTitle){
		this.index = index;
		this.paraIndex = paraIndex;
		this.elemIndex = elemIndex;
		this.bookmarkTitle = bookmarkTitle;
		addNowTime2BookmarkRecord();
	}



	public void setTitle(String title){
		bookmarkTitle = title;
	}

	public String getTitle(){
		return bookmarkTitle;
	}

	public boolean isEmptyTitle(){
		return bookmarkTitle==null || bookmarkTitle.length()==0;
	}

	public String getPositionForShowing(Context context){
		StringBuilder buf = new StringBuilder();
		
		return buf.toString();
	}

	@Override
	public BookmarkRecord clone(){
		return new BookmarkRecord();
	}

	/**
	 * Sets both forms of the time from separate clock reads, the display string first and the Date
	 * second.
	 */
	protected void addNowTime2BookmarkRecord(){
		recordTime4Show = UIUtils.getTimeForShow(null);
		recordTime = Calendar.getInstance().getTime();
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getParaIndex() {
		return paraIndex;
	}

	public void setParaIndex(int paraIndex) {
		this.paraIndex = paraIndex;
	}

	public int getElemIndex() {
		return elemIndex;
	}

	public void setElemIndex(int elemIndex) {
		this.elemIndex = elemIndex;
	}

	public String getBookmarkTitle() {
		return bookmarkTitle;
	}

	public void setBookmarkTitle(String bookmarkTitle) {
		this.bookmarkTitle = bookmarkTitle;
	}

	public String getRecordTime4Show() {
		// When a Date exists, the display string is rebuilt from it on each call and cached.
		// Otherwise the stored string is returned as it is, possibly null.
		if(recordTime!=null){
			recordTime4Show = UIUtils.getTimeForShow(recordTime);
		}
		
		return this.recordTime4Show;
	}

	public void setRecordTime4Show(String recordTime4Show) {
		this.recordTime4Show = recordTime4Show;
	}

	public void setRecordTime(Date recordTime) {
		this.recordTime = recordTime;
	}

	public Date getRecordTime() {
		return recordTime;
	}

	public void setPercent(float percent) {
		this.percent = percent;
	}

	public float getPercent() {
		return percent;
	}
}
