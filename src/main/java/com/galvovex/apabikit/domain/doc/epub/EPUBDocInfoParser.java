/*
 * Reads book metadata and the cover image from an EPUB file for the DocInfoParser base. open picks
 * the DRM path when a voucher file exists, going through KernelCalls.openEPUBDoc. Otherwise it
 * opens plainly through EPUBAPIWrapper.OpenDoc and records whether the encrypt method marks the
 * file as secured. The resulting EPUBDocWrapper feeds getAuthor, getTitle, cover extraction and
 * getBookInfo. close releases the wrapper through whichever path opened it, unless the parser was
 * built around a wrapper it does not own.
 */
package com.galvovex.apabikit.domain.doc.epub;

import android.util.Log;

import com.galvovex.apabikit.domain.doc.DocInfoParser;
import com.galvovex.apabikit.domain.doc.cebx.KernelCalls;
import com.galvovex.apabikit.domain.doc.info.FileInfo;
import com.galvovex.apabikit.util.FileUtil;
import com.galvovex.commondef.CommonDocInfo;
import com.galvovex.commondef.CommonFileInfo;
import com.galvovex.commondef.EncryptMethod;
import com.galvovex.epubkit.EPUBAPIWrapper;
import com.galvovex.epubkit.EPUBDocWrapper;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class EPUBDocInfoParser extends DocInfoParser {
    private EPUBAPIWrapper mInitializer;
    private EPUBDocWrapper mDocWrapper = null;
	/**
	 * Book info cache shared by getAuthor and getTitle, filled by the first of them called while a
	 * wrapper exists.
	 */
	private CommonDocInfo docInfo = null;
	private String voucherFilePath = null;
	private KernelCalls.DRMDocAssistant drmAssistant = null;
	/**
	 * When true, close leaves the wrapper open for whoever passed it in.
	 */
	private boolean isUsed = false;
    public static final String CAPITAL_EPUB_FILE_EXTENTION = "EPUB";
    private boolean isSecurity;
    /**
     * Set whenever the DRM path is taken, even if that open fails; it decides getDocSecurityType
     * and the file source id.
     */
    private boolean fromNetwork;

	public EPUBDocInfoParser() {
		mDocWrapper = null;
	}

	public EPUBDocInfoParser(EPUBDocWrapper doc, boolean isUsed) {
		mDocWrapper = doc;
		this.isUsed = isUsed;
	}

	@Override
	public boolean open(String filePath, String voucherPath,
			String workingDir, String resDir, String drmWorkingDir) {
		// Paths are stored even when a wrapper was injected, so getBookInfo still has mFilePath.
		// The early return then skips creating mInitializer, so close releases nothing through the
		// plain path.
		super.init(resDir, workingDir, drmWorkingDir);
		mFilePath = filePath;
		voucherFilePath = voucherPath;

		if (mDocWrapper != null) return true;
		
		mInitializer = new EPUBAPIWrapper();
		// Init runs only if the wrapper is not yet initialized. An Init failure returns false
		// before any document is opened.
		if(!mInitializer.IsInitialized()) {
			if (!mInitializer.Init(resDir, workingDir, drmWorkingDir) ) {
				return false;
			}
		}

		if (this.isDRMProtected()) {
			this.openDRMDoc();
			this.fromNetwork = true;
			return mDocWrapper == null ? false : true;
		}

		else {
			mDocWrapper = mInitializer.OpenDoc(filePath);
			// The security flag is read only on the plain path; on the DRM path it stays false and
			// fromNetwork governs instead.
			initIsSecurity();
			return mDocWrapper == null ? false : true;
		}		
	}


    private void initIsSecurity() {
        EncryptMethod encryptMethod = mInitializer.getEncryptMethod();
        // Encrypt types 2 and 3 set the flag; any other type leaves it at its default of false.
        switch (encryptMethod.getType()) {
            case 2:
            case 3:
                this.isSecurity = true;
                break;
        }
    }


    private void openDRMDoc() {
        drmAssistant = KernelCalls.openEPUBDoc(mFilePath, voucherFilePath, getDRMWorkingDir(), getDeviceId());
        // A null assistant, or one holding a null document, leaves mDocWrapper null, so open
        // returns false.
        if (drmAssistant != null && drmAssistant.docWrapper instanceof EPUBDocWrapper)
            mDocWrapper = (EPUBDocWrapper) drmAssistant.docWrapper;
    }
	
	/**
	 * DRM is chosen purely by whether the voucher file exists on disk.
	 */
	private boolean isDRMProtected() {
		if (this.voucherFilePath == null) return false;
		File voucherFile = new File(this.voucherFilePath);
		if (voucherFile.exists()) 
			return true;
		else
			return false;
	}

	@Override
	public FileInfo getBookInfo() {
		Log.e("DocInfoParser", "EPUB:" + this.mFilePath + ", getBookInfo");
		FileInfo bookInfo = new FileInfo(mFilePath);
		bookInfo.setAuthor(this.getAuthor());
		bookInfo.setTitle(this.getTitle());
		bookInfo.setFilePath(this.mFilePath);
		String coverpath = this.getCoverFilePath(bookInfo);
		if (coverpath != null)
			bookInfo.setCoverPath(coverpath);
		// The page count is the fixed value 100, not read from the document.
		bookInfo.setTotolPageCount(100);
		bookInfo.setFileFormat(FileUtil.getFileExt(this.mFilePath));
        Log.e("DocInfoParser", "EPUB:" + this.mFilePath + ", isSecurity:" + isSecurity);
        bookInfo.setIsSecurity(this.isSecurity);
        // Source id 99 for a DRM-path open, otherwise 0.
        bookInfo.setFileSourceId(fromNetwork ? 99 : 0);
        bookInfo.setFileSize(this.getFileSize(mFilePath));


		return bookInfo;
	}

	/**
	 * A null or empty path gives 0; the long size from FileUtil is narrowed to int.
	 */
	private int getFileSize(String filePath) {
		if (filePath == null || filePath.length() == 0) {
			return 0;
		}
		return (int)FileUtil.getFileSize(filePath);
	}


	/**
	 * With no wrapper it returns "" without caching, so a later call can still fetch. A null
	 * author also becomes "".
	 */
	public String getAuthor() {
		if (docInfo != null) {
			return docInfo.author == null ? "" : docInfo.author;
		}
		if(mDocWrapper == null) {
			return "";
		}
		docInfo = mDocWrapper.GetBookInfo();
		return docInfo.author == null ? "" : docInfo.author;
	}

	@Override
	public String getTitle() {
		if (docInfo != null) {
			return docInfo.title == null ? "" : docInfo.title;
		}
		if(mDocWrapper == null) {
			return "";
		}
		docInfo = mDocWrapper.GetBookInfo();
		return docInfo.title == null ? "" : docInfo.title;
	}
	
	@Override
	public void close() {
		if(isUsed) {
			return;
		}
		if(mDocWrapper != null) {
			// A DRM-opened document goes through closeEPUBDoc, which also destroys its processor;
			// any other document is closed by the initializer.
			if (drmAssistant != null && drmAssistant.isDRMProtected()) {
				KernelCalls.closeEPUBDoc(drmAssistant);
		    } else if (mInitializer != null) {
		    	mInitializer.CloseDoc(mDocWrapper);
		    }
		}
	}
	
	@Override
	protected String getConcreteExtension() {
		return CAPITAL_EPUB_FILE_EXTENTION;
	}

	/**
	 * Caches the cover at getCoverPath(mFilePath). An existing non-empty file is reused without
	 * touching the document. A new or empty file is filled from GetCover, and the path is returned
	 * even if nothing was written, leaving an empty file that the next call retries. Any exception
	 * yields null.
	 */
	private String getCoverFilePath(FileInfo info) {
		if (mBookInfoFolder == null) return null;
		if (!createFolderIfDesired()) return null;
		
		try {
			String path = getCoverPath(mFilePath);
			File file = new File(path);
			if (!file.exists()) {
				file.createNewFile();
			} else {
				long length = file.length();
				if (length == 0) {
				} else {
					return path;
				}
			}

			CommonFileInfo fileinfo = new CommonFileInfo();
			getCoverImage(fileinfo);
			// Writes only when the cover reports a positive length and a buffer.
			if (fileinfo.filedatalength > 0 && fileinfo.filedataBuf != null) {
				FileOutputStream fileStream = new FileOutputStream(file);
				DataOutputStream outputStream = new DataOutputStream(fileStream);
				try {
				outputStream.write(fileinfo.filedataBuf, 0,
						(int) fileinfo.filedatalength);
				} finally {
				if (outputStream != null) {
					outputStream.close();
				}
				if (fileStream != null) {
					fileStream.close();
				}
				}
			}
			return path;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	private boolean getCoverImage(CommonFileInfo fileinfo) {
		int ret = mDocWrapper.GetCover(fileinfo);
		// Success means status 0 and a non-zero length. The callers in this class test the info
		// fields directly instead.
		return (ret == 0) && (fileinfo.filedatalength != 0);
	}

	@Override
	protected byte[] getCoverData() {
		CommonFileInfo fileinfo = new CommonFileInfo();
		getCoverImage(fileinfo);
		// Returns the buffer as GetCover left it, whatever the status.
		return fileinfo.filedataBuf;
	}
	
	@Override
	public int getDocSecurityType() {
		// DRM path gives 2 before isSecurity is looked at; a secured plain file gives 3; anything
		// else gives 1.
		if (this.fromNetwork) return 2;
		if (isSecurity && !this.fromNetwork) return 3;
		return 1;
	}
}
