package com.galvovex.apabi.reader.view;

/**
 * 数据库更新的接收者。
 */
public interface  DbUpdateReceiver {
	/**
	 * 数据库更新结束。
	 * @param resultCode 更新结果，0:success.
	 */
	 void onResultOfDbUpdate(int resultCode);
}
