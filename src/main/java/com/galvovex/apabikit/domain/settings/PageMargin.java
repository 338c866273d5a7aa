/*
 * Holds the four page margins; top and bottom always carry an extra fixed offset of
 * MIN_TOP_BOTTOM_MARGIN on top of the value that was set.
 */
package com.galvovex.apabikit.domain.settings;

public class PageMargin extends SettingsBaseInfo {

	/**
	 * This is static and not final, so any change to it affects only later setTop and setBottom
	 * calls, not values already stored.
	 */
	public static int MIN_TOP_BOTTOM_MARGIN = 38;
	private int mLeftPageMargin = 10;
	private int mRightPageMargin = 10;
	private int mTopPageMargin = MIN_TOP_BOTTOM_MARGIN + 10;
	private int mBottomPageMargin = MIN_TOP_BOTTOM_MARGIN + 10;

    public void setLeft(int margin) {
        this.mLeftPageMargin = margin;
    }

    public int getLeft() {
        return this.mLeftPageMargin;
    }

    public void setRight(int margin) {
        this.mRightPageMargin = margin;
    }

    public int getRight() {
        return this.mRightPageMargin;
    }

    /**
     * The getter returns the value with the offset included: setTop(10) stores 48 and getTop
     * returns 48, so passing getTop back into setTop adds 38 again.
     */
    public void setTop(int margin) {
        this.mTopPageMargin = MIN_TOP_BOTTOM_MARGIN + margin;
    }

    public int getTop() {
        return this.mTopPageMargin;
    }

    public void setBottom(int margin) {
        this.mBottomPageMargin = MIN_TOP_BOTTOM_MARGIN + margin;
    }

    public int getBottom() {
        return this.mBottomPageMargin;
    }
}
