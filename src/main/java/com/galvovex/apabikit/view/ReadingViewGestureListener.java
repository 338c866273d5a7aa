/*
 * Turns gestures delivered by ReaderViewGestureDetector into reader actions on a
 * ReadingViewHandler. The handler must be set through setGestureResponser before events arrive,
 * because most callbacks dereference it without a check. onDown decides whether a press was
 * consumed (mDownEaten), and the later tap and long-press callbacks skip their work when it was.
 * Single taps are placed in a lazily built 3x3 grid of screen rectangles and become previous-page,
 * next-page or menu actions; flings flip pages, and scrolls either drag the page or, along a steep
 * vertical line, change the stored screen lightness. Public static flags expose drag state, and
 * setOperationState gates the tap-confirmed, fling, scroll and long-press handlers with a 500 ms
 * settle time.
 */
package com.galvovex.apabikit.view;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.view.ReaderViewGestureDetector;
import com.galvovex.apabikit.domain.settings.SettingsBaseInfo;
import com.galvovex.apabikit.domain.settings.SettingsInfo;
import com.galvovex.apabikit.domain.settings.SlideEvent;
import com.galvovex.apabikit.readingdatacmndef.ReadingDataType;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.common.MotionDirection;
import com.galvovex.apabikit.view.reusable.ReaderToast;
import com.galvovex.apabikit.view.viewpage.ViewPagerScroll;
import com.galvovex.apabikit.view.volume.VolumeView;

import java.util.Calendar;

