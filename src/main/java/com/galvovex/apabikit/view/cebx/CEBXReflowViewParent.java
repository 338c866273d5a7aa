/*
 * Keeps the reading state of a reflowed CEBX view: the current scale picked from a fixed ladder,
 * the start and end flow positions (paragraph and element indexes) of the shown page, and the
 * vertical base position. Paging and zoom methods update that state and then call drawCurPage. A
 * copy of the last render result in mRenderResult supplies the document begin and end flags and
 * the start and end positions used for bookmark text and render checks. Going to a fixed page
 * number runs a background task that turns the page number into a flow position before redrawing.
 * Coordinate helpers convert between logical page coordinates and view pixels by adding or
 * removing the left and top margins.
 */
package com.galvovex.apabikit.view.cebx;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;

import com.galvovex.apabi.reader.R;
import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.readingdata.ReadingDataUIMgr;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.cebx.bookmark.BookmarkProcessor;
import com.galvovex.apabikit.view.cebx.readingdata.ReadingDataUIMgr4Reflow;
import com.galvovex.apabikit.view.common.Offset;
import com.galvovex.apabikit.view.reusable.ReaderToast;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CEBXStructureDocWrapper;
import com.galvovex.cebxkit.CxFixedPosition;
import com.galvovex.cebxkit.CxFlowPosition;
import com.galvovex.cebxkit.CxFlowRenderResult;
import com.galvovex.commondef.CommonRect;

public class CEBXReflowViewParent extends CEBXPageView implements ReflowRender{
	protected static final float DELTA_SCALE = 0.001f;
    /**
     * Ladder walked by onPageZoomIn and onPageZoomOut. setScale only clamps to its first and last
     * entries, so mReflowScale can hold a value between two rungs.
     */
    protected float mScaleArray[]={0.5f,0.6f,0.7f,0.8f,1.0f,1.25f,1.5f,2.0f,2.5f};//缩放率数组
    /**
     * Starts at the top rung of the ladder.
     */
    protected float mReflowScale = 2.5f; //当前缩放率
	/**
	 * Set to 0 by nextPage, gotoPos and a successful page jump, and to the page box height by
	 * prevPage.
	 */
	protected double mBasePosY = 0.0; //当前要显示到View区域的当前页的一个位置坐标
	protected int mStartParaIndex = 0; //流式排版信息：开始paraIndex
	protected int mStartElemIndex = 0; //流式排版信息：开始elemIndex
	protected int mRowCount = 0; //流式排版信息：行数
	protected int mEndParaIndex = 0; //流式排版信息：结束paraIndex
	protected int mEndElemIndex = 0; //流式排版信息：结束elemIndex
	/**
	 * Recorded by prevPage and nextPage and exposed through getPrePage and setPrePage.
	 */
	protected boolean mPrePage=true; //true 代表是上一页，false 代表是下一页
	protected String mTextForBookmark = null; //for bookmark
	protected ReadingDataUIMgr4Reflow mReadingDataUIMgr = null;
	/**
	 * Holds the inverse of the pending state: setPendingState clears it and clearPendingState sets
	 * it.
	 */
	protected boolean mUseSmoothFlag = true;
	/**
	 * This view's own copy of a render result. Its docbegin and docend flags gate paging, and its
	 * posstart and posend bound the bookmark text and identify the page in isRendered.
	 */
	CxFlowRenderResult mRenderResult = new CxFlowRenderResult();
	
	public CEBXReflowViewParent(Context context, CEBXDocWrapper wrapper, long pageCount, int viewWidth,
			int viewHeight) {
		super(context, wrapper, pageCount, viewWidth, viewHeight);
		
		// The page box is the view size minus the margins. For example, a width of 1080 with left
		// and right margins of 40 gives 1000.
		mPageBoxWidth = viewWidth - (mLeftMargin + mRightMargin);
		mPageBoxHeight = viewHeight - (mTopMargin + mBottomMargin);
		mReadingDataUIMgr = new ReadingDataUIMgr4Reflow(context, this);
	}
	
