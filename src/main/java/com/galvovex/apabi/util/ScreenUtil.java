/*
 * Applies and formats screen brightness on a 0–255 scale and sets window flags for full screen and
 * keep-screen-on. Brightness writes go both to the system SCREEN_BRIGHTNESS setting and to the
 * activity window, whose screenBrightness takes the fraction light / 255. Both setters ignore
 * values below 50 or above 255.
 */
package com.galvovex.apabi.util;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

import com.galvovex.apabi.domain.settings.SettingsInfo;
import com.galvovex.apabi.reader.ReaderDataEntry;

import java.text.DecimalFormat;

/**
 * 屏幕亮度等修改及获取的类，包含多个静态方法
 * 
 * 
 */
public class ScreenUtil {

	/**
	 * 设置阅读界面的屏幕亮度
	 * 
	 * @param curActivity
	 */
	public static void setReadingViewBrightness(Activity curActivity) {
		int light = SettingsInfo.getInstance().getCommonSettings()
				.getScreenLightState();

		// Out-of-range values leave both the system setting and the window unchanged.
		if (light > 255) {
			return;
		}
		if (light < 50) {
			return;
		}

		Settings.System.putInt(curActivity.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, light);
		WindowManager.LayoutParams localLayoutParams = curActivity.getWindow()
				.getAttributes();
		// 128 becomes about 0.502, and 255 becomes 1.0.
		float brightness = light / 255.0f;
		localLayoutParams.screenBrightness = brightness;
		curActivity.getWindow().setAttributes(localLayoutParams);
	}

	/**
	 * 获取系统的默认亮度值
	 * 
	 * @param curActivity
	 * @return 系统亮度值，获取失败时返回-1
	 */
	public static int getSysBrightness(Activity curActivity) {
		int light = -1;
		if (curActivity == null) {
			return -1;
		}
		try {
			light = Settings.System.getInt(curActivity.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException e) {
			// The exception is only printed, and -1 is returned, a value setSysBrightness would
			// reject as below 50.
			e.printStackTrace();
		}
		return light;
	}

	/**
	 * 设置为系统的默认亮度值
	 * 
	 * @param curActivity
	 */
	public static void setSysBrightness(Activity curActivity) {
		if (curActivity == null) {
			return;
		}
		// Restores the value held in ReaderDataEntry.sysBrightness, applying the same 50–255
		// range.
		int light = ReaderDataEntry.sysBrightness;
		if (light > 255 || light < 50) {
			return;
		}
        
		float brightness = light/255.0f;
		Settings.System.putInt(curActivity.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, light);
		WindowManager.LayoutParams localLayoutParams = curActivity.getWindow()
				.getAttributes();
		localLayoutParams.screenBrightness = brightness;
		curActivity.getWindow().setAttributes(localLayoutParams);
	}
	
	/**
	 * 将亮度值(0-255)格式化为百分比字符串
	 * @param light
	 */
	public static String formatScreenLight(int light){
		DecimalFormat decFormat = new DecimalFormat("0.00");
		// Negative input is shown as 1%.
		if (light < 0){
			return "1%";
		}		
		// 0 and 1 format to 0.00 (1/255 ≈ 0.0039) and so read as 1% rather than 0%.
		if (light < 26){
			String strLight = decFormat.format(light/255.0f).toString();
			if (strLight.equalsIgnoreCase("0.00")){
				return "1%";
			}
			// Otherwise the value is shown as a rounded percentage:
			// 10 → "4%".
			return Math.round(light * 100 / 255.0f) + "%";
		}else if (light < 255){
			// 128 → "50%".
			return Math.round(light * 100 / 255.0f) + "%";
		}else{
			// 255 and above read as 100%.
			return "100%";
		}
	}
	
	// 1: clear full screen and keep screen on; 2: clear keep screen on and set full screen
	public static void setFullScreenState(Activity curActivity, boolean hasEnter) {
		
		// Any state other than 1 or 2 leaves the flags unchanged. The opposing flag is cleared
		// only when hasEnter is true, while the other flag is always added.
		if (SettingsInfo.getInstance().getLastStateGotoSet() == 1) {
			if (hasEnter) {
				curActivity.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			curActivity.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		} else if (SettingsInfo.getInstance().getLastStateGotoSet() == 2) {
			if (hasEnter) {
				curActivity.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
			curActivity.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
}
