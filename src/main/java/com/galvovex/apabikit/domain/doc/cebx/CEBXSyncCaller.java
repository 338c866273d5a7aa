/*
 * Puts the kit's init check, initialization, destruction and font registration behind one static
 * lock. These calls made through this class therefore never run at the same time, whichever
 * wrapper they use. Initialization itself is delegated to KernelCalls.
 */
package com.galvovex.apabikit.domain.doc.cebx;

import com.galvovex.cebxkit.CEBXFileWrapper;

public final class CEBXSyncCaller
{
	private static final Object mLock = new Object();
	
	public static boolean isInitialized(CEBXFileWrapper fileWrapper)
	{
		synchronized (mLock)
		{
			return fileWrapper.IsInitialized();
		}
	}
	
	public static boolean init(CEBXFileWrapper fileWrapper, String resDir, String workingDir, String drmWorkingDir)
	{
		synchronized (mLock)
		{
			return KernelCalls.init(fileWrapper, resDir, workingDir, drmWorkingDir);
		}
	}
	
	public static boolean unInit(CEBXFileWrapper fileWrapper)
	{
		synchronized (mLock)
		{
			return fileWrapper.Destroy();
		}
	}
	
	public static void registerFont(CEBXFileWrapper fileWrapper, String fontName, String fontFilePath)
	{
		synchronized (mLock)
		{
			fileWrapper.RegisterFontFaceName(fontName, fontFilePath);
		}
	}
}
