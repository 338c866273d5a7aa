/*
 * Wraps one native page handle, which CEBXDocWrapper.GetPage sets, and exposes text extraction,
 * hit testing and graphic-reference lookup. Text results collect in two lists that the code marks
 * as filled from native code through private Add methods. GetPageTextCodeContentStream clears
 * arrayTextCodeInfos before its native call, and GetTextContentEx clears arrayTextContentRects
 * before its own call. Handles from native lookups are wrapped in new CEBXGraphicRefWrapper
 * objects, and zero maps to null.
 */
package com.galvovex.cebxkit;

import com.galvovex.commondef.CommonPoint;
import com.galvovex.commondef.CommonRect;

import java.io.Serializable;
import java.util.ArrayList;

public class CEBXPageWrapper implements Serializable
{
	private static final long serialVersionUID = -8742227621603240702L;

	/**
	 * 获取页面文本内容的类型定制
	 */
	public static transient final int XEK_TEXT_SELECTION_RAW  = 1;
	public static transient final int XEK_TEXT_SELECTION_RECT = 2;

	public static transient final int DK_ACTION_EVENT_UNKNOWN = 0;
	public static transient final int DK_ACTION_EVENT_ME      = 1;
	public static transient final int DK_ACTION_EVENT_MX      = 2;
	public static transient final int DK_ACTION_EVENT_LMD     = 3;
	public static transient final int DK_ACTION_EVENT_LMU     = 4;
	public static transient final int DK_ACTION_EVENT_RMD     = 5;
	public static transient final int DK_ACTION_EVENT_RMU     = 6;
	public static transient final int DK_ACTION_EVENT_FO      = 7;
	public static transient final int DK_ACTION_EVENT_FL      = 8;
	public static transient final int DK_ACTION_EVENT_DO      = 9;
	public static transient final int DK_ACTION_EVENT_WC      = 10;
	public static transient final int DK_ACTION_EVENT_WS      = 11;
	public static transient final int DK_ACTION_EVENT_DS      = 12;
	public static transient final int DK_ACTION_EVENT_WP      = 13;
	public static transient final int DK_ACTION_EVENT_DP      = 14;
	public static transient final int DK_ACTION_EVENT_FWC     = 15;
	public static transient final int DK_ACTION_EVENT_FDC     = 16;

	private long mXEKPage;
	private long mXEKPageDistiller;
	private long mXEKGRefEnumerator;

	private ArrayList<CxTextCodeInfo> arrayTextCodeInfos;
	private ArrayList<CommonRect> arrayTextContentRects;

	public CEBXPageWrapper()
	{
		mXEKPage			= 0;
		mXEKPageDistiller 	= 0;
		mXEKGRefEnumerator 	= 0;
		
		arrayTextCodeInfos 	= new ArrayList<CxTextCodeInfo>();
		arrayTextContentRects = new ArrayList<CommonRect>();
	}
	
	/**
	 * Leaves both result lists null. The text methods and the Add and Clear methods dereference
	 * those lists, so use them only on instances from the no-argument constructor.
	 */
	public CEBXPageWrapper(long page)
	{
		mXEKPage = page;
	}
	
	public ArrayList<CxTextCodeInfo> GetPageTextCodeContentStream()
	{
		// Returns this instance's own list, not a copy, so a later call or ClearTextCodeInfo
		// empties the list the caller holds. It returns null when the native call reports failure.
		arrayTextCodeInfos.clear();
		if(XEKGetPageTextCodeContentStream())
		{
			return arrayTextCodeInfos;
		}
		return null;
	}
	/**
	 * 该接口由本地调用，不要手动调用该接口,不要手动调用该接口,不要手动调用该接口
	 * @param textcodeinfo
	 */
	private void AddTextCodeInfo(CxTextCodeInfo textcodeinfo)
	{
		// Appends in call order with no duplicate check.
		arrayTextCodeInfos.add(textcodeinfo);
	}
	/**
	 * 清空获取到的文本TextCode
	 */
	public void ClearTextCodeInfo()
	{
		arrayTextCodeInfos.clear();
	}
	
