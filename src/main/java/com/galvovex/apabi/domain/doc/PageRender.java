package com.galvovex.apabi.domain.doc;

import android.graphics.Bitmap;

import com.galvovex.commondef.CommonBitmapInfoDev;
import com.galvovex.commondef.CommonRect;

/**
 * 页面渲染器接口
 * <p/>
 * 获取页面矩形框、坐标转换、页面渲染，渲染参数的获取等
 */
public interface PageRender {
    // 获取页面的 PhysicalBox
    static final int PAGEBOXTYPE_PHYSICALBOX = 0;
    // 获取页面的 ApplicationBox
    static final int PAGEBOXTYPE_APPLICATIONBOX = 1;
    // 获取页面的 ContentBox
    static final int PAGEBOXTYPE_CONTENTBOX = 2;

    /**
     * 获取每个文档逻辑单位表示的毫米数
     */
    public float getMmsPerDocUnit();

    /**
     * 获取页面指定类型的矩形框
     */
    public boolean getPageBox(long handle, int boxType, CommonRect box);

    /**
     * 是否使用数学坐标系统
     */
    public boolean isMathCoordsSystem();

    /**
     * 逻辑坐标转换为设备坐标。
     *
     * @param inOutPt 逻辑坐标转换为设备坐标。
     */
    public boolean convertToScreenCoords(CommonRect inOutPt, int pageBoxType);

    /**
     * 设备坐标转换为逻辑坐标。
     *
     * @param inOutPt 设备坐标转换为逻辑坐标。
     */
    public boolean convertToMathCoords(CommonRect inOutPt, int pageBoxType);

    /**
     * 渲染页面到位图
     *
     * @param bi            位图信息
     * @param bitmap        提供渲染用的位图
     * @param width         宽度
     * @param height        高度
     * @param rect          渲染区域
     * @param scale         缩放比例
     * @param startX        起点x
     * @param startY        起点y
     * @param smoothOptions 视觉效果选项
     */
    public boolean renderPage(CommonBitmapInfoDev bi, Bitmap bitmap, int width, int height,
                              CommonRect rect, float scale, float startX, float startY,
                              long smoothOptions);

    /**
     * 渲染页面到像素数组
     *
     * @param bi            位图信息
     * @param pixels        像素数组，提供渲染用的像素数组
     * @param width         宽度
     * @param height        高度
     * @param rect          渲染区域
     * @param scale         缩放比例
     * @param startX        起点x
     * @param startY        起点y
     * @param smoothOptions 视觉效果选项
     */
    public boolean renderPage(CommonBitmapInfoDev bi, int[] pixels, int width, int height,
                              CommonRect rect, float scale, float startX, float startY, long smoothOptions);

    /**
     * 返回渲染用的平滑参数,主要是设置渲染质量
     */
    public long getSmoothParamForRender(boolean useSmooth);

    /**
     * 设置文本颜色
     *
     * @param color
     */
    public void setTextColor(int color);
}
