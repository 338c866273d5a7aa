/*
 * Represents a note anchored both at a fixed-layout point (page number plus an x,y Position) and
 * at a reflow location (paragraph and element index). A Content child holds its text, and it
 * carries an optional last-modified time. setPosByFixedPos fills the fixed point and then derives
 * the flow indexes from a reflow document, while isContainedBy tests the flow location against a
 * range. Page, position, indexes and time are saved as attributes, and the text as the single
 * sub-node.
 */
package com.galvovex.apabi.domain.readingdata;

import com.galvovex.apabi.domain.readingdata.access.AttributeTempStore;
import com.galvovex.apabi.domain.readingdata.access.XmlAccessor;
import com.galvovex.apabi.domain.readingdata.basics.Position;
import com.galvovex.apabi.domain.readingdata.datadefs.BaseData;
import com.galvovex.apabi.domain.readingdata.datadefs.Content;
import com.galvovex.apabi.domain.readingdata.spec.Converter;
import com.galvovex.cebxkit.CEBXStructureDocWrapper;
import com.galvovex.cebxkit.CxFixedPosition;
import com.galvovex.cebxkit.CxFlowPosition;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

import org.xmlpull.v1.XmlSerializer;

public class Note extends BaseData implements Serializable{
	
	public boolean setPosByFixedPos(int pageNo, float x, float y, CEBXStructureDocWrapper reflowDoc) {
		if (!setFixedPos(pageNo, x, y)) {
			return false;
		}
		if (reflowDoc != null && !reflowDoc.IsEmpty()) {
			// The lookup point is shifted 2 units right and 2 down from the stored point; for page
			// 3 at (10, 20), the document is asked about (12, 22).
			CxFixedPosition fixedpos = new CxFixedPosition(pageNum, mPos.x + 2.0f,
					mPos.y + 2.0f);
			CxFlowPosition flowpos = new CxFlowPosition();
			if (!reflowDoc.GetFlowPosition(fixedpos, flowpos)) {
				return false;
			}
			paraIndex = flowpos.paraIndex;
			elemIndex = flowpos.elemIndex;
			return true;
		}
		// With no reflow document, or an empty one, this returns false even though the fixed
		// position has already been stored.
		return false;
	}
	
	public boolean setFixedPos(int pageNo, float x, float y) {
		// Page numbers start at 1 here; a page of 0 or less leaves the note unchanged.
		if (pageNo <= 0) {
			return false;
		}
		pageNum = pageNo;
		mPos.x = x;
		mPos.y = y;
		return true;
	}
	
	public void setContent(String content) {
		if (null == mContent) {
			return;
		}
		
		mContent.setContent(content);
	}
	
	public String getContent() {
		if (null == mContent) {
			return null;
		}
		
		return mContent.getContent();
	}

	Note(int id) {
		super();
		// 创建新笔记时必须指定ID，不允许在这里生成ID
		setID(id);
	}
	
	public boolean isContainedBy(CxFlowPosition start,
			CxFlowPosition end, boolean considerEndPos) {
		CxFlowPosition tmp = new CxFlowPosition(paraIndex, elemIndex);
		// The start is always inclusive; considerEndPos true makes the end exclusive, and false
		// makes it inclusive. For a range from (2,0) to (5,0), a note at (5,0) is contained only
		// when considerEndPos is false.
		if (!CxFlowPosition.isEqualOrBefore(start, tmp)) {
			return false;
		}
		return considerEndPos ? CxFlowPosition.isBefore(tmp, end)
				: CxFlowPosition.isEqualOrBefore(tmp, end);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Note))
			return false;
		return super.isTheSameObject((BaseData) obj);
	}

	@Override
	public int hashCode() {
		return mID;
	}

	public String toString() {
		StringBuffer strBuf = new StringBuffer(256);
		strBuf.append(super.toString());
		
		strBuf.append(" PageNum:");
		strBuf.append(pageNum);
				
		strBuf.append(" ParaIndex:");
		strBuf.append(paraIndex);
		
		strBuf.append(" ElemIndex:");
		strBuf.append(elemIndex);
		
		strBuf.append(" Content:");
		strBuf.append(mContent.toString());
			
		return strBuf.toString();
	}

	public int getSubNodeCount() {
		return 1;
	}

	public XmlAccessor getSubNodeAccessor(int index) {
		// Returns the Content child for every index, not only 0.
		return mContent;
	}

	public String getType() {
		return "Note";
	}

	public void onTextLoaded(String text) {

	}
	
	public void saveText(XmlSerializer serializer) throws IllegalArgumentException,
		    IllegalStateException, IOException {
	}

	public void onAttributesLoaded(AttributeTempStore attributesTempStore) {
		super.onAttributesLoaded(attributesTempStore);

		pageNum = attributesTempStore.getAsInt("PageNum", 0);
		// When Position is absent, the value is read from an attribute spelled Postion instead;
		// saving writes Position.
		if (attributesTempStore.getAsString("Position") == null) {
			mPos = Converter.stringToPosition(attributesTempStore.getAsString("Postion"));			
		} else {
			mPos = Converter.stringToPosition(attributesTempStore.getAsString("Position"));
		}
		
		paraIndex = attributesTempStore.getAsInt("ParaIndex", -1);
		elemIndex = attributesTempStore.getAsInt("ElemIndex", -1);
		
		String strModTime = attributesTempStore.getAsString("LastModTime");
		// When the attribute is missing, lastModTime keeps its current value, which starts as
		// null.
		if (strModTime != null)
			lastModTime = Converter.stringToDate(strModTime);
	}
	public void saveAttributes(XmlSerializer serializer)
			throws IllegalArgumentException, IllegalStateException, IOException {
		super.saveAttributes(serializer);
		super.saveIntAttribute(serializer, "PageNum", pageNum);
		String posStr = Converter.positionToString(mPos);
		if (posStr != null) {
			super.saveAttribute(serializer, "Position", posStr);
		}
		super.saveIntAttribute(serializer, "ParaIndex", paraIndex);
		super.saveIntAttribute(serializer, "ElemIndex", elemIndex);
		if (lastModTime != null)
			super.saveTimeAttribute(serializer, "LastModTime", lastModTime);
	}

	@Override
	public int getPageNo() {
		return pageNum;
	}

	public int pageNum = 0;
	public Position mPos = new Position(0.0f, 0.0f);
	public int paraIndex = -1;
	public int elemIndex = -1;
	public Date lastModTime = null; //最后修改时间

	private static final long serialVersionUID = -6226587255815254166L;
	public Content mContent = new Content();
}
