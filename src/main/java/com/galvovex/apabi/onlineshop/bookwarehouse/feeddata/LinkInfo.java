/*
 * Holds the type, rel, url and title of one feed link and classifies it. setLinkUrl turns a raw
 * href into a full address. It resolves the href against the fixed home URL or against the current
 * URL read from BookWarehouseUI.mBooksMgr, so its result depends on that shared state when it is
 * called. Each is... predicate tests one field with a substring or equality check against the
 * constants here, and returns false when that field is null. copyLink overwrites this instance
 * from another; copyNew returns a fresh instance with the same values.
 */
package com.galvovex.apabi.onlineshop.bookwarehouse.feeddata;

import com.galvovex.apabi.onlineshop.bookwarehouse.BookWarehouseUI;

import java.io.File;

/************************************************************************
*公用一个类
*将一个目录或者图书的LINK信息保存在LinkInfo 对象中
*
************************************************************************/
public class LinkInfo {

	public static final String LABLE_LINK = "link";
	public static final String LABLE_LINK_TYPE = "type";
	public static final String LABLE_LINK_REL = "rel";
	public static final String LABLE_LINK_HERF = "href";
	public static final String LABLE_LINK_TITLE = "title";
	public static final String LABLE_ENTRY = "entry";

	public static final String LINK_REL_VALUE_1 = "self";
	public static final String LINK_REL_VALUE_2 = "start";
	public static final String LINK_REL_VALUE_3 = "related";
	public static final String LINK_REL_VALUE_4 = "alternated";
	public static final String LINK_REL_VALUE_5 = "search";
	public static final String LINK_REL_VALUE_6 = "enclosure";
	public static final String LINK_REL_VALUE_7 = "subsection";
	public static final String LINK_REL_VALUE_8 = "via";
	public static final String LINK_URI_ADDRESS_TYPE_MARKER_SELF_URL = "http://";
	public static final String LINK_URI_ADDRESS_TYPE_MARKER_SUB_DIRECTORY = "";
	public static final String LINK_URI_ADDRESS_TYPE_MARKER_SAME_DIRECTORY = ".";
	public static final String LINK_URI_ADDRESS_TYPE_MARKER_SAME_DIRECTORY_ONE = "./";
	public static final String LINK_URI_ADDRESS_TYPE_MARKER_SAME_DIRECTORY_TWO = "../";
	public static final String LINK_URI_ADDRESS_TYPE_MARKER_ROOT_DIRECTORY = "/";

	public static final String LINK_FEED_ROOT_URL_TYPE = "application/atom+xml;profile=opds-catalog";
	public static final String SMALL_IMAGE_LINK_REL = "http://opds-spec.org/thumbnail";
	public static final String IMAGE_LINK_REL = "http://opds-spec.org/cover";
	public static final String HTML_LINK_REL = "alternate";
	public static final String LINK_DOWNLOAD_URL_REL = "http://opds-spec.org/acquisition";

	public static final String SEARCH_LINK_REL = "search";
	public static final String NEXT_PAGE_LINK_REL = "next";
	public static final String PRE_PAGE_LINK_REL = "previous";

	//首页链接
	public static final String BOOK_WAREHOUSE_HOME_PAGE = "http://www.bookwarehouse.example/s/index.php/";
	//图书搜索目录
	public static final String BOOK_WAREHOUSE_SORT_DIRECTORY = "http://www.bookwarehouse.example/s/";
	//新书推荐目录
	public static final String BOOK_WAREHOUSE_NEW_DIRECTORY = "http://www.bookwarehouse.example/s/search.php?type=&amp;cate=feature&amp;new=y/";
	//部分目录
	public static final String BOOK_WAREHOUSE_PARTIAL_DIRECTORY = "http://www.bookwarehouse.example/s/index.php?type=s/";
	//精品推荐(目录)
	public static final String BOOK_WAREHOUSE_FEATURED_DIRECTORY = "http://www.bookwarehouse.example/s/search.php?type=&amp;cate=feature&amp;cate=feature/";
	//个人书架
	public static final String BOOK_WAREHOUSE_PRIVATE_CATALOG = "http://bookwarehouse.example/s/myshelf.php/";
	//电子书平台首页;a zero level directory
	public static final String BOOK_WAREHOUSE_HOME_URL = "http://www.bookwarehouse.example";
	//手机书架:a zero level directory
	public static final String BOOK_WAREHOUSE_MOBILE_SHELF = "http://www.bookwarehouse.example/s";
	public static final String BOOK_WAREHOUSE_HELP = "http://www.bookwarehouse.example/s/help.php/";
	/*book type*/
	public static final String E_PUB_LINK_TYPE_1 = "application/epub+zip";
	public static final String E_PUB_LINK_TYPE_2 = "pplication/x-zip";
	public static final String PDF_LINK_TYPE = "application/pdf";
	public static final String CEBX_LINK_TYPE = "application/x-cebx";
	public static final String HTML_LINK_TYPE = "text/html";
	public static final String TXT_LINK_TYPE = "setText/plain";

