/*
 * Manages how highlights, underlines, delete lines and notes are drawn and touched on a
 * fixed-layout page shown by a FixedflowRender. initialize binds the manager to the renderer's
 * current page and sets up the text selector and selection UI. Changing the page clears the
 * selection and the mark lists the drawers hold. Drawing and hit tests read the page's marks from
 * DataAccessor and turn their RefPos ranges into rectangles through FixedCalculator. A mark
 * spanning several pages is cut down to the part on the current page. Selected text becomes a new
 * mark, and most geometry work runs under the static RENDER_LOCK of FixedTypePageView4Animation.
 */
package com.galvovex.apabikit.view.pdf.readingdata;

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
import com.galvovex.apabikit.readingdata.FixedCalculator;
import com.galvovex.apabikit.readingdata.ReadingDataUIMgr;
import com.galvovex.apabikit.readingdata.ui.DeletelineUI;
import com.galvovex.apabikit.readingdata.ui.HighlightUI;
import com.galvovex.apabikit.readingdata.ui.SelectionUI;
import com.galvovex.apabikit.readingdata.ui.UnderlineUI;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.FixedTypePageView4Animation;
import com.galvovex.apabikit.view.Magnifiable;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.cebx.FixedflowRender;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CEBXPageWrapper;
import com.galvovex.cebxkit.CEBXStructureDocWrapper;
import com.galvovex.cebxkit.CxGRefElemPos;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

// 固化版式阅读状态数据UI管理部件
public class PDFReadingDataUIMgr extends ReadingDataUIMgr
{
    private static final String tag = "ReadingDataUIMgr4Fixedflow";

    // 文本选择器
    private PDFTextSelector mTextSelector = null;

    // 笔记辅助管理器
    private PDFNotesUIMgr mNotesUIMgr = null;

    // 当前页码
    private int mCurPageNo = -1;

    // 固化版式的渲染器
    private FixedflowRender mFixedflowRender = null;

    // 高亮绘制UI相关类
    private HighlightUI mHighlightUI = new HighlightUI();
    /**
     * Underline and delete-line drawers are reused on every draw; clearHeldData resets the lists
     * they hold when the page changes.
     */
    private UnderlineUI mUnderlineUI = new UnderlineUI();
    private DeletelineUI mDeletelineUI = new DeletelineUI();

    /**
     * A null renderer leaves mFixedflowRender null, so isReady reports false and getScale returns
     * 0 until initialize supplies one.
     */
    public PDFReadingDataUIMgr(Context context, FixedflowRender fixedflowRender)
    {
        super(context);

        if (fixedflowRender == null)
        {
            return;
        }

        mFixedflowRender = fixedflowRender;
    }

    /**
     * Same as the two-argument form, with no magnifier handed to the selection UI.
     */
    public boolean initialize(FixedflowRender fixedflowRender)
    {
        return initialize(fixedflowRender, null);
    }

    /**
     * Returns false for a null renderer, leaving state untouched, or for a current page number
     * below 1; in the second case the renderer has already been stored. Runs under the render lock
     * so the page number and page wrapper are read consistently.
     */
    public boolean initialize(FixedflowRender fixedflowRender, Magnifiable magnifiable)
    {
        synchronized (FixedTypePageView4Animation.RENDER_LOCK)
        {
            if (null == fixedflowRender)
            {
                return false;
            }

            mFixedflowRender = fixedflowRender;

            int curPageNo = fixedflowRender.getCurPageNo();
            if (curPageNo < 1)
            {
                return false;
            }

            // Only a real page change discards the selection and the held mark lists; calling
            // again on the same page keeps the user's current selection.
            if (mCurPageNo != curPageNo)
            {
                clearSelected();
                clearHeldData();
            }

            mCurPageNo = curPageNo;

            CEBXDocWrapper docWrapper = fixedflowRender.getDocWrapper();

            CEBXPageWrapper curPage = docWrapper.GetPage(curPageNo);

            if (null == mSelectionUI)
            {
                mSelectionUI = new SelectionUI();
            }

            // 首次使用时创建文本选择器
            if (null == mTextSelector)
            {
                // The selector is built once and then reused across pages.
                mTextSelector = new PDFTextSelector(curPage);
            }

            // 设置页面包装对象
            mTextSelector.setPageWrapper(curPage);

            // 放大镜
            mSelectionUI.initialize(mTextSelector, magnifiable);

            return true;
        }
    }

