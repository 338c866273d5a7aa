package com.galvovex.apabi.reader.view.volume;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.galvovex.apabi.reader.view.render.PageDatasDeal;
import com.galvovex.apabi.reader.view.viewpage.ViewPagerScroll;

/**
 * Scroll page-turn view: shows the current page bitmap of PageDatasDeal. A turn, started by a tap
 * through the page data or by a drag, sweeps an edge across the view: the page behind shows on one
 * side of it, the turning page on the other, with a shadow along the edge. Mode 1 is a fixed
 * layout, drawn with the page data's backdrop and moving matrices; mode 2 is reflow. Touches also
 * go on to the reader's gesture handling, except the up of a drag, which goes on as a cancel.
 */
@SuppressLint("AppCompatCustomView")
public class VolumeView extends ImageView {

	/**
	 * True while a finger drags a page over.
	 */
	public static boolean mIsBeingDragged = false;

	private static final int TURN_TIME = 300;
	private static final int SHADOW_WIDTH = 30;

	/**
	 * Set once the fixed-layout backdrop of the current page is rendered.
	 */
	public boolean mDrawFuzzyBitmap = false;

	private PageDatasDeal mPageDatas = null;
	private int mMode;
	private Bitmap mCurBitmap = null;
	private Bitmap mNextBitmap = null;
	private boolean mIsDrawBackColor = false;
	private boolean mIsMenuShowed = false;
	private Toast mToast = null;

