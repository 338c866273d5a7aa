package com.galvovex.apabikit.util;

/**
 * 长度单位换算
 * 
 */
public class LengthConverter {
	/** 毫米和英寸的换算比例 */
	private static final float MM_PER_INCH = 25.4f;
	/** 磅和英寸的换算比例 */
	private static final float INCH_PER_POUND = 0.013888889f;

	/**
	 * 把毫米转换成点数
	 * 
	 * @param mmValue
	 *            毫米的测量值
	 * @param dpi
	 *            分辨率
	 * @return 返回换算后的点数
	 */
	public static float milliMetersToDots(float mmValue, int dpi) {
		// At 25.4 mm per inch, 25.4 mm at 300 dpi gives 300 dots.
		return mmValue / MM_PER_INCH * dpi;
	}

	/**
	 * 点数转换成毫米
	 * 
	 * @param dotValue
	 *            点数测量值
	 * @param dpi
	 *            分辨率
	 * @return 返回换算后的毫米
	 */
	public static float dotsToMilliMeters(float dotValue, int dpi) {
		return dotValue * MM_PER_INCH / dpi;
	}

	/**
	 * 磅转换为点数
	 * 
	 * @param pounds
	 *            磅的测量值
	 * @param dpi
	 *            分辨率
	 * @return 换算后的点数
	 */
	public static float poundsToDots(float pounds, int dpi) {
		// INCH_PER_POUND is about 1/72, so 72 pounds at 96 dpi give about 96 dots.
		return INCH_PER_POUND * pounds * dpi;
	}

	/**
	 * 磅转换为毫米
	 * 
	 * @param pounds
	 *            磅的测量值
	 * @return 返回换算后的毫米值
	 */
	public static float poundsToMillimeters(float pounds) {
		return MM_PER_INCH * INCH_PER_POUND * pounds;
	}
}
