/*
 * Base class for managing page notes. It holds one NoteUI, built in initialize, which draws the
 * notes a subclass supplies through getCurNotes, and it sends note creation, storage, updates and
 * deletion to the shared DataAccessor. initialize must run before draw, since draw uses the NoteUI
 * without a null check. Subclasses also provide hit testing of notes at screen points.
 */
package com.galvovex.apabi.reader.view.readingdata;

import android.content.res.Resources;
import android.graphics.Canvas;

import com.galvovex.apabi.domain.doc.cebx.DataAccessor;
import com.galvovex.apabi.domain.readingdata.Note;
import com.galvovex.apabi.domain.readingdata.ReadingDataObjectCreator;
import com.galvovex.apabi.reader.view.PageView;
import com.galvovex.apabi.reader.view.readingdata.ui.NoteCalculator;
import com.galvovex.apabi.reader.view.readingdata.ui.NoteUI;

import java.util.ArrayList;

public abstract class NotesUIMgr {

	private NoteUI mNoteUI = null;

	public void initialize(NoteCalculator calculator) {
		mNoteUI = new NoteUI(calculator);
	}

	/**
	 * True only when notes exist, the UI is initialized and its icon bitmap is not loaded yet,
	 * which tells the caller to supply one through setNoteIcon.
	 */
	public boolean isNoteIconNeeded() {
		if (DataAccessor.getInstance().getCountOfNotes() == 0) {
			return false;
		}
		if (mNoteUI == null) {
			return false;
		}
		return !mNoteUI.isBitmapLoaded();
	}

	public boolean setNoteIcon(Resources res, int DrawableID) {
		if (mNoteUI == null) {
			return false;
		}
		return mNoteUI.setBitmap(res, DrawableID);
	}

	public void draw(Canvas canvas, PageView coordConverter) {
		// Notes are fetched again from the subclass on every draw.
		mNoteUI.setNotes(getCurNotes());
		mNoteUI.draw(canvas, coordConverter);
	}

	protected abstract ArrayList<Note> getCurNotes();

	public Note createNote(String author) {

		Note ret = ReadingDataObjectCreator.getInstance().createNote(true);
		ret.author = author;
		return ret;
	}

	

	public abstract Note hit(int screenx, int screeny, PageView coordConverter);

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

	protected NoteUI getNoteUI() {
		return mNoteUI;
	}


}