	@Override
	public ReadingDataUIMgr getReadingDataUIMgr() {
		//in particular return the custom ui manager
		if (!mReadingDataUIMgr.initialize(true, this)) {
			return null;
		} else {
			return mReadingDataUIMgr;
		}
	}
	
	@Override
	public int getViewType() {
		return 2;
	}
	
	@Override
	public void setViewBox(int width, int height) {
		mPageBoxWidth =  width - (mLeftMargin + mRightMargin);
		mPageBoxHeight = height - (mTopMargin + mBottomMargin);
		mViewWidth = width;
		mViewHeight = height;
	}
	
	@Override
	public long getCurPage() {
		// Maps the current start flow position to a fixed page number through the structure
		// document. Returns 0 when there is no structure document.
		CEBXStructureDocWrapper flowWrapper = mDocWrapper.GetStructureDoc();
		if (flowWrapper == null) 
			return 0;
		
		CxFlowPosition flowpos = new CxFlowPosition();
		flowpos.paraIndex = getParaIndex();
		flowpos.elemIndex = getElemIndex();
		
		CxFixedPosition fixedpos = new CxFixedPosition();
		
		flowWrapper.GetFixedPosition(flowpos, fixedpos);
		
		return fixedpos.pagenum;
	}

	@Override
	public float getScale() {
		return mReflowScale;
	}

	@Override
	public boolean isMaxScale() {
		if(mReflowScale >= mScaleArray[mScaleArray.length - 1]){
            return true;
        }
        return false;
	}

	@Override
	public boolean isMinScale() {
		if(mReflowScale <= mScaleArray[0]){
            return true;
        }
        return false;
	}

	@Override
	public float getMaxScale() {
		return mScaleArray[mScaleArray.length - 1];
	}

	@Override
	public float getMinScale() {
		return mScaleArray[0];
	}

	@Override
	public boolean setScale(float newScale) {
        // Returns true only when newScale is already inside the ladder range. An out-of-range
        // value is still stored after clamping, for example 3.0 becomes 2.5 and false is returned.
        // Exactly 2.5 returns true.
        boolean result = false;
        if(newScale < mScaleArray[0]){
        	newScale = mScaleArray[0];
        }
        else if(newScale > mScaleArray[mScaleArray.length -1]){
            newScale = mScaleArray[mScaleArray.length -1];
        }else{
            result = true;
        }
        mReflowScale = newScale;
        return result;
    }

	@Override
	public void setBasePosY(double y) {
		mBasePosY=y;
	}

	@Override
	public double getBasePosY() {
		return mBasePosY;
	}

	@Override
	public void setParaIndex(int ParaIndex) {
		// Resets both the start and end index, so they agree until a render result is cloned in.
		mStartParaIndex=ParaIndex;
		mEndParaIndex=ParaIndex;
	}

	@Override
	public int getParaIndex() {
		return mStartParaIndex;
	}

	@Override
	public int getNextParaIndex() {
		return mEndParaIndex;
	}

	@Override
	public void setElemIndex(int ElemIndex) {
		mStartElemIndex=ElemIndex;
		mEndElemIndex=ElemIndex;
	}

	@Override
	public int getElemIndex() {
		return mStartElemIndex;
	}

	@Override
	public int getNextElemIndex() {
		return mEndElemIndex;
	}

	@Override
	public void setRowCount(int RowCount) {
		mRowCount=RowCount;
	}

	@Override
	public int getRowCount() {
		return mRowCount;
	}

	@Override
	public boolean isBegin() {
		// Shows a toast as a side effect; isBeginNoPrompt gives the same answer without it.
		if (mRenderResult.docbegin) {
			ReaderToast.getInstance().show(getContext(),
					R.string.prompt_reflow_prevPage, false);
			return true;
		}
		return false;
	}

	@Override
	public boolean isEnd() {
		if (mRenderResult.docend) {
			ReaderToast.getInstance().show(getContext(),
					R.string.prompt_reflow_nextPage, false);
			return true;
		}
		return false;
	}
	
