/*
 * Describes a text range by a start and an end position, each carrying a page number and a
 * paragraph/element index pair, and answers validity, page and overlap questions about that range.
 * Positions are ordered by paragraph first, then element, and ranges include both ends. In XML it
 * is the SegmentReference element, with a Start child at index 0 and an End child at index 1, each
 * created lazily if null.
 */
package com.galvovex.apabi.domain.readingdata.datadefs;

import com.galvovex.apabi.domain.readingdata.access.AttributeTempStore;
import com.galvovex.apabi.domain.readingdata.access.XmlAccessLogic;
import com.galvovex.apabi.domain.readingdata.access.XmlAccessor;
import com.galvovex.cebxkit.CxFlowPosition;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlSerializer;

public class SegmentReference extends XmlAccessLogic implements Serializable
{
    private static final long serialVersionUID = -1051424073577789552L;
    public StartRefPos startRefPos = new StartRefPos();
    public EndRefPos endRefPos = new EndRefPos();
    
    public boolean isBothflowInfoValid()
    {
        return startRefPos.isBothflowInfoValid()
                && endRefPos.isBothflowInfoValid();
    }

    //CommonBaseForUnderLineAndDeleteLine
    public boolean isValidFixedflowInfo()
    {
        return startRefPos.isValidFixedflowInfo()
                && endRefPos.isValidFixedflowInfo();
    }

    //CommonBaseForUnderLineAndDeleteLine
    public boolean isValidReflowInfo()
    {
        return startRefPos.isValidReflowInfo()
                && endRefPos.isValidReflowInfo();
    }

    //CommonBaseForUnderLineAndDeleteLine
    public int getStartPageNo()
    {
        // A start page of 0 is reported as -1, while getEndPageNo returns the raw value.
        return startRefPos.pageNum == 0 ? -1 : startRefPos.pageNum;
    }
    
    public int getEndPageNo()
    {
        return endRefPos.pageNum;
    }
    
    //CommonBaseForUnderLineAndDeleteLine
    public boolean isOnOnePage()
    {
    	// Page 0 counts as no page, so two zero pages do not make a one-page range.
    	return startRefPos.pageNum == endRefPos.pageNum && endRefPos.pageNum != 0;
    }
    
    //CommonBaseForUnderLineAndDeleteLine
    public boolean intersects(int paraIndex_s, int elementIndex_s,
            int paraIndex_e, int elementIndex_e)
    {
        // Unless both ends carry valid reflow indices, nothing can overlap.
        if (false == startRefPos.isValidReflowInfo()
                || false == endRefPos.isValidReflowInfo())
            return false;
        
        // The ranges are disjoint only if the query ends before the segment starts or starts after
        // it ends; for example, segment (2,5)-(4,0) and query (4,0)-(6,1) share (4,0) and so
        // intersect.
        if (isBefore(paraIndex_e, elementIndex_e, startRefPos.paragraphIndex,
                startRefPos.elementIndex)) {
            return false;
        }

        if (isBefore(endRefPos.paragraphIndex, endRefPos.elementIndex,
                paraIndex_s, elementIndex_s)) {
            return false;
        }
        return true;
    }

    //CommonBaseForUnderLineAndDeleteLine
    public boolean getIntersected(int srcParaIndex_s, int srcElementIndex_s,
            int srcParaIndex_e, int srcElementIndex_e, CxFlowPosition dst_s,
            CxFlowPosition dst_e)
    {
        if (!intersects(srcParaIndex_s, srcElementIndex_s, srcParaIndex_e,
                srcElementIndex_e)) {
            return false;
        }
        
        // Clips the query to the segment: with segment (2,5)-(4,0) and query (1,0)-(3,7), the
        // start becomes (2,5) and the end stays (3,7).
        if (isEqualOrAfterStart(srcParaIndex_s, srcElementIndex_s)) {
            dst_s.paraIndex = srcParaIndex_s;
            dst_s.elemIndex = srcElementIndex_s;
        } else {
            dst_s.paraIndex = startRefPos.paragraphIndex;
            dst_s.elemIndex = startRefPos.elementIndex;
        }
        
        if (isEqualOrBeforeEnd(srcParaIndex_e, srcElementIndex_e)) {
            dst_e.paraIndex = srcParaIndex_e;
            dst_e.elemIndex = srcElementIndex_e;
        } else {
            dst_e.paraIndex = endRefPos.paragraphIndex;
            dst_e.elemIndex = endRefPos.elementIndex;
        }
        
        return true;
    }

    /**
     * True when the position lies inside the range with both endpoints included; unlike
     * intersects, it does not check validity.
     */
    public boolean contains(int paraIndex, int elemIndex)
    {
        return isEqualOrAfterStart(paraIndex, elemIndex)
                && isEqualOrBeforeEnd(paraIndex, elemIndex);
    }
    
    private boolean isEqualOrBeforeEnd(int paraIndex2, int elemIndex2)
    {
        return !isBefore(endRefPos.paragraphIndex, endRefPos.elementIndex,
                paraIndex2, elemIndex2);
    }
    
    private boolean isEqualOrAfterStart(int paraIndex2, int elemIndex2)
    {
        return !isBefore(paraIndex2, elemIndex2, startRefPos.paragraphIndex,
                startRefPos.elementIndex);
    }
    
    /**
     * Strict lexicographic order on (paragraph, element): (3,9) is before (4,0), and (4,2) is
     * before (4,3), but no position is before itself.
     */
    public static boolean isBefore(int paraIndex1, int elemIndex1,
            int paraIndex2, int elemIndex2)
    {
        return paraIndex1 < paraIndex2
                || (paraIndex1 == paraIndex2 && elemIndex1 < elemIndex2);
    }
    
    //不在前面即视为在后面（包括相等）
    public static boolean isAfter(int paraIndex1, int elemIndex1,
            int paraIndex2, int elemIndex2)
    {
        return !isBefore(paraIndex1, elemIndex1, paraIndex2, elemIndex2);
    }

    
    @Override
    public String toString()
    {
        String out = "";
        // The fields are public and may have been set to null, and toString skips them in that
        // case.
        if (startRefPos != null) {
            out += startRefPos.toString();
            out += " ";
        }
        if (endRefPos != null) {
            out += endRefPos.toString();
        }
        return out;
    }

	@Override
	public XmlAccessor getSubNodeAccessor(int index) {
		// Index 0 is Start and 1 is End, recreated if null so that loading always has a target;
		// any other index returns null.
		if (index == 0)
		{
			if (startRefPos == null)
				startRefPos = new StartRefPos();
			return startRefPos;
		}
		else if (index == 1)
		{
			if (endRefPos == null)
				endRefPos = new EndRefPos();
			return endRefPos;
		}
		
		return null;
	}

	@Override
	public int getSubNodeCount() {
		return 2;
	}

	@Override
	public String getType() {
		return "SegmentReference";
	}

	@Override
	public void onTextLoaded(String text) {
		
	}

	@Override
	public void onAttributesLoaded(AttributeTempStore attributesTempStore) {
		
	}

	@Override
	public void saveAttributes(XmlSerializer serializer)
			throws IllegalArgumentException, IllegalStateException, IOException 
	{
		
	}
	
	@Override
	public void saveText(XmlSerializer serializer) throws IllegalArgumentException, IllegalStateException, IOException {
	
	}
	
	public void copyTo(SegmentReference dst)
	{
		// Copies into dst's existing position objects, which must not be null.
		startRefPos.copyTo(dst.startRefPos);
		endRefPos.copyTo(dst.endRefPos);
	}
}
