/*
 * Maps a file path to a document type constant by its extension, compared case-insensitively, so
 * "Book.PDF" gives TYPE_PDF. Any extension other than cebx, txt, pdf or epub, or a null extension,
 * gives TYPE_UNSUPPORTED.
 */
package com.galvovex.apabikit.domain;

import com.galvovex.apabikit.util.FileUtil;

public class FileTypeRecognizer {
	
	public static final int TYPE_UNSUPPORTED = -1;
	public static final int TYPE_TXT = 1;
	public static final int TYPE_CEBX = 2;
	public static final int TYPE_PDF = 3;
	public static final int TYPE_EPUB = 4;
	/**
	 * getFileType never returns this or TYPE_REFLOW, because neither is derived from an extension
	 * here.
	 */
	public static final int TYPE_FIXED = 5;
	public static final int TYPE_REFLOW = 6;
	
	public FileTypeRecognizer(){
			
	}
	
	/**
	 * record the currently open apabi document type
	 * @param curFilepath, apabi document full path
	 * @return currently open apabi document type
	 */
	public int getFileType(String curFilepath){
		int docType = TYPE_UNSUPPORTED;
		String fileExt = FileUtil.getFileExt(curFilepath);
		if (fileExt == null)
		{
			docType = TYPE_UNSUPPORTED;
		}
		else if (fileExt.equalsIgnoreCase("cebx"))
		{
			docType = TYPE_CEBX;
		}
		else if(fileExt.equalsIgnoreCase("txt"))
		{
			docType = TYPE_TXT;
		}
		else if (fileExt.equalsIgnoreCase("pdf"))
		{
			docType = TYPE_PDF;
		}
		else if (fileExt.equalsIgnoreCase("epub"))
		{
			docType = TYPE_EPUB;
		}
		
		return docType;
	}
}
