package com.galvovex.epubkit;

/**
 * Layout analysis results
 * Page Render Options
 * 1. By page number;
 * 2. By reflow position;
 * 3. By percentage;
 * 4. By tag.
 */
public class EbParseLayoutResult {
    /**
     * Render by page number
     */
	public static final int Option_Render_UsePageNo = 1;
    /**
     * Render by reflow position
     */
	public static final int Option_Render_UseReflowPosition = 2;
    /**
     * Render by percentage
     */
	public static final int Option_Render_UsePercent = 3;
    /**
     * Render by tag
     */
	public static final int Option_Render_UseTag = 4;
	
	/**
	 * Result code
	 */
	public int ret = 0;
	/**
	 * Page count
	 */
	public int pageCount = 0;
	/**
	 * Page number within the chapter
	 */
	public int pageNo;
	/**
	 * Paragraph index
	 */
	public int paraIndex;
	/**
	 * Element index
	 */
	public int elemIndex;
	/**
	 * Page percentage
	 */
	public float percent;
	
	public String tag = null;
	
	/**
	 * The render option in use
	 */
	private int renderOption = Option_Render_UsePageNo;
	
	/**
	 * Any int is accepted, though only the Option_Render_xxx values 1 to 4 are defined. The
	 * default is Option_Render_UsePageNo.
	 */
	public void setRenderOption(int renderOption) {
		this.renderOption = renderOption;
	}

	/**
	 * Get render option
	 */
	public int getRenderOption(){
		return renderOption;
	}
}
