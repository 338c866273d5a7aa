/*
 * Package-level callback used by LoadingTxtCatalogTask: init reads getPathForLoading, and
 * postLoading receives one of these codes. The values differ from the generation codes (Canceled
 * is 1 here, 6 there), so the two sets must not be mixed.
 */
package com.galvovex.apabi.reader.view.txt;

import com.galvovex.apabi.domain.doc.txt.TxtCatalog;

interface ReceiverOfLoadedTxtCatalog {
	public static final int ErrorCode_OK            = 0;
	public static final int ErrorCode_Canceled      = 1;
	public static final int ErrorCode_FileNotExist         = 2;
	public static final int ErrorCode_FileNameInconsistent = 3;
	public static final int ErrorCode_FileDataInconsistent  = 4;
	public static final int ErrorCode_OtherErrors   = -1;	
	
	public String getPathForLoading();
	public void postLoading(int errorCode, TxtCatalog loadedCatalog);
	
}
