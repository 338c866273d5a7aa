/*
 * Stores the pen width and pen color for fixed-layout drawing as plain fields whose setters accept
 * any int.
 */
package com.galvovex.apabikit.domain.settings;

public class CEBXFixed extends SettingsBaseInfo {
	
	/**
	 * 画笔的粗细
	 */
	private int mFixedLineWidth = 5;
	/**
	 * 画笔的颜色
	 */
	private int mFixedLineColor = 1;
	
	public void setLineWidth(int lineWidth) {
		this.mFixedLineWidth = lineWidth;
	}
	
	public int getLineWidth() {
		return this.mFixedLineWidth;
	}

	/**
	 * The color starts at 1 and is stored as given, with no range check.
	 */
	public void setLineColor(int lineColor) {
		this.mFixedLineColor = lineColor;
	}

	public int getLineColor() {
		return this.mFixedLineColor;
	}
}
