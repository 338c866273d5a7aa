package com.galvovex.commondef;

/**
 * File data allocated and filled by the engine.
 */
public class CommonFileInfo {
	public byte[] filedataBuf;
	public long filedatalength;
}
