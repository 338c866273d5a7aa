// Stand-in for the PDF engine's document natives (pdfkit PDFDocWrapper), handing on to PDFBox.
package com.galvovex.enginestub;

import android.graphics.Bitmap;

import com.galvovex.commondef.CommonBitmapInfoDev;
import com.galvovex.commondef.CommonDocInfo;
import com.galvovex.commondef.CommonRect;
import com.galvovex.pdfkit.PDFDocWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@Implements(PDFDocWrapper.class)
public class ShadowPDFDocWrapper {
	@RealObject
	private PDFDocWrapper real;

	private PdfStore.Doc doc() {
		return PdfStore.doc(ReflectionHelpers.<Long>getField(real, "mDPKDoc"));
	}

	/** Sets the face that draws the text of fonts the file does not embed, for GB (134) or ANSI text; false when none is registered. */
	@Implementation
	protected boolean nativeSetDefaultFontFaceName(String szFontFaceName, int nCharset) {
		PdfStore.Doc d = doc();
		if (d == null)
			return false;
		if (nCharset == 134)
			d.gbFace = szFontFaceName;
		else
			d.ansiFace = szFontFaceName;
		return AwtPixels.font(szFontFaceName, 1) != null;
	}

	@Implementation
	protected int nativeGetPageCount() {
		PdfStore.Doc d = doc();
		return d == null ? 0 : d.pd.getNumberOfPages();
	}

	/** Callers pass (page, dpi, clip, xscale, yscale, rotation, smoothing). */
	@Implementation
	protected boolean nativeRenderPage(CommonBitmapInfoDev pBimapInfo, int[] pBuffer, int iPageNum, int iXDPI,
			CommonRect pClipRect, double dScale, double dPageCtmX, double dPageCtmY, long lRenderFlag) {
		return AwtPixels.onPixels(pBuffer, pBimapInfo.biWidth, pBimapInfo.biHeight,
				PdfStore.painter(doc(), iPageNum, iXDPI, pClipRect, dScale, dPageCtmX));
	}

	@Implementation
	protected boolean nativeRenderPageOnBitmap(Bitmap bitmap, int iPageNum, int iXDPI, CommonRect pClipRect,
			double dScale, double dPageCtmX, double dPageCtmY, long lRenderFlag) {
		return AwtPixels.onBitmap(bitmap, PdfStore.painter(doc(), iPageNum, iXDPI, pClipRect, dScale, dPageCtmX));
	}

	@Implementation
	protected long nativeGetPage(int nNumber) {
		return PdfStore.getPage(doc(), nNumber);
	}

	@Implementation
	protected void nativeReleasePage(long afxPage, boolean bForViewer) {
		if (PdfStore.page(afxPage) != null)
			FixedHandles.remove(afxPage);
	}

	/** 0 when the document has no outline. */
	@Implementation
	protected long nativeGetOutline() {
		PdfStore.Doc d = doc();
		try {
			List<PdfStore.Item> items = d == null ? null : PdfStore.outline(d);
			return items == null ? 0 : FixedHandles.put(items);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	@Implementation
	protected void nativeGetDocInfo(CommonDocInfo docInfo) {
		PdfStore.Doc d = doc();
		if (d != null)
			PdfStore.docInfo(d, docInfo);
	}
}
