/*
 * Pages a text file into screen-sized views: a file reader hands out blocks of text at a file
 * offset, a block processor lays them out inside the page box, and renderPage receives the layout.
 * Each page is marked by mStartOffset and mCurrentOffset, the offset just past the last laid-out
 * character. Paging forward reuses the old end as the new start. Paging backward reads the
 * preceding block, lays it out in a very tall box, and picks the line where the page must begin so
 * that it ends at the old start. The draw methods and the font setters make their processor calls
 * under one static lock.
 */
package com.galvovex.apabi.reader.view.txt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.galvovex.apabi.domain.FloatPoint;
import com.galvovex.apabi.domain.Size;
import com.galvovex.apabi.domain.doc.txt.fileread.TXTFileReader;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.view.PageView;
import com.galvovex.apabi.reader.view.ThemeManager;
import com.galvovex.apabi.reader.view.common.Offset;
import com.galvovex.apabi.reader.view.reusable.ReaderToast;
import com.galvovex.apabi.reader.view.txt.selection.ContentSelector;
import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.cebxkit.internal.CEBXTextRendererWrapper;
import com.galvovex.commondef.CommonRect;
import com.galvovex.mercury.MpBox;
import com.galvovex.mercury.MpLineInfo;
import com.galvovex.mercury.SimpleBlockLayoutEnumeratorWrapper;
import com.galvovex.mercury.SimpleBlockProcessorWrapper;

public class TXTPageViewParent extends PageView
{
    /**
     * Size in dp; initDefaultFountSize converts it to pixels with the display density.
     */
    private static final int DEFAULT_FONTSIZE = 20;

    protected static final String TAG = "TXTPageView";

    /**
     * Static, so every instance shares it; the full constructor sets it to 32 dp in pixels (64 at
     * density 2.0), and initDefaultFountSize sets it to 20 dp.
     */
    public static int defultTxtFontSize =DEFAULT_FONTSIZE;
    
    /**
     * One lock for all instances; it keeps each sequence of set box, process text and read
     * enumerator from interleaving with another layout or a font change.
     */
    protected static final Object TXT_REDER_LOCK = new Object();   
    
    /**
     * File offset of the first character on the page; it is held at or above the reader's file
     * start position.
     */
    protected long mStartOffset;
    /**
     * File offset just past the last character laid out, which becomes the next page's start;
     * forward layout caps it at the file size.
     */
    protected long mCurrentOffset;
    
    /**
     * Must stay ascending: zooming, clamping and the min/max getters treat the first entry as the
     * smallest and the last as the largest; the full constructor replaces these dp values with
     * pixel sizes.
     */
    protected int[] mFontSizeArray = new int[] {12, 14, 18, 22, 24, 28, 32, 36, 42, 50, 60};
    /**
     * Field initializers run before the constructor body, so this takes the value the shared
     * default held before this constructor updates it.
     */
    protected int mFontSize = defultTxtFontSize;
    
    protected CEBXTextRendererWrapper mTextRenderWrapper;
    protected SimpleBlockProcessorWrapper mProcessorWrapper;
    protected TXTFileReader mFileReader;
    protected ContentSelector mContentSelector = null;
    
    protected String mBookMarkContent;

    public String mName = "";
    
    public TXTPageViewParent(Context context)
    {
    	super(context);
    }
	
