/*
 * Holds a native page handle and forwards page queries to native code; hitTest maps a screen point
 * to a character index.
 */
package com.galvovex.txtkit;

import android.graphics.Point;

import com.galvovex.commondef.CommonLong;

import java.io.Serializable;

/**
 * @class TXTPageWrapper
 * @brief 文档页逻辑结构
 */
public class TXTPageWrapper implements Serializable {
	private static final long serialVersionUID = 267305043924681519L;
	public long page;
	
	public long GetPage() {
		return page;
	};
	
	//获取之直接绘制的数据长度
	public native int nativeGetDataSize();

	//获取页码
	public native int nativeGetPageNum();

	//根据文本位置获取文本矩形
	public native int nativeGetTextRects(long nFirstPos, long nLastPos,TPKTextRect rects);

	//获取文本的起始位置
	public native long nativeGetStartPos();

	public native int nativeGetWordRange(long index, CommonLong wordStart, CommonLong wordEnd);

	public long hitTest(Point clientPos) {
		   CommonLong charIndex = new CommonLong();
		   // Starts at -1; a null point or a nonzero native status returns -1, otherwise whatever
		   // value the native call left in charIndex, which stays -1 if it wrote nothing.
		   charIndex.longValue = -1;
		   
		   if(clientPos == null)
		   {
			   return -1;
		   }

		   if (this.nativeHitTest(clientPos.x, clientPos.y, charIndex) != 0)
		        return -1;

		   return charIndex.longValue;
	}

    //点击测试
	private native int	nativeHitTest(int x, int y, CommonLong charIndex);
}
