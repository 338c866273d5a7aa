/*
 * Integer codes for user reading-data objects, plus a test that groups the three line-style
 * annotation codes; NULL_OBJECT and NOTE fall outside that group.
 */
package com.galvovex.apabi.reader.view.readingdatacmndef;

/*******************************************************************************
 * <b>Description:</b> <br>
 *  用于定义阅读过程中用户数据对象的类型。
 * 
 ******************************************************************************
 */
public class ReadingDataType 
{
    /** 无对象类型。 */
    public static final int NULL_OBJECT = 0;
    
    /** 划线类型之一：标记（高亮）。 */
    public static final int ANNOTATION_HIGHLIHGT = 1;
    
    /** 划线类型之一：下划线。 */
    public static final int ANNOTATION_UNDERLINE = 2;
    
    /** 划线类型之一：删除线。 */
    public static final int ANNOTATION_DELETELINE = 3;
    
    /** 由笔记标志。 */
    public static final int NOTE = 4;
    
    /**
     * 给定的对象类型是否是划线类型？
     * @param objectType
     * @return
     */
    public static boolean isAnnotationHit(int objectType) {
        // Only codes 1 to 3 return true; 0, 4 and any other value return false.
        return objectType == ANNOTATION_HIGHLIHGT || 
               objectType == ANNOTATION_UNDERLINE || 
               objectType == ANNOTATION_DELETELINE;
     }
}
