/*
 * Produces per-annotation icons. Notes share one bitmap decoded from the note resource.
 * Highlights, underlines and cross-outs get icons drawn over the annotation base bitmap in the
 * annotation's color, cached in one map per kind and keyed by color. getIcon first calls
 * acertainType, which records the kind in mTempType; the later drawing steps read that field, so
 * classification must come first within each call. Bitmaps are decoded lazily on first need and
 * kept for the object's lifetime.
 */
package com.galvovex.apabi.reader.view.readingdata;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.galvovex.apabi.domain.readingdata.DeleteLine;
import com.galvovex.apabi.domain.readingdata.Highlight;
import com.galvovex.apabi.domain.readingdata.Note;
import com.galvovex.apabi.domain.readingdata.UnderLine;
import com.galvovex.apabi.domain.readingdata.datadefs.BaseData;
import com.galvovex.apabi.domain.readingdata.datadefs.CommonBaseForUnderLineAndDeleteLine;

import java.util.HashMap;

public class SharedIcons {
	private static final int
		NOTE = 1,
		HIGHLIGHT = 2,
		CROSSOUT = 3, // delete line
		UNDERLINE = 4;
	
	private int mAnnoIconId = -1;
	
	private Bitmap mAnnoIcon = null;

	private HashMap<Integer, Bitmap>
		mUnderLinesIcons		= new HashMap<Integer, Bitmap>(),
		mDeletelinesIcons		= new HashMap<Integer, Bitmap>(),
		mHighlightsIcons		= new HashMap<Integer, Bitmap>();
	
	private int mNoteResId = -1;
	private Bitmap mNoteIcon = null;

	private Resources mRes = null;
	
	/**
	 * Kind of the annotation being handled by the current getIcon call: set by acertainType and
	 * read by the drawing helpers. It stays -1 until the first recognised annotation arrives.
	 */
	private int mTempType = -1;
	
	/**
	 * Constructor.
	 * @param res	Resources, recommended to use application's.
	 * @param annoIconResId Annotation icon resource id.
	 * @param noteResId	Icon resource id for notes.
	 */
	public SharedIcons(Resources res, int annoIconResId, int noteResId) {
		mRes = res;
		mAnnoIconId = annoIconResId;
		mNoteResId = noteResId;
	}
	
	public Bitmap getIcon(BaseData data) {
		if (!acertainType(data)) {
			return null;
		}
		
		if (mTempType == NOTE) {
			if (mNoteIcon == null) {
				mNoteIcon = BitmapFactory.decodeResource(mRes, mNoteResId);
			}
			return mNoteIcon;
		}

		HashMap<Integer, Bitmap> relatedMap = null;
		switch (mTempType) {
		case UNDERLINE:		relatedMap = mUnderLinesIcons; break;
		case CROSSOUT:		relatedMap = mDeletelinesIcons; break;
		case HIGHLIGHT:  	relatedMap = mHighlightsIcons; break;
		default:			return null;
		}

		// The color value is the cache key, so each distinct color creates at most one icon per
		// kind, and later annotations with that color reuse it.
		int color = getColorOf(data);
		if (relatedMap.containsKey(color)) {
			return relatedMap.get(color);
		}
		
		if (mAnnoIcon == null) {
			mAnnoIcon = BitmapFactory.decodeResource(mRes, mAnnoIconId);
		}
		// When the base resource decodes to null, nothing is cached, so the next call tries the
		// decode again.
		if (mAnnoIcon == null) return null;
		Bitmap icon = createAnnotationIcon(data, color);
		relatedMap.put(color, icon);
		return icon;
	}
	
	private Bitmap createAnnotationIcon(BaseData data, int color) {
		Bitmap newb = Bitmap.createBitmap(
				mAnnoIcon.getWidth(), mAnnoIcon.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newb);
		
		// Decoration.
		if (mTempType == HIGHLIGHT) {
			drawDecorationForHighlight(canvas, color);
		} else {
			drawDecorationForLines(canvas, color, mTempType == UNDERLINE);
		}
		
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return newb;
	}
	
	private void drawDecorationForLines(Canvas canvas, int color, boolean bottomLine) {
		canvas.drawBitmap(mAnnoIcon, 0, 0, null);
		
		Paint paint = new Paint();
		paint.setColor(color);
		// For an icon 20 pixels high, an underline is drawn at y = 19 (the last row) and a
		// cross-out at y = 10 (20 >> 1).
		int yPos = bottomLine ? mAnnoIcon.getHeight() - 1 : mAnnoIcon.getHeight() >> 1;
		canvas.drawLine(1, yPos, mAnnoIcon.getWidth() - 1, yPos, paint);
	}

	/**
	 * The color rectangle is filled first and the base icon is drawn over it, so the icon's opaque
	 * pixels stay visible above the fill.
	 */
	private void drawDecorationForHighlight(Canvas canvas, int color) {
		Paint paint = new Paint();
		paint.setColor(color);
		canvas.drawRect(0, 0, mAnnoIcon.getWidth(), mAnnoIcon.getHeight(), paint);
		canvas.drawBitmap(mAnnoIcon, 0, 0, null);
	}
	
	/**
	 * The instanceof checks run in a fixed order, so an object matching several kinds is
	 * classified by the first match, with Highlight tested first.
	 */
	private boolean acertainType(BaseData data) {
		if (data instanceof Highlight) {
			mTempType = HIGHLIGHT;
			return true;
		}
		
		if (data instanceof DeleteLine) {
			mTempType = CROSSOUT;
			return true;
		}
		
		if (data instanceof UnderLine) {
			mTempType = UNDERLINE;
			return true;
		}
		
		if (data instanceof Note) {
			mTempType = NOTE;
			return true;
		}
		
		return false;
	}

	private int getColorOf(BaseData data) {
		if (data instanceof Highlight) {
			return ((Highlight) data).color;
		} else if (data instanceof CommonBaseForUnderLineAndDeleteLine) {
			return ((CommonBaseForUnderLineAndDeleteLine) data).color;
		} else {
			return -1;
		}
	}

}
