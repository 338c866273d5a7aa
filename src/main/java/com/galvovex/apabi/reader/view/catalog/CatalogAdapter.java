/*
 * Fills a ListView with one level of catalog tree nodes at a time, building or reusing a row per
 * node with a title, a position description and, for nodes the operator reports as expandable, an
 * expand button. Row widgets come from a ListviewItemAssiant and the description wording from a
 * PositionRepresentationer, both created from the same Bundle. mItems starts null, so setSource
 * must run before the list asks for getCount, then updateHighlightInfo so the highlighted row
 * matches the reading position. Tapping a row hands its index to the activity to open that entry;
 * tapping the expand button swaps the items for the node's children and redraws.
 */
package com.galvovex.apabi.reader.view.catalog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.galvovex.apabi.domain.doc.CatalogOperator;
import com.galvovex.apabi.domain.doc.CatalogOperatorCreator;
import com.galvovex.apabi.domain.doc.CatalogTreeNode;
import com.galvovex.apabi.domain.doc.DocPositionInfo;
import com.galvovex.apabi.domain.doc.GotoDestination;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.apabi.util.TextAutoFitter;

import java.util.ArrayList;

/**
 * Demonstrate  an adapter is able to expand element
 */
public class CatalogAdapter extends BaseAdapter{
	private static String TAG = "CatalogAdapter";
	private ArrayList<CatalogTreeNode> mItems = null;
	private LayoutInflater mInflater = null;
	private CatalogOperator mCatalogOperator = null;
	private CatalogActivity mCatalogAtv = null;
	private TextAutoFitter mTitleShowHelper = null;
	/**
	 * -1 means no row is highlighted, since getView only compares it against real row indices;
	 * updateHighlightInfo replaces it from the operator.
	 */
	private int mHighlightIndex = -1;
	private DocPositionInfo mCurPosInfo = null;
	/**
	 * Kept as white when the constructor gets a null activity or operator; otherwise replaced by
	 * the colour resource.
	 */
	private int mTextHighlightColor = 0xffffffff;// white
	private PositionRepresentationer mRepresentationer = null;
	private ListviewItemAssiant mListviewItem = null;
	
	/**
	 * Pixels taken off the display width before title fitting: 25 for rows without a button, 3*25
	 * = 75 for rows with one.
	 */
	static final int mMaxMarginLen = 25;
	static final int mMaxWidthOfExpandBtn = 3*25;
	/**
	 * Titles of this length or shorter skip fitting entirely.
	 */
	static final int mMinCharCanBeHold = 5;
	
	public CatalogAdapter(Context context,CatalogActivity catalogAtv, CatalogOperator catalogOperator, Bundle extral){
		mInflater = LayoutInflater.from(context);
		mCatalogAtv = catalogAtv;
		mCatalogOperator = catalogOperator;
		
		mRepresentationer = CatalogOperatorCreator.createPositionRepresentation(extral);
		mListviewItem = CatalogOperatorCreator.createListviewItemAssiant(extral);
		if(catalogAtv == null || catalogOperator == null){
			ReaderLog.e(TAG,"Input parameter error , null pointer in CatalogAdapter!");
		}else{
			mTextHighlightColor = mCatalogAtv.getResources().getColor(R.color.color_highlight_listview_text);
		}
	}
	
	public void setSource(ArrayList<CatalogTreeNode> newSource){
		// A null source becomes an empty list, so getCount returns 0 instead of failing.
		mItems = (newSource == null) ? new ArrayList<CatalogTreeNode>() : newSource;
	}
	
	public int getCount() {
		return mItems.size();
	}

	public Object getItem(int index) {
		// Returns null for an empty list or an out-of-range index; the activity's
		// getReadyForCatalogOpen casts this result directly.
		if(mItems.isEmpty()){
			ReaderLog.e(TAG,"no items  in CatalogAdapter.getItem!");
			return null;
		}
		
		if(index<0 || index>=mItems.size()){
			ReaderLog.e(TAG,"index out of bound in CatalogAdapter.getItem!");
			
			return null;
		}
		
		return mItems.get(index);
	}

	public long getItemId(int index) {
		return index;
	}
	
	private boolean canBeExpanded(int index){
		// Unlike getItem this throws, and getView calls it first, so a bad index stops row
		// building.
		if(index<0 || index>=mItems.size()){
			ReaderLog.e(TAG,"Index out of bound in CatalogAdapter.canBeExpanded!");
			throw new ArrayIndexOutOfBoundsException("error,my wrong understanding");
		}
		
		if(mItems.get(index)==null){
			ReaderLog.e(TAG,"null object stored in mItems in CatalogAdapter!");
		}
		
		return mCatalogOperator.canBeExpanded(mItems.get(index));
	}
	
