/*
 * Runs a keyword search over a reflowable EPUB book, highlights each hit in the page view, and
 * tells a SearchCallback whether earlier and later hits exist. init must run first: it stores the
 * reader context and view and builds a highlighter that backs up the starting position, which
 * close later compares against or jumps back to. startSearchInBook builds a fresh searcher from
 * the view's current chapter and page, then runs SearchTask, which scans page by page under the
 * shared render lock behind a cancellable progress dialog; postSearchOnce then picks the hit to
 * show. A running flag keeps a second scan from starting, and isReturn drops the pending result
 * after close.
 */
package com.galvovex.apabikit.view.epub.search;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.LinearLayout;

import com.galvovex.apabi.reader.R;
import com.galvovex.apabikit.def.APABIKIT_SEARCH_RESULT;
import com.galvovex.apabikit.def.SearchCallback;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.ReadingViewHandler;
import com.galvovex.apabikit.view.epub.EPUBPageViewParent;
import com.galvovex.apabikit.view.epub.EPUBRenderResult;
import com.galvovex.apabikit.view.reusable.ReaderToast;
import com.galvovex.commondef.CommonSearchOption;

public class EPUBBookContentReflowSearchDelegate {

	private Context context;
	private ReadingViewHandler readingHandler;
	private EPUBPageViewParent mReflowView = null;
	private boolean mInitialized = false;

	private EPUBBookContentReflowSearcher mSearcher = null;
	private EPUBReflowViewFindResultHighlighter mHighlighter = null;
	private EPUBBookContentReflowSearcher.SearchResultNode mCurResultShowing = null;

	/**
	 * Set true before a scan starts and cleared in onPostExecute or onCancelled, or right away
	 * when next finds a hit already cached.
	 */
	private volatile boolean mIsSearchingTaskRunning = false;
	/**
	 * Set by close only while a scan is running; the first of onPostExecute or previous to see it
	 * clears it and skips highlighting.
	 */
	private boolean isReturn = false;
	/**
	 * Kept so onConfigChanged can rerun the same query.
	 */
	private String lastKey;
	private SearchCallback searchCallback;
	private static final String TAG = "FixedflowSearchDelegate";

	synchronized void setSearchingTaskState(boolean running) {
		mIsSearchingTaskRunning = running;
	}

	synchronized boolean isSearchingTaskRunning() {
		return mIsSearchingTaskRunning;
	}

	/**
	 * True means a scan was started, not that anything was found; false means a scan was already
	 * running or the key was null or empty.
	 */
	public boolean initAndStartSearch(ReadingViewHandler readingHandler, EPUBPageViewParent mReflowView, String key) {
		boolean ret = init(readingHandler, mReflowView, true);
		if (!ret) {
			return false;
		}
		return startSearchInBook(key);
	}

	/**
	 * Must precede any search, since the highlighter made here records the starting position that
	 * close reads back. readingHandler must be non-null because its context is read at once.
	 */
	public boolean init(ReadingViewHandler readingHandler, EPUBPageViewParent mReflowView, boolean isNeedCopyPosition) {
		this.readingHandler = readingHandler;
		context = this.readingHandler.getReaderContext();
		this.mReflowView = mReflowView;

		this.mInitialized = true;
		mHighlighter = new EPUBReflowViewFindResultHighlighter(ReadingViewHandler.getPageDatas(), mReflowView);
		mHighlighter.backupPosition();
		return true;
	}

	/**
	 * Redraws the hit last shown; does nothing if no hit is showing.
	 */
	public void refreshResultShowing() {
		if (mCurResultShowing != null) {
			highlightCurrentResult(mCurResultShowing);
		}
	}

	/**
	 * Rebuilds the highlighter for the new view but carries over the backed-up start position and
	 * marks it as backed up, so close still returns to where the search began. The query then
	 * reruns from the view's current chapter and page.
	 */
	public void onConfigChanged(ReadingViewHandler readingHandler, EPUBPageViewParent mReflowView) {
		if (readingHandler == null || mReflowView == null || mSearcher == null) { // 没有搜索或者没有搜索到过都不需要重置
			return;
		}

		this.readingHandler = readingHandler;
		context = readingHandler.getReaderContext();
		this.mReflowView = mReflowView;

		EPUBRenderResult last = mHighlighter.getmOldResult();
		mHighlighter = new EPUBReflowViewFindResultHighlighter(ReadingViewHandler.getPageDatas(), mReflowView);
		mHighlighter.setmOldResult(last);
		mHighlighter.setmBackuped(true);

		startSearchInBook(this.lastKey);
	}

