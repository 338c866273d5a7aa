/*
 * Integer codes for reading data types; isAnnotationHit is true only for the three annotation
 * codes 1 to 3, not for NOTE or NULL_OBJECT.
 */
package com.galvovex.apabikit.readingdatacmndef;

/**
 * 声明阅读数据的类型
 * 
 */
public class ReadingDataType {
	/** 空对象 */
	public static final int NULL_OBJECT = 0;
	
	/** 不同种类的选择对象 */
	public static final int ANNOTATION_HIGHLIHGT = 1; // 划重点
	public static final int ANNOTATION_UNDERLINE = 2; // 下划线
	public static final int ANNOTATION_DELETELINE = 3; // 删除符号
	public static final int NOTE = 4; // 便签

	public static boolean isAnnotationHit(int guid) {
		return guid == ANNOTATION_HIGHLIHGT
				|| guid == ANNOTATION_UNDERLINE 
				|| guid == ANNOTATION_DELETELINE; 
	}
}
