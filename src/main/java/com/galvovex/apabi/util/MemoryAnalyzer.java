package com.galvovex.apabi.util;

/**
 * A tool to get the memory qty expectation values
 *
 */
public class MemoryAnalyzer {
	/**
	 * last time free memory qty
	 */
	private static int mLastFreeQty = -1;

	/**
	 * mark current free memory qty as a point.
	 */
	public static void markCurrentQty() {
		mLastFreeQty = getFreeMemory();
	}
	
	/**
	 * 
	 * @return Is the free memory qty marked? 
	 */
	public static boolean isMemoryQtyMarked() {
		// -1 is never a real reading, because free memory shifted right is not negative.
		return (mLastFreeQty != -1) ? true : false;
	}
	
	/**
	 * Get the memory qty decreased since last mark memory qty point.
	 * @return the memory qty decreased 
	 */
	public static int getMemoryDecreased() {
		// Marked minus current, so a drop in free memory comes out positive. With no mark, -1 is
		// used as the marked value.
		return mLastFreeQty - getFreeMemory();
	}
	
	/**
	 * output memory decreased
	 */
	public static void outputMemoryDecreased(String filter) {
		ReaderLog.t("MemoryAnalyzer", "mem decreased " + filter + " ", getMemoryDecreased());
	}
	
	/**
	 * Get free memory
	 * @return  (KB)
	 */
	public static int getFreeMemory() {
		// Bytes shifted right by 10, giving KB.
		return (int)(Runtime.getRuntime().freeMemory() >> 10);
	}
	
	/**
	 * Get total memory
	 * @return  (KB)
	 */
	public static int getTotalMemory() {
		return (int)(Runtime.getRuntime().totalMemory() >> 10);
	}
}
