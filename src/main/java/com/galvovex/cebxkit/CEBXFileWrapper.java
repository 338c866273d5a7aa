/*
 * Wraps a native container file: Init sets up the native side, Open or OpenOP opens a file, and
 * OpenDoc turns a document index into a CEBXDocWrapper. Both OpenDoc overloads proceed only when
 * the static mInitialized is above zero, which the Java code here assigns only in its initializer.
 * They treat a zero native return as success and wrap the current mXEKDoc and mXEKStructureDoc
 * fields.
 */
package com.galvovex.cebxkit;

import com.galvovex.commondef.CommonDocInfo;
import com.galvovex.commondef.CommonFileInfo;
import com.galvovex.cebxkit.internal.CEBXCBFileOP;

public class CEBXFileWrapper
{
	public static final int XEK_SECURITY_NONE		= 0;
	public static final int XEK_SECURITY_LOCAL	= 1;
	public static final int XEK_SECURITY_DRM		= 2;

	/**
	 * Static, so every instance shares it. IsInitialized and both OpenDoc overloads test it for a
	 * value above zero.
	 */
	private static long mInitialized = 0;
	private long mXEKFile = 0;
	private long mXEKDoc = 0;
	private long mXEKStructureDoc = 0;
	private long mCEBXCBFileOP = 0;

	public CEBXFileWrapper()
	{}
	public boolean IsInitialized()
	{
		return mInitialized>0;
	}
	
	public long getXEKFileID()
	{
		return mXEKFile;
	}
	
	public native void Close();
	public native boolean Init(String binpath, String fontfilepath, String tempdirpath);
	public native boolean Open(String filename, int secutype);
	public native boolean OpenOP(CEBXCBFileOP fileop, int secutype);
	public native int GetDocSecurityType(int docindex);
	public native void GetDocInfo(int docindex, CommonDocInfo docinfo);
	public native int GetDocumentCount();
	public native int GetCustomInfoCount(int docindex);
	public native void GetCustomInfo(int docindex, int index, CxDocCustomInfo customInfo);
	public native void GetDocCoverData(int docindex, CommonFileInfo docCoverData);
	public native void GetFileVersion(CxFileVersion fileVersion);
	public native boolean Destroy();
	
	private native long OpenXEKDoc(int nIndex);
	private native long OpenXEKDoc(int nIndex, String strPass);
	private native void CloseXEKDoc(long lXEKDoc);
	
	public native boolean RegisterFontFaceName(String fontfacename, String fontfilepath);
	
	public CEBXDocWrapper OpenDoc(int nIndex)
	{
		if(mInitialized>0)
		{
			// A return of 0 counts as success here. The new wrapper takes its handles from this
			// object's fields, not from lRet.
			long lRet = OpenXEKDoc(nIndex);
			if(lRet==0)
			{
				return new CEBXDocWrapper(mXEKDoc, mXEKStructureDoc);
			}
		}
		return null;
	}

	public void CloseDoc(CEBXDocWrapper pDoc)
	{
		// A null pDoc throws NullPointerException before any native call is made.
		CloseXEKDoc(pDoc.GetXEKDoc());
		return ;
	}
	
	public CEBXDocWrapper OpenDoc(int nIndex, String strPass)
	{
		if(mInitialized>0)
		{
			// A null password returns null without calling native code.
			if(strPass==null)
			{
				return null;
			}
			
			long lRet = OpenXEKDoc(nIndex, strPass);
			if(lRet==0)
			{
				return new CEBXDocWrapper(mXEKDoc, mXEKStructureDoc);
			}
		}
		return null;
	}

	private native int nativeGetDocDRMInfo(int docIndex, XekDRMInfo drmInfo);
	public int getDocDRMInfo(int docIndex, XekDRMInfo drmInfo)
	{
		// A null drmInfo returns -1 without reaching native code. Otherwise the native result is
		// returned as is.
		if (drmInfo == null)
			return -1;
		return nativeGetDocDRMInfo(docIndex, drmInfo);
	}

};
