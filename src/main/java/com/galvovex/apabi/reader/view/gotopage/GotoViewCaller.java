/*
 * Host services GotoView needs: context and inflater for building the dialog, page count and
 * titles for display, page jumps and pagination control.
 */
package com.galvovex.apabi.reader.view.gotopage;

import android.content.Context;
import android.view.LayoutInflater;

public interface GotoViewCaller {
	public Context getContext();

	public LayoutInflater getLayoutInflater();
	
	public String getTitleForPageNo(int pageNo);
	public int getPageCount();
	void gotoPage(int pageNo);
	
	/**
	 * 底层服务， 用于实现分页
	 */
	public void dividePage();
	
	/**
	 *  取消分页 
	 * @return 分页前页码
	 */
	public int cancleDividePage();

}
