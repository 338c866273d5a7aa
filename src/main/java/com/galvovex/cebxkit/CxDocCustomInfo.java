package com.galvovex.cebxkit;

/**
 * One custom metadata item of a document; both fields stay null until filled.
 */
public class CxDocCustomInfo {
	public String itemName;
	public String itemValue;
}
