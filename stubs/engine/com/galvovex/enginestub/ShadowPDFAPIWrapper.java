// Stand-in for the PDF engine's library entry (pdfkit PDFAPIWrapper natives): opens files with PDFBox.
package com.galvovex.enginestub;

import com.galvovex.pdfkit.PDFAPIWrapper;

import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;

@Implements(PDFAPIWrapper.class)
public class ShadowPDFAPIWrapper {
	@RealObject
	private PDFAPIWrapper real;
	private boolean encrypted;

	@Implementation
	protected boolean Init(String szFontPath, String szCidCompPath, String szChineseFontPath) {
		ReflectionHelpers.setStaticField(PDFAPIWrapper.class, "mInitialized", 1L);
		return true;
	}

	@Implementation
	protected boolean Destroy() {
		return true;
	}

	/** Callers pass (face, font file) and read false as "registered". */
	@Implementation
	protected boolean RegisterFontFaceName(String szDataPath, String szFontFileName) {
		TextLayout.fonts.put(szDataPath, szFontFileName);
		return false;
	}

	@Implementation
	protected boolean nativeOpen(String filepath) {
		return open(filepath, null);
	}

	@Implementation
	protected boolean nativeOpenWithPwd(String filepath, byte[] pwd) {
		return open(filepath, new String(pwd, StandardCharsets.UTF_8));
	}

	private boolean open(String path, String password) {
		nativeClose();
		try {
			long doc = PdfStore.open(path, password);
			encrypted = PdfStore.doc(doc).pd.isEncrypted();
			ReflectionHelpers.setField(real, "mDPKDoc", doc);
			return true;
		} catch (InvalidPasswordException e) {
			encrypted = true;
		} catch (Exception e) {
			encrypted = false;
			e.printStackTrace();
		}
		return false;
	}

	@Implementation
	protected void nativeClose() {
		long doc = ReflectionHelpers.getField(real, "mDPKDoc");
		if (doc != 0)
			PdfStore.close(doc);
		ReflectionHelpers.setField(real, "mDPKDoc", 0L);
	}

	@Implementation
	protected boolean nativeIsEncryptPDF() {
		return encrypted;
	}
}
