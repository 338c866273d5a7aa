/*
 * Manages highlights, underlines, delete lines and notes for a fixed-layout page that may also
 * carry flowing structure info, tracking which page the render currently shows. initialize binds
 * the render and its page and readies the text selector and selection UI. Drawing, hit testing and
 * bounds all fetch the current page's annotations from DataAccessor and turn each RefPos range
 * into page rectangles through FixedCalculator. A selection becomes a new annotation by reading
 * its ends from the text selector and, when a structure document exists, also filling flow
 * positions. Most calls that touch the document hold FixedTypePageView4Animation.RENDER_LOCK,
 * which the same thread may re-enter on nested calls.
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
import com.galvovex.cebxkit.CxFlowPosition;
import com.galvovex.cebxkit.CxGRefElemPos;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

/**固版流的批注UIMgr
 * 
 */
public class ReadingDataUIMgr4Fixedflow extends ReadingDataUIMgr{
	
	private static final String tag = "ReadingDataUIMgr4Fixedflow";
	
	/**
	 * Built on the first successful initialize and afterwards only repointed at each new page
	 * wrapper, so one selector serves every page.
	 */
	private TextSelectorForFixedflow mTextSelector = null;
	
	/**
	 * Created lazily by getNotesUIMgr with whatever render is set at that moment.
	 */
	private NotesUIMgr4Fixedflow mNotesUIMgr = null;

	/**
	 * Refreshed from the document on each initialize; when null, annotation text is read from
	 * fixed-layout positions instead of flow positions.
	 */
	private CEBXStructureDocWrapper structureDocWrapper = null;

	/**
	 * Page whose annotations are held and drawn; -1 until initialize sees a real page, and
	 * drawReadingDatas skips any value of zero or less.
	 */
	private int mCurPageNo = -1;
	
	private FixedflowRender mFixedflowRender = null;
	
	/**
	 * Painters reused across draws; clearHeldData empties their lists whenever the page changes.
	 */
	private HighlightUI mHighlightUI = new HighlightUI();
	private UnderlineUI mUnderlineUI = new UnderlineUI();
	private DeletelineUI mDeletelineUI = new DeletelineUI();
	
	/**
	 * A null render leaves mFixedflowRender unset, so isReady stays false until initialize
	 * supplies one.
	 */
	public ReadingDataUIMgr4Fixedflow(Context context, FixedflowRender fixedflowRender) {
		super(context);
        if(null == fixedflowRender){
        	return;
        }
        mFixedflowRender = fixedflowRender;
	}

	/**
	 * Same as the two-argument form, with no magnifier passed to the selection UI.
	 */
	public boolean initialize(FixedflowRender fixedflowRender) {
		return initialize(fixedflowRender, null);
	}

	/**
	 * Returns false for a null render or a page number below 1; in the second case the render is
	 * already stored but mCurPageNo keeps its previous value.
	 */
	public boolean initialize(FixedflowRender fixedflowRender, Magnifiable magnifier) {
		synchronized(FixedTypePageView4Animation.RENDER_LOCK){
			if(null == fixedflowRender){
				return false;
			}
			
			mFixedflowRender = fixedflowRender;	
			
			int pageNum = fixedflowRender.getCurPageNo();
			if(pageNum < 1){
				return false;
			}

			// Moving to another page drops the selection and the cached annotation lists, since
			// both belong to the old page; re-initializing on the same page keeps them.
			if(mCurPageNo != pageNum){
				clearSelected();
				clearHeldData();
			}
			mCurPageNo = pageNum;	
			
			CEBXDocWrapper docWrapper = fixedflowRender.getDocWrapper();
			
			structureDocWrapper = docWrapper.GetStructureDoc();

			CEBXPageWrapper pageWrapper = docWrapper.GetPage(pageNum);
			if(null == mSelectionUI){
				mSelectionUI = new SelectionUI();
			}
			// The selector is constructed once; later calls only swap in the new page wrapper on
			// the next line.
			if(null == mTextSelector){
				mTextSelector = new TextSelectorForFixedflow(pageWrapper);
			}
			mTextSelector.setPageWrapper(pageWrapper);
			// The selection UI is rebound on every call so it uses the selector's current page and
			// the given magnifier.
			mSelectionUI.initialize(mTextSelector, magnifier);

			return true;
		}
	}

