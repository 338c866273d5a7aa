/*
 * Renders one page of a fixed-layout document into a bitmap and keeps the page number, zoom scale,
 * zoom type and scroll offsets that decide which part of the page is visible. The outer view owns
 * the page number, scale, zoom type and page pixel size, and it hands offsets, coordinate
 * conversion and rendering to a Drawer, which is BufferedDrawer by default and reads and writes
 * those outer fields directly. On drawCurPage, the drawer reads the page box, recomputes the
 * minimum scale, converts the box to pixels, sets and clamps the offsets, then renders the visible
 * rectangle into mPageData through the PageRender while holding RENDER_LOCK. Three coordinate
 * spaces are used: logic (document units), page (pixels at the current scale) and client (page
 * pixels minus the scroll offset and the page rect origin). Every conversion multiplies or divides
 * by the cached dots-per-document-unit factor times mFixedScale.
 */
package com.galvovex.apabikit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;

import com.galvovex.apabi.reader.R;
import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.domain.doc.PageRender;
import com.galvovex.apabikit.util.LengthConverter;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.common.MotionDirection;
import com.galvovex.apabikit.view.common.Offset;
import com.galvovex.apabikit.view.common.ZoomTypeCorrectionInfo;
import com.galvovex.apabikit.view.reusable.ReaderToast;
import com.galvovex.commondef.CommonBitmapInfoDev;
import com.galvovex.commondef.CommonRect;

public class FixedTypePageView4Animation extends PageView {
	/**
	 * Supplies page boxes, unit sizes and smoothing parameters, and does the actual rasterizing;
	 * both constructors set it.
	 */
	protected PageRender mPageRender = null;

	// used for render error avoid
	public static final Object RENDER_LOCK = new Object();

	// using this factor to decide if we need repaint the view
	private static final float DELTA_SCALE = 0.001f;

	// if we need to move less than this distance
	// considerate distance reached, move no longer
	private static final int DISTANCE_FOR_MOVABLE_CHECK = 10;

	/**
	 * Any conversion that would divide by a pixel factor smaller than this logs an error and
	 * returns null, or 0 for the length overload, instead of dividing.
	 */
	private static final float MIN_DIVDER = 0.000001f;

	private static final String TAG = "FixedTypePageView";

	// the params for zooming to fit width and fit height
	private int mPageWidth;

	/**
	 * Together with mPageWidth, this is the page's pixel size at the current scale, refreshed by
	 * drawCurPage and updatePageRect; offset clamping compares both with the view size, and
	 * correctZoomType asks the drawer for the page rect while either is still 0.
	 */
	private int mPageHeight;

	/**
	 * Read only when choosing the landscape minimum scale and in setIsMinPage; when it is null,
	 * landscape pages fit the width.
	 */
	private CustomViewConfig mCustomConfig = null;
	
	/**
	 * One-based page number; gotoPage ignores any value outside 1..mPageCount.
	 */
	protected int mCurPageNum = 1;

	/**
	 * When true, getPageBox uses the renderer's box as it is, without intersecting it with the
	 * application box.
	 */
	private boolean mIsPDF = false;

	// current scale of view
	protected float mFixedScale = 1.0f;

	/**
	 * Recomputed per page by updateMinScale as either the fit-width scale or the whole-page scale;
	 * zoom out stops here and updateScales never lets the scale drop below it.
	 */
	private float mMinScale;

	/**
	 * Ascending zoom steps: setScale clamps to the first and last entries, the last entry is the
	 * maximum scale, and zoom in and zoom out move to the neighbouring entry.
	 */
	private float[] mScaleArray = {
			0.01f, 0.02f, 0.04f, 0.06f, 0.08f, 0.1f, 0.25f, 0.5f,
			0.75f, 1.0f, 1.5f, 2.0f, 2.5f, 3.0f, 4.0f, 2000000f
	};

	/**
	 * Types 1 and 2 make updateMinScale snap the scale to mMinScale, manual zoom sets 4, and
	 * isFitWidth tests for 1.
	 */
	private int mZoomType = 2;

	/**
	 * Selects the content box rather than the physical box in getPageBox, and also skips the
	 * application-box intersection.
	 */
	protected boolean mIsContentBox = false;

    /**
     * Passed to the renderer as the smoothing request; movePage clears it during drags, and
     * isPendingState reports its negation.
     */
    protected boolean mUseSmooth = true;

	public boolean mIsBitmapDraw = false;
	/**
	 * Fraction of the view size by which the buffer rect grows on one side, applied only while
	 * isUsed is true; with the initial values the buffer is just the view rect clipped to the
	 * page.
	 */
	private static class ExpandFactorInfo {
		float factor;
		boolean isUsed;
		
		public ExpandFactorInfo(float factor, boolean isUsed) {
			this.factor = factor;
			this.isUsed = isUsed;
		}
		
	}
	
	/**
	 * Every outer offset, conversion and draw call is forwarded to this object; several outer
	 * methods return false or null if it is null.
	 */
	protected Drawer mDrawStrategy = new BufferedDrawer();
	
	/**
	 * Contract between the view and its rendering strategy: offset storage, scale and page-rect
	 * updates, coordinate conversion and rendering of the current page.
	 */
	protected interface Drawer {

		void onDraw(Canvas canvas);

		boolean drawCurPage(boolean useHistory, boolean autoCenter, boolean prompt);
		
		void updateOffset(float offsetX, float offsetY, boolean Refresh);
		
		boolean updatePageRect(boolean repairOffset);
		void refreshOnOffsetUpdated();
		void cleanBufferedBitmap();
		
		ReadingViewHandler.MovableState checkMovable(int offsetX, int offsetY);
		
		void setOffsetX(float offsetX);
		void setOffsetY(float offsetY);		
		float getOffsetX();
		float getOffsetY();
		void zeroOffsets();
		
		int getImageWidth();
		int getImageHeight();

		boolean updateScales(boolean updateViewScale);

		boolean updateOffsetWhenCenteredAs(Point docPoint, boolean update);
		
		Rect logicToClient(CommonRect rt);
		Rect VideoImageLogicToClient(CommonRect rt);
		CommonRect clientToLogic(Rect pt);
		Point logicToClient(FloatPoint pt);
		FloatPoint clientToLogic(Point pt);
		
		boolean getPageRect(Rect rect);
		boolean getMaxPageRect(Rect rect);
		int getDistanceOf(int type);
		boolean getDistanceFromImageToView(Offset offset);
	}

	/**
	 * Non-static inner class, so it reads and writes the outer mPageWidth, mPageHeight,
	 * mCurPageNum, mFixedScale and mMinScale as well as the view size from the base class.
	 */
	class BufferedDrawer implements Drawer  {

		/**
		 * mOffsetX and mOffsetY are the position of the view's top-left corner relative to the
		 * page rect's top-left, in page pixels; they become negative when repairOffset centres a
		 * page smaller than the view.
		 */
		private float mOffsetX = 0;
		private float mOffsetY = 0;
		/**
		 * Page box of the current page in page pixels at the current scale; its left and top enter
		 * every client conversion.
		 */
		private Rect mPageRect = new Rect(0, 0, 0, 0);
		private BuffRectManager mBuffManager = new BuffRectManager();
		
		/**
		 * Visible area in page pixels: for example, with page left 0, offset 100 and view width
		 * 720 it spans 100..820.
		 */
		private Rect getViewRect() {
			Rect rect = new Rect();
			rect.left = mPageRect.left + (int) getOffsetX();
			rect.top = mPageRect.top + (int) getOffsetY();
			rect.right = rect.left + mViewWidth;
			rect.bottom = rect.top + mViewHeight;
			return rect;
		}

