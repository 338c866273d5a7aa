package com.galvovex.cebxkit;

/**
 * A point on a fixed-layout page: 1-based page number and coordinates in document units.
 */
public class CxFixedPosition {
	public long pagenum;
	public double xpos;
	public double ypos;

	public CxFixedPosition() {
	}

	public CxFixedPosition(long _pagenum, double _xpos, double _ypos) {
		this.pagenum = _pagenum;
		this.xpos = _xpos;
		this.ypos = _ypos;
	}
}
