/*
 * Base ImageView for reader pages. It holds the view size, four margins and the page box, which is
 * the view size less the margins. It also holds the page bitmap and a ViewMemHolder buffer, and it
 * serves magnifier images through Magnifiable. Most navigation, zoom and offset hooks here are
 * no-op defaults, and the coordinate conversions are abstract, so concrete page types supply the
 * behaviour. The page box is only recomputed by initialize, setMargin, or a margin setter called
 * with its update flag set, so margins should be set before initialize or through those paths.
 * isBegin and isEnd wrap the reached checks and show a toast when a limit is hit.
 */
package com.galvovex.apabikit.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.util.AndroidUtil;
import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.domain.Size;
import com.galvovex.apabikit.domain.doc.PageRender;
import com.galvovex.apabikit.domain.settings.SettingsBaseInfo;
import com.galvovex.apabikit.domain.settings.SettingsInfo;
import com.galvovex.apabikit.txt.selection.ContentSelector;
import com.galvovex.apabikit.view.common.ZoomTypeCorrectionInfo;
import com.galvovex.apabikit.view.memory.ViewMemHolder;
import com.galvovex.apabikit.view.reusable.ReaderToast;
import com.galvovex.apabikit.view.volume.VolumeView;
import com.galvovex.cebxkit.CxFlowRenderResult;
import com.galvovex.commondef.CommonRect;

import java.io.IOException;

/**
 * 基类 页面视图
 * 所有的页面视图都继承自该基类
 * <p>
 */
public abstract class PageView extends ImageView implements Magnifiable {
    /**
     * Starting value of all four margins; the margin setters below reject only negative values.
     */
    public static final int DEFAULT_PAGE_MARGIN_VALUE = 10;
    public static final int MIN_PAGE_MARGIN = 0;
    public static final int MAX_PAGE_MARGIN = 60;
   
	/**
     * 刷新其他页面的回调
     */
	protected RefreshOtherPages refreshOthersHandler;
    /**
	 * 页边距左值
	 */
	protected int mLeftMargin = DEFAULT_PAGE_MARGIN_VALUE;
	/**
	 * 页边距右值
	 */
	protected int mRightMargin = DEFAULT_PAGE_MARGIN_VALUE;
	/**
	 * 页边距上值
	 */
	protected int mTopMargin = DEFAULT_PAGE_MARGIN_VALUE;
	/**
	 * 页边距下值
	 */
	protected int mBottomMargin = DEFAULT_PAGE_MARGIN_VALUE;
	
	/**
	 * Page box size, equal to the view size minus the margins; for example, a 1080-wide view with
	 * the default margins of 10 and 10 gives 1060.
	 */
	protected int mPageBoxWidth;
	protected int mPageBoxHeight;
	/**
	 * 文档总页数
	 */
	protected long mPageCount = 0;
	/**
	 * view的当前页码
	 */
	protected long mPageNum = 0;
	/**
	 * 显示缓冲管理器
	 */
	protected ViewMemHolder mMemHolder = null;
	/**
	 * view的初始化尺寸
	 */
	protected int mViewWidth;
    protected int mViewHeight;

	protected Context mContext = null;
	/**
	 * view的当前页面是否在加载中
	 */
	protected boolean mIsGoingToPage = false;
	/**
	 * 阅读辅助信息绘图器
	 */
	protected ViewExtraDrawer mExtraDrawer = null;
	/**
	 *  Image physical document ratio
	 */
	protected float mDocUnitToDots = 0.0f;
	/**
	 * 默认为false
	 */
	protected boolean mDocUnitToDotsGot = false;
	/**
	 * 羊皮纸背景图
	 */
	private Bitmap mParchmentBmp = null;
	
	/**
	 * Result codes of ensureMemoryIsReady.
	 */
	protected static final int MemoryUpdateState_NoNeedUpdate = 1;
    protected static final int MemoryUpdateState_UpdateFailed = 2;
    protected static final int MemoryUpdateState_Updated = 0;
	/**
	 * 折叠视图
	 */
	protected VolumeView mVolumeView = null;
	public boolean mIsDone = false;
	/**
	 * Returned by isCanZoom; it stays false unless a subclass sets it.
	 */
	protected boolean mIsCanZoom=false;
    /**
     * 页面内容图片
     */
    protected Bitmap mPageData=null;
	//视图初始化时使用
    public PageView(Context context)
    {
        // Leaves the view size at zero until initialize or setViewBox supplies one.
        super(context);
        mContext = context;
    }
    
