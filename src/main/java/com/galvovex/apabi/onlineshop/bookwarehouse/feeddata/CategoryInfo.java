/*
 * Holds one category read from a feed: its label text, scheme and term. Each starts null until its
 * setter runs. The string constants give the element and attribute names these values come from.
 */
package com.galvovex.apabi.onlineshop.bookwarehouse.feeddata;

public class CategoryInfo {
	
	/**
	 * Package-private, so only code in this package can create instances; the position pair starts
	 * at 0 and -1.
	 */
	CategoryInfo() {
		mCategory          = null;
		mScheme            = null;
		mTerm              = null;
		mStartPos          = 0;
		mEndPos            = -1;
	}
	String mCategory       = null;
	public static final String LABLE_CATEGORY  = "category";
	public static final String LABLE_CATEGORY_LABLE  = "label";
	public static final String LABLE_CATEGORY_SCHEME = "scheme";
	public static final String LABLE_CATEGORY_TERM   = "term";
	
	String mScheme         = null;
	String mTerm           = null;
	int mStartPos          = 0;
	int mEndPos            = -1;
	
	
	public String getCategory(){
		return mCategory;
	}
	
	public void setCategory(String category){
		mCategory = category;
	}
	
	public String getScheme(){
		return mScheme;
	}
	
	public void setScheme(String scheme){
		mScheme = scheme;
	}
	
	public String getTerm(){
		return mTerm;
	}
	
	public void setTerm(String term){
		mTerm = term;
	}
	

}
