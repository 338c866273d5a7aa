/*
 * Holds CEBX reading settings: the read mode, the note and fixed-layout sub-settings, and separate
 * Chinese and English font records. Font paths and names are filled lazily. A name getter first
 * resolves the path, falling back to the default path from SettingsBaseInfo, then derives the name
 * from that path and caches both in the font record. The reset and set methods raise the change
 * flag on this object and on the SettingsInfo singleton when the font actually differs.
 */
package com.galvovex.apabikit.domain.settings;

import com.galvovex.apabikit.domain.FontInfo;

/**
 * CEBX设置
 */
public class CEBX extends SettingsBaseInfo {

	private FontInfo.SingleFontInfo mCnFontInfo = FontInfo.getInstance()
			.getNewSingleFontInfo();

	private FontInfo.SingleFontInfo mEnFontInfo = FontInfo.getInstance()
			.getNewSingleFontInfo();

	// 2: 流式阅读
	private int mReadMode = 2;

	private CEBXNote mCEBXNote = new CEBXNote();
	
	private CEBXFixed mCEBXFixed = new CEBXFixed();

	/**
	 * Reflow is reported only when mReadMode equals READ_STATE_REFLOW. setReadMode accepts any
	 * int.
	 */
	public boolean isReadModeReflow() {
		return (mReadMode == READ_STATE_REFLOW);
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

	/** 获得中文字体路径, 未设置时使用默认中文字体 */
	public String getCnCurFontFullPath() {
		// A null or empty path counts as unset. The default path is written back into mCnFontInfo,
		// so later calls return it directly.
		if ((mCnFontInfo.getFontFullPath() == null)
				|| (mCnFontInfo.getFontFullPath().length() == 0)) {
			mCnFontInfo.setFontFullPath(getGbFontFilePath());
		}
		return mCnFontInfo.getFontFullPath();
	}

	/** 获得英文字体路径, 未设置时使用默认英文字体 */
	public String getEnCurFontFullPath() {
		if ((mEnFontInfo.getFontFullPath() == null)
				|| (mEnFontInfo.getFontFullPath().length() == 0)) {
			mEnFontInfo.setFontFullPath(getAnsiFontFilePath());
		}
		return mEnFontInfo.getFontFullPath();
	}

	/** 获得中文字体名字 */
	public String getCnCurFontName() {
		if ((mCnFontInfo.getFontName() == null)
				|| (mCnFontInfo.getFontName().length() == 0)) {
			String fontPath = getCnCurFontFullPath();
			mCnFontInfo.setFontName(getFontNameByPath(fontPath));
		}
		return mCnFontInfo.getFontName();
	}

	/** 获得英文字体名字 */
	public String getEnCurFontName() {
		if ((mEnFontInfo.getFontName() == null)
				|| (mEnFontInfo.getFontName().length() == 0)) {
			String fontPath = getEnCurFontFullPath();
			mEnFontInfo.setFontName(getFontNameByPath(fontPath));
		}
		return mEnFontInfo.getFontName();
	}

	/** 重置为默认中文字体 */
	public void resetCnDefaultFont() {
		String curName = getCnCurFontName();
		// A null-aware comparison: a null current name flags a change only if the default name is
		// non-null.
		if (curName == null ? getGbFontName() != null : !curName.equals(getGbFontName())) {
			SettingsInfo.getInstance().setChanges(true);
			setChanges(true);
		}

		// Both fields are overwritten even when no change was flagged, so the record always ends
		// at the defaults.
		mCnFontInfo.setFontName(getGbFontName());
		mCnFontInfo.setFontFullPath(getGbFontFilePath());
	}

	/** 重置为默认英文字体 */
	public void resetEnDefaultFont() {
		String curName = getEnCurFontName();
		if (curName == null ? getAnsiFontName() != null : !curName.equals(getAnsiFontName())) {
			SettingsInfo.getInstance().setChanges(true);
			setChanges(true);
		}
		mEnFontInfo.setFontName(getAnsiFontName());
		mEnFontInfo.setFontFullPath(getAnsiFontFilePath());
	}

	/** 设置当前中文字体信息 */
	public void setCnCurFontInfo(FontInfo.SingleFontInfo curSingleFontInfo) {
		if (curSingleFontInfo == null) {
			return;
		}

		// Paths are compared ignoring case, so a path that differs only in letter case is not a
		// change. A null stored path skips the update entirely.
		String oldValue = mCnFontInfo.getFontFullPath();
		if (oldValue != null
				&& !(oldValue
						.equalsIgnoreCase(curSingleFontInfo.getFontFullPath()))) {
			mCnFontInfo.setFontFullPath(curSingleFontInfo.getFontFullPath());
			// The name is recomputed from the new path rather than taken from curSingleFontInfo.
			mCnFontInfo
					.setFontName(getFontNameByPath(
							mCnFontInfo.getFontFullPath()));
			SettingsInfo.getInstance().setChanges(true);
			setChanges(true);

			return;
		}
	}

	/** 设置当前英文字体信息 */
	public void setEnCurFontInfo(FontInfo.SingleFontInfo curSingleFontInfo) {
		if (curSingleFontInfo == null) {
			return;
		}

		String oldValue = mEnFontInfo.getFontFullPath();
		// Same rules as the Chinese setter: a null stored path, or a match ignoring case, leaves
		// the record untouched.
		if (oldValue != null
				&& !(oldValue
						.equalsIgnoreCase(curSingleFontInfo.getFontFullPath()))) {
			mEnFontInfo.setFontFullPath(curSingleFontInfo.getFontFullPath());
			mEnFontInfo
					.setFontName(getFontNameByPath(
							mEnFontInfo.getFontFullPath()));
			SettingsInfo.getInstance().setChanges(true);
			setChanges(true);

			return;
		}
	}
}
