/*
 * Keeps the navigation and feed state for an online book store browser: the current feed URL and
 * title, a back stack of visited URLs and titles, the current search link, and the parsed entries
 * of the current page. mCurType decides whether the book manager or the catalog manager answers
 * the feed, count, item and paging calls. With an unknown type, those calls return null, zero or
 * empty values. parseList pushes the current URL and title, hands the prepared URL to
 * SaxXmlParser, then returns the stored error id. Navigation methods such as logOn and
 * onKeyCodeBack clear the feed of the current type and reset the type before the next parse.
 */
package com.galvovex.apabi.onlineshop.bookwarehouse;

import android.content.Context;

import com.galvovex.apabi.onlineshop.bookwarehouse.feeddata.BookInfo;
import com.galvovex.apabi.onlineshop.bookwarehouse.feeddata.CatalogInfo;
import com.galvovex.apabi.onlineshop.bookwarehouse.feeddata.LinkInfo;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.util.UrlEncodingUtil;

import java.util.ArrayList;
import java.util.Stack;

public class BookWarehouseMgr {
	public static final String BOOK_WAREHOUSE_NAME_SPACE = "http://www.w3.org/2005/Atom";
	public static final String BOOK_WAREHOUSE_ID_PREVIOUS = "vk=";
	public static final String BOOK_WAREHOUSE_ID_NEXT = "&";

	/**
	 * Static, so every instance shares one current type. The constructor, clearAll, onDestroy and
	 * clearInfoWhenSwitchToOther all reset it to TYPE_UNKNOWN.
	 */
	public static int mCurType = SaxXmlParser.TYPE_UNKNOWN;

	private String mCurUrl = null;
	private String mCurTitle = null;
	private LinkInfo mCurSearchLink = null;
	private BookInfo mLastDateilBook = null;

	/**
	 * Parallel stacks, created on the first push. pushClicked pushes a link and a title together,
	 * so the same depth in both stacks refers to one visited page.
	 */
	private Stack<String> mClickedLinks = null;
	private Stack<String> mClickedTitle = null;

	private BookWarehouseBookMgr mBookWarehouseBookMgr = null;
	private BookWarehouseCatalogMgr mBookWarehouseCatalogMgr = null;

	/**
	 * Starts as ERROR_UNKNOWN and changes only through setErrorId; parseList returns whatever
	 * value it holds after parsing.
	 */
	private int mErrorId = SaxXmlParser.ERROR_UNKNOWN;
	private String mUserName = "";
	private String mOauthorization = "";
	
	private boolean mIsOnDetailLinksListener = false;
	
	/**
	 * Resets the shared static type, so creating a manager also clears the type seen by any other
	 * instance. mCurUrl starts at the store's index feed.
	 */
	BookWarehouseMgr() {
		mCurType = SaxXmlParser.TYPE_UNKNOWN;
		mCurTitle = null;
		mCurUrl = "http://www.bookstore.example/s/index.php/";

		mBookWarehouseBookMgr = new BookWarehouseBookMgr();
		mBookWarehouseCatalogMgr = new BookWarehouseCatalogMgr();
	}

	/**
	 * Returns 4 when there is no URL, and 13 when the top of the back stack is the very same
	 * String object as mCurUrl. A URL with the same text as the top is parsed again but not pushed
	 * again. Otherwise it returns the error id left after parsing.
	 */
	public int parseList() {
		if (mCurUrl == null) {
			return 4;
		}
		// True when the top of the stack has the same text as mCurUrl but is a different object;
		// in that case the page is parsed without a second push.
		boolean samePage = false;
		if (mClickedLinks != null && !mClickedLinks.isEmpty()) {
			String tempCurUrl = mClickedLinks.peek();
			if (tempCurUrl == mCurUrl) {
				return 13;
			}
			samePage = mCurUrl.equals(tempCurUrl);
		}
		// Remember the link before parsing so that back navigation can return to it
		if (!samePage) {
			pushClicked();
		}

		String srtXmlFile = prepareUrl();

		// Any exception from the first parse leads to exactly one more attempt through reParseXML
		// with the same URL.
		try {
			SaxXmlParser.parseXML(srtXmlFile);
		} catch (Exception e) {
			SaxXmlParser.reParseXML(srtXmlFile);
		}

		return mErrorId;
	}
	
	public String prepareUrl() {
		if (!mCurUrl.substring(mCurUrl.length()-1).contains("/")
				&& !mCurUrl.contains("?")) {
			mCurUrl += "/";
		}

		return mCurUrl;
	}
	
