/*
 * Keeps highlights, underlines, delete lines and notes in step with a reflowed layout by turning
 * their stored reflow positions into rectangles with a ReflowCalculator over the render's
 * structure document. initialize binds a text selector and selection UI to the ReflowRender and
 * records the rendered range in mCurLayoutPos. Each refresh of that record also clears the
 * selection and the lists held by the UI objects. Drawing fetches annotations for the range just
 * rendered and paints highlights, delete lines, underlines and then notes. Hit tests query the
 * recorded range and try notes, delete lines, underlines and highlights in that order, returning
 * the first hit.
 */
package com.galvovex.apabikit.view.cebx.readingdata;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.galvovex.apabi.reader.R;
import com.galvovex.apabikit.def.CommonBaseForUnderLineAndDeleteLine;
import com.galvovex.apabikit.def.DeleteLine;
import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.def.Highlight;
import com.galvovex.apabikit.def.Note;
import com.galvovex.apabikit.def.ReadingDataObjectCreator;
import com.galvovex.apabikit.def.RefPos;
import com.galvovex.apabikit.def.UnderLine;
import com.galvovex.apabikit.domain.doc.cebx.DataAccessor;
import com.galvovex.apabikit.readingdata.ReadingDataUIMgr;
import com.galvovex.apabikit.readingdata.ReflowCalculator;
import com.galvovex.apabikit.readingdata.ui.DeletelineUI;
import com.galvovex.apabikit.readingdata.ui.HighlightUI;
import com.galvovex.apabikit.readingdata.ui.SelectionUI;
import com.galvovex.apabikit.readingdata.ui.UnderlineUI;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.Magnifiable;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.cebx.ReflowRender;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CEBXPageWrapper;
import com.galvovex.cebxkit.CxFlowPosition;
import com.galvovex.cebxkit.CxFlowRenderResult;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

public class ReadingDataUIMgr4Reflow extends ReadingDataUIMgr
{
	private static final String tag = "ReadingDataUIMgr4Reflow";
	/**
	 * isReady reports whether a render was supplied, and most lookups return null, false or 0
	 * without one.
	 */
	private ReflowRender mReflowRender = null;
	private TextSelectorForReflow mTextSelector = null;
	private NotesUIMgr4Reflow mNotesUIMgr = null;
	/**
	 * Last recorded rendered range; isLayoutChanged compares fresh render results against it, and
	 * the hit tests use it as their query range.
	 */
	private CxFlowRenderResult mCurLayoutPos = new CxFlowRenderResult();
	
	/**
	 * The three UI objects live across draws, so a loaded list can be reused while the rendered
	 * range stays the same.
	 */
	private HighlightUI mHighlightUI = new HighlightUI();
	private DeletelineUI mDeletelineUI = new DeletelineUI();
	private UnderlineUI mUnderlineUI = new UnderlineUI();

	public ReadingDataUIMgr4Reflow(Context context, ReflowRender render)
	{
		super(context);
		mReflowRender = render;
	}

	/**
	 * With a selection UI already set up, this only rebinds the magnifier and, if asked, refreshes
	 * the recorded range when the layout moved. Otherwise it builds the selector and selection UI
	 * and always records the range. It returns false when there is no render or the range cannot
	 * be read.
	 */
	public boolean initialize(boolean updateLayoutInfoIfNeed, Magnifiable magnifier)
	{
		if (mSelectionUI != null && mSelectionUI.isInitOK())
		{
			mSelectionUI.setMagnifiable(magnifier);
			if (updateLayoutInfoIfNeed)
				return mReflowRender != null && updateLayoutInfoIfNeed();
			else
				return true;
		}

		if (mReflowRender == null)
			return false;

		mTextSelector = new TextSelectorForReflow();
		mTextSelector.setRenderCaller(mReflowRender);
		mSelectionUI = new SelectionUI();
		mSelectionUI.initialize(mTextSelector);
		mSelectionUI.setMagnifiable(magnifier);
		// updateCurLayoutInfo also clears selection and held data, so a first initialize starts
		// empty.
		return mReflowRender != null && updateCurLayoutInfo();
	}


