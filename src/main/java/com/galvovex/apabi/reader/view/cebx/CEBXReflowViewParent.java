/*
 * Base view for reflowed CEBX text. It keeps the start and end flow positions (paragraph and
 * element index) of the shown page, a base Y for layout, and a zoom level chosen from nine fixed
 * steps, and it leaves the layout itself to subclasses that override drawCurPage. Paging, zooming
 * and the background go-to-page task each update this state first and then call drawCurPage. The
 * last render result, copied in through cloneContent, supplies the document begin and end flags
 * that stop paging, and the range used for bookmark text. Coordinates map between document and
 * client space by adding or removing the left and top margins.
 */
package com.galvovex.apabi.reader.view.cebx;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;

import com.galvovex.apabi.domain.FloatPoint;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.view.PageView;
import com.galvovex.apabi.reader.view.cebx.bookmark.BookmarkProcessor;
import com.galvovex.apabi.reader.view.cebx.readingdata.ReadingDataUIMgr4Reflow;
import com.galvovex.apabi.reader.view.common.Offset;
import com.galvovex.apabi.reader.view.readingdata.ReadingDataUIMgr;
import com.galvovex.apabi.reader.view.reusable.ReaderToast;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CEBXStructureDocWrapper;
import com.galvovex.cebxkit.CxFixedPosition;
import com.galvovex.cebxkit.CxFlowPosition;
import com.galvovex.cebxkit.CxFlowRenderResult;
import com.galvovex.commondef.CommonRect;

public class CEBXReflowViewParent extends CEBXPageView implements ReflowRender 
{   
    // ---------------------------------------------------
    // 常量和变量
    
    protected static final float DELTA_SCALE = (float)0.001;
    
    /**
     * Steps must stay in ascending order, because both zoom loops and the min and max checks treat
     * index 0 as the smallest and the last index as the largest.
     */
    protected float[] mScaleArray = new float[]{0.5f/*一档*/,
			0.6f/*二档*/,
			0.7f/*三档*/,
			0.8f/*四档*/,
			1.0f/*五档*/,
			1.25f/*六档*/,
			1.5f/*七档*/,
			2.0f/*八档*/,
			2.5f/*九档*/,
			};

	/**
	 * Starts at the largest step. setScale may store any value from 0.5 to 2.5, not only a listed
	 * step.
	 */
	protected float mReflowScale = 2.5f;
	
	//渲染基点(而非渲染起点)
	protected double mBasePosY = 0;
	/**
	 * Start of the shown page as a flow position. The End pair below is what getNextParaIndex and
	 * getNextElemIndex report.
	 */
	protected int mStartParaIndex = 0;
    protected int mStartElemIndex = 0;
    protected int mRowCount = 0;  //行数

    protected int mEndParaIndex = 0;
    protected int mEndElemIndex = 0;
    
    /**
     * Paging direction for the next render: true after prevPage, false after nextPage.
     */
    protected boolean mPrePage = true;
    
	protected String mTextForBookmark = null;
	
    // 阅读数据相关
    protected ReadingDataUIMgr4Reflow mReadingDataUIMgr = null;
    
    /**
     * Inverse of the pending state: setPendingState clears it, clearPendingState sets it, and it
     * picks the smooth parameter 14 or 0.
     */
    protected boolean mUseSmoothFlag = true;
    
    /**
     * Last render result held by this view. Its docbegin and docend flags stop paging, and its
     * posstart and posend bound the bookmark text.
     */
    CxFlowRenderResult mRenderResult = new CxFlowRenderResult();
    
    // ---------------------------------------------------
    // 函数
    
	public CEBXReflowViewParent(Context context, CEBXDocWrapper docWrapper,
			long pageCount, int nWidth, int nHeight) 
	{
		super(context, docWrapper, pageCount, nWidth, nHeight);
        // The text box is the view size minus the margins, so width 1080 with margins 40 and 40
        // gives 1000. It is computed after super so the inherited margins are already set.
        mPageBoxWidth = nWidth - (mLeftMargin +mRightMargin);
        mPageBoxHeight = nHeight - (mTopMargin+mBottomMargin);
        
        mReadingDataUIMgr = new ReadingDataUIMgr4Reflow(context, this);

	}
	