	public static final String BOOK_IMAGE_LINK_TYPE = "image/jpeg";
	public static final String CATALOG_IMAGE_LINK_TYPE = "image/png";

	public static final String CATALOG_LINK_TYPE = "application/atom+xml";
	public static final String NEXT_OR_PRE_PAGE_LINK_TYPE = "application/atom+xml";
	//搜索链接的type
	public static final String SEARCH_LINK_TYPE = "application/atom+xml";

	//测试链接
	public static final String TEST_BOOKS_ADDRESS = "http://www.bookwarehouse.example/s/index.php/";
	public static final String TEST_BOOKS_ADDRESS_1 = "http://www.bookwarehouse.example/s/search.php?cate=copyright/";

	private String mLinkType = null;
	private String mLinkRel = null;
	private String mLinkUrl = null;
	private String mLinkTitle = null;

	public LinkInfo()
	{
		mLinkType = null;
		mLinkRel = null;
		mLinkUrl = null;
		mLinkTitle = null;
	}

	public String getLinkType()
	{
		return mLinkType;
	}

	public void setLinkType(String type)
	{
		mLinkType = type;
	}

	public String getLinkRel()
	{
		return mLinkRel;
	}

	public void setLinkRel(String rel)
	{
		mLinkRel = rel;
	}

	public String getLinkUrl()
	{
		return mLinkUrl;
	}

	// Resolves absolute, root-relative and relative links against the current url
	public void setLinkUrl(String linkUrl)
	{		
		if(linkUrl.contains(LINK_URI_ADDRESS_TYPE_MARKER_SELF_URL) || linkUrl.startsWith("https://")){
			this.mLinkUrl = linkUrl;
			return;
		}
		
		String firstChar = linkUrl.substring(0,1);
		if(firstChar.equals(LINK_URI_ADDRESS_TYPE_MARKER_ROOT_DIRECTORY)){
			String newLink = BOOK_WAREHOUSE_HOME_URL + linkUrl;
			this.mLinkUrl = newLink;
			return;
		}
		
		// Relative hrefs need the current page URL. When it is null or empty the method returns
		// and mLinkUrl keeps its earlier value.
		String oldUrl = BookWarehouseUI.mBooksMgr.getCurUrl();
		if(oldUrl == null || oldUrl.length() == 0){
			return;
		}
		int nCurUrlLen  = oldUrl.length() - 1;
		String lastChar = oldUrl.substring(nCurUrlLen);
		if(lastChar.contains(LINK_URI_ADDRESS_TYPE_MARKER_ROOT_DIRECTORY)){
			oldUrl = oldUrl.substring(0, nCurUrlLen);
		}
		// Hrefs starting with "." take this branch, which reads two characters, so a lone "."
		// throws StringIndexOutOfBoundsException.
		if(firstChar.equals(LINK_URI_ADDRESS_TYPE_MARKER_SAME_DIRECTORY)){
			String topChar = linkUrl.substring(0,2);
			if(topChar.equals(LINK_URI_ADDRESS_TYPE_MARKER_SAME_DIRECTORY_ONE)){
				String tempUrl = linkUrl.substring(1);
				String newLink = oldUrl + tempUrl;
				this.mLinkUrl = newLink;
				return;
			}
			
			int nLastSeperator = oldUrl.lastIndexOf(LINK_URI_ADDRESS_TYPE_MARKER_ROOT_DIRECTORY);
			if(nLastSeperator <= 0 || nLastSeperator > nCurUrlLen){
				return;
			}
			String oldTopDir = oldUrl.substring(0,nLastSeperator);
			String tempSubDir = linkUrl.substring(2);								
			String newUrl = oldTopDir + tempSubDir;
			this.mLinkUrl = newUrl;
			return;
		}
	
			String newDir = oldUrl + File.separator + linkUrl;
			this.mLinkUrl = newDir;
			return;
	}

	public void setLinkTitle(String title){
		mLinkTitle = title;
	}
	
	public String getLinkTitle(){
		return mLinkTitle;
	}
	
