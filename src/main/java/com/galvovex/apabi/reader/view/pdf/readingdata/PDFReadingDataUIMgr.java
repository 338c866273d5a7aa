/*
 * Manages the highlights, underlines, deletelines and text selection for the one fixed-layout page
 * that a FixedflowRender currently shows. initialize binds the manager to the render's current
 * page: on a page change it clears the selection and the cached drawer data, then points the text
 * selector and SelectionUI at that page. Stored marks come from the DataAccessor singleton for
 * mCurPageNo. FixedCalculator turns each mark into rects in page logic coordinates, clipped to the
 * current page when a range spans pages. Those rects drive hit testing, bounds, text extraction
 * and drawing, and most page and rect work runs under the shared RENDER_LOCK.
 */
package com.galvovex.apabi.reader.view.pdf.readingdata;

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
import com.galvovex.apabi.reader.view.FixedTypePageView4Animation;
import com.galvovex.apabi.reader.view.Magnifiable;
import com.galvovex.apabi.reader.view.PageView;
import com.galvovex.apabi.reader.view.cebx.FixedflowRender;
import com.galvovex.apabi.reader.view.readingdata.FixedCalculator;
import com.galvovex.apabi.reader.view.readingdata.ReadingDataUIMgr;
import com.galvovex.apabi.reader.view.readingdata.ui.DeletelineUI;
import com.galvovex.apabi.reader.view.readingdata.ui.HighlightUI;
import com.galvovex.apabi.reader.view.readingdata.ui.SelectionUI;
import com.galvovex.apabi.reader.view.readingdata.ui.UnderlineUI;
import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CEBXPageWrapper;
import com.galvovex.cebxkit.CEBXStructureDocWrapper;
import com.galvovex.cebxkit.CxGRefElemPos;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

/**
 * ReadingDataUIMgr for fixed-layout (PDF) pages.
 */
public class PDFReadingDataUIMgr extends ReadingDataUIMgr {

    private static final String tag = "ReadingDataUIMgr4Fixedflow";

    /**
     * Created once by initialize and pointed at the current page on every later call; it stays
     * null until initialize succeeds, and getPosOfSelected dereferences it without a check, so
     * initialize must run before a selection is turned into a mark.
     */
    private PDFTextSelector mTextSelector = null;
    /**
     * Built lazily by getNotesUIMgr from whatever render is held at that moment; it is not rebuilt
     * when initialize later swaps mFixedflowRender.
     */
    private PDFNotesUIMgr mNotesUIMgr = null;
    /** page number the held data belongs to */
    private int mCurPageNo = -1;

    /**
     * Supplies the current page number, the document and the scale. Most methods dereference it
     * without a null check, so they need a render from the constructor or initialize; isReady
     * reports whether one is set.
     */
    private FixedflowRender mFixedflowRender = null;

    /**
     * The three drawers are reused: drawReadingDatas refills their lists on every draw, and
     * clearHeldData empties them on a page change.
     */
    private HighlightUI mHighlightUI = new HighlightUI();
    private UnderlineUI mUnderlineUI = new UnderlineUI();
    private DeletelineUI mDeletelineUI = new DeletelineUI();

    public PDFReadingDataUIMgr(Context context, FixedflowRender fixedflowRender) {
        super(context);
        // With a null render the field stays null, so isReady returns false until initialize
        // supplies one.
        if (fixedflowRender == null)
            return;
        mFixedflowRender = fixedflowRender;
    }

    public boolean initialize(FixedflowRender fixedflowRender) {
        // Same as the two-argument form with no magnifier.
        return initialize(fixedflowRender, null);
    }

