/*
 * Picks the flow elements that form the word at a hit index within one reflowed line. TextBroker's
 * getCharType classifies each element's text. A hit on a type-2 character, or on a run of length
 * one, selects just that element. Otherwise doFindWord scans outward until it meets a non-text
 * element or a change of character type, and findWord trims those boundary elements off. The
 * result is written to dest as a half-open range; false means the input was invalid or the hit
 * element is not text.
 */
package com.galvovex.apabi.reader.view.cebx.readingdata;

import com.galvovex.apabi.reader.common.TextBroker;
import com.galvovex.apabi.reader.view.readingdatacmndef.Range;
import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.cebxkit.CxFlowElemInfo;

import java.util.ArrayList;

public class WordGetterForReflow extends TextBroker {

	/* for Reflow */
	public boolean findWord(Range dest, ArrayList<CxFlowElemInfo> elemsOfHitLine, final int hitElemIndex) {
		if (elemsOfHitLine == null || hitElemIndex < 0 || hitElemIndex >= elemsOfHitLine.size()) {
			return false;
		}

		final CxFlowElemInfo hitElem = elemsOfHitLine.get(hitElemIndex);

		if (!hitElem.isTypeOfText()) {
			return false;
		}

		// Type-2 characters are always selected on their own, whatever their neighbors are.
		if (getCharType(hitElem.getText()) == 2) {
			dest.from = hitElemIndex;
			dest.to = hitElemIndex + 1;
			return true;
		}

		final AssistInfo assistInfo = new AssistInfo();
		// The range doFindWord returns includes the divider elements it stopped at.
		Range wordRange = doFindWord(elemsOfHitLine, hitElemIndex, assistInfo);
		if (wordRange.isEmptyRange()) {
			ReaderLog.e("WordGetterForReflow", "logic error");
			return false;
		}

		if (wordRange.haveLengthOfOne()) {
			dest.from = hitElemIndex;
			dest.to = hitElemIndex + 1;
			return true;
		}

		// Example: with types [A,A,B,B,B,A] and a hit at index 3, doFindWord returns [1,6) with
		// both flags set, and trimming gives [2,5).
		if (assistInfo.foregoingDividerFound)
			wordRange.from++;
		if (assistInfo.postDividerFound)
			wordRange.to--;

		// If trimming leaves nothing, only the hit element is selected as a fallback.
		if (wordRange.isEmptyRange()) {
			ReaderLog.e("WordGetterForReflow", "logic error");
			dest.from = hitElemIndex;
			dest.to = hitElemIndex + 1;
			return true;
		}

		wordRange.copyTo(dest);
		return true;
	}

	/**
	 * Each flag records whether its scan stopped at a divider rather than reaching the end of the
	 * line.
	 */
	static class AssistInfo {
		boolean foregoingDividerFound = false;
		boolean postDividerFound = false;
	}

	/**
	 * elemsOfHitLine及indexOfHitChar的有效性已由函数外判定，这里不再处理
	 */
	private Range doFindWord(final ArrayList<CxFlowElemInfo> elems, final int indexOfHitChar, AssistInfo assistInfo) {
		final Range ret = new Range();
		final int hitCharType = getCharType(elems.get(indexOfHitChar).getText());

		// search backward
		ret.from = 0;

		assistInfo.foregoingDividerFound = false;
		for (int i = indexOfHitChar - 1; i >= 0; i--) {
			final CxFlowElemInfo e = elems.get(i);
			// Null entries neither stop the scan nor leave the range, so they end up inside the
			// word.
			if (e == null) {
				continue;
			}

			if (!e.isTypeOfText()) {
				assistInfo.foregoingDividerFound = true;
				ret.from = i;
				break;
			}

			final int charType = getCharType(e.getText());
			if (charType != hitCharType) {
				assistInfo.foregoingDividerFound = true;
				ret.from = i;
				break;
			}
		}

		ret.to = elems.size();
		assistInfo.postDividerFound = false;
		for (int i = indexOfHitChar + 1, n = elems.size(); i < n; i++) {
			final CxFlowElemInfo e = elems.get(i);
			if (e == null) {
				continue;
			}

			if (!e.isTypeOfText()) {
				assistInfo.postDividerFound = true;
				// to is set one past the divider, so findWord's to-- lands exactly on the divider.
				ret.to = i + 1;
				break;
			}

			final int charType = getCharType(e.getText());
			if (charType != hitCharType) {
				assistInfo.postDividerFound = true;
				ret.to = i + 1;
				break;
			}
		}

		return ret;
	}

}
