/*
 * Wraps the account calls of AccountApi as HTTP GET requests to the bookstore endpoint. Each
 * method appends an api name, its arguments and the token to BASEURL as a query string, and reads
 * the reply stream with HttpUtils.getDatasGet. It then passes that stream to an XMLParse routine,
 * which builds the return value. BASEURL is read from the static ManagedShopActivity.mBooksMgr
 * when an instance is constructed, so that manager must already be set up.
 */
package com.galvovex.apabi.onlineshop.managed.api.impl;

import android.content.Context;

import com.galvovex.apabi.onlineshop.managed.ManagedShopActivity;
import com.galvovex.apabi.onlineshop.managed.api.AccountApi;
import com.galvovex.apabi.onlineshop.managed.api.FanshuOrder;
import com.galvovex.apabi.onlineshop.managed.api.PageBooksInfo;
import com.galvovex.apabi.onlineshop.managed.api.UserInfo;
import com.galvovex.apabi.onlineshop.managed.defs.IllegalTokenException;
import com.galvovex.apabi.onlineshop.managed.utils.HttpUtils;
import com.galvovex.apabi.onlineshop.managed.utils.XMLParse;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.List;

public class AccountApiImpl implements AccountApi{
	/**
	 * The trailing '?' lets each method append a query that starts with api=; for a base B,
	 * getOrder requests B/bookstore/api.do?api=getorder&orderNo=...&token=....
	 */
	private String BASEURL = ManagedShopActivity.mBooksMgr.getBaseUrl() + "/bookstore/api.do?";
	/**
	 * Charset name passed to URLEncoder.encode in getUserDetail.
	 */
	private String ENC = "UTF-8";

	@Override
	public UserInfo getUserDetail(Context context, String userName, String token)
			throws IllegalTokenException, Exception 
	{
		// The user name is percent-encoded as UTF-8 so spaces and non-ASCII text survive in the
		// query; for example, "a b" is sent as "a+b".
		String urlContent = "api=userdetail&username=" + URLEncoder.encode(userName, ENC) +
				"&token=" + token;
		InputStream content = HttpUtils.getDatasGet(BASEURL + urlContent);
		UserInfo userInfo = XMLParse.getUserInfo(content);
		return userInfo;
	}

	@Override
	public FanshuOrder orderBook(String metaId, String token)
			throws IllegalTokenException, Exception 
	{
		String urlContent = "api=orderbook&metaId=" + metaId +
				"&token=" + token;
		InputStream content = HttpUtils.getDatasGet(BASEURL + urlContent);
		FanshuOrder order = XMLParse.orderBook(content);
		return order;
	}

	@Override
	public FanshuOrder getOrder(String orderNo, String token)
			throws IllegalTokenException, Exception 
	{
		String urlContent = "api=getorder&orderNo=" + orderNo +
				"&token=" + token;
		InputStream content = HttpUtils.getDatasGet(BASEURL + urlContent);
		// Uses the same XMLParse.orderBook parser as orderBook, so both calls return a FanshuOrder
		// built the same way.
		FanshuOrder order = XMLParse.orderBook(content);
		return order;
	}

	@Override
	public List<FanshuOrder> getOrders(String payState, String token)
			throws IllegalTokenException, Exception 
	{
		String urlContent = "api=getorders&payState=" + payState +
				"&token=" + token;
		InputStream content = HttpUtils.getDatasGet(BASEURL + urlContent);
		List<FanshuOrder> orders = XMLParse.getOrders(content);
		return orders;
	}

	@Override
	public byte[] downloadBook(String userBookId, String token)
			throws Exception 
	{
		String urlContent = "api=download&userBookId=" + userBookId +
				"&token=" + token;
		InputStream content = HttpUtils.getDatasGet(BASEURL + urlContent);
		// The reply is turned into a raw byte array rather than an object.
		byte[] cfxDatas = XMLParse.getCfxData(content);
		return cfxDatas;
	}

	@Override
	public PageBooksInfo getUserBooks(String token, String pageNumber, String pageSize)
			throws Exception 
	{
		// The page numbers arrive as strings and are sent exactly as given, so callers must format
		// them; the reply is parsed by getColBooks, as in ResourcesApiImpl's paged calls.
		String urlContent = "api=userbooks&pageNumber=" + pageNumber +
				"&pageSize=" + pageSize + "&token=" + token;
		InputStream content = HttpUtils.getDatasGet(BASEURL + urlContent);
		PageBooksInfo pageBooksInfo = XMLParse.getColBooks(content);
		return pageBooksInfo;
	}

}
