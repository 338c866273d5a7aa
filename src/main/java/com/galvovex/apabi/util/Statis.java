package com.galvovex.apabi.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class Statis {
	
	/**
	 * Only file types 1 to 4 send an event; any other value records nothing.
	 */
	public static void openEvent(Context context, int fileType) {

		switch(fileType) {
		
		case 1:
			MobclickAgent.onEvent(context, "TXT_FILEOPEN");
			break;
		case 2:	
			MobclickAgent.onEvent(context, "CEBX_FILEOPEN");
			break;
		case 3:
			MobclickAgent.onEvent(context, "PDF_FILEOPEN");
			break;
		case 4:
			MobclickAgent.onEvent(context, "EPUB_FILEOPEN");
			break;
		}
	}
	
	
}
