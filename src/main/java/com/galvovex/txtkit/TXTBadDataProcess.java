package com.galvovex.txtkit;

/**
 * Java层调用及c++交互类
 *
 */
public class TXTBadDataProcess {

	public TXTBadDataProcess() {
	}

	/**
	 * @param srcFile
	 *            源文件
	 * @param dstFile
	 *            目标文件
	 * @param encodingType
	 *            编码类型
	 * @return
	 */
	public boolean skipBadData(String srcFile, String dstFile, int encodingType) {
		// Native code reads srcFile and writes the result to dstFile; false reports failure.
		return nativeSkipBadData(srcFile, dstFile, encodingType);
	}

	// 跟cpp层交互，实现坏数据的处理
	private native boolean nativeSkipBadData(String srcFile, String dstFile,int encodingType);

}
