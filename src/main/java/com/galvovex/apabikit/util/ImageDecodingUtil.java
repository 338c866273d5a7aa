package com.galvovex.apabikit.util;

/**
 * 图片解码前相关处理
 */
public class ImageDecodingUtil {
	/** 计算书封图片的采样的高度、宽度,默认1   
	 * @param outWidth   图片的宽
	 * @param outHeight  图片的高
	 * @return  高和宽采样的比例
	 * */
	static public int calcBookCoverSampleSize(int outWidth, int outHeight) {
		//采样率
		int sampleSizeW;
		int sampleSizeH;	
		// Width is divided by 70 and height by 100, each at least 1; for example 700x1500 gives
		// max(10, 15) = 15.
		sampleSizeW = outWidth / 7 / 10;
		if (sampleSizeW <= 0) {
			sampleSizeW = 1;
		}
		sampleSizeH = outHeight / 10 / 10;
		if (sampleSizeH <= 0) {
			sampleSizeH = 1;
		}
		//得到最终采样率，取宽和高中较大的
		return sampleSizeW > sampleSizeH ? sampleSizeW : sampleSizeH;
	}
}