    /**
     * Converts the client touch point to logical page coordinates, then tests each highlight of
     * mCurPageNo against its rectangles on the current page; the first match in list order is
     * returned. Returns null when there is no list, the conversion fails, or nothing is hit.
     */
    public Highlight hitHighlight(int x, int y, PageView coordConverter)
    {
        ArrayList<Highlight> highlights = DataAccessor.getInstance()
                .getHighlights(mCurPageNo, true);
        if (highlights == null)
        {
            return null;
        }
        FloatPoint hitPos = coordConverter.clientToLogic(new Point(x, y));
        if (hitPos == null)
        {
            ReaderLog.e(tag, "should not be null");
            return null;
        }

        FixedCalculator calculator = new FixedCalculator(
                getDoc().GetPage(mCurPageNo));
        for (Highlight e : highlights)
        {
            if (hitRange(calculator, e.getStartRefPos(), e.getEndRefPos(),
                    hitPos))
            {
                return e;
            }
        }
        return null;
    }

    /**
     * Same hit test as hitHighlight, applied to the underlines of mCurPageNo.
     */
    public UnderLine hitUnderline(int x, int y, PageView coordConverter)
    {
        ArrayList<UnderLine> underlines = DataAccessor.getInstance()
                .getUnderlines(mCurPageNo, true);
        if (underlines == null)
        {
            return null;
        }
        FloatPoint hitPos = coordConverter.clientToLogic(new Point(x, y));
        if (hitPos == null)
        {
            ReaderLog.e(tag, "should not be null");
            return null;
        }

        FixedCalculator calculator = new FixedCalculator(
                getDoc().GetPage(mCurPageNo));
        for (UnderLine e : underlines)
        {
            if (hitRange(calculator, e.getStartRefPos(), e.getEndRefPos(),
                    hitPos))
            {
                return e;
            }
        }
        return null;
    }

    /**
     * Same hit test as hitHighlight, applied to the delete lines of mCurPageNo.
     */
    public DeleteLine hitDeleteline(int x, int y, PageView coordConverter)
    {
        ArrayList<DeleteLine> deletelines = DataAccessor.getInstance()
                .getDeletelines(mCurPageNo, true);
        if (deletelines == null)
        {
            return null;
        }
        FloatPoint hitPos = coordConverter.clientToLogic(new Point(x, y));
        if (hitPos == null)
        {
            ReaderLog.e(tag, "should not be null");
            return null;
        }

        FixedCalculator calculator = new FixedCalculator(
                getDoc().GetPage(mCurPageNo));
        for (DeleteLine e : deletelines)
        {
            if (hitRange(calculator, e.getStartRefPos(), e.getEndRefPos(),
                    hitPos))
            {
                return e;
            }
        }
        return null;
    }

    /**
     * Checks delete lines first, then underlines, then highlights. Where marks overlap, the delete
     * line wins over the underline, which wins over the highlight.
     */
    @Override
    protected Object hitReadingDataObject(int x, int y,
            PageView coordConverter)
    {
        synchronized (FixedTypePageView4Animation.RENDER_LOCK)
        {
            Object obj = null;
            obj = hitDeleteline(x, y, coordConverter);
            if (obj != null)
            {
                return obj;
            }
            obj = hitUnderline(x, y, coordConverter);
            if (obj != null)
            {
                return obj;
            }
            obj = hitHighlight(x, y, coordConverter);
            if (obj != null)
            {
                return obj;
            }
            return null;
        }
    }

    /**
     * Null until initialize has run once.
     */
    @Override
    public PDFTextSelector getTextSelector()
    {
        return mTextSelector;
    }

    /**
     * Created lazily on first request with the renderer current at that moment, and given the note
     * icon; later calls return that same instance.
     */
    @Override
    public PDFNotesUIMgr getNotesUIMgr()
    {
        if (null != mNotesUIMgr)
        {
            return mNotesUIMgr;
        }

        mNotesUIMgr = new PDFNotesUIMgr(mFixedflowRender);
        mNotesUIMgr.setNoteIcon(mContext.getResources(),
                R.drawable.reader_reading_mode_note_icon);

        return mNotesUIMgr;
    }

    /**
     * Uses the passed document's structure document if there is one, otherwise the renderer's
     * document; returns null only when both are missing.
     */
    @Override
    public Highlight turnSelectedToHighlight(CEBXDocWrapper docWrapper)
    {
        if (docWrapper == null && getDoc() == null )
        {
            return null;
        }
        return turnSelectedToHighlight(docWrapper != null ?docWrapper.GetStructureDoc():getDoc().GetStructureDoc());
    }

