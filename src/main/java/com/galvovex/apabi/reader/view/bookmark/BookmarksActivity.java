/*
 * Lists the bookmarks of one book and lets the user add, open or delete them. onCreate takes the
 * current reading position as a BookmarkRecord from the "BookmarkRecord" extra, builds a
 * BookmarkMgr from the same extras with BookmarkMgrCreator, and binds a BookmarksAdapter over the
 * manager's bookmark list. Adding clones the current record into the manager, tapping a row
 * returns the book path and that bookmark to the caller with RESULTCODE_BOOKMARKATVSELECTED, and
 * the context menu deletes one bookmark or all of them. Changes go through the manager and are
 * followed by notifyDataSetChanged, and the manager saves its records in onDestroy.
 */
package com.galvovex.apabi.reader.view.bookmark;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galvovex.apabi.domain.BookmarkMgr;
import com.galvovex.apabi.domain.BookmarkRecord;
import com.galvovex.apabi.domain.doc.BookmarkMgrCreator;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.common.ActivityCode;
import com.umeng.analytics.MobclickAgent;

public class BookmarksActivity extends Activity
{
    /**
     * Extra key used both for the incoming current position and for the bookmark returned on
     * selection.
     */
    public static final String BOOKMARKRECORD = "BookmarkRecord";
    public static final String CACHEDIR = "CacheDir";

    /**
     * Used as context menu item ids; onContextItemSelected switches on them.
     */
    protected static final int DELETE_THIS_BOOKMARK = 0;
	protected static final int DELETE_ALL_BOOKMARKS = 1;
     
    private ListView mBookmarksView = null;
    private BookmarksAdapter mAdapter = null;
    private BookmarkMgr mBookmarksMgr = null;
    /**
     * Current position passed in by the caller; each added bookmark is a clone of it.
     */
    private BookmarkRecord mBookmarkRec = null;
     
    View.OnClickListener mAddMarkListener = new View.OnClickListener() 
    {
 		@Override
 		public void onClick(View v) 
 		{
 			// The adapter is only created when the manager is, so this guard also keeps mAdapter
 			// from being used while null.
 			if (mBookmarksMgr == null)
 				return;
 			BookmarkRecord newAddedBookmark = mBookmarkRec.clone();
 			mBookmarksMgr.addBookMarkRecord(newAddedBookmark);
 			mAdapter.notifyDataSetChanged();
 			// Selects the last row, index getCount()-1; with 5 rows after the add that is row 4.
 			mBookmarksView.setSelection(mAdapter.getCount()-1);
 		}
     };
     
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
         super.onCreate(savedInstanceState);
         requestWindowFeature(Window.FEATURE_NO_TITLE);
         getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
         
         // Without the current record in the extras the activity closes before any view is set.
         if(creatBookmarkFromBundle(getIntent().getExtras()) == false)
         {
             finish();
             return;
         }

