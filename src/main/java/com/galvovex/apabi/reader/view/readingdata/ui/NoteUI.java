/*
 * Draws note markers and tests taps against them. For each note, a NoteCalculator gives a logical
 * position and the PageView converts it to client coordinates. That point becomes the bottom-left
 * corner of a 30 by 30 box, which is filled with the icon if one is loaded and with a translucent
 * yellow rect otherwise. isNear reuses the same box, enlarged by a padding, so hit tests follow
 * what is drawn.
 */
package com.galvovex.apabi.reader.view.readingdata.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.galvovex.apabi.domain.FloatPoint;
import com.galvovex.apabi.domain.readingdata.Note;
import com.galvovex.apabi.reader.view.PageView;
import com.galvovex.apabi.reader.view.readingdata.ReadingDataUI;

import java.util.ArrayList;

public class NoteUI extends ReadingDataUI {
    private static final int NOTEWIDTH = 30;
    private static final int NOTEHEIGHT = 30;
    private static final int BLEND_ALPHA = 230;

    private ArrayList<Note> mNotes = new ArrayList<Note>();

    // temp variable for storing the position of the note to draw.
    private Point mTmpClientPos = null;

    private Bitmap mNoteIcon = null;
    private Rect mIconRect = null;
    
    private NoteCalculator mNoteCalculator = null;
    
    /**
     * Smallest allowed top edge of a note box in client coordinates; getNoteRect shifts boxes down
     * to it.
     */
    private int mTopMost = 0;
    private int mExpandedPadding = 20;  // to expand the note area for easy hit detection.
    

    public NoteUI(NoteCalculator calculator) {
        mNoteCalculator = calculator;
    }
    

    public void setNotes(ArrayList<Note> notes) {
        mNotes = notes;
    }
    
    public boolean isBitmapLoaded() {
        return mNoteIcon != null;
    }
    
    /**
     * Returns true whatever the load result; isBitmapLoaded tells whether decoding succeeded, and
     * a second call does not replace an icon already loaded.
     */
    public boolean setBitmap(Resources res, int bitmapId) {
        loadNoteIconIfNeed(res, bitmapId);
        return true;
    }

    @Override
    public void draw(Canvas canvas, PageView converter) {
        if (mNotes == null || mNotes.isEmpty()) return;
        for (Note n : mNotes) {
            drawNote(canvas, n, converter);
        }
    }
    
    
    /**
     * Decodes the icon only once; a failed decode leaves mNoteIcon null, so the next call tries
     * again and drawNote falls back to a rect.
     */
    protected boolean loadNoteIconIfNeed(Resources res, int resId) {
        if (mNoteIcon != null) return true;
        mNoteIcon = BitmapFactory.decodeResource(res, resId);
        return mNoteIcon != null;
    }
    
    
    private void drawNote(Canvas canvas, Note n, PageView converter) {
        if (!getPosition(n, converter)) return;
        Rect dst = getNoteRect(mTmpClientPos);
        
        Paint paint = new Paint();
        paint.setColor(Color.YELLOW);
        // The yellow colour only shows in the fallback rect, while the alpha of 230 also fades the
        // bitmap; a null mIconRect makes drawBitmap use the whole bitmap as source.
        paint.setAlpha(BLEND_ALPHA);
        if (mNoteIcon != null) {
            canvas.drawBitmap(mNoteIcon, mIconRect, dst, paint);
        }
        else { //if mNoteIcon is null, then draw a rect.
            canvas.drawRect(dst, paint);
        }
    }

    // get the position of the note bottom-left corner.
    private boolean getPosition(Note note, PageView converter) {
        // The result goes into mTmpClientPos, which drawNote reads right after this call; on
        // failure the previous value stays and false is returned.
        Point p = new Point();
        if (!getPosition(note, converter, p)) return false;
        if (mTmpClientPos == null) mTmpClientPos = new Point();
        mTmpClientPos.x = p.x;
        mTmpClientPos.y = p.y;
        return true;
    }

    // get the coords of the note bottom-left corner.
    public boolean getPosition(Note note, PageView converter, Point dest) {
        FloatPoint p = new FloatPoint();
        if (!mNoteCalculator.getNotePosition(note, p)) return false;
        Point c = converter.logicToClientNoMargin(p);
        if (c == null) return false;

        dest.x = c.x;
        dest.y = c.y;
        return true;
    }
    
    public boolean isNear(int x, int y, Point notePos) {
        // With padding 20 the box (100, 0, 130, 30) becomes (80, -20, 150, 50); Rect.contains
        // includes the left and top edges but not the right and bottom.
        Rect responseRect = getNoteRect(notePos);
        expandRect(responseRect);
        return responseRect.contains(x, y);
    }
    
    /**
     * Example: a bottom-left of (100, 10) gives top -20, above mTopMost of 0, so the box moves
     * down 20 to top 0, bottom 30.
     */
    private Rect getNoteRect(Point bottomLeftPos) {
        Rect noteRect = new Rect();
        noteRect.left = bottomLeftPos.x;
        noteRect.top = bottomLeftPos.y - NOTEHEIGHT;
        noteRect.right = bottomLeftPos.x + NOTEWIDTH;
        noteRect.bottom = bottomLeftPos.y;
        
        if(noteRect.top < mTopMost) {
            int shift_down = mTopMost - noteRect.top; // always greater than 0;
            noteRect.top += shift_down;
            noteRect.bottom += shift_down;
        }
        
        return noteRect;
    }
    
    private void expandRect(Rect r) {
        r.left -= mExpandedPadding;
        r.top  -= mExpandedPadding;
        r.right += mExpandedPadding;
        r.bottom += mExpandedPadding;
    }
}
