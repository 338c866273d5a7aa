/*
 * Gives note UI code the host Activity and a Context.
 */
package com.galvovex.apabikit.view.cebx;

import android.app.Activity;
import android.content.Context;

public interface NotesUIContextProvider {
	 Activity getActivity();
	 Context getContext();
}
