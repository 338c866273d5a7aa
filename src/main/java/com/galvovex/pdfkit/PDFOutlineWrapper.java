/*
 * Wraps a native outline handle and queries it by item index. It finds the item for a page, steps
 * from an item along a relation to another item, and reads each item's jump actions into caller
 * objects. GetNextItemInfo takes an nRelation, and the DPK_TQ values name the relations first
 * child, next sibling, parent and root.
 */
package com.galvovex.pdfkit;

import com.galvovex.commondef.CommonGotoDest;

public class PDFOutlineWrapper {

	private long mOutline;

	public PDFOutlineWrapper(long outline){
		mOutline = outline;
	}
	
	//目录项遍历匹配条件
	public static int DPK_TQ_FIRSTCHILD = 0;		//子目录结点
	public static int DPK_TQ_NEXTSIBLING = 1;		//兄弟目录结点
	public static int DPK_TQ_PARENT = 2;			//父目录结点
	public static int DPK_TQ_ROOT = 3;				//根目录结点


	//目录定义中所支持的动作类型
	public static int DK_ACTION_UNKNOWN = 0;
	public static int DK_ACTION_GOTO = 1;
	public static int DK_ACTION_GOTOR = 2;
	public static int DK_ACTION_LAUNCH = 3;
	public static int DK_ACTION_URI = 4;
	public static int DK_ACTION_SOUND = 5;
	public static int DK_ACTION_MOVIE = 6;
	public static int DK_ACTION_SUBMIT = 7;
	public static int DK_ACTION_RESET = 8;
	public static int DK_ACTION_RUNSCRIPT = 9;
	public static int DK_ACTION_NAMED = 10;
	
	//获得目录项编号
	public native int GetOutlineItemIndexByPageNum(int nPageNum);
	//获得目录项跳转动作数
	public native int GetOutlineItemActionCount(int nIndexInOutline);
	//获得目录项跳转动作信息
	public native boolean GetNextItemInfo(int nSearchContinue, PDFOutlineItemInfo outlineItemInfo, int nRelation);
	/**
	 * Fills the caller's item object and reports success as a boolean.
	 */
	public native boolean GetOutlineItemByIndex(int nIndex, PDFOutlineItemInfo outlineItemInfo);
	public native int GetOutlineDestNum(int nIndexInOutline);
	/**
	 * An item can have several actions; nIndexInAction picks one of the GetOutlineItemActionCount
	 * actions, and its target is written into pGotoDest.
	 */
	public native boolean GetOutlineItemInfo(int nIndexInOutline, int nIndexInAction, CommonGotoDest pGotoDest);
	public native int GetOutlineOpenCount();
}