		/*
		 * (non-Javadoc)
		 * @see com.galvovex.apabikit.view.FixedTypePageView4Animation.Drawer#setOffsetX(float)
		 */
		@Override
		public void setOffsetX(float offX) {
			mOffsetX = offX;
		}

		/*
		 * (non-Javadoc)
		 * @see com.galvovex.apabikit.view.FixedTypePageView4Animation.Drawer#setOffsetY(float)
		 */
		@Override
		public void setOffsetY(float offY) {
			mOffsetY = offY;
		}

		/* (non-Javadoc)
		 * @see com.galvovex.apabikit.view.FixedTypePageView4Animation.Drawer#getOffsetX()
		 */
		@Override
		public float getOffsetX() {
			return mOffsetX;
		}

		/* (non-Javadoc)
		 * @see com.galvovex.apabikit.view.FixedTypePageView4Animation.Drawer#getOffsetY()
		 */
		@Override
		public float getOffsetY() {
			return mOffsetY;
		}

		/* (non-Javadoc)
		 * @see com.galvovex.apabikit.view.FixedTypePageView4Animation.Drawer#zeroOffsets()
		 */
		@Override
		public void zeroOffsets() {
			setOffsetX(0);
			setOffsetY(0);
		}
		
		@Override
		public boolean drawCurPage(boolean useHistory, boolean autoCenter, boolean prompt) {
			// The lock keeps the scale, the page rect, the offsets and the render consistent with
			// one another, and it is shared by every instance because it is static.
			synchronized (RENDER_LOCK) {
				CommonRect pageRect = new CommonRect();

				// With useHistory false the view scale is reset to the fit scale for zoom types 1
				// and 2; with true only mMinScale is refreshed.
				updateScales(pageRect, !useHistory);

				// mPageWidth and mPageHeight must be updated before the offset steps, because both
				// compare them with the view size.
				mPageRect = logicToPage(pageRect);
				mPageWidth = mPageRect.width();
				mPageHeight = mPageRect.height();

				if (!useHistory)
					setOffsetForNewPage();
				
				// for the desired screen we keep so many offsets, that not
				// good
				// so we try repair the situation through the following codes.
				repairOffset();
				setTextColor();

				// Returns false when the buffer rect misses the page, the bitmap is missing or
				// recycled, or rendering fails.
				if (!prepareBufferedArea(pageRect, prompt)) 
					return false;
				return true;
			}
		}

		/**
		 * Returns the normalized page box in document units; it passes true to updateScales, so
		 * calling it may also reset the view scale.
		 */
		public CommonRect getPageRect() {
			CommonRect pageRect = new CommonRect();
			updateScales(pageRect, true);
			return pageRect;
		}
		
		/* (non-Javadoc)
		 * @see com.galvovex.apabikit.view.FixedTypePageView4Animation.Drawer#updateScales
		 */
		
		@Override
		public boolean updateScales(boolean updateViewScale) {
			CommonRect pageRect = new CommonRect();
			return updateScales(pageRect, updateViewScale);
		}
		
		/**
		 * Per-page variant used by getMaxPageRect to measure pages other than the current one; it
		 * overwrites mMinScale, which the caller restores.
		 */
		private boolean updateScales(CommonRect pageRect, int pageNum, boolean updateViewScale) {
			if (!getPageBox(pageNum, pageRect))
				return false;

			pageRect.normalize();

			return updateMinScale(pageRect, updateViewScale);

		}

		private boolean updateScales(CommonRect pageRect, boolean updateViewScale) {

			if (!getPageBox(mCurPageNum, pageRect))
				return false;

			pageRect.normalize();

			return updateMinScale(pageRect, updateViewScale);

		}

		/**
		 * Worked example: view 1080x1920 (portrait) with a page of 600x800 dots gives fit width
		 * 1.8 and fit height 2.4, so the minimum is 1.8; a 1920x1080 landscape view with no config
		 * fits the width, giving 3.2.
		 */
		private boolean updateMinScale(CommonRect pageRect, boolean updateViewScale) {
			float fDocUnitToDots = getDotsPerDocUnit();

			float fPageWidth = (pageRect.right - pageRect.left) * fDocUnitToDots;
			float fPageHeight = (pageRect.bottom - pageRect.top)
					* fDocUnitToDots;

			boolean isLandscape = isHorizontalOrientation();
            // If the page box has zero width this divides by zero, so the result depends on
            // getPageBox returning a non-empty box.
            float fitWidthScale = ((float) mViewWidth) / fPageWidth;

			if (!isLandscape) { // 竖屏PDF
                mMinScale = Math.min(fitWidthScale, (float) mViewHeight / fPageHeight); // 竖屏PDF，按「整页」排版
            } else if (mCustomConfig == null) {
                mMinScale = fitWidthScale; // 无mCustomConfig，横屏PDF，按「适应宽度」排
            } else {
                if (mCustomConfig.getZoomTypeForLandscape() == 1)
                    mMinScale = fitWidthScale;// 通过mCustomConfig设定，横屏PDF，按「适应宽度」排
                else
                    mMinScale = Math.min(fitWidthScale, (float) mViewHeight / fPageHeight); // 通过mCustomConfig设定，横屏PDF，按「整页」排版
            }
			if (!updateViewScale)
				return true;
			// Only zoom types 1 and 2 track the fit scale; other types keep the user's scale and
			// rely on updateScales to raise it to the minimum.
			if (mZoomType == 1 || mZoomType == 2) {
				setScale(mMinScale);
			}
			return true;

		}

		/**
		 * Axes where the page is smaller than the view are left alone here, because repairOffset
		 * recentres them anyway.
		 */
		private void setOffsetForNewPage() {
			// when turning a page, clear the x offset if the new page is at
			// least as wide as the client
			if (mPageWidth >= mViewWidth)
				setOffsetX(0);
			// same thing for y offsets
			if (mPageHeight >= mViewHeight)
				setOffsetY(0);
		}

		/**
		 * Example: page 2000 px wide in a 1080 px view clamps mOffsetX into 0..920; a page 800 px
		 * wide gets (800-1080)/2 = -140, so the page sits centred with 140 px margins.
		 */
		private void repairOffset() {
			// if page is scrolled, check if we have over scrolled

			if (mPageWidth > mViewWidth) {
				if (mOffsetX < 0)
					mOffsetX = 0;
				if (mOffsetX > (mPageWidth - mViewWidth))
					mOffsetX = mPageWidth - mViewWidth;
			} else
				mOffsetX = (mPageWidth - mViewWidth) / 2;

			if (mPageHeight > mViewHeight) {
				if (mOffsetY < 0)
					mOffsetY = 0;
				if (mOffsetY > (mPageHeight - mViewHeight))
					mOffsetY = mPageHeight - mViewHeight;
			} else
				mOffsetY = (mPageHeight - mViewHeight) / 2;
		}

		/**
		 * Draws nothing; the page image is produced in prepareBufferedArea.
		 */
		@Override
		public void onDraw(Canvas canvas) {
		}

