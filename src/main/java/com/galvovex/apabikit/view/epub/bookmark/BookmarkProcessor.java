/*
 * Builds bookmark records from the position an EPUB page view is showing. createBookmark reads
 * chapter, paragraph and element from the view and asks the reading-view handler for the chapter
 * title at that position. It stores all four in a BookmarkRecord. getBookmarkText shortens text
 * through TextCutter with a fixed limit.
 */
package com.galvovex.apabikit.view.epub.bookmark;

import com.galvovex.apabikit.def.PositionData;
import com.galvovex.apabikit.domain.BookmarkRecord;
import com.galvovex.apabikit.util.TextCutter;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.ReadingViewHandler;
import com.galvovex.apabikit.view.epub.EPUBPageViewParent;
import com.galvovex.epubkit.EPUBDocWrapper;

public class BookmarkProcessor {
  private static final int LIMIT_LENGTH_FOR_BOOKMARK_TEXT = 20;

  private ReadingViewHandler handler;

  public BookmarkProcessor(ReadingViewHandler readingViewHandler) {
    handler = readingViewHandler;
  }

  /**
   * Returns null when either argument is null. pageView must be an EPUBPageViewParent or the cast
   * throws ClassCastException; wrapper is only null-checked.
   */
  public BookmarkRecord createBookmark(EPUBDocWrapper wrapper, PageView pageView) {
    if ((wrapper == null) || (pageView == null)) {
      return null;
    }
    EPUBPageViewParent rePageView = (EPUBPageViewParent) pageView;

    int index = rePageView.getCurChapterNo();
    int paraIndex = rePageView.getParaIndex();
    int elemIndex = rePageView.getElemIndex();

    PositionData ps = new PositionData();
    ps.index = index;
    ps.paraIndex = paraIndex;
    ps.elemIndex = elemIndex;
    ps.indexIsFixedIndex = true;

    String bookmarkTitle = handler.getChapterTitle(ps);
    return new BookmarkRecord(index, paraIndex, elemIndex,bookmarkTitle);
  }

  public static String getBookmarkText(String content) {
    return new TextCutter().getTextAfterCut(content, LIMIT_LENGTH_FOR_BOOKMARK_TEXT);
  }

}
