package com.galvovex.epubkit;

public class EbChapterInfo {
	/**
	 * Share of the whole book that this chapter takes.
	 */
	public float sizePercent;
}
