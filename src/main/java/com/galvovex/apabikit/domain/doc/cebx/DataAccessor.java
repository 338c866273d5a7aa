/*
 * Keeps one process-wide, in-memory store of a document's reading annotations (highlights,
 * underlines, delete lines, notes and bookmarks) and serves as the serializer that a
 * ReadingDataManager fills on load and reads on save. Callers add, edit and delete items through
 * the singleton, and four flags record whether anything changed since the last load. saveToFile
 * only invokes the manager when a flag is set; otherwise it just empties the lists. Page queries
 * match an item's fixed-layout page span, while reflow queries ask each item for its intersection
 * with a flow-position range. mWorkDone is toggled by the manager's start and finish callbacks
 * under the object lock, so other threads can poll isWorkDone.
 */
package com.galvovex.apabikit.domain.doc.cebx;

import android.graphics.Color;

import com.galvovex.apabikit.def.Bookmark;
import com.galvovex.apabikit.def.DeleteLine;
import com.galvovex.apabikit.def.Highlight;
import com.galvovex.apabikit.def.Note;
import com.galvovex.apabikit.def.ReadingDataObjectCreator;
import com.galvovex.apabikit.def.RefContent;
import com.galvovex.apabikit.def.RefPos;
import com.galvovex.apabikit.def.UnderLine;
import com.galvovex.apabikit.domain.readingdata.ReadingDataManager;
import com.galvovex.apabikit.domain.readingdata.ReadingDataSerializer;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CEBXStructureDocWrapper;
import com.galvovex.cebxkit.CxFlowPosition;
import com.galvovex.cebxkit.CxGRefElemPos;

import java.util.ArrayList;
import java.util.Calendar;

public class DataAccessor implements ReadingDataSerializer {
    
    private static final String tag = "DataAccessor";
    
    private ArrayList<Highlight> mHighlightsList;
    private ArrayList<UnderLine> mUnderlinesList;
    private ArrayList<DeleteLine> mDeletelinesList;
    private ArrayList<Note> mNotesList;
    /**
     * Replaced by reference in updateAllBookmarks, so this field may end up pointing at a list the
     * caller still holds.
     */
    private ArrayList<Bookmark> mBookmarks;

    // Load/save operation status
    private boolean mWorkDone;
    // Track whether the reading data has been modified
    private boolean mNewItemAdded;
    /**
     * Set by the color updates and by updateNote when a value really changes; cleared only by
     * loadFromFile.
     */
    private boolean mOldItemEdited;
    /**
     * Set by every delete call, even when the object was not in its list, and by the deleteAll
     * methods only when the list had items.
     */
    private boolean mItemDeleted;
    private boolean mBookmarkChanged;
    
    /**
     * Created on the first getInstance call and returned unchanged afterwards, so every caller
     * shares the same lists and flags.
     */
    private static DataAccessor mInstance = null;
    
    private DataAccessor() {
        mHighlightsList = new ArrayList<Highlight>();
        mUnderlinesList = new ArrayList<UnderLine>();
        mDeletelinesList = new ArrayList<DeleteLine>();
        mNotesList = new ArrayList<Note>();
        mBookmarks = new ArrayList<Bookmark>();
        
        // Starts true so that isWorkDone reports idle before any load or save has begun.
        mWorkDone = true;
        mNewItemAdded = false;
        mOldItemEdited = false;
        mItemDeleted = false;
        mBookmarkChanged = false;
    }
    
    public static DataAccessor getInstance() {
        if(mInstance == null)
            mInstance = new DataAccessor();
        return mInstance;
    }

    // The fixed positions are known; fill in the reflow positions
    public boolean putHighlightWhenFixedInfoKnown(Highlight hl,
            CxGRefElemPos srcStartPos, CxGRefElemPos srcEndPos,
            CEBXStructureDocWrapper cebxReflowWrapper) {
        // Computes reflow coordinates for both ends from the given fixed-layout element positions,
        // then stores the highlight unconditionally, so the result is always that of storeToDb.
        RefPos pos = hl.getStartRefPos();
        pos.fillReflowPos(srcStartPos, cebxReflowWrapper);
        
        pos = hl.getEndRefPos();
        pos.fillReflowPos(srcEndPos, cebxReflowWrapper);
        
        return storeToDb(hl);
    }
    