	@Override
	public TextSelectorForReflow getTextSelector()
	{
		return mTextSelector;
	}

	@Override
	public NotesUIMgr4Reflow getNotesUIMgr()
	{
		// The notes manager is built on first use and cached; draw, hit testing and fillNotePos
		// all reach it through this getter.
		if (mNotesUIMgr != null)
			return mNotesUIMgr;
		
		mNotesUIMgr = new NotesUIMgr4Reflow(mReflowRender);
		mNotesUIMgr.setNoteIcon(mContext.getResources(), R.drawable.reader_reading_mode_note_icon);
		return mNotesUIMgr;
	}

	/**
	 * Both getRects overloads work the same way: surrounded rects between the reflow positions of
	 * the item's start and end refs.
	 */
	@Override
	public ArrayList<CommonRect> getRects(Highlight data, boolean returnedIsJustForRead)
	{
		if (mReflowRender == null)
			return null;
		ReflowCalculator cal = new ReflowCalculator();
		cal.setStructureDoc(mReflowRender.getStructureDocWrapper());
		return cal.getSurroundedRects(data.getStartRefPos().getReflowPos(), data.getEndRefPos().getReflowPos());
	}
	
	
	@Override
	public ArrayList<CommonRect> getRects(CommonBaseForUnderLineAndDeleteLine data, boolean returnedIsJustForRead)
	{
		if (mReflowRender == null)
			return null;
		ReflowCalculator cal = new ReflowCalculator();
		cal.setStructureDoc(mReflowRender.getStructureDocWrapper());
		return cal.getSurroundedRects(data.getStartRefPos().getReflowPos(), data.getEndRefPos().getReflowPos());
	}

	@Override
	public Highlight turnSelectedToHighlight(CEBXDocWrapper docWrapper)
	{
		// The highlight is created first so extractStartAndEndRef can write its ref positions in
		// place; the selection is cleared only after extraction succeeds and is kept on failure.
		Highlight highlight = ReadingDataObjectCreator.getInstance().createHighlight(true);
		if (!extractStartAndEndRef(docWrapper, highlight.getStartRefPos(), highlight.getEndRefPos()))
			return null;

		clearSelected();
		return highlight;
	}

	@Override
	public UnderLine turnSelectedToUnderline(CEBXDocWrapper docWrapper)
	{
		UnderLine underline = ReadingDataObjectCreator.getInstance().createUnderline(true);
		if (!extractStartAndEndRef(docWrapper, underline.getStartRefPos(), underline.getEndRefPos()))
			return null;

		clearSelected();
		return underline;
	}

	@Override
	public DeleteLine turnSelectedToDeleteline(CEBXDocWrapper docWrapper)
	{
		DeleteLine deleteline = ReadingDataObjectCreator.getInstance().createDeleteline(true);
		if (!extractStartAndEndRef(docWrapper, deleteline.getStartRefPos(), deleteline.getEndRefPos()))
			return null;

		clearSelected();
		return deleteline;
	}

	/**
	 * One CxFlowPosition is reused, so the front position must be turned into the start ref before
	 * the tail position overwrites it. It returns false when nothing is selected or any lookup
	 * fails, and the start ref may already be written when the end fails.
	 */
	protected boolean extractStartAndEndRef(CEBXDocWrapper docWrapper, RefPos start, RefPos end)
	{
		if(mTextSelector==null || !mTextSelector.haveSelected())
			return false;
		
		CxFlowPosition flowpos = new CxFlowPosition();
		if (!mTextSelector.getFrontReflowPos(flowpos))
			return false;

		if (!start.setRefPos(flowpos.paraIndex, flowpos.elemIndex, docWrapper))
			return false;

		if (!mTextSelector.getTailReflowPos(flowpos))
			return false;

		if (!end.setRefPos(flowpos.paraIndex, flowpos.elemIndex, docWrapper))
			return false;

		return true;
	}

