/*
 * Callback for catalog generation: postTxtCatalogGeneration gets one of the codes below and the
 * catalog. No code has the value 4, and OtherErrors is -1.
 */
package com.galvovex.apabi.reader.view.txt;

import com.galvovex.apabi.domain.doc.txt.TxtCatalog;

public interface ReceiverOfGeneratedTxtCatalog {
	public static final int ErrorCode_OK = 0;
	public static final int ErrorCode_FileNotFound = 1;
	public static final int ErrorCode_IOException = 2;
	public static final int ErrorCode_FileCharsetUnrecognizable = 3;
	public static final int ErrorCode_NoCatalogFound = 5;
	public static final int ErrorCode_Canceled = 6;
	public static final int ErrorCode_OtherErrors = -1;
	
	public void postTxtCatalogGeneration(int errorCode, TxtCatalog txtCatalog);
}
