// Stand-in for the native side of epubkit's EPUBDocWrapper: book info, cover, chapters, outline and the layout settings (mm).
package com.galvovex.enginestub;

import android.graphics.Color;

import com.galvovex.commondef.CommonBox;
import com.galvovex.commondef.CommonDocInfo;
import com.galvovex.commondef.CommonFileInfo;
import com.galvovex.commondef.CommonMargin;
import com.galvovex.epubkit.EPUBDocWrapper;
import com.galvovex.epubkit.EbARGBColor;
import com.galvovex.epubkit.EbLayoutParam;
import com.galvovex.epubkit.EbParagraphStyle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(EPUBDocWrapper.class)
public class ShadowEPUBDocWrapper {
	@RealObject
	private EPUBDocWrapper real;

	private EpubBook book() {
		return FixedHandles.get(real.getDoc(), EpubBook.class);
	}

	@Implementation
	protected void nativeGetBookInfo(CommonDocInfo info) {
		EpubBook b = book();
		if (b == null)
			return;
		if (b.meta.containsKey("title"))
			info.Newtitle(b.meta.get("title").toCharArray());
		if (b.meta.containsKey("creator")) {
			info.Newcreator(b.meta.get("creator").toCharArray());
			info.Newauthor(b.meta.get("creator").toCharArray());
		}
		if (b.meta.containsKey("publisher"))
			info.Newpublisher(b.meta.get("publisher").toCharArray());
		if (b.meta.containsKey("language"))
			info.Newlanguage(b.meta.get("language").toCharArray());
		if (b.meta.containsKey("identifier"))
			info.Newindentify(b.meta.get("identifier").toCharArray());
		if (b.meta.containsKey("description"))
			info.Newdescription(b.meta.get("description").toCharArray());
		if (b.meta.containsKey("date"))
			info.Newdate(b.meta.get("date").toCharArray());
		if (b.meta.containsKey("subject"))
			info.Newsubject(b.meta.get("subject").toCharArray());
		if (b.meta.containsKey("rights"))
			info.Newrights(b.meta.get("rights").toCharArray());
	}

	@Implementation
	protected int nativeGetChapetrCount() {
		EpubBook b = book();
		return b == null ? 0 : b.chapters.size();
	}

	@Implementation
	protected long nativeGetChapter(int chapterNo) {
		EpubBook b = book();
		return b == null || b.drm || chapterNo < 1 || chapterNo > b.chapters.size() ? 0 : b.chapters.get(chapterNo - 1).handle;
	}

	@Implementation
	protected long nativeGetOutline() {
		EpubBook b = book();
		return b == null || b.outline.kids.isEmpty() ? 0 : b.outline.handle;
	}

	/** 0 with the cover image's bytes, 1 when the book names none. */
	@Implementation
	protected int nativeGetCover(CommonFileInfo fileInfo) {
		EpubBook b = book();
		byte[] data = b == null ? null : b.read(b.cover);
		if (data == null)
			return 1;
		fileInfo.filedataBuf = data;
		fileInfo.filedatalength = data.length;
		return 0;
	}

	@Implementation
	protected int nativeSetDefaultLayoutParam(EbLayoutParam p) {
		EpubBook b = book();
		boolean h = p.screenDirection != 0;
		CommonBox box = h ? p.boxHorizontal : p.boxVertical;
		CommonMargin m = h ? p.marginHorizontal : p.marginVertical;
		b.dpi = p.dpi > 0 ? p.dpi : 160;
		b.box = new float[] { box.left, box.top, box.right, box.bottom };
		b.margin = new float[] { m.top, m.bottom, m.left, m.right };
		b.fontPt = p.fontSize > 0 ? p.fontSize : 10;
		b.zoom = p.zoom > 0 ? p.zoom : 1;
		b.clearLayouts();
		return 0;
	}

	@Implementation
	protected int nativeUseCustompParagraphStyle(EbParagraphStyle style) {
		EpubBook b = book();
		if ((style.customOption & EbParagraphStyle.USED_CUSTOM_LINEGAP) != 0)
			b.lineGap = style.lineGap;
		if ((style.customOption & EbParagraphStyle.USED_CUSTOM_PARAGAP) != 0)
			b.paraGap = style.paragraphGap;
		if ((style.customOption & EbParagraphStyle.USED_CUSTOM_INDENT) != 0)
			b.indent = style.indent;
		b.clearLayouts();
		return 0;
	}

	@Implementation
	protected int nativeUseCustomFrontColor(EbARGBColor color) {
		book().color = argb(color);
		return 0;
	}

	static int argb(EbARGBColor c) {
		return Color.argb(c.alpha, c.red, c.green, c.blue);
	}

	@Implementation
	protected void nativeClearAllChapters(boolean isLayoutOnly) {
		EpubBook b = book();
		if (b != null)
			b.clearLayouts();
	}
}
