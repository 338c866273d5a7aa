/*
 * Stores the note text color and the note background color, both starting at 1.
 */
package com.galvovex.apabikit.domain.settings;

public class CEBXNote extends SettingsBaseInfo {
	
	/**
	 *  批注文本颜色
	 */
    private int mNoteTextColor = 1;
    
    /**
     * 背景颜色
     */
    private int mNoteBackgroundColor = 1;

	public int getNoteTextColor() {
		return mNoteTextColor;
	}

	/**
	 * Both setters store any int without checks and without raising a change flag.
	 */
	public void setNoteTextColor(int type) {
		this.mNoteTextColor = type;
	}
	
	public int getBackgroundColor() {
		return mNoteBackgroundColor;
	}

	public void setBackgroundColor(int type) {
		this.mNoteBackgroundColor = type;
	}
}
