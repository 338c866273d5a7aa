/*
 * Searches a TXT document for a keyword and highlights the hits on the shown page. Setup stores
 * the handler and page view, creates a fresh searcher wrapper, and attaches a highlighter as the
 * page view's extra drawer. Each search runs the document's native search in an AsyncTask,
 * starting at serachStartPos. Hits go into the searcher's history, which searchNext and
 * searchPrevious walk, and a new background search runs only when the history has no later page. A
 * running flag blocks overlapping searches, and after each step the SearchCallback is told whether
 * previous and next are available.
 */
package com.galvovex.apabikit.view.txt;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galvovex.apabi.reader.R;
import com.galvovex.apabikit.def.APABIKIT_SEARCH_RESULT;
import com.galvovex.apabikit.def.SearchCallback;
import com.galvovex.apabikit.domain.doc.txt.callback.TXTSearchCallbackHandler;
import com.galvovex.apabikit.domain.doc.txt.searchcore.TxtBookContentSearcherWrapper;
import com.galvovex.apabikit.domain.doc.txt.searchcore.TxtContentSearcher;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.ReadingViewHandler;
import com.galvovex.commondef.CommonInt;
import com.galvovex.txtkit.TPKSearchOption;
import com.galvovex.txtkit.TPKSearchResult;
import com.galvovex.txtkit.TPKSearchResultManager;
import com.galvovex.txtkit.TXTDocWrapper;

import java.util.ArrayList;
import java.util.List;

public class BookContentTxtSearchDelegate {
	private static final String TAG = "BookContentTxtSearchDelegate";
	private ReadingViewHandler handler;
	private Context context;
	private TXTDocWrapper mDocWrapper = null;
	private TXTPageViewParent mPageView = null;
	private String mFilePath;

	// Highlighter
	private TXTViewSearchHighlighter mHighlighter = null;

	private String lastKey = null;
	private TxtBookContentSearcherWrapper mSearcher = null;
	private boolean mPositionChanged = false;
	private List<TPKSearchResult> mCurResultShowing = null;
	private SearchCallback searchCallback;
	/**
	 * Offset where the next native search begins. init sets it to the shown page's start, and each
	 * search with hits moves it past the last hit.
	 */
	long serachStartPos;

	/**
	 * Set to true before a search or a history step begins. It is cleared in onPostExecute, in
	 * onCancelled, after a history step, or when searcher setup fails. It is read and written only
	 * through the synchronized accessors below.
	 */
	private volatile boolean mIsSearchingTaskRunning = false;

	synchronized void setSearchingTaskState(boolean running) {
		mIsSearchingTaskRunning = running;
	}

	synchronized boolean isSearchingTaskRunning() {
		return mIsSearchingTaskRunning;
	}

	// ---------------------------------Initial
	// Settings-------------------------------
	public boolean initAndStartSearch(ReadingViewHandler hand,
			TXTPageViewParent txtPageView, String key, String path,
			TXTDocWrapper doc) {
		// init returns before assigning anything when the handler, view, context or key is
		// missing, so a failed call leaves the earlier state intact.
		if (!init(hand, txtPageView, true, doc, key))
			return false;
		// The path must be set before starting, because initSearch refuses to run while mFilePath
		// is null.
		setFilePathAndBackupOldViewState(path);
		return startSearchInBook(key);
	}

	/**
	 * Each call replaces the searcher and the highlighter, so the history of a previous search is
	 * dropped.
	 */
	public boolean init(ReadingViewHandler hand, TXTPageViewParent txtPageView,
			boolean isRecord, TXTDocWrapper doc, String key) {
		if (hand == null || txtPageView == null
				|| hand.getReaderContext() == null || key == null
				|| key.length() == 0)
			return false;

		lastKey = key;
		handler = hand;
		mPageView = txtPageView;
		context = hand.getReaderContext();
		mDocWrapper = doc;
		mSearcher = new TxtBookContentSearcherWrapper();
		mHighlighter = new TXTViewSearchHighlighter(
				ReadingViewHandler.getPageDatas(), txtPageView, mDocWrapper);
		// The page view calls this drawer from drawSelectContent, so hits are painted on every
		// redraw.
		mPageView.setExtraDrawer(mHighlighter);
		mPositionChanged = false;
		mCurResultShowing = null;
		// The native search and the searcher's initial offset both begin at the page view's start
		// offset.
		serachStartPos = mPageView.mStartOffset;

		return true;
	}

	public void setFilePathAndBackupOldViewState(String path) {
		mFilePath = path;
		mHighlighter.setFilePath(path);
		mHighlighter.initialize();
	}