	/**
	 * Layers go on in canvas order, so notes end up over underlines, underlines over delete lines,
	 * and delete lines over highlights.
	 */
	@Override
	protected void drawReadingDatas(Canvas canvas, PageView coordConverter)
	{
		CxFlowRenderResult renderResult = new CxFlowRenderResult();
		if (!mReflowRender.getBriefResultOfRender(renderResult))
		{
			ReaderLog.e(tag, "unexpected error 2.");
			return;
		}

		// Highlights are fetched from DataAccessor again only when the rendered range differs from
		// the range the UI holds; the delete line and underline blocks below follow the same rule.
		if (!mHighlightUI.isEqualReflowRange(renderResult))
			mHighlightUI.setHighlights(DataAccessor.getInstance().getHighlights(renderResult.posstart, renderResult.posend, true));

		mHighlightUI.setReadingDataRectsGetter(this);
		mHighlightUI.draw(canvas, coordConverter);

		if (!mDeletelineUI.isEqualReflowRange(renderResult))
			mDeletelineUI.setDeletelines(DataAccessor.getInstance().getDeletelines(renderResult.posstart, renderResult.posend, true));

		mDeletelineUI.setReadingDataRectsGetter(this);
		mDeletelineUI.draw(canvas, coordConverter);

		if (!mUnderlineUI.isEqualReflowRange(renderResult))
			mUnderlineUI.setUnderlines(DataAccessor.getInstance().getUnderlines(renderResult.posstart, renderResult.posend, true));

		mUnderlineUI.setReadingDataRectsGetter(this);
		mUnderlineUI.draw(canvas, coordConverter);

		getNotesUIMgr().draw(canvas, coordConverter);
	}

	/**
	 * If the render result cannot be read, isLayoutChanged returns false, so that case counts as
	 * unchanged and this returns true without refreshing.
	 */
	private boolean updateLayoutInfoIfNeed()
	{
		if (!isLayoutChanged())
			return true;

		return updateCurLayoutInfo();
	}

	@Override
	protected boolean isLayoutChanged()
	{
		CxFlowRenderResult renderResult = new CxFlowRenderResult();
		if (!mReflowRender.getBriefResultOfRender(renderResult))
		{
			ReaderLog.e(tag, "unexpected error");
			return false;
		}
		// The whole render result is compared, so a change to either the start or the end position
		// counts as a layout change.
		return !renderResult.equals(mCurLayoutPos);
	}

	/**
	 * The render result is written straight into mCurLayoutPos; if reading fails, held data and
	 * selection are left as they were.
	 */
	boolean updateCurLayoutInfo()
	{
		if (!mReflowRender.getBriefResultOfRender(mCurLayoutPos))
			return false;

		updateReadingData();
		return true;
	}

	private void updateReadingData()
	{
		clearSelected();
		clearHeldData();
	}

	/**
	 * For a delete line, underline or highlight, the bounding rect of the text rects of its range
	 * is mapped from logical to client coordinates. Any other object, notes included, gives null,
	 * as does a range with no rects.
	 */
	@Override
	public Rect getReadingDataBounds(Object readingDataObj, PageView coordConverter)
	{
		RefPos startRefPos;
		RefPos endRefPos;
		if (readingDataObj instanceof DeleteLine)
		{
			DeleteLine deleteLine = (DeleteLine) readingDataObj;
			startRefPos = deleteLine.getStartRefPos();
			endRefPos = deleteLine.getEndRefPos();
		}
		else if (readingDataObj instanceof UnderLine)
		{
			UnderLine underLine = (UnderLine) readingDataObj;
			startRefPos = underLine.getStartRefPos();
			endRefPos = underLine.getEndRefPos();
		}
		else if (readingDataObj instanceof Highlight)
		{
			Highlight highlight = (Highlight) readingDataObj;
			startRefPos = highlight.getStartRefPos();
			endRefPos = highlight.getEndRefPos();
		}
		else
			return null;

		ReflowCalculator calculator = new ReflowCalculator(mReflowRender.getStructureDocWrapper());
		ArrayList<CommonRect> rectsInDoc = calculator.getCapsulatedTextRects(startRefPos.getReflowPos(), endRefPos.getReflowPos());
		CommonRect boundRect = getBoundingRect(rectsInDoc);
		if (null == boundRect)
			return null;
		
		return coordConverter.logicToClient(boundRect);
	}

