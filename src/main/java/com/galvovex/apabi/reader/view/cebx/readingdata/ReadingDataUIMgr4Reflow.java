/*
 * Manages highlights, underlines, deletelines and notes on the reflowed layout of a CEBX document.
 * It ties a text selector and a selection UI to a ReflowRender, turns the current selection into
 * one of those objects, and draws and hit-tests them against the render's current layout range.
 * mCurLayoutPos caches the render's brief result. initialize and onLayoutChanged refresh it when
 * the render reports a different range, which also clears the selection and the per-type lists
 * held for drawing. Text geometry comes from a ReflowCalculator built over the render's structure
 * document, and the PageView converter maps between client and logical coordinates.
 */
package com.galvovex.apabi.reader.view.cebx.readingdata;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.galvovex.apabi.domain.FloatPoint;
import com.galvovex.apabi.domain.doc.cebx.DataAccessor;
import com.galvovex.apabi.domain.readingdata.DeleteLine;
import com.galvovex.apabi.domain.readingdata.Highlight;
import com.galvovex.apabi.domain.readingdata.Note;
import com.galvovex.apabi.domain.readingdata.ReadingDataObjectCreator;
import com.galvovex.apabi.domain.readingdata.UnderLine;
import com.galvovex.apabi.domain.readingdata.basics.RefPos;
import com.galvovex.apabi.domain.readingdata.datadefs.CommonBaseForUnderLineAndDeleteLine;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.view.Magnifiable;
import com.galvovex.apabi.reader.view.PageView;
import com.galvovex.apabi.reader.view.cebx.ReflowRender;
import com.galvovex.apabi.reader.view.readingdata.ReadingDataUIMgr;
import com.galvovex.apabi.reader.view.readingdata.ReflowCalculator;
import com.galvovex.apabi.reader.view.readingdata.ui.DeletelineUI;
import com.galvovex.apabi.reader.view.readingdata.ui.HighlightUI;
import com.galvovex.apabi.reader.view.readingdata.ui.SelectionUI;
import com.galvovex.apabi.reader.view.readingdata.ui.UnderlineUI;
import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CxFlowPosition;
import com.galvovex.cebxkit.CxFlowRenderResult;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

public class ReadingDataUIMgr4Reflow extends ReadingDataUIMgr {
    private static final String tag = "ReadingDataUIMgr4Reflow";

    private ReflowRender mReflowRender = null;
    private TextSelectorForReflow mTextSelector = null;
    private NotesUIMgr4Reflow mNotesUIMgr = null;

    /**
     * Snapshot of the render's brief result (start and end flow positions plus the document-end
     * flag) for the layout this manager handles. isLayoutChanged compares against it, and the hit
     * tests and intersects use it as their range.
     */
    private CxFlowRenderResult mCurLayoutPos = new CxFlowRenderResult();

    /**
     * Each per-type UI keeps the list it last fetched, and drawReadingDatas refetches only when
     * the render range no longer matches it.
     */
    private HighlightUI mHighlightUI = new HighlightUI();

    private DeletelineUI mDeletelineUI = new DeletelineUI();
    private UnderlineUI mUnderlineUI = new UnderlineUI();

    public ReadingDataUIMgr4Reflow(Context context, ReflowRender reader) {
        super(context);
        mReflowRender = reader;
    }

    /**
     * On first use, or when the selection UI reports it is not initialized, this builds a new
     * selector and SelectionUI bound to the render and captures the layout. Otherwise it only
     * swaps the magnifiable and, if asked, refreshes the layout when it changed. It returns false
     * when there is no render or the render query fails.
     */
    public boolean initialize(boolean updateLayoutInfoIfNeed, Magnifiable magnifiabe) {
        if (mSelectionUI == null || !mSelectionUI.isInitOK()) {
            if (mReflowRender == null) {
                return false;
            }

            mTextSelector = new TextSelectorForReflow();
            mTextSelector.setRenderCaller(mReflowRender);
            mSelectionUI = new SelectionUI();
            mSelectionUI.initialize(mTextSelector);
            mSelectionUI.setMagnifiable(magnifiabe);

            // updateCurLayoutInfo also clears the selection and the held lists, so a freshly built
            // selector starts with nothing cached.
            return ((mReflowRender != null) && updateCurLayoutInfo());
        } else {
            mSelectionUI.setMagnifiable(magnifiabe);
            // When the caller does not ask for a refresh this returns true without querying the
            // render.
            return updateLayoutInfoIfNeed ? ((mReflowRender == null) ? false : updateLayoutInfoIfNeed()) : true;
        }
    }

