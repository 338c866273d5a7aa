// Stand-in for the CEBX engine's graphic-ref natives (cebxkit CEBXGraphicRefWrapper): each ref is one text line of the stand-in file.
package com.galvovex.enginestub;

import com.galvovex.cebxkit.CEBXGraphicRefWrapper;
import com.galvovex.cebxkit.CxTextCodeInfo;
import com.galvovex.commondef.CommonRect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(CEBXGraphicRefWrapper.class)
public class ShadowCEBXGraphicRefWrapper {
	@RealObject
	private CEBXGraphicRefWrapper real;

	private CebxBook.Line line() {
		return FixedHandles.get(real.GetXEKGraphicRef(), CebxBook.Line.class);
	}

	@Implementation
	protected void GetBoundary(CommonRect rect) {
		CebxBook.Line l = line();
		if (l != null)
			rect.SetRectValue(l.x[0], l.top, l.x[l.x.length - 1], l.bottom);
	}

	@Implementation
	protected int GetUnitType() {
		return line() == null ? 0 : CEBXGraphicRefWrapper.XEK_UNIT_TYPE.XEK_UNIT_TYPE_TEXT.ordinal();
	}

	@Implementation
	protected int GetTextCodeCount() {
		return line() == null ? 0 : 1;
	}

	@Implementation
	protected boolean GetTextCode(int index, CxTextCodeInfo textcodeinfo) {
		CebxBook.Line l = line();
		if (l == null || index != 0)
			return false;
		l.fill(textcodeinfo);
		return true;
	}
}
