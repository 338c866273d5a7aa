/*
 * Wraps a native document handle and its structure-document handle, which CEBXFileWrapper.OpenDoc
 * supplies, and hands out page, outline and structure wrappers. A search runs through the native
 * XEKFindTextInPage. Results collect in arraySearchResults through AddSearchResult, which the code
 * marks as called from native code, and FindTextInPage records the status in nFindRetcode for
 * GetLastFindRetcode. Page wrappers are cached one per page in mPageVector, which the constructor
 * sizes from GetPageCount, and each GetPage call refreshes the cached wrapper's native page
 * handle.
 */
package com.galvovex.cebxkit;

import android.graphics.Bitmap;

import com.galvovex.commondef.CommonBitmapInfoDev;
import com.galvovex.commondef.CommonDocInfo;
import com.galvovex.commondef.CommonRect;
import com.galvovex.commondef.CommonSearchOption;
import com.galvovex.commondef.CommonSearchResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

public class CEBXDocWrapper implements Serializable
{
	private static final long serialVersionUID = 8612365785736851184L;

	/**
	 * 文档搜索返回码
	 */
	public static transient final int XEK_FIND_SUCCESS			= 1;	// 搜索成功
	public static transient final int XEK_FIND_NOMATCHWORD		= 2;	// 没有匹配的单词
	public static transient final int XEK_FIND_USERSTOP			= 3;	// 用户取消搜索
	public static transient final int XEK_FIND_ERROR			= 4;	// 搜索发生错误

	/**
	 * 文档字符集
	 */
	public static transient final int XEK_CHARSET_SHITJIS			= 128; // 日语字符集
	public static transient final int XEK_CHARSET_JOHAB			= 130; // 韩语字符集
	public static transient final int XEK_CHARSET_GB				= 134; // 中文简体字符集
	public static transient final int XEK_CHARSET_BIG5			= 136; // 中文繁体字符集
	public static transient final int XEK_CHARSET_ANSI			= 0;   // 默认字符集

	// 文档权限信息
	public static transient final int XEK_RIGHT_NONE            = 0;
	public static transient final int XEK_RIGHT_USER            = 10;
	public static transient final int XEK_RIGHT_DRM             = 50;
	public static transient final int XEK_RIGHT_ADMIN           = 99;

	/**
	 * 页面页盒类型
	 */
	public static transient final int XEK_PAGEBOX_PHYSICALBOX		= 0;
	public static transient final int XEK_PAGEBOX_APPLICATIONBOX	= 1;
	public static transient final int XEK_PAGEBOX_CONTENTBOX		= 2;
	public static transient final int XEK_PAGEBOX_BLEEDBOX			= 3;

	/**
	 * 渲染参数
	 */
	public static transient final int DK_SMOOTH_NONE            = 0x0;
	public static transient final int DK_SMOOTH_IMAGE           = 0x02;
	public static transient final int DK_SMOOTH_GRAPH           = 0x04;
	public static transient final int DK_SMOOTH_TEXT            = 0x08;

	/**
	 * The native document handle. GetXEKDoc exposes it, and CEBXFileWrapper.CloseDoc reads it from
	 * there.
	 */
	private long mXEKDoc;
	private long mXEKStructureDoc;
	private CEBXStructureDocWrapper mStructureDocWrapper;
	private ArrayList<CommonSearchResult> arraySearchResults;// 文档搜索返回结果
	private int nFindRetcode;

	/**
	 * On success this returns the shared arraySearchResults list itself, not a copy, and any other
	 * status returns null. The list is not cleared before searching, so call ClearSearchResult
	 * first to drop the results of an earlier search.
	 */
	public ArrayList<CommonSearchResult> FindTextInPage(int pagenum, CommonSearchOption option)
	{
		ArrayList<CommonSearchResult> ret = null;
		// Any code outside 1 to 4 is stored as XEK_FIND_ERROR, so nFindRetcode only ever holds one
		// of the four search codes.
		switch(this.XEKFindTextInPage(pagenum, option))
		{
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
			default:
				nFindRetcode = XEK_FIND_ERROR;
				break;
		}
		return ret;
	}
	/**
	 * 获取最后一次文档搜索当前的状态码
	 */
	public int GetLastFindRetcode() {
		// Reports XEK_FIND_ERROR until the first FindTextInPage call.
		return nFindRetcode;
	}
	/**
	 * 该接口由本地调用，不要手动调用该接口,不要手动调用该接口,不要手动调用该接口
	 */
	private void AddSearchResult(CommonSearchResult searchresult) {
		// Appends with no duplicate check, and each call adds one entry to the list that
		// FindTextInPage returns.
		arraySearchResults.add(searchresult);
	}
	/**
	 * 清空搜索结果
	 */
	public void ClearSearchResult() {
		arraySearchResults.clear();
	}

    public int getAuthority() {
        return nativeGetAuthority();
    }
    private native int nativeGetAuthority();

