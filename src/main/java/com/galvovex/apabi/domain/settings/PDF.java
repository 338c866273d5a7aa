package com.galvovex.apabi.domain.settings;

import com.galvovex.apabi.domain.FontInfo;
import com.galvovex.apabi.domain.FontInfo.SingleFontInfo;
import com.galvovex.apabi.reader.ReaderDataEntry;

import java.util.ArrayList;

/**
 * PDF settings with a single font, which falls back to the built-in GB font when its path is
 * blank.
 */
public class PDF extends SettingsBaseInfo {
	private SingleFontInfo mFontInfo = FontInfo.getInstance().getNewSingleFontInfo();

	/**
	 * A null or empty path is replaced by the GB default and stored on the first read.
	 */
	public String getCurFontFullPath() {
		if (mFontInfo.getFontFullPath() == null || mFontInfo.getFontFullPath().length() == 0) {
			mFontInfo.setFontFullPath(getGbFontFilePath());
		}
		return mFontInfo.getFontFullPath();
	}

	public String getCurFontName() {
		if (mFontInfo.getFontName() == null || mFontInfo.getFontName().length() == 0) {
			String fontPath = getCurFontFullPath();
			mFontInfo.setFontName(getFontNameByPath(fontPath));
		}
		return mFontInfo.getFontName();
	}

	/**
	 * Returns 0 for a null or empty custom list and -1 when no path matches. Matching ignores case
	 * and scans from the end.
	 */
	public int getCurFontPos() {
		ArrayList<SingleFontInfo> customerFontFilePathList = ReaderDataEntry.getInstance().getCustomFontList();
		if (customerFontFilePathList == null || customerFontFilePathList.size() == 0) {
			return 0;
		}

		int customerFontSize = customerFontFilePathList.size();
		int i = customerFontSize - 1;
		for (; i >= 0; i--) {
			if (getCurFontFullPath().equalsIgnoreCase(customerFontFilePathList.get(i).getFontFullPath())) {
				break;
			}
		}
		return i;
	}

	/**
	 * 重置为默认字体
	 */
	public void resetDefaultFont() {
		if (!getGbFontName().equals(getCurFontName())) {
			SettingsInfo.getInstance().setChanges(true);
			setChanges(true);
		}

		mFontInfo.setFontName(getGbFontName());
		mFontInfo.setFontFullPath(getGbFontFilePath());
	}

	/**
	 * Only a different path changes the font and raises both change flags.
	 */
	public void setCurFontInfo(SingleFontInfo curSingleFontInfo) {
		if (curSingleFontInfo == null) {
			return;
		}

		String oldValue = mFontInfo.getFontFullPath();
		if (oldValue != null && oldValue.equalsIgnoreCase(curSingleFontInfo.getFontFullPath())) {
			return;
		}

		mFontInfo.setFontFullPath(curSingleFontInfo.getFontFullPath());
		mFontInfo.setFontName(getFontNameByPath(mFontInfo.getFontFullPath()));

		SettingsInfo.getInstance().setChanges(true);
		setChanges(true);
	}
}
