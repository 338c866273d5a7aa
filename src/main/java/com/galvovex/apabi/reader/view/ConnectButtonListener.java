/*
 * Callbacks for login outcomes: success, cancelled login or authorization, a RenrenAuthError,
 * other exceptions, and logout.
 */
package com.galvovex.apabi.reader.view;

import android.os.Bundle;

import com.galvovex.apabi.reader.exception.RenrenAuthError;

public interface ConnectButtonListener {

	void onLogined(Bundle values);

	void onCancelLogin();

	void onCancelAuth(Bundle values);

	void onRenrenAuthError(RenrenAuthError renrenAuthError);

	void onException(Exception e);
	
	void onLogouted();
	
}
