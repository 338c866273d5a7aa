/*
 * Adapts one CEBX document wrapper to the PageRender interface. Page boxes are read under
 * FixedTypePageView4Animation.RENDER_LOCK, and both render overloads pass the document to
 * KernelCalls, one for an int array and one for a Bitmap. Coordinates count as screen coordinates:
 * isMathCoordsSystem() is false, screen conversion reports success without changing the rect, and
 * math conversion reports failure. Text color is not applied.
 */
package com.galvovex.apabi.domain.doc.cebx;

import android.graphics.Bitmap;

import com.galvovex.apabi.domain.doc.PageRender;
import com.galvovex.apabi.reader.view.FixedTypePageView4Animation;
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
	
	/**
	 * Holding RENDER_LOCK keeps box queries from running while another holder of that lock uses
	 * the document. Any box type outside the three constants returns false without a kernel call.
	 */
	@Override
	public boolean getPageBox(long pagenum, int pageBoxType, CommonRect pageRect) 
	{	
		// 必须
		synchronized (FixedTypePageView4Animation.RENDER_LOCK)
		{
			int destPageBoxType = 0;
			// only box types 0, 1 and 2 are passed on to the kernel
			switch(pageBoxType)
			{
			case PageRender.PAGEBOXTYPE_PHYSICALBOX:
				destPageBoxType = 0;
				break;
			case PageRender.PAGEBOXTYPE_APPLICATIONBOX:
				destPageBoxType = 1;
				break;
			case PageRender.PAGEBOXTYPE_CONTENTBOX:
				destPageBoxType = 2;
				break;
			default:
				return false;
			}
			return mDoc.GetPageBox(pagenum, destPageBoxType, pageRect);
		}
	}

	@Override
	public long getSmoothParamForRender(boolean useSmooth)
	{
		// kernel smoothing flags; 0 renders without smoothing
		return useSmooth ? 14L : 0L;
	}

	@Override
	public boolean renderPage(CommonBitmapInfoDev infodev, int[] bitmap, 
			int pagenum, int dpi, CommonRect rcPage, float xscale, float yscale,
			float rotate, long smoothTag)
	{
		return KernelCalls.renderPage(mDoc, infodev, bitmap, pagenum, dpi,
                                      rcPage, xscale, yscale, rotate, smoothTag);
	}

	@Override
	public boolean renderPage(CommonBitmapInfoDev infodev, Bitmap bitmap, 
			int pagenum, int dpi, CommonRect rcPage, float xscale, float yscale,
			float rotate, long smoothTag)
	{
		return KernelCalls.renderPage(mDoc, infodev, bitmap, pagenum, dpi,
                                      rcPage, xscale, yscale, rotate, smoothTag);
	}

	@Override
	public float getMmsPerDocUnit()
	{
		// Millimetres per document unit come straight from the kernel.
		return mDoc.GetDocUnit();
	}
	
	@Override
	public boolean isMathCoordsSystem()
	{
		return false;
	}
	
	@Override
	public void setTextColor(int textColor)
	{
		// do nothing.
	}
	
	@Override
	public boolean convertToScreenCoords(CommonRect rect, int pageNo)
	{
		// do nothing
		return true;
	}

	@Override
	public boolean convertToMathCoords(CommonRect rect, int pageNo)
	{
		// do nothing
		return false;
	}

}
