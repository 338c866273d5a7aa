package com.galvovex.apabikit.domain.readingdata;

import com.galvovex.apabikit.def.Bookmark;
import com.galvovex.apabikit.def.DeleteLine;
import com.galvovex.apabikit.def.Highlight;
import com.galvovex.apabikit.def.Note;
import com.galvovex.apabikit.def.UnderLine;

import java.util.ArrayList;

/**
 * Receives annotation data during load and supplies it during save; ReadingDataManager drives
 * every call in a fixed order.
 */
public interface ReadingDataSerializer {

	/**
	 * start to save user annotation data, the interface is called at the 
	 * beginning of {@link ReadingDataManager#save(com.galvovex.cebxkit.CEBXDocWrapper, ReadingDataSerializer)}
	 */
	void onStartSaving();
	
	/**
	 * notify the end of saving, if true, the saving is OK
	 * @param isOk
	 */
	void onSaveFinished(boolean isOk);

	/**
	 * Get all bookmark data from reader
	 * 
	 * @return list of bookmarks, which can be null
	 */
	public ArrayList<Bookmark> getAllBookmarks();

	/**
	 * Get all underline data from reader
	 * 
	 * @return list of underlines, which can be null
	 */
	public ArrayList<UnderLine> getAllUnderlines();

	/**
	 * Get all delete lines data from reader
	 * 
	 * @return list of delete lines, which can be null
	 */
	public ArrayList<DeleteLine> getAllDeletelines();

	/**
	 * Get all highlight data from reader; a null or empty list writes no highlights.
	 */
	public ArrayList<Highlight> getAllHighlights();

	/**
	 * Get all note data from reader
	 * 
	 * @return list of notes, which can be null
	 */
	public ArrayList<Note> getAllNotes();

	/**
	 * notify that all bookmark data are saved into xml content
	 */
	public void onSavePreparationOK4Bookmarks();

	/**
	 * notify that all userannotaion underline data are saved into xml content
	 */
	public void onSavePreparationOK4UnderLines();

	/**
	 * notify that all userannotaion delete lines are saved into xml content
	 */
	public void onSavePreparationOK4DeleteLines();

	/**
	 * Called after the highlights are written, and before delete lines, underlines, bookmarks and
	 * notes.
	 */
	public void onSavePreparationOK4Highlights();

	/**
	 * notify that all userannotaion note data are saved into xml content
	 */
	public void onSavePreparationOK4Notes();

	/**
	 * The interface should be called at the start of loading data
	 */
	void onStartLoading();
	
	/**
	 * call the interface before {@link ReadingDataManager#load(com.galvovex.cebxkit.CEBXDocWrapper, ReadingDataSerializer)} returns
	 * @param isOk true for loading OK, false for loading failed
	 */
	void onLoadFinished(boolean isOk);
	
	/**
	 * Each loaded callback runs once per element in document order, before onLoadFinished(true).
	 */
	void onHighlightLoaded(final Highlight highlight);
	
	void onUnderlineLoaded(final UnderLine underline);
	
	void onNoteLoaded( final Note note);
	
	
	void onDeletelineLoaded(final DeleteLine deleteLine);
	
	void onBookmarkLoaded(final Bookmark bookmark);
}
