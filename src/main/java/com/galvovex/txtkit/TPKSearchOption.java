package com.galvovex.txtkit;

public class TPKSearchOption {
	public String pattern;
}
