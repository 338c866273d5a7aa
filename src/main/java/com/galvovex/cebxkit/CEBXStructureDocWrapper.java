/*
 * Exposes a native flow-layout document to Java. Most operations are native methods that read or
 * write caller-supplied CxFlowPosition, CommonRect or render objects, and a few Java wrappers turn
 * native boolean or int results into lists. FindText, GetElemRects, GetRowElemInfo and GetFontList
 * each return one of four list fields owned by the instance, which only the private Add methods
 * append to. So every call hands back the same list object, and a later call changes what an
 * earlier caller holds. FindText also records its outcome in mFindRetcode, which
 * GetLastFindRetcode reports afterwards.
 */
package com.galvovex.cebxkit;

import android.graphics.Bitmap;

import com.galvovex.commondef.CommonBitmapInfoDev;
import com.galvovex.commondef.CommonRect;
import com.galvovex.commondef.CommonSearchOption;
import com.galvovex.commondef.Hyphen;

import java.io.Serializable;
import java.util.ArrayList;

public class CEBXStructureDocWrapper implements Serializable {

	private static final long serialVersionUID = -3359901700288108768L;

	/**
	 * Bit values that can be OR'ed for SetUseDocumentFont, e.g. FONTFACE|SIZE = 3; ALL is -1,
	 * which sets every bit.
	 */
	static transient public final int XEK_DOCFONTSTYLEUSAGE_NONE = 0;
	static transient public final int XEK_DOCFONTSTYLEUSAGE_FONTFACE = 1;
	static transient public final int XEK_DOCFONTSTYLEUSAGE_SIZE = 2;
	static transient public final int XEK_DOCFONTSTYLEUSAGE_ITALIC = 4;
	static transient public final int XEK_DOCFONTSTYLEUSAGE_WEIGHT = 8;
	static transient public final int XEK_DOCFONTSTYLEUSAGE_COLOR = 16;
	static transient public final int XEK_DOCFONTSTYLEUSAGE_ALL = -1;

	static transient public final int XEK_FLOWSEARCH_SUCCESS = 1;
	static transient public final int XEK_FLOWSEARCH_NOMATCH = 2;
	static transient public final int XEK_FLOWSEARCH_END = 3;
	static transient public final int XEK_FLOWSEARCH_ERROR = 4;

	/**
	 * TEXT and IMAGE match the element type values in CxFlowElemInfo.
	 */
	static transient public final int DK_FLOWELEMTYPE_TEXT = 1;
	static transient public final int DK_FLOWELEMTYPE_IMAGE = 2;
	static transient public final int DK_FLOWELEMTYPE_ALL = -1;
	
	private long mhandle;
	private ArrayList<CxFlowSearchResult> arraySearchResults;
	private int mFindRetcode;
	private ArrayList<CommonRect> arrayElemRects;
	private ArrayList<CxFlowElemInfo> arrayFlowElemInfos;
	private ArrayList<String> arrayFontList;

	/**
	 * Starts with empty lists and XEK_FLOWSEARCH_ERROR as the last find code, so
	 * GetLastFindRetcode reports an error before any search has run.
	 */
	public CEBXStructureDocWrapper(long handle) {
		mhandle = handle;
		arraySearchResults = new ArrayList<CxFlowSearchResult>();
		mFindRetcode = XEK_FLOWSEARCH_ERROR;
		arrayElemRects = new ArrayList<CommonRect>();
		arrayFlowElemInfos = new ArrayList<CxFlowElemInfo>();
		arrayFontList = new ArrayList<String>();
	}

	public native long GetFixedPosition(CxFlowPosition pos,
			CxGRefElemPos refElemPos);

	public native boolean GetFixedPosition(CxFlowPosition pos,
			CxFixedPosition fixedPos);

	/**
	 * Unlike the other list getters this does not clear arraySearchResults first, so results from
	 * earlier calls stay in the returned list until ClearSearchResult is called; any non-success
	 * code returns null, and any code outside 0..3 is treated as an error.
	 */
	public ArrayList<CxFlowSearchResult> FindText(CxFlowPosition posSearch,
			CommonSearchOption option) {
		// native codes 0..3 map to XEK_FLOWSEARCH_SUCCESS..XEK_FLOWSEARCH_ERROR
		int ret = XEKFindText(posSearch, option);
		switch (ret) {
		case 0: {
			mFindRetcode = XEK_FLOWSEARCH_SUCCESS;
			return arraySearchResults;
		}
		case 1:
			mFindRetcode = XEK_FLOWSEARCH_NOMATCH;
			return null;
		case 2:
			mFindRetcode = XEK_FLOWSEARCH_END;
			return null;
		case 3:
			mFindRetcode = XEK_FLOWSEARCH_ERROR;
			return null;
		}
		mFindRetcode = XEK_FLOWSEARCH_ERROR;
		return null;
	}

