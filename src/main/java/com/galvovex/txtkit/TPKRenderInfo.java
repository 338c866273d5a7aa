package com.galvovex.txtkit;

public class TPKRenderInfo {
	public int dpi;
	public int smoothTag;
}
