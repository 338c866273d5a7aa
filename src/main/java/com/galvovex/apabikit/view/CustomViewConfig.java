/*
 * Declares the default zoom type for landscape and a setter for the minimum-page flag.
 */
package com.galvovex.apabikit.view;

public interface CustomViewConfig {
    /**
     * 获取zoomType横屏时的默认取值
     */
    public int getZoomTypeForLandscape();

    /**
     * 设置是否为最小页面
     * @param isMinPage
     */
    public void isMinPage(boolean isMinPage);
}
