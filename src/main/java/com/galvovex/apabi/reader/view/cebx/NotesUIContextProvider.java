/*
 * Two accessors through which an implementer hands over its Activity and its Context.
 */
package com.galvovex.apabi.reader.view.cebx;

import android.app.Activity;
import android.content.Context;

/**
 * 批注界面的上下文(Activity和Context)提供接口。
 */

public interface NotesUIContextProvider {
	
	Activity getActivity();
	
	Context getContext();

}
