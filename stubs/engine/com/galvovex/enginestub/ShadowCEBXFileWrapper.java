// Stand-in for the CEBX engine's file natives (cebxkit CEBXFileWrapper); the real format is not public, so it reads a plain stand-in file:
//   a UTF-8 text file whose first line is "CEBX", then "key: value" header lines (title, author, publisher,
//   security: none|password|drm, password: the book's password, fonts: a comma list of the faces its text is set in)
//   up to the first blank line, then the body. A form feed starts a new page;
//   a line starting with '#' is a heading and an outline entry for its page ('##' nests under the last '#').
//   Pages are A5 in 0.1 mm units, text in lines that wrap at the margins and flow on to a new page when full.
// Fixed layout only: a book with a fonts: line has a structure doc that holds that list and no flow content, others
// none (0). A DRM document never opens.
package com.galvovex.enginestub;

import com.galvovex.cebxkit.CEBXFileWrapper;
import com.galvovex.cebxkit.internal.CEBXCBFileOP;
import com.galvovex.commondef.CommonDocInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

@Implements(CEBXFileWrapper.class)
public class ShadowCEBXFileWrapper {
	@RealObject
	private CEBXFileWrapper real;

	private CebxBook book() {
		return FixedHandles.get(ReflectionHelpers.<Long>getField(real, "mXEKFile"), CebxBook.class);
	}

	@Implementation
	protected boolean Init(String binpath, String fontfilepath, String tempdirpath) {
		ReflectionHelpers.setStaticField(CEBXFileWrapper.class, "mInitialized", 1L);
		return true;
	}

	@Implementation
	protected boolean Destroy() {
		return true;
	}

	/** Callers read false as "registered". */
	@Implementation
	protected boolean RegisterFontFaceName(String fontfacename, String fontfilepath) {
		TextLayout.fonts.put(fontfacename, fontfilepath);
		return false;
	}

	@Implementation
	protected boolean Open(String filename, int secutype) {
		try {
			return open(Files.readAllBytes(new File(filename).toPath()));
		} catch (Exception e) {
			return false;
		}
	}

	@Implementation
	protected boolean OpenOP(CEBXCBFileOP fileop, int secutype) {
		if (fileop == null || !fileop.open(true))
			return false;
		try {
			byte[] data = new byte[(int) fileop.getFileLength()];
			fileop.seek(0, 0);
			return fileop.read(data, data.length) == data.length && open(data);
		} finally {
			fileop.close();
		}
	}

	private boolean open(byte[] data) {
		Close();
		CebxBook b = CebxBook.parse(data);
		if (b == null)
			return false;
		ReflectionHelpers.setField(real, "mXEKFile", FixedHandles.put(b));
		return true;
	}

	@Implementation
	protected void Close() {
		FixedHandles.remove(ReflectionHelpers.<Long>getField(real, "mXEKFile"));
		ReflectionHelpers.setField(real, "mXEKFile", 0L);
	}

	@Implementation
	protected int GetDocumentCount() {
		return book() == null ? 0 : 1;
	}

	/** 0 none, 1 password, 2 DRM, as the file says. */
	@Implementation
	protected int GetDocSecurityType(int docindex) {
		CebxBook b = book();
		return b == null ? 0 : b.security;
	}

	@Implementation
	protected void GetDocInfo(int docindex, CommonDocInfo docinfo) {
		CebxBook b = book();
		if (b == null)
			return;
		if (b.title != null) docinfo.Newtitle(b.title.toCharArray());
		if (b.author != null) docinfo.Newauthor(b.author.toCharArray());
		if (b.publisher != null) docinfo.Newpublisher(b.publisher.toCharArray());
	}

	@Implementation
	protected int GetCustomInfoCount(int docindex) {
		return 0;
	}

	/** 0 = opened; protected documents are refused (1). */
	@Implementation
	protected long OpenXEKDoc(int nIndex) {
		CebxBook b = book();
		return b != null && b.security == 0 ? openDoc(b, nIndex) : 1;
	}

	/** A password document opens with its own password only; a DRM one never. */
	@Implementation
	protected long OpenXEKDoc(int nIndex, String strPass) {
		CebxBook b = book();
		return b != null && (b.security == 0 || b.security == 1 && b.password != null && b.password.equals(strPass)) ? openDoc(b, nIndex) : 1;
	}

	/** The document, and the structure doc of a book that lists its fonts, share the book's handle. */
	private long openDoc(CebxBook b, int nIndex) {
		if (nIndex != 0)
			return 1;
		long doc = FixedHandles.put(b);
		ReflectionHelpers.setField(real, "mXEKDoc", doc);
		ReflectionHelpers.setField(real, "mXEKStructureDoc", b.fonts.isEmpty() ? 0L : doc);
		return 0;
	}

	@Implementation
	protected void CloseXEKDoc(long lXEKDoc) {
		if (FixedHandles.get(lXEKDoc, CebxBook.class) != null)
			FixedHandles.remove(lXEKDoc);
	}
}
