/*
 * Runs keyword search over a reflowed CEBX document and shows each match in the reading view. The
 * search bar (Face) routes its search button, Enter key, previous and next events back into this
 * delegate. A BookContentReflowSearcher starts at the reflow view's current paragraph and element
 * position and scans one paragraph at a time on an AsyncTask behind a cancellable progress dialog.
 * Matches are handed to a ReflowViewFindResultHighlighter, which is installed as the view's extra
 * drawer. setDoc must come before init, and a running flag stops a second search or next from
 * overlapping one in progress.
 */
package com.galvovex.apabi.reader.view.cebx.search;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.view.PageView;
import com.galvovex.apabi.reader.view.ReadingViewActivity;
import com.galvovex.apabi.reader.view.cebx.CEBXPageView;
import com.galvovex.apabi.reader.view.cebx.CEBXReflowViewParent;
import com.galvovex.apabi.reader.view.search.Face;
import com.galvovex.apabi.util.UIUtils;
import com.galvovex.cebxkit.CEBXStructureDocWrapper;
import com.galvovex.cebxkit.CxFlowPosition;
import com.galvovex.cebxkit.CxFlowRenderResult;
import com.galvovex.cebxkit.CxFlowSearchResult;
import com.galvovex.commondef.CommonSearchOption;

public class BookContentReflowSearchDelegate {
	private static final String ERROR_TAG = "BookContentSearchDelegate";
	private Face				mFace					= null;
	private ReadingViewActivity	mReaderAtv				= null;
	private CEBXStructureDocWrapper		mDocWrapper				= null;
	private CEBXReflowViewParent			mReflowView				= null;
	private ReflowViewFindResultHighlighter		mHighlighter			= null;
	private String				mKey					= null;
	private boolean				mInitialized			= false;
	private BookContentReflowSearcher			mSearcher				= null;
	/**
	 * Set by the first highlighted result; close() asks whether to return to the backed-up reading
	 * position only when this is true.
	 */
	private boolean				mPositionChanged		= false;
	/**
	 * True once the page view box has been shrunk by the search bar height; close(boolean) uses it
	 * to restore the full display size.
	 */
	private boolean				mViewSizeUpdated		= false;	
	/**
	 * Last result handed to the highlighter, so refreshResultShowing can prepare it again after a
	 * redraw.
	 */
	private CxFlowSearchResult mCurResultShowing = null;
	/**
	 * Read and written only through the synchronized accessors below, and from both UI callbacks
	 * and task callbacks.
	 */
	private volatile boolean	mIsSearchingTaskRunning	= false;

	synchronized void setSearchingTaskState(boolean running) {
		mIsSearchingTaskRunning = running;
	}

	synchronized boolean isSearchingTaskRunning() {
		return mIsSearchingTaskRunning;
	}

	private Face getCurFace() {
		return mFace;
	}

	public RelativeLayout getLayout() {
		return mFace == null ? null : mFace.getLayout();
	}

	/**
	 * Before calling this,the method "setDoc()" must be called first!
	 * 
	 */
	public boolean initAndStartSearch(ReadingViewActivity atv,
			CEBXReflowViewParent reflowView, String key) {
		// Reset is forced, so a fresh Face, searcher and highlighter replace any left from an
		// earlier session.
		if (!init(atv, reflowView, true))
			return false;
		Face face = getCurFace();
		if (face == null)
			return false;
		// A keyword the face rejects ends here, before the bar is shown or a search starts.
		if (!face.setKeyWord(key))
			return false;
		show(true);
		// startSearchInBook reads the keyword back from the face, which is why it is set first.
		return startSearchInBook();
	}

