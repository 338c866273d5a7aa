// Stand-in for the PDF engine's outline natives (pdfkit PDFOutlineWrapper): walks the PDFBox outline by item index.
package com.galvovex.enginestub;

import com.galvovex.commondef.CommonGotoDest;
import com.galvovex.pdfkit.PDFOutlineItemInfo;
import com.galvovex.pdfkit.PDFOutlineWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@Implements(PDFOutlineWrapper.class)
public class ShadowPDFOutlineWrapper {
	@RealObject
	private PDFOutlineWrapper real;

	@SuppressWarnings("unchecked")
	private List<PdfStore.Item> items() {
		return FixedHandles.get(ReflectionHelpers.<Long>getField(real, "mOutline"), List.class);
	}

	private PdfStore.Item item(int index) {
		List<PdfStore.Item> items = items();
		return items == null || index < 0 || index >= items.size() ? null : items.get(index);
	}

	/** From item nSearchContinue, fills the root, first child, next sibling or parent; false when there is none. */
	@Implementation
	protected boolean GetNextItemInfo(int nSearchContinue, PDFOutlineItemInfo outlineItemInfo, int nRelation) {
		PdfStore.Item from = item(nSearchContinue);
		if (from == null && nRelation != PDFOutlineWrapper.DPK_TQ_ROOT)
			return false;
		int index = nRelation == PDFOutlineWrapper.DPK_TQ_ROOT ? 0
				: nRelation == PDFOutlineWrapper.DPK_TQ_FIRSTCHILD ? from.firstChild
				: nRelation == PDFOutlineWrapper.DPK_TQ_NEXTSIBLING ? from.nextSibling
				: nRelation == PDFOutlineWrapper.DPK_TQ_PARENT ? from.parent : -1;
		PdfStore.Item it = item(index);
		if (it == null)
			return false;
		outlineItemInfo.index = index;
		outlineItemInfo.NewTitle(it.title.toCharArray());
		outlineItemInfo.isopen = it.open;
		outlineItemInfo.haschild = it.firstChild > 0;
		return true;
	}

	/** Destination page (1-based), 0 when the item has none. */
	@Implementation
	protected int GetOutlineDestNum(int nIndexInOutline) {
		PdfStore.Item it = item(nIndexInOutline);
		return it == null ? 0 : it.destPage;
	}

	@Implementation
	protected boolean GetOutlineItemInfo(int nIndexInOutline, int nIndexInAction, CommonGotoDest pGotoDest) {
		PdfStore.Item it = item(nIndexInOutline);
		if (it == null || it.destPage <= 0)
			return false;
		pGotoDest.index = it.destPage;
		return true;
	}

	/** Items shown with the outline's open state: the top level plus the children of open items. */
	@Implementation
	protected int GetOutlineOpenCount() {
		return items() == null ? 0 : visible(0);
	}

	private int visible(int index) {
		int n = 0;
		for (int c = item(index).firstChild; c > 0; c = item(c).nextSibling)
			n += 1 + (item(c).open ? visible(c) : 0);
		return n;
	}
}