	public CEBXGraphicRefWrapper hitTestTop(CommonPoint pos, boolean findAnnot)
	{
		// A zero handle from the native hit test gives null. findAnnot is passed through
		// unchanged.
		long graphicref = nativeHitTestTop(pos, findAnnot);
		if(graphicref == 0)
		{
			return null;
		}
		return new CEBXGraphicRefWrapper(graphicref);
	}

	public CEBXGraphicRefEnumeratorWrapper getPageGraphicRefEnumerator( CEBXGraphicRefWrapper.XEK_UNIT_TYPE type)
	{
		new CEBXGraphicRefWrapper();

		// Sends the enum's ordinal, so XEK_UNIT_TYPE_GRAPHICREF goes down as 3. A null type throws
		// NullPointerException, and a zero enumerator handle returns null.
		long handle = nativeGetPageGraphicRefEnumerator( type.ordinal() );
		if (handle == 0)
			return null;

		return new CEBXGraphicRefEnumeratorWrapper(handle);
	}

	private native long nativeHitTestTop(CommonPoint pos, boolean findAnnot);
	private native long nativeGetPageGraphicRefEnumerator(int type );
	private native boolean XEKGetPageTextCodeContentStream();
	private native String XEKGetTextContentEx(double startx, double starty, double endx, double endy, int selectiontype, boolean isreal, boolean isattach);
	
	private native long XEKCurrent();
	public CEBXGraphicRefWrapper Current()
	{
		// A zero handle returns null. Otherwise each call makes a new wrapper.
		long graphicref = XEKCurrent();
		if(graphicref != 0)
		{
			CEBXGraphicRefWrapper graphicrefwrapper = new CEBXGraphicRefWrapper();
			graphicrefwrapper.SetXEKGraphicRef(graphicref);
			return graphicrefwrapper;
		}
		return null;
	}

	public native boolean CheckPointOnText(double x, double y);
	public String GetTextContentEx(double startx, double starty, double endx, double endy, int selectiontype, boolean isreal, boolean isattach)
	{
		// The rect list is cleared first, so GetTextContentRects afterwards holds only the rects
		// added during this call. The native string is returned unchanged.
		arrayTextContentRects.clear();
		return XEKGetTextContentEx(startx, starty, endx, endy, selectiontype, isreal, isattach);
	}

	public ArrayList<CommonRect> GetTextContentRects()
	{
		// Returns the live list, not a copy, and the next GetTextContentEx or ClearTextContentRect
		// empties it.
		return arrayTextContentRects;
	}
	/**
	 * 该接口由本地调用，不要手动调用该接口,不要手动调用该接口,不要手动调用该接口
	 * @param rect
	 */
	private void AddTextContentRect(CommonRect rect)
	{
		// Appends in call order with no duplicate check.
		arrayTextContentRects.add(rect);
	}
	/**
	 * 清空页面文本选择的矩形
	 */
	public void ClearTextContentRect()
	{
		arrayTextContentRects.clear();
	}
	private native long XEKGetGraphicREFByID(long graphicid);
	public CEBXGraphicRefWrapper GetGraphicREFByID(long graphicid)
	{
		// An ID with a zero handle returns null. Otherwise a new wrapper is created on each call.
		long graphicref = XEKGetGraphicREFByID(graphicid);
		if(graphicref != 0)
		{
			CEBXGraphicRefWrapper graphicrefwrapper = new CEBXGraphicRefWrapper();
			graphicrefwrapper.SetXEKGraphicRef(graphicref);
			return graphicrefwrapper;
		}
		return null;
	}
	
	public void SetXEKPage(long page)
	{
		// CEBXDocWrapper.GetPage calls this on every page request, replacing any earlier handle.
		mXEKPage = page;
	}
	
	public long GetXEKPage()
	{
		return mXEKPage;
	}

	public native boolean GetSelectionEndpoint(double startx, double starty, double endx, double endy, CxGRefElemPos start_pos, CxGRefElemPos end_pos, boolean isreal);
	public native boolean CheckPointOnClickable(double x, double y, CxClickInfo clickinfo);
	
	public native void Restart();
	
	public native boolean MoveNext();
	public native void End();
	
	public native long GetActionEventType(long event);
	public native long GetActionCount();
	public native long GetActionOpCountByIndex(long event);
	public native long GetActionOpByIndex(long event, long index);
	public native long GetFirstClickableActionOp(double x, double y, int eventtype);
	
}
