package com.galvovex.commondef;

public class CommonLong {
	public long longValue;
}
