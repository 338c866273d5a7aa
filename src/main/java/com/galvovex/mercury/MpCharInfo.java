package com.galvovex.mercury;

import com.galvovex.commondef.CommonBox;

import java.util.List;

/**
 * Per-character layout record. The charset constants mirror the MP_CHARSET values in
 * SimpleBlockProcessorWrapper.
 */
public class MpCharInfo {
	// constant values
	public static final int MP_CHARSET_ANSI = 0;
	public static final int MP_CHARSET_PRC = 1;
	public static final int MP_CHARSET_BIG5 = 2;
	
	// ********** properties below are for layout info **********
	public static final int MP_GRAVITY_SOUTH = 0;
	public static final int MP_GRAVITY_WEST = 1;
	public static final int MP_GRAVITY_NORTH = 2;
	public static final int MP_GRAVITY_EAST = 3;
	public static final int MP_GRAVITY_AUTO = 4;
	
	public boolean bVisible = true;
	public int gravity;
	public int realGravity;
	/**
	 * Position in layout units. getStartPosOfChar truncates x toward zero when converting to int.
	 */
	public double x = 0, y = 0;
	public int glyphIndex;
	public CommonBox boxBoundary;
	
	// ********* properties below are for char info *********
	public char ch; 
	public int charSet;
	
	public boolean isHyphen;
	
	/**
	 * Get Start position in line of indexed char
	 * @param charIndex index of char in target line
	 * @return start x position of char with index charIndex, return -1 for invisible(hidden) char
	 */
	public static int getStartPosOfChar(List<MpCharInfo> charInfoList,int charIndex){
		MpCharInfo curCharInfo = charInfoList.get(charIndex);
		if (!curCharInfo.bVisible) // invisible char
			return -1;
		else return (int)(charInfoList.get(charIndex).x);
	}
}