    /**
     * Reverse direction: derives fixed positions from the reflow ones. It returns false without
     * storing if either end cannot be mapped, and in that case the start may already have been
     * filled in.
     */
    public boolean putHighlightWhenReflowInfoKnown(Highlight hl,
            CEBXStructureDocWrapper structureDoc, CEBXDocWrapper docWrapper) {
        RefPos pos = hl.getStartRefPos();
        if(pos.fillFixedPos(structureDoc, docWrapper) == false)
            return false;
        pos = hl.getEndRefPos();
        if(pos.fillFixedPos(structureDoc, docWrapper) == false)
            return false;
        
        return storeToDb(hl);
    }
    
    /**
     * Each storeToDb overload marks the store as changed before appending. There is no duplicate
     * check, so storing the same object twice keeps two entries, and ArrayList.add always returns
     * true.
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
     * Inclusive on both ends: a span from page 3 to page 5 matches pages 3, 4 and 5 but not page
     * 6.
     */
    private boolean containPage(RefContent refContent, int pageNo) {
        return refContent.segRef.getStartPageNo() <= pageNo &&
                pageNo <= refContent.segRef.getEndPageNo();
    }
    
    /**
     * doIntersection has no effect here. Matching items are returned as fresh copies, so callers
     * can change them without touching the stored list. An item with ID -1 is logged but still
     * returned.
     */
    public ArrayList<Highlight> getHighlights(int pageNo, boolean doIntersection) {
        ArrayList<Highlight> ret = new ArrayList<Highlight>();
        for(Highlight e : mHighlightsList) {
            if(e.isValidFixedflowInfo() && containPage(e.refContent, pageNo)) {
                if(e.getID() == -1)
                    ReaderLog.e(tag, "id not set");
                Highlight tmp = ReadingDataObjectCreator.getInstance().createHighlight(false);
                e.copyWhollyTo(tmp);
                ret.add(tmp);
            }
        }
        return ret;
    }
    
    /**
     * Same page test and copying as getHighlights by page, without the ID check.
     */
    public ArrayList<UnderLine> getUnderlines(int pageNo, boolean doIntersection) {
        ArrayList<UnderLine> ret = new ArrayList<UnderLine>();
        for(UnderLine e : mUnderlinesList) {
            if(e.isValidFixedflowInfo() && containPage(e.getRefContent(), pageNo)) {
                // TODO: consider the case of intersection
                UnderLine tmp = ReadingDataObjectCreator.getInstance().createUnderline(false);
                e.copyWhollyTo(tmp);
                ret.add(tmp);
            }
        }
        return ret;
    }
    
    /**
     * Same page test and copying as getHighlights by page, without the ID check.
     */
    public ArrayList<DeleteLine> getDeletelines(int pageNo, boolean doIntersection) {
        ArrayList<DeleteLine> ret = new ArrayList<DeleteLine>();
        for(DeleteLine e : mDeletelinesList) {
            if(e.isValidFixedflowInfo() && containPage(e.getRefContent(), pageNo)) {
                // TODO: consider the case of intersection
                DeleteLine tmp = ReadingDataObjectCreator.getInstance().createDeleteline(false);
                e.copyWhollyTo(tmp);
                ret.add(tmp);
            }
        }
        return ret;
    }

    /**
     * Matches on the note's single pageNum and returns the stored objects themselves, not copies,
     * so edits made through them bypass the change flags.
     */
    public ArrayList<Note> getNotes(int pageNo) {
        ArrayList<Note> ret = new ArrayList<Note>();
        for(Note e : mNotesList) {
            if(e.pageNum == pageNo)
                ret.add(e);
        }
        return ret;
    }

