package com.galvovex.apabikit.domain;

/**
 * 定义Intent中的Key
 * define key param of intent
 */
public class IntentKeys {
	
	/**
	 * Intent extra key names; sender and receiver must use the same string.
	 */
	public static final String ENTRY_ACTIVITY = "EntryActivity";
	
	/**视频路径*/
	public static final String VIDEO_PATH = "videoPath";
	/**视频坐标区域*/
	public static final String VIDEO_RECT = "videoRect";
	
}
