package com.galvovex.apabi.reader.view.catalog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.apabi.domain.doc.CatalogOperator;
import com.galvovex.apabi.domain.doc.CatalogOperatorCreator;
import com.galvovex.apabi.domain.doc.CatalogTreeNode;
import com.galvovex.apabi.domain.doc.DocPositionInfo;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.common.ActivityCode;
import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.apabi.util.TextAutoFitter;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;

/**
 *	Discription : Catalog is a windows showing the directory of a book.
 *				  This class is directly responsible for the UI part of the windows.
*/

public class CatalogActivity extends Activity {
	private static String TAG = "CatalogActivity";
	private ListView mCatalogView  = null;
	
	//Some object managements
	/** mAdapter : adapt data to catalog list view */
	private CatalogAdapter mAdapter = null;
	/** operator between UI and specific business logic(doc , office, and so on) */
	private CatalogOperator mCatalogOperator = null;
	/** For view update*/
	private TextView mHeadView = null;
	private DocPositionInfo mPosInfo = null;
	
	/**
	 * The operator is built from the intent extras, and without one the activity leaves at once
	 * with result 104. The list only gets an adapter when "CurDocPosInfo" holds a DocPositionInfo.
	 */
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //No Title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //full screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        //show catalog view
        RelativeLayout view = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.view_catalog,null);
        setContentView(view);
        
        //set click listener for return button(Back to main Activity)
        Button btnCatalogReturn = (Button)findViewById(R.id.btn_catalog_return);
        btnCatalogReturn.setOnClickListener(mBackBtnListener);
        
        mCatalogView = (ListView)findViewById(R.id.view_catalog_list);
        mHeadView = (TextView)findViewById(R.id.view_catalog_title);
        
        //Get catalog operator
        mCatalogOperator = CatalogOperatorCreator.create(getIntent().getExtras());
        // Without an operator there is no catalog to show, so return to reading and keep the old
        // position.
        if(mCatalogOperator == null){
        	backToReadingWithOldPos();
        	return ;
        }
        
        //Get adapter, binding data source to the adapter
        mAdapter = new CatalogAdapter(this,
        							  this,
        							  mCatalogOperator,
        							  getIntent().getExtras());
        //get cur doc position information
        Serializable posInfo = getIntent().getExtras().getSerializable("CurDocPosInfo");
		// If the position info is missing or of another type, only an error is logged and the list
		// view is left without an adapter.
		if(posInfo != null && posInfo instanceof DocPositionInfo){
			mPosInfo = (DocPositionInfo)posInfo;
			ReaderLog.t(TAG,
						"mPosInfo.index = " + mPosInfo.index + ", " + ", mPosInfo.paraIndex = " + mPosInfo.paraIndex + ", mPosInfo.elemIndex = " + mPosInfo.elemIndex,
						"");
			
			//highlight the item being  in reading
			mAdapter.setCurPosInfo(mPosInfo);
			
			//Get items at the top level to show
			mAdapter.setSource(mCatalogOperator.getFirstLevel());
			
			// The highlight index is found in the current source, so setSource must come first,
			// and setSelection below depends on this index.
			mAdapter.updateHighlightInfo();
			
			//set adapter to catalog list view
			mCatalogView.setAdapter(mAdapter);
			
			//get hightlight index info and move the catalog list view to the right position
			mCatalogView.setSelection(mAdapter.getHighlightIndex());
			
		}else{
			ReaderLog.e(TAG,"DocPositionInfo is invalid ! !");
		}
	}
	   
	/**
	 * update hint text
	 * @param title : new hint text info
	 */
	public void updateTitle(String title){
		// mHeadView is set in onCreate, so it is null only before the layout is found.
		if(mHeadView == null) {
			return ;
		}
		
        // A null title restores the default catalog title, which is what happens on returning to
        // the top level.
        if(title == null){
        	mHeadView.setText(R.string.catalog_title);
        }else{
        	//fit the title into the width of the header view
		    TextAutoFitter titleFitter = new TextAutoFitter();
		    // If the fitter cannot be set up from the header's width and text size, the full title
		    // is shown unshortened.
		    if(!titleFitter.init(mHeadView.getWidth(), mHeadView.getTextSize())){
		    	mHeadView.setText(title);
		    	return ;
		    }
		    
		    //real hint text
		    String hintText = titleFitter.getFitStr(title);
		    // update view
		    mHeadView.setText(hintText);    	
        }
        
        mHeadView.invalidate();
    }
	
	/**
	 * notify to umeng for resuming
	 */
	@Override
	public void onResume() {
		super.onResume();
        MobclickAgent.onResume(this);
	}

	/**
	 * notify to umeng for pause
	 */
	@Override
	public void onPause() {
		super.onPause();
        MobclickAgent.onPause(this);
	}

	/**
	 * get ready information what are needed, for opening point foreword
	 */
	public void getReadyForCatalogOpen(int indexOfBookmark){
		// indexOfBookmark is a row position within the level currently shown, as passed by the row
		// click listener.
		CatalogTreeNode targetNode = (CatalogTreeNode)mAdapter.getItem(indexOfBookmark);
		if(!mCatalogOperator.calCatalogDest(targetNode)){
			ReaderLog.e(TAG, "failed to get dest catalog!");
			return ;
		}
		
		Intent intent = new Intent();
		intent.putExtra("GotoDest", mCatalogOperator.getCatalogDest());
		
		// Result 103 means a destination was picked and "GotoDest" holds it. Result 104 in
		// backToReadingWithOldPos means leave without moving.
		setResult(ActivityCode.RESULTCODE_CATALOG_OPEN,intent);
		finish();
	}
	
	/**
	 * clicking on the back button
	 */
	private View.OnClickListener mBackBtnListener = new View.OnClickListener(){
		public void onClick(View v){
			CatalogOperator.TitleWrapper newTitle = new CatalogOperator.TitleWrapper();
			// getUpLevel fills newTitle with the parent's title. A null list ends the activity
			// with the old reading position.
			ArrayList<CatalogTreeNode> newList = mCatalogOperator.getUpLevel(newTitle);
			if(newList == null){
				backToReadingWithOldPos();
				return ;
			}
			
			if(mAdapter == null){
				ReaderLog.e(TAG,"adapter not ready for show");
				return; 
			}
			
			updateTitle(newTitle.parentTitle);
			mAdapter.setSource(newList);
			// Recompute the highlight for the new source before notifyDataSetChanged, so the rows
			// redraw with the right index.
			mAdapter.updateHighlightInfo();
			mAdapter.notifyDataSetChanged();
		}
	};
	
	private void backToReadingWithOldPos(){
		setResult(ActivityCode.RESULTCODE_CATALOG_BACK2LASTSCENE , null);
		finish();
	}
}