	public boolean isBeginNoPrompt() {
		return mRenderResult.docbegin;
	}
	
	public boolean isEndNoPrompt() {
		return mRenderResult.docend;
	}

	@Override
	public void cloneContent(PageView srcPage) {
		if( !(srcPage instanceof CEBXReflowViewParent) )
		{
			return;
		}
		
		CEBXReflowViewParent srcinstance = (CEBXReflowViewParent)srcPage;
		
		// Takes positions through the PageView getters, then copies the source's render result
		// into this view's own object.
		this.mStartParaIndex = srcPage.getParaIndex();
		this.mStartElemIndex = srcPage.getElemIndex();
		this.mEndParaIndex = srcPage.getNextParaIndex();
		this.mEndElemIndex = srcPage.getNextElemIndex();
		
		srcinstance.mRenderResult.getData(this.mRenderResult, true);
	}

	@Override
	public void cloneContent(CxFlowRenderResult result) {
		if( !(result instanceof CxFlowRenderResult) )
		{
			return;
		}
		
		// Takes the start and end positions straight from the result's posstart and posend before
		// copying the whole result.
		this.mStartParaIndex = result.posstart.paraIndex;
		this.mStartElemIndex = result.posstart.elemIndex;
		this.mEndParaIndex = result.posend.paraIndex;
		this.mEndElemIndex = result.posend.elemIndex;
		
		result.getData(this.mRenderResult, true);
	}

	@Override
	public void prevPage(boolean reset) {
		// At the document start it returns without changing any state.
		if (mRenderResult.docbegin) {
			return;
		}
		
		// The base Y is the page box height, for example 1920 - (60 + 60) = 1800. nextPage uses 0
		// instead.
		mBasePosY = mViewHeight - (mTopMargin + mBottomMargin);
		mPrePage=true;
		drawCurPage(reset, true, true);
	}

	@Override
	public void nextPage(boolean reset) {
		if (mRenderResult.docend) {
			return;
		}
		
		mPrePage=false;
		mBasePosY = 0;
		drawCurPage(reset, true, true);
	}

	@Override
	public void gotoPage(long pageno) {
		// Page numbers are 1-based. Out-of-range requests are ignored without any prompt.
		if( pageno < 1 || pageno > mPageCount ) {
			return;
		}
		
		// Stays set until GotoPageTask.onPostExecute clears it; getGotoPageState reports it
		// meanwhile.
		mIsGoingToPage = true;
  	
		GotoPageTask gotoPageTask = new GotoPageTask();
		gotoPageTask.execute((int)pageno);
	}
	
	public void gotoPos(CxFlowPosition flowPos, boolean bLogRecord) {
		setParaIndex(flowPos.paraIndex);
		setElemIndex(flowPos.elemIndex);
		// Only moves the position and does not call drawCurPage, so the caller must render
		// afterwards.
		mBasePosY = 0;
	}
	
	@Override
	public void onPageZoomOut() {
        // Already at the smallest rung (within DELTA_SCALE): prompt the user and keep the scale.
        if( Math.abs( mReflowScale - mScaleArray[0] ) < DELTA_SCALE )
        {
        	ReaderToast.getInstance().show(getContext(),
					R.string.error_zoomout, false);
        	return ;
        }

        float newScale = mReflowScale;
        
        // Scans from the largest rung down for the first one below the current scale. For example,
        // 1.0 gives 0.8, and an off-ladder 1.1 gives 1.0.
        for(int nScale = mScaleArray.length - 1; nScale >= 0; nScale-- )
        {
            if(mScaleArray[nScale] < newScale)
            {
                newScale = mScaleArray[nScale];
                break;
            }
        }

        mReflowScale = newScale;
        drawCurPage(false, true, true);
	}

