/*
 * Manages note markers on a fixed-layout page. It reads the current page's notes from the
 * DataAccessor singleton, hit-tests them against touch points, and derives a new note's anchor
 * from a text selection. The FixedflowRender given at construction is shared by every method,
 * supplying the current page number and the document wrapper. The class also serves as its own
 * NoteCalculator, registered through initialize(this) in the constructor.
 */
package com.galvovex.apabi.reader.view.pdf.readingdata;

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

public class PDFNotesUIMgr extends NotesUIMgr implements NoteCalculator {
	/**
	 * Source of the current page number and document; dereferenced without a null check in hit,
	 * fillNotePos and getCurNotes.
	 */
	private FixedflowRender mFixedflowRender = null;

	public PDFNotesUIMgr(FixedflowRender render) {
		initialize(this);
		mFixedflowRender = render;
	}

	@Override
	public Note hit(int x, int y, PageView coordConverter) {
		NoteUI noteUI = getNoteUI();
		if (null == noteUI) {
			return null;
		}
		final ArrayList<Note> notes = DataAccessor.getInstance()
				.getNotes(
						mFixedflowRender.getCurPageNo());
		// Notes are tested in list order and the first whose client position is near (x, y) is
		// returned, so overlapping markers resolve to the earlier entry; a page with no notes
		// yields null.
		for (Note e : notes) {
			// Stored note positions are logical coordinates, so each is converted to client pixels
			// before comparing with the touch point.
			Point pos = coordConverter.logicToClient(e.mPos);
			if (noteUI.isNear(x, y, pos)) {
				return e;
			}
		}
		return null;
	}

	@Override
	public boolean getNotePosition(Note note, FloatPoint pt) {
		if (pt == null || note == null || note.mPos == null) {
			return false;
		}
		pt.x = note.mPos.x;
		pt.y = note.mPos.y;
		return true;
	}

	public boolean fillNotePos(PDFTextSelector textSelector, Note dest,
			DataConversionInfo destInfo) {
		if (textSelector == null || dest == null) {
			return false;
		}

		if (!textSelector.haveSelected()) {
			return false;
		}

		FloatPoint notePos = new FloatPoint();
		// The anchor is the top-left of the selection's top row; if that cannot be found, both
		// parts of destInfo are marked invalid.
		if (!calNotePosition(textSelector, notePos)) {
			if (destInfo != null) {
				destInfo.setBothInvalid();
			}
			return false;
		}

		final CEBXStructureDocWrapper structureDoc = this.mFixedflowRender
				.getDocWrapper().GetStructureDoc();
		// With a non-empty structure document the method returns true even when mapping into it
		// fails; destInfo then records that only the fixed-flow position is valid.
		if (structureDoc != null && !structureDoc.IsEmpty()) {
			if (!dest.setPosByFixedPos(mFixedflowRender.getCurPageNo(),
					notePos.x, notePos.y, structureDoc)) {
				if (destInfo != null) {
					destInfo.setOnlyFixedflowInfoOK();
				}
			} else if (destInfo != null) {
				destInfo.setBothOK();
			}

			return true;
		} else {
			// Without a structure document only the fixed position is set, and destInfo marks the
			// structure part as failed.
			boolean ret = dest.setFixedPos(mFixedflowRender.getCurPageNo(),
					notePos.x, notePos.y);
			if (destInfo != null) {
				destInfo.set(ret, false);
			}

			return ret;

		}
	}

	private boolean calNotePosition(PDFTextSelector textSelector, FloatPoint pt) {
		if (!textSelector.haveSelected()) {
			return false;
		}

		CommonRect topRowRect = new CommonRect();
		if (!textSelector.getTopRowBound(topRowRect)) {

			return false;
		} else {
			// Example: a top row bounded at left 72, top 100 gives a note anchor of (72, 100).
			pt.x = topRowRect.left;
			pt.y = topRowRect.top;
			return true;
		}
	}

	@Override
	protected ArrayList<Note> getCurNotes() {

		int pageNo = mFixedflowRender.getCurPageNo();
		return DataAccessor.getInstance().getNotes(pageNo);
	}

}
