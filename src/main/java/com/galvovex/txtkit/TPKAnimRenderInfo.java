/*
 * Holds what is needed to render one animation segment, plus a timeline list read entry by entry
 * through getTimeLineEx.
 */
package com.galvovex.txtkit;

import java.util.ArrayList;

public class TPKAnimRenderInfo {
	public int segIndex;//!< 当前需要显示的动画段落的段落id，从0开始.
	public TPKClockTime time;//!< 时钟点，表示从动画段落开始到当前点经过的时间
	public boolean background;//!< 表示是当前渲染是否是背景
	public boolean bAsBG;// 当前渲染操作
	
	public ArrayList<TPKTimeLineEX> timeLineEx;//!动画时间轴数组
	public int timeLineExCount;//!//动画时间轴元素个数.

	private int index;//记录轴索引

	public TPKAnimRenderInfo() {
		segIndex = 0;
		time = new TPKClockTime();
		background = false;
		bAsBG = false;	
		timeLineEx = new ArrayList<TPKTimeLineEX>();
		timeLineExCount = 0;
		index = 0;
	}
	
	//得到时间轴
	private void getTimeLineEx(TPKTimeLineEX androidTimeLineEX){
		// Copies only mID of entry index and advances index; once index passes the end, calls
		// return untouched and nothing here resets it.
		if(index<0 || index>timeLineEx.size()-1){
			return;
		}
		
		androidTimeLineEX.mID = timeLineEx.get(index).mID;
		
		index++;
	}
}