    /**
     * Same document choice as turnSelectedToHighlight, producing a delete line.
     */
    @Override
    public DeleteLine turnSelectedToDeleteline(CEBXDocWrapper docWrapper)
    {
        if (docWrapper == null && getDoc() == null )
        {
            return null;
        }
        
        return turnSelectedToDeleteline(docWrapper != null ?docWrapper.GetStructureDoc():getDoc().GetStructureDoc());
    }

    /**
     * Same document choice as turnSelectedToHighlight, producing an underline.
     */
    @Override
    public UnderLine turnSelectedToUnderline(CEBXDocWrapper docWrapper)
    {
        if (docWrapper == null && getDoc() == null )
        {
            return null;
        }

        return turnSelectedToUnderline(docWrapper != null ?docWrapper.GetStructureDoc():getDoc().GetStructureDoc());
    }

    /**
     * The note's position comes from the current text selection, through the notes manager, which
     * is created on first use.
     */
    @Override
    public boolean fillNotePos(CEBXDocWrapper doc, Note note)
    {
        return getNotesUIMgr().fillNotePos(getTextSelector(), note, null);
    }

    /**
     * Creates a fresh highlight and fills its start and end RefPos in place. On failure it returns
     * null and keeps the selection. On success it clears the selection, so the selection UI
     * vanishes once the mark exists.
     */
    public Highlight turnSelectedToHighlight(
            CEBXStructureDocWrapper structureDoc)
    {
        Highlight hl = ReadingDataObjectCreator.getInstance().createHighlight(
                true);
        if (!getPosOfSelected(structureDoc, hl.getStartRefPos(),
                hl.getEndRefPos()))
        {
            return null;
        }
        clearSelected();
        return hl;
    }

    /**
     * Same flow as the highlight version: fill positions in place, clear the selection only on
     * success.
     */
    public UnderLine turnSelectedToUnderline(
            CEBXStructureDocWrapper structureDoc)
    {
        UnderLine underLine = ReadingDataObjectCreator.getInstance()
                .createUnderline(true);
        if (!getPosOfSelected(structureDoc, underLine.getStartRefPos(),
                underLine.getEndRefPos()))
        {
            return null;
        }
        clearSelected();
        return underLine;
    }

    /**
     * Same flow as the highlight version, producing a delete line.
     */
    public DeleteLine turnSelectedToDeleteline(
            CEBXStructureDocWrapper structureDoc)
    {
        DeleteLine deleteLine = ReadingDataObjectCreator.getInstance()
                .createDeleteline(true);
        if (!getPosOfSelected(structureDoc, deleteLine.getStartRefPos(),
                deleteLine.getEndRefPos()))
        {
            return null;
        }
        clearSelected();
        return deleteLine;
    }

    /**
     * Requires initialize to have created mTextSelector. Reads the selection's start and end on
     * mCurPageNo, each as a RefPos plus a graphic element position. Returns false when nothing is
     * selected or either end can't be read.
     */
    private boolean getPosOfSelected(CEBXStructureDocWrapper structureDoc,
            RefPos start, RefPos end)
    {
        if (!mTextSelector.haveSelected())
            return false;
        RefPos startRefPos = new RefPos();
        CxGRefElemPos startGRefElemPos = new CxGRefElemPos();
        if (!mTextSelector.getStartRefPos(mCurPageNo, startRefPos,
                startGRefElemPos))
        {
            return false;
        }
        RefPos endRefPos = new RefPos();
        CxGRefElemPos endGRefElemPos = new CxGRefElemPos();
        if (!mTextSelector.getEndRefPos(mCurPageNo, endRefPos, endGRefElemPos))
        {
            return false;
        }
        // With no structure document only the fixed-layout part is recorded: object id, current
        // page and element index.
        if (structureDoc == null)
        {
            start.setRefPosFixedPart(startRefPos.objectId, mCurPageNo,
                    startRefPos.objectElemIndex);
            end.setRefPosFixedPart(endRefPos.objectId, mCurPageNo,
                    endRefPos.objectElemIndex);
            return true;
        }

        // These two calls can fail and leave a position unfilled. Either failure fails the whole
        // conversion.
        if (!setStartRefPos(structureDoc, start, startRefPos, startGRefElemPos))
        {
            return false;
        }
        return setEndRefPos(structureDoc, end, endRefPos, endGRefElemPos);
    }

