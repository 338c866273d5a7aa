/*
 * Keeps an int buffer of a fixed size behind a soft reference, so the garbage collector may
 * reclaim it when memory runs short. getMemory allocates the buffer on first use and reports
 * through AllocInfo whether that call allocated it.
 */
package com.galvovex.apabikit.view.memory;

import java.lang.ref.SoftReference;

/**
 * 该类用于留守一部分的可重新分配的内存
 */
public class SoftViewMemHolder implements ViewMemHolder {

	private int mSize = 0;
	
	private SoftReference<int[]> mMem = null;
	
	private boolean mTryToGetEachTime = false;
	
	public SoftViewMemHolder(int size){
		mSize = size;
	}
	
	public void setTryToGetEachTime(boolean tryToGetEachTime){
		mTryToGetEachTime = tryToGetEachTime;
	}
	
	@Override
	public int[] getMemory() {
		return getMemory(null);
	}

	@Override
	public int[] getMemory(AllocInfo allocInfo) {
		if(allocInfo != null)allocInfo.isAllocated = false;
		if(mMem != null){
			// 软引用指向的内存可能已被回收，此时仅在允许每次重新申请时才重新分配
			int[] ret = mMem.get();
			if(ret != null)return ret;
			// If the buffer was reclaimed and retrying is off, ret is null here and null is
			// returned without a new allocation.
			if(!mTryToGetEachTime)return ret;
		}
	
		try {
			mMem = new SoftReference<int[]>(new int[mSize]);
			if(allocInfo != null)allocInfo.isAllocated = true;
		} catch (OutOfMemoryError e) {
			return null;
		}
		
		return mMem.get();
	}
}