    /**
     * destStart and destEnd are reused across iterations because getIntersected writes into them.
     * When doIntersection is true, each copy's reflow ends are clipped to the intersection it
     * wrote; otherwise the copy keeps the item's full extent.
     */
    public ArrayList<Highlight> getHighlights(CxFlowPosition start,
                                              CxFlowPosition end, boolean doIntersection) {
        // Done before the loop so that a document-end marker compares as the largest possible
        // position instead of being passed to getIntersected as is.
        end = correctReflowPos(end);
        
        ArrayList<Highlight> ret = new ArrayList<Highlight>();
        CxFlowPosition destStart = new CxFlowPosition();
        CxFlowPosition destEnd = new CxFlowPosition();
        for(Highlight e : mHighlightsList) {
            if(e.getIntersected(start, end, destStart, destEnd)) {
                if(e.getID() == -1)
                    ReaderLog.e(tag, "id not set , reflow get");
                Highlight tmp = ReadingDataObjectCreator.getInstance().createHighlight(false);
                e.copyWhollyTo(tmp);
                ret.add(tmp);
                if(doIntersection) {
                    tmp.getStartRefPos().setReflowPos(destStart);
                    tmp.getEndRefPos().setReflowPos(destEnd);
                }
            }
        }
        return ret;
    }

    /**
     * Same intersection and copying scheme as the reflow getHighlights.
     */
    public ArrayList<UnderLine> getUnderlines(CxFlowPosition start,
                                              CxFlowPosition end, boolean doIntersection) {
        end = correctReflowPos(end);
        
        ArrayList<UnderLine> ret = new ArrayList<UnderLine>();
        CxFlowPosition destStart = new CxFlowPosition();
        CxFlowPosition destEnd = new CxFlowPosition();
        for(UnderLine e : mUnderlinesList) {
            if(e.getIntersected(start, end, destStart, destEnd)) {
                if(e.getID() == -1)
                    ReaderLog.e(tag, "id not set , reflow get");
                UnderLine tmp = ReadingDataObjectCreator.getInstance().createUnderline(false);
                e.copyWhollyTo(tmp);
                ret.add(tmp);
                if(doIntersection) {
                    tmp.getStartRefPos().setReflowPos(destStart);
                    tmp.getEndRefPos().setReflowPos(destEnd);
                }
            }
        }
        return ret;
    }

    /**
     * Same intersection and copying scheme as the reflow getHighlights.
     */
    public ArrayList<DeleteLine> getDeletelines(CxFlowPosition start,
                                                CxFlowPosition end, boolean doIntersection) {
        end = correctReflowPos(end);
        
        ArrayList<DeleteLine> ret = new ArrayList<DeleteLine>();
        CxFlowPosition destStart = new CxFlowPosition();
        CxFlowPosition destEnd = new CxFlowPosition();
        for(DeleteLine e : mDeletelinesList) {
            if(e.getIntersected(start, end, destStart, destEnd)) {
                if(e.getID() == -1)
                    ReaderLog.e(tag, "id not set , reflow get");
                DeleteLine tmp = ReadingDataObjectCreator.getInstance().createDeleteline(false);
                e.copyWhollyTo(tmp);
                ret.add(tmp);
                if(doIntersection) {
                    tmp.getStartRefPos().setReflowPos(destStart);
                    tmp.getEndRefPos().setReflowPos(destEnd);
                }
            }
        }
        return ret;
    }
    
    /**
     * Containment, not intersection, decides the match, and endIsExclusive is passed straight to
     * each note. As with the page query, the stored notes themselves are returned.
     */
    public ArrayList<Note> getNotes(CxFlowPosition posstart,
            CxFlowPosition posend, boolean endIsExclusive) {
        posend = correctReflowPos(posend);
        
        ArrayList<Note> ret = new ArrayList<Note>();
        for(Note e : mNotesList) {
            if(e.isContainedBy(posstart, posend, endIsExclusive))
                ret.add(e);
        }
        return ret;
    }
    
    /**
     * Returning early on an empty list keeps the deletion flag clear, so clearing nothing does not
     * force a save.
     */
    public void deleteAllNotes() {
        if(mNotesList.isEmpty())
            return;
        mNotesList.clear();
        mItemDeleted = true;
    }
    
    public void deleteAllHighlights() {
        if(mHighlightsList.isEmpty())
            return;
        mHighlightsList.clear();
        mItemDeleted = true;
    }

    public void deleteAllDeletelines() {
        if(mDeletelinesList.isEmpty())
            return;
        mDeletelinesList.clear();
        mItemDeleted = true;
    }

