package com.galvovex.commondef;

/**
 * Describes a caller-allocated pixel buffer: size in pixels, bytes per row, pixel format and dpi.
 */
public class CommonBitmapInfoDev {
	public int biWidth;
	public int biHeight;
	public int biPixelFormat;
	public long biStride;
	public int biDPI;
}
