/*
 * Holds the horizontal and vertical slide-gesture codes as plain ints, starting at 2 and 3;
 * SettingsInfo fills in only the vertical one.
 */
package com.galvovex.apabikit.domain.settings;

public class SlideEvent extends SettingsBaseInfo{

	private int mSlideHorizontal = 2;
	private int mSlideVertical = 3;
	
	public int getSlideHorizontal(){
		return mSlideHorizontal;
	}
	
	public int getSlideVertical(){
		return mSlideVertical;
	}
	
	public void setSlideHorizontal(int value){
		mSlideHorizontal = value;
	}
	
	public void setSlideVertical(int value){
		mSlideVertical = value;
	}
}
