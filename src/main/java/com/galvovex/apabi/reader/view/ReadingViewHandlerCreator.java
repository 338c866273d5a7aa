/*
 * Maps a recognized file type to a fresh handler for that format and returns null for any other
 * type. The path-based overload detects the type with FileTypeRecognizer and returns null when the
 * context is missing or the type is unsupported. Otherwise it records an open event through Statis
 * and then delegates to the type-based create.
 */
package com.galvovex.apabi.reader.view;

import android.content.Context;

import com.galvovex.apabi.domain.FileTypeRecognizer;
import com.galvovex.apabi.reader.view.cebx.CEBXReadingViewHandler;
import com.galvovex.apabi.reader.view.epub.EPUBReadingViewHandler;
import com.galvovex.apabi.reader.view.pdf.PDFReadingViewHandler;
import com.galvovex.apabi.reader.view.txt.TXTReadingViewHandler;
import com.galvovex.apabi.util.Statis;

public class ReadingViewHandlerCreator {

	/**
	 * Returns a new instance on each call; nothing is cached.
	 */
	public static ReadingViewHandler create(int fileType) {
		switch (fileType) {
		case FileTypeRecognizer.TYPE_TXT:
			return new TXTReadingViewHandler();
		case FileTypeRecognizer.TYPE_CEBX:
			return new CEBXReadingViewHandler();
		case FileTypeRecognizer.TYPE_PDF:
			return new PDFReadingViewHandler();
		case FileTypeRecognizer.TYPE_EPUB:
			return new EPUBReadingViewHandler();
		default:
			return null;
		}
	}

	public static ReadingViewHandler create(Context context, String filePath) {
		FileTypeRecognizer typeRecg = new FileTypeRecognizer();
		int fileType = typeRecg.getFileType(filePath);

		if (context == null || fileType == FileTypeRecognizer.TYPE_UNSUPPORTED)
			return null;
			
		Statis.openEvent(context, fileType);
		return ReadingViewHandlerCreator.create(fileType);
	}

}