	/**
	 * Copies the four field references from oldLink, which must be non-null; a null field in
	 * oldLink becomes null here.
	 */
	public void copyLink(LinkInfo oldLink)
	{
		mLinkType = oldLink.mLinkType;
		mLinkRel = oldLink.mLinkRel;
		mLinkUrl = oldLink.mLinkUrl;
		mLinkTitle = oldLink.mLinkTitle;
	}
	
	public LinkInfo copyNew()
	{
		LinkInfo link = new LinkInfo();
		link.mLinkType = this.mLinkType;
		link.mLinkRel = this.mLinkRel;
		link.mLinkUrl = this.mLinkUrl;
		link.mLinkTitle = this.mLinkTitle;
		return link;
	}
	public boolean isHtmlLink()
	{
		if(mLinkType == null)
		{
			return false;
		}

		// Uses a substring match, so a type with parameters such as "text/html; charset=utf-8"
		// still counts.
		if(mLinkType.contains(HTML_LINK_TYPE))
		{
			return true;
		}
		return false;
	}
	
	public boolean isCoverLink()
	{
		if(mLinkType == null)
		{
			return false;
		}

		// True for JPEG or PNG types; the rel is not checked, so a thumbnail image counts too.
		if(mLinkType.contains(BOOK_IMAGE_LINK_TYPE) || mLinkType.contains(CATALOG_IMAGE_LINK_TYPE))
		{
			return true;
		}
		return false;
	}
	
	public boolean isSmallCoverLink()
	{
		if(mLinkRel == null)
		{
			return false;
		}

		// Only the rel is checked against the thumbnail URI, not the type.
		if(mLinkRel.contains(SMALL_IMAGE_LINK_REL))
		{
			return true;
		}
		return false;
	}

	public boolean isNextLink()
	{
		if(mLinkRel == null)
		{
			return false;
		}

		if(mLinkRel.contains(NEXT_PAGE_LINK_REL))
		{
			return true;
		}
		return false;
	}
	
	public boolean isPreviousLink()
	{
		if(mLinkRel == null)
		{
			return false;
		}

		if(mLinkRel.contains(PRE_PAGE_LINK_REL))
		{
			return true;
		}
		return false;
	}
	
	public boolean isAcquisition()
	{
		if(mLinkRel == null)
		{
			return false;
		}

		// Uses a substring match, so a rel that extends the acquisition URI, like
		// ".../acquisition/buy", is also true.
		if(mLinkRel.contains(LINK_DOWNLOAD_URL_REL))
		{
			return true;
		}
		return false;
	}

	public boolean isDownloadable()
	{
		if(mLinkType == null)
		{
			return false;
		}

		// Only PDF and CEBX types count; EPUB, TXT and HTML types return false.
		if(mLinkType.contains(PDF_LINK_TYPE) || mLinkType.contains(CEBX_LINK_TYPE))
		{
			return true;
		}

		return false;
	}
	
	public boolean isCatalog()
	{
		if(mLinkType == null)
		{
			return false;
		}

		// Matches any type containing "application/atom+xml", including LINK_FEED_ROOT_URL_TYPE.
		if(mLinkType.contains(CATALOG_LINK_TYPE))
		{
			return true;
		}
		return false;
	}

	public boolean isBook()
	{
		if(mLinkType == null)
		{
			return false;
		}
		
		// Unlike isDownloadable, this needs an exact match, so a PDF type with added parameters is
		// downloadable but not a book.
		if(CEBX_LINK_TYPE.equals(mLinkType) || PDF_LINK_TYPE.equals(mLinkType))
		{
			return true;
		}
		return false;
	}
	
	public boolean isPrivateCatalog()
	{
		if(mLinkUrl == null)
		{
			return false;
		}

		if(mLinkUrl.contains(BOOK_WAREHOUSE_PRIVATE_CATALOG))
		{
			return true;
		}
		return false;
	}
	
	public boolean isHomePage(){
		if(mLinkUrl == null)
		{
			return false;
		}
		if(BOOK_WAREHOUSE_HOME_PAGE.contains(mLinkUrl))
		{
			return true;
		}
		return false;
	}
	
	public boolean isSearchLink(){
		if(mLinkRel == null)
		{
			return false;
		}
		// Also reversed: it is true when the rel is contained in "search", so "opensearch" returns
		// false.
		if(SEARCH_LINK_REL.contains(mLinkRel))
		{
			return true;
		}
		return false;
	}
	
	public boolean isSearchableLink(){
		if(mLinkType == null)
		{
			return false;
		}
		// True only when the type is contained in "application/atom+xml", so a type with a profile
		// parameter such as LINK_FEED_ROOT_URL_TYPE returns false.
		if(SEARCH_LINK_TYPE.contains(mLinkType))
		{
			return true;
		}
		return false;
	}
}
