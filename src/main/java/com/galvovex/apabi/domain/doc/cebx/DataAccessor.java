/*
 * Keeps one shared in-memory store of a book's reading marks (highlights, underlines, delete
 * lines, notes and bookmarks) and answers queries either by fixed page number or by a range of
 * reflow positions. Callers add, edit and remove items through the storeToDb, update and delete
 * methods, which set dirty flags. saveToFile hands this object to a ReadingDataManager only when a
 * flag is set, and otherwise just empties the lists. During load and save the manager works
 * through the ReadingDataSerializer callbacks: it reads the live lists via the getAll methods,
 * empties them through the onSavePreparationOK4 methods and refills them through the on...Loaded
 * methods. mWorkDone records whether a load or save is under way.
 */
package com.galvovex.apabi.domain.doc.cebx;

import android.graphics.Color;

import com.galvovex.apabi.domain.readingdata.Bookmark;
import com.galvovex.apabi.domain.readingdata.DeleteLine;
import com.galvovex.apabi.domain.readingdata.Highlight;
import com.galvovex.apabi.domain.readingdata.Note;
import com.galvovex.apabi.domain.readingdata.ReadingDataManager;
import com.galvovex.apabi.domain.readingdata.ReadingDataObjectCreator;
import com.galvovex.apabi.domain.readingdata.ReadingDataSerializer;
import com.galvovex.apabi.domain.readingdata.UnderLine;
import com.galvovex.apabi.domain.readingdata.basics.RefPos;
import com.galvovex.apabi.domain.readingdata.datadefs.RefContent;
import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CEBXStructureDocWrapper;
import com.galvovex.cebxkit.CxFlowPosition;
import com.galvovex.cebxkit.CxGRefElemPos;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Implements ReadingDataSerializer so the manager can reach the lists directly; the getAll methods
 * hand out the live lists rather than copies, so whatever the manager does to them changes this
 * object's state.
 */
public class DataAccessor implements ReadingDataSerializer {

    private static final String tag = "DataAccessor";

    /**
     * Created on the first getInstance call and shared by every caller after that.
     */
    private static DataAccessor mInstance = null;

    private ArrayList<Highlight> mHighlightsList = new ArrayList<Highlight>();
    private ArrayList<UnderLine> mUnderlinesList = new ArrayList<UnderLine>();
    private ArrayList<DeleteLine> mDeletelinesList = new ArrayList<DeleteLine>();

    private ArrayList<Note> mNotesList = new ArrayList<Note>();
    private ArrayList<Bookmark> mBookmarks = new ArrayList<Bookmark>();

    /**
     * True while no load or save is running. The start callbacks set it false and the finish
     * callbacks set it true, all under this object's monitor, so isWorkDone reads a consistent
     * value.
     */
    private boolean mWorkDone = true;

    /**
     * Dirty flags: if any one is true, isNeedSaving is true. Only clearFlags resets them, and only
     * loadFromFile calls clearFlags, so a save leaves them as they were.
     */
    private boolean mNewItemAdded = false;
    private boolean mOldItemEdited = false;
    private boolean mItemDeleted = false;
    private boolean mBookmarkChanged = false;

    private DataAccessor() {

    }

    public static DataAccessor getInstance() {
        if (mInstance == null) {
            mInstance = new DataAccessor();
        }

        return mInstance;
    }

    /**
     * Fills the reflow position of each end from its fixed-layout element position before storing,
     * so the highlight can be found by both the page queries and the reflow queries.
     */
    public boolean putHighlightWhenFixedInfoKnown(Highlight hl, CxGRefElemPos srcStartPos,
                                                  CxGRefElemPos srcEndPos, CEBXStructureDocWrapper cebxReflowWrapper) {
        hl.getStartRefPos().fillReflowPos(srcStartPos, cebxReflowWrapper);
        hl.getEndRefPos().fillReflowPos(srcEndPos, cebxReflowWrapper);
        return storeToDb(hl);
    }