    public boolean initialize(FixedflowRender fixedflowRender, Magnifiable magnifiable) {
        synchronized (FixedTypePageView4Animation.RENDER_LOCK) {
            // Returns false for a null render or for a page number below 1, so page numbers here
            // start at 1; note that mFixedflowRender is already replaced when the page check
            // fails.
            if (fixedflowRender == null) {
                return false;
            }

            mFixedflowRender = fixedflowRender;
            int curPageNo = fixedflowRender.getCurPageNo();
            if (curPageNo < 1)
                return false;

            // Comparing before the assignment is what detects a page turn: with an old page of 3
            // and a new page of 4, the selection and drawer lists are cleared and mCurPageNo
            // becomes 4; on the first call mCurPageNo is -1, so clearing always happens.
            if (mCurPageNo != curPageNo) {
                clearSelected();
                clearHeldData();
            }
            mCurPageNo = curPageNo;

            CEBXDocWrapper cebxDocument = fixedflowRender.getDocWrapper();
            CEBXPageWrapper pageObj = cebxDocument.GetPage(curPageNo);
            if (mSelectionUI == null) {
                mSelectionUI = new SelectionUI();
            }

            // The selector is built once; the following setPageWrapper call then retargets a
            // reused selector to the page that was just fetched.
            if (mTextSelector == null) {
                mTextSelector = new PDFTextSelector(pageObj);
            }
            mTextSelector.setPageWrapper(pageObj);
            // Runs on every initialize, so the selection UI always uses the current selector;
            // magnifiable may be null.
            mSelectionUI.initialize(mTextSelector, magnifiable);

            return true;
        }
    }

    /**
     * Hit test in the order deleteline, underline, highlight.
     * 
     * @return searchResult : null | Highlight | Deleteline | Underline
     */
    @Override
    public Object hitReadingDataObject(int screenX, int screenY, PageView view) {
        // The whole lookup holds the render lock so the page cannot change between tests; the
        // order decides overlaps, so a point covered by both a deleteline and a highlight returns
        // the deleteline.
        synchronized (FixedTypePageView4Animation.RENDER_LOCK) {
            Object searchResult = hitDeleteline(screenX, screenY, view);
            if (null != searchResult) {
                return searchResult;
            }
            searchResult = hitUnderline(screenX, screenY, view);
            if (null != searchResult) {
                return searchResult;
            }
            searchResult = hitHighlight(screenX, screenY, view);
            if (null != searchResult) {
                return searchResult;
            }

            return null;
        }

    }

    public Highlight hitHighlight(int screenX, int screenY, PageView view) {
        // Maps the screen point into page logic coordinates through the view, then returns the
        // first highlight in list order whose clipped rects contain it; a null list or a failed
        // conversion yields null.
        ArrayList<Highlight> highlights = DataAccessor.getInstance().getHighlights(mCurPageNo, true);
        if (highlights == null) {
            return null;
        }

        Point screenPoint = new Point(screenX, screenY);
        FloatPoint logicPoint = view.clientToLogic(screenPoint);
        if (logicPoint == null) {
            ReaderLog.e(tag, "should not be null");
            return null;
        }
        FixedCalculator fixedCalculator = new FixedCalculator(getDoc().GetPage(mCurPageNo));
        for (Highlight h : highlights) {
            RefPos start = h.getStartRefPos();
            RefPos end = h.getEndRefPos();
            if (hitRange(fixedCalculator, start, end, logicPoint)) {
                return h;
            }
        }

        return null;
    }

    public UnderLine hitUnderline(int screenX, int screenY, PageView view) {
        // Same steps as hitHighlight, applied to the underlines of the current page.
        ArrayList<UnderLine> underlines = DataAccessor.getInstance().getUnderlines(mCurPageNo, true);
        if (underlines == null) {
            return null;
        }

        Point screenPoint = new Point(screenX, screenY);
        FloatPoint logicPoint = view.clientToLogic(screenPoint);
        if (logicPoint == null) {
            ReaderLog.e(tag, "should not be null");
            return null;
        }
        FixedCalculator fixedCalculator = new FixedCalculator(getDoc().GetPage(mCurPageNo));
        for (UnderLine d : underlines) {
            RefPos start = d.getStartRefPos();
            RefPos end = d.getEndRefPos();
            if (hitRange(fixedCalculator, start, end, logicPoint)) {
                return d;
            }
        }
        return null;
    }