		/**
		 * Sizes the render to the buffer rect, converts that rect back to document units, and asks
		 * the renderer to draw that region of mCurPageNum into mPageData at mFixedScale on both
		 * axes.
		 */
		private boolean prepareBufferedArea(CommonRect pageRect, boolean bPrompt) {
			Rect pageRectInPageCoord = logicToPage(pageRect);
			if (!mBuffManager.updateBuffRect(pageRectInPageCoord))
				return false;

			if (mPageData == null) {
                return false;
            }

            if (mPageData.isRecycled()) {
                return false;
            }
            // Fills the bitmap with opaque white first, so any area the renderer does not paint
            // stays white rather than showing the previous page.
            mPageData.eraseColor(0xffffffff);
			try {
				CommonBitmapInfoDev infodev = new CommonBitmapInfoDev();
				infodev.biWidth = mBuffManager.getBuffRectWidth();
				infodev.biHeight = mBuffManager.getBuffRectHeight();
				infodev.biPixelFormat = 2;
				// Four bytes per pixel, so a 1080-pixel-wide buffer has a stride of 4320 bytes;
				// the long literal keeps the product in long arithmetic.
				infodev.biStride = infodev.biWidth * 4L;
				infodev.biDPI = getDensityDpi();
				long smoothTag = getSmoothParamForRender();
				CommonRect rcPage = pageToLogic(mBuffManager.getBuffRectInPageCoord());

				// For renderers that use a math coordinate system, rcPage is converted in place,
				// and the page box must be readable first; either failure aborts without a toast.
				if (mPageRender.isMathCoordsSystem()) {
					CommonRect pageBox = new CommonRect();
					if (!getPageBox(mCurPageNum, pageBox))
						return false;
					if (!mPageRender.convertToMathCoords(rcPage, mCurPageNum))
						return false;
				}


				if (!mPageRender.renderPage(infodev, mPageData, mCurPageNum,
						getDensityDpi(), rcPage, mFixedScale, mFixedScale, 0,
						smoothTag)) {
					if (bPrompt)
						ReaderToast.getInstance().show(getContext(),
								R.string.error_render_page, false);
					return false;
				}

			} catch (Exception e) {
				if (bPrompt)
					ReaderToast.getInstance().show(getContext(),
							R.string.error_data_parse_error, false);
				e.printStackTrace();
				return false;
			} catch (Error err) {
				err.printStackTrace();
				if (bPrompt)
					ReaderToast.getInstance().show(getContext(),
							R.string.error_memory_exhausted, false);
				return false;
			}
			return true;
		}

		/* (non-Javadoc)
		 * @see com.galvovex.apabikit.view.FixedTypePageView4Animation.Drawer#refreshOnOffsetUpdated()
		 */
		@Override
		public void refreshOnOffsetUpdated() {
			// Re-renders while keeping the current offsets, which repairOffset clamps inside
			// drawCurPage.
			drawCurPage(true, true, true);
		}

		/* (non-Javadoc)
		 * @see com.galvovex.apabikit.view.FixedTypePageView4Animation.Drawer#updateOffset(float, float, boolean)
		 */
		@Override
		public void updateOffset(float offsetX, float offsetY, boolean refresh) {
			
            // FIXME: there is a little weird seems to be mOffsetX += offsetX; and mOffsetY += offsetY;
            float tempOffsetX = getOffsetX();
            float tempOffsetY = getOffsetY();
            // Subtracting the negation adds the delta, and the result is truncated to whole
            // pixels: 10 plus 3.7 becomes 13. Nothing is clamped here; the next drawCurPage
            // repairs the offsets.
            tempOffsetX -= -offsetX;
            tempOffsetY -= -offsetY;
            setOffsetX((int) tempOffsetX);
            setOffsetY((int) tempOffsetY);
		}
		
		/* (non-Javadoc)
		 * @see com.galvovex.apabikit.view.FixedTypePageView4Animation.Drawer#cleanBufferedBitmap()
		 */
		@Override
		public void cleanBufferedBitmap() {
		}

		/* (non-Javadoc)
		 * @see com.galvovex.apabikit.view.FixedTypePageView4Animation.Drawer#updateOffsetWhenCenteredAs(android.graphics.Point, boolean)
		 */
		@Override
		public boolean updateOffsetWhenCenteredAs(Point docPoint, boolean refresh) {

			// docPoint is treated as page pixels: with docPoint (1000, 1500), a 1080x1920 view and
			// page origin 0, the offsets become (460, 540) before clamping.
			Point leftTopView = new Point(docPoint.x - mViewWidth / 2, docPoint.y - mViewHeight / 2);
			Point leftTopPage = new Point(mPageRect.left, mPageRect.top);

			setOffsetX(leftTopView.x - leftTopPage.x);
			setOffsetY(leftTopView.y - leftTopPage.y);

			repairOffset();
			if (refresh)
				drawCurPage(true, true, true);

			return true;
		}

		/**
		 * Example: factor 2, offset 100, page left 0 maps logic x 300 to 600 - 100 = 500; adding
		 * 0.5 before the int cast rounds non-negative results.
		 */
		@Override
		public Rect logicToClient(CommonRect rect) {
			Rect result = new Rect();
			float factorTmp = getDotsPerDocUnitFromCache() * getScale();
			float offX = getOffsetX() + mPageRect.left;
			float offY = getOffsetY() + mPageRect.top;

			result.left = (int) (rect.left * factorTmp - offX + 0.5f);
			result.top = (int) (rect.top * factorTmp - offY + 0.5f);
			result.right = (int) (rect.right * factorTmp - offX + 0.5f);
			result.bottom = (int) (rect.bottom * factorTmp - offY + 0.5f);
			return result;
		}

		@Override
		public Rect VideoImageLogicToClient(CommonRect rect) {
			// Same mapping as logicToClient, except that negative offsets (a centred small page)
			// are left out, and only the page rect origin is subtracted on that axis.
			float offX = mPageRect.left;
			float offY = mPageRect.top;
			if(BufferedDrawer.this.getOffsetX()>0){
			 offX = BufferedDrawer.this.getOffsetX() + mPageRect.left;
			}
			if(BufferedDrawer.this.getOffsetY()>0){
			 offY = BufferedDrawer.this.getOffsetY() + mPageRect.top;
			}

			Rect result = new Rect();
			float factorTmp = getDotsPerDocUnitFromCache() * getScale();

			result.left = (int) (rect.left * factorTmp - offX + 0.5f);
			result.top = (int) (rect.top * factorTmp - offY + 0.5f);
			result.right = (int) (rect.right * factorTmp - offX + 0.5f);
			result.bottom = (int) (rect.bottom * factorTmp - offY + 0.5f);
			return result;
		}

		/* (non-Javadoc)
		 * @see com.galvovex.apabikit.view.FixedTypePageView4Animation.Drawer#clientToLogic(android.graphics.Rect)
		 */
		@Override
		public CommonRect clientToLogic(Rect rect) {
			// Inverse of logicToClient; offsets are truncated to int before they are added, and
			// null is returned when the pixel factor is near zero.
			CommonRect result = new CommonRect();
			float factorTmp = getDotsPerDocUnitFromCache() * getScale();
			if (Math.abs(factorTmp) < MIN_DIVDER) {
                ReaderLog.e("CalculateError", "ZERO Devider !");
                return null;
            }
			int offX = (int) getOffsetX() + mPageRect.left;
			int offY = (int) getOffsetY() + mPageRect.top;

			result.left = (rect.left + offX) / factorTmp;
			result.top = (rect.top + offY) / factorTmp;
			result.right = (rect.right + offX) / factorTmp;
			result.bottom = (rect.bottom + offY) / factorTmp;
			return result;
		}

		@Override
		public Point logicToClient(FloatPoint pt) {
			Point ret = new Point();
			float factorTmp = getDotsPerDocUnitFromCache() * getScale();
			int offX = (int) getOffsetX() + mPageRect.left;
			int offY = (int) getOffsetY() + mPageRect.top;

			ret.x = (int) (pt.x * factorTmp - offX + 0.5f);
			ret.y = (int) (pt.y * factorTmp - offY + 0.5f);

			return ret;
		}

