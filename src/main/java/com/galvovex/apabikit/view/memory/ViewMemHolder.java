/*
 * Contract for holders that hand out an int buffer and can report through AllocInfo whether that
 * call allocated it.
 */
package com.galvovex.apabikit.view.memory;

public interface ViewMemHolder {
	public static class AllocInfo{
		public boolean isAllocated = false;
	}
	
	int[] getMemory();
	int[] getMemory(AllocInfo allocInfo);
}
