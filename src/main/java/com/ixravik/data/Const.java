/*
 * Holds shared integer constants and a static 50-row, 3-column string table for font data.
 */
package com.ixravik.data;

public class Const {
	public static final int FONT_ID = 0;
	public static final int FONT_NAME = 2;
	public static final int FONT_JING_LEI = 1;
	public static final int FONT_MIAO_WU = 2;
	public static final int FONT_COUNTS = 1;
	public static String[][] font = new String[50][3];
}
