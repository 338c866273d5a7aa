/*
 * Draws, hit-tests and converts reading data (highlights, underlines, deletelines and notes) for a
 * fixed-layout page render, bound to one page number at a time. initialize binds the manager to
 * the render's current page, creates the text selector and selection UI, and drops held data and
 * the selection whenever the page differs from the last one bound. Hit tests, drawing, bounds and
 * text queries all get their rectangles from getSurroundedRects_correctIfBeyondPage, which cuts a
 * start/end RefPos range down to the part lying on the render's current page. The selected text
 * becomes a Highlight, UnderLine or DeleteLine through getPosOfSelected, which needs initialize to
 * have run first. Most document access is wrapped in FixedTypePageView4Animation.RENDER_LOCK.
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

public class ReadingDataUIMgr4Fixedflow extends ReadingDataUIMgr
{
    private static final String tag = "ReadingDataUIMgr4Fixedflow";
    /**
     * Created once by initialize and then only repointed at each new page; getPosOfSelected reads
     * it without a null check, so initialize must run before any selection is converted.
     */
    private TextSelectorForFixedflow mTextSelector = null;
    /**
     * Built lazily by getNotesUIMgr on first use and reused afterwards.
     */
    private NotesUIMgr4Fixedflow mNotesUIMgr = null;
    /**
     * Page the held data and selection belong to; -1 means not yet bound, since initialize only
     * accepts render pages of 1 or more and drawReadingDatas skips values of 0 or less.
     */
    private int mCurPageNo = -1;
    private FixedflowRender mFixedflowRender = null;
    /**
     * These three UI objects are reused on every draw; clearHeldData empties their lists when the
     * page changes.
     */
    private HighlightUI mHighlightUI = new HighlightUI();
    private UnderlineUI mUnderlineUI = new UnderlineUI();
    private DeletelineUI mDeletelineUI = new DeletelineUI();
    
    public ReadingDataUIMgr4Fixedflow(Context context, FixedflowRender fixedflowRender)
    {
        super(context);
        // A null render leaves mFixedflowRender null, so isReady reports false until initialize
        // supplies one.
        if (fixedflowRender == null)
            return;
        mFixedflowRender = fixedflowRender;
    }
    
    public boolean initialize( final FixedflowRender fixedflowRender )
    {
        return initialize(fixedflowRender, null);
    }
    
    public boolean initialize( final FixedflowRender fixedflowRender, final Magnifiable magnifiable )
    {
        // The whole binding runs under the render lock so the page number and page wrapper read
        // here stay consistent with what the render is drawing.
        synchronized (FixedTypePageView4Animation.RENDER_LOCK) {
            if (fixedflowRender == null)
                return false;
            
            mFixedflowRender = fixedflowRender;
            
            // Pages below 1 are rejected, but the render reference set just above is kept even
            // then.
            final int curPageNo = fixedflowRender.getCurPageNo();
            if (curPageNo < 1)
                return false;
            
            // The comparison uses the old mCurPageNo before it is overwritten: moving from page 3
            // to 4 clears the selection and held lists, while calling again on page 4 keeps the
            // current selection.
            if (mCurPageNo != curPageNo)
            {
                clearSelected();
                clearHeldData();
            }
            mCurPageNo = curPageNo;
            final CEBXDocWrapper docWrapper = fixedflowRender.getDocWrapper();
            final CEBXPageWrapper curPage = docWrapper.GetPage(curPageNo);
            
            if (mSelectionUI == null)
                mSelectionUI = new SelectionUI();
            
            if (mTextSelector == null)
                mTextSelector = new TextSelectorForFixedflow(curPage);
                
            // Runs on every call, not only at creation, so the selector always reads text from the
            // page just bound.
            mTextSelector.setPageWrapper(curPage);
            mSelectionUI.initialize(mTextSelector, magnifiable);
        }
        return true;
    }
    
    public Highlight hitHighlight(int x, int y, PageView coordConverter)
    {
        // Fetches the highlights stored for the bound page; a null list means there is nothing to
        // hit.
        final ArrayList<Highlight> highlights = DataAccessor.getInstance().getHighlights(mCurPageNo, true);
        if (highlights == null)
            return null;
        // Touch coordinates are converted to page logic coordinates because the rectangles tested
        // by hitRange are in logic space.
        FloatPoint hitPos = coordConverter.clientToLogic( new Point(x, y) );
        if ( hitPos == null )
        {
            ReaderLog.e( tag, "should not be null" );
            return null;
        }
        
        final FixedCalculator calculator = new FixedCalculator(getDoc().GetPage(mCurPageNo));
        // Returns the first highlight in list order whose rectangles contain the point, so
        // overlapping highlights resolve to the earlier one.
        for (Highlight e : highlights)
        {
            if ( hitRange(calculator, e.getStartRefPos(), e.getEndRefPos(), hitPos) )
            {
                return e;
            }
        }
        return null;
    }
    
    public UnderLine hitUnderline(int x, int y, PageView coordConverter)
    {
        // Same procedure as hitHighlight, applied to the underlines of the bound page.
        final ArrayList<UnderLine> underlines = DataAccessor.getInstance().getUnderlines(mCurPageNo, true);
        if (underlines == null)
            return null;
        FloatPoint hitPos = coordConverter.clientToLogic( new Point(x, y) );
        if ( hitPos == null )
        {
            ReaderLog.e( tag, "should not be null" );
            return null;
        }
        
        final FixedCalculator calculator = new FixedCalculator(getDoc().GetPage(mCurPageNo));
        for (UnderLine e : underlines)
        {
            if ( hitRange(calculator, e.getStartRefPos(), e.getEndRefPos(), hitPos) )
            {
                return e;
            }
        }
        return null;
    }
    
    public DeleteLine hitDeleteline(int x, int y, PageView coordConverter)
    {
        // Same procedure as hitHighlight, applied to the deletelines of the bound page.
        final ArrayList<DeleteLine> deletelines = DataAccessor.getInstance().getDeletelines(mCurPageNo, true);
        if (deletelines == null)
            return null;
        FloatPoint hitPos = coordConverter.clientToLogic( new Point(x, y) );
        if ( hitPos == null )
        {
            ReaderLog.e( tag, "should not be null" );
            return null;
        }
        
        final FixedCalculator calculator = new FixedCalculator(getDoc().GetPage(mCurPageNo));
        for (DeleteLine e : deletelines)
        {
            if ( hitRange(calculator, e.getStartRefPos(), e.getEndRefPos(), hitPos) )
            {
                return e;
            }
        }
        return null;
    }
    
    @Override
    public Object hitReadingDataObject(int x, int y, PageView coordConverter)
    {
        // Tests deletelines first, then underlines, then highlights, which is the reverse of the
        // paint order in drawReadingDatas, so the object drawn on top wins the touch.
        synchronized (FixedTypePageView4Animation.RENDER_LOCK) {
            Object obj = hitDeleteline(x, y, coordConverter);
            if ( obj != null )                  // deleteline最上
                return obj;
            
            obj = hitUnderline(x, y, coordConverter);
            if ( obj != null )                  // underline 其次
                return obj;
            
            obj = hitHighlight(x, y, coordConverter);
            if ( obj != null )                  // highlight 再次
                return obj;
            
            return null;
        }        
    }
    
    @Override
    public TextSelectorForFixedflow getTextSelector()
    {
        return mTextSelector;
    }
    
    @Override
    public NotesUIMgr4Fixedflow getNotesUIMgr()
    {
        // Lazy creation: the first call builds the manager from the current render and sets the
        // note icon from resources.
        if ( mNotesUIMgr != null )
            return mNotesUIMgr;
        
        mNotesUIMgr = new NotesUIMgr4Fixedflow( mFixedflowRender );
        mNotesUIMgr.setNoteIcon(mContext.getResources(), R.drawable.reader_reading_mode_note_icon);
        return mNotesUIMgr;
    }

    @Override
    public Highlight turnSelectedToHighlight(CEBXDocWrapper docWrapper)
    {
        // Returns null only when neither the given wrapper nor the render has a document;
        // otherwise the structure document comes from the given wrapper, or from the render's
        // document when none is given.
        if (docWrapper == null && getDoc() == null)
            return null;
        return turnSelectedToHighlight(
                docWrapper != null ? docWrapper.GetStructureDoc() : 
                    getDoc().GetStructureDoc() );       
    }
    
    @Override
    public DeleteLine turnSelectedToDeleteline(CEBXDocWrapper docWrapper)
    {
        if (docWrapper == null && getDoc() == null)
            return null;
        return turnSelectedToDeleteline(
                docWrapper != null ? docWrapper.GetStructureDoc() : 
                    getDoc().GetStructureDoc() );       
    }

    @Override
    public UnderLine turnSelectedToUnderline(CEBXDocWrapper docWrapper)
    {
        if (docWrapper == null && getDoc() == null)
            return null;
        return turnSelectedToUnderline(
                docWrapper != null ? docWrapper.GetStructureDoc() : 
                    getDoc().GetStructureDoc() );
    }

    @Override
    public boolean fillNotePos(CEBXDocWrapper doc, Note note)
    {
        // Resolves the note position from the current text selection through the notes manager.
        return getNotesUIMgr().fillNotePos(getTextSelector(), note, null);
    }
    
    public Highlight turnSelectedToHighlight( CEBXStructureDocWrapper structureDoc )
    {
        // The new object's own start and end RefPos instances are filled in place by
        // getPosOfSelected, so no copying is needed afterwards.
        final Highlight hl = ReadingDataObjectCreator.getInstance().createHighlight( true );
        if ( !getPosOfSelected( structureDoc, 
                hl.getStartRefPos(), hl.getEndRefPos() ))
            return null;
        
        // The selection is cleared only after a successful conversion; on failure null is returned
        // and the selection stays as it was.
        clearSelected();
        
        return hl;
    }
    
    public UnderLine turnSelectedToUnderline( CEBXStructureDocWrapper structureDoc )
    {
        // Same flow as turnSelectedToHighlight, producing an UnderLine.
        final UnderLine underLine = ReadingDataObjectCreator.getInstance().createUnderline( true );
        if ( !getPosOfSelected( structureDoc, 
                underLine.getStartRefPos(), underLine.getEndRefPos() ))
            return null;
        
        clearSelected();
        
        return underLine;
    }
    
    public DeleteLine turnSelectedToDeleteline( CEBXStructureDocWrapper structureDoc )
    {
        // Same flow as turnSelectedToHighlight, producing a DeleteLine.
        final DeleteLine deleteLine = ReadingDataObjectCreator.getInstance().createDeleteline( true );
        if ( !getPosOfSelected( structureDoc, 
                deleteLine.getStartRefPos(), deleteLine.getEndRefPos() ))
            return null;
        
        clearSelected();
        
        return deleteLine;
    }
    
    /**
     * 把选中内容的开始和结束位置转换为RefPos数据类型
     * @param structureDoc NULL如果是定位定量格式文档，否则如果是流式格式文档，需要用实文档对象求位置
     * @param start 接收开始位置
     * @param end 接收结束位置
     * @return false如果没有选中内容，或者选中内容的开始或结束位置取不到
     */
    private boolean getPosOfSelected( CEBXStructureDocWrapper structureDoc, RefPos start, RefPos end )
    {
        // With nothing selected, start and end are left untouched.
        if ( !mTextSelector.haveSelected() )
        {
            return false;
        }
        
        // 把选中内容(mTextSelector)的开始和结束位置，转换为称为start和end的RefPos对象
        final RefPos startRefPos = new RefPos();
        final CxGRefElemPos startGRefElemPos = new CxGRefElemPos();
        // Both ends are resolved against mCurPageNo, so a selection is always recorded as lying on
        // the bound page.
        if ( mTextSelector.getStartRefPos( mCurPageNo, startRefPos, startGRefElemPos ) ==  false  )
            return false;
        final RefPos endRefPos = new RefPos();
        final CxGRefElemPos endGRefElemPos = new CxGRefElemPos();
        
        if ( mTextSelector.getEndRefPos( mCurPageNo, endRefPos, endGRefElemPos ) ==  false )
        {
            return false;
        }
        
        // With no structure document only the fixed part (object id, page, element index) is
        // stored; with one, the reflow position is also computed.
        if ( structureDoc == null )
        {
            // 不需要计算，直接进行赋值
            start.setRefPosFixedPart( startRefPos.objectId, mCurPageNo, startRefPos.objectElemIndex);
            end.setRefPosFixedPart( endRefPos.objectId, mCurPageNo, endRefPos.objectElemIndex);
        }
        else
        {
            // 用实文档对象求开始和结束位置，结果不影响返回值
            setStartRefPos(structureDoc, start, startRefPos, startGRefElemPos);
            // The results of setStartRefPos and setEndRefPos are ignored, so this branch returns
            // true even when neither method manages to fill its position.
            setEndRefPos(structureDoc, end, endRefPos, endGRefElemPos);
        }
        return true;
    }
    
    /**
     * 先用GRef位置求实文档位置，失败则用页面右下角的点求流式位置
     * @param structureDoc 实文档对象
     * @param end 接收结果
     * @param endRefPos 选中内容的结束位置
     * @param endGRefElemPos 选中内容结束处的GRef元素位置
     * @return false如果两种方法都失败
     */
    private boolean setEndRefPos(CEBXStructureDocWrapper structureDoc, RefPos end, RefPos endRefPos,
            CxGRefElemPos endGRefElemPos )
    {
        // First tries to derive the position from the GRef element; only if that fails does it
        // fall back to the page's bottom-right point, so an unresolvable end is placed at the end
        // of the page.
        if ( end.setRefPos( endRefPos.objectId, mCurPageNo, endRefPos.objectElemIndex, 
                endGRefElemPos, structureDoc ))
        {
            return true;
        }
        
        FloatPoint dest = new FloatPoint();
        if ( !mFixedflowRender.getRightBottomPoint(dest) )
            return false;
        if ( !end.fillReflowPos( dest.x, dest.y, structureDoc ) )
            return false;

        return true;
    }
    
    /**
     * Mirror of setEndRefPos for the start: it uses the GRef element first, then falls back to the
     * page's top-left point so the start lands at the beginning of the page.
     */
    private boolean setStartRefPos(CEBXStructureDocWrapper structureDoc, RefPos start, RefPos startRefPos, CxGRefElemPos startGRefElemPos)
    {
        if ( start.setRefPos( startRefPos.objectId, mCurPageNo, startRefPos.objectElemIndex, 
                startGRefElemPos, structureDoc ))
        {
            return true;
        }
        
        FloatPoint dest = new FloatPoint();
        if ( !mFixedflowRender.getLeftTopPoint(dest) )
            return false;
        if ( !start.fillReflowPos( dest.x, dest.y, structureDoc ) )
            return false;
        
        return true;
    }
    
    /**
     * The point is tested against each rectangle of the range as clipped to the current page; an
     * empty or null list counts as a miss.
     */
    private boolean hitRange(FixedCalculator calculator, RefPos start, RefPos end, FloatPoint hitPos) 
    {
        final ArrayList<CommonRect> rects = getSurroundedRects_correctIfBeyondPage( start, end, true );
        if ( rects == null || rects.isEmpty() )
            return false;
        for ( CommonRect e : rects )
        {
            if ( e.contains(hitPos.x, hitPos.y) )
            {
                return true;
            }
        }        
        return false;
    }
    
    /**
     * Example for a range from page 3 to page 5: on page 3 it returns rectangles from the start to
     * the page tail, on page 5 from the page start to the end, on page 4 all text rectangles of
     * the page, and on page 6 null.
     */
    public ArrayList<CommonRect> getSurroundedRects_correctIfBeyondPage(final RefPos refPos0, final RefPos refPos1, boolean returnedIsJustForRead)
    {
        synchronized (FixedTypePageView4Animation.RENDER_LOCK) {
            RefPos startRefPos = refPos0;
            RefPos endRefPos = refPos1;
            
            // A range whose start page comes after its end page yields null before any document
            // access.
            if (startRefPos.pageNum > endRefPos.pageNum)
                return null;
            
            // Uses the render's live page rather than mCurPageNo, so results follow the page
            // actually shown.
            final int curPageNo = mFixedflowRender.getCurPageNo();
            // 在当前页
            if (curPageNo == startRefPos.pageNum && startRefPos.pageNum == endRefPos.pageNum)
            {
                return getSurroundedRects(startRefPos, endRefPos, returnedIsJustForRead);
            }
            
            // Page object fetched once and shared by the three partial-page cases below.
            final CEBXPageWrapper curPageObj = getDoc().GetPage(curPageNo);
            // 在当前页，但只有前半部分
            if (startRefPos.pageNum == curPageNo)
            {
                return getRectsOnPageLatterPart(startRefPos, curPageNo, curPageObj);
            }
            
            // 在当前页，但只有后半部分
            if (endRefPos.pageNum == curPageNo)
            {
                return getRectsOnPageFormerPart(endRefPos, curPageNo, curPageObj);
            }
            
            // 中间的一整页
            if (startRefPos.pageNum < curPageNo && curPageNo < endRefPos.pageNum)
            {
                return getTextRectsOfWholePage(curPageObj);
            }
            
            return null;            
        }
    }
    
    public ArrayList<CommonRect> getSurroundedRects(RefPos startRefPos, RefPos endRefPos, boolean returnedIsJustForRead)
    {
        synchronized (FixedTypePageView4Animation.RENDER_LOCK) {
            final ArrayList<CommonRect> rects = new ArrayList<CommonRect>();
            // The calculator fills rects in place; its return value is only used to tell failure,
            // which gives null instead of a partial list.
            final FixedCalculator calculator = new FixedCalculator(getDoc().GetPage(mFixedflowRender.getCurPageNo()));
            if (calculator.getSurroundedInfo(
                    startRefPos, endRefPos, rects, returnedIsJustForRead) == null)
            {
                return null;
            }
            return rects;        
        }
    }
    
    @Override
    public ArrayList<CommonRect> getRects(Highlight highlight, boolean returnedIsJustForRead)
    {
        // The UI classes call this through setReadingDataRectsGetter to get a highlight's
        // rectangles on the current page.
        return getSurroundedRects_correctIfBeyondPage(highlight.getStartRefPos(), highlight.getEndRefPos(), returnedIsJustForRead);
    }
    
    @Override
    public ArrayList<CommonRect> getRects( CommonBaseForUnderLineAndDeleteLine underLineOrDeleteLine,
            boolean returnedIsJustForRead )
    {
        // Underlines and deletelines share this path, since both expose start and end positions
        // through the common base.
        return getSurroundedRects_correctIfBeyondPage(underLineOrDeleteLine.getStartRefPos(), underLineOrDeleteLine.getEndRefPos(), returnedIsJustForRead);
    }

    @Override
    protected void drawReadingDatas(Canvas canvas, PageView coordConverter)
    {
        if ( getDoc() == null )
            return;
        // Nothing is drawn before initialize has bound a valid page.
        if ( mCurPageNo <= 0 )
            return;
        
        // A mismatch between the bound page and the render's page is only logged; drawing still
        // uses the data of mCurPageNo.
        if (mCurPageNo != mFixedflowRender.getCurPageNo())
        {
            ReaderLog.e( "ReadingDataUIMgr4Fixedflow", 
                    "Bug Trace error page"+String.valueOf(mCurPageNo) + ","
                    + String.valueOf(mFixedflowRender.getCurPageNo()) );
        }
        
        // Paint order is highlights, underlines, deletelines, then notes, so each later kind is
        // painted over the earlier ones.
        ArrayList<Highlight> highlights = DataAccessor.getInstance().getHighlights(mCurPageNo, true);
        mHighlightUI.setHighlights(highlights);
        // The UI gets this manager as its rectangle source and calls back into getRects while
        // drawing.
        mHighlightUI.setReadingDataRectsGetter(this);
        mHighlightUI.draw(canvas, coordConverter);
        
        ArrayList<UnderLine> underlines = DataAccessor.getInstance().getUnderlines(mCurPageNo, true);
        mUnderlineUI.setUnderlines(underlines);
        mUnderlineUI.setReadingDataRectsGetter(this);
        mUnderlineUI.draw(canvas, coordConverter);
        
        ArrayList<DeleteLine> deletelines = DataAccessor.getInstance().getDeletelines(mCurPageNo, true);
        mDeletelineUI.setDeletelines(deletelines);
        mDeletelineUI.setReadingDataRectsGetter(this);
        mDeletelineUI.draw(canvas, coordConverter);
        
        getNotesUIMgr().draw(canvas, coordConverter);
    }
    
    @Override
    public Rect getReadingDataBounds(Object readingDataObj, PageView coordConverter)
    {
        if (mFixedflowRender == null)
            return null;
        
        RefPos startRefPos ;
        RefPos endRefPos;

        // The instanceof chain picks the range from whichever supported type is passed; any other
        // object gives null bounds.
        if (readingDataObj instanceof DeleteLine) {
            final DeleteLine deleteLine = (DeleteLine)readingDataObj;
            startRefPos = deleteLine.getStartRefPos();
            endRefPos = deleteLine.getEndRefPos();
        }
        else if (readingDataObj instanceof UnderLine) {
            final UnderLine underLine = (UnderLine)readingDataObj;
            startRefPos = underLine.getStartRefPos();
            endRefPos = underLine.getEndRefPos();
        }
        else if (readingDataObj instanceof Highlight) {
            final Highlight highlight = (Highlight)readingDataObj;
            startRefPos = highlight.getStartRefPos();
            endRefPos = highlight.getEndRefPos();
        }
        else {
            return null;
        }
        
        final ArrayList<CommonRect> rects = getSurroundedRects_correctIfBeyondPage(startRefPos, endRefPos, true);
        // The bounding rectangle of all rectangles of the range on the current page is taken in
        // logic space, then converted to client coordinates for the caller.
        final CommonRect rect = getBoundingRect(rects);
        if (rect == null)
            return null;
        
        return coordConverter.logicToClient(rect);
    }
    
    @Override
    public String getReadingDataText(Object readingDataObj)
    {
        if (mFixedflowRender == null)
            return null;
        
        // Initialized to null so the null check below also covers types whose getters return null.
        RefPos startRefPos = null;
        RefPos endRefPos = null;
        
        if (readingDataObj instanceof DeleteLine) {
            final DeleteLine deleteLine = (DeleteLine)readingDataObj;
            startRefPos = deleteLine.getStartRefPos();
            endRefPos = deleteLine.getEndRefPos();
        }
        else if (readingDataObj instanceof UnderLine) {
            final UnderLine underLine = (UnderLine)readingDataObj;
            startRefPos = underLine.getStartRefPos();
            endRefPos = underLine.getEndRefPos();
        }
        else if (readingDataObj instanceof Highlight) {
            final Highlight highlight = (Highlight)readingDataObj;
            startRefPos = highlight.getStartRefPos();
            endRefPos = highlight.getEndRefPos();
        }
        else {
            return null;
        }
        
        if (startRefPos == null || endRefPos == null)
            return null;
        
        // Passing a null rectangle list asks the calculator only for the text, which is its return
        // value; the calculator is built for the render's current page.
        return createFixedCalculator(mFixedflowRender.getCurPageNo()).getSurroundedInfo(
                startRefPos, endRefPos, null, true);
    }

    @Override
    protected boolean isLayoutChanged()
    {
        // True once the render has moved to a page other than the one last bound.
        return mFixedflowRender.getCurPageNo() != mCurPageNo;
    }
    
    @Override
    public boolean intersects(RefPos refPos0, RefPos refPos1)
    {
        final int curPageNo = mFixedflowRender.getCurPageNo();
        // Inclusive page check on the range ends only: a range from page 3 to page 5 intersects
        // pages 3, 4 and 5.
        return refPos0.pageNum <= curPageNo && curPageNo <= refPos1.pageNum;
    }
    
    @Override
    protected void setDataChanged(int type, Object objectAffected)
    {
        // 定位定量格式下不需要处理
    }
    
    @Override
    protected void clearHeldData()
    {
        // Drops the lists held by the UI objects so stale data from the previous page is not
        // drawn.
        mHighlightUI.setHighlights(null);
        mUnderlineUI.setUnderlines(null);
        mDeletelineUI.setDeletelines(null);
    }
    
    @Override
    public boolean isReady()
    {
        return mFixedflowRender != null;
    }
    
    @Override
    public void onLayoutChanged()
    {
        // Same page-change reset as initialize, but it does not repoint the text selector at the
        // new page.
        final int curPageNo = mFixedflowRender.getCurPageNo();
        if (curPageNo == mCurPageNo)
            return;
        mCurPageNo = curPageNo;
        clearHeldData();
        clearSelected();
    }
    
    @Override
    public float getScale()
    {
        // Reports 0 when no render is attached rather than failing.
        return mFixedflowRender == null ? 0 : mFixedflowRender.getCurScale();
    }
    
    private CEBXDocWrapper getDoc()
    {
        // Dereferences the render directly, so every caller needs a non-null mFixedflowRender.
        return mFixedflowRender.getDocWrapper();
    }
    
    private FixedCalculator createFixedCalculator(int pageNo)
    {
        // The page lookup happens under the render lock; the calculator is used after the lock is
        // released.
        synchronized (FixedTypePageView4Animation.RENDER_LOCK) {
            return new FixedCalculator(getDoc().GetPage(pageNo));
        }
    }
    
    private ArrayList<CommonRect> getTextRectsOfWholePage(CEBXPageWrapper curPageObj) {
        final FixedCalculator calculator = new FixedCalculator(curPageObj);
        final ArrayList<CommonRect> rects = new ArrayList<CommonRect>();
        // A null result from the calculator means failure, turning into a null list rather than an
        // empty one.
        if ( calculator.getTextRectsOfAllPage(rects) ==  null )
        {
            return null;
        }
        return rects;
    }

    /**
     * Covers a range that ends on this page: rectangles run from the page's first object position
     * to the point of the range end.
     */
    private ArrayList<CommonRect> getRectsOnPageFormerPart(RefPos middlePos, int curPageNo, CEBXPageWrapper curPageObj) {
        final FixedCalculator calculator = new FixedCalculator(curPageObj);
        final FloatPoint midPoint = new FloatPoint();
        // The range end is first mapped to a point on this page; if that fails there is no
        // boundary and null is returned.
        if (!calculator.getPosByGRefInfo(middlePos, midPoint))
            return null;
        final FloatPoint leftTop = new FloatPoint();
        if (!FixedCalculator.getStartObjPosOnPage(getDoc(), curPageNo, leftTop))
            return null;
        
        return calculator.getSurroundedRects(leftTop, midPoint);
    }

    /**
     * Covers a range that starts on this page: rectangles run from the point of the range start to
     * the page's last object position.
     */
    private ArrayList<CommonRect> getRectsOnPageLatterPart(RefPos middlePos, int curPageNo, CEBXPageWrapper curPageObj) {
        final FixedCalculator calculator = new FixedCalculator(curPageObj);
        final FloatPoint midPoint = new FloatPoint();
        if (!calculator.getPosByGRefInfo(middlePos, midPoint))
            return null;

        final FloatPoint tailPoint = new FloatPoint();
        if ( !FixedCalculator.getTailObjPosOnPage(getDoc(), curPageNo, tailPoint) )
            return null;
        return calculator.getSurroundedRects(midPoint, tailPoint);
    }

}
