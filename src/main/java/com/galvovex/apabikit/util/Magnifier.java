/*
 * Builds a round magnifier from a raw ARGB pixel array. setSourceImageData stores the array and
 * its size; prepareData copies an 80x80 window centred on a point into a reused bitmap, scales it
 * by 1.5 to 120x120 and wraps it in an oval ShapeDrawable through a clamped BitmapShader,
 * optionally moving the target position. onDraw translates to that target and draws the oval, then
 * stretches the optional background bitmap over the same rectangle, on top of it. Calls must go in
 * the order set data, prepare, draw. The static blendBeforeZoom is separate: it tints a rectangle
 * of a bitmap toward the selected-text colour.
 */
package com.galvovex.apabikit.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

import com.galvovex.apabikit.domain.settings.SettingsInfo;
import com.galvovex.apabikit.view.common.GraphicDefaults;

/**
 * 放大镜实现
 * 
 * 
 */
public class Magnifier {
	private int mImageWidth = 0;
	private int mImageHeight = 0;
	/**
	 * Row-major pixels with a stride of mImageWidth; copyDataFromCenter reads index x + y *
	 * mImageWidth.
	 */
	private int[] mImageData = null;

	public Magnifier() {

	}

	public boolean haveSourceImageData() {
		// Becomes true after the first accepted setSourceImageData and is never reset.
		return mIsInitialized;
	}

	/**
	 * 设置当前数据
	 * 
	 * @return 返回true表示数据有效
	 */
	public boolean setSourceImageData(int[] imageData, int imageWidth,
			int imageHeight) {
		// A zero width or height is rejected and leaves any earlier data in place.
		if (0 == imageWidth || 0 == imageHeight) {
			return false;
		}
		this.mImageWidth = imageWidth;
		this.mImageHeight = imageHeight;
		// The array reference is kept, so later changes made by the caller show up in the next
		// prepareData.
		this.mImageData = imageData;
		mIsInitialized = true;
		return true;
	}

	public boolean haveBackgroundImage() {
		return mBackgroundAfterMagnified != null;
	}

	public void setBackgroundImage(Bitmap bgImage) {
		mBackgroundAfterMagnified = bgImage;
	}

	public void onDraw(Canvas canvas) {
		if (!haveSourceImageData()) {
			return;
		}
		if (mBitmapAfterMagnified == null) {
			return;
		}
		Drawable bm = mBitmapAfterMagnified;
		if (bm == null) {
			return;
		}
		// The translation is undone afterwards so that drawCircleEffect and later drawing use the
		// caller's transform.
		Matrix oldMatrix = canvas.getMatrix();
		canvas.translate(mTempTargetX, mTempTargetY);
		// The drawable's bounds start at 0,0, so the translate alone places it at the target.
		bm.draw(canvas);
		canvas.setMatrix(oldMatrix); // 恢复原来的
		drawCircleEffect(canvas);
	}

	private void drawCircleEffect(Canvas canvas) {
		if(mBackgroundAfterMagnified == null) {
		     return;	
		}
		Paint p = new Paint();
        // The rectangle is 120x120 from the target corner, since (int)(80 * 1.5) = 120, which
        // matches the scaled window.
        Rect dst = new Rect(mTempTargetX, mTempTargetY, 
        		            mTempTargetX + (int)(this.mLittleWidth * this.mScaleFactor), 
        		            mTempTargetY + (int)(this.mLittleHeight * this.mScaleFactor));
        canvas.drawBitmap(mBackgroundAfterMagnified, null, dst, p);
	}
	
	

	public void setTargetPos(int xTargetPos, int yTargetPos) {
		// 放大后区域的中心对准目标位置，再加上偏移
		mTempTargetX = xTargetPos - (int)(mLittleWidth * mScaleFactor) / 2 + mOffsetX;
		mTempTargetY = yTargetPos - (int)(mLittleHeight * mScaleFactor) / 2 - mOffsetY;
	}

