/*
 * Wraps a native base-unit handle, which comes from CEBXGraphicUnitWrapper.queryInterfaceBaseUnit,
 * and reads its ID through a native call.
 */
package com.galvovex.cebxkit;

public class CEBXBaseUnitWrapper {
	public CEBXBaseUnitWrapper(long baseUnit)
	{
		
		xekBaseUnit = baseUnit;
	}
	private long xekBaseUnit;
	
	private native int nativeGetID();
	public int getID()
	{
		int nRet = nativeGetID();
		if(nRet == 0)
		{
			return 0;
		}
		return nRet;		
	}
}
