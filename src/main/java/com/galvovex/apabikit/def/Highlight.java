/*
 * A highlight annotation whose extent lives entirely in refContent.segRef. Every page-range,
 * validity and intersection query here delegates to that segment reference. Identity follows the
 * ID: equals goes through isTheSameObject, and hashCode returns mID. The ID is fixed at
 * construction, which ReadingDataObjectCreator does with a counter value or -1. For XML, the base
 * attributes are saved plus Color, and refContent is the only child node.
 */
package com.galvovex.apabikit.def;

import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.cebxkit.CxFlowPosition;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class Highlight extends BaseData {
	
	private static final long serialVersionUID = 6109503817985214694L;

	/**
	 * Package-private, so callers outside the package get instances from ReadingDataObjectCreator,
	 * which passes -1 for unidentified highlights.
	 */
	Highlight(int id) {
		super.setID(id);
	}
	
	public RefContent refContent = new RefContent();
	
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Highlight))
			return false;
		return super.isTheSameObject((BaseData)obj);
	}
	
	/**
	 * Every highlight created with ID -1 shares hash code -1.
	 */
	public int hashCode() {
		// mID is set via constructor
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
		// True when the segment starts and ends on one page, e.g. pages 4 to 4.
		return (refContent.segRef.getStartPageNo() == refContent.segRef.getEndPageNo());
	}

	public int getStartPageNo() {
		return refContent.segRef.getStartPageNo();
	}
	
	public int getEndPageNo() {
		return refContent.segRef.getEndPageNo();
	}
	
	public boolean isIntersected(int pageNo) {
		// Both ends are inclusive: for a segment on pages 3 to 5, page 5 gives true and page 6
		// gives false.
		return ( (refContent.segRef.getStartPageNo() <= pageNo) &&  (pageNo <= refContent.segRef.getEndPageNo())); 
	}
	
	/**
	 * Copies only author, color and the segment; dest keeps its own ID.
	 */
	private void copyTo(Highlight dest) {
		dest.author = this.author;
		dest.color = this.color;
		refContent.copyTo(dest.refContent);
	}
	
	/** * wholly copy, including the ID */
	public void copyWhollyTo(Highlight dest) {
		copyTo(dest);
		// An ID of -1 is only logged; the copy still proceeds, and dest receives -1.
		if(getID() == -1) {
			ReaderLog.e("Highlight","copy wholly , id is -1, call copyTo instead");
		}
		dest.setID(getID());
	}
	
	public boolean intersects(int startPara, int startElem, int endPara,
			int endElem) {
		return refContent.segRef.intersects(startPara, startElem, endPara, endElem);
	}

	public boolean intersects(CxFlowPosition start, CxFlowPosition end) {
		// Unpacks both flow positions into paragraph and element indices for the integer overload.
		return intersects(start.paraIndex, start.elemIndex, end.paraIndex, end.elemIndex);
	}

	public boolean getIntersected(CxFlowPosition srcStart, CxFlowPosition srcEnd, CxFlowPosition destStart,
				CxFlowPosition destEnd) {
		return getIntersected(srcStart.paraIndex, srcStart.elemIndex,
				srcEnd.paraIndex, srcEnd.elemIndex, destStart, destEnd);
	}
	
	/**
	 * destStart and destEnd are passed straight through to segRef.getIntersected along with the
	 * source range.
	 */
	public boolean getIntersected(int startPara, int startElem, int endPara,
			int endElem, CxFlowPosition start, CxFlowPosition end) {
		return refContent.segRef.getIntersected(startPara, startElem, endPara, endElem, start, end);
	}

	public RefPos getStartRefPos() { return refContent.segRef.startRefPos; }
	public RefPos getEndRefPos() { return refContent.segRef.endRefPos; }

	@Override
	public XmlAccessor getSubNodeAccessor(int index) {
		return (index == 0) ? refContent : null;
	}

	@Override
	public int getSubNodeCount() {
		return 1;
	}

	@Override
	public String getType() {
		return "Highlight";
	}

	@Override
	public void onTextLoaded(String text) {
	}

	@Override
	public void saveText(XmlSerializer serializer)
			throws IllegalArgumentException, IllegalStateException, IOException {
	}

	@Override
	public void onAttributesLoaded(AttributeTempStore attributesTempStore) {
		super.onAttributesLoaded(attributesTempStore);
		
		String clrStr = attributesTempStore.getAsString("Color");
		// An absent Color attribute leaves color unchanged.
		if (clrStr != null)
			color = Converter.stringToColor(clrStr, 0xff0000ff);
	}

	@Override
	public void saveAttributes(XmlSerializer serializer)
			throws IllegalArgumentException, IllegalStateException, IOException {
		super.saveAttributes(serializer);
		super.saveColorAttribute(serializer, "Color", color);
	}

	@Override
	public String toString() {
		return refContent.toString();
	}

	@Override
	public int getPageNo() {
		// A highlight spanning several pages reports its start page.
		return refContent.segRef.getStartPageNo();
	}

	@Override
	public int getDataStyle() {
		return 2;
	}
}
