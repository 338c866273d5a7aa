package com.galvovex.cebxkit;

/**
 * version holds the major number in its high byte and the minor number in its low byte.
 */
public class CxFileVersion {
	public int version;
	public int subset;
}
