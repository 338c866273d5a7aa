/*
 * Wraps the platform text clipboard: setText stores a string and getText reads one back, and both
 * return quietly when the context or the clipboard service is missing.
 */
package com.galvovex.apabi.util;

import android.content.Context;
import android.text.ClipboardManager;

/**
 * @description 剪贴板操作辅助类，实现文本的复制与黏贴功能。
 */
public class ClipboardUtil {
	
	/** 将文本内容复制到剪贴板 */
	public static void setText(Context ctx, String text) {
		if (ctx == null || text == null)
			return;
		ClipboardManager clipboard = (ClipboardManager) ctx
				.getSystemService(Context.CLIPBOARD_SERVICE);
		if (clipboard == null)
			return;
		clipboard.setText(text);
	}

	/** 从剪贴板黏贴文本 */
	public static String getText(Context ctx) {
		if (ctx == null)
			return null;
		ClipboardManager clipboard = (ClipboardManager) ctx
				.getSystemService(Context.CLIPBOARD_SERVICE);
		if (clipboard == null)
			return null;
		// Returns null, not an empty string, when the clipboard holds no text.
		boolean isData = clipboard.hasText();
		if (!isData)
			return null;
		return clipboard.getText().toString();
	}
}
