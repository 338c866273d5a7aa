/*
 * Groups every deleteline, underline, highlight and note from the DataAccessor singleton into
 * lists keyed by page number, and caches the result until a refresh is asked for. Within a page,
 * the list holds deletelines first, then underlines, highlights and notes, each in the order the
 * accessor returned them. The same map object is handed out every time and is cleared and refilled
 * on refresh, so a caller keeping a reference sees its contents replaced.
 */
package com.galvovex.apabi.util;

import com.galvovex.apabi.domain.doc.cebx.DataAccessor;
import com.galvovex.apabi.domain.readingdata.DeleteLine;
import com.galvovex.apabi.domain.readingdata.Highlight;
import com.galvovex.apabi.domain.readingdata.Note;
import com.galvovex.apabi.domain.readingdata.UnderLine;
import com.galvovex.apabi.domain.readingdata.datadefs.BaseData;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>
 * Class: ReadingDataUtil
 * Extended from: Object
 * </p>
 * <p>
 * Usage: 阅读数据(标注、笔记)的工具类
 * </p>
 * 
 * 
 */
public class ReadingDataUtil {

    /**
     * Only pages with at least one item get an entry, so no empty lists are stored.
     */
    private HashMap<Integer, ArrayList<BaseData>> mMap = new HashMap<Integer, ArrayList<BaseData>>();

    private boolean mClassified = false;

    /**
     * 获取标注和笔记，转换为HashMap，以PageNo为key，标注列表为value
     * 
     * @param refresh
     *            每次获取HashMap的时候，是否刷新
     * @return 标注和笔记的抽象结合<P>
     *         Key: 标注或笔记所在的页PageNoIndex<br>
     *         Value: 本页包含的标注或笔记列表
     */
    public HashMap<Integer, ArrayList<BaseData>> getGroupedData(final boolean refresh) {
        // After the first fill the cached map is returned, and refresh true forces a new read.
        if (mClassified && !refresh) {
            return mMap;
        }
        fillAnnotationsAndNotesToMap();
        return mMap;
    }

    /**
     * 装配数据(按Key装配Value)
     */
    private void fillAnnotationsAndNotesToMap() {

        DataAccessor accessor = DataAccessor.getInstance();

        // Cleared first so a refill does not append duplicates to existing page lists.
        mMap.clear();

        fillToMap(convertCrossouts(accessor.getAllDeletelines()));
        fillToMap(convertUnderlines(accessor.getAllUnderlines()));
        fillToMap(convertHighlights(accessor.getAllHighlights()));
        fillToMap(convertNotes(accessor.getAllNotes()));

        mClassified = true;
    }

    /**
     * Returns null instead of an empty list, which fillToMap skips. The four converters differ
     * only in element type.
     */
    private ArrayList<BaseData> convertCrossouts(final ArrayList<DeleteLine> sourceDeleteLine) {
        if (sourceDeleteLine == null || sourceDeleteLine.isEmpty()) {
            return null;
        }
        ArrayList<BaseData> ret = new ArrayList<BaseData>();
        for (DeleteLine e : sourceDeleteLine) {
            ret.add(e);
        }
        return ret;
    }

    private ArrayList<BaseData> convertUnderlines(final ArrayList<UnderLine> sourceUnderL) {
        if (sourceUnderL == null || sourceUnderL.isEmpty()) {
            return null;
        }
        ArrayList<BaseData> ret = new ArrayList<BaseData>();
        for (UnderLine e : sourceUnderL) {
            ret.add(e);
        }
        return ret;
    }

    private ArrayList<BaseData> convertHighlights(final ArrayList<Highlight> sourceHighL) {
        if (sourceHighL == null || sourceHighL.isEmpty()) {
            return null;
        }
        ArrayList<BaseData> ret = new ArrayList<BaseData>();
        for (Highlight e : sourceHighL) {
            ret.add(e);
        }
        return ret;
    }

    private ArrayList<BaseData> convertNotes(final ArrayList<Note> sourceNote) {
        if (sourceNote == null || sourceNote.isEmpty()) {
            return null;
        }
        ArrayList<BaseData> ret = new ArrayList<BaseData>();
        for (Note e : sourceNote) {
            ret.add(e);
        }
        return ret;
    }

    /**
     * 填充Map
     * 
     * @param pageIndexables
     *            可共用的数据List
     */
    private void fillToMap(final ArrayList<BaseData> pageIndexables) {
        if (null == pageIndexables) {
            return;
        }

        // Null elements are skipped. Every other item is appended to the list for its page, and
        // that list is created on first use.
        for (BaseData e : pageIndexables) {
            if (null == e) {
                continue;
            }

            // Boxed so the page number can key the map, so equal numbers reach the same list.
            Integer pageNo = e.getPageNo();
            ArrayList<BaseData> dataList = mMap.get(pageNo);
            if (null == dataList) {// 首次存入
                dataList = new ArrayList<BaseData>();
                dataList.add(e);
                mMap.put(pageNo, dataList);
            } else {// 追加数据
                dataList.add(e);
            }
        }
    }
}
