/*
 * Keeps a single int buffer of the configured size under a strong reference. getMemory allocates
 * it on the first call and returns the same array after that, reporting through AllocInfo whether
 * that call allocated it. A failed allocation returns null, so the next call tries again.
 */
package com.galvovex.apabikit.view.memory;

/**
 *	该类用于组织一份一直留守的与View一一对应的内存实例
 */
public class SolidViewMemHolder implements ViewMemHolder {
	private int mSize = 0;
	
	private int[] mMem = null;
	
	public SolidViewMemHolder(int size){
		mSize = size;
	}
	
	@Override
	public int[] getMemory() {
		return getMemory(null);
	}

	@Override
	public int[] getMemory(AllocInfo allocInfo) {
		if(allocInfo != null)allocInfo.isAllocated = false;
		
		if(mMem != null)return mMem; 
		
		try {
			mMem = new int[mSize];
			if(allocInfo != null)allocInfo.isAllocated = true;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
		
		return mMem;
	}
}
