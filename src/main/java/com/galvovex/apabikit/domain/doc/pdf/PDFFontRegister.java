/*
 * Sets up the native PDF engine for font use and registers two default fonts, an ANSI one and a GB
 * one, whose paths come from Kit. Each instance owns a PDFSyncCaller. The four-argument initialize
 * stores the directories in the base class, initializes that caller if needed, then registers both
 * fonts, and isInitialized reports true only after all of these succeed. The two-argument
 * initialize runs that step with Kit's directories and can then make the two registered face names
 * the document defaults, which needs a document for the caller to apply them to.
 */
package com.galvovex.apabikit.domain.doc.pdf;

import android.content.Context;

import com.galvovex.apabikit.domain.doc.FontRegister;
import com.galvovex.apabikit.util.FileUtil;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.wrap.Kit;
import com.galvovex.pdfkit.PDFDocWrapper;

public class PDFFontRegister extends FontRegister {

    private PDFSyncCaller mFileWrapper = null;

    private PDFDocWrapper doc;

    public PDFFontRegister() {
        mFileWrapper = new PDFSyncCaller();
    }

    /**
     * Handing this document to the caller lets setDefaultFont act on it even though no file is
     * opened through the caller.
     */
    public PDFFontRegister(PDFDocWrapper doc) {
        this.doc = doc;
        mFileWrapper = new PDFSyncCaller();
        mFileWrapper.setDoc(this.doc);
    }

    /**
     * Set only after both default fonts register, and combined with the caller's own flag in
     * isInitialized.
     */
    private boolean mIsDefaultFontRegistered = false;

    @Override
    public boolean isInitialized() {
        return mFileWrapper.isInitialized() && mIsDefaultFontRegistered;
    }

    @Override
    public boolean initialize(Context context, String resDir,
                              String workingDir, String drmWorkingDir) {
        // Runs before the early return so the base class always holds the latest directories,
        // which getWorkingDir and getDRMWorkingDir then pass to the caller below.
        super.init(resDir, workingDir, drmWorkingDir);
        if (isInitialized()) return true;
        // With no context, going on only makes sense if the GB font file is already on disk.
        if (context == null && !FileUtil.isFileExist(Kit.getInstance().getGbFontPath())) return false;

        if (null == mFileWrapper)
            mFileWrapper = new PDFSyncCaller();
        if (!mFileWrapper.isInitialized()) {
            if (resDir == null) return false;
            if (!FileUtil.isDirectoryExist(resDir))
                return false;

            if (!mFileWrapper.init(resDir, getWorkingDir(), getDRMWorkingDir()))
                return false;

        }
        if (!mFileWrapper.registerFont("DefaultAnsiFontName", Kit.getInstance().getAnsiFontPath())) {
            ReaderLog.e("PDFFontRegister", "ansi register failed");
            return false;
        }
        if (!mFileWrapper.registerFont("DefaultGBFontName", Kit
                .getInstance().getGbFontPath())) {
            ReaderLog.e("PDFFontRegister", "gb register failed");
            return false;
        }
        mIsDefaultFontRegistered = true;
        return mFileWrapper.isInitialized();
    }

    public boolean initialize(Context context, boolean setDefaultFonts) {
        if (!initialize(context, Kit.getInstance().getAppRootDir(), Kit.getInstance().getWorkingDir(), Kit.getInstance().getDrmWorkingDir()))
            return false;
        if (!setDefaultFonts)
            return true;

        if (null == mFileWrapper)
            return false;
        // charset 0: ANSI
        if (!mFileWrapper.setDefaultFont("DefaultAnsiFontName",
                0))
            return false;
        // charset 134: GB
        if (!mFileWrapper.setDefaultFont("DefaultGBFontName",
                134))
            return false;
        return true;

    }

    @Override
    public void destroy() {

    }

    @Override
    public boolean registerFont(String fontFilePath, String resDir) {

        return false;

    }


}
