/*
 * Binary searches a list of text search results, sorted by ascending offset, for the hits next to
 * a given position, so the reader can jump to the next or previous one. initialize refuses a null
 * list, or one where some offset is below the first, and sets the window to the whole list.
 * setSearchRange narrows the half-open window [mStart, mEnd) and setMaxSearchRange restores it.
 * Both find methods search only inside that window and return a list index or -1.
 */
package com.galvovex.apabi.util;

import com.galvovex.apabi.domain.doc.txt.searchcore.TxtContentSearcher;

import java.util.ArrayList;

/**
 * 在文档搜索中会有 大量的 搜索后的结果 ， 从本页跳转到 下页
 * 或者 上页。使用二分搜索。
 *
 */
public class BinFinder {
	private ArrayList<TxtContentSearcher.TxtSearchResult> mArrayList;
	private int mStart = 0;	//检索的起始位置
	private int mEnd = 0;	//检索的结束位置
	
	/**
	 * 因为搜索结果已经按照其依次出现位置（offset 字段）由小到大排列在这个Arraylist中，
	 * 所以可以放心的使用二分法，搜索 从某个位置之前的所有结果.当然所建议二分检索的前提条件是数组已经按照其元素大小进行了排序。
	 * 搜索结果：按结果依次出现的次序排列，这里的存储的单位可以是成其位置offset长度int整数（本程序里实际是 long)
	 * 
	 * @param arrayList
	 */
	public boolean initialize(ArrayList<TxtContentSearcher.TxtSearchResult> arrayList){
		// A refused list leaves the previous list and window as they were; on success the window
		// is [0, size).
		if(!checkPreconditionValidity(arrayList))
			return false;
		mArrayList = arrayList;
		mStart = 0;
		mEnd = mArrayList.size();
		
		return true;
		
	}
	
	/**
	 * Requires a successful initialize, since it reads the list size. A range with start >= end is
	 * ignored; otherwise start is raised to 0 and end lowered to the size, so (-3, 50) on 10
	 * results gives [0, 10).
	 */
	public void setSearchRange(int start, int end){
		if (start >= end){
			return;
		}
		mStart = start < 0 ? 0 : start;
		mEnd = end > mArrayList.size() ? mArrayList.size() : end;
	}
	
	public void setMaxSearchRange(){
		mStart = 0;
		mEnd = mArrayList.size();
	}
	

	//因为初始化的区间是[0,N], 这里区间 [i, j];会出现的情况：
	/**
	 *             1.   排好序后 结果 为：  XXX xxx  hit  YYY  yyy hit  zzz zzz
	 *                   合并分类 后： XXXxxx  hit  YYYyyy  hit  zzzzzz
	 *
	 *             2.  排好序后 结果 为：   hit   XXX xxx YYY   yyy zzzz
	 *                   合并分类 后： hit  XXXxxx  YYYyyy  zzzzzz
	 *
	 *             3.  排好序后 结果 为：  XXX xxx hit YYY hit   zzz hit 
	 *                 合并分类 后： XXXxxx  hit  YYY hit  zzzhit
	 *
	 *             4. 空的 可能 
	 * @param offset
	 * @return
	 *   返回检索区间内 按 位置排列后的第一个 不小于指定位置的结果的 下标，没有则返回 -1；
	 */
	public int findFirstNoLessThan(long offset){
		// Returns -1 for no list, an empty list, or a window that is empty or out of range.
		if  ((mArrayList == null) || (mArrayList.isEmpty())){ 
			return -1;
		}
		int row_num = mArrayList.size();
		if (this.mStart >= this.mEnd || this.mStart < 0 || this.mEnd > row_num){
			return -1;
		}
		// A one-element window is decided by that element alone.
		if (this.mStart +1 == this.mEnd){
			long v_offset = mArrayList.get(this.mStart).offset;
			return (v_offset >= offset) ? this.mStart : -1;
		}
		
		int first = this.mStart;
		int last = this.mEnd - 1;
		long left_offset = mArrayList.get(first).offset;
		// Boundary checks settle many cases before the loop: a first element at or past the target
		// is the answer, a last element below it means no result, and a last element equal to it
		// is returned.
		if ( left_offset >=  offset) 
			return first;
		long right_offset = mArrayList.get(last).offset;
		if (right_offset < offset)
			return -1;
		if (right_offset == offset)
			return last;
		// Each step compares the midpoint with its predecessor. For example, with offsets 10, 20,
		// 30, 40 and target 25, index 1 has 20 and 10 both below, so first becomes 2. Index 2 then
		// has 30 above and 20 below, so 2 is returned.
		while  (first <= last){
			int index =( first + last) >> 1;
			long cur_offset = mArrayList.get(index ).offset;
			
			// At index 0 there is no predecessor to compare, so the midpoint alone decides.
			if ((index - 1) < 0){
				if (cur_offset >= offset)
					return index;
				else{
					first = index + 1;
					continue;
				}
			}
			long prev_offset = mArrayList.get(index - 1).offset;
			if (cur_offset == offset)
				return index;
			else if ((cur_offset > offset) && (prev_offset < offset))
				return index;
			else if ((cur_offset > offset) && (prev_offset >=  offset))
				last = index - 1;
			else 
				first = index + 1;
		
		}
		
		return -1;
	}
	