		/* (non-Javadoc)
		 * @see com.galvovex.apabikit.view.FixedTypePageView4Animation.Drawer#clientToLogic(android.graphics.Point)
		 */
		@Override
		public FloatPoint clientToLogic(Point pt) {
			FloatPoint ret = new FloatPoint();
			float factorTmp = getDotsPerDocUnitFromCache() * getScale();
			if (Math.abs(factorTmp) < MIN_DIVDER) {
                ReaderLog.e("CalculateError", "ZERO Devider !");
                return null;
            }
			int offX = (int) getOffsetX() + mPageRect.left;
			int offY = (int) getOffsetY() + mPageRect.top;

			ret.x = (pt.x + offX) / factorTmp;
			ret.y = (pt.y + offY) / factorTmp;

			return ret;
		}

		/* (non-Javadoc)
		 * @see com.galvovex.apabikit.view.FixedTypePageView4Animation.Drawer#checkMovable(int, int)
		 */
		@Override
		public ReadingViewHandler.MovableState checkMovable(int offsetX, int offsetY) {
			// Deltas are negated, so the checks below work in offset direction (a positive value
			// moves toward larger offsets).
			offsetX = -offsetX;
			offsetY = -offsetY;
			int intOffsetX = (int) getOffsetX();
			int intOffsetY = (int) getOffsetY();

			// Any room to scroll strictly between the two edges on the moved axis allows the move.
			if (offsetX != 0 && intOffsetX > 0
					&& intOffsetX < mPageWidth - mViewWidth)
				return ReadingViewHandler.MovableState.E_OK;

			if (offsetY != 0 && intOffsetY > 0
					&& intOffsetY < mPageHeight - mViewHeight)
				return ReadingViewHandler.MovableState.E_OK;
		
			// Mostly horizontal gestures and every zoom type other than fit width are always
			// allowed; only vertical moves in fit width can be refused at the top or bottom.
			if(Math.abs(offsetX) > Math.abs(offsetY))
				return ReadingViewHandler.MovableState.E_OK;

			// If we have scrolled to bottom we must determine where we want to go
			if (!isFitWidth())
				return ReadingViewHandler.MovableState.E_OK;
			
			// Example: in fit width at offset 0, a delta of -30 becomes 30 after negation and is
			// refused at the top edge.
			if (intOffsetY == 0 && offsetY > 0)
				return ReadingViewHandler.MovableState.E_CANNOTMOVEUPWARD;

			if (intOffsetY == mPageHeight - mViewHeight && offsetY < 0)
				return ReadingViewHandler.MovableState.E_CANNOTMOVEDOWNWARD;

			return ReadingViewHandler.MovableState.E_OK;
		}		
		
		@Override
		public boolean updatePageRect(boolean repairOffset) {
			// Refreshes the page rect and size at the current scale without re-rendering; offsets
			// are clamped only when asked.
			if (!getPageRect(mPageRect))
				return false;
			mPageWidth = mPageRect.width();
			mPageHeight = mPageRect.height();

			if (repairOffset)
				repairOffset();
			return true;
		}

		/* (non-Javadoc)
		 * @see com.galvovex.apabikit.view.FixedTypePageView4Animation.Drawer#getPageRect(android.graphics.Rect)
		 */
		@Override
		public boolean getPageRect(Rect rect) {
			CommonRect pageRect = new CommonRect();
			if (!getPageBox(mCurPageNum, pageRect))
				return false;
			pageRect.normalize();
			return logicToPage(pageRect, rect) != null;
		}	
		
		/* (non-Javadoc)
		 * @see com.galvovex.apabikit.view.FixedTypePageView4Animation.Drawer#getMaxPageRect(android.graphics.Rect)
		 */
		@Override
		public boolean getMaxPageRect(Rect rect) {
			CommonRect pageRect = new CommonRect();
			Rect pageRectPageCoord = new Rect();
			int maxPageWidth = 0;
			int maxPageHeight = 0;
			// updateScales below overwrites mMinScale for every page measured, so the current
			// value is saved here and restored after the loop.
			float minScale = mMinScale;
			for (int i = 1, pageNum = getMin(20, getPageCount()); i <= pageNum; ++i) {
				// Scans at most the first 20 pages. At zoom types 1 and 2 each page is measured at
				// the scale that fits it; the view's scales are left as they were.
				updateScales(pageRect, i, false);
				float scale = (mZoomType == 1 || mZoomType == 2) ? mMinScale : getScale();
				pageRectPageCoord.set(logicToPage(pageRect.left, scale), logicToPage(pageRect.top, scale),
						logicToPage(pageRect.right, scale), logicToPage(pageRect.bottom, scale));
				// Width and height are maximised separately, so they may come from different
				// pages; the result is a rect at origin 0.
				maxPageWidth = getMax(maxPageWidth, pageRectPageCoord.width());
				maxPageHeight = getMax(maxPageHeight, pageRectPageCoord.height());
			}
			mMinScale = minScale;
			rect.left = 0;
			rect.right = maxPageWidth;
			rect.top = 0;
			rect.bottom = maxPageHeight;
			return true;
		}

		private int getMax(int x, int y) {
			return x > y ? x : y;
		}
		
		private int getMin(int x, int y) {
			return x > y ? y : x;
		}

		/**
		 * Types 1 to 4 give the pixels between the view and the page's left, top, right and bottom
		 * edges; for example, with offset 300 the left distance is 300. Any other type returns 0.
		 */
		@Override
		public int getDistanceOf(int type) {
			int ret = 0;
			Rect viewRect = getViewRect();
			switch (type) {
			case 1:
				ret = viewRect.left - mPageRect.left;
				break;
			case 2:
				ret = viewRect.top - mPageRect.top;
				break;
			case 3:
				ret = mPageRect.right - viewRect.right;
				break;
			case 4:
				ret = mPageRect.bottom - viewRect.bottom;
				break;
			}
			return ret;
		}

		/* (non-Javadoc)
		 * @see com.galvovex.apabikit.view.FixedTypePageView4Animation.Drawer#getDistanceFromImageToView(com.galvovex.apabikit.view.common.Offset)
		 */
		@Override
		public boolean getDistanceFromImageToView(Offset result) {
			// With no expansion, the buffer starts where the view starts unless the page
			// intersection clipped it: a centred page with offset -140 gives moveX 140.
			Point leftTopOfBitMap = mBuffManager.getLeftTopOfBuffRect();
			Rect viewRect = getViewRect();
			int moveX = leftTopOfBitMap.x - viewRect.left;
			int moveY = leftTopOfBitMap.y - viewRect.top;
			result.x = moveX;
			result.y = moveY;
			return true;
		}

		@Override
		public int getImageHeight() {
			return mBuffManager.getBuffRectHeight();
		}

		@Override
		public int getImageWidth() {
			return mBuffManager.getBuffRectWidth();
		}

		class BuffRectManager {

			/**
			 * The four expand factors all start unused, which keeps the rendered area equal to the
			 * visible area.
			 */
			private ExpandFactorInfo mTopExpandFactor = new ExpandFactorInfo(0, false);
			private ExpandFactorInfo mBtmExpandFactor = new ExpandFactorInfo(0, false);
			private ExpandFactorInfo mLeftExpandFactor = new ExpandFactorInfo(0, false);
			private ExpandFactorInfo mRightExpandFactor = new ExpandFactorInfo(0, false);

			private Rect mBuffRect = new Rect(0, 0, 0, 0);
			
			private Point mLeftTopOfBuffRect = new Point(0,0);

			/**
			 * Acts on the drawer's mBuffManager, the same instance this method is normally called
			 * on.
			 */
			public void clearAllExpands() {
				mBuffManager.mLeftExpandFactor.isUsed = false;
				mBuffManager.mRightExpandFactor.isUsed = false;
				mBuffManager.mTopExpandFactor.isUsed = false;
				mBuffManager.mBtmExpandFactor.isUsed = false;
			}


