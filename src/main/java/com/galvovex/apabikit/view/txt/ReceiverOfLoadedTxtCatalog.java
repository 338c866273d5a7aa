/*
 * getPathForLoading supplies the path of a TXT catalog to load, and postLoading reports an
 * ErrorCode with the document info. Note that 1 means Canceled here but FileNotFound in the
 * generation receiver.
 */
package com.galvovex.apabikit.view.txt;

import com.galvovex.txtkit.TPKDocInfo;

public interface ReceiverOfLoadedTxtCatalog
{
	public static final int ErrorCode_OK = 0;
	public static final int ErrorCode_Canceled = 1;
	public static final int ErrorCode_FileNotExist = 2;
	public static final int ErrorCode_FileNameInconsistent = 3;
	public static final int ErrorCode_FileDataInconsistent = 4;
	public static final int ErrorCode_OtherErrors = -1;
	void postLoading(int errorCode, TPKDocInfo docInfo);
	String getPathForLoading();
}
