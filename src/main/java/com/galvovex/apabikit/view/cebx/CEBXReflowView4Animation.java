/*
 * A reflow CEBX view that renders by flow positions (paragraph and element index) in the structure
 * document rather than by fixed pages. gotoPage only records a target page; the next drawCurPage
 * maps that page number to a flow position and renders from there. Each render anchors on the
 * start position (topalign 1) or the end position (topalign 2), depending on mPrePage, and stores
 * the start and end positions the renderer returns, so later renders continue from the last range.
 * Reading data is then drawn into the page bitmap with margins switched off, while on-screen
 * coordinates add the margins. Zoom steps move mReflowScale along mScaleArray.
 */
package com.galvovex.apabikit.view.cebx;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.widget.ImageView;

import com.galvovex.apabi.reader.R;
import com.galvovex.apabikit.domain.settings.SettingsInfo;
import com.galvovex.apabikit.view.reusable.ReaderToast;
import com.galvovex.apabikit.view.volume.VolumeView;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CEBXStructureDocWrapper;
import com.galvovex.cebxkit.CxFixedPosition;
import com.galvovex.cebxkit.CxFlowPosition;
import com.galvovex.cebxkit.CxFlowRenderOption;
import com.galvovex.cebxkit.CxFlowRenderResult;
import com.galvovex.commondef.CommonBitmapInfoDev;
import com.galvovex.commondef.CommonRect;

/**
 * cebx(type = flow).
 *
 */
public class CEBXReflowView4Animation extends CEBXReflowViewParent implements ReflowRender {
	/**************************************param**************************************/
	private boolean mIsBitmapDraw; 

	/**************************************method**************************************/
	public CEBXReflowView4Animation(Context context, CEBXDocWrapper docWrapper,
							  long  pageCount, VolumeView volumnView, 
							  int viewWidth, int viewHeight) {
		super(context, docWrapper, pageCount, viewWidth, viewHeight);		
        mVolumeView = volumnView;
	}

	// 临时保存跳转页码
	private long gotoPageNum = 0;
	@Override
	public void gotoPage(long pageNum) {
		// Page numbers outside 1..mPageCount are ignored silently, with no prompt.
		if (pageNum < 1 || pageNum > mPageCount) {
			return;
		}	
		// Nothing is rendered here; drawCurPage reads this flag and the saved page on its next
		// call.
		mIsGoingToPage = true;
		gotoPageNum = pageNum;
	}
	
