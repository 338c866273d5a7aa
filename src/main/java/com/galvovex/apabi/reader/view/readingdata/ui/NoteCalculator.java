/*
 * Supplies a note's logical position by filling dest; false means none.
 */
package com.galvovex.apabi.reader.view.readingdata.ui;

import com.galvovex.apabi.domain.FloatPoint;
import com.galvovex.apabi.domain.readingdata.Note;

public interface NoteCalculator {
	boolean getNotePosition(Note n, FloatPoint dest);
}
