// Stand-in for the CEBX engine's structure document natives (cebxkit CEBXStructureDocWrapper): the stand-in
// file has no flow content, so the structure doc is empty and holds only the book's font list.
package com.galvovex.enginestub;

import com.galvovex.cebxkit.CEBXStructureDocWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(CEBXStructureDocWrapper.class)
public class ShadowCEBXStructureDocWrapper {
	@RealObject
	private CEBXStructureDocWrapper real;

	private CebxBook book() {
		return FixedHandles.get(ReflectionHelpers.<Long>getField(real, "mhandle"), CebxBook.class);
	}

	@Implementation
	protected boolean IsEmpty() {
		return true;
	}

	/** The faces of the fonts: line, through AddFontList. */
	@Implementation
	protected boolean nativeGetFontList() {
		CebxBook b = book();
		if (b == null)
			return false;
		for (String f : b.fonts)
			ReflectionHelpers.callInstanceMethod(real, "AddFontList", ClassParameter.from(String.class, f));
		return true;
	}
}