			/**
			 * Example: view at page position (100, 200) of size 1080x1920 with no expansion gives
			 * a buffer of 100..1180 by 200..2120, then clipped to the page.
			 */
			public boolean updateBuffRect(Rect pageRectInPageCoord) {

				int expandLeft = 0;
				if (mLeftExpandFactor.isUsed)
					expandLeft = (int) (mViewWidth * mLeftExpandFactor.factor);
				int expandRight = 0;
				if (mRightExpandFactor.isUsed)
					expandRight = (int) (mViewWidth * mRightExpandFactor.factor);

				int expandTop = 0;
				if (mTopExpandFactor.isUsed)
					expandTop = (int) (mViewHeight * mTopExpandFactor.factor);
				int expandBottom = 0;
				if (mBtmExpandFactor.isUsed)
					expandBottom = (int) (mViewHeight * mBtmExpandFactor.factor);

				Rect rectView = getViewRect();
				Point leftTopOfView = new Point(rectView.left, rectView.top);

				mBuffRect.left = leftTopOfView.x - expandLeft;
				mBuffRect.top = leftTopOfView.y - expandTop;
				mBuffRect.right = leftTopOfView.x + mViewWidth + expandRight;
				mBuffRect.bottom = leftTopOfView.y + mViewHeight + expandBottom;

				// should not be happened.
				if (!mBuffRect.intersect(pageRectInPageCoord)) {
					ReaderLog.e(TAG, "buffrect not intersects with page rect!");
					return false;
				}
				return true;
			}

			/**
			 * Returns a copy, so callers cannot change the stored buffer rect.
			 */
			public Rect getBuffRectInPageCoord() {
				return new Rect(mBuffRect);
			}

			public int getBuffRectWidth() {
				return mBuffRect.right - mBuffRect.left;
			}

			public int getBuffRectHeight() {
				return mBuffRect.bottom - mBuffRect.top;
			}

			public Rect getBuffRectInClientCoord() {
				return pageToClient(mBuffRect);
			}


			/**
			 * Shifts the rect by adding the truncated offsets to both edges on each axis.
			 */
			public Rect pageToClient(Rect pageRect) {
				Rect clientRect = new Rect();
				int offX = (int) BufferedDrawer.this.getOffsetX();
				int offY = (int) BufferedDrawer.this.getOffsetY();
				clientRect.left = pageRect.left + offX;
				clientRect.right = pageRect.right + offX;
				clientRect.top = pageRect.top + offY;
				clientRect.bottom = pageRect.bottom + offY;
				return clientRect;
			}

			/**
			 * Returns the same Point object on every call, updated from the current buffer rect,
			 * so a caller that keeps it sees later changes.
			 */
			public Point getLeftTopOfBuffRect() {
				mLeftTopOfBuffRect.x = mBuffRect.left;
				mLeftTopOfBuffRect.y = mBuffRect.top;
				return mLeftTopOfBuffRect;
			}
		}

	}

	public FixedTypePageView4Animation(Context context, PageRender render,
			long count, int width, int height) {
		super(context, count, width, height);
		this.mPageRender = render;
	}

	/**
	 * Unlike the shorter constructor, this one also sets the custom config and the PDF flag, which
	 * change the minimum-scale and page-box rules.
	 */
	public FixedTypePageView4Animation(Context context, PageRender render, long count, int width,
			int height, CustomViewConfig config, boolean isPDF) {
		super(context, count, width, height);
		this.mPageRender = render;
		setCustomViewConfig(config);
		mIsPDF = isPDF;
	}
	
	public void setCustomViewConfig(CustomViewConfig config) {
		this.mCustomConfig = config;
	}

	@Override
	public PageRender getPageRender() {
		return mPageRender;
	}

    /**
     * Pending means smoothing is off, which is the state movePage and setPendingState leave
     * behind.
     */
    public boolean isPendingState() {
		return !mUseSmooth;
	}
	public void setPendingState() {
		setSmoothFlag(false);
	}
	public void clearPendingState() {
		setSmoothFlag(true);
	}

	// FIXME: some string descriptions may be needed here to avoid confused
	// client call.
	public int getViewType() {
		return 1;
	}

	public long getCurPage() {
		return mCurPageNum;
	}

	/**
	 * Changes only the number and clears the buffer; no scale update or redraw happens until
	 * drawCurPage or gotoPage runs.
	 */
	public void setCurPage(long page) {
		if (mCurPageNum == page)
			return;
		this.mCurPageNum = (int) page;
		if (mDrawStrategy != null)
			mDrawStrategy.cleanBufferedBitmap();
	}

	public float getScale() {
		return mFixedScale;
	}

	public boolean isMaxScale() {
		return mFixedScale >= mScaleArray[mScaleArray.length - 1];
	}

	public boolean isMinScale() {
		return mFixedScale <= getMinScale();
	}

	public float getMaxScale() {
		return mScaleArray[mScaleArray.length - 1];
	}

	public float getMinScale() {
		return mMinScale;
	}

	public void adjustZoomFactorToValidRange() {
		if (mFixedScale < getMinScale()) {
            mFixedScale = getMinScale();
        }
		float maxScale = mScaleArray[mScaleArray.length - 1];
		if (mFixedScale > maxScale) {
            mFixedScale = maxScale;
        }
	}

	/**
	 * Clamps only to the first and last table entries and returns false when it clamps; it does
	 * not enforce mMinScale, and it clears the buffer only for changes of at least 0.001.
	 */
	public boolean setScale(float value) {
		boolean ret = true;

		if (value < mScaleArray[0]) {
			ret = false;
			value = mScaleArray[0];
		} else if (value > mScaleArray[mScaleArray.length - 1]) {
			ret = false;
			value = mScaleArray[mScaleArray.length - 1];
		}

		float factorOld = mFixedScale;
		mFixedScale = value;
		if (Math.abs(factorOld - mFixedScale) >= DELTA_SCALE) {
			if (mDrawStrategy != null)
				mDrawStrategy.cleanBufferedBitmap();
		}
		return ret;
	}

	public int getZoomType() {
		return mZoomType;
	}

	public void setZoomType(int type) {
		setZoomType(type, false);
	}
	/**
	 * Without correction the type is stored as given; with correction it is recomputed from page
	 * and view sizes.
	 */
	public void setZoomType(int type, boolean correctZoomType) {
		if(!correctZoomType){
			mZoomType = type;
			return ;
		}

		setZoomTypeWichCorrection(type, null);
	}
	public void setZoomTypeWichCorrection(int type,
			ZoomTypeCorrectionInfo info) {
		mZoomType = type;
		correctZoomType(info);
	}

	/**
	 * Get current mZoomType and return it if it is right, or
	 * calc a correct mZoomType
	 * @return
	 */
	public boolean correctZoomType(ZoomTypeCorrectionInfo info) {
		// Example: page width 1079 in a 1080 view counts as equal (within 1 px), giving type 1 in
		// landscape and 2 in portrait; a matching height gives 2; anything else gives 4. A zero
		// view size returns false and leaves the type unchanged.
		boolean ret = true;
		int origZoomType = mZoomType;
		// 对于PDF扫描件等页面大小与mViewWidth和mViewHeight不一致的情况需要做ZoomType修正
		int pageWidth = mPageWidth; /* 原始页面宽度像素值 */
		int pageHeight = mPageHeight; /* 原始页面高度像素值 */
		if (pageWidth == 0 || pageHeight == 0) {
			Rect pageRect = new Rect();
			ret = mDrawStrategy.getPageRect(pageRect);
			if (!ret)
				return ret;
			pageWidth = pageRect.width();
			pageHeight = pageRect.height();
		}
		if (mViewWidth == 0 || mViewHeight == 0) {
			ret = false;
		} else if (isNearlyEqual(mViewWidth, pageWidth)) { // 页面宽度与屏幕区域一致
			boolean bHorizontalOrientation = isHorizontalOrientation();
			mZoomType = (bHorizontalOrientation) ? 1 : 2;
		} else if (isNearlyEqual(mViewHeight, pageHeight)) { // 页面高度与屏幕区域一致
			mZoomType = 2;
		} else {
			mZoomType = 4;
		}
		if (info != null)
			info.corrected =  origZoomType != mZoomType;
		return ret;

	}

