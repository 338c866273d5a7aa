/*
 * Wraps a native page handle for text search, text extraction and page box lookups. The wrapper
 * owns two lists. AddSearchResult appends to the search list, and FindTextInPage returns that list
 * on success after recording the outcome code. GetTextContentEx empties the rectangle list before
 * its native call, and GetTextContentRects exposes that list.
 */
package com.galvovex.pdfkit;

import com.galvovex.commondef.CommonRect;
import com.galvovex.commondef.CommonSearchOption;
import com.galvovex.commondef.CommonSearchResult;

import java.util.ArrayList;

public class PDFPageWrapper {
	//查找结果返回值
	public static final int DPK_FIND_ERROR	      = 0;	//出错
	public static final int DPK_FIND_SUCCESS	      = 1;	// 找到满足的结果
	public static final int DPK_FIND_NOMATCHWORD  = 2;	// 在全文中没有找到，将要结束
	public static final int DPK_FIND_REACHFILEEND = 3;	// 已经到文件结尾，将要结束
	public static final int DPK_FIND_USERSTOP     = 4;	// 用户主动停止查找，将要结束
	
	//页面大小类型
	public static final int DPK_PAGEBOX_MEDIABOX = 0;
	public static final int DPK_PAGEBOX_CROPBOX = 1;
	public static final int DPK_PAGEBOX_CROPBOX_ORGINAL = 2;

	    
	private long mPDFPage; //page handle in DPK library;
	/**
	 * Written by FindTextInPage; it starts as DPK_FIND_ERROR.
	 */
	private int nFindRetcode;
	

	public PDFPageWrapper(long handle){
		mPDFPage = handle;
		nFindRetcode = DPK_FIND_ERROR;
		arraySearchResults = new ArrayList<CommonSearchResult>();
		arrayTextContentRects = new ArrayList<CommonRect>();
	}
	
	/**
	 * Nothing here clears this list, so results added by AddSearchResult remain across searches,
	 * and each successful search returns this same instance.
	 */
	private ArrayList<CommonSearchResult> arraySearchResults;
	
	public ArrayList<CommonSearchResult> FindTextInPage(CommonSearchOption pSearchOption)
	{
		// Any code outside the four known outcomes counts as DPK_FIND_ERROR; every outcome except
		// success returns null, so callers must check for null.
		switch(DPKFindTextInPage(pSearchOption))
		{
		case DPK_FIND_SUCCESS:
			nFindRetcode=DPK_FIND_SUCCESS;
			return arraySearchResults;
		case DPK_FIND_NOMATCHWORD:
			nFindRetcode=DPK_FIND_NOMATCHWORD;
			return null;
		case DPK_FIND_REACHFILEEND:
			nFindRetcode=DPK_FIND_REACHFILEEND;
			return null;
		case DPK_FIND_USERSTOP:
			nFindRetcode=DPK_FIND_USERSTOP;
			return null;
		default: 
			nFindRetcode = DPK_FIND_ERROR;
			return null;
		}
	}

	/**
	 * Emptied at the start of each GetTextContentEx call and by ClearTextContentRect.
	 */
	private ArrayList<CommonRect> arrayTextContentRects;
	
	public String GetTextContentEx(double fStartX, double fStartY, double fEndX, double fEndY,
			int nSelectionType, boolean bAutoBreakLine, boolean bUseCGUText)
	{
		arrayTextContentRects.clear();
		return DPKGetTextContentEx(fStartX, fStartY, fEndX, fEndY,nSelectionType, bAutoBreakLine, bUseCGUText);
	}
	
	/**
	 * Returns the live list, not a copy, so a later GetTextContentEx call also empties the list
	 * the caller holds.
	 */
	public ArrayList<CommonRect> GetTextContentRects(){
		return arrayTextContentRects;
	}

	public void AddSearchResult(CommonSearchResult searchResult)
	{
		arraySearchResults.add(searchResult);
	}
	
	public void ClearTextContentRect()
	{
		arrayTextContentRects.clear();
	}
	
	public native float GetPageUserUnit();
	
	/**
	 * nBoxType selects one of the DPK_PAGEBOX kinds, and the box is written into pPDFRect.
	 */
	public native boolean GetPageBox(int nBoxType,CommonRect pPDFRect);
	public native long GetPageDistiller();
	
	private native int DPKFindTextInPage(CommonSearchOption pSearchOption);
	private native String DPKGetTextContentEx(double fStartX, double fStartY, double fEndX, double fEndY,
			int nSelectionType, boolean bAutoBreakLine, boolean bUseCGUText);

	
}