	public TXTPageViewParent(
	        Context context, 
	        TXTFileReader fileReader, 
	        CEBXTextRendererWrapper textRenderWrapper, 
	        SimpleBlockProcessorWrapper processorWrapper, 
	        int nViewWidth, int nViewHeight)
    {
        // The file size is passed to PageView as the document length.
        super(context, fileReader.getFileSize(), nViewWidth, nViewHeight);
        
        // Stored in pixels so that clamping, zoom steps and the size passed to the processor all
        // use one unit.
        mFontSizeArray = new int[] {
        	getFontSizePx(12), getFontSizePx(14), getFontSizePx(18), getFontSizePx(22), 
        	getFontSizePx(24), getFontSizePx(28), getFontSizePx(32), getFontSizePx(36), 
        	getFontSizePx(42), getFontSizePx(50), getFontSizePx(60)
        };

        defultTxtFontSize = getFontSizePx(32);
        
        mTextRenderWrapper = textRenderWrapper;
        mProcessorWrapper = processorWrapper;
        mFileReader = fileReader;
        
        // Must run after the pixel table is set, because the block size is derived from its
        // smallest entry.
        setFileBlockSize(nViewWidth, nViewHeight);
        
        // The page box is the view minus the margins PageView holds; setViewBox recomputes it from
        // the blank lengths.
        mPageBoxWidth = nViewWidth - (mLeftMargin + mRightMargin);
        mPageBoxHeight = nViewHeight - (mTopMargin + mBottomMargin);
    }

	/**
	 * Converts dp to pixels, rounding to nearest: 12 dp at density 1.5 gives 12*1.5+0.5 = 18.5,
	 * truncated to 18.
	 */
	private int getFontSizePx(int sizeSp){
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		final float scale = dm.density;
		return (int)(sizeSp*scale + 0.5f);
	}
	
    private void setFileBlockSize(int nViewWidth, int nViewHeight)
    {
        // Estimates how many characters fill the view at the smallest font by dividing area by the
        // square of that size: 1080x1920 with a 36 px minimum gives 2073600/1296 = 1600. A block
        // of that size covers a full page at any size in the table.
        int nTopCount = nViewWidth * nViewHeight / (mFontSizeArray[0] * mFontSizeArray[0]);
        boolean bResult = mFileReader.updateBlockSize(nTopCount, false, true);
        // A rejected size is only logged; the reader keeps whatever block size it had.
        if (!bResult)
        {
            ReaderLog.e(TAG, "set block size error.");
        }
    }
    
    public void initialize(TXTPageViewInitParam param)
    {
        // Restores a view from saved state; the block size is recomputed because the view size in
        // param may differ from the one used at construction.
        super.initialize(param);
        
        mFontSize = param.fontSize;
        mTextRenderWrapper = param.textRender;
        mProcessorWrapper = param.simpleBlockProcessor;
        mFileReader = param.fileReader;
        setFileBlockSize(param.viewWidth, param.viewHeight);
    }
    
    @Override
    public TXTPageViewInitParam getInitParam()
    {
        TXTPageViewInitParam param = new TXTPageViewInitParam();
        getInitParam(param);
        return param;
    }
    
    public void getInitParam(TXTPageViewInitParam param)
    {
        param.fontSize = mFontSize;
        param.textRender = mTextRenderWrapper;
        param.simpleBlockProcessor = mProcessorWrapper;
        param.fileReader = mFileReader;
        // The subclass fields are filled first and then PageView adds its own, so getInitParam and
        // initialize round-trip one object.
        super.getInitParam(param);
    }
    
    public void setName(String strName)
    {
        mName = strName;
    }
        
    /**
     * The offsets are taken even when the copy fails. Only as many ints as the shorter buffer
     * holds are copied, and the rest of the local buffer keeps its old data. The selector is
     * adopted only when the data is in place, either copied or already shared.
     */
    public boolean setDrawingResult(DrawingResult src)
    {
        // Without the holder there is no buffer to receive page data, so nothing, not even the
        // offsets, is taken.
        if (mMemHolder == null) {
            ReaderLog.e(TAG, "Illegal state: no memory holder.");
            return false;
        }
        mStartOffset = src.startOffset;
        mCurrentOffset = src.currentOffset;
		int pgData[] = mMemHolder.getMemory();
		if (pgData != null && src != null && src.pageData != null) {
			// The same array means the result came from getDrawingResult on a view sharing this
			// buffer, so the data is already in place.
			if (pgData != src.pageData) {
				int len = pgData.length < src.pageData.length ? pgData.length : src.pageData.length;
				System.arraycopy(src.pageData, 0, pgData, 0, len);
			}
			mContentSelector = src.contextSelector;
			return true;
		}
        ReaderLog.e(TAG, "Illegal status : mPageData");
        return false;
    }
    
