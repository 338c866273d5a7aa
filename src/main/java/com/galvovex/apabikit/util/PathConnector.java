package com.galvovex.apabikit.util;

import java.io.File;

/**
 * 本类为将文件路径的字符串之间连接的辅助类，提供常用拼接方法。
 *
 */
public class PathConnector {

	/**
	 * 增加路径，各部分之间以路径分隔符连接。
	 * @param path1 路径部分1。
	 * @param path2 路径部分2。
	 * @return 当前连接器实例。
	 */
	public PathConnector add(String path1, String path2){
		// Every part but the last gets one separator after it, with no check for separators
		// already there; add("a/", "b") gives "a//b".
		return addPathAndSep(path1).addPath(path2);
	}
	
	/**
	 * 增加路径，各部分之间以路径分隔符连接。
	 * @param path1 路径部分1。
	 * @param path2 路径部分2。
	 * @param path3 路径部分3。
	 * @return 当前连接器实例。
	 */
	public PathConnector add(String path1, String path2, String path3){
		return addPathAndSep(path1).addPathAndSep(path2).addPath(path3);
	}
	
	/**
	 * 增加路径，各部分之间以路径分隔符连接。
	 * @param path1 路径部分1。
	 * @param path2 路径部分2。
	 * @param path3 路径部分3。
	 * @param path4 路径部分4。
	 * @return 当前连接器实例。
	 */
	public PathConnector add(String path1, String path2,
									String path3, String path4){
		return addPathAndSep(path1).addPathAndSep(path2).
									addPathAndSep(path3).addPath(path4);
	}
	
	/**
	 * 增加路径，各部分之间以路径分隔符连接。
	 * @param path1 路径部分1。
	 * @param path2 路径部分2。
	 * @param path3 路径部分3。
	 * @param path4 路径部分4。
	 * @param path5 路径部分5。
	 * @return 当前连接器实例。
	 */
	public PathConnector add(String path1, String path2,
									String path3, String path4, String path5){
		return addPathAndSep(path1).addPathAndSep(path2).
									addPathAndSep(path3).addPathAndSep(path4).addPath(path5);
	}
	
	/**
	 * 增加路径，并在其后加一个路径分隔符。
	 * @param path 路径。
	 * @return 当前连接器实例。
	 */
	public PathConnector addPathAndSep(String path){
		// StringBuilder appends a null part as the text "null".
		mPath.append(path).append(File.separator);
		return this;
	}
	
	/**
	 * 增加路径。
	 * @param filePath 路径。
	 * @return 当前连接器实例。
	 */
	public PathConnector addPath(String filePath){
		mPath.append(filePath);
		return this;
	}
	
	/**
	 * 增加路径，首加一个路径分隔符。
	 * @param path 路径。
	 * @return 当前连接器实例。
	 */
	public PathConnector addSepAndPath(String path){
		mPath.append(File.separator).append(path);
		return this;
	}
	
	/**
	 * 保证路径以文件分隔符结尾，如果已经以文件分隔符结尾，则什么都不做。
	 * @return 当前连接器实例。
	 */
	public PathConnector ensureEndWithFileSep(){
		// Tests the built text, so an empty path gains a single separator.
		if(mPath.toString().endsWith(File.separator))return this;
		mPath.append(File.separator);
		return this;
	}
	
	/**
	 * 确保最终路径不包含结尾部分的文件分隔符。
	 * @return 当前连接器实例。
	 */
	public PathConnector ensureNoTailFileSep(){
		if(!mPath.toString().endsWith(File.separator))return this;
		String tmp = mPath.toString();
		// A lone separator becomes an empty path rather than being kept as the root.
		if(tmp.length() == 1){
			mPath = new StringBuilder(DEFAULT_PATH_LEN);
			return this;
		}
		
		mPath = new StringBuilder(DEFAULT_PATH_LEN);
		// Drops exactly one trailing separator, so "a//" becomes "a/", not "a".
		mPath.append(tmp.substring(0, tmp.length() - File.separator.length()));
		return this;
	}
	
	/**
	 * 获取当前连接的结果。
	 * @return 当前连接的结果。
	 */
	public String getResult(){
		return mPath.toString();
	}
	
	/**
	 * 获取当前连接的结果。
	 * @return 当前连接的结果。
	 */
	@Override
	public String toString(){
		return getResult();
	}
	
	/**
	 * 清除当前连接结果，以重新开始新的连接。
	 * @return 当前连接器实例。
	 */
	public PathConnector clear(){
		mPath = new StringBuilder(DEFAULT_PATH_LEN);
		return this;
	}
	

	/**
	 * Replaced, not emptied, by clear and ensureNoTailFileSep, so the builder is back to its
	 * default capacity.
	 */
	private StringBuilder mPath = new StringBuilder(DEFAULT_PATH_LEN);	//目前得到的路径。
	
	private static final int DEFAULT_PATH_LEN = 256;		//路径字符串的默认长度。
}