    public DeleteLine hitDeleteline(int screenX, int screenY, PageView view) {
        // Same steps as hitHighlight, applied to the deletelines of the current page.
        ArrayList<DeleteLine> deletelines = DataAccessor.getInstance().getDeletelines(mCurPageNo, true);
        if (deletelines == null) {
            return null;
        }

        Point screenPoint = new Point(screenX, screenY);
        FloatPoint logicPoint = view.clientToLogic(screenPoint);
        if (logicPoint == null) {
            ReaderLog.e(tag, "should not be null");
            return null;
        }
        FixedCalculator fixedCalculator = new FixedCalculator(getDoc().GetPage(mCurPageNo));
        for (DeleteLine d : deletelines) {
            RefPos start = d.getStartRefPos();
            RefPos end = d.getEndRefPos();
            if (hitRange(fixedCalculator, start, end, logicPoint)) {
                return d;
            }
        }
        return null;
    }

    @Override
    public PDFTextSelector getTextSelector() {
        return mTextSelector;
    }

    /**
     * Creates the notes manager lazily.
     */
    @Override
    public PDFNotesUIMgr getNotesUIMgr() {
        // The first call builds the manager and loads the note icon from mContext's resources;
        // every later call returns that same instance.
        if (mNotesUIMgr != null) {
            return mNotesUIMgr;
        }

        mNotesUIMgr = new PDFNotesUIMgr(mFixedflowRender);
        mNotesUIMgr.setNoteIcon(mContext.getResources(), R.drawable.reader_reading_mode_note_icon);
        return mNotesUIMgr;
    }

    @Override
    public Highlight turnSelectedToHighlight(CEBXDocWrapper cebxDocument) {
        // Prefers the passed document's structure doc and falls back to the render's document; it
        // gives null only when both are absent. If GetStructureDoc returns null, getPosOfSelected
        // records only the fixed-page part of each position.
        if (cebxDocument == null && getDoc() == null)
            return null;

        return turnSelectedToHighlight(cebxDocument != null ? cebxDocument.GetStructureDoc() : getDoc().GetStructureDoc());
    }

    @Override
    public DeleteLine turnSelectedToDeleteline(CEBXDocWrapper cebxDocument) {
        if (cebxDocument == null && getDoc() == null)
            return null;

        // Same document choice as turnSelectedToHighlight, producing a deleteline.
        return turnSelectedToDeleteline(cebxDocument != null ? cebxDocument.GetStructureDoc() : getDoc().GetStructureDoc());
    }

    @Override
    public UnderLine turnSelectedToUnderline(CEBXDocWrapper cebxDocument) {
        if (cebxDocument == null && getDoc() == null)
            return null;

        // Same document choice as turnSelectedToHighlight, producing an underline.
        return turnSelectedToUnderline(cebxDocument != null ? cebxDocument.GetStructureDoc() : getDoc().GetStructureDoc());
    }

    @Override
    public boolean fillNotePos(CEBXDocWrapper cebxDocument, Note note) {
        // Ignores cebxDocument and lets the notes manager fill the note from the current selector,
        // creating the manager if needed.
        return getNotesUIMgr().fillNotePos(getTextSelector(), note, null);
    }

    public Highlight turnSelectedToHighlight(CEBXStructureDocWrapper structureDoc) {
        // Makes a new highlight and fills its start and end from the selection. On failure it
        // returns null and keeps the selection; on success the selection is cleared.
        Highlight h = ReadingDataObjectCreator.getInstance().createHighlight(true);

        if (!getPosOfSelected(structureDoc, h.getStartRefPos(), h.getEndRefPos())) {
            return null;
        }

        clearSelected();
        return h;
    }

    public UnderLine turnSelectedToUnderline(CEBXStructureDocWrapper structureDoc) {
        // Same flow as the highlight version, producing an underline.
        UnderLine u = ReadingDataObjectCreator.getInstance().createUnderline(true);

        if (!getPosOfSelected(structureDoc, u.getStartRefPos(), u.getEndRefPos())) {
            return null;
        }

        clearSelected();
        return u;
    }

