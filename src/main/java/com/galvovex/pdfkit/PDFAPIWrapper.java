/*
 * Front end to the native PDF library: Init and Destroy set up and release the library,
 * RegisterFontFaceName adds fonts, and the Open variants and Close work on a document file.
 */
package com.galvovex.pdfkit;

import java.io.UnsupportedEncodingException;

public class PDFAPIWrapper {

	/**
	 * Static, so every instance shares it; IsInitialized is true only for a positive value.
	 */
	private static long mInitialized = 0;
	
	private long mDPKDoc = 0;
	
	public long GetDPKDoc(){
		return mDPKDoc;
	}
	
	public boolean IsInitialized(){
		return mInitialized>0;
	}
	
	public boolean Open(String filepath){
		return nativeOpen(filepath);		
	}
	
	public void Close(){
		nativeClose();
	}
	
	/**
	 * The password reaches native code as UTF-8 bytes; if that encoding lookup throws, the stack
	 * trace is printed and false is returned without calling native code.
	 */
	public boolean Open(String filepath, String pwd){
		byte[] pbPassword;
		try {
			pbPassword = pwd.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}
		if(pbPassword == null){
			return false;
		}
		return nativeOpenWithPwd(filepath, pbPassword);
	}
	
	public boolean isEncryptPDF(){
		return nativeIsEncryptPDF();
	}
	
	public native boolean Init(String szFontPath,String szCidCompPath,String szChineseFontPath);
	public native boolean Destroy();
	public native boolean RegisterFontFaceName(String szDataPath, String szFontFileName);

	private native boolean nativeOpen(String filepath);
	
	private native boolean nativeOpenWithPwd(String filepath, byte[] pwd);
	
	private native void nativeClose();
	
	private native boolean nativeIsEncryptPDF();
}
