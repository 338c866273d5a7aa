package com.galvovex.apabi.reader.view.viewpage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Scroller;

import com.galvovex.apabi.domain.FileTypeRecognizer;
import com.galvovex.apabi.domain.settings.SettingsBaseInfo;
import com.galvovex.apabi.domain.settings.SettingsInfo;
import com.galvovex.apabi.reader.view.PageView;
import com.galvovex.apabi.reader.view.ReadingViewGestureListener;
import com.galvovex.apabi.reader.view.render.PageDatasDeal;
import com.galvovex.apabi.reader.view.touchprocessing.ZoomTouchResponser;

/**
 * Sliding page-turn container: holds three page views side by side (previous, current, next) that
 * show the page bitmaps of PageDatasDeal. A drag, doPre or doNext slides to a neighbour in
 * mScrollTime ms; only then is the page data turned and the three bitmaps handed out again. Touches
 * also go on to the reader's gesture handling, except the up of a drag, which goes on as a cancel.
 */
public class ViewPagerScroll extends ViewGroup {

	/**
	 * True while a finger drags the pages.
	 */
	public static boolean mIsBeingDragged = false;

	private static final int PRE = 0;
	private static final int CUR = 1;
	private static final int NEXT = 2;

	/**
	 * 5 for fixed layout, 6 for reflow.
	 */
	public int mFileOpenType = FileTypeRecognizer.TYPE_REFLOW;
	/**
	 * Duration of a page slide in ms; 0 turns at once.
	 */
	public int mScrollTime;
	private int mSavedScrollTime;
	private int mFileType;
	private int mDeriction = 2;
	private boolean mVerticalTurn = false;
	private int mCurItem = 0;

	private PagerAdapter mAdapter = null;
	private PageDatasDeal mPageDatas = null;
	private final View[] mItems = new View[3];

	private Scroller mScroller;
	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private boolean mDragged = false;
	private boolean mDragNext = false;
	/**
	 * 1 while sliding to the next page, -1 to the previous one, 0 while sliding back.
	 */
	private int mTurning = 0;

