/*
 * Forwards to ViewConfiguration for the scaled paging touch slop, the minimum swipe distance for a
 * page turn.
 */
package com.galvovex.apabi.reader.view.viewpage;

import android.view.ViewConfiguration;

/**
 * 获得翻页的最小滑动距离
 * 
 */
class ViewConfigurationCompatFroyo {
	static public int getScaledPagingTouchSlop(ViewConfiguration config) {
		return config.getScaledPagingTouchSlop();
	}
}
