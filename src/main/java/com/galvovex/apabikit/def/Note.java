/*
 * A note anchored in two coordinate systems: a fixed-layout page with an x/y point (pageNum,
 * mPos), and a reflow position (paraIndex, elemIndex). setPosByFixedPos first stores the fixed
 * position through setFixedPos, then asks the reflow document for the matching flow position.
 * isContainedBy tests that flow position against a range. The XML form carries the PageNum,
 * Position, ParaIndex, ElemIndex and LastModTime attributes, with mContent as the child node.
 */
package com.galvovex.apabikit.def;

import com.galvovex.cebxkit.CEBXStructureDocWrapper;
import com.galvovex.cebxkit.CxFixedPosition;
import com.galvovex.cebxkit.CxFlowPosition;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

import org.xmlpull.v1.XmlSerializer;

public class Note extends BaseData implements Serializable {

	private static final long serialVersionUID = -6226587255815254166L;
	public int pageNum = 0;
	public Position mPos = new Position(0,0);
	/**
	 * -1 means no flow position has been assigned; loading also falls back to -1.
	 */
	public int paraIndex = -1;
	public int elemIndex = -1;
	public Date lastModTime = null;
	
	Note(int id) {
		setID(id);
	}
	
	public boolean setPosByFixedPos(int pageNo, float x, float y, CEBXStructureDocWrapper reflowDoc) {
		// The fixed position is stored before the flow lookup, so on a later false return pageNum
		// and mPos are already updated.
		if (!setFixedPos(pageNo, x, y))
			return false;
		if((reflowDoc != null) && (!reflowDoc.IsEmpty())){
			// The lookup uses the stored point shifted by 2 on each axis; e.g. a note at (100, 50)
			// is looked up at (102, 52).
			CxFixedPosition fixedpos = new CxFixedPosition(pageNum, mPos.x +2, mPos.y +2);
			CxFlowPosition flowpos = new CxFlowPosition();
			if (!reflowDoc.GetFlowPosition(fixedpos, flowpos))
				return false;
			paraIndex = flowpos.paraIndex;
			elemIndex = flowpos.elemIndex;
			return true;
		}
		// With no reflow document, or an empty one, the result is false and paraIndex and
		// elemIndex keep their old values.
		return false;
	}
	
	public boolean setFixedPos(int pageNo, float x, float y) {
		// Page numbers start at 1; 0 or a negative page is rejected without changing any field.
		if (pageNo <= 0)
			return false;
		pageNum = pageNo;
		mPos.x = x;
		mPos.y = y;
		return true;
	}
	
	public boolean isContainedBy(CxFlowPosition start, CxFlowPosition end, boolean endExclusive) {
		CxFlowPosition tmp = new CxFlowPosition(paraIndex,elemIndex);
		if (!CxFlowPosition.isEqualOrBefore(start, tmp))
			return false;
		// The start is inclusive and the end follows endExclusive; e.g. a note at (3,0) with end
		// (3,0) gives true when inclusive and false when exclusive.
		return (endExclusive ? CxFlowPosition.isBefore(tmp, end): CxFlowPosition.isEqualOrBefore(tmp, end));
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Note))
			return false;
		return super.isTheSameObject((BaseData)obj);
	}
	
	public int hashCode() {
		// mID is set via constructor
		return mID;
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(256);
		sb.append(super.toString());
		sb.append(" PageNum:");
		sb.append(pageNum);
		sb.append(" ParaIndex:");
		sb.append(paraIndex);
		sb.append(" ElemIndex:");
		sb.append(elemIndex);
		sb.append(" Content:");
		sb.append(mContent.toString());
		return sb.toString();
	}

	@Override
	public int getSubNodeCount() {
		return 1;
	}

	@Override
	public XmlAccessor getSubNodeAccessor(int index) {
		// Returns mContent for any index, not just 0.
		return mContent;
	}

	@Override
	public String getType() {
		return "Note";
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
		
		pageNum = attributesTempStore.getAsInt("PageNum", 0);

		String strPos = attributesTempStore.getAsString("Position"); //accept both "Position" and the misspelled "Postion"
		if (strPos != null)
		{
			mPos = Converter.stringToPosition(strPos);
		}
		else
		{
			// Consulted only when "Position" is absent, so "Position" wins when both are present.
			strPos = attributesTempStore.getAsString("Postion");
			mPos = Converter.stringToPosition(strPos);
		}

		paraIndex=attributesTempStore.getAsInt("ParaIndex", -1);
		elemIndex=attributesTempStore.getAsInt("ElemIndex", -1);

		String strModTime = attributesTempStore.getAsString("LastModTime");
		// An absent LastModTime leaves lastModTime unchanged.
		if (strModTime != null)
			lastModTime = Converter.stringToDate(strModTime);
	}

	@Override
	public void saveAttributes(XmlSerializer serializer)
			throws IllegalArgumentException, IllegalStateException, IOException {
		super.saveAttributes(serializer);
		super.saveIntAttribute(serializer, "PageNum", pageNum);
		// Always written under the correct "Position" spelling, so a file loaded with "Postion" is
		// saved back as "Position".
		String posStr = Converter.positionToString(mPos);
		if (posStr != null)
			super.saveAttribute(serializer, "Position", posStr);
		super.saveIntAttribute(serializer, "ParaIndex", paraIndex);
		super.saveIntAttribute(serializer, "ElemIndex", elemIndex);
		// An unset lastModTime is omitted rather than written empty.
		if (lastModTime != null)
			super.saveTimeAttribute(serializer, "LastModTime", lastModTime);
	}
	@Override
	public int getPageNo() {
		return pageNum;
	}
	@Override
	public int getDataStyle() {
		return 1;
	}

}
