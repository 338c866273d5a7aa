/*
 * Holds a stroke's coordinates as a list of FloatPoint, carried as a leaf "Points" XML element
 * with no attributes or children. On load, the text body is parsed by Converter.stringToPoints; on
 * save, it is produced by Converter.pointsToString.
 */
package com.galvovex.apabikit.def;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class Points extends XmlAccessLogic {
	
	/**
	 * Shared by reference: getPoints returns this list itself, and setPoints stores the caller's
	 * list without copying.
	 */
	private List<FloatPoint> mPoints = new ArrayList<FloatPoint>();


	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(1024);
		// Each point becomes "xXy " followed by a space, e.g. (1.0, 2.0) gives "1.0X2.0 ".
		for (FloatPoint e : mPoints) {
			sb.append(e.x);
			sb.append("X");
			sb.append(e.y);
			sb.append(" ");
		}
		return sb.toString();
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
		return "Points";
	}
	@Override
	public void onAttributesLoaded(AttributeTempStore attributesTempStore) {
	}
	@Override
	public void onTextLoaded(String text) {
		// Replaces the whole list instead of appending to it.
		mPoints = Converter.stringToPoints(text);
	}
	@Override
	public void saveAttributes(XmlSerializer serializer)
			throws IllegalArgumentException, IllegalStateException, IOException {
	}
	@Override
	public void saveText(XmlSerializer serializer)
			throws IllegalArgumentException, IllegalStateException, IOException {
		// A null or empty list writes no text, leaving the element empty.
		if ((mPoints == null) || (mPoints.size() == 0))
			return;
		serializer.text(Converter.pointsToString(mPoints));
	}
	
	public List<FloatPoint> getPoints() {
		return mPoints;
	}
	
	public void setPoints(List<FloatPoint> pts) {
		mPoints = pts;
	}
}
