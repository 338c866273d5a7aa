/*
 * Wraps a native text renderer held as raw handles. Create allocates it, the setters configure
 * font, clip rectangle and color, and painting runs as one BeginPaint variant, DrawCharacter
 * calls, EndPaint and then GetPaintResult. GetSimpleBlockProcessor wraps a native block-processor
 * pointer on demand and caches the wrapper.
 */
package com.galvovex.cebxkit.internal;

import android.graphics.Bitmap;

import com.galvovex.commondef.CommonBitmapInfoDev;
import com.galvovex.commondef.CommonRect;
import com.galvovex.mercury.SimpleBlockProcessorWrapper;

public class CEBXTextRendererWrapper {
	public static final int DK_OUTPUTDEV_UNKNOWN        = 0; 
	public static final int DK_OUTPUTDEV_BITMAPBUFFER   = 1;
	public static final int DK_OUTPUTDEV_WIN32DC        = 2;
	
	/**
	 * Raw native handles, where zero means none; no Java code in this class reads them.
	 */
	private long mXEKTextRenderer = 0;
	private long mXEKPaintResult = 0;
	
	private Bitmap mBitmapDevice = null;
	
	private SimpleBlockProcessorWrapper mSimpleBlockProcessorWrapper = null;
	
	/**
	 * Builds the wrapper on the first call and caches it. If the native side reports a zero
	 * pointer, nothing is cached, null is returned, and the lookup repeats on the next call.
	 */
	public SimpleBlockProcessorWrapper GetSimpleBlockProcessor()
	{
		if (mSimpleBlockProcessorWrapper == null)
		{
			long nativePtr = this.GetXEKSimpleBlockProcessor();
			if (nativePtr != 0)
			{
				mSimpleBlockProcessorWrapper = new SimpleBlockProcessorWrapper(nativePtr);
			}
		}
		return mSimpleBlockProcessorWrapper;
	}
	
	public native void Create();
	public native void Destroy();
	
	public native long   SetDefaultFontFaceName(String fontFaceName, int nCharset);
	public native long   SetClipRect(CommonRect clipRect);
	public native long   SetTextColor(int red, int green, int blue, int alpha);
	
	public native long   BeginPaint(CommonBitmapInfoDev bitmapInfoDev, int[] pixelBuf, 
			float dpiX, float dpiY,
			float viewWidth, float viewHeight, float zoomRate, 
			float rotateRate, long pageID);
	
	public native long   BeginPaintOnBitmap(Bitmap bitmap,
			int bitmapDevType,
			float dpiX, float dpiY, 
			float viewWidth, float viewHeight,
			float zoomRate, float rotateRate, long pageID);
	
	public native long   EndPaint();
	public native void   GetPaintResult(CommonBitmapInfoDev bitmapInfoDev, int[] pixelBuf);
	
	public native long   DrawCharacter(char character, double current_point_cx, double current_point_cy);
	
	public native long  GetXEKSimpleBlockProcessor();    
}
