/*
 * Answers text questions about one fixed-layout page held in a page wrapper: hit testing, finding
 * the word under a point, text and highlight rectangles between two points, and converting between
 * screen points and stored reading positions. Point-based queries go through getSelectedInfo,
 * which asks the page for the text between two points and copies the page's rectangles for it. A
 * stored position (object ID plus element index) becomes a character-centre point by walking the
 * text codes of a text object, and calculateObjElemIndex does the reverse walk. A cached text code
 * stream is loaded lazily and reloaded only after setLayoutChanged marks it stale.
 */
package com.galvovex.apabi.reader.view.readingdata;

import com.galvovex.apabi.domain.FloatPoint;
import com.galvovex.apabi.domain.readingdata.basics.RefPos;
import com.galvovex.apabi.reader.view.FixedTypePageView4Animation;
import com.galvovex.apabi.reader.view.cebx.readingdata.WordGetterForFixedflow;
import com.galvovex.apabi.reader.view.readingdata.defs.HitTextCodeInfo;
import com.galvovex.apabi.reader.view.readingdata.defs.HitTextSides4Fixedflow;
import com.galvovex.apabi.reader.view.readingdata.defs.SelectedInfo;
import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CEBXGraphicRefWrapper;
import com.galvovex.cebxkit.CEBXGraphicRefWrapper.XEK_UNIT_TYPE;
import com.galvovex.cebxkit.CEBXPageWrapper;
import com.galvovex.cebxkit.CxGRefElemPos;
import com.galvovex.cebxkit.CxPos;
import com.galvovex.cebxkit.CxTextCodeInfo;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

public class FixedCalculator {
	private static final String tag = "FixedCalculator";
	private CEBXPageWrapper mCurPage = null;
	/**
	 * Text codes of the whole page, loaded on first need and replaced only through the
	 * layout-changed path; used to find the page's first and last text code.
	 */
	private ArrayList<CxTextCodeInfo> mTextCodeStream = null;
	/**
	 * Vertical tolerance passed to the word finder, so a touch slightly above or below a line can
	 * still hit a word.
	 */
	private static final int TOP_EXPANSION_FOR_SELECTION = 24;
	private static final int BOTTOM_EXPANSION_FOR_SELECTION = 24;
	/**
	 * Set by setLayoutChanged and cleared when refreshDataIfLayoutChanged reloads the stream.
	 */
	private boolean mIsLayoutChanged = false;

	public FixedCalculator(CEBXPageWrapper curPage) {
		mCurPage = curPage;
	}

	public CEBXPageWrapper getPageObj() {
		return mCurPage;
	}

	public ArrayList<CommonRect> getSurroundedRects(FloatPoint ptStart,
			FloatPoint ptEnd) {
		SelectedInfo selected = getSelectedInfo(ptStart, ptEnd);
		if (selected == null) {
			return null;
		}
		return selected.rects;
	}

	public boolean hitTest(FloatPoint pt) {
		return mCurPage.CheckPointOnText(pt.x, pt.y);
	}

	/**
	 * Marks the cached stream stale; with refreshData true it reloads at once, otherwise the
	 * reload waits for the next query that asks for a refresh.
	 */
	public void setLayoutChanged(boolean refreshData) {
		mIsLayoutChanged = true;
		if (!refreshData) {
			return;
		}
		refreshDataIfLayoutChanged();
	}

	public boolean isLayoutChanged() {
		return mIsLayoutChanged;
	}

	/**
	 * Does nothing unless the flag is set; otherwise it clears the flag and reloads the stream
	 * from the page.
	 */
	public void refreshDataIfLayoutChanged() {
		if (!mIsLayoutChanged) {
			return;
		}
		if (mIsLayoutChanged == false) {
		} else {
			mIsLayoutChanged = false;
			mTextCodeStream = mCurPage.GetPageTextCodeContentStream();
		}
	}

