/*
 * Read access to a fixed-layout page display: its page number and scale, its top-left and
 * bottom-right points filled into caller objects, and the shown document.
 */
package com.galvovex.apabikit.view.cebx;

import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.cebxkit.CEBXDocWrapper;

public interface FixedflowRender {

    //获取当前页的序号
    int getCurPageNo();

    //获取当前的缩放率
    float getCurScale();

    //获取当前页左上的坐标点
    boolean getLeftTopPoint(FloatPoint point);

    //获取当前页右下的坐标点
    boolean getRightBottomPoint(FloatPoint point);

    //获取当前显示的文档内容
    CEBXDocWrapper getDocWrapper();
}
