/*
 * Keeps a text selection on an EPUB page as rectangles in mSelectionInfo, bracketed by a front and
 * a tail handle that updateHandlesPos repositions from those rectangles. hitHandle or hitTest
 * classify a touch and store the result in mHitState. moveHandle then uses that state to drag a
 * corner of the first rectangle, refusing moves that cross the other handle. draw paints the
 * handles, then the highlight through the page view's coordinate conversion.
 */
package com.galvovex.apabikit.view.epub.readingdata;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.galvovex.apabikit.common.HitStatus;
import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.readingdata.TextSelector;
import com.galvovex.apabikit.readingdata.defs.FrontHandle;
import com.galvovex.apabikit.readingdata.defs.SelectedInfo;
import com.galvovex.apabikit.readingdata.defs.TailHandle;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.ReadingViewGestureListener;
import com.galvovex.apabikit.view.common.GraphicDefaults;
import com.galvovex.commondef.CommonRect;

import java.util.ArrayList;

public class EPUBTextSelector extends TextSelector {

  @Override
  public boolean isReadyForSelection() {
    return haveSelected();
  }

  @Override
  public void setSelectionAnchor(Bitmap startAnchor) {
    // Both handles share one anchor bitmap, which is why isAnchorBmpSet checks only the front
    // handle.
    mFrontHandle.setAnchorBmp(startAnchor);

    mTailHandle.setAnchorBmp(startAnchor);
  }

  @Override
  public boolean isAnchorBmpSet() {
    return mFrontHandle.isAnchorBmpSet();
  }

  @Override
  public boolean selectAll(boolean showHandle) {
    // Handles are positioned only when select-all succeeded and showHandle is set; otherwise they
    // are cleared. The hit state is reset either way.
    boolean successed = doSelectAllContent();
    if (successed && showHandle) {
      updateHandlesPos();
    } else {
      clearHandleData();
    }
    mHitState = HitStatus.eNothing;
    return successed;
  }

  @Override
  public String getCurSelectedText() {
    if (!haveSelected()) {
      return null;
    }
    return mSelectionInfo.text;
  }

  @Override
  public boolean doSelectAllContent() {
    return false;
  }

  @Override
  public HitStatus getHitState() {
    return mHitState;
  }

  @Override
  public boolean hitWords(FloatPoint pt, boolean conditionalSelect) {

    // builds a fixed placeholder selection around the touched point
    SelectedInfo selectedInfo = new SelectedInfo();
    // The rect spans 200 units right and 80 down from the touch, e.g. a touch at (10, 30) gives
    // left 10, top 30, right 210, bottom 110.
    ArrayList<CommonRect> rects = new ArrayList<CommonRect>();
    CommonRect rect = new CommonRect();
    rect.bottom = pt.y + 80;
    rect.top = pt.y;
    rect.right = pt.x + 200;
    rect.left = pt.x;
    rects.add(rect);
    selectedInfo.rects = rects;
    selectedInfo.text = "我是一个好人，测试epub选取中";

    mSelectionInfo = selectedInfo;
    return updateHandlesPos();
  }

  @Override
  public boolean haveSelected() {
    return (mSelectionInfo != null) && mSelectionInfo.isValid();
  }

  /**
   * A handle hit is always recorded and highlights that handle. For other results the state
   * changes only when modifyHitState is false; with true, an active handle stays active.
   */
  @Override
  public HitStatus hitHandle(FloatPoint pt, boolean modifyHitState) {
    HitStatus hitRet = hitTest(pt);
    if (hitRet.isSideHit()) {
      mHitState = hitRet;
      updateHandleColor(mHitState);
      return mHitState;
    }
    if (!modifyHitState) {
      mHitState = hitRet;
    }
    updateHandleColor(mHitState);
    return mHitState;
  }

  /**
   * Handles are tested before content, so a touch where a handle overlaps the selection counts as
   * a handle hit.
   */
  @Override
  public HitStatus hitTest(FloatPoint apt) {

    FloatPoint pt = clonePoint(apt);

    if (mFrontHandle.hit(pt)) {
      return HitStatus.eFrontHandle;
    }
    if (mTailHandle.hit(pt)) {
      return HitStatus.eTailHandle;
    }
    if (hitSelectedTest(pt)) {
      return HitStatus.eContent;
    }
    return HitStatus.eNothing;
  }

  @Override
  public boolean hitSelectedTest(FloatPoint pt) {
    if (pt == null) {
      return false;
    }
    if (!haveSelected()) {
      return false;
    }
    return mSelectionInfo.contains(pt.x, pt.y);
  }

  @Override
  public void clearSelected() {
    // The SelectedInfo object is emptied, not dropped, so getSelectedInfo still returns it.
    clearHandleData();
    mHitState = HitStatus.eNothing;
    if (mSelectionInfo != null) {
      mSelectionInfo.clear();
    }
  }

  @Override
  public void clearHandleData() {
    mFrontHandle.clear();
    mTailHandle.clear();
  }

  @Override
  protected void updateHandleColor(HitStatus status) {
    if (status == HitStatus.eFrontHandle) {
      mFrontHandle.updateColor(true);
      mTailHandle.updateColor(false);
    } else if (status == HitStatus.eTailHandle) {
      mFrontHandle.updateColor(false);
      mTailHandle.updateColor(true);
    } else {
      mFrontHandle.updateColor(false);
      mTailHandle.updateColor(false);
    }

  }

  @Override
  public SelectedInfo getSelectedInfo() {
    return mSelectionInfo;
  }

  @Override
  public FrontHandle getFrontHandle() {
    return mFrontHandle;
  }

  @Override
  public TailHandle getTailHandle() {
    return mTailHandle;
  }

