/*
 * Runs a paged book search. The caller first sets a key and a search type, and getBooks copies
 * paging and the token into SearchParams. putParamsValue then places the key in either the
 * full-text field or one field of the exact-match condition.
 */
package com.galvovex.apabi.onlineshop.managed;

import com.galvovex.apabi.onlineshop.managed.api.PageBooksInfo;
import com.galvovex.apabi.onlineshop.managed.api.SearchParams;
import com.galvovex.apabi.onlineshop.managed.api.impl.ResourcesApiImpl;

public class SearchBooksManageAssistant extends BooksManageAssistant {
	private String mSearchKey;
	/**
	 * Stays 0 unless it is set, and 0 falls to the default branch, a full-text search.
	 */
	private int mSearchType;
	public void setSearchKey(String searchKey){
		mSearchKey = searchKey;
	}
	public String getSearchKey(){
		return mSearchKey;
	}
	
	public void setSearchType(int searchType){
		mSearchType = searchType;
	}
	public int getSearchType(){
		return mSearchType;
	}
	
	@Override
	public PageBooksInfo getBooks(int pageNumber, int pageSize, String token)
			throws Exception {
		ResourcesApiImpl resource = new ResourcesApiImpl();
    	SearchParams uParams = new SearchParams();
    	uParams.setPageSize(pageSize);
    	uParams.setPageNo(pageNumber);
    	uParams.setToken(token);
    	putParamsValue(uParams);
    	return resource.searchBooks(uParams);
	}
	// 1: all, 2: title, 3: author, 4: publisher, 5: abstract
	private void putParamsValue(SearchParams uParams) {
		// Only one field receives the key. A type outside 1–5 is treated like type 1.
		switch (getSearchType()) {
		case 1:
			uParams.setsAll(getSearchKey());
			break;
		case 2:
			// getsRetrieval creates the condition object on first use, so this chained call does
			// not meet null.
			uParams.getsRetrieval().setTitle(getSearchKey());
			break;
		case 3:
			uParams.getsRetrieval().setAuthor(getSearchKey());
			break;
		case 4:
			uParams.getsRetrieval().setPublisher(getSearchKey());
			break;
		case 5:
			uParams.getsRetrieval().setAbstract(getSearchKey());
			break;

		default:
			uParams.setsAll(getSearchKey());
			break;
		}

	}
}