	public float getOffsetX() {
		return mDrawStrategy.getOffsetX();
	}

	public void setOffsetX(float offsetX) {		
		mDrawStrategy.setOffsetX(offsetX);
	}

	public float getOffsetY() {
		return mDrawStrategy.getOffsetY();
	}

	public void setOffsetY(float offsetY) {
		mDrawStrategy.setOffsetY(offsetY);
	}

	/**
	 * Copies page, scale, offsets and zoom type from another view; the scale is written directly,
	 * so no table clamping or buffer cleanup happens.
	 */
	public void cloneContent(PageView other) {
		super.cloneContent(other);
		mCurPageNum = (int) other.getCurPage();
		mFixedScale = other.getScale();
		setOffsetX(other.getOffsetX());
		setOffsetY(other.getOffsetY());
		mZoomType = other.getZoomType();
	}

	public void computeOffset(float offX, float offY) {
		mDrawStrategy.updateOffset(offX, offY, true);
	}

	public boolean isBeginReached() {
		return mCurPageNum <= 1;
	}

	public boolean isEndReached() {
		return mCurPageNum >= mPageCount;
	}

	/**
	 * At page 1 the request for page 0 is ignored by gotoPage's range check.
	 */
	public void prevPage(boolean mRstoreKernelPosition) {
		gotoPage(mCurPageNum - 1);
	}

	public void nextPage(boolean mRstoreKernelPosition) {
		if (mCurPageNum == mPageCount)
			return;
		gotoPage(mCurPageNum + 1);
	}	

	/**
	 * flipScreen
	 * 
	 * @param motionDirection
	 * @param jumpToLastAreaIfPageChanged
	 *            the param jumpToLastAreaIfPageChanged is only used when
	 *            change page
	 * @return
	 */
	public boolean flipScreen(int motionDirection,
			boolean jumpToLastAreaIfPageChanged) {
		// Clamps the offsets first, so the side test below sees in-range distances.
		mDrawStrategy.updatePageRect(true);
		// Within 10 px of the side in the motion direction the page changes, moving backward when
		// jumpToLastAreaIfPageChanged is set and forward otherwise; mCurPageNum is changed
		// directly, without gotoPage's scale reset.
		if (isSideReached(motionDirection)) {
			if (jumpToLastAreaIfPageChanged) {
				if (isBegin())
					return false;
				--mCurPageNum;
			} else {
				if (isEnd())
					return false;
				++mCurPageNum;
			}

			// draw the desired part
			switch (motionDirection) {
			case 1:
				showRightPart();
				break;
			case 2:
				showBottomPart();
				break;
			case 3:
				showLeftPart();
				break;
			case 4:
				showTopPart();
				break;
			}
			return true;
		} else {
			boolean vertical = MotionDirection.isVertical(motionDirection);

			int correlatedViewSize = vertical ? mViewHeight : mViewWidth;
			// Directions 1 and 2 produce a negative step, and the others a positive one.
			boolean negative = (motionDirection == 1 ||
					motionDirection == 2);
			return showScreen(vertical, motionDirection, correlatedViewSize,
					negative);
		}

	}

	private boolean showLeftPart() {
		mDrawStrategy.setOffsetX(0);
		return drawCurPage(true /* offset will be used */, true, false);
	}

	private boolean showTopPart() {
		mDrawStrategy.setOffsetY(0);
		return drawCurPage(true /* offset will be used */, true, false);
	}

	private boolean showRightPart() {
		Rect pageRect = new Rect();

		if (!mDrawStrategy.getPageRect(pageRect)) {
            return false;
        }
		int startOffset = pageRect.right - mViewWidth;
		setOffsetX(startOffset);
		return drawCurPage(true /* offset will be used */, true, false);
	}

	private boolean isNearlyEqual(int x, int y) {
		return (Math.abs(x - y) <= 1);
	}

	private boolean showBottomPart() {
		Rect pageRect = new Rect();

		if (!mDrawStrategy.getPageRect(pageRect)) {
            return false;
        }
		int startOffset = pageRect.bottom - mViewHeight;
		setOffsetY(startOffset);
		return drawCurPage(true/* offset will be used */, true, false);
	}

	/**
	 * moves by one step so that the remaining distance is covered in
	 * at most numOfTimes steps
	 */
	private boolean showScreen(boolean verticallMoving, int motionDirection,
			int correlatedViewSize, boolean ascending) {
		// Example: 2500 px left and a 1080 px view gives ceil(2500/1080) = 3 steps, so this step
		// is 2500/3 + 1 = 834; a distance of 0 or less gives 0 steps and returns false.
		if(correlatedViewSize == 0) {
			return false;
		}
		int distance = mDrawStrategy.getDistanceOf(motionDirection);
		int numOfTimes = ceiling(distance, correlatedViewSize);
		if (numOfTimes == 0) {
            return false;
        }
		int value = distance / numOfTimes + 1;
		drawMovedOnOneDimension(ascending ? -value : value, verticallMoving);
		return true;
	}

	private void drawMovedOnOneDimension(int offset, boolean vertical) {
		if (vertical) {
            drawMoved(0, offset);
        } else {
            drawMoved(offset, 0);
        }
	}	

	private void drawMoved(int offsetX, int offsetY) {
		mDrawStrategy.updateOffset(offsetX, offsetY, true);
	}

	/**
	 * Integer ceiling for a non-negative dividend and a positive divisor: (2500 + 1079) / 1080 =
	 * 3.
	 */
	private int ceiling(int toBeDivided, int divider) {
		return (toBeDivided + divider - 1) / divider;
	}

	/**
	 * Distances of 10 px or less count as being at the side, so a tiny leftover scroll turns the
	 * page instead.
	 */
	public boolean isSideReached(int type) {
		return mDrawStrategy.getDistanceOf(type) <= DISTANCE_FOR_MOVABLE_CHECK;
	}

	public void gotoPage(long page) {
		if (page < 1 || page > mPageCount)
			return;
		// The flag stays true while scales are recalculated, so getGotoPageState reports a page
		// change in progress.
		mIsGoingToPage = true;
		mCurPageNum = (int) page;

		if (mDrawStrategy != null) {
			// If the scales cannot be computed, the new page number stays set but nothing is
			// drawn.
			if (!updateScales()) {
				mIsGoingToPage = false;
				return;
			}
			mDrawStrategy.cleanBufferedBitmap();
		}
		mIsGoingToPage = false;
		// Passing useHistory true keeps the old offsets, which drawCurPage clamps to the new page.
		drawCurPage(true,true,false);
	}

