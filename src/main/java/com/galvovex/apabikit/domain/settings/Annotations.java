/*
 * Holds the annotation drawing settings: the stroke width and the highlight, delete-line and
 * underline colors. Each is a plain field with a getter and a setter.
 */
package com.galvovex.apabikit.domain.settings;

/**
 * 用户批注设置
 */
public class Annotations extends SettingsBaseInfo {
	
	/**
	 * 画笔的粗细
	 */
	private int mLineWidth = 1;
	/**
	 * 高亮的颜色
	 */
	private int mHighLightColor = 0xFFFFEF71;
	/**
	 * 删除线的颜色
	 */
	private int mDeleteLineColor = 0xFFFF0000;
	/**
	 * 下划线的颜色
	 */
	private int mUnderLineColor = 0xFFFF0000;
	
	/**
	 * Any int is stored as given, including zero or negative widths, and nothing is flagged as
	 * changed here.
	 */
	public void setLineWidth(int width) {
		this.mLineWidth = width;
	}
	
	public int getLineWidth() {
		return this.mLineWidth;
	}

	public void setHighLightColor(int color) {
		this.mHighLightColor = color;
	}

	public int getHighLightColor() {
		return this.mHighLightColor;
	}
	
	public void setDeleteLineColor(int color) {
		this.mDeleteLineColor = color;
	}
	
	public int getDeleteLineColor() {
		return this.mDeleteLineColor;
	}

	public void setUnderLineColor(int color) {
		this.mUnderLineColor = color;
	}

	public int getUnderLineColor() {
		return this.mUnderLineColor;
	}
}
