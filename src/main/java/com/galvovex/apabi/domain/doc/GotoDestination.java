/*
 * Serializable jump target inside a document: a chapter index, an optional tag string, a paragraph
 * and element pair, and a percent of the full text. The constructors chain down to the one taking
 * only a chapter number, so each later constructor adds fields on top of what the shorter one set.
 * Unset fields keep -1, null or 0.
 */
package com.galvovex.apabi.domain.doc;

import com.galvovex.commondef.CommonGotoDest;
import com.galvovex.epubkit.EbOutlineDest;

import java.io.Serializable;

public class GotoDestination implements Serializable {

    private static final long serialVersionUID = 8578289949460442817L;

    protected int mIndex = -1; // 标签的页索引，一般就是 chapterNo

    protected int mParaIndex = -1; // 父标签——段落元素的索引

    protected int mElemIndex = -1; // 段落元素索引，一般指标签

    protected float percent = 0; // 占全文百分比

    protected String destTag = null;  // 跳转标签

    public GotoDestination() {
    }

    /**
     * Chains through the tag constructor and then the index constructor, then fills paragraph,
     * element and percent.
     */
    public GotoDestination(int chapterNo, String tag, int paraIndex, int elemIndex, float percent) {
        this(chapterNo, tag);
        this.mParaIndex = paraIndex;
        this.mElemIndex = elemIndex;
        this.percent = percent;
    }

    public GotoDestination(int chapterNo, String tag) {
        this(chapterNo);
        this.destTag = tag;
    }

    public GotoDestination(int chapterNo) {
        mIndex = chapterNo;
    }

    /**
     * Only the index is taken from the common destination; tag stays null, paragraph and element
     * stay -1 and percent stays 0.
     */
    public GotoDestination(CommonGotoDest dest) {
        this(dest.index);
    }

    /**
     * Keeps the outline's chapter number and tag; paragraph and element stay -1.
     */
    public GotoDestination(EbOutlineDest outlineDest) {
        this(outlineDest.chapterNo, outlineDest.tag);
    }

    /**
     * 获取当前位置索引
     */
    public int getIndex() {
        return mIndex;
    }

    /**
     * 获取当前位置段落索引
     */
    public int getParaIndex() {
        return mParaIndex;
    }

    /**
     * 获取当前位置元素索引
     */
    public int getElemIndex() {
        return mElemIndex;
    }

    /**
     * 获取当前位置标签串
     */
    public String getTag() {
        return destTag;
    }

    /**
     * 获取当前位置占全文的百分比
     */
    public float getPercent() {
        return percent;
    }
}
