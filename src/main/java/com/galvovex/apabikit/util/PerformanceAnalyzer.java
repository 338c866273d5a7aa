/*
 * Measures wall-clock intervals in milliseconds through one shared instance. start() records a
 * mark, and each endAndOutput() logs the time since the last mark through ReaderLog and then moves
 * the mark to now, so consecutive calls report consecutive laps. getElapsedTime() reads the same
 * interval without moving the mark.
 */
package com.galvovex.apabikit.util;

import java.util.Calendar;

/**
 * 本类为用于性能分析的单例类，可以测量相关函数的执行时间。
 *
 */
public final class PerformanceAnalyzer {

	/**
	 * 单例函数。
	 * @return 性能分析器实例。
	 */
	public static PerformanceAnalyzer getInstance(){
		if(mInstance == null){
			mInstance = new PerformanceAnalyzer();
		}
		return mInstance;
	}
	
	/**
	 * 开始计时。
	 */
	public void start(){
		mLastTime = Calendar.getInstance().getTimeInMillis();
	}
	
	/**
	 * 结束计时并输出耗时情况。
	 */
	public void endAndOutput(){
		long now = Calendar.getInstance().getTimeInMillis();
		ReaderLog.p(tag, "Time cost " + Long.toString(now - mLastTime) + " " + "millis");
		
		// Moving the mark lets the next call time only the following section: with marks at 100,
		// 250 and 400 ms, two calls log 150 and 150.
		mLastTime = now;
	}
	
	/**
	 * 结束计时并输出耗时情况。
	 * @param extraInfo 补充信息，放在输出的最前头。
	 */
	public void endAndOutput(String extraInfo){
		if(extraInfo == null){
			endAndOutput();
			return;
		}
		
		long now = Calendar.getInstance().getTimeInMillis();
		ReaderLog.p(tag, extraInfo + " Time cost " + Long.toString(now - mLastTime) + " " + "millis");
		
		mLastTime = now;
	}
	
	/**
	 * 获取从上一个记录时刻到当前的时间。
	 * @return 时间间隔。
	 */
	public int getElapsedTime(){
		return (int)(Calendar.getInstance().getTimeInMillis() - mLastTime);
	}
	
	private long mLastTime = 0;
	private static PerformanceAnalyzer mInstance = null;
	private static final String tag = "PerformanceAnalyzer";
}
