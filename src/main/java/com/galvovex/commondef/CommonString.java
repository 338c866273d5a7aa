package com.galvovex.commondef;

public class CommonString {
	public String result;
}