    @Override
    public TextSelectorForReflow getTextSelector() {
        return mTextSelector;
    }

    @Override
    public NotesUIMgr4Reflow getNotesUIMgr() {
        // The notes manager is created on the first call and reused afterwards, so its note icon
        // is loaded on the first draw, hit or note-position request.
        if (null != mNotesUIMgr)
            return mNotesUIMgr;

        mNotesUIMgr = new NotesUIMgr4Reflow(mReflowRender);
        mNotesUIMgr.setNoteIcon(mContext.getResources(), R.drawable.reader_reading_mode_note_icon);

        return mNotesUIMgr;
    }

    @Override
    public ArrayList<CommonRect> getRects(Highlight highlight, boolean returnedIsJustForRead) {
        // Builds a fresh calculator on each call and returns the rects surrounding the text
        // between the start and end reflow positions; the result is null when there is no render.
        if (mReflowRender == null)
            return null;

        ReflowCalculator cal = new ReflowCalculator();
        cal.setStructureDoc(mReflowRender.getStructureDocWrapper());

        return cal.getSurroundedRects(highlight.getStartRefPos().getReflowPos(),
                highlight.getEndRefPos().getReflowPos());
    }

    @Override
    public ArrayList<CommonRect> getRects(CommonBaseForUnderLineAndDeleteLine underLineOrDeleteLine,
            boolean returnedIsJustForRead) {
        if (mReflowRender == null)
            return null;

        ReflowCalculator cal = new ReflowCalculator();
        cal.setStructureDoc(mReflowRender.getStructureDocWrapper());

        return cal.getSurroundedRects(underLineOrDeleteLine.getStartRefPos().getReflowPos(), underLineOrDeleteLine
                .getEndRefPos().getReflowPos());
    }

    @Override
    public Highlight turnSelectedToHighlight(CEBXDocWrapper docWrapper) {
        // The object is created first and its RefPos fields are filled in place. If extraction
        // fails, null is returned and the selection stays; on success the selection is cleared.
        Highlight _highlight = ReadingDataObjectCreator.getInstance().createHighlight(true);

        // 基于selection数据构造Highlight对象
        if (!extractStartAndEndRef(docWrapper, _highlight.getStartRefPos(), _highlight.getEndRefPos()))
            return null;

        clearSelected();
        return _highlight;
    }

    @Override
    public UnderLine turnSelectedToUnderline(CEBXDocWrapper docWrapper) {
        UnderLine _underLine = ReadingDataObjectCreator.getInstance().createUnderline(true);

        // 基于selection数据构造Underline对象
        if (!extractStartAndEndRef(docWrapper, _underLine.getStartRefPos(), _underLine.getEndRefPos()))
            return null;

        clearSelected();
        return _underLine;
    }

    @Override
    public DeleteLine turnSelectedToDeleteline(CEBXDocWrapper docWrapper) {
        DeleteLine _deleteLine = ReadingDataObjectCreator.getInstance().createDeleteline(true);

        // 基于selection数据构造Deleteline对象
        if (!extractStartAndEndRef(docWrapper, _deleteLine.getStartRefPos(), _deleteLine.getEndRefPos()))
            return null;

        clearSelected();
        return _deleteLine;
    }