	@Override
	public void onPageZoomIn() {
        if( Math.abs(mReflowScale - mScaleArray[mScaleArray.length-1]) < DELTA_SCALE )
        {
			ReaderToast.getInstance().show(getContext(),
					R.string.error_zoomin, false);
			return ;
        }

        float newScale = mReflowScale;
        // Scans upward for the first rung above the current scale. For example, 1.0 gives 1.25.
        for(int nScale = 0; nScale < mScaleArray.length; nScale++)
        {
        	if(mScaleArray[nScale] > newScale)
        	{
        		newScale = mScaleArray[nScale];
                break;
     	   }

        }

		mReflowScale = newScale;
		drawCurPage(false, true, true);
	}
	
	@Override
	public boolean drawCurPage(boolean bHistory, boolean bInvalidate,
			boolean isAutoPlay) 
	{	
		return true;
	}

    protected int getSmoothParamBasedOnPendingState() {
    	// Returns 14 while not pending and 0 in the pending state.
    	return mUseSmoothFlag?
    			14:
    			0;
	}
    
	public String getBookmarkContent() {
		// Returns an empty string unless this view's result matches the latest global render.
		if( !isRendered()){
			return ""; //can't add bookmark if no page content is displayed.
		}
		if( !isBookmarkTextReady()) {
			// Takes the text between the render result's start and end positions and reduces it
			// through BookmarkProcessor.
			String pageContent = mDocWrapper.GetStructureDoc().GetTextContent(mRenderResult.posstart, mRenderResult.posend);
			mTextForBookmark = BookmarkProcessor.getBookmarkText(pageContent);
		}
		return mTextForBookmark;
	}
	
	private boolean isBookmarkTextReady() {
		return false;
	}

	/**
	 * Shows a non-cancellable progress dialog, converts the page number to a flow position off the
	 * UI thread, then applies the position and redraws on the UI thread.
	 */
	private class GotoPageTask extends AsyncTask<Integer, Void, Integer> {

		private ProgressDialog mProgress;
		private CxFlowPosition mFlowPos;

