/*
 * Loads and saves bookmarks for CEBX documents through the DataAccessor singleton rather than the
 * store path given to the constructor. Loading replaces the in-memory list with CEBX records
 * converted from stored Bookmark objects. Saving converts the list back and hands the whole set to
 * DataAccessor in one call.
 */
package com.galvovex.apabi.domain.doc.cebx;

import com.galvovex.apabi.domain.BookmarkMgr;
import com.galvovex.apabi.domain.BookmarkRecord;
import com.galvovex.apabi.domain.readingdata.Bookmark;

import java.util.ArrayList;

public class CEBXBookmarkMgr extends BookmarkMgr {

    public CEBXBookmarkMgr(String bookmarkStorePath, String fileId, BookmarkRecord bookmarkPrototype) {
        super(bookmarkStorePath, fileId, bookmarkPrototype);
    }

    @Override
    protected boolean loadBookmarksRecord() {
        if (mBookMarkList == null) {
            mBookMarkList = new ArrayList<BookmarkRecord>();
        }
        // The list is cleared before refilling, so each load replaces earlier in-memory records
        // instead of appending.
        ArrayList<Bookmark> blist = DataAccessor.getInstance().getAllBookmarks();
        if (blist == null || blist.isEmpty()) {
            mBookMarkList.clear();
            return true;
        }

        mBookMarkList.clear();
        for (Bookmark b : blist) {
            CEBXBookmarkRecord tmp = new CEBXBookmarkRecord();
            convert(b, tmp);
            mBookMarkList.add(tmp);
        }
        return true;
    }

    @Override
    public boolean saveBookMarkRecord() {
        // With no records, null is passed to updateAllBookmarks, standing for an empty set.
        if (mBookMarkList == null || mBookMarkList.isEmpty()) {
            DataAccessor.getInstance().updateAllBookmarks(null);
            return true;
        }
        ArrayList<Bookmark> blist = new ArrayList<Bookmark>();
        for (BookmarkRecord br : mBookMarkList) {
            if (br instanceof CEBXBookmarkRecord) {
                CEBXBookmarkRecord cebxBr = (CEBXBookmarkRecord) br;
                Bookmark bookmark = new Bookmark();
                if (!convert(cebxBr, bookmark)) {
                    continue;
                }
                blist.add(bookmark);
            } else {
                // One record of another type ends the save with false before updateAllBookmarks is
                // called, so nothing at all is written.
                return false;
            }
        }
        // The whole converted list is passed in one call, replacing the stored set.
        DataAccessor.getInstance().updateAllBookmarks(blist);
        return true;
    }

    /**
     * Copies page, paragraph and element, title and time; a null creation time makes the record
     * stamp the current time.
     */
    public static boolean convert(Bookmark src, CEBXBookmarkRecord dst) {
        dst.setPageNo(src.getPageNo());
        dst.setReflowPos(src.getParaIndex(), src.getElemIndex());
        dst.setTitle(src.getContent());
        dst.setRecordTime(src.creationTime);
        return true;
    }

    public static boolean convert(CEBXBookmarkRecord src, Bookmark dst) {
        dst.creationTime = src.getTime();
        dst.setContent(src.getTitle());
        // The long page number is cast to int, so values above the int range would wrap.
        dst.setPageNo((int) src.mDestPage);
        dst.setParaIndex(src.getParagraphIndex());
        dst.setElemIndex(src.getElememtIndex());
        return true;
    }
}
