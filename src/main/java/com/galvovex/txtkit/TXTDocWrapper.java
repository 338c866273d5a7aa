/*
 * Wraps one native document handle, doc, as returned from TXTAPIWrapper.CreateDoc, and exposes
 * layout, paging, rendering, search and catalog calls on it. Most calls go straight to native
 * methods. The Java helpers convert page numbers, because native page indices start at 0 while
 * getPageNumByPos and getPage use numbers starting at 1, and they turn a nonzero native status
 * into -1.
 */
package com.galvovex.txtkit;

import android.graphics.Bitmap;
import android.util.Log;

import com.galvovex.commondef.CommonInt;
import com.galvovex.commondef.CommonLong;
import com.galvovex.commondef.CommonString;

import java.io.Serializable;

/**
 * @class TXTDocWrapper
 * @brief 文档解析器，一般用于打开文件解析文件内容到API内方便后续提取解析数据
 */
public class TXTDocWrapper implements Serializable{
	private static final long serialVersionUID = -3119072277869538647L;
	String tag = "TXTDocWrapper";
	/**
	 * Opaque native handle; Java code only stores it and hands it out through GetDoc.
	 */
	private long doc;
	public TXTDocWrapper(long doc) {
		super();
		this.doc = doc;
	}
	
	public long GetDoc(){return doc;}

	//获取页数
	public int getPageCount() {
		return nativeGetPageCount();
	}
	
	public void setFont(TPKFont fontname) {
		// fontname must not be null, since this log line reads its face name before the native
		// call.
		Log.i(tag, "font.fontfaceName:" + fontname.fontfaceName);
		nativeSetFont(fontname,2);
	}
	
	//根据位置获取页码
	public int getPageNumByPos(long txtpos) {
		CommonLong pagenum = new CommonLong();
		// A native status of 0 means success and leaves a 0-based page index in pagenum; any other
		// status gives -1. Example: index 4 comes back as page 5.
		if(this.nativeGetPageNumByPos(txtpos, pagenum) != 0) {
			Log.e(tag, "nativeGetPageNumByPos is faild!");
			return -1;
		}
		return (int)pagenum.longValue+1;
	}
	
	//根据页码获取位置
	public int getPosByPageNum(long pagenum) {
		CommonLong txtpos = new CommonLong();
		
		// pagenum is passed through unchanged, with no shift by one as in getPage, and the long
		// result is narrowed to int.
		if(this.nativeGetPosByPageNum(pagenum, txtpos) != 0)
		{
			Log.e(tag, "nativeGetPageNumByPos is faild!");
			return -1;
		}
		return (int)txtpos.longValue;
	}
	
	public TXTPageWrapper getPage(TXTPageWrapper lastpage, long newcurpage) {
		// newcurpage counts from 1, so page 1 asks for index 0; the native status is ignored, and
		// the same lastpage object is filled in place and returned.
		this.nativeGetPage(lastpage, (int)(newcurpage - 1)); //native从0开始
		return lastpage;
	}

	/**
	 * 排版处理
	 * @param callBackHandler 回调接口
	 * @return
	 */
	public native int nativePagination(ITXTCallBackHandler callBackHandler);
	
	/**
	 *  提取解析的结果集
	 * @param pDocInfo 文档信息结构
	 * @return 
	 */
	public native int nativeGetDocInfo(TPKDocInfo pDocInfo);
	
	/**
	 *  提取文档目录
	 * @param isAlsoGetTitle 表示是否获取标题
	 * @param callBackHandler 回调接口
	 * @return  
	 */
	public native int nativeExtractCatalog(boolean isAlsoGetTitle, ITXTCallBackHandler callBackHandler);
	
	
	/**
	 * 设置缩放系数
	 * @param scale 缩放系数
	 * @return 
	 */
	public native int nativeSetScaler(double scale);

    /**
     * 渲染页面的bitmap对象
     * @param layout 配置函数
     * @param renderBg 渲染进来的背景
     * @param page    页面指针
     * @return 
     */
	public native int nativeRenderPage(TPKRenderInfo layout, Bitmap renderBg, TXTPageWrapper page);

	/**
	 * 根据文档中的位置得到页
	 * @param txtPos txtPos 文档中的位置
	 * @return 
	 */
	public native int nativeGetPageByPos(TXTPageWrapper page, int txtPos);

	/**
	 * 根据页码计算得到页开始的文档位置
	 * @param pageNum  页码
	 * @param txtPos  文档中的位置
	 * @return 
	 */
	public native int nativeGetPosByPageNum(long pageNum, CommonLong txtPos);

    /**
     * 设置排版参数
     * @param para 文档布局信息
     * @return 
     */
	public native int nativeSetLayoutParam(TPKLayoutParam para);

	/**
	 * 打开文档.
	 * @param nFileSize  文档的大小
	 * @return 
	 */
	public native int nativeOpen(String nFileUri, int nEncodingType,
			TXTTextConverter converter, long nFileSize);
	
	public native int nativeGetText(long nFistIndex, long nLastIndex, CommonString sText); 

	public native int nativeSearchText(TPKSearchOption option, TPKSearchResultManager results, CommonInt pageRange, long startpos, ITXTCallBackHandler callBackHandler);
		
	public native int nativeGetNextPage(TXTPageWrapper lastpage, TXTPageWrapper newpage);
		
	public native int nativeGetPrevPage(TXTPageWrapper lastpage, TXTPageWrapper newpage);
		
	public native int nativeGetTextRects(int pos1, int pos2, TPKTextRect rect  );
	
	//! 根据页码得到页信息结构构造函数
	private native int nativeGetPage(TXTPageWrapper wrapper, int pageIndex); 
	private native int nativeGetPageCount();

	private native int nativeClose();
	
	private native int nativeSetFont(TPKFont fontname, int multiNum);
	
	private native int nativeGetPageNumByPos(long txtpos, CommonLong pagenum);
	
	//释放page内部的txtpage
	private native void nativeReleasePage(TXTPageWrapper newpage);
	
	
}