    /**
     * Returned by getPageBitmapDataFixed; it is null until a subclass fills it.
     */
    protected int[] mPageDataFiexd = null;

    /**
     * Sizes the layout to exactly the view size; the page box stays at zero until initialize or
     * setMargin computes it.
     */
    public PageView(Context context, long pageCount, int viewWidth, int viewHeight) {
        super(context);
        setLayoutParams(new LinearLayout.LayoutParams(viewWidth, viewHeight));
        mContext = context;
        mViewWidth = viewWidth;
        mViewHeight = viewHeight;
        mPageCount = pageCount;
    }

	public void setMemHolder(ViewMemHolder memHolder) {
		mMemHolder = memHolder;
	}
	
	/**
	 * Recomputes the page box from whatever margins are stored at call time, so margins changed
	 * later only take effect through setMargin or a setter called with its flag set.
	 */
	public void initialize(PageViewInitParam param) {
	    mViewWidth = param.viewWidth;
	    mViewHeight= param.viewHeight;
	    
	    // For example, a 1080x1920 view with the default margins gives a 1060x1900 page box.
	    mPageBoxWidth = mViewWidth - getHorizontalBlankLength();
        mPageBoxHeight = mViewHeight- getVerticalBlankLength();
	}
	
	/**
	 * Builds a fresh object and fills it through the overload below, so a subclass that extends
	 * that overload also extends this one.
	 */
	public PageViewInitParam getInitParam() {
	    PageViewInitParam ret = new PageViewInitParam();
	    
	    getInitParam(ret);
	    
	    return ret;
	}
	
	public void getInitParam(PageViewInitParam param) {
	    param.viewWidth = mViewWidth;
	    param.viewHeight = mViewHeight;
	}
	
	/**
	 * The base view never reports a pending state, and the set and clear hooks do nothing.
	 */
	public boolean isPendingState() {
	    return false;
	}
	
    public void setPendingState(){
    	
    }

    public void clearPendingState(){
    	
    }
	
	public int getLeftMargin() {
		return mLeftMargin;
	}
	
	public int getRightMargin() {
		return mRightMargin;
	}
	
	public int getTopMargin() {
		return mTopMargin;
	}
	
	public int getBottomMargin() {
		return mBottomMargin;
	}
	
	public void releaseSharedMemory() {		
	}

	public void setExtraDrawer(ViewExtraDrawer extraDrawer) {
		mExtraDrawer = extraDrawer;
	}

	public int getViewType() {
	    return 0;
	}
	
	/**
	 * Changes only the view size; the page box keeps its old value until it is recomputed.
	 */
	public void setViewBox(int viewWidth, int viewHeight) {
	    mViewWidth = viewWidth;
        mViewHeight= viewHeight;
	}
	
	public Size getViewBox() {
	    return new Size(mViewWidth, mViewHeight);
	}
	
	public long getCurPage() {
		return 0;
	}
	
	public void setCurPage(long curPage) {
	}

	/**
	 * 修整View的ZoomType
	 */
	public boolean correctZoomType(ZoomTypeCorrectionInfo dest) {
	    return false;
	}
	
	/**
	 * Zoom limits that each concrete view must supply.
	 */
	public abstract float getMinScale();
	
	public abstract float getMaxScale();

	public boolean isMaxScale() {
	    return false;
	}
	
	public boolean isMinScale() {
	    return false;
    }
	
	public float getScale() {
	    return 1.0f;
	}

	public boolean setScale(float scale) {
	    return false;
	}
	
	public int getZoomType() {
	    return 0;
	}

	public void setZoomType(int zoomType) {
	}

	public float getOffsetX() {
	    return 0.0f;
	}
	
	public void setOffsetX(float offsetX) {
	}
	
	public abstract void zeroOffsets();

	
	public float getOffsetY() {
	    return 0.0f;
	}

	public void setOffsetY(float offsetY) {
	}
	
	public void setBasePosY(double BasePosY) {
	}

	public double getBasePosY() {
	    return 0;
	}
	
	public void setParaIndex(int ParaIndex) {
	}
	
	public int getParaIndex() {
	    return 0;
	}
	