    /**
     * First tries an exact mapping from the fixed position to the structure document. If that
     * fails, it anchors the end at the renderer's right-bottom point and converts that point
     * through fillReflowPos. It returns false only when both routes fail.
     */
    private boolean setEndRefPos(CEBXStructureDocWrapper structureDoc,
            RefPos end, RefPos endRefPos, CxGRefElemPos endGRefElemPos)
    {
        if (end.setRefPos(endRefPos.objectId, mCurPageNo, endRefPos.objectElemIndex,
                endGRefElemPos, structureDoc))
        {
            return true;
        }

        FloatPoint dest = new FloatPoint();
        if (!mFixedflowRender.getRightBottomPoint(dest))
        {
            return false;
        }
        if (!end.fillReflowPos(dest.x, dest.y, structureDoc))
        {
            return false;
        }
        return true;
    }

    /**
     * Mirror of setEndRefPos for the start, falling back to the renderer's left-top point instead.
     */
    private boolean setStartRefPos(CEBXStructureDocWrapper structureDoc,
            RefPos start, RefPos startRefPos, CxGRefElemPos startGRefElemPos)
    {
        if (start.setRefPos(startRefPos.objectId, mCurPageNo,
                startRefPos.objectElemIndex, startGRefElemPos, structureDoc))
        {
            return true;
        }

        FloatPoint dest = new FloatPoint();
        if (!mFixedflowRender.getLeftTopPoint(dest))
        {
            return false;
        }
        if (!start.fillReflowPos(dest.x, dest.y, structureDoc))
        {
            return false;
        }
        return true;
    }

