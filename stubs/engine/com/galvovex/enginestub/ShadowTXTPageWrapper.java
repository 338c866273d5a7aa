// Stand-in for the native side of txtkit's TXTPageWrapper: a laid-out page's text range, rects, hit test and word range (px, from the text box origin).
package com.galvovex.enginestub;

import com.galvovex.commondef.CommonBox;
import com.galvovex.commondef.CommonLong;
import com.galvovex.txtkit.TPKTextRect;
import com.galvovex.txtkit.TXTPageWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(TXTPageWrapper.class)
public class ShadowTXTPageWrapper {
	@RealObject
	private TXTPageWrapper real;

	private ShadowTXTDocWrapper.Page page() {
		return FixedHandles.get(real.page, ShadowTXTDocWrapper.Page.class);
	}

	@Implementation
	protected long nativeGetStartPos() {
		ShadowTXTDocWrapper.Page p = page();
		return p == null ? 0 : p.doc.layout().pageStart(p.index);
	}

	@Implementation
	protected int nativeGetDataSize() {
		ShadowTXTDocWrapper.Page p = page();
		return p == null ? 0 : p.doc.layout().pageEnd(p.index) - p.doc.layout().pageStart(p.index);
	}

	/** Rects of the characters nFirstPos..nLastPos (both included) on this page. */
	@Implementation
	protected int nativeGetTextRects(long nFirstPos, long nLastPos, TPKTextRect rects) {
		ShadowTXTDocWrapper.Page p = page();
		if (p == null)
			return -1;
		TextLayout l = p.doc.layout();
		long first = Math.max(nFirstPos, l.pageStart(p.index)), last = Math.min(nLastPos, l.pageEnd(p.index) - 1);
		for (float[] r : l.rects(first, last))
			ReflectionHelpers.callInstanceMethod(rects, "addRect",
					ClassParameter.from(CommonBox.class, new CommonBox(r[0], r[1], r[2], r[3])));
		rects.rectCount = rects.rects.size();
		rects.pageNum = p.index;
		return 0;
	}

	@Implementation
	protected int nativeHitTest(int x, int y, CommonLong charIndex) {
		ShadowTXTDocWrapper.Page p = page();
		int i = p == null ? -1 : p.doc.layout().hit(p.index, x, y);
		if (i < 0)
			return -1;
		charIndex.longValue = i;
		return 0;
	}

	@Implementation
	protected int nativeGetWordRange(long index, CommonLong wordStart, CommonLong wordEnd) {
		ShadowTXTDocWrapper.Page p = page();
		if (p == null || index < 0 || index >= p.doc.text.length())
			return -1;
		int[] w = p.doc.layout().word((int) index);
		wordStart.longValue = w[0];
		wordEnd.longValue = w[1];
		return 0;
	}
}
