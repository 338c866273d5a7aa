/*
 * Holds a native action handle and declares native queries for its type, destinations, URI and
 * base. Instances start with a zero handle and get their handle through SetXEKActionOp, as
 * CEBXGraphicRefWrapper.GetActionOp does.
 */
package com.galvovex.cebxkit;

import com.galvovex.commondef.CommonGotoDest;

public class CEBXActionOpWrapper
{
	/**
	 * Action type codes run from 0 to 9. GetType returns an int that can be compared against them.
	 */
	public static final int XEK_UNKNOWN_ACTION = 0;
	public static final int XEK_GOTO_ACTION = 1;
	public static final int XEK_GOTOR_ACTION = 2;
	public static final int XEK_LAUNCH_ACTION = 3;
	public static final int XEK_URI_ACTION = 4;
	public static final int XEK_SOUND_ACTION = 5;
	public static final int XEK_MOVIE_ACTION = 6;
	public static final int XEK_SUBMIT_ACTION = 7;
	public static final int XEK_RESET_ACTION = 8;
	public static final int XEK_RUNSCRIPT_ACTION = 9;
	
	/**
	 * Zero means no handle, which is how the no-argument constructor leaves it.
	 */
	private long mXEKActionOp = 0;

	public CEBXActionOpWrapper()
	{}
	
    public void SetXEKActionOp(long actionop)	{	mXEKActionOp = actionop;	}
    public long GetXEKActionOp()				{	return mXEKActionOp;		}
    
    public native int GetType();
    public native boolean GetGotoDest(CommonGotoDest dest);
    public native boolean GetGotoRDest(CxGotoRDest dest);
    public native String GetURI();
    public native String GetBase();
}
