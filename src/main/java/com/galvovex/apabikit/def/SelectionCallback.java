package com.galvovex.apabikit.def;

/**
 * The reader's selection callback, plus the page, note and video notices of the kit.
 */
public interface SelectionCallback extends com.galvovex.apabi.reader.view.SelectionCallback {
	public void onTurnPage();

	public void onNoteClicked(Note note);

	public void videoUnsupported(String video);

	public void showMenuAndTime();
}
