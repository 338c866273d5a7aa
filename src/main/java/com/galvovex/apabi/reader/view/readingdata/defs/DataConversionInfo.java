/*
 * Two flags record whether the fixed-layout form and the reflow form of the data are converted.
 * Every setter goes through set(). isBothOK and isBothInvalid are not opposites: in a mixed state
 * both return false.
 */
package com.galvovex.apabi.reader.view.readingdata.defs;

public class DataConversionInfo {
	/** 是否固定流信息转换好了 */
	public boolean isFixedflowInfoOK = false;
	
	/** 是否流式信息转换好了 */
	public boolean isReflowInfoOK = false;
	
	public void setBothOK() {
		set(true, true);
	}
	
	public void setBothInvalid(){
		set(false, false);
	}
	
	public void setOnlyFixedflowInfoOK() {
		set(true, false);
	}
	
	public void setOnlyReflowInfoOK() {
		set(false, true);
	}
	
	public void set(boolean fixedInfoOK, boolean reflowInfoOK) {
		this.isFixedflowInfoOK = fixedInfoOK;
		this.isReflowInfoOK = reflowInfoOK;
	}
	
	public boolean isBothOK() {
		return isFixedflowInfoOK && isReflowInfoOK;
	}
	
	public boolean isBothInvalid() {
		return !isFixedflowInfoOK && !isReflowInfoOK;
	}
}
