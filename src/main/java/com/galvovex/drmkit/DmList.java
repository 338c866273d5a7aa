/*
 * List of strings, filled by the caller, that ignores additions until Newlist creates the list.
 */
package com.galvovex.drmkit;

import java.util.ArrayList;

public class DmList {
	public ArrayList<String> list;
	public int itemCount;
	
	public DmList() {
		list = null;
		itemCount = 0;
	}
	
	/**
	 * itemCount keeps the announced size while the list starts empty; calling this again discards
	 * earlier items.
	 */
	public void Newlist(int size)
	{
		itemCount = size;
		list = new ArrayList<String>();
	}
	
	public void AddItem(String temp)
	{
		if(list != null)
		{
			list.add(temp);
		}
	}
	
	public void AddItem(char [] temp)
	{
		String value = new String(temp);
		if(list != null)
		{
			list.add(value);
		}
	}
	
	/**
	 * Returns null when no list exists or when the index falls outside 0 to size minus 1.
	 */
	public String getItem(int iPos)
	{
		if(list == null)
		{
			return null;
		}
		else if( iPos >= 0 && iPos < list.size())
		{
				return list.get(iPos);
		}
		
		return null;
	}
}
