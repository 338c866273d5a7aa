// Stand-in for the native side of txtkit's TXTDocWrapper: decodes the text through the Java converter, lays it out in px pages, renders, searches and finds heading lines.
package com.galvovex.enginestub;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.galvovex.commondef.CommonBox;
import com.galvovex.commondef.CommonInt;
import com.galvovex.commondef.CommonLong;
import com.galvovex.commondef.CommonMargin;
import com.galvovex.commondef.CommonString;
import com.galvovex.txtkit.ITXTCallBackHandler;
import com.galvovex.txtkit.TPKCatalog;
import com.galvovex.txtkit.TPKDocInfo;
import com.galvovex.txtkit.TPKFont;
import com.galvovex.txtkit.TPKLayoutParam;
import com.galvovex.txtkit.TPKRenderInfo;
import com.galvovex.txtkit.TPKSearchOption;
import com.galvovex.txtkit.TPKSearchResult;
import com.galvovex.txtkit.TPKSearchResultManager;
import com.galvovex.txtkit.TXTDocWrapper;
import com.galvovex.txtkit.TXTPageWrapper;
import com.galvovex.txtkit.TXTTextConverter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

@Implements(TXTDocWrapper.class)
public class ShadowTXTDocWrapper {
	/** A heading line: "第一章 ...", "Chapter 3", "Part II", a preface or an epilogue. */
	private static final Pattern HEADING = Pattern.compile(
			"\\s*(第[0-9０-９零〇一二两三四五六七八九十百千万]+[章节回卷集部篇]|(chapter|part|book)\\s+[0-9ivxlc]+\\b|序章|序言|前言|楔子|尾声|后记).{0,30}",
			Pattern.CASE_INSENSITIVE);

	static final class Doc {
		String path, text = "", face;
		int encoding, dpi = 160, color = 0xFF000000;
		float left, top, width = 320, height = 480, lineGap = 1.25f, paraSpace = 0.5f;
		double scale = 1;
		List<TPKCatalog> catalogs;
		TextLayout layout;

		/** Base size 16 px at 160 dpi, times the scaler. */
		TextLayout layout() {
			if (layout == null)
				layout = new TextLayout(text, face, (float) (16 * dpi / 160f * scale), width, height, lineGap,
						paraSpace, 2, true, 0, 0);
			return layout;
		}
	}

	static final class Page {
		Doc doc;
		int index;
	}

	@RealObject
	private TXTDocWrapper real;

	private Doc doc() {
		return FixedHandles.get(real.GetDoc(), Doc.class);
	}

	/** Points the wrapper at page index of the document; false (handle 0) when out of range. */
	private boolean setPage(TXTPageWrapper wrapper, int index) {
		Doc d = doc();
		if (wrapper == null || d == null || index < 0 || index >= d.layout().pages())
			return false;
		Page p = new Page();
		p.doc = d;
		p.index = index;
		wrapper.page = FixedHandles.put(p);
		return true;
	}

