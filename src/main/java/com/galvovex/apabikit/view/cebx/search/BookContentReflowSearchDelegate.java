/*
 * Runs a text search over a reflowed CEBX document and highlights each match in the reflow view.
 * setDoc must supply the document before init. init creates a BookContentReflowSearcher and
 * installs a ReflowViewFindResultHighlighter as the view's extra drawer, after backing up the
 * reading position. startSearchInBook starts a SearchTask that scans one paragraph at a time in
 * the background behind a cancellable progress dialog; when it finishes, the next cached match is
 * highlighted and the search callback gets the previous/next state. next and previous walk the
 * cached matches, next starting another SearchTask once the cache runs out, and a shared running
 * flag makes next and startSearchInBook refuse to start while a task is in flight.
 */
package com.galvovex.apabikit.view.cebx.search;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galvovex.apabi.reader.R;
import com.galvovex.apabikit.def.APABIKIT_SEARCH_RESULT;
import com.galvovex.apabikit.def.SearchCallback;
import com.galvovex.apabikit.view.ReadingViewHandler;
import com.galvovex.apabikit.view.cebx.CEBXPageView;
import com.galvovex.apabikit.view.cebx.CEBXReflowViewParent;
import com.galvovex.cebxkit.CEBXStructureDocWrapper;
import com.galvovex.cebxkit.CxFlowPosition;
import com.galvovex.cebxkit.CxFlowRenderResult;
import com.galvovex.cebxkit.CxFlowSearchResult;
import com.galvovex.commondef.CommonSearchOption;

public class BookContentReflowSearchDelegate{
    private static final String ERROR_TAG = "BookContentSearchDelegate";

    private Context context = null;
    private ReadingViewHandler readingHandler = null;
    private CEBXStructureDocWrapper mDocWrapper = null;
    private CEBXReflowViewParent mReflowView = null;
    private ReflowViewFindResultHighlighter mHighlighter = null;
    private SearchCallback searchCallback;

    /**
     * Remembered so onConfigChanged can rerun the search with the same pattern on the rebuilt
     * view.
     */
    private  String lastKey;

    private boolean mInitialized = false;

    private BookContentReflowSearcher mSearcher = null;

    /**
     * Set by the first highlighted match; the public close uses it to decide whether to ask about
     * returning to the backed-up position.
     */
    private boolean mPositionChanged = false;
    private boolean mViewSizeUpdated = false;
    private CxFlowSearchResult mCurResultShowing = null;

    /**
     * Set before a task starts and cleared by the task's onPostExecute or onCancelled, or at once
     * when next serves an already cached match.
     */
    private volatile boolean mIsSearchingTaskRunning = false;
    synchronized void setSearchingTaskState(boolean state)
    {
        mIsSearchingTaskRunning = state;
    }

    synchronized boolean isSearchingTaskRunning()
    {
        return mIsSearchingTaskRunning;
    }

    /**
     * Initializes with isManual true, then starts the search; returns false if either step fails.
     */
    public boolean initAndStartSearch(ReadingViewHandler readingHandler,
                                      CEBXReflowViewParent reflowView, String key) {
        boolean ret = init(readingHandler, reflowView, true);
        if (!ret) return false;
        return startSearchInBook(key);
    }

    /**
     * Returns false without touching any state when the handler or view is null or setDoc has not
     * supplied a document. Each successful call builds a fresh searcher and highlighter, backs up
     * the current reading position so close(true) can restore it, and clears the result flags.
     */
    public boolean init(ReadingViewHandler readingHandler,
                        CEBXReflowViewParent reflowView, boolean isManual) {
        if (readingHandler == null || reflowView == null) return false;
        if (mDocWrapper == null) {
            return false;
        }
        this.readingHandler = readingHandler;
        this.context = this.readingHandler.getReaderContext();
        this.mReflowView = reflowView;
        mInitialized = true;
        mSearcher = new BookContentReflowSearcher(mDocWrapper);
        mHighlighter = new ReflowViewFindResultHighlighter(ReadingViewHandler.getPageDatas(), mReflowView);
        mReflowView.setExtraDrawer(mHighlighter);
        mHighlighter.backupPosition();
        mPositionChanged = false;
        mViewSizeUpdated = false;
        mCurResultShowing = null;
        return true;
    }

