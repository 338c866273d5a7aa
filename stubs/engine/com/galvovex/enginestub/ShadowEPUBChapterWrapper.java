// Stand-in for the native side of epubkit's EPUBChapterWrapper: pagination of a chapter's text and pages by number (-1 = last), reflow position, percent or anchor.
package com.galvovex.enginestub;

import com.galvovex.epubkit.EPUBChapterWrapper;
import com.galvovex.epubkit.EbChapterInfo;
import com.galvovex.epubkit.EbParseFlowPosInfo;
import com.galvovex.epubkit.EbParseLayoutResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(EPUBChapterWrapper.class)
public class ShadowEPUBChapterWrapper {
	/** A page: its chapter and 0-based index. */
	static final class Page {
		EpubBook.Chapter chapter;
		int index;
	}

	@RealObject
	private EPUBChapterWrapper real;

	private EpubBook.Chapter chapter() {
		return FixedHandles.get((Long) ReflectionHelpers.getField(real, "chapter"), EpubBook.Chapter.class);
	}

	/** Fills the result for page index (ret 0) and hands out its handle; ret 1 and 0 when out of range. */
	private long page(int index, EbParseLayoutResult res) {
		EpubBook.Chapter c = chapter();
		TextLayout l = c == null ? null : c.layout();
		res.ret = 1;
		if (l == null || index < 0 || index >= l.pages())
			return 0;
		int start = l.pageStart(index), len = c.text().length();
		int[] para = c.paraOf(start);
		res.ret = 0;
		res.pageNo = index + 1;
		res.pageCount = l.pages();
		res.paraIndex = para[0];
		res.elemIndex = para[1];
		res.percent = len == 0 ? 0 : (float) start / len;
		Page p = new Page();
		p.chapter = c;
		p.index = index;
		return FixedHandles.put(p);
	}

	@Implementation
	protected int nativeGetChapterNo() {
		return chapter().no;
	}

	@Implementation
	protected long nativeGetPageByPageNo(int targetPageNo, EbParseLayoutResult res) {
		EpubBook.Chapter c = chapter();
		return page(targetPageNo == -1 && c != null ? c.layout().pages() - 1 : targetPageNo - 1, res);
	}

	@Implementation
	protected long nativeGetPageByReflowPos(int paraIndex, int elemIndex, EbParseLayoutResult res) {
		EpubBook.Chapter c = chapter();
		return page(c == null ? -1 : c.layout().pageOf(c.offset(paraIndex, elemIndex)), res);
	}

	@Implementation
	protected long nativeGetPageByTarget(String targetUrl, EbParseLayoutResult res) {
		EpubBook.Chapter c = chapter();
		Integer pos = c == null ? null : c.anchor(targetUrl);
		return page(c == null ? -1 : c.layout().pageOf(pos == null ? 0 : pos), res);
	}

	@Implementation
	protected long nativeGetPageByPercent(float targetPercent, EbParseLayoutResult res) {
		EpubBook.Chapter c = chapter();
		return page(c == null ? -1 : c.layout().pageOf((long) (Math.min(1, Math.max(0, targetPercent)) * c.text().length())), res);
	}

	@Implementation
	protected int nativeParseAndPaginate() {
		EpubBook.Chapter c = chapter();
		return c == null ? 0 : c.layout().pages();
	}

	/** sizePercent: the chapter's share of the book's text. */
	@Implementation
	protected int nativeGetChapterInfo(EbChapterInfo info) {
		EpubBook.Chapter c = chapter();
		if (c == null)
			return 1;
		int total = c.book().totalLength();
		info.sizePercent = total == 0 ? 1f / c.book().chapters.size() : (float) c.text().length() / total;
		return 0;
	}

	@Implementation
	protected void nativeClear(boolean isLayoutOnly) {
		EpubBook.Chapter c = chapter();
		if (c != null)
			c.layout = null;
	}

	@Implementation
	protected int nativeGetFlowPosInfo(String targetLabel, EbParseFlowPosInfo posInfo) {
		EpubBook.Chapter c = chapter();
		Integer pos = c == null ? null : c.anchor(targetLabel);
		if (pos == null)
			return 1;
		int[] para = c.paraOf(pos);
		posInfo.paraIndex = para[0];
		posInfo.elemIndex = para[1];
		posInfo.percent = c.text().isEmpty() ? 0 : (float) pos / c.text().length();
		return 0;
	}
}
