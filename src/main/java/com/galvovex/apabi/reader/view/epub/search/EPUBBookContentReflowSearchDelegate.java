/*
 * Drives keyword search through a reflowable EPUB page view. A search bar (Face) collects the
 * keyword and sends its search, previous, next and Enter-key events back to this class. Each
 * search builds a fresh searcher that starts at the view's current chapter and page. A background
 * SearchTask then scans page by page under the shared EPUB render lock while a cancellable
 * progress dialog is shown. Hits are highlighted by a highlighter that saved the reading position
 * at init, and closing can return the reader there; a running-task flag stops overlapping
 * searches.
 */
package com.galvovex.apabi.reader.view.epub.search;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.view.ReadingViewActivity;
import com.galvovex.apabi.reader.view.epub.EPUBPageViewParent;
import com.galvovex.apabi.reader.view.epub.EPUBRenderResult;
import com.galvovex.apabi.reader.view.reusable.ReaderToast;
import com.galvovex.apabi.reader.view.search.Face;
import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.apabi.util.UIUtils;
import com.galvovex.commondef.CommonSearchOption;

public class EPUBBookContentReflowSearchDelegate{

    private static final String TAG = "FixedflowSearchDelegate";

    private Face mFace = null;
    private boolean mIsShowing = false;
    private ReadingViewActivity mReaderAtv = null;
    private EPUBPageViewParent mReflowView = null;
    private String mKey = null;
    private boolean mInitialized = false;
    private EPUBBookContentReflowSearcher mSearcher = null;
    private EPUBReflowViewFindResultHighlighter mHighlighter = null;
    /**
     * Holds the last result passed to highlightCurrentResult, so refreshResultShowing can
     * highlight it again. It is set to null after an empty or exhausted search.
     */
    private EPUBBookContentReflowSearcher.SearchResultNode mCurResultShowing = null;
 // 标记是否正在搜索, 防止并发调用
    private volatile boolean mIsSearchingTaskRunning = false;
    /**
     * Set when the bar closes while a SearchTask runs. The next previous() call or finished SearchTask consumes it once
     * and shows no result.
     */
    private boolean isReturn = false;

    /**
     * The flag is set before a search or step starts and cleared when it ends, also from
     * SearchTask.onPostExecute and onCancelled. Both accessors lock the same monitor as next() and
     * the search-button handler.
     */
    synchronized void setSearchingTaskState(boolean bRun){
        mIsSearchingTaskRunning = bRun;
    }

    synchronized boolean isSearchingTaskRunning(){
        return mIsSearchingTaskRunning;
    }

    private Face getCurFace(){
        return mFace;
    }

    public RelativeLayout getLayout(){
        return mFace == null? null : mFace.getLayout();
    }


    /**
     * Returns false and changes nothing when already initialized and reset is false. A reset
     * builds a new Face and highlighter but keeps any existing searcher. Previous and next stay
     * hidden until a search updates the bar. The highlighter saves the current position at once;
     * close() later compares against it and can return there.
     */
    public boolean init(ReadingViewActivity atv, EPUBPageViewParent reflowView, boolean reset,
            int parentRelativeLayoutId, int searchBtnId, int previousBtnId, int nextBtnId, int keywordBoxId, String word){
        if(mInitialized && !reset){
            return false;
        }

        mReaderAtv = atv;
        mReflowView = reflowView;
        mFace = new Face();
        mFace.initialize(mReaderAtv, parentRelativeLayoutId,
                searchBtnId, previousBtnId, nextBtnId, keywordBoxId,
                mSearchBtnListener, mPrevListener, mNextListener, mInputBoxListener);

        mFace.setKeyWord(word);
        mFace.getNextBtn().setVisibility(View.GONE);
        mFace.getPreviousBtn().setVisibility(View.GONE);
        mInitialized = true;

        mHighlighter = new EPUBReflowViewFindResultHighlighter(mReaderAtv.getPageDatas(),
                mReflowView);
        mHighlighter.backupPosition();
        return true;
    }

    public void refreshResultShowing(){
        if(mCurResultShowing != null){
            highlightCurrentResult(mCurResultShowing);
        }
    }

