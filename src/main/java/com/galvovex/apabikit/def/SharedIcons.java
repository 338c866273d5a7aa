/*
 * Builds and caches small bitmaps for annotation types. A note uses one decoded resource as it is.
 * Highlight, strike-through and underline icons are drawn from a single base icon in the
 * annotation's color and kept in a separate map per type, keyed by color. Both resources are
 * decoded lazily on first use, and any other data style yields null.
 */
package com.galvovex.apabikit.def;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.HashMap;

public class SharedIcons {
	private int mAnnoIconId = -1;
	private Bitmap mAnnoIcon = null;
	private HashMap<Integer,Bitmap> mUnderLinesIcons = new HashMap<Integer, Bitmap>();
	private HashMap<Integer,Bitmap> mDeletelinesIcons = new HashMap<Integer, Bitmap>();
	private HashMap<Integer,Bitmap> mHighlightsIcons = new HashMap<Integer, Bitmap>();
	
	private int mNoteResId = -1;
	private Bitmap mNoteIcon = null;
	
	private Resources mRes = null;
	
	public SharedIcons(Resources res,int annoIconId,int noteResId){
		mRes = res;
		mAnnoIconId = annoIconId;
		mNoteResId = noteResId;
	}
	
	public Bitmap getIcon(BaseData data) {
		HashMap<Integer,Bitmap> relatedMap;
		switch(data.getDataStyle()){
		case BaseData.NOTE:
			if(mNoteIcon == null){
				mNoteIcon = BitmapFactory.decodeResource(mRes, mNoteResId);
			}

			return mNoteIcon; 
			
		case BaseData.HIGHLIGHT:
			relatedMap = mHighlightsIcons;
			break;
		case BaseData.CROSSOUT:
			relatedMap = mDeletelinesIcons;
			break;
		case BaseData.UNDERLINE:
			relatedMap = mUnderLinesIcons;
			break;
			
		default: 
			return null;
		}
		
		int color = data.color;
		// Each style has its own map because the same color gives a different picture for a
		// highlight, a strike-through or an underline.
		if(relatedMap.containsKey(color)){
			return relatedMap.get(color);
		}
		
		if(mAnnoIcon == null){
			mAnnoIcon = BitmapFactory.decodeResource(mRes, mAnnoIconId);
		}
		
		// If the base icon fails to decode, null is returned and nothing is cached, so the next
		// call tries decoding again.
		if(mAnnoIcon == null){
			return null;
		}
		
		
		Bitmap icon = createAnnotationIcon(data,color);
		relatedMap.put(color, icon);
		
		return icon;
	}

	private Bitmap createAnnotationIcon(BaseData data, int color) {
		Bitmap newb = Bitmap.createBitmap( 
				mAnnoIcon.getWidth(),
				mAnnoIcon.getHeight(),
				Bitmap.Config.ARGB_8888 );
		Canvas canvas = new Canvas(newb);
		// 2: 高亮；4: 下划线
		if(data.getDataStyle() == BaseData.HIGHLIGHT){
			// A highlight paints the color as a full background behind the base icon, while the
			// line styles draw the icon first and then a colored line on top.
			drawDecorationForHighlight(canvas,color);
		}
		else{
			drawDecorationForLines(canvas,color,data.getDataStyle() == BaseData.UNDERLINE);
		}
		
		canvas.save( Canvas.ALL_SAVE_FLAG );
		canvas.restore();
		
		return newb;
	}
	
	private void drawDecorationForLines(Canvas canvas, int color,boolean bottomLine) {
		canvas.drawBitmap(mAnnoIcon, 0.0f, 0.0f, null);
		Paint paint = new Paint();
		paint.setColor(color);

		// 下划线画在图片下端；删除线画在图片中央
		int yPos = bottomLine ? mAnnoIcon.getHeight() - 1 : (mAnnoIcon.getHeight()>>1);

		canvas.drawLine(1, yPos, mAnnoIcon.getWidth() - 1, yPos, paint);
	}
	
	private void drawDecorationForHighlight(Canvas canvas, int color) {
		Paint paint = new Paint();
		paint.setColor(color);
		
		canvas.drawRect(0, 0, mAnnoIcon.getWidth(), mAnnoIcon.getHeight(), paint);
		canvas.drawBitmap(mAnnoIcon, 0.0f, 0.0f, null);
	}
}
