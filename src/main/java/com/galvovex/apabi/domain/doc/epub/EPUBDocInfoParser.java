/*
 * Opens an EPUB file and turns its metadata, cover and size into a FileInfo record. open must run
 * first. It records the path and checks for a voucher file beside the content. When one exists the
 * book opens through the KernelCalls DRM helper, otherwise through an EPUBAPIWrapper that is
 * initialized first. Author and title are fetched once from the document wrapper and cached in
 * docInfo. close releases the document through the same route that opened it.
 */
package com.galvovex.apabi.domain.doc.epub;

import android.graphics.Bitmap;
import android.util.Log;

import com.galvovex.apabi.domain.doc.DocInfoParser;
import com.galvovex.apabi.domain.doc.cebx.KernelCalls;
import com.galvovex.apabi.domain.doc.info.FileInfo;
import com.galvovex.apabi.juscenter.JusCenter;
import com.galvovex.apabi.util.FileUtil;
import com.galvovex.commondef.CommonDocInfo;
import com.galvovex.commondef.CommonFileInfo;
import com.galvovex.commondef.EncryptMethod;
import com.galvovex.epubkit.EPUBAPIWrapper;
import com.galvovex.epubkit.EPUBDocWrapper;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class EPUBDocInfoParser extends DocInfoParser {
    public static final String CAPITAL_EPUB_FILE_EXTENTION = "EPUB";

    /**
     * Created in open only when no wrapper was supplied. close uses it for non-DRM documents, so
     * with the two-argument constructor it stays null and CloseDoc is not called.
     */
    private EPUBAPIWrapper mInitializer;
    private EPUBDocWrapper mDocWrapper;

    private CommonDocInfo docInfo = null;

    private String voucherFilePath = null;

    private KernelCalls.DRMDocAssistant drmAssistant = null;

    private boolean isUsed = false; // 解析器是否已被使用过.

    public EPUBDocInfoParser() {
        mDocWrapper = null;
    }

    private boolean isSecurity;
    /**
     * True when the book was opened through the voucher route; getBookInfo maps it to source id
     * 99, and false maps to 0.
     */
    private boolean fromNetwork;

    /**
     * Wraps a document opened elsewhere. open then only records the path and voucher path and
     * returns true. Passing isUsed as true makes close leave the document open.
     */
    public EPUBDocInfoParser(EPUBDocWrapper docWrapper, boolean isUsed) {
        mDocWrapper = docWrapper;
        this.isUsed = isUsed;
    }

    @Override
    public boolean open(String filePath, String workingDir, String resDir, String drmWorkingDir) {
        mFilePath = filePath;
        voucherFilePath = JusCenter.getVoucherPathByContentPath(mFilePath);

        if (mDocWrapper != null) {
            return true;
        }

        mInitializer = new EPUBAPIWrapper();

        // The kit is initialized only if it is not already. A failed Init makes open return false
        // before the book file is opened.
        if (!mInitializer.IsInitialized()) {
            if (!mInitializer.Init(resDir, workingDir, drmWorkingDir)) {
                return false;
            }
        }

        // An existing voucher file selects the DRM route. openDRMDoc may leave mDocWrapper null,
        // and the final return reports that as failure.
        if (isDRMProtected()) {
            openDRMDoc();
            fromNetwork = true;
        } else {
            mDocWrapper = mInitializer.OpenDoc(filePath);
            initIsSecurity();
        }

        return mDocWrapper != null;
    }

    /**
     * Marks the book as secured when the kit reports encrypt method type 2 or 3; any other type
     * leaves isSecurity false. It reads the method from the initializer, so it runs after OpenDoc
     * and only on the non-DRM route.
     */
    private void initIsSecurity() {
        EncryptMethod method = mInitializer.getEncryptMethod();
        switch (method.getType()) {
            case 2:
            case 3:
                isSecurity = true;
                break;
            default:
                break;
        }
    }

    /**
     * mDocWrapper is set only when the helper returns a non-null assistant whose docWrapper is an
     * EPUBDocWrapper; otherwise it stays null.
     */
    private void openDRMDoc() {
        drmAssistant = KernelCalls.openEPUBDoc(mFilePath, voucherFilePath);
        if (drmAssistant == null) {
            return;
        }
        Object docWrapper = drmAssistant.docWrapper;
        if (docWrapper instanceof EPUBDocWrapper) {
            mDocWrapper = (EPUBDocWrapper) docWrapper;
        }
    }

    private boolean isDRMProtected() {
        if (voucherFilePath == null) {
            return false;
        }
        File voucherFile = new File(voucherFilePath);
        return voucherFile.exists();
    }

    @Override
    public FileInfo getBookInfo() {
        Log.e("DocInfoParser", "EPUB:" + mFilePath + ", getBookInfo");
        // Author and title are set before getCoverFilePath, which uses the title for the fallback
        // cover image.
        FileInfo bookInfo = new FileInfo(mFilePath);
        bookInfo.setAuthor(getAuthor());
        bookInfo.setTitle(getTitle());
        bookInfo.setFilePath(mFilePath);
        String coverPath = getCoverFilePath(bookInfo);
        if (coverPath != null) {
            bookInfo.setCoverPath(coverPath);
        }
        bookInfo.setTotolPageCount(100);// 页数暂时设为100
        bookInfo.setFileFormat(FileUtil.getFileExt(mFilePath));
        Log.e("DocInfoParser", "EPUB:" + mFilePath + ", isSecurity:" + isSecurity);
        bookInfo.setIsSecurity(isSecurity);
        bookInfo.setFileSourceId(fromNetwork ? 99 : 0);

        bookInfo.setFileSize(getFileSize(mFilePath));
        return bookInfo;
    }

    private int getFileSize(String filePath) {
        if (filePath == null || filePath.length() == 0) {
            return 0;
        }

        long fileSize = FileUtil.getFileSize(filePath);
        return (int) fileSize;
    }

    /**
     * Returns "" when no document is open; otherwise it loads docInfo on first use and maps a null
     * author to "".
     */
    public String getAuthor() {
        if (docInfo != null) {
            return docInfo.author;
        }
        if (mDocWrapper == null) {
            return "";
        }
        docInfo = mDocWrapper.GetBookInfo();
        return docInfo.author == null ? "" : docInfo.author;
    }

    /**
     * Shares the docInfo cache with getAuthor, so whichever runs first loads the metadata for
     * both.
     */
    @Override
    public String getTitle() {
        if (docInfo != null) {
            return docInfo.title == null ? "" : docInfo.title;
        }
        if (mDocWrapper == null) {
            return "";
        }
        docInfo = mDocWrapper.GetBookInfo();
        return docInfo.title == null ? "" : docInfo.title;
    }

    /**
     * Does nothing when isUsed is true. A DRM-protected book goes back through
     * KernelCalls.closeEPUBDoc. Any other book is closed by the initializer, and only if this
     * parser created one.
     */
    @Override
    public void close() {
        if (isUsed) {
            return;
        }
        if (mDocWrapper != null) {
            if (drmAssistant == null || !drmAssistant.isDRMProtected()) {
                if (mInitializer != null) {
                    mInitializer.CloseDoc(mDocWrapper);
                }
            } else {
                KernelCalls.closeEPUBDoc(drmAssistant);
            }
        }
    }

    @Override
    protected String getConcreteExtension() {
        return CAPITAL_EPUB_FILE_EXTENTION;
    }

    /**
     * Returns null when no info folder is set, the folder cannot be created, or any step throws.
     * An existing non-empty cover file is reused as is. Otherwise the file is filled with the
     * document's cover bytes when there are any. If there are none, it gets a PNG built from the
     * title and the EPUB label.
     */
    private String getCoverFilePath(FileInfo bookInfo) {

        if (mBookInfoFolder == null) {
            return null;
        }

        if (!createFolderIfDesired()) {
            return null;
        }
        try {
            String coverPath = getCoverPath(mFilePath);
            File file = new File(coverPath);
            if (!file.exists()) {
                file.createNewFile();
            } else {
                if (file.length() != 0) {
                    return coverPath;
                }
            }

            CommonFileInfo fileinfo = new CommonFileInfo();

            getCoverImage(fileinfo);

            if (fileinfo.filedatalength > 0 && fileinfo.filedataBuf != null) {
                FileOutputStream fos = new FileOutputStream(file);
                DataOutputStream dis = new DataOutputStream(fos);

                dis.write(fileinfo.filedataBuf, 0, (int) fileinfo.filedatalength);

                if (dis != null) {
                    dis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } else {
                file = new File(coverPath);
                if (file.length() == 0) {
                    Bitmap icon = createDefaultBitmap(bookInfo.getTitle(), "EPUB");
                    FileOutputStream os = new FileOutputStream(file);
                    try {
                        icon.compress(Bitmap.CompressFormat.PNG, 100, os);
                    } finally {
                        os.close();
                    }
                }
            }
            return coverPath;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Fills fileinfo from the document and returns true only when GetCover returned 0 and some
     * data came back.
     */
    private boolean getCoverImage(CommonFileInfo fileinfo) {
        int ret = mDocWrapper.GetCover(fileinfo);
        return (ret != 0 || fileinfo.filedatalength == 0) ? false : true;
    }
}
