package com.galvovex.epubkit;

import android.graphics.Bitmap;

import com.galvovex.commondef.CommonBitmapInfoDev;
import com.galvovex.commondef.CommonRect;
import com.galvovex.commondef.CommonSearchOption;
import com.galvovex.commondef.CommonSearchResult;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * EPUB page wrapper.
 *
 *<p>J2C Interface <br>
 *<method>
 *<ul><li> nativeRenderPage
 *<li> nativeRenderPageOnBitmap
 *<li> nativeFindTextInPage
 *<li> nativeGetPageBox</ul>
 *</method>
 * */

public class EPUBPageWrapper implements Serializable{

	/**
	 * Search results were found
	 */
	public transient static final int XEK_FIND_SUCCESS = 1;
	/**
	 * Cannot find the search keyword
	 */
	public transient static final int XEK_FIND_NOMATCHWORD = 2;
	/**
	 * The search process is interrupted by a user
	 */
	public transient static final int XEK_FIND_USERSTOP = 3;
	/**
	 * Search failed
	 */
	public transient static final int XEK_FIND_ERROR = 4;
	/**
	 * Physical box
	 */
	public transient static final int XEK_PAGEBOX_PHYSICALBOX = 0;
	/**
	 * Application box
	 */
	public transient static final int XEK_PAGEBOX_APPLICATIONBOX = 1;
	/**
	 * CONTENT Box
	 */
	public transient static final int XEK_PAGEBOX_CONTENTBOX = 2;
	/**
	 * BLEED Box
	 */
	public transient static final int XEK_PAGEBOX_BLEEDBOX = 3;
	private static final long serialVersionUID = -3554081066570861609L;
	private long page = 0;
	/**
	 * Filled by native code through AddSearchResult.
	 */
	private ArrayList<CommonSearchResult> arraySearchResults;
	/**
	 * Result code of the last search.
	 * Initialized with XEK_FIND_ERROR.
	 */
	private int nFindRetcode;
	/**
	 * Construction
	 * @param page Native page handle
	 */
	public EPUBPageWrapper(long page){
		// The list exists from construction, so AddSearchResult and ClearSearchResult never see
		// null.
		this.page = page;
		arraySearchResults = new ArrayList<CommonSearchResult>();
		nFindRetcode = XEK_FIND_ERROR;
	}
	/**
	 * Searches the page; results are collected in the list of search results.
	 * <p>
	 * Before a search ClearSearchResult() can be called to clear the search results
	 * @param searchOption Search options
	 * @return Search results list on success, otherwise null.
	 */
	public ArrayList<CommonSearchResult> FindTextInPage(CommonSearchOption searchOption){
		// Results accumulate across calls until ClearSearchResult. On success the internal list
		// itself is returned, so callers also see later searches and clears.
		int ret = nativeFindTextInPage(searchOption);
		switch(ret){
		case XEK_FIND_SUCCESS:
			nFindRetcode = XEK_FIND_SUCCESS;
			return arraySearchResults;
		case XEK_FIND_NOMATCHWORD:
			nFindRetcode = XEK_FIND_NOMATCHWORD;
			break;
		case XEK_FIND_USERSTOP:
			nFindRetcode = XEK_FIND_USERSTOP;
			break;
		case XEK_FIND_ERROR:
			nFindRetcode = XEK_FIND_ERROR;
			break;
		// Unknown codes are recorded as XEK_FIND_ERROR.
		default:
			nFindRetcode = XEK_FIND_ERROR;
		}
		// Every code except XEK_FIND_SUCCESS returns null; GetLastFindRetcode tells which code it
		// was.
		return null;
	}
	/**
	 * Gets the result code of the last search
	 * @return Result code of the last search.
	 */
	public int GetLastFindRetcode()
	{
		return nFindRetcode;
	}
	/**
	 * Add search results, only called from JNI.
	 * @param result Search result
	 */
	private void AddSearchResult(CommonSearchResult result)
	{
		// JNI finds this method by name and signature, so renaming it or changing its parameter
		// breaks the native callback.
		arraySearchResults.add(result);
	}
	/**
	 * Clears the search results.
	 */
	public void ClearSearchResult()
	{
		arraySearchResults.clear();
	}
	/**
	 * pageBox takes an XEK_PAGEBOX_xxx value. All arguments go to native code unchecked.
	 */
	public boolean RenderPage(CommonBitmapInfoDev bmiDev, int[] bitmap, int pageBox, int renderMode, 
	        CommonRect rcDest, double nDestZoom, double nDepthZoom, double nAngle, long renderFlag){
		return nativeRenderPage(bmiDev, bitmap, pageBox, 
		        renderMode, rcDest, nDestZoom, nDepthZoom, nAngle, renderFlag);
	}
	
	/**
	 * Same as RenderPage, but draws into an Android Bitmap instead of an int array.
	 */
	public boolean RenderPageOnBitmap(Bitmap bitmap, int pageBox, int renderMode, 
	        CommonRect rcDest, double nDestZoom, double nDepthZoom, double nAngle, long renderFlag){
	    return nativeRenderPageOnBitmap(bitmap, pageBox, 
	            renderMode, rcDest, nDestZoom, nDepthZoom, nAngle, renderFlag);
	}
	
	/**
	 * Searches the page for text.
	 * @param searchOption Search options
	 * @return Search result code.
	 */
	private native int nativeFindTextInPage(CommonSearchOption searchOption);
	private native boolean nativeRenderPage(CommonBitmapInfoDev bmiDev, int[] bitmap, int pageBox, 
	        int renderMode, CommonRect rcDest, double nDestZoom, double nDepthZoom, double nAngle, long renderFlag);
	private native boolean nativeRenderPageOnBitmap(Bitmap bitmap, int pageBox, 
	        int renderMode, CommonRect rcDest, double nDestZoom, double nDepthZoom, double nAngle, long renderFlag);
	/**
	 * Gets a box of the page
	 * @param pageBox  0:Physical box,1:Application box,2:CONTENT Box,3:BLEED Box
	 * @param rcPage Receives the page rectangle
	 * @return Success return true; Fail return false;
	 */
	private native boolean nativeGetPageBox(int pageBox, CommonRect rcPage);
}
