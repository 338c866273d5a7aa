/*
 * Shared sentinel values for unset positions, plus default stroke width, color and line style for
 * drawing.
 */
package com.galvovex.apabi.domain.readingdata.basics;

public class DefaultValues {
	/**
	 * Zero marks no page because page numbers start at 1; RefPos.fillFixedPos treats any page
	 * below 1 as failure.
	 */
	public static final int INVALID_PAGENUM=0;
	public static final int INVALID_OBJELEMINDEX=-1;
    public static final int INVALID_PARAINDEX=-1;
    public static final int INVALID_ELEMINDEX=-1;
	
	public static final Position DEFAULT_POSITION=new Position(0,0);
	
	/**
	 * MIN_WIDTH and MAX_WIDTH are not final and can be reassigned at runtime, unlike
	 * DEFAULT_WIDTH.
	 */
	public static float MIN_WIDTH = (float)0.5;
	public static float MAX_WIDTH = 100;
	public static final float DEFAULT_WIDTH = (float)3;
	public static final int DEFAULT_COLOR = 0xFF0000FF;

	public static final int LINESTYLE_SOLID = 1;//< 实线
	public static final int LINESTYLE_DASH  = 2;//< 虚线
	public static final int LINESTYLE_DOT  = 3;//< 圆点线
	public static final int LINESTYLE_DOTDASH = 4;//< 点划线
	public static final int DEFAULT_LINESTYLE = LINESTYLE_SOLID;

	public static final int DEFAULT_HIGHLIGHT_COLOR = 0xFFFFEF71;
	public static final int DEFAULT_FREEHAND_COLOR = 0xFFFFEF71;// 画笔默认颜色

	public static final int DEFAULT_UNDERLINE_COLOR = 0xFFFF0000;
	public static final int DEFAULT_DELETELINE_COLOR = 0xFFFF0000;// 下划线、删除线默认颜色
	
}
