package com.galvovex.epubkit;

import java.io.Serializable;

/**
 * EPUB outline wrapper
 *
 *<p>J2C Interface <br>
 *<method>
 *<ul><li> GetFirstChild - gets the first top-level element
 *<li> GetNextChild - gets the next top-level element</ul>
 *</method>
 * */

public class EPUBOutlineWrapper implements Serializable{
	private static final long serialVersionUID = -3138972438633678162L;
	/**
	 * Native outline handle
	 */
	public long outline;
	/**
	 * Construction
	 * @param outline Native outline handle
	 */
	public EPUBOutlineWrapper(long outline){
		// Entry point for top-level elements; deeper levels are walked through
		// EPUBOutlineElemWrapper.
		this.outline = outline;
	}
	/**
	 * Gets the first top-level element
	 * @return Child element if it exists; otherwise null
	 */
	public EPUBOutlineElemWrapper GetFirstChild(){
		long child = nativeGetFirstChild();
		if (child == 0) {
			return null;
		} else {
			return new EPUBOutlineElemWrapper(child);
		}
	}
	/**
	 * Gets the top-level element following the given element
	 * @param preChild Previous child element
	 * @return Next element if it exists; otherwise null
	 */
	public EPUBOutlineElemWrapper GetNextChild(EPUBOutlineElemWrapper preChild){
		// A null argument returns null without a native call. Iterate until null is returned.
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
	private native long nativeGetFirstChild();
	private native long nativeGetNextChild(EPUBOutlineElemWrapper preChild);
}
