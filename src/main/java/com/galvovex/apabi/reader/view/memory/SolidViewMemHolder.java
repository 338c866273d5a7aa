package com.galvovex.apabi.reader.view.memory;

/**
 * 内存保持器（实体）。对于读写时间敏感并且占内存小的应用推荐使用实体。
 *
 */
public class SolidViewMemHolder implements ViewMemHolder{

	/**
	 * 构造器。
	 * @param size int 应分配的数组大小。
	 */
	public SolidViewMemHolder(int size) {
		mSize = size;
	}

	/**
	 * 获取内存。
	 * @return int[] 所申请的内存。如果不能分配内存则返回null。
	 */
	@Override
	public int[] getMemory() {
		return getMemory(null);
	}

	/**
	 * 获取内存。
	 * @param allocInfo AllocInfo
	 * @return int[] 所申请的内存。如果不能分配内存则返回null。
	 */
	@Override
	public int[] getMemory(AllocInfo allocInfo) {
		if (allocInfo != null) {
			allocInfo.isAllocated = false;
		}
		
		// After the first success the same array is returned on every call and isAllocated stays
		// false, so callers can tell reuse from a first allocation.
		if (mMem != null) {
			return mMem;
		}
		
		try {
			mMem = new int[mSize];
			if (allocInfo != null) {
				allocInfo.isAllocated = true;
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
		return mMem;
	}
	
	// 内存size
	private int mSize = 0;
	// 数组引用
	private int[] mMem = null;
}
