/*
 * Supplies the rects for underline, crossout and highlight data, which is given in document
 * coordinates. Rects come either as screen Rects through a PageView, or as CommonRects, with
 * presenterCoord choosing display coordinates. intersects tests a RefPos range, and getScale
 * reports the zoom level.
 */
package com.galvovex.apabi.reader.view.readingdata.defs;

import android.graphics.Rect;

import com.galvovex.apabi.domain.readingdata.Highlight;
import com.galvovex.apabi.domain.readingdata.basics.RefPos;
import com.galvovex.apabi.domain.readingdata.datadefs.CommonBaseForUnderLineAndDeleteLine;
import com.galvovex.apabi.reader.view.PageView;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

public interface ReadingDataRectsGetter {
	
	public ArrayList<Rect> getRects(CommonBaseForUnderLineAndDeleteLine uadInfo/*文档坐标*/, PageView docPresenter);
	public ArrayList<CommonRect> getRects(CommonBaseForUnderLineAndDeleteLine uadInfo/*文档坐标*/, boolean presenterCoord/*是否显示坐标*/);
	
	public ArrayList<Rect> getRects(Highlight info/*文档坐标*/, PageView docPresenter);
	public ArrayList<CommonRect> getRects(Highlight info/*文档坐标*/, boolean presenterCoord/*是否显示坐标*/);
	
	public boolean intersects(RefPos from, RefPos last);
	
	/**
	 * 得到缩放级别
	 * @return 缩放级别
	 */
	public float getScale();
}