    public void setDoc(CEBXStructureDocWrapper doc) {
        this.mDocWrapper = doc;
    }

    /**
     * Rebinds to a rebuilt view: a new highlighter is attached carrying the previous one's old
     * render result and marked as backed up, so the original reading position can still be
     * restored, then the search restarts with lastKey from the new view's position. Does nothing
     * if init never succeeded, since mSearcher is then null.
     */
    public void onConfigChanged(ReadingViewHandler readingHandler,
                                CEBXPageView reflowView) {
        if (readingHandler == null || reflowView == null || mSearcher == null) {
            return;
        }

        // Read before mHighlighter is replaced on the next line, otherwise the old render result
        // would be lost.
        CxFlowRenderResult last = mHighlighter.getmOldResult();
        mHighlighter = new ReflowViewFindResultHighlighter(ReadingViewHandler.getPageDatas(), (CEBXReflowViewParent)reflowView);
        this.readingHandler = readingHandler;
	    this.context = readingHandler.getReaderContext();
        this.mReflowView = (CEBXReflowViewParent) reflowView;

        reflowView.setExtraDrawer(mHighlighter);
        mHighlighter.setmBackuped(true);
        mHighlighter.setmOldResult(last);// 把旧的渲染结果存到新的渲染结果类中去
        startSearchInBook(lastKey);
    }

    /**
     * Redraws the highlight of the match last shown; does nothing before any match has been
     * highlighted.
     */
    public void refreshResultShowing() {
        if (mCurResultShowing != null) {
            highlightCurrentResult(mCurResultShowing);
        }
    }

