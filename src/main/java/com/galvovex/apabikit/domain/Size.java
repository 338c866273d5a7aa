/*
 * A mutable width and height pair whose equality compares both fields.
 */
package com.galvovex.apabikit.domain;

public class Size {
	
	public int width;
	public int height;

	public Size()
	{

	}

	public Size(int w, int h)
	{
		this.width = w;
		this.height = h;
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj != null && obj instanceof Size) {
			if (((Size) obj).width == width && ((Size) obj).height == height) {
				result = true;
			}
		}
		return result;
	}
	
	@Override
	public int hashCode() {
		return width;
	}
	@Override
	public String toString() {
		return new StringBuilder().append(Integer.toString(width))
				.append(',').append(Integer.toString(height)).toString();
	}
	
}
