package com.galvovex.apabi.reader.view;

import android.os.Bundle;
import android.util.Log;

import com.galvovex.apabi.reader.exception.RenrenAuthError;

/**
 * Listeners for the Renren connect buttons.
 */
public class ConnectButtonListenerHelper {

	/**
	 * Used until an owner sets its own listener: login, cancel and logout need nothing more, and
	 * failures are only written to the log.
	 */
	public static class DefaultConnectButtonListener implements ConnectButtonListener {
		private static final String TAG = "ConnectButtonListener";

		public void onLogined(Bundle values) {
		}

		public void onCancelLogin() {
		}

		public void onCancelAuth(Bundle values) {
		}

		public void onRenrenAuthError(RenrenAuthError renrenAuthError) {
			Log.e(TAG, "auth error", renrenAuthError);
		}

		public void onException(Exception e) {
			Log.e(TAG, "exception", e);
		}

		public void onLogouted() {
		}
	}
}