	/**命中高亮*/
	public Highlight hitHighlight(int x, int y, PageView pageView){
		// Annotations are tested in list order and the first one whose rectangles contain the
		// point is returned; a missing list means no hit.
		ArrayList<Highlight> highlights = DataAccessor.getInstance().getHighlights(mCurPageNo, true);
		if(null == highlights){
			return null;
		}
		
		// Touch coordinates are converted to page logic coordinates, the same space as the
		// rectangles that hitRange compares against.
		FloatPoint logicXY = pageView.clientToLogic(new Point(x, y));
		if(null == logicXY){
			ReaderLog.e(tag, "should not be null");
			return null;
		}
		
		FixedCalculator fixedCalculator = new FixedCalculator(getDoc().GetPage(mCurPageNo));
		for(Highlight highlight : highlights){
			if(hitRange(fixedCalculator, highlight.getStartRefPos(), highlight.getEndRefPos(), logicXY)){
				return highlight;
			}
		}
		
		return null;
	}
	
	/**命中下划线*/
	public UnderLine hitUnderline(int x, int y, PageView pageView){
		ArrayList<UnderLine> underlines = DataAccessor.getInstance().getUnderlines(mCurPageNo, true);
		if(null == underlines){
			return null;
		}
		
		FloatPoint logicXY = pageView.clientToLogic(new Point(x, y));
		if(null == logicXY){
			ReaderLog.e(tag, "should not be null");
			return null;
		}
		
		FixedCalculator fixedCalculator = new FixedCalculator(getDoc().GetPage(mCurPageNo));
		for(UnderLine underline : underlines){
			if(hitRange(fixedCalculator, underline.getStartRefPos(), underline.getEndRefPos(), logicXY)){
				return underline;
			}
		}
		
		return null;
	}
	
	/**命中删除线*/
	public DeleteLine hitDeleteline(int x, int y, PageView pageView){
		ArrayList<DeleteLine> deletelines = DataAccessor.getInstance().getDeletelines(mCurPageNo, true);
		if(null == deletelines){
			return null;
		}
		
		FloatPoint logicXY = pageView.clientToLogic(new Point(x, y));
		if(null == logicXY){
			ReaderLog.e(tag, "should not be null");
			return null;
		}
		
		FixedCalculator fixedCalculator = new FixedCalculator(getDoc().GetPage(mCurPageNo));
		for(DeleteLine deleteline : deletelines){
			if(hitRange(fixedCalculator, deleteline.getStartRefPos(), deleteline.getEndRefPos(), logicXY)){
				return deleteline;
			}
		}
		
		return null;
	}
	
	@Override
	protected Object hitReadingDataObject(int x, int y, PageView pageView) {
		synchronized(FixedTypePageView4Animation.RENDER_LOCK){
			// Priority is delete line, then underline, then highlight, so where several
			// annotations overlap the delete line is the one returned.
			Object object = hitDeleteline(x, y, pageView);
			if(null != object){
				return object;
			}
			
			object = hitUnderline(x, y, pageView);
			if(null != object){
				return object;
			}
			
			object = hitHighlight(x, y, pageView);
			if(null != object){
				return object;
			}
		}
		
		return null;
	}

    /**获取文字选择器*/
	@Override
	public TextSelectorForFixedflow getTextSelector(){
		return mTextSelector;
	}
	
	/**查询批注UI处理组件*/
	@Override
	public NotesUIMgr4Fixedflow getNotesUIMgr(){
		if(null != mNotesUIMgr){
			return mNotesUIMgr;
		}
		
		// Built with the render held at the time of the first call, and the note icon is set once
		// here.
		mNotesUIMgr = new NotesUIMgr4Fixedflow(mFixedflowRender);
		mNotesUIMgr.setNoteIcon(mContext.getResources(), R.drawable.reader_reading_mode_note_icon);
		
		return mNotesUIMgr;
	}
	
	@Override
	public Highlight turnSelectedToHighlight(CEBXDocWrapper doc) {
		// The doc argument takes precedence over the render's document; only when both are null is
		// nothing created. The structure document may still come back null, which makes the new
		// highlight carry fixed-layout positions only.
		if(null == doc && null == getDoc())
		{
			return null;
		}
		
		CEBXStructureDocWrapper structureDoc = null;
        if(null != doc)
        {
        	structureDoc = doc.GetStructureDoc();
        }
        else
        {
        	structureDoc = getDoc().GetStructureDoc();
        }
        
        return turnSelectedToHighlight(structureDoc);
	}