	public void onConfigChanged(ReadingViewHandler hand,
			TXTPageViewParent pageViewShowing) {
		// This returns early if no search was ever set up, which is detected by mSearcher still
		// being null.
		if (hand == null || pageViewShowing == null
				|| hand.getReaderContext() == null || mSearcher == null)
			return;

		handler = hand;
		context = hand.getReaderContext();
		mPageView = pageViewShowing;

		// The offset is read before the highlighter is replaced, so the new highlighter keeps the
		// old highlighter's start offset.
		long last = mHighlighter.getmStartOffset();

		mHighlighter = new TXTViewSearchHighlighter(
				ReadingViewHandler.getPageDatas(), pageViewShowing, mDocWrapper);
		pageViewShowing.setExtraDrawer(mHighlighter);

		mHighlighter.setmStartOffset(last);
		mHighlighter.setmBackuped(true);
		mHighlighter.onConfigChanged(ReadingViewHandler.getPageDatas(),
				pageViewShowing, hand.getFilePath());

		// This reruns the search for the last key on the new view. If a task is still running,
		// startSearchInBook refuses and nothing reruns.
		startSearchInBook(lastKey);
	}

	public void refreshResultShowing() {
		if (mCurResultShowing != null)
			highlightPageResult(mCurResultShowing);
	}

	private boolean initSearch(long initialOffset, String key) {
		// Returns false for an empty key, a missing file path, or a failed searcher setup.
		// Otherwise it returns whether the initial offset was accepted.
		if (key == null || key.length() == 0)
			return false;

		if (mFilePath == null) {
			ReaderLog.e(TAG, "Doc not ready");
			return false;
		}

		boolean suc = mSearcher.initialize(mFilePath, null, key);
		if (!suc) {
			return false;
		}
		return mSearcher.setInitalOffset(initialOffset);
	}

	// -----------------------------------------------------------------
	// search finished, optionally go back to the reading position held
	// before the search
	// -----------------------------------------------------------------
	private void close(boolean saveNewOffset) {
		// The searcher is closed first. With saveNewOffset true, the highlighter restores its
		// saved position before the view is refreshed and the highlights are cleared.
		mSearcher.close();

		if (mHighlighter != null) {
			if (saveNewOffset)
				mHighlighter.restorePosition();

			mHighlighter.refreshPageView();
			mHighlighter.cancelHighlight();
			mHighlighter.close();
		}
	}

