package com.galvovex.cebxkit;

/**
 * A character inside a graphic ref: the ref's id, the text code index and the char index in it.
 */
public class CxGRefElemPos {
	public long grefID;
	public int tcIndex;
	public int charIndex;
}