	@Override
	public DeleteLine turnSelectedToDeleteline(CEBXDocWrapper doc) {
		// Same rule as turnSelectedToHighlight: the passed doc wins, and the render's document is
		// the fallback.
		if(null == doc && null == getDoc())
		{
			return null;
		}

		CEBXStructureDocWrapper structureDoc = null;
        if(null != doc)
        {
        	structureDoc = doc.GetStructureDoc();
        }
        else
        {
        	structureDoc = getDoc().GetStructureDoc();
        }

        return turnSelectedToDeleteline(structureDoc);
	}

	@Override
	public UnderLine turnSelectedToUnderline(CEBXDocWrapper doc) {
		// Same rule as turnSelectedToHighlight: the passed doc wins, and the render's document is
		// the fallback.
		if(null == doc && null == getDoc())
		{
			return null;
		}
		
		CEBXStructureDocWrapper structureDoc = null;
        if(null != doc)
        {
        	structureDoc = doc.GetStructureDoc();
        }
        else
        {
        	structureDoc = getDoc().GetStructureDoc();
        }

		return turnSelectedToUnderline(structureDoc);
	}


	@Override
	public boolean fillNotePos(CEBXDocWrapper doc, Note note) {
		// The doc argument is not consulted; the note's position comes from the current text
		// selector alone.
		return getNotesUIMgr().fillNotePos(getTextSelector(), note, null);
	}

	public Highlight turnSelectedToHighlight(CEBXStructureDocWrapper structureDoc){
		// The highlight is created before its positions are known; if the selection yields no
		// positions, null is returned and the selection is left in place.
		Highlight highlight = ReadingDataObjectCreator.getInstance().createHighlight(true);
		
		if(!getPosOfSelected(structureDoc, highlight.getStartRefPos(), highlight.getEndRefPos())){
			return null;
		}

		// Only a successful conversion clears the selection, so a failed one lets the user retry.
		clearSelected();

		return highlight;
	}
	
	public UnderLine turnSelectedToUnderline(CEBXStructureDocWrapper structureDoc){
		UnderLine underLine = ReadingDataObjectCreator.getInstance().createUnderline(true);
		
		if(!getPosOfSelected(structureDoc, underLine.getStartRefPos(), underLine.getEndRefPos())){
			return null;
		}
		
		clearSelected();
		
		return underLine;
	}
	
	public DeleteLine turnSelectedToDeleteline(CEBXStructureDocWrapper structureDoc){
		DeleteLine deleteLine = ReadingDataObjectCreator.getInstance().createDeleteline(true);
		
		if(!getPosOfSelected(structureDoc, deleteLine.getStartRefPos(), deleteLine.getEndRefPos())){
			return null;
		}
		
		clearSelected();
		
		return deleteLine;
	}
	
	private boolean getPosOfSelected(CEBXStructureDocWrapper structureDoc, RefPos startRefPos, RefPos endRefPos){
		// Fails without a selection, or when either end cannot be read on the current page; in
		// those cases the target RefPos objects may be partly written.
		if(!mTextSelector.haveSelected()){
			return false;
		}
		
		RefPos start = new RefPos();
		CxGRefElemPos startGRefElemPos = new CxGRefElemPos();
		if(!mTextSelector.getStartRefPos(mCurPageNo, start, startGRefElemPos)){
			return false;
		}
		
		RefPos end = new RefPos();
		CxGRefElemPos endGRefElemPos = new CxGRefElemPos();
		if(!mTextSelector.getEndRefPos(mCurPageNo, end, endGRefElemPos)){
			return false;
		}
		
		// Without a structure document only the fixed part (object id, page, element index) is
		// stored for each end.
		if(null == structureDoc)
		{
			startRefPos.setRefPosFixedPart(start.objectId, mCurPageNo, start.objectElemIndex);
			endRefPos.setRefPosFixedPart(end.objectId, mCurPageNo, end.objectElemIndex);
			
			return true;
		}
		
		// With a structure document each end also receives its flow position through the two
		// helpers below.
		setStartRefPos(structureDoc, startRefPos, start, startGRefElemPos);
		setEndRefPos(structureDoc, endRefPos, end, endGRefElemPos);

		return true;
	}


