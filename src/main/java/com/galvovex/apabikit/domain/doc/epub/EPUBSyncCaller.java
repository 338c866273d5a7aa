/*
 * Serializes IsInitialized, Init and Destroy on EPUBAPIWrapper through one static lock, so calls
 * made through here never overlap, even on different wrapper instances.
 */
package com.galvovex.apabikit.domain.doc.epub;

import com.galvovex.epubkit.EPUBAPIWrapper;

public final class EPUBSyncCaller {
	private static Object mLock = new Object();

	public static boolean isInitialized(EPUBAPIWrapper fileWrapper) {
		synchronized (mLock) {
			return fileWrapper.IsInitialized();
		}
	}
	public static boolean init(EPUBAPIWrapper fileWrapper, String resDir,
			String workingDir, String drmWorkingDir) {
		synchronized (mLock) {
			return fileWrapper.Init(resDir, workingDir, drmWorkingDir);
		}
	}
	
	public static boolean unInit(EPUBAPIWrapper fileWrapper) {
		synchronized (mLock) {
			return fileWrapper.Destroy();
		}
	}
}
