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
		return (mm / MM_PER_INCH) * density;
	}
	
	/**
	 * Converts dots (pixels) to millimeters
	 * @param density Points Per Inch
	 */
	public static float dotsToMilliMeters(float dot, int density) {
		return (MM_PER_INCH * dot) / density;
	}
	
	public static float poundsToDots(float pixel, int density) {
		return  (INCH_PER_POUND * pixel) * density;
	}
	
	public static float poundsToMillimeters(float pixel) {
		// (INCH_PER_POUND * 25.4)
		return 0.35277778f * pixel;
	}
}
