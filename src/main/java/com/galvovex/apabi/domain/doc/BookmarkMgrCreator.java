/*
 * Chooses and constructs a BookmarkMgr for the document named in a Bundle. When "Path", "CacheDir"
 * and a bookmark record are all present, a CEBX file gets CEBXBookmarkMgr and every other
 * supported type gets the base BookmarkMgr. Missing input or an unsupported type gives null.
 */
package com.galvovex.apabi.domain.doc;

import android.os.Bundle;

import com.galvovex.apabi.domain.BookmarkMgr;
import com.galvovex.apabi.domain.BookmarkRecord;
import com.galvovex.apabi.domain.FileTypeRecognizer;
import com.galvovex.apabi.domain.doc.cebx.CEBXBookmarkMgr;
import com.galvovex.apabi.util.ReaderLog;

public class  BookmarkMgrCreator {
	
	public static BookmarkMgr create(Bundle bundle, BookmarkRecord bookmarkRec){
		if (bundle == null)
			return null;
		
		final String filePath = bundle.getString("Path");
		final String cacheDirPath = bundle.getString("CacheDir");
		
		if(filePath != null && cacheDirPath != null && bookmarkRec != null){
			
			int type = getType(bundle);
			
			if(type == FileTypeRecognizer.TYPE_UNSUPPORTED){
				ReaderLog.e("BookMgrCreator", "invalid.");
				return null;
			}
			else if(type == FileTypeRecognizer.TYPE_CEBX){// CEBX
				return new CEBXBookmarkMgr(filePath, cacheDirPath, bookmarkRec);
			}
			else{//EPUB, PDF, TXT
				return new BookmarkMgr(filePath, cacheDirPath, bookmarkRec);
			}
		}else{
			return null;
		}
	}
	

	/**
	 * The path is read again from the bundle instead of being passed in, so a null path maps to
	 * TYPE_UNSUPPORTED here as well.
	 */
	private static int getType(Bundle bundle) {
		final String filePath = bundle.getString("Path");
		
		if(filePath == null){
			return FileTypeRecognizer.TYPE_UNSUPPORTED;// invalid
		}
		
		FileTypeRecognizer ftr = new FileTypeRecognizer();
		
		return ftr.getFileType(filePath);
	}
}