	/**
	 * The first call always loads the stream whatever the flag says; after that, it reloads only
	 * when the argument is true and the layout flag is set.
	 */
	private void refreshDataIfNec(boolean refreshDataIfNec) {
		if (mTextCodeStream == null) {
			mTextCodeStream = mCurPage.GetPageTextCodeContentStream();
		} else if (refreshDataIfNec) {
			refreshDataIfLayoutChanged();
		}
	}

	/**
	 * Extracts all page text by selecting from just inside the first text code's box to just
	 * inside the last one's box, the 1-unit inset keeping each endpoint inside its box. Fills
	 * rects when it is non-null; returns null when the page has no text or either end code is
	 * invalid.
	 */
	public String getTextRectsOfAllPage(ArrayList<CommonRect> rects) {
		refreshDataIfNec(true);
		// Passes false because the stream was just loaded or refreshed on the line above.
		if (haveNoTextOnPage(false)) {
			return null;
		} else {
			CxTextCodeInfo head = mTextCodeStream.get(0);
			CxTextCodeInfo tail = mTextCodeStream.get(mTextCodeStream.size() - 1);
			if (head.isValid() && tail.isValid()) {
				return getTextContentEx(head.box.left + 1,
						head.box.top + 1, tail.box.right - 1,
						tail.box.bottom -1, rects);
			}
		}
		return null;
	}

	public boolean haveNoTextOnPage() {
		return haveNoTextOnPage(true);
	}

	public SelectedInfo getTextContent(FloatPoint head, FloatPoint tail) {
		return getSelectedInfo(head, tail);
	}

	/**
	 * Finds the word under the point with the word finder, turns its first and last characters
	 * into centre points, and selects between them. Returns null when no word or character index
	 * is found or either centre cannot be computed.
	 */
	public SelectedInfo hitWord(FloatPoint pt, boolean refreshDataIfNec) {
		refreshDataIfNec(refreshDataIfNec);
		HitTextSides4Fixedflow hitSides = getSelectedTextRange(pt.x, pt.y);
		if (hitSides != null && hitSides.isCharIndexAvailable()) {
			FloatPoint head = getTextCodeCharPos(hitSides.head);
			FloatPoint tail = getTextCodeCharPos(hitSides.tail);
			if (head != null && tail != null) {
				return getSelectedInfo(head, tail);
			}
		} else {
			return null;
		}
		return null;
	}

	private String getTextContentEx(FloatPoint start, FloatPoint end,
			ArrayList<CommonRect> rects) {
		return getTextContentEx(start.x, start.y, end.x, end.y, rects);
	}

	/**
	 *
	 * @param startx
	 * @param starty
	 * @param endx
	 * @param endy
	 * @param rects
	 *            可空
	 * @return
	 */
	private String getTextContentEx(float startx, float starty, float endx, float endy,
			ArrayList<CommonRect> rects) {
		// The rectangles are read from the page afterwards without passing the points again, so
		// that read has to follow this call directly.
		String ret = mCurPage.GetTextContentEx(startx, starty, endx, endy, 1,
				true, false);
		if (rects == null) {
			return ret;
		}
		// Appends references to the caller's list without clearing it first.
		shallowClone(mCurPage.GetTextContentRects(), rects);
		return ret;
	}

	/**
	 * Appends each source element to dest by reference; returns false and leaves dest untouched
	 * when the source is null.
	 */
	private static boolean shallowClone(ArrayList<CommonRect> rectsList,
			ArrayList<CommonRect> dest) {
		if (rectsList == null) {
			return false;
		}
		for (CommonRect e : rectsList) {
			dest.add(e);
		}
		return true;
	}

	private HitTextSides4Fixedflow getSelectedTextRange(float x,
			float y) {
		// A new word finder is built per call and given the 24-unit top and bottom tolerances.
		WordGetterForFixedflow broker = new WordGetterForFixedflow();
		broker.setExpansions(TOP_EXPANSION_FOR_SELECTION,
				BOTTOM_EXPANSION_FOR_SELECTION);
		return broker.findWord(mCurPage, x, y);

	}