	public int getNextParaIndex() {
	    return 0;
	}
	
	public void setElemIndex(int ElemIndex) {
	}

	public int getElemIndex() {
	    return 0;
	}
	
	public int getNextElemIndex() {
	    return 0;
	}
	
	public void setRowCount(int RowCount) {
	}
	public int getRowCount() {
	    return 0;
	}
	
	public int getPageViewWidth() {
	    return 0;
	}
	
	public int getPageViewHeight() {
	    return 0;
	}
	
	public void setPageViewHeight(int height) {
	}
	
	public void setPageViewWidth(int width) {
	}

    /**
     * 检测当前页面是否位于开头
     */
    public boolean isBeginReached() {
        return false;
    }

    /**
     * 检测当前页面是否位于结尾
     */
    public boolean isEndReached() {
        return false;
    }

    /**
     * 获取文档Prev到达开头的提示
     */
    public int getPromptIdForBeginReached() {
    	// View type 1 selects the prompt_fixed string and any other type the prompt_reflow string,
    	// so the base getViewType value of 0 gets the reflow prompt.
    	return getViewType() == 1 ? R.string.prompt_fixed_prevPage: R.string.prompt_reflow_prevPage;
    }

    /**
     * 获取文档Next到达结尾的提示
     */
    public int getPromptIdForEndReached() {
    	return getViewType() == 1 ? R.string.prompt_fixed_nextPage: R.string.prompt_reflow_nextPage;
    }

    /**
     * 显示提示框
     */
    protected void showToast(int resId) {
        ReaderToast.getInstance().show(getContext(), resId, false);
    }

    /**
     * Shows the begin prompt only when isBeginReached is true; with the base implementation, which
     * returns false, no toast appears.
     */
    public boolean isBegin() {
        boolean isBegin = isBeginReached();
        if (isBegin) {
            showToast(getPromptIdForBeginReached());
        }

        return isBegin;
    }

    /**
     * 提示用户已到文档结尾
     */
    public boolean isEnd() {
        // Same pattern for the end of the document.
        boolean isEnd = isEndReached();
        if (isEnd) {
            showToast(getPromptIdForEndReached());
        }

        return isEnd;
    }

	/**
	 * 上一页
	 */
	public void prevPage(boolean mRstoreKernelPosition) {
	}

	/**
	 * 下一页
	 */
	public void nextPage(boolean mRstoreKernelPosition) {
	}

	/**
	 * 跳转到<b>pageNum</b>页
	 * 
	 * @param pageNum
	 *            页码
	 */
	public void gotoPage(long pageNum) {
	}

	/**
	 * 调整当前放大系数，保证在合理范围之内
	 */
	public void adjustZoomFactorToValidRange() {	
	}

	public void onPageZoomOut() {
	}

	public void onPageZoomIn() {
	}

	/**
	 * 通知视图字号改变
	 */
	public void OnFontChanged() {
	}

	/**
	 * 绘制当前页内容
	 */
	public boolean drawCurPage(boolean bHistory, boolean bInvalidate, boolean bPrompt) {
	    return false;
	}
	
	 /**
     * 适配自带设置背景
     */
	protected void switchThemeBackground() {
		// Both tiling and eraseColor need a live bitmap, so a null or recycled page bitmap leaves
		// the call with nothing to do.
		if (mPageData == null || mPageData.isRecycled()) {
			return;
		}
		// The theme is read from the global settings on every call.
		int theme = SettingsInfo.getInstance().getCommonSettings().getTheme();
		// 羊皮纸主题：平铺背景图
		if (SettingsBaseInfo.REFLOW_THEME_LAMBSKIN == theme) {
			// The tile bitmap is decoded again on every call.
			Bitmap bm = BitmapFactory.decodeResource(getResources(),R.drawable.reader_settings_theme_parcherment_bitmap_middle);
			int bmW = bm.getWidth();
			int bmH = bm.getHeight();
			int pageW = mPageData.getWidth();
			int pageH = mPageData.getHeight();
			int col, row;
			// Row count is the ceiling of pageH/bmH; for example, 1900/400 gives 4 with a
			// remainder of 300, so 5 rows, and the canvas clips the last row.
			if(pageH%bmH ==0)
			{
				row = pageH/bmH;
			}
			else {
				row = pageH/bmH +1;
			}
			// Column count uses the same ceiling rule on the width.
			if(pageW%bm.getWidth()==0)
			{
				col = pageW/bmW;
			}
			else {
				col = pageW/bmW+1;
			}
			// Tiles straight into mPageData, replacing its current pixels.
			Canvas canvas = new Canvas(mPageData);
			for (int i = 0; i < row; i++) {
				for (int j = 0; j < col; j++) {
					int left = j*bmW;
					int top = i*bmH;
					canvas.drawBitmap(bm, left, top, new Paint());
				}
			}
		} else {
			// Every theme other than lambskin clears the page bitmap to transparent.
			mPageData.eraseColor(Color.TRANSPARENT);
		}
	}

