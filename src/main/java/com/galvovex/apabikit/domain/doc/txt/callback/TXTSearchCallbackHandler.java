/*
 * Drives a progress dialog from the text engine's search progress and marks the callback active
 * between begin and end.
 */
package com.galvovex.apabikit.domain.doc.txt.callback;

import android.app.ProgressDialog;

import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.txtkit.ITXTCallBackHandler;

public class TXTSearchCallbackHandler extends ITXTCallBackHandler {

	private ProgressDialog mProgressDialog = null;

	public void setProgressDialog(ProgressDialog progressDialog) {
		mProgressDialog = progressDialog;
	}

	public ProgressDialog getProgressDialog() {
		return mProgressDialog;
	}

	@Override
	public void onUpdateProgress(long current, long total) {
		// Scales onto the dialog's range. For example, 50 of 200 with a maximum of 100 gives 25.
		// The dialog must be set before the search reports progress.
		int progress = (int) (current * mProgressDialog.getMax() / total);
		mProgressDialog.setProgress(progress);
		ReaderLog.i("TXT_JAVA", "TXTSearchCallbackHandler onUpdateProgress"
				+ progress);
	}

	@Override
	public void onBegin() {
		isCallBacking = true;
		ReaderLog.i("TXT_JAVA", "TXTSearchCallbackHandler onBegin");
	}

	@Override
	public void onEnd(int ret) {
		isCallBacking = false;
		ReaderLog.i("TXT_JAVA", "TXTSearchCallbackHandler onEnd");
	}
}
