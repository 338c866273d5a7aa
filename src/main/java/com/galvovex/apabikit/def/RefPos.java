/*
 * Holds one annotation anchor in two coordinate systems at once: a fixed-page part (object id,
 * page number, element index inside that object) and a reflow part (paragraph and element index),
 * each with its own unset value. The fill and setRefPos methods set one part and derive the other
 * through the CEBX structure document, returning false when the conversion fails. Deriving the
 * reflow part reads pageNum, so the fixed part must be set first. The object reads and writes
 * itself as XML attributes through XmlAccessLogic, as an element with no children.
 */
package com.galvovex.apabikit.def;

import android.util.Log;

import com.galvovex.apabikit.readingdata.FixedCalculator;
import com.galvovex.apabikit.view.FixedTypePageView4Animation;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CEBXStructureDocWrapper;
import com.galvovex.cebxkit.CxFixedPosition;
import com.galvovex.cebxkit.CxFlowPosition;
import com.galvovex.cebxkit.CxGRefElemPos;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlSerializer;

public  class RefPos extends XmlAccessLogic implements Serializable {
	
	private static final long serialVersionUID = 7039678492076311000L;
	
	/**
	 * 各字段含义：
	 * objectId, pageNo,objelemIndex 为可变页数据生成，它们具体含义见具体方法注释。
	 * 
	 * paragraphIndex,elementIndex 为重排数据生成，它们具体含义见具体方法注释。
	 * 
	 * 连带含义：上面的数据是可以互相生成的，但有时不能保证数据的完整性，有时需要换算，有使用的时候判断。
	 */
	
	
	/** 
	 * 可变页数据生成：用于确定可变页的对象。
	 * 该对象所在的可变页和其对象元素索引可以定位重排数据中的字符 
	 * */
	public RefId objectId = new RefId();
	/** 
	 * 可变页数据生成：用于确定可变页的对象。
	 * 对象objectId第1次出现的页号
	 * */
	public int pageNum = 0;
	/** 
	 * 可变页数据生成：用于确定可变页的对象。
	 * objectId对应的对象在对应页里的索引 */
	public int objectElemIndex =-1;
	
	/** 
	 * 重排数据直接产生：用于确定重排对象。
	 * 段落索引
	 * */
	public int paragraphIndex = -1;
	/** 
	 * 重排数据直接产生：用于确定重排对象。
	 * 元素索引 
	 * */
	public int elementIndex = -1;
	
	
	
	/** 可变页和重排片段位置类的数据都初始化 */
	public boolean isBothflowInfoValid() {
		return isValidReflowInfo() && isValidFixedflowInfo();
	}
	
	/** 
	 * 只需要重排片段位置是否初始化
	 * 由于存在页面对应自适应页面的问题，重排相关的信息是较为稳定的。
	 * */
	public boolean isValidReflowInfo() {
		return paragraphIndex != -1 
		&& elementIndex != -1;
	}
	
	/** 
	 * 只需要可变页片段位置类的数据是否初始化 
	 * 该数据在获取页面的同时获得，可以标识信息的相对完整性。
	 * */
	public boolean isValidFixedflowInfo() {
		// pageNum 0 and objectElemIndex -1 are the unset values, matching the defaults used by
		// onAttributesLoaded; real page numbers start at 1, since fillFixedPos rejects anything
		// below 1.
		return objectId != null 
		&& pageNum != 0 
		&& objectElemIndex != -1;
	}
	

	
	/** 复制 */
	public void copyTo(RefPos dest) {

		// Copies the id value into dest's existing RefId instance instead of sharing this
		// instance, so dest.objectId must already be non-null.
		dest.objectId.set(objectId.get());
		dest.pageNum = pageNum;
		dest.objectElemIndex = objectElemIndex;

		dest.paragraphIndex = paragraphIndex;
		dest.elementIndex = elementIndex;
	}
	
	
	/** 获取ObjId */
	public long getObjId() {
		return objectId.get();
	}
	
