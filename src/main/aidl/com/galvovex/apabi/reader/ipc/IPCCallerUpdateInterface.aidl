package com.galvovex.apabi.reader.ipc;

// Calls the reader makes back on a shop client's update service.
interface IPCCallerUpdateInterface {
	void progressUpate(int progress, int pos, String metaId);

	void loginResult(boolean isSuccess);

	void toastErrorMsg(String metaID, String errorMsg);
}