    public void clearAllUnderlines() {
        if(mUnderlinesList.isEmpty())
            return;
        mUnderlinesList.clear();
        mItemDeleted = true;
    }

    /**
     * The deletion flag is set before the removal, so it stays set even when remove returns false.
     * Removal uses equals and drops only the first match.
     */
    public boolean delete(DeleteLine dl) {
        if(dl == null)
            return false;
        if(dl.getID() == -1)
            ReaderLog.e(tag, "the object to delete is with ID -1");
        mItemDeleted = true;
        return mDeletelinesList.remove(dl);
    }

    public boolean delete(UnderLine ul) {
        if(ul == null)
            return false;
        if(ul.getID() == -1)
            ReaderLog.e(tag, "the object to delete is with ID -1");
        mItemDeleted = true;
        return mUnderlinesList.remove(ul);
    }

    public boolean delete(Highlight h) {
        if(h == null)
            return false;
        if(h.getID() == -1)
            ReaderLog.e(tag, "the object to delete is with ID -1");
        mItemDeleted = true;
        return mHighlightsList.remove(h);
    }

    public boolean delete(Note n) {
        if(n == null)
            return false;
        if(n.getID() == -1)
            ReaderLog.e(tag, "the object to delete is with ID -1");
        mItemDeleted = true;
        return mNotesList.remove(n);
    }
    
    /**
     * With no recorded change, the lists are emptied and true is returned without writing
     * anything. Otherwise the manager saves through this object's getAll and callback methods. The
     * flags are not reset here; loadFromFile resets them.
     */
    public boolean saveToFile(CEBXDocWrapper docWrapper) {
        if(isNeedSaving() == false) {
            clearData();
            return true;
        }
        ReadingDataManager tool = new ReadingDataManager();
        return tool.save(docWrapper, this);
    }
    
    /**
     * Data and flags are cleared first so that items delivered through the onXLoaded callbacks are
     * not counted as new changes.
     */
    public boolean loadFromFile(CEBXDocWrapper docWrapper) {
        clearData();
        clearFlags();
        ReadingDataManager tool = new ReadingDataManager();
        return tool.load(docWrapper, this);
    }
    
    /**
     * Each getAll accessor returns the live list rather than a copy, so the manager reads the same
     * list that the onSavePreparationOK callbacks later empty.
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
     * The load callbacks append without touching any change flag or checking for duplicates.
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
     * Each of these callbacks empties one list when the manager signals it, so after a save that
     * kind of item is no longer held in memory.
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

    /**
     * Synchronized with the start and finish callbacks so that a polling thread sees the latest
     * value.
     */
    public synchronized boolean isWorkDone() {
        return mWorkDone;
    }
    
    @Override
    public synchronized void onStartSaving() {
        mWorkDone = false;
    }

    @Override
    public synchronized void onSaveFinished(boolean success) {
        if(success == false)
            ReaderLog.e(tag, "failed to save reading data to file!");
        mWorkDone = true;
    }

    /**
     * Clears four lists but leaves notes alone; loadFromFile has already emptied the notes through
     * clearData before the manager starts.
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
        if(success == false)
            ReaderLog.e(tag, "failed to load reading data from file!");
        // Set back to true whether or not loading succeeded; failure is only logged.
        mWorkDone = true;
    }

    /**
     * Updates the first delete line with that ID. Unlike the color updates, no change flag is set,
     * so a width change alone does not make saveToFile write.
     */
    public boolean updateDeletelineWidth(int id, float widthInLogic) {
        for(DeleteLine e : mDeletelinesList) {
            if(e.getID() == id) {
                e.setWidth(widthInLogic);
                return true;
            }
        }
        return false;
    }
    
