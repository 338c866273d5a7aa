/*
 * Full-screen Android screen that lists reading annotations (notes, highlights, underlines, delete
 * lines) grouped by page in an expandable list backed by AnnotationParentListAdapter. A long press
 * opens a context menu for deleting one item, one page's items or everything. Each deletion is
 * applied to DataAccessor first and then reflected in the adapter. Tapping an item returns it
 * under the "BaseData" extra with result code 126, and the back button or key returns the same
 * code with a "refresh" extra. Each of these three exits also clears the static mDocWrapper.
 */
package com.galvovex.apabi.reader.view.annotation;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.ExpandableListContextMenuInfo;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ListView;

import com.galvovex.apabi.domain.doc.cebx.DataAccessor;
import com.galvovex.apabi.domain.readingdata.DeleteLine;
import com.galvovex.apabi.domain.readingdata.Highlight;
import com.galvovex.apabi.domain.readingdata.Note;
import com.galvovex.apabi.domain.readingdata.UnderLine;
import com.galvovex.apabi.domain.readingdata.datadefs.BaseData;
import com.galvovex.apabi.reader.R;
import com.galvovex.cebxkit.CEBXDocWrapper;

import java.util.ArrayList;

public class AnnotationActivity extends Activity implements View.OnClickListener {
    
    /**
     * Value placed in the "refresh" extra on back exits; being static, it is shared by every
     * instance.
     */
    public static String refresh = "refresh";
    /**
     * Not assigned in this class except when it is cleared to null on exit.
     */
    public static CEBXDocWrapper mDocWrapper = null;
    
