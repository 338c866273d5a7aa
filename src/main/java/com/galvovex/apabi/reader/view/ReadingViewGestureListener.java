/*
 * Turns touch gestures from the reader's gesture detector into reading actions: page flips,
 * in-page scrolling, menu toggling, text selection, annotation menus and screen-brightness drags.
 * Taps are classified by the cell they hit in a 3×3 grid of the display, and that cell picks a
 * previous-page, next-page or menu action. Flings and scrolls take one of two routes, depending on
 * whether the handler moves pages on touch (checkMovable/movePage) or flips whole screens through
 * the activity. setGestureResponser and setReaderViewActivity must be called before gestures
 * arrive, because nearly every callback dereferences both. The public static flags and the static
 * grid rectangles are shared state that outlives any one listener.
 */
package com.galvovex.apabi.reader.view;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.galvovex.apabi.domain.settings.SettingsBaseInfo;
import com.galvovex.apabi.domain.settings.SettingsInfo;
import com.galvovex.apabi.domain.settings.SlideEvent;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.view.common.MotionDirection;
import com.galvovex.apabi.reader.view.readingdatacmndef.ReadingDataType;
import com.galvovex.apabi.reader.view.reusable.ReaderToast;
import com.galvovex.apabi.reader.view.viewpage.ViewPagerScroll;
import com.galvovex.apabi.reader.view.volume.VolumeView;
import com.galvovex.apabi.util.ReaderLog;

import java.util.Calendar;

