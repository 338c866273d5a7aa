/*
 * Wraps one native outline entry. Children are fetched by index into new CEBXOutlineElemWrapper
 * objects, so the tree is walked from CEBXOutlineWrapper down through GetChildCount and
 * GetChildByIndex.
 */
package com.galvovex.cebxkit;

import com.galvovex.commondef.CommonGotoDest;

public class CEBXOutlineElemWrapper
{
	private long mXEKOutlineElem;
	public CEBXOutlineElemWrapper(long outlineelem)
	{
		mXEKOutlineElem = outlineelem;
	}

	public long GetXEKHandle()
	{
		return mXEKOutlineElem;
	}
	
	public native int GetChildCount();
	private native long GetXEKChildByIndex( int index );
	public CEBXOutlineElemWrapper GetChildByIndex(int index)
	{
		// A zero child handle returns null. Each call makes a new wrapper.
		long child = GetXEKChildByIndex( index );
		return ( (child!=0) ? new CEBXOutlineElemWrapper(child) : null);
	}

	public native boolean GetGotoDest(CommonGotoDest gotodest);
	public native String GetTitle();

	public native int GetTextColor();

	public native byte GetTextStyle();

	public native boolean GetExpand();

}
