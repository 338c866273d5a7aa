/*
 * Holds one shop book's metadata and cover state: strings start empty, coverBmp stays null until a
 * cover is downloaded, and coverfailed marks that both cover attempts returned nothing.
 */
package com.galvovex.apabi.onlineshop.apabi;

import android.graphics.Bitmap;

/**
 * 
 * 功能：
 * 定义大全图书基本数据结构
 * 
 */
public final class ApabiBookRecord {
	public String fileUID = "";
	public String ISBN = "";
	public String title = "";
	public String creator = "";
	public String publisher = "";
	public String publishDate = "";
	public String abstractInfo = "";
	public String coverUrl = "";
	public Bitmap coverBmp = null;
	public boolean coverfailed = false;
}
