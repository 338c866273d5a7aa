/*
 * Holds one reading position in two forms, a fixed-layout part (object id, page number, index
 * within the object) and a reflow part (paragraph and element index), and converts between them
 * through the CEBX document wrappers. The setRefPos overloads store one part and then fill the
 * other, returning false when the conversion fails. The five fields are read from and written as
 * attributes of an element whose tag comes from getType, which here returns null.
 */
package com.galvovex.apabi.domain.readingdata.basics;

import android.util.Log;

import com.galvovex.apabi.domain.readingdata.access.AttributeTempStore;
import com.galvovex.apabi.domain.readingdata.access.XmlAccessLogic;
import com.galvovex.apabi.domain.readingdata.access.XmlAccessor;
import com.galvovex.apabi.reader.view.FixedTypePageView4Animation;
import com.galvovex.apabi.reader.view.readingdata.FixedCalculator;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CEBXStructureDocWrapper;
import com.galvovex.cebxkit.CxFixedPosition;
import com.galvovex.cebxkit.CxFlowPosition;
import com.galvovex.cebxkit.CxGRefElemPos;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlSerializer;

public class RefPos extends XmlAccessLogic implements Serializable{
	private static final long serialVersionUID = 7039678492076311000L;
	public RefId objectId=new RefId();
	public int pageNum=DefaultValues.INVALID_PAGENUM;
	public int objectElemIndex= DefaultValues.INVALID_OBJELEMINDEX;
	public int paragraphIndex= DefaultValues.INVALID_PARAINDEX;
	public int elementIndex= DefaultValues.INVALID_ELEMINDEX;
	
	public boolean isBothflowInfoValid(){
		return this.isValidReflowInfo() && this.isValidFixedflowInfo();
	}
	
	public boolean isValidReflowInfo(){
		return paragraphIndex != DefaultValues.INVALID_PARAINDEX && elementIndex != DefaultValues.INVALID_ELEMINDEX;
	}
	
	public boolean isValidFixedflowInfo(){
		// Checks the same sentinels as DefaultValues, page 0 and index -1, but not whether
		// objectId holds -1.
		return objectId != null && pageNum != 0 && objectElemIndex != -1;
	}
	
	public void copyTo(RefPos out){
		// Copies the id value into out's existing RefId rather than sharing this RefId object.
		out.objectId.set(this.objectId.get());
		out.pageNum=this.pageNum;
		out.objectElemIndex=this.objectElemIndex;
		out.paragraphIndex=this.paragraphIndex;
		out.elementIndex=this.elementIndex;
	}
	
	public long getObjId(){
		return objectId.get();
	}
	
	public CxFlowPosition getReflowPos() {
		return new CxFlowPosition(paragraphIndex, elementIndex);
	}
	
	public void setRefPosFixedPart(long objId, int pageNo, int objelemIndex){
		objectId.set(objId);
		pageNum=pageNo;
		objectElemIndex=objelemIndex;
	}
	
	public void setRefPosFixedPart(RefId refId, int pageNo, int objelemIndex){
		setRefPosFixedPart(refId.get(), pageNo, objelemIndex);
	}
	
	public void setRefPosReflowPart(int paraIndex, int elemIndex){
		paragraphIndex=paraIndex;
		elementIndex=elemIndex;
	}
	
	public boolean setRefPos(RefId refId, int pageNo, int objelemIndex, CxGRefElemPos srcPos, CEBXStructureDocWrapper cebxReflowWrapper ){
		// Keeps the caller's RefId object itself, so later set() calls on it also move this
		// position; pageNum must be assigned before fillReflowPos, which reads it.
		objectId=refId;
		pageNum=pageNo;
		objectElemIndex=objelemIndex;
		if(!fillReflowPos(srcPos, cebxReflowWrapper))
			return false;
		return true;	
	}
	
	public boolean setRefPos(int paraIndex, int elemIndex, CEBXStructureDocWrapper structureDoc, CEBXDocWrapper docWrapper) {
		paragraphIndex = paraIndex ;		
		elementIndex   = elemIndex ;		
	    return fillFixedPos(structureDoc, docWrapper);
	}
	
	public boolean setRefPos(int paraIndex, int elemIndex, CEBXDocWrapper docWrapper) {
		paragraphIndex = paraIndex;		
		elementIndex   = elemIndex;
		// Without a structure document no fixed part can be derived, so this returns false with
		// only the reflow part set.
		CEBXStructureDocWrapper reflowDoc = docWrapper.GetStructureDoc();
		if(reflowDoc == null )
			return false;
	    return fillFixedPos(reflowDoc, docWrapper);
	}
	