	//convertView is regarded as an output parameter , but called by reference!
	private boolean placementHelper(Wrapper convertView , boolean createCondition , TextAutoFitter titleShowHelper , boolean needHighlight){
		// Returns whether titleShowHelper was initialised for fitting; the chosen view and its
		// holder are written back into the wrapper.
		if(convertView == null){
			ReaderLog.e(TAG,"input error, null pointer!");
			return false;
		}
		
		ViewHolder curHolder = null;
		boolean needCreate = false;
		
		//condition 1
		if(convertView.convertView == null) needCreate = true;
		else{
			// check holder is matched with 'createCondition'
			ViewHolder tagHolder = (ViewHolder)convertView.convertView.getTag();
			// A recycled view is rejected when its holder was built with a different button
			// setting or highlight state, so a button-less layout never serves an expandable node
			// and highlight colours never carry over to a plain row.
			if(tagHolder.haveExpandView != createCondition || tagHolder.isHighlighted != needHighlight) needCreate = true;
			if(!needCreate) curHolder = tagHolder;
		}
		
		//create a new view and other widgets associate with this view
		if(needCreate){
			//get view for compound item in listview
			convertView.convertView = mListviewItem.getListItemView(createCondition, mInflater);
			//get view holder
			convertView.holder = new ViewHolder();
			//get title view
			convertView.holder.mTitle = (TextView)mListviewItem.getTitleView();
			//get description view
			convertView.holder.mDescription = (TextView)mListviewItem.getDescriptionView();
			//get expand view
			convertView.holder.mExpand = (Button)mListviewItem.getExpandView();
			
			// isHighlighted stays false here; getView sets it after applying the highlight
			// colours, and that flag is what the reuse check compares next time.
			convertView.holder.haveExpandView = createCondition;
			
			//check whether all widgets are created successfully
			convertView.holder.verify();
			
			//set tag
			convertView.convertView.setTag(convertView.holder);
			
			//set ready results for text fit
			if(createCondition){
				// Fit width is display width minus 75 with a button, minus 25 without; on a 480 px
				// wide display that gives 405 or 455.
				return titleShowHelper.init(mCatalogAtv.getWindowManager().getDefaultDisplay().getWidth()-mMaxWidthOfExpandBtn,
											convertView.holder.mTitle.getTextSize());
			}else{
				return titleShowHelper.init(mCatalogAtv.getWindowManager().getDefaultDisplay().getWidth()-mMaxMarginLen,
											convertView.holder.mTitle.getTextSize());
			}
		}
		//reuse  what created before
		else{
			curHolder.verify();
			convertView.holder = curHolder;
			// The reused path applies the same width rule as a new view, so fitting does not
			// depend on whether the row was recycled.
			if(!titleShowHelper.init(mCatalogAtv.getWindowManager().getDefaultDisplay().getWidth()-(createCondition ? mMaxWidthOfExpandBtn : mMaxMarginLen),
									 curHolder.mTitle.getTextSize())) return false;
		}
		
		return true;
	}

	public View getView(int index, View convertView, ViewGroup parent) {
		boolean haveExpandView = canBeExpanded(index);
		
		//Reuse,create or get arts ready
		//convertView.holder will be invalidate after 'placementHelper' called!
		Wrapper convertViewWrapper = new Wrapper();
		convertViewWrapper.convertView = convertView;
		convertViewWrapper.holder = null;
		
		// One fitter is shared by all rows and re-initialised by placementHelper on every call.
		if(mTitleShowHelper == null) mTitleShowHelper = new TextAutoFitter();
		boolean readyForFit = placementHelper(convertViewWrapper,
											  haveExpandView,
											  mTitleShowHelper,
											  mHighlightIndex==index);
		
		//placed something may used later
		final ViewHolder holder = convertViewWrapper.holder;
		final View retView = convertViewWrapper.convertView;
		
		//show item information
		holder.verify();
	
		//set tag
		retView.setTag(holder);
		// Stored so the expand listener can read the row index at click time, even after the view
		// has been recycled for another row.
		holder.mPosition = index;
		
		//highlight
		if(mHighlightIndex == index){
			// Colours are only set for the highlighted row; plain rows are never reset here, which
			// depends on the reuse check refusing highlighted views for them.
			retView.setBackgroundResource(R.color.color_highlight_listview_item);
			holder.mTitle.setTextColor(mTextHighlightColor);
			mListviewItem.setTextColor(holder.mDescription, mTextHighlightColor);
			holder.isHighlighted = true;
		}
		
		//set title
		CatalogTreeNode curItem = mItems.get(index);
		if(curItem != null){
			if(readyForFit){
				String realTitle = curItem.getTitle();
				final String orignTitle = realTitle;
				// For example a five-character title stays as is, while a longer one goes through
				// getFitStr to fit the computed width.
				if(orignTitle.length()<=mMinCharCanBeHold) realTitle = orignTitle;
				else realTitle	= mTitleShowHelper.getFitStr(realTitle);
				
				holder.mTitle.setText(realTitle); 
			}
			
			setIndex(holder,index);
		}else{ 
			ReaderLog.e(TAG,"Program Error !");
		}
		
		setListenerForRow(retView,index);
        if(haveExpandView) setListenerForExpandBtn(holder,index);

        if(retView == null) ReaderLog.e(TAG,"in CatalogAdapter.getView");
        return retView;
	}
	
