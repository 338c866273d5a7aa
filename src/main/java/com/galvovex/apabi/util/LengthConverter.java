package com.galvovex.apabi.util;

/**
 * Convert some length unit to some unit
 *
 */
public class LengthConverter {
	
	/**
	 * Convertion rate from millimeter to inch
	 */
	private static final float MM_PER_INCH = 25.4f;
	
	/**
	 * Convertion rate from pound to inch
	 */
	private static final float INCH_PER_POUND = 1 / 72f;
	
	
	public static float milliMetersToDots(float mm, int density) {
		float dot = (mm / MM_PER_INCH) * density;
		return dot;
	}
	
	/**
	 * Converts dots (pixels) to millimeters
	 * @param density Points Per Inch
	 */
	public static float dotsToMilliMeters(float dot, int density) {
		float mm = (MM_PER_INCH * dot) / density;
		return mm;
	}
	
	public static float poundsToDots(float pixel, int density) {
		return  (INCH_PER_POUND * pixel) * density;
	}
	
	public static float poundsToMillimeters(float pixel) {
		// (INCH_PER_POUND * 25.4)
		return 0.35277778f * pixel;
	}
}
