/*
 * Holds one boolean status, which stays false until setStatus assigns it.
 */
package com.galvovex.drmkit;

public class DmCDependencyItem{
	public boolean status;
	
	public DmCDependencyItem() {
		status = false;
	}
	
	public void setStatus(boolean b)
	{
		status = b;
	}
}