	/** 获取ReflowPos */
	public CxFlowPosition getReflowPos() {
		return new CxFlowPosition(paragraphIndex, elementIndex);
	}
	
	/** 设置数据的可变页部分 */
	public void setRefPosFixedPart(long objId, int pageNo, int objelemIndex) {
		this.objectId.set(objId);
		pageNum = pageNo;
		objectElemIndex = objelemIndex;
	}
	
	/** 设置数据的可变页部分 */
	public void setRefPosFixedPart(RefId refId, int pageNo, int objelemIndex) {
		setRefPosFixedPart(refId.get(), pageNo, objelemIndex);
	}
	
	
	/** 设置数据的重排部分 */ 
	public void setRefPosReflowPart(int paraIndex, int elemIndex) {
		paragraphIndex = paraIndex;
		elementIndex = elemIndex;
	}
	
	
	/** 设置数据 */
	public boolean setRefPos(RefId refId, int pageNo, int objelemIndex,CxGRefElemPos srcPos,
			CEBXStructureDocWrapper cebxReflowWrapper){
		// Unlike setRefPosFixedPart, this stores the caller's RefId reference itself, so later
		// changes to that RefId show up here. The fixed part is written before the reflow part is
		// derived, so it stays set even when fillReflowPos fails.
		objectId = refId;
		pageNum = pageNo;
		objectElemIndex = objelemIndex;
		
		return fillReflowPos(srcPos,cebxReflowWrapper);
	}
	
	/** 设置数据:无可变页数据 */
	public boolean setRefPos(int paraIndex, int elemIndex,CEBXStructureDocWrapper structureDoc,CEBXDocWrapper docWrapper){
		paragraphIndex = paraIndex;
		elementIndex = elemIndex;
		
		return fillFixedPos(structureDoc,docWrapper);
	}
	
	/** 设置数据:无可变页数据，结构文档从文档中获取 */
	public boolean setRefPos(int paraIndex, int elemIndex,CEBXDocWrapper docWrapper){
		paragraphIndex = paraIndex;
		elementIndex = elemIndex;
		
		// Returns false without touching the fixed part when the document has no structure
		// document; the reflow part has already been stored by then.
		CEBXStructureDocWrapper structureDoc = docWrapper.GetStructureDoc();
		if(structureDoc == null)
			return false;
		
		return fillFixedPos(structureDoc,docWrapper);
	}
	
	

	/** 填充可变页部分 */
	public boolean fillFixedPos(CEBXStructureDocWrapper structureDoc,CEBXDocWrapper docWrapper) {
		long pageNo = 0;
		// All structure-document and page queries run while holding the render lock shared with
		// FixedTypePageView4Animation, so they don't interleave with other code holding that lock.
		synchronized (FixedTypePageView4Animation.RENDER_LOCK) {
			CxFlowPosition flowpos = new CxFlowPosition(paragraphIndex,elementIndex);
			final CxGRefElemPos grefElemPos = new CxGRefElemPos();
			// 按重排位置获取可变页位置
			pageNo= structureDoc.GetFixedPosition(flowpos, grefElemPos);
			// A page number below 1 means no fixed position was found; nothing in the fixed part
			// has changed at this point.
			if (pageNo < 1) {
				return false;
			}

			// pageNum and objectId are written before the element index is known. If
			// calculateObjElemIndex then returns -1, the method returns false with these two
			// updated while objectElemIndex keeps its previous value.
			pageNum = (int)pageNo;
			
			objectId.set(grefElemPos.grefID);
			
			final int objElemIndex = FixedCalculator.calculateObjElemIndex(docWrapper.GetPage((int) pageNo),grefElemPos);
			if (objElemIndex == -1) {
				return false;
			}
			
			objectElemIndex = objElemIndex;
			
			return true;
		}
	}