    public DeleteLine turnSelectedToDeleteline(CEBXStructureDocWrapper structureDoc) {
        // Same flow as the highlight version, producing a deleteline.
        DeleteLine d = ReadingDataObjectCreator.getInstance().createDeleteline(true);

        if (!getPosOfSelected(structureDoc, d.getStartRefPos(), d.getEndRefPos())) {
            return null;
        }

        clearSelected();
        return d;
    }

    /**
     * RefPos parameters should be not null
     * 
     * @param structureDoc
     * @param start
     * @param end
     * @return
     */
    private boolean getPosOfSelected(CEBXStructureDocWrapper structureDoc, RefPos start, RefPos end) {
        // Reads the selector's start and end for mCurPageNo into temporary RefPos objects plus
        // acceptable element positions; any failed read returns false before start or end is
        // touched.
        if (!mTextSelector.haveSelected()) {
            return false;
        }

        RefPos startPos = new RefPos();
        CxGRefElemPos acceptableSPos = new CxGRefElemPos();
        if (!mTextSelector.getStartRefPos(mCurPageNo, startPos, acceptableSPos)) {
            return false;
        }
        RefPos endPos = new RefPos();
        CxGRefElemPos acceptableEPos = new CxGRefElemPos();
        if (!mTextSelector.getEndRefPos(mCurPageNo, endPos, acceptableEPos)) {
            return false;
        }

        // Without a structure doc only the fixed part (object id, page, element index) is stored,
        // and the call succeeds.
        if (null == structureDoc) {
            start.setRefPosFixedPart(startPos.objectId, mCurPageNo, startPos.objectElemIndex);
            end.setRefPosFixedPart(endPos.objectId, mCurPageNo, endPos.objectElemIndex);
            return true;
        } else {
            // The && stops after a failed start, so in that case end is left unchanged.
            return setStartRefPos(structureDoc, start, startPos, acceptableSPos)
                    && setEndRefPos(structureDoc, end, endPos, acceptableEPos);
        }
    }

    /**
     * Falls back to the render's left-top point when the position cannot be set directly.
     */
    private boolean setStartRefPos(CEBXStructureDocWrapper structureDoc, RefPos start, RefPos startPos,
            CxGRefElemPos acceptableSPos) {
        // First tries an exact conversion with the acceptable element position; only if that fails
        // does it fill a reflow position from the render's left-top point.
        if (true == start.setRefPos(startPos.objectId, mCurPageNo, startPos.objectElemIndex, acceptableSPos, structureDoc)) {
            return true;
        }

        FloatPoint startPoint = new FloatPoint();
        if (!mFixedflowRender.getLeftTopPoint(startPoint)) {
            return false;
        }

        if (!start.fillReflowPos(startPoint.x, startPoint.y, structureDoc)) {
            return false;
        }

        return true;
    }

    /**
     * Falls back to the render's right-bottom point when the position cannot be set directly.
     */
    private boolean setEndRefPos(CEBXStructureDocWrapper structureDoc, RefPos end, RefPos endPos, CxGRefElemPos acceptableEPos) {
        // Mirrors setStartRefPos, but falls back to the render's right-bottom point.
        if (true == end.setRefPos(endPos.objectId, mCurPageNo, endPos.objectElemIndex, acceptableEPos, structureDoc)) {
            return true;
        }

        FloatPoint endPoint = new FloatPoint();
        if (!mFixedflowRender.getRightBottomPoint(endPoint)) {
            return false;
        }

        if (!end.fillReflowPos(endPoint.x, endPoint.y, structureDoc)) {
            return false;
        }
        return true;
    }

