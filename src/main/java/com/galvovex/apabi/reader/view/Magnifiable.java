package com.galvovex.apabi.reader.view;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.galvovex.apabi.reader.view.common.Offset;

/**
 * 可放大电子接口。
 */
public interface Magnifiable {
	/**
	 * 得到指定图像对应的centrolens参数信息。
	 * @param info 中心缩放参数存储区域,需确保非null
	 * @return 是否成功得到该图像对应的参数信息。
	 */
	boolean getImageInfo(ImageInfo info);

	/**
	 * 得到坐标到CLIENT坐标系的offset，并以offset输出方式返回。
	 * @param offset 结果offset
	 * @return 是否成功输出。
	 */
	boolean getOffsetFromClientToImage(Offset offset);
	
	/**
	 * 坐标系是否相同，如果相同的话在转换时<br>
	 * --docToClient 文档坐标到图像坐标转换<br>
	 * --ClientToDoc 图像坐标到文档坐标转换<br>
	 * 由实现此接口的类自己处理,外部更新器不用处理转换
	 * @return 坐标系相同返回true,不同返回false
	 */
	boolean haveSameCoordsSystems();
	
	/**
	 * 文档坐标转换到CLIENT坐标系，并以Point输出方式返回。
	 * @param x 源文档坐标x
	 * @param y 源文档坐标y
	 * @param result 结果Point
	 * @return 是否成功输出。
	 */
	boolean docToClient(int x, int y, Point result);

	/**
	 * 得到背景图片。
	 * @return 背景图片
	 */
	Bitmap getBackgroundImage();

	/**
	 * 图像信息，由中心参数计算出，供实现接口时在getImageInfo使用。
	 */
	class ImageInfo {
		/**
		 * image scalled.
		 */
		public int[] buffer = null;

		/**
		 * image width
		 */
		public int width = 0;
		/**
		 * image height
		 */
		public int height = 0;
	}
}