	@Override
	public ReadingDataUIMgr getReadingDataUIMgr()
	{
		// initialize runs on every call, and a failed initialize returns null instead of the
		// manager.
		if (!mReadingDataUIMgr.initialize(true, this))
			return null;
		
		return mReadingDataUIMgr;
	}	
	
	@Override
    public int getViewType() 
    {
        return 2;
    }
    
	@Override
    public void setViewBox(int nWidth, int nHeight) 
    {
    	mPageBoxWidth = nWidth - (mLeftMargin +mRightMargin);
    	mPageBoxHeight = nHeight - (mTopMargin+mBottomMargin);
        mViewWidth = nWidth;
        mViewHeight = nHeight;
    }
	
	// 获取当前页码
	@Override	
	public long getCurPage()
	{
        // With no structure document there is no flow-to-fixed mapping, so page 0 is reported.
        CEBXStructureDocWrapper flowWrapper = mDocWrapper.GetStructureDoc();
        if (flowWrapper == null)
            return 0;
		
		CxFlowPosition flowpos = new CxFlowPosition();
		flowpos.paraIndex = getParaIndex();
		flowpos.elemIndex = getElemIndex();
		
		CxFixedPosition fixedpos = new CxFixedPosition();
		// Maps the start flow position to its fixed-layout position, and the page number is read
		// from the filled object.
		flowWrapper.GetFixedPosition(flowpos, fixedpos);
		
		return fixedpos.pagenum;
	}
	
	@Override
	public float getScale() 
    {
        return mReflowScale;
    }
    
	@Override
	public boolean isMaxScale() 
    {
        // Uses >= and <= rather than equality, so a scale at or beyond either end still counts as
        // that limit.
        return (mReflowScale >= mScaleArray[mScaleArray.length-1]);    
    }
    
	@Override
	public boolean isMinScale() 
    {
        return (mReflowScale <= mScaleArray[0]);
    }
    
	@Override
	public float getMaxScale()
    {
        return (mScaleArray[mScaleArray.length-1]);
    }
    
	@Override
	public float getMinScale() 
    {
        return (mScaleArray[0]);
    }
    
	@Override
	public boolean setScale(float fixedScale) 
    {
    	// Out-of-range requests are clamped and return false: 3.0 stores 2.5 and returns false,
    	// while 0.9 is stored as is and returns true although it is no listed step. Nothing is
    	// redrawn here.
    	boolean aimChanged = false;
    	if (fixedScale < mScaleArray[0])
    	{
    		fixedScale = mScaleArray[0];
    		aimChanged = true;
    	}
    	else
    	{
    		if (fixedScale > mScaleArray[mScaleArray.length-1])
    		{    
    			fixedScale = mScaleArray[mScaleArray.length-1];
    			aimChanged = true;
    		}
    	}
    	
    	mReflowScale = fixedScale;
    	
        // 有没有达到目标倍率
        return !aimChanged;
    }
    
	@Override
	public void setBasePosY(double BasePosY)
	{
	    mBasePosY = BasePosY;
	}
	
	@Override
	public double getBasePosY()
	{
	    return mBasePosY;
	}
	
	
	// 起始段落坐标
	@Override
	public void setParaIndex(int ParaIndex) 
	{
		// Start and end are reset to the same spot, so getNextParaIndex equals the start until
		// cloneContent brings in a render result with its own end.
		mStartParaIndex = ParaIndex;
		mEndParaIndex = ParaIndex;
	}
	@Override
	public int getParaIndex()
	{
		return mStartParaIndex;
	}
	
	@Override
    public int getNextParaIndex()
	{
		return mEndParaIndex;
	}

	// 起始字符坐标
	@Override
    public void setElemIndex(int ElemIndex) 
	{
		mStartElemIndex = ElemIndex;
		mEndElemIndex = ElemIndex;
	}
	@Override
    public int getElemIndex()
	{
		return mStartElemIndex;
	}
	
	@Override
	public int getNextElemIndex()
	{
		return mEndElemIndex;
	}

	//设置行数
	@Override
	public void setRowCount(int RowCount) 
	{
	    mRowCount = RowCount;
	}
	
