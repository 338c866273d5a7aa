/*
 * Small view helpers: two overloads hide the soft keyboard using a view's window token, one
 * focuses an EditText and asks for the keyboard, and one formats a date for display.
 */
package com.galvovex.apabi.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UIUtils {

	/**
	 * 隐藏软键盘
	 * 
	 * @param context
	 *            上下文对象
	 * @param layout
	 *            提供窗口令牌的布局
	 */
	public static void hideVirtualKeyboard(Context context, RelativeLayout layout) {

		// A null context or view returns quietly without touching the input method.
		if (null == context || null == layout) {
			return;
		}

		InputMethodManager imm = (InputMethodManager) context.getSystemService(
				Context.INPUT_METHOD_SERVICE);

		// 此处非Activity触发，故使用HIDE_NOT_ALWAYS
		if (imm.isActive()) {
			// HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
			imm.hideSoftInputFromWindow(layout.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * Same steps as the RelativeLayout overload, but accepts any View.
	 */
	public static void hideVirtualKeyboard(Context context, View layout) {

		if (null == context || null == layout) {
			return;
		}

		InputMethodManager imm = (InputMethodManager) context.getSystemService(
				Context.INPUT_METHOD_SERVICE);

		// 此处非Activity触发，故使用HIDE_NOT_ALWAYS
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(layout.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * 得到显示出去的时间
	 * 
	 * @param date
	 * @return
	 */
	public static String getTimeForShow(Date date) {

		// A null date is replaced by the current time.
		if (null == date) {
			date = Calendar.getInstance()
					.getTime();
		}

		// Gives 24-hour time to the minute in the default time zone; a new formatter is built on
		// each call.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return dateFormat.format(date);
	}
	
	public static void showSoftInput(Context context, EditText editText) {
		
		// The view is made focusable first so requestFocus can succeed before the keyboard is
		// requested.
		editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager inputManager =
                (InputMethodManager) context.getSystemService(
                		Context.INPUT_METHOD_SERVICE);
        // Flag 0 asks for the keyboard with neither SHOW_IMPLICIT nor SHOW_FORCED.
        inputManager.showSoftInput(editText, 0);
	}
}