	@Override
	public String getReadingDataText(Object readingDataObj)
	{
		RefPos startRefPos;
		RefPos endRefPos;
		if (readingDataObj instanceof DeleteLine)
		{
			DeleteLine deleteLine = (DeleteLine) readingDataObj;
			startRefPos = deleteLine.getStartRefPos();
			endRefPos = deleteLine.getEndRefPos();
		}
		else if (readingDataObj instanceof UnderLine)
		{
			UnderLine underLine = (UnderLine) readingDataObj;
			startRefPos = underLine.getStartRefPos();
			endRefPos = underLine.getEndRefPos();
		}
		else if (readingDataObj instanceof Highlight)
		{
			Highlight highlight = (Highlight) readingDataObj;
			startRefPos = highlight.getStartRefPos();
			endRefPos = highlight.getEndRefPos();
		}
		else if (readingDataObj instanceof Note)
		{
			// Notes return their own stored content, not document text.
			Note note = (Note) readingDataObj;			
			return note.mContent.getContent();
		}
		else
			return null;

		ReflowCalculator calculator = new ReflowCalculator(mReflowRender.getStructureDocWrapper());
		return calculator.getCapsulatedText(startRefPos.getReflowPos(), endRefPos.getReflowPos());
	}

	/**
	 * When the layout reaches the end of the document, the range must lie wholly inside it.
	 * Example for a layout of (3,0)-(5,10) that is not at the document end: (4,2)-(9,0) passes,
	 * while (6,0)-(7,0) fails the isEqualOrBefore check.
	 */
	@Override
	public boolean intersects(RefPos start, RefPos end)
	{
		// The range is filled on demand when it has not been recorded yet; a failed read is
		// ignored.
		if (!mCurLayoutPos.isValid())
			mReflowRender.getBriefResultOfRender(mCurLayoutPos);

		if (mCurLayoutPos.docend)
			return mCurLayoutPos.contains(start.getReflowPos(), end.getReflowPos());

		// Otherwise the end bound is widened to the largest paragraph and element index, so a
		// range may run on past the layout end, but it must start within the layout.
		CxFlowRenderResult tmpPos = new CxFlowRenderResult();
		// The widened end is set on tmpPos, which is filled through getData; mCurLayoutPos keeps
		// the real end used in the check below.
		mCurLayoutPos.getData(tmpPos, true);
		tmpPos.posend.paraIndex = Integer.MAX_VALUE;
		tmpPos.posend.elemIndex = Integer.MAX_VALUE;
		return tmpPos.contains(start.getReflowPos(), end.getReflowPos())
				&& CxFlowPosition.isEqualOrBefore(start.getReflowPos(), mCurLayoutPos.posend);
	}

	@Override
	protected void setDataChanged(int type, Object objectAffected)
	{

	}

	/**
	 * The first match wins, so where an underline and a highlight overlap, a tap returns the
	 * underline.
	 */
	@Override
	protected Object hitReadingDataObject(int x, int y, PageView coordConverter)
	{
		Note note = getNotesUIMgr().hit(x, y, coordConverter);
		if (note != null)
			return note;

		Object obj = hitDeleteline(x, y, coordConverter);
		if (obj != null)
			return obj;

		obj = hitUnderline(x, y, coordConverter);
		if (obj != null)
			return obj;

		obj = hitHighlight(x, y, coordConverter);
		if (obj != null)
			return obj;

		return null;
	}

