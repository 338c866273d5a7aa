/*
 * Holds a reading position as a document index with an optional paragraph and element pair, or as
 * a percent of the whole text, and orders two positions. isBiggerThan and isSmallerThan pick
 * percent ordering or structural ordering from this object's isUsePercent flag; the argument's own
 * flag is ignored. Structural ordering compares index first, then, within one index, paragraph and
 * element only when the pairs are set. Percent ordering compares index, then percent with a small
 * tolerance, so two close positions count as neither bigger nor smaller.
 */
package com.galvovex.apabi.domain.doc;

import java.io.Serializable;

/**
 * 文档位置信息类
 */
public class DocPositionInfo implements Serializable {

    private static final long serialVersionUID = -1435050421848899811L;

    public int index = -1; // 文档索引

    public int paraIndex = -1; // 段落索引

    public int elemIndex = -1; // 段落元素索引

    /**
     * Read only by the percent comparisons; structural comparisons ignore it.
     */
    public float percent = 0;// 全文百分比

    /**
     * Tolerance for the percent comparisons: 0.4005 against 0.4 differs by 0.0005, below 0.001, so
     * each is neither bigger nor smaller than the other.
     */
    private static final float DELTA_PERCENT = 0.001F;// (百分比)防抖动比较阈值

    // 是否使用百分比作为位置依据，设置此标志后，使用百分比比较
    public boolean isUsePercent = false;

    /**
     * 是否使用百分比为跳转索引
     * 
     * @return 是否使用百分比
     */
    public boolean isUsePercent() {
        return isUsePercent;
    }

    /**
     * 设置使用百分比为跳转索引值
     */
    public void setUsePercent() {
        this.isUsePercent = true;
    }

    /**
     * 判断是否是Reflow标签元素
     * 
     * @return 是否是Reflow标签元素
     */
    public boolean isTag() {
        // Both indices must be set; a position with only one of them set is neither a tag nor a
        // non-tag by these two tests.
        return (paraIndex != -1 && elemIndex != -1);
    }

    /**
     * 是否不是Reflow标签元素
     * 
     * @return 是否不是Reflow标签元素
     */
    public boolean isNotTag() {
        return (paraIndex == -1 && elemIndex == -1);
    }

    /**
     * 判断当前的位置是否在参数位置信息的后面
     * 
     * @param posInfo 跳转位置信息
     * @return 是否在参数位置信息的后面
     */
    public boolean isBiggerThan(DocPositionInfo posInfo) {
        // Only the receiver's flag decides, so a.isBiggerThan(b) and b.isSmallerThan(a) can use
        // different modes when the two flags differ.
        if (isUsePercent) {
            return isBiggerPercentThan(posInfo);
        } else {
            return isBiggerPositionThan(posInfo);
        }
    }

    /**
     * 判断当前的位置是否在参数位置信息的前面
     *
     * @param posInfo 跳转位置信息
     * @return 是否在参数位置信息的前面
     */
    public boolean isSmallerThan(DocPositionInfo posInfo) {
        if (isUsePercent) {
            return isSmallerPercentThan(posInfo);
        } else {
            return isSmallerPositionThan(posInfo);
        }
    }

    /**
     * 判断当前的位置是否在参数位置信息的后面，实现原理是根据页码和标签跳转位置比较，如果参数位置信息为非标签类型，则它可能在当前位置信息的前面或者后面。
     * 
     * @param posInfo 跳转位置信息
     * @return 是否在参数位置信息的后面
     */
    public boolean isBiggerPositionThan(DocPositionInfo posInfo) {
        // A later index wins outright, whatever the paragraph and element values; for example
        // index 3 is after index 2 at any paragraph.
        if (index > posInfo.index) {
            return true;
        } else if (index == posInfo.index) {
            // 如果参数位置信息不是标签靶点，当前位置信息是标签靶点
            if (posInfo.isNotTag() && this.isTag()) {
                return true;
            }
            // An untagged receiver is never after anything at the same index, so two untagged
            // positions with equal index compare as equal.
            if (isTag()) {
                // Paragraph decides first; element is compared only on a paragraph tie, for
                // example (4,1) is after (3,9), and (4,2) is after (4,1).
                if (paraIndex > posInfo.paraIndex) {
                    return true;
                } else if (paraIndex == posInfo.paraIndex) {
                    if (elemIndex > posInfo.elemIndex) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * 判断当前的位置是否在参数位置信息的前面，实现原理是根据页码和标签跳转位置比较，如果参数位置信息为非标签类型，则它可能在当前位置信息的前面或者后面。
     * 
     * @param posInfo 跳转位置信息
     * @return 是否在参数位置信息的前面
     */
    public boolean isSmallerPositionThan(DocPositionInfo posInfo) {
        if (index < posInfo.index) {
            return true;
        } else if (index == posInfo.index) {
            // 如果参数位置信息是标签靶点，当前位置信息不是标签靶点
            if (posInfo.isTag() && this.isNotTag()) {
                return true;
            }
            // Paragraph and element are compared only when both sides are tags; any other mix at
            // equal index gives false.
            if (posInfo.isTag() && isTag()) {
                if (paraIndex < posInfo.paraIndex) {
                    return true;
                } else if (paraIndex == posInfo.paraIndex) {
                    if (elemIndex < posInfo.elemIndex) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * 判断当前的位置是否在参数位置信息的后面，实现原理是根据索引和全文百分比比较
     * 
     * @param posInfo 跳转位置信息
     * @return 是否在参数位置信息的后面
     */
    public boolean isBiggerPercentThan(DocPositionInfo posInfo) {
        if (index > posInfo.index) {
            return true;
        } else if (index == posInfo.index) {
            // Example: 0.402 against 0.4 differs by 0.002, above 0.001, so this gives true; equal
            // index and percent give false.
            return (percent - posInfo.percent > DELTA_PERCENT);
        } else {
            return false;
        }
    }

    /**
     * 判断当前的位置是否在参数位置信息的前面，实现原理是根据索引和全文百分比比较
     *
     * @param posInfo 跳转位置信息
     * @return 是否在参数位置信息的前面
     */
    public boolean isSmallerPercentThan(DocPositionInfo posInfo) {
        if (index < posInfo.index) {
            return true;
        } else if (index == posInfo.index) {
            // Mirror of the bigger test: true only when the argument's percent exceeds this one by
            // more than 0.001.
            return (posInfo.percent - percent > DELTA_PERCENT);
        } else {
            return false;
        }
    }
}
