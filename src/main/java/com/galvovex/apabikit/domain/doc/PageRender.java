package com.galvovex.apabikit.domain.doc;

import android.graphics.Bitmap;

import com.galvovex.commondef.CommonBitmapInfoDev;
import com.galvovex.commondef.CommonRect;

/**
 * Rect arguments marked in,out are modified in place by the conversion and page-box methods.
 */
public interface PageRender {
	/**
	 * Values for the boxType argument of getPageBox.
	 */
	public static final int PAGEBOXTYPE_PHYSICALBOX = 0;
	public static final int PAGEBOXTYPE_APPLICATIONBOX = 1;
	public static final int PAGEBOXTYPE_CONTENTBOX = 2;
	/**
	 * Render a page into the specified bitmap.
	 * @param pixelBuffer
	 *            the specified bitmap's info
	 * @param xpos
	 *            left position to be rendered
	 * @param ypos
	 *            top position to be rendered
	 * @param pageRect
	 *            the page's size should be rendered
	 * @param zoom
	 *            the zoom
	 * @param rotate
	 *            the degree should be rotated
	 * @param flags
	 *            the rendering flags
	 * @return render success or not
	 */
	public boolean renderPage(CommonBitmapInfoDev pixelBuffer, Bitmap bmp, int xpos, int ypos, CommonRect pageRect, float zoom, float rotate, float scaleNotUsed, long flags);
	/**
	 * Takes the same parameters as the Bitmap overload but renders into an int array.
	 */
	public boolean renderPage(CommonBitmapInfoDev pixelBuffer, int[] pixels, int xpos, int ypos, CommonRect pageRect, float zoom, float rotate, float scaleNotUsed, long flags);
	

	/**
	 * Get the millimetres per unit in Doc Coords System.
	 */
	public float getMmsPerDocUnit();

	/**
	 * Get the Doc Coords System.
	 */
	public boolean isMathCoordsSystem();
	
	/**
	 * Convert to MathCoords from screen coords system.
	 * @param rect in,out; the CommonRect should be converted
	 * @param pageIndex
	 *            the specified page
	 * @return convert success or not
	 */
	public boolean convertToMathCoords(CommonRect rect, int pageIndex);
	
	/**
	 * Convert to screen coords system from MathCoords.
	 * @param rect in,out; the CommonRect should be converted
	 * @param pageIndex
	 *            the specified page
	 * @return convert success or not
	 */
	public boolean convertToScreenCoords(CommonRect rect, int pageIndex);
	
	/**
	 * Get the page's box.
	 * @param docPort
	 *            the specified document handle
	 * @param boxType
	 *            the specified box type
	 * @param pageRect
	 *            in,out; the page's box
	 * @return success or not
	 */
	public boolean getPageBox(long docPort, int boxType, CommonRect pageRect);
	
	/**
	 * Get the smoothing parameter for rendering.
	 * 
	 * @param setOrClear
	 *            if should set
	 * @return the smoothing parameter
	 */
	public long getSmoothParamForRender(boolean setOrClear);

	public void setTextColor(int whiteTextColor);
	
}
