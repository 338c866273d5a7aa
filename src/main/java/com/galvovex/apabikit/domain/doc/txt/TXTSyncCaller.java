/*
 * Runs initialisation, teardown and font registration on a text-engine wrapper under one static
 * lock. All three calls, for every wrapper instance, are therefore serialised against one another.
 */
package com.galvovex.apabikit.domain.doc.txt;

import com.galvovex.txtkit.TXTAPIWrapper;

public final class TXTSyncCaller {

	private static Object mLock = new Object();

	public static boolean init(TXTAPIWrapper fileWrapper, String resourceFolder, String workingFolder) {
		synchronized (mLock) {
			return fileWrapper.init(resourceFolder, workingFolder);
		}
	}

	public static boolean unInit(TXTAPIWrapper fileWrapper) {
		synchronized (mLock) {
			return fileWrapper.destroy();
		}
	}

	public static void registerFont(TXTAPIWrapper fileWrapper, String logicFontName, String fontFaceName) {
		synchronized (mLock) {
			fileWrapper.RegisterFontFaceName(logicFontName, fontFaceName);
		}
	}
}
