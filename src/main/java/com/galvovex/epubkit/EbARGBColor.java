package com.galvovex.epubkit;

/**
 * A colour by channel, 0..255 each. The default is opaque black.
 */
public class EbARGBColor {
	public int alpha;
	public int red;
	public int green;
	public int blue;

	public EbARGBColor() {
		this(255, 0, 0, 0);
	}

	public EbARGBColor(int alpha, int red, int green, int blue) {
		this.alpha = alpha;
		this.red = red;
		this.green = green;
		this.blue = blue;
	}
}
