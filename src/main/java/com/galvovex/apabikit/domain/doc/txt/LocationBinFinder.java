/*
 * Maps a position in a text document to the catalog entry whose range contains it, by binary
 * search over the document's position-sorted catalog. `initialize` must succeed before
 * `findElement` is called, because `findElement` dereferences the stored doc info.
 */
package com.galvovex.apabikit.domain.doc.txt;

import com.galvovex.txtkit.TPKCatalog;
import com.galvovex.txtkit.TPKDocInfo;

import java.util.List;

public class LocationBinFinder implements LocationFinder {

	private TPKDocInfo mDocInfo = null;

	public LocationBinFinder() {

	}

	public boolean initialize(TPKDocInfo docInfo) {
		if (!checkPreconditionValidity(docInfo)) {
			return false;
		}

		mDocInfo = docInfo;

		return true;
	}

	/**
	 * Returns the last element whose `pos` is at or below the given position, or null if the
	 * position lies before the first element. For example, with positions 0, 100, 250 and 400 and
	 * a query of 300, the search visits mid 1 and then mid 2, and returns the element at 250.
	 */
	public TPKCatalog findElement(long pos) {
		List<TPKCatalog> elements = mDocInfo.getElements();
		if (elements == null) {
			return null;
		}

		if (elements.size() <= 0) {
			return null;
		}

		if (elements.size() == 1) {
			return elements.get(0).pos <= pos ? elements.get(0) : null;
		}

		// 采用二分查找算法进行定位
		TPKCatalog targetElem = null;
		int elemsSize = elements.size();
		int left = 0, right = elemsSize - 1;
		TPKCatalog head = elements.get(left), tail = elements.get(right);
		if (head.pos == pos) {
			return head;
		}

		if (head.pos > pos) {
			return null;
		}

		if (tail.pos == pos) {
			return tail;
		}

		// Positions past the last entry belong to the final chapter.
		if (tail.pos < pos) {
			return tail;
		}

		// While looping, `elements[left].pos` stays at or below `pos` and `elements[right].pos`
		// stays above it. This lets the pair narrow until two adjacent entries bracket the
		// position.
		while (left <= right) {
			if (left == right) {
				TPKCatalog curElem = elements.get(left);
				if (curElem.pos >= pos) {
					return curElem;
				} else {
					return null;
				}
			}

			int mid = (left + right) / 2;
			TPKCatalog curElem = elements.get(mid);
			long curPos = curElem.pos;
			if (mid == elemsSize - 1) {
				return curPos >= pos ? curElem : null;
			}

			TPKCatalog nextElem = elements.get(mid + 1);
			long nextPos = nextElem.pos;
			if (curPos <= pos && nextPos > pos) {
				targetElem = curElem;
				break;
			} else if (curPos > pos) {
				right = mid;
			} else if (nextPos == pos) {
				return nextElem;
			} else {
				left = mid;
			}
		}

		return targetElem;
	}

	/**
	 * Rejects null doc info, an empty catalog, or positions that decrease. Equal neighbouring
	 * positions pass, because only a strict drop fails.
	 */
	private boolean checkPreconditionValidity(TPKDocInfo docInfo) {
		if (docInfo == null) {
			return false;
		}

		List<TPKCatalog> elems = docInfo.getElements();
		if (elems == null || elems.isEmpty()) {
			return false;
		}

		long prevPos = elems.get(0).pos;
		for (int i = 1, n = elems.size(); i < n; ++i) {
			if (elems.get(i).pos < prevPos) {
				return false;
			} else {
				prevPos = elems.get(i).pos;
			}
		}

		return true;
	}
}
