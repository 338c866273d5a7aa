/*
 * Entry point to the native text library: init and destroy forward to private natives, and
 * CreateDoc runs native Create and, on success, wraps the mTXTFile handle in a TXTDocWrapper.
 */
package com.galvovex.txtkit;

/**
 * @class TXTAPIWrapper
 * @brief 文档解析器，一般用于打开文件解析文件内容到API内方便后续提取解析数据
 */
public class TXTAPIWrapper {
	public TXTAPIWrapper(){
		mTXTFile = 0;
	} 
	 
	private long mTXTFile;
	public long GetTXTFile() { return mTXTFile; }
	
	private static long mInitialized = 1;
	public static long getInitialized(){ return mInitialized;}
	
	/**
	 * 创建文件解析数据结构
	 * docPath:       创建的路径
	 */
	public TXTDocWrapper CreateDoc(String docPath) {
		// Returns null when mInitialized is not positive or Create fails; mInitialized starts at 1
		// and no method here changes it, so in practice only Create decides.
		if(mInitialized > 0 && Create(docPath))
		{
			return new TXTDocWrapper(mTXTFile);
		}

		return null;
	}
	
	//初始化
	public boolean init(String resourceFileDir, String workPath){
		return Init(resourceFileDir, workPath);
	}
	//销毁
	public boolean destroy(){
		return Destroy();
	}
	
	//销毁文档
	public native boolean DestroyDoc(TXTDocWrapper doc);

	//初始化
	private native boolean Init(String resourceFileDir, String workPath);

	//创建TXTAPIWrapper目标
	private native boolean Create(String docPath);

	//注册字体
	public native int RegisterFontFaceName(String font_facename, String font_filename);

	//销毁单个操作目标
	private native boolean Destroy();

	
}
