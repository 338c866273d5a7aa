/*
 * Builds the catalogue queries as GET query strings on the bookstore endpoint: search, book
 * detail, category and column lists, column pages and the logo. Each reply is parsed through
 * XMLParse. searchBooks is the only method with conditional parameters. searchBooks and getColData
 * share XMLParse.getColBooks and both return PageBooksInfo. getCategory and getColumns share
 * XMLParse.getCategory and return lists of FanshuCategoryItem.
 */
package com.galvovex.apabi.onlineshop.managed.api.impl;

import com.galvovex.apabi.onlineshop.managed.ManagedShopActivity;
import com.galvovex.apabi.onlineshop.managed.api.FanshuBookRecord;
import com.galvovex.apabi.onlineshop.managed.api.FanshuCategoryItem;
import com.galvovex.apabi.onlineshop.managed.api.Logo;
import com.galvovex.apabi.onlineshop.managed.api.PageBooksInfo;
import com.galvovex.apabi.onlineshop.managed.api.ResourcesApi;
import com.galvovex.apabi.onlineshop.managed.api.SearchParams;
import com.galvovex.apabi.onlineshop.managed.defs.IllegalParamsException;
import com.galvovex.apabi.onlineshop.managed.utils.HttpUtils;
import com.galvovex.apabi.onlineshop.managed.utils.XMLParse;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.List;

public class ResourcesApiImpl implements ResourcesApi{

	private String BASEURL = ManagedShopActivity.mBooksMgr.getBaseUrl() + "/bookstore/api.do?";
	private String ENC = "UTF-8";
	@Override
	public PageBooksInfo searchBooks(SearchParams param)
			throws IllegalParamsException, Exception 
	{
		// Stays empty when there is no retrieval object, so the query then carries only the fixed
		// search fields.
		String retrievalContent = "";
		if (param.getsRetrieval() != null) {
			// URLEncoder.encode throws on null, so when a retrieval object is present, getsAll and
			// each of its text fields must be non-null, with an empty string used to leave a field
			// blank. s_all comes from param itself but is sent only in this branch.
			retrievalContent = "&s_all=" + URLEncoder.encode(param.getsAll(), ENC) +
					"&s_author=" + URLEncoder.encode(param.getsRetrieval().getAuthor(), ENC) +
					"&s_publisher=" + URLEncoder.encode(param.getsRetrieval().getPublisher(), ENC) +
					"&s_abstract=" + URLEncoder.encode(param.getsRetrieval().getAbstract(), ENC) +
					"&s_title=" + URLEncoder.encode(param.getsRetrieval().getTitle(), ENC) +
					"&s_kfmpColumnCode=" + param.getsRetrieval().getKfmpColumnCode();
		}
		
		// With no retrieval, appleSale 1, orderBy title, order asc, page 1 of 20 and token T, the
		// query is api=search&s_appleSale=1&orderBy=title&order=asc&pageNo=1&pageSize=20&token=T;
		// a null getter value is appended as the text "null".
		String urlContent = "api=search&s_appleSale=" + param.getsAppleSale() +
				retrievalContent +
				"&orderBy=" + param.getOrderBy() +
				"&order=" + param.getOrder() +
				"&pageNo=" + param.getPageNo() +
				"&pageSize=" + param.getPageSize() +
				"&token=" + param.getToken();
		
		InputStream content = HttpUtils.getDatasGet(BASEURL + urlContent);
		return XMLParse.getColBooks(content);
	}

	@Override
	public FanshuBookRecord getDetailInfo(String metaId, int type)
			throws IllegalParamsException, Exception 
	{
		// No token is sent for detail lookups, and type goes out as its decimal value.
		String urlContent = "api=bookdetail&metaId=" + metaId + 
				"&type=" + type;
		InputStream content = HttpUtils.getDatasGet(BASEURL + urlContent);
		return XMLParse.getBookDetailInfo(content);
	}

	@Override
	public List<FanshuCategoryItem> getCategory(String type, String parent)
			throws Exception 
	{
		// A null parent is sent as an empty value ("&parent="), never as the text "null".
		String urlContent = "api=getcategory&type=" + type +
				"&parent=" + (parent == null ? "" : parent);
		InputStream content = HttpUtils.getDatasGet(BASEURL + urlContent);
		return XMLParse.getCategory(content);
	}

	@Override
	public List<FanshuCategoryItem> getColumns(int colNum) throws Exception {
		// Parsed by the same getCategory routine as getCategory, so columns come back as category
		// items.
		String urlContent = "api=getcolumns&colNum=" + colNum;
		InputStream content = HttpUtils.getDatasGet(BASEURL + urlContent);
		return XMLParse.getCategory(content);
	}

	@Override
	public PageBooksInfo getColData(String colCode, int pageNo, int pageSize, String token) throws Exception {
		// Paged like searchBooks, with int page values written in decimal.
		String urlContent = "api=getcoldata&colCode=" + colCode +
				"&pageNo=" + pageNo + "&pageSize=" + pageSize + "&token=" + token; 
		InputStream content = HttpUtils.getDatasGet(BASEURL + urlContent);
		return XMLParse.getColBooks(content);
	}

	@Override
	public Logo getLogo() throws Exception {
		// The only call here that sends nothing but the api name.
		String urlContent = "api=getlogo";
		InputStream content = HttpUtils.getDatasGet(BASEURL + urlContent);
		return XMLParse.getLogo(content);
	}

}
