/*
 * Keeps a single font choice for PDF reading, with the GB font as its default, using the same
 * pattern as the EPUB settings: the getters fill in an empty path and name on demand, and changes
 * raise the flags on this object and on SettingsInfo.
 */
package com.galvovex.apabikit.domain.settings;

import android.text.TextUtils;

import com.galvovex.apabikit.domain.FontInfo;

public class PDF extends SettingsBaseInfo {

    private FontInfo.SingleFontInfo mFontInfo = null;
    public PDF() {
        mFontInfo = FontInfo.getInstance().getNewSingleFontInfo();
    }

    /**
     * A null or empty path falls back to the GB default path and is stored.
     */
    public String getCurFontFullPath() {
        if (mFontInfo.getFontFullPath() == null
                || mFontInfo.getFontFullPath().length() == 0) {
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
     * The flags are raised only when the current name differs from the GB default name; the font
     * is reset in both cases.
     */
    public void resetDefaultFont() {
        if (!TextUtils.equals(getCurFontName(), getGbFontName())) {
            SettingsInfo.getInstance().setChanges(true);
            this.setChanges(true);
        }
        mFontInfo.setFontName(getGbFontName());
        mFontInfo.setFontFullPath(getGbFontFilePath());
    }

    public void setCurFontInfo(FontInfo.SingleFontInfo curSingleFontInfo) {
        if (curSingleFontInfo == null) {
            return;
        }
        String oldValue = mFontInfo.getFontFullPath();
        // The check handles null: if both paths are null, or they are equal ignoring case, nothing
        // changes and no flag is set.
        if (oldValue == null ? curSingleFontInfo.getFontFullPath() == null
                : oldValue.equalsIgnoreCase(curSingleFontInfo.getFontFullPath())) {
            return;
        }
        mFontInfo.setFontFullPath(curSingleFontInfo.getFontFullPath());
        mFontInfo.setFontName(getFontNameByPath(mFontInfo.getFontFullPath()));

        SettingsInfo.getInstance().setChanges(true);
        this.setChanges(true);
    }

}