    /**
     * One CxFlowPosition is reused for both ends, and each end is turned into a RefPos from its
     * paragraph and element index. The method fails if nothing is selected or any step fails, in
     * which case startRefPosToSet may already have been written while the end was not.
     */
    protected boolean extractStartAndEndRef(CEBXDocWrapper docWrapper, RefPos startRefPosToSet, RefPos endRefPosToSet) {
        if (mTextSelector == null || !mTextSelector.haveSelected())
            return false;

        CxFlowPosition flowpos = new CxFlowPosition();

        if (!mTextSelector.getFrontReflowPos(flowpos))
            return false;

        if (!startRefPosToSet.setRefPos(flowpos.paraIndex, flowpos.elemIndex, docWrapper))
            return false;

        if (!mTextSelector.getTailReflowPos(flowpos))
            return false;

        if (!endRefPosToSet.setRefPos(flowpos.paraIndex, flowpos.elemIndex, docWrapper))
            return false;

        return true;
    }

    @Override
    protected void drawReadingDatas(Canvas canvas, PageView coordConverter) {
        // The render is queried on every draw. A failed query logs and draws nothing, including
        // notes.
        CxFlowRenderResult renderResult = new CxFlowRenderResult();
        if (!mReflowRender.getBriefResultOfRender(renderResult)) {
            ReaderLog.e(tag, "unexpected error 2.");
            return;
        }

        // DataAccessor is asked again only when the render range differs from the one this UI last
        // held, so repeated draws of the same layout reuse the fetched list.
        if (!mHighlightUI.isEqualReflowRange(renderResult))
            mHighlightUI.setHighlights(DataAccessor.getInstance().getHighlights(renderResult.posstart,
                    renderResult.posend, true));
        // The rects getter is set before each draw so that the UI calls back into this manager's
        // getRects for geometry.
        mHighlightUI.setReadingDataRectsGetter(this);
        // Highlights are drawn first and notes last, so later layers paint over earlier ones.
        mHighlightUI.draw(canvas, coordConverter);

        // Note, 先draw deleteline，再draw underline
        if (!mDeletelineUI.isEqualReflowRange(renderResult))
            mDeletelineUI.setDeletelines(DataAccessor.getInstance().getDeletelines(renderResult.posstart,
                    renderResult.posend, true));
        mDeletelineUI.setReadingDataRectsGetter(this);
        mDeletelineUI.draw(canvas, coordConverter);

        if (!mUnderlineUI.isEqualReflowRange(renderResult))
            mUnderlineUI.setUnderlines(DataAccessor.getInstance().getUnderlines(renderResult.posstart,
                    renderResult.posend, true));
        mUnderlineUI.setReadingDataRectsGetter(this);
        mUnderlineUI.draw(canvas, coordConverter);

        getNotesUIMgr().draw(canvas, coordConverter);
    }

    private boolean updateLayoutInfoIfNeed() {
        // An unchanged layout counts as success, and the selection and held data are left
        // untouched.
        if (!isLayoutChanged())
            return true;

        return updateCurLayoutInfo();
    }

    @Override
    protected boolean isLayoutChanged() {
        CxFlowRenderResult renderResult = new CxFlowRenderResult();
        // A failed render query returns false here, so a failure is treated as an unchanged layout
        // and the cached snapshot stays in use.
        if (!mReflowRender.getBriefResultOfRender(renderResult)) {
            ReaderLog.e(tag, "unexpected error");
            return false;
        }

        return !renderResult.equals(mCurLayoutPos);
    }

    boolean updateCurLayoutInfo() {
        // The render result is written straight into the cached snapshot before the selection and
        // held lists are cleared.
        if (!mReflowRender.getBriefResultOfRender(mCurLayoutPos))
            return false;

        updateReadingData();

        return true;
    }

    private void updateReadingData() {
        clearSelected();
        clearHeldData();
    }

