package com.galvovex.apabikit.util;

/**
 * Values are in KB from the JVM heap counters, so they reflect the current heap size, not device
 * memory.
 */
public class MemoryAnalyzer {

	/**
	 * 标记当前空闲内存的量。
	 */
	public static void markCurrentQty(){
		mLastFreeQty = getFreeMemory();
	}
	
	/**
	 * 是否曾经测量过内存空闲量。
	 * @return true 是。
	 */
	public static boolean isMemoryQtyMarked(){
		// -1 is the unset marker held until markCurrentQty first runs.
		return (mLastFreeQty != -1);
	}
	
	/**
	 * 获取上次测量点的空闲内存的增加量（减少值为负）。
	 * @return 空闲内存的增加量，KB。
	 */
	public static int getMemoryDecreased(){
		return getFreeMemory() - mLastFreeQty;
	}
	
	/**
	 * 获取内存量增加量，并输出结果。
	 * @param filter 输出标签。
	 */
	public static void outputMemoryDecreased(String filter){
		ReaderLog.t(tag, "mem decreased " + filter + " ", getMemoryDecreased());
	}
	
	/**
	 * 获取当前空闲内存量。
	 * @return 空闲内存量，KB。
	 */
	public static int getFreeMemory(){
		// Shifting right by 10 turns bytes into KB, e.g. 5242880 bytes >> 10 = 5120 KB.
		return (int) (Runtime.getRuntime().freeMemory() >> 10);
	}

	/**
	 * 获取当前总内存量。
	 * @return 总内存量，KB。
	 */
	public static int getTotalMemory(){
		return (int) (Runtime.getRuntime().totalMemory() >> 10);
	}
	
	
	private static int mLastFreeQty = -1;		//上次测量的空闲内存量。
	private static final String tag = "MemoryAnalyzer";
}
