/*
 * Sends a file-open analytics event through Umeng's MobclickAgent, picking the event name from the
 * recognized file type; types other than TXT, CEBX, PDF and EPUB send nothing.
 */
package com.galvovex.apabi.util;

import android.content.Context;

import com.galvovex.apabi.domain.FileTypeRecognizer;
import com.umeng.analytics.MobclickAgent;

public class Statis {
	
	public static void openEvent(Context context, int fileType) {

		switch(fileType) {
		
		case FileTypeRecognizer.TYPE_TXT:
			MobclickAgent.onEvent(context, "TXT_FILEOPEN");
			break;
		case FileTypeRecognizer.TYPE_CEBX:	
			MobclickAgent.onEvent(context, "CEBX_FILEOPEN");
			break;
		case FileTypeRecognizer.TYPE_PDF:
			MobclickAgent.onEvent(context, "PDF_FILEOPEN");
			break;
		case FileTypeRecognizer.TYPE_EPUB:
			MobclickAgent.onEvent(context, "EPUB_FILEOPEN");
			break;
		}
	}
	
	
}
