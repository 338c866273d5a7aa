/*
 * Adapts a CEBXDocWrapper to PageRender. Page boxes are read under the render lock shared with
 * page drawing, rendering goes through KernelCalls, and units come from GetDocUnit. Coordinates
 * are treated as screen coordinates: converting to screen reports success without touching the
 * rect, while converting to math coordinates reports failure.
 */
package com.galvovex.apabikit.domain.doc.cebx;

import android.graphics.Bitmap;

import com.galvovex.apabikit.domain.doc.PageRender;
import com.galvovex.apabikit.view.FixedTypePageView4Animation;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.commondef.CommonBitmapInfoDev;
import com.galvovex.commondef.CommonRect;

public class CEBXPageRender implements PageRender
{
	private CEBXDocWrapper mDoc = null;
	
	public CEBXPageRender(CEBXDocWrapper docWrapper)
	{
		mDoc = docWrapper;
	}

	@Override
	public boolean getPageBox( long pagenum, int pageBoxType, CommonRect pageRect )
	{
		// Page access shares the render lock with page rendering
		synchronized (FixedTypePageView4Animation.RENDER_LOCK)
		{
			int destPageBoxType = 0;
			// Interface box types map to the wrapper's values 0, 1 and 2; any other type returns
			// false without calling the wrapper.
			switch (pageBoxType)
			{
				case PAGEBOXTYPE_PHYSICALBOX:
					destPageBoxType = 0;
					break;
				case PAGEBOXTYPE_APPLICATIONBOX:
					destPageBoxType = 1;
					break;
				case PAGEBOXTYPE_CONTENTBOX:
					destPageBoxType = 2;
					break;
				default:
					return false;
			}
			return mDoc.GetPageBox(pagenum, destPageBoxType, pageRect);
		}
	}

	// 14 sets the kernel smoothing flag bits 1 to 3
	@Override
	public long getSmoothParamForRender(boolean useSmooth)
	{
		return useSmooth ? 14: 0;
	}

	/**
	 * The two overloads differ only in the target, an int array or a Bitmap; both pass every
	 * argument through unchanged.
	 */
	@Override
	public boolean renderPage( CommonBitmapInfoDev infodev, int[] bitmap, int pagenum, int dpi, CommonRect rcPage, float xscale, float yscale, float rotate, long smoothTag)
	{
		return KernelCalls.renderPage(mDoc, infodev, bitmap, pagenum, dpi, rcPage, xscale, yscale, rotate, smoothTag);
	}

	@Override
	public boolean renderPage( CommonBitmapInfoDev infodev, Bitmap bitmap, int pagenum, int dpi, CommonRect rcPage, float xscale, float yscale, float rotate, long smoothTag)
	{
		return KernelCalls.renderPage(mDoc, infodev, bitmap, pagenum, dpi, rcPage, xscale, yscale, rotate, smoothTag);
	}

	@Override
	public void setTextColor( int color )
	{
	}

	@Override
	public float getMmsPerDocUnit()
	{
		// getPageData multiplies page-box sizes by this value to convert them to millimetres.
		return mDoc.GetDocUnit();
	}

	@Override
	public boolean isMathCoordsSystem()
	{
		return false;
	}

	@Override
	public boolean convertToScreenCoords( CommonRect rect, int pageNo )
	{
		return true;
	}

	@Override
	public boolean convertToMathCoords( CommonRect rect, int pageNo )
	{
		return false;
	}
}