    /**
     * Menu item ids added in onCreateContextMenu and dispatched in onContextItemSelected.
     */
    private final int DELETE_THIS_ITEM = 1;
    private final int DELETE_ALL_ITEMS = 2;
    private final int DELETE_ALL_ITEMS_ON_CORRELATED_PAGE = 3;
    private ExpandableListView mParentOfPageViews = null;
    private AnnotationParentListAdapter mParentAdapter = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // On API level N and newer the app theme is applied explicitly before the content view is
        // set.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
			setTheme(R.style.AppTheme);
		}
        setContentView(R.layout.view_annotations);

        findViewById(R.id.bt_view_annotations_back).setOnClickListener(this);
        
        mParentOfPageViews = (ExpandableListView)findViewById(R.id.parent_list);
        mParentAdapter = new AnnotationParentListAdapter(this);
        mParentOfPageViews.setAdapter(mParentAdapter);
        mParentOfPageViews.setOnChildClickListener(mOnChildClickListener);
        registerForContextMenu(mParentOfPageViews);
        // An empty adapter swaps the list for the hint view; otherwise every page group starts
        // expanded.
        if(mParentAdapter.isEmpty()){
        	showHintForEmptyList();
        }else{
        	expandAllViews();
        }
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The pressed row's page number becomes the menu group id of all three items.
        int pageNo = getPageNo((ExpandableListContextMenuInfo)menuInfo);
        menu.setHeaderTitle(R.string.menu_annotationsList_title);
        menu.add(pageNo, DELETE_THIS_ITEM, 0, R.string.menu_annotationsList_deleteThis);
        menu.add(pageNo, DELETE_ALL_ITEMS, 0, R.string.menu_annotationsList_deleteAll);
        menu.add(pageNo, DELETE_ALL_ITEMS_ON_CORRELATED_PAGE, 0, R.string.menu_annotationsList_deleteAllOnPage);
    }
    
    @Override
	public boolean onContextItemSelected(MenuItem item) {
		// The handled cases also end by returning the superclass result rather than true.
		switch (item.getItemId()) {
		case DELETE_THIS_ITEM:
			ExpandableListContextMenuInfo info = (ExpandableListContextMenuInfo) item.getMenuInfo();
			// Only a child row, meaning one annotation, can be deleted alone; a press on a page
			// header falls back to default handling.
			if(info == null || ExpandableListView.getPackedPositionType(info.packedPosition) != ExpandableListView.PACKED_POSITION_TYPE_CHILD){
				return super.onContextItemSelected(item);
			}
			BaseData clickedItem = getClickedItem(info);
			// The model is changed first, and the list is then adjusted from the adapter's
			// still-unchanged data.
			deleteItemInModel(clickedItem);
			
			int pageNo = getPageNo(info);
			// Checked before the child is removed: a page holding 1 item loses its whole group,
			// while one holding 3 keeps its header and drops only the pressed child.
			boolean haveNoMoreThanOneItem = haveNoMoreThanOneItem(pageNo);
			if(haveNoMoreThanOneItem){
				removePageView(pageNo);
			}else{
				removeItemInPageView(info, pageNo);
			}
			refreshViewAfterDeletion();
			break;
		case DELETE_ALL_ITEMS:
			// The list is hidden first, then all four annotation types are cleared from the model.
			showHintForEmptyList();
			deleteAllShowingItemsInModel();
			break;
		case DELETE_ALL_ITEMS_ON_CORRELATED_PAGE:
			// -1 means the menu carried no position info, and the item is then left to default
			// handling.
			int targetPageNo = getPageNoOfClicked(item);
			if(targetPageNo == -1){
				return super.onContextItemSelected(item);				
			}
			// This also removes the group from the adapter, so the following removePageView finds
			// the page already gone and returns early.
			deleteItemsOnPageInModel(targetPageNo);
			removePageView(targetPageNo);
			refreshViewAfterDeletion();
			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

    private OnChildClickListener mOnChildClickListener = new OnChildClickListener(){
		
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
				long id) {
			// Only BaseData children are returned; any other child object consumes the click and
			// nothing else happens.
			Object obj = mParentAdapter.getChild(groupPosition, childPosition);
			if(!(obj instanceof BaseData)){
				return true;
			}
			BaseData data = (BaseData)obj;
			Intent intent = new Intent();
			// Passing BaseData as an extra requires it to be Serializable or Parcelable.
			intent.putExtra("BaseData", data);
			setResult(126, intent);
			AnnotationActivity.this.finish();
			mDocWrapper = null;
			return true;
		}
	};
	
	/**
	 * An empty adapter shows the hint instead of a refresh; otherwise the list redraws from the
	 * adapter's updated data.
	 */
	private void refreshViewAfterDeletion(){
		if(mParentAdapter.isEmpty()){
			showHintForEmptyList();
		}else{
			mParentAdapter.notifyDataSetChanged();
		}
	}
	private int getPageNoOfClicked(MenuItem item) {
		ExpandableListContextMenuInfo info = (ExpandableListContextMenuInfo) item.getMenuInfo();
		if(info == null){
			return -1;
		}
		int pageNo = getPageNo(info);
		return pageNo;
	}
	
	/**
	 * Unpacks the packed position into group and child indices and removes that child from the
	 * adapter only; the model is already updated by then.
	 */
	private void removeItemInPageView(ExpandableListContextMenuInfo info, int pageNo) {
		int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
		int childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);
		mParentAdapter.removeItemInPage(groupPos, childPos);
	}

	/**
	 * All the content of this page has been deleted already.
	 * It's time to delete the page view.
	 * @param pageNo
	 */
	private void removePageView(int pageNo) {
		mParentAdapter.removePage(pageNo);
	}

	private void showHintForEmptyList() {
		findViewById(R.id.hint_for_empty_list).setVisibility(View.VISIBLE);
		((ListView)findViewById(R.id.parent_list)).setVisibility(View.GONE);
	}
	
	/**
	 * Clears every stored deleteline, highlight, underline and note through DataAccessor, whatever
	 * items are listed.
	 */
	private void deleteAllShowingItemsInModel(){
		//delete all the items in the model
		DataAccessor instance = DataAccessor.getInstance();
		instance.deleteAllDeletelines();
		instance.deleteAllHighlights();
		instance.clearAllUnderlines();
		instance.deleteAllNotes();
	}
	
	/**
	 * This will delete all the data of this page from the model, and
	 * will not re-load the data again.
	 * @param tmpPageNo the page no.
	 */
	private void deleteItemsOnPageInModel(int tmpPageNo) {
		// The page's list is fetched before the group is removed, because removal drops the
		// adapter's entry for it.
		ArrayList<BaseData> dataOnPage = mParentAdapter.getPageData(tmpPageNo);
		mParentAdapter.removePage(tmpPageNo);
		if(dataOnPage == null){
			return ;
		}
		for(BaseData item : dataOnPage){
			deleteItemInModel(item);
		}
	}
	
	/**
	 * Dispatches on the runtime type to the matching DataAccessor.delete overload; null or any
	 * other BaseData type is ignored.
	 */
	private void deleteItemInModel(BaseData clickedItem) {
		DataAccessor instance = DataAccessor.getInstance();
		if(clickedItem instanceof Note){
			instance.delete((Note)clickedItem);
			return ;
		}
		if(clickedItem instanceof Highlight){
			instance.delete((Highlight)clickedItem);
			return ;
		}
		if(clickedItem instanceof DeleteLine){
			instance.delete((DeleteLine)clickedItem);
			return ;
		}
		if(clickedItem instanceof UnderLine){
			instance.delete((UnderLine)clickedItem);
			return ;
		}
	}

	/**
	 * Reads the item at the unpacked group and child indices from the adapter.
	 */
	private BaseData getClickedItem(ExpandableListContextMenuInfo info) {
		int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
		int childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);
		return (BaseData) mParentAdapter.getChild(groupPos, childPos);
	}
	
	/**
	 * The group index maps to a page number through the adapter's sorted page list.
	 */
	private int getPageNo(ExpandableListContextMenuInfo info) {
		int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
		return mParentAdapter.getPageNo(groupPos);
	}
	
	/**
	 * True when the adapter holds 0 or 1 items for the page.
	 */
	private boolean haveNoMoreThanOneItem(int pageNo) {
		ArrayList<BaseData> pageData = mParentAdapter.getPageData(pageNo);
		if(pageData.size() > 1){
			return false;
		}
		return true;
	}
	
	@SuppressWarnings({"deprecation"})
	private void expandAllViews(){
    	// The count is read once, before any group is expanded, so expanding inside the loop does
    	// not move the bound.
    	int count = mParentOfPageViews.getCount();
    	for(int i = 0; i < count; i++){
    		mParentOfPageViews.expandGroup(i);
		}
    }
 
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.bt_view_annotations_back){
			setResult(126, (new Intent().putExtra("refresh", this.refresh)));
			mDocWrapper = null;			
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key sets the same result as the back button but leaves finishing to the default
		// key handling.
		if(KeyEvent.KEYCODE_BACK == keyCode){
			setResult(126, (new Intent().putExtra("refresh", this.refresh)));
			mDocWrapper = null;
		}
		return super.onKeyDown(keyCode, event);
	}
}
