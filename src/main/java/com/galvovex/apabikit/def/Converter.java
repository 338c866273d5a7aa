/*
 * Static conversions between the annotation model and XML attribute strings: dates, ARGB colors,
 * whitespace-separated number lists and points, line-style names, and positions. The parsing
 * helpers build on split2Floats or split2Ints, and each formatter writes the layout its parser
 * reads.
 */
package com.galvovex.apabikit.def;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * <B>格式转化器</B>
 * <p>
 * 主要供批注引擎使用的转换办法，提供日期、颜色、点阵、线条风格、位置与字符串之间的转换
 *
 */
public class Converter {

	/**
	 * 格式化日期，用于将注释读取或写入xml文件的 格式，
	 * 格式为yyyy-MM-dd@HH:mm:ss，写入时@被替换为T
	 */
	private static DateFormat mDateFormat  = 
			new SimpleDateFormat("yyyy-MM-dd@HH:mm:ss");
	
	
	/**
	 * 将日期转换为符合标准的字符串
	 * @param date 需要转换的日期
	 * @return 转化后的字符串
	 */
	public static String dateToString(Date date) {
		
		// The pattern's '@' becomes 'T' on output, giving yyyy-MM-ddTHH:mm:ss.
		return mDateFormat.format(date).replace('@', 'T');
	}
	
	/**
	 * 将格式化后的字符串转换为日期
	 * @param formatedDate 需要转化的字符串
	 * @return 转换后的日期，解析失败时返回null
	 */
	public static Date stringToDate(String formatedDate) {
		Date date = null;
		try {
			
			// Turns the 'T' back into '@' so the string matches the pattern; a null argument
			// throws NullPointerException here.
			formatedDate = formatedDate.replace('T', '@');
			date = mDateFormat.parse(formatedDate);
		} catch (ParseException e) {

			e.printStackTrace();
			return null;
		}
		return date;
	}
	
	/**
	 * 将一个字符串分割为整型数组
	 * @param text
	 * @return
	 */
	public static ArrayList<Integer> split2Ints(String text) {
		
		//注意，可以是多个空格（空格、table）交叉进行分割
		String[] results = text.split( "[\\s]+" , Integer.MAX_VALUE );
		
		ArrayList<Integer> ret = new ArrayList<Integer>();
		
		// The limit of Integer.MAX_VALUE keeps trailing empty tokens, and a leading separator
		// yields an empty first token. parseInt throws NumberFormatException on either, as it does
		// on a non-integer such as 1.5.
		for( String e : results ) {
			ret.add( Integer.parseInt(e ) );
		}
		
		return ret;
	}

	/**
	 * 将一个带有浮点数的字符串分割为整型数组,浮点数的小数部分被忽略
	 * @param text
	 * @return
	 */	
	public static ArrayList<Integer> split2Ints_FloatCompatible(String text) {

		ArrayList<Float> floats = split2Floats(text);

		ArrayList<Integer> ret = new ArrayList<Integer>();

		for( float f : floats ) {
			// The cast truncates toward zero, so 12.9 becomes 12 and -1.5 becomes -1.
			int i = (int)f;			
			ret.add( i );
		}

		return ret;
	}

	/**
	 * 将一个字符串分割为浮点数数组
	 * @param text 需要解析的字符串
	 * @return 解析的浮点数数组
	 * @throws NumberFormatException 解析出错时抛出异常
	 */
	public static ArrayList<Float> split2Floats(String text) {

		// Splits the same way as split2Ints, so whitespace at either edge again produces an empty
		// token that Float.parseFloat rejects.
		String[] results = text.split( "[\\s]+" , Integer.MAX_VALUE);

		ArrayList<Float> ret = new ArrayList<Float>();

		for( String e : results ) {
			ret.add(  Float.parseFloat( e ) );
		}
		return ret;
	}

	/**
	 * 由字符串转换为ARGB格式的颜色值
	 * @param text 文本字符串
	 * @param valForFailed 解析失败时返回的默认值
	 * @return 格式化的颜色值
	 */
	public static int stringToColor(String text, int valForFailed ) {

		ArrayList<Integer> argb = split2Ints_FloatCompatible(text);

		// Needs at least three numbers. Extra ones are ignored, and alpha is always forced to
		// 0xFF.
		if( argb.size() < 3 ) {
			return valForFailed;
		}

		int a = 0xFF;
		int r = argb.get(0);
		int g = argb.get(1);
		int b = argb.get(2);

		// For example, "255 128 0" gives 0xFFFF8000. Components are not masked, so each must be 0
		// to 255 to stay in its own byte.
		return  ( a << 24 ) | ( r << 16 ) | (g << 8 ) | b;
	}

	/**
	 * 将ARGB颜色转换为字符串
	 * @param color 需要转换的颜色
	 * @return 转换后的字符串
	 */
	public static String colorToString(int color) {

		// Alpha is dropped, so 0x80FF8000 gives "255 128 0", which stringToColor reads back as
		// 0xFFFF8000.
		int r = ( 0x00FF0000 & color ) >> 16;
		int g = ( 0x0000FF00 & color ) >> 8;
		int b = ( 0x000000FF & color );
		//忽略A值
		return String.format("%d %d %d", r , g , b );
	}
	
