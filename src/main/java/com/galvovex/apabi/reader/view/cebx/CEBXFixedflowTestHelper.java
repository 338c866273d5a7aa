/*
 * Walks every page of a CEBX document and logs the goto and URI actions attached to its graphic
 * references. test visits pages 1 through the page count. testOnePage fetches each page under the
 * shared render lock. testPageActions enumerates graphic refs with Restart, MoveNext and Current,
 * then calls End. Actions of type 1 resolve a goto destination, actions of type 4 log their base
 * and URI, and other types are ignored.
 */
package com.galvovex.apabi.reader.view.cebx;

import android.util.Log;

import com.galvovex.apabi.reader.view.FixedTypePageView4Animation;
import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.cebxkit.CEBXActionOpWrapper;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CEBXGraphicRefWrapper;
import com.galvovex.cebxkit.CEBXPageWrapper;
import com.galvovex.commondef.CommonGotoDest;

public class CEBXFixedflowTestHelper {

    public CEBXFixedflowTestHelper() {
    }

    public void test(CEBXDocWrapper docWrapper) {

        int nPageCount = docWrapper.GetPageCount();

        // Pages are numbered from 1, so the loop runs 1 to nPageCount inclusive; a count of zero
        // tests nothing.
        for (int i = 1; i <= nPageCount; ++i) {
            testOnePage(docWrapper, i);
        }
    }

    private void testOnePage(CEBXDocWrapper docWrapper, int pageno) {
        // Holds the same lock the animated fixed view renders under, so page access here does not
        // overlap rendering.
        synchronized (FixedTypePageView4Animation.RENDER_LOCK) {
            CEBXPageWrapper pageWrapper = docWrapper.GetPage(pageno);
            if (pageWrapper == null) {
                Log.e(tag, "null page wrapper");
                return;
            }

            testPageActions(pageWrapper);
        }
    }

    void testPageActions(CEBXPageWrapper pageWrapper) {
        // Restart resets the enumeration before the MoveNext loop, and End closes it afterwards.
        pageWrapper.Restart();

        while (pageWrapper.MoveNext()) {
            Object item = pageWrapper.Current();
            // Null items are logged and skipped instead of stopping the walk; other items are cast
            // to graphic refs.
            if (item == null) {
                ReaderLog.e(tag, "null pointer : graphic ref");
                continue;
            }
            CEBXGraphicRefWrapper graphRef = (CEBXGraphicRefWrapper) item;
            doTestActions(graphRef);
        }

        pageWrapper.End();
    }

    private void doTestActions(CEBXGraphicRefWrapper graphRef) {
        int actOpsCount = graphRef.GetActionOpCount();
        // Action indices are 1-based like page numbers.
        for (int i = 1; i <= actOpsCount; ++i) {
            CEBXActionOpWrapper actOp = graphRef.GetActionOp(i);
            // action type 1 is goto, 4 is uri
            if (actOp.GetType() == 1) {
                testGotoAction(actOp);
            } else if (actOp.GetType() == 4) {
                testUriAction(actOp);
            }
        }
    }

    private void testUriAction(CEBXActionOpWrapper actOp) {

        String baseUri = actOp.GetBase();
        String uri = actOp.GetURI();

        Log.i(tag, baseUri + " -- " + uri);
    }

    private void testGotoAction(CEBXActionOpWrapper actOp) {
        CommonGotoDest gotodest = new CommonGotoDest();
        // GetGotoDest fills gotodest, but only whether it succeeded is logged, not the destination
        // itself.
        if (!actOp.GetGotoDest(gotodest)) {
            Log.e(tag, " failed to goto dest.");
            return;
        }

        Log.i(tag, " goto dest got.");
    }
    
    private static final String tag = "CEBXFixedflowTestHelper";
}