	/**
	 * Writes the centre of character charIndex of tc into dest; returns false on null input or
	 * when the text code cannot give that position, and dest is written only on success.
	 */
	private static boolean getCharCenterPos(CxTextCodeInfo tc, int charIndex,
			FloatPoint dest) {
		if (tc == null || dest == null) {
			return false;
		}
		CxPos pos = new CxPos();
		if (tc.getCharCenterPos(charIndex, pos)) {
			dest.x = (float) pos.xpos;
			dest.y = (float) pos.ypos;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Rejects indexes outside the text code's string before asking for a centre; for text of
	 * length 2 only 0 and 1 pass.
	 */
	private FloatPoint getTextCodeCharPos(HitTextCodeInfo hitTextCodeInfo) {
		CxTextCodeInfo textCodeInfo = hitTextCodeInfo.textCode;
		int charIndex = hitTextCodeInfo.charIndex;

		if (charIndex < 0 || charIndex >= textCodeInfo.text.length()) {
			return null;
		} else {
			FloatPoint ret = new FloatPoint();
			if (!getCharCenterPos(textCodeInfo, charIndex, ret)) {
				return null;
			}
			return ret;
		}
	}

	/**
	 * Gives getTextContentEx a fresh list, so the page's rectangles are copied into this result.
	 */
	private SelectedInfo getSelectedInfo(FloatPoint head, FloatPoint tail) {
		SelectedInfo ret = new SelectedInfo();

		ret.setRects(new ArrayList<CommonRect>());
		ret.text = getTextContentEx(head, tail, ret.rects);
		return ret;
	}

	/**
	 * Passes no list, so only the text is extracted and no rectangles are copied.
	 */
	private SelectedInfo getSelectedText(FloatPoint head, FloatPoint tail) {
		SelectedInfo ret = new SelectedInfo();

		ret.text = getTextContentEx(head, tail, null);
		return ret;
	}

	/**
	 * Resolves a screen point to a stored reading position: the page reports the selection
	 * endpoint at that point, then the object ID, the given page number and the element index
	 * computed from it go into refPos. A supplied gRefElemPos receives the endpoint. Returns false
	 * if the page is unset, no endpoint is found or the object is not text.
	 */
	public boolean getRefPos(float x, float y, RefPos refPos, int pageNo, CxGRefElemPos gRefElemPos) {
		if (mCurPage == null) {
			ReaderLog.e(tag, "not ready, CEBXPageWrapper object not set.");
			return false;
		}
		CxGRefElemPos startPos;
		if (gRefElemPos == null) {
			startPos = new CxGRefElemPos();
		} else {
			startPos = gRefElemPos;
		}
		CxGRefElemPos endPos = new CxGRefElemPos();
		// Start and end are the same point, so only startPos is used afterwards.
		boolean ret = mCurPage.GetSelectionEndpoint(x, y, x, y, startPos, endPos,true);
		if (ret == false) {
			return false;
		}
		int objElemIndex = calculateObjElemIndex(mCurPage, startPos);
		if (objElemIndex==-1){
			return false;
		}
		refPos.setRefPosFixedPart(startPos.grefID, pageNo, objElemIndex);
		return true;
	}

	/**
	 * Same endpoint lookup as getRefPos, but it only fills gRefElemPos (when non-null) and builds
	 * no RefPos.
	 */
	public boolean getGRefElemPos(float x, float y, CxGRefElemPos gRefElemPos) {
		if (mCurPage == null) {
			ReaderLog.e(tag, "not ready, CEBXPageWrapper object not set.");
			return false;
		}
		CxGRefElemPos startPos;
		if (gRefElemPos == null) {
			startPos = new CxGRefElemPos();
		} else {
			startPos = gRefElemPos;
		}
		CxGRefElemPos endPos = new CxGRefElemPos();
		boolean ret = mCurPage.GetSelectionEndpoint(x, y, x, y, startPos, endPos,true);
		if (ret == false) {
			return false;
		}
		return true;
	}


	/*
	 * 需要看本地程序怎么处理文本对象。
	 */
	public static int calculateObjElemIndex(
			CEBXPageWrapper curPage,
			CxGRefElemPos refElemPos){
		// Flattens a text code index and character index into one element index across the object
		// by summing the sizes of all earlier text codes and adding the character index. For
		// example, codes of sizes 4 and 6 with tcIndex 1 and charIndex 2 give 4 + 2 = 6. Returns
		// -1 for a missing or non-text object or a failed text code read.
		CEBXGraphicRefWrapper gRef = curPage.GetGraphicREFByID(refElemPos.grefID);
		if (gRef == null ||
				gRef.GetUnitType() != XEK_UNIT_TYPE.XEK_UNIT_TYPE_TEXT.ordinal()){
			return -1;
		}

		int count = gRef.GetTextCodeCount();
		int preTextCodeCount;
		// A tcIndex at or past the count sums every text code, so the result counts from the end
		// of the object's text.
		if (refElemPos.tcIndex<count){
			preTextCodeCount = refElemPos.tcIndex;
		} else {
			//没有指定textcode时，默认取到objElem
			preTextCodeCount = count;
		}
		int acc=0;
		CxTextCodeInfo textcodeinfo = new CxTextCodeInfo();
		for (int i=0;i<preTextCodeCount;++i){
			if (!gRef.GetTextCode(i, textcodeinfo)){
				return -1;
			}
			acc += textcodeinfo.size();
		}
		return acc+refElemPos.charIndex;

	}


	/**
	 * Gives the centre of the character named by a text code index and character index inside a
	 * text object; returns false when the object is missing or not text, or the code cannot be
	 * read.
	 */
	public static boolean calculateFixedPos(CEBXPageWrapper curPage, CxGRefElemPos refElemPos,
			FloatPoint dest){
		CEBXGraphicRefWrapper gRef = curPage.GetGraphicREFByID(refElemPos.grefID);
		if (gRef == null ||
				gRef.GetUnitType() != XEK_UNIT_TYPE.XEK_UNIT_TYPE_TEXT.ordinal()){
			return false;
		}

		CxTextCodeInfo textcodeinfo = new CxTextCodeInfo();
		if (!gRef.GetTextCode(refElemPos.tcIndex, textcodeinfo)){
			return false;
		}
		return getCharCenterPos(textcodeinfo, refElemPos.charIndex, dest);
	}


	/**
	 * Fetching and walking the page happen under the render lock, so they do not interleave with
	 * other code holding that lock.
	 */
	public static boolean getStartObjPosOnPage(CEBXDocWrapper doc, int pageNo, FloatPoint dest) {
		synchronized (FixedTypePageView4Animation.RENDER_LOCK) {
			CEBXPageWrapper pageWrapper = doc.GetPage(pageNo);
			if (pageWrapper == null){
				return false;
			}
			return getStartObjPosOnPage(pageWrapper, dest);
		}
	}

	/**
	 * Uses the centre of the first character of the first text code of the first text object on
	 * the page.
	 */
	private static boolean getStartObjPosOnPage(CEBXPageWrapper pageWrapper,
			FloatPoint dest) {
		CEBXGraphicRefWrapper gref = findStartTextObj(pageWrapper);
		if (gref == null) {
			return false;
		}
		int textCodeCount = gref.GetTextCodeCount();
		if (textCodeCount<=0){
			return false;
		}
		CxTextCodeInfo textCodeInfo = new CxTextCodeInfo();
		// Uses the first text code.
		if (!gref.GetTextCode(0, textCodeInfo)) {
			return false;
		}
		return getCharCenterPos(textCodeInfo, 0, dest);

	}

	public static boolean getTailObjPosOnPage(CEBXDocWrapper doc, int pageNo, FloatPoint dest) {
		synchronized (FixedTypePageView4Animation.RENDER_LOCK) {
			CEBXPageWrapper pageWrapper = doc.GetPage(pageNo);
			if (pageWrapper == null){
				return false;
			}
			return getTailObjPosOnPage(pageWrapper, dest);
		}
	}

	/**
	 * Uses the centre of the last character of the last text code of the last text object on the
	 * page.
	 */
	private static boolean getTailObjPosOnPage(CEBXPageWrapper pageWrapper,
			FloatPoint dest) {
		CEBXGraphicRefWrapper gref = findTailTextObj(pageWrapper);
		if (gref == null) {
			return false;
		}
		int textCodeCount = gref.GetTextCodeCount();
		if (textCodeCount<=0){
			return false;
		}
		CxTextCodeInfo textCodeInfo = new CxTextCodeInfo();
		if (!gref.GetTextCode(textCodeCount-1, textCodeInfo)) {
			return false;
		}
		return getCharCenterPos(textCodeInfo, textCodeInfo.size() -1, dest);

	}

	/**
	 * Walks the page's objects from the start and stops at the first text one, calling End after
	 * the loop either way. If no text object is found, graphRef holds the last object seen, so its
	 * type is checked again before it is returned.
	 */
	private static CEBXGraphicRefWrapper findStartTextObj(
			CEBXPageWrapper pageWrapper) {
		CEBXGraphicRefWrapper graphRef = null;
		pageWrapper.Restart();
		while (pageWrapper.MoveNext()) {
			graphRef = pageWrapper.Current();
			if (graphRef == null) {
				ReaderLog.e("WordGetterForFixed", "null pointer : graphic ref");
				continue;
			}
			if (graphRef.GetUnitType() == XEK_UNIT_TYPE.XEK_UNIT_TYPE_TEXT
					.ordinal()) {
				break;
			}
		}
		pageWrapper.End();
		if (graphRef == null
				|| graphRef.GetUnitType() != XEK_UNIT_TYPE.XEK_UNIT_TYPE_TEXT
						.ordinal()) {
			return null;
		}
		return graphRef;
	}

	/**
	 * Walks every object and keeps the last text one seen; returns null when the page has none.
	 */
	private static CEBXGraphicRefWrapper findTailTextObj(
			CEBXPageWrapper pageWrapper) {
		CEBXGraphicRefWrapper preTextRef = null, graphRef = null;
		pageWrapper.Restart();
		while (pageWrapper.MoveNext()) {
			graphRef = pageWrapper.Current();
			if (isTextTypeObj(graphRef)){
				preTextRef = graphRef;
			}
		}
		pageWrapper.End();
		if (isTextTypeObj(graphRef)){
			return graphRef;
		}
		return preTextRef;
	}

	private static boolean isTextTypeObj(CEBXGraphicRefWrapper graphRef) {
		return graphRef != null
				&& graphRef.GetUnitType() == XEK_UNIT_TYPE.XEK_UNIT_TYPE_TEXT
				.ordinal();
	}

	/**
	 * Turns both stored positions into character-centre points and appends the rectangles selected
	 * between them to dest. Returns false if either position cannot be resolved or dest is null;
	 * both branches append the same references.
	 */
	public boolean getSurroundedRects(RefPos start, RefPos end,
			ArrayList<CommonRect> dest, boolean destIsReadOnly) {
		FloatPoint ptStart = new FloatPoint();
		if (!getPosByGRefInfo(start, ptStart)) {
			return false;
		}
		FloatPoint ptEnd = new FloatPoint();
		if (!getPosByGRefInfo(end, ptEnd)) {
			return false;
		}
		SelectedInfo info = getSelectedInfo(ptStart, ptEnd);
		if (dest == null) {
			return false;
		}
		if (destIsReadOnly) {
			dest.addAll(info.rects);
		} else {
			ReaderLog.e(tag, "need deep clone here ! not implemented!");
			dest.addAll(info.rects);
		}
		return true;
	}

	/**
	 * Like getSurroundedRects but returns the selected text. A null end selects up to the last
	 * character of the page's last text object, and a null dest skips collecting rectangles.
	 */
	public String getSurroundedInfo(RefPos start, RefPos end,
			ArrayList<CommonRect> dest, boolean destIsReadOnly) {
		FloatPoint ptStart = new FloatPoint();
		if (!getPosByGRefInfo(start, ptStart)) {
			return null;
		}
		FloatPoint ptEnd = new FloatPoint();
		if (end != null) {
			if (!getPosByGRefInfo(end, ptEnd)) {
				return null;
			}
		} else {
			if (!getTailObjPosOnPage(mCurPage, ptEnd)){
				return null;
			}
		}
		SelectedInfo info;
		if (dest == null) {// only the text is needed
			info = getSelectedText(ptStart, ptEnd);
		} else {
			info = getSelectedInfo(ptStart, ptEnd);

		}
		if (dest == null) {
			return info.text;
		}
		if (destIsReadOnly) {
			dest.addAll(info.rects);
		} else {
			ReaderLog.e(tag, "need deep clone here ! not implemented!");
			dest.addAll(info.rects);
		}
		return info.text;
	}


	/**
	 * 根据阅读记录中的对象 ID 和元素序号计算字符中心位置。
	 *
	 * @param src
	 * @param dest
	 * @return
	 */
	public boolean getPosByGRefInfo(RefPos src, FloatPoint dest) {
		// Looks the object up only on this calculator's page, so a position recorded on another
		// page fails here.
		long objId = src.getObjId();
		CEBXGraphicRefWrapper gRefWrapper = mCurPage.GetGraphicREFByID(objId);
		if (gRefWrapper == null) {
			return false;
		}

		if (!getPosByGRefInfo(gRefWrapper, src,dest)) {
			return false;
		}
		return true;
	}

	/**
	 * Reverse of calculateObjElemIndex: subtracts text code sizes from objectElemIndex until the
	 * remainder fits inside one code. For example, with sizes 4 and 6 and index 6, 6 is not below
	 * 4, so 2 remains, which is below 6, and character 2 of code 1 is used. An index at or past
	 * the total size leaves the loop and fails.
	 */
	private static boolean getPosByGRefInfo(CEBXGraphicRefWrapper gRefWrapper, RefPos start, FloatPoint dest) {
		if (gRefWrapper.GetUnitType() != XEK_UNIT_TYPE.XEK_UNIT_TYPE_TEXT.ordinal()) {
			return false;
		}
		CxTextCodeInfo textcodeinfo = new CxTextCodeInfo();
		int remains = start.objectElemIndex;
		int size = gRefWrapper.GetTextCodeCount();
		for (int i = 0; i < size; i++) {
			if (!gRefWrapper.GetTextCode(i, textcodeinfo)) {
				return false;
			}
			if (remains < textcodeinfo.size()) {
				return getCharCenterPos(textcodeinfo, remains, dest);
			}
			remains -= textcodeinfo.size();
			if (remains < 0) {
				ReaderLog.e(tag, "obj elem calculation err.");
				return false;
			}
		}
		ReaderLog.e(tag, "record invalid or other error");
		return false;
	}

	/**
	 *
	 * @return true : 不存在文本  false : 存在文本
	 */
	private boolean haveNoTextOnPage(boolean refreshIfNec) {
		// True when the stream is null or empty; with refreshIfNec set, the stream is loaded or
		// refreshed first.
		if (refreshIfNec) {
			refreshDataIfNec(true);
		}
		return mTextCodeStream == null || mTextCodeStream.isEmpty();

	}
}
