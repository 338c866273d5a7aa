/*
 * Base class for one bookmark, holding a title and a display time. Subclasses supply clone and
 * getPositionForShowing for their own kind of position. doSave and doLoad share the CreateTime and
 * BookmarkTitle tag names, so the two must stay in step.
 */
package com.galvovex.apabi.domain;

import android.content.Context;

import com.galvovex.apabi.util.UIUtils;
import com.galvovex.apabi.util.XmlDomUtil;

import java.io.IOException;
import java.io.Serializable;

import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

/**
 * @description the book-mark record, for different file type,  may have different position mark.
 */
public abstract class BookmarkRecord implements Serializable {

    private static final long serialVersionUID = -2082608663987582242L;
    public static final String PATH = "Path";
    public static final String FILETITLE = "BookName";
    public static final String TIME = "CreateTime";
    public static final String BOOKMARKTITLE = "BookmarkTitle";
    public static final String CACHEDIR = "CacheDir";

    public BookmarkRecord() {
        // empty
    }

    /**
     * Copies only the title and time declared in this class.
     */
    public BookmarkRecord(BookmarkRecord bm) {
        mBookmarkTitle = bm.mBookmarkTitle;
        mRecordTime4Show = bm.mRecordTime4Show;
    }

    public BookmarkRecord(String title, String showTime) {
        mBookmarkTitle = title;
        mRecordTime4Show = showTime;
    }

    /**
     * BookmarkMgr calls this on its prototype once per loaded MarkNode, then fills the copy with
     * doLoad.
     */
    @Override
    public abstract BookmarkRecord clone();

    public String getRecordTime() {
        return mRecordTime4Show;
    }

    public abstract String getPositionForShowing(Context context);

    public void setTitle(String title) {
        mBookmarkTitle = title;
    }

    public String getTitle() {
        return mBookmarkTitle;
    }

    /**
     * BookmarkMgr gives records for which this is true an automatic numbered title.
     */
    public boolean isEmptyTitle() {
        return ((mBookmarkTitle == null) || (mBookmarkTitle.length() == 0));
    }

    /**
     * Writes the children of one MarkNode. String.valueOf writes a null time as the text "null"; a
     * null title is written as empty text.
     */
    public void doSave(XmlSerializer serializer) throws
            IllegalArgumentException, IllegalStateException,
            IOException {
        // use the show time as the time tag.
        serializer.startTag("", TIME);
        serializer.text(String.valueOf(mRecordTime4Show));
        serializer.endTag("", TIME);

        serializer.startTag("", BOOKMARKTITLE);
        serializer.text(mBookmarkTitle == null ? "" : mBookmarkTitle);
        serializer.endTag("", BOOKMARKTITLE);
    }

    /**
     * Reads back, under the same tag names, the two values doSave writes, overwriting both fields.
     */
    public void doLoad(Element itemNode) {
        mRecordTime4Show = XmlDomUtil.getNodeValue(itemNode, TIME);
        mBookmarkTitle = XmlDomUtil.getNodeValue(itemNode, BOOKMARKTITLE);
    }

    /**
     * Replaces the display time with whatever UIUtils.getTimeForShow returns for a null argument.
     * doSave then stores that as CreateTime.
     */
    protected void addNowTime2BookmarkRecord() {
        mRecordTime4Show = UIUtils.getTimeForShow(null);
    }

    // //////////////////////////////////////////////////////////////////////////////
    // Fields
    // //////////////////////////////////////////////////////////////////////////////
    protected String mBookmarkTitle = null;
    protected String mRecordTime4Show = null;
}
