package com.galvovex.apabikit;

import android.graphics.Bitmap;

import com.galvovex.apabikit.def.APABIKIT_DOC_OPEN_RETURN;
import com.galvovex.apabikit.def.APABIKIT_DOC_TYPE;
import com.galvovex.apabikit.def.ApabiKitDocInfo;
import com.galvovex.apabikit.def.CatalogData;
import com.galvovex.apabikit.wrap.Doc;
import com.galvovex.cebxkit.internal.CEBXCBFileOP;
import com.galvovex.commondef.CommonRect;

/**
 * 与打开文档的一些基本操作的类，对文档本身数据的操作类
 * 
 */
public class ApabiKitDoc {
	private Doc doc = null;

	/**
	 * One shared document wrapper for the whole process.
	 */
	private static ApabiKitDoc instance = null;

	/**
	 * While an instance exists it is returned whatever doctype is passed. If Doc.create fails,
	 * null is returned and nothing is kept.
	 */
	public static ApabiKitDoc create(APABIKIT_DOC_TYPE doctype) {
		if (instance != null)
			return instance;
		Doc akimpl = Doc.create(doctype);
		if (akimpl == null)
			return null;

		instance = new ApabiKitDoc(akimpl);
		return instance;
	}

	/**
	 * Destroys the passed document if it differs from the shared one, then the shared one.
	 * Clearing the instance lets the next create build a new Doc.
	 */
	public static void destroy(ApabiKitDoc akdoc) {
		if (instance != akdoc)
			akdoc.destroy();
		instance.destroy();
		instance = null;
	}

	private ApabiKitDoc(Doc akimpl) {
		this.doc = akimpl;
	}
	
	/**
	 * 打开文档
	 * 
	 * @param path
	 *            文档路径
	 * */
	public APABIKIT_DOC_OPEN_RETURN open(String path,APABIKIT_DOC_TYPE doctype) {
		// After destroy, doc is null and UNINITIALIZE is returned.
		if (doc == null)
			return APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_UNINITIALIZE;
		return doc.open(path, doctype);
	}
	
	
	/**
	 * 打开文档
	 * 
	 * @param path
	 *            文档路径
	 * */
	public APABIKIT_DOC_OPEN_RETURN open(String path, String extdata,APABIKIT_DOC_TYPE doctype) {
		if (doc == null)
			return APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_UNINITIALIZE;
		return doc.open(path,extdata, doctype);
	}
	
	/**
	 * 设置deviceid<br/>
	 * 功能：格式说明：{"deviceidver": "...","serialnumber": "...","lecnum": "...","lecinfo": "..."}
	 * @param deviceinfo
	 *            设备信息
	 * */
	public boolean setDeviceId(String deviceinfo) {
		// A true result only means a Doc was present to receive the info.
		if (doc == null)
			return false;
		doc.setDeviceId(deviceinfo);
		return true;
	}
	
	/** 关闭文档 */
	public void close() {
		if (doc == null)
			return;
		doc.close();
	}
	
	/**
	 * 获取封面
	 * 
	 * @param bFirstPage
	 *            是否取首页
	 * @param w
	 *            图像宽
	 * @param h
	 *            图像高
	 * @return Bitmap
	 * */
	public Bitmap getCover(boolean bFirstPage,int w, int h) {
		if (doc == null)
			return null;

		return doc.getCover(bFirstPage,w,h);
	}
	
	/**
	 * 获取页面图像
	 * 
	 * @param pageindex
	 *            页索引
	 * @param w
	 *            请求图像宽
	 * @param h
	 *            请求图像高
	 * @param rect
	 *            显示区域
	 * @return bitmap
	 * */
	public Bitmap getPageData(int pageindex, int w, int h, CommonRect rect) {
		if (doc == null)
			return null;

		return doc.getPageData(pageindex, w, h, rect);
	}
	
	/**
	 * 获取文档信息
	 * 
	 * @return ApabiKitDocInfo 文档 信息
	 * */
	public ApabiKitDocInfo getDocInfo() {
		if (doc == null)
			return null;

		return doc.getDocInfo();
	}

	/**
	 * 获取页数
	 * 
	 * @return int 页数
	 * */
	public int getPageCount() {
		if (doc == null)
			return 0;

		return doc.getPageCount();
	}
	
	/**
	 * 获取目录
	 * 
	 * @return CatalogData 目录
	 * */
	public CatalogData getCatalog() {
		if (doc == null)
			return null;

		return doc.getCatalog();
	}	
	
	/** 设置apabikit文件接口实现 */
	public void setApabiKitFileOP(CEBXCBFileOP op) {
		// This call is ignored when there is no Doc.
		if (doc != null)
			doc.setApabiKitFileOP(op);
	}	
	
	/** 销毁文档 */
	private void destroy() {
		if (doc == null)
			return;

		doc.destroy();
		// Later calls then hit the null guards instead of reusing a destroyed Doc.
		doc = null;
	}	
}
