/*
 * Holds a user id and password for one shop and stores or restores them through
 * SharedPrefrenceHistory under that shop's id. The four-argument constructor transforms the
 * password by encrypt type before it is kept, so save stores the transformed value that load later
 * reads back.
 */
package com.galvovex.apabi.onlineshop.tianyue;

import android.content.Context;

import com.galvovex.apabi.util.MD5Util;
import com.galvovex.apabi.util.SharedPrefrenceHistory;

public class Account {
	private static final String ShuYuan_EncryptType = "ShuYuan";
	private static final String TianYue_EncryptType = "TianYue";
	
	public String uid;
	public String pwd;
	private String shopId;
	
	public Account(String shopId) {
		this.shopId = shopId;
	}
	
	public Account(String shopId, String uid, String pwd, String encryptType) {
		this.shopId = shopId;
		this.uid = uid;
		// The password is transformed once here, so the pwd field never holds the plain input
		// after this constructor unless the type is unrecognised.
		this.pwd = encrypt(pwd, encryptType);
	}
	
	public void save(Context context) {
		SharedPrefrenceHistory.saveData(context, shopId, "uid", uid);
		SharedPrefrenceHistory.saveData(context, shopId, "pwd", pwd);
	}
	
	public void load(Context context) {
		// Missing entries come back as null, which valid() then rejects.
		uid = SharedPrefrenceHistory.getData(context, shopId, "uid", null);
		pwd = SharedPrefrenceHistory.getData(context, shopId, "pwd", null);
	}
	
	public boolean valid() {
		if(uid != null && uid.length() > 0 && pwd !=null && pwd.length() > 0) 
			return true;
		else 
			return false;
	}
	
	/**
	 * Overwrites both keys with null instead of removing them; the in-memory uid and pwd are left
	 * as they were.
	 */
	public void clean(Context context) {
		SharedPrefrenceHistory.saveData(context, shopId, "uid", null);
		SharedPrefrenceHistory.saveData(context, shopId, "pwd", null);
	}
	
	/**
	 * "TianYue" and "ShuYuan" pick the matching MD5Util routine; any other value, including null,
	 * returns the password unchanged.
	 */
	private String encrypt(String pwd, String encryptType){
		if(TianYue_EncryptType.equals(encryptType)){
			return MD5Util.createPWDforTianyue(pwd);
		}else if(ShuYuan_EncryptType.equals(encryptType)){
			return MD5Util.createPWDforShuyuan(pwd);
		}else
			return pwd;
	}
}
