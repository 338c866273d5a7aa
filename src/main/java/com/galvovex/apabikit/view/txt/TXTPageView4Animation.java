/*
 * A TXT page view that draws the selection and the extra drawer over the page, and moves its page
 * state in and out through TxtRenderResult objects. Those objects hold the start offset, the
 * current offset and the page object.
 */
package com.galvovex.apabikit.view.txt;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ImageView;

import com.galvovex.apabikit.txt.selection.ContentSelector;
import com.galvovex.apabikit.view.volume.VolumeView;
import com.galvovex.cebxkit.CxFlowRenderResult;
import com.galvovex.txtkit.TPKDocInfo;
import com.galvovex.txtkit.TPKFont;
import com.galvovex.txtkit.TXTDocWrapper;

public class TXTPageView4Animation extends TXTPageViewParent {

	public TXTPageView4Animation(Context context) {
		super(context);
	}

	public TXTPageView4Animation(Context context, TXTDocWrapper docWrapper,
			TPKDocInfo docInfo, TPKFont font, VolumeView volumeView,
			int pageWidth, int pageHeight) {
		super(context, docWrapper, docInfo, font, pageWidth, pageHeight);
		mVolumeView = volumeView;
	}

	@Override
	public void drawSelectContent(Canvas canvas) {
		// The selection is drawn first and the extra drawer, such as the search highlighter, is
		// drawn on top of it.
		if (mContentSelector != null) {
			mContentSelector.draw(canvas);
		}

		if (mExtraDrawer != null) {
			mExtraDrawer.draw(canvas);
		}
	}

	@Override
	public boolean isDocBegin() {
		return isBeginReached();
	}

	@Override
	public boolean isDocEnd() {
		return isEndReached();
	}

	@Override
	public void setMargin(int left, int top, int right, int bottom) {
		super.setMargin(left, top, right, bottom);
		// After the base margin logic, the scale type is switched to MATRIX.
		setScaleType(ImageView.ScaleType.MATRIX);
	}

	@Override
	public void destroy() {
		super.destroy();
	}

	@Override
	public void cloneContent(CxFlowRenderResult src) {
		// A render result that is not a TxtRenderResult is ignored, leaving the view unchanged.
		if (!(src instanceof TxtRenderResult))
			return;

		TxtRenderResult resultTmp = (TxtRenderResult) src;

		setStartOffset(resultTmp.mStartOffset);
		setCurrentOffset(resultTmp.mCurrentOffset);

		// The page object is shared by reference, not copied.
		this.pageObj = resultTmp.page;
	}

	@Override
	public CxFlowRenderResult getRenderResult() {
		// The returned result holds this view's current page object reference.
		TxtRenderResult resultTmp = new TxtRenderResult();

		resultTmp.mCurrentOffset = getCurrentOffset();
		resultTmp.mStartOffset = getStartOffset();
		resultTmp.page = pageObj;

		return resultTmp;
	}

	@Override
	public ContentSelector getContentSelector() {
		return mContentSelector;
	}

	@Override
	public void setContentSelector(ContentSelector newSelector) {
		mContentSelector = newSelector;
	}
}
