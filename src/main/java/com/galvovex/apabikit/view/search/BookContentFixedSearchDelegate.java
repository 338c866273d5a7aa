/*
 * Runs a text search through a book of fixed-layout pages and shows each hit highlighted in the
 * page view. A searcher is built over the page text and scans page by page in a background task
 * with a progress dialog, and the delegate then reports to a callback whether previous and next
 * hits exist. setPageTextSearcher must be called before any search can start, and init (called by
 * initAndStartSearch) sets the handler, the view and the highlighter. A shared running flag keeps
 * a second scan from starting while one is in progress, and next reuses hits already found before
 * it starts another scan. close either drops the highlights at once or, if the reader has left the
 * page where the search began, first asks whether to go back there.
 */
package com.galvovex.apabikit.view.search;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.LinearLayout;

import com.galvovex.apabi.reader.R;
import com.galvovex.apabikit.def.APABIKIT_SEARCH_RESULT;
import com.galvovex.apabikit.def.SearchCallback;
import com.galvovex.apabikit.domain.Size;
import com.galvovex.apabikit.domain.doc.PageTextSearcher;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.ReadingViewHandler;
import com.galvovex.apabikit.view.reusable.ReaderToast;
import com.galvovex.commondef.CommonSearchOption;

public class BookContentFixedSearchDelegate {
	private static final String TAG = "FixedflowSearchDelegate";
	
	private Context context = null;
	
	private ReadingViewHandler readingHandler = null;
	private boolean mIsShowing = false;
	private PageView mPageView = null;		
	private PageTextSearcher mPageTextSearcher = null;
	private boolean mInitialized = false;	
	
	private BookContentFixedflowSearcher mSearcher = null;
	/**
	 * The page that was current when init ran; close compares it with the current page to decide
	 * whether to ask about returning.
	 */
	private int mSearchBeginPage = 1;
	private String lastKey = null;
	
	private FixedflowSearchResultHighlighter mHighlighter = null;
	private BookContentFixedflowSearcher.SearchResultNode mCurResultShowing = null;
	
	/**
	 * Set true before a scan starts. It is cleared in onPostExecute, in onCancelled, when
	 * initSearch fails, or right after next shows a hit that was already found.
	 */
	private volatile boolean mIsSearchingTaskRunning = false;
	
	private SearchCallback searchCallback = null;

    synchronized void setSearchingTaskState(boolean isRunning) {
        mIsSearchingTaskRunning = isRunning;
    }

    synchronized boolean isSearchingTaskRunning() {
        return mIsSearchingTaskRunning;
    }	
	
	/**
	 * Initialize and start performing a search for the given key.
	 */
	public boolean initAndStartSearch(ReadingViewHandler handler, PageView pageView, String key) {
		if (!init(handler, pageView, true)) {
			return false;
		}
		
		// init has already run at this point, so the highlighter is set up and the position saved
		// even when a null or empty key starts no search.
		if ((null != key) && (key.length() != 0)) {
			lastKey = key;
			return startSearchInBook(lastKey);
		} else {
			return false;
		}
	}
	
	public boolean init(ReadingViewHandler handler, PageView pageView, boolean isToDeleteOld) {		
		readingHandler = handler;
		context = readingHandler.getReaderContext();
			
	    mPageView = pageView;
		mInitialized = true;
		mIsShowing = true;
	    // getCurPage is narrowed to int here, so this value fits the int page fields used by the
	    // searcher.
	    mSearchBeginPage = (int)pageView.getCurPage();
	    mHighlighter = new FixedflowSearchResultHighlighter(ReadingViewHandler.getPageDatas(), mPageView);
	    // Saves the reading position so that doClose(true) can go back to it through
	    // restorePosition.
	    mHighlighter.backupPosition();
		return true;
	}		
	
	public void refreshResultShowing()
	{
		if (mCurResultShowing != null) {
			highlightCurrentResult(mCurResultShowing);
		}
	}
	