	/**
	 * Returns null until a search link with a URL has been set. The terms are URL-encoded with
	 * UrlEncodingUtil, and String.replace substitutes every "{searchTerms}" placeholder; a
	 * template without the placeholder is returned unchanged and the terms are dropped.
	 */
	public String getSearchUrl(String searchTerms)
	{
		if( mCurSearchLink == null || mCurSearchLink.getLinkUrl() == null )
		{
			return null;
		}
		
		String searchTerm = UrlEncodingUtil.getUrlEncode(searchTerms);
		
		String link = mCurSearchLink.getLinkUrl();

		if( link.contains("{searchTerms}"))
		{
			link = link.replace("{searchTerms}", searchTerm);
		}
		
		return link;
	}
	
	/**
	 * Switches to the private books feed and pushes it on the back stack before the login request,
	 * so the entry stays pushed even when the login fails. The feed of the current type is cleared
	 * and the type reset. Only a result of 21 from requestLogin counts as success, and only then
	 * is the user name stored.
	 */
	public boolean logOn(String user, String pwd, Context context) {
		setCurUrl("http://bookstore.example/s/mybooks.php/");
		setCurTitle(context.getResources().getString(R.string.online_shop_warehouse_bottom_btn_private));
		pushClicked();
		clearInfoWhenSwitchToOther();
		int rtResult = SaxXmlParser.requestLogin(user, pwd);
		if (21 != rtResult) {
			return false;
		}
		setUser(user);
		return true;
	}

	/**
	 * A null URL pushes nothing to either stack, which keeps both stacks the same depth. A null
	 * title becomes an empty string, so a title is always pushed alongside the link.
	 */
	private void pushClicked() {
		if (mCurUrl == null) {
			return;
		}
		addClickedLink(mCurUrl);
		if (mCurTitle == null) {
			mCurTitle = "";
		}
		addClickedTitle(mCurTitle);
	}

	/**
	 * Makes the top link and title the current ones and drops the current feed. Stack.pop throws
	 * EmptyStackException on an empty stack, so both stacks must hold an entry. If the stacks were
	 * never created, the URL becomes null and a later parseList returns 4.
	 */
	public void onKeyCodeBack() {
		mCurUrl = popClickedLink();
		mCurTitle = popClickedTitle();
		clearInfoWhenSwitchToOther();
	}

	/**
	 * Discards the top link and title without changing the current page.
	 */
	public void popClicked() {
		popClickedLink();
		popClickedTitle();
	}

	public void addClickedLink(String clickedLink) {
		if (mClickedLinks == null) {
			mClickedLinks = new Stack<String>();
		}

		mClickedLinks.push(clickedLink);
	}

	public String popClickedLink() {
		if (mClickedLinks == null) {
			return null;
		}

		return mClickedLinks.pop();
	}

	public void addClickedTitle(String clickedTitle) {
		if (mClickedTitle == null) {
			mClickedTitle = new Stack<String>();
		}

		mClickedTitle.push(clickedTitle);
	}

	public String popClickedTitle() {
		if (mClickedTitle == null) {
			return null;
		}

		return mClickedTitle.pop();
	}

	public Stack<String> getClickedLinks() {
		return mClickedLinks;
	}

	public void clearClickedLinks() {
		if (mClickedLinks == null) {
			return;
		}

		mClickedLinks.clear();
	}

	public Stack<String> getClickedTitle() {
		return mClickedTitle;
	}

	public void clearClickedTitle() {
		if (mClickedTitle == null) {
			return;
		}

		mClickedTitle.clear();
	}

	public String getUser() {
		return mUserName;
	}

	public void setUser(String strUser) {
		if (strUser == null) {
			return;
		}
		mUserName = strUser;
	}

	public int getType() {
		return mCurType;
	}

	public void setType(int curType) {
		mCurType = curType;
	}

	/**
	 * Clears stacks and feeds, then nulls every reference, including both sub-managers; parseList
	 * then returns 4 because the URL is null.
	 */
	public void onDestroy() {
		clearAll();

		mCurType = SaxXmlParser.TYPE_UNKNOWN;
		mCurTitle = null;
		mCurUrl = null;
		mCurSearchLink = null;
		mClickedLinks = null;
		mClickedTitle = null;

		mBookWarehouseBookMgr = null;
		mBookWarehouseCatalogMgr = null;
	}

	/**
	 * Empties both stacks but keeps them, clears each feed whose manager still exists, and resets
	 * the type. The current URL, title and search link are kept.
	 */
	public void clearAll() {
		clearClickedLinks();
		clearClickedTitle();

		if (mBookWarehouseBookMgr != null) {
			mBookWarehouseBookMgr.clearFeedBooks();
		}
		if (mBookWarehouseCatalogMgr != null) {
			mBookWarehouseCatalogMgr.clearFeedCatalogs();
		}
		mCurType = SaxXmlParser.TYPE_UNKNOWN;
	}

