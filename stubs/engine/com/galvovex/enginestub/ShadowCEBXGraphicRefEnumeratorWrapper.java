// Stand-in for the CEBX engine's graphic-ref enumerator natives (cebxkit CEBXGraphicRefEnumeratorWrapper).
package com.galvovex.enginestub;

import com.galvovex.cebxkit.CEBXGraphicRefEnumeratorWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@Implements(CEBXGraphicRefEnumeratorWrapper.class)
public class ShadowCEBXGraphicRefEnumeratorWrapper {
	static final class Refs {
		final List<Long> ids;
		int cursor = -1;

		Refs(List<Long> ids) {
			this.ids = ids;
		}
	}

	@RealObject
	private CEBXGraphicRefEnumeratorWrapper real;

	private Refs refs() {
		return FixedHandles.get(ReflectionHelpers.<Long>getField(real, "xekGraphicRefEnumerator"), Refs.class);
	}

	@Implementation
	protected boolean nativeMoveNext() {
		Refs r = refs();
		return r != null && ++r.cursor < r.ids.size();
	}

	@Implementation
	protected long nativeCurrent() {
		Refs r = refs();
		return r == null || r.cursor < 0 || r.cursor >= r.ids.size() ? 0 : r.ids.get(r.cursor);
	}
}
