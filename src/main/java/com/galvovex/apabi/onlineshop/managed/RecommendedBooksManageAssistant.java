/*
 * Loads one page of books from ResourcesApiImpl.searchBooks with no search text, asking the server
 * to order the results by "created" in descending order.
 */
package com.galvovex.apabi.onlineshop.managed;

import com.galvovex.apabi.onlineshop.managed.api.PageBooksInfo;
import com.galvovex.apabi.onlineshop.managed.api.SearchParams;
import com.galvovex.apabi.onlineshop.managed.api.impl.ResourcesApiImpl;

public class RecommendedBooksManageAssistant extends BooksManageAssistant {
	
	@Override
	public PageBooksInfo getBooks(int pageNumber, int pageSize, String token)
			throws Exception {
		// A new API object and parameter set are built on every call. The page number and size are
		// passed through unchanged.
		ResourcesApiImpl resource = new ResourcesApiImpl();
    	SearchParams uParams = new SearchParams();
    	uParams.setPageSize(pageSize);
    	uParams.setPageNo(pageNumber);
    	uParams.setOrderBy("created");
		uParams.setOrder("desc");
		uParams.setToken(token);
    	
    	return resource.searchBooks(uParams);
	}
}
