/*
 * Fills notePos with a note's logical position and returns false when none can be given.
 */
package com.galvovex.apabikit.readingdata.ui;

import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.def.Note;

public interface NoteCalculator
{
    boolean getNotePosition( Note note, FloatPoint notePos );
}