    /**
     * Builds the start position and pattern; false on a null or empty key or missing document,
     * otherwise whatever the searcher's initialize returns.
     */
    private boolean initSearch(int paraIndex, int elemIndex, String key){
        if (key == null || key.length() == 0) return false;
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
     * Releases the searcher, restores the backed-up reading position only when asked, then removes
     * the highlight and drops the highlighter, so later highlightCurrentResult calls only log and
     * return.
     */
    private void close(boolean recoverReadPosition) {
        mSearcher.releaseResourceAfterUsing();//释放searcer
        if (mHighlighter != null) {
            if (recoverReadPosition) {
                mHighlighter.restorePosition();
            }
            mHighlighter.cancelHighlight();
            mHighlighter = null;
        }
    }

    /**
     * If no match was ever highlighted, everything is released at once. Otherwise release waits on
     * a dialog: Yes restores the backed-up position, while No or dismissing the dialog keeps the
     * reader where the last match left it.
     */
    public void close(){
        mReflowView = null;
        if (isReadingPositionChanged() == false){//判断是否有找到
            mSearcher.releaseResourceAfterUsing();//释放searcher
            if (mHighlighter != null) {
                mHighlighter.cancelHighlight();//去除高亮
            }
            mHighlighter = null;
            return;
        }
        // An empty layout serves as the dialog's body; the question is carried by the title alone.
        LinearLayout dialogLayout = new LinearLayout(context);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(R.string.search_ask_before_quit);//警告框的提示
        dialogBuilder.setView(dialogLayout);
        dialogBuilder.setPositiveButton(R.string.search_answerYes_before_quit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton){
                close(true);
            }
        });
        dialogBuilder.setNegativeButton(R.string.search_answerNo_before_quit, new DialogInterface.OnClickListener() {//不回到原位置
            public void onClick(DialogInterface dialog, int whichButton){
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

    private boolean isReadingPositionChanged(){
        return mPositionChanged;
    }

    /**
     * Ignored while a task runs. With a cached match ahead, it is shown and the flag is cleared
     * right away; otherwise the flag stays set and a new SearchTask keeps scanning, clearing it
     * when it ends.
     */
    private synchronized void next() {
        if (this.isSearchingTaskRunning()) {
            Log.w(ERROR_TAG, "next pressed when task is running.....do not respond to this.......");
            return;
        }
        setSearchingTaskState(true);

        if (mSearcher.haveNextSofar()){
            CxFlowSearchResult result = mSearcher.getNext();
            updateSearchBar();
            highlightCurrentResult(result);
            setSearchingTaskState(false);
        }else{
            SearchTask task = new SearchTask();
            task.execute((Void[]) null);
        }
    }

    /**
     * Only walks matches already found and never starts a task; with none behind, it still
     * refreshes the bar so the callback sees the current state.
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
     * Records the match and marks the position as changed so close will ask; a null match or
     * missing highlighter leaves all state untouched.
     */
    private void highlightCurrentResult(CxFlowSearchResult result){
        if (result == null || mHighlighter == null) {
            Log.e(ERROR_TAG, "not ready for highlight!");
            return;
        }
        mCurResultShowing = result;
        if (mPositionChanged == false) mPositionChanged = true;// 只用来时是否回到当前页
        if (!mHighlighter.prepareForHighlight(result, mSearcher)) {
            Log.e(ERROR_TAG, "not ready to get rect!");// 准备好重绘的
            return;
        }
    }

    /**
     * lastKey is stored before the running check, so a later config change reruns the newest key
     * even if this call is refused.
     */
    private boolean startSearchInBook(String key) {
        if (key == null || key.length() == 0) {
            return false;
        }
        lastKey = key;
        if (this.isSearchingTaskRunning()) {
            Log.w(ERROR_TAG, "task is running.........wait a moment...................");
            return false;
        }
        // Set before initSearch and cleared if it fails, so no task is started on a searcher that
        // failed to initialize.
        setSearchingTaskState(true);
        if (!initSearch(mReflowView.getParaIndex(), mReflowView.getElemIndex(), key)) {
            Log.w(ERROR_TAG, "failed to intialize searcher");
            setSearchingTaskState(false);
            return false;
        }
        SearchTask task = new SearchTask();
        task.execute((Void[]) null);
        return true;
    }

    /**
     * Runs on the UI thread from onPostExecute. CANCELLED shows nothing and ERROR only reaches the
     * default log.
     */
    private void showSearchResultAndUpdateBar(ResultCodeOfBackgroundCourse result) {
        if (mViewSizeUpdated == false) {
            mViewSizeUpdated = true;
        }
        switch (result){
        case CANCELLED:
            break;
        case FOUND:
            // The task stops right after searchOneParagraph reports a hit, so a cached match is
            // expected here; its absence is logged as an inconsistent state.
            if (mSearcher.haveNextSofar()){
                CxFlowSearchResult curResult = mSearcher.getNext();
                updateSearchBar();
                highlightCurrentResult(curResult);
            }else {
                Log.e(ERROR_TAG, "program error, inconsistant status!");
            }
            break;
        // NOT_FOUND and END_REACHED both mean the scan is over; they differ only in whether any
        // match was found earlier.
        case NOT_FOUND:
            Toast.makeText(context, R.string.search_failed_prompt, Toast.LENGTH_LONG).show();
            updateSearchBar();
            break;
        case END_REACHED:
            Toast.makeText(context, R.string.search_prompt_search_over, Toast.LENGTH_LONG).show();
            updateSearchBar();
            break;
        default:
            Log.e(ERROR_TAG, "Program error!");
        }
    }

    /**
     * onPreExecute shows the dialog and reads the page count, doInBackground loops until a hit,
     * the end of the scan or a cancel, and onPostExecute hands the result code to
     * showSearchResultAndUpdateBar.
     */
    private class SearchTask extends AsyncTask<Void, String, ResultCodeOfBackgroundCourse>{
        private ProgressDialog mProgressDialog = null;

        /**
         * Volatile because the dialog's cancel listener clears it on the UI thread while the
         * background loop reads it once per paragraph.
         */
        private volatile boolean mIsRunning = true;
        private long mPageCount = 0;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(context);
            // Cancelling the dialog stops the loop at its next check and cancels the task with
            // interruption; onCancelled then clears the shared flag.
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    mIsRunning = false;
                    boolean bRet = SearchTask.this.cancel(true);
                    if ( bRet == false ){
                        Log.e(ERROR_TAG, "failed to cancel it!");
                    }
                }
            });
            mProgressDialog.setIcon(android.R.drawable.ic_popup_sync);
            mProgressDialog.setMessage(context.getText(R.string.search_message_while_searching));

            mProgressDialog.show();
            // Without a handler the page count stays 0 and no progress text is ever published.
            if (readingHandler == null) return;
            mPageCount = readingHandler.getPageCount();
        }

