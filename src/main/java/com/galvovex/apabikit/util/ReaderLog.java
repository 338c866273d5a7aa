package com.galvovex.apabikit.util;

import android.util.Log;

/**
 * 用于输出阅读器本身的日志。
 */
public class ReaderLog {

	/**
	 * Each level is gated by its own static flag; i, t and p all share mShowInfo.
	 */
	public static void i(String tag, String info){
		if(!mShowInfo)return;
		
		if(info==null)return;
		
		Log.i(tag, info);
	}
	
	public static void e(String tag, String info){
		
		if(!mShowError)return;
		
		if(info==null)return;
		
		// Error tags get the prefix "Error-", so filter on that prefix, not on the caller's tag.
		Log.e("Error-" + tag, info);
	}
	
	/**
	 * 自动输出带数值型辅助调试信息。
	 * @param tag 标签。
	 * @param filter 附带辅助标签。
	 * @param info 附带数字。
	 */
	public static void t(String tag, String filter, int info){
		if(!mShowInfo)return;
		
		// Goes through p, so it logs at info level and is also gated by mShowInfo.
		p(tag, filter + " " + Integer.toString(info));
	}
	
	/**
	 * 自动输出带数值型辅助调试信息。
	 * @param tag 标签。
	 * @param filter 附带辅助标签。
	 * @param info 附带数字。
	 */
	public static void t(String tag, String filter, double info){
		if(!mShowInfo)return;
		
		p(tag, filter + " " + Double.toString(info));
	}
	
	/**
	 * 自动输出带数值型辅助调试信息。
	 * @param tag 标签。
	 * @param filter 附带辅助标签。
	 * @param info 附带数字。
	 */
	public static void t(String tag, String filter, float info){
		if(!mShowInfo)return;
		
		p(tag, filter + " " + Float.toString(info));
	}
	
	/**
	 * 自动输出带数值型辅助调试信息。
	 * @param tag 标签。
	 * @param filter 附带辅助标签。
	 * @param info 附带数字。
	 */
	public static void t(String tag, String filter, long info){
		if(!mShowInfo)return;
		
		p(tag, filter + " " + Long.toString(info));
	}
	
	/**
	 * 自动输出带辅助标签的调试信息。
	 * @param tag 标签。
	 * @param filter 附带辅助标签。
	 * @param info 附带信息。
	 */
	public static void t(String tag, String filter, String info){
		if(!mShowInfo)return;
		
		// A null info is dropped, while a null filter is printed as "null".
		if(info == null)return;
		
		p(tag, filter + " " + info);
	}
	
	
	/**
	 * Logs at info level, the same as i; a null info is skipped.
	 */
	public static void p(String tag, String info){
		if(!mShowInfo)return;
		
		if(info==null)return;
		
		Log.i(tag, info);
	}
	
	public static void p(String tag, int info){
		if(!mShowInfo)return;
		
		Log.i(tag, Integer.toString(info));
	}
	
	public static void p(String tag, long info){
		if(!mShowInfo)return;
		
		Log.i(tag, Long.toString(info));
	}
	
	public static void p(String tag, double info){
		if(!mShowInfo)return;
		
		Log.i(tag, Double.toString(info));
	}
	
	public static void w(String tag, String info){
		if(!mShowWarning)return;
		
		if(info==null)return;
		
		Log.w(tag, info);
	}
	
	private static boolean mShowInfo = true;		//是否显示系统提示信息。
	private static boolean mShowWarning = true;		//是否显示警告信息。
	private static boolean mShowError = true;		//是否显示报错信息。
}
