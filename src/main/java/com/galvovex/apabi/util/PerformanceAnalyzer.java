package com.galvovex.apabi.util;

import java.util.Calendar;

/**
 * Output the elapsed time between calls.
 * 
 * 
 */
public final class PerformanceAnalyzer {
    private final static String tag = "PerformanceAnalyzer";

	// singleton pattern class. 
	private static PerformanceAnalyzer mInstance = null;
	
	private long mLastTime = 0;
	
	/**
	 * Get the instance of PerformanceAnalyzer.
	 * @return single instance of the PerformanceAnalyzer
	 */
	public static PerformanceAnalyzer getInstance() {
		if (null == mInstance) {
			mInstance = new PerformanceAnalyzer();
		}
		return mInstance;
	}
	
	/**
	 * Fetch time of current time, and save to last time. 
	 */
	public void start() {
		// Wall-clock time, so clock changes distort the measured interval.
		mLastTime = Calendar.getInstance().getTimeInMillis();

	}

	/**
	 * Fetch time of current time, and save to last time,
	 * calculate the interval value with last time,
	 * and output it.  
	 */
	public void endAndOutput() {
		final long curTime = Calendar.getInstance().getTimeInMillis();
		ReaderLog.p(tag, "Time cost " + Long.toString((curTime - mLastTime)) + " millis");
		// Resets the baseline, so repeated calls report lap times since the previous call.
		mLastTime = curTime;
	}

	/**
	 * Fetch time of current time, and save to last time,
	 * calculate the interval value with last time,
	 * and output it.  
	 */
	public void endAndOutput(String extraInfo) {
		if (extraInfo == null) {
			endAndOutput();
			return;
		} else {
			final long curTime = Calendar.getInstance().getTimeInMillis();
			ReaderLog.p(tag, extraInfo + " Time cost " + Long.toString((curTime - mLastTime)) + " millis");
			mLastTime = curTime;
		}
	}
	
	/**
	 * Get the interval time between current time and last time.
	 * @return interval time in integer.
	 */
	public int getElapsedTime() {
		// Does not reset the baseline. Before start() mLastTime is 0, so the result counts from
		// the epoch.
		return (int)(Calendar.getInstance().getTimeInMillis() - mLastTime);
	}
}
