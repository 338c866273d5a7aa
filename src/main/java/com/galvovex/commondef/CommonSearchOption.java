package com.galvovex.commondef;

public class CommonSearchOption {
	public String pattern;
}
