/*
 * Wraps a CEBXDocWrapper for text search within a page. Searches run under the render lock shared
 * with page drawing, while clearing results and counting pages call the wrapper directly.
 */
package com.galvovex.apabikit.domain.doc.cebx;

import com.galvovex.apabikit.domain.doc.PageTextSearcher;
import com.galvovex.apabikit.view.FixedTypePageView4Animation;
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
	public ArrayList<CommonSearchResult> findTextInPage( int pageNo, CommonSearchOption searchOption )
	{
		// Page access shares the render lock with page rendering
		synchronized (FixedTypePageView4Animation.RENDER_LOCK)
		{
			return mDoc.FindTextInPage(pageNo, searchOption);
		}
	}

	@Override
	public int getPageCount()
	{
		return mDoc.GetPageCount();
	}
}