	/**
	 * Reads the file given to Create (nFileUri is the document's folder) in the encoding the caller
	 * names, unless a byte order mark names another, and has the Java converter turn it into UTF-16LE.
	 */
	@Implementation
	protected int nativeOpen(String nFileUri, int nEncodingType, TXTTextConverter converter, long nFileSize) {
		Doc d = doc();
		try {
			byte[] data = Files.readAllBytes(Paths.get(d.path));
			int enc = encoding(data, nEncodingType);
			byte[] body = Arrays.copyOfRange(data, bom(data), data.length);
			Object result = ReflectionHelpers.callInstanceMethod(converter, "onConvert",
					ClassParameter.from(byte[].class, body), ClassParameter.from(int.class, enc));
			byte[] utf16 = ReflectionHelpers.getField(result, "destData");
			d.text = new String(utf16, StandardCharsets.UTF_16LE);
			d.encoding = enc;
			d.layout = null;
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/** Length of a UTF-16 or UTF-8 byte order mark at the start of b. */
	private static int bom(byte[] b) {
		int b0 = b.length > 1 ? b[0] & 0xFF : 0, b1 = b.length > 1 ? b[1] & 0xFF : 0;
		if (b0 == 0xFF && b1 == 0xFE || b0 == 0xFE && b1 == 0xFF)
			return 2;
		return b0 == 0xEF && b1 == 0xBB && b.length > 2 && (b[2] & 0xFF) == 0xBF ? 3 : 0;
	}

	/** TPK_TEXT_ENCODING_* code: the byte order mark's, else the given one, else UTF-8 if it decodes, else GBK. */
	private static int encoding(byte[] b, int given) {
		if (bom(b) > 0)
			return bom(b) == 3 ? 3 : (b[0] & 0xFF) == 0xFF ? 1 : 2;
		if (given >= 0 && given <= 5)
			return given;
		try {
			StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(b));
			return 4;
		} catch (CharacterCodingException e) {
			return 0;
		}
	}

	@Implementation
	protected int nativeGetDocInfo(TPKDocInfo info) {
		Doc d = doc();
		info.docSize = d.text.length();
		info.textEncoding = d.encoding;
		if (d.catalogs != null) {
			for (TPKCatalog c : d.catalogs)
				ReflectionHelpers.callInstanceMethod(info, "addCatalog", ClassParameter.from(TPKCatalog.class, c));
			info.catalogCount = d.catalogs.size();
		}
		return 0;
	}

	@Implementation
	protected int nativeExtractCatalog(boolean isAlsoGetTitle, ITXTCallBackHandler cb) {
		Doc d = doc();
		if (cb != null)
			cb.onBegin();
		List<TPKCatalog> list = new ArrayList<>();
		for (int s = 0, e; s < d.text.length(); s = e + 1) {
			e = d.text.indexOf('\n', s);
			if (e < 0)
				e = d.text.length();
			String line = d.text.substring(s, e).trim();
			if (HEADING.matcher(line).matches()) {
				TPKCatalog c = new TPKCatalog();
				c.title = isAlsoGetTitle ? line : null;
				c.pos = s;
				list.add(c);
			}
		}
		d.catalogs = list;
		if (cb != null) {
			cb.onUpdateProgress(Math.max(1, d.text.length()), Math.max(1, d.text.length()));
			cb.onEnd(0);
		}
		return 0;
	}

	@Implementation
	protected int nativeSetLayoutParam(TPKLayoutParam para) {
		Doc d = doc();
		boolean h = para.screenDirection != 0;
		CommonBox box = h ? para.rcBoxH : para.rcBoxV;
		CommonMargin m = h ? para.marginH : para.marginV;
		d.dpi = para.DPI > 0 ? para.DPI : 160;
		d.left = box.left + m.left;
		d.top = box.top + m.top;
		d.width = box.right - box.left - m.left - m.right;
		d.height = box.bottom - box.top - m.top - m.bottom;
		d.lineGap = para.lineGap;
		d.paraSpace = para.paraSpace;
		d.layout = null;
		return 0;
	}

	@Implementation
	protected int nativeSetFont(TPKFont font, int multiNum) {
		Doc d = doc();
		d.face = font.fontfaceName;
		if (font.objFontColor != null)
			d.color = ShadowEPUBDocWrapper.argb(font.objFontColor);
		d.layout = null;
		return 0;
	}

	@Implementation
	protected int nativeSetScaler(double scale) {
		Doc d = doc();
		d.scale = scale > 0 ? scale : 1;
		d.layout = null;
		return 0;
	}

	@Implementation
	protected int nativePagination(ITXTCallBackHandler cb) {
		TextLayout l = doc().layout();
		cb.onBegin();
		for (int p = 0; p < l.pages(); p++) {
			cb.onUpdateProgress(Math.max(1, l.pageEnd(p)), Math.max(1, l.end));
			if ((Boolean) ReflectionHelpers.callInstanceMethod(cb, "onIsStop")) {
				cb.onEnd(-1);
				return 0; // a stop asked for is no failure: the caller wakes its stop() on 0
			}
		}
		cb.onEnd(0);
		return 0;
	}

	@Implementation
	protected int nativeGetPageCount() {
		return doc().layout().pages();
	}

	@Implementation
	protected int nativeGetPage(TXTPageWrapper wrapper, int pageIndex) {
		return setPage(wrapper, pageIndex) ? 0 : -1;
	}

	@Implementation
	protected int nativeGetPageByPos(TXTPageWrapper page, int txtPos) {
		return setPage(page, doc().layout().pageOf(txtPos)) ? 0 : -1;
	}

	/** The callers hand the page to fill first and the current page second. */
	@Implementation
	protected int nativeGetNextPage(TXTPageWrapper newPage, TXTPageWrapper curPage) {
		Page p = FixedHandles.get(curPage.page, Page.class);
		return p != null && setPage(newPage, p.index + 1) ? 0 : -1;
	}

	@Implementation
	protected int nativeGetPrevPage(TXTPageWrapper newPage, TXTPageWrapper curPage) {
		Page p = FixedHandles.get(curPage.page, Page.class);
		return p != null && setPage(newPage, p.index - 1) ? 0 : -1;
	}

	@Implementation
	protected int nativeGetPageNumByPos(long txtpos, CommonLong pagenum) {
		pagenum.longValue = doc().layout().pageOf(txtpos);
		return 0;
	}

	/** Page numbers come from the callers 1-based here (the numbers getPageNumByPos gives out). */
	@Implementation
	protected int nativeGetPosByPageNum(long pageNum, CommonLong txtPos) {
		TextLayout l = doc().layout();
		if (pageNum < 1 || pageNum > l.pages())
			return -1;
		txtPos.longValue = l.pageStart((int) pageNum - 1);
		return 0;
	}

	@Implementation
	protected int nativeRenderPage(TPKRenderInfo layout, Bitmap renderBg, TXTPageWrapper page) {
		Page p = FixedHandles.get(page.page, Page.class);
		if (p == null || renderBg == null || renderBg.isRecycled())
			return -1;
		p.doc.layout().draw(new Canvas(renderBg), p.index, p.doc.left, p.doc.top, p.doc.color);
		return 0;
	}

	@Implementation
	protected int nativeGetText(long nFistIndex, long nLastIndex, CommonString sText) {
		String t = doc().text;
		int s = (int) Math.max(0, Math.min(nFistIndex, t.length()));
		sText.result = t.substring(s, (int) Math.max(s, Math.min(nLastIndex, t.length())));
		return 0;
	}

	/** One result a call, the first hit from startpos on: the caller resumes just after it. */
	@Implementation
	protected int nativeSearchText(TPKSearchOption option, TPKSearchResultManager results, CommonInt pageRange,
			long startpos, ITXTCallBackHandler cb) {
		Doc d = doc();
		String key = option.pattern;
		if (cb != null)
			cb.onBegin();
		List<Integer> hits = TextLayout.find(d.text, key, (int) startpos, d.text.length(), 1);
		for (int h : hits) {
			TPKSearchResult r = new TPKSearchResult();
			int s = Math.max(0, h - 10);
			r.textPos = h;
			r.text = d.text.substring(s, Math.min(d.text.length(), h + key.length() + 20));
			r.matchBegin = h - s;
			r.matchLength = key.length();
			ReflectionHelpers.callInstanceMethod(results, "addResult", ClassParameter.from(TPKSearchResult.class, r));
		}
		if (cb != null)
			cb.onEnd(hits.isEmpty() ? 1 : 0);
		return hits.isEmpty() ? 1 : 0;
	}
}
