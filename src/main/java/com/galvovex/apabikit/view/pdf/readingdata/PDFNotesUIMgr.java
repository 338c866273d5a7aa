/*
 * Manages note markers on PDF pages drawn by a fixed-flow renderer: it finds the note near a touch
 * point, reports a note's stored position, and fills a new note's position from a text selection.
 * Notes for the current page come from the shared DataAccessor singleton, keyed by the renderer's
 * current page number. The constructor passes this object to initialize before it stores the
 * renderer.
 */
package com.galvovex.apabikit.view.pdf.readingdata;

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

public class PDFNotesUIMgr extends NotesUIMgr  implements NoteCalculator{

	
	private FixedflowRender mFixedflowRender = null;
	
	public PDFNotesUIMgr(FixedflowRender fixedflowRender) {
		super();
		
		initialize(this);
		
		mFixedflowRender = fixedflowRender;
	}

	@Override
	public Note hit(int clientPosX, int clientPosY, PageView pageView) {
		NoteUI noteUI = getNoteUI();
		if (noteUI == null) {
			return null;
		}
		
		// Note positions are logical page coordinates, so each one is converted to client
		// coordinates before the distance test; the first match in list order wins.
		ArrayList<Note> cur = DataAccessor.getInstance().getNotes(mFixedflowRender.getCurPageNo());
		
		for (Note note : cur) {
			Point clientPos = pageView.logicToClient(note.mPos);
			if (noteUI.isNear(clientPosX, clientPosY, clientPos)) {
				return note;
			}
		}

		return null;
	}
	
	@Override
	public boolean getNotePosition(Note note, FloatPoint outPt) {
		if (outPt == null || note == null || note.mPos == null) {
			return false;
		}

		outPt.x = note.mPos.x;
		outPt.y = note.mPos.y;

		return true;
	}
	
	// 得到选择区的笔记位置之后，可以直接把笔记位置填充好，并返回结果。
	public boolean fillNotePos(PDFTextSelector textSelector, Note note, DataConversionInfo convInfo) {
		if (textSelector == null || note == null) {
			return false;
		}
		
		if (!textSelector.haveSelected()) {
			return false;
		}

		FloatPoint notePos = new FloatPoint();
		// The position is the top-left corner of the top selected row, e.g. a row bound with left
		// 30 and top 120 gives (30, 120).
		if (!calNotePosition(textSelector, notePos)) {
			if (convInfo != null) {
				convInfo.setBothInvalid();
			}
			return false;
		}

		// 笔记位置填充由笔记来做。
		CEBXStructureDocWrapper docWrapper = mFixedflowRender.getDocWrapper().GetStructureDoc();
		// Without a structure document only the fixed page position is stored, and convInfo marks
		// the second result as false.
		if (docWrapper == null || docWrapper.IsEmpty()) {
			
			boolean ret = note.setFixedPos(mFixedflowRender.getCurPageNo(), notePos.x, notePos.y);
			if (convInfo != null) {
				convInfo.set(ret, false);
			}

			return ret;
		}
		
		
		
		// A failed conversion still returns true; convInfo then records that only the fixed-flow
		// information is valid.
		if (!note.setPosByFixedPos(mFixedflowRender.getCurPageNo(), notePos.x, notePos.y, docWrapper)) {
			if (convInfo != null) {
				convInfo.setOnlyFixedflowInfoOK();
			}
		}
		else {
			if (convInfo != null) {
				convInfo.setBothOK();
			}
		}
		return true;
	}
	
	// 计算选择区的笔记位置
	private boolean calNotePosition(PDFTextSelector textSelector, FloatPoint outPt) {
		if (textSelector.haveSelected() == false) {
			return false;
		}

		CommonRect rowBound = new CommonRect();
		if (!textSelector.getTopRowBound(rowBound)) {
			return false;
		}

		outPt.x = rowBound.left;
		outPt.y = rowBound.top;

		return true;
	}

	@Override
	protected ArrayList<Note> getCurNotes() {
		// Fetched again on each call rather than cached.
		int curPageNo = mFixedflowRender.getCurPageNo();
		
		ArrayList<Note> notes = null;
		notes = DataAccessor.getInstance().getNotes(curPageNo);
		
		return notes;
	}
	
}
