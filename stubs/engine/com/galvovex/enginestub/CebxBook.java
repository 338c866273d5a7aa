// Stand-in for the CEBX engine's document model: a plain-text .cebx file laid out in fixed pages (see ShadowCEBXFileWrapper).
package com.galvovex.enginestub;

import com.galvovex.cebxkit.CxTextCodeInfo;
import com.galvovex.commondef.CommonRect;
import com.galvovex.commondef.CommonSearchResult;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class CebxBook {
	/** Doc unit 0.1 mm; A5 pages. */
	static final float MM_PER_UNIT = 0.1f, PAGE_W = 1480, PAGE_H = 2100, MARGIN = 150, FONT_SIZE = 60, LINE_H = 90;
	private static final Font FONT = new Font(Font.SANS_SERIF, Font.PLAIN, (int) FONT_SIZE);
	private static final FontRenderContext FRC = new FontRenderContext(null, true, true);

	static final class Line {
		long id;
		String text;
		float[] x; // left edge of each char, plus the right edge of the last
		float top, bottom, base;

		CommonRect box(int from, int to) {
			CommonRect r = new CommonRect();
			r.left = x[from];
			r.top = top;
			r.right = x[to];
			r.bottom = bottom;
			return r;
		}

		/** One text code per line; charmargins hold the char centres. */
		void fill(CxTextCodeInfo info) {
			info.Setbox(x[0], top, x[x.length - 1], bottom);
			info.Newtext(text.toCharArray());
			info.Newcharmargins(text.length());
			for (int i = 0; i < text.length(); i++)
				info.charmargins[i] = (x[i] + x[i + 1]) / 2;
			info.xpos = x[0];
			info.ypos = base;
		}
	}

	static final class Page {
		long handle;
		final List<Line> lines = new ArrayList<>();
	}

	static final class Head {
		long handle;
		String title;
		int page, level;
		final List<Head> kids = new ArrayList<>();
	}

	String title, author, publisher, password;
	int security;
	/** Faces the book's text is set in, from its fonts: line; the first one registered draws it. */
	final List<String> fonts = new ArrayList<>();
	/** Default faces set for charset 0 (ANSI) and 134 (GB), used where the book's own faces are not registered. */
	String ansiFace, gbFace;
	final List<Page> pages = new ArrayList<>();
	final Head outline = new Head();

	/** Null unless the data is a stand-in CEBX file. */
	static CebxBook parse(byte[] data) {
		String all = new String(data, StandardCharsets.UTF_8).replace("\r\n", "\n");
		if (!all.startsWith("CEBX\n"))
			return null;
		CebxBook b = new CebxBook();
		int end = all.indexOf("\n\n");
		String[] header = all.substring(5, end < 0 ? all.length() : end).split("\n");
		for (String h : header) {
			int colon = h.indexOf(':');
			String key = colon < 0 ? h.trim() : h.substring(0, colon).trim(), value = colon < 0 ? "" : h.substring(colon + 1).trim();
			if (key.equals("title")) b.title = value;
			else if (key.equals("author")) b.author = value;
			else if (key.equals("publisher")) b.publisher = value;
			else if (key.equals("security")) b.security = value.equals("drm") ? 2 : value.equals("password") ? 1 : 0;
			else if (key.equals("password")) b.password = value;
			else if (key.equals("fonts"))
				for (String f : value.split(","))
					if (!f.trim().isEmpty())
						b.fonts.add(f.trim());
		}
		b.outline.handle = FixedHandles.put(b.outline);
		for (String chunk : (end < 0 ? "" : all.substring(end + 2)).split("\f", -1))
			b.layoutPage(chunk);
		return b;
	}

	private Page newPage() {
		Page p = new Page();
		p.handle = FixedHandles.put(p);
		pages.add(p);
		return p;
	}

	/** Lays one page of the file out in lines, wrapping at the margins and flowing on to new pages. */
	private void layoutPage(String chunk) {
		Page page = newPage();
		float y = MARGIN;
		for (String raw : chunk.split("\n", -1)) {
			int level = 0;
			while (level < raw.length() && raw.charAt(level) == '#')
				level++;
			String text = raw.substring(level).trim();
			if (level > 0)
				addHead(text, pages.size(), level);
			if (text.isEmpty()) {
				y += LINE_H;
				continue;
			}
			while (!text.isEmpty()) {
				if (y + LINE_H > PAGE_H - MARGIN) {
					page = newPage();
					y = MARGIN;
					if (level > 0)
						lastHead(level).page = pages.size();
				}
				Line line = new Line();
				int n = fit(text);
				line.text = text.substring(0, n);
				text = text.substring(n).trim();
				line.x = new float[n + 1];
				line.x[0] = MARGIN;
				for (int i = 0; i < n; i++)
					line.x[i + 1] = line.x[i] + advance(line.text.charAt(i));
				line.top = y;
				line.base = y + FONT_SIZE;
				line.bottom = y + LINE_H;
				line.id = FixedHandles.put(line);
				page.lines.add(line);
				y += LINE_H;
			}
		}
	}

	private static float advance(char c) {
		return (float) FONT.getStringBounds(String.valueOf(c), FRC).getWidth();
	}

	/** Chars of text that fit on one line, breaking after a space where there is one. */
	private static int fit(String text) {
		float w = 0;
		int n = 0;
		while (n < text.length() && w + advance(text.charAt(n)) <= PAGE_W - 2 * MARGIN)
			w += advance(text.charAt(n++));
		if (n < text.length() && text.lastIndexOf(' ', n) > 0)
			n = text.lastIndexOf(' ', n) + 1;
		return Math.max(n, 1);
	}

	private void addHead(String title, int page, int level) {
		Head parent = outline;
		while (parent.level < level - 1 && !parent.kids.isEmpty())
			parent = parent.kids.get(parent.kids.size() - 1);
		Head h = new Head();
		h.title = title;
		h.page = page;
		h.level = parent.level + 1;
		h.handle = FixedHandles.put(h);
		parent.kids.add(h);
	}

	private Head lastHead(int level) {
		Head h = outline;
		while (!h.kids.isEmpty() && h.level < level)
			h = h.kids.get(h.kids.size() - 1);
		return h;
	}

	Page page(int pageNo) {
		return pageNo < 1 || pageNo > pages.size() ? null : pages.get(pageNo - 1);
	}

	/** Draws page pageNo with the clip's left/top (doc units, y down) at pixel (0,0), at mm/25.4 * dpi * scale pixels per unit. */
	AwtPixels.Painter painter(int pageNo, int dpi, CommonRect clip, double xscale, double yscale) {
		Page p = page(pageNo);
		if (p == null || dpi <= 0 || clip == null)
			return null;
		Font text = ownFont(), ansi = AwtPixels.font(ansiFace, FONT_SIZE), gb = AwtPixels.font(gbFace, FONT_SIZE);
		return g -> {
			g.scale(MM_PER_UNIT / 25.4 * dpi * xscale, MM_PER_UNIT / 25.4 * dpi * yscale);
			g.translate(-Math.min(clip.left, clip.right), -Math.min(clip.top, clip.bottom));
			g.setColor(Color.BLACK);
			for (Line l : p.lines)
				for (int i = 0; i < l.text.length(); i++) {
					char c = l.text.charAt(i);
					g.setFont(pick(c, text, c >= 0x2E80 ? gb : ansi));
					g.drawString(String.valueOf(c), l.x[i], l.base);
				}
		};
	}

	/** The first face of the fonts: line that is registered, or null. */
	private Font ownFont() {
		for (String face : fonts) {
			Font f = AwtPixels.font(face, FONT_SIZE);
			if (f != null)
				return f;
		}
		return null;
	}

	/** The first of the fonts that has a glyph for c, else the built-in one. */
	private static Font pick(char c, Font... fonts) {
		for (Font f : fonts)
			if (f != null && f.canDisplay(c))
				return f;
		return FONT;
	}

	/** Every match on the page, one rect each (matches do not cross lines), with its line as text. */
	static List<CommonSearchResult> find(Page p, String pattern) {
		List<CommonSearchResult> results = new ArrayList<>();
		if (pattern == null || pattern.isEmpty())
			return results;
		for (Line l : p.lines) {
			for (int at = l.text.indexOf(pattern); at >= 0; at = l.text.indexOf(pattern, at + pattern.length())) {
				CommonSearchResult r = new CommonSearchResult();
				CommonRect box = l.box(at, at + pattern.length());
				r.Newrects(1);
				r.Setrects(box.left, box.top, box.right, box.bottom);
				r.Newtext(l.text.toCharArray());
				r.matchBegin = at;
				r.matchLength = pattern.length();
				results.add(r);
			}
		}
		return results;
	}

	/** {line index, char index} of the char nearest to the point; null on a page without text. */
	static int[] nearest(Page p, double x, double y) {
		int best = -1;
		double dist = Double.MAX_VALUE;
		for (int i = 0; i < p.lines.size(); i++) {
			Line l = p.lines.get(i);
			double d = y < l.top ? l.top - y : y > l.bottom ? y - l.bottom : 0;
			if (d < dist) {
				dist = d;
				best = i;
			}
		}
		if (best < 0)
			return null;
		float[] xs = p.lines.get(best).x;
		int c = 0;
		while (c < xs.length - 2 && x >= xs[c + 1])
			c++;
		return new int[] {best, c};
	}
}
