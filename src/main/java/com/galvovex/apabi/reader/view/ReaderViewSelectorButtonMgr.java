/*
 * Drives the floating menu shown over a text selection in the reading view. One layout is inflated
 * and attached to the selector container that the activity's view handler supplies. The menu then
 * switches among several panels inside it: normal, null-text, highlight-edit, annotation style,
 * color grid and share choices. A caller picks a panel with prepareLayout and places it with
 * setLayoutPosition or showLayoutToShade, which set the container's top and left margins and show
 * at most one of two arrow images. mCurrentView is the shared state: each prepare method points it
 * at a panel, and the show and hide methods act on it and the container. Button listeners store a
 * numeric id in mClickedId and then either pass it to the activity's onMenuItemClicked or open a
 * second panel; picks in the color grid write to SettingsInfo and refresh the pages.
 */
package com.galvovex.apabi.reader.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galvovex.apabi.domain.settings.SettingsInfo;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.view.reusable.ReaderToast;
import com.galvovex.apabi.reader.view.share.ReaderShareQQHandler;
import com.galvovex.apabi.reader.view.share.ReaderShareSinaHandler;
import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.apabi.util.WirelessNetworkChecker;

/**
 * Every view lookup goes through the single inflated root mSelectorLayout, so each panel exists
 * once per instance and is found lazily the first time it is prepared.
 */
public class ReaderViewSelectorButtonMgr {

    // Normal状态
    private RelativeLayout                mSelectorNormalLayout        = null;
    /**
     * Buttons of the normal panel. The annotation and note buttons are looked up only when the
     * view handler reports annotations on the first prepareLayoutNormal call, so otherwise they
     * stay null.
     */
    private Button                        mSelectorNormalCopy   = null;
    private Button                        mSelectorNormalAnnotation    = null;
    private Button                        mSelectorNormalNote   = null;
    private Button                        mSelectorNormalSearch = null;
    private Button                        mSelectorNormalShare  = null;

    // 重新被调整过的click按钮
    private RelativeLayout                mSelectorAnnotationLayout    = null;
    /**
     * Style buttons of the annotation panel, filled in by prepareLayoutAnnotation the first time
     * the annotation button is pressed.
     */
    private Button                        mBtnAnnotationHightLight     = null;
    private Button                        mBtnAnnotationDeleteLine     = null;
    private Button                        mBtnAnnotationUnderLine      = null;

    // NullText状态
    private RelativeLayout                mSelectorNullTextLayout      = null;
    /**
     * Buttons of the panel shown for the SELECTOR_TPYE_TEXT_NULL type, filled in by
     * prepareLayoutNullText.
     */
    private Button                        mSelectorNullTextCopyAll     = null;
    private Button                        mSelectorNullTextShare       = null;

    // TextHighLight状态
    private RelativeLayout                mSelectorTextHighLightLayout = null;
    /**
     * Buttons of the panel shown for the SELECTOR_TPYE_TEXT_EDIT_ANNOTATION type, filled in by
     * prepareLayoutClickHighLightText.
     */
    private Button                        mSelectorHighLightColor      = null;
    private Button                        mSelectorHighLightShare      = null;
    private Button                        mSelectorHighLightDeleteAnnotation = null;
   
    /**
     * Share-target panel and its two buttons, found lazily by prepareLayoutShare; it is reached
     * only through a share button after the wireless check passes.
     */
    private RelativeLayout                mWeiboChoicesContainer       = null;
    private Button                        mShareToSina                 = null;
    private Button                        mShareToQQ                   = null;

    /**
     * Color grid panel. mColorAdapter is replaced on every prepareLayoutSelectorColor call, and
     * mGridViewListener reads whichever adapter is current.
     */
    private RelativeLayout                mGridViewContainer           = null;
    private GridView                      mGridView                    = null;
    private ColorAdapter                  mColorAdapter                = null;

    // 底部的容器
    private ImageView                     mBottomTriangle              = null;
    /**
     * Arrow images above and below the buttons. showArrows toggles them, and the private helpers
     * keep at most one of them visible.
     */
    private ImageView                     mTopTriangle                 = null;
    /**
     * mSelectorLayoutContainer is the host returned by getSelectorMenu, and its layout params
     * carry the menu position. mSelectorLayout is the inflated root that every findViewById runs
     * on.
     */
    private RelativeLayout                mSelectorLayoutContainer     = null;
    private RelativeLayout                mSelectorLayout              = null;
    private RelativeLayout                mExtraLayoutContainer        = null;

    //各种状态的常量
    public static final int               SELECTOR_TPYE_NORMAL         = 1;
    public static final int               SELECTOR_TPYE_TEXT_NULL      = 2;
    /**
     * SECOND_CLICK_TPYE values reuse the numbers 1 and 2 from the SELECTOR_TPYE set, so the two
     * sets can't be told apart if held in the same variable.
     */
    public static final int               SECOND_CLICK_TPYE_COLOR      = 1;
    public static final int               SELECTOR_TPYE_TEXT_EDIT_ANNOTATION = 3;
    public static final int               SECOND_CLICK_TPYE_ANNOTATION = 2;
    //点击按钮的状态
    private int                           mClickedId                   = 0;    
    //返回标志
    private int                           mReturnType                  = 0;

    /**
     * mPosY holds the top margin from the last setLayoutPosition call, and the annotation and
     * color panels reuse it so they appear at the menu's height. mPosX is set only by getPosX and
     * reused while it stays above zero.
     */
    private int                           mPosX;
    private int                           mPosY;

    // 当前状态View
    private View                          mCurrentView                 = null;  

    // Activity
    private ReadingViewActivity           mReaderViewActivity          = null;  

