/*
 * Manages one PDFAPIWrapper engine through its life cycle. init creates the engine and passes it
 * the resource and work folders. open loads a file, closing any open one first, and getDoc hands
 * out a PDFDocWrapper for the loaded document. close and destroy tear things down in reverse
 * order. The flags mIsInitialized and mIsOpen gate each step, so open fails before init and
 * destroy closes first. Most methods hold a static lock shared by every instance.
 */
package com.galvovex.apabi.domain.doc.pdf;

import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.pdfkit.PDFAPIWrapper;
import com.galvovex.pdfkit.PDFDocWrapper;

import java.io.File;

public class PDFInitializer {
    /**
     * Because the lock is static, calls on different instances also run one at a time. Java
     * monitors are reentrant, so open and destroy can call isOpen and close while already holding
     * it.
     */
    private static final Object lock = new Object();

    private PDFAPIWrapper mInnerObj;
    private boolean mIsInitialized = false;
    private boolean mIsOpen = false;
    private PDFDocWrapper mDoc = null;
    /**
     * Holds the native address of the document behind mDoc. getDoc compares against it to decide
     * whether to reuse the wrapper, and 0 means none has been read yet.
     */
    private long mDocAddr = 0;

    public boolean init(String resDir, String workDir, String drmWorkingDir) {
        synchronized(lock){
        // The engine is made once and kept across repeated init calls until destroy sets it to
        // null.
        if(mInnerObj == null) {
            mInnerObj = new PDFAPIWrapper();
        }
        String s = resDir;
        // Adds a trailing separator, so "/sdcard/res" becomes "/sdcard/res/". A null directory
        // passes through unchanged.
        if(resDir != null && !resDir.endsWith(File.separator)) {
            s = resDir + File.separator;
        }
        mIsInitialized = mInnerObj.Init(s, workDir, "");
        return mIsInitialized;
        }
    }

    public boolean open(String fileName) {
        synchronized(lock){
        if(!isInitialized()){
            return false;
        }
        if(isOpen()){
            close();
        }
        mIsOpen = mInnerObj.Open(fileName);
        ReaderLog.t("PDFInitializer", "Open", "return");
        return mIsOpen;
        }
    }

    public boolean open(String fileName, String password) {
        synchronized(lock){
        if(!isInitialized()){
            return false;
        }
        if(isOpen()){
            close();
        }
        mIsOpen = mInnerObj.Open(fileName, password);
        ReaderLog.t("PDFInitializer", "Open", "return");
        return mIsOpen;
        }
    }

    public boolean isOpen() {
        synchronized(lock){
        return mIsOpen;
        }
    }

    public boolean isInitialized() {
        synchronized(lock){
        return mIsInitialized;
        }
    }

    public boolean registerFont(String fonturl, String fontname) {
         synchronized(lock){
        if(!mInnerObj.IsInitialized()){
            return false;
        }
        ReaderLog.t("PDFInitializer", "RegisterFontFaceName", "call");
        boolean ret = mInnerObj.RegisterFontFaceName(fonturl, fontname);
        ReaderLog.t("PDFInitializer", "RegisterFontFaceName", "return");
        if(!ret){
            return true;
        }
        return false;
        }
    }

    public boolean setDefaultFont(String fonturl, int fontname) {
        synchronized(lock){
        if(!mInnerObj.IsInitialized()){
        return false;
        }
        if(mDoc == null){
        return false;
        }
        return mDoc.SetDefaultFontFaceName(fonturl, fontname);
        }
    }

    public void close() {
        synchronized(lock){
        if(!mIsOpen){
            return;
        }
        // The flag is cleared before the native close, so the document already counts as closed if
        // that call throws.
        mIsOpen = false;
        ReaderLog.t("PDFInitializer", "Close", "call");
        mInnerObj.Close();
        ReaderLog.t("PDFInitializer", "Close", "return");
        }
    }

    public void destroy() {
        synchronized(lock){
        if(!isInitialized()){
            return;
        }
        if(isOpen()){
            close();
        }
        ReaderLog.t("PDFInitializer", "Destroy", "call");
        if(!mInnerObj.Destroy()){
            ReaderLog.t("PDFInitializer", "Destroy", "false returned");
        }
        ReaderLog.t("PDFInitializer", "Destroy", "return");
        mInnerObj = null;
        mIsInitialized = false;
        mIsOpen = false;
        }
    }

    /**
     * Returns null unless the document is initialized and open, or when the engine reports address
     * 0. It reuses the cached wrapper while the native address is unchanged and builds a new one
     * when it differs.
     */
    public PDFDocWrapper getDoc() {
        if(!isInitialized()||!isOpen()) {
        return null;
        }
        long docAddr = mInnerObj.GetDPKDoc();
        if(docAddr == 0) {
        return null;
        }
        // check docAddr whether changed
        if(mDocAddr == docAddr && mDoc != null) {
        return mDoc;
        }
        mDocAddr = docAddr;
        mDoc = new PDFDocWrapper(docAddr);
        return mDoc;
    }

    /**
     * Replaces the wrapper that setDefaultFont uses without touching mDocAddr, so the next getDoc
     * can still return it if the address matches.
     */
    public void setDoc(PDFDocWrapper doc) {
        mDoc = doc;
    }

    public boolean isEncryptPDF() {
        return mInnerObj.isEncryptPDF();
    }
}
