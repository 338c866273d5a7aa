/*
 * Wraps a native page distiller handle and tests whether a point falls on text or on an image.
 */
package com.galvovex.pdfkit;

public class PDFPageDistillerWrapper {

	private long mPDFPageDistiller;

	public PDFPageDistillerWrapper(long handle){
		mPDFPageDistiller = handle;
	}

	public native boolean CheckPointOnText(float fX, float fY);	
	public native boolean CheckPointOnImage(float fX, float fY);	
}
