// Stand-in for the engine's text layout: lines and pages of plain text, measured and drawn with android.graphics.
package com.galvovex.enginestub;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class TextLayout {
	static final class Line {
		int start, end, page; // end is exclusive and takes in a closing line break
		float top, base;
	}

	/** Face name to font file, filled by the RegisterFontFaceName stand-ins. */
	static final Map<String, String> fonts = new HashMap<>();

	final String text;
	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final List<Line> lines = new ArrayList<>();
	final List<Integer> firstLine = new ArrayList<>();
	final float[] xs, ws;
	final float lineH, ascent;
	final int end; // first offset left out

	/**
	 * Lays text out in a box of width x height px. lineGap is in lines, paraGap and indent in font
	 * sizes; maxPages 0 means no limit. blankLines is mercury's MP_BLANKLINE strategy: 0 keeps blank
	 * lines, 1 keeps the first of each run, 2 drops them all. A dropped line takes no room and joins
	 * the line before it.
	 */
	TextLayout(String text, String face, float fontPx, float width, float height, float lineGap,
			float paraGap, float indent, boolean newPara, int maxPages, int blankLines) {
		this.text = text;
		int n = text.length(), i = 0, page = 0;
		boolean lastBlank = false;
		paint.setTextSize(fontPx);
		paint.setTypeface(typeface(face));
		xs = new float[n + 1];
		ws = new float[n + 1];
		if (n > 0)
			paint.getTextWidths(text, 0, n, ws);
		lineH = fontPx * Math.max(1f, lineGap);
		ascent = fontPx * 0.9f;
		float y = 0;
		while (i < n) {
			int s = i, wrap = -1;
			float x = newPara ? indent * fontPx : 0;
			while (i < n) {
				char c = text.charAt(i);
				xs[i] = x;
				if (c == '\n' || c == '\r')
					ws[i] = 0;
				if (c == '\n') {
					i++;
					break;
				}
				if (x + ws[i] > width && i > s) {
					if (wrap > s && c > ' ' && c < 0x2E80)
						i = wrap;
					break;
				}
				x += ws[i];
				if (c == ' ')
					wrap = i + 1;
				i++;
			}
			newPara = text.charAt(i - 1) == '\n';
			boolean blank = text.substring(s, i).isBlank();
			if (blank && (blankLines == 2 || blankLines == 1 && lastBlank)) {
				if (!lines.isEmpty())
					lines.get(lines.size() - 1).end = i;
				continue;
			}
			lastBlank = blank;
			if (y > 0 && y + lineH > height) {
				page++;
				y = 0;
				if (maxPages > 0 && page >= maxPages) {
					i = s;
					break;
				}
			}
			Line l = new Line();
			l.start = lines.isEmpty() ? 0 : s;
			l.end = i;
			l.page = page;
			l.top = y;
			l.base = y + ascent;
			if (firstLine.size() == page)
				firstLine.add(lines.size());
			lines.add(l);
			y += lineH + (newPara ? paraGap * fontPx : 0);
		}
		end = i;
		if (firstLine.isEmpty())
			firstLine.add(0);
	}

	int pages() {
		return firstLine.size();
	}

	List<Line> lines(int page) {
		int a = firstLine.get(page), b = page + 1 < pages() ? firstLine.get(page + 1) : lines.size();
		return lines.subList(a, b);
	}

	int pageStart(int page) {
		return lines.isEmpty() ? end : lines.get(firstLine.get(page)).start;
	}

	int pageEnd(int page) {
		return page + 1 < pages() ? pageStart(page + 1) : end;
	}

	/** Page holding offset pos; offsets past the end give the last page. */
	int pageOf(long pos) {
		int p = pages() - 1;
		while (p > 0 && pageStart(p) > pos)
			p--;
		return p;
	}

	void draw(Canvas canvas, int page, float dx, float dy, int color) {
		paint.setColor(color);
		for (Line l : lines(page)) {
			int e = l.end;
			while (e > l.start && (text.charAt(e - 1) == '\n' || text.charAt(e - 1) == '\r'))
				e--;
			if (e > l.start)
				canvas.drawText(text, l.start, e, dx + xs[l.start], dy + l.base, paint);
		}
	}

	/** One {left, top, right, bottom} per line for the offsets first..last, both included. */
	List<float[]> rects(long first, long last) {
		List<float[]> r = new ArrayList<>();
		for (Line l : lines) {
			int s = (int) Math.max(first, l.start), e = (int) Math.min(last + 1, l.end);
			if (s < e)
				r.add(new float[] { xs[s], l.top, xs[e - 1] + ws[e - 1], l.top + lineH });
		}
		return r;
	}

	/** Offset of the character at (x, y) on the page, or -1. */
	int hit(int page, float x, float y) {
		for (Line l : lines(page))
			if (y >= l.top && y < l.top + lineH)
				for (int i = l.start; i < l.end; i++)
					if (x >= xs[i] && x < xs[i] + ws[i])
						return i;
		return -1;
	}

	/** {start, end} of the word at pos, end exclusive; a CJK character is a word by itself. */
	int[] word(int pos) {
		int s = pos, e = pos + 1;
		if (isWord(text.charAt(pos))) {
			while (s > 0 && isWord(text.charAt(s - 1)))
				s--;
			while (e < text.length() && isWord(text.charAt(e)))
				e++;
		}
		return new int[] { s, e };
	}

	private static boolean isWord(char c) {
		return c < 0x2E80 && Character.isLetterOrDigit(c);
	}

	/** Up to max offsets of key in text[from, to), ignoring case. */
	static List<Integer> find(String text, String key, int from, int to, int max) {
		List<Integer> hits = new ArrayList<>();
		if (key == null || key.isEmpty())
			return hits;
		for (int i = Math.max(0, from); hits.size() < max && i + key.length() <= Math.min(to, text.length()); i++)
			if (text.regionMatches(true, i, key, 0, key.length()))
				hits.add(i);
		return hits;
	}

	static Typeface typeface(String face) {
		String file = face == null ? null : fonts.get(face);
		try {
			if (file != null)
				return Typeface.createFromFile(file);
		} catch (RuntimeException e) {
			// an unreadable font file leaves the default face
		}
		return Typeface.DEFAULT;
	}
}
