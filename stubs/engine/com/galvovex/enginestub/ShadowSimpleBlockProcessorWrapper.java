// Stand-in for the native side of mercury's SimpleBlockProcessorWrapper: lays a block of text out in one page of its bounding box (px).
package com.galvovex.enginestub;

import com.galvovex.mercury.MpBox;
import com.galvovex.mercury.SimpleBlockProcessorWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(SimpleBlockProcessorWrapper.class)
public class ShadowSimpleBlockProcessorWrapper {
	/** Settings of one processor; laid-out blocks go to Result handles. */
	static final class Block {
		float x0, y0, x1 = 320, y1 = 480;
		double fontSize = 16, lineGap = 1, paraSpacing, indent;
		int align, blankLines;
		String face;
		/** Earlier layouts stay walkable for a while: callers keep an enumerator across later layouts. */
		final java.util.ArrayDeque<Long> results = new java.util.ArrayDeque<>();
	}

	/** One layout and the enumerator's cursors over it. */
	static final class Result {
		TextLayout layout;
		float x0, y0;
		int charAt = -1, lineAt = -1;
	}

	@RealObject
	private SimpleBlockProcessorWrapper real;

	private Block block() {
		Block b = FixedHandles.get((Long) ReflectionHelpers.getField(real, "mMercSimpleBlockProcessor"), Block.class);
		return b != null ? b : new Block();
	}

	@Implementation
	protected boolean Create(MpBox initBound, int xResolution, int yResolution) {
		SetBoundingBox(initBound);
		return true;
	}

	@Implementation
	protected void SetBoundingBox(MpBox box) {
		Block b = block();
		b.x0 = box.X0;
		b.y0 = box.Y0;
		b.x1 = box.X1;
		b.y1 = box.Y1;
	}

	@Implementation
	protected void SetFontSize(double fFontSize) {
		block().fontSize = fFontSize;
	}

	@Implementation
	protected void SetParaSpacing(double fParaSpacing) {
		block().paraSpacing = fParaSpacing;
	}

	@Implementation
	protected void SetLineGap(double fLineGap) {
		block().lineGap = fLineGap;
	}

	@Implementation
	protected void SetFirstLineIndent(double fFirstLineOffset) {
		block().indent = fFirstLineOffset;
	}

	/** MP_ALIGN_RIGHT (1) and MP_ALIGN_CENTER (2) move the lines; MP_ALIGN_JUSTIFY (3) spreads wrapped lines to the right edge. */
	@Implementation
	protected void SetAlignType(int nAlignType) {
		block().align = nAlignType;
	}

	@Implementation
	protected void SetBlankLineStrategy(int nBlankLineStrategy) {
		block().blankLines = nBlankLineStrategy;
	}

	@Implementation
	protected boolean LoadFont(int charSet, String fontName, double fontSize) {
		Block b = block();
		b.face = fontName;
		if (fontSize > 0)
			b.fontSize = fontSize;
		return true;
	}

	@Implementation
	protected boolean LoadFontFile(int charSet, String fileName, double fontSize) {
		TextLayout.fonts.put(fileName, fileName);
		return LoadFont(charSet, fileName, fontSize);
	}

	@Implementation
	protected int ProcessText(String processText, boolean newParagraph) {
		return ProcessTextEx(processText, newParagraph, false);
	}

	/** MP_LAYOUT_SUCCEED (1) when the whole text fit, MP_LAYOUT_FOLLOWAFTER (2) when some is left. */
	@Implementation
	protected int ProcessTextEx(String processText, boolean newParagraph, boolean preciseWordSpacing) {
		Block b = block();
		Result r = new Result();
		String text = processText == null ? "" : processText;
		r.layout = new TextLayout(text, b.face, (float) b.fontSize, b.x1 - b.x0, b.y1 - b.y0, (float) b.lineGap,
				(float) b.paraSpacing, (float) b.indent, newParagraph, 1, b.blankLines);
		r.x0 = b.x0;
		r.y0 = b.y0;
		for (TextLayout.Line l : b.align >= 1 && b.align <= 3 ? r.layout.lines : new java.util.ArrayList<TextLayout.Line>()) {
			int e = l.end;
			while (e > l.start && (text.charAt(e - 1) == '\n' || text.charAt(e - 1) == '\r' || b.align == 3 && text.charAt(e - 1) == ' '))
				e--;
			if (b.align == 3 && (l.end >= text.length() || text.charAt(l.end - 1) == '\n'))
				continue; // a paragraph's last line stays at the left
			float shift = e > l.start ? b.x1 - b.x0 - r.layout.xs[e - 1] - r.layout.ws[e - 1] : 0;
			for (int i = l.start; i < l.end; i++)
				r.layout.xs[i] += b.align == 3 ? shift * Math.min(i - l.start, e - l.start - 1) / Math.max(1, e - l.start - 1)
						: b.align == 2 ? shift / 2 : shift;
		}
		long h = FixedHandles.put(r);
		b.results.add(h);
		if (b.results.size() > 16)
			FixedHandles.remove(b.results.poll());
		ReflectionHelpers.setField(real, "mMercSimpleBlockLayoutEnumerator", h);
		return r.layout.end >= text.length() ? 1 : 2;
	}

	@Implementation
	protected boolean Destroy() {
		for (Long h : block().results)
			FixedHandles.remove(h);
		FixedHandles.remove((Long) ReflectionHelpers.getField(real, "mMercSimpleBlockLayoutEnumerator"));
		FixedHandles.remove((Long) ReflectionHelpers.getField(real, "mMercSimpleBlockProcessor"));
		return true;
	}
}
