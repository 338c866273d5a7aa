package com.ixravik.util;

import android.util.Log;

/**
 * 字体商店的日志
 */
public class FontLog {
	public static final FontLog log = new FontLog();

	public void debug(String tag, String msg) {
		Log.d(tag, msg);
	}
}
