package com.galvovex.txtkit;

public class TPKTimeLineEX {
	public int mID;
}
