/*
 * Manages note markers in reflow mode, where notes are located by paragraph and element index. The
 * current notes are those between the start and end flow positions of the current render, with an
 * exclusive end. A note's on-screen position is recomputed from the text rectangles of its element
 * through ReflowCalculator. fillNotePos works the other way for a new note: it takes the
 * selection's first flow position and derives a page number and a fixed position on that page, all
 * while holding the shared render lock.
 */
package com.galvovex.apabikit.view.cebx.readingdata;

import android.graphics.Point;

import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.def.Note;
import com.galvovex.apabikit.domain.doc.cebx.DataAccessor;
import com.galvovex.apabikit.readingdata.FixedCalculator;
import com.galvovex.apabikit.readingdata.NotesUIMgr;
import com.galvovex.apabikit.readingdata.ReflowCalculator;
import com.galvovex.apabikit.readingdata.ui.NoteCalculator;
import com.galvovex.apabikit.readingdata.ui.NoteUI;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.FixedTypePageView4Animation;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.cebx.ReflowRender;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CxFlowPosition;
import com.galvovex.cebxkit.CxFlowRenderResult;
import com.galvovex.cebxkit.CxGRefElemPos;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

public class NotesUIMgr4Reflow extends NotesUIMgr implements NoteCalculator{

    private ReflowRender mReflowRender = null;
     
    public NotesUIMgr4Reflow(ReflowRender reflowRender) {
        initialize(this);
        mReflowRender = reflowRender;
    }
    
    @Override
    protected ArrayList<Note> getCurNotes() {
        
        CxFlowRenderResult curLayourPos = new CxFlowRenderResult();
        if(!mReflowRender.getBriefResultOfRender(curLayourPos)) {
            // Returns null rather than an empty list when no render result is available.
            return null;
        }
        
        return DataAccessor.getInstance().getNotes(curLayourPos.posstart, curLayourPos.posend, true);
    }

    @Override
    public Note hit(int x, int y, PageView coordinateConverter) {

        NoteUI noteUI = getNoteUI();
        if(noteUI == null) {
            return null;
        }
        
        //1. get start and end position
        CxFlowRenderResult curLayourPos = new CxFlowRenderResult();
        if(!mReflowRender.getBriefResultOfRender(curLayourPos)) {
            ReaderLog.e("NotesUIMgr4Reflow", "program error");
            return null;
        }
        
      
        boolean endIsExclusive = true;
        // Passing true makes posend exclusive, matching getCurNotes.
        ArrayList<Note> noteArray = DataAccessor.getInstance().getNotes(curLayourPos.posstart, curLayourPos.posend, endIsExclusive);
        //2. owing to the DataType of note info is fixed, we need to convert it to reflow flow.
        FloatPoint noteReflowPos = new FloatPoint();
        // Notes whose element yields no text rectangle are skipped rather than ending the search.
        for(Note note  : noteArray) {
            
            if(!getNotePosition(note, noteReflowPos))
                continue;
            
            Point noteReferecePos = coordinateConverter.logicToClient(noteReflowPos);
            if(noteUI.isNear(x, y, noteReferecePos)) {
                return note;
            }
        }
        
        return null;
    }

    @Override
    public boolean getNotePosition(Note note, FloatPoint dest) {

        CxFlowPosition first, last;
        first = new CxFlowPosition();
        last = new CxFlowPosition();

        // The span covers exactly one element, from elemIndex to elemIndex + 1 in the same
        // paragraph. Example: a note at paragraph 3, element 7 is measured from (3, 7) to (3, 8).
        first.paraIndex = note.paraIndex;
        first.elemIndex = note.elemIndex;
        last.paraIndex = note.paraIndex;
        last.elemIndex = note.elemIndex + 1;
        
        
        // A new calculator is built on each call, and the method returns false when it is not
        // ready.
        ReflowCalculator calculator = new ReflowCalculator(mReflowRender.getStructureDocWrapper());
        if(!calculator.isReady())
            return false;
        ArrayList<CommonRect> rects = calculator.getCapsulatedTextRects(first,
                last);
        if(rects == null || rects.isEmpty())
            return false;
        
        // The first rectangle starts the span, so its top-left corner is taken as the reference
        // point.
        CommonRect noteBound = rects.get(0);
        dest.x = noteBound.left;
        dest.y = noteBound.top;

        return true;
    }
    
    public boolean fillNotePos(CEBXDocWrapper doc, TextSelectorForReflow textSelector, Note note) {

        // Everything below runs under the render lock, so it cannot overlap other code that holds
        // the same lock.
        synchronized (FixedTypePageView4Animation.RENDER_LOCK) {
            if (mReflowRender == null)
                return false;

            if (textSelector == null || note == null)
                return false;

            if (!textSelector.haveSelected()) {
                return false;
            }

            CxFlowPosition pos = new CxFlowPosition();
            if (!textSelector.getFrontReflowPos(pos)) {
                return false;
            }

            // calculate page no & fixed position
            CxGRefElemPos fixedPos = new CxGRefElemPos();
            // This overload returns a page number; any value of 0 or below is treated as failure.
            int dummyPageNum = (int) mReflowRender.getStructureDocWrapper()
                    .GetFixedPosition(pos, fixedPos);
            if (dummyPageNum <= 0) {
                return false;
            }

            // These fields are written before the fixed position is computed, so a false return
            // from the next step leaves the note with the new page and indexes.
            note.pageNum = dummyPageNum;
            note.paraIndex = pos.paraIndex;
            note.elemIndex = pos.elemIndex;

            //fill pos 
            FloatPoint dest = new FloatPoint();
            // note.mPos must already be non-null, since its fields are written in place.
            if (!FixedCalculator.calculateFixedPos(
                    doc.GetPage(dummyPageNum), fixedPos, dest))
                return false;
            note.mPos.x = dest.x;
            note.mPos.y = dest.y;

            return true;
        }
    }
    
}