        @Override
        protected ResultCodeOfBackgroundCourse doInBackground(Void... params) {
            if (mSearcher == null || mSearcher.isReadyForSearch() == false){
                Log.e(ERROR_TAG, "not ready to search");
                return ResultCodeOfBackgroundCourse.ERROR;
            }
            while (mIsRunning){
                // With the searching page at 12 and a page count of 300, the message is the
                // searching label, left bracket, 12, the separator, 300 and right bracket. A
                // failure while building it is only printed and does not stop the search.
                if (mPageCount > 0){
                    try {
                        String progressText = context.getString(R.string.searching_in_page)
                                + context.getString(R.string.left_bracket)
                                + String.valueOf(mSearcher.getSearchingPage())
                                + context.getString(R.string.space_separator_space)
                                + String.valueOf(mPageCount)
                                + context.getString(R.string.right_bracket);
                        publishProgress(progressText);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // One paragraph per pass, so a cancel is noticed between paragraphs.
                if (mSearcher.searchOneParagraph()){
                    return ResultCodeOfBackgroundCourse.FOUND;
                }else{
                    if (mSearcher.isSearchDone()) {
                        // isEmptyResultSoFar separates no match at all from no further match after
                        // earlier ones.
                        return mSearcher.isEmptyResultSoFar() ? ResultCodeOfBackgroundCourse.NOT_FOUND : ResultCodeOfBackgroundCourse.END_REACHED;
                    }
                }
            }
            // The loop exits only after the flag is cleared by a cancel, which is reported as
            // CANCELLED.
            if ( mIsRunning == false){
                return ResultCodeOfBackgroundCourse.CANCELLED;
            }
            return ResultCodeOfBackgroundCourse.ERROR;
        }

        @Override
        protected void onPostExecute(ResultCodeOfBackgroundCourse result) {
            super.onPostExecute(result);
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
        protected void onProgressUpdate(String... values) {
            mProgressDialog.setMessage(values[0]);
        }
    }

    enum ResultCodeOfBackgroundCourse{
        FOUND,
        NOT_FOUND,
        END_REACHED,
        CANCELLED,
        ERROR
    }
    /**
     * True only once the scan has ended and no cached match lies ahead; while scanning can
     * continue, next still counts as available.
     */
    private boolean haveNoNextWhileSearchIsOver(){
        return mSearcher.isSearchDone() && mSearcher.haveNextSofar() == false;
    }

    /**
     * Maps the two booleans to one of four states: with a match behind, the scan over and nothing
     * cached ahead, the callback gets HAVEPRE_NONEXT. Does nothing without a callback.
     */
    private void updateSearchBar(){
        if (searchCallback == null) {
            return ;
        }
        boolean havePre = mSearcher.havePrevious();
        boolean NoNext = haveNoNextWhileSearchIsOver();
        APABIKIT_SEARCH_RESULT result = null;
        if (havePre == false && NoNext){
            result = APABIKIT_SEARCH_RESULT.APABIKIT_SEARCH_RESULT_NOPRE_NONEXT;
        }else if(havePre && NoNext){
            result = APABIKIT_SEARCH_RESULT.APABIKIT_SEARCH_RESULT_HAVEPRE_NONEXT;
        }
        else if(havePre == false && NoNext == false){
            result = APABIKIT_SEARCH_RESULT.APABIKIT_SEARCH_RESULT_NOPRE_HAVENEXT;
        }
        else{
            result = APABIKIT_SEARCH_RESULT.APABIKIT_SEARCH_RESULT_HAVEPRE_HAVENEXT;
        }
        searchCallback.onSearchResult(result);
    }

    public void setSearchCallback(SearchCallback searchCallback){
        this.searchCallback = searchCallback;
    }

    /**
     * Public entry points that delegate to previous and next, so callers go through the same
     * running-flag checks.
     */
    public void searchPrevious() {
        previous();
    }

    public void searchNext() {
        next();
    }
}
