/*
 * Keeps per-group paging state for a grouped book list in which each page holds PAGE_SIZE entries.
 * An in-memory map from group id to BreakPageInfo is filled from the group state table when the
 * manager is built, and on a cache miss a group's state is read from that table on demand. Setting
 * a page recomputes its start offset, which then turns a row on the current page into an index in
 * the group's full book list from ReaderDataEntry. saveGroupViewState writes every cached state
 * back and records the last viewed group.
 */
package com.galvovex.apabi.reader.grouping;

import android.util.Log;

import com.galvovex.apabi.domain.doc.info.FileInfo;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.reader.common.ConstantHolder;
import com.galvovex.apabi.reader.common.GroupRecord;
import com.galvovex.apabi.reader.database.DataBase;
import com.galvovex.apabi.reader.database.FileGroupInfoTableManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GroupUIInfoManager {
    private static final String tag = "GroupUIInfoManager";

    /**
     * Paging cursor for one group: the 1-based current page and the list index where that page
     * begins. The first two constructors call init, so they start at page 1 with start 0; the
     * two-argument constructor stores both values as given.
     */
    public static class BreakPageInfo {
        private int mCurPage = 0;
        private int mStartPos = -1;

        public BreakPageInfo() {
            init();
        }

        public BreakPageInfo(final int curPageNo) {
            init();
            mCurPage = curPageNo;
        }

        public BreakPageInfo(final int curPageNo, final int startPos) {
            mCurPage = curPageNo;
            mStartPos = startPos;
        }

        /**
         * Restores page 1 and start 0; resetSubPageInfoForGroup uses it to send a group back to
         * its first page.
         */
        private void init() {
            mCurPage = 1;
            mStartPos = 0;
        }

        /**
         * Returns false for page numbers below 1 and leaves the state unchanged. Only the page
         * changes; mStartPos keeps its old value until setCurPageStartPos recomputes it.
         */
        public boolean setCurPage(final int curPageNumber) {
            if (curPageNumber < 1) {
                return false;
            }

            mCurPage = curPageNumber;

            return true;
        }

        public int getCurPage() {
            return mCurPage;
        }

        public int getStartPos() {
            return mStartPos;
        }
    }

    private static final int PAGE_SIZE = 10;
    /**
     * Cache of paging state by group id, filled by loadGroupViewState, createSubPageInfoForGroup
     * and lazily by getSubPageInfoOfGroup.
     */
    private Map<Long, BreakPageInfo> mGroupIndex2SubPage = null;
    private ReaderDataEntry mReaderDataEntry = null;

    public GroupUIInfoManager(final ReaderDataEntry readerDataEntry) {
        // TODO need to re-arranged for loading the info
        mGroupIndex2SubPage = new HashMap<Long, BreakPageInfo>();
        // The map must exist before this call, since loadGroupViewState returns false when it is
        // null; mReaderDataEntry is not set yet, and loading does not use it.
        loadGroupViewState();

        mReaderDataEntry = readerDataEntry;
    }

    /**
     * Looks in the cache first and falls back to the stored group state, caching it when found.
     * Returns null when neither has the group, and the callers below check for that.
     */
    public BreakPageInfo getSubPageInfoOfGroup(final long groupId) {
        BreakPageInfo subPageInfo = mGroupIndex2SubPage.get(groupId);
        if (subPageInfo == null) {
            // for new add group, not initialized
            // should add a new record in the database
            // when a group added
            subPageInfo = getGroupTableManager().getGroupState(groupId);
            if (null != subPageInfo) {
                mGroupIndex2SubPage.put(groupId, subPageInfo);
            } else {
                Log.w(tag, "not this group Info in database. group ID : " + Long.toString(groupId));
            }
        }
        return mGroupIndex2SubPage.get(groupId);
    }

    /**
     * Checks only the cache, without the database fallback of getSubPageInfoOfGroup, so a stored
     * group that has not been loaded yet reports false.
     */
    public boolean existSubPageInfoOfGroup(final long groupId) {
        return mGroupIndex2SubPage.containsKey(groupId);
    }

    public void setCurPageStartPos(final int curPageNumber, final long groupId) {
        BreakPageInfo subPageInfo = getSubPageInfoOfGroup(groupId);
        setCurPageStartPos(curPageNumber, subPageInfo);
    }

    /**
     * Sets the page and keeps the start offset in step with it: for page 3 the start becomes (3 -
     * 1) * 10 = 20. An invalid page number leaves both fields as they were.
     */
    public static void setCurPageStartPos(final int curPageNumber, final BreakPageInfo subPageInfo) {
        if (subPageInfo == null) {
            Log.w(tag, "failed to set current position for sub page instance not created.");
            return;
        }

        if (!subPageInfo.setCurPage(curPageNumber)) {
            Log.e(tag, "set cur page no failed");
            return;
        }

        subPageInfo.mStartPos = (curPageNumber - 1) * PAGE_SIZE;

    }

    /**
     * Returns -1 for page numbers below 1; page 1 starts at 0, page 2 at 10.
     */
    public static int getPageStartPos(final int pageNumber) {
        if (pageNumber < 1) {
            return -1;
        }
        return (pageNumber - 1) * PAGE_SIZE;
    }

    public int getCurPageStartPos(final long groupId) {
        BreakPageInfo subPageInfo = getSubPageInfoOfGroup(groupId);
        if (subPageInfo == null) {
            Log.w(tag, "failed to set current position for sub page instance not created.");
            return -1;
        }
        return subPageInfo.getStartPos();
    }

    public void setCurPageNum(final int curPageNumber, final long groupId) {
        BreakPageInfo subPageInfo = getSubPageInfoOfGroup(groupId);
        if (subPageInfo == null) {
            Log.w(tag, "failed to set current position for sub page instance not created.");
            return;
        }
        subPageInfo.setCurPage(curPageNumber);
    }

    public int getCurPageNum(final long groupId) {
        BreakPageInfo subPageInfo = getSubPageInfoOfGroup(groupId);
        if (subPageInfo == null) {
            Log.w(tag, "failed to set current position for sub page instance not created.");
            return -1;
        }
        return subPageInfo.mCurPage;
    }

    public static int getPageSize() {
        return PAGE_SIZE;
    }

    /**
     * Adds a fresh cursor at page 1, start 0; an existing entry for the group is kept, not reset.
     */
    public void createSubPageInfoForGroup(final long groupId) {
        if (mGroupIndex2SubPage.containsKey(groupId)) {
            Log.w(tag, "already exists");
            return;
        }
        mGroupIndex2SubPage.put(groupId, new BreakPageInfo());
    }

    /**
     * get record count on one page of a group
     * 
     * @param groupId
     *            group id
     * @param pageNumber
     *            page number, starting from 1
     * @return -1 for invalid group id or page number, or record count on the page
     */
    public int getPageCount(final long groupId, final int pageNumber) {
        // The id is validated before any query; -1 is also returned for a page below 1 or a page
        // beyond the group's record count.
        if (!ConstantHolder.getInstance().isValidGroupId(groupId)) {
            Log.e(tag, "input error , group Id");
            return -1;
        }

        int nCurPageStartPos = getPageStartPos(pageNumber);
        if (nCurPageStartPos < 0) {
            Log.e(tag, "-1 returned by getPageCount");
            return -1;
        }

        int count = DataBase.getInstance().getFileInfoTableManager().getResultCountOfGroup(groupId);
        return calCurPageCount(count, nCurPageStartPos);
    }

    public static int getPageCount(final List<FileInfo> fileInfoList, final int pageNumber) {
        int nCurPageStartPos = getPageStartPos(pageNumber);
        if (nCurPageStartPos < 0) {
            Log.e(tag, "-1 returned by getPageCount");
            return -1;
        }

        return calCurPageCount(fileInfoList, nCurPageStartPos);
    }

    public static int calCurPageCount(final List<?> list, final int nCurPageStartPos) {
        if (null == list) {
            Log.e(tag, "-1 returned by calCurPageCount");
            return -1;
        }
        return calCurPageCount(list.size(), nCurPageStartPos);
    }

    /**
     * Returns how many entries fall on the page that starts at nCurPageStartPos, or -1 when the
     * count is zero or the page starts at or past the end. With 23 entries, start 10 gives 10,
     * start 20 gives 23 - 20 = 3 and start 30 gives -1.
     */
    public static int calCurPageCount(final int count, final int nCurPageStartPos) {
        if (count == 0 || nCurPageStartPos >= count) {
            Log.e(tag, "-1 returned by calCurPageCount");
            return -1;
        }

        if ((nCurPageStartPos + PAGE_SIZE) >= count) {
            return count - nCurPageStartPos;
        }

        return PAGE_SIZE;
    }

    /**
     * Maps a row on the group's current page to an index in the whole list: with start 20, row 3
     * gives 23. Returns -1 for a negative row or a group with no state.
     */
    public int getPageItemRealPosition(final long groupId, final int position) {
        if (position < 0) {
            return -1;
        }

        int nStartPos = getCurPageStartPos(groupId);
        if (nStartPos < 0) {
            return -1;
        }

        return (nStartPos + position);
    }

    public static int getPageItemRealPosition(final BreakPageInfo pageInfo, final int position) {
        if (position < 0) {
            return -1;
        }

        int nStartPos = pageInfo.getStartPos();
        if (nStartPos < 0) {
            return -1;
        }
        return (nStartPos + position);
    }

    public static String getPageItem(final BreakPageInfo pageInfo, final int position, final List<String> bookList) {
        int realPosition = getPageItemRealPosition(pageInfo, position);
        if (realPosition < 0) {
            return null;
        }

        if (bookList == null) {
            Log.w(tag, "book list is null.");
            return null;
        }
        // Only the lower bound is checked, so realPosition must be below bookList.size() or
        // List.get throws.
        return bookList.get(realPosition);
    }

    // position is relative to the current page of the group
    public String getPageItem(final long groupId, final int position) {
        int realPosition = getPageItemRealPosition(groupId, position);
        if (realPosition < 0) {
            return null;
        }

        List<String> bookList = mReaderDataEntry.getBooklistOfGroup(groupId);
        if (bookList == null) {
            Log.w(tag, "book list is null.");
            return null;
        }
        return bookList.get(realPosition);
    }

    public int getIndexOfItem(final long groupId, final String path) {

        BreakPageInfo subPage = getSubPageInfoOfGroup(groupId);
        if (null == subPage) {
            return -1;
        }

        // Searches only the current page's paths, so the result is a row on that page from 0 to 9,
        // or -1 if the path is elsewhere or the group has no state. Building the page also stores
        // the current page and its start offset again.
        List<String> pathList = getOnePageListOfGroup(subPage.mCurPage, groupId);
        if (null == pathList) {
            return -1;
        }

        return pathList.indexOf(path);
    }

    /**
     * Returns the slice of the group's book list for the given page and, as a side effect, makes
     * that page the group's current page with a matching start offset. Returns null for a page
     * below 1, an empty or missing list, or a page past the end.
     */
    public List<String> getOnePageListOfGroup(final int curPageNumber, final long groupId) {
        List<String> bookList = mReaderDataEntry.getBooklistOfGroup(groupId);

        if (curPageNumber < 1 || bookList == null || bookList.size() == 0) {
            return null;
        }

        // Both calls are needed: setCurPageNum moves the page and setCurPageStartPos recomputes
        // the offset; if the group has no state they only log.
        setCurPageNum(curPageNumber, groupId);

        setCurPageStartPos(curPageNumber, groupId);

        int localsize = bookList.size();
        int startPos = getPageStartPos(curPageNumber);

        if (startPos < 0 || localsize == 0 || startPos >= localsize) {
            return null;
        }

        // The last page may be short: with 23 entries, page 3 returns indices 20 to 22. subList
        // gives a view backed by bookList, not a copy.
        if ((startPos + PAGE_SIZE) >= localsize) {
            return bookList.subList(startPos, localsize);
        }
        return bookList.subList(startPos, startPos + PAGE_SIZE);
    }

    /**
     * Acts only on cached groups; returns false for a group that was never loaded into the map.
     */
    public boolean resetSubPageInfoForGroup(long localGroupId) {
        BreakPageInfo subPageInfo = mGroupIndex2SubPage.get(localGroupId);
        if (null == subPageInfo) {
            return false;
        }
        subPageInfo.init();
        return true;
    }

    /**
     * Writes every cached group's state to the group state table, then stores curGroupId as the
     * last group only when it has a cached state; otherwise the previously saved last group is
     * left as it was.
     */
    public void saveGroupViewState(final long curGroupId) {
        // save page info for groups
        Collection<Long> c = mGroupIndex2SubPage.keySet();
        Iterator<Long> i = c.iterator();
        FileGroupInfoTableManager grougMgr = DataBase.getInstance().getFileGroupInfoTableManager();
        while (i.hasNext()) {
            Long groupId = i.next();
            BreakPageInfo value = mGroupIndex2SubPage.get(groupId);

            grougMgr.updateGroupState(groupId, value);

        }

        // save for the last group
        boolean isInputIdValid = mGroupIndex2SubPage.containsKey(curGroupId);
        if (!isInputIdValid) {
            Log.e(tag, "current group Id not saved for not valid - not exists in records");
            return;
        }
        DataBase.getInstance().getLastGroupInfoTableManager().saveLastGroupID(curGroupId);
    }

    /**
     * Returns false without loading when the map is missing, the database is closed or the group
     * list is null. Groups without a stored state are skipped, so they stay out of the map until
     * they are created or found later.
     */
    public boolean loadGroupViewState() {
        if (mGroupIndex2SubPage == null) {
            Log.e(tag, "not ready for loading, or update the local download after this.");
            return false;
        }

        if (!DataBase.getInstance().isDatabaseOpen()) {
            return false;
        }

        FileGroupInfoTableManager gMgr = getGroupTableManager();

        List<GroupRecord> groups = DataBase.getInstance().getAllGroupsOrderByOrder();
        if (null == groups) {
            return false;
        }

        // load group info for every group
        for (final GroupRecord groupRec : groups) {
            BreakPageInfo state = gMgr.getGroupState(groupRec.getGroupId());
            if (state != null) {
                mGroupIndex2SubPage.put(groupRec.getGroupId(), state);
            } else {
                Log.w(tag, "view state not loaded successfully");
            }
        }
        Log.i(tag, "loading group view done");
        return true;
    }

    /**
     * Creates the group state table on first use so that reads and writes have a table to work on.
     */
    private FileGroupInfoTableManager getGroupTableManager() {
        FileGroupInfoTableManager gMgr = DataBase.getInstance().getFileGroupInfoTableManager();
        if (!gMgr.isTableExisted()) {
            gMgr.createTable();
        }
        return gMgr;
    }
}