	private boolean setEndRefPos(CEBXStructureDocWrapper structureDoc, RefPos end, RefPos start, CxGRefElemPos startGRefElemPos) {
		// First tries to derive the flow position from the selected element; if that fails, it is
		// taken from the render's bottom-right point instead, mirroring setStartRefPos, which
		// falls back to the top-left point.
		if(end.setRefPos(start.objectId, mCurPageNo, start.objectElemIndex, startGRefElemPos, structureDoc)){
			return true;
		}
		
		FloatPoint rightBottom = new FloatPoint();
		if(!mFixedflowRender.getRightBottomPoint(rightBottom)){
			return false;
		}
		
		if(!end.fillReflowPos(rightBottom.x, rightBottom.y, structureDoc)){
			return false;
		}
		return true;
	}

	private boolean setStartRefPos(CEBXStructureDocWrapper structureDoc, RefPos start, RefPos refPos, CxGRefElemPos startGRefElemPos) {
		// Start counterpart of setEndRefPos; the fallback point is the render's top-left.
		if(start.setRefPos(refPos.objectId, mCurPageNo, refPos.objectElemIndex, startGRefElemPos, structureDoc)){
			return true;
		}
		
		FloatPoint leftTop = new FloatPoint();
		if(!mFixedflowRender.getLeftTopPoint(leftTop)){
			return false;
		}
		
		if(!start.fillReflowPos(leftTop.x, leftTop.y, structureDoc)){
			return false;
		}
		
		return true;
	}
	
	private boolean hitRange(FixedCalculator fixedCalculator, RefPos start, RefPos end, FloatPoint logicXY) {
		// Uses the same page-clamped rectangles that are drawn, so a hit agrees with what is
		// visible on this page; no rectangles means no hit.
		ArrayList<CommonRect> rects = getSurroundedRects_correctIfBeyondPage(start, end, true);
		if(null == rects || rects.isEmpty()){
			return false;
		}
		
		for(CommonRect rect : rects){
			if(rect.contains(logicXY.x, logicXY.y)){
				return true;
			}
		}
		return false;
	}

	public ArrayList<CommonRect> getSurroundedRects_correctIfBeyondPage(RefPos startRefPos, RefPos endRefPos, boolean returnedIsJustForRead){
		synchronized(FixedTypePageView4Animation.RENDER_LOCK){
			RefPos start = startRefPos;
			RefPos end = endRefPos;
			// A reversed range is rejected; equal page numbers with reversed element order are
			// left to the calculator.
			if(start.pageNum > end.pageNum){
				return null;
			}
			
			int pageNum = mFixedflowRender.getCurPageNo();
			// Range lying wholly on the shown page: exact rectangles between the two positions.
			if(pageNum == start.pageNum && start.pageNum == end.pageNum){
				return getSurroundedRects(start, end, returnedIsJustForRead);
			}
			
			CEBXPageWrapper pageObj = getDoc().GetPage(pageNum);
			// For a range from page 3 to page 5: on page 3 rectangles run from the start to the
			// page's tail object, on page 5 from the page's first object to the end, on page 4
			// every text rectangle of the page is used, and on page 2 or 6 the result is null.
			if(start.pageNum == pageNum){
				return getRectsOnPageLatterPart(start, pageNum, pageObj);
			}else if(end.pageNum == pageNum){
				return getRectsOnPageFormerPart(end, pageNum, pageObj);
			}else if(start.pageNum < pageNum && pageNum < end.pageNum){
				return getTextRectsOfWholePage(pageObj);
			}else{
				return null;
			}
		}
	}

	/**
	 * Rectangles are measured on the page held in mCurPageNo; a null string from getSurroundedInfo
	 * signals failure, any other value means rects was filled.
	 */
	public ArrayList<CommonRect> getSurroundedRects(RefPos start, RefPos end, boolean returnedIsJustForRead){
		synchronized(FixedTypePageView4Animation.RENDER_LOCK){
			ArrayList<CommonRect> rects = new ArrayList<CommonRect>();
			FixedCalculator fixedCalculator = new FixedCalculator(getDoc().GetPage(mCurPageNo));
			if(null == fixedCalculator.getSurroundedInfo(start, end, rects, returnedIsJustForRead)){
				return null;
			}else{
				return rects;
			}
		}
	}
	
