package com.galvovex.apabi.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * <p>
 * Class: SharedPrefrenceHistory
 * Extended from: Object
 * </p>
 * <p>
 * Usage: 
 *  增加/获取History
 * </p>
 * 
 * 
 */
public class SharedPrefrenceHistory {
	
	/**
	 * 保存History数据
	 * 
	 * @param mContext 当前Activity的指针
	 * @param SharedName History在SharedPreferences中的名称
	 * @param key 关键字
	 * @param value 数值
	 * 
	 * @return 是否保存成功
	 */
	public static boolean saveData(Context mContext, String SharedName,String key,String value){
		// A null context or a null or empty key stores nothing and returns false.
		if(mContext == null ||key == null || key.length() == 0){
			return false;
		}
		
		SharedPreferences data = mContext.getSharedPreferences(SharedName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = data.edit();
		editor.putString(key, value);
		// commit's result is ignored, so true means the write was attempted, not that it
		// persisted.
		editor.commit();
		
		return true;
	}
	
	/**
	 * 读取History数据
	 * 
	 * @param mContext 当前Activity的指针
	 * @param SharedName History在SharedPreferences中的名称
	 * @param key 关键字
	 * 
	 * @return 操作成功时返回保存的值，否则返回默认值defValue
	 */
	public static String getData(Context mContext,String SharedName, String key, String defValue){
		// A null context or an empty key yields defValue without reading.
		if(mContext == null ||key == null || key.length() == 0){
			return defValue;
		}
		SharedPreferences data = mContext.getSharedPreferences(SharedName, Context.MODE_PRIVATE);
		
		return data.getString(key, defValue);
	}
}