    /**
     * 验证密码
     * @param password 待验证的密码
     * @return XEK_RIGHT_* 权限值
     */
    public int identifyAuthority(String password){
        // Returns the native result unchanged, for comparison with the XEK_RIGHT_* values.
        return nativeIdentifyAuthority( password );
    }
    private native int nativeIdentifyAuthority( String password );

	/**
	 * 渲染页面到 Bitmap
	 * @param bmp					目标Bitmap
	 * @param nWidth				分出图片宽度
	 * @param nHeight				分出图片高度
	 * @param clipBox				图片裁剪区域
	 * @param nOffsetX				页面在x 轴方向偏移
	 * @param nOffsetY				页面在y 轴方向偏移
	 * @param fScale				缩放比例
	 * @param nSmoothMode			渲染参数模式
	 * @return						是否成功
	 */
	public native boolean RenderPageOnBitmap(Bitmap bmp, int nWidth, int nHeight, CommonRect clipBox, double nOffsetX, double nOffsetY, double fScale, long nSmoothMode);

	public native boolean RenderPage(CommonBitmapInfoDev bitmapinfo, int[] argb, int width, int height, CommonRect clipbox, double offsetx, double offsety, double scale, long flag);
	public native void GetDocInfo(CommonDocInfo docinfo);
	public native boolean GetPageBox(long page, int pagebox, CommonRect rect);
	public native boolean SetDefaultFontFaceName(String facename, int charcode);
	public native boolean SetExtensionPart(CxExtensionPart extpart);
	public native boolean GetExtensionPart(CxExtensionPart extpart);
	public native float GetDocUnit();
	public native boolean Save(boolean isforce);
	public native int GetPageCount();
	
	private native long GetXEKOutline();
	private native long GetXEKPage(int page);
	private native void ReleaseXEKPage(int page);
	private native int XEKFindTextInPage(int page, CommonSearchOption option);
	
	/**
	 * Both handles are stored as given. GetPageCount is a native call made while the object is
	 * still being built.
	 */
	public CEBXDocWrapper(long dochandle, long structuredochandle)
	{
		mXEKDoc			= dochandle;
		mXEKStructureDoc	= structuredochandle;
		mStructureDocWrapper = null;
		
		arraySearchResults = new ArrayList<CommonSearchResult>();
		
		mPageVector = new Vector<CEBXPageWrapper>();
		// Fills the vector with one null slot per page, and GetPage fills a slot the first time
		// that page is requested. A negative count makes setSize throw
		// ArrayIndexOutOfBoundsException.
		mPageVector.setSize(this.GetPageCount());
		
		nFindRetcode = XEK_FIND_ERROR;
	}
	
	/**
	 * Page numbers are 1-based, so page 1 maps to slot 0.
	 */
	public CEBXPageWrapper GetPage(int page)
	{
		if(mPageVector==null)
		{
			return null;
		}
		// Rejects pages outside 1 to size. For a 10-page document, page 0 gives slot -1 and page
		// 11 gives slot 10, and both return null.
		if( !((page-1>=0)&&(page-1<mPageVector.size())))
		{
			return null;
		}
		CEBXPageWrapper pagewrapper = mPageVector.get(page-1);
		if(pagewrapper==null)
		{
			pagewrapper = new CEBXPageWrapper();
			mPageVector.set(page-1,pagewrapper);
		}
		// The native page handle is fetched again on every call, even for a cached wrapper, so the
		// wrapper holds the handle from the latest request.
		pagewrapper.SetXEKPage(this.GetXEKPage(page));
		return pagewrapper;
	}

	public void ReleasePage(int page)
	{
		// Only the native page is released. The cached wrapper stays in mPageVector and keeps its
		// old handle until the next GetPage call.
		this.ReleaseXEKPage(page);
	}
	
	public void SetXEKDoc(long dochandle)
	{
		mXEKDoc = dochandle;
	}
	
	public void SetXEKStructureDoc(long structuredochandle)
	{
		mXEKStructureDoc = structuredochandle;
	}

	public long GetXEKDoc()
	{
		return mXEKDoc;
	}
	
	public CEBXOutlineWrapper GetOutline()
	{
		long outline = GetXEKOutline();
		// A zero handle means there is no outline. Each call builds a new wrapper.
		return (outline!=0)?new CEBXOutlineWrapper(outline):null;
	}
	public CEBXStructureDocWrapper GetStructureDoc()
	{
		// A zero handle means there is no structure document. Otherwise the wrapper is created
		// once and reused, and it keeps the handle it was built with even if SetXEKStructureDoc
		// changes the field later.
		if(mXEKStructureDoc==0)
		{
			return null;
		}

		if(mStructureDocWrapper==null)
		{
			mStructureDocWrapper = new CEBXStructureDocWrapper(mXEKStructureDoc);
		}
		return mStructureDocWrapper;
	}

	
	private Vector<CEBXPageWrapper> mPageVector;

}