	private final Runnable mScrollStep = new Runnable() {
		public void run() {
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), 0);
			}
			if (mScroller.isFinished()) {
				completeTurn();
			} else {
				postOnAnimation(this);
			}
		}
	};

	public ViewPagerScroll(Context context) {
		this(context, null);
	}

	public ViewPagerScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfigurationCompatFroyo.getScaledPagingTouchSlop(ViewConfiguration.get(context));
	}

	/**
	 * Animation 2 slides the pages, any other setting turns them at once.
	 */
	protected void setScrollTimeByAnimation(int pageAnimation) {
		mScrollTime = pageAnimation == SettingsBaseInfo.ANIMATION_TRANSLATION ? 250 : 0;
		mSavedScrollTime = mScrollTime;
	}

	/**
	 * With SLIDE_TURN_PAGE (2) for vertical slides, a mostly vertical drag turns the page too, an
	 * upward one to the next page.
	 */
	public void createCoordinateTrans(int slideVertical) {
		mVerticalTurn = slideVertical == SettingsBaseInfo.SLIDE_TURN_PAGE;
	}

	public void setFileOpenType(int type) {
		mFileOpenType = type;
	}

	public void setFileType(int type) {
		mFileType = type;
	}

	/**
	 * 1 turns to the next page on a rightward drag, any other value on a leftward drag.
	 */
	public void setDeriction(int deriction) {
		mDeriction = deriction;
	}

	public void setAdapter(PagerAdapter adapter) {
		mAdapter = adapter;
	}

	/**
	 * Also takes the slide time from the page animation setting, which may have changed since the
	 * last book was laid out.
	 */
	public void setPageDatas(PageDatasDeal pageDatas) {
		mPageDatas = pageDatas;
		setScrollTimeByAnimation(SettingsInfo.getInstance().getCommonSettings().getPageAnimation());
	}

	/**
	 * Stops any slide and shows the current page again.
	 */
	public void setCurrentItem(int item) {
		mCurItem = item;
		removeCallbacks(mScrollStep);
		mScroller.forceFinished(true);
		mTurning = 0;
		scrollTo(getWidth(), 0);
	}

	public int getCurrentItem() {
		return mCurItem;
	}

	public void setNoScroll() {
		mSavedScrollTime = mScrollTime;
		mScrollTime = 0;
	}

	public void resetReflowScrollTime() {
		mScrollTime = mSavedScrollTime;
	}

	/**
	 * Creates the three page views on the first call, then hands each its bitmap.
	 */
	public void setPageBitmaps() {
		for (int i = PRE; i <= NEXT; i++) {
			if (mItems[i] == null) {
				mItems[i] = createItem(i);
				if (mItems[i] == null) {
					continue;
				}
				addView(mItems[i]);
			}
			bindItem(mItems[i], i);
		}
		requestLayout();
		invalidate();
	}

	/**
	 * @param what PageDatasDeal's page type: 2 previous, 3 next, any other the current page (1,
	 *             or 6 when the fixed-layout backdrop is ready).
	 */
	public void refreshPageDasta(int what) {
		int slot = what == PageDatasDeal.PRE ? PRE : (what == PageDatasDeal.NEXT ? NEXT : CUR);
		View item = mItems[slot];
		if (item == null) {
			return;
		}
		bindItem(item, slot);
		if (slot == CUR) {
			// Drops the preview matrix of a pinch, the page is rendered at its new size now.
			((ImageView) item).setImageMatrix(null);
		}
		item.invalidate();
	}

	public ImageView getCurObject() {
		return (ImageView) mItems[CUR];
	}

	public void setViewMargin(int left, int right, int top, int bottom) {
		for (View item : mItems) {
			if (item != null) {
				setItemMargin(item, left, right, top, bottom);
			}
		}
	}

	public void doPre() {
		turn(false);
	}

	public void doNext() {
		turn(true);
	}

	/**
	 * Destroys the page views and lets go of the page data.
	 */
	public void recyleData() {
		setCurrentItem(0);
		mIsBeingDragged = false;
		for (int i = PRE; i <= NEXT; i++) {
			if (mItems[i] != null) {
				destroyItem(i, mItems[i]);
				mItems[i] = null;
			}
		}
		mPageDatas = null;
		mAdapter = null;
	}

	private void turn(boolean next) {
		if (!hasData() || !mScroller.isFinished() || mIsBeingDragged) {
			return;
		}
		if (isEdge(next)) {
			notice(next);
			return;
		}
		slide(next ? 1 : -1);
	}

	private void slide(int direction) {
		mTurning = direction;
		int width = getWidth();
		int target = width + direction * width;
		if (mScrollTime <= 0 || width == 0) {
			scrollTo(target, 0);
			completeTurn();
			return;
		}
		mScroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, mScrollTime);
		postOnAnimation(mScrollStep);
	}

	private void completeTurn() {
		int turning = mTurning;
		mTurning = 0;
		if (turning != 0 && hasData()) {
			turnData(turning > 0);
			for (int i = PRE; i <= NEXT; i++) {
				if (mItems[i] != null) {
					bindItem(mItems[i], i);
				}
			}
		}
		scrollTo(getWidth(), 0);
		invalidate();
	}

	/**
	 * Finger travel along the turning axis, negative towards the next page.
	 */
	private float dragDistance(float dx, float dy) {
		float d = (mVerticalTurn && Math.abs(dy) > Math.abs(dx)) ? dy : dx;
		return mDeriction == 1 ? -d : d;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float d = dragDistance(ev.getX() - mDownX, ev.getY() - mDownY);
			if (!mDragged && ev.getPointerCount() == 1 && Math.abs(d) > mTouchSlop
					&& mScroller.isFinished() && hasData() && canDrag() && !isEdge(d < 0)) {
				mDragged = true;
				mIsBeingDragged = true;
				mDragNext = d < 0;
			}
			if (mIsBeingDragged) {
				int offset = (int) Math.max(0, Math.min(getWidth(), Math.abs(d)));
				if ((d < 0) != mDragNext) {
					offset = 0;
				}
				scrollTo(getWidth() + (mDragNext ? offset : -offset), 0);
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				boolean far = Math.abs(getScrollX() - getWidth()) > getWidth() / 4;
				slide(action == MotionEvent.ACTION_UP && far ? (mDragNext ? 1 : -1) : 0);
			}
			break;
		default:
			break;
		}
		MotionEvent forward = touchToForward(ev, mDragged);
		forwardTouch(forward);
		if (forward != ev) {
			forward.recycle();
		}
		return true;
	}

	/**
	 * The touch that goes on to the gesture handling: the up of a drag goes on as a cancel, since
	 * the drag has turned the page and the gesture handling must not turn it again.
	 */
	public static MotionEvent touchToForward(MotionEvent ev, boolean dragged) {
		if (!dragged || ev.getActionMasked() != MotionEvent.ACTION_UP) {
			return ev;
		}
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		return cancel;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = PRE; i <= NEXT; i++) {
			if (mItems[i] != null) {
				mItems[i].layout(i * width, 0, (i + 1) * width, b - t);
			}
		}
		if (mScroller.isFinished() && !mIsBeingDragged) {
			scrollTo(width, 0);
		}
	}

	/**
	 * The page views draw the moving matrices of the page data, so they are redrawn with the
	 * pager.
	 */
	@Override
	public void invalidate() {
		super.invalidate();
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).invalidate();
		}
	}

	/**
	 * The selection and search marks of the current page are drawn over its bitmap.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mPageDatas != null && mItems[CUR] != null && mPageDatas.mCurPage != null) {
			canvas.save();
			canvas.translate(mItems[CUR].getLeft(), mItems[CUR].getTop());
			mPageDatas.mCurPage.drawSelectContent(canvas);
			canvas.restore();
		}
	}

	// The members below bind the pager to the reader's page data and adapter.

	protected boolean hasData() {
		return mPageDatas != null;
	}

	protected View createItem(int slot) {
		if (mAdapter == null) {
			return null;
		}
		mAdapter.startUpdate(this);
		PageView item = mAdapter.instantiateItem(this, mCurItem + slot - CUR, null, slot);
		mAdapter.finishUpdate(this);
		return item;
	}

	protected Bitmap getPageData(int slot) {
		return slot == PRE ? mPageDatas.mPrePageData
				: (slot == NEXT ? mPageDatas.mNextPageData : mPageDatas.mCurPageData);
	}

	protected void bindItem(View item, int slot) {
		Bitmap data = hasData() ? getPageData(slot) : null;
		if (data != null && data.isRecycled()) {
			data = null;
		}
		((PageView) item).setPageData(data);
		((ImageView) item).setImageBitmap(data);
	}

	protected void setItemMargin(View item, int left, int right, int top, int bottom) {
		((PageView) item).setMargin(left, right, top, bottom);
	}

	protected void destroyItem(int slot, View item) {
		if (mAdapter != null) {
			mAdapter.destroyItem(this, slot, item);
		} else {
			removeView(item);
		}
	}

	protected boolean isEdge(boolean next) {
		return next ? mPageDatas.isLastPage() : mPageDatas.isFirstPage();
	}

	protected void notice(boolean next) {
		if (mAdapter == null) {
			return;
		}
		if (next) {
			mAdapter.noticeLast(getContext());
		} else {
			mAdapter.noticeFirst(getContext());
		}
	}

	protected void turnData(boolean next) {
		if (next) {
			mPageDatas.doNext();
		} else {
			mPageDatas.doPre();
		}
	}

	protected boolean canDrag() {
		return canDrag(mPageDatas);
	}

	/**
	 * Pages turn by hand only where they can turn, and not while text is selected or a pinch runs.
	 */
	public static boolean canDrag(PageDatasDeal pageDatas) {
		return pageDatas.canScrollPage() && !ReadingViewGestureListener.mSelectContent
				&& !ZoomTouchResponser.mZoomDealing;
	}

	protected void forwardTouch(MotionEvent ev) {
		if (getContext() instanceof Activity) {
			((Activity) getContext()).onTouchEvent(ev);
		}
	}
}
