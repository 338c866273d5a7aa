package com.galvovex.epubkit;

import com.galvovex.commondef.CommonDocInfo;
import com.galvovex.commondef.CommonFileInfo;
import com.galvovex.commondef.CommonRect;

import java.io.Serializable;

/**
 * EPUB document wrapper.
 *
 *<p>J2C Interface <br>
 *<method>
 *<ul><li> nativeGetBookInfo - Gets Document Information
 *<li> nativeGetOutline - Gets the outline
 *<li> nativeGetCover - Gets the book cover
 *<li> nativeGetChapterNumFromActionURL
 *<li> nativeGetPageUnit
 *<li> nativeSetDefaultLayoutParam
 *<li> nativeSetLayoutZoom
 *<li> nativeSetLayoutScreen
 *<li> nativeUseCustomFrontColor
 *<li> nativeClearAllChapters
 *<li> nativeGetChapetrCount
 *<li> nativeGetChapter</ul>
 *</method>
 * */

public class EPUBDocWrapper implements Serializable{
	private static final long serialVersionUID = 7593271776639371834L;
	private long doc = 0;

	/**
	 * Raw handle. EPUBAPIWrapper.CloseDoc reads it to choose the document to close.
	 */
	public long getDoc() {
		return doc;
	}

	/**
	 * Construction
	 * @param doc Native document handle
	 */
	public EPUBDocWrapper(long doc){
		// Only stores the handle; serializing copies this number, not the native document.
		this.doc = doc;
	}
	/**
	 * Gets the chapter count
	 * @return Number of chapters
	 */
	public int GetChapterCount(){
		return nativeGetChapetrCount();	
	}
	/**
	 * Gets a chapter by number
	 * @param chapterNo Chapter number
	 * @return Chapter exists, returns the corresponding chapter object - EPUBChapterWrapper; non-existent, returns null
	 */
	public EPUBChapterWrapper GetChapter(int chapterNo){
		// Chapter numbers are 1-based: with 12 chapters, 1..12 reach native code, while 0 and 13
		// return null. The count is fetched from native code on every call.
		if(chapterNo > 0 && chapterNo <= nativeGetChapetrCount()){
			long chapter = nativeGetChapter(chapterNo);
			if (chapter == 0) {
				return null;
			}
			return new EPUBChapterWrapper(chapter);
		}
		else
		return null;
	}
	/**
	 * Gets Document Information
	 * @return Returns the document information
	 */
	public CommonDocInfo GetBookInfo(){
		CommonDocInfo bookInfo = new CommonDocInfo();
		// The native result is not checked, so a non-null object is always returned, with defaults
		// in any field left unfilled.
		nativeGetBookInfo(bookInfo);
		return bookInfo;
	}
	/**
	 * Gets the outline
	 * @return Outline object if it exists; otherwise null
	 */
	public EPUBOutlineWrapper GetOutline()
	{
		long outline = nativeGetOutline();
		// 0 means the document has no outline.
		if (outline == 0)
		{
			return null;
		}
		return new EPUBOutlineWrapper(outline);
	}
	/**
	 * Gets the book cover
	 * @param fileInfo Receives the cover file information
	 * @return Result of the native call
	 */
	public int GetCover(CommonFileInfo fileInfo){
		return nativeGetCover(fileInfo);
	}
	/**
	 * Gets the chapter in which the URL is located
	 * @param covURL Position URL
	 * @return Chapter number; 0 for a null URL
	 */
	public int GetChapterNumFromActionURL(String covURL){
		// A null URL returns 0 without a native call. GetChapter(0) returns null, so 0 never names
		// a chapter.
		if(covURL == null){
			return 0;
		}
		return nativeGetChapterNumFromActionURL(covURL);
	}
	/**
	 * Get Paging Unit
	 * @return Paging unit
	 */
	public float GetPageUnit(){
		return nativeGetPageUnit();
	}
	/**
	 * Sets the default layout parameters
	 * @param layoutParam Layout Parameters
	 * @return Result of the native call
	 */
	public int SetDefaultLayoutParam(EbLayoutParam layoutParam){
		return nativeSetDefaultLayoutParam(layoutParam);
	}
	/**
	 * Set Page Display Scale
	 * @param scale Scale
	 * @param forceSet Whether the scale is relative
	 * @return Result of the native call
	 */
	public int SetLayoutZoom(float scale, boolean forceSet){
		return nativeSetLayoutZoom(scale, forceSet);
	}
	/**
	 * Setting page display area
	 * @param screenDirection Screen direction
	 * @param rcScreen Screen display range
	 * @param rcMargin Whitespace around
	 * @return Result of the native call
	 */
	public int SetLayoutScreen(int screenDirection, CommonRect rcScreen, CommonRect rcMargin){
		return nativeSetLayoutScreen(screenDirection, rcScreen, rcMargin);
	}
	/**
	 * Custom paragraph style
	 * @param style Paragraph Style
	 * @return Result of the native call
	 */
	public int UseCustompParagraphStyle(EbParagraphStyle style){
		return nativeUseCustompParagraphStyle(style);
	}
	/**
	 * Custom Font
	 * <p>
	 * Does nothing and always returns 0.
	 * @param charsets Fonts per character set
	 * @return 0
	 */
	public int UseCustomFonts(EbFontCharsets charsets){
		return 0;
	}
	/**
	 * Custom Font color
	 * @param color Font color
	 * @return Result of the native call
	 */
	public int UseCustomFrontColor(EbARGBColor color){
		return nativeUseCustomFrontColor(color);
	}
	/**
	 * Clears the data of all chapters
	 * @param isLayoutOnly Clear only layout data
	 */
	public void ClearAllChapters(boolean isLayoutOnly){
		nativeClearAllChapters(isLayoutOnly);
	}
	private native void nativeGetBookInfo(CommonDocInfo bookInfo);
	private native int nativeGetChapetrCount();
	private native long nativeGetChapter(int chapterNo);
	private native long nativeGetOutline();
	private native int nativeGetCover(CommonFileInfo fileInfo);
	private native int nativeGetChapterNumFromActionURL(String covURL);
	private native float nativeGetPageUnit();
	private native int nativeSetDefaultLayoutParam(EbLayoutParam layoutParam);
	private native int nativeUseCustomFonts(EbFontCharsets charsets);
	private native int nativeUseCustomFrontColor(EbARGBColor color);
	private native int nativeSetLayoutZoom(float scale, boolean forceSet);
	private native int nativeSetLayoutScreen(int screenDirection, CommonRect rcScreen, CommonRect rcMargin);
	private native int nativeUseCustompParagraphStyle(EbParagraphStyle style);
	private native void nativeClearAllChapters(boolean isLayoutOnly);
}