	public void onPageZoomOut() {
		// Example: scale 2.0 with minimum 0.6 steps down to 1.5 and sets type 4; scale 0.7 with
		// minimum 0.65 finds 0.5, which is at or below the minimum, so it snaps to 0.65 and a fit
		// type.
		if (Math.abs(mFixedScale - mMinScale) < DELTA_SCALE) {
			ReaderToast.getInstance().show(getContext(),
					R.string.error_zoomout, false);
			return;
		}

		float newScale = mFixedScale;
		boolean reachedMinScaleLimit = false;
		for (int nScale = mScaleArray.length - 1; nScale >= 0; --nScale)
		{
			if (mScaleArray[nScale] < newScale) {
				newScale = mScaleArray[nScale];
				break;
			}
		}
		if (newScale <= mMinScale) {
			reachedMinScaleLimit = true;
			newScale = mMinScale;
		}
		// The scale is written directly, skipping setScale, and only the buffer is cleared; the
		// caller must redraw.
		mFixedScale = newScale;
		if (!reachedMinScaleLimit) {
            mZoomType = 4;
        } else {
        	boolean bHorizontalOrientation = isHorizontalOrientation();
            mZoomType = (bHorizontalOrientation) ? 1 : 2;

        }
		
		mDrawStrategy.cleanBufferedBitmap();
	}

	private boolean isHorizontalOrientation() {
		return mViewWidth > mViewHeight;
	}

	public void onPageZoomIn() {
		if (Math.abs(mFixedScale - mScaleArray[mScaleArray.length - 1]) < DELTA_SCALE) {
			ReaderToast.getInstance().show(getContext(), R.string.error_zoomin,
					false);
			return;
		}

		// Picks the first table entry above the current scale, for example 1.8 goes to 2.0; once
		// the last entry is reached no larger entry exists and the scale stays.
		float newScale = mFixedScale;
		for (int nScale = 0; nScale < mScaleArray.length; ++nScale) {
			if (mScaleArray[nScale] > newScale) {
				newScale = mScaleArray[nScale];
				break;
			}
		}

		mFixedScale = newScale;
		if (mFixedScale > mScaleArray[mScaleArray.length - 1]) {
            mFixedScale = mScaleArray[mScaleArray.length - 1];
        }
		mZoomType = 4;

		mDrawStrategy.cleanBufferedBitmap();
	}

	public void OnFontChanged() {
		if (mDrawStrategy != null)
			mDrawStrategy.cleanBufferedBitmap();
	}

	/**
	 * The base class drawCurPage runs first, then the drawer renders; the result reflects only the
	 * drawer's render.
	 */
	public boolean drawCurPage(boolean useHistory, boolean autoCenter, boolean prompt) {
		if (mDrawStrategy == null) {
            return false;
        }
		super.drawCurPage(useHistory, autoCenter, prompt);
		return mDrawStrategy.drawCurPage(useHistory, autoCenter, prompt);
	}
	
	/**
	 * Cache for getPageRect(), in document units, valid while mPageRectPageNum equals mCurPageNum.
	 */
	CommonRect pageRect = null;
	private long mPageRectPageNum = 0;
	public CommonRect getPageRect()
	{
		// Cached per page; later calls for the same current page return the same object.
		if (pageRect != null && mPageRectPageNum == mCurPageNum) {
            return pageRect;
        }
		pageRect = new CommonRect();
		boolean ret = getPageBox(mCurPageNum, pageRect);
		if (!ret) {
            pageRect = null;
            return null;
        }
		mPageRectPageNum = mCurPageNum;
		return pageRect;
	}

	public ReadingViewHandler.MovableState checkMovable(int offsetX, int offsetY) {
		return mDrawStrategy.checkMovable(offsetX, offsetY);
	}

	/**
	 * Turns smoothing off by writing the field directly, which skips the buffer cleanup
	 * setSmoothFlag would do, then applies the offset delta without clamping or redrawing.
	 */
	public boolean movePage(int x, int y) {
		mUseSmooth = false;
		mDrawStrategy.updateOffset(x, y, true);
		return true;
	}

	public void onDraw(Canvas canvas) {

		super.onDraw(canvas);

	}

	@Override
	public void drawSelectContent(Canvas canvas) {
        if (mExtraDrawer != null) {
			mExtraDrawer.draw(canvas);
		}
	}

	/**
	 * Switching box type changes the page bounds, so the buffer is cleared; repeated calls with
	 * the same value do nothing.
	 */
	public void setContentBox(boolean isContentBox) {
		if (mIsContentBox == isContentBox)
			return;
		mIsContentBox = isContentBox;
		mDrawStrategy.cleanBufferedBitmap();
	}

	public boolean getContentBox() {
		return mIsContentBox;
	}

	@Override
	public Rect logicToClient(CommonRect rect) {
		if (mDrawStrategy == null)
			return null;
		return mDrawStrategy.logicToClient(rect);
	}
	
	public Rect VideoImageLogicToClient(CommonRect rect) {
		if (mDrawStrategy == null)
			return null;
		return mDrawStrategy.VideoImageLogicToClient(rect);
	}	
	/* (non-Javadoc)
	 * @see com.galvovex.apabikit.view.PageView#clientToLogic(android.graphics.Rect)
	 */
	@Override
	public CommonRect clientToLogic(Rect rect) {
		if (mDrawStrategy == null) {
            return null;
        }
		return mDrawStrategy.clientToLogic(rect);
	}	

	@Override
	public Point logicToClient(FloatPoint pt) {
		if (mDrawStrategy == null) {
            return null;
        }
		return mDrawStrategy.logicToClient(pt);
	}

	/**
	 * Converts a length only, with no offset, truncating: 10 units at factor 2.5 gives 25.
	 */
	public int logicToClient(float len) {
		float factorTmp = getDotsPerDocUnitFromCache() * getScale();
		return (int) (len * factorTmp);
	}
	
	/* (non-Javadoc)
	 * @see com.galvovex.apabikit.view.PageView#clientToLogic(android.graphics.Point)
	 */
	@Override
	public FloatPoint clientToLogic(Point pt) {
		if (mDrawStrategy == null) {
            return null;
        }
		return mDrawStrategy.clientToLogic(pt);
	}
	
	/**
	 * Inverse length conversion, truncated toward zero; it returns 0 when the factor is near zero.
	 */
	public int pageToLogic(int len) {
		float factorTmp = getDotsPerDocUnitFromCache() * getScale();
		if (Math.abs(factorTmp) < MIN_DIVDER) {
			ReaderLog.e("CalculateError", "ZERO Devider !");
			return 0;
		}
		return (int) (len / factorTmp);
	}

	/**
	 * Pure scaling with no offset, so page pixel (0,0) maps to logic (0,0); it returns null when
	 * the factor is near zero.
	 */
	public CommonRect pageToLogic(Rect rt) {
		CommonRect docRt = new CommonRect();
		float factorTmp = getDotsPerDocUnitFromCache() * getScale();
		if (Math.abs(factorTmp) < MIN_DIVDER) {
			ReaderLog.e("CalculateError", "ZERO Devider !");
			return null;
		}
		docRt.left = rt.left / factorTmp;
		docRt.right = rt.right / factorTmp;
		docRt.top = rt.top / factorTmp;
		docRt.bottom = rt.bottom / factorTmp;
		return docRt;
	}
	public void zeroOffsets() {
		setOffsetX(0);
		setOffsetY(0);
	}

	public boolean updateOffsetWhenCenteredAs(Point docPoint, boolean refresh) {
		return mDrawStrategy.updateOffsetWhenCenteredAs(docPoint, refresh);
	}

	public Point logicToPage(FloatPoint docPt) {
		float scale = getScale();
		return new Point(logicToPage(docPt.x, scale), logicToPage(docPt.y,
				scale));
	}

	/**
	 * Example: 4 dots per unit, value 10.3 and scale 1.5 give 61.8 + 0.5, which truncates to 62.
	 */
	private int logicToPage(float value, float scale) {
		return (int) (getDotsPerDocUnitFromCache() * value * scale + 0.5f);
	}

