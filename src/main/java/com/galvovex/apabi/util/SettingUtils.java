/*
 * Reads and writes the system ACCELEROMETER_ROTATION setting, where 1 means the screen follows the
 * device's orientation.
 */
package com.galvovex.apabi.util;

import android.content.Context;
import android.provider.Settings;

/**
 * Class: SettingUtils
 * Extended from: Object
 * 
 * 
 */
public class SettingUtils {
	
	/**
	 * 自动旋转屏幕的状态
	 */
	public static int AUTO_ROTATE = 1;
	
	public static boolean isAutoRotate(Context context) {
		
		// A missing setting reads as -1, so it counts as not auto-rotating.
		int DEFAULT_ACCELEROMETER_RTATION = -1;
		int accelerometerRotation = Settings.System.getInt(context.getContentResolver(), 
				Settings.System.ACCELEROMETER_ROTATION, DEFAULT_ACCELEROMETER_RTATION);
		return accelerometerRotation == AUTO_ROTATE;
	}
	
	public static void setAutoRotate(Context context, int accelerometerRotation) {
		
		try {
			Settings.System.putInt(context.getContentResolver(),
				 Settings.System.ACCELEROMETER_ROTATION, accelerometerRotation);
		} catch (Exception e) {
			// Any failure is only printed, so the caller gets no sign that the write did not
			// happen.
			e.printStackTrace();
		}
	}
}
