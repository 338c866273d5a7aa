/*
 * Plain pair of indices that locates a reading position in reflowed layout; both start at 0.
 */
package com.galvovex.apabi.domain.doc.info;

public class ReflowPosition {

    // 阅读位置的段落索引和元素索引
    public int paraIndex;
    public int elemIndex;

}