	public int GetLastFindRetcode() {
		return mFindRetcode;
	}

	private void AddSearchResult(CxFlowSearchResult sresult) {
		arraySearchResults.add(sresult);
	}

	public void ClearSearchResult() {
		arraySearchResults.clear();
	}

	public native boolean GetFlowPosition(long grefId,
			CxGRefElemPos refElemPos, CxFlowPosition pos);

	public native boolean GetFlowPosition(CxFixedPosition fixedPos,
			CxFlowPosition pos);

	public native String GetTextContent(CxFlowPosition posStart,
			CxFlowPosition posEnd);

	/**
	 * Clears the shared rect list before the native call, so the list returned holds only this
	 * range; null means the native call failed.
	 */
	public ArrayList<CommonRect> GetElemRects(CxFlowPosition posStart,
			CxFlowPosition posEnd, int elementType) {
		arrayElemRects.clear();
		if (XEKGetElemRects(posStart, posEnd, elementType))
			return arrayElemRects;
		return null;
	}

	private void AddElemRect(CommonRect rElemBox) {
		arrayElemRects.add(rElemBox);
	}

	public void ClearElemRect() {
		arrayElemRects.clear();
	}

	public native boolean GetNextFlowPosition(CxFlowPosition pos);

	public native boolean GetPreviousFlowPosition(CxFlowPosition pos);

	public native boolean GetRowBounds(int top, CommonRect rBounds,
			CxFlowPosition position);

	/**
	 * Same pattern as GetElemRects: the shared element list is emptied, refilled natively for the
	 * row at top, and returned, or null on failure.
	 */
	public ArrayList<CxFlowElemInfo> GetRowElemInfo(int top,
			CommonRect rBounds, CxFlowPosition position) {
		arrayFlowElemInfos.clear();
		if (XEKGetRowElemInfo(top, rBounds, position))
			return arrayFlowElemInfos;
		return null;
	}

	private void AddFlowElemInfo(CxFlowElemInfo elemInfo) {
		arrayFlowElemInfos.add(elemInfo);
	}

	public void ClearFlowElemInfo() {
		arrayFlowElemInfos.clear();
	}

	public native boolean GetSelectionPosition(double i, double j, double k,
			double l, CxFlowPosition x, CxFlowPosition y);

	/**
	 * Passes the integer code from Hyphen.getLanguage to the native layer.
	 */
	public void setHyphenLanguage(Hyphen language) {
		nativeSetHyphenLanguage(language.getLanguage());
	}

	public native boolean Render(CommonBitmapInfoDev bminfo, int[] imagebuf,
			CxFlowRenderOption ropt, CxFlowRenderResult rresult);

	public native boolean RenderOnBitmap(Bitmap bitmap, CxFlowRenderOption ropt,
			CxFlowRenderResult rresult);

	public native boolean IsEmpty();

	public native boolean ResetStyles();

	public native boolean SetStyles(String fontname, double size, double style,
			double weight);

	public native void SetUseDocumentFont(int usedocfont);

	public native void SetLineCap(double propval);

	public native void SetParaSpacing(double propval);

	public native boolean SetTextColor(int fr, int fg, int fb, int fa);

	/**
	 * Empties the shared font list, then returns it only if the native lookup succeeds; entries
	 * arrive through AddFontList, so duplicates are dropped.
	 */
	public ArrayList<String> GetFontList() {
		arrayFontList.clear();
		if (nativeGetFontList())
			return arrayFontList;
		return null;
	}

	/**
	 * A linear scan with compareTo keeps names unique and in order of first arrival, so adding
	 * "Serif" twice leaves one entry; each add costs time proportional to the list size.
	 */
	private void AddFontList(String strFontName) {
		boolean ishas = false;
		for (int i = 0; i < arrayFontList.size(); ++i) {
			if (strFontName.compareTo(arrayFontList.get(i)) == 0) {
				ishas = true;
				break;
			}
		}
		if (!ishas)
			arrayFontList.add(strFontName);
	}

	public void ClearFontList() {
		arrayFontList.clear();
	}

	public void SetNoIndent() {
		nativeSetNoIndent();
	}

	public void ResetDefaultIndent() {
		nativeResetDefaultIndent();
	}

	private native int XEKFindText(CxFlowPosition posSearch,
			CommonSearchOption option);

	private native boolean XEKGetElemRects(CxFlowPosition posStart,
			CxFlowPosition posEnd, int elementType);

	private native boolean XEKGetRowElemInfo(int top, CommonRect rBounds,
			CxFlowPosition position);

	private native void nativeSetHyphenLanguage(int language);

	private native void nativeSetNoIndent();

	private native void nativeResetDefaultIndent();

	private native boolean nativeGetFontList();
}
