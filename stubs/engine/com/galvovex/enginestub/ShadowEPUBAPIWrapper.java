// Stand-in for the native side of epubkit's EPUBAPIWrapper: init, opening a book from its zip, closing, font registration.
package com.galvovex.enginestub;

import com.galvovex.epubkit.EPUBAPIWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(EPUBAPIWrapper.class)
public class ShadowEPUBAPIWrapper {
	@RealObject
	private EPUBAPIWrapper real;

	@Implementation
	protected boolean nativeInit(String resDir, String workingDir, String drmWorkingDir) {
		ReflectionHelpers.setStaticField(EPUBAPIWrapper.class, "mInitialized", 1L);
		return true;
	}

	/** Sets mERKDoc and encryptType; a book with encrypted chapters (DRM) gets a handle that callers close, its chapters never open. */
	@Implementation
	protected boolean nativeOpen(String docDir) {
		ReflectionHelpers.setField(real, "mERKDoc", 0L);
		try {
			EpubBook book = new EpubBook(docDir);
			ReflectionHelpers.setField(real, "encryptType", book.drm ? EPUBAPIWrapper.EPUB_ENCRYPTMETHOD_DRM
					: EPUBAPIWrapper.EPUB_ENCRYPTMETHOD_NONE);
			ReflectionHelpers.setField(real, "mERKDoc", FixedHandles.put(book));
			return !book.drm;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Implementation
	protected int nativeOpenDoc(String docDir, int nEncryptMethod, byte[] password) {
		boolean ok = nativeOpen(docDir);
		if (!ok)
			ReflectionHelpers.setField(real, "mERKDoc", 0L);
		return ok ? 0 : 1;
	}

	@Implementation
	protected void nativeClose() {
		FixedHandles.remove(real.GetEPUBFile());
	}

	@Implementation
	protected boolean nativeDestroy() {
		return true;
	}

	/** false means registered, as the callers read it. */
	@Implementation
	protected boolean nativeRegisterFontFaceName(String fontFaceName, String fontFilePath) {
		TextLayout.fonts.put(fontFaceName, fontFilePath);
		return false;
	}
}
