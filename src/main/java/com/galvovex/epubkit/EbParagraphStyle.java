package com.galvovex.epubkit;

/**
 * Paragraph style
 *<p>
 * Used to customize the paragraph format of chapters.
 */
public class EbParagraphStyle {
    public static final int ALIGN_UNKNOWN = -1;
    public static final int ALIGN_VALUE = 0;
    public static final int ALIGN_LEFT = 2;
    public static final int ALIGN_RIGHT = 3;
    public static final int ALIGN_CENTER = 4;
    public static final int ALIGN_JUSTIFY = 5;
    
	/**
	 * Custom Format Options <br>
	 * 
	 * Can be combined bitwise 
	 * <li>Custom line spacing
	 */ 
	public static final int USED_CUSTOM_NONE = 0x00;
	/**
	 * Flags combine with |: LINEGAP | INDENT gives 0x05.
	 */
	public static final int USED_CUSTOM_LINEGAP = 0x01;
	/**
	 * <li>The paragraph spacing
	 */
	public static final int USED_CUSTOM_PARAGAP = 0x02;
	/**
	 * <li>Indent
	 */
	public static final int USED_CUSTOM_INDENT = 0x04;
	/**
	 * <li>Alignment parameters
	 */
	public static final int USED_CUSTOM_ALIGN = 0x08;

	/**
	 * Sets all eight low bits, more than the four defined flags, which together make 0x0F.
	 */
	public static final int USED_CUSTOM_ALL = 0xff;
	public boolean titleExcept;
	public boolean autoMergePara;
	/*combination of USED_CUSTOM_xxx flags */
	public int customOption;
	/*line gap */
	public float lineGap;
	/*paragraph gap */
	public float paragraphGap;
	/*indent */
	public float indent;
	/*alignment, one of the ALIGN_xxx values */
	public int align; 

	public EbParagraphStyle(boolean titleExcept, boolean autoMergePara,
			int customOption, float lineGap, float paragraphGap, float indent,
			int align) {
		super();
		this.titleExcept = titleExcept;
		this.autoMergePara = autoMergePara;
		this.customOption = customOption;
		this.lineGap = lineGap;
		this.paragraphGap = paragraphGap;
		this.indent = indent;
		this.align = align;
	}


	public EbParagraphStyle()
	{
		// Defaults: titles excepted, no merging, left aligned. With USED_CUSTOM_NONE, no flag
		// marks the gap or indent values as in use.
		this(true,false,USED_CUSTOM_NONE,1.0f,0.5f,2.0f,ALIGN_LEFT);
	}
}
