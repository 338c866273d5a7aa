/*
 * Draws each note as a 30 by 30 icon, or as a yellow square when no icon is loaded, with its
 * bottom-left corner at the note's client position. Positions come from the NoteCalculator and are
 * mapped to client coordinates by the PageView. isNear tests a touch against the same box grown by
 * 20 pixels on every side, and the box is pushed down whenever it would start above mTopMost.
 */
package com.galvovex.apabikit.readingdata.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.def.Note;
import com.galvovex.apabikit.readingdata.ReadingDataUI;
import com.galvovex.apabikit.view.PageView;

import java.util.ArrayList;

public class NoteUI extends ReadingDataUI
{
    private final static int  NOTEWIDTH = 30;
    private final static int NOTEHEIGHT = 30;
    private final static int BLEND_ALPHA = 230;
    
    private ArrayList<Note> mNotes = new ArrayList<Note>();
    /**
     * Scratch point written by the private getPosition just before drawNote passes it to
     * getNoteRect.
     */
    private Point mTmpClientPos = null;
    private Bitmap mNoteIcon = null;
    /**
     * Used as the source rect in drawBitmap, where null means the whole bitmap is drawn.
     */
    private Rect mIconRect = null;
    private NoteCalculator mNoteCalculator = null;
    /**
     * Upper limit for note boxes in client coordinates.
     */
    private int mTopMost = 0;
    private int mExpandedPadding = 20;
    
    public NoteUI( NoteCalculator noteCalculator )
    {
        mNoteCalculator = noteCalculator;
    }
    
    public void setNotes( ArrayList<Note> notes )
    {
        mNotes = notes;
    }
    
    public boolean isBitmapLoaded()
    {
        return mNoteIcon != null;
    }
    
    /**
     * Returns true even when decoding fails; isBitmapLoaded tells whether an icon exists.
     */
    public boolean setBitmap( Resources res, int bitmapID )
    {
        loadNoteIconIfNeed( res, bitmapID );
        return true;
    }
    
    public void draw( Canvas canvas, PageView converter )
    {
        if( mNotes == null || mNotes.isEmpty() ) return;
        
        for( Note e : mNotes )
            drawNote( canvas, e, converter );
    }
    
    protected boolean loadNoteIconIfNeed( Resources res, int resID )
    {
        // Once an icon is loaded it is kept, and later resource IDs are ignored.
        if( mNoteIcon != null ) return true;
        
        // decodeResource returns null when the resource cannot be decoded.
        mNoteIcon = BitmapFactory.decodeResource( res, resID );
        return mNoteIcon != null;
    }
    
    private void drawNote( Canvas canvas, Note note, PageView converter )
    {
        // Notes without a position are not drawn.
        if( ! getPosition( note, converter ) ) return;
        Rect noteRect = getNoteRect( mTmpClientPos );
        
        Paint paint = new Paint();
        paint.setColor( Color.YELLOW );
        // Alpha 230 of 255 lets a little of the page show through the icon or the square.
        paint.setAlpha( BLEND_ALPHA );
        
        if( mNoteIcon != null )
            canvas.drawBitmap( mNoteIcon, mIconRect, noteRect, paint );
        else
            canvas.drawRect( noteRect, paint );
    }
    
    private boolean getPosition( Note note, PageView converter )
    {
        Point ret = new Point();
        if( ! getPosition( note, converter, ret ) ) return false;
        
        if( mTmpClientPos == null )
            mTmpClientPos = new Point();
        mTmpClientPos.x = ret.x;
        mTmpClientPos.y = ret.y;
        return true;
    }
    
    public boolean getPosition( Note note, PageView converter, Point dest )
    {
        FloatPoint pt = new FloatPoint();
        // Fails when the calculator gives no position or the PageView returns null for the
        // conversion.
        if( !mNoteCalculator.getNotePosition( note, pt ) ) return false;
        Point pos = converter.logicToClientNoMargin( pt );
        if( pos == null ) return false;

        dest.x = pos.x;
        dest.y = pos.y;
        return true;
    }
    
    
    public boolean isNear( int x, int y, Point notePos )
    {
        // notePos is the bottom-left corner, as from getPosition; a note at (100,200) gives a box
        // of 100 to 130 by 170 to 200, grown to 80 to 150 by 150 to 220.
        Rect responseRect = getNoteRect( notePos );
        expandRect( responseRect );
        
        return responseRect.contains( x, y );
    }
    
    private Rect getNoteRect( Point topLeft )
    {
        Rect noteRect = new Rect();
        noteRect.left = topLeft.x;
        noteRect.top = topLeft.y - NOTEHEIGHT;
        noteRect.right = topLeft.x + NOTEWIDTH;
        noteRect.bottom = topLeft.y;
        
        if( noteRect.top < mTopMost ) // 越界矫正
        {
            // For example, with mTopMost 0 and y 10 the top is -20, so the box moves down 20 to
            // span 0 to 30.
            int offsetY = mTopMost - noteRect.top;
            noteRect.top += offsetY;
            noteRect.bottom += offsetY;
        }
        return noteRect;
    }
    
    private void expandRect( Rect rect )
    {
        rect.left -= mExpandedPadding;
        rect.top -= mExpandedPadding;
        rect.right += mExpandedPadding;
        rect.bottom += mExpandedPadding;
    }
}
