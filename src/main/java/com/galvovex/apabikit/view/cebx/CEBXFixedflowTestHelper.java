/*
 * Walks each page of a CEBX document, from 1 to GetPageCount inclusive, and logs the goto and URI
 * actions attached to every graphic on that page. Each page is fetched and iterated while holding
 * FixedTypePageView4Animation.RENDER_LOCK, so the walk never overlaps other code that takes that
 * lock. The results appear only in the log.
 */
package com.galvovex.apabikit.view.cebx;

import android.util.Log;

import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.FixedTypePageView4Animation;
import com.galvovex.cebxkit.CEBXActionOpWrapper;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CEBXGraphicRefWrapper;
import com.galvovex.cebxkit.CEBXPageWrapper;
import com.galvovex.commondef.CommonGotoDest;

public class CEBXFixedflowTestHelper {
	private static final String tag = "CEBXFixedflowTestHelper";
	
	public void test(CEBXDocWrapper docWrapper) {
		final int nPageCount = docWrapper.GetPageCount();
		for (int i = 1; i <= nPageCount; i++) {
			testOnePage(docWrapper, i);
		}	
	}
	
	private void testOnePage(CEBXDocWrapper docWrapper, int nPageNo) {
		// The page fetch and the full graphic walk both stay inside the lock.
		synchronized(FixedTypePageView4Animation.RENDER_LOCK) {
			CEBXPageWrapper pageWrapper = docWrapper.GetPage(nPageNo);
			
			if( null == pageWrapper ) {
				Log.e(tag, "null page wrapper");
				return;
			}
			
			testPageActions(pageWrapper);
		}
	}
	
	void testPageActions(CEBXPageWrapper pageWrapper) {
		// Restart rewinds the page's graphic cursor before the MoveNext loop, and End closes it
		// once iteration finishes.
		pageWrapper.Restart();

        while (pageWrapper.MoveNext()) {
            CEBXGraphicRefWrapper graphRef = pageWrapper.Current();
            if (graphRef == null) {
            	ReaderLog.e(tag, "null pointer : graphic ref");
                // A null graphic is logged and skipped instead of stopping the page.
                continue;
            }
            
            doTestActions(graphRef);            
        }


        pageWrapper.End();
	}
	
	private void doTestActions(CEBXGraphicRefWrapper graphRef) {
        int nCount = graphRef.GetActionOpCount();

        // Action ops are numbered from 1 through nCount inclusive; other action types are ignored.
        for (int i = 1; i <= nCount; ++i) {
            CEBXActionOpWrapper op = graphRef.GetActionOp(i);

            if (op.GetType() == CEBXActionOpWrapper.XEK_GOTO_ACTION) {
            	testGotoAction(op);
            } else if (op.GetType() == CEBXActionOpWrapper.XEK_URI_ACTION) {
            	testUriAction(op);
            }
        }		
	}
	
	private void testUriAction(CEBXActionOpWrapper op) {
		String base = op.GetBase();
		String uri = op.GetURI();
		
		Log.i(tag, base + " -- " + uri);
	}
	
	private void testGotoAction(CEBXActionOpWrapper op) {
		CommonGotoDest gotodest = new CommonGotoDest();
		// GetGotoDest fills gotodest; its outcome is only logged.
		if( !op.GetGotoDest(gotodest) ) {
			Log.e(tag, " failed to goto dest.");
		}
		else {
			Log.i(tag, " goto dest got.");
		}
	}
}
