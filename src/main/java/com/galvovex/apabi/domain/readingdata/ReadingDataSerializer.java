/*
 * Callback contract between ReadingDataManager and the owner of the annotations. Saving calls
 * onStartSaving, then each getAll with its onSavePreparationOK4 callback for highlights,
 * delete-lines, underlines, bookmarks and notes in that order, then onSaveFinished. Loading calls
 * onStartLoading, then one on*Loaded per element in document order, then onLoadFinished.
 */
package com.galvovex.apabi.domain.readingdata;

import java.util.ArrayList;

public interface ReadingDataSerializer {
	public void onStartLoading();  
	public void onLoadFinished(boolean result);
	
	public void onStartSaving();
	public void onSavePreparationOK4Bookmarks();
	public void onSavePreparationOK4UnderLines();
	public void onSavePreparationOK4Notes();
	public void onSavePreparationOK4DeleteLines();
	public void onSavePreparationOK4Highlights();
	
	/**
	 * The manager treats a null return like an empty list.
	 */
	public ArrayList<Bookmark> getAllBookmarks();
	public ArrayList<UnderLine> getAllUnderlines();
	public ArrayList<Note> getAllNotes();
	public ArrayList<DeleteLine> getAllDeletelines();
	public ArrayList<Highlight> getAllHighlights();
	
	public void onSaveFinished(boolean result);
	
	public void onBookmarkLoaded(Bookmark bookmark);
	public void onHighlightLoaded(Highlight highlight);
	public void onNoteLoaded(Note note);
	public void onUnderlineLoaded(UnderLine underline);
	public void onDeletelineLoaded(DeleteLine deleteLine);
}