         // setTheme has to come before setContentView to affect the views it inflates.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
             setTheme(R.style.AppTheme);
         }
         setContentView(R.layout.view_bookmarks);

         findViewById(R.id.btn_bookmarks_addmark).setOnClickListener(mAddMarkListener);

         mBookmarksView = (ListView) findViewById(R.id.view_bookmarks_list);

         // Long-pressing a row opens the menu built in onCreateContextMenu.
         registerForContextMenu(mBookmarksView);
         setItemClickListenerForBookmarksView();

         mBookmarksMgr = BookmarkMgrCreator.create(getIntent().getExtras(), mBookmarkRec);
         // On failure the method returns before the adapter and the back-button listener are set.
         if(mBookmarksMgr == null)
         {
        	 Log.e("error", "in BookmarksActivity.onCreate");
        	 return;
         }
         else
         {
        	 /* 准备对命名， 做一下设置。*/
        	 BookmarkMgr.setPrefixForNonamedBookmark(
        		 			this.getString(R.string.nonamed_bookmark_prefix));
        	 
        	 // The adapter shows the manager's list; changes are made through the manager and then
        	 // announced with notifyDataSetChanged.
        	 mAdapter = new BookmarksAdapter(this, mBookmarksMgr.getBookmarkList());
        	 mBookmarksView.setAdapter(mAdapter);
         }

         findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener()
         {
            @Override
            public void onClick(View v)
            {
                BookmarksActivity.this.finish();
            }
         });
    }

    /**
     * Ends the activity with the book path and the chosen bookmark as its result; if either lookup
     * returns null it logs and stays open with no result set.
     */
    private void getReadyForBookmarkOpen(int indexOfBookmark)
    {
        String path = mBookmarksMgr.getFilePath();
        
        if (path == null)
        {
        	Log.e("error", "program error, book path for book mark is empty !");
        	return;
        }
        
        Intent intent = new Intent();
        intent.putExtra("Path", path);
        
        // The row position is used directly as the manager's bookmark index.
        BookmarkRecord record = mBookmarksMgr.getBookmark(indexOfBookmark);
        
        if (record == null)
        {
        	Log.e("error", "program error, book mark cann't be retrieved!");
        	return;
        }
        
        intent.putExtra(BOOKMARKRECORD, record);
        setResult(ActivityCode.RESULTCODE_BOOKMARKATVSELECTED, intent);
        finish();
    }

    private void setItemClickListenerForBookmarksView()
    {
        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                getReadyForBookmarkOpen(position);
            }
        };

        mBookmarksView.setOnItemClickListener(listener);
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
    								ContextMenu.ContextMenuInfo menuInfo) 
    {
    	super.onCreateContextMenu(menu, v, menuInfo);

    	menu.setHeaderTitle(R.string.menu_bookmark_title);
    	menu.add(0, DELETE_THIS_BOOKMARK, 0,
    			R.string.menu_bookmark_deleteThis);
    	menu.add(0, DELETE_ALL_BOOKMARKS, 0, R.string.menu_bookmark_deleteAll);
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) 
    {
		switch (item.getItemId()) 
		{
			case DELETE_THIS_BOOKMARK:
			{
				boolean conditionMeet = false;

				// The position comes from the long-pressed row recorded in the menu info.
				AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
						.getMenuInfo();
				
				if (menuInfo == null) 
					return super.onContextItemSelected(item);
				
				if (mBookmarksMgr != null) 
					if (mBookmarksMgr.delBookMarkRecord(menuInfo.position))
						conditionMeet = true; 
				
				// Refreshes only when the manager reports that the deletion succeeded.
				if (conditionMeet) 
					mAdapter.notifyDataSetChanged();

				break;
	        } 
			case DELETE_ALL_BOOKMARKS:
			{
				boolean conditionMeet = false;
	
				if (mBookmarksMgr != null) 
				{
					mBookmarksMgr.clearBookMarkRecord();
					conditionMeet = true;
				}
					
				
				if (conditionMeet) 
					mAdapter.notifyDataSetChanged();
				break;
			}
			default:
				break;
	    }

		// Both handled cases also end here and return the superclass result.
		return super.onContextItemSelected(item);
    }
    
    
    @Override
    public void onDestroy()
    {
 	   // Saves the bookmark changes made on this screen before the activity is torn down.
 	   if(mBookmarksMgr != null)
 	   {
 		   mBookmarksMgr.saveBookMarkRecord();
 	   }
 	   
 	   super.onDestroy();
    }
    
    @Override
    public void onResume() 
    {
         super.onResume();
         // The onResume/onPause pair reports to the Umeng analytics agent when this screen is in
         // use.
         MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() 
    {
         super.onPause();
         MobclickAgent.onPause(this);
    }
    
    /**
     * Stores the record from the extras and reports whether it was present.
     */
    private boolean creatBookmarkFromBundle(Bundle bundle)
    {
    	mBookmarkRec = (BookmarkRecord) bundle.getSerializable(BOOKMARKRECORD);
  	 	
    	return (mBookmarkRec != null) ? true : false;
    }
}
