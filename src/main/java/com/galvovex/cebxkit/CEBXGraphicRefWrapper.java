/*
 * Wraps a native graphic-reference handle and reaches the data attached to it: action ops by
 * index, text codes, boundary and matrix through caller-supplied output objects, and the
 * underlying graphic unit. Handles from native calls are wrapped only when non-zero, and zero
 * becomes null.
 */
package com.galvovex.cebxkit;

import com.galvovex.commondef.CommonRect;

public class CEBXGraphicRefWrapper
{
	private long mXEKGraphicRef;

	/**
	 * The handle stays zero until SetXEKGraphicRef is called, as the enumerator and the page
	 * lookups do right after construction.
	 */
	public CEBXGraphicRefWrapper()
	{
		mXEKGraphicRef = 0;
	}

	public CEBXGraphicRefWrapper( long xekGraphicRef )
	{
		mXEKGraphicRef = xekGraphicRef;
	}

	public CEBXActionOpWrapper GetActionOp(int index)
	{
		// A zero handle returns null. Any other value goes into a new CEBXActionOpWrapper through
		// SetXEKActionOp.
		long actionop = this.GetXEKActionOp(index);
		if(actionop != 0)
		{
			CEBXActionOpWrapper actionopwrapper = new CEBXActionOpWrapper();
			actionopwrapper.SetXEKActionOp(actionop);
			return actionopwrapper;
		}
		return null;
	}
	
    public void SetXEKGraphicRef(long graphicRef)
    {
    	mXEKGraphicRef = graphicRef;
    }
    
    public long GetXEKGraphicRef()    { return mXEKGraphicRef;  }
    
    public native void GetBoundary(CommonRect rect);
    public native void GetMatrix(CxMatrix matrix);
    public native int GetActionOpCount();
    public native int GetTextCodeCount();
    public native boolean GetTextCode(int index, CxTextCodeInfo textcodeinfo);
    public native int GetUnitType();
    public native long GetXEKActionOp(int index);


    /**
     * Order matters, because CEBXPageWrapper.getPageGraphicRefEnumerator sends ordinal() to native
     * code. With the current order NONE is 0, GRAPHICREF is 3 and MAXVALUE is 27, and inserting or
     * reordering entries changes the numbers sent.
     */
    public enum XEK_UNIT_TYPE
    {
        XEK_UNIT_TYPE_NONE,
        XEK_UNIT_TYPE_TEMPLATEPAGE, // TemplatePage
        XEK_UNIT_TYPE_PAGEBLOCK, // PageBlock
        XEK_UNIT_TYPE_GRAPHICREF, // GraphicRef
        XEK_UNIT_TYPE_PIECESTYLE, // PieceStyle
        XEK_UNIT_TYPE_FORM, // Form
        XEK_UNIT_TYPE_TIMELINE, // Timeline
        XEK_UNIT_TYPE_COLORSPACE, // Colorspace
        XEK_UNIT_TYPE_DRAWPARAM, // DrawParam
        XEK_UNIT_TYPE_EFC, // EFC
        XEK_UNIT_TYPE_FONT, // Font
        XEK_UNIT_TYPE_SCRIPT, // Script
        XEK_UNIT_TYPE_FUNCTION, // Function
        XEK_UNIT_TYPE_TEXT,
        XEK_UNIT_TYPE_PATH,
        XEK_UNIT_TYPE_IFC,
        XEK_UNIT_TYPE_IMAGE,
        XEK_UNIT_TYPE_AUDIO,
        XEK_UNIT_TYPE_VIDEO,
        XEK_UNIT_TYPE_CGUS, // CGUS
        XEK_UNIT_TYPE_SHADING, // Shading
        XEK_UNIT_TYPE_AXIALSHD, // AxialShd
        XEK_UNIT_TYPE_RADIALSHD, // RadialShd
        XEK_UNIT_TYPE_TRISHD, // TriShd
        XEK_UNIT_TYPE_PATTERN, // Pattern
        XEK_UNIT_TYPE_CONTROL, // Control
        XEK_UNIT_TYPE_TABLE, //Table
        XEK_UNIT_TYPE_MAXVALUE
    };


    private native long nativeGetGraphicUnit();

    public CEBXGraphicUnitWrapper getGraphicUnit() {
        // A zero handle returns null. Otherwise each call makes a new CEBXGraphicUnitWrapper.
        long pUnit = nativeGetGraphicUnit();
        if (pUnit == 0) {
            return null;
        }
        return new CEBXGraphicUnitWrapper(pUnit);
    }

}
