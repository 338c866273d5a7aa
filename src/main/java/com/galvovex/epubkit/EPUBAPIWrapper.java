package com.galvovex.epubkit;

import com.galvovex.commondef.EncryptMethod;

import java.io.UnsupportedEncodingException;

/**
 * EPUB API wrapper.
 *
 *<p>J2C Interface <br>
 *<method>
 *<ul><li>nativeInit - library initialization
 *<li>nativeOpen - opens a document
 *<li>nativeOpenDoc - opens a document with a key
 *<li>nativeDestroy - releases resources</ul>
 *</method>
 * */

public class EPUBAPIWrapper {

	/**
	 * No encryption
	 */
	public static final int EPUB_ENCRYPTMETHOD_NONE = 1;
	/**
	 * Unknown encryption method
	 */
	public static final int EPUB_ENCRYPTMETHOD_UNKNOWN = 2;
	/**
	 * Digital Rights Management
	 */
	public static final int EPUB_ENCRYPTMETHOD_DRM = 4;
	
	/**
	 * Native document handle, filled in by the native layer.
	 */
	private long mERKDoc = 0;

	/**
	 * Raw handle last stored by an open, by CloseDoc or by SetEPUBFile; 0 until one of them stores
	 * a value.
	 */
	public long GetEPUBFile()
	{
		return mERKDoc;
	}
	
	/**
	 * CloseDoc also stores a handle here before nativeClose, which takes no parameters.
	 */
	public void SetEPUBFile(long erkDoc)
	{
		mERKDoc = erkDoc;
	}
	/**
	 * Is initialization successful.
	 * @return Return true on successful initialization.
	 */
	public boolean IsInitialized()
	{
		// mInitialized is static, so every instance gives the same answer; no Java code here
		// assigns it.
		if (mInitialized > 0)
		{
			return true;
		}
		return false;
	}
	/**
	 * Initialize
	 * @param resDir Resource directory
	 * @param workingDir Working directory
	 * @param drmWorkingDir DRM working directory
	 * @return Return true if initialization is successful, return false if initialization fails
	 */
	public boolean Init(String resDir, String workingDir, String drmWorkingDir)
	{
		return nativeInit(resDir, workingDir, drmWorkingDir);
	}
	
	/**
	 * Release resources
	 */
	public boolean Destroy()
	{
		return nativeDestroy();
	}
	/**
	 * Open a document
	 * @param docDir Document Path
	 * @return Success - Object of EPUBDocWrapper, Fail - null;
	 */
	public EPUBDocWrapper OpenDoc(String docDir)
	{
		// The return value is ignored. Success is judged only by whether the native side left a
		// nonzero handle in mERKDoc.
		nativeOpen(docDir);
		if (mERKDoc == 0)
		{
			return null;
		}
		return new EPUBDocWrapper(mERKDoc); 
	}

	/**
	 * Open a document
	 * @param docDir Document Path
	 * @param password Document password
	 * @return Success - Object of EPUBDocWrapper, Fail - null;
	 */
	public EPUBDocWrapper OpenDoc(String docDir, String password)
	{
		// Null arguments return null before any native call.
		if (docDir == null || password == null)
		{
			return null;
		}
		byte[] pbkey = null;
		try {
			// UTF-8 is always supported, so the catch path does not run in practice. An empty
			// password gives a zero-length key that still reaches the native call.
			pbkey = password.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		if(pbkey == null){
			return null;
		}
		// encryptType is sent as it stands; no Java code here assigns it.
		nativeOpenDoc(docDir, encryptType, pbkey);
		if (mERKDoc == 0)
		{
			return null;
		}
		return new EPUBDocWrapper(mERKDoc);
	}	

	/**
	 * Access EBook Encryption Method
	 * @return Encryption method derived from the EPUB_ENCRYPTMETHOD_xxx value of the current document.
	 */
	public EncryptMethod getEncryptMethod()
	{
		EncryptMethod em = new EncryptMethod();
		// Maps EPUB_ENCRYPTMETHOD_xxx to EncryptMethod types: 1→0, 2→1, 4→2. Any other value, such
		// as an unset 0, is treated like UNKNOWN and gives 1.
		switch (encryptType) {
		case 1:
			em.setType(0);
			break;
		case 2:
			em.setType(1);
			break;
		case 4:
			em.setType(2);
			break;
		default:
			em.setType(1);
			break;
		}
		return em;
	}
	
	
	/**
	 * Closes the document and frees resources for the document
	 * @param doc document
	 */
	public void CloseDoc(EPUBDocWrapper doc)
	{
		// nativeClose takes no parameters, so the document's handle must be stored first. A null
		// doc throws NullPointerException.
		mERKDoc = doc.getDoc();
		nativeClose();
	}
	/**
	 * Register font
	 * @param fontFaceName font name
	 * @param fontFilePath font path
	 * @return Return true on successful registration, return false on failure.
	 */
	public boolean RegisterFontName (String fontFaceName, String fontFilePath)
	{
		return nativeRegisterFontFaceName(fontFaceName, fontFilePath);
	}
	
	
	private native boolean nativeInit(String resDir, String workingDir, String drmWorkingDir);
	private native int nativeOpenDoc(String docDir, int nEncryptMethod, byte[] password);
	private native void nativeClose();
	private native boolean nativeDestroy();
	private native boolean nativeRegisterFontFaceName(String fontFaceName, String fontFilePath);
	private native boolean nativeOpen(String docDir);
	private static long mInitialized = 0;//Whether Initialized 
	private int encryptType;//Encryption type of current document
}
