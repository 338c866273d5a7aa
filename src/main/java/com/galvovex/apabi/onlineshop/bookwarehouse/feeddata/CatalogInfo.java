package com.galvovex.apabi.onlineshop.bookwarehouse.feeddata;

/************************************************************************
*公用一个类
*将一个目录或者图书的信息保存在CatalogInfo 对象中
*
*a feed has <entry> tag and its includes <link> 
*books has <entry> tag and its includes <link>
*some feed has <entry> tag and its includes <link> ,and it woud be catalogorys
************************************************************************/
public class CatalogInfo {
	
	
	public static final int CATALOG_TERM_START     = 0;
	public static final int CATALOG_TERM_CATALOG   = 1;
	public static final int CATALOG_TERM_TITLE     = 2;
	public static final int CATALOG_TERM_LINK      = 3;
	public static final int CATALOG_TERM_UPDATE    = 4;
	public static final int CATALOG_TERM_ID        = 5;
	public static final int CATALOG_TERM_CONTENT   = 6;
	/**
	 * Evaluates to 3 * 10 + 1 = 31, which is outside the 0..6 range of the other term codes, so it
	 * cannot collide with them.
	 */
	public static final int CATALOG_TERM_LINK_COVER = CATALOG_TERM_LINK * 10 + 1;
	
	public static final String LABLE_CONTENT_TYPE_VALUE = "content";
	public static final String LABLE_TIME    =  "updated";
	public static final String LABLE_TITLE   =  "title";
	public static final String LABLE_ID 	 =  "id";
	
	//this is a catalog name,a catalog what includes other catalog
	String mTitle        = null;
	//description
	String mDescription  = null;
	//catalog id
	String mId           = null;
	//catalog link
	LinkInfo mLink       = null;
	
	//catalog's cover link
	LinkInfo mCoverUrl   = null;
	
	/**
	 * Text fields start as empty strings and both links start as null, so getLink and getCoverLink
	 * return null until they are set.
	 */
	CatalogInfo(){
		mTitle        = "";
		mLink         = null;
		mId           = "";
		mDescription  = "";
		mCoverUrl     = null;
	}
	
	public String getTitle(){
		return mTitle;
	}
	
	public void setTitle(String title){
		mTitle = title;
	}
	
	public String getDescription(){
		return mDescription;
	}
	
	public void setDescription(String des){
		mDescription = des;
	}
	
	public LinkInfo getCoverLink(){
		return mCoverUrl;
	}
	
	/**
	 * Stores a separate copy, so later changes to the argument do not reach this catalog. The
	 * argument must not be null.
	 */
	public void setCoverLink(LinkInfo url){
		mCoverUrl = url.copyNew();
	}
	
	public LinkInfo getLink(){
		return mLink;
	}
	
	/**
	 * Copies the fields into this catalog's own LinkInfo, which is created on the first call. The
	 * argument must not be null.
	 */
	public void setLink(LinkInfo linkInfo){
		if(mLink == null){
			mLink = new LinkInfo();
		}
		mLink.copyLink(linkInfo);
	}
	
	public String getId(){
		return mId;
	}
	
	public void setId(String id){
		mId = id;
	}
	
	/**
	 * The link fields are copied into a new LinkInfo. If this catalog's mLink is null, the copy's
	 * mLink stays null.
	 */
	public CatalogInfo deepCopy() throws CloneNotSupportedException {
		CatalogInfo newCatalogInfo = new CatalogInfo();
		newCatalogInfo.mTitle = this.mTitle;
		newCatalogInfo.mId = this.mId;
		if(this.mLink != null)
		{
			newCatalogInfo.mLink  = new LinkInfo();
			newCatalogInfo.mLink.copyLink(this.mLink);
		}
		newCatalogInfo.mDescription  = this.mDescription;
		newCatalogInfo.mCoverUrl =  this.mCoverUrl;

		return newCatalogInfo;
	}
	
	/**
	 * Unlike the constructor, this sets every field to null rather than "", so the getters can
	 * return null afterwards.
	 */
	public void clearCatalogInfo()
	{
		mTitle        = null;
		mLink         = null;
		mId           = null;
		mDescription  = null;
		mCoverUrl     = null;
	}
	

}
