package com.galvovex.apabi.reader.view.catalog;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * This is an abstract class which provides interfaces for the compatible item in listview
 * to be used in CatalogAdapter.<br>
 *
 * Now , the compatible view  has only two views and one button.Also, it is hierarchical.
 * The first view(main view) is a outer-widget includes all views,the second view is specified as 
 * title of the item, the third view is specified as description of the item.<br>
 * The button is specified as the '+' indicator of the directory is hierarchical and provides a callback
 * for rolling down the hierarchy.
 * */

public abstract class ListviewItemAssiant {
	/** call API "getListItemView" would assign mMainView */
	protected View mMainView = null;
	
	protected boolean mIsExpand = false;
	
	/**
	 * This method is returned to create whole big container(parent view) of item
	 * @param inputCondition : whether the item need button view otherwise not
	 * @param inflater : inflater used to create the item view
	 * @return this return is the parent view of the item
	 * */
	public abstract View getListItemView(boolean inputCondition,
										 LayoutInflater inflater);
	
	/**
	 * CatalogAdapter calls these right after getListItemView. They must return children of the
	 * view just created.
	 */
	public abstract View getTitleView();
	
	public abstract View getDescriptionView();
	
	/**
	 * This must return null when the item was created without a button, or ViewHolder.verify
	 * reports an inconsistent state.
	 */
	public abstract View getExpandView();
	
	/**
	 * Description text and color go through these methods, so subclasses decide how the
	 * description is drawn.
	 */
	public abstract void setText(TextView textView, String string);
	
	public abstract void setTextColor(TextView textView, int color);
}
