/*
 * Draws the current text selection: the selected rects, then the front and tail handles over them,
 * then, when the selector's hit state is a side hit, a magnifier over everything. Selection,
 * handles and hit state all come from the TextSelector passed to initialize, which must report
 * itself ready before anything is drawn. The magnifier is fed from a Magnifiable.
 * prepareMagnifierData copies its page image, works out the magnified point from the hit handle
 * and sets where to show it, and only then is the magnifier drawn.
 */
package com.galvovex.apabi.reader.view.readingdata.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.galvovex.apabi.domain.settings.SettingsInfo;
import com.galvovex.apabi.reader.common.HitStatus;
import com.galvovex.apabi.reader.view.Magnifiable;
import com.galvovex.apabi.reader.view.PageView;
import com.galvovex.apabi.reader.view.common.GraphicDefaults;
import com.galvovex.apabi.reader.view.common.Offset;
import com.galvovex.apabi.reader.view.readingdata.TextSelector;
import com.galvovex.apabi.reader.view.readingdata.defs.Handle;
import com.galvovex.apabi.reader.view.readingdata.defs.SelectedInfo;
import com.galvovex.apabi.util.Magnifier;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

/**
 * 文本选择UI。
 *
 */
public class SelectionUI {

    /**
     * 业务逻辑支持类。
     */
    private TextSelector mTextSelector = null;

    /**
     * 选区矩形颜色。
     */
    public int mRectColor = GraphicDefaults.DEFAULT_SELECTED_TEXT_COLOR;

    /**
     * 锚点颜色。
     */
    public int mAnchorPointColor = GraphicDefaults.DEFAULT_SELECT_ANCHOR_COLOR;

    /**
     * true表示选择拖动时放大镜可见，false表示不可见
     */
    private boolean mIsMagnifierVisible = true;

    /**
     * 文本选择放大镜。
     */
    private Magnifier mMagnifier = new Magnifier();

    /**
     * Reused on every magnifier draw rather than allocated per frame, to hold the page image, the
     * magnified point in image coordinates and the client point where the magnifier is placed.
     */
    private Magnifiable mMagnifiable = null;
    private Magnifiable.ImageInfo mImageInfo = new Magnifiable.ImageInfo();
    private Point mCenterOfMagnifiedArea = new Point();
    private Point mWhereToPutMagnified = new Point();

    public void initialize(TextSelector textSelector) {
        mTextSelector = textSelector;
    }

    public void initialize(TextSelector textSelector, Magnifiable magnifiable) {
        initialize(textSelector);
        setMagnifiable(magnifiable);
    }

    /**
     * The background image is taken only once: a later Magnifiable does not replace one already
     * set, and passing null only clears mMagnifiable.
     */
    public void setMagnifiable(Magnifiable magnifiable) {
        mMagnifiable = magnifiable;
        if (magnifiable != null && !mMagnifier.haveBackgroundImage()) {
            mMagnifier.setBackgroundImage(magnifiable.getBackgroundImage());
        }
    }

    /**
     * Keeps the current alpha and takes only the RGB of color; e.g. rect colour 0x800000FF with
     * color 0xFFFF0000 becomes 0x80FF0000. setAnchorPointColor works the same way, and the two
     * alpha setters keep the RGB instead.
     */
    public void setRectColor(int color) {
        mRectColor = Color.argb(Color.alpha(mRectColor), Color.red(color), Color
                .green(color), Color.blue(color));
    }

    public void setRectAlpha(int alpha) {
        mRectColor = Color.argb(alpha, Color.red(mRectColor), Color
                .green(mRectColor), Color.blue(mRectColor));
    }

    public void setAnchorPointColor(int color) {
        mAnchorPointColor = Color.argb(Color.alpha(mAnchorPointColor), Color
                .red(color), Color.green(color), Color.blue(color));

    }

    public void setAnchorPointAlpha(int alpha) {
        mAnchorPointColor = Color.argb(alpha, Color
                .red(mAnchorPointColor), Color.green(mAnchorPointColor), Color
                .blue(mAnchorPointColor));

    }

    public boolean isInitOK() {
        return mTextSelector != null && mTextSelector.isReadyForSelection();
    }

    /**
     * 绘制文本选择状态。
     *
     * @param canvas 文档绘制在此canvas上。
     */
    public void draw(Canvas canvas, PageView coordConverter) {
        // Needs a TextSelector that reports ready; otherwise neither the rects, the handles nor
        // the magnifier are drawn.
        if (!isInitOK()) {
            return;
        }

        // Order matters: rects first, then handles over them, then the magnifier over both.
        drawSelected(canvas, coordConverter);
        mTextSelector.getFrontHandle().draw(canvas, coordConverter, null);
        mTextSelector.getTailHandle().draw(canvas, coordConverter, null);

        // the magnifier is only drawn when the page animation setting is -1.
        if ( SettingsInfo.getInstance().getCommonSettings().getPageAnimation() != -1 ) {
        	return;
        }
        
        if (mIsMagnifierVisible) {
            // 绘制选择放大镜。
            drawMagnified(canvas);
        }
    }

