// Stand-in for the CEBX engine's outline natives (cebxkit CEBXOutlineWrapper): the '#' headings of the stand-in file.
package com.galvovex.enginestub;

import com.galvovex.cebxkit.CEBXOutlineWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(CEBXOutlineWrapper.class)
public class ShadowCEBXOutlineWrapper {
	@RealObject
	private CEBXOutlineWrapper real;

	private CebxBook.Head head() {
		return FixedHandles.get(ReflectionHelpers.<Long>getField(real, "mXEKOutline"), CebxBook.Head.class);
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
}