	@Override
	public int getRowCount()
	{
	    return mRowCount;
	}
	
    @Override
    public boolean isBegin()
    {
    	// Shows a toast whenever the document start is reached, so callers that only need the flag
    	// should use isBeginNoPrompt.
    	if (mRenderResult.docbegin)
    	{
            ReaderToast.getInstance().show(getContext(), R.string.prompt_reflow_prevPage,false);
    		return true;
    	}
    	else
    	{
    		return false;
    	}
    }
    
    @Override
    public boolean isEnd()
    {
    	if (mRenderResult.docend)
    	{
            ReaderToast.getInstance().show(getContext(), R.string.prompt_reflow_nextPage,false);
    		return true;
    	}
    	else
    	{
    		return false;
    	}
    }
    
    /**
     * Reads the same flag as isBegin but shows no toast.
     */
    public boolean isBeginNoPrompt()
    {
    	return mRenderResult.docbegin;
    }
    
    public boolean isEndNoPrompt()
    {
    	return mRenderResult.docend;
    }

	@Override
	public void cloneContent(PageView other) 
	{
		// A view of another type is ignored and this view stays unchanged.
		if(!(other instanceof CEBXReflowViewParent))
			return;
		
		CEBXReflowViewParent otherview = (CEBXReflowViewParent)other;

		mStartParaIndex = other.getParaIndex();
		mStartElemIndex = other.getElemIndex();
		mEndParaIndex = other.getNextParaIndex();
		mEndElemIndex = other.getNextElemIndex();

		// getData is called on the other view's result with this view's result as its argument, so
		// the flags travel along with the copied positions.
		otherview.mRenderResult.getData(mRenderResult, true);
	}
	
	@Override
	public void cloneContent(CxFlowRenderResult other) 
	{
		// instanceof is false here only for null, so a null result returns with nothing changed.
		if(!(other instanceof CxFlowRenderResult))
			return;
		
		CxFlowRenderResult result = other;

		mStartParaIndex = result.posstart.paraIndex;
		mStartElemIndex = result.posstart.elemIndex;
		mEndParaIndex = result.posend.paraIndex;
		mEndElemIndex = result.posend.elemIndex;

		result.getData(mRenderResult, true);
	}
	
	
	@Override
	public void prevPage(boolean rstoreKernelPosition) 
	{
		// 到了文首就不再翻页
		if (mRenderResult.docbegin)
			return ;
			// The base point moves to the bottom of the text area (view height minus the top and
			// bottom margins), and the direction flag is set before drawCurPage so that it sees
			// both.
			mBasePosY = mViewHeight -(mTopMargin+mBottomMargin);
			mPrePage = true;// 往上翻页
			drawCurPage(rstoreKernelPosition, true, true);
	}
	
	@Override
	public void nextPage(boolean rstoreKernelPosition) 
	{
		// 到了文尾就不再翻页
		if (mRenderResult.docend)
			return ;
			mPrePage = false;// 往下翻页
			// Going forward, the base is the top of the text area.
			mBasePosY = 0;// 滚屏下一页，重置起点
            drawCurPage(rstoreKernelPosition, true, true);
	}
	
	@Override
	public void gotoPage(long pageNum) 
	{
		// Page numbers are 1-based. An out-of-range request is dropped without a message, and
		// mIsGoingToPage stays as it was.
		if (pageNum < 1 || pageNum > this.mPageCount)
			return;
		
		// Set before the task starts and cleared in onPostExecute, and getGotoPageState reports it
		// in between.
		mIsGoingToPage = true;
		
		GotoPageTask task = new GotoPageTask();
		task.execute((int)pageNum);
		return;
	}
	
	// 移动到指定位置
	public void gotoPos(CxFlowPosition flowPos, boolean refresh)
	{
		setParaIndex(flowPos.paraIndex);
		setElemIndex(flowPos.elemIndex);
		mBasePosY = 0;
	}
	
	
	private class GotoPageTask extends AsyncTask<Integer, Void, Integer>
	{
		private ProgressDialog mProgress;
		private CxFlowPosition mFlowPos;
		
