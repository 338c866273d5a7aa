/*
 * Holds a list of points loaded from and saved as the text of a childless Points element,
 * converted both ways by Converter.
 */
package com.galvovex.apabi.domain.readingdata.basics;

import com.galvovex.apabi.domain.FloatPoint;
import com.galvovex.apabi.domain.readingdata.access.AttributeTempStore;
import com.galvovex.apabi.domain.readingdata.access.XmlAccessLogic;
import com.galvovex.apabi.domain.readingdata.access.XmlAccessor;
import com.galvovex.apabi.domain.readingdata.spec.Converter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class Points extends XmlAccessLogic{

    @Override
	public String toString(){
    	// Debug form only, each point as x, "X", y and a space; the saved text comes from
    	// Converter.pointsToString instead.
    	StringBuffer sb=new StringBuffer(1024);
    	for(FloatPoint item : mPoints){
    		sb.append(item.x);
    		sb.append("X");
    		sb.append(item.y);
    		sb.append(" ");
    	}
    	
    	return sb.toString();
    }
	private List<FloatPoint>	mPoints=new ArrayList<FloatPoint>();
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
		//do nothing

	}
	@Override
	public void onTextLoaded(String text) {
		// Replaces the whole list; an element with no text never calls this, so the previous list
		// stays.
		mPoints=Converter.stringToPoints(text);
	}
	@Override
	public void saveAttributes(XmlSerializer serializer)throws IllegalArgumentException, IllegalStateException, IOException {
		//do nothing
	}
	@Override
	public void saveText(XmlSerializer serializer)throws IllegalArgumentException, IllegalStateException, IOException {
		// Null or empty lists write no text, leaving an empty Points element.
		if(mPoints==null || mPoints.size()==0)return;
		serializer.text(Converter.pointsToString(mPoints));
	}
	/**
	 * Returns the live list, not a copy, and setPoints keeps the caller's list itself, so outside
	 * changes show up in the next save.
	 */
	public List<FloatPoint> getPoints() {
		return mPoints;
	}
	public void setPoints(List<FloatPoint> pts) {
		mPoints = pts;
	}

}
