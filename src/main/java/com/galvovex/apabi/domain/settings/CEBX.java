package com.galvovex.apabi.domain.settings;

import com.galvovex.apabi.domain.FontInfo;
import com.galvovex.apabi.reader.ReaderDataEntry;

import java.util.ArrayList;

public class CEBX extends SettingsBaseInfo {

	/**
	 * Path and name start empty and are filled lazily by the getters from the GB or ANSI defaults.
	 */
	private FontInfo.SingleFontInfo mCnFontInfo = FontInfo.getInstance().getNewSingleFontInfo();

	private FontInfo.SingleFontInfo mEnFontInfo = FontInfo.getInstance().getNewSingleFontInfo();

	/**
	 * 2 is the only value isReadModeReflow treats as reflow.
	 */
	private int           mReadMode       = READ_STATE_REFLOW;
	private CEBXNote      mCEBXNote       = new CEBXNote();
	private CEBXFixed     mCEBXFixed      = new CEBXFixed();
	
	@Override
	public int getLineSpaceType() {
		return super.getLineSpaceType();
	}

	@Override
	public void setLineSpaceType(int type) {
		super.setLineSpaceType(type);
	}

	@Override
	public int getParagraphSpaceType() {
		return super.getParagraphSpaceType();
	}

	@Override
	public void setParagraphSpaceType(int type) {
		super.setParagraphSpaceType(type);
	}

	@Override
	public String getDefaultStyle() {
		return super.getDefaultStyle();
	}

	@Override
	public void setDefaultStyle(String mIsDefaultStyle) {
		super.setDefaultStyle(mIsDefaultStyle);
	}

	@Override
	public String getSegmentTop() {
		return super.getSegmentTop();
	}

	@Override
	public void setSegmentTop(String mIsSegmentTop) {
		super.setSegmentTop(mIsSegmentTop);
	}

	public boolean isReadModeReflow() {
		return mReadMode == READ_STATE_REFLOW;
	}

	public int getReadMode() {
		return mReadMode;
	}

	public void setReadMode(int readMode) {
		mReadMode = readMode;
	}

	public CEBXNote getCEBXNote() {
		return mCEBXNote;
	}

	public CEBXFixed getCEBXFixed() {
		return mCEBXFixed;
	}

	/**
	 * desc:Get the file full path current selection Chinese.
	 * @return String - Chinese file path.
	 */
	public String getCnCurFontFullPath() {
		// The getter writes the GB default into the font info when the path is empty, so a read
		// can change state.
		if (mCnFontInfo.getFontFullPath() == null || mCnFontInfo.getFontFullPath().length() == 0)
			mCnFontInfo.setFontFullPath(getGbFontFilePath());
		return mCnFontInfo.getFontFullPath();
	}

	/**
	 * desc:Get the file full path current selection West
	 * @return String - Western files path
	 */
	public String getEnCurFontFullPath() {
		if (mEnFontInfo.getFontFullPath() == null	|| mEnFontInfo.getFontFullPath().length() == 0)
			mEnFontInfo.setFontFullPath(getAnsiFontFilePath());
		return mEnFontInfo.getFontFullPath();
	}

	/**
	 * desc:Get the current selection Chinese fonts name
	 * @return String - Chinese fonts  name.
	 */
	public String getCnCurFontName() {
		if (mCnFontInfo.getFontName() == null
				|| mCnFontInfo.getFontName().length() == 0)
		{
			// May first fill the path itself, and then derives the name from that path.
			String fontPath = getCnCurFontFullPath();
			mCnFontInfo.setFontName(getFontNameByPath(fontPath));
		}
		return mCnFontInfo.getFontName();
	}

	/**
	 * desc:Get the current selection West fonts name
	 * @return String - Western  fonts name.
	 */
	public String getEnCurFontName() {
		if (mEnFontInfo.getFontName() == null
				|| mEnFontInfo.getFontName().length() == 0)
		{
			String fontPath = getEnCurFontFullPath();
			mEnFontInfo.setFontName(getFontNameByPath(fontPath));		 
		}
		return mEnFontInfo.getFontName();
	}