    /**
     * Derives the fixed positions from the reflow ones. If either end cannot be filled, it returns
     * false and stores nothing, although the start may already have been filled when the end
     * fails.
     */
    public boolean putHighlightWhenReflowInfoKnown(Highlight hl, CEBXStructureDocWrapper structureDoc,
                                                   CEBXDocWrapper docWrapper) {
        RefPos startPos = hl.getStartRefPos();
        if (!startPos.fillFixedPos(structureDoc, docWrapper)) {
            return false;
        }
        RefPos endPos = hl.getEndRefPos();
        if (!endPos.fillFixedPos(structureDoc, docWrapper)) {
            return false;
        }
        return storeToDb(hl);
    }

    /**
     * Each storeToDb overload appends without checking for duplicates, so adding the same object
     * twice gives two entries. ArrayList.add returns true, so the result is true on every normal
     * return.
     */
    public boolean storeToDb(Highlight highlight) {
        mNewItemAdded = true;
        return mHighlightsList.add(highlight);
    }

    public boolean storeToDb(UnderLine underLine) {
        mNewItemAdded = true;
        return mUnderlinesList.add(underLine);
    }

    public boolean storeToDb(DeleteLine deleteLine) {
        mNewItemAdded = true;
        return mDeletelinesList.add(deleteLine);
    }

    public boolean storeToDb(Note note) {
        mNewItemAdded = true;
        return mNotesList.add(note);
    }

    /**
     * Both bounds are inclusive: a segment spanning pages 3 to 5 matches pageNo 3, 4 or 5 but not
     * 6.
     */
    private boolean containPage(RefContent refContent, int pageNo) {
        return (refContent.segRef.getStartPageNo() <= pageNo && pageNo <= refContent.segRef.getEndPageNo());
    }

    /**
     *
     * @return return a clone of the original data. So don't change the data and expect the original one will
     *         be changed accordingly.
     */
    public ArrayList<Highlight> getHighlights(int pageNo, boolean doIntersection) {
        ArrayList<Highlight> ret = new ArrayList<Highlight>();
        for (Highlight e : mHighlightsList) {
            if (e.isValidFixedflowInfo() && containPage(e.refContent, pageNo)) {
                if (e.getID() == -1)
                    ReaderLog.e(tag, "id not set");

                Highlight tmp = ReadingDataObjectCreator.getInstance().createHighlight(false);
                e.copyWhollyTo(tmp);
                ret.add(tmp);
            }
        }
        return ret;
    }

    /**
     *
     * @return return a clone of the original data. So don't change the data and expect the original one will
     *         be changed accordingly.
     */
    public ArrayList<UnderLine> getUnderlines(int pageNo, boolean doIntersection) {
        // Works like the page query for highlights: it skips items without valid fixed-flow info,
        // and the doIntersection flag has no effect.
        ArrayList<UnderLine> ret = new ArrayList<UnderLine>();
        for (UnderLine e : mUnderlinesList) {
            if (e.isValidFixedflowInfo() && containPage(e.getRefContent(), pageNo)) {
                UnderLine tmp = ReadingDataObjectCreator.getInstance().createUnderline(false);
                e.copyWhollyTo(tmp);
                ret.add(tmp);
            }
        }
        return ret;
    }

    /**
     *
     * @return return a clone of the original data. So don't change the data and expect the original one will
     *         be changed accordingly.
     */
    public ArrayList<DeleteLine> getDeletelines(int pageNo, boolean doIntersection) {
        ArrayList<DeleteLine> ret = new ArrayList<DeleteLine>();
        for (DeleteLine e : mDeletelinesList) {
            if (e.isValidFixedflowInfo() && containPage(e.getRefContent(), pageNo)) {
                DeleteLine tmp = ReadingDataObjectCreator.getInstance().createDeleteline(false);
                e.copyWhollyTo(tmp);
                ret.add(tmp);
            }
        }
        return ret;
    }

    /**
     * Notes match only on their single pageNum, not on a page range. The list holds the stored
     * Note objects themselves, so changing one changes the stored data without setting any dirty
     * flag.
     */
    public ArrayList<Note> getNotes(int pageNo) {
        ArrayList<Note> ret = new ArrayList<Note>();
        for (Note e : mNotesList) {
            if (e.pageNum == pageNo) {
                ret.add(e);
            }
        }
        return ret;
    }

