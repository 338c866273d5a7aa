// Stand-in for the native side of epubkit's EPUBPageWrapper: draws a laid-out chapter page into the caller's Bitmap and searches it (rects in mm).
package com.galvovex.enginestub;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.galvovex.commondef.CommonRect;
import com.galvovex.commondef.CommonSearchOption;
import com.galvovex.commondef.CommonSearchResult;
import com.galvovex.epubkit.EPUBPageWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;

@Implements(EPUBPageWrapper.class)
public class ShadowEPUBPageWrapper {
	@RealObject
	private EPUBPageWrapper real;

	private ShadowEPUBChapterWrapper.Page page() {
		return FixedHandles.get((Long) ReflectionHelpers.getField(real, "page"), ShadowEPUBChapterWrapper.Page.class);
	}

	/**
	 * The callers pass (bitmap, page number, dpi, view rect in mm, x scale, y scale, angle, flags).
	 */
	@Implementation
	protected boolean nativeRenderPageOnBitmap(Bitmap bitmap, int pageNo, int dpi, CommonRect rcDest,
			double xScale, double yScale, double angle, long renderFlag) {
		ShadowEPUBChapterWrapper.Page p = page();
		if (p == null || bitmap == null || bitmap.isRecycled())
			return false;
		EpubBook b = p.chapter.book();
		float px = b.dpi / 25.4f, s = (dpi > 0 ? dpi : b.dpi) / (float) b.dpi;
		Canvas canvas = new Canvas(bitmap);
		canvas.scale(s * (float) xScale, s * (float) yScale);
		float left = b.box[0] + b.margin[2] - (rcDest == null ? 0 : rcDest.left);
		float top = b.box[1] + b.margin[0] - (rcDest == null ? 0 : rcDest.top);
		p.chapter.layout().draw(canvas, p.index, left * px, top * px, b.color);
		return true;
	}

	/** XEK_FIND_SUCCESS (1) with each hit on the page handed to AddSearchResult, else XEK_FIND_NOMATCHWORD (2). */
	@Implementation
	protected int nativeFindTextInPage(CommonSearchOption option) {
		ShadowEPUBChapterWrapper.Page p = page();
		if (p == null || option == null || option.pattern == null || option.pattern.isEmpty())
			return EPUBPageWrapper.XEK_FIND_ERROR;
		EpubBook b = p.chapter.book();
		TextLayout l = p.chapter.layout();
		String key = option.pattern, text = p.chapter.text();
		List<Integer> hits = TextLayout.find(text, key, l.pageStart(p.index), l.pageEnd(p.index), Integer.MAX_VALUE);
		float mm = 25.4f / b.dpi, left = b.box[0] + b.margin[2], top = b.box[1] + b.margin[0];
		for (int h : hits) {
			CommonSearchResult r = new CommonSearchResult();
			List<float[]> rects = l.rects(h, h + key.length() - 1);
			r.Newrects(rects.size());
			for (float[] q : rects)
				r.Setrects(left + q[0] * mm, top + q[1] * mm, left + q[2] * mm, top + q[3] * mm);
			int s = Math.max(0, h - 10);
			r.Newtext(text.substring(s, Math.min(text.length(), h + key.length() + 20)).toCharArray());
			r.matchBegin = h - s;
			r.matchLength = key.length();
			ReflectionHelpers.callInstanceMethod(real, "AddSearchResult", ClassParameter.from(CommonSearchResult.class, r));
		}
		return hits.isEmpty() ? EPUBPageWrapper.XEK_FIND_NOMATCHWORD : EPUBPageWrapper.XEK_FIND_SUCCESS;
	}
}
