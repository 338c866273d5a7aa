/*
 * Integer codes for reader menu actions, grouped by tens digit: 1x for a long press on a blank
 * area, 2x for a long press on text, 3x for taps on highlighted text.
 */
package com.galvovex.apabi.reader.view.common;

public class MenuClickID {
	
	public static final int	LONG_PRESS_NULL_TEXT_SELECT_ALL				= 11;	//空白区域长按全选
	public static final int	LONG_PRESS_NULL_TEXT_SHARE					= 12;	//空白区域长按整页分享
	public static final int	LONG_PRESS_NORMAL_TEXT_COPY					= 21;	//单文本长按复制
	public static final int	LONG_PRESS_NORMAL_TEXT_ANNOTATION			= 22;	//单文本长按划线和下划线
	public static final int	LONG_PRESS_NORMAL_TEXT_NOTE					= 23;	//单文本长按批注
	public static final int	LONG_PRESS_NORMAL_TEXT_SEARCH				= 24;	//单文本长按搜索
	public static final int	LONG_PRESS_NORMAL_TEXT_SHARE				= 25;	//单文本长划分享
	public static final int	CLICK_HIGH_LIGHT_TEXT_NOTE					= 32;	//单击高亮文本编辑
	public static final int	CLICK_HIGH_LIGHT_TEXT_SHARE					= 33;	//单击高亮文本分享
	
	/**
	 * Annotation styles 1 to 3 form a separate set that overlaps no menu code above.
	 */
	public static final int ANNOTATION_HIGHLIHGT						= 1;	//划线
	public static final int ANNOTATION_UNDERLINE						= 2;	//下划线
	public static final int ANNOTATION_DELETELINE						= 3;	//删除线
	public static final int	SET_COLOR									= 31;	//设置颜色
	public static final int	DELETE_ANNOTATION							= 34;	//编辑状态下删除
}
