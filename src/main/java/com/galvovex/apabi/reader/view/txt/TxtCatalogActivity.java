/*
 * Shows the catalog (list of entries) of a plain text file and lets the user generate or clear it,
 * delete entries, or jump to one. onCreate reads the cache directory, file path, serialized
 * TxtCatalogMgr and current reading offset from the intent extras and initializes the manager. It
 * then either puts the manager's ready catalog into the adapter or has it load the saved catalog
 * file, passing this activity. The current offset is turned into a list position,
 * mCurElemPosition, which drives both the list selection and the adapter's highlight. Leaving
 * through BACK or by picking an entry returns a result intent with a CatalogChanged flag, plus the
 * manager itself when it changed, and onStop saves a changed catalog.
 */
package com.galvovex.apabi.reader.view.txt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.apabi.domain.doc.txt.TxtCatalog;
import com.galvovex.apabi.domain.doc.txt.TxtCatalogElement;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.common.ActivityCode;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class TxtCatalogActivity extends Activity implements TxtCatalogDisplayer {

	private static final String TAG = "TxtCatalogActivity";
	
	private ListView mCatalogView = null;
	
	private TxtCatalogAdapter mCatalogAdapter = null;
	
	/**
	 * Catalog manager that arrives serialized in the extras and owns the entry list; it is put
	 * back into the result intent whenever its catalog changed, and the null checks below cover
	 * extras that lacked it.
	 */
	private TxtCatalogMgr mCatalogOperator = null;
		
	private TextView mHeadView = null;
	
	private Button mBtnOperateCatalog = null;
	private Button btnBack = null;
	
	protected String mCachedDir = null;
	private String mTxtFilePath = null;
	
	/**
	 * Reading position passed as CurrentTxtOffset; 0 or less means there is no current position,
	 * and computeCurCatalogElemPos then leaves mCurElemPosition as it was.
	 */
	private long mCurStartOffset = 0;
	/**
	 * List index of the entry holding mCurStartOffset, or -1 when none is known; a negative value
	 * skips highlightCurrentCatalogElement and turns highlighting off in
	 * updateHighlightStateOfElement.
	 */
	private int mCurElemPosition = -1;
	
	/**
	 * Item ids of the two context menu entries, dispatched in onContextItemSelected.
	 */
	private static final int DELETE_THIS_ELEMENT = 0;
	private static final int LOCATE_THIS_ELEMENT = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);		
		
		// Window features must be requested before setContentView, so this step has to stay ahead
		// of the inflation below.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		RelativeLayout layout = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.txt_view_catalog, null);
		setContentView(layout);
		
		mBtnOperateCatalog = (Button)findViewById(R.id.btn_operate_catalog);
		mBtnOperateCatalog.setOnClickListener(mCreateCatalogBtnListener);		
		
		mCatalogView = (ListView)findViewById(R.id.view_txtCatalog_list);
		
		registerForContextMenu(mCatalogView);
		
		mHeadView = (TextView)findViewById(R.id.view_txtCatalog_title);
		
		mCatalogView.setCacheColorHint(0); // for white background on scrolling
		
		// The adapter keeps this activity for its resources and for the display width used to
		// shorten titles.
		mCatalogAdapter = new TxtCatalogAdapter(mCatalogView.getContext(), this);
		
		mCatalogView.setAdapter(mCatalogAdapter);		
		
		// The keys must match what the caller puts; getLong yields 0 when CurrentTxtOffset is
		// absent, which means no current entry.
		Bundle bundle = this.getIntent().getExtras();		
		mCachedDir = bundle.getString("CachedDir");
		mTxtFilePath = bundle.getString("FilePath");
		mCatalogOperator = (TxtCatalogMgr)bundle.getSerializable("TxtCatalogMgr");
		mCurStartOffset = bundle.getLong("CurrentTxtOffset");
        
        if (mCachedDir == null || mCatalogOperator == null) {
       	 	Log.e(TAG, "cached dir not passed properly, or catalog manager instance not passed properly!");
        }		
        
        // On failure the rest of setup is skipped, including the button state, item click listener
        // and back button.
        if (!mCatalogOperator.initialize(this, mTxtFilePath, mCachedDir)) {	                		
       	 	Log.e(TAG, "failed to initialize catalog manager!");       	 	
       	 	return;  
        }
        
        // A ready catalog goes straight into the adapter; otherwise, if a saved catalog file
        // exists, the manager loads it with this activity passed in.
        boolean dataChanged = false;
        if (mCatalogOperator.isCatalogReady()) {
       	 	mCatalogAdapter.setSource(mCatalogOperator.getCatalog());
       	 	dataChanged = true;
        } else if (mCatalogOperator.isCatalogFileExists()) {   
       	 	mCatalogOperator.loadCatalog(this);
        }
        
        updateBtnState();        

        // The position must be computed before selecting and highlighting, because both read
        // mCurElemPosition.
        computeCurCatalogElemPos();        
        selectCurrentCatalogElement();
        highlightCurrentCatalogElement();        
        
        // A refresh is needed here only when setSource ran above; highlightCurrentCatalogElement
        // already refreshes when a position was found.
        if (dataChanged) {
       	 	mCatalogAdapter.notifyDataSetChanged(); 
        }
        
		setClickCatalogItemListener();
		
		mCatalogView.setClickable(false); 		
		// Long clicks stay enabled so the context menu registered above opens on each row.
		mCatalogView.setLongClickable(true);
		
		btnBack = (Button) layout.findViewById(R.id.button_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// A changed catalog is saved every time the activity stops, so edits are kept even when it
		// is left without BACK.
		if (mCatalogOperator == null) {
			return;
		}
		
		if (mCatalogOperator.isCatalogChanged()) {
			mCatalogOperator.saveCatalog();
		}
	}	
	

	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, 
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.menu_catalog_title);
		// Both items get order value 0 and therefore appear in the order they are added, locate
		// first.
		menu.add(0, LOCATE_THIS_ELEMENT, DELETE_THIS_ELEMENT, 
				R.string.menu_catalog_locateThis);
		menu.add(0, DELETE_THIS_ELEMENT, 
				DELETE_THIS_ELEMENT, R.string.menu_catalog_deleteThis);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {		
		
		// The menu info carries the adapter position of the long-pressed row; without it the item
		// is passed on unhandled, and both handled branches still return the superclass result.
		switch (item.getItemId()) {
		case DELETE_THIS_ELEMENT:
			AdapterView.AdapterContextMenuInfo info1 = 
				(AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
			if (info1 == null) {
				return super.onContextItemSelected(item);
			}
			deleteElement(info1.position);
			break;
		case LOCATE_THIS_ELEMENT:
			AdapterView.AdapterContextMenuInfo info2 = 
				(AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
			if (info2 == null) {
				return super.onContextItemSelected(item);
			}
			getReadyForCatalogOpen(info2.position);
			break;
		}
		
		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			
			// With no manager the intent stays null, so the caller gets the result code without
			// extras; the manager is attached only when changed, so CatalogChanged must be read
			// before TxtCatalogMgr.
			Intent intent = null;
			if (mCatalogOperator != null) {
				intent = new Intent();
				
				Boolean changed = mCatalogOperator.isCatalogChanged();
		        intent.putExtra("CatalogChanged", changed);	  
		        if (changed) {
		        	intent.putExtra("TxtCatalogMgr", mCatalogOperator);
		        }	
			}
			
		    setResult(ActivityCode.RESULTCODE_CATALOG_BACK2TXTLASTSCENE, intent);		    
		    finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Shared by row taps and the locate menu item: it saves a changed catalog, returns the chosen
	 * element under both OutLine and catalogElem, and finishes with
	 * RESULTCODE_CATALOG_OPENTXTCATALOG. An out-of-range index makes getItem return null, and
	 * nothing happens.
	 */
	public void getReadyForCatalogOpen(int indexOfCatalog) {
    	
    	TxtCatalogElement node = 
    		(TxtCatalogElement)mCatalogAdapter.getItem(indexOfCatalog);
		if (node == null) {
			Log.e(TAG, "failed to get dest catalog for null catalog element pointer!");
			return;
		}
		
		if (mCatalogOperator.isCatalogChanged()) {
        	mCatalogOperator.saveCatalog();
        }
		
    	Intent intent = new Intent();        	
    	intent.putExtra("OutLine", node);  
    	
        Boolean changed = mCatalogOperator.isCatalogChanged();
        intent.putExtra("CatalogChanged", changed);	  
        if (changed) {
        	intent.putExtra("TxtCatalogMgr", mCatalogOperator);
        }
        intent.putExtra("catalogElem", node);
        
        setResult(ActivityCode.RESULTCODE_CATALOG_OPENTXTCATALOG, intent);
        finish();
	}
	
	/**
	 * Deletes through the manager, then recomputes the current position, because every entry after
	 * the removed one moves up by one, and refreshes the button and title. Returns false without
	 * touching the view when there is no manager or the delete fails.
	 */
	private boolean deleteElement(int index) {
		
		if (mCatalogOperator == null) {
			return false;
		}
		
		if (!mCatalogOperator.deleteCatalogElement(index)) {
			return false;
		}
		
		updateSelectedAndHighlightState();		
		updateBtnState();
		
		return true;
	}
	
	/**
	 * One button has two roles: with no entries it shows the extract text and starts generation,
	 * otherwise it shows the clear text and wipes the catalog. Text and listener must be swapped
	 * together, and the title count is refreshed as well.
	 */
	private void updateBtnState() {
		
		if (mCatalogOperator == null) {
			return;
		}
		
		List<TxtCatalogElement> catalogList = mCatalogOperator.getCatalogList();		
		if ((catalogList == null || catalogList.isEmpty())) {			
			 mBtnOperateCatalog.setText(getText(R.string.extract_catalog));
			 mBtnOperateCatalog.setOnClickListener(mCreateCatalogBtnListener);
		} else {
			mBtnOperateCatalog.setText(getText(R.string.clear_catalog));
			mBtnOperateCatalog.setOnClickListener(mClearCatalogBtnListener);
		}
		
		updateHeadViewTitle();
	}
	
	/**
	 * When no entry holds the current offset, only the highlight is switched off; otherwise the
	 * list scrolls to the entry and then highlights it.
	 */
	protected void updateSelectedAndHighlightState() {
		
		computeCurCatalogElemPos();
		
		if (mCurElemPosition < 0) {						
			updateHighlightStateOfElement();
		} else {
			selectCurrentCatalogElement();
			updateHighlightStateOfElement();
		}
	}
	
	/**
	 * Starts generation for mTxtFilePath, passing this activity to the manager; the view itself is
	 * not changed here.
	 */
	View.OnClickListener mCreateCatalogBtnListener = 
		new View.OnClickListener() {				
			
			public void onClick(View v) {
				
				if (mCatalogOperator == null) {
					return;
				}				
				
				mCatalogOperator.generateCatalog(TxtCatalogActivity.this, mTxtFilePath);
			}
		};
	
	/**
	 * Clears the manager's data, sets the button from the manager's list, then gives the adapter a
	 * null source so getCount reports 0 rows.
	 */
	View.OnClickListener mClearCatalogBtnListener = 
		new View.OnClickListener() {				
			
			public void onClick(View v) {				
				
				if (mCatalogOperator == null) {
					return;
				}				
				mCatalogOperator.clearOldData();
				
				updateBtnState();
				
				if (mCatalogAdapter == null) {
					return;
				}					
				
				mCatalogAdapter.setSource(null);
				mCatalogAdapter.notifyDataSetChanged();
			}
		};
		
	// finds the list position of the element holding mCurStartOffset
	protected void computeCurCatalogElemPos() {
		
		// Offsets of 0 or less, and a catalog that is not ready, leave mCurElemPosition at its
		// previous value.
		if (mCurStartOffset <= 0) {
			return;
		}
		
		if (mCatalogOperator == null || !mCatalogOperator.isCatalogReady()) {
			return;
		}
		
		TxtCatalogElement elem = mCatalogOperator.getCatalogElementByOffset(mCurStartOffset);
		
		List<TxtCatalogElement> list = mCatalogOperator.getCatalogList();
		if (list == null) {
			return;
		}
		
		// indexOf uses equals, so when no list entry equals the found element the position becomes
		// -1 and highlighting is turned off later.
		mCurElemPosition = list.indexOf(elem);
	}
	
	protected void selectCurrentCatalogElement() {
				
		mCatalogView.setSelection(mCurElemPosition); 
	}
	
	protected void highlightCurrentCatalogElement() {
		
		if (mCurElemPosition < 0) {
			return;
		}
		
		// The position is stored in the adapter and the list redrawn, so getView paints that row
		// with the highlight colours.
		mCatalogAdapter.enableHighlight(true);
		mCatalogAdapter.setHighlightItem(mCurElemPosition);
		mCatalogAdapter.notifyDataSetChanged();
	}
	
	protected void updateHighlightStateOfElement() {
		
		if (mCurElemPosition < 0) {
			mCatalogAdapter.enableHighlight(false);
			mCatalogAdapter.notifyDataSetChanged();
			return;
		}
		
		highlightCurrentCatalogElement();
	}
	
	/**
	 * OK and Canceled both go to showCatalog; a missing file and any other flag only show a
	 * message. In every case the adapter then receives the passed catalog, so a null catalog
	 * empties the list.
	 */
	public void showAfterLoading(int flag, TxtCatalog catalog) {
		
		switch (flag) {
		case ReceiverOfLoadedTxtCatalog.ErrorCode_OK:
		case ReceiverOfLoadedTxtCatalog.ErrorCode_Canceled:			
			showCatalog(catalog);
			break;
		case ReceiverOfLoadedTxtCatalog.ErrorCode_FileNotExist:
			 Toast.makeText(this, R.string.prompt_no_suchFile,
					 Toast.LENGTH_LONG).show();
			 break;
			 default:
				 Toast.makeText(this,
						 			R.string.
						 			prompt_txtCatalogExtraction_unExpectedError,
						 			Toast.LENGTH_LONG).show();     
				 break;     
		}
		
		updateBtnState();		
		
		if (mCatalogAdapter == null) {
			Log.e(TAG, "adapter not ready for show");
			return;
		}
		
		mCatalogAdapter.setSource(catalog);
		mCatalogAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Works like showAfterLoading with the generation codes; after an OK or cancelled run the
	 * current entry is looked up again and highlighted, which needs the manager's catalog to be
	 * ready.
	 */
	public void showAfterGeneration(int flag, TxtCatalog catalog) {
		
		switch (flag) {
			case ReceiverOfGeneratedTxtCatalog.ErrorCode_OK:
			case ReceiverOfGeneratedTxtCatalog.ErrorCode_Canceled: // in this case, we should still not treat
					// this catalog list as buggy, just show them.
				showCatalog(catalog);		
				computeCurCatalogElemPos();
				highlightCurrentCatalogElement();				
				break;
			case ReceiverOfGeneratedTxtCatalog.ErrorCode_FileNotFound:
				 Toast.makeText(this, R.string.prompt_no_suchFile,
						 Toast.LENGTH_LONG).show();
				 break;
			case ReceiverOfGeneratedTxtCatalog.ErrorCode_FileCharsetUnrecognizable:
				Toast.makeText(this, R.string.prompt_txtCharset_not_recognizable,
							 Toast.LENGTH_LONG).show();
				 break;
			case ReceiverOfGeneratedTxtCatalog.ErrorCode_NoCatalogFound:
				Toast.makeText(this, 
						 R.string.prompt_txtCatalogExtraction_no_catalogInfo,
						 Toast.LENGTH_LONG).show();
				break;
			default:
				 Toast.makeText(this,
						 R.string.
						 prompt_txtCatalogExtraction_unExpectedError,
						 Toast.LENGTH_LONG).show();     
				 break;     
		}
		
		updateBtnState();
		
		if (mCatalogAdapter == null) {
			Log.e(TAG, "adapter not ready for show");
			return;
		}
		
		mCatalogAdapter.setSource(catalog);
		mCatalogAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Only warns when the catalog is null or has no entries; the callers put the catalog into the
	 * adapter themselves.
	 */
	private void showCatalog(TxtCatalog catalog) {
		
		if (catalog == null || catalog.getElements() == null || 
				catalog.getElements().isEmpty()) {
			Toast.makeText(this, R.string.prompt_txtCatalog_extract_error, 
					Toast.LENGTH_LONG).show();
		}
		
		updateBtnState();		
	}
	
	// reset title of head view accordingly
	private void updateHeadViewTitle() {
		// Reached only through updateBtnState, which has already checked the manager for null.
		// With 12 entries the text is the catalog string, "(12", the item string and ")".
		List<TxtCatalogElement> list = mCatalogOperator.getCatalogList();
		if (list != null && !list.isEmpty()) {
			CharSequence strCatalog = getText(R.string.catalog);
			CharSequence strItem = getText(R.string.item);
			mHeadView.setText(strCatalog +  "(" + Integer.toString(list.size()) 
					+ strItem + ")" );
		} else {
			mHeadView.setText(getText(R.string.catalog));
		}
	}
	
	/**
	 * A plain tap opens the tapped entry, the same as the locate menu item.
	 */
	private AdapterView.OnItemClickListener mClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			getReadyForCatalogOpen(position);
		}
	};
	
	private void setClickCatalogItemListener() {
		mCatalogView.setOnItemClickListener(mClickListener);
	}
}