    /**
     * A hit means the logical point lies inside any rectangle the range covers on the current
     * page; a null or empty rectangle list is never a hit.
     */
    private boolean hitRange(FixedCalculator calculator, RefPos start,
            RefPos end, FloatPoint hitPos)
    {
        ArrayList<CommonRect> rects = getSurroundedRects_correctIfBeyondPage(
                start, end, true);
        if (rects == null || rects.isEmpty())
        {
            return false;
        }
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
     * Clips a possibly multi-page range to the renderer's current page. Example: a mark from page
     * 3 to 5 gives rectangles from the start to the page tail on page 3, the whole page's text
     * rectangles on page 4, and from the page head to the end on page 5. On page 6 it gives null.
     * A range whose start page is after its end page also yields null.
     */
    public ArrayList<CommonRect> getSurroundedRects_correctIfBeyondPage(
            RefPos startRefPos, RefPos endRefPos, boolean returnedIsJustForRead)
    {
        synchronized (FixedTypePageView4Animation.RENDER_LOCK)
        {
            RefPos start = startRefPos, end = endRefPos;
            if (start.pageNum > end.pageNum)
            {
                return null;
            }

            int curPageNo = mFixedflowRender.getCurPageNo();

            // if startRefPos and endRefPos are both on the current page
            if (curPageNo == start.pageNum && start.pageNum == end.pageNum)
            {
                // Both ends on this page, so the exact rectangles between them are used.
                return getSurroundedRects(start, end, returnedIsJustForRead);
            }

            // Only needed for the partial and whole-page cases below, so it is fetched after the
            // single-page shortcut.
            CEBXPageWrapper curPageObj = getDoc().GetPage(curPageNo);

            // if only startRefPos on current page
            if (start.pageNum == curPageNo)
            {
                return getRectsOnPageLatterPart(start, curPageNo, curPageObj);
            }

            // if only endRefPos on current page
            if (end.pageNum == curPageNo)
            {
                return getRectsOnPageFormerPart(end, curPageNo, curPageObj);
            }

            // if in the page between startRefPos and endRefPos(excludingstartRefPos and endRefPos)
            if (start.pageNum < curPageNo && curPageNo < end.pageNum)
            {
                return getTextRectsOfWholePage(curPageObj);
            }
            return null;
        }
    }

    /**
     * Builds a calculator for mCurPageNo and has it fill the rectangle list in place; a null
     * result from getSurroundedInfo means the range can't be located, and null is returned.
     */
    public ArrayList<CommonRect> getSurroundedRects(RefPos start, RefPos end,
            boolean returnedIsJustForRead)
    {
        synchronized (FixedTypePageView4Animation.RENDER_LOCK)
        {
            ArrayList<CommonRect> rects = new ArrayList<CommonRect>();
            FixedCalculator calculator = new FixedCalculator(
                    getDoc().GetPage(mCurPageNo));
            if (calculator.getSurroundedInfo(start, end, rects,
                    returnedIsJustForRead) == null)
            {
                return null;
            }
            return rects;
        }
    }

    /**
     * The drawers call this through setReadingDataRectsGetter(this), so highlights get the same
     * multi-page clipping as hit tests.
     */
    @Override
    public ArrayList<CommonRect> getRects(Highlight highlight,
            boolean returnedIsJustForRead)
    {
        return getSurroundedRects_correctIfBeyondPage(
                highlight.getStartRefPos(), highlight.getEndRefPos(),
                returnedIsJustForRead);
    }

    /**
     * Shared entry for underlines and delete lines, through their common base type.
     */
    @Override
    public ArrayList<CommonRect> getRects(
            CommonBaseForUnderLineAndDeleteLine underLineOrDeleteLine,
            boolean returnedIsJustForRead)
    {
        return getSurroundedRects_correctIfBeyondPage(
                underLineOrDeleteLine.getStartRefPos(),
                underLineOrDeleteLine.getEndRefPos(), returnedIsJustForRead);
    }

    /*
     * 绘制当前页可显示的阅读状态数据UI(高亮阅读状态数据、划线阅读状态数据、笔记阅读状态数据)
     */
    @Override
    protected void drawReadingDatas(Canvas canvas, PageView coordConverter)
    {
        // Draws nothing without a document or before initialize has set a page number above 0.
        if ( getDoc() == null || mCurPageNo <= 0 )
        {
            return;
        }

        // A mismatch means neither initialize nor onLayoutChanged has run since the renderer
        // changed page; it is only logged, and drawing goes on.
        if (mCurPageNo != mFixedflowRender.getCurPageNo())
        {
            ReaderLog.e(tag, "Bug Trace error page"
                    + String.valueOf(mCurPageNo) + ","
                    + String.valueOf(mFixedflowRender.getCurPageNo()));
        }

        // 绘制高亮
        ArrayList<Highlight> highlights = DataAccessor.getInstance()
                .getHighlights(mCurPageNo, true);
        mHighlightUI.setHighlights(highlights);
        mHighlightUI.setReadingDataRectsGetter(this);
        mHighlightUI.draw(canvas, coordConverter);

        // 绘制划线
        ArrayList<UnderLine> underlines = DataAccessor.getInstance()
                .getUnderlines(mCurPageNo, true);
        mUnderlineUI.setUnderlines(underlines);
        mUnderlineUI.setReadingDataRectsGetter(this);
        mUnderlineUI.draw(canvas, coordConverter);

        // 绘制删除线
        ArrayList<DeleteLine> deletelines = DataAccessor.getInstance()
                .getDeletelines(mCurPageNo, true);
        mDeletelineUI.setDeletelines(deletelines);
        mDeletelineUI.setReadingDataRectsGetter(this);
        mDeletelineUI.draw(canvas, coordConverter);

        // 绘制笔记
        getNotesUIMgr().draw(canvas, coordConverter);
    }

    /*
     * @see com.galvovex.apabikit.readingdata.ReadingDataUIMgr#getReadingDataBounds(java.lang.Object, com.galvovex.apabikit.view.PageView)
     */
    @Override
    public Rect getReadingDataBounds(Object readingDataObj,
            PageView coordConverter)
    {
        if (mFixedflowRender == null)
        {
            return null;
        }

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
        {
            return null;
        }

        ArrayList<CommonRect> rects = getSurroundedRects_correctIfBeyondPage(
                startRefPos, endRefPos, true);
        CommonRect rect = getBoundingRect(rects);
        if (rect == null)
        {
            return null;
        }

        return coordConverter.logicToClient(rect);
    }

    /*
     * @see com.galvovex.apabikit.readingdata.ReadingDataUIMgr#getReadingDataText(java.lang.Object)
     */
    @Override
    public String getReadingDataText(Object readingDataObj)
    {
        if (mFixedflowRender == null)
        {
            return null;
        }

        RefPos startRefPos = null;
        RefPos endRefPos = null;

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

        if (startRefPos == null || endRefPos == null)
        {
            return null;
        }

        return createFixedCalculator(mFixedflowRender.getCurPageNo())
                .getSurroundedInfo(startRefPos, endRefPos, null, true);
    }

    /**
     * True once the renderer has moved to a page this manager has not yet synced to.
     */
    @Override
    protected boolean isLayoutChanged()
    {
        return mFixedflowRender.getCurPageNo() != mCurPageNo;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.galvovex.apabikit.readingdata.ReadingDataUIMgr#intersects(com.galvovex.apabikit.def.RefPos, com.galvovex.apabikit.def.RefPos)
     */
    @Override
    public boolean intersects(RefPos start, RefPos end)
    {
        int curPageNo = mFixedflowRender.getCurPageNo();
        return start.pageNum <= curPageNo && curPageNo <= end.pageNum;
    }

    /**
     * Nothing to track here, since each draw and hit test reads the mark lists anew from
     * DataAccessor.
     */
    @Override
    protected void setDataChanged(int type, Object objectAffected)
    {
    }

    /**
     * Drops the lists held by the drawers, so marks of the old page are never drawn on the new one
     * before the next draw sets them again.
     */
    @Override
    protected void clearHeldData()
    {
        mHighlightUI.setHighlights(null);
        mUnderlineUI.setUnderlines(null);
        mDeletelineUI.setDeletelines(null);
    }

    /**
     * Needs only a renderer; initialize may still not have run, leaving the selector null.
     */
    @Override
    public boolean isReady()
    {
        return mFixedflowRender != null;
    }

    /**
     * Syncs to the renderer's page. When the page is unchanged it returns early, so the selection
     * survives.
     */
    @Override
    public void onLayoutChanged()
    {
        int curPageNo = mFixedflowRender.getCurPageNo();
        if (curPageNo == mCurPageNo)
        {
            return;
        }

        mCurPageNo = curPageNo;

        clearHeldData();
        clearSelected();
    }

    @Override
    public float getScale()
    {
        return mFixedflowRender == null ? 0 : mFixedflowRender.getCurScale();
    }

    /**
     * Requires a renderer; every geometry helper that calls this depends on it.
     */
    private CEBXDocWrapper getDoc()
    {
    	return mFixedflowRender.getDocWrapper();
    }

    /**
     * Builds the calculator under the render lock so the page wrapper is fetched consistently.
     */
    private FixedCalculator createFixedCalculator(int pageNo)
    {
        synchronized (FixedTypePageView4Animation.RENDER_LOCK)
        {
            return new FixedCalculator(getDoc().GetPage(pageNo));
        }
    }

    /**
     * Used for pages strictly between a mark's start and end pages, where the whole page's text
     * counts as marked.
     */
    private ArrayList<CommonRect> getTextRectsOfWholePage(
            CEBXPageWrapper curPageObj)
    {
        FixedCalculator calculator = new FixedCalculator(curPageObj);
        ArrayList<CommonRect> rects = new ArrayList<CommonRect>();
        if (calculator.getTextRectsOfAllPage(rects) == null)
        {
            return null;
        }
        return rects;
    }

    /**
     * Covers a mark that ends on this page but started earlier. It spans from the page's first
     * object position to the end point. Either point failing gives null.
     */
    private ArrayList<CommonRect> getRectsOnPageFormerPart(
            RefPos middlePos, int curPageNo, CEBXPageWrapper curPageObj)
    {
        FixedCalculator calculator = new FixedCalculator(curPageObj);
        FloatPoint midPoint = new FloatPoint();
        if (!calculator.getPosByGRefInfo(middlePos, midPoint))
        {
            return null;
        }
        FloatPoint leftTop = new FloatPoint();
        if (!FixedCalculator.getStartObjPosOnPage(getDoc(), curPageNo, leftTop))
        {
            return null;
        }
        return calculator.getSurroundedRects(leftTop, midPoint);
    }

    /**
     * Covers a mark that starts on this page and ends later. It spans from the start point to the
     * page's last object position.
     */
    private ArrayList<CommonRect> getRectsOnPageLatterPart(
            RefPos middlePos, int curPageNo, CEBXPageWrapper curPageObj)
    {
        FixedCalculator calculator = new FixedCalculator(curPageObj);
        FloatPoint midPoint = new FloatPoint();
        if (!calculator.getPosByGRefInfo(middlePos, midPoint))
        {
            return null;
        }
        FloatPoint tailPoint = new FloatPoint();
        if (!FixedCalculator.getTailObjPosOnPage(getDoc(), curPageNo,
                tailPoint))
        {
            return null;
        }
        return calculator.getSurroundedRects(midPoint, tailPoint);
    }

    /**
     * This indexed overload always returns null here.
     */
    @Override
    public String getReadingDataText(Object readingDataObj, int index,
            CEBXPageWrapper docWrapper) {
        return null;
    }
}
