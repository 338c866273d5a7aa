package com.galvovex.apabikit.view.common;

/**
 * information to request correction of zoom type.
 */
public class ZoomTypeCorrectionInfo {
	/**
	 * Starts false; this flag is the only data the class carries.
	 */
	public boolean corrected = false;		/** whether correction has been done. */

};
