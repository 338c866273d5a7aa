/*
 * Loads the reader menu's slide and fade animations on first request and caches each one, so every
 * getter returns the same Animation instance on later calls. The Context passed to a getter is
 * used only on that getter's first call.
 */
package com.galvovex.apabi.reader.view;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.galvovex.apabi.reader.R;

public class AnimationLoader {

	private Animation mShowAction = null;
	private Animation mHideAction = null;
	private Animation mHideActionStatusShowed = null;
	private Animation mAlphaAnimation = null;
	private Animation mShowTopAction = null;
	private Animation mHideTopAction = null;

	public Animation getUpInAnimation(Context ctx) {
		if (mShowAction != null) {
			return mShowAction;
		}
		mShowAction = AnimationUtils.loadAnimation(ctx,
				R.anim.menu_push_up_in);
		return mShowAction;
	}

	public Animation getDownOutAnimation(Context ctx) {
		if (mHideAction != null) {
			return mHideAction;
		}
		mHideAction = AnimationUtils.loadAnimation(ctx,
				R.anim.menu_push_down_out);
		return mHideAction;
	}

	public Animation getDownInAnimation(Context ctx) {
		if (mShowTopAction != null) {
			return mShowTopAction;
		}
		mShowTopAction = AnimationUtils.loadAnimation(ctx,
				R.anim.menu_push_down_in);
		return mShowTopAction;
	}

	public Animation getUpOutAnimation(Context ctx) {
		if (mHideTopAction != null) {
			return mHideTopAction;
		}
		mHideTopAction = AnimationUtils.loadAnimation(ctx,
				R.anim.menu_push_up_out);
		return mHideTopAction;
	}

	public Animation getHideActionStatusShown(Context ctx) {
		if (mHideActionStatusShowed != null) {
			return mHideActionStatusShowed;
		}
		mHideActionStatusShowed = AnimationUtils.loadAnimation(ctx,
				R.anim.menu_push_down_out_status_showed);
		return mHideActionStatusShowed;
	}

	/**
	 * The fade-in is loaded through ctx and given a 3 ms duration and a linear interpolator
	 * resolved through baseCtx. Because the instance is cached, these settings, and any changes
	 * callers make later, carry over to every later call.
	 */
	public Animation getAlphaAnimation(Context ctx, Context baseCtx) {
		if (mAlphaAnimation != null) {
			return mAlphaAnimation;
		}
		mAlphaAnimation = AnimationUtils.loadAnimation(ctx,
				android.R.anim.fade_in);
		mAlphaAnimation.setDuration(3);
		mAlphaAnimation.setInterpolator(baseCtx,
				android.R.anim.linear_interpolator);
		return mAlphaAnimation;
	}
}
