// Stand-in for the CEBX engine's page natives (cebxkit CEBXPageWrapper): text codes, selection and graphic refs, one text ref per line.
package com.galvovex.enginestub;

import com.galvovex.cebxkit.CEBXGraphicRefWrapper;
import com.galvovex.cebxkit.CEBXPageWrapper;
import com.galvovex.cebxkit.CxGRefElemPos;
import com.galvovex.cebxkit.CxTextCodeInfo;
import com.galvovex.commondef.CommonRect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

@Implements(CEBXPageWrapper.class)
public class ShadowCEBXPageWrapper {
	@RealObject
	private CEBXPageWrapper real;
	private int cursor = -1;

	private CebxBook.Page page() {
		return FixedHandles.get(ReflectionHelpers.<Long>getField(real, "mXEKPage"), CebxBook.Page.class);
	}

	@Implementation
	protected boolean XEKGetPageTextCodeContentStream() {
		CebxBook.Page p = page();
		if (p == null)
			return false;
		for (CebxBook.Line l : p.lines) {
			CxTextCodeInfo info = new CxTextCodeInfo();
			l.fill(info);
			ReflectionHelpers.callInstanceMethod(real, "AddTextCodeInfo", ClassParameter.from(CxTextCodeInfo.class, info));
		}
		return true;
	}

	/** The text from the char nearest the start point to the one nearest the end point, one rect per line. */
	@Implementation
	protected String XEKGetTextContentEx(double startx, double starty, double endx, double endy, int selectiontype,
			boolean isreal, boolean isattach) {
		CebxBook.Page p = page();
		int[] s = p == null ? null : CebxBook.nearest(p, startx, starty), e = p == null ? null : CebxBook.nearest(p, endx, endy);
		if (s == null)
			return null;
		if (e[0] < s[0] || (e[0] == s[0] && e[1] < s[1])) {
			int[] t = s;
			s = e;
			e = t;
		}
		StringBuilder text = new StringBuilder();
		for (int i = s[0]; i <= e[0]; i++) {
			CebxBook.Line l = p.lines.get(i);
			int from = i == s[0] ? s[1] : 0, to = i == e[0] ? e[1] + 1 : l.text.length();
			if (i > s[0])
				text.append('\n');
			text.append(l.text, from, to);
			ReflectionHelpers.callInstanceMethod(real, "AddTextContentRect", ClassParameter.from(CommonRect.class, l.box(from, to)));
		}
		return text.toString();
	}

	@Implementation
	protected boolean CheckPointOnText(double x, double y) {
		CebxBook.Page p = page();
		if (p != null)
			for (CebxBook.Line l : p.lines)
				if (x >= l.x[0] && x <= l.x[l.x.length - 1] && y >= l.top && y <= l.bottom)
					return true;
		return false;
	}

	@Implementation
	protected boolean GetSelectionEndpoint(double startx, double starty, double endx, double endy,
			CxGRefElemPos start_pos, CxGRefElemPos end_pos, boolean isreal) {
		CebxBook.Page p = page();
		int[] s = p == null ? null : CebxBook.nearest(p, startx, starty), e = p == null ? null : CebxBook.nearest(p, endx, endy);
		if (s == null)
			return false;
		start_pos.grefID = p.lines.get(s[0]).id;
		start_pos.tcIndex = 0;
		start_pos.charIndex = s[1];
		end_pos.grefID = p.lines.get(e[0]).id;
		end_pos.tcIndex = 0;
		end_pos.charIndex = e[1];
		return true;
	}

	@Implementation
	protected void Restart() {
		cursor = -1;
	}

	@Implementation
	protected boolean MoveNext() {
		CebxBook.Page p = page();
		return p != null && ++cursor < p.lines.size();
	}

	@Implementation
	protected long XEKCurrent() {
		CebxBook.Page p = page();
		return p == null || cursor < 0 || cursor >= p.lines.size() ? 0 : p.lines.get(cursor).id;
	}

	@Implementation
	protected void End() {
		cursor = -1;
	}

	@Implementation
	protected long XEKGetGraphicREFByID(long graphicid) {
		CebxBook.Page p = page();
		CebxBook.Line l = FixedHandles.get(graphicid, CebxBook.Line.class);
		return p != null && p.lines.contains(l) ? graphicid : 0;
	}

	/** Only text refs exist here, so other types enumerate nothing. */
	@Implementation
	protected long nativeGetPageGraphicRefEnumerator(int type) {
		CebxBook.Page p = page();
		if (p == null)
			return 0;
		List<Long> refs = new ArrayList<>();
		if (type == CEBXGraphicRefWrapper.XEK_UNIT_TYPE.XEK_UNIT_TYPE_TEXT.ordinal())
			for (CebxBook.Line l : p.lines)
				refs.add(l.id);
		return FixedHandles.put(new ShadowCEBXGraphicRefEnumeratorWrapper.Refs(refs));
	}
}
