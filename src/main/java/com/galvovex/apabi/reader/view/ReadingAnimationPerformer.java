/*
 * Plays the page-turn animation on a ViewFlipper when the reader advances a page. animate4Flip
 * checks the page-animation setting. If animation is off it removes the flipper's animations;
 * otherwise it turns the gesture direction into a push direction, loads the matching in/out
 * animations, and sets their duration. It then shows the next view. mFlingDirection records which
 * animations are loaded so that repeated flips in the same direction do not reload them.
 */
package com.galvovex.apabi.reader.view;

import android.content.Context;
import android.view.animation.Animation;
import android.widget.ViewFlipper;

import com.galvovex.apabi.domain.settings.SettingsBaseInfo;
import com.galvovex.apabi.domain.settings.SettingsInfo;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.view.common.MotionDirection;

public class ReadingAnimationPerformer {
    private static final int FLINGDIRECTION_PUSHRIGHT = 1;
    private static final int FLINGDIRECTION_PUSHLEFT = 2;
    private static final int FLINGDIRECTION_PUSHDOWN = 3;
    private static final int FLINGDIRECTION_PUSHUP = 4;
    private static final int FLINGDIRECTION_INVALID = -1;

    /**
     * Durations in milliseconds. The long one is used when the motion runs along the screen's
     * longer side.
     */
    private int FLIPPING_DURATION_LONG = 500;
    private int FLIPPING_DURATION_SHORT = 300;

    private int mFlingDirection = FLINGDIRECTION_INVALID;
    private Context mContext = null;
    private ViewFlipper mContentViewFlipper = null;
    private ReadingContextProvider mCtxProvider = null;

    public ReadingAnimationPerformer(ViewFlipper contentViewFlipper, ReadingContextProvider ctxProvider) {
        mFlingDirection = FLINGDIRECTION_INVALID;
        mContentViewFlipper = contentViewFlipper;
        mContext = ctxProvider.getmContext();
        mCtxProvider = ctxProvider;
    }

    /**
     * True only if the context provider supplied a non-null context.
     */
    public boolean isReady() {
        return mContext != null;
    }

    public void animate4Flip(int flipDirection) {
        // 1 表示无翻页动画
        if (SettingsInfo.getInstance().getCommonSettings().getPageAnimation() == SettingsBaseInfo.ANIMATION_DEFAULT) {
            clearFlippingAnimation();
        } else {
            setFlingDirection(convertMotionDirectionToFlingDirection(flipDirection));
            adjustAnimationDuration();
        }
        mContentViewFlipper.showNext();
    }

    /**
     * Content is pushed the opposite way to the gesture; for example, a leftward swipe maps to
     * PUSHRIGHT. Unknown directions map to INVALID, which setFlingDirection ignores, leaving the
     * current animations in place.
     */
    private int convertMotionDirectionToFlingDirection(int mdDirection) {
        switch (mdDirection) {
            case MotionDirection.LEFTWARD:
                return FLINGDIRECTION_PUSHRIGHT;
            case MotionDirection.UPWARD:
                return FLINGDIRECTION_PUSHDOWN;
            case MotionDirection.RIGHTWARD:
                return FLINGDIRECTION_PUSHLEFT;
            case MotionDirection.DOWNWARD:
                return FLINGDIRECTION_PUSHUP;
        }
        return FLINGDIRECTION_INVALID;
    }

    private void setFlingDirection(int flingDirection) {
        // Animations are reloaded only when the direction changes or none are set.
        if (mContentViewFlipper.getInAnimation() != null && mFlingDirection == flingDirection) {
            return;
        }

        switch (flingDirection) {
            case FLINGDIRECTION_PUSHRIGHT:
                mFlingDirection = FLINGDIRECTION_PUSHRIGHT;
                mContentViewFlipper.setInAnimation(mContext, R.anim.page_push_right_in);
                mContentViewFlipper.setOutAnimation(mContext, R.anim.page_push_right_out);
                break;
            case FLINGDIRECTION_PUSHLEFT:
                mFlingDirection = FLINGDIRECTION_PUSHLEFT;
                mContentViewFlipper.setInAnimation(mContext, R.anim.page_push_left_in);
                mContentViewFlipper.setOutAnimation(mContext, R.anim.page_push_left_out);
                break;
            case FLINGDIRECTION_PUSHDOWN:
                mFlingDirection = FLINGDIRECTION_PUSHDOWN;
                mContentViewFlipper.setInAnimation(mContext, R.anim.page_push_down_in);
                mContentViewFlipper.setOutAnimation(mContext, R.anim.page_push_down_out);
                break;
            case FLINGDIRECTION_PUSHUP:
                mFlingDirection = FLINGDIRECTION_PUSHUP;
                mContentViewFlipper.setInAnimation(mContext, R.anim.page_push_up_in);
                mContentViewFlipper.setOutAnimation(mContext, R.anim.page_push_up_out);
                break;
        }
    }

    /**
     * Resetting mFlingDirection makes the next animated flip load its animations again.
     */
    private void clearFlippingAnimation() {
        if (mContentViewFlipper.getInAnimation() != null) {
            mContentViewFlipper.setInAnimation(null);
            mFlingDirection = FLINGDIRECTION_INVALID;
        }

        if (mContentViewFlipper.getOutAnimation() != null) {
            mContentViewFlipper.setOutAnimation(null);
            mFlingDirection = FLINGDIRECTION_INVALID;
        }
    }

    /**
     * Runs on every animated flip, even when no reload took place, so the duration follows the
     * current orientation.
     */
    private void adjustAnimationDuration() {
        if (mContentViewFlipper == null) {
            return;
        }

        doAdjustAnimationDuration(mContentViewFlipper.getInAnimation());
        doAdjustAnimationDuration(mContentViewFlipper.getOutAnimation());
    }

    private void doAdjustAnimationDuration(Animation anm) {
        if (anm == null) {
            return;
        }

        // Example: in portrait, an upward swipe gives PUSHDOWN, which is vertical, so the duration
        // is 500 ms; a leftward swipe gives 300 ms.
        boolean horizontalFlipping = (mFlingDirection == FLINGDIRECTION_PUSHLEFT ||
                mFlingDirection == FLINGDIRECTION_PUSHRIGHT);

        int wantedDuration;
        if (mCtxProvider.isLandscapeOriented()) {
            wantedDuration = horizontalFlipping ?
                    FLIPPING_DURATION_LONG :
                    FLIPPING_DURATION_SHORT;
        } else {
            wantedDuration = horizontalFlipping ?
                    FLIPPING_DURATION_SHORT :
                    FLIPPING_DURATION_LONG;
        }
        anm.setDuration(wantedDuration);
    }

}
