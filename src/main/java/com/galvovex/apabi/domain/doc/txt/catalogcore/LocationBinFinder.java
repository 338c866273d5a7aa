/*
 * Finds, within a catalog whose element positions never decrease, the element covering a byte
 * position: the last one whose pos is at or before it. initialize validates and stores the
 * catalog. findElement must only run after initialize returned true, since the stored catalog
 * starts null.
 */
package com.galvovex.apabi.domain.doc.txt.catalogcore;

import com.galvovex.apabi.domain.doc.txt.TxtCatalog;
import com.galvovex.apabi.domain.doc.txt.TxtCatalogElement;

import java.util.List;

public class LocationBinFinder implements LocationFinder {
	
	private TxtCatalog mCatalog;
	
	public LocationBinFinder() {
		mCatalog = null;
	}
	
	public boolean initialize(TxtCatalog catalog) {
		if (!this.checkPreconditionValidity(catalog)) {
			return false;
		}
		mCatalog = catalog;
		return true;
	}

	/**
	 * Positions before the first element give null, exact matches return that element, and
	 * positions past the last return the last. Otherwise the search tests the adjacent pair m, m+1
	 * for pos lying in [pos of m, pos of m+1). For positions 0, 100, 250, 400 and pos 260: m=1
	 * gives 100 and 250, so left becomes 1; m=2 gives 250 and 400, returning the element at 250.
	 */
	public TxtCatalogElement findElement(long pos) {
		List<TxtCatalogElement> elements;
		elements = mCatalog.getElements();
		if (elements == null) {
			return null;
		}
		if (elements.size() <= 0) {
			return null;
		} else if (elements.size() == 1) {
			return (elements.get(0).pos <= pos ? elements.get(0) : null);
		}
		int elemsSize = elements.size();
		int left = 0, right = elemsSize - 1;
		TxtCatalogElement head = elements.get(left);
		TxtCatalogElement tail = elements.get(right);
		TxtCatalogElement mid;
		if (head.pos == pos) {
			return head;
		} else if (head.pos > pos) {
			return null;
		}
		if (tail.pos == pos) {
			return tail;
		} else if (tail.pos < pos) {
			return tail;
		}
		int m;
		long midPos, rightPos;
		while (left <= right) {
			if (left == right) {
				mid = elements.get(left);
				if (mid.pos >= pos) {
					return mid;
				} else {
					return null;
				}
			}
			m = (left + right) / 2;
			mid = elements.get(m);
			midPos = mid.pos;
			if (m == elemsSize - 1) {
				return (midPos >= pos ? mid : null);
			}
			mid = elements.get(m + 1);
			rightPos = mid.pos;
			if (midPos <= pos && rightPos > pos) {
				return elements.get(m);
			}
			if (midPos > pos) {
				right = m;
			} else {
				if (rightPos == pos) {
					return elements.get(m + 1);
				}
				left = m;
			}
		}
		return null;
	}
	
	
	/**
	 * Rejects a null or empty catalog and any element placed before its predecessor; equal
	 * positions are allowed.
	 */
	private boolean checkPreconditionValidity(TxtCatalog catalog) {
		if (catalog == null) {
			return false;
		}
		List<TxtCatalogElement> elems = catalog.getElements();
		if (elems == null || elems.isEmpty()) {
			return false;
		}
		long prevPos = elems.get(0).pos;
		int n = elems.size();
		for (int i = 1; i < n; ++i) {
			if (elems.get(i).pos < prevPos) {
				return false;
			}
			prevPos = elems.get(i).pos;
		}
		return true;
	}
}