    @Override
    public Rect getReadingDataBounds(Object readingDataObj, PageView coordConverter) {
        // Only the three line and highlight types are handled; any other object, including a Note,
        // yields null.
        RefPos startRefPos, endRefPos;

        if (readingDataObj instanceof DeleteLine) {
            DeleteLine deleteLine = (DeleteLine) readingDataObj;
            startRefPos = deleteLine.getStartRefPos();
            endRefPos = deleteLine.getEndRefPos();
        } else if (readingDataObj instanceof UnderLine) {
            UnderLine underLine = (UnderLine) readingDataObj;
            startRefPos = underLine.getStartRefPos();
            endRefPos = underLine.getEndRefPos();
        } else if (readingDataObj instanceof Highlight) {
            Highlight highlight = (Highlight) readingDataObj;
            startRefPos = highlight.getStartRefPos();
            endRefPos = highlight.getEndRefPos();
        } else
            return null;

        ReflowCalculator calculator = new ReflowCalculator(mReflowRender.getStructureDocWrapper());
        // Uses the tight text rects, not the surrounding rects of getRects, then merges them into
        // one logical bounding box that is converted to client coordinates.
        ArrayList<CommonRect> rectsInDoc = calculator.getCapsulatedTextRects(startRefPos.getReflowPos(),
                endRefPos.getReflowPos());
        CommonRect boundRect = getBoundingRect(rectsInDoc);
        if (boundRect == null)
            return null;
        return coordConverter.logicToClient(boundRect);
    }

    @Override
    public String getReadingDataText(Object readingDataObj) {
        RefPos startRefPos, endRefPos;

        if (readingDataObj instanceof DeleteLine) {
            DeleteLine deleteLine = (DeleteLine) readingDataObj;
            startRefPos = deleteLine.getStartRefPos();
            endRefPos = deleteLine.getEndRefPos();
        } else if (readingDataObj instanceof UnderLine) {
            UnderLine underLine = (UnderLine) readingDataObj;
            startRefPos = underLine.getStartRefPos();
            endRefPos = underLine.getEndRefPos();
        } else if (readingDataObj instanceof Highlight) {
            Highlight highlight = (Highlight) readingDataObj;
            startRefPos = highlight.getStartRefPos();
            endRefPos = highlight.getEndRefPos();
        } else
            return null;

        // The text is read from the structure document between the object's start and end reflow
        // positions, independent of what is on screen.
        ReflowCalculator calculator = new ReflowCalculator(mReflowRender.getStructureDocWrapper());
        return calculator.getCapsulatedText(startRefPos.getReflowPos(), endRefPos.getReflowPos());
    }

    @Override
    public boolean intersects(RefPos start, RefPos end) {
        // If the cached snapshot is not valid yet it is filled from the render here, and the
        // result of that query is ignored.
        if (!mCurLayoutPos.isValid())
            mReflowRender.getBriefResultOfRender(mCurLayoutPos);

        // When the layout reaches the document end, the whole range must lie inside the layout.
        if (mCurLayoutPos.docend)
            return mCurLayoutPos.contains(start.getReflowPos(), end.getReflowPos());

        // Otherwise the layout end is treated as unbounded. For example, with a layout from (3,0)
        // to (5,10), the range (4,2)-(9,0) passes because (4,2) is at or before (5,10), while a
        // range starting at (6,0) fails the second check.
        CxFlowRenderResult tmpPos = new CxFlowRenderResult();
        mCurLayoutPos.getData(tmpPos, true);
        // 未到文档末尾时，认为end足够大, but the range must start within the layout
        tmpPos.posend.paraIndex = Integer.MAX_VALUE;
        tmpPos.posend.elemIndex = Integer.MAX_VALUE;
        return tmpPos.contains(start.getReflowPos(), end.getReflowPos())
                && CxFlowPosition.isEqualOrBefore(start.getReflowPos(), mCurLayoutPos.posend);
    }

    @Override
    protected void setDataChanged(int type, Object objectAffected) {
    }

