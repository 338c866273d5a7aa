/*
 * Stores a turn-page area code reduced modulo 3 together with a normal-habit flag: 1 means normal
 * and 2 means reversed.
 */
package com.galvovex.apabikit.domain.settings;

public class TurnPageArea extends SettingsBaseInfo {

	private int mValue ;
	private boolean mIsNormalHabit ;
	
	public TurnPageArea(){
		super();
		mValue = 1;
		setNormalHabit(true);
	}
	
	public TurnPageArea(int value ,boolean isNormalHabbit){
		super();
		mValue = value ;
		setNormalHabit(isNormalHabbit);
	}
	
	public int getTurnPageAreaValue(){
		// Reduces on read as well, since the two-argument constructor stores its value unreduced;
		// 4 reads as 1.
		return mValue%3;
	}
	
	public void setTurnPageAreaValue(int value){
		// Values of zero or less are ignored. For example, 5 becomes 2 and clears the flag, while
		// 3 becomes 0 and leaves the flag unchanged.
		if(value <= 0){
			return ;
		}
		mValue = value%3;
		setTurnPageValue();
		
	}

	
	private void setTurnPageValue(){
		switch (mValue) {
		case 1: //默认
			mIsNormalHabit = true;
			break;
		case 2://左右反转
			mIsNormalHabit = false;
			break;
		default:
			break;
		}
	} 
	
	public void setNormalHabit(boolean isNormalHabit){
		mIsNormalHabit = isNormalHabit ;
	}
	
	public boolean isNormalHabit(){
		return mIsNormalHabit ;
	}
}