    /**
	 * 修正页内容所带的页边空缺
	 */
    protected void fixPageData() {
		// The margins here are locals: left and right come from AndroidUtil.getMarginLeft for the
		// view width, top and bottom from 44dp, and the user page-margin settings are added to
		// each; the fields of the same names are not changed.
		int leftRightMargin = AndroidUtil.getMarginLeft(mViewWidth);
		int topBottomMargin = AndroidUtil.dip2px(mContext,44);
		int mLeftMargin = leftRightMargin + com.galvovex.apabi.domain.settings.SettingsInfo.getInstance().getPageMarginSettings().getLeft();
		int mTopMargin = topBottomMargin + com.galvovex.apabi.domain.settings.SettingsInfo.getInstance().getPageMarginSettings().getTop();
		int mRightMargin = leftRightMargin + com.galvovex.apabi.domain.settings.SettingsInfo.getInstance().getPageMarginSettings().getRight();
		int mBottomMargin = topBottomMargin + com.galvovex.apabi.domain.settings.SettingsInfo.getInstance().getPageMarginSettings().getBottom();
        // The margins are computed first, but nothing is drawn without a live page bitmap.
        if (mPageData == null || mPageData.isRecycled()) {
            return;
        }
        // Copies the top-left region that is smaller than the page by the margins; for example, a
        // 1080-wide page with 60 and 60 margins copies 960 columns, and both resulting sizes must
        // be positive for createBitmap to succeed.
        Bitmap temp =Bitmap.createBitmap(mPageData, 0, 0,
				mPageData.getWidth() - (mLeftMargin + mRightMargin), 
				mPageData.getHeight() - (mTopMargin + mBottomMargin));
		// The background repaint overwrites mPageData, so it must run after the copy has been
		// taken.
		switchThemeBackground();
		Canvas tempCan = new Canvas(mPageData);		
		// Draws the saved content back offset by the left and top margins, which insets it inside
		// the repainted background.
		tempCan.drawBitmap(temp, mLeftMargin, mTopMargin, new Paint());	
	}


	/**
	 * Fails when there is no holder, or when the buffer is null or smaller than the view's pixel
	 * count (a 1080x1920 view needs at least 2,073,600 ints). Otherwise it reports Updated if the
	 * holder allocated new memory and NoNeedUpdate if the buffer already existed.
	 */
	protected int ensureMemoryIsReady() {
	    if (mMemHolder == null) {
	        return MemoryUpdateState_UpdateFailed;
	    }
	    
	    ViewMemHolder.AllocInfo allocInfo = new ViewMemHolder.AllocInfo();
        
        int[] pageData = mMemHolder.getMemory(allocInfo);
        if (pageData == null ||  pageData.length < mViewWidth * mViewHeight) {
            return MemoryUpdateState_UpdateFailed;
        }
        
        return allocInfo.isAllocated ? MemoryUpdateState_Updated : MemoryUpdateState_NoNeedUpdate;
	}

	public boolean onViewTouchEvent(MotionEvent event) {
		return false;
	}

	public void setContentBox(boolean IsContentBox) {
	}
	
	public boolean getContentBox() {
	    return false;
	}

	
	/**
	 * 克隆内容
	 * @param view 被克隆的对象
	 */
	public void cloneContent(PageView view) {
	}

	public void cloneContent(CxFlowRenderResult docres) {
	}
	
    

    /**
     * 进行坐标变换，由java逻辑坐标系转换到bufmgr空间
     * @param docX
     * @param docY
     * @param dstPt
     */
    @Override
    public boolean docToClient(int docX, int docY, Point dstPt) {
        // Delegates to the abstract point conversion and always returns true.
        Point ptPoint = logicToClient(new FloatPoint(docX, docY));
        dstPt.x = ptPoint.x;
        dstPt.y = ptPoint.y;
        return true;
    }

