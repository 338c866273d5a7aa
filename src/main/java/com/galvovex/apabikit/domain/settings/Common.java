/*
 * Holds general reader settings: the system status bar, page animation, double-finger event,
 * screen brightness and orientation, landscape zoom type, page theme, hyphenation, and the
 * turn-page-area and slide-event sub-settings. Most setters store values as given. Brightness is
 * clamped, the zoom type is filtered, and the two sub-setting setters ignore null.
 */
package com.galvovex.apabikit.domain.settings;

import com.galvovex.commondef.Hyphen;

/**
 * 公共的设置
 */
public class Common extends SettingsBaseInfo {

	private int mShowSystemStatus = 1;
	private int mPageAnimation = 1;
	private int mScreenLightState = 0xB3;
	private int mScreenOrientation = 1;
	/**
	 * The background color of the page, the night theme until settings are applied.
	 */
	private int mTheme = REFLOW_THEME_NIGHT;
	private int mDoubleFingerEvent = 1;
	
	private TurnPageArea mTurnPageArea = new TurnPageArea();
	private SlideEvent mSlideEvent = new SlideEvent();
	
	private int mZoomTypeForLandcape = 1;
	
	private Hyphen mHyphen = new Hyphen();

	/** 是否显示系统状态栏 */
	public void setShowSystemStatus(int showSystemStatus) {
		this.mShowSystemStatus = showSystemStatus;
	}

	public int getShowSystemStatus() {
		return this.mShowSystemStatus;
	}

	/**
	 * Only 1 counts as shown; any other stored value reads as hidden.
	 */
	public boolean isShowSystemState() {
		return (mShowSystemStatus == 1);
	}
	
	/** 翻页动画 */
	public void setPageAnimation(int pageAnimation) {
		this.mPageAnimation = pageAnimation;
	}

	public int getPageAnimation() {
		return this.mPageAnimation;
	}
	
	/**
	 * Animation counts as on only at 2, while the field starts at 1.
	 */
	public boolean isOnPageAnimation() {
		return (mPageAnimation == 2);
	}

	/** 双指事件 */
	public void setDoubleFingerEvent(int doubleFingerEvent) {
		this.mDoubleFingerEvent = doubleFingerEvent;
	}

	public int getDoubleFingerEvent() {
		return this.mDoubleFingerEvent;
	}
	
	/** 屏幕亮度, 限制在50到255之间 */
	public void setScreenLightState(int light) {
		// Clamps at both ends. A value at or below the minimum constant becomes the minimum, and
		// one at or above the maximum becomes the maximum. For example, a value far above the
		// maximum is stored as the maximum constant.
		if (light <= MIN_SCREEN_BRIGHTNESS_VALUE) {
			light = MIN_SCREEN_BRIGHTNESS_VALUE;
		}
		if (light >= MAX_SCREEN_BRIGHTNESS_VALUE) {
			light = MAX_SCREEN_BRIGHTNESS_VALUE;
		}
		mScreenLightState = light;
	}

	public int getScreenLightState() {
		return mScreenLightState;
	}
    
	/** 屏幕横竖画面 */
	public void setScreenOrientation(int screenOrientation) {
		this.mScreenOrientation = screenOrientation;
	}

	public int getScreenOrientation() {
		return this.mScreenOrientation;
	}
	
	/** 横屏时的缩放类型, 只接受1或2 */
	public void setZoomTypeForLandscapeView(int zoomTypeForLandcape) {
		// Any other value, such as 0 or 3, is ignored and the previous zoom type is kept.
		if ((zoomTypeForLandcape != 1)
				&& (zoomTypeForLandcape != 2)) {
			return;
		}
		mZoomTypeForLandcape = zoomTypeForLandcape;
	}

	public int getZoomTypeForLandscapeView() {
		return this.mZoomTypeForLandcape;
	}
	
	/** 阅读页面背景颜色主题 */
	public void setTheme(int theme) {
		this.mTheme = theme;
	}

	public int getTheme() {
		return this.mTheme;
	}
	
	/** 断词语言 */
	public void setHyphenation(int language) {
		// Changes the language on the held Hyphen object rather than replacing the object.
		mHyphen.setLanguage(language);
	}
	
	/** 设置翻页区域配置 */
	public void setTurnPageArea(TurnPageArea turnPageArea) {
		if (turnPageArea == null) {
			return;
		}
		mTurnPageArea = turnPageArea;
	}

	/** 获得翻页区域配置 */
	public TurnPageArea getTurnPageArea() {
		// Null is rebuilt here lazily even though the setter rejects null. Callers receive the
		// stored object itself, so changes they make to it change these settings.
		if (mTurnPageArea == null) {
			mTurnPageArea = new TurnPageArea();
		}
		return mTurnPageArea;
	}
	
	/** 设置滑动事件配置 */
	public void setSlideEvent(SlideEvent slideEvent) {
		if (slideEvent == null) {
			return;
		}
		mSlideEvent = slideEvent;
	}

	/** 获得滑动事件配置 */
	public SlideEvent getSlideEvent() {
		if (mSlideEvent == null) {
			mSlideEvent = new SlideEvent();
		}
		return mSlideEvent;
	}
	
	public Hyphen getHyphen() {
		return mHyphen;
	}

	public void setHyphen(Hyphen hyphen) {
		this.mHyphen = hyphen;
	}
	
	/**
	 * The sensor, landscape and portrait checks each test mScreenOrientation for equality with a
	 * SettingsBaseInfo constant. The field starts at 1.
	 */
	public boolean isScreenOrientationSensor() {
		return (mScreenOrientation == SCREEN_ORIENTATION_STATE_ON);
	}
	
	public boolean isScreenOrientationLandscape() {
		return (mScreenOrientation == SCREEN_ORIENTATION_STATE_LANDSCAPE);
	}

	public boolean isScreenOrientationPortrait() {
		return (mScreenOrientation == SCREEN_ORIENTATION_STATE_PORTRAIT);
	}
}