	public void onConfigChanged(ReadingViewHandler handler, PageView pageView) {
		if (handler != null && pageView != null) {
			readingHandler = handler;
			context = readingHandler.getReaderContext();
			
			mHighlighter = new FixedflowSearchResultHighlighter(ReadingViewHandler.getPageDatas(), pageView);
			mPageView = pageView;
		    long cur = mHighlighter.getmCurPageNum();
		    mHighlighter.setmCurPageNum(cur);
		    mHighlighter.setmBackuped(true);
		    // Re-runs the search for the stored key on the new view; if a scan is already running,
		    // startSearchInBook returns false and nothing restarts.
		    startSearchInBook(this.lastKey);
		}
	}
	
	/**
	 * Requires init to have set mPageView.
	 */
	public boolean isReadingPosChanged(){
		return mPageView.getCurPage() != this.mSearchBeginPage;
	}
	
	/**
	 * Returns to the saved position when asked, refreshes the pages, clears the highlight and
	 * releases the searcher's resources. The highlighter is dropped afterwards, so a later close
	 * or refresh finds it null.
	 */
	private void doClose(boolean isToReturnOldState) {
		if (mHighlighter != null) {			
			if (isToReturnOldState) {
				mHighlighter.restorePosition();
			}							
			updateViewData(false);
			mHighlighter.cancelHighlight(isToReturnOldState);
		} else {
			updateViewData(true);
		}
		if (mSearcher != null) {
			mSearcher.releaseResourceAfterUsing();
		}
		mHighlighter = null;
	}
	
	public void close() {
		mIsShowing = false;
		// If the reader is still on the page where the search began, highlights are cleared at
		// once. Otherwise a dialog asks: Yes calls doClose(true) to go back, while No or
		// cancelling keeps the current page.
		if (!isReadingPosChanged()) {
			if (mSearcher != null) {
				mSearcher.releaseResourceAfterUsing();
			}
			if (mHighlighter != null) {
				mHighlighter.cancelHighlight(false);
			}
			mHighlighter = null;
		} else {
			LinearLayout dialogLayout = new LinearLayout(context);			
			
		    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		    dialogBuilder.setTitle(R.string.search_ask_before_quit);
		    dialogBuilder.setView(dialogLayout);

		    dialogBuilder.setPositiveButton(R.string.search_answerYes_before_quit, new DialogInterface.OnClickListener()
		      {
		        public void onClick(DialogInterface dialog, int whichButton)
		        {
		          doClose(true);
		        }
		      }
		    );
		    dialogBuilder.setNegativeButton(R.string.search_answerNo_before_quit, new DialogInterface.OnClickListener()
		      {
		        public void onClick(DialogInterface dialog, int whichButton)
		        {
		          doClose(false);
		        }
		      }
		    );
		    dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
		    	
		    	public void onCancel(DialogInterface dialog) {
			          doClose(false);
				}
			});
		   
