/*
 * Supplies an expandable list with one group per page that has annotations, in ascending page
 * order, and one child per annotation on that page. Data is loaded once at construction from
 * ReadingDataUtil as a map from page number to items. mPages holds the sorted keys and turns group
 * positions into page numbers. Child rows come from a per-page AnnotationListAdapter kept in a
 * soft-referenced map, so they may be rebuilt after the garbage collector clears it, and
 * removePage and removeItemInPage edit the in-memory data and notify the list.
 */
package com.galvovex.apabi.reader.view.annotation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.galvovex.apabi.domain.readingdata.datadefs.BaseData;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.view.readingdata.AnnotationListAdapter;
import com.galvovex.apabi.reader.view.readingdata.SharedIcons;
import com.galvovex.apabi.util.ReadingDataUtil;
import com.galvovex.apabi.util.StringUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

public class AnnotationParentListAdapter extends BaseExpandableListAdapter{
    
    private Context mContext = null;
    private LayoutInflater mInflator = null;
    /**
     * Page numbers in ascending order; the index is the group position, so this list must stay in
     * step with mData's keys.
     */
    private ArrayList<Integer> mPages = null;
    private SharedIcons mSharedIcons = null;
    /**
     * Maps a page number to that page's annotations, as returned by ReadingDataUtil.
     */
    private HashMap<Integer, ArrayList<BaseData>> mData = null;
    /**
     * The map itself can be reclaimed under memory pressure; getChildView recreates it when it is
     * gone.
     */
    private SoftReference<HashMap<Integer, AnnotationListAdapter>> mSoftViewMapping = null;
    /**
     * Replaced in the constructor by the resource string and passed on to each child adapter.
     */
    private String mSuspensionPoints = "...";
    
	public AnnotationParentListAdapter(Context context) {
		mContext = context;
		if(mSharedIcons == null){
    		mSharedIcons = new SharedIcons(context.getResources(), R.drawable.annotation_icon, R.drawable.reader_reading_mode_note_icon);
    	}
		mInflator = LayoutInflater.from(context);
		mSuspensionPoints = context.getResources().getString(R.string.suspention_points);
		initData();
	}
	
	/**
	 * Passes false to getGroupedData, then sorts the page keys; an absent key set leaves an empty
	 * page list.
	 */
	private void initData(){
		ReadingDataUtil readingDataUtil = new ReadingDataUtil();
        mData = readingDataUtil.getGroupedData(false);
        Set<Integer> keySet = mData.keySet();
        mPages = toSortedArrayList(keySet);
        if(mPages == null){
        	mPages = new ArrayList<Integer>();
        }
	}

	private ArrayList<Integer> toSortedArrayList(Set<Integer> keySet) {
        if(keySet == null){
            return null;
        }
        ArrayList<Integer> ret = new ArrayList<Integer>();
        ret.addAll(keySet);
        Collections.sort(ret);
        return ret;
    }
    
	/**
	 * Builds a new header 60 pixels high on each call and replaces '%' in the paged_x string with
	 * the page number, so page 12 puts "12" where the '%' was. A null replacement leaves the
	 * inflated text as it is.
	 */
	private View inflateGroupView(LayoutInflater inflator, int pageNo, ArrayList<BaseData> pageData){
		TextView inflated = (TextView)inflator.inflate(R.layout.view_text_view, null);
		inflated.setHeight(60);
		String text = mContext.getString(R.string.paged_x);
		String textReplaced = StringUtil.replace(text, '%', String.valueOf(pageNo));
		if(textReplaced != null){
			inflated.setText(textReplaced);
		}
		return inflated;
	}
	
	/**
	 * pageNo is an Integer, so mPages.remove uses the List.remove(Object) overload and removes by
	 * value, not by index: removing page 5 from [2, 5, 9] leaves [2, 9]. An absent page still
	 * drops its map entry but skips the notify.
	 */
	public void removePage(Integer pageNo){
		mData.remove(pageNo);
		if(mPages.indexOf(pageNo) == -1){
			return ;
		}
		mPages.remove(pageNo);
		if(mSoftViewMapping != null){
			HashMap<Integer, AnnotationListAdapter> map = null;
			map = mSoftViewMapping.get();
			if(map != null){
				map.remove(pageNo);
			}
		}
		this.notifyDataSetChanged();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		ArrayList<BaseData> pageDataAt = getPageDataAt(groupPosition);
		return pageDataAt.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		ArrayList<BaseData> pageDataAt = getPageDataAt(groupPosition);
		BaseData baseData = pageDataAt.get(childPosition);
		// Child ids come from each item's mID.
		return baseData.mID;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convetView, ViewGroup parent) {
		Integer pageNo = getPageNo(groupPosition);
		HashMap<Integer, AnnotationListAdapter> map = null;
		if(mSoftViewMapping != null){
			map = mSoftViewMapping.get();
		}
		if(map == null){
			map = new HashMap<Integer, AnnotationListAdapter>();
			mSoftViewMapping = new SoftReference<HashMap<Integer,AnnotationListAdapter>>(map);
		}
		// One child adapter per page, built on first use with that page's list, show mode on and
		// the suspension string.
		AnnotationListAdapter childViewCreator = map.get(pageNo);
		if(childViewCreator == null){
			childViewCreator = new AnnotationListAdapter(mContext, pageNo, getPageData(pageNo), mSharedIcons);
			map.put(pageNo, childViewCreator);
			childViewCreator.setShowMode(true);
			childViewCreator.setSuspensionStr(mSuspensionPoints);
		}
		return childViewCreator.getView(childPosition, null, null);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		ArrayList<BaseData> data = getPageDataAt(groupPosition);
		return data.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getPageDataAt(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mPages.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group ids are page numbers, which do not shift when other pages are removed, matching
		// hasStableIds.
		return mPages.get(groupPosition);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		Integer pageNo = getPageNo(groupPosition);
		return inflateGroupView(mInflator, pageNo, getPageData(pageNo));
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	@SuppressWarnings("boxing")
	public Integer getPageNo(int groupPosition) {
		return mPages.get(groupPosition);
	}
	
	private ArrayList<BaseData> getPageDataAt(int position){
		return getPageData(getPageNo(position));
	}
	
	/**
	 * Returns null for a page number that has no entry.
	 */
	public ArrayList<BaseData> getPageData(int pageNo){
		return  mData.get(pageNo);
	}

	/**
	 * Out-of-range indices or a missing page list return null and change nothing. Because childPos
	 * is an int, this is a removal by index, and the group stays even if it becomes empty.
	 */
	public BaseData removeItemInPage(int groupPos, int childPos) {
		if(mPages == null 
				|| groupPos < 0 || groupPos >= mPages.size()){
			return null;
		}
		ArrayList<BaseData> pageData = getPageDataAt(groupPos);
		if(pageData == null 
				|| childPos < 0 || childPos >= pageData.size()){
			return null;
		}
		@SuppressWarnings("boxing")
		BaseData ret = pageData.remove(childPos);
		this.notifyDataSetChanged();
		return ret;
	}
}
