/*
 * Holds a freehand stroke annotation (page number, color, stroke width and a list of points) and
 * maps it to and from an XML element typed "FreeHand". The PageNum, Color and Width attributes are
 * read and written after the base class's own attributes. The points are not attributes: they are
 * exposed as the single child node through getSubNodeAccessor, and that child carries the
 * coordinates as its text.
 */
package com.galvovex.apabikit.def;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class FreeLine extends BaseData {

	private static final long serialVersionUID = 4394182742192706971L;
	public int pageNum = 0;
	/**
	 * Same value that onAttributesLoaded passes to Converter.stringToColor as the fallback color.
	 */
	public int color = 0xff0000ff;
	public float width = 3;
	
	public Points points = new Points();
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(1024);
		sb.append(super.toString());
		sb.append(" PageNum:");
		sb.append(pageNum);
		sb.append(" Color:");
		sb.append(color);
		sb.append(" Width:");
		sb.append(width);
		sb.append(" Points:");
		sb.append(points.toString());
		return sb.toString();
	}
	
	public List<FloatPoint> getPoints() {
		return points.getPoints();
	}
	
	public void setPoints(List<FloatPoint> points) {
		this.points.setPoints(points);
	}

	@Override
	public int getSubNodeCount() {
		return 1;
	}

	@Override
	public XmlAccessor getSubNodeAccessor(int index) {
		// Only index 0 yields a node, matching getSubNodeCount of 1; any other index returns null.
		return (index == 0) ? points : null;
	}

	@Override
	public String getType() {
		return "FreeHand";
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

		// A missing PageNum resets the page to 0, and a missing Width resets the width to 3.
		pageNum = attributesTempStore.getAsInt("PageNum", 0);

		String clrStr = attributesTempStore.getAsString("Color");
		// When the Color attribute is absent, color keeps whatever value it already had.
		if (clrStr != null)
			color = Converter.stringToColor(clrStr, 0xff0000ff);

		width = attributesTempStore.getAsFloat("Width", 3);
	}

	@Override
	public void saveAttributes(XmlSerializer serializer)
			throws IllegalArgumentException, IllegalStateException, IOException {
		super.saveAttributes(serializer);
		saveIntAttribute(serializer, "PageNum", pageNum);
		saveColorAttribute(serializer, "Color", color);
		saveFloatAttribute(serializer, "Width", width);
	}

	@Override
	public int getPageNo() {
		return pageNum;
	}

	@Override
	public int getDataStyle() {
		return 6;
	}
}
