package com.galvovex.apabi.reader.view.memory;

/**
 * 内存保持器。内存保持器可用于无重复使用要求时的长时间内存申请。对于读写时间敏感并且占内存小的应用
 * 推荐使用实体，对于读写时间和读写次序影响不大并且占内存大的应用推荐使用软引用。
 *
 */
public interface ViewMemHolder {

	/**
	 * 获取内存。注意，申请到的内存可能在不正常状况下释放掉（见实现类）。
	 * @return int[] 所申请的内存。如果不能分配内存则返回null。
	 */
	public int[] getMemory();

	/**
	 * 获取内存。注意，申请到的内存可能在不正常状况下释放掉（见实现类）。
	 * @param allocInfo AllocInfo
	 * @return int[] 所申请的内存。如果不能分配内存则返回null。
	 */
	public int[] getMemory(AllocInfo allocInfo);
	
	// 内存申请状态
	public class AllocInfo {
		// 内存是否已经申请
		public boolean isAllocated = false;
	}
}
