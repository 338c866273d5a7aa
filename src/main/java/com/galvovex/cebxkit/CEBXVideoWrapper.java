/*
 * Wraps a native video handle and returns its poster image or file data as CommonFileInfo objects.
 * Each getter creates a new CommonFileInfo for the native call to fill and returns null if that
 * call reports failure.
 */
package com.galvovex.cebxkit;

import com.galvovex.commondef.CommonFileInfo;

public class CEBXVideoWrapper{
	private long xekVideo;

	public CEBXVideoWrapper(long xekVideo) {
		this.xekVideo = xekVideo;

	}

	private native boolean nativeGetPosterImageData(CommonFileInfo fileInfo);

	private native boolean nativeGetFile(CommonFileInfo fileInfo);

	public CommonFileInfo getPosterImageData() {
		CommonFileInfo commonFileInfo = new CommonFileInfo();
		if (nativeGetPosterImageData(commonFileInfo))
			return commonFileInfo;
		return null;
	}

	public CommonFileInfo getFileData() {
		CommonFileInfo commonFileInfo = new CommonFileInfo();
		if (nativeGetFile(commonFileInfo))
			return commonFileInfo;
		return null;
	}
}