	/**
	 * Returns the list of the manager chosen by mCurType, or null for an unknown type.
	 */
	public ArrayList<?> getFeeds() {
		if (SaxXmlParser.TYPE_BOOK == mCurType) {
			return mBookWarehouseBookMgr.getFeedBooks();
		} else if (SaxXmlParser.TYPE_CATALOG == mCurType) {
			return mBookWarehouseCatalogMgr.getFeedCatalogs();
		} else {
			return null;
		}
	}

	public int getCurViewCount() {
		if (mCurType == SaxXmlParser.TYPE_BOOK) {
			return mBookWarehouseBookMgr.getCurViewCount();
		} else if (mCurType == SaxXmlParser.TYPE_CATALOG) {
			return mBookWarehouseCatalogMgr.getCurViewCount();
		} else {
			return 0;
		}
	}

	/**
	 * Returns null for an unknown type, for a book type with no book list yet, and, after
	 * onDestroy, for a catalog type.
	 */
	public Object getItem(int position) {
		if (mCurType == SaxXmlParser.TYPE_BOOK) {

			if( mBookWarehouseBookMgr.getFeedBooks() == null )
			{
				return null;
			}
			
			return mBookWarehouseBookMgr.getFeedBookItem(position);

		} else if (mCurType == SaxXmlParser.TYPE_CATALOG) {
			if (mBookWarehouseCatalogMgr == null) {
				return null;
			}
			return mBookWarehouseCatalogMgr.getFeedCatalogItem(position);
		} else {
			return null;
		}
	}

	/**
	 * Only catalog entries yield a link here; book feeds, unknown types and a missing catalog
	 * entry all give null.
	 */
	public LinkInfo getItemUrl(int position) {
		LinkInfo link = null;
		if (mCurType == SaxXmlParser.TYPE_BOOK) {
			return null;
		} else if (mCurType == SaxXmlParser.TYPE_CATALOG) {
			if (mBookWarehouseCatalogMgr == null) {
				return null;
			}
			CatalogInfo catalogPoint = mBookWarehouseCatalogMgr
					.getFeedCatalogItem(position);
			if( catalogPoint == null )
			{
				return null;
			}
			link = catalogPoint.getLink();
			return link;
		} else {
			return null;
		}
	}

	/**
	 * The object is cast by the current type, so a CatalogInfo passed while the type is TYPE_BOOK,
	 * or the reverse, throws ClassCastException. With an unknown type the object is dropped.
	 */
	public void addFeeds(Object obj) {
		if (mCurType == SaxXmlParser.TYPE_BOOK) {
			mBookWarehouseBookMgr.addFeedBooks((BookInfo) obj);
		} else if (mCurType == SaxXmlParser.TYPE_CATALOG) {
			mBookWarehouseCatalogMgr.addFeedCatalogs((CatalogInfo) obj);
		}
	}

	public void addFeedCatalogs(CatalogInfo catalog) {
		if (mCurType != SaxXmlParser.TYPE_CATALOG) {
			return;
		}

		mBookWarehouseCatalogMgr.addFeedCatalogs(catalog);
	}

	public void addFeedBooks(BookInfo book) {
		if (mCurType != SaxXmlParser.TYPE_BOOK) {
			return;
		}

		mBookWarehouseBookMgr.addFeedBooks(book);
	}

	public void setTotal(String strTotalBooks) {
		if (SaxXmlParser.TYPE_BOOK == mCurType) {
			mBookWarehouseBookMgr.setTotal(strTotalBooks);
		} else if (SaxXmlParser.TYPE_CATALOG == mCurType) {
			mBookWarehouseCatalogMgr.setTotal(strTotalBooks);
		}
	}

	/**
	 * For catalog feeds the number of loaded entries is returned as the total; getTotal and
	 * getPerPageItems below give that same count as a string.
	 */
	public int getTotalCount() {
		if (SaxXmlParser.TYPE_BOOK == mCurType) {
			return mBookWarehouseBookMgr.getTotalCount();
		} else if (SaxXmlParser.TYPE_CATALOG == mCurType) {
			return mBookWarehouseCatalogMgr.getCurViewCount();
		}
		return 0;
	}

	public String getTotal() {
		if (SaxXmlParser.TYPE_BOOK == mCurType) {
			return mBookWarehouseBookMgr.getTotalBooks();
		} else if (SaxXmlParser.TYPE_CATALOG == mCurType) {
			return String.valueOf(mBookWarehouseCatalogMgr.getCurViewCount());
		}
		return "";
	}

