/*
 * Java side of a native layout enumerator: it keeps a native pointer set through SetMercHandle and
 * walks laid-out lines and chars with native calls that fill caller-supplied MpCharInfo and
 * MpLineInfo objects.
 */
package com.galvovex.mercury;

public class SimpleBlockLayoutEnumeratorWrapper {
	// about mercury SimpleBlockLayoutEnumtor
	private long mMercSimpleBlockLayoutEnumerator;
	
	/**
	 * Package-private; the handle stays zero until SetMercHandle sets it.
	 */
	SimpleBlockLayoutEnumeratorWrapper(){
		mMercSimpleBlockLayoutEnumerator = 0;
	}
	public void SetMercHandle(long lHandle){
		mMercSimpleBlockLayoutEnumerator = lHandle;
	}
	public native void BeginEnum(); //must be called when enumeration is begun 
	public native void EndEnum();
	
	public native boolean MoveToNextChar();
	public native boolean MoveToNextLine();
	
	public native void GetCurrentChar(MpCharInfo refMpCharInfo);
	public native void GetCurrentLine(MpLineInfo refMpLineInfo);
	public native long GetCharCount();
	
}