    /**
     * Does nothing until a search has been made. The new highlighter takes over the old saved
     * position and is marked as backed up instead of saving again. This keeps the position from
     * before the search rather than the current page. The search then restarts from the new view's
     * chapter and page, because startSearchInBook builds a new searcher.
     */
    public void onConfigChanged(ReadingViewActivity atv, EPUBPageViewParent pageViewShowing){
        if(pageViewShowing == null){
            return;
        }
        if(mSearcher == null){
            return;
        }

        mReaderAtv = atv;
        mReflowView = pageViewShowing;
        
        EPUBRenderResult lastOldResult = mHighlighter.getmOldResult();
        mHighlighter = new EPUBReflowViewFindResultHighlighter(atv.getPageDatas(), pageViewShowing);
        mHighlighter.setmOldResult(lastOldResult);
        mHighlighter.setmBackuped(true);

        startSearchInBook();
    }

    /**
     * With no search made, this only hides the bar. If the view still shows the saved chapter and
     * page, it closes without asking. Otherwise a dialog asks whether to go back: yes closes and
     * returns to the saved position, while no or cancelling the dialog closes in place.
     */
    public void close(){
        if(mSearcher == null){
            show(false);
            return;
        }
        EPUBRenderResult oldResult = mHighlighter.getmOldResult();
        if(oldResult.mCurChapterNo == mReflowView.getCurChapterNo()
                && oldResult.mCurPageNo == mReflowView.getCurPageNo()){
            close(false);
            return;
        }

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

    /**
     * 关闭搜索并取消高亮; bGoBack 为 true 时回到搜索前的位置
     */
    public void close(boolean bGoBack){
        mIsShowing = false;

        // If a task is still running, its onPostExecute will see isReturn and show no result after
        // the bar has closed.
        postReturn(isSearchingTaskRunning());
        if(mHighlighter != null){
            mHighlighter.cancelHighlight(false);
        }

        show(false);

        if(bGoBack){
            EPUBRenderResult oldRenderResult = mHighlighter.getmOldResult();

            mHighlighter.gotoChapterPage(oldRenderResult);
        }
    }

    private void postReturn(boolean flag){
        isReturn = flag;
    }

    public void show(boolean bShow){
        // The requested state is recorded even when no Face exists. Face.show is called only when
        // its state differs.
        mIsShowing = bShow;

        Face curFace = getCurFace();
        if(curFace == null){
            return;
        }
        if(curFace.isShowing() == bShow){
            return;
        }
        curFace.show(bShow);
    }

    public boolean isShowing(){
        return mIsShowing;
    }

    View.OnClickListener mNextListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            next();
        }
    };

    View.OnClickListener mPrevListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            previous();
        }
    };

    View.OnClickListener mSearchBtnListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Locks the delegate, the same monitor next() holds, so starting a search does not
            // interleave with a next step.
            synchronized(EPUBBookContentReflowSearchDelegate.this){
                if(!startSearchInBook()){
                    return;
                }
            }
        }
    };

    View.OnKeyListener mInputBoxListener = new View.OnKeyListener(){
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Acts only on the release of Enter and consumes it. Every other key passes through,
            // so typing still works.
            if(v != null && keyCode == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_UP){
                hideVirtualKeyboard();
                startSearchInBook();
                return true;
            }
            return false;
        }
    };

    /**
     * A null or empty key returns false and leaves any earlier searcher in place. Otherwise a new
     * searcher replaces the old one, dropping its results. It starts at the current chapter and
     * page, with the pattern as the only option set.
     */
    private boolean initSearch(String key){
        if(key == null || key.length() == 0){
            return false;
        }

        mSearcher = new EPUBBookContentReflowSearcher();
        CommonSearchOption searchOp = new CommonSearchOption();

        searchOp.pattern = key;
        mSearcher.intialize(mReflowView.getCurChapterNo(),
                mReflowView.getCurPageNo(), mReflowView.getDocWrapper(), searchOp);
        return true;
    }

    /**
     * Ignored while a task runs. If a result already found lies ahead, it steps there at once and
     * clears the flag. Otherwise a SearchTask scans further, and the flag stays set until that
     * task's onPostExecute or onCancelled clears it.
     */
    private synchronized void next(){
        if(isSearchingTaskRunning()){
            return;
        }

        setSearchingTaskState(true);
        if(mSearcher.haveNextSofar()){
            EPUBBookContentReflowSearcher.SearchResultNode nextRet = mSearcher.getNext(true);
            highlightCurrentResult(nextRet);
            updateSearchBar();
            setSearchingTaskState(false);
        } else{
            SearchTask searchTask = new SearchTask();
            searchTask.execute((Void[]) null);
        }
    }

    /**
     * Steps the searcher back first. Then, if a close happened during a task, it consumes isReturn
     * and shows nothing. This path does not check the running flag.
     */
    private void previous(){
        EPUBBookContentReflowSearcher.SearchResultNode ret = mSearcher.getPrevious(true);
        if(isReturn){
            isReturn = false;
            return;
        }

        highlightCurrentResult(ret);
        updateSearchBar();
    }

    /**
     * The result is recorded before the checks, so a null result also clears what
     * refreshResultShowing would show again.
     */
    private void highlightCurrentResult(EPUBBookContentReflowSearcher.SearchResultNode ret){

        mCurResultShowing = ret; //记录当前结果的状态;

        if(mReflowView == null){
            ReaderLog.e(TAG, "no place to show");
            return;
        }

        if(ret == null){
            return;
        }

            mHighlighter.highlight(ret.mChapterNo, ret.mPageNo, ret.mData);
    }

    /**
     * Reads the keyword from the bar on every call, before the running check. Returns false when
     * there is no Face, a task is running, or the key is empty. In the empty-key case the bar
     * reflects whatever searcher exists, or both buttons are disabled when there is none, and the
     * flag is cleared again.
     */
    private boolean startSearchInBook(){
        Face face = getCurFace();
        if(face == null){
            ReaderLog.e(TAG, "face not ready!");
            return false;
        }

        mKey = face.getKeyWord();
        if(isSearchingTaskRunning()){
            return false;
        }

        setSearchingTaskState(true);
        if(!initSearch(mKey)){
            ReaderLog.e(TAG, "key is null or doc not property set!");
            updateSearchBar();
            setSearchingTaskState(false);
            return false;
        }

        SearchTask searchTask = new SearchTask();
        searchTask.execute((Void[]) null);
        return true;
    }

    /**
     * 搜索下一个命中的后台课程之结果代码
     */

    enum ResultCodeOfBackgroundCourse{
        /**
         * FOUND when a page yields a hit. NOT_FOUND or END_REACHED when the scan ends with no
         * results at all or after earlier ones. CANCELLED when stopped through the dialog, ERROR
         * without a searcher. postSearchOnce decides from the searcher's state and does not read
         * this code.
         */
        FOUND, NOT_FOUND, END_REACHED, CANCELLED, ERROR, 
    }

    /**
     * A new instance is made for every scan, because an AsyncTask can execute only once.
     */
    private class SearchTask extends AsyncTask<Void, String, ResultCodeOfBackgroundCourse>{

        private ProgressDialog mProgressDialog = null;
        private volatile boolean mIsRunning = true; // 是否继续搜索,可被中断

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(mReaderAtv);
            // Cancelling the dialog clears mIsRunning, so the loop stops after the current page.
            // It also asks AsyncTask to cancel with interrupt, and on success onCancelled runs
            // instead of onPostExecute.
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
                @Override
                public void onCancel(DialogInterface dialog) {
                    mIsRunning = false;
                    boolean bRet = SearchTask.this.cancel(true);
                    if(bRet == false){
                        ReaderLog.e(TAG, "failed to cancel it!");
                    }
                }
            });
            mProgressDialog.setIcon(android.R.drawable.ic_popup_sync);
            mProgressDialog.setMessage(mReaderAtv
                    .getText(R.string.search_message_while_searching));
            mProgressDialog.show();
        }

        @Override
        protected ResultCodeOfBackgroundCourse doInBackground(Void... params){
            // The lock is held for the whole scan, so other code that locks EPUB_REDER_LOCK waits
            // until it finishes.
            synchronized(EPUBPageViewParent.EPUB_REDER_LOCK){
                if(mSearcher == null){
                    ReaderLog.e(TAG, "null searcher!");
                    return ResultCodeOfBackgroundCourse.ERROR;
                }
                // Searches one page per pass and returns as soon as a page reports a hit. A task
                // therefore ends once one more result exists or the book is done.
                while(mIsRunning){
                    String textOfProgressBar = mReaderAtv.getString(R.string.searching_in_page);
                    publishProgress(textOfProgressBar);
                    if(mSearcher.searchOnePage()){
                        return ResultCodeOfBackgroundCourse.FOUND;
                    }
                    if(mSearcher.isSearchDone()){
                        return mSearcher.isEmptyResultSofar() ? ResultCodeOfBackgroundCourse.NOT_FOUND
                                : ResultCodeOfBackgroundCourse.END_REACHED; 
                    }

                }
                // The loop ends only by returning or by mIsRunning turning false, so this reports
                // a cancel.
                if(!mIsRunning){
                    return ResultCodeOfBackgroundCourse.CANCELLED;
                }
                return ResultCodeOfBackgroundCourse.ERROR;
                
            }
        }

        @Override
        protected void onPostExecute(ResultCodeOfBackgroundCourse result){
            super.onPostExecute(result);
            // The dialog is dismissed and the flag cleared before isReturn is checked. A search
            // closed midway therefore leaves the bar idle and shows nothing.
            mProgressDialog.dismiss();
            setSearchingTaskState(false);

            if(isReturn){
                isReturn = false;
                return;
            }
            postSearchOnce(result);
        }

        @Override
        protected void onCancelled(){
            // Clearing the flag here keeps later searches from being blocked after a cancel.
            mIsRunning = false;
            setSearchingTaskState(false);
            super.onCancelled();
        }

        @Override
        protected void onProgressUpdate(String... progress){
            // progress[0] is the searching-in-page text that doInBackground publishes on every
            // pass.
            mProgressDialog.setMessage(progress[0]);
        }
        
    }

    /**
     * Works from the searcher's state. Before the first result has been taken, it either reports
     * failure and removes highlight spots or shows the first result. After that, it shows the next
     * result or the search-over prompt. The toasts take their context from the bar layout, so the
     * Face must exist.
     */
    private void postSearchOnce(ResultCodeOfBackgroundCourse result){
        // 结束后,自动隐藏软键盘
        hideVirtualKeyboard();

        if(!mSearcher.isFirstGot()){

            if(mSearcher.isEmptyResult()){
                updateSearchBar();

                if(mHighlighter != null){
                    mHighlighter.removeSpots();
                }

                mCurResultShowing = null;
                ReaderToast.getInstance().show(getLayout()
                        .getContext(), R.string.search_failed_prompt, true);
            } else{
                EPUBBookContentReflowSearcher.SearchResultNode firstRet = mSearcher.getFirstResult();
                highlightCurrentResult(firstRet);
                updateSearchBar();
            }

        } else{

            if(!mSearcher.haveNext()){
                mCurResultShowing = null;
                ReaderToast.getInstance().show(getLayout().getContext(),
                        R.string.search_prompt_search_over, true);
                updateSearchBar();

            } else{

                EPUBBookContentReflowSearcher.SearchResultNode nextRet = mSearcher.getNext(true);
                highlightCurrentResult(nextRet);
                updateSearchBar();

            }

        }
    }

    private void updateSearchBar(){
        
        Face curFace = getCurFace();
        if(curFace == null || mSearcher == null){
            if(curFace != null){
                curFace.setFaceState(false, false);
            }
            ReaderLog.e(TAG, "face is null or search is null!");
            return;
        }

        // Next stays enabled while the scan is unfinished, even with no result ahead yet. For
        // example, if the scan is not done and nothing is found ahead, a click on next starts a
        // SearchTask. Next is disabled only when the scan is done and no found result lies ahead.
        boolean bHavePrev = mSearcher.havePrevious();
        boolean bHaveNext = !(haveNoNextWhileSearchIsOver());
        curFace.setFaceState(bHavePrev, bHaveNext);
    }

    private boolean haveNoNextWhileSearchIsOver(){
        return mSearcher.isSearchDone() && !mSearcher.haveNextSofar();
    }

    private void hideVirtualKeyboard(){
        // Uses the Face layout, so it needs init to have run.
        UIUtils.hideVirtualKeyboard(mReaderAtv, getCurFace().getLayout());
    }

    public void setKeyWord(String keyWord){
        // Only changes the text in the box. The next startSearchInBook reads it, and mFace must
        // exist from init.
        mFace.setKeyWord(keyWord);
    }
}
