/*
 * Runs in-book text search for a fixed-layout page view. A search bar (Face) takes the keyword, a
 * BookContentFixedflowSearcher scans pages one at a time on a background AsyncTask behind a
 * progress dialog, and a FixedflowSearchResultHighlighter marks each hit on the page.
 * setPageTextSearcher and init must both run before a search can start, because initSearch needs
 * the page searcher and the task needs the activity and view. A shared running flag lets only one
 * search step run at a time across the buttons, the Enter key and the task. Closing tears
 * everything down at once, or asks first whether to go back to the start page if the reader has
 * moved.
 */
package com.galvovex.apabi.reader.view.search;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galvovex.apabi.domain.Size;
import com.galvovex.apabi.domain.doc.DocInstanceCreator;
import com.galvovex.apabi.domain.doc.PageTextSearcher;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.view.PageView;
import com.galvovex.apabi.reader.view.ReadingViewActivity;
import com.galvovex.apabi.reader.view.reusable.ReaderToast;
import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.apabi.util.UIUtils;
import com.galvovex.commondef.CommonSearchOption;

public class BookContentFixedSearchDelegate {
    private static final String TAG = "FixedflowSearchDelegate";

    /**
     * Search bar UI, rebuilt on every successful init; stays null until then, so getLayout and
     * show do nothing before init.
     */
    private Face mFace = null;

    /**
     * Holds the last visibility that was asked for, so isShowing answers without checking the
     * Face.
     */
    private boolean mIsShowing = false;

    private ReadingViewActivity mReaderAtv = null;

    private PageView mFixedView = null;

    private PageTextSearcher mPageTextSearcher = null;

    private String mKey = null;

    private boolean mInitialized = false;

    private BookContentFixedflowSearcher mSearcher = null;

    /**
     * Page the reader was on when the search began; close compares the current page against it to
     * decide whether to ask about going back.
     */
    private int mSearchBeginPage = 1;

    private FixedflowSearchResultHighlighter mHighlighter = null;

    /**
     * Last result passed to the highlighter, kept so refreshResultShowing can draw it again after
     * a redraw; null after a failed or finished search.
     */
    private BookContentFixedflowSearcher.SearchResultNode mCurResultShowing = null;

    /**
     * Set to true before a search step starts and back to false when it ends, either straight away
     * in next() or in the task's onPostExecute or onCancelled; any step tried while it is true is
     * dropped.
     */
    private volatile boolean mIsSearchingTaskRunning = false;

