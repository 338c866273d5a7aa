/*
 * Manages note display and storage for a reader view, using a NoteUI created in initialize from
 * the given calculator. initialize must run before draw, because draw uses that NoteUI directly.
 * On each draw the current notes are taken from the subclass's getCurNotes and handed to the
 * NoteUI before it paints. Create, delete, store and update go through the shared DataAccessor and
 * note creator instances.
 */
package com.galvovex.apabikit.readingdata;

import android.content.res.Resources;
import android.graphics.Canvas;

import com.galvovex.apabikit.def.Note;
import com.galvovex.apabikit.def.ReadingDataObjectCreator;
import com.galvovex.apabikit.domain.doc.cebx.DataAccessor;
import com.galvovex.apabikit.readingdata.ui.NoteCalculator;
import com.galvovex.apabikit.readingdata.ui.NoteUI;
import com.galvovex.apabikit.view.PageView;

import java.util.ArrayList;

public abstract class NotesUIMgr {
    private NoteUI mNoteUI = null;

    public void initialize(NoteCalculator noteCalculator) {
        mNoteUI = new NoteUI(noteCalculator);
    }
    
    /**
     * Determine whether the icon is necessary in current reading state.
     * @return true, need.
     * */
    public boolean isNoteIconNeeded() {
        // The icon is needed only when notes exist, the UI has been initialized, and its bitmap is
        // not yet loaded.
        if (DataAccessor.getInstance().getCountOfNotes() == 0) {
            return false;
        }

        if (mNoteUI == null) {
            return false;
        }

        return !mNoteUI.isBitmapLoaded();
    }
    /**
     * Decode the icon.
     * @return true if successfully, false otherwise.
     * */
    public boolean setNoteIcon(Resources res, int resId) {
        // Returns false before initialize has been called.
        if (mNoteUI == null) {
            return false;
        }

        return mNoteUI.setBitmap(res, resId);
    }
    
    public void draw(Canvas canvas, PageView coordConverter) {
        // Notes are set again on every draw, so the drawing always reflects the subclass's current
        // list.
        mNoteUI.setNotes(getCurNotes());
        mNoteUI.draw(canvas, coordConverter);
    }
    
    public abstract Note hit(int x, int y, PageView coordConverter);

    public Note createNote(String author) {
        Note ret = ReadingDataObjectCreator.getInstance().createNote(true);
        // The creator is called with true and the author is filled in afterwards; the note is not
        // stored until storeNote is called.
        ret.author = author;
        return ret;
    }
    
    public boolean deleteNote(Note note) {
        if (!DataAccessor.getInstance().delete(note)) {
            return false;
        }
        
        return true;
    }

    public boolean storeNote(Note note) {
        return DataAccessor.getInstance().storeToDb(note);
    }

    public boolean updateNote(Note note) {
        return DataAccessor.getInstance().updateNote(note);
    }

    /** NoteUI for use by subclasses. */
    protected NoteUI getNoteUI() {
        return mNoteUI;
    }
    
    protected abstract ArrayList<Note> getCurNotes();
}