	/**
	 * Before calling this,the method "setDoc()" must be called first!
	 * 
	 * */
	public boolean init(ReadingViewActivity atv, CEBXReflowViewParent reflowView,
			boolean reset) {
		// Without reset, a second init is refused and returns false, even though the delegate is
		// already usable.
		if (mInitialized && !reset)
			return false;
		if ((atv == null) || (reflowView == null))
			return false;
		// The searcher below is built from the document wrapper, so init fails until setDoc has
		// supplied it.
		if (mDocWrapper == null)
			return false;

		mReaderAtv = atv;
		mReflowView = reflowView;
		mFace = new Face();
		// Wires the bar's search, previous and next buttons and its input box to the listener
		// fields declared further down.
		mFace.initialize(atv, R.id.common_relative_layout_search,
				R.id.sub_btn_common_search, R.id.sub_btn_common_previous,
				R.id.sub_btn_common_next, R.id.common_search_content,
				mSearchBtnListener, mPrevListener, mNextListener,
				mInputBoxListener);
		mFace.setInitFace();
		mInitialized = true;
		mSearcher = new BookContentReflowSearcher(mDocWrapper);
		mHighlighter = new ReflowViewFindResultHighlighter(mReaderAtv.getPageDatas(), mReflowView);
		mReflowView.setExtraDrawer(mHighlighter);
		// Records the reading position before any result moves the view, so close(true) can return
		// to it through restorePosition.
		mHighlighter.backupPosition();
		mPositionChanged = false;
		mViewSizeUpdated = false;
		mCurResultShowing = null;
		return true;
		
	}

	public void setDoc(CEBXStructureDocWrapper doc) {
		mDocWrapper = doc;
	}

	public void onConfigChanged(ReadingViewActivity atv, CEBXPageView cebxPageView) {
		if (cebxPageView == null) {
			return;
		}
		if (mSearcher == null) {
			return;
		}
		// The old highlighter's last render result is carried over to the highlighter built for
		// the new page view. The new highlighter is flagged as already backed up instead of
		// calling backupPosition.
		CxFlowRenderResult last = mHighlighter.getmOldResult();
		mHighlighter = new ReflowViewFindResultHighlighter(atv.getPageDatas(), (CEBXReflowViewParent)cebxPageView);
		mReaderAtv = atv;
		mReflowView = (CEBXReflowViewParent) cebxPageView;
		cebxPageView.setExtraDrawer(mHighlighter);		
		mHighlighter.setmBackuped(true);
		mHighlighter.setmOldResult(last);
		// Restarts the search, which re-initializes the searcher from the new view's paragraph and
		// element indices.
		startSearchInBook();
	}
	
	public void refreshResultShowing(){
		if (mCurResultShowing != null) {
			highlightCurrentResult(mCurResultShowing);
		}
		
	}

	public void show(boolean isShow) {
		Face face = getCurFace();
		if (face == null)
			return;
		// Toggles only when the requested state differs from the current one.
		if (face.isShowing() != isShow)
			face.show(isShow);
	}

	public boolean isShowing() {
		Face face = getCurFace();
		return (face != null) ? face.isShowing() : false;
	}

	/**
	 * Builds the start position from the paragraph and element indices and sets the key as the
	 * search pattern. A null or empty key returns false before the searcher is touched.
	 */
	private boolean initSearch(int paraIndex, int elemIndex, String key) {
		if ((key == null) || (key.length() == 0))
			return false;
		if (mDocWrapper == null) {
			Log.e(ERROR_TAG, "Doc not ready");
			return false;
		}
		CxFlowPosition flowPos = new CxFlowPosition();
		flowPos.elemIndex = elemIndex;		
		flowPos.paraIndex = paraIndex;
		CommonSearchOption searchOp = new CommonSearchOption();
		searchOp.pattern = key;

		return mSearcher.initialize(flowPos, searchOp);
	}

	/**
	 * Shared teardown for the quit dialog's answers: true restores the backed-up reading position,
	 * and false keeps wherever the last result left the view. The highlighter is dropped after its
	 * highlight is cancelled, and the view box goes back to full display size if it was shrunk.
	 */
	private void close(boolean returnToOldState) {
		mSearcher.releaseResourceAfterUsing();
		if (mHighlighter != null) {
			if (returnToOldState)
				mHighlighter.restorePosition();
			mHighlighter.cancelHighlight();
			mHighlighter = null;

		}
		if (mViewSizeUpdated) {
			restoreViewSize(true);
			mViewSizeUpdated = false;
		}
		
		show(false);		
	}
	
