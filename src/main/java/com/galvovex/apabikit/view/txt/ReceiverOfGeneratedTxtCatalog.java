/*
 * Reports the result of TXT catalog generation as one of the ErrorCode constants plus the document
 * info. No constant is defined for 4.
 */
package com.galvovex.apabikit.view.txt;

import com.galvovex.txtkit.TPKDocInfo;

public interface ReceiverOfGeneratedTxtCatalog {
	public static final int ErrorCode_OK = 0;
	public static final int ErrorCode_FileNotFound = 1;
	public static final int ErrorCode_IOException = 2;
	public static final int ErrorCode_FileCharsetUnrecognizable = 3;
	public static final int ErrorCode_NoCatalogFound = 5;
	public static final int ErrorCode_Canceled = 6;
	public static final int ErrorCode_OtherErrors = -1;

	void postTxtCatalogGeneration(int errorCode, TPKDocInfo docInfo);
}