		@Override
		protected void onPreExecute() 
		{			
			// The dialog cannot be cancelled and stays up until onPostExecute dismisses it.
			mProgress = new ProgressDialog(mContext);
			mProgress.setIcon(android.R.drawable.ic_popup_sync);
			mProgress.setMessage(mContext.getString(R.string.prompt_goto_page));
			mProgress.setCancelable(false);
			mProgress.show();
		
			super.onPreExecute();
		}
		
		@Override
		protected Integer doInBackground(Integer... params) 
		{
			int pageNum = params[0];

            CEBXStructureDocWrapper flowWrapper = mDocWrapper.GetStructureDoc();
            // A return of -1 leaves mFlowPos unset, and onPostExecute then keeps the old position.
            if (flowWrapper == null)
                return -1;
		
            
    		CxFlowPosition flowpos = new CxFlowPosition();
    		CxFixedPosition fixedpos = new CxFixedPosition();
    		// The target is the top-left corner of the requested page. If the mapping fails, the
    		// document start (paragraph 0, element 0) is used instead.
    		fixedpos.pagenum = pageNum;
    		fixedpos.xpos = 0.0;
    		fixedpos.ypos = 0.0;
    		boolean flag = flowWrapper.GetFlowPosition(fixedpos, flowpos);
    		if (!flag)
    		{
    			flowpos.paraIndex = 0;
    			flowpos.elemIndex = 0;
    		}
    		// The position is applied on the UI thread in onPostExecute before drawCurPage reads it.
    		mFlowPos = flowpos;
			
			return 0;
		}
		
