/*
 * Finds the word under a tap on a fixed-layout page. It gathers the page's text graphic objects in
 * order and narrows them to the run that follows the first object whose boundary holds the tap's
 * y. Within that run it collects the text codes whose boxes hold y and passes them with the tap
 * point to CEBXContentBroker, which fixes the word's ends. If any stage finds nothing, an empty
 * HitTextSides4Fixedflow is returned. The vertical expansions stretch every box and boundary, so a
 * tap just above or below a line still lands on it.
 */
package com.galvovex.apabi.reader.view.cebx.readingdata;

import com.galvovex.apabi.reader.view.readingdata.defs.HitTextSides4Fixedflow;
import com.galvovex.apabi.reader.view.readingdatacmndef.Range;
import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.cebxkit.CEBXGraphicRefWrapper;
import com.galvovex.cebxkit.CEBXPageWrapper;
import com.galvovex.cebxkit.CxTextCodeInfo;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

public class WordGetterForFixedflow {

	/**
	 * Number of units each box is stretched upward, with mBottomExpandsion doing the same
	 * downward; when both are zero, stretching is off.
	 */
	private int mTopExpansion = 0;
	private int mBottomExpandsion = 0;

	public void setExpansions(int topExp, int bottomExp) {
		mTopExpansion = topExp;
		mBottomExpandsion = bottomExp;
	}

	public boolean isExpansionsSet() {
		// One nonzero value is enough to turn on both adjustments.
		return !(mTopExpansion == 0 && mBottomExpandsion == 0);
	}

	/*
	 * 在页面的文字对象中查找点击位置所在行的字符，再由CEBXContentBroker确定单词的两端。
	 */
	public HitTextSides4Fixedflow findWord(CEBXPageWrapper pageWrapper, float xLocOnPage, float yLocOnPage) {
		HitTextSides4Fixedflow ret = new HitTextSides4Fixedflow();

		ArrayList<CEBXGraphicRefWrapper> textObjs = new ArrayList<CEBXGraphicRefWrapper>();
		collectTextObjs(pageWrapper, textObjs);

		if (textObjs.isEmpty()) {
			return ret;
		}

		// The range is half-open, covering indices from up to but not including to.
		Range range = findSidesInTextObjs(textObjs, yLocOnPage);
		if (range.isEmptyRange()) {
			return ret;
		}

		ArrayList<CxTextCodeInfo> dest = new ArrayList<CxTextCodeInfo>();
		collectTextCodes(textObjs, range, yLocOnPage, dest);
		if (dest.isEmpty()) {
			return ret;
		}

		CEBXContentBroker broker = new CEBXContentBroker();
		return broker.findSides(dest, xLocOnPage, yLocOnPage);
	}

	private void collectTextCodes(ArrayList<CEBXGraphicRefWrapper> textObjs, Range range, float yLocOnPage,
			ArrayList<CxTextCodeInfo> dest) {

		for (int i = range.from; i < range.to; i++) {
			collectTextCodesContaining(textObjs.get(i), yLocOnPage, dest);
		}
	}

	private int collectTextCodesContaining(CEBXGraphicRefWrapper gRefWrapper, float yLocOnPage,
			ArrayList<CxTextCodeInfo> dest) {

		final int old = dest.size();
		final int n = gRefWrapper.GetTextCodeCount();
		for (int i = 0; i < n; i++) {
			CxTextCodeInfo textcodeinfo = new CxTextCodeInfo();
			// The loop stops at the first code that cannot be read or is invalid, so codes after
			// it are never examined.
			if (gRefWrapper.GetTextCode(i, textcodeinfo) && textcodeinfo.isValid() == true) {
				final CommonRect box = textcodeinfo.box;
				if (isExpansionsSet()) {
					// The box is changed in place, so dest receives the stretched box. Example:
					// top=100 and bottom=120 with expansions 5 and 3 become 95..123, and y=122
					// then matches.
					box.top -= mTopExpansion;
					box.bottom += mBottomExpandsion;
				}
				if (box.containY(yLocOnPage)) { // 找到了点击的文字
					dest.add(textcodeinfo);
				}
			} else {
				break;
			}
		}

		// Returns how many codes were added; collectTextCodes does not use this count.
		return (dest.size() - old);
	}

	/* 寻找范围：起点为Y坐标落在其中的第一个text对象；终点为其后第一个不包含该Y坐标的text对象。 */
	private Range findSidesInTextObjs(ArrayList<CEBXGraphicRefWrapper> textObjs, float yLocOnPage) {

		Range ret = new Range();
		boolean fromFound = false;

		int n = textObjs.size(); // AVOID the middle call to method.size()
		for (int i = 0; i < n; i++) {
			CEBXGraphicRefWrapper e = textObjs.get(i);

			CommonRect boundary = new CommonRect();
			e.GetBoundary(boundary);
			if (isExpansionsSet()) {
				boundary.top -= mTopExpansion;
				boundary.bottom += mBottomExpandsion;
			}

			if (boundary.containY(yLocOnPage)) { // 找到了点击的文字
				ret.from = i;
				fromFound = true;
				break;
			}
		}

		if (!fromFound) {
			ret.clear();
			return ret;
		}

		// If every later object also holds y, the run reaches the end of the list.
		ret.to = textObjs.size();
		// The second scan starts at from, which is known to hold y, so to always ends up greater
		// than from. Example: if containment reads [no, yes, yes, no, yes], the range is [1,3) and
		// the later match at index 4 is left out.
		int i = ret.from;
		for (int n1 = textObjs.size(); i < n1; i++) {
			CEBXGraphicRefWrapper e = textObjs.get(i);

			CommonRect boundary = new CommonRect();
			e.GetBoundary(boundary);
			if (isExpansionsSet()) {
				boundary.top -= mTopExpansion;
				boundary.bottom += mBottomExpandsion;
			}

			if (!boundary.containY(yLocOnPage)) {
				ret.to = i;
				break;
			}
		}

		return ret;
	}

	private void collectTextObjs(final CEBXPageWrapper pageWrapper, ArrayList<CEBXGraphicRefWrapper> textObjs) {
		// The page follows a Restart, MoveNext, Current, End protocol, and End is called once the
		// loop finishes.
		pageWrapper.Restart();
		while (pageWrapper.MoveNext()) {
			CEBXGraphicRefWrapper graphRef = pageWrapper.Current();
			if (graphRef == null) {
				ReaderLog.e("WordGetterForFixed", "null pointer : graphic ref");
				continue;
			}

			// Only text-unit objects are kept; null references are logged and skipped.
			if (graphRef.GetUnitType() != CEBXGraphicRefWrapper.XEK_UNIT_TYPE.XEK_UNIT_TYPE_TEXT.ordinal()) {
				continue;
			}

			textObjs.add(graphRef);
		}
		pageWrapper.End();

	}
}
