package com.galvovex.apabi.reader.ipc;

import com.galvovex.apabi.reader.ipc.domain.BookInfo;

// Calls a shop client makes on the reader's CallerService.
interface IPCShopInterface {
	boolean bookIsExsit(String metaID);

	String getContentFilePath(String metaID);

	BookInfo getBook(in BookInfo param);

	void downloadBook(String cfxUrl, String metaID, int pos, String pakageName);

	boolean bookIsDownloading(String metaID);

	void login(String baseUrl, String orgnization, String user, String pwd, boolean retry);

	void cancleDownload(String metaID);

	void setLoginInfoToServer(String org, String userName, String pwd, String token);

	boolean readerIsInited();
}