    /**
     * Clearing the selector makes the next initSelection build a new one instead of
     * reinitializing.
     */
    public void flushContentSelector()
    {
    	mContentSelector = null;
    }
    public DrawingResult getDrawingResult()
    {
        DrawingResult ret = new DrawingResult();
        getDrawingResult(ret);
        return ret;
    }
    
    /**
     * Hands out the holder's buffer itself, not a copy, together with the offsets and selector;
     * setDrawingResult on a view sharing that buffer then skips the copy.
     */
    public boolean getDrawingResult(DrawingResult dest)
    {
        if (mMemHolder == null) {
            ReaderLog.e(TAG, "Illegal state: no memory holder.");
            return false;
        }       
        
		int pgData[] = mMemHolder.getMemory();
		if (pgData == null)
        {
		    ReaderLog.e(TAG, "getDrawingResult : Null memory");
		    return false;
        }
		
        dest.currentOffset = mCurrentOffset;
        dest.startOffset = mStartOffset;
        dest.pageData = pgData;
        dest.contextSelector = mContentSelector;
        return true;
    }

    @Override
    public ContentSelector getContentSelector(){
    	return mContentSelector;
    }
    
    public CEBXTextRendererWrapper getTextRenderWrapper(){
    	return mTextRenderWrapper;
    }
    public SimpleBlockProcessorWrapper getProcessorWrapper(){
    	return mProcessorWrapper;
    }

    @Override
    public int getViewWidth(){
    	return mViewWidth;
    }
    
    @Override
    public int getViewHeight(){
    	return mViewHeight;
    }
    
	@Override
	public void setViewBox( int viewWidth, int viewHeight ){
		mViewWidth = viewWidth;
		mViewHeight = viewHeight;
		mPageBoxWidth = viewWidth - getHorizontalBlankLength();
		mPageBoxHeight = viewHeight - getVerticalBlankLength();
	}

	@Override
	public CommonRect clientToLogic( Rect in ){
		return null;
	}

	@Override
	public FloatPoint clientToLogic( Point in ){
		return null;
	}

	@Override
	public Rect logicToClient( CommonRect in ){
		return null;
	}

	@Override
	public Point logicToClient( FloatPoint in ){
		return null;
	}

	@Override
	public void zeroOffsets(){
		
	}
    
    public String getBookmarkContent()
    {
        // Never returns null; an unset bookmark reads as an empty string.
        return mBookMarkContent == null ? "" : mBookMarkContent;
    }
    
    public void setBookMarkContent(String sContent)
    {
        mBookMarkContent = sContent;
    }
    
    public long getStartOffset()
    {
        return mStartOffset;
    }
    
    public void setStartOffset(long lOffset)
    {
        mStartOffset = lOffset;
    }
    
    public long getCurrentOffset()
    {
        return mCurrentOffset;
    }
    
    public void setCurrentOffset(long lOffset)
    {
        mCurrentOffset = lOffset;
    }
    
    @Override
    public int getFontSize()
    {
        return mFontSize;
    }
    
    public int getMinFontSize()
    {
        return mFontSizeArray[0];
    }
    
    public int getMaxFontSize()
    {
        return mFontSizeArray[mFontSizeArray.length - 1];
    }
    
    /**
     * Clamps to the table range without snapping to an entry: 100 px against a 60 px maximum
     * becomes 60, while 30 stays 30. With no processor the size is only stored.
     */
    public void setFontSize(int nNewFontSize)
    {        
        mFontSize = correctFontSize(nNewFontSize);
        if (mProcessorWrapper != null)
        {
        	synchronized (TXT_REDER_LOCK) {        		
        		mProcessorWrapper.SetFontSize(mFontSize);
			}
        }
    }
    