		@Override
		protected void onPostExecute(Integer result)
		{
			mProgress.dismiss();
			if (result == 0)
			{
				mEndParaIndex = mStartParaIndex = mFlowPos.paraIndex;
				mEndElemIndex = mStartElemIndex = mFlowPos.elemIndex;
				mBasePosY = 0;
			}
			// The redraw runs for both outcomes, but invalidate only follows a successful lookup.
			CEBXReflowViewParent.this.drawCurPage(false, false, false);
			if (result == 0)
				invalidate();
			
			mIsGoingToPage = false;
			
			super.onPostExecute(result);
		}
	}
	
	
	@Override
	public void onPageZoomOut() 
	{ 
		// 已是最小倍率就不再缩放
		if (Math.abs(mReflowScale - mScaleArray[0]) < DELTA_SCALE)
		{
            ReaderToast.getInstance().show(getContext(), R.string.error_zoomout,false);
			return ;
		}
		float newScale = mReflowScale;  

		// 找到比当前倍率小的级别，以最近一级为目标
		int nScale;
		// Scans down from the top for the first step strictly below the current scale, so 1.1
		// becomes 1.0 and 1.0 becomes 0.8. If no step is smaller, the scale stays the same.
		for (nScale = mScaleArray.length - 1; nScale >= 0; nScale --)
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
	public void onPageZoomIn() 
	{ 
		if (Math.abs(mReflowScale - mScaleArray[mScaleArray.length-1]) < DELTA_SCALE)
		{
            ReaderToast.getInstance().show(getContext(), R.string.error_zoomin,false);
			return ;
		}
		
		float newScale = mReflowScale;

		// 找到比当前倍率大的级别，以最近一级为目标
		int nScale;
		// Scans up for the first step strictly above the current scale, so 1.1 becomes 1.25 and
		// 2.0 becomes 2.5.
		for (nScale = 0; nScale < mScaleArray.length; nScale ++)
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

    /*
     * 渲染当前页，由子类重写实现。
     */
    @Override
    public boolean drawCurPage(boolean bHistory, boolean bInvalidate, boolean bPrompt) 
    { 
        return true;
    }
    
    protected int getSmoothParamBasedOnPendingState()
    {
        // Returns 14 unless setPendingState has been called, and 0 while in the pending state.
        return mUseSmoothFlag ? 14 : 0;
    }
    
    public String getBookmarkContent()
    {
    	// Before anything is rendered this returns an empty string, not null.
    	if(!isRendered())
    		return "";
    	
    	if(!isBookmarkTextReady())
    	{
    		// isBookmarkTextReady returns false, so the whole-page text between posstart and
    		// posend is fetched and processed on every call.
    		String wholePageText = mDocWrapper.GetStructureDoc().GetTextContent(mRenderResult.posstart, mRenderResult.posend);
    		mTextForBookmark = BookmarkProcessor.getBookmarkText(wholePageText);
    	}
    	
    	return mTextForBookmark;
    }
    
    private boolean isBookmarkTextReady()
    {
    	return false;
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
    	super.onDraw(canvas);
    }
    
	public void setPrePage(boolean prePage)
	{
		this.mPrePage = prePage;
	}
	
	public boolean getPrePage()
	{
		return mPrePage;
	}

	@Override
	public Rect logicToClient(CommonRect docRect) 
	{
		Rect result = new Rect();
        // Adds the margin and rounds by adding 0.5 before the int cast, so left 10.6 with margin
        // 20 gives 31. A negative sum rounds toward zero instead.
        result.left = (int)(docRect.left + mLeftMargin + 0.5f);
        result.top = (int)(docRect.top + mTopMargin + 0.5f);
        result.right = (int)(docRect.right + mLeftMargin + 0.5f);
        result.bottom = (int)(docRect.bottom + mTopMargin + 0.5f);

		return result;
	}
	
	@Override
	public CommonRect clientToLogic(Rect clientRt) 
	{
		CommonRect result = new CommonRect();
		// The reverse of logicToClient, with no rounding.
		result.left = clientRt.left - mLeftMargin;
		result.top = clientRt.top - mTopMargin;
		result.right = clientRt.right - mLeftMargin;
		result.bottom = clientRt.bottom - mTopMargin;

		return result;
		
	}
	
    @Override
    public Point logicToClient(FloatPoint pt) 
    {
        Point result = new Point();
        result.x = (int) (pt.x + mLeftMargin + 0.5f);
        result.y = (int) (pt.y + mTopMargin + 0.5f);
        return result;
    }
    
    @Override
    public Point logicToClientNoMargin(FloatPoint pt)
    {
        Point result = new Point();
        result.x = (int) (pt.x + 0.5f);
        result.y = (int) (pt.y + 0.5f);
        return result;
    }
    
    @Override
    public FloatPoint clientToLogic(Point pt) 
    {
        FloatPoint result = new FloatPoint();
        result.x = pt.x - mLeftMargin;
        result.y = pt.y - mTopMargin;
        return result;
    }

	@Override
	public void zeroOffsets()
	{
		setOffsetX(0);
		setOffsetY(0);
	}
	
	@Override
	public boolean getGotoPageState()
	{
		return mIsGoingToPage;
	}
	
	@Override
	public boolean getBriefResultOfRender(CxFlowRenderResult renderResult)
	{
		// Asks the shared RenderInfo singleton rather than this view's own mRenderResult.
		return RenderInfo.getInstance().getRenderInfo(renderResult);
	}
	
	@Override
	public CEBXStructureDocWrapper getStructureDocWrapper()
	{
		// A missing document wrapper gives null.
		return mDocWrapper == null ? null : mDocWrapper.GetStructureDoc();
	}
	
	@Override
	public float getCurScale()
	{
		return mReflowScale;
	}
	
	@Override
	public boolean render()
	{
		// Renders with history on and with no invalidate and no prompt, returning drawCurPage's
		// result.
		return drawCurPage(true, false, false);	
	}
	
	@Override
	public boolean isRendered()
	{
		// Requires both that the shared RenderInfo holds a render and that it matches this view's
		// result.
		if (!RenderInfo.getInstance().isRendered())
			return false;
		
		return RenderInfo.getInstance().isRendered(mRenderResult); 
	}
	
    @Override
    public void clearPendingState()
    {
        mUseSmoothFlag = true;
    }
    
    @Override
    public boolean isPendingState()
    {
        return !mUseSmoothFlag;
    }
    
    @Override
    public void setPendingState()
    {
        mUseSmoothFlag = false;
    }
    
	@Override
	public boolean haveSameCoordsSystems()
	{
		return true;
	}
	
	@Override
	public boolean getOffsetFromClientToImage(Offset dest)
	{
		// Image and client coordinates differ only by the margins, so the offset is the left and
		// top margin, and the call always succeeds.
		dest.x = getLeftMargin();
		dest.y = getTopMargin();
		
		return true;
	}
}
