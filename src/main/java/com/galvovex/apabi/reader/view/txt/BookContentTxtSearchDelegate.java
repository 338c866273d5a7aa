/*
 * Drives full-text search in a plain-text book for the reading screen: a search bar (Face)
 * collects the keyword and shows previous/next buttons, a background SearchTask scans the file
 * block by block until one page of matches is ready, and a highlighter draws those matches on the
 * page view. startSearchInBook (from initAndStartSearch, the search button, the Enter key or a
 * configuration change) seeds the searcher at the current page's start offset and launches the
 * task. Navigation replays pages already kept in the searcher's history before scanning further. A
 * running-task flag keeps searches from overlapping, and close() restores the full view size and,
 * after asking, the old reading position.
 */
package com.galvovex.apabi.reader.view.txt;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.AsyncTask;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galvovex.apabi.domain.doc.txt.searchcore.TxtBookContentSearcherWrapper;
import com.galvovex.apabi.domain.doc.txt.searchcore.TxtContentSearcher;
import com.galvovex.apabi.domain.doc.txt.searchcore.TxtContentSearcher.TxtSearchResult;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.view.PageView;
import com.galvovex.apabi.reader.view.ReadingViewActivity;
import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.apabi.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class BookContentTxtSearchDelegate
{
    private static final String TAG = "BookContentTxtSearchDelegate";

    /**
     * Owns the search bar's views; the cached face index lets each setter skip redundant
     * visibility changes when the requested button layout is already in place.
     */
    protected class Face
    {
        /**
         * Face indices: 0 hides both buttons, 1 shows only next, 2 shows only prev, 3 shows both.
         */
        private final static int mIndexOfInitFace = 0;
        private final static int mIndexOfFaceOnlyNext = 1;
        private final static int mIndexOfFaceOnlyPrev = 2;
        private final static int mIndexOfFaceWithBoth = 3;

        /**
         * Starts at "both" so the first setInitFace call in init really hides the buttons instead
         * of returning early.
         */
        private int mCurFaceIndex = mIndexOfFaceWithBoth;
        private Button mPrevBtn = null;
        private Button mNextBtn = null;
        private EditText mEditText = null;
        private Button mSearchBtn = null;
        private RelativeLayout mLayout = null;

        /**
         * Requires mReaderAtv to be set first, since every view is looked up through the activity;
         * init assigns it before calling this.
         */
        public void initialize()
        {
            mLayout = (RelativeLayout)mReaderAtv
                    .findViewById(R.id.common_relative_layout_search);
            mPrevBtn = (Button)mReaderAtv
                    .findViewById(R.id.sub_btn_common_previous);
            mNextBtn = (Button)mReaderAtv
                    .findViewById(R.id.sub_btn_common_next);
            mEditText = (EditText)mReaderAtv
                    .findViewById(R.id.common_search_content);
            mSearchBtn = (Button)mReaderAtv
                    .findViewById(R.id.sub_btn_common_search);

            mSearchBtn.setOnClickListener(mSearchBtnListener);
            mNextBtn.setOnClickListener(mNextListener);
            mPrevBtn.setOnClickListener(mPrevListener);
            mEditText.setOnKeyListener(mInputBoxListener);

            // Opens the soft keyboard on the input box so the user can type a keyword right away.
            UIUtils.showSoftInput(mReaderAtv, mEditText);
        }

        /**
         * Returns 0 before initialize or while the bar has not been laid out; updateViewSize
         * treats 0 as "do not resize yet".
         */
        public int getHeight()
        {
            return mLayout == null ? 0 : mLayout.getHeight();
        }

        public void show(boolean show)
        {
            if (mLayout == null)
            {
                return;
            }

            mLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        public boolean isShowing()
        {
            return mLayout == null ? false
                    : (mLayout.getVisibility() == View.VISIBLE);
        }

        public RelativeLayout getLayout()
        {
            return mLayout;
        }

        /**
         * Maps the two flags onto the four faces, e.g. (true, false) hides next and shows prev via
         * setFaceWithPrev.
         */
        public void setFaceState(boolean showPrevBtn, boolean showNextBtn)
        {
            boolean hideNextButton = !showNextBtn;

            // prev is hidden, and next is hidden too
            if (!showPrevBtn && hideNextButton)
            {
                setInitFace();
            }
            else if (!showPrevBtn && !hideNextButton)
            // prev is hidden, but next is showing
            {
                setFaceWithNext();
            }
            else if (showPrevBtn && hideNextButton)
            // prev is showing, but next is hidden
            {
                setFaceWithPrev();
            }
            else
            // both prev and next is showing
            {
                setFaceWithBothPrevAndNext();
            }
        }

        public void setInitFace()
        {
            // Already showing this face, so no view work is needed.
            if (getCurFaceIndex() == mIndexOfInitFace)
            {
                return;
            }
    
            mNextBtn.setVisibility(View.GONE);
            mPrevBtn.setVisibility(View.GONE);
            setCurFaceIndex(mIndexOfInitFace);
        }

        public void setFaceWithNext()
        {
            if (getCurFaceIndex() == mIndexOfFaceOnlyNext)
            {
                return;
            }
    
            mNextBtn.setVisibility(View.VISIBLE);
            mPrevBtn.setVisibility(View.GONE);
            setCurFaceIndex(mIndexOfFaceOnlyNext);
        }

        public void setFaceWithPrev()
        {
            if (getCurFaceIndex() == mIndexOfFaceOnlyPrev)
            {
                return;
            }
    
            mNextBtn.setVisibility(View.GONE);
            mPrevBtn.setVisibility(View.VISIBLE);
            setCurFaceIndex(mIndexOfFaceOnlyPrev);
        }

        public void setFaceWithBothPrevAndNext()
        {
            if (getCurFaceIndex() == mIndexOfFaceWithBoth)
            {
                return;
            }
    
            mNextBtn.setVisibility(View.VISIBLE);
            mPrevBtn.setVisibility(View.VISIBLE);
            setCurFaceIndex(mIndexOfFaceWithBoth);
        }

        private String getKeyWord()
        {
            Editable editable = mEditText.getText();
            String key = String.valueOf(editable);
            return key;
        }

        /**
         * Returns false when there is no key or the bar was never initialized, which makes
         * initAndStartSearch stop before showing anything.
         */
        public boolean setKeyWord(String key)
        {
            if (key == null || mEditText == null)
            {
                return false;
            }

            mEditText.setText(key);
            return true;
        }

        private void setCurFaceIndex(int faceIndex)
        {
            mCurFaceIndex = faceIndex;
        }

        private int getCurFaceIndex()
        {
            return mCurFaceIndex;
        }
    }

    private Face mFace = null;

    /**
     * Null until init succeeds; callers check this to tell whether the delegate is usable.
     */
    private Face getCurFace()
    {
        return mFace;
    }

    private ReadingViewActivity mReaderAtv = null;
    private TXTPageViewParent mPageView = null;
    private TXTViewSearchHighlighter mHighlighter = null;
    /**
     * Path of the text file being searched; initSearch refuses to start while it is null.
     */
    private String mFilePath;

    /**
     * Keyword of the current search, captured in startSearchInBook; highlightPageResult uses its
     * length to find where each match ends.
     */
    private String mKey = null;

    public RelativeLayout getLayout()
    {
        return mFace == null ? null : mFace.getLayout();
    }

    /**
     * convenient method.
     */
    public boolean initAndStartSearch(ReadingViewActivity atv,
                                      TXTPageViewParent txtPageView,
                                      String key,
                                      String filePath)
    {
        // Passes reset=true so an earlier initialization is always replaced with fresh views,
        // searcher and highlighter.
        if (!init(atv, txtPageView, true))
        {
            return false;
        }

        Face face = getCurFace();
        if (face == null)
        {
            return false;
        }

        if (!face.setKeyWord(key))
        {
            return false;
        }
        // The bar is made visible before the search so its height can later be subtracted from the
        // page view.
        show(true);

        // The highlighter records the current reading position here, which close(true) can return
        // to.
        this.setFilePathAndBackupOldViewState(filePath);

        return startSearchInBook();
    }

    /**
     * Set once init succeeds; without reset, a second init call is refused.
     */
    private boolean mInitialized = false;

    /**
     * Rebuilds all search state for the given activity and page view and installs the highlighter
     * as the page view's extra drawer, so highlights are painted with the page. Returns false when
     * already initialized without reset or when either argument is null.
     */
    public boolean init(ReadingViewActivity atv, TXTPageViewParent txtPageView,
            boolean reset)
    {
        if (mInitialized && !reset)
            return false;

        if (atv == null || txtPageView == null)
        {
            return false;
        }

        mReaderAtv = atv;
        mPageView = txtPageView;
        mFace = new Face();
        mFace.initialize();
        mFace.setInitFace();
        mInitialized = true;
        mSearcher = new TxtBookContentSearcherWrapper();
        mHighlighter = new TXTViewSearchHighlighter(atv.getPageDatas(),
                txtPageView);
        mPageView.setExtraDrawer(mHighlighter);
        // Clearing these means a fresh search neither asks about the reading position on close nor
        // skips the view resize.
        mPositionChanged = false;
        mViewSizeUpdated = false;
        mCurResultShowing = null;
        return true;
    }

    public void setFilePathAndBackupOldViewState(String filePath)
    {
        mFilePath = filePath;
        mHighlighter.setFilePath(filePath);
        mHighlighter.initialize();
    }

    /**
     * Called with the recreated activity and page view; it keeps the highlighter's start offset
     * across the new highlighter, marks it as already backed up, and restarts the search from the
     * page now shown.
     */
    public void onConfigChanged(ReadingViewActivity atv,
                                TXTPageViewParent pageViewShowing)
    {
        mReaderAtv = atv;
        mPageView = pageViewShowing;

        // The new activity and page view are kept even when there is nothing to rebuild.
        if (pageViewShowing == null)
        {
            return;
        }

        // The searcher is only created by init, so a null here means no search was ever set up.
        if (mSearcher == null)
        {
            return;
        }

        long last = mHighlighter.getmStartOffset();
        mHighlighter = new TXTViewSearchHighlighter(atv.getPageDatas(),
                pageViewShowing);
        pageViewShowing.setExtraDrawer(mHighlighter);
        mHighlighter.setmStartOffset(last);
        mHighlighter.setmBackuped(true);
        mHighlighter.onConfigChanged(atv.getPageDatas(), pageViewShowing,
                atv.getFilePath());
        startSearchInBook();
    }

    /**
     * Re-applies the highlight of the page of results shown last, if any.
     */
    public void refreshResultShowing()
    {
        if (mCurResultShowing != null)
        {
            highlightPageResult(mCurResultShowing);
        }
    }

    /**
     * Only changes visibility when the bar's current state differs from the requested one.
     */
    public void show(boolean isShow)
    {
        Face face = getCurFace();
        if (face != null && face.isShowing() != isShow)
        {
            face.show(isShow);
        }
    }

    public boolean isShowing()
    {
        Face face = getCurFace();
        if (face != null)
        {
            return face.isShowing();
        }

        return false;
    }

    /**
     * Returns false for a null or empty key, a missing file path, or a searcher that cannot open
     * the file; otherwise positions the searcher at initialOffset so scanning begins at the page
     * on screen.
     */
    private boolean initSearch(long initialOffset, String key)
    {
        if (key == null || key.length() == 0)
        {
            return false;
        }

        if (mFilePath == null)
        {
            ReaderLog.e(TAG, "Doc not ready");
            return false;
        }
        boolean suc = mSearcher.initialize(mFilePath, null, key);
        if (!suc)
        {
            return false;
        }
        return mSearcher.setInitalOffset(initialOffset);
    }

    /**
     * Closes after the user answered the dialog: with returnToOldState the highlighter jumps back
     * to the position saved when the search began, and in both cases the page is redrawn before
     * the highlight is removed.
     */
    private void close(boolean returnToOldState)
    {
        mSearcher.close();
        restoreViewSize(true);
        if (mHighlighter != null)
        {
            if (returnToOldState)
            {
                mHighlighter.restorePosition();
            }
            mHighlighter.refreshPageView();

            mHighlighter.cancelHighlight();
            mHighlighter.close();
        }

        show(false);
    }

    /**
     * If no result was ever highlighted the reading position has not moved, so everything is torn
     * down at once; otherwise a dialog asks whether to go back to the old position, where yes
     * calls close(true) and no or cancelling keeps the current page.
     */
    public void close()
    {
        if (!isReadingPositionChanged())
        {
            mSearcher.close();
            restoreViewSize(true);
            if (mHighlighter != null)
            {
                mHighlighter.cancelHighlight();
                mHighlighter.close();
            }

            show(false);
            return;
        }

        LinearLayout dialogLayout = new LinearLayout(mReaderAtv);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mReaderAtv);
        dialogBuilder.setTitle(R.string.search_ask_before_quit);
        dialogBuilder.setView(dialogLayout);

        dialogBuilder.setPositiveButton(R.string.search_answerYes_before_quit,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        close(true);
                    }
                });

        dialogBuilder.setNegativeButton(R.string.search_answerNo_before_quit,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        close(false);
                    }
                });
        
        dialogBuilder.setOnCancelListener(new OnCancelListener() {
            
            @Override
            public void onCancel(DialogInterface dialog)
            {
                close(false);
            }
        });

        dialogBuilder.show();
    }

    /**
     * Becomes true the first time a result page is highlighted and stays true until the next init.
     */
    private boolean mPositionChanged = false;

    private boolean isReadingPositionChanged()
    {
        return mPositionChanged;
    }

    /**
     * True once the page view has been shrunk for the search bar; set by
     * showSearchResultAndUpdateBar so the resize happens only once per search.
     */
    private boolean mViewSizeUpdated = false;

    /**
     * Last page of results passed to the highlighter, reused by refreshResultShowing.
     */
    private List<TxtContentSearcher.TxtSearchResult> mCurResultShowing = null;

    private TxtBookContentSearcherWrapper mSearcher = null;

    /**
     * Synchronized on the delegate, as are the other button and key handlers, so navigation and
     * search starts never interleave.
     */
    private synchronized void next()
    {
        doNext();
    }

    /**
     * Prefers pages already in the searcher's history; only when there is none does it start a new
     * background scan, which clears the running flag in onPostExecute or onCancelled.
     */
    private void doNext()
    {
        if (isSearchingTaskRunning())
        {
            ReaderLog.t(TAG, "doNext",
                    "task is already running... do not respond to this click...");
            return;
        }

        // Marked running before either branch so a second click arriving meanwhile is ignored.
        setSearchingTaskState(true);

        if (mSearcher.haveNextHistoryRecords())
        {
            mSearcher.go2Next();
            updateSearchBar();
            List<TxtContentSearcher.TxtSearchResult> result = mSearcher
                    .getCurrentHistoryRecords();

            highlightPageResult(result);

            // The history branch finishes synchronously, so the flag is cleared here rather than
            // by a task.
            setSearchingTaskState(false);
        }
        else
        {
            if (!isResults4NextPageReady())
            {
                SearchTask task = new SearchTask();
                task.execute((Void[])null);
            }
        }

    }

    /**
     * Always false, so doNext always launches a new SearchTask when history has no next page.
     */
    private boolean isResults4NextPageReady()
    {
        return false;
    }

    private synchronized void previous()
    {
        doPrevious();
    }

    /**
     * Works only from history, so it needs no background task and does not check the running flag;
     * with no earlier page it just refreshes the buttons.
     */
    private void doPrevious()
    {
        if (!mSearcher.havePreviousHistoryResults())
        {
            updateSearchBar();
            return;
        }

        mSearcher.go2Previous();
        List<TxtContentSearcher.TxtSearchResult> result = mSearcher
                .getCurrentHistoryRecords();

        updateSearchBar();

        highlightPageResult(result);
    }

    /**
     * Treats the list as one page of matches sorted by offset, e.g. matches at 120 and 480 with a
     * 3-character key give a page start of 120 and a tail of 483. The list must be an ArrayList
     * because of the cast below, and mKey must already be set.
     */
    private void highlightPageResult(
            List<TxtContentSearcher.TxtSearchResult> result)
    {
        if ((result == null) || (mHighlighter == null) || (result.isEmpty()))
        {
            if (result != null && !result.isEmpty())
            {
                ReaderLog.e(TAG, "highlighter not created!");
            }
            else
            {
                ReaderLog.e(TAG, "null or empty result");
            }

            return;
        }

        // Remembering the list lets refreshResultShowing repaint it later, and marking the
        // position changed makes close() ask before leaving.
        mCurResultShowing = result;
        if (!mPositionChanged)
        {
            mPositionChanged = true;
        }

        long pageStartOffset = result.get(0).offset;
        long resultListTailOffset = result.get(result.size() - 1).offset
                + mKey.length();

        // pre-processing
        mHighlighter.prepareHighlightDataAndGetPageEnd(pageStartOffset);

        mHighlighter.highlight(
                (ArrayList<TxtSearchResult>)result,
                mKey.length(), pageStartOffset, resultListTailOffset);

    }

    /**
     * Volatile and accessed through synchronized methods because the UI thread sets it and the
     * task callbacks clear it.
     */
    private volatile boolean mIsSearchingTaskRunning = false;

    synchronized void setSearchingTaskState(boolean running)
    {
        mIsSearchingTaskRunning = running;
    }

    synchronized boolean isSearchingTaskRunning()
    {
        return mIsSearchingTaskRunning;
    }

    /**
     * Returns false without starting anything when the bar is missing, a task is running, or the
     * searcher cannot be initialized; on success the running flag stays set until the task
     * finishes.
     */
    private synchronized boolean startSearchInBook()
    {
        Face face = getCurFace();
        if (face == null)
        {
            ReaderLog.e(TAG, "face not ready!");
            return false;
        }

        if (isSearchingTaskRunning())
        {
            ReaderLog.t(TAG, "startSearchInBook",
                    "task is already running... won't start immediately, do nothing ...");
            return false;
        }

        // The keyword is read from the input box at each start, so editing the box and pressing
        // search restarts with the new text.
        mKey = face.getKeyWord();

        setSearchingTaskState(true);

        // set correct search range start position.
        boolean suc = initSearch(mPageView.getStartOffset(), mKey);
        if (!suc)
        {
            ReaderLog.e(TAG, "failed to intialize searcher");
            setSearchingTaskState(false);
            return false;
        }

        SearchTask task = new SearchTask();
        task.execute((Void[])null);
        return true;
    }

    /**
     * Shrinks the page view and highlighter to the display height minus the search bar, e.g. 1920
     * px high with a 120 px bar gives 1800 px, then repaginates. Nothing changes while the bar
     * height is still 0.
     */
    private void updateViewSize(boolean refresh)
    {
        PageView pageViewShowing = mReaderAtv.getViewHandler()
                .getPageViewShowing();
        if (pageViewShowing == null)
        {
            return;
        }

        DisplayMetrics dm = new DisplayMetrics();
        mReaderAtv.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int viewWidth = dm.widthPixels;
        int viewHeight = dm.heightPixels;

        int heightOfSearchBar = mFace.getHeight();
        if (heightOfSearchBar == 0)
        {
            return;
        }

        pageViewShowing.setViewBox(viewWidth, viewHeight - heightOfSearchBar);
        mHighlighter.setViewBox(viewWidth, viewHeight - heightOfSearchBar);
        mReaderAtv.getPageDatas().refreshPages();
    }

    /**
     * Gives the page view the full display size again and repaginates; the highlighter's box is
     * not reset here.
     */
    private void restoreViewSize(boolean refresh)
    {
        PageView pageViewShowing = mReaderAtv.getViewHandler()
                .getPageViewShowing();
        if (pageViewShowing == null)
        {
            return;
        }

        DisplayMetrics dm = new DisplayMetrics();
        mReaderAtv.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int viewWidth = dm.widthPixels;
        int viewHeight = dm.heightPixels;
        pageViewShowing.setViewBox(viewWidth, viewHeight);
        mReaderAtv.getViewHandler().getPageDatas().refreshPages();
    }

    /**
     * Outcome of one background search: FOUND is a page of matches with more possibly after it,
     * ALL_RESULTS_FOUND means the scan reached the end, and ERROR carries a message in errInfo.
     */
    enum ResultCodeOfBackgroundCourse {
        FOUND, NOT_FOUND, ALL_RESULTS_FOUND, CANCELLED, ERROR;
    }

    /**
     * Result handed from the worker thread to onPostExecute; each task creates its own instance.
     */
    private static class SearchResult4Page
    {
        ResultCodeOfBackgroundCourse flag;
        long pageStartOffset;
        long pageEndOffset;
        String errInfo = "";
        ArrayList<TxtContentSearcher.TxtSearchResult> resultList;
    }

    /**
     * Scans the book off the UI thread for the next page of matches, showing a cancellable
     * progress dialog only once a long scan is under way.
     */
    private class SearchTask extends
            AsyncTask<Void, String, SearchResult4Page>
    {
        /**
         * Once the searcher reports at least this much searched so far, the progress dialog is
         * shown.
         */
        private static final long THRESHOLD_SHOW_DIALOG = 10000;

        private ProgressDialog mProgressDialog = null;
        /**
         * Checked by the scan loops between blocks; cleared by the dialog's cancel listener and by
         * onCancelled.
         */
        private volatile boolean mIsRunning = true;

        /**
         * Shared empty list returned for cancelled, failed or empty outcomes so callers never
         * receive null there.
         */
        private ArrayList<TxtSearchResult> mEmptyList = new ArrayList<TxtSearchResult>();
        private SearchResult4Page mResult4Page = new SearchResult4Page();

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // The dialog is created here but only shown from onProgressUpdate, so short searches
            // never display it.
            mProgressDialog = new ProgressDialog(mReaderAtv);

            mProgressDialog.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    // Cancelling the dialog stops the scan loop and cancels the task with
                    // interruption.
                    mIsRunning = false;
                    // cancel(true) makes AsyncTask skip onPostExecute and call onCancelled, which
                    // clears the running flag.
                    boolean bRet = cancel(true);
                    if (bRet == false)
                    {
                        ReaderLog.e(TAG, "failed to cancel it!");
                        return;
                    }
                }
            });

            mProgressDialog.setIcon(android.R.drawable.ic_popup_sync);
            mProgressDialog.setMessage(mReaderAtv
                    .getText(R.string.search_message_while_searching));
        }

        @Override
        protected com.galvovex.apabi.reader.view.txt.BookContentTxtSearchDelegate.SearchResult4Page doInBackground(Void... params)
        {
            // The whole scan holds the text reader lock, so other code synchronizing on the same
            // lock waits until this page of results is ready.
            synchronized (TXTPageViewParent.TXT_REDER_LOCK)
            {
                if (mResult4Page.flag == ResultCodeOfBackgroundCourse.ALL_RESULTS_FOUND)
                {
                    mResult4Page.resultList = mEmptyList;
                    return mResult4Page;
                }
    
                // searcher or highlighter missing, or searcher not ready
                if (mSearcher == null
                        || mHighlighter == null
                        || !mSearcher.isReadyForSearch())
                {
                    mResult4Page.errInfo = "probably not ready for search.";
                    mResult4Page.flag = ResultCodeOfBackgroundCourse.ERROR;
                    return mResult4Page;
                }
    
                if (mResult4Page.flag == ResultCodeOfBackgroundCourse.ALL_RESULTS_FOUND)
                {
                    mResult4Page.resultList = mEmptyList;
                    return mResult4Page;
                }
    
                // Default outcome, replaced by doSearching once it knows more.
                mResult4Page.flag = ResultCodeOfBackgroundCourse.NOT_FOUND;
    
                // try to find them
                mResult4Page.resultList = doSearching();
    
                // A cancel during the scan overrides whatever doSearching reported.
                if (!mIsRunning)
                {
                    mResult4Page.resultList = mEmptyList;
                    mResult4Page.flag = ResultCodeOfBackgroundCourse.CANCELLED;
    
                    return mResult4Page;
                }
    
                return mResult4Page;
            }
        }

        @Override
        protected void onPostExecute(SearchResult4Page result)
        {
            super.onPostExecute(result);
            // Runs on the UI thread only for tasks that were not cancelled.
            mProgressDialog.dismiss();
            
            // Cleared before showing the result so buttons pressed afterwards are handled.
            setSearchingTaskState(false);
            showSearchResultAndUpdateBar(result);
        }

        @Override
        protected void onCancelled()
        {
            mIsRunning = false; // notify worker thread to stop search
            setSearchingTaskState(false); // clear task state
            mProgressDialog.dismiss();
            super.onCancelled();
        }

        @Override
        protected void onProgressUpdate(String... progress)
        {
            // publishProgress may be called many times during one scan; only the first call shows
            // the dialog.
            if (mProgressDialog.isShowing())
            {
                return;
            }
            if (!mIsRunning)
            {
                ReaderLog.e(TAG,
                        "should not goes here if cancelled.");
                return;
            }
            mProgressDialog.show();
        }

        /**
         * Runs on the worker thread after each block; skips publishing when the dialog is already
         * up, the task was cancelled, or less than the threshold has been searched.
         */
        private void updatePromptShowing()
        {
            if (mProgressDialog.isShowing()
                    || isCancelled())
            {
                return;
            }

            if (mSearcher == null)
            {
                return;
            }

            if (mSearcher.getSearchedLengthSofar() < THRESHOLD_SHOW_DIALOG)
            {
                return;
            }

            publishProgress((String[])null);
        }

        /**
         * Works in three steps: scan until the next match is found or the file ends, measure the
         * page that begins at that match, then scan until all matches up to that page's end are
         * known. Returns the matches for that page and sets the result flag.
         */
        private ArrayList<TxtSearchResult> doSearching()
        {
            if (mIsRunning)
            {
                TxtSearchResult index = mSearcher.getNewResult();
                boolean allFound = mSearcher.isAllResultsFound();

                // Each pass searches one more block and then checks for a valid new result or the
                // end of the file.
                while (mIsRunning && !index.isValid && !allFound)
                {
                    mSearcher.searchOneBlock();
                    updatePromptShowing();

                    index = mSearcher.getNewResult();
                    allFound = mSearcher.isAllResultsFound();
                }

                if (!mIsRunning)
                {
                    return mEmptyList;
                }

                // have completely scanned the txt
                if (!index.isValid)
                {
                    ArrayList<TxtContentSearcher.TxtSearchResult> list = mSearcher
                            .getAllResultsAfter();

                    // have not found it up to now
                    if (mSearcher.isEmptyResultSoFar())
                    {
                        mResult4Page.flag = ResultCodeOfBackgroundCourse.NOT_FOUND;
                    }
                    else
                    // have found at least one result, but no result were
                    // found after .
                    {
                        mResult4Page.flag = ResultCodeOfBackgroundCourse.ALL_RESULTS_FOUND;
                    }

                    return list;
                }

                // prepare to scan just a little farther than the view can
                // display
                mResult4Page.pageStartOffset = index.offset;
                // The page starts at the first new match, and the highlighter computes where that
                // page ends so all of its matches can be gathered together.
                mResult4Page.pageEndOffset = mHighlighter
                        .prepareHighlightDataAndGetPageEnd(mResult4Page.pageStartOffset);

                // handle invalid range
                if (mSearcher.isInvalidRange(mResult4Page.pageStartOffset,
                        mResult4Page.pageEndOffset))
                {
                    ReaderLog.w(TAG,
                            "range invalid , correct it");
                    mResult4Page.pageEndOffset = mSearcher
                            .getCorrectedRangeEnd(
                                    mResult4Page.pageStartOffset,
                                    mResult4Page.pageEndOffset);
                    // -1 from the correction means no usable page end, so the search stops with an
                    // error.
                    if (mResult4Page.pageEndOffset == -1)
                    {
                        mResult4Page.flag = ResultCodeOfBackgroundCourse.ERROR;
                        mResult4Page.errInfo = "correct range failed";
                        return mEmptyList;
                    }
                }

                boolean allResultsGotten = false;
                // fulfill the task of scanning this page
                while (mIsRunning)
                {
                    allFound = mSearcher.isAllResultsFound();
                    boolean isReady = mSearcher
                            .isResultReady4Range(mResult4Page.pageEndOffset);

                    if (allFound)
                    {
                        break;
                    }
                    else if (isReady)
                    {
                        break;
                    }

                    mSearcher.searchOneBlock();
                    updatePromptShowing();
                }

                if (!mIsRunning)
                {
                    return mEmptyList;
                }

                // handle error
                if (mSearcher.isInvalidRange(mResult4Page.pageStartOffset,
                        mResult4Page.pageEndOffset))
                {
                    ReaderLog.t(TAG, "range invalid",
                            mResult4Page.pageStartOffset);
                }

                ArrayList<TxtContentSearcher.TxtSearchResult> list = mSearcher
                        .getResultOfRange(mResult4Page.pageEndOffset);

                // A valid match was found before, so an empty page list is reported as an error.
                if (list.isEmpty())
                {
                    mResult4Page.flag = ResultCodeOfBackgroundCourse.ERROR;
                    mResult4Page.errInfo = "unexpected empty result list";
                    return mEmptyList;
                }

                // Only when the scan is complete and the last match falls within this page is
                // nothing left for a later next click.
                if (mSearcher.isAllResultsFound()
                        && mSearcher.isLastResultContainedIn(mResult4Page.pageEndOffset))
                {
                    allResultsGotten = true;
                }

                mResult4Page.flag = allResultsGotten ? ResultCodeOfBackgroundCourse.ALL_RESULTS_FOUND
                        : ResultCodeOfBackgroundCourse.FOUND;

                return list;
            }

            return mEmptyList;
        }
    }

    /**
     * The button handlers below call the synchronized entry points on the UI thread.
     */
    View.OnClickListener mNextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            next();
        }
    };

    View.OnClickListener mPrevListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            previous();
        }
    };

    View.OnClickListener mSearchBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            synchronized (BookContentTxtSearchDelegate.this)
            {
                startSearchInBook();
            }
        }
    };

    // key-board listener
    View.OnKeyListener mInputBoxListener = new View.OnKeyListener() {
        // keyCode: 66 is enter
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event)
        {
            // Reacts only to the Enter key's release and returns true to consume it; any other key
            // goes on to the input box.
            if (v == null || keyCode != KeyEvent.KEYCODE_ENTER
                    || event.getAction() != KeyEvent.ACTION_UP)
            {
                return false;
            }

            synchronized (BookContentTxtSearchDelegate.this)
            {
                // hide the keyboard
                hideVirtualKeyboard();
                startSearchInBook();
                return true;
            }
        }
    };

    /**
     * Runs on the UI thread after a task completes; the first result makes room for the search
     * bar, then each outcome updates the buttons and highlights or reports.
     */
    private void showSearchResultAndUpdateBar(SearchResult4Page result)
    {
        hideVirtualKeyboard();

        // to wide screen mode
        if (!mViewSizeUpdated)
        {
            updateViewSize(true);
            mViewSizeUpdated = true; // hint that it need to be restored
        }

        ResultCodeOfBackgroundCourse resultCode = result.flag;

        switch (resultCode)
        {
            // Cancelled tasks normally reach onCancelled instead; if one gets here nothing changes
            // on screen.
            case CANCELLED: // user force to quit the search task
                // do nothing
                break;
            case FOUND:
                updateSearchBar();
    
                // do the highlight
                highlightPageResult(result.resultList);
                return;
            case NOT_FOUND:
                Toast.makeText(getLayout().getContext(),
                        R.string.search_failed_prompt,
                        Toast.LENGTH_LONG).show();
                updateSearchBar();
                return;
            // The final page can still hold matches, which are highlighted before the
            // end-of-search prompt.
            case ALL_RESULTS_FOUND:
                if (result.resultList == null)
                {
                    ReaderLog.e(TAG,
                            "forget set empty result ?");
                }
                else if (!result.resultList.isEmpty())
                {
                    highlightPageResult(result.resultList);
                }
    
                updateSearchBar();
                Toast.makeText(getLayout().getContext(),
                        R.string.search_prompt_search_over,
                        Toast.LENGTH_LONG).show();
                break;
            // ERROR and any other code reach here and only log errInfo.
            default:
                ReaderLog.e(TAG, "Program error!");
                ReaderLog.e(TAG, result.errInfo);
                break;
        }
    }

    private void hideVirtualKeyboard()
    {
        UIUtils.hideVirtualKeyboard(mReaderAtv, getCurFace().getLayout());
    }

    /**
     * True only when the scan has reached the end of the file and no later records exist, which
     * hides the next button.
     */
    private boolean haveNoNextWhileSearchIsOver()
    {
        return mSearcher.isAllResultsFound()
                && !mSearcher.haveNextRecords();
    }

    /**
     * Sets the bar's buttons from the searcher: both hidden with no matches yet, prev shown when
     * earlier pages exist, next shown unless the search is over with nothing after. For example,
     * an earlier page existing while the scan is still running shows both buttons.
     */
    private void updateSearchBar()
    {
        Face curFace = getCurFace();
        if (curFace == null)
        {
            ReaderLog.e(TAG, "face is null!");
            return;
        }
        if ((mSearcher == null) || mSearcher.isEmptyResultSoFar())
        {
            curFace.setInitFace();
            return;
        }

        boolean havePrev = mSearcher.havePreviousHistoryResults();
        boolean haveNoNextWhileSearchIsOver = haveNoNextWhileSearchIsOver();

        curFace.setFaceState(havePrev, !haveNoNextWhileSearchIsOver);
    }

}
