package com.galvovex.epubkit;

import java.io.Serializable;

/**
 * EPUB outline element wrapper.
 *
 *<p>J2C Interface <br>
 *<method>
 *<ul><li> GetTitle - gets the title
 *<li> GetDest - gets the target
 *<li> GetExpand - gets the expand flag
 *<li> GetFirstChild - gets the first child element
 *<li> GetNextChild - gets the next sibling of a child element</ul>
 *</method>
 * */

public class EPUBOutlineElemWrapper implements Serializable{
	private static final long serialVersionUID = -4049077589992179241L;
	/**
	 * Native outline element handle
	 */
	public long elem;
	/**
	 * Construction
	 * @param elem Native outline element handle
	 */
	public EPUBOutlineElemWrapper(long elem){
		// elem is public, and the native calls take no handle argument. nativeGetNextChild
		// receives the whole previous wrapper.
		this.elem = elem;
	}
	/** 
	 * Gets the title
	 * @return the title
	 */
	public String GetTitle(){
		return nativeGetTitle();
	}
	/**
	 * Gets whether the child elements are expanded
	 * @return Expand flag
	 */
	public boolean GetExpand(){
		return nativeGetExpand();
	}
	/** 
	 * Gets the target of the element
	 * @return Target with chapter number and tag
	 */
	public EbOutlineDest GetDest(){
		// Always non-null. If native code writes nothing, chapterNo stays 0 and tag stays null.
		EbOutlineDest dest = new EbOutlineDest();
		nativeGetDest(dest);
		return dest;
	}
	/**
	 * Gets the first child element
	 * @return Child element if it exists; otherwise null
	 */
	public EPUBOutlineElemWrapper GetFirstChild(){
		// Each call builds a new wrapper, so two results for the same element are not ==.
		long child = nativeGetFirstChild();
		if (child == 0) {
			return null;
		} else {
			return new EPUBOutlineElemWrapper(child);
		}
	}
	/**
	 * Gets the element following the given child element
	 * @param preChild Previous child element
	 * @return Next element if it exists; otherwise null
	 */
	public EPUBOutlineElemWrapper GetNextChild(EPUBOutlineElemWrapper preChild){
		// Walk children with GetFirstChild, then call GetNextChild on each result until it returns
		// null. A null argument also returns null.
		if(preChild == null){
			return null;
		}
		long child = nativeGetNextChild(preChild);
		if (child == 0) {
			return null;
		} else {
			return new EPUBOutlineElemWrapper(child);
		}
	}
	
	private native String nativeGetTitle();
	private native void nativeGetDest(EbOutlineDest dest);
	private native boolean nativeGetExpand();
	private native long nativeGetFirstChild();
	private native long nativeGetNextChild(EPUBOutlineElemWrapper preChild);
}
