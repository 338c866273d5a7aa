/*
 * Static Android UI helpers that drive the soft keyboard through the system InputMethodManager and
 * format timestamps for display; they keep no state.
 */
package com.galvovex.apabikit.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 阅读相关UI辅助工具类。
 *
 */
public class UIUtils {

	/**
	 * 隐藏虚拟输入键盘。
	 * @param context 上下文。
	 * @param rLayout 相关View结点的根节点。
	 */
	public static void hideVirtualKeyboard(Context context, RelativeLayout rLayout){
		// A null context or view makes the call do nothing. The keyboard is hidden only while the
		// input method reports itself active, and HIDE_NOT_ALWAYS leaves a keyboard that was
		// explicitly forced open.
		if(context == null || rLayout == null)return;
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm.isActive()){
			imm.hideSoftInputFromWindow(rLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * 隐藏虚拟输入键盘。
	 * @param context 上下文。
	 * @param rLayout 相关View结点的根节点。
	 */
	public static void hideVirtualKeyboard(Context context, View rLayout){
		if(context == null || rLayout == null)return;
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm.isActive()){
			imm.hideSoftInputFromWindow(rLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * 获取格式化形式的时间。
	 * @param currentDateTime 要格式化的时间，为null时取当前系统时间。
	 * @return 格式化的日期时间，格式为yyyy-MM-dd HH:mm。
	 */
	public static String getTimeForShow(Date currentDateTime) {
		Date note_datetime;
		if(currentDateTime == null) {
			note_datetime = Calendar.getInstance().getTime();
		} else {
			note_datetime = currentDateTime;
		}

		// A new formatter is built on each call, so no SimpleDateFormat instance is shared; the
		// pattern gives zero-padded 24-hour time in the default time zone.
		DateFormat m_format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return m_format.format(note_datetime);
	}
	
	/**
	 * 显示输入法。
	 * @param context 上下文。
	 * @param inputBox 显示到输入框。注意此框的获得焦点标识会被改变。
	 */
	public static void showSoftInput(Context context, EditText inputBox){
		// The box is made focusable and given focus before showSoftInput, because the input method
		// shows the keyboard for the view that holds focus.
		inputBox.setFocusable(true);
		inputBox.setFocusableInTouchMode(true);
		inputBox.requestFocus();

		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(inputBox, 0); //显示软键盘
	}
}
