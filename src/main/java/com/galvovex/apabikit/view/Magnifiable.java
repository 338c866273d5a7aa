package com.galvovex.apabikit.view;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.galvovex.apabikit.view.common.Offset;

/**
 * 可放大接口，实现该接口的页面视图可提供被放大的图像.
 */
public interface Magnifiable {

    /**
     * 描述放大区域
     *
     */
    public static class ImageInfo {

        /**
         * 图像buffer
         */
        public int[] buffer = null;
        
        /**
         * 图像宽度
         */
        public int width = 0;
        
        /**
         * 图像高度
         */
        public int height = 0;

        /**
         * Fields stay null and zero until getImageInfo fills them; read them only after it returns
         * true.
         */
        public ImageInfo() {
        }
    }


    /**
     * 获取放大区域相关信息
     * 
     * @param[out] dest 用于保存返回的放大区域信息的变量的引用，该变量不应为空
     * @return 放大区域的信息由 dest 指向的变量保存，若成功返回true，否则返回false
     */
    public boolean getImageInfo(ImageInfo dest);

    /**
     * 进行坐标变换Transform from client to bufmgr, both Image and bufmgr may be scaled.
     * 
     * @param fOffset
     */
    public boolean getOffsetFromClientToImage(Offset fOffset);

    /**
     * @return Whether client coordinate equals imageGraphMgr display coordinate.
     */
    public boolean haveSameCoordsSystems();

    /**
     * 获取放大镜背景图
     */
    public Bitmap getBackgroundImage();

    /**
     * 将文档坐标转换为客户端坐标
     * @param docX
     * @param docY
     * @param dstPt
     */
    public boolean docToClient(int docX, int docY, Point dstPt);
}
