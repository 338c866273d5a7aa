/*
 * A vertical slide-down panel that sits mostly above its parent, hidden by a negative top margin
 * so only the handle button at its bottom shows. Dragging the handle moves the margin directly
 * through the gesture detector. Releasing after a drag, a tap or a click starts an AsynMove task
 * that steps the margin to fully open (0) or fully closed (-mTopMargin). Reaching either end fires
 * the matching listener and swaps the handle image. Content goes into the inner container through
 * fillPanelContainer.
 */
package com.galvovex.apabi.reader.readershelf;

import android.content.Context;
import android.os.AsyncTask;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galvovex.apabi.reader.R;

/**
 * 最近书架的panel显示层.
 */
public class RecentShelfPanel extends LinearLayout implements GestureDetector.OnGestureListener
{
	/* 通用属性内容区 */
	private static final int HANDLE_HEIGHT = 30; // handler
	// height,其实也是未打开状态是panel与屏幕底层高度的偏差
	private static final int MOVE_HEIGHT = 50; // 每次的移动量.
	private static final int UPDATE_RATE = 500; // 两次移动之间的最短间隔(ms)
	/**
	 * Height hidden while closed, equal to the panel height minus the handle; e.g. a height of 300
	 * gives 270.
	 */
	private int mTopMargin = 0; // 未打开时刻跟顶层的间距.(包含handler高度)
	private float mScrollY; // 用户的滚动距离.
	/**
	 * Set by onScroll and cleared by onDown; it decides whether ACTION_UP snaps the panel to an
	 * end.
	 */
	private boolean mIsScrolling = false; // 用户是否拖动.

	/* 通用对象 */
	private Context mContext = null;
	private GestureDetector mGestureDetector = null;

	/* 接口内容区 */
	private PanelClosedEvent panelClosedEvent = null;
	private PanelOpenedEvent panelOpenedEvent = null;

	/* 动画内容区 */
	private long mLastTime = -UPDATE_RATE;
	private long mCurTime = 0;

	/* 公共可访问属性内容区 */
	public Button btnHandler;
	private LinearLayout panelContainer;