	@Override
	public ArrayList<CommonRect> getRects(Highlight highlight, boolean returnedIsJustForRead) {
		// Called back by the painters through setReadingDataRectsGetter, so drawing uses the
		// page-clamped range.
		return getSurroundedRects_correctIfBeyondPage(highlight.getStartRefPos(), highlight.getEndRefPos(), returnedIsJustForRead);
	}

	@Override
	public ArrayList<CommonRect> getRects(CommonBaseForUnderLineAndDeleteLine underLineOrDeleteLine, boolean returnedIsJustForRead) {
		return getSurroundedRects_correctIfBeyondPage(underLineOrDeleteLine.getStartRefPos(), underLineOrDeleteLine.getEndRefPos(), returnedIsJustForRead);		
	}

	@Override
	protected void drawReadingDatas(Canvas canvas, PageView pageView) {
		if(null == getDoc()){
			return;
		}
		
		// Nothing is drawn before initialize has recorded a valid page.
		if(mCurPageNo <= 0){
			return;
		}
		
		// A mismatch is only logged; drawing still proceeds with mCurPageNo.
		if(mCurPageNo != mFixedflowRender.getCurPageNo()){
			ReaderLog.e(tag, "Bug Trace error page" + String.valueOf(mCurPageNo) + "," + String.valueOf(mFixedflowRender.getCurPageNo()));
		}
		
		// Lists are fetched fresh on every draw, and the layers are painted in order highlights,
		// underlines, delete lines, then notes.
		ArrayList<Highlight> highlights = DataAccessor.getInstance().getHighlights(mCurPageNo, true);
		// Each painter is given this object as its rectangle source before drawing.
		mHighlightUI.setHighlights(highlights);
		mHighlightUI.setReadingDataRectsGetter(this);
		mHighlightUI.draw(canvas, pageView);

		ArrayList<UnderLine> underlines = DataAccessor.getInstance().getUnderlines(mCurPageNo, true);
		mUnderlineUI.setUnderlines(underlines);
		mUnderlineUI.setReadingDataRectsGetter(this);
		mUnderlineUI.draw(canvas, pageView);

		ArrayList<DeleteLine> deletelines = DataAccessor.getInstance().getDeletelines(mCurPageNo, true);
		mDeletelineUI.setDeletelines(deletelines);
		mDeletelineUI.setReadingDataRectsGetter(this);
		mDeletelineUI.draw(canvas, pageView);

		getNotesUIMgr().draw(canvas, pageView);
	}

	@Override 
	public Rect getReadingDataBounds(Object object, PageView pageView) {
		if(null == mFixedflowRender){
			return null;
		}
		
		RefPos startRefPos = null;
		RefPos endRefPos = null;
		if(object instanceof DeleteLine){
			DeleteLine deleteline = (DeleteLine)object;
			startRefPos = deleteline.getStartRefPos();
			endRefPos = deleteline.getEndRefPos();
		}else if(object instanceof UnderLine){ 
			UnderLine underline = (UnderLine) object;
			startRefPos = underline.getStartRefPos();
			endRefPos = underline.getEndRefPos();
		}else if(object instanceof Highlight){
			Highlight highlight = (Highlight)object;
			startRefPos = highlight.getStartRefPos();
			endRefPos = highlight.getEndRefPos();
		}else{ 
			return null;
		}
		
		// All rectangles on the current page are merged by getBoundingRect into one logic-space
		// rectangle, then mapped to view coordinates; no rectangles gives null.
		ArrayList<CommonRect> rects = getSurroundedRects_correctIfBeyondPage(startRefPos, endRefPos, true);
		
		CommonRect boundingRect = getBoundingRect(rects);
		if(null == boundingRect){
			return null;
		}
		
		return pageView.logicToClient(boundingRect);
	}
	
	
	/**获得数据数据对象所在页的文本*/
	@Override
	public String getReadingDataText(Object object){
		if(null == mFixedflowRender){
			return null;
		}
		
		RefPos startRefPos = null;
		RefPos endRefPos = null;
		if(object instanceof DeleteLine){
			DeleteLine deleteline = (DeleteLine)object;
			startRefPos = deleteline.getStartRefPos();
			endRefPos = deleteline.getEndRefPos();
		}else if(object instanceof UnderLine){ 
			UnderLine underline = (UnderLine) object;
			startRefPos = underline.getStartRefPos();
			endRefPos = underline.getEndRefPos();
		}else if(object instanceof Highlight){
			Highlight highlight = (Highlight)object;
			startRefPos = highlight.getStartRefPos();
			endRefPos = highlight.getEndRefPos();
		}else{
			return null; 
		}
		
		// Notes and unknown types return earlier, so only a range missing an end reaches this null
		// result.
		if(null == startRefPos || null == endRefPos){
			return null;
		}
		
		// Text is read on the render's current page; passing no list asks getSurroundedInfo for
		// its string result only.
		FixedCalculator fixedCalculator = createFixedCalculator(mFixedflowRender.getCurPageNo());
		return fixedCalculator.getSurroundedInfo(startRefPos, endRefPos, null, true);
	}
	
