/*
 * Copies the current start tag's attributes into a name-to-value map and returns them typed, using
 * the caller's default when a name is absent.
 */
package com.galvovex.apabi.domain.readingdata.access;

import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class AttributeTempStore {
	private HashMap<String,String> mMap=new HashMap<String,String>();
	/**
	 * With isClear false, earlier entries stay and a repeated name takes the newer value.
	 */
	public void parseAttributes(XmlPullParser parser,boolean isClear){
		if(isClear)mMap.clear();
		int n=parser.getAttributeCount();
		for(int i=0;i<n;i++){
			String name=parser.getAttributeName(i);
			String value=parser.getAttributeValue(i);
			mMap.put(name, value);
		}		
	}
	
	public int getAsInt(String key,int def){
		String value=mMap.get(key);
		if(value==null)return def;
		// A present but non-numeric value throws NumberFormatException instead of returning def.
		return Integer.parseInt(value);
	}
	
	public String getAsString(String key){	
		return mMap.get(key);
	}
	public float getAsFloat(String key,float def){
		String value=mMap.get(key);
		if(value==null)return def;
		return Float.parseFloat(value);
	}
	
	public long getAsLong(String key,long def){
		String value=mMap.get(key);
		if(value==null)return def;
		return Long.parseLong(value);
	}
	
}
