// Stand-in for the CEBX engine's outline element natives (cebxkit CEBXOutlineElemWrapper): one '#' heading of the stand-in file.
package com.galvovex.enginestub;

import com.galvovex.cebxkit.CEBXOutlineElemWrapper;
import com.galvovex.commondef.CommonGotoDest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(CEBXOutlineElemWrapper.class)
public class ShadowCEBXOutlineElemWrapper {
	@RealObject
	private CEBXOutlineElemWrapper real;

	private CebxBook.Head head() {
		return FixedHandles.get(real.GetXEKHandle(), CebxBook.Head.class);
	}

	@Implementation
	protected int GetChildCount() {
		CebxBook.Head h = head();
		return h == null ? 0 : h.kids.size();
	}

	@Implementation
	protected long GetXEKChildByIndex(int index) {
		CebxBook.Head h = head();
		return h == null || index < 0 || index >= h.kids.size() ? 0 : h.kids.get(index).handle;
	}

	/** index = the heading's page (1-based). */
	@Implementation
	protected boolean GetGotoDest(CommonGotoDest gotodest) {
		CebxBook.Head h = head();
		if (h == null)
			return false;
		gotodest.index = h.page;
		return true;
	}

	@Implementation
	protected String GetTitle() {
		CebxBook.Head h = head();
		return h == null ? null : h.title;
	}
}
