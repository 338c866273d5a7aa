/*
 * Holds general reader settings stored as int codes: status bar, page animation, brightness,
 * orientation, theme, double-finger event and landscape zoom. Beside these are the turn-page area,
 * slide event and hyphenation objects. Only brightness and zoom type are checked on set. The
 * is-checks map the int codes to booleans.
 */
package com.galvovex.apabi.domain.settings;

import com.galvovex.commondef.Hyphen;

public class Common extends SettingsBaseInfo {
    /**
     * 1 means the system status is shown, and isShowSystemState tests exactly for that value.
     */
    private int          mShowSystemStatus   = 1;
    private int          mPageAnimation      = 1;
    private int          mScreenLightState   = DEFAULT_SCREEN_BRIGHTNESS_VALUE;
    /**
     * Code 1 means sensor, 2 landscape and 3 portrait, as read by the isScreenOrientation checks,
     * so the default is sensor.
     */
    private int          mScreenOrientation = 1;
    private int          mTheme             = 2;
    private int          mDoubleFingerEvent = 1;

    private TurnPageArea mTurnPageArea      = new TurnPageArea();
    private SlideEvent   mSlideEvent        = new SlideEvent();
    private int          mZoomTypeForLandcape = 1;
    
    private Hyphen       mHyphen             = new Hyphen();

    public void setShowSystemStatus(int showSystemStatus) {
        mShowSystemStatus = showSystemStatus;
    }

    public int getShowSystemStatus() {
        return mShowSystemStatus;
    }

    public boolean isShowSystemState() {
        // Any value other than 1 counts as hidden.
        return mShowSystemStatus == 1 ? true : false;
    }

    public void setPageAnimation(int pageAnimation) {
        mPageAnimation = pageAnimation;
    }

    public int getPageAnimation() {
        return mPageAnimation;
    }

    public boolean isOnPageAnimation() {
    	// Only 2 turns animation on, so the default of 1 leaves it off.
    	return mPageAnimation == 2 ? true : false;
    }

    public void setDoubleFingerEvent(final int doubleFingerEvent) {
    	this.mDoubleFingerEvent = doubleFingerEvent;
    }

    public int getDoubleFingerEvent() {
		return mDoubleFingerEvent;
	}

	public void setScreenLightState(int light) {
        // Clamps to the inclusive range from MIN_SCREEN_BRIGHTNESS_VALUE to
        // MAX_SCREEN_BRIGHTNESS_VALUE: a value below the minimum becomes the minimum, and one
        // above the maximum becomes the maximum.
        if ( light <= MIN_SCREEN_BRIGHTNESS_VALUE ) light = MIN_SCREEN_BRIGHTNESS_VALUE;
        mScreenLightState = light >= MAX_SCREEN_BRIGHTNESS_VALUE ? MAX_SCREEN_BRIGHTNESS_VALUE : light;
    }

    public int getScreenLightState() {
        return mScreenLightState;
    }

    public void setScreenOrientation(int screenOrientation) {
        this.mScreenOrientation = screenOrientation;
    }

    public int getScreenOrientation() {
        return mScreenOrientation;
    }
    
    public void setZoomTypeForLandscapeView(int zoomTypeForLandcape){
        // Only 1 and 2 are accepted; any other value is ignored and leaves the previous zoom type
        // in place.
        if(zoomTypeForLandcape != 1 
                && zoomTypeForLandcape != 2){
            return ;
        }
        this.mZoomTypeForLandcape = zoomTypeForLandcape;
    }
    
    public int getZoomTypeForLandscapeView(){
        return mZoomTypeForLandcape;
    }

    public void setTheme(int theme) {
        mTheme = theme;
    }

    public int getTheme() {
        return mTheme;
    }

    /**
     * Passes the language code on to the current Hyphen object, so a Hyphen replaced through
     * setHyphen receives later calls.
     */
    public void setHyphenation(int language) {
        mHyphen.setLanguage(language);
    }

    public void setTurnPageArea(TurnPageArea turnPageArea) {
        // A null argument is ignored, so the current area is kept.
        if (turnPageArea == null)
            return;
        mTurnPageArea = turnPageArea;
    }

    public TurnPageArea getTurnPageArea() {
    	// Recreates a default area if the field is null, so callers never receive null.
    	if (mTurnPageArea == null)
    		mTurnPageArea = new TurnPageArea();
        return mTurnPageArea;
    }

    public void setSlideEvent(SlideEvent slideEvent) {
        if (slideEvent == null)
            return;
        mSlideEvent = slideEvent;
    }
    
    public SlideEvent getSlideEvent() {
    	// Like getTurnPageArea, replaces a null field with a new default SlideEvent.
    	if (mSlideEvent == null)
    		mSlideEvent = new SlideEvent();
        return mSlideEvent;
    }

    public Hyphen getHyphen() {
        return mHyphen;
    }
    
    /**
     * Unlike the other object setters, this stores null as given, with no check.
     */
    public void setHyphen(Hyphen hyphen) {
    	mHyphen = hyphen;
    }

    public boolean isScreenOrientationSensor() {
        return mScreenOrientation == 1;
    }

    public boolean isScreenOrientationLandscape() {
        return mScreenOrientation == 2;
    }

    public boolean isScreenOrientationPortrait() {
        return mScreenOrientation == 3;
    }
}