	// 搜索最后一个小于 搜索结果小于 指定位置的index,注意边界处理
	// 一定是偏于 左边界一点的
	public int findLastLessThan(long offset){
		// Mirrors findFirstNoLessThan, but each step compares the midpoint with its successor.
		// With offsets 10, 20, 30, 40 and target 25, the first midpoint is 1, where 20 is below
		// and 30 is not, so 1 is returned.
		if (mArrayList == null || mArrayList.isEmpty()){
			return -1;
		}
		int row_num = mArrayList.size();
		if (this.mStart >= this.mEnd || this.mStart < 0 || this.mEnd > row_num){
			return -1;
		}
		if (this.mStart + 1 == this.mEnd){
			long v_offset = mArrayList.get(this.mStart).offset;
			return (v_offset < offset) ? this.mStart : -1;
		}
		
		// 二分搜索结果
		int first = this.mStart;
		int last = this.mEnd - 1;
		long left_pos = mArrayList.get(first).offset;
		// If even the first element is not below the target, nothing qualifies; if the last is
		// below, it is the answer.
		if (left_pos >= offset){
			return -1;
		}
		long right_pos = mArrayList.get(last).offset;
		if (right_pos < offset){
			return last;
		}
		
		while (first <= last){
			int index = (first + last ) >> 1;
			long cur_pos = mArrayList.get(index).offset;
			
			// At the window's last slot, an equal offset yields the index before it and a smaller
			// one yields this index.
			if (index + 1 >= this.mEnd){
				if (cur_pos == offset){
					return index - 1;
				}else if (cur_pos < offset){
					return index;
				}
			}
			
			
			long next_pos = mArrayList.get(index + 1).offset;
			
			if (cur_pos < offset && next_pos >= offset){
				return index;
			}else if (cur_pos >= offset && next_pos >= offset){
				last = index - 1;
			}else {
				first = index + 1;
			}
		}
		return -1;
	}
	
	//排除不合法的参数
	private boolean checkPreconditionValidity(ArrayList<TxtContentSearcher.TxtSearchResult> arrayList){
		// An empty list is accepted. Each later offset is compared with the first element's
		// offset, so a list is refused only when some entry lies below the first.
		if (arrayList == null){
			return false;
		}
		if (arrayList.isEmpty()){
			return true;
		}
		long first_offset = arrayList.get(0).offset;
		for (int i = 1,leng = arrayList.size(); i < leng; i++){
			long next_offset = arrayList.get(i).offset;
			if (next_offset  < first_offset){
				return false;
			}
		}
		
		return true;
	}
	
	
	/**
	 * Debug print to standard output; index must be valid. The head prints only itself, the tail
	 * is labelled as such, and any other index also prints its predecessor.
	 */
	public void outputInfo(int index){
		long offset = mArrayList.get(index).offset;
		if (index == 0 ){
			System.out.print(" HEAD ");
			System.out.println("index is " + Integer.toString(index) + " , offset is " + Long.toString(offset));
			return;
		}
		System.out.println("result info : index is " +  Integer.toString(index) +  " , offset is " + Long.toString(offset));
		if (index == mArrayList.size() - 1){
			System.out.println("it is the tail element.");
		}else {
			
			System.out.println("prevous Info for Reference : index is " +  Integer.toString(index - 1) +  " , offset is " + 
		                   Long.toString(mArrayList.get(index - 1).offset)); 
		}
		
	}
	
	
	
}
