/*
 * Wraps the native outline root returned by CEBXDocWrapper.GetOutline. Its top-level entries are
 * reached with GetChildCount and GetChildByIndex, which returns null for a zero handle and builds
 * a new wrapper otherwise.
 */
package com.galvovex.cebxkit;

import java.io.Serializable;

public class CEBXOutlineWrapper implements Serializable
{
	private static final long serialVersionUID = -7734428780331961583L;
	
	
	private long mXEKOutline;
	public CEBXOutlineWrapper(long outline)
	{
		mXEKOutline = outline;
	}

	public native int GetChildCount();
	
	private native long GetXEKChildByIndex(int index);
	public CEBXOutlineElemWrapper GetChildByIndex(int index)
	{
		long child = GetXEKChildByIndex( index );
		return ( (child!=0) ? new CEBXOutlineElemWrapper(child) : null);
	}
}
