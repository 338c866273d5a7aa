/*
 * Runs text search and page counting on one CEBX document wrapper. Per-page searches hold
 * FixedTypePageView4Animation.RENDER_LOCK, so they wait for and block the other holders of that
 * lock, such as CEBXPageRender.getPageBox(). Clearing results and getting the page count call the
 * wrapper without the lock.
 */
package com.galvovex.apabi.domain.doc.cebx;

import com.galvovex.apabi.domain.doc.PageTextSearcher;
import com.galvovex.apabi.reader.view.FixedTypePageView4Animation;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.commondef.CommonSearchOption;
import com.galvovex.commondef.CommonSearchResult;

import java.util.ArrayList;

public class CEBXPageTextSearcher implements PageTextSearcher 
{
	private CEBXDocWrapper mDoc = null;
	
	public CEBXPageTextSearcher(CEBXDocWrapper doc)
	{
		mDoc = doc;
	}
	
	@Override
	public void clearSearchResult() 
	{
		mDoc.ClearSearchResult();
	}

	@Override
	public ArrayList<CommonSearchResult> findTextInPage(int pageNo,
			CommonSearchOption option) 
	{
		// 必须加此同步锁
		synchronized (FixedTypePageView4Animation.RENDER_LOCK) 
		{
			return mDoc.FindTextInPage(pageNo, option);
		}
	}

	@Override
	public int getPageCount() 
	{
		return mDoc.GetPageCount();
	}

}