    public Point logicToPage(FloatPoint pt) {
        return null;
    }
    
    /**
     * 计算文档坐标的长度值转换到客户端坐标系的长度值
     * @param docLen
     */
    public int logicToClient(float docLen) {
        // The base version only truncates toward zero, so 3.7 becomes 3; subclasses apply their
        // own scale.
        return (int)docLen;
    }

    /**
     * 将java层坐标转换为DOC坐标, 不带页边距的逆变换
     * @return 坐标
     */
    public Point logicToClientNoMargin(FloatPoint pt) {
        return null;
    }

    public abstract FloatPoint clientToLogic(Point real_pt);

    public abstract Point logicToClient(FloatPoint logicPoint);

    public abstract Rect logicToClient(CommonRect logicRect);
    
    public abstract CommonRect clientToLogic(Rect clientRect);
    
    /**
     * The base view reports every move as unsupported.
     */
    public ReadingViewHandler.MovableState checkMovable(int x, int y) {
        return ReadingViewHandler.MovableState.E_UNSUPPORTEDOPERATION;
    }
    
    public abstract boolean getGotoPageState();  
    
    public boolean movePage(int x, int y) {
        return false;
    }

    public void onMovePageFinished() {
    }
    
    /**
     * Sum of the left and right margins, used to derive the page box and getViewWidth.
     */
    protected int getHorizontalBlankLength() {
        return mLeftMargin + mRightMargin;
    }
    
    protected int getVerticalBlankLength() {
        return mTopMargin + mBottomMargin;
    }
    /**
     * 为编辑页边距时设置的新接口。
     * @param left 左边
     * @param right 右边
     * @param top 上边
     * @param bottom 下边
     */
    public void setMargin(int left, int right, int top, int bottom) {
    	// Each setter is called with its update flag off, and the box is recomputed once
    	// afterwards; a negative argument keeps that side's old margin, and the box uses whatever
    	// value is stored.
    	setLeftMargin(left, false);
		setRightMargin(right, false);
		setTopMargin(top, false);
		setBottomMargin(bottom, false);
		
		mPageBoxWidth = mViewWidth - (mLeftMargin + mRightMargin);
        mPageBoxHeight = mViewHeight- (mTopMargin + mBottomMargin);
    }
    
    public void setLeftMargin(int left, boolean updateWidth) {
        // A negative value is ignored. When updateWidth is false the page box keeps its old width
        // until it is recomputed elsewhere.
        if (left < 0) {
            return;
        }
        
        mLeftMargin = left;
        
        if (updateWidth) {
            mPageBoxWidth = mViewWidth - (mLeftMargin + mRightMargin);
        }
    }
    
    public void setRightMargin(int right, boolean updateWidth) {
        if (right < 0) {
            return;
        }
        
        mRightMargin = right;
        
        if (updateWidth) {
            mPageBoxWidth = mViewWidth - (mLeftMargin + mRightMargin);
        }
    }
    
    public void setTopMargin(int top, boolean updateHeight) {
        if (top < 0) {
            return;
        }
        
        mTopMargin = top;
        
        if (updateHeight) {
            mPageBoxHeight = mViewHeight- (mTopMargin + mBottomMargin);
        }
    }
    
    /**
	 * 亮度
	 * @param canvas
	 * @param brightness
	 */
	protected final void setBrightness(Canvas canvas,int brightness){
		// Draws black over the whole canvas with alpha equal to 255 minus the brightness; for
		// example, a brightness of 200 gives a 55-alpha overlay, 255 gives none and 0 gives opaque
		// black.
		int alpha = 255-brightness;
		Paint mPaint=new Paint();
	    mPaint.setColor(Color.BLACK);
	    mPaint.setAlpha(alpha);
	    canvas.drawPaint(mPaint);	
	}
    
    public void setBottomMargin(int bottom, boolean updateHeight) {
        if (bottom < 0) {
            return;
        }
        
        mBottomMargin = bottom;
        
        if (updateHeight) {
            mPageBoxHeight = mViewHeight- (mTopMargin + mBottomMargin);
        }
    }
    
