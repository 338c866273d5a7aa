// Stand-in for the native side of mercury's SimpleBlockLayoutEnumeratorWrapper: walks the characters and lines of the last block layout.
package com.galvovex.enginestub;

import com.galvovex.mercury.MpCharInfo;
import com.galvovex.mercury.MpLineInfo;
import com.galvovex.mercury.SimpleBlockLayoutEnumeratorWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(SimpleBlockLayoutEnumeratorWrapper.class)
public class ShadowSimpleBlockLayoutEnumeratorWrapper {
	@RealObject
	private SimpleBlockLayoutEnumeratorWrapper real;

	private ShadowSimpleBlockProcessorWrapper.Result result() {
		long h = ReflectionHelpers.getField(real, "mMercSimpleBlockLayoutEnumerator");
		return FixedHandles.get(h, ShadowSimpleBlockProcessorWrapper.Result.class);
	}

	@Implementation
	protected void BeginEnum() {
		ShadowSimpleBlockProcessorWrapper.Result r = result();
		if (r != null)
			r.charAt = r.lineAt = -1;
	}

	@Implementation
	protected boolean MoveToNextChar() {
		ShadowSimpleBlockProcessorWrapper.Result r = result();
		return r != null && ++r.charAt < r.layout.end;
	}

	@Implementation
	protected boolean MoveToNextLine() {
		ShadowSimpleBlockProcessorWrapper.Result r = result();
		return r != null && ++r.lineAt < r.layout.lines.size();
	}

	@Implementation
	protected long GetCharCount() {
		ShadowSimpleBlockProcessorWrapper.Result r = result();
		return r == null ? 0 : r.layout.end;
	}

	/** x is the character's left edge and y its baseline, in the bounding box's coordinates. */
	@Implementation
	protected void GetCurrentChar(MpCharInfo info) {
		ShadowSimpleBlockProcessorWrapper.Result r = result();
		if (r == null || r.charAt < 0 || r.charAt >= r.layout.end)
			return;
		TextLayout l = r.layout;
		char c = l.text.charAt(r.charAt);
		info.ch = c;
		info.bVisible = c != '\n' && c != '\r';
		info.charSet = c < 0x80 ? MpCharInfo.MP_CHARSET_ANSI : MpCharInfo.MP_CHARSET_PRC;
		info.x = r.x0 + l.xs[r.charAt];
		for (TextLayout.Line line : l.lines)
			if (r.charAt < line.end) {
				info.y = r.y0 + line.base;
				break;
			}
	}

	@Implementation
	protected void GetCurrentLine(MpLineInfo info) {
		ShadowSimpleBlockProcessorWrapper.Result r = result();
		if (r == null || r.lineAt < 0 || r.lineAt >= r.layout.lines.size())
			return;
		TextLayout.Line line = r.layout.lines.get(r.lineAt);
		info.nStartPos = line.start;
		info.nCharCount = line.end - line.start;
		info.dXStart = r.x0 + r.layout.xs[line.start];
		info.dYStart = r.y0 + line.base;
		info.dMaxAscent = r.layout.ascent;
		info.dMaxDescent = -(r.layout.lineH - r.layout.ascent);
	}
}
