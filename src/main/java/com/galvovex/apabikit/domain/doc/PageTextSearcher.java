/*
 * Declares per-page text search: find matches on a page by index, and clear the results it keeps.
 */
package com.galvovex.apabikit.domain.doc;

import com.galvovex.commondef.CommonSearchOption;
import com.galvovex.commondef.CommonSearchResult;

import java.util.ArrayList;

public interface PageTextSearcher {
	public int getPageCount();
	public ArrayList<CommonSearchResult> findTextInPage(int pageIndex, CommonSearchOption option);
	public void clearSearchResult();
}
