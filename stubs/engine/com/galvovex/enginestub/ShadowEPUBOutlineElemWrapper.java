// Stand-in for the native side of epubkit's EPUBOutlineElemWrapper: an outline entry's title, destination (chapter, anchor) and children.
package com.galvovex.enginestub;

import com.galvovex.epubkit.EPUBOutlineElemWrapper;
import com.galvovex.epubkit.EbOutlineDest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.charset.StandardCharsets;

@Implements(EPUBOutlineElemWrapper.class)
public class ShadowEPUBOutlineElemWrapper {
	@RealObject
	private EPUBOutlineElemWrapper real;

	static long firstChild(long handle) {
		EpubBook.Entry e = FixedHandles.get(handle, EpubBook.Entry.class);
		return e == null || e.kids.isEmpty() ? 0 : e.kids.get(0).handle;
	}

	static long next(long handle) {
		EpubBook.Entry e = FixedHandles.get(handle, EpubBook.Entry.class);
		EpubBook.Entry n = e == null ? null : e.next();
		return n == null ? 0 : n.handle;
	}

	@Implementation
	protected String nativeGetTitle() {
		EpubBook.Entry e = FixedHandles.get(real.elem, EpubBook.Entry.class);
		return e == null ? null : e.title;
	}

	@Implementation
	protected void nativeGetDest(EbOutlineDest dest) {
		EpubBook.Entry e = FixedHandles.get(real.elem, EpubBook.Entry.class);
		if (e == null)
			return;
		dest.chapterNo = e.chapter;
		if (e.tag != null)
			ReflectionHelpers.callInstanceMethod(dest, "createTag",
					ClassParameter.from(byte[].class, e.tag.getBytes(StandardCharsets.UTF_16LE)));
	}

	@Implementation
	protected long nativeGetFirstChild() {
		return firstChild(real.elem);
	}

	@Implementation
	protected long nativeGetNextChild(EPUBOutlineElemWrapper preChild) {
		return next(preChild.elem);
	}
}
