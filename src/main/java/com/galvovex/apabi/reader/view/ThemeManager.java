/*
 * Lazily created singleton that turns the current theme setting into a background color and fills
 * pixel arrays with it. configBgPaint and getBgColorIDByTheme share one theme-to-color mapping and
 * fall back to the default pulp color for unknown values. The fill methods record the last fill
 * color in mThemeColor. They copy from a cached one-color block whose size is one sixteenth of the
 * first array filled. The instance, its block and the recorded color are shared by every caller.
 */
package com.galvovex.apabi.reader.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;

import com.galvovex.apabi.domain.settings.SettingsBaseInfo;
import com.galvovex.apabi.domain.settings.SettingsInfo;
import com.galvovex.apabi.reader.R;

import java.util.Arrays;

public class ThemeManager {
	private static ThemeManager mInstance = null;
	/**
	 * Reusable one-color block, sized once from the first destination array and never resized
	 * afterwards.
	 */
	private int[] mBufferedColor = null;
	/**
	 * Stays -1 until a fill runs; afterwards it holds the last color passed to any fill, whether
	 * that color came from the theme or was given explicitly.
	 */
	private int mThemeColor = -1;

	private ThemeManager() {

	}

	public static ThemeManager getInstance() {
		if (mInstance == null) {
			mInstance = new ThemeManager();
		}
		return mInstance;
	}

	public int getThemeColor() {
		return mThemeColor;
	}

	public void configBgPaint(Paint paint, PageView pageView) {
		Resources resources = getResources(pageView);
		configBgPaint(paint, resources);
	}

	private Resources getResources(PageView pageView) {
		return pageView.getResources();
	}

	public void configBgPaint(Paint paint, Resources resources) {
		switch (SettingsInfo.getInstance().getCommonSettings().getTheme()) {
		case SettingsBaseInfo.REFLOW_THEME_WHITE:
			paint.setColor(resources
					.getColor(R.color.reader_settings_theme_background_white_color));
			break;
		case SettingsBaseInfo.REFLOW_THEME_DEFALT:
			paint.setColor(resources
					.getColor(R.color.reader_settings_theme_background_pulp_color));
			break;
		case SettingsBaseInfo.REFLOW_THEME_NIGHT:
			paint.setColor(resources
					.getColor(R.color.solid_black));
			break;
		case SettingsBaseInfo.REFLOW_THEME_GREEN:
			paint.setColor(resources
					.getColor(R.color.reader_settings_theme_background_green_color));
			break;
		case SettingsBaseInfo.REFLOW_THEME_PINK:
			paint.setColor(resources
					.getColor(R.color.reader_settings_theme_background_pink_color));
			break;
		case SettingsBaseInfo.REFLOW_THEME_YELLOW:
			paint.setColor(resources
					.getColor(R.color.reader_settings_theme_background_yellow_color));
			break;
		case SettingsBaseInfo.REFLOW_THEME_BLUE:
			paint.setColor(resources
					.getColor(R.color.reader_settings_theme_background_blue_color));
			break;
		case SettingsBaseInfo.REFLOW_THEME_RICE_YELLOW:
			paint.setColor(resources
					.getColor(R.color.reader_settings_theme_background_rice_yellow_color));
			break;
		case SettingsBaseInfo.REFLOW_THEME_LAMBSKIN:
			paint.setColor(resources
					.getColor(R.color.reader_settings_theme_background_parchment_color));
			break;
		default:
			paint.setColor(resources
					.getColor(R.color.reader_settings_theme_background_pulp_color));
			break;
		}
	}

	/**
	 * Complementary tests: every theme value except REFLOW_THEME_LAMBSKIN counts as pure color.
	 */
	public boolean isPureColorTheme() {
		return SettingsInfo.getInstance().getCommonSettings().getTheme() != SettingsBaseInfo.REFLOW_THEME_LAMBSKIN;
	}

	public boolean isParchmentTheme() {
		return SettingsInfo.getInstance().getCommonSettings().getTheme() == SettingsBaseInfo.REFLOW_THEME_LAMBSKIN;
	}

	/**
	 * width and height are not read; the whole array is filled, and the color is recorded as the
	 * theme color.
	 */
	public void setBgColorByTheme(int[] data, int width, int height,
			Context context) {
		int color = getBgColorByTheme(context);
		mThemeColor = color;
		fillFast(data, color);
	}

	public int getBgColorByTheme(Context context) {
		return context.getResources().getColor(getBgColorIDByTheme());
	}

	public int getBgColorIDByTheme() {
		switch (SettingsInfo.getInstance().getCommonSettings().getTheme()) {
		case SettingsBaseInfo.REFLOW_THEME_WHITE:
			return R.color.reader_settings_theme_background_white_color;
		case SettingsBaseInfo.REFLOW_THEME_DEFALT:
			return R.color.reader_settings_theme_background_pulp_color;
		case SettingsBaseInfo.REFLOW_THEME_NIGHT:
			return R.color.solid_black;
		case SettingsBaseInfo.REFLOW_THEME_GREEN:
			return R.color.reader_settings_theme_background_green_color;
		case SettingsBaseInfo.REFLOW_THEME_PINK:
			return R.color.reader_settings_theme_background_pink_color;
		case SettingsBaseInfo.REFLOW_THEME_YELLOW:
			return R.color.reader_settings_theme_background_yellow_color;
		case SettingsBaseInfo.REFLOW_THEME_BLUE:
			return R.color.reader_settings_theme_background_blue_color;
		case SettingsBaseInfo.REFLOW_THEME_RICE_YELLOW:
			return R.color.reader_settings_theme_background_rice_yellow_color;
		case SettingsBaseInfo.REFLOW_THEME_LAMBSKIN:
			return R.color.reader_settings_theme_background_parchment_color;
		default:
			return R.color.reader_settings_theme_background_pulp_color;
		}
	}

	/**
	 * Fixed ARGB constant that does not depend on resources; fillWithParchmentColor fills with it.
	 */
	public int getColorSimilarToParchment() {
		return 0xFFEDE0CD;
	}

	public void fillWithColor(int[] data, int color) {
		mThemeColor = color;
		fillFast(data, color);
	}

	public void fillWithParchmentColor(int[] data) {
		fillWithColor(data, getColorSimilarToParchment());
	}

	/**
	 * On first use the block is dest.length/16 long. If that allocation runs out of memory,
	 * Arrays.fill is used instead and the block stays null, so the next call tries again.
	 */
	private void fillFast(int[] dest, int color) {
		if (mBufferedColor == null) {
			try {
				int blockSize = dest.length >> 4;
				mBufferedColor = new int[blockSize];
			} catch (OutOfMemoryError e) {
				fillWhenNoExtraMem(dest, color);
				return;
			}
		}
		// The whole block always holds a single color, so comparing only the first element is
		// enough to detect a color change.
		if (mBufferedColor[0] != color) {
			Arrays.fill(mBufferedColor, color);
		}

		int buffLen = mBufferedColor.length;
		int destLen = dest.length;
		int filledLen = 0;

		// Example: with a dest of 1600 and a block of 100, the loop makes 15 full copies while
		// filledLen+100 < 1600, and the last copy fills the remaining 100. A dest no longer than
		// the block is filled by the last copy alone.
		while (filledLen + buffLen < destLen) {
			System.arraycopy(mBufferedColor, 0, dest, filledLen, buffLen);
			filledLen += buffLen;
		}
		System.arraycopy(mBufferedColor, 0, dest, filledLen, destLen
				- filledLen);
	}

	private void fillWhenNoExtraMem(int[] dest, int color) {
		Arrays.fill(dest, color);
	}
}