	/**
	 * 1 while turning to the next page, -1 to the previous one, 0 when no turn is shown.
	 */
	private int mTurnDirection = 0;
	private float mProgress = 0;
	private Bitmap mTurnFront = null;
	private Bitmap mTurnBack = null;
	private ValueAnimator mAnimator = null;
	private final GradientDrawable mShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
			new int[] { 0x66000000, 0x00000000 });

	private int mTouchSlop;
	private float mDownX;
	private boolean mDragged = false;

	public VolumeView(Activity activity, int width, int height, int mode) {
		this((Context) activity, width, height, mode);
	}

	protected VolumeView(Context context, int width, int height, int mode) {
		super(context);
		mMode = mode;
		setScaleType(ScaleType.MATRIX);
		setLayoutParams(new ViewGroup.LayoutParams(width, height));
		mTouchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
	}

	public void setPageDatasDeal(PageDatasDeal pageDatas) {
		mPageDatas = pageDatas;
	}

	/**
	 * @param cur  the page shown
	 * @param next the page a turn uncovers until the page data hands out its own
	 */
	public void setBitmaps(Bitmap cur, Bitmap next) {
		mCurBitmap = cur;
		mNextBitmap = next;
		setImageBitmap(usable(cur) ? cur : null);
	}

	/**
	 * Takes the current page from the page data again, unless a turn is being shown.
	 */
	public void refreshPageDatas() {
		if (mTurnDirection != 0 || !hasData()) {
			return;
		}
		setBitmaps(getPageData(PageDatasDeal.CUR), getPageData(PageDatasDeal.NEXT));
	}

	public void setIsDrawBackColor(boolean drawBackColor) {
		mIsDrawBackColor = drawBackColor;
	}

	/**
	 * While the menu shows, a drag does not turn the page; the tap closes the menu.
	 */
	public void setIsMenuShowed(boolean showed) {
		mIsMenuShowed = showed;
	}

	/**
	 * One toast is reused, so a new message replaces the one shown.
	 */
	public void toastShow(String msg) {
		if (mToast == null) {
			mToast = Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(msg);
		}
		mToast.show();
	}

	/**
	 * Shows the turn from the current page to the next; the page data turns itself right after.
	 */
	public void clickToNextPage(MotionEvent e) {
		startTurn(1, getPageData(PageDatasDeal.CUR), usable(getPageData(PageDatasDeal.NEXT)) ? getPageData(PageDatasDeal.NEXT) : mNextBitmap);
	}

	/**
	 * Shows the previous page coming over the current one.
	 */
	public void clickToPrePage(MotionEvent e) {
		startTurn(-1, getPageData(PageDatasDeal.PRE), getPageData(PageDatasDeal.CUR));
	}

	private void startTurn(int direction, Bitmap front, Bitmap back) {
		if (mTurnDirection != direction) {
			mProgress = 0;
		}
		mTurnDirection = direction;
		mTurnFront = front;
		mTurnBack = back;
		animateTo(1f);
	}

	private void animateTo(final float end) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mAnimator = ValueAnimator.ofFloat(mProgress, end);
		mAnimator.setDuration((long) (TURN_TIME * Math.abs(end - mProgress)));
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				mProgress = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			private boolean mCanceled = false;

			@Override
			public void onAnimationCancel(Animator animation) {
				mCanceled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!mCanceled) {
					endTurn();
				}
			}
		});
		mAnimator.start();
	}

	private void endTurn() {
		mTurnDirection = 0;
		mProgress = 0;
		mTurnFront = null;
		mTurnBack = null;
		mAnimator = null;
		refreshPageDatas();
		invalidate();
	}

	private static boolean usable(Bitmap bitmap) {
		return bitmap != null && !bitmap.isRecycled();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mIsDrawBackColor) {
			canvas.drawColor(Color.WHITE);
		}
		if (mTurnDirection != 0 && usable(mTurnFront) && usable(mTurnBack)) {
			drawTurn(canvas);
		} else if (mMode == 1 && hasData()) {
			Bitmap fuzzy = getPageData(6);
			if (mDrawFuzzyBitmap && usable(fuzzy)) {
				canvas.drawBitmap(fuzzy, getPageMatrix(true), null);
			}
			if (usable(mCurBitmap)) {
				canvas.drawBitmap(mCurBitmap, getPageMatrix(false), null);
			}
		} else {
			super.onDraw(canvas);
		}
		// The selection and search marks of the current page are drawn over it.
		if (mTurnDirection == 0 && mPageDatas != null && mPageDatas.mCurPage != null) {
			mPageDatas.mCurPage.drawSelectContent(canvas);
		}
	}

	/**
	 * The page behind fills the view; the turning page covers it from the left up to the edge,
	 * which moves left on a turn to the next page and right on a turn to the previous one.
	 */
	private void drawTurn(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		int edge = (int) (width * (mTurnDirection > 0 ? 1 - mProgress : mProgress));
		canvas.drawBitmap(mTurnBack, 0, 0, null);
		canvas.save();
		canvas.clipRect(0, 0, edge, height);
		// Reflowed pages are transparent, so the page behind is hidden under the background first.
		Drawable background = getBackground();
		if (background != null) {
			background.draw(canvas);
		} else {
			canvas.drawColor(Color.WHITE);
		}
		canvas.drawBitmap(mTurnFront, 0, 0, null);
		canvas.restore();
		mShadow.setBounds(edge, 0, edge + SHADOW_WIDTH, height);
		mShadow.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			if (!mDragged && ev.getPointerCount() == 1 && Math.abs(dx) > mTouchSlop && mTurnDirection == 0
					&& !mIsMenuShowed && hasData() && canDrag() && !isEdge(dx < 0)) {
				mDragged = true;
				mIsBeingDragged = true;
				if (dx < 0) {
					mTurnDirection = 1;
					mTurnFront = getPageData(PageDatasDeal.CUR);
					mTurnBack = getPageData(PageDatasDeal.NEXT);
				} else {
					mTurnDirection = -1;
					mTurnFront = getPageData(PageDatasDeal.PRE);
					mTurnBack = getPageData(PageDatasDeal.CUR);
				}
			}
			if (mIsBeingDragged && getWidth() > 0) {
				boolean sameSide = (dx < 0) == (mTurnDirection > 0);
				mProgress = sameSide ? Math.min(1f, Math.abs(dx) / getWidth()) : 0;
				invalidate();
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				if (action == MotionEvent.ACTION_UP && mProgress > 0.25f) {
					turnData(mTurnDirection > 0);
				}
				if (mAnimator == null) {
					animateTo(0f);
				}
			}
			break;
		default:
			break;
		}
		MotionEvent forward = ViewPagerScroll.touchToForward(ev, mDragged);
		forwardTouch(forward);
		if (forward != ev) {
			forward.recycle();
		}
		return true;
	}

	// The members below bind the view to the reader's page data.

	protected boolean hasData() {
		return mPageDatas != null;
	}

	/**
	 * @param what PageDatasDeal's page type: 1 current, 2 previous, 3 next, 6 backdrop
	 */
	protected Bitmap getPageData(int what) {
		return hasData() ? pageData(what, mPageDatas.mPrePageData, mPageDatas.mCurPageData,
				mPageDatas.mNextPageData, mPageDatas.mFuzzyBitmap) : null;
	}

	/**
	 * The bitmap of the page type out of a page data's previous, current, next and backdrop ones.
	 */
	protected static Bitmap pageData(int what, Bitmap pre, Bitmap cur, Bitmap next, Bitmap fuzzy) {
		return what == PageDatasDeal.PRE ? pre : (what == PageDatasDeal.NEXT ? next : (what == 6 ? fuzzy : cur));
	}

	protected Matrix getPageMatrix(boolean fuzzy) {
		return fuzzy ? mPageDatas.mFuzzyMatrix : mPageDatas.mClearMatrix;
	}

	protected boolean isEdge(boolean next) {
		return next ? mPageDatas.isLastPage() : mPageDatas.isFirstPage();
	}

	/**
	 * Goes through the page data, which checks the ends, calls clickTo*Page and turns.
	 */
	protected void turnData(boolean next) {
		if (next) {
			mPageDatas.clickToNextPage(null);
		} else {
			mPageDatas.clickToPrePage(null);
		}
	}

	protected boolean canDrag() {
		return ViewPagerScroll.canDrag(mPageDatas);
	}

	protected void forwardTouch(MotionEvent ev) {
		if (getContext() instanceof Activity) {
			((Activity) getContext()).onTouchEvent(ev);
		}
	}
}
