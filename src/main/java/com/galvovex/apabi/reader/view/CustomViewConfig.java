/*
 * Zoom settings a view uses: landscape zoom type and minimum-page flag.
 */
package com.galvovex.apabi.reader.view;

public interface CustomViewConfig {

	/**
	 * 获取默认缩放模式
	 */
	public int getZoomTypeForLandscape();

	/**
	 * 设置是否是第一缩放页
	 */
	public void isMinPage(boolean isMin);
}