		@Override
		protected void onPreExecute() {
			mProgress = new ProgressDialog(
	    			mContext);
			mProgress.setIcon(android.R.drawable.ic_popup_sync);
			mProgress.setMessage(mContext
					.getString(R.string.prompt_goto_page));
			mProgress.setCancelable(false);
	    	mProgress.show();
			
			super.onPreExecute();
		}
		@Override
		protected Integer doInBackground(Integer... pageno) {
			
			int pageNum = pageno[0];
			
			CEBXStructureDocWrapper flowWrapper = mDocWrapper.GetStructureDoc();
			if( flowWrapper == null )
			{
				// With no structure document the result is -1, so onPostExecute keeps the old
				// position.
				return -1;
			}
			
			CxFlowPosition flowpos = new CxFlowPosition();
			
			CxFixedPosition fixedpos = new CxFixedPosition();
			
			// Asks for the flow position at the top-left corner (0, 0) of the requested page.
			fixedpos.pagenum = pageNum;
			fixedpos.xpos = 0.0;
			fixedpos.ypos = 0.0;
			
			// If the lookup fails, falls back to the start of the document and still returns 0, so
			// that start position is applied.
			boolean flag = flowWrapper.GetFlowPosition(fixedpos, flowpos);
			if(flag == false)
			{
				flowpos.paraIndex = 0;
				flowpos.elemIndex = 0;
			}
			
			mFlowPos = flowpos;
			
			return 0;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			mProgress.dismiss();

			if(result== 0)
			{
				// Start and end are set together, as setParaIndex and setElemIndex do.
				CEBXReflowViewParent.this.mEndParaIndex = CEBXReflowViewParent.this.mStartParaIndex = mFlowPos.paraIndex;
				CEBXReflowViewParent.this.mEndElemIndex = CEBXReflowViewParent.this.mStartElemIndex = mFlowPos.elemIndex;
				
				CEBXReflowViewParent.this.mBasePosY = 0.0;
			}
			// Redraws whatever the result, but only invalidates the view when a new position was
			// applied.
			drawCurPage(false,false,false);
			if(result== 0)
			{
				invalidate();
			}
			
			// Cleared only after the redraw, so getGotoPageState stays true during it.
			mIsGoingToPage = false;
			
			super.onPostExecute(result);
		}
	};
	
	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
	}

    public void setPrePage(boolean isPrePage){
        mPrePage = isPrePage;
    }
    
    public boolean getPrePage(){
        return mPrePage;
    }

	@Override
	public Rect logicToClient(CommonRect docRect) {
		Rect rt=new Rect();
		// Adds the margins and rounds by adding 0.5 and truncating. For example, left 10.6 with a
		// margin of 20 gives 31.
		rt.left=(int)(docRect.left+mLeftMargin+0.5f);
        rt.top=(int)(docRect.top+mTopMargin+0.5f);
        rt.right=(int)(docRect.right+mLeftMargin+0.5f);
        rt.bottom=(int)(docRect.bottom+mTopMargin+0.5f);
        return rt;
	}

	@Override
	public CommonRect clientToLogic(Rect clientRt) {
		CommonRect rt=new CommonRect();
		// Inverse of logicToClient: subtracts the margins without rounding.
		rt.left=clientRt.left-mLeftMargin;
        rt.top=clientRt.top-mTopMargin;
        rt.right=clientRt.right-mLeftMargin;
        rt.bottom=clientRt.bottom-mTopMargin;
        return rt;
	}

	@Override
	public Point logicToClient(FloatPoint pt) {
		Point cpt=new Point();
		cpt.x=(int)(pt.x+mLeftMargin+0.5f);
		cpt.y=(int)(pt.y+mTopMargin+0.5f);
		return cpt;
	}
	
	@Override
	public Point logicToClientNoMargin(FloatPoint pt) {
		Point cpt=new Point();
		// Same rounding as logicToClient but without adding margins.
		cpt.x=(int)(pt.x+0.5f);
		cpt.y=(int)(pt.y+0.5f);
		return cpt;
	}

	@Override
	public FloatPoint clientToLogic(Point pt) {
		FloatPoint fpt=new FloatPoint();
		fpt.x=pt.x-mLeftMargin;
		fpt.y=pt.y-mTopMargin;
		return fpt;
	}

	@Override
	public void zeroOffsets() {
        setOffsetX(0.0f);
        setOffsetY(0.0f);
    }

	@Override
	public boolean getGotoPageState() {
		return mIsGoingToPage;
	}
	
	@Override
	public boolean getBriefResultOfRender(CxFlowRenderResult result) {
		// Reads the process-wide RenderInfo, not this view's mRenderResult.
		return RenderInfo.getInstance().getRenderInfo(result);
	}

	@Override
	public CEBXStructureDocWrapper getStructureDocWrapper() {
		// Returns null when there is no document wrapper.
		return mDocWrapper==null? null : mDocWrapper.GetStructureDoc();
	}

	@Override
	public float getCurScale() {
		return mReflowScale;
	}

	@Override
	public boolean render() {
		return drawCurPage(true,false,false);
	}

	@Override
	public boolean isRendered() {
		// True only if something has been rendered at all and the latest render has the same start
		// and end positions as this view's result.
		if(!RenderInfo.getInstance().isRendered()) {
			return false;
		}
		return RenderInfo.getInstance().isRendered(mRenderResult);
	}
	
    @Override
    public void clearPendingState(){
    	mUseSmoothFlag = true;
    }
    
    @Override
    public boolean isPendingState(){
    	return !mUseSmoothFlag;
    }

    @Override
    public void setPendingState(){
    	mUseSmoothFlag = false;
    }

    @Override
    public boolean haveSameCoordsSystems() {
    	return true;
    }
    
    @Override
    public boolean getOffsetFromClientToImage(Offset dest) {
    	// The client-to-image offset is just the left and top margins, matching logicToClient.
    	dest.x = getLeftMargin();
    	dest.y = getTopMargin();
    	return true;
    }

}
