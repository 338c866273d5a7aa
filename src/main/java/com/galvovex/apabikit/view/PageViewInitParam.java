/*
 * Carries the view width and height that PageView.initialize reads; set copies both values from
 * another instance.
 */
package com.galvovex.apabikit.view;

public class PageViewInitParam {
    public int viewWidth = 0;
    public int viewHeight= 0;
    
    public PageViewInitParam() {
    }
    
    public void set(PageViewInitParam src) {
        viewWidth = src.viewWidth;
        viewHeight = src.viewHeight;
    }
}