	/** 根据可变页数据算出重排部分 */
	public boolean fillReflowPos(CxGRefElemPos	srcPos,CEBXStructureDocWrapper cebxReflowWrapper) {
		CxFlowPosition flowpos = new CxFlowPosition();
		// 用objId算重排位置
		boolean result = cebxReflowWrapper.GetFlowPosition(pageNum, srcPos, flowpos);
		if (!result) {
			return result;
		}
		
		paragraphIndex = flowpos.paraIndex;
		elementIndex = flowpos.elemIndex;
		
		return true;
	}
	
	/** 根据可变页数据算出重排部分 */
	public boolean fillReflowPos(float x ,float y,CEBXStructureDocWrapper cebxReflowWrapper) {
		CxFlowPosition flowpos = new CxFlowPosition();
		CxFixedPosition src = new CxFixedPosition();
		// x and y are taken as coordinates on page pageNum; on failure the reflow fields are left
		// unchanged.
		src.pagenum = pageNum;
		src.xpos = x;
		src.ypos = y;
		// 用页内坐标算重排位置
		boolean result = cebxReflowWrapper.GetFlowPosition(src, flowpos);
		if (!result) {
			return result;
		}
		
		paragraphIndex = flowpos.paraIndex;
		elementIndex = flowpos.elemIndex;
		
		return true;
	}
	
	
	/** 设置重排部分 */
	public void setReflowPos(CxFlowPosition reflowPos) {
		paragraphIndex = reflowPos.paraIndex;
		elementIndex = reflowPos.elemIndex;
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(256);

		sb.append("ObjId:");
		sb.append(objectId.toString());

		sb.append(" PageNum:");
		sb.append(pageNum);
		
		sb.append(" ObjElemIndex");
		sb.append(objectElemIndex);

		sb.append(" ParaIndex:");
		sb.append(paragraphIndex);
		
		sb.append(" ElemIndex:");
		sb.append(elementIndex);

		return sb.toString();
	}
	
	@Override
	public void onAttributesLoaded(AttributeTempStore attGetter) {
		// A fresh RefId is created before loading, so nothing is shared with a previous id.
		// Missing attributes fall back to the unset values: for example, an element without
		// PageNum loads pageNum 0 and so fails isValidFixedflowInfo.
		objectId = new RefId();
		objectId.loadAttributes(attGetter);
			
		pageNum = attGetter.getAsInt("PageNum", 0);
		
		objectElemIndex = attGetter.getAsInt("ObjElemIndex",-1);
		
		paragraphIndex = attGetter.getAsInt("ParaIndex",-1);
		elementIndex = attGetter.getAsInt("ElemIndex",-1);
	}

	@Override
	public void saveAttributes(XmlSerializer serializer)
			throws IllegalArgumentException, IllegalStateException, IOException {
		// The id writes its own attributes onto this same element. When objectId is null, only an
		// error is logged and the four numeric attributes are still written.
		if(objectId != null){
			objectId.saveAttributes(serializer);
		}
		else{
			Log.e("RefPos", "null obj ID");
		}
		
		// These attribute names must match the ones read in onAttributesLoaded for a saved
		// position to load back.
		saveAttribute(serializer,"PageNum",String.valueOf(pageNum));
		saveAttribute(serializer,"ObjElemIndex",String.valueOf(objectElemIndex));	
		saveAttribute(serializer,"ParaIndex",String.valueOf(paragraphIndex));	
		saveAttribute(serializer,"ElemIndex",String.valueOf(elementIndex));	
	}

	@Override
	public XmlAccessor getSubNodeAccessor(int index) {
		return null;
	}

	@Override
	public int getSubNodeCount() {
		// No child nodes, so save writes attributes only and load skips any child element it
		// meets.
		return 0;
	}

	@Override
	public void saveText(XmlSerializer serializer)
			throws IllegalArgumentException, IllegalStateException, IOException {
	}

	@Override
	public void onTextLoaded(String text) {
	}

	@Override
	public String getType() {
		// The element name has to come from an override; this base only logs and returns null.
		Log.e("RefPos", "to be derived.");
		return null;
	}

	

}