    // 选中的文字
    private String                        mSelectedText                = null;
    /**
     * Built by putToBundle from the activity's file title and sent as the share title.
     */
    private String                        mSelectedTitle               = null;
    
    //布局高度
    public static final int               LAYOUT_HEIGHT                = 80;
    public static final int               LAYOUT_HEIGHT_ADD_SHARE      = 50;

    //布局宽度
    public static final int               LAYOUT_WIDTH                 = 320;
    public static final int               ITEM_LAYOUT_WIDTH            = 60;

    /**
     * Takes the selected text from the argument. The type parameter is not read here, so a panel
     * still has to be chosen with prepareLayout before anything can be shown.
     */
    @SuppressLint("WrongViewCast")
    public ReaderViewSelectorButtonMgr(ReadingViewActivity activity, String selectedText, int type) {

        mReaderViewActivity = activity;
        mSelectedText = selectedText;

        // Inflating with a null parent leaves the root unattached; it is added to the selector
        // container a few lines below.
        if (null == mSelectorLayout) {
            mSelectorLayout = (RelativeLayout) mReaderViewActivity.getLayoutInflater().inflate(R.layout.reader_reading_mode_txt_selector_layout, null);
            mExtraLayoutContainer = (RelativeLayout) mSelectorLayout.findViewById(R.id.reader_reading_mode_txt_selector_layout_buttons);
			mBottomTriangle = (ImageView) mSelectorLayout.findViewById(R.id.reader_reading_mode_txt_selector_layout_buttons_bottom_triangle);
			mTopTriangle = (ImageView) mSelectorLayout.findViewById(R.id.reader_reading_mode_txt_selector_layout_buttons_top_triangle);
        }

        // 将baslayoutMgr管理的view添加到ReaderBase里去
        mSelectorLayoutContainer = mReaderViewActivity.getViewHandler().getSelectorMenu();
        // Attaching in the constructor puts the menu into the view tree at once, but nothing shows
        // until a panel and the container are made visible.
        if (null != mSelectorLayout) {
            mSelectorLayoutContainer.addView(mSelectorLayout);
        }
    }

    /**
     * Like the other constructor, but it reads the selected text from the view handler when one
     * exists, and it looks up mExtraLayoutContainer by a different id.
     */
    public ReaderViewSelectorButtonMgr(ReadingViewActivity activity) {

        mReaderViewActivity = activity;
        
        // A missing view handler leaves mSelectedText null here; putToBundle fetches the text
        // again before sharing.
        if (null != mReaderViewActivity.getViewHandler()) {
			mSelectedText = mReaderViewActivity.getViewHandler().getCurSelectedText();
        }

        if (null == mSelectorLayout) {
            mSelectorLayout = (RelativeLayout) mReaderViewActivity.getLayoutInflater().inflate(R.layout.reader_reading_mode_txt_selector_layout, null);
            mExtraLayoutContainer = (RelativeLayout) mSelectorLayout.findViewById(R.id.reader_reading_mode_txt_selector_relative_layout_contain_all);
			mBottomTriangle = (ImageView) mSelectorLayout.findViewById(R.id.reader_reading_mode_txt_selector_layout_buttons_bottom_triangle);
			mTopTriangle = (ImageView) mSelectorLayout.findViewById(R.id.reader_reading_mode_txt_selector_layout_buttons_top_triangle);
        }

        // 将baslayoutMgr管理的view添加到ReaderBase里去
		mSelectorLayoutContainer = mReaderViewActivity.getViewHandler().getSelectorMenu();
        if (null != mSelectorLayout) {
            mSelectorLayoutContainer.addView(mSelectorLayout);
        }
    }

    /**
     * True once a panel has been prepared, or when getVisibleLayout finds a visible panel that
     * fits the current type.
     */
    public boolean isReadyForShowCurLayout() {
        return getCurrentLayout() != null;
    }

    /**
     * Shows the prepared panel and its container where they were last placed, without computing a
     * new position.
     */
    public void showCurLayout() {
        setCurrentLayoutVisible();
    }

    /**
     * Detaches the menu from the old container and re-attaches it to whatever container the view
     * handler returns now. The panel stays INVISIBLE after this until it is shown again.
     */
    public void onSwitch() {
        if (null != mSelectorLayoutContainer) {
        	setCurrentLayoutInvisible();
            mSelectorLayoutContainer.removeAllViews();
        }
        
		mSelectorLayoutContainer = mReaderViewActivity.getViewHandler().getSelectorMenu();
	    if (null != mSelectorLayout) {
	    	mSelectorLayoutContainer.removeAllViews();
	    	mSelectorLayoutContainer.addView(mSelectorLayout);
	    }

    }

    /**
     * Each of these user events simply closes the menu.
     */
    public void onClick() {
        hideAll();
    }

    public void onKeyCodeBack() {
        hideAll();
    }

    public void doNext() {
        hideAll();
    }

    public void doPrevious() {
        hideAll();
    }

    /**
     * The panel becomes INVISIBLE and the container GONE. mCurrentView is kept, so showCurLayout
     * can bring back the same panel later.
     */
    public void hideAll() {
        setCurrentLayoutInvisible();

        if (mSelectorLayoutContainer != null)
            mSelectorLayoutContainer.setVisibility(View.GONE);
    }

    /**
     * The result is cached in mCurrentView, so the lookup by visibility in getVisibleLayout runs
     * only while no panel has been prepared.
     */
    public View getCurrentLayout() {
        if (mCurrentView == null)
            mCurrentView = getVisibleLayout();

        return mCurrentView;
    }

    public RelativeLayout getCurrentLayoutParent() {
        return mSelectorLayoutContainer;
    }

