/*
 * Manages notes on fixed-flow pages. It registers itself with the base note manager as the
 * position calculator, finds the note near a touch, and places new notes at the top-left of the
 * current text selection. Notes are fetched for the render's current page from the shared
 * DataAccessor. A note's position is stored as fixed page coordinates and, when the document has
 * structure data, also as a flow position.
 */
package com.galvovex.apabi.reader.view.cebx.readingdata;

import android.graphics.Point;

import com.galvovex.apabi.domain.FloatPoint;
import com.galvovex.apabi.domain.doc.cebx.DataAccessor;
import com.galvovex.apabi.domain.readingdata.Note;
import com.galvovex.apabi.reader.view.PageView;
import com.galvovex.apabi.reader.view.cebx.FixedflowRender;
import com.galvovex.apabi.reader.view.readingdata.NotesUIMgr;
import com.galvovex.apabi.reader.view.readingdata.defs.DataConversionInfo;
import com.galvovex.apabi.reader.view.readingdata.ui.NoteCalculator;
import com.galvovex.apabi.reader.view.readingdata.ui.NoteUI;
import com.galvovex.cebxkit.CEBXStructureDocWrapper;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;
import java.util.Iterator;

public class NotesUIMgr4Fixedflow extends NotesUIMgr implements NoteCalculator {
	
	private FixedflowRender mFixedflowRender = null;
	
	public NotesUIMgr4Fixedflow(FixedflowRender stream) {
		// Passing this registers the object as the NoteCalculator that the base class uses.
		super.initialize(this);
		mFixedflowRender = stream;
	}
	
	@Override
	public Note hit(int x, int y, PageView coordConverter) {
		NoteUI noteUI = super.getNoteUI();
		if (noteUI == null) return null;
		
		Note note = null;
		ArrayList<Note> notes = DataAccessor.getInstance().getNotes(mFixedflowRender.getCurPageNo());

		Point pos = null;
				
		// Returns the first note whose logical position, converted to client coordinates, lies
		// near the touch, so overlapping notes resolve in list order.
		for (Iterator<Note> iter = notes.iterator(); iter.hasNext(); ) {
			note = iter.next();
			pos = coordConverter.logicToClient(note.mPos);
			if (noteUI.isNear(x, y, pos)) return note;
		}
		
		return null;
	}

	@Override
	public boolean getNotePosition(Note note, FloatPoint dest) {
		if (dest == null || note == null)			
			return false;
		
		if (note.mPos == null) return false;
		
		dest.x = note.mPos.x;
		dest.y = note.mPos.y;
			
		return true;
	}
	
	public boolean fillNotePos(TextSelectorForFixedflow textSelector, Note note, DataConversionInfo resultInfo) {
		if (textSelector == null || note == null)
			return false;
		
		if (!textSelector.haveSelected()) 
			return false;
		
		FloatPoint pos = new FloatPoint();
		if (!calNotePosition(textSelector, pos)) {
			if (resultInfo != null) resultInfo.setBothInvalid();
			return false;
		}
		
		CEBXStructureDocWrapper docProvider;
		// Without usable structure data only the fixed position can be set, and resultInfo reports
		// the flow part as not set.
		if ( (docProvider = mFixedflowRender.getDocWrapper().GetStructureDoc()) == null || docProvider.IsEmpty()) {			
			boolean ret = note.setFixedPos(mFixedflowRender.getCurPageNo(), pos.x, pos.y);
			
			if (resultInfo != null) resultInfo.set(ret, false);
			return ret;
		}
		
		// The method returns true whether or not setPosByFixedPos succeeds, once a selection
		// position was computed; resultInfo records which of the two outcomes occurred.
		if (!note.setPosByFixedPos(mFixedflowRender.getCurPageNo(), pos.x, pos.y, docProvider)) {
			if (resultInfo != null) {
				resultInfo.setOnlyFixedflowInfoOK();
			}
		}
		else if (resultInfo != null) {
			resultInfo.setBothOK();
		}	
		
		return true;
	}
	
	private boolean calNotePosition(TextSelectorForFixedflow textSelector, FloatPoint dest) {
		if (!textSelector.haveSelected()) return false;
		
		CommonRect rect = new CommonRect();
		// The note anchor is the top-left corner of the bound of the selection's top row.
		if (!textSelector.getTopRowBound(rect)) return false;
		
		dest.x = rect.left;
		dest.y = rect.top;
		
		return true;
	}

	@Override
	protected ArrayList<Note> getCurNotes() {
		int curPageNo = mFixedflowRender.getCurPageNo(); 
		ArrayList<Note> notes = DataAccessor.getInstance().getNotes(curPageNo);
		return notes;
	}
}