    @Override
    public void onPageZoomOut()
    {
    	// The scan runs from the largest entry down and stops at the first one smaller than the
    	// current size, so with the dp table 50 steps to 42 and an off-table 40 steps to 36.
    	// mIsCanZoom records whether a step happened; at the minimum a toast is shown instead.
    	if(mFontSize > mFontSizeArray[0]) {
    		mIsCanZoom = true;
    		int newFontSize = mFontSize;
    		for (int nScale = mFontSizeArray.length - 1; nScale >= 0; nScale--)
            {
                if (mFontSizeArray[nScale] < newFontSize)
                {
                    newFontSize = mFontSizeArray[nScale];
                    break;
                }
            }
    		mFontSize = newFontSize;
        	synchronized (TXT_REDER_LOCK) {
        		mProcessorWrapper.SetFontSize(mFontSize);
			}
    	}
    	else {
    		ReaderToast.getInstance().show(getContext(), R.string.error_zoomout, false);
    		mIsCanZoom = false;
    	}
    }
    
    @Override
    public void onPageZoomIn()
    {
    	// Mirror of zooming out: the scan runs upward to the first entry larger than the current
    	// size, so 40 steps to 42 and 50 steps to 60.
    	if(mFontSize < mFontSizeArray[mFontSizeArray.length - 1]) {
			mIsCanZoom = true;        	
        	int newFontSize = mFontSize;
        	for (int nScale = 0; nScale < mFontSizeArray.length; nScale++)
        	{
	        	if (mFontSizeArray[nScale] > newFontSize)
	        	{	                
	        		newFontSize = mFontSizeArray[nScale];
	            	break;
	        	}
        	}
        	mFontSize = newFontSize;
            synchronized (TXT_REDER_LOCK) {
            	mProcessorWrapper.SetFontSize(mFontSize);
			}
		}
    	else {
    		ReaderToast.getInstance().show(getContext(), R.string.error_zoomin, false);
    		mIsCanZoom = false;
    	}
    }
    
    @Override
    public boolean isBeginReached()
    {
        // Exact comparison; offsets are clamped to the file start elsewhere, so it equals the
        // start there.
        return mStartOffset == mFileReader.getFileStartPos();
    }
    
    @Override
    public boolean isEndReached()
    {
    	// Exact comparison; forward layout caps mCurrentOffset at the file size, so the last page
    	// hits it.
    	return mCurrentOffset == mFileReader.getFileSize();
    }

    @Override
    public void prevPage( boolean bExecuteStep )
    {
        // Nothing is invalidated when there is no previous page or backward layout fails.
        boolean bSuc = preparePrevPageData();
        if (!bSuc)
        {
            return;
        }
        
        invalidate();
    }
    
    public boolean preparePrevPageData()
    {
        // At the first page, false is returned before any drawing.
        if (mStartOffset == mFileReader.getFileStartPos())
        {
            return false;
        }
        super.drawCurPage(false, false, false);
        // mStartOffset is still the shown page's start here, which drawPageUpText uses as the new
        // page's end.
        return drawPageUpText(false, false);
    }
    
    @Override
    public void nextPage( boolean bExecuteStep )
    {
        boolean bSuc = prepareNextPageData();
        if (!bSuc)
        {
            return;
        }
        
        // postInvalidate, unlike invalidate in prevPage, can be called from a non-UI thread.
        postInvalidate();
    }
    
    public boolean prepareNextPageData()
    {
    	if (mCurrentOffset == mFileReader.getFileSize())
    	{
    		return false;
    	}
        super.drawCurPage(false, true, true);
        // The old end becomes the new start, so consecutive pages neither overlap nor skip text.
        mStartOffset = mCurrentOffset;
        boolean ret = drawPageTextByStartPos(false, false);
        if (mCurrentOffset > mFileReader.getFileSize()){
        	mCurrentOffset = mFileReader.getFileSize();
        }
        return ret;
    }

    @Override
    public boolean drawCurPage(boolean bExecuteStep, boolean bNextPage, boolean bPrompt)
    {
    	super.drawCurPage(bExecuteStep, bNextPage, bPrompt);
        // Lays out again from the current mStartOffset, such as after a font change.
        return drawPageTextByStartPos(bNextPage, bPrompt);
    }
    
