/*
 * Keeps the EPUB reading settings: text alignment, first-line indent, and two separate fonts, one
 * for Chinese text and one for English text and symbols. The font getters fill in what is missing
 * when they are called. An empty path takes the GB or ANSI default path, and an empty name is
 * worked out from the path through getFontNameByPath. The setters and reset methods raise the
 * change flag on this object and on the SettingsInfo singleton only when the value really differs,
 * so callers can read isChanges to find edits.
 */
package com.galvovex.apabikit.domain.settings;

import android.text.TextUtils;

import com.galvovex.apabikit.domain.FontInfo;

public class EPUB extends SettingsBaseInfo{

    /*
     * 中文字体，默认gb字体
     */
    private FontInfo.SingleFontInfo mCnFontInfo = null;

    /*
     * 英文、符号字体，默认ansi字体
     */
    private FontInfo.SingleFontInfo mEnFontInfo = null;

    /*
     * 对齐方式、首行缩进
     */
    private int mAlign = 1;
    private float mIndent = 2;

    /**
     * Each font slot gets its own fresh SingleFontInfo from the FontInfo singleton, so the two
     * slots never share one object; alignment and indent repeat the field defaults.
     */
    public EPUB() {
        mCnFontInfo = FontInfo.getInstance().getNewSingleFontInfo();
        mEnFontInfo = FontInfo.getInstance().getNewSingleFontInfo();
        mAlign = ALIGN_TYPE_LEFT;
        mIndent = 2;
    }

    public int getAlign() {
        return mAlign;
    }

    public void setAlign(int align) {
        mAlign = align;
    }

    public float getIndent() {
        return mIndent;
    }

    public void setIndent(float indent) {
        mIndent = indent;
    }

    /**
     * A null or empty stored path is replaced by the GB default path and kept, so later calls
     * return the stored value at once.
     */
    public String getCnCurFontFullPath() {
        if (mCnFontInfo.getFontFullPath() == null
                || mCnFontInfo.getFontFullPath().length() == 0) {
            mCnFontInfo.setFontFullPath(getGbFontFilePath());
        }
        return mCnFontInfo.getFontFullPath();
    }

    public String getEnCurFontFullPath() {
        if (mEnFontInfo.getFontFullPath() == null
                || mEnFontInfo.getFontFullPath().length() == 0) {
            mEnFontInfo.setFontFullPath(getAnsiFontFilePath());
        }
        return mEnFontInfo.getFontFullPath();
    }

    /**
     * Asking for the name can also fill in the path, because the name is worked out from
     * getCnCurFontFullPath when it is empty.
     */
    public String getCnCurFontName() {
        if (mCnFontInfo.getFontName() == null
                || mCnFontInfo.getFontName().length() == 0) {
            String fontPath = getCnCurFontFullPath();
            mCnFontInfo.setFontName(getFontNameByPath(fontPath));
        }
        return mCnFontInfo.getFontName();
    }

    public String getEnCurFontName() {
        if (mEnFontInfo.getFontName() == null
                || mEnFontInfo.getFontName().length() == 0) {
            String fontPath = getEnCurFontFullPath();
            mEnFontInfo.setFontName(getFontNameByPath(fontPath));
        }
        return mEnFontInfo.getFontName();
    }

    /**
     * The comparison calls getCnCurFontName, which may first fill the name and path itself. The
     * flags are raised only if the name differs from the GB default, but the name and path are
     * overwritten with the defaults either way.
     */
    public void resetCnDefaultFont() {
        if (!TextUtils.equals(getCnCurFontName(), getGbFontName())) {
            SettingsInfo.getInstance().setChanges(true);
            this.setChanges(true);
        }
        mCnFontInfo.setFontName(getGbFontName());
        mCnFontInfo.setFontFullPath(getGbFontFilePath());
    }

    public void resetEnDefaultFont() {
        if (!TextUtils.equals(getEnCurFontName(), getAnsiFontName())) {
            SettingsInfo.getInstance().setChanges(true);
            this.setChanges(true);
        }
        mEnFontInfo.setFontName(getAnsiFontName());
        mEnFontInfo.setFontFullPath(getAnsiFontFilePath());
    }

    /**
     * A null argument is ignored and no flags change.
     */
    public void setCnCurFontInfo(FontInfo.SingleFontInfo curSingleFontInfo) {
        if (curSingleFontInfo == null) {
            return;
        }
        String oldValue = mCnFontInfo.getFontFullPath();
        // Paths are compared ignoring case, so "/f/A.TTF" against "/f/a.ttf" counts as no change.
        // A null stored path never matches, so the update and the flags follow.
        if (oldValue != null && oldValue.equalsIgnoreCase(curSingleFontInfo.getFontFullPath())) {
            return;
        }
        mCnFontInfo.setFontFullPath(curSingleFontInfo.getFontFullPath());

        // The name comes from the new path, not from the name held by the argument.
        mCnFontInfo.setFontName(getFontNameByPath(mCnFontInfo
                .getFontFullPath()));

        SettingsInfo.getInstance().setChanges(true);
        this.setChanges(true);
    }

    /**
     * Works like setCnCurFontInfo, but for the English/symbol font slot.
     */
    public void setEnCurFontInfo(FontInfo.SingleFontInfo curSingleFontInfo) {
        if (curSingleFontInfo == null) {
            return;
        }
        String oldValue = mEnFontInfo.getFontFullPath();
        if (oldValue != null && oldValue.equalsIgnoreCase(curSingleFontInfo.getFontFullPath())) {
            return;
        }
        mEnFontInfo.setFontFullPath(curSingleFontInfo.getFontFullPath());
        mEnFontInfo.setFontName(getFontNameByPath(mEnFontInfo
                .getFontFullPath()));
        SettingsInfo.getInstance().setChanges(true);
        this.setChanges(true);
    }

}
