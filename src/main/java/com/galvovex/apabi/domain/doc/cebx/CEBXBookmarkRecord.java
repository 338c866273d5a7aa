/*
 * Bookmark record for CEBX documents that adds a page number, a paragraph and element position and
 * a creation time to the base record. It is written to and read from XML as three child elements
 * followed by the base record's fields. Creation through init stamps the current time in both the
 * base display string and the local Date.
 */
package com.galvovex.apabi.domain.doc.cebx;

import android.content.Context;

import com.galvovex.apabi.domain.BookmarkRecord;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.util.UIUtils;
import com.galvovex.apabi.util.XmlDomUtil;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

public class CEBXBookmarkRecord extends BookmarkRecord {

    private static final long serialVersionUID = 9040024111238699251L;
    private static final String DESTPAGE = "DestPage";
    private static final String PARAINDEX = "ParaIndex";
    private static final String ELEMINDEX = "ElemIndex";

    public long mDestPage = 0;
    private int mParaIndex = -1;
    private int mElemIndex = -1;


    /**
     * Stays null on the no-argument constructor until setRecordTime or init runs.
     */
    private Date mRecordTime = null;  // 书签创建时间

    public CEBXBookmarkRecord() {
    }

    public CEBXBookmarkRecord(long pageNo, int paraIndex, int eleIndex,
                              String bmTitle) {
        init(pageNo, paraIndex, eleIndex, bmTitle);
    }

    /**
     * Goes through init, which stamps the current time, so a copy and clone get a fresh creation
     * time rather than the source's.
     */
    public CEBXBookmarkRecord(CEBXBookmarkRecord dupli) {
        init(dupli.mDestPage, dupli.mParaIndex, dupli.mElemIndex, dupli.mBookmarkTitle);
    }

    /**
     * Reflow position counts only when both indices are non-negative; the defaults of -1 fail.
     */
    public boolean haveValidReflowInfo() {
        return mParaIndex >= 0 && mElemIndex >= 0;
    }

    public void init(long pageNo, int paraIndex, int eleIndex, String bmTitle) {
        mDestPage = pageNo;
        mParaIndex = paraIndex;
        mElemIndex = eleIndex;
        mBookmarkTitle = bmTitle;
        //书签创建时间
        this.addNowTime2BookmarkRecord();

    }

    public void setPageNo(int destPage) {
        mDestPage = destPage;
    }

    /**
     * 设置书签创建时间
     *
     * @param date 书签创建时间
     */
    public void setRecordTime(Date date) {
        // Null falls back to now; otherwise the display string and the Date are set from the same
        // value.
        if (date == null) {
            addNowTime2BookmarkRecord();
        } else {
            mRecordTime4Show = UIUtils.getTimeForShow(date);
            mRecordTime = date;
        }
    }


    /**
     * 获取书签添加时间
     *
     * @return 添加书签的时间
     */
    public Date getTime() {
        // Without a stored time the current time is returned but not kept, so repeated calls give
        // different values.
        if (mRecordTime == null) {
            return Calendar.getInstance().getTime();
        }
        return mRecordTime;
    }


    public String getTitle() {
        return mBookmarkTitle;
    }

    public String getPositionForShowing(Context context) {
        // Wraps the page number in two localized strings, for example page 12 shows as prefix,
        // "12", suffix.
        return context.getString(R.string.front_page_number_text) + Long.toString(mDestPage)
                + context.getString(R.string.symbol_page);
    }

    /**
     * 获取排版的段落索引
     *
     * @return 段落索引
     */
    public int getParagraphIndex() {
        return mParaIndex;
    }

    /**
     * 获取排版类格式的元素索引
     *
     * @return 元素索引
     */
    public int getElememtIndex() {
        return mElemIndex;
    }

    @Override
    public BookmarkRecord clone() {
        return new CEBXBookmarkRecord(this);
    }


    @Override
    public void doSave(XmlSerializer xmlSerializer) throws IllegalArgumentException, IllegalStateException, IOException {
        // Written in the order DestPage, ParaIndex, ElemIndex, then the base record's fields.
        xmlSerializer.startTag("", DESTPAGE);
        xmlSerializer.text(String.valueOf(mDestPage));
        xmlSerializer.endTag("", DESTPAGE);

        xmlSerializer.startTag("", PARAINDEX);
        xmlSerializer.text(String.valueOf(mParaIndex));
        xmlSerializer.endTag("", PARAINDEX);

        xmlSerializer.startTag("", ELEMINDEX);
        xmlSerializer.text(String.valueOf(mElemIndex));
        xmlSerializer.endTag("", ELEMINDEX);

        super.doSave(xmlSerializer);
    }

    @Override
    public void doLoad(Element item) {
        // A missing element gives -1 for each field; the int result is widened to long for the
        // page.
        mDestPage = XmlDomUtil.getNodeValueAsInt(item, DESTPAGE, -1);
        mParaIndex = XmlDomUtil.getNodeValueAsInt(item, PARAINDEX, -1);
        mElemIndex = XmlDomUtil.getNodeValueAsInt(item, ELEMINDEX, -1);

        super.doLoad(item);
    }

    public void setReflowPos(int nParaIndex, int nElemIndex) {
        mParaIndex = nParaIndex;
        mElemIndex = nElemIndex;
    }


    @Override
    protected void addNowTime2BookmarkRecord() {
        super.addNowTime2BookmarkRecord();
        // Keeps the local Date in step with the display time set by the superclass call.
        this.mRecordTime = Calendar.getInstance().getTime();
    }
}
