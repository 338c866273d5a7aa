/*
 * Copies the attributes of the XML pull parser's current element into a name-to-string map, then
 * hands them out as int, float, long or string. A default is returned when a name is absent.
 */
package com.galvovex.apabikit.def;

import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * <B>临时属性存储</B>
 * <p>
 * 该属性存储类主要是用于xml序列化时将原始属性存到hash表中，方便取值
 *
 */
public class AttributeTempStore {

	private HashMap<String, String> mMap;

	public AttributeTempStore(){
		mMap = new HashMap<String, String>();
	}

	/**
	 * With needRemoveAll false, the new attributes merge into those already stored, and a repeated
	 * name overwrites the older value.
	 */
	public void parseAttributes(XmlPullParser parser , boolean needRemoveAll) {

		if( needRemoveAll ) {
			mMap.clear();
		}

		int n = parser.getAttributeCount();
		for( int i = 0; i < n; i++ ) {

			String name = parser.getAttributeName(i);
			String value = parser.getAttributeValue(i);
			mMap.put(name, value);
		}
	}

	/**
	 * 获取指定key的属性
	 * @param key
	 * @param defValue 不存在时获取的默认值
	 * @return
	 */
	public int getAsInt( String key , int defValue ) {

		String v =  mMap.get(key); 
		if(  v == null )
		{
			return defValue;
		}
		// A value that is present but not numeric throws NumberFormatException rather than
		// returning defValue.
		return Integer.parseInt( v );
	}
	/**
	 * 获取指定key的属性
	 * @param key
	 * @return 不存在时返回null
	 */
	public String getAsString( String key ) {
		return mMap.get(key);
	}
	/**
	 * 获取指定key的属性
	 * @param key
	 * @param defValue 不存在时获取的默认值
	 * @return
	 */
	public float getAsFloat( String key , float defValue )
	{
		String v = mMap.get(key);
		if( v == null ) {
			return defValue;
		}
		return Float.parseFloat( v );
	}

	public long getAsLong( String key , long defValue )
	{
		String v = mMap.get(key);
		if( v == null ) {
			return defValue;
		}
		return Long.parseLong( v );
	}		
}
