/*
 * Manages note markers on fixed-layout pages, where each note is placed by a fixed position on a
 * page. It registers itself with the NotesUIMgr base as its own NoteCalculator and reads the
 * current page's notes from the DataAccessor singleton. It hit-tests a tap by converting each
 * note's logical position to client coordinates. fillNotePos places a new note at the top-left of
 * the selection's top row and, when the document has a non-empty structure document, also derives
 * the flow position from it, reporting which parts succeeded through DataConversionInfo.
 */
package com.galvovex.apabikit.view.cebx.readingdata;

import android.graphics.Point;

import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.def.Note;
import com.galvovex.apabikit.domain.doc.cebx.DataAccessor;
import com.galvovex.apabikit.readingdata.NotesUIMgr;
import com.galvovex.apabikit.readingdata.defs.DataConversionInfo;
import com.galvovex.apabikit.readingdata.ui.NoteCalculator;
import com.galvovex.apabikit.readingdata.ui.NoteUI;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.cebx.FixedflowRender;
import com.galvovex.cebxkit.CEBXStructureDocWrapper;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

public class NotesUIMgr4Fixedflow extends NotesUIMgr implements NoteCalculator{

    /**
     * Provides the current page number and the document for page lookups and note placement.
     */
    private FixedflowRender mFixedflowRender = null;  
    
    public NotesUIMgr4Fixedflow(FixedflowRender fixedflowRender) {

        initialize(this);
        mFixedflowRender = fixedflowRender;
    }
    
    @Override
    protected ArrayList<Note> getCurNotes() {
        
        final int curPageNo = mFixedflowRender.getCurPageNo();
        return DataAccessor.getInstance().getNotes(curPageNo);
    }

    @Override
    public boolean getNotePosition(Note note, FloatPoint dest) {

        if(dest == null || note == null || note.mPos == null) {
            return false;
        }
        
        // Fixed-layout notes keep their position directly, so no conversion is needed.
        dest.x = note.mPos.x;
        dest.y = note.mPos.y;
        return true;
    }

    @Override
    public Note hit(int x , int y, PageView coordinateConverter) {

        NoteUI noteUI = getNoteUI();
        if(noteUI == null) {
            return null;
        }
        
        final int curPageNo = mFixedflowRender.getCurPageNo();
        
        ArrayList<Note> noteArray = DataAccessor.getInstance().getNotes(curPageNo);
        // Returns the first note in list order that is near the tap, so overlapping markers
        // resolve to the earlier note.
        for(Note note : noteArray) {
            Point noteReferecePos = coordinateConverter.logicToClient(note.mPos);
            if(noteUI.isNear(x, y, noteReferecePos)) {
                return note;
            }
        }
        
        return null;
    }

    /**
     * 根据选中的文本填充注解位置。
     * @param textSelector
     * @param note
     * @param info
     * @return
     */
    public boolean fillNotePos(TextSelectorForFixedflow textSelector, Note note,  DataConversionInfo info) {
        
        if (textSelector == null || note == null)
            return false;

        if (!textSelector.haveSelected()) {
            return false;
        }

        FloatPoint pos = new FloatPoint();
        if (! calNotePosition(textSelector, pos)) {

            if (info != null) {
                info.setBothInvalid();
            }
            return false;
        }

        // set fixed pos
        CEBXStructureDocWrapper structureDoc = mFixedflowRender.getDocWrapper().GetStructureDoc();
        // Without reflow info only the fixed position can be set, and the method returns that
        // setter's result.
        if(structureDoc == null || structureDoc.IsEmpty()) {
            //不含有 reflow 信息。
            
            boolean fixedSetOK = note.setFixedPos(mFixedflowRender.getCurPageNo(), pos.x, pos.y);
            if(info != null) {
                info.set(fixedSetOK, false);
            }
            return fixedSetOK;
        }
        
        // A failure here still returns true, because the fixed position alone is usable; info
        // tells the two outcomes apart.
        if (!note.setPosByFixedPos(mFixedflowRender.getCurPageNo(), pos.x, pos.y,
                structureDoc)) {

            if (info != null) {
                info.setOnlyFixedflowInfoOK();
            }
        } else {
            if (info != null) {
                info.setBothOK();
            }
        }

        return true;
    }

    /**
     * 注解的参考位置是划线区域的第一行的最左边。
     * 
     * @param dest
     * @return
     */
    private boolean calNotePosition(TextSelectorForFixedflow textSelector, FloatPoint dest) {
        
        if(! textSelector.haveSelected()) {
            return false;
        }
        
        CommonRect box = new CommonRect();
        if(! textSelector.getTopRowBound(box)) {
            return false;
        }
        
        // Example: a top row bound with left 40 and top 120 gives the note position (40, 120).
        dest.x = box.left;
        dest.y = box.top;
        return true;
    }
    
}
