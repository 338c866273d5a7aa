/*
 * Converts between Bookmark objects held by the DataAccessor singleton and BookmarkRecord objects.
 * Loading copies every stored bookmark; saving replaces the whole stored set. The two convert
 * overloads map page number to index, content to title and creation time to record time, and copy
 * the paragraph and element indexes.
 */
package com.galvovex.apabikit.domain.doc.cebx;

import com.galvovex.apabikit.def.Bookmark;
import com.galvovex.apabikit.domain.BookmarkRecord;

import java.util.ArrayList;

public class CEBXBookmarkUtil {
	public static ArrayList<BookmarkRecord> loadBookmarksRecord() {
		ArrayList<BookmarkRecord> records = new ArrayList<BookmarkRecord>();
		
		
		ArrayList<Bookmark> bookmarks = DataAccessor.getInstance().getAllBookmarks();
		// A null result from the store yields an empty list rather than null.
		if (bookmarks == null) return records;
		
		for (Bookmark e : bookmarks) {
			BookmarkRecord dst = new BookmarkRecord();
			convert(e, dst);
			records.add(dst);
		}

		return records;
	}

	public static boolean saveBookMarkRecord(ArrayList<BookmarkRecord> records) {
		
		// Null or empty input clears all stored bookmarks by passing null instead of an empty
		// list.
		if (records == null || records.isEmpty()) {
			DataAccessor.getInstance().updateAllBookmarks(null);
			return true;
		}

		ArrayList<Bookmark> bookmarks = new ArrayList<Bookmark>();
		
		for (BookmarkRecord e : records) {
			Bookmark bookmark = new Bookmark();
			// Both convert overloads return true, so every record is kept.
			if (!convert(e, bookmark)) continue;
			
			bookmarks.add(bookmark);
		}
		
		DataAccessor.getInstance().updateAllBookmarks(bookmarks);
		
		return true;
	}

	private static boolean convert(Bookmark src, BookmarkRecord dst) {
		dst.setIndex(src.getPageNo());
		dst.setParaIndex(src.getParaIndex());
		dst.setElemIndex(src.getElemIndex());
		dst.setTitle(src.getContent());
		dst.setRecordTime(src.creationTime);
		return true;
	}
	
	private static boolean convert(BookmarkRecord src, Bookmark dst) {
		dst.creationTime = src.getRecordTime();
		dst.setContent(src.getTitle());
		dst.setPageNum(src.getIndex());
		dst.setParaIndex(src.getParaIndex());
		dst.setElemIndex(src.getElemIndex());
		return true;
	}
	
}