	// ------------------------------------finish
	// Searching-------------------------------------
	public void close() {
		// If nothing was ever highlighted, the delegate closes without a dialog and without
		// refreshing the page view.
		if (!isReadingPositionChanged()) {
			mSearcher.close();

			if (mHighlighter != null) {
				mHighlighter.cancelHighlight();
				mHighlighter.close();
			}
			return;
		}

		// The positive button calls close(true). The negative button and cancelling the dialog
		// both call close(false), so the searcher and highlighter are closed on every path out of
		// the dialog.
		LinearLayout dialogLayout = new LinearLayout(context);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setTitle(R.string.search_ask_before_quit);
		dialogBuilder.setView(dialogLayout);
		dialogBuilder.setPositiveButton(R.string.search_answerYes_before_quit,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						close(true);
					}
				});
		dialogBuilder.setNegativeButton(R.string.search_answerNo_before_quit,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						close(false);
					}
				});

		dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				close(false);
			}
		});
		dialogBuilder.show();
	}

	private boolean isReadingPositionChanged() {
		return mPositionChanged;
	}

	// ------------------------------Search
	// Feedback-----------------------------
	private synchronized void next() {
		// next, previous and startSearchInBook all lock this delegate, so a button press cannot
		// run while another of them is partway through.
		doNext();
	}

	private void doNext() {
		// A press while a search runs is dropped. The flag is set before either branch, so presses
		// during a history step are dropped too.
		if (isSearchingTaskRunning()) {
			ReaderLog.t(TAG, "doNext",
					"task is already running... do not respond to this click...");
			return;
		}

		setSearchingTaskState(true);

		// Pages already found are replayed from history without running a native search.
		if (mSearcher.haveNextHistoryRecords()) {
			mSearcher.go2Next();
			updateSearchBar();

			final List<TPKSearchResult> result = mSearcher
					.getCurrentResultsFromHistorylist();
			highlightPageResult(result);
			// The flag is cleared here because no task will run to clear it.
			setSearchingTaskState(false);
		} else if (!isResults4NextPageReady()) {
			SearchTask task = new SearchTask();
			task.execute((Void[]) null);
		}
	}

	private boolean isResults4NextPageReady() {
		return false;
	}

	private synchronized void previous() {
		doPrevious();
	}

	private void doPrevious() {
		// Stepping back only walks history and never starts a search. With nothing earlier, only
		// the search bar is refreshed.
		if (!mSearcher.havePreviousHistoryResults()) {
			updateSearchBar();
			return;
		}

		mSearcher.go2Previous();

		final List<TPKSearchResult> result = mSearcher
				.getCurrentResultsFromHistorylist();
		updateSearchBar();
		highlightPageResult(result);
	}

	private void highlightPageResult(List<TPKSearchResult> result) {
		// A null or empty list, or a missing highlighter, only logs a message and leaves the state
		// unchanged.
		if (result == null || mHighlighter == null || result.isEmpty()) {
			if (result != null && result.isEmpty() == false) {
				ReaderLog.e(TAG, "highlighter not created!");
			} else {
				ReaderLog.e(TAG, "null or empty result");
			}
			return;
		}

		// The list is kept so refreshResultShowing can repaint it later.
		mCurResultShowing = result;

		// Once set, this flag stays true until init runs again. It makes close ask before
		// quitting.
		if (mPositionChanged == false)
			mPositionChanged = true;
		// The cast requires the list to be an ArrayList, otherwise a ClassCastException is thrown.
		mHighlighter.highlight((ArrayList<TPKSearchResult>) result,
				this.mPageView.pageObj, lastKey);
	}

	private synchronized boolean startSearchInBook(String key) {
		if (key == null || key.length() == 0)
			return false;

		// The key is stored even if the search is refused below, so a later onConfigChanged reruns
		// this key.
		lastKey = key;

		if (isSearchingTaskRunning()) {
			ReaderLog.t(TAG, "startSearchInBook",
					"task is already running... won't start immediately, do nothing ...");
			return false;
		}

		setSearchingTaskState(true);

		// The searcher starts at the view's current start offset. On failure the flag is cleared
		// so that later searches can still start.
		if (!initSearch(mPageView.getStartOffset(), lastKey)) {
			ReaderLog.e(TAG, "failed to intialize searcher");
			setSearchingTaskState(false);
			return false;
		}

		SearchTask task = new SearchTask();
		task.execute((Void[]) null);
		// Returns true once the task is launched, not when hits are found.
		return true;
	}

	/**
	 * Runs one native search pass. The progress dialog is created in onPreExecute but is shown
	 * only through onProgressUpdate.
	 */
	private class SearchTask extends
			AsyncTask<Void, String, TPKSearchResultManager> {
		/**
		 * Compared with the searched length in updatePromptShowing. For example, 9999 keeps the
		 * dialog hidden, while 10000 publishes progress.
		 */
		private static final long THRESHOLD_SHOW_DIALOG = 10000;
		private ProgressDialog mProgressDialog = null;
		private volatile boolean mIsRunning = true;
		private ArrayList<TxtContentSearcher.TxtSearchResult> mEmptyList = new ArrayList<TxtContentSearcher.TxtSearchResult>();
		TXTSearchCallbackHandler searchCallbackHandler = new TXTSearchCallbackHandler();
		private TPKSearchResultManager serchResultManager = new TPKSearchResultManager();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgressDialog = new ProgressDialog(context);
			// Cancelling the dialog sets the callback handler's stop flag and cancels the task
			// with interruption.
			mProgressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							searchCallbackHandler.setIsStop(true);
							boolean bRet = cancel(true);
							if (bRet == false)
								ReaderLog.e(TAG, "failed to cancel it!");
						}
					});
			mProgressDialog.setIcon(android.R.drawable.ic_popup_sync);
			mProgressDialog.setMessage(context
					.getText(R.string.search_message_while_searching));

		}

		@Override
		protected TPKSearchResultManager doInBackground(Void... unused) {
			// Holding this lock makes the native search wait for, and block, other code
			// synchronized on TXT_REDER_LOCK.
			synchronized (TXTPageViewParent.TXT_REDER_LOCK) {
				TPKSearchOption searchOption = new TPKSearchOption();
				searchOption.pattern = lastKey;
				CommonInt commonInt = new CommonInt();
				searchCallbackHandler.setProgressDialog(mProgressDialog);
				// Hits for lastKey are written into serchResultManager, and that same object is
				// returned.
				mDocWrapper.nativeSearchText(searchOption, serchResultManager,
						commonInt, serachStartPos, searchCallbackHandler);
				return serchResultManager;
			}
		}

		@Override
		protected void onPostExecute(TPKSearchResultManager resultWrapper) {
			super.onPostExecute(resultWrapper);

			// The dialog is dismissed and the flag is cleared before the UI updates, so a
			// following press can start the next search.
			mProgressDialog.dismiss();
			setSearchingTaskState(false);

			ResultCodeOfBackgroundCourse resultCode = ResultCodeOfBackgroundCourse.NOT_FOUND;

			// An empty hit list gives NOT_FOUND and leaves serachStartPos unchanged. Only FOUND
			// and NOT_FOUND come from this method.
			if (resultWrapper.resultList.size() > 0) {
				resultCode = ResultCodeOfBackgroundCourse.FOUND;

				mSearcher.addResults(resultWrapper);

				// The next search resumes just after the key at the last hit. Example: a last hit at
				// textPos 120 with key "abc" gives 123.
				TPKSearchResult lastResult = resultWrapper.resultList
						.get(resultWrapper.resultList.size() - 1);
				serachStartPos = lastResult.textPos
						+ lastKey.length();
			}

			// update UI
			showSearchResultAndUpdateBar(resultWrapper, lastKey, resultCode);
			// Invalidating the view makes it redraw, and the highlighter then paints the new hits.
			mPageView.postInvalidate();
		}

		@Override
		protected void onCancelled() {
			// A cancelled AsyncTask gets no onPostExecute call, so the flag and the dialog must be
			// reset here.
			mIsRunning = false;
			setSearchingTaskState(false);

			mProgressDialog.dismiss();

			super.onCancelled();

			searchCallbackHandler.setIsStop(true);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// The dialog is shown at most once, and never after the task was cancelled.
			if (mProgressDialog.isShowing())
				return;

			if (!mIsRunning) {
				ReaderLog.e(TAG,
						"should not goes here if cancelled.");
				return;
			}

			mProgressDialog.show();
		}

		private void updatePromptShowing() {
			if (mProgressDialog.isShowing() || this.isCancelled())
				return;

			if (mSearcher == null)
				return;

			if (mSearcher.getSearchedLengthSofar() < THRESHOLD_SHOW_DIALOG)
				return;

			publishProgress((String[]) null);
		}
	}

	enum ResultCodeOfBackgroundCourse {
		FOUND, NOT_FOUND, ALL_RESULTS_FOUND, CANCELLED, ERROR
	}

	private void showSearchResultAndUpdateBar(
			TPKSearchResultManager result,
			String key, ResultCodeOfBackgroundCourse resultCode) {
		switch (resultCode) {
		// NOT_FOUND shows a toast. ALL_RESULTS_FOUND highlights any hits and shows a toast.
		// CANCELLED does nothing.
		case NOT_FOUND:
			Toast.makeText(context, R.string.search_failed_prompt,
					Toast.LENGTH_LONG).show();
			updateSearchBar();
			break;
		case FOUND:
			updateSearchBar();
			highlightPageResult(result.resultList);
			break;
		case ALL_RESULTS_FOUND:
			if (result.resultList == null) // forget set empty result?
			{
				ReaderLog.e(TAG,
						"forget set empty result ?");
			} else {
				if (!result.resultList.isEmpty())
					highlightPageResult(result.resultList);
			}
			updateSearchBar();
			Toast.makeText(context, R.string.search_prompt_search_over,
					Toast.LENGTH_LONG).show();
			break;
		case CANCELLED:
			break;
		default:
			ReaderLog.e(TAG, "Program error!");
			break;
		}

	}

	private boolean haveNoNextWhileSearchIsOver() {
		// This is true only when the searcher reports that every result was found and no next
		// records remain.
		return mSearcher.isAllResultsFound() && !mSearcher.haveNextRecords();
	}

	private void updateSearchBar() {

		// Without a callback, nothing is reported. Example: on the first page, with the search not
		// yet over, havePage is false and haveNext is false, which gives NOPRE_HAVENEXT.
		if (searchCallback == null) {
			return;
		}
		boolean havePage = mSearcher.havePreviousHistoryResults();
		boolean haveNext = haveNoNextWhileSearchIsOver();
		if (!havePage && haveNext) {
			searchCallback
					.onSearchResult(APABIKIT_SEARCH_RESULT.APABIKIT_SEARCH_RESULT_NOPRE_NONEXT);
		} else if (havePage && haveNext) {
			searchCallback
					.onSearchResult(APABIKIT_SEARCH_RESULT.APABIKIT_SEARCH_RESULT_HAVEPRE_NONEXT);
		} else if (!havePage && !haveNext) {
			searchCallback
					.onSearchResult(APABIKIT_SEARCH_RESULT.APABIKIT_SEARCH_RESULT_NOPRE_HAVENEXT);
		} else {
			searchCallback
					.onSearchResult(APABIKIT_SEARCH_RESULT.APABIKIT_SEARCH_RESULT_HAVEPRE_HAVENEXT);
		}
	}

	public void setSearchCallback(SearchCallback callback) {
		this.searchCallback = callback;
	}

	public void searchPrevious() {
		previous();
	}

	public void searchNext() {
		next();
	}

}
