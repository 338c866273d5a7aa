/*
 * Converts between date strings and Date. Parse errors are logged, and null is returned.
 */
package com.galvovex.apabi.onlineshop.managed.api;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatConverter {
	private static DateFormat mDateFormat = null;

	public static Date convert(String dateVal) {
		if(dateVal==null||dateVal.trim().length()==0)
			return null;
		
		Date result = null;
		try {
			String format = "yyyy-MM-dd";
			// The pattern is chosen by trimmed length. Up to 10 characters, the length of
			// "yyyy-MM-dd", uses the date pattern, and a 19-character value uses the date-time
			// pattern.
			if(dateVal.trim().length()>format.length())
				format = "yyyy-MM-dd HH:mm:ss";
			DateFormat dateFormat = new SimpleDateFormat(format);
			result = dateFormat.parse(dateVal);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	public static String convert(Date dateVal){
		// Formats with no separators, giving a 14-digit string.
		DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		return dateFormat.format(dateVal);
	}
}
