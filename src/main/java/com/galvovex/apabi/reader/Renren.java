// Stand-in for the Renren sign-in service: no session is ever granted.
package com.galvovex.apabi.reader;

import android.app.Activity;
import android.content.Context;

import com.galvovex.apabi.reader.exception.RenrenAuthError;
import com.galvovex.apabi.reader.view.RenrenAuthListener;

public class Renren {

	public boolean isSessionKeyValid() {
		return false;
	}

	/**
	 * Answers at once through the listener's error path.
	 */
	public void authorize(Activity activity, RenrenAuthListener listener) {
		listener.onRenrenAuthError(new RenrenAuthError("Renren sign-in is not available"));
	}

	public void logout(Context context) {
	}
}
