/*
 * Converts reading-data text into values and back: dates, whitespace-separated numbers, RGB
 * colors, point lists, positions and line-style names. Each parser splits its text through
 * split2Floats or split2Ints, and each writer joins values with single spaces so that its parser
 * can read them back. The string-to-line-style lookup uses a static map that is built on the first
 * call that needs it and then shared by every later call.
 */
package com.galvovex.apabi.domain.readingdata.spec;

import com.galvovex.apabi.domain.FloatPoint;
import com.galvovex.apabi.domain.readingdata.basics.DefaultValues;
import com.galvovex.apabi.domain.readingdata.basics.Position;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Converter {

    /**
     * These four names are what convertLineStyle(int) returns, and they are also the keys that
     * createLineStyleMapCache puts in the styles map, so both directions use the same spellings.
     */
    private static final String LINESTYLE_DASH = "Dash";
    private static final String LINESTYLE_DOT = "Dot";
    private static final String LINESTYLE_DOTDASH = "DotDash";
    private static final String  LINESTYLE_SOLID = "Solid";

    /**
     * Stays null until convertLineStyle(String, int) is called with a non-null style, which fills
     * it through createLineStyleMapCache.
     */
    private static Map<String, Integer> styles = null;

    /**
     * '@' is not a SimpleDateFormat pattern letter, so it is copied as a literal separator.
     * dateToString and stringToDate swap it with 'T', giving text shaped like yyyy-MM-ddTHH:mm:ss
     * in the default time zone.
     */
    private static DateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd@HH:mm:ss");

    public static String dateToString(Date date) {
        return mDateFormat.format(date).replace('@', 'T');
    }

    public static Date stringToDate(String formatedDate) {
        try {
            // Every 'T' becomes '@', so text that already uses '@' also parses. A parse failure
            // prints the stack trace and returns null, while a null argument throws from replace.
            String s = formatedDate.replace('T', '@');
            return mDateFormat.parse(s);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ArrayList<Integer> split2Ints(String text) {
        // Splits on runs of whitespace, and the limit keeps trailing empty tokens. For example "1
        // 2 3" gives [1, 2, 3], but a leading or trailing space, or an empty string, produces an
        // empty token that parseInt rejects with NumberFormatException.
        String[] results = text.split("[\\s]+", Integer.MAX_VALUE);
        ArrayList<Integer> ret = new ArrayList<Integer>();
        for(String e : results) {
            ret.add(Integer.parseInt(e));
        }
        return ret; 
    }
    
    /**
     * Reads each value as a float and casts it to int, which truncates toward zero, so "1.9 -2.7"
     * gives [1, -2].
     */
    public static ArrayList<Integer> split2Ints_FloatCompatible(String text) {
        ArrayList<Float> floats = split2Floats(text);
        ArrayList<Integer> ret = new ArrayList<Integer>();
        for(Float e : floats) {
            float f = e.floatValue();
            int i = (int)f;
            ret.add(i);
        }
        return ret; 
    }
    
    public static ArrayList<Float> split2Floats(String text) {
        String[] results = text.split("[\\s]+", Integer.MAX_VALUE);
        ArrayList<Float> ret = new ArrayList<Float>();
        for(String e : results) {
            ret.add(Float.parseFloat(e));
        }
        return ret; 
    }
    
    /**
     * Needs at least three numbers; any beyond the third are ignored rather than read as alpha.
     * For example "255 128 0" becomes 0xFF000000 | 0xFF0000 | 0x8000 | 0 = 0xFFFF8000. Fewer than
     * three numbers returns valForFailed, but a non-numeric token throws instead.
     */
    public static int stringToColor(String text, int valForFailed) {
        ArrayList<Integer> argb = split2Ints_FloatCompatible(text);
        if (argb.size() < 3) {
            return valForFailed;
        }
        // alpha is always opaque, only r g b are read
        int a = 255;
        int r, g, b;
        r = argb.get(0);
        g = argb.get(1);
        b = argb.get(2);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
    
    public static String colorToString(int color) {
        // Inverse of stringToColor without alpha, so 0xFFFF8000 gives "255 128 0".
        int r = (0xff0000 & color) >> 16;
        int g = (0xff00 & color) >> 8;
        int b = (0xff & color);
        return String.format("%d %d %d", r, g, b);
    }
    
    public static ArrayList<FloatPoint> stringToPoints(String text) {
        ArrayList<Float> floats = split2Floats(text);
        int size = floats.size();
        // An odd count cannot form x,y pairs, so the whole list is rejected with null. "1 2 3 4"
        // instead gives (1,2) and (3,4).
        if ((size & 1) == 1) {
            return null;
        }
        
        ArrayList<FloatPoint> ret = new ArrayList<FloatPoint>();
        for(int i = 0; i < size; i+=2) {
            FloatPoint p = new FloatPoint(floats.get(i), floats.get(i+1));
            ret.add(p);
        }
        return ret;
    }
    
    public static String pointsToString(List<FloatPoint> ptsList) {
        // Null and empty lists both give "", so the list size is at least 1 below.
        if (ptsList == null || ptsList.size() == 0) {
            return "";
        }
        
        StringBuffer ret = new StringBuffer();
        // All points but the last are written with a trailing space, and the last one is appended
        // after the loop without it. String.valueOf writes whole floats as "1.0".
        int sizeExceptLast = ptsList.size() - 1;
        FloatPoint pt;
        for (int i = 0; i < sizeExceptLast; ++i) {
            pt = ptsList.get(i);
            ret.append(String.valueOf(pt.x));
            ret.append(" ");
            ret.append(String.valueOf(pt.y));
            ret.append(" ");
        }
        // the last point without trailing space
        pt = ptsList.get(sizeExceptLast);
        ret.append(String.valueOf(pt.x));
        ret.append(" ");
        ret.append(String.valueOf(pt.y));

        return ret.toString();
    }

    public static List<FloatPoint> stringToFloatPoints(String formattedStr) {
        // Unlike stringToPoints, null or empty text returns null before splitting, so "" does not
        // throw here.
        if (formattedStr == null || formattedStr.length() == 0) {
            return null;
        }
        ArrayList<Float> floats = split2Floats(formattedStr);
        if ((floats.size() & 1) != 0) {
            return null;
        }
        
        List<FloatPoint> ret = new ArrayList<FloatPoint>();
        for (int i = 0, n = floats.size(); i < n; i+=2) {
            ret.add(new FloatPoint(floats.get(i), floats.get(i+1)));
        }
        return ret;
    }

    /**
     * Any int that matches none of the four DefaultValues cases falls back to "Solid".
     */
    public static String convertLineStyle ( int style ){
        switch( style){
            case DefaultValues.LINESTYLE_SOLID:
                return Converter.LINESTYLE_SOLID;
            case DefaultValues.LINESTYLE_DASH:
                return Converter.LINESTYLE_DASH;
            case DefaultValues.LINESTYLE_DOT:
                return Converter.LINESTYLE_DOT;
            case DefaultValues.LINESTYLE_DOTDASH:
                return Converter.LINESTYLE_DOTDASH;
            default:
                return Converter.LINESTYLE_SOLID;
        }
    }

    public static int convertLineStyle ( String style ){
        // DefaultValues.DEFAULT_LINESTYLE is returned for a null or unknown name.
        return convertLineStyle(style,DefaultValues.DEFAULT_LINESTYLE);
    }

    public static int convertLineStyle ( String style ,int defaultIfFailed ){
        if( style == null ){
            return defaultIfFailed;
        }
        if( styles == null ){
            createLineStyleMapCache();
        }
        // The match is exact and case-sensitive, so "dash" is not found and gives defaultIfFailed.
        Integer  value = styles.get(style);
        return value == null ? defaultIfFailed : value.intValue();
    }
    public static String lineStyleToString (int lineStyle) {
        return convertLineStyle(lineStyle);
    }

    public static Position stringToPosition(String strPos)
    {
        if( strPos == null )
        {
            return null;
        }
        ArrayList<Float> results = split2Floats(strPos);
        // Only exactly two numbers are accepted, as x then y; any other count gives null.
        if( results == null || results.size() != 2 ){
            return null;
        }
        return new Position(results.get(0), results.get(1)) ;
    }

    public static String positionToString(Position pos)
    {
        if( pos == null )
        {
            return "";
        }

        // Locale.US keeps '.' as the decimal separator so that split2Floats can parse the text
        // back. %f writes six decimals, so (1.5, 2) gives "1.500000 2.000000".
        return String.format( Locale.US, "%f %f", pos.x, pos.y );
    }

    private static void createLineStyleMapCache (){
        styles =  new HashMap<String, Integer>();
        styles.put(Converter.LINESTYLE_SOLID,DefaultValues.LINESTYLE_SOLID);
        styles.put(Converter.LINESTYLE_DASH,DefaultValues.LINESTYLE_DASH);
        styles.put(Converter.LINESTYLE_DOT,DefaultValues.LINESTYLE_DOT);
        styles.put(Converter.LINESTYLE_DOTDASH,DefaultValues.LINESTYLE_DOTDASH);
    }
}