    /**
     *
     * @param end
     *            considered to be infinite if the doc end is given as the end.
     */
    public ArrayList<Highlight> getHighlights(CxFlowPosition start, CxFlowPosition end, boolean doIntersection) {
        // A doc-end bound becomes the largest possible position, so items that run to the last
        // real position still count as inside the range.
        end = correctReflowPos(end);
        ArrayList<Highlight> ret = new ArrayList<Highlight>();
        // These two output positions are created once and reused for every item. They are passed
        // to getIntersected, and when doIntersection is set they become the copy's new ends.
        CxFlowPosition destStart = new CxFlowPosition();
        CxFlowPosition destEnd = new CxFlowPosition();
        for (Highlight e : mHighlightsList) {
            if (e.getIntersected(start, end, destStart, destEnd)) {
                if (e.getID() == -1)
                    ReaderLog.e(tag, "id not set , reflow get");

                Highlight tmp = ReadingDataObjectCreator.getInstance().createHighlight(false);
                e.copyWhollyTo(tmp);
                ret.add(tmp);
                // With doIntersection set, the copy is cut down to the part that overlaps the
                // range. Otherwise the copy keeps the item's full extent.
                if (doIntersection) {
                    tmp.getStartRefPos().setReflowPos(destStart);
                    tmp.getEndRefPos().setReflowPos(destEnd);
                }
            }
        }
        return ret;
    }

    /**
     *
     * @param end
     *            considered to be infinite if the doc end is given as the end.
     */
    public ArrayList<UnderLine> getUnderlines(CxFlowPosition start, CxFlowPosition end, boolean doIntersection) {
        // Same flow as the reflow query for highlights: it corrects the end, tests each underline
        // for overlap and returns copies, trimmed to the range when doIntersection is set.
        end = correctReflowPos(end);

        ArrayList<UnderLine> ret = new ArrayList<UnderLine>();
        CxFlowPosition destStart = new CxFlowPosition();
        CxFlowPosition destEnd = new CxFlowPosition();

        for (UnderLine e : mUnderlinesList) {
            if (e.getIntersected(start, end, destStart, destEnd)) {

                if (e.getID() == -1)
                    ReaderLog.e(tag, "id not set , reflow get");

                UnderLine tmp = ReadingDataObjectCreator.getInstance().createUnderline(false);
                e.copyWhollyTo(tmp);
                ret.add(tmp);
                if (doIntersection) {
                    tmp.getStartRefPos().setReflowPos(destStart);
                    tmp.getEndRefPos().setReflowPos(destEnd);
                }
            }
        }
        return ret;
    }

    /**
     *
     * @param end
     *            considered to be infinite if the doc end is given as the end.
     */
    public ArrayList<DeleteLine> getDeletelines(CxFlowPosition start, CxFlowPosition end, boolean doIntersection) {
        // Same flow as the other reflow queries, applied to delete lines.
        end = correctReflowPos(end);
        ArrayList<DeleteLine> ret = new ArrayList<DeleteLine>();
        CxFlowPosition destStart = new CxFlowPosition();
        CxFlowPosition destEnd = new CxFlowPosition();
        for (DeleteLine e : mDeletelinesList) {
            if (e.getIntersected(start, end, destStart, destEnd)) {
                if (e.getID() == -1)
                    ReaderLog.e(tag, "id not set , reflow get");

                DeleteLine tmp = ReadingDataObjectCreator.getInstance().createDeleteline(false);
                e.copyWhollyTo(tmp);
                ret.add(tmp);
                if (doIntersection) {
                    tmp.getStartRefPos().setReflowPos(destStart);
                    tmp.getEndRefPos().setReflowPos(destEnd);
                }
            }
        }
        return ret;
    }

