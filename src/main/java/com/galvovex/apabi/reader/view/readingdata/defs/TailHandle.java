/*
 * End handle of a selection. updatePos takes the bottom-most rect among the document-coordinate
 * selection rects, then sets x to that rect's right edge and top and bottom to its vertical span.
 * draw does nothing until the handle is valid. The touch box is widened downward, mirroring
 * FrontHandle.
 */
package com.galvovex.apabi.reader.view.readingdata.defs;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.galvovex.apabi.reader.view.PageView;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

public class TailHandle extends Handle {
	
	public TailHandle() {
		
	}
	// ---------------------------------------
	// 正在获取右手柄的时候，我们总是扫描每个
	// 矩形，取最下层的矩形来进行操作；在拖动手柄的
	// 时候，我们总是想让顶部很靠近这个矩形，不管
	// 底部怎么会有个偏移。
	// ---------------------------------------
	public void updatePos(ArrayList<CommonRect> rectsOfSelected /*文档坐标*/) {
		CommonRect rect = getBottomMostRect(rectsOfSelected);
		// A null or empty list leaves the previous position as it was.
		if(null == rect) {
			return;
		}
		this.x = (int)rect.right;
		this.top = (int)rect.top;
		this.bottom = (int)rect.bottom;
	}

	@Override
	public void draw(Canvas canvas, PageView PageReaderView,
			Rect screenBound /* not need */) {
		//1、验证有效性
		if(!isValid()) return;
		//2、绘画
		super.drawTailHandle(canvas, PageReaderView, screenBound);
	}
	
	@Override
	public Rect getBoundingBox() {
		Rect ret = new Rect();
		ret.left = x - 60;
		ret.right = x + 60;
		ret.top = top - 60;
		// The box is x±60 across, 60 above the top and 160 below the bottom. For x=300, top=100,
		// bottom=120 it gives left 240, right 360, top 40, bottom 280.
		ret.bottom = bottom + 60 + 100;
		return ret;
	}

	/**
	 * 取最下层的矩形
	 * @param rects 一般都是很小矩形的集合。但大图选取时，则只有一个大的矩形
	 * @return 最下层的矩形
	 */
	private CommonRect getBottomMostRect(ArrayList<CommonRect> rects) {
		if(null == rects || rects.isEmpty()) {
			return null;
		}
		
		CommonRect ret = rects.get(0);
		for(CommonRect e : rects) {
			// A strict comparison means that, among rects with equal bottom, the earliest in the
			// list is kept.
			if(e.bottom > ret.bottom) {
				ret = e;
			}
		}
		return ret;
	}
}
