/*
 * Holds a freehand stroke: a page number, a packed int color, a stroke width and a Points child
 * that owns the coordinate list. Page, color and width travel as XML attributes, while the points
 * are serialized through the single sub-node accessor. getPoints and setPoints delegate to that
 * same Points object.
 */
package com.galvovex.apabi.domain.readingdata;

import com.galvovex.apabi.domain.FloatPoint;
import com.galvovex.apabi.domain.readingdata.access.AttributeTempStore;
import com.galvovex.apabi.domain.readingdata.access.XmlAccessor;
import com.galvovex.apabi.domain.readingdata.basics.Points;
import com.galvovex.apabi.domain.readingdata.datadefs.BaseData;
import com.galvovex.apabi.domain.readingdata.spec.Converter;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class FreeLine extends BaseData {
	
	public int pageNum = 0; 
	/**
	 * This is the same value passed as the fallback to Converter.stringToColor when loading.
	 */
	public int color = 0xff0000ff;
	public float width = 3.0f;
	
	public List<FloatPoint> getPoints() {
		return points.getPoints();
	}
	
	public void setPoints(List<FloatPoint> points) {
		this.points.setPoints(points);
	}
	
	@Override
	public String toString() {

		StringBuffer strBuf = new StringBuffer(1024);
		strBuf.append(super.toString());
		strBuf.append(" PageNum:");
		strBuf.append(pageNum);
		strBuf.append(" Color:");
		strBuf.append(color);
		strBuf.append(" Width:");
		strBuf.append(width);
		strBuf.append(" Points:");
		strBuf.append(points.toString());

		return strBuf.toString();
	}
	
	public int getSubNodeCount() {
		return 1;
	}

	public XmlAccessor getSubNodeAccessor(int index) {
		return (index == 0)?points:null;
	}
		
	public String getType() {
		// The type string is FreeHand, not the class name.
		return "FreeHand";
	}

	public void onTextLoaded(String text) {

	}

	public void saveText(XmlSerializer serializer) throws IllegalArgumentException,
	IllegalStateException, IOException {
	}
	
	public void onAttributesLoaded(AttributeTempStore attributesTempStore) {
		super.onAttributesLoaded(attributesTempStore);
		pageNum = attributesTempStore.getAsInt("PageNum", 0);
		String clrStr = attributesTempStore.getAsString("Color");
		// When no Color attribute exists, the current color is kept rather than reset, whereas a
		// missing Width always resets width to 3.0.
		if (clrStr != null)
			color = Converter.stringToColor(clrStr, 0xff0000ff);
		width = attributesTempStore.getAsFloat("Width", 3.0f);
	}
	
	public void saveAttributes(XmlSerializer serializer)
	throws IllegalArgumentException, IllegalStateException, IOException {
		super.saveAttributes(serializer);
		// These are the same three attribute names that onAttributesLoaded reads, so a save
		// followed by a load keeps page, color and width.
		super.saveIntAttribute(serializer, "PageNum", pageNum); 
		super.saveColorAttribute(serializer, "Color", color);
		super.saveFloatAttribute(serializer, "Width", width);
	}

	@Override
	public int getPageNo() {
		return pageNum;
	}
	
	private static final long serialVersionUID = 4394182742192706971L;
	public Points points = new Points();
}
