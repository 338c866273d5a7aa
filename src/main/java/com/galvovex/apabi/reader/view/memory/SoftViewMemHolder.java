/*
 * Hands out one fixed-size int array held through a soft reference, so the garbage collector may
 * reclaim it under memory pressure; it is reused while alive and reallocated on first use, or
 * after clearing when retry is on.
 */
package com.galvovex.apabi.reader.view.memory;

import java.lang.ref.SoftReference;

/**
 * 内存保持器（软引用实现）。注意，申请到的内存可能在不正常状况下释放掉。对于读写时间和读写次序影响不大并
 * 且占内存大的应用推荐使用软引用。
 *
 */
public class SoftViewMemHolder implements ViewMemHolder {
	
	/**
	 * 构造器。
	 */
	public SoftViewMemHolder(int size) {
		mSize = size;
	}
	
	/**
	 * 设置SoftReference内的对象被清理后是否在下次请求时重新申请内存。
	 * 注意，如果设置为true，则SoftReference内对象被清理时有可能会再次分
	 * 配内存；默认为false。
	 * @param tryToGetEachTime boolean 参见描述
	 */
	public void setTryToGetEachTime(boolean tryToGetEachTime) {
		mTryToGetEachTime = tryToGetEachTime;
	}
	
	/**
	 * 获取内存。注意，申请到的内存可能在不正常状况下释放掉。
	 * @return int[] 所申请的内存。如果不能分配内存则返回null。
	 */
	@Override
	public int[] getMemory() {
		return getMemory(null);
	}

	/**
	 * 获取内存。注意，申请到的内存可能在不正常状况下释放掉。
	 * @param allocInfo AllocInfo
	 * @return int[] 所申请的内存。如果不能分配内存则返回null。
	 */
	@Override
	public int[] getMemory(AllocInfo allocInfo) {
		if (allocInfo != null) {
			// Reset first so the flag is true only when this call allocated a new array.
			allocInfo.isAllocated = false;
		}
		
		if (mMem != null) {
			int[] ret = mMem.get();
			// With retry off, a cleared reference makes this and every later call return null.
			if (ret != null || mTryToGetEachTime == false) {
				return ret;
			}
		}
		
		try {
			mMem = new SoftReference<int[]>(new int[mSize]);
			if (allocInfo != null) {
				allocInfo.isAllocated = true;
			}
		} catch(OutOfMemoryError e) {
			return null;
		}
		return mMem.get();
	}
	
	// 如果内存被清，是否在下次调用时重新申请空间
	private boolean mTryToGetEachTime = false;
	
	// 内存size
	private int mSize = 0;
	// 软引用
	private SoftReference<int[]> mMem = null;
}
