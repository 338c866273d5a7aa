/*
 * Builds a round magnifying lens over a page image held as a row-major ARGB int array.
 * setSourceImageData must succeed first. prepareData then copies an up-to-80×80 window around the
 * touch point into a reused buffer, scales it by 1.5 to 120×120 and wraps it in an oval drawable.
 * onDraw paints that oval at the target position, followed by an optional background bitmap
 * stretched over the same square. The static blendBeforeZoom separately tints a rectangle of a
 * bitmap toward the selected-text colour.
 */
package com.galvovex.apabi.util;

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

import com.galvovex.apabi.reader.view.ThemeManager;
import com.galvovex.apabi.reader.view.common.GraphicDefaults;

public class Magnifier {

	// the source image data
	private int mImageWidth = 0;
	private int mImageHeight = 0;
	/**
	 * Stored by reference and read as rows of mImageWidth entries, so it must hold at least width
	 * × height values.
	 */
	private int[] mImageData = null;
		
	private final int mLittleWidth  = 80; 
	private final int mLittleHeight = 80; 
	private final float mScaleFactor = 1.5f; 
	
	/**
	 * An 80×80 buffer created on the first copy and reused on every later call, so pixels left
	 * from an earlier, larger window must be overwritten.
	 */
	private Bitmap mSpaceForBeforeMagnified = null;

	
	/**
	 * Top-left corner of the 120×120 magnified square in canvas coordinates, set by setTargetPos.
	 */
	private int mTempTargetX = 0;
	private int mTempTargetY = 0;
	
	private boolean mIsInitialized = false;
	
	/**
	 * Null until the first prepareData, so onDraw draws nothing before then.
	 */
	private Drawable mBitmapAfterMagnified = null;
	
	private Bitmap mBackgroundAfterMagnified = null;
	
	private final int mOffsetX = 0;
	
	/**
	 * Lifts the lens 100 pixels above the touch point.
	 */
	private final int mOffsetY = 100;
	
	public Magnifier() {
	}
	
    public boolean haveSourceImageData() {
    	return mIsInitialized;	
    }
	    
	public boolean setSourceImageData(final int[] imageData, final int width, final int height) {
		// Zero size is rejected, and the earlier data and initialized state are kept.
		if ( 0 == width || 0 == height ) {
			return false;
		}
		mImageWidth = width;
		mImageHeight = height;
		mImageData = imageData;
		mIsInitialized = true;
		return true;
	}
		
	public boolean haveBackgroundImage() {
		return null != mBackgroundAfterMagnified;
	}
	
	public void setBackgroundImage(Bitmap bgImage) {
		mBackgroundAfterMagnified = bgImage;
	}
	
	public void onDraw(Canvas canvas) {
						
		if ( false == haveSourceImageData() ) {
			return;
		}
				
		if ( null == mBitmapAfterMagnified ) {
			return;
		}
				
		Drawable bm = mBitmapAfterMagnified;
		if ( null == bm ) {
			return;
		}
				
		// The canvas is shifted so the drawable, whose bounds start at 0,0, lands at the target.
		// The old matrix is restored before drawCircleEffect, which uses absolute coordinates.
		Matrix oldMatrix = canvas.getMatrix();
				
		canvas.translate(mTempTargetX, mTempTargetY);
		
		bm.draw(canvas);
		
		canvas.setMatrix(oldMatrix);
				
		drawCircleEffect(canvas);
	}
	
	private void drawCircleEffect(Canvas canvas) {
		
		if (null == mBackgroundAfterMagnified) {
			return;
		}
		Paint paint = new Paint();
		
		int left = mTempTargetX;
		int top = mTempTargetY;
		// (int)(80 × 1.5) = 120, the same size as the scaled lens, so the overlay covers it
		// exactly.
		int right = mTempTargetX + (int)(mLittleWidth * mScaleFactor);
		int bottom = mTempTargetY + (int)(mLittleHeight * mScaleFactor);
		
		Rect dstRect = new Rect(left, top, right, bottom);
		canvas.drawBitmap(mBackgroundAfterMagnified, null, dstRect, paint);
	}
	
	
	public void setTargetPos(final int x, final int y) {
		// Centres the 120×120 square 100 pixels above the touch: touch (200, 300) gives corner
		// (140, 140) and centre (200, 200).
		mTempTargetX = x - (int)(mLittleWidth * mScaleFactor)/2 + mOffsetX;	
		mTempTargetY = y - (int)(mLittleHeight * mScaleFactor)/2 - mOffsetY;
	}
		
	public boolean prepareData(final int xCurTouchPos, final int yCurTouchPos, final boolean setTargetPos) {
		if (false == haveSourceImageData()) {
			return false;
		}
        
		// When false, the lens keeps its previous position while its contents follow the new touch
		// point.
		if (setTargetPos)
		{
		    setTargetPos(xCurTouchPos, yCurTouchPos);
		}
		
		Bitmap input = scaleArea(xCurTouchPos, yCurTouchPos);
		doPrepareData(input);
		return true;
	}

