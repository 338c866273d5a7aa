/*
 * Models a text highlight over a span of the book, with the span's start and end kept in the
 * segRef of its RefContent child. Most queries here delegate straight to that segRef: page range,
 * validity of reflow and fixed-flow info, and intersection tests. Only the color is written as an
 * XML attribute beside the base attributes, while the span travels as the single sub-node.
 * Identity is by ID, which the caller must supply at construction.
 */
package com.galvovex.apabi.domain.readingdata;

import com.galvovex.apabi.domain.readingdata.access.AttributeTempStore;
import com.galvovex.apabi.domain.readingdata.access.XmlAccessor;
import com.galvovex.apabi.domain.readingdata.basics.DefaultValues;
import com.galvovex.apabi.domain.readingdata.basics.RefPos;
import com.galvovex.apabi.domain.readingdata.datadefs.BaseData;
import com.galvovex.apabi.domain.readingdata.datadefs.RefContent;
import com.galvovex.apabi.domain.readingdata.spec.Converter;
import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.cebxkit.CxFlowPosition;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class Highlight extends BaseData {

	/*
	 * 创建新高亮时必须指定ID，不允许在这里生成ID
	 */
	Highlight(int id) {
		super();
		super.setID(id);
	}	

	@Override
	public boolean equals(Object object) {

		if (!(object instanceof Highlight)) {
			return false;
		}

		return super.isTheSameObject((BaseData) object);
	}

	@Override
	public int hashCode() {
		return mID;
	}
	
	public boolean isBothflowInfoValid() {
		return refContent.segRef.isBothflowInfoValid(); 
	}
	
	public boolean isValidReflowInfo() {
		return refContent.segRef.isValidReflowInfo();
	}
	
	public boolean isValidFixedflowInfo() {
		return refContent.segRef.isValidFixedflowInfo();
	}

    public boolean containSinglePage() {
        return refContent.segRef.getStartPageNo() == refContent.segRef.getEndPageNo();
    }

    public int getStartPageNo() {
        return refContent.segRef.getStartPageNo();
    }

    public int getEndPageNo() {
        return refContent.segRef.getEndPageNo();
    }
    
    public boolean isIntersected(int pageNo) {
    	// Both ends are inclusive: for a highlight on pages 4 to 6, pages 4 and 6 return true and
    	// page 7 returns false.
    	return refContent.segRef.getStartPageNo() <= pageNo && 
 				pageNo <= refContent.segRef.getEndPageNo();
    }
    
	/**
	 * Copies author, color and content but not the ID, which is why copyWhollyTo calls it and then
	 * sets the ID separately.
	 */
	private void copyTo(Highlight dest) {
		dest.author = author;
		dest.color = color;
		refContent.copyTo(dest.refContent);
	}

	public void copyWhollyTo(Highlight dest) {
		copyTo(dest);
		//这里不应该出现ID为-1的情况
		if (getID() == -1) {
			ReaderLog.e("Highlight", "copy wholly , id is -1, call copyTo instead");
		}
		dest.setID(getID());
	}

	public boolean intersects(int startParaIndex, int startElemIndex, int endParaIndex, int endElemIndex) {
		return refContent.segRef.intersects(startParaIndex,
						startElemIndex, 
						endParaIndex, 
						endElemIndex);
	}
	
	/**
	 * Unpacks the flow positions into paragraph and element indexes and defers to the index-based
	 * overload.
	 */
	public boolean intersects(CxFlowPosition start,
			CxFlowPosition end) {
		return intersects(start.paraIndex, start.elemIndex,
				end.paraIndex, end.elemIndex);
	}
	
	public boolean getIntersected(CxFlowPosition srcStart,
			CxFlowPosition srcEnd, CxFlowPosition destStart,
			CxFlowPosition destEnd) {
	
		return getIntersected(srcStart.paraIndex, srcStart.elemIndex, srcEnd.paraIndex, srcEnd.elemIndex, destStart, destEnd);
	}
	
	public boolean getIntersected(int srcStartPara, int srcStartElem,
			int srcEndPara, int srcEndElem, CxFlowPosition destStart,
			CxFlowPosition destEnd) {
		// The source span and destStart and destEnd are passed unchanged to segRef.getIntersected,
		// and its result is returned.
		return refContent.segRef.getIntersected(srcStartPara, srcStartElem, srcEndPara, srcEndElem,
				destStart, destEnd);
	}
	
	public RefPos getStartRefPos() {
		// Returns the segRef's own RefPos object, so changes made to it affect this highlight.
		return refContent.segRef.startRefPos;
	}
	
	public RefPos getEndRefPos() {
		return refContent.segRef.endRefPos;
	}
	
	public XmlAccessor getSubNodeAccessor(int index) {
		if (index == 0)
			return refContent;
		return null;
	}
	
	public int getSubNodeCount() {
		return 1;
	}
	
	public String getType() {
		return "Highlight";
	}
	
	public void onTextLoaded(String text) {
	}
	
	public void saveText(XmlSerializer serializer) throws IllegalArgumentException,
	IllegalStateException, IOException {
	}
	
	public void onAttributesLoaded(AttributeTempStore attributesTempStore) {
		super.onAttributesLoaded(attributesTempStore);
		String clrStr = attributesTempStore.getAsString("Color");
		// A missing Color attribute keeps the current color; 0xff0000ff is the fallback handed to
		// the converter.
		if (clrStr != null)
			color = Converter.stringToColor(clrStr, 0xff0000ff);
	}
	
	public void saveAttributes(XmlSerializer serializer)
	throws IllegalArgumentException, IllegalStateException, IOException {
		super.saveAttributes(serializer);
		super.saveColorAttribute(serializer, "Color", color);
	}

	public String toString() {
		return refContent.toString();
	}
	
	@Override
	public int getPageNo() {
		// A highlight spanning several pages reports its start page.
		return refContent.segRef.getStartPageNo();
	}
	
	private static final long serialVersionUID = 6109503817985214694L;
	
	public int color = DefaultValues.DEFAULT_HIGHLIGHT_COLOR;
	public RefContent refContent = new RefContent();
}
