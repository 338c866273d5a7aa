/*
 * Filename filter for directory listings that accepts names by extension, by base name, or by
 * both, the mode being fixed by which constructor built it. accept splits each name at its last
 * dot and dispatches on the mode to findFileName, findFileExt or findFileExtAndName; a name with
 * no extension bypasses the mode and is accepted while the keep-directories flag holds, which only
 * the (boolean, String) constructor can turn off.
 */
package com.galvovex.apabikit.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class FindFile implements FilenameFilter {
    private static final int EXT_VALID = 1;
    private static final int NAME_VALID = 2;
    private static final int EXT_NAME_BOTH_VALID = 3;

    private String mExtension = "";
    private ArrayList<String> mNames = null;
    private String mName = null;
    private int mFindType = EXT_VALID;
    /**
     * Whether names without an extension (such as folders) pass the filter; true unless set by the
     * (boolean, String) constructor.
     */
    private boolean mIsSaveDir = true;
    private boolean mIsMultiFileName = true;

    public FindFile(String extension) {
        mExtension = extension;
        mFindType = EXT_VALID;
    }

    /**
     * With isNameValid false the name list is ignored and only the extension is matched.
     */
    public FindFile(ArrayList<String> names, String extension, boolean isNameValid) {
        if (isNameValid) {
            mNames = names;
            mExtension = extension;
            mFindType = NAME_VALID;
            mIsMultiFileName = true;
        } else {
            mExtension = extension;
            mFindType = EXT_VALID;
        }
    }

    public FindFile(boolean isSaveDir, String extension) {
        mIsSaveDir = isSaveDir;
        mExtension = extension;
        mFindType = EXT_VALID;
    }

    public FindFile(String extension, ArrayList<String> names) {
        mExtension = extension;
        mNames = names;
        mFindType = EXT_NAME_BOTH_VALID;
        mIsMultiFileName = true;
    }

    public FindFile(String name, String extension, boolean isNameValid) {
        if (isNameValid) {
            mName = name;
            mExtension = extension;
            mFindType = NAME_VALID;
            mIsMultiFileName = false;
        } else {
            mExtension = extension;
            mFindType = EXT_VALID;
        }
    }

    public FindFile(String extension, String name) {
        mExtension = extension;
        mName = name;
        mFindType = EXT_NAME_BOTH_VALID;
        mIsMultiFileName = false;
    }

    @Override
    public boolean accept(File dir, String strFileName) {
        if (strFileName == null || strFileName.length() == 0) { // 文件名为空
            return false;
        }

        int lastIndex = strFileName.lastIndexOf(".");
        if (-1 == lastIndex || lastIndex == strFileName.length() - 1) { // 文件名中没有后缀名
            if (mIsSaveDir) { // 若存放文件夹，而不存放指定后缀和名字文件，则返回true
                return true;
            }
            return false;
        }

        // The split uses the last dot, so "a.b.epub" gives the name "a.b" and the extension
        // "epub".
        String fileName = strFileName.substring(0, lastIndex);
        String ext = strFileName.substring(lastIndex + 1);

        switch (mFindType) {
            case NAME_VALID:
                return findFileName(fileName);
            case EXT_VALID:
                return findFileExt(ext);
            case EXT_NAME_BOTH_VALID:
                return findFileExtAndName(fileName, ext);
        }

        return false;
    }

    private boolean findFileExt(String strFileExt) {
        if (strFileExt == null || strFileExt.length() == 0) {
            return false;
        }

        // Matches ignoring case, or when either extension contains the other case-sensitively:
        // "epub" accepts "ep" and "epubx". An empty mExtension accepts every non-empty extension,
        // because any string contains "".
        return mExtension.equalsIgnoreCase(strFileExt)
                || mExtension.contains(strFileExt) || strFileExt.contains(mExtension);
    }

    private boolean findFileName(String strFileName) {
        if (strFileName == null || strFileName.length() == 0) {
            return false;
        }

        // In list mode a name must equal an entry as given or in lower case; with a single name a
        // substring is enough, e.g. "book" matches "mybook2".
        if (mIsMultiFileName && mNames != null) {
            return mNames.contains(strFileName)
                    || mNames.contains(strFileName.toLowerCase());
        } else if (mName != null) {
            return strFileName.contains(mName)
                    || strFileName.contains(mName.toLowerCase());
        }

        return false;
    }

    private boolean findFileExtAndName(String strFileName, String strFileExt) {
        if (strFileName == null || strFileExt == null
                || strFileName.length() == 0 || strFileExt.length() == 0) {
            return false;
        }

        return findFileExt(strFileExt) && findFileName(strFileName);
    }
}
