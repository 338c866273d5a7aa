/*
 * Holds the note text color and note background color, starting from the inherited defaults.
 */
package com.galvovex.apabi.domain.settings;

public class CEBXNote extends SettingsBaseInfo {
    private int  mNoteTextColor     = DEFAULT_NOTE_TEXT_COLOR;
    private int  mNoteBackgroundColor     = DEFAULT_NOTE_BACKGROUND_COLOR;
    
    public int getNoteTextColor() {
            return mNoteTextColor;
    }
    /**
     * The parameter is named type but holds the color value, which is stored unchanged.
     */
    public void setNoteTextColor(int type) {
            mNoteTextColor = type;
    }
    
    public int getBackgroundColor() {
        return mNoteBackgroundColor;
    }
    public void setBackgroundColor(int type) {
        mNoteBackgroundColor = type;
    }
   
}
