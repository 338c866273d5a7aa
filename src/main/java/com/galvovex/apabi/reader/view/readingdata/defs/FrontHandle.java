/*
 * Start handle of a selection. updatePos takes the top-most rect among the document-coordinate
 * selection rects, then sets x to that rect's left edge and top and bottom to its vertical span.
 * draw does nothing until the handle is valid. The touch box is widened upward, toward the side
 * where the handle is drawn.
 */
package com.galvovex.apabi.reader.view.readingdata.defs;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.galvovex.apabi.reader.view.PageView;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

public class FrontHandle extends Handle {

	public FrontHandle() {
		
	}
	// ---------------------------------------
	// 正在获取左手柄的时候，我们总是扫描每个
	// 矩形，取最上层的矩形来进行操作；在拖动手柄的
	// 时候，我们总是想让底部很靠近这个矩形，不管
	// 上部怎么会有个偏移。
	// ---------------------------------------
	public void updatePos(ArrayList<CommonRect> rectsOfSelected /*文档坐标*/) {
		CommonRect rect = getTopMostRect(rectsOfSelected);
		// A null or empty list leaves the previous position as it was.
		if(null == rect) {
			return;
		}
		this.x = (int)rect.left;
		this.top = (int)rect.top;
		this.bottom = (int)rect.bottom;
	}
	
	@Override
	public void draw(Canvas canvas, PageView docPresenter,
			Rect screenBound /* not need */) {
		//1、验证有效性
		if(!isValid()) return;
		//2、绘画
		super.drawFrontHandle(canvas, docPresenter, screenBound);
	}
	
	@Override
	public Rect getBoundingBox() {
		Rect ret = new Rect();
		ret.left = x - 60;
		ret.right = x + 60;
		// The box is x±60 across, 60 below the bottom and 160 above the top. For x=200, top=100,
		// bottom=120 it gives left 140, right 260, top -60, bottom 180.
		ret.top = top - 60 - 100;
		ret.bottom = bottom + 60;
		return ret;
	}
	
	/**
	 * 取最上层的矩形
	 * @param rects 一般都是很小矩形的集合。但大图选取时，则只有一个大的矩形
	 * @return 最上层的矩形
	 */
	private CommonRect getTopMostRect(ArrayList<CommonRect> rects) {
		if(null == rects || rects.isEmpty()) {
			return null;
		}
		
		CommonRect ret = rects.get(0);
		for(CommonRect e : rects) {
			// A strict comparison means that, among rects with equal top, the earliest in the list
			// is kept.
			if(e.top < ret.top) {
				ret = e;
			}
		}
		return ret;
	}


}
