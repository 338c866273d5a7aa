/*
 * Describes a span of text by a start and an end position, each holding both fixed-page and reflow
 * coordinates. Validity checks delegate to both ends. The range tests compare reflow positions in
 * (paragraph, element) order and include both ends. In XML the span is an element without
 * attributes or text; its two children are the start (index 0) and the end (index 1).
 */
package com.galvovex.apabikit.def;

import com.galvovex.cebxkit.CxFlowPosition;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlSerializer;

public class SegmentReference extends XmlAccessLogic implements Serializable {
	
	private static final long serialVersionUID = -1051424073577789552L;

	/**
	 * Both ends exist from construction, which copyTo and the validity checks rely on.
	 */
	public SegmentReference() {
		startRefPos = new StartRefPos();
		endRefPos = new EndRefPos();
	}
	
	public StartRefPos startRefPos;
	public EndRefPos endRefPos;
	
	
	
	/** 可变页和重排片段位置类的数据都初始化 */
	public boolean isBothflowInfoValid() {
		return startRefPos.isBothflowInfoValid()
				&& endRefPos.isBothflowInfoValid();
	}



	

	/** 只需要可变页片段位置类的数据是否初始化 */
	public boolean isValidFixedflowInfo() {
		return startRefPos.isValidFixedflowInfo()
				&& endRefPos.isValidFixedflowInfo();
	}



	
	/** 只需要重排片段位置是否初始化 */
	public boolean isValidReflowInfo() {
		return startRefPos.isValidReflowInfo()
				&& endRefPos.isValidReflowInfo();
	}
	
	/** 得到段开始页页码 */
	public int getStartPageNo(){
		// An unset start page (0) is reported as -1, while getEndPageNo returns 0 for an unset end
		// page.
		return startRefPos.pageNum == 0 ? -1:startRefPos.pageNum;
	}
	
	/** 得到段所在页页码 */
	public int getEndPageNo(){
		return endRefPos.pageNum;
	}
	

	/**
	 * 段落是否在同一页
	 * @return
	 */
	public boolean isOnOnePage() {
		// Also requires the end page to be set, so two unset pages don't count as the same page.
		return startRefPos.pageNum == endRefPos.pageNum && endRefPos.pageNum != 0;
	}
	
	
	/** 
	 * 与给出的片段是否有交集
	 * 非连续，如有例：1,1,4,3;来做区间。那么6,2,7,1 为否 
	 * */
	public boolean intersects(int startPara,int startElem,int endPara,int endElem) {
		// Ends are inclusive, so a query that ends exactly at the segment start still intersects.
		// With the segment 1,1 to 4,3 and the query 6,2 to 7,1, isBefore(4,3,6,2) is true at the
		// second test, so the result is false. The query's own start and end are not checked for
		// order.
		if(!(
				startRefPos.isValidReflowInfo() && endRefPos.isValidReflowInfo()
		)){
			return false;
		}
		
		if(isBefore(endPara,endElem,startRefPos.paragraphIndex,startRefPos.elementIndex)){
			return false;
		}
		
		if(isBefore(endRefPos.paragraphIndex,endRefPos.elementIndex,startPara,startElem)){
			return false;
		}
		
		return true;
	}
	
	/** 
	 * 与给出的片段的交集
	 * 非连续，如有例：1,1,4,3;来做区间。那么6,2,7,1 为否 
	 * */
	public boolean getIntersected(int startPara,int startElem,int endPara,int endElem,CxFlowPosition start,CxFlowPosition end) {
		// On false, start and end are left untouched.
		if(!intersects(startPara,startElem,endPara,endElem)){
			return false;
		}
		
		
		//START
		if(isEqualOrAfterStart(startPara,startElem)){
			start.paraIndex = startPara;
			start.elemIndex = startElem;
		}
		else{
			start.paraIndex = startRefPos.paragraphIndex;
			start.elemIndex = startRefPos.elementIndex;
		}
		
		
		//END
		if(isEqualOrBeforeEnd(endPara,endElem)){
			end.paraIndex = endPara;
			end.elemIndex = endElem;
		}
		else{
			end.paraIndex = endRefPos.paragraphIndex;
			end.elemIndex = endRefPos.elementIndex;
		}
		
		return true;
	}
	
	/** 是否在片段内 */
	public boolean contains(int para,int elem){
		// Inclusive at both ends, with no validity check of the stored positions.
		return isEqualOrAfterStart(para,elem) && isEqualOrBeforeEnd(para,elem);
	}

	private boolean isEqualOrBeforeEnd(int para, int elem) {
		return !isBefore(endRefPos.paragraphIndex,endRefPos.elementIndex,para,elem);
	}

	private boolean isEqualOrAfterStart(int para, int elem) {
		return !isBefore(para,elem,startRefPos.paragraphIndex,startRefPos.elementIndex);
	}
	
	/** 是否在目标之前 */
	public static boolean isBefore(int para1,int elem1,int para2,int elem2){
		// Strict lexicographic order: paragraph first, then element within the same paragraph;
		// equal positions are not before each other.
		return (para1 < para2) || ((para1 == para2) && (elem1 < elem2));
	}
	
	/** 是否不在目标之前（相等也算） */
	public static boolean isAfter(int para1,int elem1,int para2,int elem2){
		// True for equal positions as well, meaning position 1 is at or after position 2.
		return !isBefore(para1,elem1,para2,elem2);
	}
	
	
	/** 复制到 */
	public void copyTo(SegmentReference dest) {
		startRefPos.copyTo(dest.startRefPos);
		endRefPos.copyTo(dest.endRefPos);
	}

	@Override
	public String toString() {
		String ret = "";
		
		if(startRefPos != null){
			ret += startRefPos.toString();
			ret += " ";
		}
		
		if(endRefPos != null){
			ret += endRefPos.toString();
		}
		return ret;
	}
	
	
	@Override
	public void onAttributesLoaded(AttributeTempStore attributesTempStore) {
	}

	@Override
	public XmlAccessor getSubNodeAccessor(int index) {
		// Recreates a missing end on demand, because loading looks children up through this method
		// and reads their getType, which needs a non-null accessor.
		if(index == 0){
			if(startRefPos == null){
				startRefPos = new StartRefPos();
			}
			
			return startRefPos;
		}
		else if(index == 1){
			if(endRefPos == null){
				endRefPos = new EndRefPos();
			}
			
			return endRefPos;
		}
		
		return null;
	}

	@Override
	public void saveText(XmlSerializer serializer)
			throws IllegalArgumentException, IllegalStateException, IOException {
	}

	@Override
	public void onTextLoaded(String text) {
	}

	@Override
	public void saveAttributes(XmlSerializer serializer)
			throws IllegalArgumentException, IllegalStateException, IOException {
	}

	@Override
	public String getType() {
		return "SegmentReference";
	}

	@Override
	public int getSubNodeCount() {
		return 2;
	}

	

}
