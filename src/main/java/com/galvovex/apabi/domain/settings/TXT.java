/*
 * Holds the reading settings for plain-text books: default font size, blank-line handling, snap
 * mode and the current font. An empty font path or name is filled lazily from the base class's GB
 * font. Font changes mark both this object and the global SettingsInfo as changed.
 */
package com.galvovex.apabi.domain.settings;

import android.text.TextUtils;

import com.galvovex.apabi.domain.FontInfo;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.reader.view.txt.TXTPageViewParent;

import java.util.ArrayList;

public class TXT extends SettingsBaseInfo
{
    /**
     * Current font. An empty path or name stands for the GB default and is filled in on first
     * read.
     */
    private FontInfo.SingleFontInfo mFontInfo = FontInfo.getInstance().getNewSingleFontInfo();
    private int mDefaultFontSize = TXTPageViewParent.defultTxtFontSize;
    private int mIngoreBlankLine = BLANKLINE_IGNOREALL;
    private int mSnapMode = 3;

    public int getDefaultFontSize()
    {
        return mDefaultFontSize;
    }

    public void setDefaultFontSize(int fontSize)
    {
        mDefaultFontSize = fontSize;
    }

    public int getBlankLineStrategy()
    {
        return mIngoreBlankLine;
    }

    public void setBlankLineStrategy(int strategy)
    {
        mIngoreBlankLine = strategy;
    }

    @Override
    public int getLineSpaceType()
    {
        return super.getLineSpaceType();
    }

    @Override
    public void setLineSpaceType(int type)
    {
        super.setLineSpaceType(type);
    }

    @Override
    public int getParagraphSpaceType()
    {
        return super.getParagraphSpaceType();
    }

    @Override
    public void setParagraphSpaceType(int type)
    {
        super.setParagraphSpaceType(type);
    }

    public int getSnapMode()
    {
        return mSnapMode;
    }

    public void setSnapMode(int type)
    {
        mSnapMode = type;
    }

    /**
     * An empty path is replaced with the GB font path and stored, so later calls return the stored
     * value.
     */
    public String getCurFontFullPath()
    {
        if (mFontInfo.getFontFullPath() == null || mFontInfo.getFontFullPath().length() == 0)
            mFontInfo.setFontFullPath(getGbFontFilePath());
        return mFontInfo.getFontFullPath();
    }

    /**
     * An empty name is derived from the current path, which may itself be filled with the default
     * first.
     */
    public String getCurFontName()
    {
        if (mFontInfo.getFontName() == null || mFontInfo.getFontName().length() == 0) {
            String fontPath = getCurFontFullPath();
            mFontInfo.setFontName(getFontNameByPath(fontPath));
        }
        return mFontInfo.getFontName();
    }

    /**
     * Returns 0 when there are no custom fonts. Otherwise it returns the highest index whose path
     * matches the current path ignoring case, or -1 when none match. Example: with paths A, B, A
     * and current path a, the backward scan stops at index 2.
     */
    public int getCurFontPos()
    {
        ArrayList<FontInfo.SingleFontInfo> customerFontFilePathList = ReaderDataEntry.getInstance()
                .getCustomFontList();
        if (customerFontFilePathList == null || customerFontFilePathList.size() == 0)
            return 0;
        int pos = -1;
        int customerFontSize = customerFontFilePathList.size();
        for (int i = customerFontSize - 1; i >= 0; --i) {
            if (getCurFontFullPath().equalsIgnoreCase(customerFontFilePathList.get(i).getFontFullPath()))
            {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * Both change flags are set only when the current name differs from the GB name. The name and
     * path are reset in every case.
     */
    public void resetDefaultFont()
    {
        if (!TextUtils.equals(getCurFontName(), getGbFontName())) {
            SettingsInfo.getInstance().setChanges(true);
            setChanges(true);
        }
        mFontInfo.setFontName(getGbFontName());
        mFontInfo.setFontFullPath(getGbFontFilePath());
    }

    /**
     * A null input, or a path equal to the current one ignoring case, changes nothing. Otherwise
     * the name is recomputed from the new path, and settingsChanged is passed to both change
     * flags.
     */
    public void setCurFontInfo(FontInfo.SingleFontInfo curSingleFontInfo, boolean settingsChanged)
    {
        if (curSingleFontInfo == null)
            return;

        String oldValue = mFontInfo.getFontFullPath();
        if (oldValue != null
                && oldValue.equalsIgnoreCase(curSingleFontInfo.getFontFullPath()))
            return;
        mFontInfo.setFontFullPath(curSingleFontInfo.getFontFullPath());
        mFontInfo.setFontName(getFontNameByPath(mFontInfo.getFontFullPath()));
        SettingsInfo.getInstance().setChanges(settingsChanged);
        setChanges(settingsChanged);
    }

}
