package com.galvovex.apabi.reader.view.txt.selection;

/**
 * Selection options
 *
 */
public class SelectionOption {
	
	/** Attribute: is left separator included in the selection? */
	public static final int CONTAIN_LEFT_SEPARATOR = 1;
	
	/** Attribute: is right separator included in the selection? */
	public static final int CONTAIN_RIGHT_SEPARATOR = 2;
	
	/**
	 * option of selection
	 */
	public int mOption = 0;
	
	/**
	 * Constructor without any parameter 
	 * (no attribute set: neither left nor right separator included)
	 */
	public SelectionOption(){
		
	}
	
	/**
	 * Constructor 
	 * @param attrib selection option
	 */
	public SelectionOption(int attrib){
		// The value is stored as given; bits other than 1 and 2 are kept but never read.
		mOption = attrib;
	}
	
	/**
	 * add attribute
	 * @param attrib attribute to add
	 */
	public void add(int attrib){
		// Options are bit flags: add(1) then add(2) gives 3, which contains both separators.
		mOption |= attrib;
	}
	
	/**
	 * remove attribute
	 * @param attrib attribute to remove
	 */
	public void remove(int attrib){
		// Only the given bits are cleared, e.g. 3 with remove(1) leaves 2.
		mOption = mOption & (~attrib);
	}
	
	/**
	 * Is the option of "containing left separator of selection text" included in this SelectionAtt?
	 * @return true if left separator included
	 */
	public boolean containLeft(){
		return (mOption & CONTAIN_LEFT_SEPARATOR) != 0;
	}
	
	/**
	 * Is the option of "containing right separator of selection text" included in this SelectionAtt?
	 * @return true if right separator included
	 */
	public boolean containRight(){
		return (mOption & CONTAIN_RIGHT_SEPARATOR) != 0;
	}
			
	
	/** 
	 * get default selection attribute (no attribute set)
	 * @return  selection attribute with no attribute set
	 */
	public static SelectionOption getDefaultOption(){
		return new SelectionOption();
	}
}
