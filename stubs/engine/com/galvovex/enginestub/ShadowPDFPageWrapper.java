// Stand-in for the PDF engine's page natives (pdfkit PDFPageWrapper): boxes, user unit and text search through PDFBox.
package com.galvovex.enginestub;

import com.galvovex.commondef.CommonRect;
import com.galvovex.commondef.CommonSearchOption;
import com.galvovex.commondef.CommonSearchResult;
import com.galvovex.pdfkit.PDFPageWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@Implements(PDFPageWrapper.class)
public class ShadowPDFPageWrapper {
	@RealObject
	private PDFPageWrapper real;

	private PdfStore.Page page() {
		return PdfStore.page(ReflectionHelpers.<Long>getField(real, "mPDFPage"));
	}

	/** Size of one user-space unit in points. */
	@Implementation
	protected float GetPageUserUnit() {
		PdfStore.Page p = page();
		return p == null ? 1.0f : p.doc.pd.getPage(p.index).getUserUnit();
	}

	@Implementation
	protected boolean GetPageBox(int nBoxType, CommonRect pPDFRect) {
		PdfStore.Page p = page();
		return p != null && pPDFRect != null && PdfStore.pageBox(p, nBoxType, pPDFRect);
	}

	/** 1 found (results through AddSearchResult), 2 no match, 0 error. */
	@Implementation
	protected int DPKFindTextInPage(CommonSearchOption pSearchOption) {
		PdfStore.Page p = page();
		if (p == null || pSearchOption == null)
			return PDFPageWrapper.DPK_FIND_ERROR;
		try {
			List<CommonSearchResult> found = PdfStore.find(p, pSearchOption.pattern);
			for (CommonSearchResult r : found)
				real.AddSearchResult(r);
			return found.isEmpty() ? PDFPageWrapper.DPK_FIND_NOMATCHWORD : PDFPageWrapper.DPK_FIND_SUCCESS;
		} catch (Exception e) {
			e.printStackTrace();
			return PDFPageWrapper.DPK_FIND_ERROR;
		}
	}
}
