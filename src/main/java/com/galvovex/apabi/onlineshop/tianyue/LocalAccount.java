/*
 * Supplies the locally stored Account and token.
 */
package com.galvovex.apabi.onlineshop.tianyue;

public interface LocalAccount {
	/**
	 * 获取本地保存的用户账号
	 */
	Account getAccount();
	
	/**
	 * 获取本地保存的token
	 */
	String getToken();
}