	/**
	 * Uses the recorded range, not a fresh render result, to fetch candidates. It maps the tap to
	 * logical coordinates and returns the first highlight in list order whose text rects contain
	 * it.
	 */
	public Highlight hitHighlight(int x, int y, PageView coordConverter)
	{
		ArrayList<Highlight> highlights = DataAccessor.getInstance().getHighlights(mCurLayoutPos.posstart, mCurLayoutPos.posend, true);
		if (highlights == null)
			return null;

		FloatPoint hitPos = coordConverter.clientToLogic(new Point(x, y));
		if (hitPos == null)
		{
			ReaderLog.e(tag, "should not be null");
			return null;
		}
		ReflowCalculator calculator = new ReflowCalculator(mReflowRender.getStructureDocWrapper());

		for (Highlight e : highlights)
		{
			if (hitRange(calculator, e.getStartRefPos(), e.getEndRefPos(), hitPos))
				return e;
		}

		return null;
	}

	public DeleteLine hitDeleteline(int x, int y, PageView coordConverter)
	{
		ArrayList<DeleteLine> deletelines = DataAccessor.getInstance().getDeletelines(mCurLayoutPos.posstart, mCurLayoutPos.posend, true);
		if (deletelines == null)
			return null;

		FloatPoint hitPos = coordConverter.clientToLogic(new Point(x, y));
		if (hitPos == null)
		{
			ReaderLog.e(tag, "should not be null");
			return null;
		}
		ReflowCalculator calculator = new ReflowCalculator(mReflowRender.getStructureDocWrapper());

		for (DeleteLine e : deletelines)
		{
			if (hitRange(calculator, e.getStartRefPos(), e.getEndRefPos(), hitPos))
				return e;
		}

		return null;
	}

	public UnderLine hitUnderline(int x, int y, PageView coordConverter)
	{
		ArrayList<UnderLine> underlines = DataAccessor.getInstance().getUnderlines(mCurLayoutPos.posstart, mCurLayoutPos.posend, true);
		if (underlines == null)
			return null;

		FloatPoint hitPos = coordConverter.clientToLogic(new Point(x, y));
		if (hitPos == null)
		{
			ReaderLog.e(tag, "should not be null");
			return null;
		}
		ReflowCalculator calculator = new ReflowCalculator(mReflowRender.getStructureDocWrapper());

		for (UnderLine e : underlines)
		{
			if (hitRange(calculator, e.getStartRefPos(), e.getEndRefPos(), hitPos))
				return e;
		}

		return null;
	}

	/**
	 * Tests against the same text rects used by getReadingDataBounds; a null rect list counts as a
	 * miss.
	 */
	private boolean hitRange(ReflowCalculator calculator, RefPos startRefPos, RefPos endRefPos, FloatPoint hitPos)
	{
		ArrayList<CommonRect> rects = calculator.getCapsulatedTextRects(startRefPos.getReflowPos(), endRefPos.getReflowPos());
		if (rects == null)
			return false;
		for (CommonRect e : rects)
		{
			if (e.contains(hitPos.x, hitPos.y))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Drops the lists held by all three UI objects; updateReadingData calls this each time the
	 * range is recorded.
	 */
	@Override
	protected void clearHeldData()
	{
		mDeletelineUI.setDeletelines(null);
		mHighlightUI.setHighlights(null);
		mUnderlineUI.setUnderlines(null);
	}

	@Override
	public boolean isReady()
	{
		return mReflowRender != null;
	}

	/**
	 * The selection is cleared every time, but held data is cleared only when the rendered range
	 * really changed.
	 */
	@Override
	public void onLayoutChanged()
	{
		clearSelected();
		updateLayoutInfoIfNeed();
	}

	@Override
	public float getScale()
	{
		// 0 when no render is bound.
		return mReflowRender == null ? 0.0f : mReflowRender.getCurScale();
	}
	
	@Override
	public boolean fillNotePos(CEBXDocWrapper docWrapper, Note note)
	{
		// The note position comes from this manager's text selector.
		return getNotesUIMgr().fillNotePos(docWrapper, getTextSelector(), note);
	}

	@Override
	public String getReadingDataText(Object readingDataObj, int index, CEBXPageWrapper docWrapper)
	{
		return null;
		
	}
}
