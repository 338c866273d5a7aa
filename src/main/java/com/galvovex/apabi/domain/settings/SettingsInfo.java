/*
 * Holds the single shared settings object. It owns one instance of each settings group and creates
 * them all together. The groups call getInstance to raise its change flag alongside their own. It
 * also keeps the last reader version, where the settings page was last opened from, the
 * upgrade-tips state, and the book storage path, which is resolved lazily.
 */
package com.galvovex.apabi.domain.settings;

import android.os.Environment;

import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.util.AndroidUtil;

/**
 * 设置信息
 *
 */
public final class SettingsInfo extends SettingsBaseInfo {
    /**
     * The first getInstance call creates the object, and later calls return the same one.
     */
    private static SettingsInfo mInstance = null;

    /**
     * This starts empty, so isSameVersion returns false for any non-empty version until
     * setReaderVersion is called.
     */
    private String mLastReaderVersion = "";                 // 上一次Reader的版本号
    private int mLastStateGotoSet = LAST_STATE_GOTO_SET_FROM_MAIN;   // 上一次进入readerSet是在哪个页面，默认是从书架进入readerset的
    private boolean mHasTurnPageAnimationChanged;
    private boolean mIsReserveOldBooksWhenFolderChanged;
    private String mFileStorePath;  						// 书籍文件保存的路径
    private int closeUpgradeTipsState;
    private Common mCommon;
    private TXT mTXT;
    private CEBX mCEBX;
    private PDF mPDF;
    private EPUB mEPUB;
    private Bookshelf mBookshelf;
    private PageMargin mPageMargin;
    private Annotations mAnnotation;

    /**
     * The constructor is private and builds every group up front. The class has no setters for the
     * groups, so each getter returns the same object for the singleton's whole lifetime.
     */
    private SettingsInfo() {
        closeUpgradeTipsState = STATE_OFF;
        mCommon = new Common();
        mTXT = new TXT();
        mCEBX = new CEBX();
        mPDF = new PDF();
        mEPUB = new EPUB();
        mBookshelf = new Bookshelf();
        mPageMargin = new PageMargin();
        mAnnotation = new Annotations();
    }

    public static SettingsInfo getInstance() {
        if (mInstance == null) {
            mInstance = new SettingsInfo();
        }
        return mInstance;
    }

    public CEBX getCEBXSettings() {
        return mCEBX;
    }

    public PDF getPDFSettings() {
        return mPDF;
    }

    public TXT getTXTSettings() {
        return mTXT;
    }

    public EPUB getEPUBSettings() {
        return mEPUB;
    }

    public Common getCommonSettings() {
        return mCommon;
    }

    public Bookshelf getBookShelfSettings() {
        return mBookshelf;
    }

    public PageMargin getPageMarginSettings() {
        return mPageMargin;
    }

    public Annotations getAnnotationSettings() {
        return mAnnotation;
    }

    public int getCloseUpgradeTipsState() {
        return closeUpgradeTipsState;
    }

    public void setCloseUpgradeTipsState(int state) {
        closeUpgradeTipsState = state;
    }

    /**
     * The path is resolved once and cached. The order is: a non-empty reader root, then external
     * storage if it is mounted, then the app data path.
     */
    public String getFileStorePath() {
        if (mFileStorePath == null)
        {
            // 优先使用阅读器根目录
            String strRoot = ReaderDataEntry.getInstance().getApabiReaderRoot();
            if (strRoot != null && strRoot.length() != 0) {
                mFileStorePath = strRoot;
            }
            if (mFileStorePath == null)
            {
                // 有SD卡时使用SD卡根目录，否则使用应用数据目录
                if (android.os.Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    mFileStorePath = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
                } else {
                    mFileStorePath = AndroidUtil.getAppDataFilePath("");
                }
            }
        }

        return mFileStorePath;
    }

    /**
     * A null argument is ignored, so a resolved path can never be cleared to force a new lookup.
     * An empty string is still accepted.
     */
    public void setFileStorePath(String fileStorePath) {
        if (fileStorePath == null)
            return ;
        mFileStorePath = fileStorePath;
    }

    public void setReserveOldBooksWhenFolderChanged(boolean isReserveOldBooksWhenFolderChanged) {
        mIsReserveOldBooksWhenFolderChanged = isReserveOldBooksWhenFolderChanged;
    }

    public boolean isReserveOldBooksWhenFolderChanged() {
        return mIsReserveOldBooksWhenFolderChanged;
    }

    public String getReaderVersion() {
        return mLastReaderVersion;
    }

    /**
     * This is a plain String comparison, character by character. "1.10.0" compares less than
     * "1.7.4" because '1' comes before '7'.
     */
    public int compareVersion(String strVersion) {
        return mLastReaderVersion.compareTo(strVersion);
    }

    public boolean isSameVersion(String strVersion) {
        if (strVersion == null) {
            return false;
        }
        return mLastReaderVersion.equalsIgnoreCase(strVersion);
    }

    public void setReaderVersion(String verStr) {
        mLastReaderVersion = verStr;
    }

    /**
     * 上次进入到readerset页面的时候，上一个页面是在书架还是阅读页面
     */
    public boolean isShelfGotoSettings() {
        // Any other value, including LAST_STATE_GOTO_SET_FROM_READ, gives false.
        if (mLastStateGotoSet == LAST_STATE_GOTO_SET_FROM_MAIN) {
            return true;
        }
        return false;
    }

    public void setLastStateGotoSet(int state) {
        mLastStateGotoSet = state;
    }

    public int getLastStateGotoSet() {
        return mLastStateGotoSet;
    }

    public boolean isTurnPageAnimationChanged() {
        return mHasTurnPageAnimationChanged;
    }

    public void setTurnPageAnimationChanged(boolean isChanged) {
        mHasTurnPageAnimationChanged = isChanged;
    }

}