	public RecentShelfPanel(Context context, View v, int width, int height)
	{
		super(context);

		mContext = context;
		mGestureDetector = new GestureDetector(mContext, this);
		mGestureDetector.setIsLongpressEnabled(false);

		// A margin of -height + HANDLE_HEIGHT pushes everything but the handle above the top; e.g.
		// a height of 300 gives a topMargin of -270.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
		lp.topMargin = -lp.height + HANDLE_HEIGHT;
		mTopMargin = Math.abs(lp.topMargin);
		setLayoutParams(lp);

		setOrientation(LinearLayout.VERTICAL);
		btnHandler = new Button(context);
		btnHandler.setLayoutParams(new LinearLayout.LayoutParams(width, HANDLE_HEIGHT));
		btnHandler.setOnTouchListener(handlerTouchEvent);
		// A click opens the panel while any part of it is hidden and closes it once it is fully
		// open.
		btnHandler.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
			{
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
				if (lp.topMargin < 0)
				{
					excuteUpdate(MOVE_HEIGHT);
				}
				else if (lp.topMargin >= 0)
				{
					excuteUpdate(-MOVE_HEIGHT);
				}
			}
		});
		btnHandler.setBackgroundResource(R.drawable.shelf_opened);

		// The container sits above the handle and fills the height the handle leaves.
		panelContainer = new LinearLayout(context);
		panelContainer.setLayoutParams(new LinearLayout.LayoutParams(
												LayoutParams.MATCH_PARENT,
												lp.height - HANDLE_HEIGHT));
		this.addView(panelContainer);
		this.addView(btnHandler);
	}

	private OnTouchListener handlerTouchEvent = new OnTouchListener()
	{
		public boolean onTouch(View view, MotionEvent event)
		{
			// 拖动结束时由isOnTouch处理，其余交给手势识别.
			if (event.getAction() == MotionEvent.ACTION_UP && mIsScrolling)
				return isOnTouch(view, event);
			else
				return mGestureDetector.onTouchEvent(event);
		}
	};

	/**
	 * Snaps to the nearer end: e.g. with mTopMargin 270, margins from -135 up to 0 open the panel,
	 * and margins below -135 close it.
	 */
	private boolean isOnTouch(View v, MotionEvent event)
	{
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();

		if (lp.topMargin >= -mTopMargin / 2)
			excuteUpdate(MOVE_HEIGHT);
		else if (lp.topMargin < -mTopMargin / 2)
			excuteUpdate(-MOVE_HEIGHT);

		return mGestureDetector.onTouchEvent(event);
	}

	/**
	 * A request less than UPDATE_RATE ms after the last accepted one is dropped, so animations do
	 * not start on top of each other.
	 */
	private void excuteUpdate(int moveHeight)
	{
		// 比较时间差。
		if ((mCurTime = System.currentTimeMillis()) - mLastTime > UPDATE_RATE)
		{
			mLastTime = mCurTime;
			new AsynMove().execute(moveHeight);
		}
	}

	/**
	 * 设置Panel关闭时的事件
	 * 
	 * @param event
	 */
	public void setPanelClosedEvent(PanelClosedEvent event)
	{
		this.panelClosedEvent = event;
	}

	/**
	 * 设置Panel打开时候的会回调处理.
	 * 
	 * @param event
	 */
	public void setPanelOpenedEvent(PanelOpenedEvent event)
	{
		this.panelOpenedEvent = event;
	}

	public void fillPanelContainer(View v)
	{
		this.panelContainer.addView(v);
	}

	@Override
	public boolean onDown(MotionEvent e)
	{
		// A new touch starts with no pending drag distance and not scrolling.
		mScrollY = 0;
		mIsScrolling = false;

		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		mIsScrolling = true;
		// mScrollY holds the drag distance not yet applied to the margin; its whole pixels are added
		// to the current margin on each event. The result is clamped to [-mTopMargin, 0].
		mScrollY += -distanceY;

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
		int delta = (int) mScrollY;
		mScrollY -= delta;
		lp.topMargin = lp.topMargin + delta;
		if (lp.topMargin > 0)
			lp.topMargin = 0;
		if (lp.topMargin < -mTopMargin)
			lp.topMargin = -mTopMargin;

		setLayoutParams(lp);

		return false;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{
	}

	/**
	 * A tap toggles the panel the same way as the button click.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
		if (lp.topMargin < 0)
		{
			excuteUpdate(MOVE_HEIGHT);
		}
		else if (lp.topMargin >= 0)
		{
			excuteUpdate(-MOVE_HEIGHT);
		}

		return false;
	}

	/**
	 * 负责显示打开/关闭的动画.
	 *
	 */
	class AsynMove extends AsyncTask<Integer, Integer, Void>
	{
		private boolean isDown = false;

		@Override
		protected Void doInBackground(Integer... params)
		{
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
			// A positive argument means open, with the margin rising to 0; a negative one means
			// close.
			isDown = params[0] > 0;

			int times = 0, left = 0, len = Math.abs(params[0]);
			if (isDown)
				left = -lp.topMargin % len;
			else
				left = (mTopMargin + lp.topMargin) % len;

			if (isDown)
				times = -lp.topMargin / Math.abs(len);
			else
				times = (mTopMargin + lp.topMargin) / Math.abs(len);

			for (int i = 0; i < times; i++)
			{
				publishProgress(len);
				try
				{
					Thread.sleep(Math.abs(params[0]));
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			if (left != 0)
				publishProgress(left);

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			// Runs on the UI thread; each step is clamped to [-mTopMargin, 0] before it is
			// applied.
			int len = Math.abs(values[0]);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
	
			if (isDown)
				lp.topMargin += len;
			else
				lp.topMargin -= len;

			if (lp.topMargin < -mTopMargin)
				lp.topMargin = -mTopMargin;
			if (lp.topMargin > 0)
				lp.topMargin = 0;

			// 状态切换.

			if (lp.topMargin == 0 && panelOpenedEvent != null)
			{
				panelOpenedEvent.onPanelOpened(RecentShelfPanel.this);
				btnHandler.setBackgroundResource(R.drawable.shelf_closed);
			}
			else if (lp.topMargin == -mTopMargin && panelClosedEvent != null)
			{
				panelClosedEvent.onPanelClosed(RecentShelfPanel.this);
				btnHandler.setBackgroundResource(R.drawable.shelf_opened);
			}

			setLayoutParams(lp);
		}
	}

	/**
	 * Both callbacks receive this panel as their argument.
	 */
	public interface PanelClosedEvent
	{
		public void onPanelClosed(View panel);
	}

	public interface PanelOpenedEvent
	{
		public void onPanelOpened(View panel);
	}
}