    @Override
    public boolean getGotoPageState()
    {
        return false;
    }
    
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
	}
	
	public void setBgPaintingColor(Paint paint)
	{
		ThemeManager.getInstance().configBgPaint(paint, this);
	}
	
	public boolean drawPageByPos(long lStartPos)
	{
	    // Positions below the file start are raised to it; both offsets start equal and forward
	    // layout sets the end.
	    if (mFileReader != null && lStartPos < mFileReader.getFileStartPos())
	        lStartPos = mFileReader.getFileStartPos();
	    mStartOffset = lStartPos;
	    mCurrentOffset = lStartPos;
		return drawPageTextByStartPos(true, false);
	}
	public void setGotoPos(long lStartPos)
	{
	    // Same clamping as drawPageByPos, but only positions the offsets for a later draw.
	    if (mFileReader != null && lStartPos < mFileReader.getFileStartPos())
	        lStartPos = mFileReader.getFileStartPos();
	    mStartOffset = lStartPos;
	    mCurrentOffset = lStartPos;
	}
	public boolean drawPageByPercent(float fPercent)
	{
		// Out-of-range input is logged and then clamped, not rejected.
		if (fPercent < 0 || fPercent > 1)
		{
		    ReaderLog.e("TxtPageView", "drawPageByPercent , range invalid.");
		}
		if (fPercent < 0)
		{
		    fPercent = 0;
		}
		if (fPercent > 1)
		{
		    fPercent = 1;
		}
        // For example, a 10000-long file at 0.25 gives 2500, which is then corrected to a usable
        // start.
        long lStartPos = (long) (mFileReader.getFileSize() * fPercent);
        return drawPageByPosWithCorrection(lStartPos);
	}
	
	public boolean drawPageByPosWithCorrection(long lPostion)
	{	    
		// Positions within 20 of the file start snap to the first page.
		if (lPostion < mFileReader.getFileStartPos() + 20)
		{
		    mStartOffset = mFileReader.getFileStartPos();
		    mCurrentOffset = mStartOffset;
		    return drawPageTextByStartPos(true, true);
		}
		// At or past the end, the page is laid out backward from the end so the last page is full.
		if (lPostion >= mFileReader.getFileSize())
		{
		    mStartOffset = mFileReader.getFileSize();
		    mCurrentOffset = mStartOffset;
		    return drawPageUpText(true, true);
		}
		
		// The reader's corrected offset replaces the raw position; if it lands on the file size,
		// the page is built backward like the end case.
		mStartOffset = mFileReader.getCorrectedOffset(lPostion);
		mCurrentOffset = mStartOffset;
		if (mCurrentOffset == mFileReader.getFileSize())
		{
		    mStartOffset = mFileReader.getFileSize();
		    mCurrentOffset = mStartOffset;
		    return drawPageUpText(true, true);
		}
		
	    boolean ret = drawPageTextByStartPos(true, true);
	    // After forward layout, a start at the file start gets a fresh forward layout, and a page
	    // reaching the file end is rebuilt backward so it ends there.
	    if (mStartOffset == mFileReader.getFileStartPos())
		{
            return drawPageTextByStartPos(true, true);
		}
        if (mCurrentOffset == mFileReader.getFileSize())
        {
            return drawPageUpText(true, true);
        }
        return ret;
	}
	
	private boolean drawPageTextByStartPos(boolean bInvalidate, boolean bPrompt)
	{
    	synchronized (TXT_REDER_LOCK) {
		    if (mStartOffset < mFileReader.getFileStartPos())
		    {
		        mStartOffset = mFileReader.getFileStartPos();
		    }
		    // Looks at the character before the start so that a page beginning a paragraph is laid
		    // out as one.
		    boolean bNewPara = mFileReader.isNewParagraph(mStartOffset - 1L);
	        mFileReader.setCurrentOffset(mStartOffset);
	        String pageText = mFileReader.readNextBlockData();
	        if (pageText == null)
	        {
		        return false;
		    }

            // The box is rebuilt each time because drawPageUpText leaves its own box on the shared
            // processor.
            MpBox bBox = new MpBox();    
            bBox.X0 = 0f;
            bBox.Y0 = 0f;
            bBox.X1 = mPageBoxWidth;
            bBox.Y1 = mPageBoxHeight;
            mProcessorWrapper.SetBoundingBox(bBox);
            mProcessorWrapper.ProcessTextEx(pageText, bNewPara, false);
            SimpleBlockLayoutEnumeratorWrapper pageResult = mProcessorWrapper.GetLayoutEnumerator();
	        if (pageResult == null)
	        {
	            ReaderLog.e(TAG, "GetLayoutEnumerator is null.");
	            return false;
	        }
	        pageResult.BeginEnum();
	        long nProcessCount;
	        // Taken before renderPage runs, so the end offset reflects this layout.
	        nProcessCount = pageResult.GetCharCount(); // 获取当前跑字的字数
            boolean retRenderPage = renderPage(pageResult, pageText, bInvalidate, bPrompt);
	        if (!retRenderPage)
	        {
	            ReaderLog.e(TAG, "failed to renderPage " + mName );
	            pageResult.EndEnum();
	            return false;
	        }	        
	        long nTemp;
	        // The count is capped at the text length before substring: a count of 1200 on 1000
	        // characters uses 1000.
	        if(nProcessCount > pageText.length()) {
	        	nTemp = (long)pageText.length();
	        }
	        else {
	        	nTemp = nProcessCount;
	        }
	        // The reader converts the laid-out characters into a length in file offsets, which is
	        // added to the start.
	        nTemp = mFileReader.computeLenOfString(pageText.substring(0, (int)nTemp));   //获取当前屏的页尾距离当前屏首的偏移
	        mCurrentOffset = mStartOffset + nTemp;
	        if (mCurrentOffset > mFileReader.getFileSize()){
	        	mCurrentOffset = mFileReader.getFileSize();
	        }
	        
	        return true;
    	}
	    
	}
	
	/**
	 * Counts how many lines one page holds, lays out the whole preceding block in a box 100 times
	 * taller, then takes the line getPageUpStartPos picks as the page's first line, so the page
	 * ends at the old start.
	 */
	private boolean drawPageUpText(boolean bInvalidate, boolean bPrompt)
	{
	    synchronized (TXT_REDER_LOCK) {
	        if (mStartOffset < mFileReader.getFileStartPos())
	        {
	            mStartOffset = mFileReader.getFileStartPos();
	        }
	        mFileReader.setCurrentOffset(mStartOffset);
	        String pageText = mFileReader.readPrevBlockData();
	        if (pageText == null)
	        {
	            return false;
	        }
	        
	        MpBox pageBox = new MpBox();
	        pageBox.X0 = 0f;
	        pageBox.Y0 = 0f;
	        pageBox.X1 = mPageBoxWidth;
	        pageBox.Y1 = mPageBoxHeight;
	        mProcessorWrapper.SetBoundingBox(pageBox);
	        mProcessorWrapper.ProcessTextEx(pageText, true, false);
	        SimpleBlockLayoutEnumeratorWrapper baseBoxResult = mProcessorWrapper.GetLayoutEnumerator();	        
	        // The first pass, in the normal box, counts lines per page (nBaseLine).
	        baseBoxResult.BeginEnum();
		    boolean bNextMoveLine = baseBoxResult.MoveToNextLine();
		    int nBaseLine = 0;
		    while (bNextMoveLine)
	        {
		        nBaseLine++;
	            bNextMoveLine = baseBoxResult.MoveToNextLine();
	        }
	        baseBoxResult.EndEnum();
	        
	        MpBox largeBox = new MpBox();
	        largeBox.X0 = 0;
	        largeBox.Y0 = 0;
	        largeBox.X1 = mPageBoxWidth;
	        largeBox.Y1 = mPageBoxHeight * 100; //100倍当前屏高度
	        mProcessorWrapper.SetBoundingBox(largeBox);
	        int nLayoutStatus = mProcessorWrapper.ProcessTextEx(pageText, true, false); //1表示后面有剩余，2表示版面块满
	        SimpleBlockLayoutEnumeratorWrapper largeBoxResult = mProcessorWrapper.GetLayoutEnumerator();
	        largeBoxResult.BeginEnum();
		    long nLargeCount = largeBoxResult.GetCharCount();	        
		    // The normal box is restored before getPageUpStartPos, whose fit tests run in it.
		    mProcessorWrapper.SetBoundingBox(pageBox);  //恢复正常box 
		    long nStartCharPos = getPageUpStartPos(largeBoxResult, pageText, nBaseLine);
		    
		    long nEndCharPos;
		    long nSkipLength;
		    String localText;
		    // A positive start means only the block's tail, up to the characters the tall box
		    // placed, forms the page; zero means the whole block is used.
		    if (nStartCharPos > 0)
	        {
		        if (nLargeCount > pageText.length()){
		        	nEndCharPos = (long)pageText.length();
		        }
		        else {
		        	nEndCharPos = nLargeCount;
		        }
		        localText = pageText.substring((int)nStartCharPos, (int)nEndCharPos);
		        nSkipLength = mFileReader.computeLenOfString(localText);
	        }
		    else
		    {
		        nSkipLength = mFileReader.computeLenOfString(pageText);
		        localText = pageText;
		    }
		    
		    // The old start becomes this page's end; the new start is that end minus the file
		    // length of the page text.
		    mCurrentOffset = mStartOffset;
		    mStartOffset = mCurrentOffset - nSkipLength;//从块头的偏移
		    if (mStartOffset < mFileReader.getFileStartPos())
            {
                mStartOffset = mFileReader.getFileStartPos();
            }
            // If the start was clamped to the file start and status 1 reports text left after the
            // block, the first page is instead laid out forward from the file start.
            if (mStartOffset == mFileReader.getFileStartPos() && nLayoutStatus == 1)
            {
                mCurrentOffset = mStartOffset;
                return drawPageTextByStartPos(bInvalidate, bPrompt);
            }
            boolean bNewPara = mFileReader.isNewParagraph(mStartOffset - 1L);
            
            mFileReader.setCurrentOffset(mCurrentOffset);
            // Text after the old start is appended so the layout fills the box.
            String tinyPageText = mFileReader.readNextTinyBlockData();
            localText += tinyPageText;
            // Runs in the normal page box restored earlier.
            mProcessorWrapper.ProcessTextEx(localText, bNewPara, false);
            SimpleBlockLayoutEnumeratorWrapper pageResult = mProcessorWrapper.GetLayoutEnumerator();
            return renderPage(pageResult, localText, bInvalidate, bPrompt);
	    }
	}
			
	protected boolean renderPage(SimpleBlockLayoutEnumeratorWrapper pageResult, String pageText, boolean bInvalidate, boolean bPrompt)
	{
		// Returns false here, and both layout methods take their result from it.
		return false;
	}
		
	protected long getPageUpStartPos(SimpleBlockLayoutEnumeratorWrapper largeResult, String pageText, int baseLineCount)
	{
	    // Counts the lines of the tall layout (L); the first candidate start line is L minus the
	    // per-page count, or 1 when the block is no taller than that.
	    largeResult.BeginEnum();
        boolean bNextMoveLine = largeResult.MoveToNextLine();
        int nLargeLine = 0;
        while (bNextMoveLine)
        {
        	nLargeLine++;
        	bNextMoveLine = largeResult.MoveToNextLine();
        }
        long nStartLine;
	    if (nLargeLine > baseLineCount)
	    {
	        nStartLine = nLargeLine - baseLineCount;
	    }
	    else
	    {
	        nStartLine = 1;
	    }

	    if (nStartLine <= 1)
         {
	        largeResult.EndEnum();
             return 0;
         }
	    
	    
	    boolean bNewPara = true;
	    long nLargeCount;
	    long nEndCharPos;
	    long nStartCharPos = 0;
	    long nHasLineCount;
	    int nRetCode = 2;
	    String testText = pageText;
	    MpLineInfo lineInfo = new MpLineInfo();
	    while (nRetCode == 2){ //2:满
	    	largeResult.BeginEnum();					        
	        nLargeCount = largeResult.GetCharCount();// 获取当前跑字的字数
		    
		    bNextMoveLine = largeResult.MoveToNextLine();
		    nStartCharPos = 0;
		    nHasLineCount = 0;
		    while (bNextMoveLine)
	        {
	            nHasLineCount += 1;
	            if (nHasLineCount < nStartLine)
	            {
	                largeResult.GetCurrentLine(lineInfo);
	                nStartCharPos += lineInfo.nCharCount;
	            }			            
	            bNextMoveLine = largeResult.MoveToNextLine();
	        }
		    if (nStartCharPos > 0){
                // A start on a line break is laid out as a new paragraph; otherwise as a
                // continuation.
                if (testText.charAt((int)nStartCharPos) == '\n'){
                	bNewPara = true;
                }
                else {	                	
                	bNewPara = false;
                }
            }
		    
		    if (nLargeCount > pageText.length()){
		    	nEndCharPos = (long)pageText.length();
		    }
		    else {		    	
		    	nEndCharPos = nLargeCount;
		    }
   
            String testStr = testText.substring((int)nStartCharPos, (int)nEndCharPos);
            // The third argument differs from the layout calls elsewhere and is used only for this
            // fit test.
            nRetCode = mProcessorWrapper.ProcessTextEx(testStr, bNewPara, true);
		    nStartLine++;
	    }
	    largeResult.EndEnum();
	    return nStartCharPos;
	}
	
	private int correctFontSize(int fontSize)
	{
		 // Clamps into the table's range; values between entries are kept as they are.
		 if (fontSize < mFontSizeArray[0])
		 {
			 return mFontSizeArray[0];
		 }
		 if (fontSize > mFontSizeArray[mFontSizeArray.length - 1])
		 {
			 return mFontSizeArray[mFontSizeArray.length - 1];
		 }
		 return fontSize;		
	}
	
	/**
	 * Builds the selector on first use and reinitializes it after that; either way it reads the
	 * processor's current enumerator, so it reflects the most recent layout.
	 */
	public boolean initSelection(Size pageBox, String pageText) {
		if (mContentSelector == null) {
			mContentSelector = new ContentSelector(pageBox, mTopMargin, mLeftMargin, mFontSize);
			mContentSelector.unSelect();
			mContentSelector.setMagnifiable(this);
			return mContentSelector.onLayoutInfoChanged(mProcessorWrapper.GetLayoutEnumerator(), pageText);
		} else {
			mContentSelector.reInit(pageBox, mTopMargin, mLeftMargin, mFontSize);
			return mContentSelector.onLayoutInfoChanged(mProcessorWrapper.GetLayoutEnumerator(), pageText);
		}
	}

	@Override
	public float getMaxScale() {
		// The scale range equals the font size range, in pixels.
		return getMaxFontSize();
	}
	
	@Override
	public float getMinScale() {
		return getMinFontSize();
	}

    @Override
    public boolean haveSameCoordsSystems()
    {
        return true;
    }
    
    @Override
    public boolean getOffsetFromClientToImage( Offset dest )
    {
        // The image is offset from the client area only by the left and top margins.
        dest.x = getLeftMargin();
        dest.y = getTopMargin();
        return true;
    }
    
    /**
     * Lets the default be set before any view exists, as 20 dp in pixels, such as 40 at density
     * 2.0.
     */
    public static void initDefaultFountSize(Context context){
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        final float scale = dm.density;
        defultTxtFontSize = (int)(DEFAULT_FONTSIZE*scale + 0.5f);
    }
	
}
