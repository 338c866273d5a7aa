/*
 * Places note markers on a reflowed page and hit-tests taps against them, using the reflow
 * renderer given at construction for both the visible flow range and the document structure. A
 * marker's spot is the top-left of the first text rectangle covering the note's element, and a tap
 * picks the first nearby note. It also fills a new note's fixed-layout page number and position
 * from the front of a text selection while holding the shared render lock.
 */
package com.galvovex.apabi.reader.view.cebx.readingdata;

import android.graphics.Point;

import com.galvovex.apabi.domain.FloatPoint;
import com.galvovex.apabi.domain.doc.cebx.DataAccessor;
import com.galvovex.apabi.domain.readingdata.Note;
import com.galvovex.apabi.reader.view.FixedTypePageView4Animation;
import com.galvovex.apabi.reader.view.PageView;
import com.galvovex.apabi.reader.view.cebx.ReflowRender;
import com.galvovex.apabi.reader.view.readingdata.FixedCalculator;
import com.galvovex.apabi.reader.view.readingdata.NotesUIMgr;
import com.galvovex.apabi.reader.view.readingdata.ReflowCalculator;
import com.galvovex.apabi.reader.view.readingdata.ui.NoteCalculator;
import com.galvovex.apabi.reader.view.readingdata.ui.NoteUI;
import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CxFlowPosition;
import com.galvovex.cebxkit.CxFlowRenderResult;
import com.galvovex.cebxkit.CxGRefElemPos;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

public class NotesUIMgr4Reflow extends NotesUIMgr implements NoteCalculator {

	private ReflowRender mReflowRender = null;
	
	public NotesUIMgr4Reflow(ReflowRender r) {
		// Passes this instance, which implements NoteCalculator, to the base class.
		initialize(this);
		mReflowRender = r;
	}

	@Override
	public Note hit(int x, int y, PageView pageView) {
		NoteUI noteUI = getNoteUI();
		if (noteUI == null)
			return null;
		
		CxFlowRenderResult curLayoutPos = new CxFlowRenderResult();
		// Without the current layout range there is nothing to test against, so the tap matches no
		// note.
		if (!mReflowRender.getBriefResultOfRender(curLayoutPos)) {
			ReaderLog.e("NotesUIMgr4Reflow", "program error");
			return null;
		}
		
		// the end position is exclusive
		ArrayList<Note> notes = DataAccessor.getInstance().getNotes(curLayoutPos.posstart, curLayoutPos.posend, true);
		FloatPoint dpPos = new FloatPoint();
		// Notes are checked in the order the accessor returns them, and the first one near the tap
		// wins; notes whose position cannot be computed are skipped.
		for (Note n : notes) {
			if(getNotePosition(n, dpPos)) {
				Point pt = pageView.logicToClient(dpPos);
				if (noteUI.isNear(x, y, pt))
					return n;
			}
		}
		
		return null;
	}
	
	@Override
	public boolean getNotePosition(Note note, FloatPoint pos) {
		CxFlowPosition flow1 = new CxFlowPosition();
		CxFlowPosition flow2 = new CxFlowPosition();
		// The range covers exactly one element, e.g. elemIndex 5 gives the span from element 5 up
		// to element 6.
		flow1.paraIndex = note.paraIndex;
		flow1.elemIndex = note.elemIndex;
		flow2.paraIndex = note.paraIndex;
		flow2.elemIndex = note.elemIndex + 1;
		
		ReflowCalculator cal = new ReflowCalculator(mReflowRender.getStructureDocWrapper());
		if (!cal.isReady())
			return false;
		
		ArrayList<CommonRect> rects = cal.getCapsulatedTextRects(flow1, flow2);
		if (null == rects || rects.isEmpty())
			return false;
		
		// Only the first rectangle is used, so a note whose text wraps onto several lines is
		// anchored where it begins.
		CommonRect rect = rects.get(0);
		pos.x = rect.left;
		pos.y = rect.top;
		
		return true;
	}
	
	public boolean fillNotePos(CEBXDocWrapper fixedDoc, TextSelectorForReflow ts, Note note) {
		// Holds the same render lock as FixedTypePageView4Animation while reading the structure
		// and fixed documents.
		synchronized (FixedTypePageView4Animation.RENDER_LOCK) {
			if (null == mReflowRender ||
				null == ts ||
				null == note)
				return false;
			
			if (!ts.haveSelected())
				return false;
			
			CxFlowPosition posInText1 = new CxFlowPosition();
			if (!ts.getFrontReflowPos(posInText1))
				return false;
			
			CxGRefElemPos grefElemPos = new CxGRefElemPos();
			int pageNO = (int)mReflowRender.getStructureDocWrapper().GetFixedPosition(posInText1, grefElemPos);
			// Only a positive page number counts as a mapping into the fixed layout.
			if (0 >= pageNO)
				return false;
			
			// These fields are set before the fixed position is computed, so if that step fails
			// the note keeps its page and indices but not mPos.
			note.pageNum = pageNO;
			note.paraIndex = posInText1.paraIndex;
			note.elemIndex = posInText1.elemIndex;
			
			FloatPoint pos = new FloatPoint();
			if (!FixedCalculator.calculateFixedPos(fixedDoc.GetPage(pageNO), grefElemPos, pos))
				return false;
			
			note.mPos.x = pos.x;
			note.mPos.y = pos.y;
			return true;
		}
	}
	
	@Override
	protected ArrayList<Note> getCurNotes() {
		CxFlowRenderResult curLayoutPos = new CxFlowRenderResult();
		// Returns null, not an empty list, when the renderer has no layout range.
		if (!mReflowRender.getBriefResultOfRender(curLayoutPos))
			return null;
		
		// the end position is exclusive
		return DataAccessor.getInstance().getNotes(curLayoutPos.posstart, curLayoutPos.posend, true);
	}
}