	@Override
	protected boolean isLayoutChanged() {
		// True whenever the render has moved to a page other than the one whose data is held.
		return mFixedflowRender.getCurPageNo() != mCurPageNo;
	}

	@Override
	public boolean intersects(RefPos start, RefPos end) {
		int pageNum =mFixedflowRender.getCurPageNo();
		// The current page must lie within the range, ends included: a range on pages 3 to 5
		// intersects pages 3, 4 and 5 but not 2 or 6.
		return start.pageNum <= pageNum && pageNum <= end.pageNum;
	}

	@Override
	protected void setDataChanged(int type, Object readingData) {
	}

	@Override
	protected void clearHeldData() {
		// Only the painters' cached lists are dropped; the annotations themselves stay in
		// DataAccessor.
		mHighlightUI.setHighlights(null);
		mUnderlineUI.setUnderlines(null);
		mDeletelineUI.setDeletelines(null);
	}

	@Override
	public boolean isReady() {
		return null != mFixedflowRender;
	}

	@Override
	public void onLayoutChanged() {
		// Same page means nothing to do; otherwise the new page is adopted and page-bound state is
		// dropped, as initialize does.
		int pageNum = mFixedflowRender.getCurPageNo();
		if(pageNum == mCurPageNo){
			return;
		}
		
		mCurPageNo = pageNum;
		clearHeldData();
		clearSelected();
	}

	@Override
	public float getScale() {
		// Without a render the scale is reported as 0.
		if(null == mFixedflowRender){
			return 0.0f;
		}
		
		return mFixedflowRender.getCurScale();
	}
	
	private CEBXDocWrapper getDoc(){
		// Requires mFixedflowRender to be set; every caller relies on that.
		return mFixedflowRender.getDocWrapper();
	}
	
	private FixedCalculator createFixedCalculator(int pageNo){
		// Page lookup is done under the render lock so it does not interleave with rendering.
		synchronized(FixedTypePageView4Animation.RENDER_LOCK){
			return new FixedCalculator(getDoc().GetPage(pageNo));
		}
	}
	
	private ArrayList<CommonRect> getTextRectsOfWholePage(CEBXPageWrapper pageObj){
		FixedCalculator fixedCalculator = new FixedCalculator(pageObj);
		ArrayList<CommonRect> lines = new ArrayList<CommonRect>();
		// A null result from the calculator signals failure; otherwise lines holds every text
		// rectangle of the page.
		if(null == fixedCalculator.getTextRectsOfAllPage(lines)){
			return null;
		}else{
			return lines;
		}
	}
	
	/**
	 * Covers the part of a range that ends on this page: from the page's first object to
	 * middlePos. Either position failing to resolve gives null.
	 */
	private ArrayList<CommonRect> getRectsOnPageFormerPart(RefPos middlePos, int pageNum, CEBXPageWrapper pageObj){
		FixedCalculator fixedCalculator = new FixedCalculator(pageObj);

		FloatPoint middlePoint = new FloatPoint();
		if(!fixedCalculator.getPosByGRefInfo(middlePos, middlePoint)){
			return null;
		}
		
		FloatPoint startPoint = new FloatPoint();
		if(!FixedCalculator.getStartObjPosOnPage(getDoc(), pageNum, startPoint)){
			return null;
		}
		
		return fixedCalculator.getSurroundedRects(startPoint, middlePoint);
	}
	
