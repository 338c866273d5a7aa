/*
 * Contract for objects that paint extra custom content onto a view's canvas.
 */
package com.galvovex.apabikit.view;

import android.graphics.Canvas;

/**
 * 
 * 自定义View内容的接口 用来给CanvasView画自定义信息
 * 
 *  
 */
public interface ViewExtraDrawer {
	void draw(Canvas canvas);
}