    /**
     *
     * @param posend
     *            the doc end will be considered as the infinity if it is given as the parameter.
     */
    public ArrayList<Note> getNotes(CxFlowPosition posstart, CxFlowPosition posend, boolean endIsExclusive) {
        // Containment, not overlap, decides a match, and endIsExclusive tells isContainedBy
        // whether an item ending exactly at posend counts. The stored Note objects are returned,
        // not copies.
        posend = correctReflowPos(posend);

        ArrayList<Note> ret = new ArrayList<Note>();
        for (Note e : mNotesList) {
            if (e.isContainedBy(posstart, posend, endIsExclusive)) {
                ret.add(e);
            }
        }
        return ret;
    }

    /**
     * An already empty list returns early, so no change is recorded. Clearing a non-empty list
     * sets mItemDeleted so that the next saveToFile writes.
     */
    public void deleteAllNotes() {
        if (mNotesList.isEmpty()) {
            return;
        }

        mNotesList.clear();
        mItemDeleted = true;
    }

    public void deleteAllHighlights() {
        if (mHighlightsList.isEmpty()) {
            return;
        }

        mHighlightsList.clear();
        mItemDeleted = true;
    }

    public void deleteAllDeletelines() {
        if (mDeletelinesList.isEmpty()) {
            return;
        }
        mDeletelinesList.clear();
        mItemDeleted = true;
    }

    public void clearAllUnderlines() {
        if (mUnderlinesList.isEmpty()) {
            return;
        }
        mUnderlinesList.clear();
        mItemDeleted = true;
    }

    /**
     * A null argument returns false and sets no flag. Any other argument sets mItemDeleted before
     * removal, even when the object is not in the list. ArrayList.remove matches with equals and
     * removes only the first match.
     */
    public boolean delete(DeleteLine deleteLine) {
        if (deleteLine == null) {
            return false;
        }
        if (deleteLine.getID() == -1)
            ReaderLog.e(tag, "the object to delete is with ID -1");

        mItemDeleted = true;
        return mDeletelinesList.remove(deleteLine);
    }

    public boolean delete(UnderLine underLine) {
        if (underLine == null) {
            return false;
        }
        if (underLine.getID() == -1)
            ReaderLog.e(tag, "the object to delete is with ID -1");
        mItemDeleted = true;
        return mUnderlinesList.remove(underLine);
    }

    public boolean delete(Highlight highlight) {
        if (highlight == null) {
            return false;
        }
        if (highlight.getID() == -1)
            ReaderLog.e(tag, "the object to delete is with ID -1");

        mItemDeleted = true;
        return mHighlightsList.remove(highlight);
    }

    public boolean delete(Note note) {
        if (note == null) {
            return false;
        }
        if (note.getID() == -1)
            ReaderLog.e(tag, "the object to delete is with ID -1");

        mItemDeleted = true;
        return mNotesList.remove(note);
    }

    /**
     * When nothing has changed since the last load, the lists are emptied and true is returned
     * without writing. Otherwise the result is whatever ReadingDataManager.save returns, with this
     * object passed as the serializer.
     */
    public boolean saveToFile(CEBXDocWrapper docWrapper) {

        if (!isNeedSaving()) {
            clearData();
            return true;
        }

        ReadingDataManager tool = new ReadingDataManager();
        return tool.save(docWrapper, this);
    }

    public boolean loadFromFile(CEBXDocWrapper docWrapper) {
        // Emptying lists and flags first means that items coming back through the on...Loaded
        // callbacks, which set no flags, do not count as changes.
        clearData();
        clearFlags();

        ReadingDataManager tool = new ReadingDataManager();
        return tool.load(docWrapper, this);
    }

    /**
     * Returns the live list; the manager reads it for saving and can change it.
     */
    @Override
    public ArrayList<DeleteLine> getAllDeletelines() {
        return mDeletelinesList;
    }

    @Override
    public ArrayList<Highlight> getAllHighlights() {
        return mHighlightsList;
    }

    @Override
    public ArrayList<UnderLine> getAllUnderlines() {
        return mUnderlinesList;
    }

    @Override
    public ArrayList<Note> getAllNotes() {
        return mNotesList;
    }

    @Override
    public ArrayList<Bookmark> getAllBookmarks() {
        return mBookmarks;
    }