	private void setIndex(ViewHolder holder, int index){
		if(index<0 || index>=mItems.size()) ReaderLog.e(TAG, "Index out of bound in CatalogAdapter.setPageNum!");
		// calCatalogDest stores its result inside the operator and getCatalogDest reads it back,
		// so the two calls must stay in this order.
		if(!mCatalogOperator.calCatalogDest(mItems.get(index))){
			ReaderLog.e(TAG, "false returned by calCatalogDest in CatalogAdapter.setPageNum!");
			return ;
		}
		GotoDestination dest = mCatalogOperator.getCatalogDest();
		if(dest == null){
			ReaderLog.e(TAG, "null returned by kernel calling !");
			return ;
		}
		
		PositionRepresentationer.StringContent content = mRepresentationer.getRepresentation(mCatalogAtv);
		
		// With a prefix of "p." and an empty suffix, a destination index of 12 gives "p.12".
		final String resultString = content.getPrefixContent() + Integer.toString(dest.getIndex()) + content.getSuffixContent(); 
		mListviewItem.setText(holder.mDescription, resultString);
	}
	
	//Callback
	private void setListenerForRow(View convertView, int index){
		// A new listener is attached on each bind, holding the index this view currently shows.
		convertView.setOnClickListener(new OnOpenCatalogListener(index));
	}
	
	private void setListenerForExpandBtn(ViewHolder holder, int index){
		// The holder goes into the button's tag so the listener reads mPosition when clicked
		// instead of keeping an index of its own.
		holder.mExpand.setTag(holder);
		holder.mExpand.setOnClickListener(new OnExpandCatalogListener());
	}
	
	public void setCurPosInfo(DocPositionInfo curPosInfo){
		mCurPosInfo = curPosInfo;
	}
	
	/** Update index of highlight catalog */
	public void updateHighlightInfo(){
		// The result is an index into the current mItems, so it must be recomputed after every
		// source change.
		mHighlightIndex = mCatalogOperator.getCatalogIndex(mItems,mCurPosInfo);
	}
	
	public int getHighlightIndex(){
		return mHighlightIndex;
	}
	
	class OnOpenCatalogListener implements View.OnClickListener {
		private int mPos = -1;
		
		public OnOpenCatalogListener(int index){
			mPos = index;
		}
		
		public void onClick(View v) {
			// Rejects an index that no longer fits after mItems has been replaced by another
			// level.
			if(mPos<0 || mPos>=mItems.size()){
				return ;
			}
			
			mCatalogAtv.getReadyForCatalogOpen(mPos);
		}
	}
	
	class OnExpandCatalogListener implements View.OnClickListener {
		public void onClick(View v) {
			if(v == null) return ;
			Object objTag  = v.getTag();
			if(!(objTag instanceof ViewHolder)) return ;
			
			ViewHolder holder = (ViewHolder)objTag;
			
			int index = holder.mPosition;
			if(index<0 || index>=mItems.size()){
				return ;
			}
			
			// The header shows the expanded node's title before mItems is replaced by its
			// children; the activity's back button later asks the operator for the level above.
			final String hint = mItems.get(index).getTitle();
			if(mCatalogAtv != null) mCatalogAtv.updateTitle(hint);
			else ReaderLog.e(TAG,"catalog activity is null!");
			
			mItems = mCatalogOperator.getChildrenLevel(mItems.get(index));
			updateHighlightInfo();
			notifyDataSetChanged();
		}
    }
	
	/**
	 * Demonstrate a wrapper of ViewHoder and view
	 */
	private static class Wrapper{
		/**
		 * Lets placementHelper hand back both a view and its holder through one argument.
		 */
		public View convertView = null;
		public ViewHolder holder = null;
	}
	/**
	 * Demonstrate container of a single item in catalog
	 */
	public static class ViewHolder {
		int mPosition = -1;
		TextView mTitle;
		TextView mDescription;
		Button mExpand;
		boolean haveExpandView;
		boolean isHighlighted = false;
		
		public boolean verify(){
			// Checks that a button exists exactly when the holder was built for an expandable row;
			// a mismatch is logged and reported as false.
			if(haveExpandView != (mExpand != null)){
				ReaderLog.e(TAG,"Inconsistent state.");
				return false;
			}
			
			return true;
		}
	}
}