public class ReadingViewGestureListener 
	implements ReaderViewGestureDetector.OnDoubleTapListener, ReaderViewGestureDetector.OnGestureListener
{

	/**
	 * Holds the grid cell of a tap, written by getSideAreaMotionType, and derives the direction
	 * and side tests from that cell code.
	 */
	public static class ExtraClickInfo
	{
		public int clickedPosType;	//点击的是屏幕水平或垂直（9分）哪个部分
		
		/**
		 * Left column maps to LEFTWARD, right column to RIGHTWARD, top centre to UPWARD and bottom
		 * centre to DOWNWARD; the centre cell and code 0 (outside the grid) give UNKNOWN.
		 */
		public int getMotionDirection()
		{
			switch (clickedPosType)			//获取翻页的方向
			{
				case TOP_LEFT_ON_SCREEN_VIEW:
				case CENTER_LEFT_ON_SCREEN_VIEW:
				case BOTTOM_LEFT_ON_SCREEN_VIEW:
					return MotionDirection.LEFTWARD;
				case TOP_CENTER_SCREEN_VIEW:
					return MotionDirection.UPWARD;
				case TOP_RIGHT_ON_SCREEN_VIEW:
				case CENTER_RIGHT_ON_SCREEN_VIEW:
				case BOTTOM_RIGHT_ON_SCREEN_VIEW:
					return MotionDirection.RIGHTWARD;
				case BOTTOM_CENTER_SCREEN_VIEW:
					return MotionDirection.DOWNWARD;
				default:
					return MotionDirection.UNKNOWN;
			}
		}
		
		public boolean isLeftClick()
		{
			return clickedPosType == TOP_LEFT_ON_SCREEN_VIEW ||
				clickedPosType == CENTER_LEFT_ON_SCREEN_VIEW ||
				clickedPosType == BOTTOM_LEFT_ON_SCREEN_VIEW;
		}
		public boolean isRightClick()
		{
			return clickedPosType == TOP_RIGHT_ON_SCREEN_VIEW ||
				clickedPosType == CENTER_RIGHT_ON_SCREEN_VIEW ||
				clickedPosType == BOTTOM_RIGHT_ON_SCREEN_VIEW;
		}
		public boolean isTopClick()
		{
			return clickedPosType == TOP_CENTER_SCREEN_VIEW;
		}
		public boolean isBottomClick()
		{
			return clickedPosType == BOTTOM_CENTER_SCREEN_VIEW;
		}
		public boolean isHorizontalSideClick()
		{
			return isLeftClick() || isRightClick();
		}
		public boolean isVerticalSideClick()
		{
			// Excludes only the side columns and the centre, so besides the top and bottom centre
			// cells this is also true for code 0.
			return !isHorizontalSideClick() && clickedPosType != CENTER_ON_SCREEN_VIEW;
		}
	}
	
	/**
	 * Grid cell codes numbered row by row from the top-left; getPointTypeOnScreen returns 0 when a
	 * point lies in no cell.
	 */
	private final static int TOP_LEFT_ON_SCREEN_VIEW	= 1;
	private final static int TOP_CENTER_SCREEN_VIEW	= 2;
	private final static int TOP_RIGHT_ON_SCREEN_VIEW	= 3;
	private final static int CENTER_LEFT_ON_SCREEN_VIEW	= 4;
	private final static int CENTER_ON_SCREEN_VIEW		= 5;
	private final static int CENTER_RIGHT_ON_SCREEN_VIEW	= 6;
	private final static int BOTTOM_LEFT_ON_SCREEN_VIEW	= 7;
	private final static int BOTTOM_CENTER_SCREEN_VIEW	= 8;
	private final static int BOTTOM_RIGHT_ON_SCREEN_VIEW  = 9;

	/**
	 * Results of getSideAreaMotionType, which returns -1 when no action applies.
	 */
	private static final int MENU_MOTION = 3;
	private static final int NEXT_PAGE_MOTION = 2;
	private static final int PREVIOUS_PAGE_MOTION = 1;

	/**
	 * Minimum pixel displacement for a fling to count; onFling needs it on at least one axis,
	 * onFlingMotionEvent on the x axis.
	 */
	private static final int DIST_FOR_FLIPPING = 40;

	public static boolean mSelectContent = false;
	/**
	 * Set true in onScroll when a steep vertical drag starts adjusting brightness, and reset to
	 * false once a scroll reaches the page-move branch.
	 */
	public static boolean mAdgustBright = false;
	/**
	 * Set true by a vertical-dominant scroll; onFlingMotionEvent then ignores the horizontal
	 * fling. Nothing in this class resets it.
	 */
	public static boolean slidVolume = false;
	public static boolean mIsMovePageing = false;
	public static boolean mIsMoveble = false;
	
	/**
	 * After operations are re-enabled, normal gestures stay blocked for this many milliseconds.
	 */
	private final static int THRESHOLD_4_MULTITOUCH_STATE_TIMEOUT = 500;
	
	private int mIgnorableDistance = 5;  //忽略的最小距离
	/**
	 * Only while this is true does isDistanceIgnorable report displacements under
	 * mIgnorableDistance pixels as ignorable.
	 */
	private boolean mIsIgnorableDistanceUsed = false;	//是否使用最小距离
	/**
	 * Stamped on each movePage in onScroll; onFling drops flings within mTimeInterval4FlippingPage
	 * (80 ms) of it, so the end of a drag does not also flip the screen.
	 */
	private long mLastScrollTime = 0;
	private int mTimeInterval4FlippingPage = 80;
	private ReadingViewHandler mReaderHandler = null;
	private ReadingViewActivity mAtv = null;
	
	/**
	 * Guards partitionScreen. The flag is per instance while the rectangles are static, so a new
	 * listener rebuilds the shared grid on its first tap.
	 */
	private boolean mHasPartitionScreen = false;
	private static Rect mTopLeftOnScreen;
	private static Rect mTopCenterOnScreen;
	private static Rect mTopRightOnScreen;
	private static Rect mCenterLeftOnScreen;
	private static Rect mCenterCenterOnScreen;
	private static Rect mCenterRightOnScreen;
	private static Rect mBottomLeftOnScreen;
	private static Rect mBottomCenterOnScreen;
	private static Rect mBottomRightOnScreen;

	private DisplayMetrics mDisplayMetrics = new DisplayMetrics();

	/**
	 * Records whether the last onDown was consumed by the handler or by hiding the menu; long
	 * press and confirmed single tap then do nothing.
	 */
	private boolean mDownEaten = false;
	
	private boolean mIsOperationEnabled = true;

	/**
	 * Stamped only when operations go from disabled to enabled; isTimeoutFromLastNonMultiTouch
	 * measures the 500 ms window from it.
	 */
	private long mLastNonMultiTouchTime = 0;
	public void setGestureResponser(ReadingViewHandler readerHandler)
	{
		mReaderHandler = readerHandler;
	}
	
	public void setReaderViewActivity(ReadingViewActivity atv)
	{
		mAtv = atv;
	}
	
	/**
	 * Stamping only on the disabled-to-enabled transition keeps repeated enable calls from
	 * extending the window; enabling at t=1000 blocks normal gestures until t=1500.
	 */
	public void setOperationState(boolean isEnable)
	{
		if(isEnable && !mIsOperationEnabled){
			mLastNonMultiTouchTime = Calendar.getInstance().getTimeInMillis();
		}
		mIsOperationEnabled = isEnable;	
	}
	
	public boolean isNormalOperationForbidden(){
		return !isNormalOperationEnable();
	}
	
	/**
	 * Requires both the enabled flag and an elapsed 500 ms since re-enabling.
	 */
	public boolean isNormalOperationEnable(){
		return mIsOperationEnabled && isTimeoutFromLastNonMultiTouch();
	}
	
	public boolean onDown(MotionEvent downEvent)
	{
		// Clearing the cached brightness data makes each drag start from the current brightness
		// instead of the previous drag's snapshot.
		mLightAdjustData = null;
		if(!mIsOperationEnabled){
			return false;
		}
		// The handler gets the first chance at the press. If it declines while the menu is open,
		// the press only closes the menu and is marked eaten, so the tap or long press that
		// follows does not also act.
		boolean rc = mReaderHandler.onDownClick(getPointOfMotionEvent(downEvent), mAtv);
		if (!rc && mAtv.isMenuShowing()){
			mAtv.hideMenu();
			mDownEaten = true;
		}
		else {
			mDownEaten = rc;
		}
		return mDownEaten;
	}
	
	@SuppressLint("DefaultLocale")
	public boolean onSingleTapUp(MotionEvent e)
	{
		// Acts only when the handler reports an annotation hit. A second tap with the menu open
		// just closes it; otherwise the edit menu is placed against the annotation's bounding box,
		// if the handler supplies one.
		int type = mReaderHandler.getTypeOfActivatedAnnotation();
		if(!ReadingDataType.isAnnotationHit(type)){
			return false;
		}
		if(isMenuShowing()){
			mAtv.hideMenu();
			return true;
		}
		Rect rect = new Rect();
		if(mReaderHandler.getBoundingBoxOfInvolved(rect)){
			ReaderLog.t("rect of menu", 
					String.format("left %d , top %d , right %d, botttom %d", rect.left, rect.top,
					rect.right, rect.bottom), 1);
			popupEditAnnotationsMenu(rect);
		}
		return true;
	}
	
	public boolean onFling(MotionEvent e1, MotionEvent e2, 
		float velocityX, float velocityY)
	{
		// A blocked state consumes the fling (true), while an unready layout or go-to-page state
		// returns false; an open search is closed and the fling goes no further.
		if (isNormalOperationForbidden()) {
			return true;
		}
		if (!mReaderHandler.isLayoutReady() || mReaderHandler.isGotoPageState()) {
			return false;
		}

		if (mReaderHandler.isSearchShowing()) {
			mReaderHandler.showSearch(false);
			return false;
		}

		if (e1 == null || e2 == null) {
			return false;
		}

		
		if (mReaderHandler.haveUnfinishedOperation()) 
		{
			return true;
		}
		
		// Without page-move-on-touch the fling is judged by its total displacement; with it, the
		// fling is handled only when no scroll moved the page in the last 80 ms.
		if (!mReaderHandler.shouldMovePageOnTouch()) 		//是否为翻页模式
		{
			onFlingMotionEvent(e1, e2);
			return true;
		} 
		else
		{
			long now = Calendar.getInstance().getTimeInMillis();
			if(now - mLastScrollTime < mTimeInterval4FlippingPage)
			{
				return true;
			}
			
			processTouchForFixedStyleView(e1, e2);
		}
		return true;
	}
	
	private void processTouchForFixedStyleView(MotionEvent e1, MotionEvent e2)
	{
		// Displacement from start to end, positive when the finger moved left or up.
		int righttward = (int)(e1.getX() - e2.getX());
		int downward = (int)(e1.getY() - e2.getY());
		boolean isRWDistIgnorable = isDistanceIgnorable(righttward);
		boolean isDWDistIgnorable = isDistanceIgnorable(downward);

		// The XOR zeroes an axis only when exactly one axis is below the threshold, turning a
		// nearly straight gesture into a pure one; if both are small, both are kept.
		if (isRWDistIgnorable ^ isDWDistIgnorable)
		{
			if (isRWDistIgnorable) 
			{
				righttward = 0;
			}
			if (isDWDistIgnorable)
			{
				downward = 0;
			}
		}

		ReadingViewHandler.MovableState movableState = mReaderHandler.checkMovable(righttward,
				downward);
		// E_OK means the view can still scroll that way, so onScroll has already handled the
		// motion and no flip is needed.
		if (ReadingViewHandler.MovableState.E_OK == movableState) {
			return;		//滑屏效果
		}
		
		int direction = MotionDirection.UNKNOWN;

		if (ReadingViewHandler.MovableState.E_CANNOTMOVELEFTWARD == movableState) {
			direction = MotionDirection.LEFTWARD;// 不可定向左移
		} else if (ReadingViewHandler.MovableState.E_CANNOTMOVERIGHTWARD == movableState) {
			direction = MotionDirection.RIGHTWARD;
		} else if (ReadingViewHandler.MovableState.E_CANNOTMOVEUPWARD == movableState) {
			direction = MotionDirection.UPWARD;
		} else if (ReadingViewHandler.MovableState.E_CANNOTMOVEDOWNWARD == movableState) {
			direction = MotionDirection.DOWNWARD;
		}
		
		// Vertical flips count as forward only when UPWARD. Horizontal ones use LEFTWARD XOR the
		// page-turn habit: with the normal habit, a blocked LEFTWARD move gives true ^ true =
		// false.
		boolean isForward = false;
		if (MotionDirection.isVertical(direction)) {	
			isForward = direction == MotionDirection.UPWARD;
		} else {
			isForward = direction == MotionDirection.LEFTWARD;
			isForward = isForward ^ isLeftToRightConfig();
		}
		
		mAtv.flipScreen(direction, isForward);
	}
	
	public void onLongPress(MotionEvent e)
	{
		if (!mReaderHandler.isLayoutReady() || mReaderHandler.isGotoPageState()) {
			return;
		}

		if (mReaderHandler.isSearchShowing()) {
			mReaderHandler.showSearch(false);
			return;
		}
	
		if (e == null) {
			return;
		}
		if (isNormalOperationForbidden()) {
			return;
		}
		
		// Selection starts only if the down press was not eaten and the handler supports
		// selection; menu and time overlay are hidden once it starts.
		if(!mDownEaten && mReaderHandler.isTextSelectionSupported())
		{
			doSelect(e);
			mReaderHandler.getReaderViewActivity().hideMenuAndTime();
		}
	}

	private void doSelect(MotionEvent e) 
	{
		// The callback keeps the press event so later menu placement can use its coordinates.
		SelectionCallback callback = new SelCallback(e);
		mReaderHandler.onLongPress(getPointOfMotionEvent(e), callback);
	}
	
	private void onSelector(MotionEvent e) 
	{
		// Menu 1 is shown when the handler has selected text, menu 2 when it has none.
		String selectedText = mReaderHandler.getCurSelectedText();// 底层返回选中文本
		if (selectedText == null) 
		{
			onSelectorNullText(e);
		} 
		else
		{
			onSelectorText(e,selectedText);
		}
	}
	
	private void onSelectorText(MotionEvent e, String selectedText) 
	{
		// 选中文本
		if (selectedText == null) {
			return;
		}
		
		// needInfo is true here, so popupMenu skips hideAll and the prepared layout stays visible.
		popupMenu(1, true);
	}
	
	private void onSelectorNullText(MotionEvent e) 
	{
		// The menu is prepared and hidden before the null check, so a null event still leaves menu
		// 2 prepared. A band from one pixel above to one pixel below the touch y is then shaded.
		ReaderViewSelectorButtonMgr mselectMenuMgr = popupMenu(2, false);
		if (e == null) {
			return;
		}

		int clickY = (int)e.getY();

		mselectMenuMgr.showLayoutToShade(clickY - 1, clickY + 1);
		mselectMenuMgr.showCurLayout();
	}
	
	public void popupEditAnnotationsMenu(Rect rect) {
		// Menu 3 is prepared hidden and then laid out against the annotation rectangle.
		ReaderViewSelectorButtonMgr mselectMenuMgr = popupMenu(3, false);
		mselectMenuMgr.showLayoutToShade(rect);
	}

	public ReaderViewSelectorButtonMgr popupMenu(int menuId, boolean needInfo) 
	{
		// A single selector manager is created on first use, stored on the activity and reused;
		// prepareLayout switches its content by menuId. When needInfo is false, everything is
		// hidden first so callers reveal only what they position.
		ReaderViewSelectorButtonMgr mselectMenuMgr = 
				mAtv.getReaderViewSelectorButtonMgr();
		if (mselectMenuMgr == null) {
			mselectMenuMgr = new ReaderViewSelectorButtonMgr(mAtv);
			mAtv.setReaderViewSelectorButtonMgr(mselectMenuMgr);
		}
		mselectMenuMgr.prepareLayout(menuId, needInfo);
		
		if(!needInfo){
			mselectMenuMgr.hideAll();
		}
		return mselectMenuMgr;
	}
	
	public void onShowPress(MotionEvent e){
	}
	
	public boolean onScroll(MotionEvent e1, MotionEvent e2, 
		float distanceX, float distanceY)
	{
		if (isNormalOperationForbidden()) {
			return true;
		}
		
		if(e1 == null || e2 == null)
		{
			return true;
		}
		
		// While the handler waits for move events, the current point goes straight to it and no
		// other scroll handling runs.
		if(mReaderHandler.isWaitingMoveEvent()){
			mReaderHandler.onMove(getPointOfMotionEvent(e2), mAtv);
			return true;
		}

		if (!mReaderHandler.shouldMovePageOnTouch()) 
		{
			// Skipped while the volume view or view pager is being dragged. A steeper drag
			// (vertical more than eight times horizontal) also adjusts brightness: dx=10, dy=100
			// gives 80<100 and adjusts, dx=20, dy=100 gives 160 and only sets slidVolume.
			if(!(VolumeView.mIsBeingDragged || ViewPagerScroll.mIsBeingDragged))
			{
				if(Math.abs((int)e1.getX()-e2.getX())<Math.abs((int)e1.getY()-e2.getY())){
					slidVolume = true;
				}
				
				if (mReaderHandler.checkAdgustBrightnessable() 
						&& (Math
						.abs((int) e1.getX() - e2.getX())*8 < Math.abs((int) e1
						.getY() - e2.getY()))) {
					mAdgustBright = true;
					onScreenLight((int) e1.getY(), (int) e2.getY());
					
					// Redraws the animation view only after more than 20 px of vertical travel.
					if(Math.abs(e1.getY()-e2.getY())>20){
						mReaderHandler.getAnimationView().postInvalidate();
					}
					
				}
			}
			return true;
		}

		mAdgustBright = false;

		// The scroll distances go to checkMovable as they are; when movement is allowed the page
		// moves and the time is stamped for onFling's 80 ms check.
		int rightward = (int) distanceX;
		int downward = (int) distanceY;

		ReadingViewHandler.MovableState movableState = mReaderHandler.checkMovable(rightward,
				downward);

		if (ReadingViewHandler.MovableState.E_OK == movableState) {
			mIsMovePageing = true;
			mIsMoveble = true;
			
			mReaderHandler.movePage(rightward, downward);
			mLastScrollTime = Calendar.getInstance().getTimeInMillis();
		} 
		else {
			mIsMoveble = false;
		}

		return true;	
	}
	

	
	private void onFlingMotionEvent(MotionEvent firstPoint, MotionEvent currentPoint)
	{
		SlideEvent se = SettingsInfo.getInstance().getCommonSettings().getSlideEvent();
		// When the vertical-slide setting is EVENT_NO_COPE, only horizontal flings of at least 40
		// px count, and none after a vertical-dominant scroll; any other setting goes through the
		// two-axis onFling.
		if(se.getSlideVertical() == SettingsBaseInfo.EVENT_NO_COPE) {
			if (slidVolume) {
				return;
			}
			
			int fpx = (int)firstPoint.getX();
			int cpx = (int)currentPoint.getX();
			if(Math.abs(cpx - fpx) < DIST_FOR_FLIPPING) {
				return;
			}
			
			onHorizontalFling(fpx, cpx);
		} else {
			onFling(firstPoint, currentPoint);
		}	
	}
	
	public void onFling(MotionEvent firstPoint, MotionEvent currentPoint)
	{
		int fpx = (int)firstPoint.getX();
		int fpy = (int)firstPoint.getY();
		int cpx = (int)currentPoint.getX();
		int cpy = (int)currentPoint.getY();
		
		// The dominant axis wins and a tie goes vertical: dx=50, dy=50 is vertical, while dx=30,
		// dy=30 is dropped because both are under 40.
		int swsign = Math.abs(cpx - fpx);
		int hwsign = Math.abs(cpy - fpy);
		
		if (swsign < DIST_FOR_FLIPPING && hwsign < DIST_FOR_FLIPPING) {
			return;
		}
		
		if (swsign > hwsign) {		
			onHorizontalFling(fpx, cpx);
		} else {	
			onVerticalFling(fpy, cpy);
		}
	}
	
	public void onHorizontalFling(int firstPointX, int currentPointX)
	{
		if (mAtv == null) {
			return;
		}
		
		boolean bLeftwardFling = true;
		// bLeftwardFling is true when the finger moved toward larger x.
		if (currentPointX > firstPointX) {
			bLeftwardFling = true;
		}else {
			bLeftwardFling = false;
		}
		
		boolean isForward = false;			
		isForward = bLeftwardFling;	
		// Forward is true when the flag matches the habit setting: normal habit with the finger
		// moving right gives !(true ^ true) = true.
		isForward = !(isLeftToRightConfig() ^ isForward);
		
		// The flag chooses code 1 and otherwise 3 as the direction argument for flipScreen.
		int mdirect = -1;
		if (bLeftwardFling) {
			mdirect = 1;
		}
		else{
			mdirect = 3;	
		}
		mAtv.flipScreen(mdirect, isForward);	
	}
	
	//处理在上下滑动时的触屏方向
	public void onVerticalFling(int firstPointY, int currentPointY) 
	{
		if (mAtv == null) {
			return;
		}
	
		// Does nothing when the vertical-slide setting is EVENT_NO_COPE or brightness; otherwise a
		// finger moving down (current y greater than first y) flips UPWARD with forward true, and
		// a finger moving up flips DOWNWARD with forward false.
		SlideEvent se = SettingsInfo.getInstance().getCommonSettings().getSlideEvent();
		int slideVertical = se.getSlideVertical();
		if(slideVertical == SettingsBaseInfo.EVENT_NO_COPE) {
			return;
		} else if(se.getSlideVertical() != SettingsBaseInfo.SLIDE_VERTICAL_ADGUST_BRIGHTNESS){
			boolean upward = false;
			int direction = MotionDirection.UNKNOWN;
			upward = (currentPointY > firstPointY);
			if(upward)
			{
				direction = MotionDirection.UPWARD;		//向上
			}
			else
			{
				direction = MotionDirection.DOWNWARD;	//向下
			}
			mAtv.flipScreen(direction, upward);
		}
	}
	
	//调节屏幕亮度事件 
	private void onScreenLight(int firstPointY, int currentPointY)
	{
		// movedY is positive when the finger moves up. At the maximum an upward drag, or at the
		// minimum a downward drag, only shows a toast.
		int movedY = firstPointY - currentPointY;
		int light = SettingsInfo.getInstance().getCommonSettings().getScreenLightState();
    	if (light >= SettingsBaseInfo.MAX_SCREEN_BRIGHTNESS_VALUE && movedY > 0) {
    		ReaderToast.getInstance().show(mAtv, 
				R.string.reader_settings_set_screen_light_reach_max, false);
    		return;
		} else if (light <= SettingsBaseInfo.MIN_SCREEN_BRIGHTNESS_VALUE 
				&& movedY < 0) {
			ReaderToast.getInstance().show(mAtv, 
				R.string.reader_settings_set_screen_light_reach_min, false);
			return;
		}
    	
    	// tmpViewHeight keeps the raw height for the cache, while a zero height is replaced by 480
    	// for the arithmetic.
    	int viewHeight = mAtv.getViewHeight();
    	int tmpViewHeight = viewHeight;
    	if (0 == viewHeight) {
    		viewHeight = 480;
    	}
    	
    	// The scale and start brightness are fixed once per drag. changePerDot = 205/(height/2) +
    	// 9, so a 1920 px view gives 205/960 = 0, and 9 px per step, while a 300 px view gives 1 +
    	// 9 = 10.
    	if (null == mLightAdjustData || mLightAdjustData.viewHeight != viewHeight) {
    		int maxLightRangeToAdjust = 205;
    		int maxMoveLen = viewHeight >> 1;
    		if (0 == maxMoveLen) {
    			maxMoveLen = 480;
    		}
    		int changePerDot = maxLightRangeToAdjust / maxMoveLen + 9;
    		mLightAdjustData = new LightAdjustInfo(changePerDot, tmpViewHeight, light);
    	}
    	// Brightness is computed from the drag start rather than accumulated per event, then
    	// clamped: start 100 with a 95 px upward drag at 9 px per step gives 100 + 10 = 110.
    	light = mLightAdjustData.startLightness + movedY / mLightAdjustData.changePerDot;
    	if (light < SettingsBaseInfo.MIN_SCREEN_BRIGHTNESS_VALUE) {
    		light = SettingsBaseInfo.MIN_SCREEN_BRIGHTNESS_VALUE;
    	} else if (light > SettingsBaseInfo.MAX_SCREEN_BRIGHTNESS_VALUE) {
    		light = SettingsBaseInfo.MAX_SCREEN_BRIGHTNESS_VALUE;
    	}
    	int originLightness = SettingsInfo.getInstance().getCommonSettings().getScreenLightState();
    	// The setting is written only when the value changes.
    	if (light == originLightness) {
    		return;
    	}
    	
    	SettingsInfo.getInstance().getCommonSettings().setScreenLightState(light);
	}

	private boolean isDistanceIgnorable(int dist) 
	{
		return mIsIgnorableDistanceUsed && Math.abs(dist) < mIgnorableDistance;
	}

	/**
	 * Uses the millisecond stamp from setOperationState; with a stamp of 0 the window has long
	 * passed.
	 */
	private boolean isTimeoutFromLastNonMultiTouch(){
		long now = Calendar.getInstance().getTimeInMillis();
		return now - mLastNonMultiTouchTime >= THRESHOLD_4_MULTITOUCH_STATE_TIMEOUT;
	}
	
	private Point getPointOfMotionEvent(MotionEvent e){
		return new Point((int) e.getX(), (int) e.getY());
	}
	
	/**
	 * Both double-tap callbacks forward the same point to the handler and return its result.
	 */
	public boolean onDoubleTap(MotionEvent e) {
		Point pt = new Point((int)e.getX(), (int)e.getY());
		return mReaderHandler.onDoubleTap(pt);
	}
	

	public boolean onDoubleTapEvent(MotionEvent e) {
		Point pt = new Point((int)e.getX(), (int)e.getY());
		return mReaderHandler.onDoubleTap(pt);
	}

	public boolean onSingleTapConfirmed(MotionEvent e) {
		// Checks run in order: layout and go-to-page state first; then video hits and open search
		// consume the tap, and search is also closed. After that a null event, an eaten down press
		// or the blocked window stop the tap before grid handling.
		if (!mReaderHandler.isLayoutReady() || mReaderHandler.isGotoPageState()) {
			return false;
		}
		
		if(mReaderHandler.isVideoTouchEvent(e)){
			return true;
		}
		
		if (mReaderHandler.isSearchShowing()) {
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
	
	private void actAccording2MotionPos(MotionEvent e){
		//根据点击区域处理翻页
		ExtraClickInfo info = new ExtraClickInfo();
		switch(getSideAreaMotionType(e, info))
		{
		case PREVIOUS_PAGE_MOTION:
			// If the page data can still move the screen, a previous-page tap flips in the tapped
			// cell's direction with forward true, and the next-page case uses false. Otherwise the
			// page turns through the view pager, or through the page data when page animation is
			// ANIMATION_VOLUME.
			if(mAtv.getPageDatas().canMoveScreen()){
				mAtv.flipScreen(info.getMotionDirection(), true);
				break;
			}

			if(SettingsInfo.getInstance().getCommonSettings().getPageAnimation() != SettingsBaseInfo.ANIMATION_VOLUME)
			{
				mAtv.hideMenuAndTime();
				mAtv.hideSelectorLayout();
				mAtv.getContentViewPager().doPre();
			}
			else {
				mAtv.hideMenuAndTime();
				mAtv.hideSelectorLayout();
				mAtv.getPageDatas().clickToPrePage(e);
			}
			
			break;
		case NEXT_PAGE_MOTION:
			if(mAtv.getPageDatas().canMoveScreen()){
				mAtv.flipScreen(info.getMotionDirection(), false);
				break;
			}

			if(SettingsInfo.getInstance().getCommonSettings().getPageAnimation() != SettingsBaseInfo.ANIMATION_VOLUME)
			{
				mAtv.hideMenuAndTime();
				mAtv.hideSelectorLayout();
				mAtv.getContentViewPager().doNext();
			}
			else {
				mAtv.hideMenuAndTime();
				mAtv.hideSelectorLayout();
				mAtv.getPageDatas().clickToNextPage(e);
			}
			
			break;
		case MENU_MOTION:
			mAtv.showMenuAndTime();
			break;
		default:
			break;
		}
	}
	

	private int getSideAreaMotionType(MotionEvent event, ExtraClickInfo extraClickInfo)
	{
		if(event == null){
			return -1;
		}
		
		int eventX = (int) event.getX();
		int eventY = (int) event.getY();
		
		
		// Side columns follow the page-turn habit: with the normal habit the left column goes back
		// and the right forward, and reversed otherwise. Top centre always goes back, bottom
		// centre always forward, the centre opens the menu, and code 0 gives -1.
		boolean isForward = SettingsInfo.getInstance().getCommonSettings().getTurnPageArea().isNormalHabit();
		
		int eventPointOnSide = getPointTypeOnScreen(eventX, eventY);	
		if(extraClickInfo != null){
			extraClickInfo.clickedPosType = eventPointOnSide;
		}
		
		switch(eventPointOnSide){
		
		case TOP_LEFT_ON_SCREEN_VIEW:
		case CENTER_LEFT_ON_SCREEN_VIEW:
		case BOTTOM_LEFT_ON_SCREEN_VIEW:
			if(isForward){
				return PREVIOUS_PAGE_MOTION;
			}
			return NEXT_PAGE_MOTION;
		case TOP_CENTER_SCREEN_VIEW:
			return PREVIOUS_PAGE_MOTION;				
		case TOP_RIGHT_ON_SCREEN_VIEW:
		case CENTER_RIGHT_ON_SCREEN_VIEW:
		case BOTTOM_RIGHT_ON_SCREEN_VIEW:
			if(isForward){
				return NEXT_PAGE_MOTION;
			}
			return PREVIOUS_PAGE_MOTION;
		case BOTTOM_CENTER_SCREEN_VIEW:
			return NEXT_PAGE_MOTION;
			
		case CENTER_ON_SCREEN_VIEW:
			return MENU_MOTION;
			
		default:
			return -1;
		}
	}

	private int getPointTypeOnScreen(int x, int y)
	{
		int pointType = 0;
		
		// Negative coordinates give 0 without building the grid. Rect.contains excludes the right
		// and bottom edges, so a point at x == widthPixels or y == heightPixels also falls in no
		// cell and gives 0.
		if(x < 0 || y < 0) 
		{
			return pointType;
		}
		
		partitionScreen();
		if(mTopLeftOnScreen.contains(x, y)) {
			pointType = TOP_LEFT_ON_SCREEN_VIEW;
		} 
		else if(mTopCenterOnScreen.contains(x, y)) {
			pointType = TOP_CENTER_SCREEN_VIEW;
		} 
		else if(mTopRightOnScreen.contains(x, y)) {
			pointType = TOP_RIGHT_ON_SCREEN_VIEW;
		} 
		else if(mCenterLeftOnScreen.contains(x,y)){
			pointType = CENTER_LEFT_ON_SCREEN_VIEW;		
		} 
		else if(mCenterCenterOnScreen.contains(x, y)) {
			pointType = CENTER_ON_SCREEN_VIEW;
		} 
		else if(mCenterRightOnScreen.contains(x,y)){
			pointType = CENTER_RIGHT_ON_SCREEN_VIEW;		
		} 
		else if(mBottomLeftOnScreen.contains(x,y)){
			pointType = BOTTOM_LEFT_ON_SCREEN_VIEW;			
		} 
		else if(mBottomCenterOnScreen.contains(x, y)) {
			pointType = BOTTOM_CENTER_SCREEN_VIEW;
		} 
		else if(mBottomRightOnScreen.contains(x,y)){
			pointType = BOTTOM_RIGHT_ON_SCREEN_VIEW;		
		} 
		else {
			pointType = 0;
		}
		
		return pointType;
	}
	
	private void partitionScreen()
	{
		if(mHasPartitionScreen) {
			return;
		}
		// The grid uses the display's metrics, not the view's size, and is cached until
		// resetHasPartitionScreen is called.
		mAtv.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		
		// Integer thirds leave the remainder to the last column and row: width 1000 splits at 333
		// and 666, so the right column spans 666 to 1000.
		int x_1_3_sign = mDisplayMetrics.widthPixels / 3;
		int y_1_3_sign = mDisplayMetrics.heightPixels / 3;
		int x_2_3_sign = x_1_3_sign * 2;
		int y_2_3_sign = y_1_3_sign * 2;

		mTopLeftOnScreen = new Rect(0, 0, x_1_3_sign, y_1_3_sign);
		mTopCenterOnScreen = new Rect(x_1_3_sign, 0, x_2_3_sign, y_1_3_sign);
		mTopRightOnScreen = new Rect(x_2_3_sign, 0, mDisplayMetrics.widthPixels, y_1_3_sign);
		mCenterLeftOnScreen = new Rect(0, y_1_3_sign, x_1_3_sign, y_2_3_sign);
		mCenterCenterOnScreen = new Rect(x_1_3_sign, y_1_3_sign, x_2_3_sign, y_2_3_sign);
		mCenterRightOnScreen = new Rect(x_2_3_sign, y_1_3_sign, mDisplayMetrics.widthPixels, y_2_3_sign);
		mBottomLeftOnScreen  = new Rect(0, y_2_3_sign, x_1_3_sign, mDisplayMetrics.heightPixels); 
		mBottomCenterOnScreen  = new Rect(x_1_3_sign, y_2_3_sign, x_2_3_sign, mDisplayMetrics.heightPixels); 
		mBottomRightOnScreen = new Rect(x_2_3_sign, y_2_3_sign, mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels); 
		mHasPartitionScreen = true;
	}
	
	public void resetHasPartitionScreen(){
		mHasPartitionScreen = false;
	}
	
	private boolean isLeftToRightConfig() {
		return SettingsInfo.getInstance().getCommonSettings().getTurnPageArea().isNormalHabit();
	}
	
	/**
	 * Snapshot for one brightness drag: pixels per brightness step, the raw view height it was
	 * built for, and the brightness when the drag began.
	 */
	private static class LightAdjustInfo
	{
		public LightAdjustInfo(int _changePerDot, int _viewHeight, int _startLightness){
			changePerDot = _changePerDot;
			viewHeight = _viewHeight;
			startLightness = _startLightness;
		}
		
		public int changePerDot;
		public int startLightness;
		public int viewHeight;
	};
	
	/**
	 * Null between drags because onDown clears it; onScreenLight rebuilds it on the first event or
	 * when the view height changes.
	 */
	private LightAdjustInfo mLightAdjustData = null;
	
	private boolean isMenuShowing(){
		return mAtv.isMenuShowing();
	}
	
	/**
	 * Bridges the handler's selection events back to the activity and this listener, carrying the
	 * long-press event for menu placement.
	 */
	private class SelCallback implements SelectionCallback
	{
		
		private MotionEvent mMotionEvent = null;
		
		public SelCallback(MotionEvent e){
			mMotionEvent = e;
		}
		
		public void shadeRect(int upY, int downY){
			mAtv.shadeRect(upY, downY);
		}

		public void hideMenu() {
			mAtv.hideMenu();
		}

		public boolean isMenuShowing() {
			return ReadingViewGestureListener.this.isMenuShowing();
		}

		public void popupMenuForAnnotationEdit() {
			mAtv.popupMenuForAnnotationEdit();
		}

		public void popupMenuOnTextSelected(boolean isTTSEn) {
			// onSelector prepares selector menu 1 or 2 from the current selection before the
			// activity shows its own text-selected menu.
			ReadingViewGestureListener.this.onSelector(mMotionEvent);
			
			mAtv.popupMenuOnTextSelected(isTTSEn);
		}

		public void popupMenuOnNothingSelected() {
			ReadingViewGestureListener.this.onSelectorNullText(mMotionEvent);
		}

		public void setMenuPosition(Rect rect) {
			mAtv.setMenuPosition(rect);
		}
		
	}
}