    /**
     * Loaded items are appended as they are and do not mark the data dirty.
     */
    @Override
    public void onDeletelineLoaded(DeleteLine deleteLine) {
        mDeletelinesList.add(deleteLine);
    }

    @Override
    public void onUnderlineLoaded(UnderLine underLine) {
        mUnderlinesList.add(underLine);
    }

    @Override
    public void onHighlightLoaded(Highlight highlight) {
        mHighlightsList.add(highlight);
    }

    @Override
    public void onNoteLoaded(Note note) {
        mNotesList.add(note);
    }

    @Override
    public void onBookmarkLoaded(Bookmark bookmark) {
        mBookmarks.add(bookmark);
    }

    /**
     * Empties only the notes list; each onSavePreparationOK4 method empties its own list in the
     * same way.
     */
    @Override
    public void onSavePreparationOK4Notes() {
        mNotesList.clear();
    }

    @Override
    public void onSavePreparationOK4DeleteLines() {
        mDeletelinesList.clear();
    }

    @Override
    public void onSavePreparationOK4Highlights() {
        mHighlightsList.clear();
    }

    @Override
    public void onSavePreparationOK4UnderLines() {
        mUnderlinesList.clear();
    }

    @Override
    public void onSavePreparationOK4Bookmarks() {
        mBookmarks.clear();
    }

    public synchronized boolean isWorkDone() {
        return mWorkDone;
    }

    @Override
    public synchronized void onStartSaving() {
        mWorkDone = false;
    }

    /**
     * A failure is only logged. mWorkDone becomes true either way, so isWorkDone cannot tell
     * success from failure.
     */
    @Override
    public synchronized void onSaveFinished(boolean success) {
        if (!success) {
            ReaderLog.e(tag, "failed to save reading data to file!");
        }
        mWorkDone = true;
    }

    /**
     * Empties four lists but not the notes; when loading goes through loadFromFile, clearData has
     * already emptied the notes.
     */
    @Override
    public synchronized void onStartLoading() {
        mWorkDone = false;
        mBookmarks.clear();
        mDeletelinesList.clear();
        mHighlightsList.clear();
        mUnderlinesList.clear();
    }

    @Override
    public synchronized void onLoadFinished(boolean success) {
        if (!success) {
            ReaderLog.e(tag, "failed to load reading data from file!");
        }
        mWorkDone = true;
    }

    /**
     *
     * @return true if such an item is found and its width updated.
     */
    public boolean updateDeletelineWidth(int id, float widthInLogic) {
        for (DeleteLine e : mDeletelinesList) {
            if (e.getID() == id) {
                e.setWidth(widthInLogic);
                mOldItemEdited = true;
                return true;
            }
        }
        return false;
    }

    /**
     *
     * @return true if such an item is found and its width updated.
     */
    public boolean updateUnderlineWidth(int id, float widthInLogic) {
        for (UnderLine e : mUnderlinesList) {
            if (e.getID() == id) {
                e.setWidth(widthInLogic);
                mOldItemEdited = true;
                return true;
            }
        }
        return false;
    }

    /**
     * An unchanged color returns true without setting mOldItemEdited, so no save is triggered. An
     * unknown ID returns false.
     */
    public boolean updateDeletelineColor(int id, int color) {
        for (DeleteLine e : mDeletelinesList) {
            if (e.getID() == id) {
                if (e.color == color) {
                    return true;
                }
                e.color = color;
                mOldItemEdited = true;
                return true;
            }
        }
        return false;
    }

