package com.galvovex.commondef;

public class CommonGotoDest {
	public int index;
}