	/**
	 * desc:Get the Chinese in the current default font used location.
	 * @return int - Chinese in the current default font used location.
	 */
	public int getCnCurFontPos() {
		// Returns the index of the last entry whose path matches ignoring case, or -1 if none
		// does. An empty or null list returns 0, the same as a match at the first entry.
		ArrayList<FontInfo.SingleFontInfo> customerFontFilePathList = ReaderDataEntry.getInstance().getCustomFontList();
		if (customerFontFilePathList == null || customerFontFilePathList.size() == 0)
			return 0;

		int i = customerFontFilePathList.size() - 1;
		for (; i >= 0; i--) {
			if (getCnCurFontFullPath().equalsIgnoreCase(customerFontFilePathList.get(i).getFontFullPath()))
				break;
		}
		return i;
	}

	/**
	 * desc:Get the default font location used in West.
	 * @return int - the position of west default font used.
	 */
	public int getEnCurFontPos() {
		ArrayList<FontInfo.SingleFontInfo> customerFontFilePathList = ReaderDataEntry.getInstance().getCustomFontList();
		if (customerFontFilePathList == null	|| customerFontFilePathList.size() == 0)
			return 0;

		int i = customerFontFilePathList.size() - 1;
		for (; i >= 0; i--) {
			if (getEnCurFontFullPath().equalsIgnoreCase(customerFontFilePathList.get(i).getFontFullPath()))
				break;
		}
		return i;
	}
	
	/**
	 * desc:Reset current Chinese default fonts
	 */
	public void resetCnDefaultFont() {
		// Marks both this object and the global SettingsInfo changed only when the name actually
		// differs. The comparison is null-safe, and the getter may fill the name first.
		if (getCnCurFontName() == null ? getGbFontName() != null : !getCnCurFontName().equals(getGbFontName())) {
		    SettingsInfo.getInstance().setChanges(true);
		    this.setChanges(true);
		}

		// Assigned whether or not anything changed.
		mCnFontInfo.setFontName(getGbFontName());
		mCnFontInfo.setFontFullPath(getGbFontFilePath());
	}
	
	/**
	 * desc:Reset the West the current default font
	 */
	public void resetEnDefaultFont() {
		if (getEnCurFontName() == null ? getAnsiFontName() != null : !getEnCurFontName().equals(getAnsiFontName())) {
		    SettingsInfo.getInstance().setChanges(true);
		    this.setChanges(true);
		}

		mEnFontInfo.setFontName(getAnsiFontName());
		mEnFontInfo.setFontFullPath(getAnsiFontFilePath());
	}
	
	/**
	 * desc:Set the current setting of Chinese font library
	 * @param curSingleFontInfo - What you want to set on the Chinese font manipulation library
	 */
	public void setCnCurFontInfo(FontInfo.SingleFontInfo curSingleFontInfo) {
		if (curSingleFontInfo == null)
			return;

		String oldValue = mCnFontInfo.getFontFullPath();
		// A path differing only in case counts as unchanged. The name always comes from the path,
		// never from curSingleFontInfo.
		if (oldValue == null || !oldValue.equalsIgnoreCase(curSingleFontInfo.getFontFullPath())) {
            mCnFontInfo.setFontFullPath(curSingleFontInfo.getFontFullPath());
            mCnFontInfo.setFontName(getFontNameByPath(mCnFontInfo.getFontFullPath()));

            SettingsInfo.getInstance().setChanges(true);
		    this.setChanges(true);
        }
	}

	/**
	 * desc:Set the current West settings font library
	 * @param curSingleFontInfo - What you want to set on the West font manipulation library.
	 */
	public void setEnCurFontInfo(FontInfo.SingleFontInfo curSingleFontInfo) {
		// Same rules as setCnCurFontInfo, with the ANSI side.
		if (curSingleFontInfo == null)
			return;

		String oldValue = mEnFontInfo.getFontFullPath();
		if (oldValue == null || !oldValue.equalsIgnoreCase(curSingleFontInfo.getFontFullPath())) {
            mEnFontInfo.setFontFullPath(curSingleFontInfo.getFontFullPath());
            mEnFontInfo.setFontName(getFontNameByPath(mEnFontInfo.getFontFullPath()));

            SettingsInfo.getInstance().setChanges(true);
		    this.setChanges(true);
        }
	}
}