    protected int getViewWidth() {
       // Matches mViewWidth only when the page box was recomputed after the last change to the
       // margins or the view size.
       return mPageBoxWidth + getHorizontalBlankLength();
    }
    
    protected int getViewHeight() {
        return mPageBoxHeight + getVerticalBlankLength();
    }
    
    /**
     * Set offset so that the point is on the center of the view. [@param pt] is coordinates based on real screen,
     * including some offset of the view.
     * 
     * @param pt
     */
    public boolean updateOffsetWhenCenteredAs(Point pt, boolean refresh) {
        return false;
    }

    /**
     * Hands out the holder's current buffer with the page-box size rather than the view size;
     * mMemHolder is used without a null check, so setMemHolder must have been called first.
     */
    @Override
    public boolean getImageInfo(ImageInfo dest) {
        int[] pageData = mMemHolder.getMemory();
        if (pageData == null) {
            return false;
        }
        dest.buffer = pageData;
        dest.width = mPageBoxWidth;
        dest.height = mPageBoxHeight;
        return true;
    }
    
    @Override
    public Bitmap getBackgroundImage() {
        if (mContext == null) {
           return null;
        }
        Resources res = mContext.getResources();
        if (res == null) {
            return null;
        }
        TypedValue value = new TypedValue();
        
        try {
            // Opening and closing the raw resource fills value; an IOException on close is
            // swallowed and decoding still proceeds.
            res.openRawResource(R.drawable.magnifier, value).close();
        } catch (IOException e) {
        }
        
        // Decodes a new magnifier bitmap on every call.
        return BitmapFactory.decodeResource(res, R.drawable.magnifier);
    }
    
    public boolean getMaxPageRect(Rect dest) {
        return false;
    }
    
	/**
	 * 文档总页数
	 */
    public int getPageCount() {
    	return (int)mPageCount;
    }

    public PageRender getPageRender() {
        return null;
    }
    
    /**
     * 是否可以缩放
     */
    public  boolean isCanZoom() {
     return mIsCanZoom;
   }
    
     public boolean isDocBegin() {
        return false;
     }
     
     public boolean isDocEnd() {
        return false;
     }
     
     public void postTranslate(Matrix matrix){
     	
     }

     public void setRefreshOtherHandler(RefreshOtherPages refreshOtherHandler){
       refreshOthersHandler = refreshOtherHandler;
     }
     
     public void destroy(){
    	 
     }

	public Bitmap getPageBitmapData() {
		return mPageData;
	}
	
	public void setPageData(Bitmap pageData) {
		this.mPageData = pageData;
	}

	public int[] getPageBitmapDataFixed() {
		return mPageDataFiexd;
	}

	public long getPageNum() {
		return mPageNum;
	}

	public void setPageNum(long mPageNum) {
		this.mPageNum = mPageNum;
	}
	
	/**
	 * 获取渲染后的数据
	 */
	public CxFlowRenderResult getRenderResult(){
		 return null;
	 }
     

	/**
	 * 装饰内容绘制
	 * @param canvas 画布
	 */
	public void drawSelectContent(Canvas canvas){
		
	}
	
	/**
	 * 辅助阅读绘制
	 */
	public void drawReadingData() {
		
	}


	/**
	 * 获取辅助阅读对象
	 * @return ContentSelector对象
	 */
	public ContentSelector getContentSelector() {
		return null;
	}

	/**
	 * 设置阅读辅助对象
	 * @param contentSelector ContentSelector对象实例
	 */
	public void setContentSelector(ContentSelector contentSelector) {

	}

	/**
	 * 更新显示比例
	 */
	public boolean updateScales() {
		return false;
	}
	
	public int getContentHeigth(){
		return 0;
	}
	
	public int getContentWidth(){
		return 0;
	}

	public int getFontSize() {
		return 0;
	}
	
	
    public void drawVideoImage(){
        
    }
    
    public void setIsMinPage(boolean isMinPage){
        
    }
    
    /**
     * 返回当前屏幕密度DPI
     * @return dpi
     */
    protected int getDensityDpi() {
    	// Density of the display that the view's resources use.
    	return getContext().getResources().getDisplayMetrics().densityDpi;
    }
    
    /**
     * Callback stored by setRefreshOtherHandler in refreshOthersHandler.
     */
    public interface RefreshOtherPages{
      public void refreshOthersPage();
    }
   

}