	public Rect logicToPage(CommonRect logicRect) {
		Rect pageRect = new Rect();
		return logicToPage(logicRect, pageRect);
	}

	/**
	 * Fills the caller's rect and returns it, so getPageRect can both fill its argument and test
	 * the result against null.
	 */
	private Rect logicToPage(CommonRect logicRect, Rect destRect) {
		float scale = getScale();
		destRect.left = logicToPage(logicRect.left, scale);
		destRect.top = logicToPage(logicRect.top, scale);
		destRect.right = logicToPage(logicRect.right, scale);
		destRect.bottom = logicToPage(logicRect.bottom, scale);
		return destRect;
	}

	/**
	 * Toggling smoothing clears the buffer only when the flag actually changes.
	 */
	private void setSmoothFlag(boolean smooth) {
		if (mUseSmooth == smooth)
			return;

		mUseSmooth = smooth;
		mDrawStrategy.cleanBufferedBitmap();
	}

	/**
	 * Besides the fit-scale snap for types 1 and 2, any other type whose scale is below the new
	 * page's minimum is raised: scale 0.3 with minimum 0.5 becomes 0.5.
	 */
	public boolean updateScales() {
		if (!mDrawStrategy.updateScales(true))
			return false;
		float fMinScale = getMinScale();
		float factorTmp = getCurScale();
		if (factorTmp < fMinScale) {// 翻页时重新设定Scale
			setScale(fMinScale);
		}

		return true;
	}

	// the fit width scale
	public float getFitWidthScale() {
		CommonRect pageRect = new CommonRect();
		if (!getPageBox(mCurPageNum, pageRect)) {
			ReaderLog.e(TAG, "GetPageBox failed when getFitWidthScale");
            return 0;
        }
		pageRect.normalize();
		float fDocUnitToDots = getDotsPerDocUnit();
		float fPageWidth = (pageRect.right - pageRect.left) * fDocUnitToDots;
		return ((float) mViewWidth) / fPageWidth;
	}

	@Override
	public boolean getGotoPageState() {
		return mIsGoingToPage;
	}

	private boolean isFitWidth(){
		return getZoomType() == 1;
	}

	public float getCurScale() {
		return this.mFixedScale;
	}

	/**
	 * Example of the intersection: render box 0..600 by 0..800 and application box 20..580 by
	 * 0..900 give 20..580 by 0..800.
	 */
	public boolean getPageBox(long pagenum, int boxtype, CommonRect rect) {
		boolean result = mPageRender.getPageBox(pagenum, boxtype, rect);

		// For content boxes or PDFs the render's box is used as-is. Otherwise it is intersected
		// with the application box, and true is returned only if both lookups succeed.
		if (mIsContentBox || mIsPDF) {
            rect.normalize();
            return result;
        } else {
			CommonRect rectApp = new CommonRect();
			boolean result2 = mPageRender.getPageBox(pagenum, PageRender.PAGEBOXTYPE_APPLICATIONBOX, rectApp);
			rectApp = getBoxIntersect(rectApp, rect);
			rect.bottom = rectApp.bottom;
			rect.left   = rectApp.left;
			rect.right  = rectApp.right;
			rect.top    = rectApp.top;
			rect.normalize();
			return result && result2;
		}
		
	}
	private CommonRect getBoxIntersect(CommonRect box1, CommonRect box2)
	{
		CommonRect rect = new CommonRect();
		// When the boxes do not overlap, a freshly constructed CommonRect is returned without any
		// values set.
		if (isIntersect(box1,box2)) {
			rect.SetRectValue(max(box1.left,box2.left),
					max(box1.top,box2.top),min(box1.right,box2.right),
					min(box1.bottom,box2.bottom));
		}
		return rect;
	}
	
	private boolean isIntersect(CommonRect box1, CommonRect box2)
	{
		// Edges that only touch count as intersecting, because the comparisons are inclusive.
		return box1.left   <= box2.right 
				&& box1.right  >= box2.left
				&& box1.top    <= box2.bottom
				&& box1.bottom >= box2.top;
	}
    private float min(float x,float y){
    	return x > y ? y:x;
    }
    private float max(float x,float y){
    	return x < y ? y:x;
    }
	/**
	 * The box type follows mIsContentBox: content box when set, physical box otherwise.
	 */
	protected boolean getPageBox(long pagenum, CommonRect rect) {
		return getPageBox(pagenum, mIsContentBox ? PageRender.PAGEBOXTYPE_CONTENTBOX : PageRender.PAGEBOXTYPE_PHYSICALBOX,
				rect);
	}

	/**
	 * Called before every render, so the renderer draws text in opaque black.
	 */
	protected void setTextColor() {
		mPageRender.setTextColor(Color.argb(255, 0, 0, 0));
	}

	protected long getSmoothParamForRender() {
		return mPageRender.getSmoothParamForRender(mUseSmooth);
	}

	/**
	 * dots per document unit
	 * 
	 * @return
	 */
	protected float getDotsPerDocUnit() {
		// Converts the renderer's millimetres per document unit into device dots at the density
		// DPI through LengthConverter.
		return LengthConverter.milliMetersToDots(
				mPageRender.getMmsPerDocUnit(), getDensityDpi());
	}

	/**
	 * After the first call the value is reused while mDocUnitToDotsGot stays true; all coordinate
	 * conversions go through this cache.
	 */
	private float getDotsPerDocUnitFromCache() {
		if (!mDocUnitToDotsGot) {
			mDocUnitToDots = getDotsPerDocUnit();
			mDocUnitToDotsGot = true;
		}
		return mDocUnitToDots;
	}

	/* (non-Javadoc)
	 * @see com.galvovex.apabikit.view.Magnifiable#getImageInfo(com.galvovex.apabikit.view.Magnifiable.ImageInfo)
	 */
	
	public boolean getImageInfo(Magnifiable.ImageInfo imageInfo) {
		// The pixel buffer comes from mMemHolder, and its width and height are the drawer's buffer
		// rect size, not the view size.
		int[] pageData = mMemHolder.getMemory();
		if (pageData == null)
			return false;
		imageInfo.buffer = pageData;
		imageInfo.width = mDrawStrategy.getImageWidth();
		imageInfo.height = mDrawStrategy.getImageHeight(); 

		return true;
	}

	public boolean getMaxPageRect(Rect rect) {
		return mDrawStrategy.getMaxPageRect(rect);
	}

	/**
	 * Always reports that logic and client coordinates differ, so callers must convert between
	 * them.
	 */
	public boolean haveSameCoordsSystems() {
		return false;
	}

	/**
	 * Fills the offset from the view's top-left to the rendered image's top-left, in pixels.
	 */
	public boolean getOffsetFromClientToImage(Offset offset) {
		return mDrawStrategy.getDistanceFromImageToView(offset);
	}

	public Bitmap getPageData() {
		return mPageData;
	}

	public void setPageData(Bitmap data) {
		this.mPageData = data;
	}

	@Override
	public Bitmap getPageBitmapData() {
		return mPageData;
	}

	/**
	 * The page pixel width at the current scale, as last computed by drawCurPage or
	 * updatePageRect.
	 */
	@Override
	public int getPageViewWidth() {
		return mPageWidth;
	}

	@Override
	public int getPageViewHeight() {
		return mPageHeight;
	}
	
	@Override
	public void setPageViewWidth(int width) {
	}

	@Override
	public void setPageViewHeight(int height) {
		this.mPageHeight = height;
	}
    
    @Override
    public void setIsMinPage(boolean isMinPage) {
    	// The flag is forwarded only when a custom config exists; otherwise the call has no
    	// effect.
    	if (mCustomConfig != null)
    		mCustomConfig.isMinPage(isMinPage);
    }
}