    @Override
    public Object hitReadingDataObject(int x, int y, PageView coordConverter) {
        // Priority is notes, then deletelines, underlines and highlights, and the first hit wins,
        // so where a deleteline overlaps a highlight the deleteline is returned.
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

    /*
     * X,
     * Y是相对于页面的客户区坐标
     */
    public Highlight hitHighlight(int x, int y, PageView coordConverter) {
        // The lookup range is the cached snapshot, not a fresh render query, so hits follow the
        // layout last stored by updateCurLayoutInfo or intersects.
        ArrayList<Highlight> highlights = DataAccessor.getInstance().getHighlights(mCurLayoutPos.posstart,
                mCurLayoutPos.posend, true);
        if (highlights == null)
            return null;

        // 坐标点在当前页上的映射
        FloatPoint hitPos = coordConverter.clientToLogic(new Point(x, y));
        if (hitPos == null) {
            ReaderLog.e(tag, "should not be null");
            return null;
        }

        ReflowCalculator calculator = new ReflowCalculator(mReflowRender.getStructureDocWrapper());

        // Where items overlap, the first one in the order returned by DataAccessor whose text
        // rects contain the point is returned.
        for (Highlight e : highlights)
            if (hitRange(calculator, e.getStartRefPos(), e.getEndRefPos(), hitPos))
                return e;

        return null;
    }

    public DeleteLine hitDeleteline(int x, int y, PageView coordConverter) {
        // Same scheme as hitHighlight: fetch within the cached range, map the client point to
        // logical coordinates, and return the first item whose text rects contain it.
        ArrayList<DeleteLine> deletelines = DataAccessor.getInstance().getDeletelines(mCurLayoutPos.posstart,
                mCurLayoutPos.posend, true);
        if (deletelines == null)
            return null;

        // 坐标点在当前页上的映射
        FloatPoint hitPos = coordConverter.clientToLogic(new Point(x, y));
        if (hitPos == null) {
            ReaderLog.e(tag, "should not be null");
            return null;
        }

        ReflowCalculator calculator = new ReflowCalculator(mReflowRender.getStructureDocWrapper());

        for (DeleteLine e : deletelines)
            if (hitRange(calculator, e.getStartRefPos(), e.getEndRefPos(), hitPos))
                return e;

        return null;
    }

    public UnderLine hitUnderline(int x, int y, PageView coordConverter) {
        // Same scheme as hitHighlight, applied to underlines.
        ArrayList<UnderLine> underlines = DataAccessor.getInstance().getUnderlines(mCurLayoutPos.posstart,
                mCurLayoutPos.posend, true);
        if (underlines == null)
            return null;

        // 坐标点在当前页上的映射
        FloatPoint hitPos = coordConverter.clientToLogic(new Point(x, y));
        if (hitPos == null) {
            ReaderLog.e(tag, "should not be null");
            return null;
        }

        ReflowCalculator calculator = new ReflowCalculator(mReflowRender.getStructureDocWrapper());

        for (UnderLine e : underlines)
            if (hitRange(calculator, e.getStartRefPos(), e.getEndRefPos(), hitPos))
                return e;

        return null;
    }

    /**
     * The point must already be in logical coordinates, because the calculator's text rects are in
     * document space; null rects count as a miss.
     */
    private boolean hitRange(ReflowCalculator calculator, RefPos startRefPos, RefPos endRefPos, FloatPoint hitPos) {
        ArrayList<CommonRect> rects = calculator.getCapsulatedTextRects(startRefPos.getReflowPos(),
                endRefPos.getReflowPos());
        if (rects == null)
            return false;

        for (CommonRect e : rects)
            if (e.contains(hitPos.x, hitPos.y))
                return true;

        return false;
    }

    @Override
    protected void clearHeldData() {
        mDeletelineUI.setDeletelines(null);
        mHighlightUI.setHighlights(null);
        mUnderlineUI.setUnderlines(null);
    }

    @Override
    public boolean isReady() {
        return (mReflowRender != null);
    }

    @Override
    public void onLayoutChanged() {
        // The selection is cleared on every call, while the snapshot and held lists are refreshed
        // only when the render range changed; the refresh result is ignored.
        clearSelected();
        updateLayoutInfoIfNeed();
    }

    @Override
    public float getScale() {
        // Returns 0 when no render is attached.
        return (mReflowRender == null) ? 0.f : mReflowRender.getCurScale();
    }

    @Override
    public boolean fillNotePos(CEBXDocWrapper docWrapper, Note note) {
        // The note's position is taken from this manager's current selector, so the selection must
        // still exist when this is called.
        return getNotesUIMgr().fillNotePos(docWrapper, getTextSelector(), note);
    }
}
