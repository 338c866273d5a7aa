/*
 * Gathers every delete line, underline, highlight and note from the shared DataAccessor into lists
 * keyed by page number, and caches the result. getGroupedData builds the map on first use, or
 * again when refresh is true, and otherwise returns it as is. A rebuild clears and refills the
 * same map object, so a caller that still holds an earlier result sees the new contents.
 */
package com.galvovex.apabikit.util;

import com.galvovex.apabikit.def.BaseData;
import com.galvovex.apabikit.def.DeleteLine;
import com.galvovex.apabikit.def.Highlight;
import com.galvovex.apabikit.def.Note;
import com.galvovex.apabikit.def.UnderLine;
import com.galvovex.apabikit.domain.doc.cebx.DataAccessor;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 本类用于将阅读中的各种文本数据区分到至各页上。
 * 各种数据包括: 删除线、下划线、高亮和笔记。
 *
 */
public class ReadingDataUtil {

	public ReadingDataUtil(){
		mMap = new HashMap<Integer, ArrayList<BaseData>>();
		mClassified = false;
	}
	
	/**
	 * 首次调用时完成数据分页。注意：数据修改后务必调用本函数更新该类内缓存的数据。
	 * @param refresh 是否刷新。
	 * @return 分页好的数据，Key为页号，Value为该页的数据列表。键值有可能为间隔分布，没有数据的页号不作为键存在。
	 */
	public HashMap<Integer, ArrayList<BaseData>> getGroupedData(boolean refresh){
		// Until a caller passes refresh as true, changes made through DataAccessor after the first
		// build are not reflected here.
		if(mClassified && !refresh)return mMap;
		fillAnnotationsAndNotesToMap();
		
		return mMap;
	}

	private void fillAnnotationsAndNotesToMap(){
		DataAccessor da = DataAccessor.getInstance();
		
		// Clearing first stops a rebuild from adding a second copy of entries from the previous
		// pass.
		mMap.clear();
		fillToMap(convertCrossouts(da.getAllDeletelines()));
		fillToMap(convertUnderlines(da.getAllUnderlines()));
		fillToMap(convertHighlights(da.getAllHighlights()));
		fillToMap(convertNotes(da.getAllNotes()));
		
		mClassified = true;
	}
	
	/**
	 * Widens the typed list to a BaseData list; null or empty input gives null, which fillToMap
	 * skips.
	 */
	private ArrayList<BaseData> convertCrossouts(ArrayList<DeleteLine> src){
		if(src == null || src.isEmpty())return null;
		
		ArrayList<BaseData> ret = new ArrayList<BaseData>();
		for(DeleteLine e : src){
			ret.add(e);
		}
		
		return ret;
	}
	
	private ArrayList<BaseData> convertUnderlines(ArrayList<UnderLine> src){
		if(src == null || src.isEmpty())return null;
		
		ArrayList<BaseData> ret = new ArrayList<BaseData>();
		for(UnderLine e : src){
			ret.add(e);
		}
		
		return ret;
	}
	
	private ArrayList<BaseData> convertHighlights(ArrayList<Highlight> src){
		if(src == null || src.isEmpty())return null;
		
		ArrayList<BaseData> ret = new ArrayList<BaseData>();
		for(Highlight e : src){
			ret.add(e);
		}
		
		return ret;
	}
	
	private ArrayList<BaseData> convertNotes(ArrayList<Note> src){
		if(src == null || src.isEmpty())return null;
		
		ArrayList<BaseData> ret = new ArrayList<BaseData>();
		for(Note e : src){
			ret.add(e);
		}
		
		return ret;
	}
	
	/**
	 * Each non-null item is appended to its page's list, which is created on first sight, so
	 * within a page the items keep the fill order: delete lines, underlines, highlights, notes.
	 * Items on pages 3, 5 and 3 give keys 3 and 5, holding two entries and one entry.
	 */
	private void fillToMap(ArrayList<BaseData> pageIndexables){
		
		if(pageIndexables == null)return;
		
		for(BaseData e : pageIndexables){
			if(e == null)continue;
			
			Integer pageNo = e.getPageNo();
			ArrayList<BaseData> dataList = mMap.get(pageNo);
			if(dataList == null){
				dataList = new ArrayList<BaseData>();
				dataList.add(e);
				mMap.put(pageNo, dataList);
			}
			else{
				dataList.add(e);
			}
		}
	}
	
	
	
	private HashMap<Integer, ArrayList<BaseData>> mMap;
	private boolean mClassified;	//是否已经做了首次分类。
}
