package com.ixravik.util;

import android.app.Activity;
import android.view.WindowManager;

public class ScreenTools {

	/**
	 * 从书架进入：清除全屏并保持屏幕常亮；从阅读界面进入：清除常亮并设为全屏
	 * @param hasEnter 是否清除另一种状态
	 */
	public static void setFullScreenState(Activity curActivity, boolean hasEnter,
			boolean isFromMain, boolean isFromRead) {
		if (isFromMain) {
			if (hasEnter) {
				curActivity.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			curActivity.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else if (isFromRead) {
			if (hasEnter) {
				curActivity.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
			curActivity.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
}
