package com.galvovex.apabi.reader.view.viewpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;

import com.galvovex.apabi.reader.view.volume.VolumeView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Drives the pager and the page-turn view as the reading handlers and PageDatasDeal do, over a
 * book of pages 1 to 3 whose bitmaps are filled with their page number and turn like the page
 * data's previous, current and next bitmaps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageTurnViewsTest {

	static final int W = 100;
	static final int H = 40;

	/** Previous, current and next page of pages 1..3, as PageDatasDeal holds them. */
	static class Pages {
		int cur = 2;
		int turns = 0;
		int notices = 0;
		int lastForwarded = -1;

		Bitmap page(int n) {
			if (n < 1 || n > 3) {
				return null;
			}
			Bitmap b = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
			b.eraseColor(0xFF000000 | n);
			return b;
		}

		Bitmap get(int what) {
			return page(what == 2 ? cur - 1 : (what == 3 ? cur + 1 : cur));
		}

		boolean edge(boolean next) {
			return next ? cur == 3 : cur == 1;
		}

		void turn(boolean next) {
			cur += next ? 1 : -1;
			turns++;
		}
	}

	static int pageOf(Bitmap b) {
		return b.getPixel(0, 0) & 0xFF;
	}

	static class Pager extends ViewPagerScroll {
		final Pages pages = new Pages();

		Pager(Context context) {
			super(context);
		}

		@Override protected boolean hasData() { return true; }
		@Override protected View createItem(int slot) { return new ImageView(getContext()); }
		@Override protected Bitmap getPageData(int slot) { return pages.get(slot == 0 ? 2 : (slot == 2 ? 3 : 1)); }
		@Override protected void bindItem(View item, int slot) { ((ImageView) item).setImageBitmap(getPageData(slot)); }
		@Override protected void setItemMargin(View item, int l, int r, int t, int b) { item.setPadding(l, t, r, b); }
		@Override protected void destroyItem(int slot, View item) { removeView(item); }
		@Override protected boolean isEdge(boolean next) { return pages.edge(next); }
		@Override protected void notice(boolean next) { pages.notices++; }
		@Override protected void turnData(boolean next) { pages.turn(next); }
		@Override protected boolean canDrag() { return true; }
		@Override protected void forwardTouch(MotionEvent ev) { pages.lastForwarded = ev.getActionMasked(); }

		int shownPage() {
			return pageOf(((BitmapDrawable) getCurObject().getDrawable()).getBitmap());
		}
	}

	static class Volume extends VolumeView {
		final Pages pages = new Pages();

		Volume(Context context) {
			super(context, W, H, 2);
		}

		@Override protected boolean hasData() { return true; }
		@Override protected Bitmap getPageData(int what) { return pages.get(what); }
		@Override protected boolean isEdge(boolean next) { return pages.edge(next); }
		@Override protected boolean canDrag() { return true; }
		@Override protected void forwardTouch(MotionEvent ev) { pages.lastForwarded = ev.getActionMasked(); }

		/** As PageDatasDeal.clickToNextPage: the view shows the turn, then the data turns. */
		@Override protected void turnData(boolean next) {
			if (next) {
				clickToNextPage(null);
			} else {
				clickToPrePage(null);
			}
			pages.turn(next);
		}
	}

	static void layout(View v) {
		v.measure(MeasureSpec.makeMeasureSpec(W, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(H, MeasureSpec.EXACTLY));
		v.layout(0, 0, W, H);
	}

	static void touch(View v, int action, float x) {
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, H / 2, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void pagerTurnsByCallAndByDrag() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Pager pager = new Pager(activity);
		activity.setContentView(pager);
		pager.setPageBitmaps();
		shadowOf(Looper.getMainLooper()).idle();
		int w = pager.getWidth();
		assertTrue(w > 0);
		assertEquals(w, pager.getScrollX());
		assertEquals(2, pager.shownPage());

		// A tap's doNext slides for mScrollTime, then the data turns and the pages are handed out.
		pager.mScrollTime = 250;
		pager.doNext();
		assertEquals(0, pager.pages.turns);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(1, pager.pages.turns);
		assertEquals(3, pager.shownPage());
		assertEquals(w, pager.getScrollX());

		// At the last page the adapter's prompt is shown instead.
		pager.doNext();
		assertEquals(1, pager.pages.notices);
		assertEquals(1, pager.pages.turns);

		// A rightward drag past a quarter of the width turns back; the gesture handling gets a cancel.
		pager.mScrollTime = 0;
		touch(pager, MotionEvent.ACTION_DOWN, w * 0.1f);
		touch(pager, MotionEvent.ACTION_MOVE, w * 0.6f);
		assertTrue(ViewPagerScroll.mIsBeingDragged);
		assertTrue(pager.getScrollX() < w);
		touch(pager, MotionEvent.ACTION_UP, w * 0.6f);
		assertFalse(ViewPagerScroll.mIsBeingDragged);
		assertEquals(MotionEvent.ACTION_CANCEL, pager.pages.lastForwarded);
		assertEquals(2, pager.shownPage());

		// A short drag slides back without turning, and a tap goes on to the gesture handling.
		touch(pager, MotionEvent.ACTION_DOWN, w * 0.1f);
		touch(pager, MotionEvent.ACTION_MOVE, w * 0.3f);
		touch(pager, MotionEvent.ACTION_UP, w * 0.3f);
		assertEquals(2, pager.pages.turns);
		assertEquals(w, pager.getScrollX());
		touch(pager, MotionEvent.ACTION_DOWN, w * 0.5f);
		touch(pager, MotionEvent.ACTION_UP, w * 0.5f);
		assertEquals(MotionEvent.ACTION_UP, pager.pages.lastForwarded);
		assertEquals(2, pager.pages.turns);
	}

	@Test
	public void volumeViewSweepsToTheNextPage() {
		Volume volume = new Volume(RuntimeEnvironment.getApplication());
		layout(volume);
		volume.setBitmaps(volume.pages.get(1), volume.pages.get(3));
		Bitmap screen = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);

		// Halfway through a drag to the next page: the turning page on the left, the next on the right.
		touch(volume, MotionEvent.ACTION_DOWN, 90);
		touch(volume, MotionEvent.ACTION_MOVE, 40);
		assertTrue(VolumeView.mIsBeingDragged);
		volume.draw(new Canvas(screen));
		assertEquals(2, pageOf(Bitmap.createBitmap(screen, 10, 10, 1, 1)));
		assertEquals(3, pageOf(Bitmap.createBitmap(screen, 90, 10, 1, 1)));

		// Released past a quarter: the page data turns and the sweep ends on page 3.
		touch(volume, MotionEvent.ACTION_UP, 40);
		assertFalse(VolumeView.mIsBeingDragged);
		assertEquals(MotionEvent.ACTION_CANCEL, volume.pages.lastForwarded);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(3, volume.pages.cur);
		volume.draw(new Canvas(screen));
		assertEquals(3, pageOf(Bitmap.createBitmap(screen, 10, 10, 1, 1)));

		// A tap turn back, as clickToPrePage does.
		volume.turnData(false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(2, pageOf(((BitmapDrawable) volume.getDrawable()).getBitmap()));
	}
}