    synchronized void setSearchingTaskState(boolean isRunning) {
        mIsSearchingTaskRunning = isRunning;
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
     * Forces a reset init, writes the key into the input box and shows the bar; startSearchInBook
     * then reads the key back from the box. Returns false at the first step that fails.
     */
    public boolean initAndStartSearch(ReadingViewActivity atv, PageView fixedView,
            String key, final int parentRelativeLayoutId, final int searchBtnId, final int previousBtnId,
            final int nextBtnId, final int keywordBoxId) {
        if (!init(atv, fixedView, true, parentRelativeLayoutId, searchBtnId, previousBtnId,
                nextBtnId, keywordBoxId)) {
            return false;
        }

        Face face = getCurFace();
        if (face == null) {
            return false;
        }
        if (!face.setKeyWord(key)) {
            return false;
        }
        show(true);
        return startSearchInBook();
    }

    public boolean init(ReadingViewActivity atv, PageView fixedView,
            boolean reset, final int parentRelativeLayoutId, final int searchBtnId,
            final int previousBtnId, final int nextBtnId, final int keywordBoxId) {
        // Without reset a second init is refused; with reset a new Face and a new highlighter
        // replace the old ones.
        if (mInitialized && !reset) {
            return false;
        }
        mReaderAtv = atv;
        mFixedView = fixedView;
        mFace = new Face();
        mFace.initialize(mReaderAtv, parentRelativeLayoutId, searchBtnId, previousBtnId, nextBtnId, keywordBoxId,
                mSearchBtnListener, mPrevListener, mNextListener, mInputBoxListener);
        // Previous and next stay hidden until updateSearchBar sets the bar state after the first
        // search pass.
        mFace.getNextBtn().setVisibility(View.GONE);
        mFace.getPreviousBtn().setVisibility(View.GONE);

        mInitialized = true;
        // Records the start page and backs up the highlighter position, so doClose(true) can go
        // back there later.
        mSearchBeginPage = (int)fixedView.getCurPage();
        mHighlighter = new FixedflowSearchResultHighlighter(mReaderAtv.getPageDatas(), mFixedView);
        mHighlighter.backupPosition();
        return true;
    }

    public void refreshResultShowing() {
        if (mCurResultShowing != null) {
            highlightCurrentResult(mCurResultShowing);
        }
    }

    /**
     * Moves to a new activity and view after a configuration change, carrying the highlighter's
     * current page over to a new highlighter and marking it as already backed up, then restarts
     * the search from the new view's current page.
     */
    public void onConfigChanged(ReadingViewActivity atv, PageView cebxPageView) {
        mReaderAtv = atv;
        mFixedView = cebxPageView;
        
        long last = mHighlighter.getmCurPageNum();
        mHighlighter = new FixedflowSearchResultHighlighter(atv.getPageDatas(), cebxPageView);
        mHighlighter.setmCurPageNum(last);
        mHighlighter.setmBackuped(true);
        startSearchInBook();
    }

    private boolean isReadingPosChanged() {
        return (mFixedView.getCurPage() != mSearchBeginPage);
    }

    /**
     * With returnToOldState the backed-up position is restored before the highlight is cancelled;
     * either way the page data is refreshed, the searcher's resources are released and the bar is
     * hidden.
     */
    private void doClose(boolean returnToOldState) {
        if (mHighlighter != null) {
            if (returnToOldState) {
                mHighlighter.restorePosition();
            }
            updateViewData(false);
            mHighlighter.cancelHighlight(returnToOldState);
        } else {
            updateViewData(true);
        }
        if (mSearcher != null) {
            mSearcher.releaseResourceAfterUsing();
        }
        show(false);
        mHighlighter = null;
    }

    public void close() {
        mIsShowing = false;
        // The reader is still on the start page, so there is nothing to go back to; tear down at
        // once without a dialog.
        if (!isReadingPosChanged()) {
            if (mSearcher != null) {
                mSearcher.releaseResourceAfterUsing();
            }
            if (mHighlighter != null) {
                mHighlighter.cancelHighlight(false);
            }
            show(false);
            mFixedView = null;
            mHighlighter = null;
            return;
        }
        // Cleared before the dialog opens, so a highlight requested while it is open is only
        // logged and skipped.
        mFixedView = null;
        LinearLayout dialogLayout = new LinearLayout(mReaderAtv);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mReaderAtv);
        dialogBuilder.setTitle(R.string.search_ask_before_quit);
        dialogBuilder.setView(dialogLayout);
        // Yes goes back to the backed-up position; No and dismissing the dialog both keep the page
        // the reader moved to.
        dialogBuilder.setPositiveButton(R.string.search_answerYes_before_quit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                doClose(true);
            }
        });
        dialogBuilder.setNegativeButton(R.string.search_answerNo_before_quit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                doClose(false);
            }
        });
        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                doClose(false);
            }
        });
        dialogBuilder.show();
    }

    public void setPageTextSearcher(DocInstanceCreator creator) {
        mPageTextSearcher = creator.createPageTextSearcher();
    }

    public void show(boolean isShow) {
        mIsShowing = isShow;
        Face face = getCurFace();
        if (face != null && face.isShowing() != isShow) {
            face.show(isShow);
        }
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    public void setSearchBeginPage(int beginPage) {
        mSearchBeginPage = beginPage;
    }

    /**
     * Rejects a null or empty key. The searcher is created once and reused, and each call resets
     * it to start at the current page and cover the document's whole page count with the key as
     * its pattern.
     */
    private boolean initSearch(final String key) {
        if (key == null || key.length() == 0) {
            return false;
        }

        if (mSearcher == null) {
            if (mPageTextSearcher == null) {
                return false;
            }
            mSearcher = new BookContentFixedflowSearcher(mPageTextSearcher);
        }
        CommonSearchOption searchOp = new CommonSearchOption();
        searchOp.pattern = key;
        mSearcher.intialize((int)mFixedView.getCurPage(), mPageTextSearcher.getPageCount(), searchOp);
        return true;
    }

    /**
     * If results already found lie ahead, the next one is shown at once and the flag is cleared
     * here. Otherwise a SearchTask scans further pages and clears the flag itself when it
     * finishes.
     */
    private synchronized void next() {
        if (isSearchingTaskRunning()) {
            return;
        }
        setSearchingTaskState(true);
        if (mSearcher.haveNextSofar()) {
            BookContentFixedflowSearcher.SearchResultNode result = mSearcher.getNext(true);
            highlightCurrentResult(result);
            updateSearchBar();
            setSearchingTaskState(false);
        } else {
            SearchTask task = new SearchTask();
            task.execute((Void[])null);
        }
    }

    /**
     * Only steps back through results already found and does not check the running flag, so it
     * never starts a background scan.
     */
    private void previous() {
        BookContentFixedflowSearcher.SearchResultNode result = mSearcher.getPrevious(true);
        highlightCurrentResult(result);
        updateSearchBar();
    }

    /**
     * The result is stored even when there is no view, so refreshResultShowing can show it later.
     */
    private void highlightCurrentResult(BookContentFixedflowSearcher.SearchResultNode result) {
        mCurResultShowing = result;
        if (mFixedView == null) {
            ReaderLog.e(TAG, "no place to show");
            return;
        }
        if (result != null) {
            mHighlighter.highlight(result.mPageNo, result.mData);
        }
    }

    private boolean startSearchInBook() {
        Face face = getCurFace();
        if (face == null) {
            ReaderLog.e(TAG, "face not ready!");
            return false;
        }
        // The box may hold an empty key; initSearch rejects it, and the failure path below still
        // updates the bar and clears the flag.
        mKey = face.getKeyWord();//not necessary keyword is validate
        if (isSearchingTaskRunning()) {
            return false;
        }
        // The flag is claimed before initSearch runs; on success the task clears it, and on
        // failure it is cleared here.
        setSearchingTaskState(true);
        if (!initSearch(mKey)) {
            ReaderLog.e(TAG, "key is null or doc not property set!");
            updateSearchBar();
            setSearchingTaskState(false);
            return false;
        } else {
            SearchTask task = new SearchTask();
            task.execute((Void[])null);
        }
        return true;
    }

    /**
     * Outcome of one background pass. postSearchOnce chooses what to do from the searcher's own
     * state, not from this code.
     */
    enum ResultCodeOfBackgroundCourse {
        FOUND,
        NOT_FOUND,
        END_REACHED,
        CANCELLED,
        ERROR,
    }

    private class SearchTask extends AsyncTask<Void, String, ResultCodeOfBackgroundCourse> {
        /**
         * Cancelling this dialog clears mIsRunning and asks the task to cancel, which stops the
         * page loop.
         */
        private ProgressDialog mProgressDialog = null;

        private volatile boolean mIsRunning = true;

        /**
         * Read on the UI thread in onPreExecute; progress messages are sent only when it is
         * positive.
         */
        private long mPageCount = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(mReaderAtv);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    mIsRunning = false;
                	boolean bRet = cancel(true);
                	if (!bRet) {
						ReaderLog.e(TAG, "failed to cancel it!");                		
                	}
                }
            });
            mProgressDialog.setIcon(android.R.drawable.ic_popup_sync);
            mProgressDialog.setMessage(mReaderAtv.getText(R.string.search_message_while_searching));
            mProgressDialog.show();
            mPageCount = mPageTextSearcher.getPageCount();
        }

        @Override
        protected ResultCodeOfBackgroundCourse doInBackground(Void... params) {
            if (mSearcher == null) {
                ReaderLog.e(TAG, "null searcher!");
                return ResultCodeOfBackgroundCourse.ERROR;
            }

            // Each pass sends a progress message built from the searching-in-page label, a
            // bracket, the current page, a separator, the total and a closing bracket, then
            // searches one page. A hit ends the task with FOUND. If the searcher is done, the task
            // ends with NOT_FOUND when nothing was ever found and END_REACHED otherwise. For
            // example, a 200-page document done at its end with three earlier hits gives
            // END_REACHED.
            while (mIsRunning) {
                if (mPageCount > 0) {
                    String progressText = mReaderAtv.getString(R.string.searching_in_page) +
                            mReaderAtv.getString(R.string.left_bracket) +
                            String.valueOf(mSearcher.getSearchingPage()) +
                            mReaderAtv.getString(R.string.space_separator_space) +
                            String.valueOf(mPageCount) + mReaderAtv.getString(R.string.right_bracket);

                    publishProgress(progressText);
                }
                if (mSearcher.searchOnePage()) {
                    return ResultCodeOfBackgroundCourse.FOUND;
                } else if (mSearcher.isSearchDone()) {
                    return (mSearcher.isEmptyResultSofar() ? ResultCodeOfBackgroundCourse.NOT_FOUND
                            : ResultCodeOfBackgroundCourse.END_REACHED);
                }
            }
            if (!mIsRunning) {
                return ResultCodeOfBackgroundCourse.CANCELLED;
            }
            return ResultCodeOfBackgroundCourse.ERROR;
        }

        @Override
        protected void onPostExecute(ResultCodeOfBackgroundCourse result) {
            super.onPostExecute(result);
            // The dialog is dismissed and the flag cleared before postSearchOnce, so a next()
            // started from the result can run.
            mProgressDialog.dismiss();
            setSearchingTaskState(false);
            postSearchOnce(result);
        }

        @Override
        protected void onCancelled() {
            // A cancelled task never reaches onPostExecute, so the flag has to be cleared here or
            // later steps would stay blocked.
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
     * Only the page view now on screen is resized, and only when its view box differs from the
     * given size; a matching size returns early without refreshing the page data.
     */
    public void updateViewSize(boolean refreshCanvas, int width, int height) {
        PageView pageViewShowing = mReaderAtv.getViewHandler().getPageViewShowing();
        if (pageViewShowing == null)
            return;

        int viewWidth = width;
        int viewHeight = height;

        Size viewBox = pageViewShowing.getViewBox();
        if (viewBox.width == viewWidth && viewBox.height == viewHeight)
            return;

        pageViewShowing.setViewBox(viewWidth, viewHeight);
        mReaderAtv.getViewHandler().getPageDatas().refreshPages();
    }

    private void updateViewData(boolean refresh) {
        PageView pageViewShowing = mReaderAtv.getViewHandler().getPageViewShowing();
        if (pageViewShowing == null)
            return;

        mReaderAtv.getViewHandler().getPageDatas().refreshPages();
    }

    /**
     * Before the first result has been taken, an empty result clears the spots and shows a failure
     * toast, and otherwise the first result is highlighted. After that, a search with nothing
     * ahead ends with a search-over toast, and otherwise the pass moves to the next result.
     */
    private void postSearchOnce(ResultCodeOfBackgroundCourse resultCode) {
        hideVirtualKeyboard();
        if (!mSearcher.isFirstGot()) {
            if (mSearcher.isEmptyResult()) {
                updateSearchBar();
                if (mHighlighter != null) {
                    mHighlighter.removeSpots();
                }
                mCurResultShowing = null;
                ReaderToast.getInstance().show(getLayout().getContext(), R.string.search_failed_prompt, true);
            } else {
                BookContentFixedflowSearcher.SearchResultNode node = mSearcher.getFirstResult();
                highlightCurrentResult(node);
                updateSearchBar();
            }
        } else if (!mSearcher.haveNext()) {
            mCurResultShowing = null;
            ReaderToast.getInstance().show(getLayout().getContext(), R.string.search_prompt_search_over, true);
            updateSearchBar();
        } else {
            BookContentFixedflowSearcher.SearchResultNode result = mSearcher.getNext(true);
            highlightCurrentResult(result);
            updateSearchBar();
        }
    }

    /**
     * Previous is enabled when earlier results exist. Next stays enabled unless the search is
     * finished and no found result lies ahead, so a partly scanned book keeps it enabled.
     */
    private void updateSearchBar() {
        Face curFace = getCurFace();
        if (curFace != null && mSearcher != null) {
            boolean havePrev = mSearcher.havePrevious();
            boolean haveNoNext = haveNoNextWhileSearchIsOver();
            curFace.setFaceState(havePrev, !haveNoNext);
        } else {
        	curFace.setFaceState(false, false);
            ReaderLog.e(TAG, "face is null or search is null!");
        }
    }

    private boolean haveNoNextWhileSearchIsOver() {
        return (mSearcher.isSearchDone() && !mSearcher.haveNextSofar());
    }

    /**
     * These listeners are instance fields set up at construction, so they already exist when init
     * hands them to the Face.
     */
    View.OnClickListener mNextListener = new View.OnClickListener() {
        public void onClick(View v) {
            next();
        }
    };

    View.OnClickListener mPrevListener = new View.OnClickListener() {
        public void onClick(View v) {
            previous();
        }
    };

    /**
     * Locks the same monitor as next() and the flag accessors, so a search click cannot mix with a
     * next step.
     */
    View.OnClickListener mSearchBtnListener = new View.OnClickListener() {
        public void onClick(View v) {
            synchronized (BookContentFixedSearchDelegate.this) {
                if (!startSearchInBook()) {
                    return;
                }
            }
        }
    };

    View.OnKeyListener mInputBoxListener = new View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (v == null) {
                return false;
            }
            // Only the release of Enter starts a search; returning true marks the key as handled,
            // and any other key is left to the input box.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                hideVirtualKeyboard();
                startSearchInBook();
               
                return true;
            }
            return false;
        }
    };

    private void hideVirtualKeyboard() {
        // Uses the current Face's layout, so it needs a Face from a successful init.
        UIUtils.hideVirtualKeyboard(mReaderAtv, getCurFace().getLayout());
    }
}
