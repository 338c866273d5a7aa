// Stand-in for the native side of epubkit's EPUBOutlineWrapper: the top level of the book's NCX or nav outline.
package com.galvovex.enginestub;

import com.galvovex.epubkit.EPUBOutlineElemWrapper;
import com.galvovex.epubkit.EPUBOutlineWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(EPUBOutlineWrapper.class)
public class ShadowEPUBOutlineWrapper {
	@RealObject
	private EPUBOutlineWrapper real;

	@Implementation
	protected long nativeGetFirstChild() {
		return ShadowEPUBOutlineElemWrapper.firstChild(real.outline);
	}

	@Implementation
	protected long nativeGetNextChild(EPUBOutlineElemWrapper preChild) {
		return ShadowEPUBOutlineElemWrapper.next(preChild.elem);
	}
}
