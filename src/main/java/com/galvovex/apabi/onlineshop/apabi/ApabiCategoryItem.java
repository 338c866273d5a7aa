/*
 * Holds one category's code, parent code and display name.
 */
package com.galvovex.apabi.onlineshop.apabi;

/**
 * 
 * 功能：
 * 定义大全分类基本数据结构
 * 
 * 
 */
public final class ApabiCategoryItem {
	public String code;
	public String parentCode;
	public String name;
}