    /**
     * Same as updateDeletelineWidth, for underlines.
     */
    public boolean updateUnderlineWidth(int id, float widthInLogic) {
        for(UnderLine e : mUnderlinesList) {
            if(e.getID() == id) {
                e.setWidth(widthInLogic);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true both when the color is unchanged (without flagging an edit) and when it is
     * changed. It returns false only when no item has that ID.
     */
    public boolean updateDeletelineColor(int id, int color) {
        for(DeleteLine e : mDeletelinesList) {
            if(e.getID() == id) {
                if(e.color == color)
                    return true;
                e.color = color;
                mOldItemEdited = true;
                return true;
            }
        }
        return false;
    }
    
    /**
     * Same rules as updateDeletelineColor, for underlines.
     */
    public boolean updateUnderlineColor(int id, int color) {
        for(UnderLine e : mUnderlinesList) {
            if(e.getID() == id) {
                if(e.color == color)
                    return true;
                e.color = color;
                mOldItemEdited = true;
                return true;
            }
        }
        return false;
    }

    // Note: Always make sure to only use the rgb part!!!
    public boolean updateHighlightColor(int id, int color) {
        // Only the RGB part of the new color is used; the stored alpha is kept. For example,
        // stored 0x80FF0000 with new 0xFF00FF00 gives 0x8000FF00. The edit flag is set even if the
        // resulting color is the same.
        for (Highlight e : mHighlightsList) {
            if (e.getID() == id) {
                // The following is to preserve the alpha value
                e.color = Color.argb(Color.alpha(e.color),
                        Color.red(color), Color.green(color), Color.blue(color));
                mOldItemEdited = true;
                return true;
            }
        }
        return false;
        
    }
    
    /**
     * Change detection runs before the replacement. A null argument empties the current list; a
     * non-null list is adopted by reference.
     */
    public void updateAllBookmarks(ArrayList<Bookmark> bookmarks) {
        if(!isEqualSet(bookmarks, mBookmarks)) {
            mBookmarkChanged = true;
        }
        
        if(bookmarks == null) {
            mBookmarks.clear();
            return;
        }
        
        mBookmarks = bookmarks;
    }
    
    /**
     * Null and empty lists count as equal to each other. Otherwise the comparison is by position
     * using equals, so [A, B] versus [B, A] is unequal even though it holds the same bookmarks.
     */
    private boolean isEqualSet(ArrayList<Bookmark> set1, ArrayList<Bookmark> set2) {
        if(isEmptySet(set1) || isEmptySet(set2)) {
            return isEmptySet(set1) == isEmptySet(set2);
        }
        
        if(set1.size() != set2.size())
            return false;
        
        int n = set1.size();
        for(int i = 0; i < n; ++i) {
            Bookmark e1 = set1.get(i);
            Bookmark e2 = set2.get(i);
            if(!e1.equals(e2))
                return false;
        }
        
        return true;
    }
    
    private boolean isEmptySet(ArrayList<Bookmark> bookmarks) {
        return bookmarks == null || bookmarks.isEmpty();
    }

    /**
     * Finds the stored note by ID and copies over only its content, stamping lastModTime with the
     * current time. Identical content returns true with no flag set; an unknown ID returns false.
     */
    public boolean updateNote(Note note) {
        for(Note e : mNotesList) {
            if(e.getID() == note.getID()) {
                if(!isNoteContentChanged(e, note)) {
                    // Content unchanged, nothing to update
                    return true;
                }
                
                e.lastModTime = Calendar.getInstance().getTime();
                e.setContent(note.getContent());
                mOldItemEdited = true;
                return true;
            }
        }
        return false;
    }
    
    /**
     * A null argument counts as unchanged.
     */
    private boolean isNoteContentChanged(Note orginalNote, Note newNote) {
        if(orginalNote == null || newNote == null) {
            return false;
        }
        
        String content = orginalNote.getContent();
        return !content.equals(newNote.getContent());
    }
    
    public int getCountOfNotes() {
        return mNotesList.size();
    }
    
    /**
     * Any one of the four flags is enough to make saveToFile call the manager.
     */
    private boolean isNeedSaving() {
        return mItemDeleted || mNewItemAdded || mOldItemEdited || mBookmarkChanged;
    }
    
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
    
    // Translates the document-end marker into a maximal position
    private CxFlowPosition correctReflowPos(CxFlowPosition pos) {
        // Returns a new position instead of changing the argument, so the caller's marker stays as
        // it was.
        return pos.isDocEnd() ? new CxFlowPosition(Integer.MAX_VALUE, Integer.MAX_VALUE) : pos;
    }
    
}
