/*
 * Wraps a native PDF document handle given to the constructor, and forwards each public call to a
 * private native method. Those calls read the version, page count and document info, return the
 * outline and raw page handles, and set a default font face. A page is rendered either into an int
 * array described by CommonBitmapInfoDev or straight onto an Android Bitmap, with a clip rect,
 * scale and page offset. The non-zero DK_SMOOTH values are distinct bits (2, 4, 8), so they can be
 * joined with bitwise OR; image plus text gives 10.
 */
package com.galvovex.pdfkit;

import android.graphics.Bitmap;

import com.galvovex.commondef.CommonBitmapInfoDev;
import com.galvovex.commondef.CommonDocInfo;
import com.galvovex.commondef.CommonRect;

import java.io.Serializable;

public class PDFDocWrapper implements Serializable {

	private static final long serialVersionUID = -7879362691170428436L;

	/**
	 * Set once by the constructor; no native method here takes a document argument.
	 */
	private long mDPKDoc;
	
	// 光滑模式: 无光滑
	public static final transient int DK_SMOOTH_NONE = 0;	
	// 光滑模式: 图像边缘
	public static final transient int DK_SMOOTH_IMAGE = 2;
	// 光滑模式: 图形边缘
	public static final transient int DK_SMOOTH_GRAPH = 4;
	// 光滑模式: 文本边缘
	public static final transient int DK_SMOOTH_TEXT = 8;

	public PDFDocWrapper(long doc){
		mDPKDoc = doc;
	}
	
	/**
	 * Fills the caller's PDFVersion in place instead of returning one.
	 */
	public void GetPDFVersion(PDFVersion pdfVersion){
		nativeGetPDFVersion(pdfVersion);
		return ;
	};

	public int GetPageCount(){
		return nativeGetPageCount();
	};
	
	/**
	 * All arguments go to the native renderer unchanged, and the boolean result comes straight
	 * back; pBuffer holds the pixels as ints, laid out as pBimapInfo describes.
	 */
	public boolean RenderPage(CommonBitmapInfoDev pBimapInfo,
			int[] pBuffer,
			int iPageNum,
			int iXDPI,
			CommonRect pClipRect,
			double dScale,
			double dPageCtmX,
			double dPageCtmY,
			long lRenderFlag){
		return nativeRenderPage(pBimapInfo,pBuffer,iPageNum,iXDPI,pClipRect,dScale,dPageCtmX,dPageCtmY,lRenderFlag);
	};
	
	/**
	 * Takes the same arguments as RenderPage, minus the buffer and its bitmap info, because the
	 * pixels go into the given Bitmap.
	 */
	public boolean RenderPageOnBitmap(Bitmap bitmap,
			int iPageNum,
			int iXDPI,
			CommonRect pClipRect,
			double dScale,
			double dPageCtmX,
			double dPageCtmY,
			long lRenderFlag){
		return nativeRenderPageOnBitmap(bitmap,iPageNum,iXDPI,pClipRect,dScale,dPageCtmX,dPageCtmY,lRenderFlag);
	};

	/**
	 * Returns a raw native page handle, the kind that ReleasePage takes back.
	 */
	public long GetPage(int nNumber){
		return nativeGetPage(nNumber);
	};	
	
	public void ReleasePage(long afxPage, boolean bForViewer){
		nativeReleasePage(afxPage,bForViewer);		
	};

	public long GetOutline(){
		return nativeGetOutline();
	}

    public boolean SetDefaultFontFaceName(String szFontFaceName, int nCharset)
    {
        return nativeSetDefaultFontFaceName(szFontFaceName, nCharset);
    }

	/**
	 * Fills docInfo in place.
	 */
	public void GetDocInfo(CommonDocInfo docInfo){
		nativeGetDocInfo(docInfo);
	}

    private native boolean nativeSetDefaultFontFaceName(String szFontFaceName, int nCharset);
	private native void nativeGetPDFVersion(PDFVersion pdfVersion);
	private native int nativeGetPageCount();
	private native boolean nativeRenderPage(CommonBitmapInfoDev pBimapInfo,
	        								int[] pBuffer,
	        								int iPageNum,
	        								int iXDPI,
	        								CommonRect pClipRect,
	        								double dScale,
	        								double dPageCtmX,
	        								double dPageCtmY,
	        								long lRenderFlag);
	
	private native boolean nativeRenderPageOnBitmap(Bitmap bitmap,
													int iPageNum,
													int iXDPI,
													CommonRect pClipRect,												
													double dScale,
													double dPageCtmX,
													double dPageCtmY,
													long lRenderFlag);
	private native long nativeGetPage(int nNumber);
	private native void nativeReleasePage(long afxPage, boolean bForViewer);
	private native long nativeGetOutline();
	private native void nativeGetDocInfo(CommonDocInfo docInfo);
	
}
