package com.galvovex.epubkit;

import com.galvovex.commondef.CommonReflowPosition;

import java.io.Serializable;

/**
 * EPUB chapter wrapper.
 *
 *<p>J2C Interface <br>
 *<method>
 *<ul><li> nativeClear - clears chapter data
 *<li> nativeParseAndPaginate - parses and paginates the chapter
 *<li> nativeGetPageByPageNo - gets a page by page number
 *<li> nativeGetPageByReflowPos - gets a page by reflow position
 *<li> nativeGetPageByTarget - gets the page of a target
 *<li> nativeGetPageByPercent - gets a page by percentage
 *<li> nativeGetFlowPosInfo - gets reflow position information
 *<li> nativeGetChapterInfo - gets chapter information</ul>
 *</method>
 * */

public class EPUBChapterWrapper implements Serializable{
	private static final long serialVersionUID = 2491223863112395750L;
	/**
	 * Native chapter handle
	 */
	private long chapter = 0;
	/**
	 * Construction
	 */
	public EPUBChapterWrapper(long chapter){
		// Only stores the handle. The native methods take no handle parameter and work from the
		// object they are called on. Serializing copies the number, not the native chapter.
		this.chapter = chapter;
	}
	/**
	 * Get the Chapter No.
	 * @return Chapter number
	 */
	public int GetChapterNo() {
		return nativeGetChapterNo();
	}
	/**
	 * Gets a page by page number
	 * @param targetPageNo Target page number within the chapter
	 * @param paresult Layout result
	 * @return The corresponding page, or null
	 */
	public EPUBPageWrapper GetPage(int targetPageNo,EbParseLayoutResult paresult) {
		// A 0 handle means no page. paresult is passed on without a null check.
		long page = nativeGetPageByPageNo(targetPageNo, paresult);
		if (page == 0) {
			return null;
		}
		return new EPUBPageWrapper(page);
	}
	/**
	 * Gets a page by reflow position
	 * @param flowPos Reflow position
	 * @param paresult Layout result
	 * @return The corresponding page, or null
	 */
	public EPUBPageWrapper GetPage(CommonReflowPosition flowPos,EbParseLayoutResult paresult) {
		// A null position returns null without a native call.
		if(flowPos == null){
			return null;
		}
		long page = nativeGetPageByReflowPos(flowPos.paraIndex, flowPos.elemIndex,paresult);
		if (page == 0) {
			return null;
		}
		return new EPUBPageWrapper(page);
	}
	/**
	 * Gets a page by reflow position
	 * @param paraIndex Paragraph index
	 * @param elemIndex Element index
	 * @param paresult Layout result
	 * @return The corresponding page, or null
	 */
	public EPUBPageWrapper GetPage(int paraIndex, int elemIndex,EbParseLayoutResult paresult) {
		long page = nativeGetPageByReflowPos(paraIndex, elemIndex,paresult);
		if (page == 0) {
			return null;
		}
		return new EPUBPageWrapper(page);
	}
	/**
	 * Gets the page of a target
	 * @param Targeturl Target
	 * @param paresult Layout result
	 * @return The corresponding page, or null
	 */
	public EPUBPageWrapper GetPage(String Targeturl,EbParseLayoutResult paresult) {
		if(Targeturl == null){
			return null;
		}
		long page = nativeGetPageByTarget(Targeturl, paresult);
		if (page == 0) {
			return null;
		}
		return new EPUBPageWrapper(page);
	}
	/**
	 * Gets a page by percentage
	 * @param targetPercent Target page percentage
	 * @param paresult Layout result
	 * @return The corresponding page, or null
	 */
	public EPUBPageWrapper GetPage(float targetPercent,EbParseLayoutResult paresult) {
		// Overloads are picked by type: GetPage(3, r) selects the page-number version, while
		// GetPage(0.3f, r) selects this percentage version.
		long page = nativeGetPageByPercent(targetPercent, paresult);
		if (page == 0) {
			return null;
		}
		return new EPUBPageWrapper(page);
	}

	/**
	 * Release pages
	 * @param page Page to release
	 */
	public void AutoReleasePage(EPUBPageWrapper page) {
		// Null pages are ignored. The wrapper object itself, not its handle, goes to native code.
		if(page == null){
			return;
		}
		nativeAutoReleasePage(page);
	}
	/**
	 * Clears chapter data
	 * @param isLayoutOnly Clear all or clear only layout info
	 */
	public void Clear(boolean isLayoutOnly){
		nativeClear(isLayoutOnly);
	}
	/**
	 * Gets chapter information
	 * @return Chapter information, null on failure
	 */
	public EbChapterInfo GetChapterInfo(){
		EbChapterInfo info = new EbChapterInfo();
		int code = nativeGetChapterInfo(info);
		// Here 0 means success, unlike the page getters, where 0 means failure.
		if(code == 0){
			return info;
		}
		else{
			return null;
		}
	}
	/** 
	 * Gets reflow position information of a target
	 * @param targetLabel Target
	 * @return Position information, null on failure
	 */
	public EbParseFlowPosInfo getFlowPosInfo(String targetLabel)
	{
		if (targetLabel == null)
		{
			return null;
		}
		
		EbParseFlowPosInfo	posInfo = new EbParseFlowPosInfo();
		
		int ret = nativeGetFlowPosInfo(targetLabel, posInfo);
		// Any nonzero code is a failure, and the partly filled posInfo is dropped.
		if (ret != 0)
		{
			return null;
		}
		
		return posInfo;
	}
	/**
	 * Parses and paginates the whole chapter.
	 * @return Result of the native call
	 */
	public int parseAndPaginate(){
		return nativeParseAndPaginate();
	}
	private native int nativeGetChapterNo();
	private native long nativeGetPageByPageNo(int targetPageNo,EbParseLayoutResult paresult);
	private native long nativeGetPageByReflowPos(int paraIndex, int elemIndex,
			EbParseLayoutResult paresult);
	private native long nativeGetPageByTarget(String targetUrl, EbParseLayoutResult paresult);
	private native long nativeGetPageByPercent(float targetPercent,EbParseLayoutResult paresult);
	private native int nativeParseAndPaginate();
	private native void nativeAutoReleasePage(EPUBPageWrapper page);
	private native int nativeGetChapterInfo(EbChapterInfo info);
	private native void nativeClear(boolean isLayoutOnly);
	private native int nativeGetFlowPosInfo(String targetLabel, EbParseFlowPosInfo posInfo);
}
