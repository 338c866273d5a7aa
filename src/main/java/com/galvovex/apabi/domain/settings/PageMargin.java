/*
 * Stores the four page margins. Top and bottom get MIN_TOP_BOTTOM_MARGIN added when set, so their
 * getters return the offset value rather than the raw argument.
 */
package com.galvovex.apabi.domain.settings;

public class PageMargin extends SettingsBaseInfo{
	/**
	 * This is mutable and static. It is read at construction and on each setTop or setBottom, so a
	 * change affects only later objects and calls. With 0, setTop(12) stores 12.
	 */
	public static int MIN_TOP_BOTTOM_MARGIN = 0;
	private int mLeftPageMargin = 0;
	private int mRightPageMargin = 0;
	private int mTopPageMargin = 0 + MIN_TOP_BOTTOM_MARGIN;
	private int mBottomPageMargin = 0 + MIN_TOP_BOTTOM_MARGIN;
	
	public void setLeft(int margin) {
		mLeftPageMargin = margin;
	}
	
	public int getLeft() {
		return mLeftPageMargin;
	}
	
	public void setRight(int margin) {
		mRightPageMargin = margin;
	}
	
	public int getRight() {
		return mRightPageMargin;
	}
	
	public void setTop(int margin) {
		mTopPageMargin = margin + MIN_TOP_BOTTOM_MARGIN;
	}
	
	public int getTop() {
		return mTopPageMargin;
	}
	
	public void setBottom(int margin) {
		mBottomPageMargin = margin + MIN_TOP_BOTTOM_MARGIN;
	}
	
	public int getBottom() {
		return mBottomPageMargin;
	}
}