	public String getPerPageItems() {
		if (SaxXmlParser.TYPE_BOOK == mCurType) {
			return mBookWarehouseBookMgr.getPerPageItems();
		} else if (SaxXmlParser.TYPE_CATALOG == mCurType) {
			return String.valueOf(mBookWarehouseCatalogMgr.getCurViewCount());
		}
		return "";
	}

	/**
	 * Paging values (per-page count, start index, previous and next links, page number) exist only
	 * for book feeds. Calls made with any other type are ignored or return an empty value.
	 */
	public void setPerPageItems(String strPerPageItems) {
		if (SaxXmlParser.TYPE_BOOK != mCurType) {
			return;
		}

		mBookWarehouseBookMgr.setPerPageItems(strPerPageItems);
	}

	public String getStartIndex() {
		if (SaxXmlParser.TYPE_BOOK != mCurType) {
			return "";
		}

		return mBookWarehouseBookMgr.getStartIndex();
	}

	public void setStartIndex(String strStartIndex) {
		if (SaxXmlParser.TYPE_BOOK != mCurType) {
			return;
		}
		mBookWarehouseBookMgr.setStartIndex(strStartIndex);
	}

	public void setPreviousUrl(LinkInfo link) {
		if (SaxXmlParser.TYPE_BOOK == mCurType) {
			mBookWarehouseBookMgr.setPreviousUrl(link);
		}
	}

	public void setNextUrl(LinkInfo link) {
		if (SaxXmlParser.TYPE_BOOK == mCurType) {
			mBookWarehouseBookMgr.setNextUrl(link);
		}
	}

	public void clearFeedBooks() {
		mBookWarehouseBookMgr.clearFeedBooks();
	}

	public void clearFeedCatalogs() {
		mBookWarehouseCatalogMgr.clearFeedCatalogs();
	}

	/**
	 * Book feeds only; any other type gives null.
	 */
	public String getNextUrl() {
		if (SaxXmlParser.TYPE_BOOK == mCurType) {
			return mBookWarehouseBookMgr.getNextUrl().getLinkUrl();
		} else {
			return null;
		}
	}

	public String getPreviousUrl() {
		if (SaxXmlParser.TYPE_BOOK == mCurType) {
			return mBookWarehouseBookMgr.getPreviousUrl().getLinkUrl();
		} else {
			return null;
		}
	}
	
	public void addCurPageNum()
	{
		if (SaxXmlParser.TYPE_BOOK != mCurType) {
			return;
		}
		
		mBookWarehouseBookMgr.addCurPageNum();
	}
	
	public void minusCurPageNum()
	{
		if (SaxXmlParser.TYPE_BOOK != mCurType) {
			return;
		}
		mBookWarehouseBookMgr.minusCurPageNum();
	}

	public void setCurUrl(String clickedLink) {
		if (clickedLink == null) {
			return;
		}
		mCurUrl = clickedLink;
	}
	
	/**
	 * Same effect as setCurUrl: a null link is ignored and the current URL is kept.
	 */
	public void setSearchUrl(String clickedLink) {
		if (clickedLink == null) {
			return;
		}
		mCurUrl = clickedLink;
	}


	public String getCurUrl() {
		return mCurUrl;
	}

	public void setCurTitle(String clickedTitle) {
		if (clickedTitle == null) {
			return;
		}
		mCurTitle = clickedTitle;
	}

	public String getCurTitle() {
		return mCurTitle;
	}

	public int getErrorId() {
		return mErrorId;
	}

	public void setErrorId(int errorId) {
		mErrorId = errorId;
	}

	/**
	 * Clears only the feed of the current type, then resets the type, so feed calls return empty
	 * values until a new type is set.
	 */
	public void clearInfoWhenSwitchToOther() {
		if (getType() == SaxXmlParser.TYPE_BOOK) {
			clearFeedBooks();
		} else if (getType() == SaxXmlParser.TYPE_CATALOG) {
			clearFeedCatalogs();
		}

		mCurType = SaxXmlParser.TYPE_UNKNOWN;
	}

