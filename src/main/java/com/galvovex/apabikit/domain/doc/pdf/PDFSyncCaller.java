/*
 * Passes calls through to one native PDF engine wrapper, one call at a time: setup, opening and
 * closing a file, registering fonts, setting default fonts and teardown. Most methods hold a
 * static lock, so every instance of this class shares one monitor. init must succeed before open,
 * registerFont or setDefaultFont can succeed. open closes any file already open, and destroy
 * closes the file and drops the wrapper so that a later init builds a new one.
 */
package com.galvovex.apabikit.domain.doc.pdf;

import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.pdfkit.PDFAPIWrapper;
import com.galvovex.pdfkit.PDFDocWrapper;

import java.io.File;

public class PDFSyncCaller {
    private PDFAPIWrapper mInnerObj;
    private boolean mIsInitialized = false;
    private boolean mIsOpen = false;
    private PDFDocWrapper mDoc = null;
    private long mDocAddr = 0L;

    private static final Object lock = new Object();

    public boolean init(String resDir, String workDir, String drmWorkingDir) {
        synchronized (lock) {
            if (mInnerObj == null)
                mInnerObj = new PDFAPIWrapper();
            // Adds a trailing separator, so "/data/res" becomes "/data/res/"; a null resDir is
            // passed on as it is.
            if (null != resDir && !resDir.endsWith(File.separator))
                resDir = resDir + File.separator;
            mIsInitialized = mInnerObj.Init(resDir, workDir, drmWorkingDir);
            return mIsInitialized;
        }
    }

    public boolean open(String filePath) {
        synchronized (lock) {
            if (!isInitialized()) return false;
            if (isOpen()) close();
            mIsOpen = mInnerObj.Open(filePath);
            ReaderLog.t("PDFInitializer", "Open", "return");
            return mIsOpen;
        }
    }

    public boolean open(String filePath, String pwd) {
        synchronized (lock) {
            if (!isInitialized()) return false;
            if (isOpen()) close();
            mIsOpen = mInnerObj.Open(filePath, pwd);
            ReaderLog.t("PDFInitializer", "Open", "return");
            return mIsOpen;
        }
    }

    public boolean isOpen() {
        synchronized (lock) {
            return mIsOpen;
        }
    }

    public boolean isInitialized() {
        synchronized (lock) {
            return mIsInitialized;
        }
    }

    public boolean registerFont(String fontFace, String fontFilePathName) {
        synchronized (lock) {
            if (!mInnerObj.IsInitialized()) return false;
            ReaderLog.t("PDFInitializer", "RegisterFontFaceName", "call");
            boolean res = mInnerObj.RegisterFontFaceName(fontFace, fontFilePathName);
            ReaderLog.t("PDFInitializer", "RegisterFontFaceName", "return");
            // The native result is inverted: a false from RegisterFontFaceName is reported to
            // callers as true.
            return !res;
        }
    }

    public boolean setDefaultFont(String fontFaceName, int charset) {
        synchronized (lock) {
            if (!mInnerObj.IsInitialized()) return false;
            // With a file open, the document comes from the native wrapper; otherwise the one
            // passed to setDoc is used.
            PDFDocWrapper doc = isOpen() ? getDoc() : mDoc;
            if (doc == null) return false;
            return doc.SetDefaultFontFaceName(fontFaceName, charset);
        }
    }

    public void close() {
        synchronized (lock) {
            if (!mIsOpen) return;
            mIsOpen = false;
            ReaderLog.t("PDFInitializer", "Close", "call");
            mInnerObj.Close();
            ReaderLog.t("PDFInitializer", "Close", "return");
        }
    }


    public void destroy() {
        synchronized (lock) {
            if (!isInitialized()) return;
            if (isOpen()) close();
            ReaderLog.t("PDFInitializer", "Destroy", "call");
            // A false from the native Destroy is only logged; the wrapper is still dropped and
            // both flags are cleared.
            if (!mInnerObj.Destroy())
                ReaderLog.t("PDFInitializer", "Destroy", "false returned");
            ReaderLog.t("PDFInitializer", "Destroy", "return");
            mInnerObj = null;
            this.mIsInitialized = false;
            this.mIsOpen = false;
        }
    }

    /**
     * Reuses the cached wrapper while the native document address stays the same and builds a new
     * one when it changes. Returns null when not initialized, not open, or when the address is 0.
     */
    public PDFDocWrapper getDoc() {
        if (!isInitialized() || !isOpen()) return null;
        long addr = mInnerObj.GetDPKDoc();
        if (addr == 0)
            return null;
        if (mDocAddr == addr && null != mDoc) {
            return mDoc;
        } else {
            mDocAddr = addr;
            mDoc = new PDFDocWrapper(addr);
            return mDoc;
        }
    }

    /**
     * setDefaultFont falls back to this document whenever no file is open.
     */
    public void setDoc(PDFDocWrapper doc) {
        this.mDoc = doc;
    }

    public boolean isEncryptPDF() {
        return mInnerObj.isEncryptPDF();
    }
}
