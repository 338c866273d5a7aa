/*
 * Maps a file to the DocInfoParser for its format. The path-based create asks FileTypeRecognizer
 * for the type and passes it to the type-based create. That method handles TXT, CEBX, PDF and
 * EPUB, and returns null for anything else.
 */
package com.galvovex.apabi.domain.doc;

import com.galvovex.apabi.domain.FileTypeRecognizer;
import com.galvovex.apabi.domain.doc.cebx.CEBXDocInfoParser;
import com.galvovex.apabi.domain.doc.epub.EPUBDocInfoParser;
import com.galvovex.apabi.domain.doc.pdf.PDFDocInfoParser;
import com.galvovex.apabi.domain.doc.txt.TXTDocInfoParser;

public class DocInfoParserCreator {

	public static DocInfoParser create(String filePath){
		
		FileTypeRecognizer typeRecognizer = new FileTypeRecognizer();
		
		int fileType = typeRecognizer.getFileType(filePath);
		
		// Unsupported files return null here and never reach the switch.
		if (fileType == FileTypeRecognizer.TYPE_UNSUPPORTED){
			return null;
		}
		else{
			return create(fileType);
		}
	}
	
	public static DocInfoParser create(int fileType){

		switch (fileType) {

		case FileTypeRecognizer.TYPE_TXT: {// TXT
			return new TXTDocInfoParser();
		}
		case FileTypeRecognizer.TYPE_CEBX: {// CEBX
			return new CEBXDocInfoParser();
		}

		case FileTypeRecognizer.TYPE_PDF: {// PDF
			return new PDFDocInfoParser();
		}

		case FileTypeRecognizer.TYPE_EPUB: {// EPUB
			return new EPUBDocInfoParser();
		}

		default:
			return null;
		}
		
	}
}
