package com.galvovex.commondef;

public class CommonReflowPosition {
	public int paraIndex;
	public int elemIndex;

	public CommonReflowPosition(int paraIndex, int elemIndex) {
		this.paraIndex = paraIndex;
		this.elemIndex = elemIndex;
	}
}