	private void doPrepareData(Bitmap input) {
		// CLAMP plus bounds equal to the bitmap size make the oval fill its square exactly. The
		// corners outside the oval stay undrawn.
		BitmapShader bs = new BitmapShader(input, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		OvalShape ovalShape = new OvalShape();
		ShapeDrawable shapeDrawable =new ShapeDrawable(ovalShape);
		shapeDrawable.getPaint().setShader(bs);
		shapeDrawable.setBounds(0, 0, input.getWidth(), input.getHeight());
		mBitmapAfterMagnified = shapeDrawable;
	}

	private Bitmap scaleArea(final int xCurTouchPos, final int yCurTouchPos) {
		
		Bitmap sourceBitmap = copyDataFromCenter(xCurTouchPos, yCurTouchPos);
		
		// Scale the aim
		int newWidth = (int)(mScaleFactor * sourceBitmap.getWidth());
		int newHeight = (int)(mScaleFactor * sourceBitmap.getHeight());
		return Bitmap.createScaledBitmap(sourceBitmap, newWidth, newHeight, false);
	}
		
	private Bitmap copyDataFromCenter(final int xCurTouchPos, final int yCurTouchPos) {
		final boolean inputDataIsCenterPos = true;
		// These corner values are overwritten below because the window is always centred: touch
		// (100, 200) gives columns 60–140 and rows 160–240.
		int left = xCurTouchPos;
		int right = left + mLittleWidth;
		int top = yCurTouchPos;
		int bottom = top + mLittleHeight;

		if (inputDataIsCenterPos) {
			left =  xCurTouchPos - mLittleWidth/2;
			right = xCurTouchPos + mLittleWidth/2;
			top = yCurTouchPos - mLittleHeight/2;
			bottom = yCurTouchPos + mLittleHeight/2;
		}

		// Clamping near an edge shrinks the window: touch (10, 10) gives 0–50 on both axes, a
		// 50×50 copy placed in the buffer's top-left corner.
		if (left < 0) {
			left = 0;
		}
		if (top < 0) {
			top = 0;
		}
		if (right > mImageWidth) {
			right = mImageWidth;
		}
		if (bottom > mImageHeight) {
			bottom = mImageHeight;
		}

		if (null == mSpaceForBeforeMagnified) {
			mSpaceForBeforeMagnified = Bitmap.createBitmap(mLittleWidth, mLittleHeight, Bitmap.Config.ARGB_8888);
		}
	
		final int NH = bottom - top;
		final int NW = right - left;   
	
		final int imageWidth = mSpaceForBeforeMagnified.getWidth();
		final int imageHeight = mSpaceForBeforeMagnified.getHeight();
		// Columns past the copied width and rows past the copied height would keep pixels from the
		// last call, so they are painted with the opaque theme colour.
		if (NW < imageWidth || NH < imageHeight) {
			// fill the columns and rows not covered by the source with the theme color
			int bgColor = ThemeManager.getInstance().getThemeColor() | 0xff000000;
			for (int y = 0; y < imageHeight; y++) {
				for (int x = (y < NH) ? NW : 0; x < imageWidth; x++) {
					mSpaceForBeforeMagnified.setPixel(x, y, bgColor);
				}
			}
		}
        
		int pixelColor;
		// Index of the window's top-left pixel in the source array. j moves down one full source
		// row per copied row.
		int pos = mImageWidth * top + left;
		int j = 0;
		for (int imgY = 0; imgY < NH; imgY++) {
			int i = 0;
			for (i = 0; i < NW; i++) {
				pixelColor = mImageData[j + pos + i];
				mSpaceForBeforeMagnified.setPixel(i, imgY, pixelColor);
			}
			j += mImageWidth;
		}
		
		return mSpaceForBeforeMagnified;
	}
	
	/**
	 * Clamps the rectangle to the bitmap, then keeps about 36% of each colour channel and adds 64%
	 * of the matching channel of the selected-text colour. Alpha is forced opaque.
	 */
	public static void blendBeforeZoom(Bitmap bmToProcess, int left, int top, int right, int bottom) {
		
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
	
		final float percent = 0.36f;
		final int constRed = Color.red(GraphicDefaults.DEFAULT_SELECTED_TEXT_COLOR);
		final int constGrn = Color.green(GraphicDefaults.DEFAULT_SELECTED_TEXT_COLOR);
		final int constBlu = Color.blue(GraphicDefaults.DEFAULT_SELECTED_TEXT_COLOR);
		// For a channel value of 255 this gives (int)(255 × 0.64) = 163.
		final int constRedPart = (int)(constRed * (1 - percent));
		final int constGreenPart = (int)(constGrn * (1 - percent));
		final int constBluePart = (int)(constBlu * (1 - percent));
		
		doAlphaBlend(left, top, right, bottom, bmToProcess, constRedPart, constGreenPart, constBluePart);
	}
	
	/**
	 * Right and bottom are exclusive, and an empty or inverted rectangle leaves the bitmap
	 * untouched.
	 */
	private static void doAlphaBlend(int myLeft, int myTop, int myRight,
			int myBottom, Bitmap bmToProcess, int constRedPart,
			int constGreenPart, int constBluePart) {
		// per-pixel blend, slow for large areas
		for (int y = myTop; y < myBottom; y++) {
			for (int x = myLeft; x < myRight; x++) {
				int pixel = bmToProcess.getPixel(x, y);
		
				// get red, green, blue
				int red = (pixel & 0x00FF0000) >> 16;
				int green = (pixel & 0x0000FF00) >> 8;
				int blue = pixel & 0x000000FF;
		
				// The ORed shifts stand in for multiplying by 0.36: 128 gives 32|8|4|2 = 46. The
				// result is at most 63 + 163 = 226, so no channel spills into its neighbour.
				red = (red >> 2 | red >> 4 | red >> 5 | red >> 6) + constRedPart;
				green = (green >> 2 | green >> 4 | green >> 5 | green >> 6) + constGreenPart;
				blue = (blue >> 2 | blue >> 4 | blue >> 5 | blue >> 6) + constBluePart;
		
				pixel = red << 16;
				pixel += green << 8;
				pixel += blue;
				pixel |= 0xFF000000;

				bmToProcess.setPixel(x, y, pixel);
			}
		}
	}


}
