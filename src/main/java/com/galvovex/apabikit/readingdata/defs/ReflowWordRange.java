/*
 * Describes a word hit in reflow layout by its row, first and last flow elements, hit range and
 * element list.
 */
package com.galvovex.apabikit.readingdata.defs;

import com.galvovex.apabikit.readingdatacmndef.Range;
import com.galvovex.cebxkit.CxFlowElemInfo;

import java.util.ArrayList;

public class ReflowWordRange
{
    public int rowIndex = -1;
    public CxFlowElemInfo head = null;
    public CxFlowElemInfo tail = null;
    public Range hitRange = new Range();
    public ArrayList<CxFlowElemInfo> elems = null;
    
    public boolean isValid()
    {
        // The elems list is not checked, so it may still be null when this returns true.
        return head != null && tail != null && rowIndex != -1 && ! hitRange.isEmptyRange() ;
    }
}