	public void close() {
		if (mSearcher == null) { // 说明根本没打开过搜索窗口
			return;
		}
		// The page backed up when the highlighter was first built in init.
		EPUBRenderResult oldResult = mHighlighter.getmOldResult();
		// 仍在搜索开始时的页面，无需询问
		if (oldResult.mCurChapterNo == mReflowView.getCurChapterNo() && oldResult.mCurPageNo == mReflowView.getCurPageNo()) {
			close(false);
			return;
		}

		// An empty layout is the dialog body; Yes jumps back to the start position, while No or
		// cancelling stays put.
		LinearLayout loginLayout = new LinearLayout(context);
		AlertDialog.Builder loginBuilder = new AlertDialog.Builder(context);
		loginBuilder.setTitle(R.string.search_ask_before_quit);
		loginBuilder.setView(loginLayout);
		loginBuilder.setPositiveButton(R.string.search_answerYes_before_quit, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// 跳回搜索前的位置
				close(true);
			}
		});
		loginBuilder.setNegativeButton(R.string.search_answerNo_before_quit, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// 停留在当前位置
				close(false);
			}
		});
		loginBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				// 停留在当前位置
				close(false);
			}
		});
		loginBuilder.show();
	}

	/**
	 * With changePage true, the highlight is removed first and then the view goes to the position
	 * backed up at init.
	 */
	public void close(boolean changePage) {
		// Marks the delegate as closed while a search runs, so its pending result is not
		// highlighted.
		postReturn(isSearchingTaskRunning());

		if (mHighlighter != null) {
			mHighlighter.cancelHighlight(false);
		}
		if (changePage) {
			EPUBRenderResult oldRenderResult = mHighlighter.getmOldResult();
			mHighlighter.gotoChapterPage(oldRenderResult);
		}
	}

	private void postReturn(boolean value) {
		this.isReturn = value;
	}

	/**
	 * A null or empty key creates no searcher. Otherwise any earlier searcher is replaced, so its
	 * hits and navigation state are lost.
	 */
	private boolean initSearch(String key) {
		if (key == null || key.length() == 0) {
			return false;
		}

		this.lastKey = key;
		mSearcher = new EPUBBookContentReflowSearcher();
		CommonSearchOption searchOp = new CommonSearchOption();
		searchOp.pattern = key;

		mSearcher.intialize(mReflowView.getCurChapterNo(), mReflowView.getCurPageNo(), mReflowView.getDocWrapper(), searchOp);
		return true;
	}

	/**
	 * The flag is set before anything else so a repeated tap is ignored. A hit already cached is
	 * shown at once and the flag cleared; if none is cached, a background scan looks for more and
	 * postSearchOnce advances.
	 */
	private synchronized void next() {
		if (isSearchingTaskRunning()) { // 正在搜索,不允许点击
			return;
		}
		setSearchingTaskState(true);

		if (mSearcher.haveNextSofar()) {
			EPUBBookContentReflowSearcher.SearchResultNode result = mSearcher.getNext(true);
			highlightCurrentResult(result);
			updateSearchBar();
			setSearchingTaskState(false);
		} else {
			SearchTask task = new SearchTask();
			task.execute((Void[]) null);
		}
	}

	/**
	 * Only moves back through hits already found; no scan runs.
	 */
	private void previous() {
		EPUBBookContentReflowSearcher.SearchResultNode result = mSearcher.getPrevious(true);

		if (isReturn) {
			isReturn = false;
			return;
		}

		highlightCurrentResult(result);
		updateSearchBar();
	}

	/**
	 * The hit is recorded even when there is no view, so refreshResultShowing can draw it later; a
	 * null result clears the record but leaves the current highlight in place.
	 */
	private void highlightCurrentResult(EPUBBookContentReflowSearcher.SearchResultNode result) {
		mCurResultShowing = result;

		if (mReflowView == null) {
			ReaderLog.e(TAG, "no place to show");
			return;
		}

		if (result != null) {
			mHighlighter.highlight(result.mChapterNo, result.mPageNo, result.mData);
		}
	}

	/**
	 * The flag is set before initSearch so a concurrent call is rejected; on failure it is cleared
	 * again and the callback gets the state of any earlier searcher.
	 */
	private boolean startSearchInBook(String key) {
		if (isSearchingTaskRunning()) {
			return false;
		}

		setSearchingTaskState(true);

		if (!initSearch(key)) {
			ReaderLog.e(TAG, "key is null or doc not property set!");
			updateSearchBar();
			setSearchingTaskState(false);
			return false;
		}

		SearchTask task = new SearchTask();
		task.execute((Void[]) null);
		return true;
	}

	/**
	 * 后台搜索任务
	 * 
	 */
	private class SearchTask extends AsyncTask<Void, String, ResultCodeOfBackgroundCourse> {
		private ProgressDialog mProgressDialog = null;
		/**
		 * Cleared by the dialog's cancel or by onCancelled; the loop checks it between pages.
		 */
		private volatile boolean mIsRunning = true;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					mIsRunning = false;
					// cancel(true) interrupts the background thread, and onCancelled then runs
					// instead of onPostExecute.
					boolean bRet = SearchTask.this.cancel(true);
					if (bRet == false) {
						ReaderLog.e(TAG, "failed to cancel it!");
					}
				}
			});
			mProgressDialog.setIcon(android.R.drawable.ic_popup_sync);
			mProgressDialog.setMessage(context.getText(R.string.search_message_while_searching));
			mProgressDialog.show();
		}

		@Override
		protected ResultCodeOfBackgroundCourse doInBackground(Void... params) {
			// The render lock is held for the whole scan, so rendering waits until it ends.
			synchronized (EPUBPageViewParent.EPUB_REDER_LOCK) {
				if (mSearcher == null) {
					ReaderLog.e(TAG, "null searcher!");
					return ResultCodeOfBackgroundCourse.ERROR;
				}

				// Each pass searches one page: a hit gives FOUND; once the book is done, NOT_FOUND
				// means no hit at all and END_REACHED means hits exist but none further.
				while (mIsRunning == true) {
					String progressText = context.getString(R.string.searching_in_page);
					publishProgress(progressText);

					if (mSearcher.searchOnePage()) {
						return ResultCodeOfBackgroundCourse.FOUND;
					} else {
						if (mSearcher.isSearchDone()) {
							if (mSearcher.isEmptyResultSofar()) {
								return ResultCodeOfBackgroundCourse.NOT_FOUND;
							} else {
								return ResultCodeOfBackgroundCourse.END_REACHED;
							}
						}
					}
				}

				// The loop exits only when mIsRunning is false, so this returns CANCELLED.
				if (mIsRunning == false) {
					return ResultCodeOfBackgroundCourse.CANCELLED;
				}
				return ResultCodeOfBackgroundCourse.ERROR;
			}
		}

		@Override
		protected void onPostExecute(ResultCodeOfBackgroundCourse result) {
			super.onPostExecute(result);

			mProgressDialog.dismiss();
			setSearchingTaskState(false);
			if (isReturn) {
				isReturn = false;
				return;
			}
			// postSearchOnce works from the searcher's state, not the result code.
			postSearchOnce(result);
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
	 * If the first hit has not been taken, an empty search clears spots and shows the failure
	 * toast; otherwise the first hit is shown. After that, with no further hit the search-over
	 * toast is shown and the current hit cleared; otherwise the next hit is shown.
	 */
	private void postSearchOnce(ResultCodeOfBackgroundCourse resultCode) {
		if (!mSearcher.isFirstGot()) {
			if (mSearcher.isEmptyResult()) {
				updateSearchBar();
				if(mHighlighter != null) {
					mHighlighter.removeSpots();
				}
				mCurResultShowing = null;
				ReaderToast.getInstance().show(context, R.string.search_failed_prompt, true);
				return;
			}
			EPUBBookContentReflowSearcher.SearchResultNode result = mSearcher.getFirstResult();
			highlightCurrentResult(result);
			updateSearchBar();
		} else if (!mSearcher.haveNext()) {
			mCurResultShowing = null;
			ReaderToast.getInstance().show(context, R.string.search_prompt_search_over, true);
			updateSearchBar();
		} else {
			EPUBBookContentReflowSearcher.SearchResultNode result = mSearcher.getNext(true);
			highlightCurrentResult(result);
			updateSearchBar();
		}
	}

	/**
	 * True only when the scan has finished and no cached hit follows the current one; while the
	 * scan is unfinished, next still counts as available.
	 */
	private boolean haveNoNextWhileSearchIsOver() {
		return (mSearcher.isSearchDone() && !mSearcher.haveNextSofar());
	}

	private void updateSearchBar() {

		if (searchCallback == null || mSearcher == null)
			return;
		boolean havePrevious = mSearcher.havePrevious();
		boolean haveNoNext = haveNoNextWhileSearchIsOver();

		APABIKIT_SEARCH_RESULT result;

		// For example, a hit before the current one, with the scan done and nothing after, maps to
		// HAVEPRE_NONEXT.
		if (!havePrevious && haveNoNext) {
			result = APABIKIT_SEARCH_RESULT.APABIKIT_SEARCH_RESULT_NOPRE_NONEXT;
		} else if (havePrevious && haveNoNext) {
			result = APABIKIT_SEARCH_RESULT.APABIKIT_SEARCH_RESULT_HAVEPRE_NONEXT;
		} else if (!havePrevious && !haveNoNext) {
			result = APABIKIT_SEARCH_RESULT.APABIKIT_SEARCH_RESULT_NOPRE_HAVENEXT;
		} else {
			result = APABIKIT_SEARCH_RESULT.APABIKIT_SEARCH_RESULT_HAVEPRE_HAVENEXT;
		}

		searchCallback.onSearchResult(result);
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

	enum ResultCodeOfBackgroundCourse {
		FOUND, // 搜索到
		NOT_FOUND, // 没搜到
		END_REACHED, // 到队尾了
		CANCELLED, // 被取消
		ERROR, // 发生异常
	}

}