	/**
	 * Negative ids and ids with no case below give null. Several ids map to the same resource
	 * string.
	 */
	public String getErrorDescription(Context context) {
		if (mErrorId < 0) {
			return null;
		}

		String strError = null;

		switch (mErrorId) {
		case SaxXmlParser.ERROR_CONNECT:
			strError = context.getResources().getString(
					R.string.error_log_on_online);
			break;

		case SaxXmlParser.ERROR_XML_STREAM:
			strError = context.getResources().getString(
					R.string.error_parse_xmlfile);
			break;

		case SaxXmlParser.ERROR_REQUEST:
			strError = context.getResources().getString(
					R.string.error_get_netdata);
			break;

		case SaxXmlParser.ERROR_URL_NULL:
			strError = context.getResources().getString(
					R.string.error_parse_xmlfile);
			break;

		case SaxXmlParser.ERROR_SAX_PARSER_NULL:
			strError = context.getResources().getString(
					R.string.error_get_netdata);
			break;

		case SaxXmlParser.ERROR_UNOAUTHORIZED:
			strError = context.getResources().getString(
					R.string.user_null_dlg_login_title);
			break;

		case SaxXmlParser.GET_OK:
			strError = context.getResources().getString(
					R.string.error_parse_xmlfile);
			break;
			
		default:
			break;
		}

		return strError;
	}

	public int getError() {
		return mErrorId;
	}
	
	/**
	 * Extracts the book id part of a link, starting at "vk=" and ending before the next "&".
	 * */
	public String getBookIdFromLink(String strLink)
	{
		if( strLink == null )
		{
			return null;
		}
		
		// Example: for "a?vk=12&x=1", "vk=" is found at 2 and the next "&" at 7, so the result is
		// "vk=12", marker included. With no "&" after the marker, the rest of the link is
		// returned.
		int nPreStar = strLink.indexOf(BOOK_WAREHOUSE_ID_PREVIOUS, 0);
		int nNextStar = strLink.indexOf(BOOK_WAREHOUSE_ID_NEXT, nPreStar);
	
		if( nPreStar == -1 )
		{
			return null;
		}
		
		String strBookId;
		if( nNextStar == -1 )
		{
			strBookId = strLink.substring(nPreStar);
			
		}
		else
		{
			strBookId = strLink.substring(nPreStar, nNextStar);
		}
		
		return strBookId;
	}
	
	public String getTotalPage()
	{
		if( SaxXmlParser.TYPE_BOOK != mCurType )
		{
			return null;
		}
	
		// Returns null for non-book feeds and for a negative page count from the book manager;
		// otherwise it returns the count as text.
		int nTotalPage = mBookWarehouseBookMgr.getTotalPage();
		
		if( nTotalPage < 0 )
		{
			return null;
		}
		
		return String.valueOf(nTotalPage);
	}
	
	public int getCurPageNum()
	{
		if (mCurType != SaxXmlParser.TYPE_BOOK) {
			return 0;
		}
		
		if( mBookWarehouseBookMgr == null )
		{
			return 0;
		}
		
		return mBookWarehouseBookMgr.getCurPageNum();
	}
	
	/**
	 * Keeps its own LinkInfo, created on the first call and refilled through copyLink on every
	 * later call, so the field is never replaced once set.
	 */
	public void setCurSearchLink( LinkInfo searchLink)
	{
		if( mCurSearchLink == null )
		{
			mCurSearchLink = new LinkInfo();
		}
		
		mCurSearchLink.copyLink(searchLink);
	}
	
	public LinkInfo getCurSearchLink()
	{
		return mCurSearchLink;
	}
	
	/**
	 * Negative positions, positions above the current view count, and non-book types leave the
	 * previous detail book in place. Otherwise a newly constructed BookInfo replaces it before the
	 * lookup, so a missing item leaves that new object rather than the older book.
	 */
	public void setLastDetailBook( int nPosition )
	{
		if( nPosition < 0 )
		{
			return;
		}
		
		if( nPosition > getCurViewCount() )
		{
			return;
		}
		
		if (mCurType != SaxXmlParser.TYPE_BOOK) {
			return;
		}
		
		if( mLastDateilBook != null )
		{
			mLastDateilBook = null;
		}
		
		mLastDateilBook = new BookInfo();
		
		BookInfo enterdBook = mBookWarehouseBookMgr.getFeedBookItem(nPosition);
		
		if( enterdBook == null )
		{
			return;
		}
		
		mLastDateilBook.copyValue(enterdBook);
	}
	
	public BookInfo getLastDateilBook()
	{
		return mLastDateilBook;
	}

	public void setIsOnDetailLinksListener( boolean bOnDetailLinksListener )
	{
		mIsOnDetailLinksListener = bOnDetailLinksListener;
	}
	
	public boolean isOnDetailLinksListener()
	{
		return mIsOnDetailLinksListener;
	}

	public void setOauthorization(String mOauthorization) {
		this.mOauthorization = mOauthorization;
	}

	public String getOauthorization() {
		return mOauthorization;
	}
}