		    dialogBuilder.show();
		}
	}
	
	public boolean isShowing() {
		return mIsShowing;
	}
	
	public void setSearchBeginPage(int pageNo) {
		mSearchBeginPage = pageNo;
	}
	
	/**
	 * mSearcher is created once and reused. Each call starts it again from the current page with
	 * the key as the pattern, and the call fails if no PageTextSearcher has been set.
	 */
	private boolean initSearch(String key) {
		if ((null == key) || (key.length() == 0)) {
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
    	mSearcher.intialize((int)mPageView.getCurPage(), mPageTextSearcher.getPageCount(), searchOp);                		    	                    		    
		
		return true;
	}
	
    /**
     * When a hit past the current one has already been found, it is shown at once and the flag is
     * cleared here. Otherwise a SearchTask scans further, and postSearchOnce shows the next hit
     * once the scan ends.
     */
    private synchronized void next() {
    	BookContentFixedflowSearcher.SearchResultNode result = null;
    	if (isSearchingTaskRunning()) {
    		return;
    	}
    	setSearchingTaskState(true);
    	
    	if (mSearcher.haveNextSofar()) {
    		result = mSearcher.getNext(true);
    		highlightCurrentResult(result);
    		updateSearchBar();
    		setSearchingTaskState(false);
    	} else {
        	SearchTask task = new SearchTask();
        	task.execute();    		
    	}
    }
    
    private synchronized void previous() {
		BookContentFixedflowSearcher.SearchResultNode result =  mSearcher.getPrevious(true);
		highlightCurrentResult(result);
		updateSearchBar(); 	
    }
    
    /**
     * mCurResultShowing is stored even when there is no view, so refreshResultShowing can apply it
     * later. A null result clears it and highlights nothing.
     */
    private void highlightCurrentResult(
    		BookContentFixedflowSearcher.SearchResultNode result) {    	
    	mCurResultShowing = result;
		if (mPageView == null) {
			ReaderLog.e(TAG, "no place to show");
			return;
		}			
    	
		if (result != null) {
			mHighlighter.highlight(result.mPageNo, result.mData);
		}
    }	
    
    private boolean startSearchInBook(String key) {
		if (isSearchingTaskRunning()) {
			return false;
		}    	
    	
    	setSearchingTaskState(true);
    	// The stored lastKey is what gets searched; initAndStartSearch sets it before calling
    	// here.
    	if (!initSearch(this.lastKey)) {
        	ReaderLog.e(TAG, "key is null or doc not property set!");
        	updateSearchBar();
        	setSearchingTaskState(false);
        	return false;
        }    	
    	SearchTask task = new SearchTask();
    	task.execute();		
		return true;
    }

    static enum ResultCodeOfBackgroundCourse {
    	FOUND, NOT_FOUND, END_REACHED, CANCELLED, ERROR
    }
    
    /**
     * onPreExecute shows a progress dialog that can be cancelled. doInBackground then searches one
     * page per loop pass until a page gives a hit or the searcher reports it is done, and the
     * outcome reaches postSearchOnce on the UI thread.
     */
    private class SearchTask extends AsyncTask<Void, String, ResultCodeOfBackgroundCourse> {
        
        private ProgressDialog mProgressDialog = null;
        private volatile boolean mIsRunning = true;
        private long mPageCount = 0;
        
        @Override
        protected void onPreExecute() {
        	
            super.onPreExecute();
            
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                
                public void onCancel(DialogInterface dialog) {
                	mIsRunning = false;
                	// Clearing mIsRunning stops the loop. cancel(true) leads AsyncTask to call
                	// onCancelled instead of onPostExecute, and onCancelled clears the delegate's
                	// running flag.
                	boolean bRet = cancel(true); 
                	if (!bRet)
                	{
                		ReaderLog.e(TAG, "failed to cancel it!");
                	}
                }
            });
            mProgressDialog.setIcon(android.R.drawable.ic_popup_sync);
            mProgressDialog.setMessage(context.getText(R.string.search_message_while_searching));
            mProgressDialog.show();
            
            mPageCount = mPageTextSearcher.getPageCount();
        }

        @Override
        protected ResultCodeOfBackgroundCourse doInBackground(Void... params) {
        	if (mSearcher == null) {
        		ReaderLog.e(TAG, "null searcher!");
        		return ResultCodeOfBackgroundCourse.ERROR;
        	}
        	while (mIsRunning) {
        		// Builds text such as "searching in page (5 / 120)" from string resources, and
        		// only when the page count is positive.
        		if (mPageCount > 0) {
        			String progressText =
        					context.getString(R.string.searching_in_page) + 
        					context.getString(R.string.left_bracket) +
        					String.valueOf(mSearcher.getSearchingPage()) +
        					context.getString(R.string.space_separator_space) + 
        					String.valueOf(mPageCount) +
        					context.getString(R.string.right_bracket);
        			publishProgress(progressText);
        		}
        		if (mSearcher.searchOnePage()) {
        			return ResultCodeOfBackgroundCourse.FOUND;
        		} else if (mSearcher.isSearchDone()) {
        			if (mSearcher.isEmptyResultSofar()) {
        				return ResultCodeOfBackgroundCourse.NOT_FOUND;
        			} else {
        				return ResultCodeOfBackgroundCourse.END_REACHED;
        			}
        		}
        	}
        	
        	// The loop ends early only through a return, so arriving here after cancellation gives
        	// CANCELLED.
        	if (!mIsRunning) {
        		return ResultCodeOfBackgroundCourse.CANCELLED;
        	} else {
            	return ResultCodeOfBackgroundCourse.ERROR;
        	}
        }
        
        @Override
        protected void onPostExecute(ResultCodeOfBackgroundCourse result) {
        	super.onPostExecute(result);
        	mProgressDialog.dismiss();
        	setSearchingTaskState(false);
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
     * Works from the searcher's state rather than the result code. If no first hit has been taken,
     * it shows a failure toast (if the result is empty) or the first hit. Otherwise it shows
     * "search over" when no next hit exists, or the next hit. ReaderToast may drop a toast shown
     * too soon after the previous one.
     */
    private void postSearchOnce(ResultCodeOfBackgroundCourse result) {
    	if (!mSearcher.isFirstGot()) {
    		if (mSearcher.isEmptyResult()) {
    			updateSearchBar();
    			if (mHighlighter != null) {
    				mHighlighter.removeSpots();
    			}
    			mCurResultShowing = null;
    			ReaderToast.getInstance().show(context, R.string.search_failed_prompt, true);
    		} else {
            	BookContentFixedflowSearcher.SearchResultNode node = mSearcher.getFirstResult();
            	highlightCurrentResult(node);
            	updateSearchBar();
    		}
    	} else if (!mSearcher.haveNext()) {
    		mCurResultShowing = null;
    		ReaderToast.getInstance().show(context, R.string.search_prompt_search_over, true);
    		updateSearchBar();
    	} else {
    		BookContentFixedflowSearcher.SearchResultNode result_r = mSearcher.getNext(true);
    		highlightCurrentResult(result_r);
    		updateSearchBar();
    	}
    }
	 
	/**
	 * Maps the two flags to one state. For example, a previous hit plus a finished scan with no
	 * cached next gives HAVEPRE_NONEXT. A next hit counts as available while the scan has not
	 * finished, even when none is cached yet.
	 */
	private void updateSearchBar() {
		if (searchCallback == null || mSearcher == null) {
			return;
		} else {
			boolean isThereBeforeResult = mSearcher.havePrevious();
			boolean isThereNoNextResult = haveNoNextWhileSearchIsOver();
			APABIKIT_SEARCH_RESULT result;
			if (!isThereBeforeResult && isThereNoNextResult) {
				result = APABIKIT_SEARCH_RESULT.APABIKIT_SEARCH_RESULT_NOPRE_NONEXT;
			} else if (isThereBeforeResult && isThereNoNextResult) {
				result = APABIKIT_SEARCH_RESULT.APABIKIT_SEARCH_RESULT_HAVEPRE_NONEXT;
			} else if (!isThereBeforeResult && !isThereNoNextResult) {
				result = APABIKIT_SEARCH_RESULT.APABIKIT_SEARCH_RESULT_NOPRE_HAVENEXT;
			} else {
				result = APABIKIT_SEARCH_RESULT.APABIKIT_SEARCH_RESULT_HAVEPRE_HAVENEXT;
			}
			searchCallback.onSearchResult(result);
		}
	}  
	
    /**
     * Pages are refreshed only while a page view is showing.
     */
    private void updateViewData(boolean isToForceRefresh) {
    	
        PageView pageViewShowing = readingHandler.getPageViewShowing();
        if ( pageViewShowing == null ) return;
        
        ReadingViewHandler.getPageDatas().refreshPages();
    }	
    
	/**
	 * Update the view box of the showing page view to the given size
	 * and refresh the pages; does nothing if the size is unchanged.
	 */	
	public void updateViewSize(boolean isInSplitMode, int width, int height) {        

		PageView pageViewShowing = readingHandler.getPageViewShowing();
		if ( pageViewShowing == null ) return;
		
		int viewWidth = width;
		int viewHeight = height;        
		
		Size viewBox = pageViewShowing.getViewBox();
        if (viewBox.width == viewWidth && viewBox.height == viewHeight) return;
        pageViewShowing.setViewBox(viewWidth, viewHeight);
        
        ReadingViewHandler.getPageDatas().refreshPages();
	}		
    
    /**
     * Gives true only when scanning has finished and no hit beyond the current one is cached.
     */
    private boolean haveNoNextWhileSearchIsOver()
	{
    	return (mSearcher.isSearchDone() && !mSearcher.haveNextSofar());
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
    
    /**
     * Must be set before a search; without it, initSearch returns false and no scan starts.
     */
    public void setPageTextSearcher(PageTextSearcher pageTextSearcher) {
		this.mPageTextSearcher = pageTextSearcher;
	}  
}