	/*********************************************渲染相关********************************************/	
	public boolean drawCurPage(boolean mRstoreKernelPosition, boolean bInvalidate, boolean bPrompt) {
		CEBXStructureDocWrapper flowWrapper = mDocWrapper.GetStructureDoc();
		
		// 切换背景.
		if(!mRstoreKernelPosition) {
			// The theme background is only switched for a real render, not for a measure-only
			// pass.
			switchThemeBackground();
		}
    	
		if (mIsGoingToPage) {
			CxFlowPosition flowpos = new CxFlowPosition();
	    	CxFixedPosition fixedpos = new CxFixedPosition();
	    	fixedpos.pagenum = gotoPageNum;
	    	fixedpos.xpos = 0;
	    	fixedpos.ypos = 0;
	    	boolean flag = flowWrapper.GetFlowPosition(fixedpos, flowpos);
	    	// If the page cannot be mapped to a flow position, rendering falls back to paragraph
	    	// 0, element 0.
	    	if (!flag) {
	    		flowpos.paraIndex = 0;
	    		flowpos.elemIndex = 0;
	    	}
	    	// Start and end are both set to the target, so the render begins there whichever
	    	// anchor mPrePage selects; the vertical base resets to 0.
	    	mStartParaIndex = mEndParaIndex = flowpos.paraIndex;
	    	mStartElemIndex = mEndElemIndex = flowpos.elemIndex;
	    	mBasePosY = 0;    	
	    	mIsGoingToPage = false;
		}
    	
		
		CxFlowRenderOption opt = new CxFlowRenderOption();
        // When restoring the kernel position, the renderer only measures and does not paint.
        opt.measureonly = mRstoreKernelPosition;
        opt.dpi = getDensityDpi();
        opt.dispbox.left = 0;
        opt.dispbox.right = mPageBoxWidth;
        opt.dispbox.top = 0;
        opt.dispbox.bottom = mPageBoxHeight;
		if  (mPrePage) {
	        opt.topalign = 1;
	        opt.posbase.paraIndex = mStartParaIndex;
	        opt.posbase.elemIndex = mStartElemIndex;
		} else {
	        opt.topalign = 2;
	        opt.posbase.paraIndex = mEndParaIndex;
	        opt.posbase.elemIndex = mEndElemIndex;
		}
        opt.baseypos = mBasePosY;
        opt.scale = mReflowScale;
        opt.smoothtag = getSmoothParamBasedOnPendingState();

        CommonBitmapInfoDev infodev = new CommonBitmapInfoDev();
        infodev.biWidth = mPageBoxWidth;
        infodev.biHeight = mPageBoxHeight;
        infodev.biPixelFormat = 2;
        infodev.biStride = mPageBoxWidth * 4;
        infodev.biDPI = getDensityDpi();


        Bitmap tmpBmp = mPageData;
        if (mRstoreKernelPosition) {
        	// A measure-only pass renders into a throwaway 1x1 bitmap, so mPageData keeps its
        	// current pixels.
        	tmpBmp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        
        try {
	        if (!flowWrapper.RenderOnBitmap(tmpBmp, opt, mRenderResult) ) {            
	        	// The render-error toast is shown only when the caller asks for prompts; false is
	        	// returned either way.
	        	if (bPrompt) {
	        		ReaderToast.getInstance().show(getContext(), R.string.error_render_page, false);
	        	}
	        	
				return false;
	        }
	        
			// The range just laid out becomes the new start and end, so the next render can
			// continue from it.
			mStartParaIndex = mRenderResult.posstart.paraIndex;
			mStartElemIndex = mRenderResult.posstart.elemIndex;
			mEndParaIndex = mRenderResult.posend.paraIndex;
			mEndElemIndex = mRenderResult.posend.elemIndex;
	        mRowCount = mRenderResult.rowcount;
	        mBasePosY = 0;
			// After each render the anchor goes back to the start position, so rendering again
			// without other changes reproduces the same page.
			mPrePage = true;
			RenderInfo.getInstance().updateRenderInfo(mRenderResult);
			
			drawReadingData();
	        
			// The page bitmap is only post-processed for a real render, not for a measurement.
			if(!mRstoreKernelPosition) {
				fixPageData();
			}
			
			return true;
			
        } catch (Exception e) {
            return false;
    	} catch (Error e) {
    	    return false;
    	}
	};
	
	
    // Draws reading data onto the page bitmap, without margins.
    public void drawReadingData() {
    	mIsBitmapDraw = true; 
    	// The canvas wraps the page bitmap, so highlights and notes are painted into its pixels
    	// and mIsBitmapDraw removes the margins for those coordinates.
    	Canvas canvas = new Canvas(getPageBitmapData());
    	if(mReadingDataUIMgr != null) {
    		mReadingDataUIMgr.draw(canvas, this);
    	}
    	mIsBitmapDraw = false;
    }
		
	public void drawSelectContent(Canvas canvas) {
    	if(mReadingDataUIMgr != null) {
    		mReadingDataUIMgr.drawSelectContent(canvas, this);
    	}		
	}

	public boolean isDocEnd() {
		return mRenderResult.docend;		
	}

	public boolean isDocBegin() {
		return mRenderResult.docbegin;
	}
	

	@Override
	public void setMargin(int left, int right, int top, int bottom) {
		super.setMargin(left, right, top, bottom);

		setScaleType(ImageView.ScaleType.MATRIX); // 重新设置矩阵.
	}

	@Override
	public void postTranslate(Matrix matrix) {
		// The offset comes from the global page-margin settings, not from the mLeftMargin and
		// mTopMargin fields used by logicToClient.
		matrix.postTranslate(SettingsInfo.getInstance().getPageMarginSettings().getLeft(), 
				 SettingsInfo.getInstance().getPageMarginSettings().getTop());
	}
	
	/**逻辑坐标=页面坐标系=逻辑坐标*/
	public Rect logicToClient(CommonRect docRect) {		
		Rect result = new Rect();
		// Rounded to the nearest pixel, e.g. left 12.3 with a left margin of 20 gives 12 on the
		// bitmap and 32 on screen (12.3 + 20 + 0.5 = 32.8).
		if (mIsBitmapDraw) { //绘制BitmapData 是不加边距
			result.left = (int)(docRect.left + 0.5f);
			result.top = (int)(docRect.top + 0.5f);
			result.right = (int)(docRect.right + 0.5f);
			result.bottom = (int)(docRect.bottom + 0.5f);
		} else {
			result.left = (int)(docRect.left + mLeftMargin + 0.5f);
			result.top = (int)(docRect.top + mTopMargin + 0.5f);
			result.right = (int)(docRect.right + mLeftMargin + 0.5f);
			result.bottom = (int)(docRect.bottom + mTopMargin + 0.5f);
		}
	    
		return result;
	}
	
	public CxFlowRenderResult getRenderResult() {
		CxFlowRenderResult result = new CxFlowRenderResult();
		mRenderResult.getData(result, true);
		return result;
	}
	
	/****************************************事件放大，缩小***************************************/
    public void onPageZoomOut() {
    	// At the smallest scale (within 0.001) the user is told, mIsCanZoom is cleared and the
    	// scale is left unchanged.
    	if (Math.abs(mReflowScale - mScaleArray[0]) < 0.001F) {
    		ReaderToast.getInstance().show(getContext(), R.string.error_zoomout, false);
    		mIsCanZoom = false;
    		return;
    	} else {
    		mIsCanZoom=true;
    	};
    	
    	// 重置比例系数.    	
    	float newScale = mReflowScale;
    	// Scans downward for the largest entry below the current scale, e.g. {0.8, 1.0, 1.2, 1.5}
    	// with scale 1.2 or 1.1 gives 1.0; only the scale changes here and no redraw is requested.
    	for (int nScale=mScaleArray.length-1; nScale>=0; nScale--) {
    		if (mScaleArray[nScale] < newScale) {    			
    			newScale = mScaleArray[nScale];
    			break;
    		}
    	}
    	
    	mReflowScale = newScale;
    }

    public void onPageZoomIn() {
    	float result = Math.abs(mReflowScale - mScaleArray[mScaleArray.length-1]);
    	// At the largest scale (within 0.001) zooming in is refused the same way.
    	if (result < 0.001F) {
       		ReaderToast.getInstance().show(getContext(), R.string.error_zoomin, false);
    		mIsCanZoom=false;
    		return;
    	} else {
    		mIsCanZoom=true;
    	}
    	
    	// 重置比例系数.    	
    	float newScale = mReflowScale;
    	// Takes the first entry above the current scale, e.g. 1.2 becomes 1.5 in the array above.
    	for (int nScale=0; nScale<mScaleArray.length; nScale++) {
    		if (mScaleArray[nScale] > newScale) {
    			newScale = mScaleArray[nScale];
    			break;
    		}
    	}
    	
    	mReflowScale = newScale;
    }	
}