	/**
	 * Uses the measured height of the current panel. An unmeasured panel reports 0, and then the
	 * 80-pixel default is returned, so position math still has a nonzero height.
	 */
	public int getLayoutHeight() {
		int height = LAYOUT_HEIGHT;
		if (null != mCurrentView) {
			height = mCurrentView.getHeight();
			height = (height > 0) ? height : LAYOUT_HEIGHT;
		}
		return height;
	}

	/**
	 * Same fallback scheme as the height: a width of 0 from an unmeasured panel is replaced by the
	 * activity's view width.
	 */
	public int getLayoutWidth() {
		
		int viewWidth = getViewWidth();
		int width = viewWidth;
		if (null != mCurrentView) {
			width = mCurrentView.getWidth();
			width = (width > 0) ? width : viewWidth;
		}
		
		return width;
	}

    /**
     * Both the panel and its container must be VISIBLE, because hideAll hides them on different
     * visibility levels.
     */
    public boolean isMenuShowing() {
        View layout = getCurrentLayout();
        RelativeLayout parent = getCurrentLayoutParent();
        if (layout == null || parent == null)
            return false;
        return layout.getVisibility() == View.VISIBLE && parent.getVisibility() == View.VISIBLE;
    }

    /**
     * A left of -1 tells setMenuPosition to set only the vertical position, leaving the left
     * margin at 0.
     */
    public void showLayoutToShade(int top, int bottom) {
        setMenuPosition(-1, top, bottom); 
        showCurLayout();
    }

    /**
     * Tries to place the menu 50 px above the selection; failing that, 50 px below it; failing
     * that, centered on the selection. For example, with selTop 300 and a menu 80 tall, 300-50-80
     * = 170 is at least 0, so the menu goes above and the arrow points down.
     */
    private void setMenuPosition(int left, int selTop, int selBottom) {
        int menuPos = -1;
        int menuHeight = getLayoutHeight();
        boolean showArrow = true;
        int topBtnHeight = 50;
        boolean arrowPointsUp = true;
        int viewHeight = getViewHeight();

        menuPos = selTop - topBtnHeight - menuHeight;
        if (menuPos + 0 >= 0)
            arrowPointsUp = false;
        else {
            menuPos = selBottom + topBtnHeight;
            // Below the selection, the menu plus a 60 px margin must fit. With 190+80+60 = 330 and
            // a view 800 tall it fits, and the up-pointing arrow stays.
            if (menuPos + menuHeight + 60 <= viewHeight)
                showArrow = true;
            else {
            	showArrow = false;
                // Nothing fits, so the arrow is dropped and the menu is centered on the selection.
                // With selTop 400, selBottom 700 and height 80, that gives (1100-80)/2 = 510.
                menuPos = (selTop + selBottom - menuHeight) >> 1;
            }
        }
        // With preferMiddle true, any position that leaves the view jumps to the vertical middle
        // rather than being clamped to an edge.
        menuPos = getCorrectedMenuYPos(menuPos, true);
        if (left == -1) {
            ReaderLog.t("SelectionMenuManager", "menu", "left not set to layout");
            // The third argument inverts arrowPointsUp, because true there selects the bottom
            // triangle.
            setLayoutPosition(menuPos, showArrow, !arrowPointsUp);
            return;
        }
        int viewWidth = getViewWidth();
        int menuWidth = getLayoutWidth();
        ReaderLog.t("SelectionMenuManager", "menu width", menuWidth);
        int leftBoundary = 20;
        int rightBoundary = 20;
        // left arrives as the selection's center, so half the menu width is subtracted. A center
        // of 100 with width 320 gives -60, which is clamped to 20.
        left -= menuWidth >> 1;
        if (left < leftBoundary)
            left = leftBoundary;
        int rightPos = left + menuWidth;
        // If the right edge would come within 20 px of the view's right side, the left margin is
        // dropped entirely and the menu sits at x = 0.
        if (rightPos >= viewWidth - rightBoundary) {
            setLayoutPosition(menuPos, showArrow, !arrowPointsUp);
            return;
        } else {
            ReaderLog.t("SelectionMenuManager", "left pos", left);
            setLayoutPosition(left, menuPos, showArrow, !arrowPointsUp);
            return;
        }
    }

    /**
     * Centers the menu horizontally on the selection rectangle and places it vertically from the
     * rectangle's top and bottom.
     */
    public void showLayoutToShade(Rect selRect) {
		setMenuPosition(selRect.centerX(), selRect.top, selRect.bottom);
		showCurLayout();
    }

    /**
     * Always asks for an arrow. true selects the bottom triangle and false the top one.
     */
    public void setLayoutPosition(int top, boolean topAlignBottomOfLayout) {
		setLayoutPosition(top, true, topAlignBottomOfLayout);
	}

    /**
     * A fresh LayoutParams replaces the container's old ones, so any earlier left margin resets to
     * 0. A false topBtnBottomIsReq hides both arrows; otherwise horAll picks the bottom arrow when
     * true and the top arrow when false.
     */
    public void setLayoutPosition(int top, boolean topBtnBottomIsReq, boolean horAll) {
    	mPosY = top;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = top;
        mSelectorLayoutContainer.setLayoutParams(params);
        if (!topBtnBottomIsReq) {
			hideBothArrows();
            return;
        }
        if (horAll)
        	showTriangleBottom();
        else
        	showTriangleTop();
    }
    
    /**
     * Same as the three-argument form but keeps a left margin. mPosY is updated so later panels
     * can reuse the height.
     */
    public void setLayoutPosition(int left, int top, boolean topBtnBottomIsReq, boolean horAll) {
    	mPosY = top;
    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	params.leftMargin = left;
        params.topMargin = top;
        mSelectorLayoutContainer.setLayoutParams(params);
        if (!topBtnBottomIsReq) {
			hideBothArrows();
            return;
        }
        if (horAll)
        	showTriangleBottom();
        else
        	showTriangleTop();
    }

