// Stand-in for the native side of txtkit's TXTAPIWrapper: init, documents by handle, font registration.
package com.galvovex.enginestub;

import com.galvovex.txtkit.TXTAPIWrapper;
import com.galvovex.txtkit.TXTDocWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@Implements(TXTAPIWrapper.class)
public class ShadowTXTAPIWrapper {
	@RealObject
	private TXTAPIWrapper real;

	@Implementation
	protected boolean Init(String resourceFileDir, String workPath) {
		ReflectionHelpers.setStaticField(TXTAPIWrapper.class, "mInitialized", 1L);
		return true;
	}

	@Implementation
	protected boolean Create(String docPath) {
		if (docPath == null || !new File(docPath).isFile())
			return false;
		ShadowTXTDocWrapper.Doc doc = new ShadowTXTDocWrapper.Doc();
		doc.path = docPath;
		ReflectionHelpers.setField(real, "mTXTFile", FixedHandles.put(doc));
		return true;
	}

	@Implementation
	protected boolean DestroyDoc(TXTDocWrapper doc) {
		if (doc != null)
			FixedHandles.remove(doc.GetDoc());
		return true;
	}

	@Implementation
	protected int RegisterFontFaceName(String fontFacename, String fontFilename) {
		TextLayout.fonts.put(fontFacename, fontFilename);
		return 1;
	}

	@Implementation
	protected boolean Destroy() {
		return true;
	}
}