    /**
     * 绘制选中的矩形框。
     *
     * @param canvas 文档绘制在此canvas上。
     */
    protected void drawSelected(Canvas canvas, PageView coordConverter) {
        if (!isSelectedState()) {
            return ;
        }

        // Rects are in logical coordinates and are converted on every draw; rects for which the
        // converter returns null are skipped.
        ArrayList<CommonRect> selected = getSelectedInfo().rects;
        if ( selected == null) {
        	return ;
        }
        
        Paint pt = new Paint();
        pt.setColor(mRectColor);

        for ( CommonRect crect : selected ) {
        	Rect rect = coordConverter.logicToClient(crect);
        	if ( rect == null ) {
        		continue;
        	}
        	canvas.drawRect(rect, pt);
        }

    }
    
    //return 'true' if user selected some text.
    private boolean isSelectedState() {
    	return mTextSelector != null && mTextSelector.haveSelected();
    }
    
    private SelectedInfo getSelectedInfo() {
    	return mTextSelector == null ? null : mTextSelector.getSelectedInfo();
    }

    public boolean haveMagnifier() {
    	return mMagnifier != null;
    }
    
    /**
     * 绘制文本选择放大镜。
     */
    protected void drawMagnified(Canvas canvas) {
    	if (mMagnifier == null) {
    	    return;
    	}
        
        if (!prepareMagnifierData()) {
            return;
        }
    	
        mMagnifier.onDraw(canvas);
    }


    /**
     * Any failed step aborts the magnifier for this frame: no Magnifiable, no selection, a hit
     * state that is not a side hit, no image info, rejected image data, or no handle position.
     * prepareData gets the magnified point only after the target position is set.
     */
    private boolean prepareMagnifierData() {
        if (mMagnifiable == null ||
                mMagnifier == null ||
                !isSelectedState()) {
            return false;
        }
        
        HitStatus hitState = mTextSelector.getHitState();
        if (hitState == null || !hitState.isSideHit()) return false;
        
        if (!mMagnifiable.getImageInfo(mImageInfo)) return false;
        if (!mMagnifier.setSourceImageData(mImageInfo.buffer, mImageInfo.width, mImageInfo.height)) {
            return false;
        }

        if (!getCenterPosOfMagnifiedArea(hitState, mCenterOfMagnifiedArea, mWhereToPutMagnified)) {
            return false;
        }
        mMagnifier.setTargetPos(mWhereToPutMagnified.x, mWhereToPutMagnified.y);

        return mMagnifier.prepareData(mCenterOfMagnifiedArea.x,  mCenterOfMagnifiedArea.y, false);
    }

    // get current selection center position.
    private boolean getCenterPosOfMagnifiedArea(HitStatus hitState, Point centerOfMagnifiedArea, Point whereToDraw) {
        // eFrontHandle picks the front handle; every other side-hit state picks the tail handle.
        Handle which = null;
        if (hitState == HitStatus.eFrontHandle) {
            which = mTextSelector.getFrontHandle();
        }
        else {
            which = mTextSelector.getTailHandle();
        }
        if (which == null) {
            return false;
        }
        
        int x = which.getX();
        // Addition binds tighter than shift, so this is the handle's vertical midpoint: top 100,
        // bottom 140 gives 120.
        int y =  which.getTop() + which.getBottom() >> 1;
        
        // When document and client coordinates coincide, the handle point serves as both the
        // magnified point and the place to draw.
        if (mMagnifiable.haveSameCoordsSystems()) {
            centerOfMagnifiedArea.x = x;
            centerOfMagnifiedArea.y = y;
            whereToDraw.x = x;
            whereToDraw.y = y;
            return true;
        }

        
        // Otherwise the client point is where the magnifier is drawn, and subtracting the
        // client-to-image offset maps it into the page image; e.g. client (200, 300) with offset
        // (10, 50) gives image point (190, 250).
        if (!mMagnifiable.docToClient(x, y, centerOfMagnifiedArea)) {
            return false;
        }
        whereToDraw.x = centerOfMagnifiedArea.x;
        whereToDraw.y = centerOfMagnifiedArea.y;
        Offset dest = new Offset();
        if (!mMagnifiable.getOffsetFromClientToImage(dest)) {
            return false;
        }
        centerOfMagnifiedArea.x -= dest.x;
        centerOfMagnifiedArea.y -= dest.y;
        return true;
    }
    
    public Magnifier getMagnifier() {
        return mMagnifier;
    }
    
    /**
     * Hiding also skips data preparation, since draw then never calls drawMagnified.
     */
    public void setMagnifierVisible(boolean isMagnifierVisible) {
        this.mIsMagnifierVisible = isMagnifierVisible;
    }
    
    
    public boolean isMagnifierVisible() {
    	return mIsMagnifierVisible;
    }
}