    private boolean hitRange(FixedCalculator fixedCalculator, RefPos start, RefPos end, FloatPoint logicPoint) {
        // Uses the analysis-only rects, already clipped to the render's current page; a null or
        // empty list means no hit.
        ArrayList<CommonRect> rects = getSurroundedRects_correctIfBeyondPage(start, end, true);
        if (rects == null || rects.isEmpty()) {
            return false;
        }

        for (CommonRect rect : rects) {
            if (rect.contains(logicPoint.x, logicPoint.y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rects of the range on the current page, clipped when the range spans several pages.
     * 
     * @param start
     * @param end
     * @param returnedIsJustForRead
     *            : true : rects for analysis only, false : to be used in rendering UI
     *            controller
     * @return
     */
    public ArrayList<CommonRect> getSurroundedRects_correctIfBeyondPage(RefPos start, RefPos end, boolean returnedIsJustForRead) {
        synchronized (FixedTypePageView4Animation.RENDER_LOCK) {
            // A range that ends on an earlier page than it starts gives null.
            if (start.pageNum > end.pageNum) {
                return null;
            }

            // Cases, for a range from page 3 to page 5: on page 3 the rects run from start to the
            // tail of the page, on page 4 they cover the whole page's text, on page 5 they run
            // from the head of the page to end; a range that misses the current page gives null.
            int curPageNo = mFixedflowRender.getCurPageNo();

            if (curPageNo == start.pageNum && start.pageNum == end.pageNum) {
                // Single-page case. getSurroundedRects builds its calculator from mCurPageNo
                // rather than the render's page, so the two agree only once initialize or
                // onLayoutChanged has synced them.
                return getSurroundedRects(start, end, returnedIsJustForRead);
            }

            CEBXPageWrapper pageObj = getDoc().GetPage(curPageNo);

            if (start.pageNum == curPageNo) {
                return getRectsOnPageLatterPart(start, curPageNo, pageObj);
            }

            if (end.pageNum == curPageNo) {
                return getRectsOnPageFormerPart(end, curPageNo, pageObj);
            }

            if (start.pageNum < curPageNo && curPageNo < end.pageNum) {
                return getTextRectsOfWholePage(pageObj);
            }
        }
        return null;
    }

    /**
     * 
     * @param start
     * @param end
     * @param returnedIsJustForRead
     *            : true : rects for analysis only, false : to be used in rendering UI
     *            controller
     * @return
     */
    public ArrayList<CommonRect> getSurroundedRects(RefPos start, RefPos end, boolean returnedIsJustForRead) {
        synchronized (FixedTypePageView4Animation.RENDER_LOCK) {
            // FixedCalculator fills this list; a null result from getSurroundedInfo means failure
            // and yields null, while success may still return an empty list.
            ArrayList<CommonRect> rects = new ArrayList<CommonRect>();
            FixedCalculator fixedCalc = new FixedCalculator(getDoc().GetPage(mCurPageNo));
            if (fixedCalc.getSurroundedInfo(start, end, rects, returnedIsJustForRead) == null) {
                return null;
            }
            return rects;
        }
    }

    @Override
    public ArrayList<CommonRect> getRects(Highlight h, boolean returnedIsJustForRead) {
        // Goes through the clipping path, so drawers only receive the part of the range that lies
        // on the current page.
        return getSurroundedRects_correctIfBeyondPage(h.getStartRefPos(), h.getEndRefPos(), returnedIsJustForRead);
    }

    @Override
    public ArrayList<CommonRect> getRects(CommonBaseForUnderLineAndDeleteLine uod, boolean returnedIsJustForRead) {
        // Same clipping path as the Highlight overload, for underlines and deletelines.
        return getSurroundedRects_correctIfBeyondPage(uod.getStartRefPos(), uod.getEndRefPos(), returnedIsJustForRead);
    }

    @Override
    protected void drawReadingDatas(Canvas canvas, PageView view) {
        // Nothing is drawn until a document exists and initialize has set a page.
        if (getDoc() == null || mCurPageNo <= 0) {
            return;
        }

        // A mismatch is only logged; drawing goes on with mCurPageNo.
        if (mCurPageNo != mFixedflowRender.getCurPageNo()) {
            ReaderLog.e(tag, "Bug Trace error page" + String.valueOf(mCurPageNo) + "," +
                    String.valueOf(mFixedflowRender.getCurPageNo()));
        }

        // draw highlights
        ArrayList<Highlight> highlights = DataAccessor.getInstance().getHighlights(mCurPageNo, true);
        mHighlightUI.setHighlights(highlights);
        // Each drawer calls back into this manager through getRects for its rects; the order
        // highlights, underlines, deletelines, notes decides what paints on top.
        mHighlightUI.setReadingDataRectsGetter(this);
        mHighlightUI.draw(canvas, view);

        // draw underlines
        ArrayList<UnderLine> underlines = DataAccessor.getInstance().getUnderlines(mCurPageNo, true);
        mUnderlineUI.setUnderlines(underlines);
        mUnderlineUI.setReadingDataRectsGetter(this);
        mUnderlineUI.draw(canvas, view);

        // draw deletelines
        ArrayList<DeleteLine> deletelines = DataAccessor.getInstance().getDeletelines(mCurPageNo, true);
        mDeletelineUI.setDeletelines(deletelines);
        mDeletelineUI.setReadingDataRectsGetter(this);
        mDeletelineUI.draw(canvas, view);

        // draw notes
        getNotesUIMgr().draw(canvas, view);

        return;
    }

    /**
     * 
     * @param readingDataObj
     *            : Highlight,UnderLine,DeleteLine
     * @param view
     * @return
     */
    @Override
    public Rect getReadingDataBounds(Object readingDataObj, PageView view) {
        if (mFixedflowRender == null)
            return null;

        RefPos start = null;
        RefPos end = null;

        // Only these three types give a range; any other object returns null.
        if (readingDataObj instanceof DeleteLine) {
            DeleteLine deleteLine = (DeleteLine) readingDataObj;
            start = deleteLine.getStartRefPos();
            end = deleteLine.getEndRefPos();
        } else if (readingDataObj instanceof UnderLine) {
            UnderLine underLine = (UnderLine) readingDataObj;
            start = underLine.getStartRefPos();
            end = underLine.getEndRefPos();
        } else if (readingDataObj instanceof Highlight) {
            Highlight highlight = (Highlight) readingDataObj;
            start = highlight.getStartRefPos();
            end = highlight.getEndRefPos();
        } else {
            return null;
        }

        ArrayList<CommonRect> rects = getSurroundedRects_correctIfBeyondPage(start, end, true);
        // The union of the clipped rects, in logic coordinates, is mapped back to screen
        // coordinates by the view; a null bound gives null.
        CommonRect boundRect = ReadingDataUIMgr.getBoundingRect(rects);
        if (boundRect == null) {
            return null;
        }

        return view.logicToClient(boundRect);
    }

    /**
     * Note: only Highlight, Deleteline and Underline can be the parameter.
     */
    @Override
    public String getReadingDataText(Object readingDataObj) {
        if (mFixedflowRender == null) {
            return null;
        }

        RefPos start = null;
        RefPos end = null;
        // Unsupported types leave start null, so they return null below.
        if (readingDataObj instanceof DeleteLine) {
            DeleteLine deleteLine = (DeleteLine) readingDataObj;
            start = deleteLine.getStartRefPos();
            end = deleteLine.getEndRefPos();
        } else if (readingDataObj instanceof UnderLine) {
            UnderLine underLine = (UnderLine) readingDataObj;
            start = underLine.getStartRefPos();
            end = underLine.getEndRefPos();
        } else if (readingDataObj instanceof Highlight) {
            Highlight highlight = (Highlight) readingDataObj;
            start = highlight.getStartRefPos();
            end = highlight.getEndRefPos();
        }

        if (start == null || end == null) {
            return null;
        }

        // Passing a null rect list asks getSurroundedInfo for the text alone; the calculator is
        // built for the render's current page.
        return createFixedCalculator(mFixedflowRender.getCurPageNo()).getSurroundedInfo(start, end, null, true);
    }

    @Override
    protected boolean isLayoutChanged() {
        // True once the render has turned to a page that onLayoutChanged or initialize has not yet
        // recorded.
        return mFixedflowRender.getCurPageNo() != mCurPageNo;
    }

    @Override
    protected void setDataChanged(int type, Object objectAffected) {
    }

    @Override
    protected void clearHeldData() {
        // The drawers are refilled from DataAccessor on the next draw.
        mHighlightUI.setHighlights(null);
        mUnderlineUI.setUnderlines(null);
        mDeletelineUI.setDeletelines(null);
        return;
    }

    @Override
    public boolean intersects(RefPos start, RefPos end) {
        int curPageNo = mFixedflowRender.getCurPageNo();
        // Inclusive page test: a range from page 3 to page 5 intersects on pages 3, 4 and 5.
        return (start.pageNum <= curPageNo && curPageNo <= end.pageNum);
    }

    @Override
    public boolean isReady() {
        return mFixedflowRender != null;
    }

    @Override
    public void onLayoutChanged() {
        // A no-op on the same page; otherwise it records the new page and clears the drawers and
        // the selection. Unlike initialize, it does not call setPageWrapper on the text selector.
        int curPageNo = mFixedflowRender.getCurPageNo();
        if (curPageNo == mCurPageNo) {
            return;
        }

        mCurPageNo = curPageNo;
        clearHeldData();
        clearSelected();
        return;
    }

    @Override
    public float getScale() {
        // Gives 0 when no render is set.
        return mFixedflowRender == null ? 0 : mFixedflowRender.getCurScale();
    }

    private CEBXDocWrapper getDoc() {
        return mFixedflowRender.getDocWrapper();
    }

    private FixedCalculator createFixedCalculator(int pageIndex) {
        // The calculator is built under the lock but used by the caller after the lock is
        // released.
        synchronized (FixedTypePageView4Animation.RENDER_LOCK) {
            return new FixedCalculator(getDoc().GetPage(pageIndex));
        }
    }

    /**
     * Text rects of the entire page.
     * 
     * @param pageObj
     * @return
     */
    private ArrayList<CommonRect> getTextRectsOfWholePage(CEBXPageWrapper pageObj) {
        FixedCalculator fixedCalc = new FixedCalculator(pageObj);
        ArrayList<CommonRect> rects = new ArrayList<CommonRect>();
        // A null from the calculator means failure and is passed on as null.
        if (fixedCalc.getTextRectsOfAllPage(rects) == null)
            return null;
        return rects;
    }

    /**
     * Rects from the start of the page up to middlePos.
     * 
     * @param middlePos
     * @param curPageNo
     * @param pageObj
     * @return
     */
    private ArrayList<CommonRect> getRectsOnPageFormerPart(RefPos middlePos, int curPageNo, CEBXPageWrapper pageObj) {
        FixedCalculator fixedCalc = new FixedCalculator(pageObj);

        FloatPoint floatPoint = new FloatPoint();
        // Turns middlePos into a point on this page, finds the position of the page's first
        // object, and returns the rects between the two; either lookup failing gives null.
        if (!fixedCalc.getPosByGRefInfo(middlePos, floatPoint))
            return null;

        FloatPoint pageStartPoint = new FloatPoint();
        if (!FixedCalculator.getStartObjPosOnPage(getDoc(), curPageNo, pageStartPoint))
            return null;

        return fixedCalc.getSurroundedRects(pageStartPoint, floatPoint);
    }

    /**
     * Rects from middlePos to the end of the page.
     * 
     * @param middlePos
     * @param curPageNo
     * @param pageObj
     * @return
     */
    private ArrayList<CommonRect> getRectsOnPageLatterPart(RefPos middlePos, int curPageNo, CEBXPageWrapper pageObj) {
        FixedCalculator fixedCalc = new FixedCalculator(pageObj);

        FloatPoint floatPoint = new FloatPoint();
        // Turns middlePos into a point on this page, finds the position of the page's last object,
        // and returns the rects from that point to it; either lookup failing gives null.
        if (!fixedCalc.getPosByGRefInfo(middlePos, floatPoint))
            return null;

        FloatPoint pageEndPoint = new FloatPoint();
        if (!FixedCalculator.getTailObjPosOnPage(getDoc(), curPageNo, pageEndPoint))
            return null;

        return fixedCalc.getSurroundedRects(floatPoint, pageEndPoint);
    }
}