	/**
	 * Covers the part of a range that starts on this page: from middlePos to the page's tail
	 * object. Either position failing to resolve gives null.
	 */
	private ArrayList<CommonRect> getRectsOnPageLatterPart(RefPos middlePos, int pageNum, CEBXPageWrapper pageObj){
		FixedCalculator fixedCalculator = new FixedCalculator(pageObj);
		
		FloatPoint middlePoint = new FloatPoint();
		if(!fixedCalculator.getPosByGRefInfo(middlePos, middlePoint)){
			return null;
		}
		
		FloatPoint endPoint = new FloatPoint();
		if(!FixedCalculator.getTailObjPosOnPage(getDoc(), pageNum, endPoint)){
			return null;
		}
		
		return fixedCalculator.getSurroundedRects(middlePoint, endPoint);
	}

	@Override
    /**获得数据数据对象所在页的文本,pagewrapper不使用*/
	public String getReadingDataText(Object object, int index,
			CEBXPageWrapper pageWrapper1) {
		// A Note returns its stored content directly; other annotation types need both ends of
		// their range.
		if(null == mFixedflowRender){
			return null;
		}
		
		RefPos startRefPos = null;
		RefPos endRefPos = null;
		if(object instanceof DeleteLine){
			DeleteLine deleteline = (DeleteLine)object;
			startRefPos = deleteline.getStartRefPos();
			endRefPos = deleteline.getEndRefPos();
		}else if(object instanceof UnderLine){ 
			UnderLine underline = (UnderLine) object;
			startRefPos = underline.getStartRefPos();
			endRefPos = underline.getEndRefPos();
		}else if(object instanceof Highlight){
			Highlight highlight = (Highlight)object;
			startRefPos = highlight.getStartRefPos();
			endRefPos = highlight.getEndRefPos();
		}else if(object instanceof Note){
			Note note = (Note)object;
			
			return note.mContent.getContent();
		}
		
		if(null == startRefPos || null == endRefPos){
			return null;
		}
		
		// Without structure info the text is read from fixed positions on page index; otherwise it
		// comes from the flow positions of the two ends.
		if(null == structureDocWrapper)
		{
			return getReadingDataTextNoReflowInof(object, index, pageWrapper1);
		}
		return getTextContent(startRefPos.getReflowPos(), endRefPos.getReflowPos());
	}
	
    /**无流式结构信息时,按固版位置获得数据对象在第index页的文本*/
	public String getReadingDataTextNoReflowInof(Object object, int index,
			CEBXPageWrapper pageWrapper1) {
		// Notes and unknown objects leave both positions null and so give null.
		RefPos startRefPos = null;
		RefPos endRefPos = null;
		if(object instanceof DeleteLine){
			DeleteLine deleteline = (DeleteLine)object;
			startRefPos = deleteline.getStartRefPos();
			endRefPos = deleteline.getEndRefPos();
		}else if(object instanceof UnderLine){ 
			UnderLine underline = (UnderLine) object;
			startRefPos = underline.getStartRefPos();
			endRefPos = underline.getEndRefPos();
		}else if(object instanceof Highlight){
			Highlight highlight = (Highlight)object;
			startRefPos = highlight.getStartRefPos();
			endRefPos = highlight.getEndRefPos();
		}
		
		if(null == startRefPos || null == endRefPos){
			return null;
		}
		
		// The page is chosen by index, not by the render's current page.
		return createFixedCalculator(index).getSurroundedInfo(startRefPos, endRefPos, null, true);
	}

	private String getTextContent(CxFlowPosition start, CxFlowPosition end) {
		// GetTextContent excludes the end position, so advance past the last element
		CxFlowPosition tmpFlowPos = new CxFlowPosition(end.paraIndex, end.elemIndex);
		getNextFlowPosition(tmpFlowPos);

		return structureDocWrapper.GetTextContent(start, tmpFlowPos);
	}
	
	private boolean getNextFlowPosition(CxFlowPosition flowPosition) {
		// At the document end there is no next position, so the copy stays where it is and false
		// is returned; getTextContent does not check the result.
		if(flowPosition.isDocEnd()==true){
			return false;
		}
		
		// Advances flowPosition in place; a false result here is logged and reported as failure.
		if(!structureDocWrapper.GetNextFlowPosition(flowPosition)){
			ReaderLog.e("ReflowCalculator", "false returned by GetNextFlowPosition when it is doc end, but it is told to go on...");
			return false;
		}
		
		return true;
	}
}