    public boolean updateUnderlineColor(int id, int color) {
        for (UnderLine e : mUnderlinesList) {
            if (e.getID() == id) {
                if (e.color == color) {
                    return true;
                }
                e.color = color;
                mOldItemEdited = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Marks the item edited on any ID match, even when the RGB is unchanged. For example, an
     * existing 0x80FFFF00 with a new 0xFF0000FF becomes 0x800000FF.
     */
    public boolean updateHighlightColor(int id, int color) {
        for (Highlight e : mHighlightsList) {
            if (e.getID() == id) {
                // keep the existing alpha, take the new RGB
                e.color = Color.argb(Color.alpha(e.color), Color.red(color), Color.green(color), Color.blue(color));
                mOldItemEdited = true;
                return true;
            }
        }
        return false;
    }

    /**
     * The comparison is made before the replacement so that it sees the old set.
     */
    public void updateAllBookmarks(ArrayList<Bookmark> bookmarks) {
        // check if the bookmark set changed
        if (!isEqualSet(bookmarks, mBookmarks)) {
            mBookmarkChanged = true;
        }

        // A null argument empties the current list. Otherwise the caller's list object itself
        // becomes the store, so later changes the caller makes to it show up here without setting
        // mBookmarkChanged.
        if (bookmarks == null) {
            mBookmarks.clear();
        } else {
            mBookmarks = bookmarks;
        }
    }

    /**
     * Treats null and empty as the same set. Non-empty lists must match in size and, position by
     * position, under Bookmark.equals, so [a, b] and [b, a] are unequal even though they hold the
     * same bookmarks.
     */
    private boolean isEqualSet(ArrayList<Bookmark> set1, ArrayList<Bookmark> set2) {
        boolean isEqual = true;
        if (isEmptySet(set1) || isEmptySet(set2)) {
            isEqual = (isEmptySet(set1) == isEmptySet(set2));
        } else {
            if (set1.size() != set2.size()) {
                return false;
            }
            int n = set1.size();
            for (int i = 0; i < n; i++) {
                Bookmark e1 = set1.get(i);
                Bookmark e2 = set2.get(i);
                if (!e1.equals(e2)) {
                    isEqual = false;
                    break;
                }
            }
        }
        return isEqual;
    }

    private boolean isEmptySet(ArrayList<Bookmark> bookmarks) {
        return (bookmarks == null || bookmarks.isEmpty());
    }

    /**
     * Finds the stored note by ID; a null argument throws NullPointerException from getID.
     * Unchanged content returns true without touching lastModTime or the flag. An unknown ID
     * returns false.
     */
    public boolean updateNote(Note note) {
        Note target = null;
        for (Note e : mNotesList) {
            if (e.getID() == note.getID()) {
                target = e;
                break;
            }
        }
        if (target != null) {
            if (!isNoteContentChanged(target, note)) {
                return true;
            }
            // Only the content and the modification time are copied from the argument; the stored
            // note keeps its other fields.
            target.lastModTime = Calendar.getInstance().getTime();
            target.setContent(note.getContent());
            mOldItemEdited = true;
            return true;
        }
        return false;
    }

    /**
     * Null on either side counts as unchanged, so updateNote records no edit in that case.
     */
    private boolean isNoteContentChanged(Note orginalNote, Note newNote) {
        if (orginalNote == null || newNote == null) {
            return false;
        }
        String content = orginalNote.getContent();
        return !content.equals(newNote.getContent());
    }

    public int getCountOfNotes() {
        return mNotesList.size();
    }

    /**
     * Checked only by saveToFile to decide whether to write or just empty the lists.
     */
    private boolean isNeedSaving() {
        return mItemDeleted || mNewItemAdded || mOldItemEdited || mBookmarkChanged;
    }

    /**
     * Empties all five lists but leaves the dirty flags as they are.
     */
    private void clearData() {
        mHighlightsList.clear();
        mUnderlinesList.clear();
        mDeletelinesList.clear();
        mNotesList.clear();
        mBookmarks.clear();
    }

    private void clearFlags() {
        mNewItemAdded = false;
        mOldItemEdited = false;
        mItemDeleted = false;
        mBookmarkChanged = false;
    }

    /**
     * A doc-end position is replaced by a new position with both parts set to Integer.MAX_VALUE,
     * which is never passed by a real position. Any other position is returned unchanged, and the
     * caller's object is never modified.
     */
    private CxFlowPosition correctReflowPos(CxFlowPosition pos) {
        if (pos.isDocEnd()) {
            pos = new CxFlowPosition(Integer.MAX_VALUE, Integer.MAX_VALUE);
        }
        return pos;
    }

}
