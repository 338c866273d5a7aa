/*
 * Holds the views of a search bar, which are an input box, a search button and previous and next
 * buttons inside one layout, and shows or hides the bar and the two step buttons. initialize looks
 * the views up in an Activity, attaches the given listeners and opens the soft keyboard, and it
 * must run before any method that touches a view. setFaceState picks one of four button layouts.
 * mCurFaceIndex remembers the current layout, so a repeated request changes nothing.
 */
package com.galvovex.apabi.reader.view.search;

import android.app.Activity;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.galvovex.apabi.util.UIUtils;

public class Face {
	private static final int INDEX_INITFACE = 0;
	private static final int INDEX_ONLYNEXT = 1;
	private static final int INDEX_ONLYPREV = 2;
	private static final int INDEX_BOTH = 3;

	/**
	 * Starts at INDEX_BOTH without any view being touched, so a first setFaceWithBothPrevAndNext
	 * call returns early and leaves the buttons as the layout declared them.
	 */
	private int mCurFaceIndex = INDEX_BOTH;

	private Button mPrevBtn = null;
	private Button mNextBtn = null;
	private EditText mEditText = null;
	private Button mSearchBtn = null;

	private RelativeLayout mLayout = null;

	/**
	 * Each id must resolve to a view of the cast type in the Activity, or the casts or the
	 * listener calls below fail.
	 */
	public void initialize(Activity parentAtv, int parentLayoutId,
			int searchResId, int previousBtnId, int nextBtnId, int inputBoxId,
			View.OnClickListener searchBtnListener,
			View.OnClickListener prevListener,
			View.OnClickListener nextListener,
			View.OnKeyListener inputBoxListener) {

		mLayout = (RelativeLayout) parentAtv.findViewById(parentLayoutId);
		mPrevBtn = (Button) parentAtv.findViewById(previousBtnId);
		mNextBtn = (Button) parentAtv.findViewById(nextBtnId);
		mEditText = (EditText) parentAtv.findViewById(inputBoxId);
		mSearchBtn = (Button) parentAtv.findViewById(searchResId);

		mSearchBtn.setOnClickListener(searchBtnListener);
		mNextBtn.setOnClickListener(nextListener);
		mPrevBtn.setOnClickListener(prevListener);
		mEditText.setOnKeyListener(inputBoxListener);

		UIUtils.showSoftInput(parentAtv, mEditText);

	}

	private void setCurFaceIndex(int faceIndex) {
		mCurFaceIndex = faceIndex;
	}

	private int getCurFaceIndex() {
		return mCurFaceIndex;
	}

	public EditText getContentEditText() {
		return mEditText;
	}

	public Button getNextBtn() {
		return mNextBtn;
	}

	public Button getPreviousBtn() {
		return mPrevBtn;
	}

	public Button getSearchBtn() {
		return mSearchBtn;
	}

	/**
	 * Does nothing before initialize; hiding the bar also closes the keyboard for the input box.
	 */
	public void show(boolean show) {
		if (mLayout == null)
			return;

		// 关闭时隐藏键盘
		if (!show)
			UIUtils.hideVirtualKeyboard(mEditText.getContext(), mEditText);

		mLayout.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public boolean isShowing() {
		if (mLayout != null && mLayout.getVisibility() == View.VISIBLE)
			return true;

		return false;
	}

	public RelativeLayout getLayout() {
		return mLayout;
	}

	public int getHeight() {
		return (mLayout == null) ? 0 : mLayout.getHeight();
	}

	public String getKeyWord() {
		Editable editable = mEditText.getText();
		String key = String.valueOf(editable);
		return key;
	}

	public boolean setKeyWord(String keyWord) {
		if (mEditText == null || keyWord == null)
			return false;
		mEditText.setText(keyWord);
		return true;
	}

	/**
	 * Maps the two flags to one of the four layouts; for example, (false, true) shows only the
	 * next button.
	 */
	public void setFaceState(boolean isShowPrev, boolean isShowNext) {
		boolean isHideNext = !isShowNext;

		if (!isShowPrev && isHideNext) {
			setInitFace();

		} else if (!isShowPrev && !isHideNext) {
			setFaceWithNext();

		} else if (isShowPrev && isHideNext) {
			setFaceWithPrev();

		} else {
			setFaceWithBothPrevAndNext();
		}
	}

	public void setInitFace() {
		// Skips the view updates when this layout is already the current one, as each of the four
		// setters does.
		if (getCurFaceIndex() == INDEX_INITFACE)
			return;
		mNextBtn.setVisibility(View.GONE);
		mPrevBtn.setVisibility(View.GONE);
		setCurFaceIndex(INDEX_INITFACE);
	}

	public void setFaceWithNext() {
		if (getCurFaceIndex() == INDEX_ONLYNEXT)
			return;

		mNextBtn.setVisibility(View.VISIBLE);
		mPrevBtn.setVisibility(View.GONE);

		setCurFaceIndex(INDEX_ONLYNEXT);
	}

	public void setFaceWithPrev() {
		if (getCurFaceIndex() == INDEX_ONLYPREV)
			return;

		mNextBtn.setVisibility(View.GONE);
		mPrevBtn.setVisibility(View.VISIBLE);

		setCurFaceIndex(INDEX_ONLYPREV);
	}

	public void setFaceWithBothPrevAndNext() {
		if (getCurFaceIndex() == INDEX_BOTH)
			return;

		mNextBtn.setVisibility(View.VISIBLE);
		mPrevBtn.setVisibility(View.VISIBLE);

		setCurFaceIndex(INDEX_BOTH);
	}
}