	/**
	 * 将字符串解析为浮点数组
	 * @param text
	 * @return
	 */
	public static ArrayList<FloatPoint> stringToPoints(String text) {
		
		ArrayList<Float> floats = split2Floats(text);
		
		//解析出来的数据包含2n位有效值，包含x,y数组
		int size = floats.size();
		// An odd count cannot form x,y pairs, so null is returned; "1 2 3 4" yields (1,2) and
		// (3,4).
		if( ( size & 0x1 ) == 1 ) {
			return null;
		}

		ArrayList<FloatPoint> ret = new ArrayList<FloatPoint>();

		for( int i = 0 ; i < size ; i+= 2 ) {
			
			FloatPoint p = new FloatPoint( floats.get(i).floatValue() 
					, floats.get(i + 1).floatValue() );
			ret.add( p );
		}

		return ret;
	}
	
	/**
	 * 将点阵转换为字符串
	 * @param ptsList
	 * @return
	 */
	public static String pointsToString(List<FloatPoint> ptsList) {
		
		if( ( ptsList == null ) || ( ptsList.size() == 0 ) ) {
			return "";
		}
		
		FloatPoint pt;
		StringBuffer ret = new StringBuffer();
		// The last point is written after the loop so no trailing space follows it; for example,
		// (1,2),(3,4) gives "1.0 2.0 3.0 4.0".
		int sizeExceptLast = ptsList.size() - 1;
		
		for( int i = 0 ; i < sizeExceptLast ; i++ ) {
			pt = ptsList.get(i);
			ret.append(String.valueOf(pt.x));
			ret.append(" ");
			ret.append(String.valueOf(pt.y));
			ret.append(" ");
		}
		
		pt = ptsList.get( sizeExceptLast );
		
		ret.append(String.valueOf(pt.x));
		ret.append(" ");
		ret.append(String.valueOf(pt.y));
		
		return ret.toString();
	}

	/**
	 * 将字符串解析为浮点数组
	 * @param formattedStr
	 * @return
	 */
	public static List<FloatPoint> stringToFloatPoints(String formattedStr) {

		// Null or empty text returns null here instead of reaching split2Floats.
		if ((formattedStr == null) || (formattedStr.length() == 0)) {
			return null;
		}

		ArrayList<Float> floats = split2Floats(formattedStr);

		if( ( floats.size() & 0x1 ) != 0 ) {
			return null;
		}

		List<FloatPoint> ret = new ArrayList<FloatPoint>();

		int n = floats.size();
		for( int i = 0 ; i < n ; i += 2 ) {
			ret.add( new FloatPoint(  floats.get( i ) , floats.get( i + 1) ) );
		}

		return ret;
	}	
	
	/**
	 * Name-to-code table built on first use by createLineStyleMapCache; it inverts
	 * convertLineStyle(int).
	 */
	private static Map<String,Integer> styles = null;
	private static final String LINESTYLE_SOLID = "Solid";
	private static final String LINESTYLE_DASH = "Dash";
	private static final String LINESTYLE_DOT = "Dot";		
	private static final String LINESTYLE_DOTDASH = "DotDash";	
	
	public static String convertLineStyle(int style) {

		// Codes 2 to 4 map to Dash, Dot and DotDash; any other code, including 1, gives Solid.
		switch (style) {
		case 2:
			return LINESTYLE_DASH;
		case 3:
			return LINESTYLE_DOT;		
		case 4:
			return LINESTYLE_DOTDASH;			
		default:
			return LINESTYLE_SOLID;
		}
	}
	
	public static int convertLineStyle(String style)
	{
		return convertLineStyle( style , 1 );//默认为实线
	}	
	
	public static int convertLineStyle(String style,int defaultIfFailed) {

		if( style == null ) {
			return defaultIfFailed;
		}

		// The map is built lazily on the first lookup.
		if( styles == null ) {
			createLineStyleMapCache();
		}

		Integer value = styles.get(style);
		if( value == null ) {
			return defaultIfFailed;
		}

		return value.intValue();
	}

	/**
	 * 线条风格转换为字符串
	 * @param lineStyle
	 * @return
	 */
	public static String lineStyleToString(int lineStyle){
		return convertLineStyle( lineStyle );

	}

	private static void createLineStyleMapCache() {
		styles = new HashMap<String, Integer>();
		styles.put( LINESTYLE_SOLID , 1 );
		styles.put( LINESTYLE_DASH , 2 );
		styles.put( LINESTYLE_DOT , 3 );			
		styles.put( LINESTYLE_DOTDASH , 4 );	
	}
	
	public static Position stringToPosition(String strPos) {
		if (strPos == null) {
			return null;
		}

		ArrayList<Float> results = split2Floats(strPos);

		// Exactly two numbers are required: "1.5 2" gives (1.5, 2.0), while one or three numbers
		// give null.
		if( (results != null ) &&  ( results.size() == 2 ) ) {
			return new Position( results.get(0)
					, results.get(1) );
		}

		return null;
	}
	
	public static String positionToString(Position pos) {

		if (pos == null) {
			return "";
		}

		// Locale.US fixes '.' as the decimal point so split2Floats can read the text back. %f
		// prints six decimals, for example "1.500000 2.000000".
		return String.format(Locale.US, "%f %f", pos.x, pos.y );
	}	
}
