/*
 * Signs out on a background thread behind a non-cancelable progress dialog and reports the result
 * through jsLogoutCallBackFunc. init must be called before execute, because the other steps read
 * the context, request and callback it sets.
 */
package com.galvovex.apabi.onlineshop.tianyue;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

public class LogoutTask extends AsyncTask<String, Integer, Void> {

	private JsCallback callback;
	private Context context;
	private LogoutRequest request;
	private LogoutResponse response;
	private ProgressDialog dialog;
	
	public void init(Context context, LogoutRequest request, JsCallback callback) {
		this.context = context; 
		this.request = request;
		this.callback = callback;
	}
	
	@Override
	protected void onPreExecute() {
		dialog = new ProgressDialog(context);
		dialog.setIcon(android.R.drawable.ic_popup_sync);
		dialog.setCancelable(false);
		dialog.show();
		super.onPreExecute();
	}
	
	@Override
	protected Void doInBackground(String... params) {
		TianyueInteraction util = new TianyueInteraction();
		response = util.logout(request);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		dialog.dismiss();
		
		// A null response reports failure with an empty message and returns before
		// super.onPostExecute.
		if(response == null) {
			callback.jsLogoutCallBackFunc(false, "");
			return;
		}
			
		// A non-zero code passes on the server message when it is non-empty, otherwise an empty
		// string; code 0 reports success with an empty message.
		if(!response.success()) {
			String tip = "";
			if(response.message != null && response.message.length() != 0) 	
				tip = response.message;
			
			callback.jsLogoutCallBackFunc(false, tip);
		}else {
			callback.jsLogoutCallBackFunc(true, "");
		}
		super.onPostExecute(result);
	}
}