	public boolean fillFixedPos(CEBXStructureDocWrapper structureDoc, CEBXDocWrapper docWrapper) {
		// Runs under FixedTypePageView4Animation.RENDER_LOCK, so no other code synchronizing on
		// that lock runs during the lookup.
		synchronized (FixedTypePageView4Animation.RENDER_LOCK) {
			//找固定视图的页码
			CxFlowPosition flowpos= new CxFlowPosition(paragraphIndex, elementIndex);
			CxGRefElemPos grefElemPos = new CxGRefElemPos();
			long pageNo = structureDoc.GetFixedPosition(flowpos, grefElemPos);
			// A page number below 1 means no fixed position was found; the fields stay unchanged
			// in that case.
			if( pageNo < 1 )
				return false;
			pageNum=(int)pageNo;
			objectId.set(grefElemPos.grefID);
			int objElemIndex = FixedCalculator.calculateObjElemIndex(docWrapper.GetPage((int)pageNo), grefElemPos);
			// pageNum and objectId already hold the new values when this returns false.
			if( objElemIndex == -1){			
				return false ;				
			}
			else 
				objectElemIndex = objElemIndex;								
			return true;
		}
	}
	
	public boolean fillReflowPos(CxGRefElemPos srcPos, CEBXStructureDocWrapper cebxReflowWrapper){
		//find reflow-pos by fixed-pos
		CxFlowPosition flowpos= new CxFlowPosition();
		// Uses the current pageNum, so the fixed part must be set first.
		if(!cebxReflowWrapper.GetFlowPosition(this.pageNum, srcPos, flowpos)){
			return false;
		}
		this.paragraphIndex=flowpos.paraIndex;
		this.elementIndex=flowpos.elemIndex;
		return true;
	}
	
	public boolean fillReflowPos(float x, float y, CEBXStructureDocWrapper cebxReflowWrapper){
		//find reflow-pos by fixed-pos
		CxFlowPosition flowpos= new CxFlowPosition();
		// Builds a page-coordinate point from pageNum and x, y, then asks the structure document
		// for the paragraph and element there.
		CxFixedPosition src=new CxFixedPosition();
		src.pagenum=this.pageNum;
		src.xpos=x;
		src.ypos=y;
		if(!cebxReflowWrapper.GetFlowPosition(src, flowpos)){
			return false;
		}
		this.paragraphIndex=flowpos.paraIndex;
		this.elementIndex=flowpos.elemIndex;
		return true;
	}
	
	public void setReflowPos(CxFlowPosition reflowPos){
		this.paragraphIndex=reflowPos.paraIndex;
		this.elementIndex=reflowPos.elemIndex;
	}
	
	public String toString(){
		StringBuffer sb=new StringBuffer(256);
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
		// A fresh RefId replaces the old one, so a RefId shared through setRefPos is not changed
		// by loading; missing attributes fall back to the sentinels, 0 for PageNum and -1 for the
		// rest.
		objectId=new RefId();
		objectId.loadAttributes(attGetter);
		pageNum=attGetter.getAsInt("PageNum",0);		
		objectElemIndex=attGetter.getAsInt("ObjElemIndex", -1);		
		paragraphIndex=attGetter.getAsInt("ParaIndex", -1);		
		elementIndex=attGetter.getAsInt("ElemIndex", -1);	
	}
	
	@Override
	public void onTextLoaded(String text) {
		//do nothing

	}
	@Override
	public void saveAttributes(XmlSerializer serializer)
	throws IllegalArgumentException, IllegalStateException, IOException {
			// ObjID is skipped when the id is -1, but the four numbers are always written, since
			// String.valueOf never returns null and saveAttribute only omits null values.
			if(objectId != null)
				objectId.saveAttributes(serializer);
			else
				Log.e("RefPos", "null obj ID");
			saveAttribute(serializer, "PageNum", String.valueOf(pageNum));
			saveAttribute(serializer, "ObjElemIndex", String.valueOf(objectElemIndex));
			saveAttribute(serializer, "ParaIndex", String.valueOf(paragraphIndex));
			saveAttribute(serializer, "ElemIndex", String.valueOf(elementIndex));
	}

	@Override
	public void saveText(XmlSerializer serializer)
	throws IllegalArgumentException, IllegalStateException, IOException {
		//do nothing

	}

	@Override
	public XmlAccessor getSubNodeAccessor(int index) {
		return null;
	}

	@Override
	public int getSubNodeCount() {
		return 0;
	}

	@Override
	public String getType() {
		// Returning null makes load never match its own end tag, so parserNextAtEnd has no effect,
		// and save passes a null tag to the serializer.
		Log.e("RefPos", "to be derived.");
		return null;
	}
	

}