    /**
     * Positions the menu at both margins and always shows one arrow; unlike the other forms it has
     * no choice to hide both.
     */
    public void setLayoutPosition(int left, int top, boolean topAlignBottomOfLayout) {
    	mPosY = top;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = left;
        params.topMargin = top;
        mSelectorLayoutContainer.setLayoutParams(params);
        if (topAlignBottomOfLayout)
        	showTriangleBottom();
        else
        	showTriangleTop();
    }

    /**
     * Both levels are made visible, because hideAll sets the container to GONE.
     */
    private void setCurrentLayoutVisible() {
        if (mCurrentView != null)
            mCurrentView.setVisibility(View.VISIBLE);
        if (mSelectorLayoutContainer != null)
            mSelectorLayoutContainer.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE keeps the panel's space in the layout, and the container is left alone; hideAll
     * adds the container step.
     */
    private void setCurrentLayoutInvisible() {
        if (mCurrentView != null)
            mCurrentView.setVisibility(View.INVISIBLE);
    }

    /**
     * Chooses a panel by mReturnType and by which panel is visible right now. The annotation and
     * color panels count only when mClickedId holds 22 or 31, the values their buttons store.
     */
    private View getVisibleLayout() {
        if (mCurrentView != null)
            return mCurrentView;
        if (mReturnType == SELECTOR_TPYE_NORMAL) {
            if (mSelectorNormalLayout.getVisibility() == View.VISIBLE)
                return mSelectorNormalLayout;
            if (mClickedId == 22 && mSelectorAnnotationLayout.getVisibility() == View.VISIBLE)
                return mSelectorAnnotationLayout;
        } else if (mReturnType == SELECTOR_TPYE_TEXT_EDIT_ANNOTATION) {
            if (mSelectorTextHighLightLayout.getVisibility() == View.VISIBLE)
                return mSelectorTextHighLightLayout;
        } else if (mReturnType == SELECTOR_TPYE_TEXT_NULL) {
            if (mSelectorNullTextLayout.getVisibility() == View.VISIBLE)
                return mSelectorNullTextLayout;
            if (mClickedId == 31 && mGridViewContainer.getVisibility() == View.VISIBLE)
                return mGridViewContainer;
        }

        return null;
    }

    /**
     * Marks the old panel GONE, then lets the type-specific prepare method set mCurrentView. For
     * an unknown type mCurrentView keeps the old panel, so show brings that panel back.
     */
    public void prepareLayout(int type, boolean show) {

        // 当前的类型
        mReturnType = type;
        // 清理之前状态的显示
        if (mCurrentView != null)
            mCurrentView.setVisibility(View.GONE);

        switch (type) {
        case SELECTOR_TPYE_NORMAL: {
            prepareLayoutNormal();
            break;
        }
        case SELECTOR_TPYE_TEXT_NULL: {
            prepareLayoutNullText();
            break;
        }
        case SELECTOR_TPYE_TEXT_EDIT_ANNOTATION: {
            prepareLayoutClickHighLightText();
            break;
        }
        default:
            break;
        }

        if (show)
            setCurrentLayoutVisible();      
    }

    /**
     * Prepares the panel and positions it with an arrow, but does not make it visible;
     * showCurLayout or setCurrentLayoutVisible must follow.
     */
    public void prepareLayout(int type, int top, boolean topAlignBottomOfLayout) {
        // 当前的类型
        mReturnType = type;
        // 清理之前状态的显示
        if (mCurrentView != null)
            mCurrentView.setVisibility(View.GONE);

        switch (type) {
        case SELECTOR_TPYE_NORMAL: {
            prepareLayoutNormal();
            break;
        }
        case SELECTOR_TPYE_TEXT_NULL: {
            prepareLayoutNullText();
            break;
        }
        case SELECTOR_TPYE_TEXT_EDIT_ANNOTATION: {
            prepareLayoutClickHighLightText();
            break;
        }
        default:
            break;
        }

        setLayoutPosition(top, topAlignBottomOfLayout);
    }

    /**
     * Prepares, positions with both margins and shows in one call.
     */
    public void prepareLayout(int type, int left, int top, boolean topAlignBottomOfLayout) {
        // 当前的类型
        mReturnType = type;
        // 清理之前状态的显示
        if (mCurrentView != null)
            mCurrentView.setVisibility(View.GONE);

        switch (type) {
        case SELECTOR_TPYE_NORMAL: {
            prepareLayoutNormal();
            break;
        }
        case SELECTOR_TPYE_TEXT_NULL: {
            prepareLayoutNullText();
            break;
        }
        case SELECTOR_TPYE_TEXT_EDIT_ANNOTATION: {
            prepareLayoutClickHighLightText();
            break;
        }
        default:
            break;
        }

        setLayoutPosition(left, top, topAlignBottomOfLayout);
        setCurrentLayoutVisible();
    }

    /**
     * Replaces the activity used by every listener and by the size fallbacks.
     */
    public void setReaderViewActivityActivity(ReadingViewActivity activity) {
        mReaderViewActivity = activity;
    }

    
    /**
     * Stored text is replaced again by putToBundle, which rereads the view handler before sharing.
     */
    public void setSelectedText(String selectedText) {
        mSelectedText = selectedText;
    }

    /**
     * Shows the top arrow when top is true and otherwise the bottom arrow; returns whether the
     * requested arrow view exists.
     */
    public boolean showArrow(boolean top) {
		return showArrows(top, !top);
    }
    public void hideBothArrows(){
		showArrows(false, false);
    }

    private void showTriangleBottom() {
		showArrows(false, true);
	}
	
    private void showTriangleTop() {
		showArrows(true, false);
	}

    /**
     * The return value is false only when a requested arrow was never found. For example, top=true
     * with mTopTriangle null gives false, while top=false always passes that half.
     */
    private boolean showArrows(boolean top, boolean bottom) {

    	if (mTopTriangle != null)
			mTopTriangle.setVisibility(top ? View.VISIBLE : View.GONE);
		if (mBottomTriangle != null)
			mBottomTriangle.setVisibility(bottom ? View.VISIBLE : View.GONE);

		boolean arrowShown = (!top || mTopTriangle != null) && (!bottom || mBottomTriangle != null);

        return arrowShown;
    }

    /**
     * The lookups run once. Whether the annotation and note buttons are wired and shown is decided
     * by haveAnnotations on the first call only; later changes are not checked again.
     */
    private void prepareLayoutNormal() {
        if (mSelectorNormalLayout == null) {
            mSelectorNormalLayout = (RelativeLayout) mSelectorLayout.findViewById(R.id.reader_reading_mode_txt_selector_layout_buttons_normal);
            mSelectorNormalCopy = (Button) mSelectorLayout.findViewById(R.id.reader_reading_mode_txt_selector_normal_button_copy);
            mSelectorNormalCopy.setOnClickListener(mSelectorCopyListener);
            if (null != mReaderViewActivity.getViewHandler() && mReaderViewActivity.getViewHandler().haveAnnotations()) {
                mSelectorNormalAnnotation = (Button) mSelectorLayout.findViewById(R.id.reader_reading_mode_txt_selector_normal_button_annotation);
                mSelectorNormalAnnotation.setOnClickListener(mSelectorAnnotationListener);
                mSelectorNormalNote = (Button) mSelectorLayout.findViewById(R.id.reader_reading_mode_txt_selector_normal_button_note);
                mSelectorNormalNote.setOnClickListener(mSelectorNoteListener);
                LinearLayout noteContainer = (LinearLayout) mSelectorLayout.findViewById(R.id.reader_reading_mode_txt_selector_normal_button_note_container);
                noteContainer.setVisibility(View.VISIBLE);
                LinearLayout annotationContainer = (LinearLayout) mSelectorLayout.findViewById(R.id.reader_reading_mode_txt_selector_normal_button_annotation_container);
                annotationContainer.setVisibility(View.VISIBLE);
            }
            mSelectorNormalSearch = (Button) mSelectorLayout.findViewById(R.id.reader_reading_mode_txt_selector_button_search);
            mSelectorNormalSearch.setOnClickListener(mSelectorSearchListener);
            mSelectorNormalShare = (Button) mSelectorLayout.findViewById(R.id.reader_reading_mode_txt_selector_normal_button_share);
            mSelectorNormalShare.setOnClickListener(mSelectorShareListener);
        }
        mCurrentView = mSelectorNormalLayout;
    }

    /**
     * Lazily wires copy-all and share; the share button uses the same listener as the other
     * panels.
     */
    private void prepareLayoutNullText() {
        if (mSelectorNullTextLayout == null) {
            mSelectorNullTextLayout = (RelativeLayout) mSelectorLayout.findViewById(R.id.reader_reading_mode_txt_selector_layout_buttons_null_text);
            mSelectorNullTextCopyAll = (Button) mSelectorLayout.findViewById(R.id.reader_reading_mode_txt_selector_button_copy_all);
            mSelectorNullTextCopyAll.setOnClickListener(mSelectorNullTextCopyAllListener);
            mSelectorNullTextShare = (Button) mSelectorLayout.findViewById(R.id.reader_reading_mode_txt_selector_null_text_button_share);
            mSelectorNullTextShare.setOnClickListener(mSelectorShareListener);
        }
        mCurrentView = mSelectorNullTextLayout;
    }

    /**
     * Lazily wires color, share and delete-annotation for the panel shown when an existing
     * highlight is clicked.
     */
    private void prepareLayoutClickHighLightText() {
        if (mSelectorTextHighLightLayout == null) {
            mSelectorTextHighLightLayout = (RelativeLayout) mSelectorLayout.findViewById(R.id.reader_reading_mode_txt_selector_layout_buttons_text_high_light);
            mSelectorHighLightColor = (Button) mSelectorLayout.findViewById(R.id.reader_reading_mode_txt_selector_button_color);
            mSelectorHighLightColor.setOnClickListener(mSelectorColorListener);
            mSelectorHighLightShare = (Button) mSelectorLayout.findViewById(R.id.reader_reading_mode_txt_selector_text_high_light_button_share);
            mSelectorHighLightShare.setOnClickListener(mSelectorShareListener);
            mSelectorHighLightDeleteAnnotation = (Button) mSelectorLayout.findViewById(R.id.reader_reading_mode_txt_selector_button_delete_annotation);
            mSelectorHighLightDeleteAnnotation.setOnClickListener(mSelectorDeleteAnnotationListener);
        }
        mCurrentView = mSelectorTextHighLightLayout;
    }

    // 标注时的功能区
    private void prepareLayoutAnnotation() {
        // The back button found here and the one in the color panel share mBackButtonListener,
        // which restores the base panel for mReturnType.
        if (mSelectorAnnotationLayout == null) {
            mSelectorAnnotationLayout = (RelativeLayout) mSelectorLayout.findViewById(R.id.reader_reading_mode_txt_selector_layout_annotation_buttons_container);

            Button backBtn = (Button) mSelectorLayout.findViewById(R.id.reader_reading_mode_txt_selector_text_annotation_left_back_button);
            backBtn.setOnClickListener(mBackButtonListener);

            mBtnAnnotationHightLight = (Button) mSelectorLayout.findViewById(R.id.reader_reading_mode_txt_selector_text_annotation_hight_light_button);
            mBtnAnnotationHightLight.setOnClickListener(mBtnAnnotationHightLightListener);

            mBtnAnnotationDeleteLine = (Button) mSelectorLayout.findViewById(R.id.reader_reading_mode_txt_selector_text_annotation_delete_line_button);
            mBtnAnnotationDeleteLine.setOnClickListener(mBtnAnnotationDeleteLineListener);

            mBtnAnnotationUnderLine = (Button) mSelectorLayout.findViewById(R.id.reader_reading_mode_txt_selector_text_annotation_under_line_button);
            mBtnAnnotationUnderLine.setOnClickListener(mBtnAnnotationUnderLineListener);
        }
        mCurrentView = mSelectorAnnotationLayout;

        // Reuses the last top margin, with no left margin and no arrows, so the style panel
        // replaces the normal panel in place.
        setLayoutPosition(mPosY, false, false);
        setCurrentLayoutVisible();
    }

    // 分享按钮
    private void prepareLayoutShare(){
        // Lazily finds the share panel. The previous panel is set to GONE so only the share
        // choices show.
        if (null == mWeiboChoicesContainer) {
            mWeiboChoicesContainer = (RelativeLayout) mSelectorLayout.findViewById(R.id.layout_reading_mode_txt_share_container);

            mShareToSina = (Button) mSelectorLayout.findViewById(R.id.btn_reader_reading_mode_txt_share_to_sina);
            mShareToSina.setOnClickListener(mShareToSinaListener);

            mShareToQQ = (Button) mSelectorLayout.findViewById(R.id.btn_reader_reading_mode_txt_share_to_QQ);
            mShareToQQ.setOnClickListener(mShareToQQListener);
        }
        if (null != mCurrentView) {
            mCurrentView.setVisibility(View.GONE);
        }
        
        mCurrentView = mWeiboChoicesContainer;
        
        DisplayMetrics dm =  mReaderViewActivity.getBaseContext().getResources().getDisplayMetrics();
        // Vertically centers a block 130 scaled units tall. For example, with heightPixels 1280
        // and scaledDensity 2, (1280-260)/2 = 510.
        int top = (int) ((dm.heightPixels - 130 * dm.scaledDensity)/2);
        setLayoutPosition(top, false, false);
        setCurrentLayoutVisible();
    }

    /**
     * Setting mClickedId to 31 lets getVisibleLayout recognize the grid. A new adapter of the
     * given type is built each call, and the column count equals its item count, so all colors sit
     * in one row.
     */
    public void prepareLayoutSelectorColor(int type) {

        // 颜色设置
        mClickedId = 31;

        if (null == mGridViewContainer) {

            mGridViewContainer = (RelativeLayout) mSelectorLayout.findViewById(R.id.reader_reading_mode_txt_selector_layout_gallery_buttons_container);
            Button backBtn = (Button) mSelectorLayout.findViewById(R.id.reader_reading_mode_txt_note_and_annotation_gallery_left_button);
			backBtn.setOnClickListener(mBackButtonListener);

            mGridView = (GridView) mSelectorLayout.findViewById(R.id.reader_reading_mode_txt_note_and_annotation_grid_view);
			mGridView.setOnItemClickListener(mGridViewListener);
        }
        mColorAdapter = new ColorAdapter(mReaderViewActivity.getBaseContext(), type);
        mGridView.setAdapter(mColorAdapter);
        int count = mColorAdapter.getCount();
        mGridView.setNumColumns(count);

        mCurrentView = mGridViewContainer;

    	// The horizontal start is computed once and reused while it is above zero.
    	if (mPosX <= 0) {
    		getPosX();
    	}
        setLayoutPosition(mPosX, mPosY, false, false);
        setCurrentLayoutVisible();
    }

    /**
     * Centers the panel across the screen width. With widthPixels 1440, an unmeasured panel and
     * scaledDensity 3, the width is 6*60*3 = 1080, so mPosX = 180. When the result would be 0 or
     * less, mPosX is 0, and the next call computes it again.
     */
    private void getPosX() {
    	
    	DisplayMetrics dm =  mReaderViewActivity.getBaseContext().getResources().getDisplayMetrics();
    	int width = 0;
    	if (mCurrentView != null) {
    		width = mCurrentView.getWidth();
    	}
    	if (width <= 0) {
    		width = (int) (6 * ITEM_LAYOUT_WIDTH * dm.scaledDensity);
    	}
    	int value = dm.widthPixels - width;
    	if (value <= 0) {
    		mPosX = 0;
		} else {
			mPosX = value / 2;
		}    	
    }


    /**
     * A negative position or one whose bottom reaches the view height is corrected: to the middle
     * when preferMiddle is true, otherwise clamped to the top or bottom edge.
     */
    private int getCorrectedMenuYPos(int menuPos, boolean preferMiddle) {
        if (menuPos < 0)
            return preferMiddle ? getMiddleMenuPos() : 0;
        int menuHeight = getLayoutHeight();
        int viewHeight = getViewHeight();
        if (menuPos + menuHeight >= viewHeight)
            return preferMiddle ? getMiddleMenuPos() : viewHeight - menuHeight;
        return menuPos;
    }

    /**
     * Vertical middle, for example (800-80)/2 = 360.
     */
    private int getMiddleMenuPos() {
        int menuHeight = getLayoutHeight();
        int viewHeight = getViewHeight();
        return (viewHeight - menuHeight) / 2;
    }

    /**
     * Uses the activity's view width; without an activity it returns the LAYOUT_WIDTH constant.
     */
    private int getViewWidth() {
		return (mReaderViewActivity == null) ? LAYOUT_WIDTH : mReaderViewActivity.getViewWidth();
    }

    private int getViewHeight() {
		return (mReaderViewActivity == null) ? LAYOUT_WIDTH : mReaderViewActivity.getViewHeight();
    }

    // -------------------click事件区----------------------

    // 返回
    View.OnClickListener  mBackButtonListener     = new View.OnClickListener() {

        // Hides the current panel and the color grid, then shows the base panel that matches
        // mReturnType; with any other type nothing is shown again.
        public void onClick(View v) {
            if (null != mCurrentView) {
                mCurrentView.setVisibility(View.GONE);
            }
            if (null != mGridViewContainer) {
                mGridViewContainer.setVisibility(View.GONE);
            }
            if (mReturnType == SELECTOR_TPYE_NORMAL) {
                mCurrentView = mSelectorNormalLayout;
                setCurrentLayoutVisible();
            } else if (mReturnType == SELECTOR_TPYE_TEXT_NULL) {
                mCurrentView = mSelectorNullTextLayout;
                setCurrentLayoutVisible();
            } else if (mReturnType == SELECTOR_TPYE_TEXT_EDIT_ANNOTATION) {
                mCurrentView = mSelectorTextHighLightLayout;
                setCurrentLayoutVisible();
            }
        }
    };
    /**
     * Rereads the title and selected text from the activity, wraps the title as "#title# ", and
     * stores both under the keys ShareTitle and ShareContent. A null title becomes "#null# " by
     * Java string concatenation.
     */
    private Bundle putToBundle() {

        Bundle bundle = new Bundle();

        if (mReaderViewActivity != null) {
            mSelectedTitle = mReaderViewActivity.getFileTitle();
            mSelectedText = mReaderViewActivity.getViewHandler().getCurSelectedText();
        }
        
        mSelectedTitle="#"+mSelectedTitle+"# ";

        bundle.putString("ShareTitle", mSelectedTitle);
        bundle.putString("ShareContent", mSelectedText);

        return bundle;
    }

    /**
     * Closes the share choices and starts ReaderShareSinaHandler with request code 1001, so any
     * result comes back to the activity's onActivityResult.
     */
    private View.OnClickListener mShareToSinaListener = new View.OnClickListener() {

        public void onClick(View v) {
            mWeiboChoicesContainer.setVisibility(View.GONE);
            
            Bundle bundle = putToBundle();

            if (bundle != null) {
                Intent urIntent = new Intent(mReaderViewActivity, ReaderShareSinaHandler.class);
                urIntent.putExtras(bundle);
                
                mReaderViewActivity.startActivityForResult(urIntent, 1001);
            }
        }
    };

    /**
     * Same flow as the Sina listener, but it uses the QQ handler and its own request-code
     * constant.
     */
    private View.OnClickListener mShareToQQListener = new View.OnClickListener() {

        public void onClick(View v) {
            mWeiboChoicesContainer.setVisibility(View.GONE);

            Bundle bundle = putToBundle();

            if (bundle != null) {
                Intent urIntent = new Intent(mReaderViewActivity, ReaderShareQQHandler.class);
                
                urIntent.putExtras(bundle);
                
                mReaderViewActivity.startActivityForResult(urIntent, ReaderShareQQHandler.SHARE_QQ_ACTIVITY_EVENT);

            }
        }
    };
    
    /**
     * The whole menu is hidden first. Without wireless access a toast is shown and the menu stays
     * hidden; otherwise prepareLayoutShare makes the container visible again with only the share
     * panel.
     */
    View.OnClickListener    mSelectorShareListener                = new View.OnClickListener() {

                                                                      public void onClick(View v) {
                                                                          
                                                                          hideAll();
                                                                          
                                                                          if (!WirelessNetworkChecker.checkWirelessEnable(mReaderViewActivity)) {
                                                                              ReaderToast.getInstance().show(mReaderViewActivity, R.string.error_log_on_online, false);
                                                                              return;
                                                                          }
                                                                          prepareLayoutShare();
                                                                      }
                                                                  };
    // 搜索
    private View.OnClickListener mSelectorSearchListener           = new View.OnClickListener() {

                                                                      // Stores 24 and forwards it to the activity. The
                                                                      // panel turns INVISIBLE but the container stays
                                                                      // visible, so the activity decides what shows next.
                                                                      public void onClick(View v) {

                                                                          mClickedId = 24;
                                                                          setCurrentLayoutInvisible();
                                                                          
                                                                          if(null == mReaderViewActivity){
                                                                              return;
                                                                          }
                                                                          
                                                                          mReaderViewActivity.onMenuItemClicked(mClickedId);
                                                                      }
                                                                  };

    // 复制
    private View.OnClickListener mSelectorCopyListener           = new View.OnClickListener() {

                                                                     // Stores 21, hides the panel and forwards the id to
                                                                     // the activity.
                                                                     public void onClick(View v) {

                                                                         mClickedId = 21;
                                                                         setCurrentLayoutInvisible();
                                                                               
                                                                         if(null == mReaderViewActivity){
                                                                              return;
                                                                         }
                                                                          
                                                                         mReaderViewActivity.onMenuItemClicked(mClickedId);
                                                                     }
                                                                 };

    // 标注
    private View.OnClickListener mSelectorAnnotationListener     = new View.OnClickListener() {

                                                                     // Stores 22, which getVisibleLayout needs to
                                                                     // recognize the annotation panel, and switches to
                                                                     // that panel instead of calling the activity.
                                                                     public void onClick(View v) {

                                                                         mClickedId = 22;
																			setCurrentLayoutInvisible();
		
																			prepareLayoutAnnotation();
		
                                                                     }
                                                                 };

    // 批注
    private View.OnClickListener mSelectorNoteListener           = new View.OnClickListener() {

                                                                     // Stores 23, hides the panel and forwards the id to
                                                                     // the activity.
                                                                     public void onClick(View v) {
                                                                         setCurrentLayoutInvisible();
                                                                         mClickedId = 23;
                                                                               
                                                                         if(null == mReaderViewActivity){
                                                                              return;
                                                                         }
                                                                          
                                                                         mReaderViewActivity.onMenuItemClicked(mClickedId);

                                                                     }
                                                                 };

    // NullText 界面全选事件
    private View.OnClickListener mSelectorNullTextCopyAllListener = new View.OnClickListener() {

                                                                     // Stores 11, hides the panel and forwards the id to
                                                                     // the activity.
                                                                     public void onClick(View v) {
                                                                         mClickedId = 11;
                                                                         setCurrentLayoutInvisible();
                                                                         mReaderViewActivity.onMenuItemClicked(mClickedId);
                                                                     }
                                                                 };
    
    // 标注界面高亮事件
    private View.OnClickListener mBtnAnnotationHightLightListener = new View.OnClickListener() {

                                                                             // Forwards 1 and leaves the style panel visible; the
                                                                             // underline and delete-line buttons below do the
                                                                             // same with 2 and 3.
                                                                             public void onClick(View v) {
                                                                                 mClickedId = 1;
                                                                                 mReaderViewActivity.onMenuItemClicked(mClickedId);
                                                                             }
                                                                         };

    // 标注界面下划线事件
    private View.OnClickListener mBtnAnnotationUnderLineListener  = new View.OnClickListener() {

                                                                             public void onClick(View v) {
                                                                                 mClickedId = 2;
                                                                                 mReaderViewActivity.onMenuItemClicked(mClickedId);
                                                                             }
                                                                         };

    // 标注界面删除线事件
    private View.OnClickListener mBtnAnnotationDeleteLineListener = new View.OnClickListener() {

                                                                             public void onClick(View v) {
                                                                                 mClickedId = 3;
                                                                                 mReaderViewActivity.onMenuItemClicked(mClickedId);
                                                                             }
                                                                         };
   
    // 颜色
    private View.OnClickListener mSelectorColorListener = new View.OnClickListener() {
                                                    // Stores 31, hides the highlight panel and forwards
                                                    // the id to the activity.
                                                    public void onClick(View v) {
                                                        mClickedId = 31;
                                                        setCurrentLayoutInvisible();

                                                        mReaderViewActivity.onMenuItemClicked(mClickedId);
                                                    }
                                                 };

    // 删除标注
    private View.OnClickListener mSelectorDeleteAnnotationListener = new View.OnClickListener() {
                                                        // Stores 34, hides the highlight panel and forwards
                                                        // the id to the activity.
                                                        public void onClick(View v) {
                                                            mClickedId = 34;
                                                            setCurrentLayoutInvisible();

                                                            mReaderViewActivity.onMenuItemClicked(mClickedId);
                                                        }
                                                    };
   
    /**
     * Turns a grid pick into a color setting. The setting field is chosen by the current adapter's
     * type, and the pages are refreshed so the change is drawn.
     */
    private AdapterView.OnItemClickListener mGridViewListener      = new AdapterView.OnItemClickListener() {
                                                                     
        // Returns -1 when there is no activity or when the resource is missing.
        private int getColorByResID(int id ){
            if(mReaderViewActivity == null){
                return -1;
            }
            
            try{
                return mReaderViewActivity.getResources().getColor(id);
            }catch ( Resources.NotFoundException e ){
                //do nothing
            }
            return -1;
        }
                                                                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                                                                            // A negative position is treated as the first item.
                                                                            if (position < 0) {
                                                                                position = 0;
                                                                            }

                                                                            ColorAdapter adapter = null;
                                                                           
                                                                            if (mReaderViewActivity == null || mColorAdapter == null) {
                                                                                return;
                                                                            } else {
                                                                                adapter = mColorAdapter;
                                                                            }

                                                                            if (null != adapter) {
                                                                             
                                                                                // The adapter gives a resource id, which is resolved
                                                                                // to a color int. For LINE_WIDTH_ADAPTER the same
                                                                                // resolved int is stored as the line width.
                                                                                int resId = adapter.getResValueItem(position);
                                                                                int colorValue = -1;                                                                               
                                                                                colorValue = getColorByResID(resId);                                                                               
                                                                               
                                                                                // Marks the settings as changed before writing the
                                                                                // new value.
                                                                                SettingsInfo.getInstance().setChanges(true);
                                                                                
                                                                                int type = adapter.getAdapterType();                                                                               
                                                                                switch(type){
                                                                                
																					case ColorAdapter.UNDER_LINE_COLOR_ADAPTER: {
																						SettingsInfo.getInstance().getAnnotationSettings()
																								.setUnderLineColor(colorValue);
                                                                                        break;
                                                                                        }
																					case ColorAdapter.DELETE_LINE_COLOR_ADAPTER: {
																						SettingsInfo.getInstance().getAnnotationSettings()
																								.setDeleteLineColor(colorValue);
                                                                                        break;
                                                                                        }
																					case ColorAdapter.HIGH_LIGHT_LINE_ADAPTER: {
																						SettingsInfo.getInstance().getAnnotationSettings()
																								.setHighLightColor(colorValue);
                                                                                        break;
                                                                                        }
																					case ColorAdapter.LINE_WIDTH_ADAPTER: {
																						SettingsInfo.getInstance().getAnnotationSettings()
																								.setLineWidth(colorValue);
                                                                                        break;
                                                                                        }
                                                                                    default:
                                                                                        break;
                                                                                }
                                                                               
                                                                                // Passes the value to the activity and redraws the
                                                                                // pages; this happens even when the adapter type
                                                                                // matched no case.
                                                                                mReaderViewActivity.setColorOfActivated(colorValue);
                                                                                mReaderViewActivity.getPageDatas().refreshPages();
                                                                            }
                                                                        }
																	};

}
