/*
 * Passed to touch handlers so they can shade a vertical range and show, hide or place the popup
 * menu for each selection case.
 */
package com.galvovex.apabi.reader.view;

import android.graphics.Rect;

public interface SelectionCallback {
	public void shadeRect(int top, int bottom);
	
	public boolean isMenuShowing();

	public void hideMenu();

	public void setMenuPosition(Rect rect);

	public void popupMenuOnNothingSelected();

	public void popupMenuForAnnotationEdit();

	public void popupMenuOnTextSelected(boolean haveMarkupWord);
}
