package com.galvovex.epubkit;

/**
 * Reflow position of a target inside its chapter, and its percent of the book.
 */
public class EbParseFlowPosInfo {
	public int paraIndex;
	public int elemIndex;
	public float percent;
}