  /**
   * Drags whichever handle hitHandle activated. The static mSelectContent flag is forced to false
   * when no handle is active. A move that would put the head after the tail, or the tail before
   * the head, returns false with the selection unchanged.
   */
  @Override
  public boolean moveHandle(FloatPoint pt) {
    if (!isReadyForSelection()) {
      return false;
    }
    ReadingViewGestureListener.mSelectContent = haveSelected();
    if (!hasActivatedSide()) {
      ReadingViewGestureListener.mSelectContent = false;
      return false;
    }

    FloatPoint apt = clonePoint(pt);

    if (isHeadActivated()) {
      if (isPointAfterTailHandle(apt)) {
        return false;
      }
      updateSelectionInfoWhenHeadMovedTo(apt);
    } else { // End Activated
      if (isPointBeforeFrontHandle(apt)) {
        return false;
      }
      updateSelectionInfoWhenEndMovedTo(apt);
    }
    return updateHandlesPos();
  }

  /**
   * Only top and bottom of rcClient are written. With both handles valid, the span runs from the
   * front handle's top to the tail handle's bottom; otherwise it comes from the selection's
   * bounding box.
   */
  @Override
  public boolean getBoundingBoxOfSelected(Rect rcClient, PageView pageView) {
    if (!haveSelected()) {
      return false;
    }
    CommonRect rcLogic = new CommonRect();
    if (mFrontHandle.isValid() && mTailHandle.isValid()) {
      rcLogic.top = mFrontHandle.getTop();
      rcLogic.bottom = mTailHandle.getBottom();
    } else {
      if (!mSelectionInfo.getBoundingBox(rcLogic)) {
        return false;
      }
    }
    Rect rc = pageView.logicToClient(rcLogic);
    if (rc == null) {
      return false;
    }
    rcClient.top = rc.top;
    rcClient.bottom = rc.bottom;
    return true;
  }

  @Override
  protected void updateSelectionInfoWhenHeadMovedTo(FloatPoint newStartPos) {
    // Moving the head changes only the top-left corner of the first rectangle; moving the end
    // changes its bottom-right corner.
    CommonRect front = mSelectionInfo.rects.get(0);
    front.top = newStartPos.y;
    front.left = newStartPos.x;
  }

  @Override
  protected void updateSelectionInfoWhenEndMovedTo(FloatPoint newEndPos) {
    CommonRect tail = mSelectionInfo.rects.get(0);
    tail.bottom = newEndPos.y;
    tail.right = newEndPos.x;
  }

  @Override
  protected boolean updateHandlesPos() {
    if (!haveSelected()) {
      return false;
    }
    mFrontHandle.updatePos(mSelectionInfo.rects);
    mTailHandle.updatePos(mSelectionInfo.rects);
    return true;
  }

  @Override
  protected boolean isHeadActivated() {
    return mHitState == HitStatus.eFrontHandle;
  }

  @Override
  protected boolean isTailActivated() {
    return mHitState == HitStatus.eTailHandle;
  }

  @Override
  protected boolean hasActivatedSide() {
    return isHeadActivated() || isTailActivated();
  }

  @Override
  protected FloatPoint clonePoint(FloatPoint pt) {
    return new FloatPoint(pt.x, pt.y);
  }

  /**
   * Before means above the handle's top, or within its vertical span at or left of its x. Example:
   * with top 100, bottom 140 and x 50, (40, 120) and (300, 90) are before, and (60, 120) is not.
   */
  @Override
  protected boolean isPointBeforeFrontHandle(FloatPoint pt) {
    if (pt.y < mFrontHandle.getTop()) {
      return true;
    }
    if (pt.y >= mFrontHandle.getTop() && pt.y <= mFrontHandle.getBottom()) {
      if (pt.x <= mFrontHandle.getX()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Mirrors the front test, but any y at or below the bottom already counts, e.g. bottom 140 makes
   * (0, 140) after.
   */
  @Override
  protected boolean isPointAfterTailHandle(FloatPoint pt) {
    if (pt.y >= mTailHandle.getBottom()) {
      return true;
    }
    if (pt.y >= mTailHandle.getTop() && pt.y <= mTailHandle.getBottom()) {
      if (pt.x >= mTailHandle.getX()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Handles are drawn first, so the selection rectangles are painted over them.
   */
  public void draw(Canvas canvas, PageView pageView) {
    if (mFrontHandle != null) {
      mFrontHandle.draw(canvas, pageView, null);
    }
    if (mTailHandle != null) {
      mTailHandle.draw(canvas, pageView, null);
    }
    drawSelected(canvas, pageView);
  }

  private int rectColor = GraphicDefaults.DEFAULT_SELECTED_TEXT_COLOR;

  protected void drawSelected(Canvas canvas, PageView pageView) {
    if (!haveSelected()) {
      return;
    }
    ArrayList<CommonRect> rects = getSelectedInfo().rects;
    if (rects == null) {
      return;
    }
    // Rectangles whose corners cannot be converted are skipped without ending the loop.
    Paint paint = new Paint();
    paint.setColor(rectColor);
    for (CommonRect rect : rects) {
      Rect clientRect = logicToClient(pageView, rect);
      if (clientRect == null) {
        continue;
      }
      canvas.drawRect(clientRect, paint);
    }
  }

  private Rect logicToClient(PageView pageView, CommonRect rect) {
    // The corners go through the page view's point conversion, as the handles do, so the page
    // margins are added. The view's rect conversion takes millimetres and is not used.
    Point leftTop = pageView.logicToClient(new FloatPoint(rect.left, rect.top));
    Point rightBottom = pageView.logicToClient(new FloatPoint(rect.right, rect.bottom));
    if (leftTop == null || rightBottom == null) {
      return null;
    }
    return new Rect(leftTop.x, leftTop.y, rightBottom.x, rightBottom.y);
  }

}