	/**
	 * 准备数据，
	 * 
	 * @see #onDraw
	 * @see #setSourceImageData
	 */
	public boolean prepareData(int x, int y, boolean setTargetPos) {
		if(!haveSourceImageData()) {
		    return false;	
		}
		Bitmap bm = null;
		if (setTargetPos) {
			setTargetPos(x, y);
		}
		// The source bitmap is always 80x80, even when clipped at an edge, so the result is always
		// 120x120.
		bm = scaleArea(x, y);
		doPrepareData(bm);
		return true;
	}

	private void doPrepareData(Bitmap bm) {
		// CLAMP repeats edge pixels outside the bitmap; the oval inscribed in the bounds hides the
		// square's corners.
		BitmapShader bitmapShader = new BitmapShader(bm,
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		OvalShape ovalShape = new OvalShape();
        ShapeDrawable drawable = new ShapeDrawable(ovalShape);  
 
        Paint paint = drawable.getPaint();
		
      
        paint.setShader(bitmapShader);  
        drawable.setBounds(0, 0, bm.getWidth(), bm.getHeight());
        mBitmapAfterMagnified = drawable;
	}

	private Bitmap scaleArea(int x, int y) {
		// 放大 mScaleFactor倍
		//得到原始图片的拷贝
		Bitmap src = copyDataFromCenter(x, y);
		int destWidth = (int) (src.getWidth() * mScaleFactor);
		int destHeight = (int) (src.getHeight() * mScaleFactor);
		//得到目标图片
		Bitmap retVal = Bitmap.createScaledBitmap(src, destWidth, destHeight,
				false);
		return retVal;
	}

	/**
	 * Created once and reused, so each copyDataFromCenter overwrites the previous window.
	 */
	private Bitmap mSpaceForBeforeMagnified = null;
	private final int mOffsetX = 0;
	/**
	 * Vertical lift of the lens; it is subtracted, so the lens is drawn above the target.
	 */
	private final int mOffsetY = 100;
	private final int mLittleWidth = 80;
	private final int mLittleHeight = 80;
	private final float mScaleFactor = 1.5f;

	/**
	 * 获得以x,y为中心的原始图像数据。
	 * 
	 * @param x
	 *            x位置
	 * @param y
	 *            y位置
	 * @return 截取的图像
	 */
	private Bitmap copyDataFromCenter(int x, int y) {
		final boolean fromCenter = true;
		int left = x;
		int right;
		int top;
		int bottom;
		if (fromCenter) { // 居中
			// Example on a 600-wide image: x=30, y=500 give left -10, clipped below to 0, right
			// 70, top 460 and bottom 540, so the copied region is 70x80.
			left = x - mLittleWidth / 2;
			right = x + mLittleWidth / 2;
			top = y - mLittleHeight / 2;
			bottom = y + mLittleHeight / 2;
		} else {
			left = x;
			right = x + mLittleWidth;
			top = y;
			bottom = y + mLittleHeight;
		}
		if (left < 0) {
			left = 0;
		}
		if (top < 0) {
			top = 0;
		}
		if (right > this.mImageWidth) {
			right = this.mImageWidth;
		}
		if (bottom > mImageHeight) {
			bottom = mImageHeight;
		}
		if (null == mSpaceForBeforeMagnified) {
			mSpaceForBeforeMagnified = Bitmap.createBitmap(mLittleWidth,
					mLittleHeight, Bitmap.Config.ARGB_8888);
		}
		int updateHeight = bottom - top;
		int updateWidth = right - left;
		// When the region is smaller than 80x80, the columns to its right and the rows below it
		// get the theme colour with full alpha.
		if (updateWidth < mSpaceForBeforeMagnified.getWidth()
				|| updateHeight < mSpaceForBeforeMagnified.getHeight()) {
			int bkColor = 0xFF000000 | SettingsInfo.getInstance()
					.getCommonSettings().getTheme();
			for (int i = 0; i < mSpaceForBeforeMagnified.getHeight(); i++) {
				// Rows inside the region are filled only from updateWidth to the right edge; rows
				// below it are filled across the whole width.
				for (int j = (i < updateHeight ? updateWidth : 0); j < mSpaceForBeforeMagnified
						.getWidth(); j++) {
					mSpaceForBeforeMagnified.setPixel(j, i, bkColor);
				}
			}
		}
		// Index of the region's top-left pixel; for left 0, top 460 and width 600 it is 276000,
		// and lastIndex adds one image row per line.
		int offset = left + top * mImageWidth;
		int imageIndex = 0;
		int lastIndex = 0;
		for (int i = 0; i < updateHeight; ++i) {
			for (int j = 0; j < updateWidth; ++j) {
				imageIndex = offset + lastIndex + j;
				int colorValue = this.mImageData[imageIndex];
				// Copied pixels always start at 0,0 of the buffer, so a region clipped on the left
				// or top shifts toward the corner.
				mSpaceForBeforeMagnified.setPixel(j, i, colorValue);
			}
			lastIndex += this.mImageWidth;
		}
		return mSpaceForBeforeMagnified;

	}

	/**
	 * Clips the rectangle to the bitmap, then keeps about 36% of each source channel and adds 64%
	 * of the selected-text colour. For red 255 the constant part is (int)(255 * 0.64) = 163.
	 */
	public static void blendBeforeZoom(Bitmap bmToProcess, int left, int top,
			int right, int bottom) {
		if (left < 0) {
			left = 0;
		}
		if (top < 0) {
			top = 0;
		}
		if (right > bmToProcess.getWidth()) {
			right = bmToProcess.getWidth();
		}
		if (bottom > bmToProcess.getHeight()) {
			bottom = bmToProcess.getHeight();
		}
		float percent = 0.36f;
		int constRed = Color.red(GraphicDefaults.DEFAULT_SELECTED_TEXT_COLOR);
		int constGreen = Color
				.green(GraphicDefaults.DEFAULT_SELECTED_TEXT_COLOR);
		int constBlue = Color.blue(GraphicDefaults.DEFAULT_SELECTED_TEXT_COLOR);
		int constRedPart = (int) (constRed * (1 - percent));
		int constGreenPart = (int) (constGreen * (1 - percent));
		int constBluePart = (int) (constBlue * (1 - percent));
		doAlphaBlend(left, top, right, bottom, bmToProcess, constRedPart,
				constGreenPart, constBluePart);

	}

	private static void doAlphaBlend(int left, int top, int right, int bottom,
			Bitmap bmToProcess, int constRedPart, int constGreenPart,
			int constBluePart) {
		// right and bottom are exclusive bounds because the loops use <.
		int updateHeight = bottom;
		int updateWidth = right;
		for (int i = top; i < updateHeight; ++i) {
			for (int j = left; j < updateWidth; ++j) {
				int colorValue = bmToProcess.getPixel(j, i);
				int srcRed = (colorValue & 0xFF0000) >> 16;
				int srcGreen = (colorValue & 0xFF00) >> 8;
				int srcBlue = (colorValue & 0xFF);
				// For 255 the sum gives 63+15+7+3 = 88. Since the constant part is at most 163,
				// each channel stays at or below 251.
				srcRed = ((srcRed >> 2) + (srcRed >> 4) + (srcRed >> 5) + (srcRed >> 6)) + constRedPart;
				srcGreen = ((srcGreen >> 2) + (srcGreen >> 4) + (srcGreen >> 5) + (srcGreen >> 6)) 
				       + constGreenPart;
				srcBlue = ((srcBlue >> 2) + (srcBlue >> 4) + (srcBlue >> 5) + (srcBlue >> 6))
				        + constBluePart;
				// Each channel stays within 8 bits, so the additions do not carry into the next
				// channel; the source alpha is dropped and the result is fully opaque.
				int newValue = ((srcRed) << 16) + ((srcGreen) << 8)
						+ (srcBlue) | 0xFF000000;
				bmToProcess.setPixel(j, i, newValue);
			}
		}
	}

	/**
	 * Top-left corner of the magnified square, set only by setTargetPos.
	 */
	private int mTempTargetX = 0;
	private int mTempTargetY = 0;
	private boolean mIsInitialized = false;

	/**
	 * Rebuilt on each prepareData; onDraw draws nothing while it is null.
	 */
	private Drawable mBitmapAfterMagnified = null;
	private Bitmap mBackgroundAfterMagnified = null;
}