	/**
	 * Clears the reflow view reference first. When no result was ever highlighted, it tears down
	 * at once without asking. Otherwise a dialog asks: Yes calls close(true), while No or
	 * cancelling the dialog calls close(false).
	 */
	public void close() 
	{
		mReflowView = null;
		boolean positionChanged = isReadingPositionChanged();
		if ((!positionChanged)) {
			mSearcher.releaseResourceAfterUsing();
			if (mHighlighter != null) 
			{
				mHighlighter.cancelHighlight();
			}
			show(false);
			mHighlighter = null;
			return;
		}

		// An empty layout serves as the dialog body; only the title and buttons carry content.
		LinearLayout dialogLayout = new LinearLayout(mReaderAtv);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mReaderAtv);
		dialogBuilder.setTitle(R.string.search_ask_before_quit);
		dialogBuilder.setView(dialogLayout);

		dialogBuilder.setPositiveButton(R.string.search_answerYes_before_quit,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						close(true);
					}
				});

		dialogBuilder.setNegativeButton(R.string.search_answerNo_before_quit,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						close(false);
					}
				});
		dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

				close(false);

			}
		});
		dialogBuilder.show();
	}

	private boolean isReadingPositionChanged() {
		return mPositionChanged;
	}

	View.OnClickListener	mNextListener		= new View.OnClickListener() {

													@Override
													public void onClick(View v) {
														next();
													}
												};
	View.OnClickListener	mPrevListener		= new View.OnClickListener() {

													@Override
													public void onClick(View v) {
														previous();
													}
												};
	View.OnClickListener	mSearchBtnListener	= new View.OnClickListener() {

													@Override
													public void onClick(View v) {
														// Locks the same monitor as next, previous and the
														// task-state accessors, so starting a search cannot
														// interleave with them.
														synchronized (BookContentReflowSearchDelegate.this) {
															startSearchInBook();
														}
													}
												};
	View.OnKeyListener		mInputBoxListener	= new View.OnKeyListener() {

													@Override
													public boolean onKey(View v, int keyCode, KeyEvent event) {

														// Reacts only to Enter key-up on the search input
														// box and consumes it. Every other key returns
														// false, so normal typing still works.
														if ((v != null)
																&& (v.getId() == R.id.common_search_content)
																&& (keyCode == KeyEvent.KEYCODE_ENTER)
																&& (event.getAction() == KeyEvent.ACTION_UP)) {
															hideVirtualKeyboard();
															startSearchInBook();
															return true;

														}

														return false;
													}

												};

	/**
	 * The flag is set before branching, so taps during a background task are ignored. A result
	 * already buffered ahead is shown at once and the flag is cleared. Otherwise a task continues
	 * scanning from where the searcher stopped, and the task's onPostExecute or onCancelled clears
	 * the flag.
	 */
	private synchronized void next() {
		if (isSearchingTaskRunning()) {
			Log.w(ERROR_TAG, "next pressed when task is running.....do not respond to this.......");
			return;
		}
		setSearchingTaskState(true);
		if (mSearcher.haveNextSofar()) {
			CxFlowSearchResult result = mSearcher.getNext();
			updateSearchBar();
			highlightCurrentResult(result);
			setSearchingTaskState(false);
		} else {
			SearchTask task = new SearchTask();
			task.execute((Void[]) null);
		}

	}

	/**
	 * Walks back only through results already found, without starting a task or checking the
	 * running flag. When none remain, it just refreshes the bar's button states.
	 */
	private synchronized void previous() {
		if (!mSearcher.havePrevious()) {
			updateSearchBar();
			return;
		}
		CxFlowSearchResult result = mSearcher.getPrevious();
		updateSearchBar();
		highlightCurrentResult(result);
	}

	/**
	 * A null result or a missing highlighter records nothing. Otherwise the result is stored and
	 * the position marked changed before prepareForHighlight runs, so close() still asks even if
	 * preparing the rectangles fails.
	 */
	private void highlightCurrentResult(CxFlowSearchResult result) {
		if (result == null || mHighlighter == null) {
			Log.e(ERROR_TAG, "not ready for highlight!");
			return;
		}
		mCurResultShowing = result;
		if (!mPositionChanged)
			mPositionChanged = true;
		if (!mHighlighter.prepareForHighlight(result, mSearcher)) {
			Log.e(ERROR_TAG, "not ready to get rect!");
			return;
		}
	}

	/**
	 * The flag is set before initSearch and cleared only if initialization fails. On success it
	 * stays set until the task finishes or is cancelled.
	 */
	private boolean startSearchInBook() {
		Face face = getCurFace();
		if (face == null) {
			Log.e(ERROR_TAG, "face not ready!");
			return false;
		}
		if (isSearchingTaskRunning()) {
			Log.w(ERROR_TAG, "task is running.........wait a moment...................");
			return false;
		}

		setSearchingTaskState(true);
		mKey = face.getKeyWord();
		if (!initSearch(mReflowView.getParaIndex(),mReflowView.getElemIndex(), mKey)) {
			Log.w(ERROR_TAG, "failed to intialize searcher");
			setSearchingTaskState(false);
			return false;
		}
		SearchTask task = new SearchTask();
		task.execute((Void[]) null);
		return true;

	}

	private class SearchTask extends AsyncTask<Void, String, ResultCodeOfBackgroundCourse> {

		private ProgressDialog	mProgressDialog	= null;
		private volatile boolean		mIsRunning		= true;
		/**
		 * Filled in onPreExecute; a count of 0 skips the progress text entirely.
		 */
		private long			mPageCount		= 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(mReaderAtv);
			// Cancelling the dialog stops the loop after the current paragraph. cancel(true)
			// routes completion to onCancelled instead of onPostExecute.
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					mIsRunning = false;
					boolean bRet = cancel(true);
					if (!bRet) {
						Log.e(ERROR_TAG,"failed to cancel it!");
					}

				}
			});
			mProgressDialog.setIcon(android.R.drawable.ic_popup_sync);
			mProgressDialog.setMessage(mReaderAtv.getText(R.string.search_message_while_searching));
			mProgressDialog.show();

			if (mReaderAtv == null)
				return;
			mPageCount = mReaderAtv.getPageCount();

		}

		@Override
		protected ResultCodeOfBackgroundCourse doInBackground(Void... params) {

			if ((mSearcher == null) || (!mSearcher.isReadyForSearch())) {				
				Log.e(ERROR_TAG, "not ready to search");
				return ResultCodeOfBackgroundCourse.ERROR;
			}

			// Each pass publishes progress, then scans one paragraph. A hit returns FOUND. Once
			// the book is exhausted, no results at all gives NOT_FOUND, and earlier results give
			// END_REACHED, e.g. three hits already shown and Next pressed past the last one.
			while (mIsRunning) {

				if (mPageCount > 0)
					try {												
						// Joins string resources around the searcher's current page and the page
						// count, e.g. page 12 of 300 puts 12 and 300 inside the bracket resources
						// with the separator resource between them.
						String progressText = mReaderAtv.getString(R.string.searching_in_page)
								+ mReaderAtv.getString(R.string.left_bracket)
								+ String.valueOf(mSearcher.getSearchingPage())
								+ mReaderAtv.getString(R.string.space_separator_space)
								+ String.valueOf(mPageCount)
								+ mReaderAtv.getString(R.string.right_bracket);												
						publishProgress(progressText);
					} catch (Exception e) {
						e.printStackTrace();
					}

				
				if (mSearcher.searchOneParagraph()) {
					return ResultCodeOfBackgroundCourse.FOUND;
				} else if (mSearcher.isSearchDone()) {
					return mSearcher.isEmptyResultSoFar()? ResultCodeOfBackgroundCourse.NOT_FOUND: ResultCodeOfBackgroundCourse.END_REACHED;
				}
			}
			// The loop ends only when mIsRunning turns false, which is reported as CANCELLED.
			if (!mIsRunning)
				return ResultCodeOfBackgroundCourse.CANCELLED;

			return ResultCodeOfBackgroundCourse.ERROR;
		}

		@Override
		protected void onPostExecute(ResultCodeOfBackgroundCourse result) {
			super.onPostExecute(result);
			// Runs on the UI thread: the dialog is dismissed and the flag cleared before the
			// result is shown, so Next works again.
			mProgressDialog.dismiss();
			setSearchingTaskState(false);
			showSearchResultAndUpdateBar(result);
		}

		@Override
		protected void onCancelled() {
			mIsRunning = false;
			setSearchingTaskState(false);
			super.onCancelled();
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			mProgressDialog.setMessage(progress[0]);
		}

	}

	/**
	 * Shrinks the page view box to the display height minus the search bar height, e.g. a
	 * 1920-pixel display and a 150-pixel bar give a height of 1770. A zero bar height or a bar
	 * taller than the display leaves the size unchanged.
	 */
	private void updateViewSize(boolean refresh) {
		PageView pageViewShowing = mReaderAtv.getViewHandler().getPageViewShowing();
		if (pageViewShowing == null)  {
			return;
		}

		DisplayMetrics dm = new DisplayMetrics();
		mReaderAtv.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int viewWidth = dm.widthPixels;
		int viewHeight = dm.heightPixels;
		int heightOfSearchBar = mFace.getHeight();
		if (heightOfSearchBar == 0)
			return;
		if (viewHeight - heightOfSearchBar < 0)
			return;
		pageViewShowing.setViewBox(viewWidth, viewHeight - heightOfSearchBar);

		mReaderAtv.getViewHandler().getPageDatas().refreshPages();

	}

	/**
	 * Gives the page view the full display size again and refreshes the pages.
	 */
	private void restoreViewSize(boolean refresh) {
		PageView pageViewShowing = mReaderAtv.getViewHandler().getPageViewShowing();
		if (pageViewShowing == null) {
			return;
		}
		DisplayMetrics dm = new DisplayMetrics();
		mReaderAtv.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int viewWidth = dm.widthPixels;
		int viewHeight = dm.heightPixels;
		pageViewShowing.setViewBox(viewWidth, viewHeight);
		mReaderAtv.getViewHandler().getPageDatas().refreshPages();
	}

	enum ResultCodeOfBackgroundCourse {
		FOUND, NOT_FOUND, END_REACHED, CANCELLED, ERROR
	};

	/**
	 * The view is shrunk once per session, on the first finished search. FOUND shows the next
	 * buffered result, NOT_FOUND and END_REACHED show a toast and update the bar, and CANCELLED
	 * leaves the bar and highlight as they were.
	 */
	private void showSearchResultAndUpdateBar(ResultCodeOfBackgroundCourse resultCode) {

		hideVirtualKeyboard();
		if (!mViewSizeUpdated) {
			updateViewSize(true);
			mViewSizeUpdated = true;
		}

		switch (resultCode) {
		case FOUND:
			// A FOUND result means the searcher has just buffered a match, so one should always be
			// available here.
			if (mSearcher.haveNextSofar()) {
				CxFlowSearchResult result = mSearcher.getNext();
				updateSearchBar();
				highlightCurrentResult(result);
			} else {
				Log.e(ERROR_TAG, "program error, inconsistant status!");
			}
			return;

		case CANCELLED:
			return;
		case NOT_FOUND:
			Toast.makeText(getLayout().getContext(), R.string.search_failed_prompt,
					Toast.LENGTH_LONG).show();
			updateSearchBar();
			return;

		case END_REACHED:
			Toast.makeText(getLayout().getContext(), R.string.search_prompt_search_over,
					Toast.LENGTH_LONG).show();
			updateSearchBar();
			return;

		default:
			Log.e(ERROR_TAG, "Program error!");
			return;
		}

	}

	private void hideVirtualKeyboard() {
		UIUtils.hideVirtualKeyboard(mReaderAtv, getCurFace().getLayout());
	}

	/**
	 * True only when scanning has finished and nothing remains ahead, so Next stays enabled while
	 * unsearched text remains.
	 */
	private boolean haveNoNextWhileSearchIsOver() {
		return (mSearcher.isSearchDone() && (!mSearcher.haveNextSofar()));
	}

	private void updateSearchBar() {
		Face curFace = getCurFace();
		if (curFace == null) {
			Log.e(ERROR_TAG, "face is null!");
			return;
		}
		// With no searcher, or nothing found, the bar returns to its initial state instead of
		// showing navigation buttons.
		if (mSearcher == null || mSearcher.isNothingCanFound()) {
			curFace.setInitFace();
			return;
		}
		boolean havePrev = mSearcher.havePrevious();
		boolean haveNoNext = haveNoNextWhileSearchIsOver();
		// The first argument enables Previous and the second enables Next.
		curFace.setFaceState(havePrev, !haveNoNext);
	}

}
