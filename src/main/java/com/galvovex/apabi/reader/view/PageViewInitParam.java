/*
 * Holds a view width and height; set copies both from another instance.
 */
package com.galvovex.apabi.reader.view;

public class PageViewInitParam {
    public int viewWidth;
    public int viewHeight;

    public void set(PageViewInitParam src) {
        viewWidth = src.viewWidth;
        viewHeight = src.viewHeight;
    }
}
