/*
 * Bookmark for a plain-text book that stores a reading percentage and a chapter title beside the
 * base record's fields. Constructors that take a title clean it with beautfyTitle. doSave and
 * doLoad write and read the Percent and Chapter XML elements before handing the rest to
 * BookmarkRecord.
 */
package com.galvovex.apabi.domain.doc.txt;

import android.content.Context;

import com.galvovex.apabi.domain.BookmarkRecord;
import com.galvovex.apabi.util.XmlDomUtil;

import java.io.IOException;

import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

public class TXTBookmarkRecord extends BookmarkRecord {
    private static final long serialVersionUID = 5315544119003294156L;
    private static final transient String PERCENT = "Percent";
    private static final transient String CHAPTER = "Chapter";
    private float mPercent = 0;
    private String mChapterTitle = "";

    /**
     * This form leaves the title as the base class sets it and does not clean it.
     */
    public TXTBookmarkRecord() {
        super();
        mPercent = 0;
        mChapterTitle = "";
        addNowTime2BookmarkRecord();
    }

    /**
     * The chapter title stays at its empty default.
     */
    public TXTBookmarkRecord(float percent, String title) {
        super();
        mBookmarkTitle = title;
        mPercent = percent;
        addNowTime2BookmarkRecord();
        beautfyTitle();
    }

    public TXTBookmarkRecord(float percent, String title, String chapterTitle) {
        super();
        mBookmarkTitle = title;
        mPercent = percent;
        mChapterTitle = chapterTitle == null ? "" : chapterTitle;
        addNowTime2BookmarkRecord();
        beautfyTitle();
    }

    /**
     * Copies go through the three-argument constructor, so addNowTime2BookmarkRecord and the title
     * cleanup run again for the copy.
     */
    public TXTBookmarkRecord(TXTBookmarkRecord record) {
        this(record.mPercent, record.mBookmarkTitle, record.mChapterTitle);
    }

    @Override
    public BookmarkRecord clone() {
        return new TXTBookmarkRecord(this);
    }

    @Override
    public String getPositionForShowing(Context context) {
        return mChapterTitle;
    }

    @Override
    public void doSave(XmlSerializer serializer) throws IllegalArgumentException, IllegalStateException, IOException {
        serializer.startTag("", PERCENT);
        serializer.text(String.valueOf(mPercent));
        serializer.endTag("", PERCENT);

        if (mChapterTitle != null) {
            serializer.startTag("", CHAPTER);
            serializer.text(mChapterTitle);
            serializer.endTag("", CHAPTER);
        }

        super.doSave(serializer);
    }

    @Override
    public void doLoad(Element itemNode) {
        // Percent defaults to 0 when absent, and a missing Chapter becomes an empty string.
        this.mPercent = XmlDomUtil.getNodeValueAsFloat(itemNode, PERCENT, 0);

        String chapterTitle = XmlDomUtil.getNodeValue(itemNode, CHAPTER);
        mChapterTitle = chapterTitle == null ? "" : chapterTitle;

        super.doLoad(itemNode);
    }

    /**
     * Strips leading blanks, then either cuts the title at the first \r or strips trailing blanks.
     * Examples: "  Ch 1\r\nText" gives "Ch 1" and "  Ch 1  " gives "Ch 1".
     */
    private void beautfyTitle() {
        if (isEmptyTitle()) {
            return;
        }

        String oldTitle = getTitle();
        // Starts at the length, so a title made only of blanks skips the \r search and trailing
        // loop and ends up as "".
        int leftIndex = oldTitle.length();

        int len = oldTitle.length();

        for (int i = 0; i < len; ++i) {
            char currChar = oldTitle.charAt(i);

            if (isUselessChar(currChar)) {
                continue;
            } else {
                leftIndex = i;
                break;
            }
        }

        int firstReturnIndex = -1;

        for (int i = leftIndex; i < len; ++i) {
            char currChar = oldTitle.charAt(i);
            if (currChar == '\r') {
                firstReturnIndex = i;
                break;
            }
        }

        if (firstReturnIndex != -1) {
            if (leftIndex < firstReturnIndex) {
                setTitle(oldTitle.substring(leftIndex, firstReturnIndex));
            } else {
                setTitle("");
            }
            return;
        }

        int rightIndex = len - 1;

        for (int i = rightIndex; i >= leftIndex; --i) {
            char currChar = oldTitle.charAt(i);

            if (isUselessChar(currChar)) {
                continue;
            } else {
                rightIndex = i;
                break;
            }
        }

        if (leftIndex <= rightIndex) {
            setTitle(oldTitle.substring(leftIndex, rightIndex + 1));
        } else {
            setTitle("");
        }
    }

    boolean isUselessChar(char ch) {
        // Matches tab, line feed, vertical tab, form feed, carriage return and space.
        return (ch >= 0x09 && ch <= 0x0D || ch == 0x20 || ch == 0x09);
    }

    public float getPercent() {
        return mPercent;
    }
}
