// Stand-in for the CEBX engine's document natives (cebxkit CEBXDocWrapper) over the plain stand-in file (see ShadowCEBXFileWrapper).
package com.galvovex.enginestub;

import android.graphics.Bitmap;

import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.commondef.CommonBitmapInfoDev;
import com.galvovex.commondef.CommonDocInfo;
import com.galvovex.commondef.CommonRect;
import com.galvovex.commondef.CommonSearchOption;
import com.galvovex.commondef.CommonSearchResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;

@Implements(CEBXDocWrapper.class)
public class ShadowCEBXDocWrapper {
	@RealObject
	private CEBXDocWrapper real;

	private CebxBook book() {
		return FixedHandles.get(ReflectionHelpers.<Long>getField(real, "mXEKDoc"), CebxBook.class);
	}

	@Implementation
	protected int GetPageCount() {
		CebxBook b = book();
		return b == null ? 0 : b.pages.size();
	}

	/** Every box is the whole page, in doc units (y down). */
	@Implementation
	protected boolean GetPageBox(long page, int pagebox, CommonRect rect) {
		CebxBook b = book();
		if (b == null || b.page((int) page) == null || rect == null)
			return false;
		rect.left = 0;
		rect.top = 0;
		rect.right = CebxBook.PAGE_W;
		rect.bottom = CebxBook.PAGE_H;
		return true;
	}

	/** Millimetres per doc unit. */
	@Implementation
	protected float GetDocUnit() {
		return CebxBook.MM_PER_UNIT;
	}

	/** Sets the face for GB (134) or ANSI text; false when no font is registered under it. */
	@Implementation
	protected boolean SetDefaultFontFaceName(String facename, int charcode) {
		CebxBook b = book();
		if (b == null)
			return false;
		if (charcode == 134)
			b.gbFace = facename;
		else
			b.ansiFace = facename;
		return AwtPixels.font(facename, 1) != null;
	}

	@Implementation
	protected void GetDocInfo(CommonDocInfo docinfo) {
		CebxBook b = book();
		if (b == null)
			return;
		if (b.title != null) docinfo.Newtitle(b.title.toCharArray());
		if (b.author != null) docinfo.Newauthor(b.author.toCharArray());
		if (b.publisher != null) docinfo.Newpublisher(b.publisher.toCharArray());
	}

	/** Callers pass (bitmap, page, dpi, clip, xscale, yscale, rotation, smoothing). */
	@Implementation
	protected boolean RenderPageOnBitmap(Bitmap bmp, int nWidth, int nHeight, CommonRect clipBox, double nOffsetX,
			double nOffsetY, double fScale, long nSmoothMode) {
		CebxBook b = book();
		return b != null && AwtPixels.onBitmap(bmp, b.painter(nWidth, nHeight, clipBox, nOffsetX, nOffsetY));
	}

	@Implementation
	protected boolean RenderPage(CommonBitmapInfoDev bitmapinfo, int[] argb, int width, int height, CommonRect clipbox,
			double offsetx, double offsety, double scale, long flag) {
		CebxBook b = book();
		return b != null && AwtPixels.onPixels(argb, bitmapinfo.biWidth, bitmapinfo.biHeight,
				b.painter(width, height, clipbox, offsetx, offsety));
	}

	@Implementation
	protected long GetXEKOutline() {
		CebxBook b = book();
		return b == null || b.outline.kids.isEmpty() ? 0 : b.outline.handle;
	}

	@Implementation
	protected long GetXEKPage(int page) {
		CebxBook b = book();
		CebxBook.Page p = b == null ? null : b.page(page);
		return p == null ? 0 : p.handle;
	}

	/** 1 found (results through AddSearchResult), 2 no match, 4 error. */
	@Implementation
	protected int XEKFindTextInPage(int page, CommonSearchOption option) {
		CebxBook b = book();
		CebxBook.Page p = b == null ? null : b.page(page);
		if (p == null || option == null)
			return CEBXDocWrapper.XEK_FIND_ERROR;
		List<CommonSearchResult> found = CebxBook.find(p, option.pattern);
		for (CommonSearchResult r : found)
			ReflectionHelpers.callInstanceMethod(real, "AddSearchResult", ClassParameter.from(CommonSearchResult.class, r));
		return found.isEmpty() ? CEBXDocWrapper.XEK_FIND_NOMATCHWORD : CEBXDocWrapper.XEK_FIND_SUCCESS;
	}
}
