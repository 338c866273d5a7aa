/*
 * Methods the shop code calls to report progress, deletion, query, download, login and logout
 * results back to the page side; LoginDialog and LogoutTask use the login and logout ones.
 */
package com.galvovex.apabi.onlineshop.tianyue;

public interface JsCallback {

	void jsOnProgress(String key, int process);

	void jsOnDeleted(String key);
	void jsQueryFailCallBackFunc(String msgCode, String msgInfo);
	void jsQuerySucessCallBackFunc(String endTime, int currentPage, int pageSize, int totalPages);

	void jsDownFailCallBackFunc(String msgCode, String msgInfo);

	void jsLoginFailCallBackFunc(String msgInfo);

	void jsLoginSucessCallBackFunc(String endTime);
	
	void jsLogoutCallBackFunc(boolean success,  String msgInfo);
}
