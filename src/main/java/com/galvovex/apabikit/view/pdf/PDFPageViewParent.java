package com.galvovex.apabikit.view.pdf;

import android.content.Context;
import android.graphics.Rect;

import com.galvovex.apabikit.view.CustomViewConfig;
import com.galvovex.apabikit.view.FixedTypePageView;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.common.ZoomTypeCorrectionInfo;
import com.galvovex.commondef.CommonRect;
import com.galvovex.pdfkit.PDFDocWrapper;

/**
 * Base of the kit's PDF page views, as the reader app's PDFPageViewParent: the fixed-layout calls
 * go to mFixedTypePageViewImp, which the subclass assigns.
 */
public abstract class PDFPageViewParent extends PageView {

	protected FixedTypePageView mFixedTypePageViewImp = null;	// 内部实现

	public PDFPageViewParent(Context context, PDFDocWrapper docWrapper, long pageCount, int viewWidth, int viewHeight,
			CustomViewConfig customConfig) {
		super(context, pageCount, viewWidth, viewHeight);
	}

	public void setZoomType(int type, boolean doCorrection) {
		mFixedTypePageViewImp.setZoomType(type, doCorrection);
	}

	public void setZoomTypeWichCorrection(int type, ZoomTypeCorrectionInfo dest) {
		mFixedTypePageViewImp.setZoomTypeWichCorrection(type, dest);
	}

	public boolean flipScreen(int direction, boolean moveToPrevPageIfSideReached) {
		return mFixedTypePageViewImp.flipScreen(direction, moveToPrevPageIfSideReached);
	}

	public boolean isSideReached(int sideType) {
		return mFixedTypePageViewImp.isSideReached(sideType);
	}

	public int pageToLogic(int length) {
		return mFixedTypePageViewImp.pageToLogic(length);
	}

	public CommonRect pageToLogic(Rect pageRect) {
		return mFixedTypePageViewImp.pageToLogic(pageRect);
	}

	public float getFitWidthScale() {
		return mFixedTypePageViewImp.getFitWidthScale();
	}
}
