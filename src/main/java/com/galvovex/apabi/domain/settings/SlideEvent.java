/*
 * Holds the actions for horizontal and vertical swipes as the codes listed below. The defaults are
 * page turning for horizontal swipes and no handling for vertical ones. The setters accept any
 * int.
 */
package com.galvovex.apabi.domain.settings;

public class SlideEvent extends SettingsBaseInfo{
	//滑动事件可选
	//SLIDE_TURN_PAGE 翻页 
	//EVENT_NO_COPE 不作处理
	//SLIDE_VERTICAL_ADGUST_BRIGHTNESS 调整亮度
	private int mSlideHorizontal = SLIDE_TURN_PAGE;
	private int mSlideVertical = EVENT_NO_COPE;

	public int getSlideHorizontal() {
		return mSlideHorizontal;
	}

	public int getSlideVertical() {
		return mSlideVertical;
	}

	public void setSlideHorizontal( int value ) {
		mSlideHorizontal = value;
	}

	public void setSlideVertical( int value ) {
		mSlideVertical = value;
	}
}
