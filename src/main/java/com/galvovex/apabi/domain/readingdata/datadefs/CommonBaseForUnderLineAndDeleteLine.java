/*
 * Models an underline or strike-through mark over a text range: line colour, width and style, plus
 * a RefContent that wraps the segment's start and end positions. Page, validity and range queries
 * all delegate to that segment. The XML layer sees the mark as an element whose single child is
 * the RefContent. Loading reads the base attributes and then Width, Color and Style; saving writes
 * them in the same order.
 */
package com.galvovex.apabi.domain.readingdata.datadefs;

import android.graphics.Color;

import com.galvovex.apabi.domain.readingdata.access.AttributeTempStore;
import com.galvovex.apabi.domain.readingdata.access.XmlAccessor;
import com.galvovex.apabi.domain.readingdata.basics.DefaultValues;
import com.galvovex.apabi.domain.readingdata.basics.RefPos;
import com.galvovex.apabi.domain.readingdata.spec.Converter;
import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.cebxkit.CxFlowPosition;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

//画线和删除线的基类
public class CommonBaseForUnderLineAndDeleteLine extends BaseData
{
    
    
	private static final long serialVersionUID = 5097705544488641209L;
	
	//attributes
	public int color = Color.RED;		//线的颜色，默认为红色
	/**
	 * These defaults hold until attributes are loaded; onAttributesLoaded also falls back to 3.0
	 * when Width is absent, though that value still passes through the setWidth clamp.
	 */
	public float lineWidth = 3.0f;
	public int lineStyle = 1;
	
	//RefContent为“段落位置”
	private RefContent mRefContent = new RefContent();

	/**
	 * @return the refContent
	 */
	public RefContent getRefContent() {
		return mRefContent;
	}
    
    public boolean isValidFixedflowInfo()
    {
        return mRefContent.segRef.isValidFixedflowInfo();
    }
    
    public boolean isValidReflowInfo()
    {
        return mRefContent.segRef.isValidReflowInfo();
    }

    public boolean containSinglePage()
    {
    	return mRefContent.segRef.isOnOnePage();
    	
    }
    
    /**
     * Copies style and segment positions but not the id; copyWhollyTo adds the id.
     */
    private void copyTo(CommonBaseForUnderLineAndDeleteLine dst)
    {
    	
    	super.copyTo (dst);
        
    	dst.color = color;
    	dst.lineWidth = lineWidth;
        dst.lineStyle = lineStyle;
        mRefContent.copyTo (dst.mRefContent);
    }
    
    //要求与被复制的阅读数据的id完全相同
    public void copyWhollyTo(CommonBaseForUnderLineAndDeleteLine dst)
    {
    	copyTo(dst);
    	// An id of -1 is only logged and is still copied, so the destination also ends up
    	// unassigned.
    	if(getID() == -1)
    	{
    		ReaderLog.e("CommonBaseForUnderAndDeleteLine", "copy wholly , id is -1, call copyTo instead");
    	}
    	dst.setID(getID());
    }

    public int getStartPageNo()
    {
        return mRefContent.segRef.getStartPageNo();
    }
    
    public RefPos getStartRefPos()
    {
        return mRefContent.segRef.startRefPos;
    }
    
    public RefPos getEndRefPos()
    {
        return mRefContent.segRef.endRefPos;
    }
    
    /**
     * Range endpoints are inclusive; the comparison itself is done by SegmentReference.intersects.
     */
    public boolean intersects(CxFlowPosition start, CxFlowPosition end)
    {
        return intersects(start.paraIndex, start.elemIndex, end.paraIndex,
                end.elemIndex);
    }
    
    public boolean intersects(int paraIndex1, int elementIndex1,
            int paraIndex2, int elementIndex2)
    {
        return mRefContent.segRef.intersects(paraIndex1, elementIndex1,
                paraIndex2, elementIndex2);
    }
    
    /**
     * On overlap, dst1 and dst2 receive the query range clipped to this mark's segment and the
     * method returns true; otherwise they are left untouched and it returns false.
     */
    public boolean getIntersected(CxFlowPosition src1,
            CxFlowPosition src2, CxFlowPosition dst1, CxFlowPosition dst2)
    {
        return getIntersected(src1.paraIndex, src1.elemIndex, src2.paraIndex,
                src2.elemIndex, dst1, dst2);
    }
    
    public boolean getIntersected(int srcParaIndex1, int srcElemIndex1,
            int srcParaIndex2, int srcElemIndex2, CxFlowPosition dst1,
            CxFlowPosition dst2)
    {
        return mRefContent.segRef.getIntersected(srcParaIndex1, srcElemIndex1,
                srcParaIndex2, srcElemIndex2, dst1, dst2);
    }
	
    @Override
    public String toString()
    {
    	return Integer.toString(mID) + " , " + mRefContent.toString();
    }
    
    //XmlAccessor接口对应
	@Override
	public int getSubNodeCount() {
		// There is exactly one child, the RefContent, which is why getSubNodeAccessor ignores its
		// index.
		return 1;
	}

	@Override
	public XmlAccessor getSubNodeAccessor(int index) {
		return mRefContent;
	}

	@Override
	public String getType() {
		return null;
	}

	@Override
	public void onTextLoaded(String text) {
		
	}
	
	@Override
	public void saveText(XmlSerializer serializer) throws IllegalArgumentException, IllegalStateException, IOException
	{
		
	}

	@Override
	public void onAttributesLoaded(AttributeTempStore attributesTempStore)
	{
		super.onAttributesLoaded(attributesTempStore);
        setWidth(attributesTempStore.getAsFloat("Width", 3.0f));
        String clrStr = attributesTempStore.getAsString("Color");
        // Without a Color attribute the current colour, red by default, is kept; getDefaultColor,
        // blue in BaseData, is handed to the converter as its fallback.
        if(clrStr != null)
        {
        	setColor(Converter.stringToColor(clrStr, getDefaultColor()));
        }
        String lineStyleStr = attributesTempStore.getAsString("Style");
        setLineStyle(Converter.convertLineStyle(lineStyleStr));
    }

	@Override
	public void saveAttributes(XmlSerializer serializer) throws IllegalArgumentException, IllegalStateException, IOException
	{
		super.saveAttributes(serializer);
		// A width of exactly zero is not written.
		if(getWidth()!=0.0f)
		{
			saveAttribute(serializer, "Width", String.valueOf(getWidth()));
		}
		saveColorAttribute(serializer, "Color", getColor());
		saveAttribute(serializer, "Style", Converter.lineStyleToString(getLineStyle()));
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}
	
    public boolean setWidth(float width) {
        // Out-of-range widths are clamped to the nearest bound and reported with false; for
        // example, a value above MAX_WIDTH stores MAX_WIDTH and returns false, so callers can
        // detect the adjustment.
        if (width > DefaultValues.MAX_WIDTH) {
            lineWidth = DefaultValues.MAX_WIDTH;
            return false;
        }
        if (width < DefaultValues.MIN_WIDTH) {
            lineWidth = DefaultValues.MIN_WIDTH;
            return false;
        }
        lineWidth = width;
        return true;
    }

    public float getWidth() {
        return lineWidth;
    }

    public void setLineStyle(int style) {
        lineStyle = style;
    }

    public int getLineStyle() {
        return lineStyle;
    }

	@Override
	public int getPageNo() {
		// Returns -1 when the start page number is 0.
		return getStartPageNo();
	}
	
}
