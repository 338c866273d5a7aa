/*
 * Holds the EPUB reading settings: a Cn font slot, an En font slot, alignment and indent, with
 * line and paragraph spacing kept in the base class. Font path and name are filled in lazily. A
 * missing path falls back to the built-in GB or ANSI font path, and a missing name is derived from
 * the path. Setting or resetting a font raises both this object's change flag and the shared
 * SettingsInfo flag when the new value differs. Font positions are found by matching the current
 * path against the reader's custom font list.
 */
package com.galvovex.apabi.domain.settings;

import com.galvovex.apabi.domain.FontInfo;
import com.galvovex.apabi.domain.FontInfo.SingleFontInfo;
import com.galvovex.apabi.reader.ReaderDataEntry;

import java.util.ArrayList;

public class EPUB extends SettingsBaseInfo {
	private SingleFontInfo mCnFontInfo = null;
	private SingleFontInfo mEnFontInfo = null;
	private int mAlign;
	private int mIndent;

	public EPUB() {
		mCnFontInfo = FontInfo.getInstance().getNewSingleFontInfo();
		mEnFontInfo = FontInfo.getInstance().getNewSingleFontInfo();
		// The defaults are left alignment and INDENT_TYPE_TWO, not the -10 "original format"
		// values.
		mAlign = ALIGN_TYPE_LEFT;
		mIndent = INDENT_TYPE_TWO;
	}

	/**
	 * These spacing overrides widen the protected base accessors to public, so code outside this
	 * package and class tree can reach them.
	 */
	public int getLineSpaceType() {
		return super.getLineSpaceType();
	}

	public void setLineSpaceType(int num) {
		super.setLineSpaceType(num);
	}

	public int getParagraphSpaceType() {
		return super.getParagraphSpaceType();
	}

	public void setParagraphSpaceType(int num) {
		super.setParagraphSpaceType(num);
	}

	public int getAlign() {
		return mAlign;
	}

	public void setAlign(int num) {
		mAlign = num;
	}

	public int getIndent() {
		return mIndent;
	}

	public void setIndent(int num) {
		mIndent = num;
	}

	/**
	 * This is a lazy fill. A null or empty path is replaced by the GB default path and stored, so
	 * later calls return that stored path even if the default changes.
	 */
	public String getCnCurFontFullPath() {
		if (mCnFontInfo.getFontFullPath() == null || mCnFontInfo.getFontFullPath().length() == 0) {
			mCnFontInfo.setFontFullPath(getGbFontFilePath());
		}
		return mCnFontInfo.getFontFullPath();
	}

	public String getEnCurFontFullPath() {
		if (mEnFontInfo.getFontFullPath() == null || mEnFontInfo.getFontFullPath().length() == 0) {
			mEnFontInfo.setFontFullPath(getAnsiFontFilePath());
		}
		return mEnFontInfo.getFontFullPath();
	}

	/**
	 * The name is derived from the current path, so this call may also store the default path in
	 * the Cn slot.
	 */
	public String getCnCurFontName() {
		if (mCnFontInfo.getFontName() == null || mCnFontInfo.getFontName().length() == 0) {
			String fontPath = getCnCurFontFullPath();
			mCnFontInfo.setFontName(getFontNameByPath(fontPath));
		}
		return mCnFontInfo.getFontName();
	}

	public String getEnCurFontName() {
		if (mEnFontInfo.getFontName() == null || mEnFontInfo.getFontName().length() == 0) {
			String fontPath = getEnCurFontFullPath();
			mEnFontInfo.setFontName(getFontNameByPath(fontPath));
		}
		return mEnFontInfo.getFontName();
	}

	/**
	 * The loop scans from the last entry to the first and returns the index of the last entry
	 * whose path matches, ignoring case. It returns -1 when nothing matches, and 0 when the list
	 * is null or empty. For the list [A, B, A] with current path A, the result is 2.
	 */
	public int getCnCurFontPos() {
		ArrayList<SingleFontInfo> customerFontFilePathList = ReaderDataEntry.getInstance().getCustomFontList();
		if (customerFontFilePathList == null || customerFontFilePathList.size() == 0) {
			return 0;
		}

		int customerFontSize = customerFontFilePathList.size();
		int i = customerFontSize - 1;
		for (; i >= 0; i--) {
			if (getCnCurFontFullPath().equalsIgnoreCase(customerFontFilePathList.get(i).getFontFullPath())) {
				break;
			}
		}
		return i;
	}

	public int getEnCurFontPos() {
		ArrayList<SingleFontInfo> customerFontFilePathList = ReaderDataEntry.getInstance().getCustomFontList();
		if (customerFontFilePathList == null || customerFontFilePathList.size() == 0) {
			return 0;
		}

		int customerFontSize = customerFontFilePathList.size();
		int i = customerFontSize - 1;
		for (; i >= 0; i--) {
			if (getEnCurFontFullPath().equalsIgnoreCase(customerFontFilePathList.get(i).getFontFullPath())) {
				break;
			}
		}
		return i;
	}

	/**
	 * 重置为默认字体
	 */
	public void resetCnDefaultFont() {
		// The change flags are raised only when the default name differs from the current one. The
		// name and path are overwritten either way. getCnCurFontName may fill the slot lazily
		// before the comparison.
		if (!getGbFontName().equals(getCnCurFontName())) {
			SettingsInfo.getInstance().setChanges(true);
			setChanges(true);
		}

		mCnFontInfo.setFontName(getGbFontName());
		mCnFontInfo.setFontFullPath(getGbFontFilePath());
	}

	/**
	 * This follows the same rules as resetCnDefaultFont, using the ANSI default name and path for
	 * the En slot.
	 */
	public void resetEnDefaultFont() {
		if (!getAnsiFontName().equals(getEnCurFontName())) {
			SettingsInfo.getInstance().setChanges(true);
			setChanges(true);
		}

		mEnFontInfo.setFontName(getAnsiFontName());
		mEnFontInfo.setFontFullPath(getAnsiFontFilePath());
	}

	/**
	 * Null input is ignored. If the stored path equals the new one ignoring case, nothing changes
	 * and no change flag is set. Otherwise the path is copied, the name is derived
	 * again from it, and both change flags are raised.
	 */
	public void setCnCurFontInfo(SingleFontInfo curSingleFontInfo) {
		if (curSingleFontInfo == null) {
			return;
		}

		String oldValue = mCnFontInfo.getFontFullPath();
		if (oldValue != null && oldValue.equalsIgnoreCase(curSingleFontInfo.getFontFullPath())) {
			return;
		}

		mCnFontInfo.setFontFullPath(curSingleFontInfo.getFontFullPath());
		mCnFontInfo.setFontName(getFontNameByPath(mCnFontInfo.getFontFullPath()));

		SettingsInfo.getInstance().setChanges(true);
		setChanges(true);
	}

	/**
	 * This follows the same rules as setCnCurFontInfo. A stored null path never counts as equal,
	 * so the first set on an empty slot always raises both flags.
	 */
	public void setEnCurFontInfo(SingleFontInfo curSingleFontInfo) {
		if (curSingleFontInfo == null) {
			return;
		}

		String oldValue = mEnFontInfo.getFontFullPath();
		if (oldValue != null && oldValue.equalsIgnoreCase(curSingleFontInfo.getFontFullPath())) {
			return;
		}

		mEnFontInfo.setFontFullPath(curSingleFontInfo.getFontFullPath());
		mEnFontInfo.setFontName(getFontNameByPath(mEnFontInfo.getFontFullPath()));

		SettingsInfo.getInstance().setChanges(true);
		setChanges(true);
	}
}