public class ReadingViewGestureListener implements ReaderViewGestureDetector.OnDoubleTapListener,
        ReaderViewGestureDetector.OnGestureListener {

    /**
     * Cells of the 3x3 tap grid, numbered row by row from the top left; getPointTypeOnScreen
     * returns 0 for a point in no cell.
     */
    private static final int TOP_LEFT_ON_SCREEN_VIEW = 1;
    private static final int TOP_CENTER_SCREEN_VIEW = 2;
    private static final int TOP_RIGHT_ON_SCREEN_VIEW = 3;
    private static final int CENTER_LEFT_ON_SCREEN_VIEW = 4;
    private static final int CENTER_ON_SCREEN_VIEW = 5;
    private static final int CENTER_RIGHT_ON_SCREEN_VIEW = 6;
    private static final int BOTTOM_LEFT_ON_SCREEN_VIEW = 7;
    private static final int BOTTOM_CENTER_SCREEN_VIEW = 8;
    private static final int BOTTOM_RIGHT_ON_SCREEN_VIEW = 9;
    /**
     * Actions a grid cell maps to in getSideAreaMotionType; -1 stands for no action.
     */
    private static final int PREVIOUS_PAGE_MOTION = 1;
    private static final int NEXT_PAGE_MOTION = 2;
    private static final int MENU_MOTION = 3;
    /**
     * Minimum travel in pixels on the dominant axis before a fling in the non-moving page mode
     * flips a page.
     */
    private static final int DIST_FOR_FLIPPING = 40;
    
    //是否选择到内容
	public static boolean mSelectContent = false;
    
    // 是否在进行亮度调整
    public static boolean mAdgustBright = false;
    
    /**
     * Within this class it is only ever set to true, by onScroll, when a drag in the non-moving
     * mode travels further vertically than horizontally.
     */
    public static boolean slidVolume = false;

    // 阅读面板是不是 用手指再翻动
    public static boolean mIsMovePageing = false;

    // 阅读面板是不是还能移动，若不能移动则 翻页
    public static boolean mIsMoveble = false;

    /**
     * Handler that receives every action; most callbacks below use it without a null check, so it
     * has to be set before gestures arrive.
     */
    public void setGestureResponser(ReadingViewHandler handler) {
        mReaderHandler = handler;
    }

    /**
     * Re-enabling after a disabled period stamps the time, so isNormalOperationEnable keeps
     * reporting false for another 500 ms; enabling while already enabled keeps the old stamp.
     */
    public void setOperationState(boolean enable) {
        if(enable && ! mIsOperationEnabled) {
            mLastNonMultiTouchTime = Calendar.getInstance().getTimeInMillis();
        }
        mIsOperationEnabled = enable;
    }

    public boolean isNormalOperationForbidden() {
        return ! isNormalOperationEnable();
    }

    /**
     * True only when operations are enabled and at least THRESHOLD_4_MULTITOUCH_STATE_TIMEOUT ms
     * have passed since the last re-enable; because the stamp starts at 0, no wait applies before
     * the first re-enable.
     */
    public boolean isNormalOperationEnable() {

        return (mIsOperationEnabled && isTimeoutFromLastNonMultiTouch());
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Cleared on every press so that the next brightness drag captures a fresh starting
        // lightness in onScreenLight.
        mLightAdjustData = null;
        // When disabled, the press is reported as not consumed and the handler is not consulted.
        if (!mIsOperationEnabled) {
            return false;
        }

        boolean rc = mReaderHandler.onDownClick(getPointOfMotionEvent(e));
        // A press the handler ignores still counts as consumed if it only closes an open selection
        // menu, so the following single tap or long press does nothing more.
        if (!rc && mReaderHandler.getSelectionCallBack().isMenuShowing()) {
            mReaderHandler.getSelectionCallBack().hideMenu();
            mDownEaten = true;
        } else {
            mDownEaten = rc;
        }

        return mDownEaten;

    }

    /**
     * Double taps are not handled; returning false reports them as unconsumed.
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // Checks run in a fixed order. Video touches and an open search panel are handled even
        // when operations are forbidden or the press was consumed, and every path reports the tap
        // as consumed.
        if(mReaderHandler.isVideoTouchEvent(e)){
        	return true;
        }
        if(mReaderHandler.isSearchShowing()) {
            mReaderHandler.showSearch(false);
            return true;
        }

        if (e == null) {
            return true;
        }

        if (mDownEaten) {
            return true;
        }

        if (isNormalOperationForbidden()) {
            return true;
        }

        actAccording2MotionPos(e);
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Acts only while an annotation is activated; otherwise it returns false, reporting the
        // tap as unconsumed.
        int type = mReaderHandler.getTypeOfActivatedAnnotation();
        if(!ReadingDataType.isAnnotationHit(type)) {
            return false;
        }

        // A tap on an annotation while a menu is up only closes that menu; the next such tap opens
        // the edit menu.
        if (isMenuShowing()) {
            mReaderHandler.getSelectionCallBack().hideMenu();
            return true;
        }

        Rect rect = new Rect();
        // rect is passed in for the handler to fill with the annotation's bounds; when nothing is
        // found, no menu opens but the tap still counts as consumed.
        boolean isFound = mReaderHandler.getBoundingBoxOfInvolved(rect);
        if (isFound) {

            ReaderLog.t("rect of menu", String.format(
                    "left %d , top %d , right %d, botttom %d", rect.left,
                    rect.top, rect.right, rect.bottom), 1);
            popupEditAnnotationsMenu(rect);
        }
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        // Forbidden and busy states swallow the fling (true), while a dismissed search or a
        // missing event reports it as unconsumed (false).
        if(isNormalOperationForbidden()) {
            return true;
        }

        if(mReaderHandler.isSearchShowing()) {
            mReaderHandler.showSearch(false);
            return false;
        }

        if(e1 == null || e2 == null) {
            return false;
        }

        if(mReaderHandler.haveUnfinishedOperation()) {
            return true;
        }

        // Without a movable page, the fling's own start and end points decide the flip. Otherwise
        // the page was already dragged in onScroll, and only a fling past its edge flips.
        if(!mReaderHandler.shouldMovePageOnTouch()) {
            onFlingMotionEvent(e1, e2);
        } else {
            // A fling arriving within mTimeInterval4FlippingPage (80 ms) of the last successful
            // page move does not flip, so a drag that just moved the page is not also flipped when
            // released with speed.
            long time = Calendar.getInstance().getTimeInMillis();
            if ((time - mLastScrollTime) < mTimeInterval4FlippingPage) {
                return true;
            }
            processTouchForFixedStyleView(e1,e2);
        }

        return true;
    }

    /**
     * dx and dy are start minus end, so a finger moving left or up gives positive values; the page
     * flips only when the handler says it cannot move further that way.
     */
    private void processTouchForFixedStyleView(MotionEvent e1, MotionEvent e2) {
        int dx = (int) (e1.getX() - e2.getX());
        int dy = (int) (e1.getY() - e2.getY());

        // When distance ignoring is on and exactly one axis is under mIgnorableDistance, that axis
        // is zeroed so the movability check sees a single axis; if both or neither are small,
        // nothing changes.
        boolean _xDisIgnorable = isDistanceIgnorable(dx);
        boolean _yDisIgnorable = isDistanceIgnorable(dy);
        if (_xDisIgnorable ^ _yDisIgnorable) {
            if (_xDisIgnorable) {
                dx = 0;
            }
            if (_yDisIgnorable) {
                dy = 0;
            }
        }
        ReadingViewHandler.MovableState eMoveablity = mReaderHandler.checkMovable(dx, dy);

        // E_OK means the page still has room to move, so the fling flips nothing.
        if(ReadingViewHandler.MovableState.E_OK == eMoveablity) {
            return;
        }

        // 方向：1 向左，2 向上，3 向右，4 向下
        int direction = -1;

        if(ReadingViewHandler.MovableState.E_CANNOTMOVELEFTWARD == eMoveablity) {
            direction = 1;
        } else if(ReadingViewHandler.MovableState.E_CANNOTMOVERIGHTWARD == eMoveablity) {
            direction = 3;
        } else if(ReadingViewHandler.MovableState.E_CANNOTMOVEUPWARD == eMoveablity) {
            direction = 2;
        } else if(ReadingViewHandler.MovableState.E_CANNOTMOVEDOWNWARD == eMoveablity) {
            direction = 4;
        }

        // Vertically, only direction 2 (cannot move upward) means previous page. Horizontally with
        // the normal habit, direction 1 gives true XOR true = false, a next page, and direction 3
        // gives false XOR true = true, a previous page; a reversed habit swaps both.
        boolean isPrevPage = MotionDirection.isVertical(direction) ? (2 == direction)
                : ((1 == direction) ^ isLeftToRightConfig());

        mReaderHandler.flipScreen(direction, isPrevPage);
    }

    /**
     * True for the habit where left-side taps go to the previous page, as getSideAreaMotionType
     * maps it.
     */
    private boolean isLeftToRightConfig() {
        return SettingsInfo.getInstance().getCommonSettings().getTurnPageArea()
                .isNormalHabit();
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if(mReaderHandler.isSearchShowing()) {
            mReaderHandler.showSearch(false);
            return;
        }

        if (e == null) {
            return;
        }

        if(isNormalOperationForbidden()) {
            return;
        }

        // Selection starts only for a press that neither the handler nor the menu consumed, and
        // only when the current content supports text selection.
        if (!mDownEaten && mReaderHandler.isTextSelectionSupported()) {
            doSelect(e);
        } else {
            return;
        }
    }

    private void doSelect(MotionEvent e) {
        mReaderHandler.onLongPress(getPointOfMotionEvent(e));
    }

    /**
     * Closes any open menu before switching to the annotation edit menu, then moves that menu to
     * the given bounds.
     */
    public void popupEditAnnotationsMenu(Rect rect) {
        if (mReaderHandler.getSelectionCallBack().isMenuShowing()) {
            mReaderHandler.getSelectionCallBack().hideMenu();
        }
        mReaderHandler.getSelectionCallBack().popupMenuForAnnotationEdit();
        mReaderHandler.getSelectionCallBack().setMenuPosition(rect);
    }

    /**
     * Time of the last successful page move in onScroll; onFling compares the current time against
     * it.
     */
    private long mLastScrollTime = 0;
    /**
     * Milliseconds after a page move during which a fling is ignored.
     */
    private int mTimeInterval4FlippingPage = 80;
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {

        if (isNormalOperationForbidden()) {
            return true;
        }

        if (e1 == null || e2 == null) {
            return true;
        }

        // While the handler waits for move events, the drag's current point goes to it and nothing
        // else in this method runs.
        if(mReaderHandler.isWaitingMoveEvent()) {
        	mReaderHandler.onMove(getPointOfMotionEvent(e2));
        	return true;
        }
        
		// In the non-moving page mode, drags never change the page here; they only mark vertical
		// slides and may adjust brightness.
		if (!mReaderHandler.shouldMovePageOnTouch()) {
			// Another view already owns the drag, so this one is dropped.
			if(VolumeView.mIsBeingDragged)
				return true;
			if(ViewPagerScroll.mIsBeingDragged)
				return true;

			int x1 = (int) e1.getX();
			int y1 = (int) e1.getY();
			float x2 = e2.getX();
			float y2 = e2.getY();

			// The int start and float end coordinates compare as floats.
			if (Math.abs(x1 - x2) < Math.abs(y1 - y2)) {
				slidVolume = true;
			} 
			
			if (mReaderHandler.checkAdgustBrightnessable()) {
				// Brightness needs a steep line: vertical travel must exceed eight times
				// horizontal travel, so 10 px sideways needs more than 80 px vertically.
				if ((Math.abs(x1 - x2) * 8) < Math.abs(y1 - y2)) {
					mAdgustBright = true;
					// Start and current Y are passed, not the step distance, so lightness is
					// computed from the whole drag since the press.
					onScreenLight((int) e1.getY(), (int) e2.getY());
					// A redraw is requested only after more than 20 px of vertical travel.
					if (Math.abs(e1.getY() - e2.getY()) > 20) {
						mReaderHandler.getAnimationView().postInvalidate();
					}
				}
			}
			return true;
		}
		
        // 正在翻页时，手指接收事件
        mAdgustBright = false;

        // Truncates the float distances to whole pixels before asking whether the page can move by
        // them.
        int Xlen = (int) distanceX;
        int Ylen = (int) distanceY;

        ReadingViewHandler.MovableState eMoveablity = mReaderHandler.checkMovable(Xlen, Ylen);

        // On success the move time is recorded so that a fling ending this drag is suppressed; a
        // refused move clears mIsMoveble and leaves the page where it is.
        if(ReadingViewHandler.MovableState.E_OK == eMoveablity) {
            mIsMovePageing = true;
            mIsMoveble = true;
            mReaderHandler.movePage(Xlen, Ylen);
            mLastScrollTime = Calendar.getInstance().getTimeInMillis();
            return true;
        }
        mIsMoveble = false;
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    /**
     * With slide-vertical setting 1, only horizontal flings of at least DIST_FOR_FLIPPING pixels
     * flip; any other setting defers to onFling, which picks the dominant axis.
     */
    private void onFlingMotionEvent(MotionEvent firstPoint,
                                    MotionEvent currentPoint) {
        SlideEvent slideEvent = SettingsInfo.getInstance().getCommonSettings()
                .getSlideEvent();
        if (slideEvent.getSlideVertical() == 1) {
            int x1 = (int) firstPoint.getX();
            int x2 = (int) currentPoint.getX();
            if (Math.abs(x2 - x1) < DIST_FOR_FLIPPING) {
                return;
            }
            onHorizontalFling(x1, x2);
        } else {
            onFling(firstPoint, currentPoint);
        }
    }

    /**
     * Ignores flings under DIST_FOR_FLIPPING on both axes; a tie between the axes goes to the
     * vertical handler, so a 60 px by 60 px fling flips vertically.
     */
    public void onFling(MotionEvent firstPoint, MotionEvent currentPoint) {
        int x1 = (int) firstPoint.getX();
        int y1 = (int) firstPoint.getY();
        int x2 = (int) currentPoint.getX();
        int y2 = (int) currentPoint.getY();

        int distX = Math.abs(x2 - x1);
        int distY = Math.abs(y2 - y1);
        if (distX < DIST_FOR_FLIPPING && distY < DIST_FOR_FLIPPING) {
            return;
        }

        if (distX > distY) {
            onHorizontalFling(x1, x2);
        } else {
            onVerticalFling(y1, y2);
        }
    }

    public void onHorizontalFling(int firstPointX, int currentPointX) {
        if(mReaderHandler == null) {
            return;
        }

        // Moving right with the normal habit gives !(true XOR true) = true, a previous page with
        // direction 1, and moving left gives a next page with direction 3; the reversed habit
        // inverts the page choice but not the direction.
        boolean isMovedRight = (currentPointX > firstPointX);
        boolean isPrevPage = !(isMovedRight ^ isLeftToRightConfig());
        int direction = isMovedRight ? 1 : 3;
        mReaderHandler.flipScreen(direction, isPrevPage);
    }

    public void onVerticalFling(int firstPointY, int currentPointY) {
        if(mReaderHandler == null) {
            return;
        }
        SlideEvent slideEvent = SettingsInfo.getInstance().getCommonSettings()
                .getSlideEvent();
        // Vertical flings never flip in slide-vertical mode 1 or in the brightness mode, where
        // vertical drags belong to onScreenLight.
        if (slideEvent.getSlideVertical() == 1) {
            return;
        }

        if(slideEvent.getSlideVertical() == SettingsBaseInfo.SLIDE_VERTICAL_ADGUST_BRIGHTNESS) {
        	return;
        }
        // Screen Y grows downward, so a downward fling (current point below start) turns back with
        // direction 2, and an upward one goes forward with direction 4.
        boolean isPrevPage = (currentPointY > firstPointY);
        int direction = isPrevPage ? 2 : 4;
        mReaderHandler.flipScreen(direction, isPrevPage);
    }

    // 屏幕亮度
	private void onScreenLight(int firstPointY, int currentPointY) {
        // diff is positive when the finger moved up, which raises lightness.
        int diff = firstPointY - currentPointY;
		int light = SettingsInfo.getInstance().getCommonSettings()
				.getScreenLightState();
		// Already at a limit and pushing further only shows a toast, leaving the setting and the
		// cached data untouched.
		if (light >= SettingsBaseInfo.MAX_SCREEN_BRIGHTNESS_VALUE && diff > 0) {
			ReaderToast.getInstance().show(mReaderHandler.getReaderContext(),
					R.string.reader_settings_set_screen_light_reach_max,
					false);
			return;
		} else if (light <= SettingsBaseInfo.MIN_SCREEN_BRIGHTNESS_VALUE && diff < 0) {

			ReaderToast.getInstance().show(mReaderHandler.getReaderContext(),
					R.string.reader_settings_set_screen_light_reach_min,
					false);
			return;
		}
        new DisplayMetrics();
        // The display's widthPixels serve as the reference length, with DEFAULT_SCREEN_HEIGHT used
        // when it reports 0.
        int tmpViewHeight = mReaderHandler.getReaderContext().getResources()
                .getDisplayMetrics().widthPixels;
        int viewHeight = (tmpViewHeight == 0) ? DEFAULT_SCREEN_HEIGHT
                : tmpViewHeight;

        // The step rate and starting lightness are captured at the first brightness move after a
        // press and reused for the rest of the drag.
        if (mLightAdjustData == null
                || mLightAdjustData.viewHeight != viewHeight) {
            int maxMoveLen = (viewHeight >> 1);
            maxMoveLen = (maxMoveLen == 0) ? DEFAULT_SCREEN_HEIGHT : maxMoveLen;

            int lightnessRange = SettingsBaseInfo.MAX_SCREEN_BRIGHTNESS_VALUE - SettingsBaseInfo.MIN_SCREEN_BRIGHTNESS_VALUE;

            // Half the reference length is the drag meant to cover the range. For a 1080-pixel
            // width, maxMoveLen is 540, and any range below 540 divides to 0, so changePerDot is 9
            // and 90 px of upward drag add 10.
            int CHANGE_PER_DOT = (9 + lightnessRange / maxMoveLen);

            mLightAdjustData = new LightAdjustInfo(CHANGE_PER_DOT,
                    tmpViewHeight, light);
        }

        // Integer division truncates toward zero, so a diff of -17 at 9 per dot lowers lightness
        // by 1, not 2.
        light = mLightAdjustData.startLightness + (diff / mLightAdjustData.changePerDot);

        if (light < SettingsBaseInfo.MIN_SCREEN_BRIGHTNESS_VALUE) {
            light = SettingsBaseInfo.MIN_SCREEN_BRIGHTNESS_VALUE;
        } else if (light > SettingsBaseInfo.MAX_SCREEN_BRIGHTNESS_VALUE) {
            light = SettingsBaseInfo.MAX_SCREEN_BRIGHTNESS_VALUE;
        }

        // Writes only when the clamped value differs from the stored one.
        if (light == SettingsInfo.getInstance().getCommonSettings()
                .getScreenLightState()) {
            return;
        }

        SettingsInfo.getInstance().getCommonSettings()
                .setScreenLightState(light);
    }

    /**
     * Applies only while mIsIgnorableDistanceUsed is set; the comparison is strict, so 5 px with
     * the default threshold is not ignorable.
     */
    private boolean isDistanceIgnorable(int dist) {
        return mIsIgnorableDistanceUsed && Math.abs(dist) < mIgnorableDistance;
    }

    /**
     * Milliseconds after re-enabling before normal operation resumes.
     */
    private static final int THRESHOLD_4_MULTITOUCH_STATE_TIMEOUT = 500;


    /**
     * Fallback length in pixels when the display reports a zero width.
     */
    private static final int DEFAULT_SCREEN_HEIGHT = 480;
    private int mIgnorableDistance = 5;
    private boolean mIsIgnorableDistanceUsed = false;

    private ReadingViewHandler mReaderHandler = null;
    /**
     * A per-instance flag, while the rectangles it guards are static and shared by every instance.
     */
    private boolean mHasPartitionScreen = false;
    private DisplayMetrics mDisplayMetrics = new DisplayMetrics();
    /**
     * Set by onDown; when true, onSingleTapConfirmed and onLongPress skip their actions for that
     * press.
     */
    private boolean mDownEaten = false;
    private boolean mIsOperationEnabled = true;
    private long mLastNonMultiTouchTime = 0;

    private LightAdjustInfo mLightAdjustData = null;

    /**
     * Cached brightness-drag parameters: pixels per lightness step, the length they were computed
     * for, and the lightness when the drag began.
     */
    private static class LightAdjustInfo {
        public int changePerDot;
        public int viewHeight;
        public int startLightness;

        public LightAdjustInfo(int CHANGE_PER_DOT, int viewHeight,
                int startLightValue) {
            changePerDot = CHANGE_PER_DOT;
            this.viewHeight = viewHeight;
            this.startLightness = startLightValue;
        }
    }

    private boolean isTimeoutFromLastNonMultiTouch() {
        long now = Calendar.getInstance().getTimeInMillis();
        // Elapsed time since the last re-enable; with a 0 stamp this is true from the start.
        return (now - mLastNonMultiTouchTime >= THRESHOLD_4_MULTITOUCH_STATE_TIMEOUT);
    }

    private Point getPointOfMotionEvent(MotionEvent e) {
        return new Point((int) e.getX(), (int) e.getY());
    }

    /**
     * Filled by getSideAreaMotionType with the tapped cell, so actAccording2MotionPos can derive a
     * flip direction from it.
     */
    public static class ExtraClickInfo {
        public int clickedPosType;

        public boolean isLeftClick() {
            return clickedPosType == TOP_LEFT_ON_SCREEN_VIEW
                    || clickedPosType == CENTER_LEFT_ON_SCREEN_VIEW
                    || clickedPosType == BOTTOM_LEFT_ON_SCREEN_VIEW;
        }

        public boolean isRightClick() {
            return clickedPosType == TOP_RIGHT_ON_SCREEN_VIEW
                    || clickedPosType == CENTER_RIGHT_ON_SCREEN_VIEW
                    || clickedPosType == BOTTOM_RIGHT_ON_SCREEN_VIEW;
        }

        public boolean isTopClick() {
            return clickedPosType == TOP_CENTER_SCREEN_VIEW;
        }
        public boolean isBottomClick() {
            return clickedPosType == BOTTOM_CENTER_SCREEN_VIEW;
        }

        public boolean isHorizontalSideClick() {
            return isLeftClick() || isRightClick();
        }

        public boolean isVerticalSideClick() {
            // Any type that is neither a side column nor CENTER counts, including 0 for a point
            // outside the grid.
            return (!isHorizontalSideClick()) && clickedPosType != CENTER_ON_SCREEN_VIEW;
        }

        // 方向：1 向左，2 向上，3 向右，4 向下，-1 未知
        public int getMotionDirection() {
            // Side columns map to 1 or 3 whatever the row, so only the top and bottom centre cells
            // yield vertical directions.
            switch (clickedPosType) {
                case TOP_LEFT_ON_SCREEN_VIEW:
                case CENTER_LEFT_ON_SCREEN_VIEW:
                case BOTTOM_LEFT_ON_SCREEN_VIEW:
                    return 1;
                case TOP_CENTER_SCREEN_VIEW:
                    return 2;
                case TOP_RIGHT_ON_SCREEN_VIEW:
                case CENTER_RIGHT_ON_SCREEN_VIEW:
                case BOTTOM_RIGHT_ON_SCREEN_VIEW:
                    return 3;
                case BOTTOM_CENTER_SCREEN_VIEW:
                    return 4;
                default:
                    return -1;
            }
        }
    }

    private static Rect mTopLeftOnScreen;
    private static Rect mTopCenterOnScreen;
    private static Rect mTopRightOnScreen;
    private static Rect mCenterLeftOnScreen;
    private static Rect mCenterCenterOnScreen;
    private static Rect mCenterRightOnScreen;
    private static Rect mBottomLeftOnScreen;
    private static Rect mBottomCenterOnScreen;
    private static Rect mBottomRightOnScreen;

    /**
     * Every branch ends in break, so cases never fall through; a -1 result from a null or
     * unmatched tap does nothing.
     */
    private void actAccording2MotionPos(MotionEvent e) {
        ExtraClickInfo extraClickInfo = new ExtraClickInfo();
        int motionType = getSideAreaMotionType(e, extraClickInfo);
        switch (motionType) {
        case PREVIOUS_PAGE_MOTION:
			// A movable screen flips with the tapped cell's direction. Otherwise the menu is
			// hidden and the page data turns directly, with the event passed along only for the
			// volume animation.
			if (ReadingViewHandler.getPageDatas().canMoveScreen()) {
				mReaderHandler.flipScreen(extraClickInfo.getMotionDirection(),
						true);
				break;
			}
			else{
				if (SettingsInfo.getInstance().getCommonSettings()
				.getPageAnimation() != SettingsBaseInfo.ANIMATION_VOLUME) {
					mReaderHandler.getSelectionCallBack().hideMenu();
					ReadingViewHandler.getPageDatas().doPreTurnPage();
					break;
				} else {
					mReaderHandler.getSelectionCallBack().hideMenu();
					ReadingViewHandler.getPageDatas().clickToPrePage(e);
					break;
				}
			}
        case NEXT_PAGE_MOTION:
			if (ReadingViewHandler.getPageDatas().canMoveScreen()) {
				mReaderHandler.flipScreen(extraClickInfo.getMotionDirection(),
						false);
				break;
			} else {
				if (SettingsInfo.getInstance().getCommonSettings()
						.getPageAnimation() != SettingsBaseInfo.ANIMATION_VOLUME) {
					mReaderHandler.getSelectionCallBack().hideMenu();
					ReadingViewHandler.getPageDatas().doNextTurnPage();
					break;
				} else {
					mReaderHandler.getSelectionCallBack().hideMenu();
					ReadingViewHandler.getPageDatas().clickToNextPage(e);
					break;
				}
			}
        case MENU_MOTION:
            // The centre cell shows the menu and time instead of turning.
            mReaderHandler.getSelectionCallBack().showMenuAndTime();
            break;
        default:
            break;
        }
    }

    private int getSideAreaMotionType(MotionEvent event,
            ExtraClickInfo extraClickInfo) {
        if (event == null) {
            return -1;
        }

        int posX = (int) event.getX();
        int posY = (int) event.getY();
        // With the normal habit, left cells go back and right cells go forward, and the reversed
        // habit swaps them; top centre is always previous and bottom centre always next.
        boolean turnPageHabit = SettingsInfo.getInstance().getCommonSettings()
                .getTurnPageArea().isNormalHabit();
        int pointType = getPointTypeOnScreen(posX, posY);

        // extraClickInfo may be null when the caller only needs the action.
        if (extraClickInfo != null) {
            extraClickInfo.clickedPosType = pointType;
        }

        switch (pointType) {
        case TOP_LEFT_ON_SCREEN_VIEW:
            return turnPageHabit ? PREVIOUS_PAGE_MOTION : NEXT_PAGE_MOTION;
        case TOP_CENTER_SCREEN_VIEW:
            return PREVIOUS_PAGE_MOTION;
        case TOP_RIGHT_ON_SCREEN_VIEW:
            return turnPageHabit ? NEXT_PAGE_MOTION : PREVIOUS_PAGE_MOTION;
        case CENTER_LEFT_ON_SCREEN_VIEW:
            return turnPageHabit ? PREVIOUS_PAGE_MOTION : NEXT_PAGE_MOTION;
        case CENTER_RIGHT_ON_SCREEN_VIEW:
            return turnPageHabit ? NEXT_PAGE_MOTION : PREVIOUS_PAGE_MOTION;
        case CENTER_ON_SCREEN_VIEW:
            return MENU_MOTION;
        case BOTTOM_LEFT_ON_SCREEN_VIEW:
            return turnPageHabit ? PREVIOUS_PAGE_MOTION : NEXT_PAGE_MOTION;
        case BOTTOM_CENTER_SCREEN_VIEW:
            // 底部中间的区域同样也是进行翻页
            return NEXT_PAGE_MOTION;
        case BOTTOM_RIGHT_ON_SCREEN_VIEW:
            return turnPageHabit ? NEXT_PAGE_MOTION : PREVIOUS_PAGE_MOTION;
        }
        // Type 0, from a negative or off-grid point, matches no case and ends here.
        return -1;
    }

    private int getPointTypeOnScreen(int posX, int posY) {
        if (posX < 0 || posY < 0) {
            return 0;
        }

        // Builds the grid on first use from the current display metrics.
        partitionScreen();

        if (mTopLeftOnScreen.contains(posX, posY)) {
            return TOP_LEFT_ON_SCREEN_VIEW;
        }

        if (mTopCenterOnScreen.contains(posX, posY)) {
            return TOP_CENTER_SCREEN_VIEW;
        }

        if (mTopRightOnScreen.contains(posX, posY)) {
            return TOP_RIGHT_ON_SCREEN_VIEW;
        }

        if (mCenterLeftOnScreen.contains(posX, posY)) {
            return CENTER_LEFT_ON_SCREEN_VIEW;
        }

        if (mCenterCenterOnScreen.contains(posX, posY)) {
            return CENTER_ON_SCREEN_VIEW;
        }

        if (mCenterRightOnScreen.contains(posX, posY)) {
            return CENTER_RIGHT_ON_SCREEN_VIEW;
        }

        if (mBottomLeftOnScreen.contains(posX, posY)) {
            return BOTTOM_LEFT_ON_SCREEN_VIEW;
        }

        if (mBottomCenterOnScreen.contains(posX, posY)) {
            return BOTTOM_CENTER_SCREEN_VIEW;
        }

        if (mBottomRightOnScreen.contains(posX, posY)) {
            return BOTTOM_RIGHT_ON_SCREEN_VIEW;
        }

        // Points at or beyond widthPixels or heightPixels fall outside every rectangle.
        return 0;
    }

    private void partitionScreen() {
        if (mHasPartitionScreen) {
            return;
        }

        mDisplayMetrics = mReaderHandler.getReaderContext().getResources()
                .getDisplayMetrics();

        // Integer thirds leave any remainder to the last column and row, which run to the full
        // size; for 1081 px the columns are 0-360, 360-720 and 720-1081. Rect.contains excludes
        // the right and bottom edges, so a boundary pixel belongs to the next cell.
        int widthOfOneSegment = mDisplayMetrics.widthPixels / 3;
        int heightOfOneSegment = mDisplayMetrics.heightPixels / 3;

        int twoWidthfachtor = (widthOfOneSegment << 1);
        int twoHeightfachtor = (heightOfOneSegment << 1);

        mTopLeftOnScreen = new Rect(0, 0, widthOfOneSegment, heightOfOneSegment);
        mTopCenterOnScreen = new Rect(widthOfOneSegment, 0, twoWidthfachtor,
                heightOfOneSegment);
        mTopRightOnScreen = new Rect(twoWidthfachtor, 0,
                mDisplayMetrics.widthPixels, heightOfOneSegment);
        mCenterLeftOnScreen = new Rect(0, heightOfOneSegment,
                widthOfOneSegment, twoHeightfachtor);
        mCenterCenterOnScreen = new Rect(widthOfOneSegment, heightOfOneSegment,
                twoWidthfachtor, twoHeightfachtor);
        mCenterRightOnScreen = new Rect(twoWidthfachtor, heightOfOneSegment,
                mDisplayMetrics.widthPixels, twoHeightfachtor);
        mBottomLeftOnScreen = new Rect(0, twoHeightfachtor, widthOfOneSegment,
                mDisplayMetrics.heightPixels);
        mBottomCenterOnScreen = new Rect(widthOfOneSegment, twoHeightfachtor,
                twoWidthfachtor, mDisplayMetrics.heightPixels);
        mBottomRightOnScreen = new Rect(twoWidthfachtor, twoHeightfachtor,
                mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels);

        mHasPartitionScreen = true;
    }

    /**
     * The next tap rebuilds the grid from the display metrics current at that time.
     */
    public void resetHasPartitionScreen() {
        mHasPartitionScreen = false;
    }

    private boolean isMenuShowing() {
        return mReaderHandler.getSelectionCallBack().isMenuShowing();
    }

}
